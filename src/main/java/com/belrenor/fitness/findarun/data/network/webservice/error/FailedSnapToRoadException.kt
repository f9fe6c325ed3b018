/*
 * Declares the exception that the error mapper turns into the snap-to-road message.
 */
package com.belrenor.fitness.findarun.data.network.webservice.error

class FailedSnapToRoadException : Exception()
