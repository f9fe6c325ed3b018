/*
 * Robolectric smoke test that boots the real App, launches RoutesListActivity through its
 * lifecycle and checks the injected presenter and the empty-list view.
 */
package com.belrenor.fitness.findarun

import android.view.View
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListActivity
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListPresenterImpl
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Clears the database singleton and file-provider cache left by earlier tests, so this app
     * opens its own database.
     */
    @Before
    fun setUp() = forgetLastTestsFiles()

    @Test
    fun appStartsAndTheGraphHandsTheLauncherItsPresenter() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // setup() drives the activity through create, start and resume before get() returns it.
        val activity = Robolectric.buildActivity(RoutesListActivity::class.java).setup().get()
        assertTrue(activity.mPresenter is RoutesListPresenterImpl)
        // Room hands the (empty) list to the screen from a background thread.
        idleUntil { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
    }
}
