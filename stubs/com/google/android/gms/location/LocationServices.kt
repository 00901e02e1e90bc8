// Stand-in for Google Play services' location client (com.google.android.gms.location), whose host
// program is not here: it hands on to the platform's LocationManager. Settings are satisfied while a
// provider fit for the request is on (GPS for a precise one); otherwise the failure can be resolved
// in the location settings screen.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

/** How often and how precisely locations are wanted. */
class LocationRequest(val intervalMillis: Long, val highAccuracy: Boolean)

class LocationSettingsRequest private constructor(val requests: List<LocationRequest>) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests += request }

        fun build() = LocationSettingsRequest(requests)
    }
}

class SettingsClient internal constructor(private val manager: LocationManager) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<Unit> {
        val satisfied = manager.isLocationEnabled && request.requests.all {
            if (it.highAccuracy) manager.isProviderEnabled(LocationManager.GPS_PROVIDER) else manager.getProviders(true).isNotEmpty()
        }
        return if (satisfied) Task.success(Unit)
        else Task.failure(ResolvableApiException(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
    }
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(private val manager: LocationManager) {
    private fun providers() = manager.getProviders(true)

    /** The latest fix any enabled provider knows. */
    fun lastLocation(): Location? = providers().mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }

    /**
     * Asks the best enabled provider for one fix; [onFix] hears it, or null when there is no provider
     * or none came within the request's interval. Either way the updates are removed.
     */
    fun requestSingleFix(request: LocationRequest, onFix: (Location?) -> Unit) {
        val provider = when {
            request.highAccuracy && LocationManager.GPS_PROVIDER in providers() -> LocationManager.GPS_PROVIDER
            else -> providers().firstOrNull()
        } ?: return onFix(null)
        val handler = Handler(Looper.getMainLooper())
        lateinit var listener: LocationListener
        val timeout = Runnable {
            manager.removeUpdates(listener)
            onFix(null)
        }
        listener = LocationListener { location ->
            handler.removeCallbacks(timeout)
            manager.removeUpdates(listener)
            onFix(location)
        }
        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        handler.postDelayed(timeout, request.intervalMillis)
    }
}

object LocationServices {
    private fun manager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(manager(context))

    fun getSettingsClient(context: Context) = SettingsClient(manager(context))
}
