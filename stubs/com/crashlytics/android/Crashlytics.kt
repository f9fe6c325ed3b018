// Stand-in for Crashlytics (crash reporting needs Firebase's servers, which can't be had here):
// reports go to android.util.Log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun logException(throwable: Throwable?) {
        Log.e(TAG, "Non-fatal exception", throwable)
    }

    @JvmStatic
    fun log(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun setUserIdentifier(identifier: String) {
        Log.i(TAG, "User: $identifier")
    }
}
