/*
 * Creates the route list presenter: createPresenter hands the repository, preferences and resource
 * provider to a new RoutesListPresenterImpl and returns it as a RoutesListPresenter.
 */
package com.belrenor.fitness.findarun.presentation.routeslist.factory

import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListPresenter
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListPresenterImpl
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider

class RoutesListFactory(
    
) {
    /**
     * The factory keeps no state of its own, so each call builds a separate presenter from
     * whatever arguments it is given.
     */
    fun createPresenter(
        routesRepositoryHandler: RoutesRepository,
        appPreferencesStore: AppPreferences,
        resourceProvider: ResourceProvider
    ): RoutesListPresenter = RoutesListPresenterImpl(
        routesRepositoryHandler,appPreferencesStore,resourceProvider
    )
}
