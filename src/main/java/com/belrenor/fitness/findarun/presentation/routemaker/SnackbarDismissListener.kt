package com.belrenor.fitness.findarun.presentation.routemaker

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Click handler that dismisses the wrapped snackbar, whichever view was clicked.
 */
internal class SnackbarDismissListener(private val snackbar: Snackbar) : View.OnClickListener {
    override fun onClick(v: View?) {
        snackbar.dismiss()
    }
}
