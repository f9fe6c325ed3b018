/*
 * Marker type that bounds what SelectionListener can report as selected.
 */
package com.belrenor.fitness.findarun.ui

interface SelectableItem
