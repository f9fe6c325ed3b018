/*
 * Subclasses the Firebase messaging service without overriding anything, so all behavior is
 * inherited.
 */
package com.belrenor.fitness.findarun

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService : FirebaseMessagingService() {
}
