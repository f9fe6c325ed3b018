/*
 * Shared single click listener whose click does nothing.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
