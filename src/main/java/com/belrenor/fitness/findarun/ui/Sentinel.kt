/*
 * Declares an empty class with no fields or methods.
 */
package com.belrenor.fitness.findarun.ui

class Sentinel {
}
