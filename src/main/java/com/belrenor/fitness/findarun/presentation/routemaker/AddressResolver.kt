/*
 * Contract for turning a coordinate pair, with optional langs, into an address or null.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

interface AddressResolver {

    fun getAddress(latitude: Double, longitude: Double, langs: String? = null): String?

}
