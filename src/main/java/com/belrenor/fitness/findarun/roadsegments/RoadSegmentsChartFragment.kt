/*
 * Shows a route's road segments, grouped by name, in a horizontally paged chart, with two tabs
 * that switch between the surface list and the road-type list. Data and listeners arrive through
 * the second constructor, and views are bound in onViewCreated, which then calls populateChart.
 * Tab clicks, the cancel button, unbindPager and setSegments each re-run populateChart, which
 * rebuilds the adapter from the list chosen by selectedTab and registers a new page callback. Tab
 * clicks, cancel and unbindPager unregister the old callback before the rebuild, so only one stays
 * attached.
 */
package com.belrenor.fitness.findarun.roadsegments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.belrenor.fitness.findarun.roadinfo.RoadTypes
import me.relex.circleindicator.CircleIndicator3

class RoadSegmentsChartFragment : Fragment {


    lateinit var surfaceSegments : List<Segment>
    lateinit var roadTypeSegments : List<Segment>

    lateinit var mainContent : View

    /**
     * Decides both which tab text is highlighted and which list feeds the pager. It starts on
     * surfaces.
     */
    var selectedTab : RoadTypes.RoadInfoType = RoadTypes.RoadInfoType.SURFACE_TYPE

    /**
     * Set only at the end of onViewCreated, so unbindPager does not touch the lateinit views
     * before they are bound.
     */
    private var viewCreated = false



    lateinit var appPrefStore : AppPreferences
    lateinit var resourceProvider : ResourceProvider
    lateinit var onViewSegmentsClickedListener : SegmentsListener
    lateinit var onFocusOnSegmentClickedListener : SegmentFocusListener
    lateinit var onTabChangedListener : ViewSegmentsListener
    lateinit var onCancelBtnClickedListener : View.OnClickListener
    lateinit var onShowExplanationSnackbar : ExplanationListener

    lateinit var surfaceTypeChart : View
    lateinit var cancelBtn : Button
    lateinit var viewPager : ViewPager2
    lateinit var indicator : CircleIndicator3
    lateinit var surfacesTabTextView: TextView
    lateinit var roadTypeTabTextView: TextView
    lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback

    /**
     * Leaves every lateinit field unset, so populateChart returns early until resourceProvider is
     * assigned.
     */
    constructor() {

    }

    /**
     * Only stores the arguments and does not build the chart. That waits for onViewCreated,
     * because the views are not bound yet.
     */
    constructor(surfaceSegments : List<Segment>, roadTypeSegments : List<Segment>, appPrefStore : AppPreferences, resourceProvider: ResourceProvider, onViewSegmentsClickedListener: SegmentsListener, onFocusOnSegmentClickedListener : SegmentFocusListener, onTabChangedListener : ViewSegmentsListener, onCancelBtnClickedListener : View.OnClickListener,onShowExplanationSnackbar: ExplanationListener, b : Boolean) : this(){
        this.surfaceSegments = surfaceSegments
        this.roadTypeSegments = roadTypeSegments
        this.appPrefStore = appPrefStore
        this.resourceProvider = resourceProvider
        this.onViewSegmentsClickedListener = onViewSegmentsClickedListener
        this.onFocusOnSegmentClickedListener = onFocusOnSegmentClickedListener
        this.onTabChangedListener = onTabChangedListener
        this.onCancelBtnClickedListener = onCancelBtnClickedListener
        this.onShowExplanationSnackbar = onShowExplanationSnackbar
    }


    /**
     * onPageSelected has an empty body. The instance is kept in onPageChangeCallback so it can be
     * unregistered later.
     */
    class PageSelectedCallback : ViewPager2.OnPageChangeCallback(){
        override fun onPageSelected(position: Int) {
        }
    }





    private fun populateChart() {
        // resourceProvider is assigned only by the second constructor. Returning here avoids
        // reading it, or the other constructor-set fields, while they are uninitialized.
        if(!this::resourceProvider.isInitialized){
            return
        }
        when(selectedTab){
            RoadTypes.RoadInfoType.SURFACE_TYPE ->  {
                surfacesTabTextView.setTextColor(resourceProvider.getColor(R.color.colorPrimary))
                roadTypeTabTextView.setTextColor(resourceProvider.getColor(R.color.light_grey))
            }
            RoadTypes.RoadInfoType.WAY_TYPE -> {
                surfacesTabTextView.setTextColor(resourceProvider.getColor(R.color.light_grey))
                roadTypeTabTextView.setTextColor(resourceProvider.getColor(R.color.colorPrimary))
            }
        }

        // Each call replaces the previous click listeners. Clicking the tab that is already active
        // does nothing.
        surfacesTabTextView.setOnClickListener {
            if(selectedTab != RoadTypes.RoadInfoType.SURFACE_TYPE) {
                selectedTab = RoadTypes.RoadInfoType.SURFACE_TYPE
                // Unregistering here, before populateChart registers a new callback, keeps
                // duplicates off the pager.
                if(this::onPageChangeCallback.isInitialized) {
                    viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
                }
                onTabChangedListener.onClicked()
                populateChart()
            }
        }

        roadTypeTabTextView.setOnClickListener {
            if(selectedTab != RoadTypes.RoadInfoType.WAY_TYPE) {
                selectedTab = RoadTypes.RoadInfoType.WAY_TYPE
                if(this::onPageChangeCallback.isInitialized) {
                    viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
                }
                onTabChangedListener.onClicked()
                populateChart()
            }
        }

        var segmentListToDisplay : List<Segment>
        when(selectedTab){
            RoadTypes.RoadInfoType.SURFACE_TYPE -> {
                segmentListToDisplay = surfaceSegments
            }
            RoadTypes.RoadInfoType.WAY_TYPE -> {
                segmentListToDisplay = roadTypeSegments
            }
        }

        // groups segments by name, keeping the order in which names first appear
        var segmentMap = LinkedHashMap<String, MutableList<Segment>>()
        // For example, surface names paved, gravel, paved give keys paved then gravel, where paved
        // holds the first and third segments.
        segmentListToDisplay.forEach {
            if(!segmentMap.containsKey(it.name)){
                segmentMap.put(it.name, mutableListOf())
            }
            segmentMap[it.name]!!.add(it)
        }


        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL


        // context!! throws if the fragment is not attached. A new adapter replaces the previous
        // one on every call.
        val adapter = SegmentTypeAdapter(
            context!!,
            segmentMap,
            appPrefStore,
            resourceProvider,
            onViewSegmentsClickedListener,
            onFocusOnSegmentClickedListener,
            onShowExplanationSnackbar
        )
        viewPager.adapter = adapter

        onPageChangeCallback = PageSelectedCallback()
        viewPager.registerOnPageChangeCallback(onPageChangeCallback)
        // The indicator is attached again after each adapter swap.
        indicator.setViewPager(viewPager)



        // view is null outside the view lifecycle, and then no cancel handler is set. A click
        // hides the button, notifies the listener, drops the callback and rebuilds.
        view?.findViewById<Button>(R.id.cancelBtn)?.let { cancelButton ->
            cancelButton.setOnClickListener {
                cancelButton.visibility = View.INVISIBLE
                onCancelBtnClickedListener.onClick(it)
                // No isInitialized check is needed, because populateChart assigned the callback
                // before this listener existed.
                viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
                populateChart()
            }
        }
    }

    /**
     * Returns null when there is no view or no button, and leaves the chart unchanged.
     */
    private fun showCancelButton() = view?.findViewById<Button>(R.id.cancelBtn)?.let {cancelButton ->
        cancelButton.visibility = View.VISIBLE
    }

    /**
     * Hides the cancel button, drops the page callback and rebuilds the current tab. Before
     * onViewCreated it does nothing.
     */
    fun unbindPager(){
        if(viewCreated){
            cancelBtn.visibility = View.INVISIBLE
            if(this::onPageChangeCallback.isInitialized) {
                viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
            }
            populateChart()
        }
    }

    /**
     * Replaces both lists together. The rebuild shows whichever list selectedTab selects.
     */
    fun setSegments(surfaceSegments: List<Segment>, roadTypeSegments: List<Segment>) {
        this.surfaceSegments = surfaceSegments
        this.roadTypeSegments = roadTypeSegments
        populateChart()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.road_segments_chart_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState : Bundle?) {
        surfaceTypeChart = view.findViewById(R.id.surfaceTypeChart)
        cancelBtn = view.findViewById(R.id.cancelBtn)
        viewPager = view.findViewById(R.id.viewPager)
        val invalidDataWarning = view.findViewById<TextView>(R.id.invalidDataWarningTv)
        indicator = view.findViewById(R.id.indicator)
        surfacesTabTextView = view.findViewById(R.id.surfacesTab)
        roadTypeTabTextView = view.findViewById(R.id.roadTypeTab)

        mainContent = view.findViewById(R.id.mainContent)

        // This flag is set only after every lookup, so code that checks it sees bound views.
        viewCreated = true
        populateChart()
    }

    /**
     * true sets GONE, so the content takes no layout space, and false shows it.
     */
    fun setMainContentVisible(b: Boolean) {
        if(b){
            mainContent.visibility = View.GONE
        } else {
            mainContent.visibility = View.VISIBLE
        }
    }


    fun revealCancelButton() {
        showCancelButton()
    }
}
