// Stand-in for MaterialShowcaseView (not served here): a sequence shows its queued tutorial steps
// one after another, each as a card over the screen with the step's text and a dismiss button, and
// a single-use sequence remembers in SharedPreferences that it has been shown.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class ShowcaseConfig {
    var delay = 0L
        private set

    fun setDelay(delay: Long) {
        this.delay = delay
    }
}

object MaterialShowcaseView {
    private const val PREFS = "material_showcaseview_prefs"

    @JvmStatic
    fun resetSingleUse(context: Context, showcaseId: String) {
        prefs(context).edit().remove(showcaseId).apply()
    }

    internal fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

class MaterialShowcaseSequence @JvmOverloads constructor(private val activity: Activity, sequenceId: String? = null) {
    private class Step(val target: View?, val content: String, val dismissText: String)

    private val steps = ArrayDeque<Step>()
    private var singleUseId: String? = sequenceId
    private var config = ShowcaseConfig()

    fun singleUse(sequenceId: String) = apply { singleUseId = sequenceId }

    fun setConfig(config: ShowcaseConfig) {
        this.config = config
    }

    fun addSequenceItem(target: View?, content: String, dismissText: String) = apply {
        steps.addLast(Step(target, content, dismissText))
    }

    fun start() {
        val id = singleUseId
        val prefs = MaterialShowcaseView.prefs(activity)
        if (id != null && prefs.getBoolean(id, false)) return
        if (id != null) prefs.edit().putBoolean(id, true).apply()
        Handler(Looper.getMainLooper()).postDelayed({ showNext() }, config.delay)
    }

    private fun showNext() {
        val step = steps.removeFirstOrNull() ?: return
        if (activity.isFinishing) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val overlay = FrameLayout(activity).apply {
            setBackgroundColor(Color.argb(170, 0, 0, 0))
            isClickable = true
        }
        // The step's target view is never read: each card is centred over the whole screen, unlike
        // MaterialShowcaseView, which highlights the target view with a spotlight shape and places
        // the text beside it.
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(40, 40, 40, 40)
            addView(TextView(activity).apply {
                text = step.content
                setTextColor(Color.rgb(33, 33, 33))
            })
            addView(Button(activity).apply {
                text = step.dismissText
                setOnClickListener {
                    content.removeView(overlay)
                    showNext()
                }
            })
        }
        overlay.addView(card, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
