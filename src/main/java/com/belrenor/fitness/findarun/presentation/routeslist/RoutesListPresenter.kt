/*
 * Presenter contract for the routes list. It is attached to a RoutesListView through
 * SelectionListener, receives that screen's UI events and lifecycle calls, and exposes the route
 * count, menu resource and free-route count that the view reads.
 */
package com.belrenor.fitness.findarun.presentation.routeslist

import android.net.Uri
import com.belrenor.fitness.findarun.ui.SelectionListener
import com.belrenor.fitness.findarun.presentation.routeslist.row.RouteRowView

interface RoutesListPresenter : SelectionListener<RoutesListView> {

    fun bindRouteRow(position: Int, rowView: RouteRowView)

    fun onMenuItemSelected(itemId: Int): Boolean

    fun onReviewLater()

    fun onNewRouteClicked()

    fun onRatingSubmitted(rating: Int)

    fun onViewStart()

    fun onProToggled(proOn: Boolean)

    fun onAccountResult()

    fun onGpxFileSelected(fileUri: Uri?)

    fun openRouteViewer(routeId: Long?, routeFirebaseId: String?)

    /****  Getters ****/

    val routeCount: Int

    val menuResId: Int

    val freeRoutesLeft: Int
}
