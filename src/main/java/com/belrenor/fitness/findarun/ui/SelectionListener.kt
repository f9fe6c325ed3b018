/*
 * Callback reporting a chosen SelectableItem or a reset of the selection.
 */
package com.belrenor.fitness.findarun.ui

interface SelectionListener<T : SelectableItem> {
    fun onItemSelected(item: T)
    fun onReset()
}
