// Stand-in for Firebase Analytics (Firebase's servers can't be had here): events and user
// properties go to android.util.Log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "Event $name ${params ?: ""}")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "User property $name=$value")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
