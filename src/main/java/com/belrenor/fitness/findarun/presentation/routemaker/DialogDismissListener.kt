/*
 * Click listener that dismisses the dialog it wraps, whichever view was clicked.
 */
package com.belrenor.fitness.findarun.presentation.routemaker

import android.app.AlertDialog
import android.view.View

internal class DialogDismissListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
