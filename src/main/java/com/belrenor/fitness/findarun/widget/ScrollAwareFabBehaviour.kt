/*
 * Hides a FloatingActionButton while the content inside a CoordinatorLayout scrolls toward its
 * end, and shows it again when scrolling back. The button must use this class as its layout
 * behavior. onStartNestedScroll accepts vertical nested scrolls, so onNestedScroll then receives
 * the distance each one consumed.
 */
package com.belrenor.fitness.findarun.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ScrollAwareFabBehaviour(context: Context, attrs: AttributeSet) : FloatingActionButton.Behavior() {
    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingActionButton,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type
        )
        // A positive dyConsumed means the content moved toward its end and a negative one means it
        // moved back; zero changes nothing.
        if (dyConsumed > 0) {
            child.hide(HideFabListener())
        } else if (dyConsumed < 0) {
            child.show()
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingActionButton,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(
            coordinatorLayout,
            child,
            directTargetChild,
            target,
            nestedScrollAxes,
            type
        )
    }

    /**
     * After hiding, the button is left INVISIBLE instead of whatever visibility hide gave it, so
     * it keeps its place in the layout.
     */
    internal class HideFabListener : FloatingActionButton.OnVisibilityChangedListener() {
        override fun onHidden(fab: FloatingActionButton?) {
            super.onHidden(fab)
            (fab as View).visibility = View.INVISIBLE
        }
    }
}
