/*
 * Declares an open exception type with no message, which subclasses can extend.
 */
package com.belrenor.fitness.findarun.data.network.webservice.error

open class APIException : Exception()
