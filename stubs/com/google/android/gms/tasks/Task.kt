// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a result known when it is
// made, handed to the listeners that fit it.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T> private constructor(private val result: T?, private val error: Exception?) {
    fun addOnSuccessListener(listener: (T?) -> Unit) = apply { if (error == null) listener(result) }

    fun addOnFailureListener(activity: Activity, listener: (Exception) -> Unit) = apply { error?.let(listener) }

    companion object {
        fun <T> success(result: T?) = Task(result, null)
        fun <T> failure(error: Exception) = Task<T>(null, error)
    }
}
