/*
 * Drives the saved-routes screen from three collaborators: RoutesRepository supplies a LiveData of
 * routes, AppPreferences holds counters and flags, and ResourceProvider supplies strings.
 * onViewStart subscribes to the route LiveData and, on each emission, redraws the view, logs
 * analytics, refreshes the free-route counter and replaces the private snapshot that bindRouteRow,
 * onNewRouteClicked and freeRoutesLeft read. onReset does the per-open bookkeeping: it reads the
 * open counter, runs the rating, upgrade and analytics checks against that value, then increments
 * it. Menu, rating and GPX callbacks turn user actions into view navigation or preference writes.
 */
package com.belrenor.fitness.findarun.presentation.routeslist

import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.CalorieCalculator
import com.belrenor.fitness.findarun.activity.GpxUtil
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.presentation.routeslist.row.RouteRowView
import com.belrenor.fitness.findarun.prefs.AppPreferences

/**
 * Presenter for the saved-routes list. It keeps a snapshot of the routes so the adapter can bind
 * rows and count them. The view is nullable, and every view call is skipped until onItemSelected runs.
 */
class RoutesListPresenterImpl(
    private val routesRepositoryHandler: RoutesRepository,
    private val appPreferencesStore: AppPreferences,
    private val resourceProvider: ResourceProvider
) : RoutesListPresenter
{
    // Assigned only by onItemSelected, which always stores a non-null view, so once attached it
    // stays attached until replaced.
    private var view: RoutesListView? = null
    // This is replaced as a whole on each repository emission. bindRouteRow indexes into it, so
    // every row position must be below its size.
    private var routes: List<Route> = ArrayList()

    override fun onItemSelected(view: RoutesListView) {
        this.view = view
    }

    // Delegates entirely to onViewStart, subscribing to the route LiveData again.
    override fun onAccountResult() {
        onViewStart()
    }

    // The dismissal flag written here is what onReset reads through hasDismissedReviewPrompt and
    // passes to maybeShowRatingPrompt, so the prompt stays off on later opens.
    override fun onReviewLater() {
        view?.hideReviewPrompt()
        appPreferencesStore.dismissReviewPrompt()
    }

    override fun onReset() {
        // This is read before the increment at the end of onReset, so the first open sees 0 and
        // the prompts below see the count of earlier opens.
        var numTimesOpened = appPreferencesStore.getNumTimesOpenedApp()
        // The first-open day is stored only on that first reset, so getDaysSinceFirstOpened counts
        // from there.
        if (numTimesOpened == 0)
        {
            appPreferencesStore.setFirstOpenedDay()
        }

        // The day count feeds only maybeShowUpgradePrompt; the dismissal flag and the saved-route
        // total feed only maybeShowRatingPrompt.
        val dayCount = appPreferencesStore.getDaysSinceFirstOpened()
        val isReviewPromptShown = appPreferencesStore.hasDismissedReviewPrompt()
        val numRoutesSaved = appPreferencesStore.getTotalNumRoutesSaved()

        // All three checks receive the same pre-increment count, so analytics records
        // num_times_opened_app as 0 on the very first open.
        maybeShowRatingPrompt(numTimesOpened, numRoutesSaved, isReviewPromptShown)
        maybeShowUpgradePrompt(numTimesOpened, dayCount)
        logSessionAnalytics(numTimesOpened)

        // This is incremented after the prompt checks so that they all used the same earlier
        // count.
        appPreferencesStore.incrementNumTimesOpenedApp()

        // Progress is hidden only after the preferences and prompts have been processed; with no
        // view attached this is skipped, but the counter has still been incremented.
        view?.hideProgress()
    }

    override fun onViewStart() {
        // This runs on every emission. The view is cleared before the new list is shown, and a
        // null list is treated as empty.
        routesRepositoryHandler.getRoutes().observeForever(Observer { routeData ->
            view?.clearView()
            view?.showRoutes(routeData ?: emptyList())

            // The analytics count uses 0 for a null emission, while maybeShowFirstRoutePrompt gets
            // the raw size, which is null in that case.
            logRouteCount(routeData?.size ?: 0)
            maybeShowFirstRoutePrompt(routeData?.size)

            if (routeData.isNullOrEmpty())
            {
                view?.showEmptyView()
            }

            // This copies the list, so later changes to the emitted list do not alter what
            // bindRouteRow reads.
            routes = (routeData?.toList() ?: emptyList()).toList()

            showFreeRoutesLeft(routeData?.size ?: 0)
        })
    }

    // Writes the pro flag straight to preferences; the menu, the prompts and the free-route
    // counter pick it up the next time they call isProUser.
    override fun onProToggled(isPro: Boolean) {
        appPreferencesStore.setUserPro(isPro)
    }

    override fun openRouteViewer(routeId: Long?, routeName: String?) {
        view?.openRouteViewer(routeId, routeName)
    }

    // position is a route index, not an adapter position. The adapter has already removed the ad
    // slot. Spaces are stripped from the distance, so "5.2 km" becomes "5.2km".
    override fun bindRouteRow(position: Int, rowView: RouteRowView) {
        // The row reads from the snapshot taken at the last emission, not from the repository
        // directly.
        val route = routes[position]

        rowView.bindRoute(route)
        rowView.setName(route.name)
        rowView.setDistance(ActivityFormatter.formatDistance(appPreferencesStore, resourceProvider, route.distance).replace(" ", ""))
        rowView.setAddress(route.startAddress)
        rowView.setTime(ActivityFormatter.formatDuration(route.duration, resourceProvider))
        // The address is hidden when it is null, empty, or equal to the not_available text.
        rowView.setAddressVisibility(if(route.startAddress == resourceProvider.getString(R.string.not_available) || route.startAddress.isNullOrEmpty())
            View.GONE
        else
            View.VISIBLE)
        // route.activity is an index; activityFromIndex maps it to an activity value, and
        // activityName turns that into a display string through resourceProvider.
        rowView.setActivity(CalorieCalculator.activityName(CalorieCalculator.activityFromIndex(route.activity), resourceProvider))
        // The attached view must implement RouteClickListener, or this cast throws.
        rowView.setOnItemClickListener(view as RouteClickListener)
        rowView.loadMapPreview(route.polyline)
    }

    // Computed on every access from isProUser with its default argument, so a change of pro status
    // shows the next time the menu resource is read.
    override val menuResId: Int get() {
        return if (isProUser())
        {
            R.menu.menu_routes_list_pro
        }
        else
        {
            R.menu.menu_routes_list_free
        }
    }

    // Returns true for the settings, pro and account ids and false for anything else; for example,
    // an unknown id falls through to return false with no view call.
    override fun onMenuItemSelected(menuItemId: Int): Boolean
    {
        when(menuItemId) {
            R.id.action_settings -> {
                view?.openSettings()
                return true
            }
            R.id.action_pro -> {
                view?.openUpgrade()
                return true
            }
            R.id.action_account -> {
                // This passes false, unlike getMenuResId and onNewRouteClicked, which use the
                // default true.
                if (isProUser(false))
                {
                    view?.openAccount()
                }
                else
                {
                    view?.openUpgrade()
                }
                return true
            }
        }

        return false
    }

    override fun onRatingSubmitted(rating: Int) {
        // Ratings of 4 or 5 get the thanks screen, and lower ones get the feedback screen. Either
        // way the prompt is dismissed for good.
        if (rating >= 4)
        {
            view?.showReviewPlayStorePrompt()
        }
        else
        {
            view?.showNegativeReviewPrompt()
        }

        view?.hideReviewPrompt()
        appPreferencesStore.dismissReviewPrompt()
    }

    override fun onNewRouteClicked() {
        val isFreeUser = !isProUser()
        // Free users are capped at 4 routes. With 4 or more loaded, the upgrade prompt opens
        // instead of the new-route screen.
        val hitFreeRouteLimit = routes.size >= 4

        // Example: a free user with 3 loaded routes opens the route maker, while at 4 they get the
        // upgrade screen; a pro user always gets the route maker.
        if (isFreeUser && hitFreeRouteLimit)
        {
            view?.openUpgrade()
        }
        else
        {
            view?.openRouteMaker()
        }
    }

    // This returns the number of loaded routes. RouteListAdapter uses it as its route row count.
    override val freeRoutesLeft: Int get() {
        return routes.size
    }

    // Always 0, independent of the snapshot; freeRoutesLeft is the member that reflects the loaded
    // list.
    override val routeCount: Int get() {
        return 0
    }

    // A null uri and a failed parse each show their own error and stop. Only parsed points reach
    // the map.
    override fun onGpxFileSelected(uri: Uri?) {
        if (uri == null)
        {
            view?.showGpxOpenError()

            return
        }

        // The resolver comes from the attached view, so with no view attached null is passed to
        // parseGpx.
        val gpxPoints = GpxUtil.parseGpx(view?.resolver, uri)

        if (gpxPoints == null)
        {
            view?.showGpxReadError()

            return
        }

        view?.openRouteMakerWithCoords(gpxPoints)
    }

    // Every check goes to AppPreferences; callers pass false only for the account menu item and
    // the pro rule of the rating prompt.
    private fun isProUser(isRefresh: Boolean = true): Boolean
    {
        return appPreferencesStore.isUserPro(isRefresh)
    }

    private fun maybeShowRatingPrompt(numTimesOpenedApp: Int, totalRoutesSaved: Int, dismissedReview: Boolean) {
        // Both rules need the prompt not to have been dismissed. The first needs 10 or more
        // earlier opens and at least 2 saved routes. The second needs only pro status.
        val shouldShowForInactive = numTimesOpenedApp >= 10 && totalRoutesSaved >= 2 && !dismissedReview
        // Example: a pro user who has never dismissed the prompt sees it on every onReset,
        // whatever the counts; a free user sees it only from 10 earlier opens with at least 2
        // saved routes, so 9 opens and 5 routes shows nothing.
        val shouldShowForActive = !dismissedReview && isProUser(false)

        if (shouldShowForInactive || shouldShowForActive)
        {
            view?.showReviewPrompt()
        }
    }

    private fun maybeShowUpgradePrompt(numTimesOpenedApp: Int, dayCount: Int) {
        // This uses an exact match on 8, so it can only fire on the ninth open, and only if more
        // than 10 days have passed since the first open.
        if (numTimesOpenedApp == 8 && dayCount > 10 && !isProUser())
        {
            view?.openUpgrade()
        }
    }

    // Called once per onReset with the pre-increment count; pro_status is written as the string
    // pro or free, and both properties are dropped when no view or analytics object is attached.
    private fun logSessionAnalytics(timesOpenedApp: Int) {
        view?.firebaseAnalytics?.setUserProperty("num_times_opened_app", timesOpenedApp.toString())
        val isPro = isProUser()
        view?.firebaseAnalytics?.setUserProperty("pro_status", if (isPro) "pro" else "free")
    }

    // Runs on every route emission, so num_routes tracks the latest list size, with 0 for a null
    // emission.
    private fun logRouteCount(routeCount: Int) {
        view?.firebaseAnalytics?.setUserProperty("num_routes", routeCount.toString())
    }

    private fun showFreeRoutesLeft(routeCount: Int) {
        // Pro users and empty lists get no counter.
        if (!isProUser() && routeCount != 0)
        {
            view?.showFreeRoutesLayout()

            // Examples: 1 route leaves 3, shown with the formatted plural string. 3 routes leave
            // 1, shown with the singular string. 5 routes clamp to 0.
            val routesLeft = Math.max(0, 4 - routeCount)
            val formattedMessage = if (routesLeft != 1)
            {
                resourceProvider.getFormattedString(R.string.free_routes_left, routesLeft.toString())
            }
            else
            {
                resourceProvider.getString(R.string.free_route_left)
            }

            view?.setFreeRoutesText(formattedMessage)
        }
        else
        {
            view?.hideFreeRoutesLayout()
        }
    }

    private fun maybeShowFirstRoutePrompt(routeCount: Int?) {
        // A null count is treated as non-zero. The flag is set right away, so the prompt shows at
        // most once.
        if (!appPreferencesStore.hasMadeFirstRoute() && (routeCount == null || routeCount != 0))
        {
            appPreferencesStore.setMadeFirstRoute()
        }
    }
}
