// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): it keeps the
// defaults and settings it is given and its fetches bring nothing new.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigSettings(val fetchTimeoutInSeconds: Long)

class FirebaseRemoteConfig internal constructor() {
    var defaultsResource = 0
        private set
    var settings = FirebaseRemoteConfigSettings(60)
        private set

    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        defaultsResource = resourceId
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** True when fetched values were activated; no server answers here, so nothing is. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)
}
