// Stand-in for Firebase Remote Config's Kotlin extensions.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

private val remoteConfigInstance by lazy { FirebaseRemoteConfig() }

val Firebase.remoteConfig: FirebaseRemoteConfig get() = remoteConfigInstance

/**
 * Firebase's builder also takes fetchTimeoutInSeconds; this one sets only the interval.
 */
class SettingsBuilder {
    var minimumFetchIntervalInSeconds = 43200L
}

fun remoteConfigSettings(init: SettingsBuilder.() -> Unit) =
    FirebaseRemoteConfigSettings(SettingsBuilder().apply(init).minimumFetchIntervalInSeconds)
