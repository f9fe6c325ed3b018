// Stand-in for Firebase Cloud Messaging's service (Firebase's servers can't be had here): a bound
// service with no messages to deliver.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
