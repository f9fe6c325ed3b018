/*
 * Shared helpers for the Robolectric tests: resetting static state between tests, building and
 * storing sample routes, and waiting on asynchronous results. Routes go into Room on a worker
 * thread through storeInRoom. They are read back as LiveData through storedRoutes, whose await
 * keeps an observer attached while idleUntil pumps the main looper. Every wait runs through that
 * same loop, so all of them share its ten-second limit.
 */
package com.belrenor.fitness.findarun

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Looper
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import com.belrenor.fitness.findarun.data.database.AppDatabase
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Each test's app gets its own files, so what the last test's app kept in static fields is dropped:
 * the database singleton and the file provider's roots.
 */
fun forgetLastTestsFiles() {
    // Reflection ties this to a private static field named INSTANCE; a rename makes
    // getDeclaredField throw NoSuchFieldException.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

/** A route on the stand-in server's road network, stored in Room as a free user's route. */
fun sampleRoute(name: String, detailed: Boolean = false) = Route().apply {
    this.name = name
    startAddress = "High Street"
    distance = 1500.0
    duration = 900
    calorieBurn = 120
    polyline = "[\"_p~iF~ps|U\"]"
    points = listOf(51.5 to -0.13, 51.502 to -0.13, 51.504 to -0.128, 51.504 to -0.126).mapIndexed { i, (lat, lng) ->
        PointForRoute(lat, lng).apply {
            if (detailed) {
                // Worked values: point 0 gets elevation 12.0, street and paved; point 3 gets 24.0,
                // path and natural. Without detailed, these fields keep the defaults PointForRoute
                // gives them.
                elevation = 12.0 + i * 4; roadType = if (i < 2) "street" else "path"; surfaceType = if (i < 2) "paved" else "natural"
            }
        }
    }
}

fun storeInRoom(vararg routes: Route): List<Long> {
    val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).routeDao()
    var ids = emptyList<Long>()
    // The inserts run off the calling thread, as Room rejects main-thread queries by default.
    // join() makes the caller wait and makes the worker's assignment to ids visible afterwards.
    // Ids come back in argument order.
    Thread { ids = routes.map { dao.insertRoute(it) } }.apply { start(); join() }
    return ids
}

/** Runs the main looper until the condition holds (background work posts its results there). */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
        // Runs everything queued on the main looper; the sleep below gives background threads time
        // to post more work.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Observes the LiveData, as a screen would, until its value passes [until]: background work (Room
 * queries, AsyncTasks, HTTP calls) delivers its results on the main looper.
 */
fun <T> LiveData<T>.await(until: (T?) -> Boolean = { it != null }): T? {
    // An empty observer is enough: it makes the LiveData active, which is what starts Room's
    // query.
    val observer = Observer<T> { }
    observeForever(observer)
    try {
        idleUntil { until(value) }
        return value
    } finally {
        removeObserver(observer)
    }
}

/** The routes kept in Room once they pass [until]. */
fun storedRoutes(until: (List<Route>?) -> Boolean = { it != null }) =
    AppDatabase.getInstance(RuntimeEnvironment.getApplication()).routeDao().getRoutes().await(until)!!

/** The title shown by the DialogHelper dialog opened last. */
fun latestDialogTitle(): String? {
    val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return null
    return (dialog.findViewById<TextView>(R.id.textViewTitle) ?: dialog.findViewById(R.id.title))?.text?.toString()
}
