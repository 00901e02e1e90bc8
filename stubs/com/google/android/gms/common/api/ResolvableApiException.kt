// Stand-in for Google Play services' ResolvableApiException (com.google.android.gms.common.api):
// a failure the user can resolve in the screen its intent opens.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent

class ResolvableApiException(val resolution: Intent) : Exception("Needs the user to resolve it") {
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(resolution, requestCode)
    }
}
