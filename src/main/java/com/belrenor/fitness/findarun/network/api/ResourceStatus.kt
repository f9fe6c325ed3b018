/*
 * Names the states a Resource can report, and prints each one as its lowercase name.
 */
package com.belrenor.fitness.findarun.network.api

enum class ResourceStatus {
    LOADING, SUCCESS, ERROR;

    override fun toString(): String {
        return when (this) {
            LOADING -> "loading"
            ERROR -> "error"
            SUCCESS -> "success"
        }
    }
}
