// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): the app's defaults
// stay in force, as its fetches bring nothing new.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds: Long)

class FirebaseRemoteConfig internal constructor() {
    /**
     * The resource is ignored, where Firebase loads the defaults from that XML.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> = Tasks.forResult(null)

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /** True when fetched values were activated; no server answers here, so nothing is. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)
}
