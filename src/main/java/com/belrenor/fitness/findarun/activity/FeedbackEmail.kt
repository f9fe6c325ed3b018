/*
 * Opens an email composer with the feedback address and subject filled in from string resources.
 */
package com.belrenor.fitness.findarun.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import com.belrenor.fitness.findarun.R

object FeedbackEmail {

    /**
     * The mailto: data limits matches to email apps; when none resolves, nothing is started and
     * the call simply returns.
     */
    fun sendFeedbackEmail(context: Context) {
        val email = context.getString(R.string.feedback_email_address)
        val subject = context.getString(R.string.feedback_subject)
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (intent.resolveActivity(context.packageManager) != null) {
            ContextCompat.startActivity(context, intent, null)
        }
    }
}
