/*
 * Sets up the application process. It builds the dependency component from an AppModule that wraps
 * this Application, then starts the Mapbox and Places SDKs with keys taken from string resources,
 * and tags crash reports with the stored user id. It also gives Dagger's Android support the
 * injected activity injector.
 */
package com.belrenor.fitness.findarun

import android.app.Activity
import android.app.Application
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.di.AppModule
import com.belrenor.fitness.findarun.di.AppComponentImpl
import com.crashlytics.android.Crashlytics
import com.google.android.libraries.places.api.Places
import com.mapbox.mapboxsdk.Mapbox
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import javax.inject.Inject

class App : Application(), HasActivityInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var appPrefs: AppPreferences

    override fun onCreate() {
        super.onCreate()
        // This must run first because appPrefs is a lateinit field read below, and reading it
        // before it is assigned throws UninitializedPropertyAccessException.
        createAppComponent().initialize(this)
        Mapbox.getInstance(applicationContext, getString(R.string.mapbox_access_token))
        Places.initialize(applicationContext, getString(R.string.google_api_key))

        // Tag crash reports with the stored user id, if there is one
        val uid = appPrefs.getUid()
        if (uid.isNotEmpty()) {
            Crashlytics.setUserIdentifier(uid)
        }
    }

    private fun createAppComponent() = AppComponentImpl.builder().appModule(
        AppModule(
            this
        )
    ).build()

    /**
     * Returns the injected field, so it is only usable once onCreate has set up the component.
     */
    override fun activityInjector(): AndroidInjector<Activity> {
        return androidInjector
    }
}
