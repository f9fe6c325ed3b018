/*
 * Supplies the upgrade presenter to dependency injection by building an UpgradePresenterImpl from
 * the injected resources, preferences, routes repository and remote config. There is no scope
 * annotation, so Dagger builds a new presenter for every injection request. As a result, each
 * activity gets its own presenter, with its own view and ready state.
 */
package com.belrenor.fitness.findarun.presentation.upgrade.di

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradePresenter
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradePresenterImpl
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.Module
import dagger.Provides

@Module
class UpgradeModule {

    @Provides
    fun providePresenter(
            resourceProvider: ResourceProvider,
            appPreferencesStore: AppPreferences,
            repositoryHandler: RoutesRepository,
            firebaseRemoteConfig: FirebaseRemoteConfig
    ): UpgradePresenter {
        return UpgradePresenterImpl(
                resourceProvider,
                appPreferencesStore,
                repositoryHandler,
                firebaseRemoteConfig)
    }
}
