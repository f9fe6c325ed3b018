/*
 * Holds the views of one route row and fills them when the presenter calls the RouteRowView
 * methods. The text setters write straight into TextViews looked up once at construction.
 * loadMapPreview builds a Mapbox static map URL for the route's polyline and loads it with Glide
 * into the preview image. bindRoute must run before setOnItemClickListener, because the listener
 * is attached only once a route is stored.
 */
package com.belrenor.fitness.findarun.presentation.routeslist.row

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.RouteDecoder
import com.belrenor.fitness.findarun.activity.ScreenMetrics
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.presentation.routeslist.RouteClickListener
import com.mapbox.api.staticmap.v1.MapboxStaticMap
import com.mapbox.api.staticmap.v1.models.StaticPolylineAnnotation
import timber.log.Timber

class RouteViewHolder(mView: View) : RecyclerView.ViewHolder(mView), RouteRowView {
    private val previewImage: ImageView = itemView.findViewById(R.id.previewImage)
    private val routeNameText: TextView = itemView.findViewById(R.id.route_name_tv)
    private val distanceText: TextView = itemView.findViewById(R.id.route_distance_tv)
    private val addressText: TextView = itemView.findViewById(R.id.route_address_tv)
    private val activityText: TextView = itemView.findViewById(R.id.route_activity_tv)
    private val timeText: TextView = itemView.findViewById(R.id.route_time_tv)
    /**
     * The route last passed to bindRoute. Other code can read it, but only bindRoute sets it, and
     * it is null until then.
     */
    var route: Route? = null
        private set
    /**
     * Built once per row and reused for each preview load. Cross-fade is enabled so the new map
     * image fades over the previous drawable.
     */
    private val crossFadeFactory: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

    override fun setName(name: String) {
        routeNameText.text = name
    }

    override fun setActivity(activity: String) {
        activityText.text = activity
    }

    override fun setAddress(address: String) {
        addressText.text = address
    }

    @SuppressLint("ResourceType")
    override fun loadMapPreview(polyline: String) {
		val context = previewImage.context
		val apiKey = context.getString(R.string.mapbox_access_token)

        val mapboxFeatures = ArrayList<StaticPolylineAnnotation>()

        // If decoding yields null, an empty string is passed as the polyline instead.
        val decodedRoute = RouteDecoder.decodeRoute(polyline)

        val mapboxFeature = StaticPolylineAnnotation.builder()
            .polyline(decodedRoute ?: "")
            .strokeColor("34D187")
            .strokeWidth(5.0)
            .build()

        mapboxFeatures.add(mapboxFeature)

        val screenSize = ScreenMetrics.getScreenSizeDp(context)

        // The width is the screen dimension from ScreenMetrics minus 40 dp, then converted to
        // pixels. For example, 400 dp becomes 360 dp before conversion. The height is a fixed 100
        // dp.
        var imageWidth = screenSize.second

        imageWidth -= 40

        val imageWidthPx = ScreenMetrics.dpToPx(imageWidth, context)

        // cameraAuto fits the map to the annotations, so no center or zoom is given. build().url()
        // yields an HttpUrl, and the second url() gives a java.net.URL, which is turned back into
        // a string for Glide.
        val imageUrl = MapboxStaticMap.builder()
            .user("mapbox")
			.accessToken(apiKey)
			.styleId("light-v9")
            .cameraAuto(true)
            .logo(false)
            .staticPolylineAnnotations(mapboxFeatures)
			.width(imageWidthPx.toInt())
			.height(ScreenMetrics.dpToPx(100.0f, context).toInt())
			.retina(true)
			.build().url()
			.url()
        
        Timber.d("Image URL: $imageUrl")

		// centerCrop fills the preview image, trimming whatever overflows.
		Glide.with(context).load(imageUrl.toString()).transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory)).centerCrop().into(previewImage)

    }

    override fun setOnItemClickListener(onItemClickListener: RouteClickListener) {
        // With no route bound yet, no listener is attached.
        if (route != null) {
            itemView.setOnClickListener {
                // The route is read at click time, not when the listener is set, so a later
                // bindRoute changes which route is passed.
                val route = route
                onItemClickListener.onRouteSelected(route!!)
            }
        }
    }

    override fun bindRoute(route: Route) {
        this.route = route
    }

    override fun setAddressVisibility(visibility: Int) {
        addressText.visibility = visibility
    }

    override fun setDistance(distance: String) {
        distanceText.text = distance
    }

    override fun setTime(time: String) {
        timeText.text = time
    }
}
