/*
 * Builds the route viewer presenter from the four dependencies the caller passes in and returns it
 * typed only as the RouteViewerPresenter interface.
 */
package com.belrenor.fitness.findarun.presentation.routeviewer.factory

import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.presentation.routemaker.SnappedRouteLoader
import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerPresenter
import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerPresenterImpl

class RouteViewerFactory {
    fun createPresenter(routesRepositoryHandler: RoutesRepository, appPreferencesStore: AppPreferences,
                        resourceProvider: ResourceProvider,snapToRoadUseCase: SnappedRouteLoader): RouteViewerPresenter {
        // Arguments are handed to the constructor in the same order they arrive, and each call
        // makes a new presenter that the factory does not keep.
        return RouteViewerPresenterImpl(routesRepositoryHandler, appPreferencesStore, resourceProvider,snapToRoadUseCase)
    }
}
