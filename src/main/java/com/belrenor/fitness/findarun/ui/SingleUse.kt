/*
 * Wraps a value that take() hands out once; every later call returns null.
 */
package com.belrenor.fitness.findarun.ui

open class SingleUse<T>(private val value: T) {

    private var consumed = false;

    fun take(): T? {
        if (consumed) {
            return null
        }
        consumed = true
        return value
    }

    val isConsumed get() = consumed
}
