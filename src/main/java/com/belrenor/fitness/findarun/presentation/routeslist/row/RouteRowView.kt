/*
 * Defines the calls a presenter makes to fill one route row: text fields, address visibility, map
 * preview, the bound route and its click listener. RouteViewHolder implements it.
 */
package com.belrenor.fitness.findarun.presentation.routeslist.row

import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.presentation.routeslist.RouteClickListener

interface RouteRowView {
    fun setName(name: String)
    fun setActivity(activity: String)
    fun setAddress(address: String)
    fun loadMapPreview(polyline: String)
    fun setOnItemClickListener(onItemClickListener: RouteClickListener)
    fun bindRoute(route: Route)

    fun setAddressVisibility(visibility: Int)
    fun setDistance(format: String)
    fun setTime(format: String)
}
