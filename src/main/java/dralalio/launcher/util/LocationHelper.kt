/*
 * Location helpers for one-off fixes, plus an SDK-level check and a guard against main-thread
 * calls.
 */
package dralalio.launcher.util

import android.location.Location
import android.os.Build
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object LocationHelper {
    /** One precise fix, within ten seconds. */
    fun createLocationRequest() = LocationRequest(10_000, true)

    /**
     * Suspends until the client's single-fix callback delivers a location; the isActive check
     * drops a callback that comes after the caller was cancelled or after a first result.
     */
    suspend fun requestLocationUpdate(client: FusedLocationProviderClient, request: LocationRequest): Location? =
        suspendCancellableCoroutine { cont -> client.requestSingleFix(request) { if (cont.isActive) cont.resume(it) } }

    fun getLastLocation(client: FusedLocationProviderClient): Location? = client.lastLocation()
}

object SdkVersion {
    /**
     * Computed once, when SdkVersion is first used.
     */
    val ATLEAST_N = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}

object ThreadUtils {
    /** Throws when called on the main thread. */
    fun assertBackgroundThread() = check(Looper.myLooper() != Looper.getMainLooper()) { "Must not run on the main thread" }
}
