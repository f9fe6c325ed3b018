/*
 * Builds and shows AlertDialogs from custom layouts, wiring each button by hand instead of through
 * the builder's button setters. Each show method creates the dialog, inflates its layout, and
 * attaches small listener classes that hold the dialog, so a click can run the caller's callback
 * and then dismiss. It then sets the view, makes the window background transparent so only the
 * layout's own drawing shows, and calls show. showCustomDialog and showTwoButtonDialog return the
 * shown dialog so callers can dismiss it later.
 */
package com.belrenor.fitness.findarun.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belrenor.fitness.findarun.R

object DialogHelper {

    /**
     * contentView must not already have a parent, because addView rejects a view that is attached
     * elsewhere. The okay button shows by default and the cancel button only on request.
     */
    fun showCustomDialog(
        context: Context, layoutInflater: LayoutInflater, title: String, contentView: View,
        listener: View.OnClickListener?, showCancelButton: Boolean = false, showOkayButton: Boolean = true
    )
    : AlertDialog {
        val alert = AlertDialog.Builder(context)
        // The dialog is created before its view so that the listener objects built below can hold
        // it.
        val dialog = alert.create()
        val form = layoutInflater.inflate(R.layout.dialog_simple, null)

        val content = form.findViewById<LinearLayout>(R.id.contentView)
        val titleView = form.findViewById<TextView>(R.id.textViewTitle)
        val btnOkay = form.findViewById<Button>(R.id.btnOkay)

        titleView.text = title
        content.addView(contentView)

        // With a null listener, tapping okay neither calls back nor dismisses the dialog.
        btnOkay.setOnClickListener(ConfirmClickListener(listener, dialog))

        if (!showOkayButton) {
            btnOkay.visibility = View.GONE
        }

        if (showCancelButton) {
            val btnCancel = form.findViewById<Button>(R.id.cancelBtn)
            btnCancel.visibility = View.VISIBLE
            btnCancel.setOnClickListener(DismissClickListener(dialog))
        }

        dialog.setView(form)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        return dialog
    }

    fun showTwoButtonDialog(
        context: Context, layoutInflater: LayoutInflater, title: String, content: String,
        positiveListener: View.OnClickListener?, positiveText: String?,
        negativeListener: View.OnClickListener?, negativeText: String?,
        cancelable: Boolean = true
    )
    : AlertDialog {
        val alert = AlertDialog.Builder(context)
        val dialog = alert.create()
        val view = layoutInflater.inflate(R.layout.dialog, null)

        val txtTitle = view.findViewById<TextView>(R.id.title)
        val txtContent = view.findViewById<TextView>(R.id.content)
        val btnPositive = view.findViewById<Button>(R.id.positiveBtn)
        val btnNegative = view.findViewById<Button>(R.id.negativeBtn)

        txtTitle.text = title
        txtContent.text = content

        // A button is shown only when it can act: the positive one needs a listener, and the
        // negative one needs both text and a listener. A positive listener with null text leaves
        // the button visible but blank.
        positiveListener?.let {
            btnPositive.text = positiveText
            btnPositive.setOnClickListener(
                PositiveClickListener(
                    it,
                    dialog
                )
            )
        }
            ?: run {
                btnPositive.visibility = View.GONE
            }

        if (negativeText != null && negativeListener != null) {
            btnNegative.text = negativeText
            btnNegative.setOnClickListener(NegativeClickListener(negativeListener, dialog))
        }
        else {
            btnNegative.visibility = View.GONE
        }

        dialog.setView(view)
        // With cancelable false, back presses and outside touches no longer close the dialog, so
        // it closes only through a button or code.
        dialog.setCancelable(cancelable)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        return dialog
    }

    /**
     * Same layout as showCustomDialog, but with plain text content and a required listener, so
     * okay always calls back and then dismisses. No dialog is returned to the caller.
     */
    fun showOkDialog(
        context: Context, layoutInflater: LayoutInflater, title: String,
        content: String, okayListener: View.OnClickListener, showCancelButton: Boolean = false
    ) {

        val alert = AlertDialog.Builder(context)
        val dialog = alert.create()

        val form = layoutInflater.inflate(R.layout.dialog_simple, null)
        val txtTitle = form.findViewById<TextView>(R.id.textViewTitle)
        val txtContent = form.findViewById<TextView>(R.id.textViewContent)
        val btnOkay = form.findViewById<Button>(R.id.btnOkay)

        txtTitle.text = title
        txtContent.text = content

        btnOkay.setOnClickListener(OkClickListener(okayListener, dialog))

        if (showCancelButton) {
            val btnCancel = form.findViewById<Button>(R.id.cancelBtn)
            btnCancel.visibility = View.VISIBLE
            btnCancel.setOnClickListener(CancelDismissListener(dialog))
        }

        dialog.setView(form)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Tapping a row passes the dialog and the row's zero-based index to listener, then closes the
     * dialog. The okay button only closes it, with no choice reported.
     */
    fun showChoiceDialog(
        context: Context,
        layoutInflater: LayoutInflater,
        title: String,
        choices: Array<String>,
        listener: (dialog: DialogInterface, position: Int) -> Unit
    ) {
        val alert = AlertDialog.Builder(context)
        val dialog = alert.create()

        val inflator = layoutInflater
        val view = inflator.inflate(R.layout.dialog_single_choice, null)
        val titleView = view.findViewById<TextView>(R.id.textViewTitle)
        val choiceView = view.findViewById<ListView>(R.id.choices)
        val btnOkay = view.findViewById<Button>(R.id.btnOkay)

        val adapter = ArrayAdapter(context, R.layout.single_choice_item, choices)
        choiceView.adapter = adapter

        choiceView.onItemClickListener = ItemClickListener(listener, dialog)

        titleView.text = title
        btnOkay.setOnClickListener(CloseClickListener(dialog))

        dialog.setView(view)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Unlike the other listeners, this one dismisses only after calling a non-null listener; with
     * null it ignores the click.
     */
    private class ConfirmClickListener(
        private val listener: View.OnClickListener?,
        private val dialog: AlertDialog
    )
        : View.OnClickListener {

        override fun onClick(p0: View?) {
            listener?.let {
                it.onClick(p0)
                dialog.dismiss()
            }
        }
    }

    private class DismissClickListener(private val dialog: AlertDialog): View.OnClickListener {
        override fun onClick(p0: View?) {
            dialog.dismiss()
        }
    }

    private class PositiveClickListener(
        private val listener: View.OnClickListener,
        private val dialog: AlertDialog
    )
        : View.OnClickListener {

        override fun onClick(p0: View?) {
            listener.onClick(p0)
            dialog.dismiss()
        }
    }

    private class NegativeClickListener(
        private val listener: View.OnClickListener,
        private val dialog: AlertDialog
    )
        : View.OnClickListener {

        override fun onClick(p0: View?) {
            listener.onClick(p0)
            dialog.dismiss()
        }
    }

    private class OkClickListener(
        private val listener: View.OnClickListener,
        private val dialog: AlertDialog
    )
        : View.OnClickListener {

        override fun onClick(p0: View?) {
            listener.onClick(p0)
            dialog.dismiss()
        }
    }

    private class CancelDismissListener(private val dialog: AlertDialog): View.OnClickListener {
        override fun onClick(p0: View?) {
            dialog.dismiss()
        }
    }

    /**
     * position indexes into choices, so tapping the second string passes 1.
     */
    private class ItemClickListener(
        private val listener: (DialogInterface, Int) -> Unit,
        private val dialog: AlertDialog
    )
        : AdapterView.OnItemClickListener {

        override fun onItemClick(adapterView: AdapterView<*>?, dialogView: View?, position: Int, p3: Long) {
            listener(dialog, position)
            dialog.dismiss()
        }
    }

    private class CloseClickListener(private val dialog: AlertDialog): View.OnClickListener {
        override fun onClick(p0: View?) {
            dialog.dismiss()
        }
    }
}
