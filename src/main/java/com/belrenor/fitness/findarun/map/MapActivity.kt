/*
 * Hosts a map view for subclass screens and walks it through its setup in a fixed order. initMap
 * shows a blocking loading dialog and loads the style asynchronously. When the style is ready,
 * addStyleImages registers the marker icons and hands off to setupMapStyle, which adds the raster
 * tile sources, a freehand line layer, and the symbol and line managers. setupMapStyle then
 * optionally centres the camera, enables location, dismisses the dialog and finally calls the
 * abstract onMapStyleReady. Most lateinit fields are assigned only along this path, so the public
 * map helpers are only usable from onMapStyleReady onwards. Location access is gated on the
 * fine-location permission, and a granted request with code 1 completes the location setup through
 * onRequestPermissionsResult.
 */
package com.belrenor.fitness.findarun.map

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.LetterUtil
import com.belrenor.fitness.findarun.activity.ScreenMetrics
import com.belrenor.fitness.findarun.domain.pathutil.DistanceCalculator
import com.belrenor.fitness.findarun.activity.permission.PermissionHelper
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.LineManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.RasterSource
import com.mapbox.mapboxsdk.style.sources.TileSet
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.mapbox.android.core.permissions.PermissionsManager
import timber.log.Timber
import java.util.HashMap

abstract class MapActivity : AppCompatActivity() {
    /**
     * Created in initMap and dismissed at the end of setupMapStyle, so initMap must run before any
     * style setup.
     */
    lateinit var loadingMapDialog: AlertDialog
    /**
     * Assigned only by setupLocationComponent, and only when a style is loaded and location
     * permission is held; callers check isInitialized before reading it.
     */
    lateinit var locationComponent: LocationComponent
    /**
     * Set in initMap from R.id.map; every lifecycle override forwards to it, so initMap must run
     * before onStart or those overrides throw on the uninitialized property.
     */
    lateinit var mMap: MapView
    /**
     * Created in setupMapStyle with the symbolManager layer as its below-layer, so its arrows
     * render beneath the other symbols.
     */
    lateinit var arrowSymbolManager: SymbolManager
    /**
     * Sits below lineManagerSecondary's layer, and addWebMapLayer places the raster tiles just
     * below this layer.
     */
    lateinit var lineManagerPrimary: LineManager
    lateinit var lineManagerSecondary: LineManager
    lateinit var mapboxMap: MapboxMap
    lateinit var symbolManager: SymbolManager

    /**
     * Each id here must equal a RasterSource id added in setupMapStyle; addWebMapLayer rejects any
     * other value.
     */
    companion object {
        private val styleIds = arrayOf(
            "cycleosm", "thunder_cycle", "thunder_hiking", "satellite"
        )
    }

    abstract fun onMapStyleReady(style: Style)

    /**
     * Does nothing when the style is not loaded yet or location permissions are missing; the
     * permission check here uses PermissionsManager, while the other methods use PermissionHelper.
     */
    private fun setupLocationComponent(mapboxMap: MapboxMap) {
        Log.d("TestTag1", "Testing123")
        mapboxMap.style?.let { style ->
            if (PermissionsManager.areLocationPermissionsGranted(this)) {
                // Get an instance of the component
                val locationComponent = mapboxMap.locationComponent
                // Storing the component lets later calls to moveCameraToCurrentLocation and
                // getCurrentLocation take their else branch and read lastKnownLocation.
                this.locationComponent = locationComponent

                // Set the LocationComponent activation options
                val locationComponentActivationOptions =
                    LocationComponentActivationOptions.builder(this, style).build()

                // Activate with the LocationComponentActivationOptions object
                locationComponent.activateLocationComponent(locationComponentActivationOptions)

                locationComponent.isLocationComponentEnabled = true

                locationComponent.cameraMode = 24

                locationComponent.renderMode = 4
            }
        }
    }

    /**
     * Fits the camera around all points and adds 80 pixels to each padding side; with paddingTop =
     * 100 the top inset becomes 180.
     */
    fun setMapLatLngBounds(
        points: List<LatLng>,
        paddingLeft: Int = 0,
        paddingRight: Int = 0,
        paddingTop: Int = 0,
        paddingBottom: Int = 0
    ) {
        // An empty list or a single point leaves the camera where it is, since bounds need two
        // distinct corners.
        if (points.size > 1) {
            val builder = LatLngBounds.Builder()

            for (point in points) {
                builder.include(point)
            }

            val latLngBounds = builder.build()

            // newLatLngBounds takes its paddings in left, top, right, bottom order, which is why
            // the arguments are reordered here.
            mapboxMap.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        latLngBounds,
                        paddingLeft + 80,
                        paddingTop + 80,
                        paddingRight + 80,
                        paddingBottom + 80)
            )
        }
    }


    /**
     * Registers the five named icons, then 26 generated ones keyed by
     * LetterUtil.indexToLetter(0..25); the ids registered here are the names symbols must use as
     * their icon image.
     */
    fun addStyleImages(
        it: Style,
        mapboxMap: MapboxMap,
        enableLocation: Boolean,
        centerCamera: Boolean
    ) {
        val arrowBitmap = BitmapUtils.getBitmapFromDrawable(
            ContextCompat.getDrawable(this, R.drawable.map_arrow)
        )
        // The !! throws if a drawable cannot be turned into a bitmap, which aborts the whole style
        // setup.
        it.addImage("arrow", arrowBitmap!!)
        val startMarkerBitmap = BitmapUtils.getBitmapFromDrawable(
            ContextCompat.getDrawable(this, R.drawable.start_marker)
        )
        it.addImage("start", startMarkerBitmap!!)

        val pendingMarkerBitmap = BitmapUtils.getBitmapFromDrawable(
            ContextCompat.getDrawable(this, R.drawable.pending_marker)
        )
        it.addImage("pending", pendingMarkerBitmap!!)

        val routeDetailPoint = BitmapUtils.getBitmapFromDrawable(
            ContextCompat.getDrawable(this, R.drawable.base_marker_orange)
        )
        it.addImage("route_detail", routeDetailPoint!!)

        val destinationMarkerBitmap = BitmapUtils.getBitmapFromDrawable(
            ContextCompat.getDrawable(this, R.drawable.destination_marker)
        )
        it.addImage("destination", destinationMarkerBitmap!!)

        // Each of the 26 iterations fetches the start_marker drawable again and draws its own
        // label onto the bitmap obtained from it.
        for (i in 0..25) {
            val markerBitmap = BitmapUtils.getBitmapFromDrawable(
                ContextCompat.getDrawable(this, R.drawable.start_marker)
            )
            val imageId = LetterUtil.indexToLetter(i)

            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            paint.typeface = ResourcesCompat.getFont(this, R.font.rubikmedium)
            paint.textSize = ScreenMetrics.dpToPx(8f, this)
            val canvas = Canvas(markerBitmap!!)

            val clipBounds = Rect()
            canvas.getClipBounds(clipBounds)

            val cHeight: Int = clipBounds.height()
            val cWidth: Int = clipBounds.width()

            paint.textAlign = Paint.Align.LEFT

            val textBounds = Rect()
            paint.getTextBounds(imageId, 0, imageId.length,
                textBounds)
            // Centres the text's visible bounds on the canvas; for a 48x48 canvas and bounds left
            // 1, width 10, x = 24 - 5 - 1 = 18.
            val x: Float = cWidth / 2f - textBounds.width() / 2f - textBounds.left
            // y is the text baseline; with bounds height 12 and bottom 0 on that canvas, y = 24 +
            // 6 - 0 = 30.
            val y = (cHeight / 2f + textBounds.height() / 2f
                    - textBounds.bottom)

            canvas.drawText(imageId, x, y, paint)

            val markerPendingDrawable = BitmapDrawable(markerBitmap)

            it.addImage(imageId, markerPendingDrawable)
        }

        // Style setup starts only after all icons exist, so symbols created in onMapStyleReady can
        // refer to any of these ids.
        setupMapStyle(mapboxMap, it, enableLocation, centerCamera)
    }

    @SuppressLint("MissingPermission")
    fun setupMapStyle(
        mapboxMap: MapboxMap,
        style: Style,
        enableLocation: Boolean,
        centerCamera: Boolean
    ) {
        // From here on the other methods can use mapboxMap; calling them earlier fails on the
        // uninitialized lateinit.
        this.mapboxMap = mapboxMap

        val uiSettings = mapboxMap.uiSettings
        uiSettings.setRotateGesturesEnabled(false)

        //CycleOpenMaps
        style.addSource(
            RasterSource(
                "cycleosm",
                TileSet(
                    "tileset",
                    *arrayOf(
                        "https://dev.a.tile.openstreetmap.fr" +
                                    "/cyclosm" +
                                    "/{z}" +
                                    "/{x}" +
                                    "/{y}" +
                                    ".png"
                    )
                ),
                256
            )
        )

        style.addSource(
            RasterSource(
                "thunder_cycle",
                TileSet(
                    "tileset",
                    *arrayOf(
                        "https://tile.thunderforest.com" +
                                "/cycle" +
                                "/{z}" +
                                "/{x}" +
                                "/{y}" +
                                ".png?apikey=YOUR_THUNDERFOREST_API_KEY"
                    )
                ),
                256
            )
        )

        style.addSource(
            RasterSource(
                "thunder_hiking",
                TileSet(
                    "tileset",
                    *arrayOf(
                        "https://tile.thunderforest.com" +
                                "/outdoors" +
                                "/{z}" +
                                "/{x}" +
                                "/{y}" +
                                ".png?apikey=YOUR_THUNDERFOREST_API_KEY"
                    )
                ),
                256
            )
        )

        // The satellite URL takes its access token from string resources at runtime.
        style.addSource(
            RasterSource(
                "satellite",
                TileSet(
                    "tileset",
                    *arrayOf(
                        "https://api.mapbox.com" +
                                "/v4" +
                                "/mapbox.satellite" +
                                "/{z}" +
                                "/{x}" +
                                "/{y}@2x.jpg90" +
                                "?access_token=${getString(R.string.mapbox_access_token)}"
                    )
                ),
                256
            )
        )


        // Add GeoJsonSource to style
        style.addSource(GeoJsonSource("FREEHAND_DRAW_LINE_LAYER_SOURCE_ID"))

        // Add the LineLayer to the map.
        val freehandDrawLineLayer = LineLayer(
            "FREEHAND_DRAW_LINE_LAYER_ID",
            "FREEHAND_DRAW_LINE_LAYER_SOURCE_ID"
        )
        // Styles the freehand stroke with round caps and joins, 6 wide, fully opaque and green.
        freehandDrawLineLayer.setProperties(
            PropertyFactory.lineCap("round"),
            PropertyFactory.lineJoin("round"),
            PropertyFactory.lineWidth(6f),
            PropertyFactory.lineOpacity(1f),
            PropertyFactory.lineColor(Color.parseColor("#34D187"))
        )
        style.addLayer(freehandDrawLineLayer)

        val originPointSource =
            style.getSource("FREEHAND_DRAW_LINE_LAYER_SOURCE_ID") as GeoJsonSource?
        if (originPointSource != null) {
            // Starts the freehand source with an empty FeatureCollection, so no line is drawn
            // until its GeoJSON is replaced through this source id.
            originPointSource.setGeoJson(FeatureCollection.fromFeatures(arrayOf<Feature>()))
        }

        val pointManagerOptions = GeoJsonOptions()
        pointManagerOptions.withTolerance(0.4f)
        // Takes the same R.id.map view as mMap through the cache; a null result would fail the
        // cast. A null below-layer puts this manager's layer at the top.
        symbolManager = SymbolManager(findCachedView(R.id.map) as MapView, mapboxMap, style, null, pointManagerOptions)

        // Allow-overlap together with ignore-placement keeps route markers visible even when they
        // collide with each other or with labels.
        symbolManager.setIconAllowOverlap(true)

        symbolManager.setIconIgnorePlacement(true)

        val routeLayerId = symbolManager.layerId

        val arrowOptions = GeoJsonOptions()
        arrowOptions.withTolerance(0.4f)
        arrowSymbolManager = SymbolManager(findCachedView(R.id.map) as MapView, mapboxMap, style, routeLayerId, arrowOptions)
        // The arrow manager keeps its default collision behaviour, so the padding makes arrows
        // that crowd each other drop out.
        arrowSymbolManager.setIconPadding(25f)


        // Placed below the style's road-label layer, so these lines stay under road names.
        lineManagerSecondary = LineManager(findCachedView(R.id.map) as MapView, mapboxMap, style, "road-label")
        val explodedRoadLineId = lineManagerSecondary.layerId

        lineManagerPrimary = LineManager(findCachedView(R.id.map) as MapView, mapboxMap, style, explodedRoadLineId)
        lineManagerPrimary.setLineCap("round")

        // Keeps the current target and only sets zoom 14.
        if (centerCamera) {
            val lat = mapboxMap.cameraPosition.target.latitude
            val long = mapboxMap.cameraPosition.target.longitude

            val cameraPosition = CameraPosition.Builder()
                .target(LatLng(lat, long)) // Sets the new camera position
                .zoom(14.0)
                .build() // Creates a CameraPosition from the builder

            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }

        // If permission is already held, location is enabled even when enableLocation is false;
        // the flag only decides whether a missing permission is requested.
        if (PermissionHelper.isGranted(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            setupLocationComponent(mapboxMap)
        } else if (enableLocation) {
            requestLocationPermission()
        }

        loadingMapDialog.dismiss()

        // The subclass hook runs last, after every manager and source above exists.
        onMapStyleReady(style)
    }

    fun removeWebMapLayer() {
        mapboxMap.style?.removeLayer("web_map_layer")
    }

    /**
     * Only one web layer exists at a time: any current one is removed first, then the raster is
     * added beneath lineManagerPrimary's layer. An unknown id throws IllegalArgumentException from
     * require.
     */
    fun addWebMapLayer(styleId: String) {
        require(styleId in styleIds) {
            "Unknown style id $styleId"
        }
        val style = mapboxMap.style

        style?.removeLayer("web_map_layer")

        if (style != null) {
            val webLayer = RasterLayer("web_map_layer", styleId)

            val layerBelow = lineManagerPrimary.layerId

            style.addLayerBelow(webLayer, layerBelow)
        }
    }

    /**
     * The first call after permission is granted only sets up the component and does not move the
     * camera; a later call does the move.
     */
    fun moveCameraToCurrentLocation(resourceProvider: ResourceProvider) {
        if (PermissionHelper.isGranted(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            if (!::locationComponent.isInitialized) {
                setupLocationComponent(mapboxMap)
            } else {
                val component = locationComponent

                val location = component.lastKnownLocation
                Timber.d("TEST - $location")

                val lat = location?.latitude
                val lng = location?.longitude

                Timber.d("LLat $lat Lng $lng")
                // A fix whose latitude or longitude is exactly 0.0 is treated like a missing one;
                // for example, (51.5, 0.0) shows the failure toast.
                if (lat != null && lng != null && lat != 0.0 && lng != 0.0) {
                    val cameraPosition = CameraPosition.Builder()
                        .target(LatLng(lat, lng)) // Sets the new camera position
                        .zoom(14.0)
                        .build() // Creates a CameraPosition from the builder

                    mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                } else {
                    Toast.makeText(
                        this,
                        resourceProvider.getString(R.string.failed_find_location),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        } else {
            requestLocationPermission()
        }
    }

    /**
     * Request code 1 must match the code checked in onRequestPermissionsResult.
     */
    private fun requestLocationPermission() {
        PermissionHelper.requestPermission(
            this,
            1,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only a granted result for request code 1 finishes the location setup; denial leaves the
        // location component uninitialized.
        if (PermissionHelper.isRequestGranted(1, requestCode, grantResults)) {
            setupLocationComponent(mapboxMap)
        }
    }

    /**
     * Call after the layout containing R.id.map is set. The dialog is shown only when hideLoading
     * is true and cannot be cancelled, so only its button, which finishes the activity, or the end
     * of setupMapStyle closes it.
     */
    fun initMap(
        style: String = "mapbox://styles/mapbox/outdoors-v11",
        enableLocation: Boolean = true,
        hideLoading: Boolean = true,
        centerCamera: Boolean = true
    ) {
        loadingMapDialog = AlertDialog.Builder(this).create()
        loadingMapDialog.setMessage(getText(R.string.loading_map))
        loadingMapDialog.setCancelable(false)
        loadingMapDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getText(android.R.string.cancel)
        ) { _, _ -> finish() }
        if (hideLoading) {
            loadingMapDialog.show()
        }

        mMap = findViewById(R.id.map)

        val cameraDistance = mMap.cameraDistance
        mMap.getMapAsync(
            object : OnMapReadyCallback {
                override fun onMapReady(mapboxMap: MapboxMap) {
                    // The setStyle callback runs once the style has loaded, and only then do the
                    // images, sources and managers get added.
                    mapboxMap.setStyle(
                        style
                    ) {
                        addStyleImages(
                            it,
                            mapboxMap,
                            enableLocation,
                            centerCamera
                        )
                    }
                }
            }
        )
    }

    /**
     * Clears the previous arrows, drops the first and last points, and puts an arrow on each
     * remaining point that has a successor. With p0..p4 the arrows go at p1 (towards p2) and p2
     * (towards p3); fewer than four points gives none.
     */
    fun drawArrowsAlongRoute(points: List<Point>) {
        arrowSymbolManager.deleteAll()

        val noStartOrEndPoints = points.filterIndexed() { index: Int, point: Point ->
            index != 0 && index != points.size - 1
        }

        for (i in noStartOrEndPoints.indices) {
            val thisPoint = noStartOrEndPoints[i]
            val nextPoint = noStartOrEndPoints.getOrNull(i + 1) ?: continue
            val bearing = DistanceCalculator.initialBearing(
                LatLng(thisPoint.latitude(), thisPoint.longitude()),
                LatLng(nextPoint.latitude(), nextPoint.longitude())
            )

            val arrowDrawOptions: SymbolOptions = SymbolOptions()
            arrowDrawOptions.withLatLng(LatLng(thisPoint.latitude(), thisPoint.longitude()))
            arrowDrawOptions.withIconImage("arrow")
            arrowDrawOptions.withIconSize(0.8f)
            // The icon rotation is the initial bearing to the next point minus 90 degrees.
            arrowDrawOptions.withIconRotate(bearing.toFloat() - 90)

            arrowSymbolManager.create(arrowDrawOptions)
        }
    }

    override fun onStart() {
        super.onStart()
        mMap.onStart()
    }

    /**
     * Returns null on the first call while it sets up the location component, when permission is
     * missing (after requesting it), or when the fix is missing or has a 0.0 coordinate.
     */
    fun getCurrentLocation(
        resourceProvider: ResourceProvider
    ): Location? {
        if (PermissionHelper.isGranted(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            if (!::locationComponent.isInitialized) {
                setupLocationComponent(mapboxMap)
            } else {
                val component = locationComponent

                val location = component.lastKnownLocation

                val lat = location?.latitude
                val lng = location?.longitude

                Timber.d("Lat $lat Lng $lng")
                if (lat != null && lng != null && lat != 0.0 && lng != 0.0) {
                    return location
                } else {
                    Toast.makeText(
                        this,
                        resourceProvider.getString(R.string.failed_find_location),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        } else {
            requestLocationPermission()
        }

        return null
    }

    override fun onResume() {
        super.onResume()
        mMap.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMap.onPause()
    }

    override fun onStop() {
        super.onStop()
        mMap.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMap.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMap.onDestroy()

    }

    /**
     * Created lazily on the first lookup and kept for the life of the activity.
     */
    private var viewsById: HashMap<Int, View>? = null

    fun findCachedView(viewId: Int): View? {
        if (viewsById == null) {
            viewsById = HashMap()
        }
        // A null lookup result is stored too, but it fails the null check again, so findViewById
        // is repeated on the next call.
        var view = viewsById!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewsById!![viewId] = view
        }
        return view
    }
}
