/*
 * Holds the outcome of a call as a status plus either data or an error. The private constructor
 * forces callers through the factories, so an ERROR result carries null data and a SUCCESS result
 * carries a null error.
 */
package com.belrenor.fitness.findarun.network.api

class Resource<T> private constructor(
    val status: ResourceStatus,
    val data: T?,
    val error: Throwable?
) {

    // static inner class for instantiation
    companion object Factory {
        fun <T> error(error: Throwable): Resource<T> {
            return Resource(
                ResourceStatus.ERROR,
                null,
                error
            )
        }

        fun <T> success(data: T?): Resource<T> {
            return Resource(
                ResourceStatus.SUCCESS,
                data,
                null
            )
        }
    }
}
