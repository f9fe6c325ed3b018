/*
 * Callback that receives the route a user picks from the list.
 */
package com.belrenor.fitness.findarun.presentation.routeslist

import com.belrenor.fitness.findarun.data.database.entity.Route

interface RouteClickListener {

    fun onRouteSelected(route: Route)
}
