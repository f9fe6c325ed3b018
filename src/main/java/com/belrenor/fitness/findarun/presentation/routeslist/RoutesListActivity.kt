/*
 * Screen listing the user's routes, written as a passive view for RoutesListPresenter. Clicks,
 * menu choices, the pro switch, rating buttons and activity results are passed to the presenter,
 * which calls back into the RoutesListView methods here to toggle layouts, show dialogs and launch
 * other screens. Startup order matters: injection fills the presenter, analytics and remote config
 * fields, then the layout and listeners are set up, then the activity registers itself with the
 * presenter and asks it to reset. Each onStart notifies the presenter again, and many user actions
 * also log a Firebase Analytics event.
 */
package com.belrenor.fitness.findarun.presentation.routeslist

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.FeedbackEmail
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.presentation.account.AccountActivity
import com.belrenor.fitness.findarun.presentation.routeslist.row.RouteListAdapter
import com.belrenor.fitness.findarun.presentation.routemaker.RouteMakerActivity
import com.belrenor.fitness.findarun.presentation.routeviewer.RouteViewerActivity
import com.belrenor.fitness.findarun.presentation.settings.SettingsActivity
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity
import com.belrenor.fitness.findarun.widget.DialogHelper
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mapbox.mapboxsdk.geometry.LatLng
import dagger.android.AndroidInjection
import timber.log.Timber
import javax.inject.Inject

class RoutesListActivity : AppCompatActivity(), RoutesListView, RouteClickListener {

    /**
     * Stays null until setupRouteList creates it, so showRoutes skips the refresh when the adapter
     * does not exist yet.
     */
    private var adapter: RouteListAdapter? = null

    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    @Inject
    lateinit var mPresenter: RoutesListPresenter
    
    @Inject
    lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * The presenter decides whether the pro switch is shown. GONE also removes it from the layout,
     * so it takes no space.
     */
    override fun setProVisible(hasPro: Boolean) {
        findViewById<SwitchCompat>(R.id.proSwitch).visibility =
            if (hasPro) View.VISIBLE else View.GONE
    }

    override val firebaseAnalytics: FirebaseAnalytics
        get() = mFirebaseAnalytics

    override val resolver: ContentResolver
        get() = contentResolver

    override fun hideFreeRoutesLayout() {
        findViewById<RelativeLayout>(R.id.free_routes_left_layout).visibility = View.GONE
    }

    override fun setFreeRoutesText(message: String) {
        findViewById<TextView>(R.id.freeRoutesLayoutTitle).text = message
    }

    override fun showFreeRoutesLayout() {
        findViewById<RelativeLayout>(R.id.free_routes_left_layout).visibility = View.VISIBLE
    }

    override fun hideReviewPrompt() {
        findViewById<MaterialCardView>(R.id.reviewPromptCard).visibility = View.GONE
    }

    override fun showReviewPrompt() {
        findViewById<MaterialCardView>(R.id.reviewPromptCard).visibility = View.VISIBLE

        // Logged every time the presenter asks for the prompt, not once per install.
        mFirebaseAnalytics.logEvent("asked_for_review", null)

        // Listeners are set each time the card is shown. setOnClickListener replaces the previous
        // listener, so repeated prompts do not stack handlers.
        findViewById<AppCompatButton>(R.id.submit_rating_button).setOnClickListener {
            // RatingBar gives a float and toInt truncates it, so 3.5 stars becomes 3. That same 3
            // is logged below as 3.0.
            val rating = findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
            mPresenter.onRatingSubmitted(rating)

            val bundle = Bundle()
            bundle.putDouble("value", rating.toDouble())
            mFirebaseAnalytics.logEvent("rated_app", bundle)
        }
        findViewById<AppCompatButton>(R.id.rate_later_button).setOnClickListener {
            mPresenter.onReviewLater()
        }
    }

    override fun showNegativeReviewPrompt() {
        // The presenter chooses between this dialog and the store dialog. Here, OK leads to
        // sendFeedback, not the store.
        DialogHelper.showOkDialog(
                this,
                layoutInflater,
                getText(R.string.negative_review_play_store_prompt_dialog_title).toString(),
                getText(R.string.negative_review_play_store_prompt_dialog_message).toString(),
                View.OnClickListener {
                    sendFeedback()
                }
        )
    }

    override fun showReviewPlayStorePrompt() {
        DialogHelper.showOkDialog(
                this,
                layoutInflater,
                getText(R.string.positive_review_play_store_prompt_dialog_title).toString(),
                getText(R.string.positive_review_play_store_prompt_dialog_message).toString(),
                View.OnClickListener {
                    openPlayStoreReview()
                }
        )
    }

    /**
     * Tries the Play Store app through the market scheme first. If no activity handles it, the
     * ActivityNotFoundException opens the web store page for the same package instead. The
     * analytics event is logged after the launch that succeeded.
     */
    private fun openPlayStoreReview() {
        val appPackageName = packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }

        mFirebaseAnalytics.logEvent("opened_play_store_to_review", null)
    }

    private fun sendFeedback() {
        FeedbackEmail.sendFeedbackEmail(this)

        mFirebaseAnalytics.logEvent("opened_feedback_email", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before super.onCreate and before setupListeners, which reads
        // mPresenter. Touching a lateinit field earlier throws
        // UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routes_list)
        setupListeners()
        // Hands this view to the presenter before onReset, so the reset can call back into the
        // view methods.
        mPresenter.onItemSelected(this)
        mPresenter.onReset()
    }

    private fun setupListeners() {
        findViewById<ExtendedFloatingActionButton>(R.id.new_fab).let {
            it.setOnClickListener {
                mPresenter.onNewRouteClicked()
            }
        }

        // Tapping the free-routes banner reuses the menu path, as if the pro menu item had been
        // chosen.
        findViewById<RelativeLayout>(R.id.free_routes_left_layout).setOnClickListener {
            mPresenter.onMenuItemSelected(R.id.action_pro)
            mFirebaseAnalytics.logEvent("tapped_free_route_count_layout", null)
        }

        val bottomAppBar = findViewById<BottomAppBar>(R.id.bottom_app_bar)
        // Making the bottom bar the support action bar is what lets onCreateOptionsMenu place its
        // items on it.
        setSupportActionBar(bottomAppBar)

        setupRouteList()

        findViewById<SwitchCompat>(R.id.proSwitch).setOnCheckedChangeListener { _, isChecked -> mPresenter.onProToggled(isChecked) }
    }

    /**
     * fetchAndActivate fetches and applies remote values in one task. The listener is registered
     * with this activity, so it is removed when the activity stops.
     */
    override fun fetchRemoteConfig() {
        with(remoteConfig) {
            fetchAndActivate()
                    .addOnCompleteListener(this@RoutesListActivity, RemoteConfigFetchListener)
        }
    }


    /**
     * A stateless singleton object, so one listener serves every fetch. It only logs: a failure
     * goes to Crashlytics and is not shown to the user.
     */
    private object RemoteConfigFetchListener : OnCompleteListener<Boolean> {

        override fun onComplete(task: Task<Boolean>) {
            if (task.isSuccessful) {
                Timber.d("Config params updated: " + task.result)
            } else { // Failure
                Timber.d("Fetch failed")
                Crashlytics.log("Failed to fetch remote config")
            }
        }
    }

    /**
     * The RecyclerView gets a vertical LinearLayoutManager, and setHasFixedSize tells it that
     * adapter changes do not resize the list view itself. The adapter is built around the
     * presenter, which exposes bindRouteRow and routeCount.
     */
    private fun setupRouteList() {
        // Null placeholders for the routes
        val placeholderRoutes = ArrayList<Route?>()
        val freeRoutesLeft = mPresenter.routeCount
        for (i in 0..freeRoutesLeft) {
            placeholderRoutes.add(null)
        }

        val routeList = findViewById<RecyclerView>(R.id.list)
        routeList.setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(this)
        routeList.layoutManager = linearLayoutManager

        adapter = RouteListAdapter(mPresenter, null)
        routeList.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The presenter chooses which menu resource to inflate, and returning true makes the menu
        // visible.
        menuInflater.inflate(mPresenter.menuResId, menu)
        return true
    }

    override fun clearView() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The presenter's answer is returned as is, so the presenter decides whether the item
        // counts as handled.
        return mPresenter.onMenuItemSelected(item.itemId)
    }

    override fun openAccount() {
        val intent = Intent(this, AccountActivity::class.java)
        // Request code 1 marks the account screen, so its result comes back to onActivityResult.
        startActivityForResult(intent, 1)
    }

    override fun showRoutes(routes: List<Route>) {
        findViewById<MaterialCardView>(R.id.emptyView).visibility = View.GONE

        adapter?.refresh()
    }

    override fun showEmptyView() {
        findViewById<MaterialCardView>(R.id.emptyView).visibility = View.VISIBLE
    }

    override fun openSettings() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    override fun openUpgrade() {
        val intent = Intent(this, UpgradeActivity::class.java)
        startActivity(intent)
    }

    override fun openRouteMaker() {
        val intent = Intent(this, RouteMakerActivity::class.java)
        startActivity(intent)
    }

    override fun hideProgress() {
        // ContentLoadingProgressBar.hide may wait for a minimum display time before the bar
        // disappears.
        findViewById<ContentLoadingProgressBar>(R.id.loading_progress).hide()
    }

    override fun onRouteSelected(route: Route) {
        // Both ids go to the presenter, which then calls openRouteViewer on this view. Either id
        // may be null there.
        mPresenter.openRouteViewer(route.id, route.firebaseId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // Request code 2 is passed on only with RESULT_OK, and even then resultData or its URI may
        // be null, which the presenter receives as null. Code 1 is passed on whatever the result
        // code, so cancelling the account screen also notifies the presenter.
        when (requestCode) {
            // GPX file picker
            2 ->
                // The result data holds the URI of the selected file
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.onGpxFileSelected(resultData?.data)
                }
            // Account screen
            1 -> mPresenter.onAccountResult()
        }
    }

    override fun openRouteMakerWithCoords(coords: ArrayList<LatLng>?) {
        // Coordinates are logged one per line only when a list is present. A null list still
        // launches the route maker, with a null coords extra.
        if (coords != null) {
            for (coord in coords) {
                Log.d("RoutesListActivity", "Coord: (" + coord.latitude + "," + coord.longitude + ")")
            }
        }
        val intent = Intent(this, RouteMakerActivity::class.java)
        intent.putParcelableArrayListExtra("coords", coords)
        startActivity(intent)
    }

    override fun showGpxReadError() {
        val title = getString(R.string.error_failed_read_gpx_title)
        val message = getString(R.string.error_failed_read_gpx_desc)

        // Both GPX error dialogs use the same OK dialog and differ only in their strings and click
        // listener.
        DialogHelper.showOkDialog(
            this,
            layoutInflater,
            title,
            message,
            ReadGpxErrorDismissListener.instance
        )
    }

    override fun showGpxOpenError() {
        val title = getString(R.string.error_failed_open_gpx_title)
        val message = getString(R.string.error_failed_open_gpx_desc)

        DialogHelper.showOkDialog(
            this,
            layoutInflater,
            title,
            message,
            OpenGpxErrorDismissListener.instance
        )
    }

    override fun openRouteViewer(routeId: Long?, firebaseId: String?) {
        val intent = Intent(this, RouteViewerActivity::class.java)
        // Extras are keyed by constants from RouteViewerActivity, so both screens use the same
        // names.
        intent.putExtra(RouteViewerActivity.routeIdKey, routeId)
        intent.putExtra(RouteViewerActivity.routeFirebaseIdKey, firebaseId)
        startActivity(intent)

        mFirebaseAnalytics.logEvent("launched_route_viewer", null)
    }

    override fun onStart() {
        super.onStart()

        // Runs every time the screen becomes visible again, not only at first launch, so the
        // presenter is told each time.
        mPresenter.onViewStart()
    }

    /**
     * Clicking OK runs this empty handler, so the dialog adds no action of its own here.
     */
    private class ReadGpxErrorDismissListener : View.OnClickListener {
        override fun onClick(view: View) {

        }

        companion object {

            /**
             * A getter, not a stored value: each read of instance builds a new listener.
             */
            val instance: ReadGpxErrorDismissListener
                get() = ReadGpxErrorDismissListener()
        }
    }

    /**
     * Same pattern as ReadGpxErrorDismissListener. Its instance getter also builds a new object on
     * every read.
     */
    private class OpenGpxErrorDismissListener : View.OnClickListener {
        override fun onClick(p0: View?) {

        }

        companion object {

            val instance: OpenGpxErrorDismissListener
                get() = OpenGpxErrorDismissListener()
        }
    }
}
