/*
 * Operations the routes-list presenter can call on its screen: toggling layouts and prompts,
 * showing error dialogs, and opening other screens. It also exposes the analytics and
 * ContentResolver handles the presenter needs. Because it extends RouteClickListener, the same
 * view also receives route selections.
 */
package com.belrenor.fitness.findarun.presentation.routeslist

import android.content.ContentResolver
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.ui.SelectableItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.mapbox.mapboxsdk.geometry.LatLng

interface RoutesListView : SelectableItem, RouteClickListener {

    fun showRoutes(routes: List<Route>)

    fun showEmptyView()

    fun openSettings()

    fun hideFreeRoutesLayout()

    fun showFreeRoutesLayout()

    fun setFreeRoutesText(message: String)

    fun openUpgrade()

    val firebaseAnalytics: FirebaseAnalytics

    fun openRouteMaker()

    fun openRouteViewer(routeId: Long?, routeFirebaseId: String?)

    fun hideReviewPrompt()

    fun showReviewPrompt()

    fun showReviewPlayStorePrompt()

    fun showNegativeReviewPrompt()

    fun openAccount()

    fun hideProgress()

    val resolver: ContentResolver

    /**
     * The parameter is named visible here, while the implementation names it hasPro; both mean the
     * switch is shown when true.
     */
    fun setProVisible(visible: Boolean)

    fun fetchRemoteConfig()

    fun clearView()

    fun showGpxReadError()

    fun showGpxOpenError()

    /**
     * coords may be null, and the route maker still opens.
     */
    fun openRouteMakerWithCoords(coords: ArrayList<LatLng>?)
}
