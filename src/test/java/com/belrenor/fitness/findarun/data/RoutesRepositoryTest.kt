/*
 * Robolectric tests of RoutesRepository, which chooses between a Room store and a remote store
 * built on FirebaseDatabase according to the pro flag and uid kept in SharedPrefsStore. Each test
 * builds the pair through repository(), writes through the wrapper and observes results as
 * LiveData with await, because Room and remote callbacks arrive on the main looper. Preferences
 * are read on every call, so flipping pro or uid mid-test changes where getRoutes reads.
 * syncRoutes moves local rows to the remote store. One test also opens a hand-built version-2
 * database to check that Room migrates it.
 */
package com.belrenor.fitness.findarun.data

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.await
import com.belrenor.fitness.findarun.idleUntil
import com.belrenor.fitness.findarun.forgetLastTestsFiles
import com.belrenor.fitness.findarun.data.database.AppDatabase
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.data.database.repository.FirestoreRouteRepository
import com.belrenor.fitness.findarun.data.database.repository.RoomRouteRepository
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.data.network.webservice.model.PointForRoute
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.google.firebase.database.FirebaseDatabase
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoutesRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = SharedPrefsStore(context)

    @Before
    fun setUp() = forgetLastTestsFiles()

    /**
     * Also returns the Room repository, so tests can watch the local table directly while the
     * wrapper reads remotely.
     */
    private fun repository(): Pair<RoutesRepository, RoomRouteRepository> {
        // Built on the database singleton that setUp cleared, so every test starts from an empty
        // file.
        val room = RoomRouteRepository(AppDatabase.getInstance(context).routeDao(), Executors.newSingleThreadExecutor())
        return RoutesRepository(room, FirestoreRouteRepository(FirebaseDatabase.getInstance()), prefs) to room
    }

    /**
     * Only the first point carries elevation, road and surface details, so a check can tell
     * per-point extras apart.
     */
    private fun route(name: String) = Route().apply {
        this.name = name
        startAddress = "High Street"
        distance = 1234.5
        polyline = "_p~iF~ps|U"
        duration = 900
        calorieBurn = 120
        paceValue = 5.0
        paceName = "Jog"
        activity = ActivityType.WALKING.ordinal
        points = listOf(PointForRoute(51.5, -0.12).apply {
            elevation = 12.5; roadType = "path"; surfaceType = "natural"
        }, PointForRoute(51.51, -0.13))
    }

    /**
     * Compares fields rather than objects, since the stored copy carries ids the saved one may
     * lack.
     */
    private fun assertSameRoute(expected: Route, actual: Route) {
        assertEquals(expected.name, actual.name)
        assertEquals(expected.startAddress, actual.startAddress)
        assertEquals(expected.distance, actual.distance, 0.0)
        assertEquals(expected.polyline, actual.polyline)
        assertEquals(expected.duration, actual.duration)
        assertEquals(expected.calorieBurn, actual.calorieBurn)
        assertEquals(expected.paceName, actual.paceName)
        assertEquals(expected.activity, actual.activity)
        assertEquals(2, actual.points.size)
        assertEquals(12.5, actual.points[0].elevation, 0.0)
        assertEquals("natural", actual.points[0].surfaceType)
        assertTrue(actual.points[1].missingExtraDetails())
    }

    @Test
    fun freeUserRoutesLiveInRoom() {
        val (routes, _) = repository()
        val saved = route("Morning loop")
        routes.addRoute(saved)
        // The defaults are not pro and no uid, so this reads Room; single() fails if more than one
        // row arrives.
        val stored = routes.getRoutes().await { it?.size == 1 }!!.single()
        assertSameRoute(saved, stored)
        // A null firebaseId with a Room id looks the route up locally.
        assertSameRoute(saved, routes.getRoute(null, stored.id).await()!!)

        routes.addRoute(route("Second"))
        routes.getRoutes().await { it?.size == 2 }
        // stored carries its Room id, so the update renames that row rather than adding one.
        stored.name = "Evening loop"
        routes.updateRoute(stored)
        routes.getRoutes().await { list -> list?.any { it.name == "Evening loop" } == true }
        routes.deleteRoute(stored)
        assertEquals(listOf("Second"), routes.getRoutes().await { it?.size == 1 }!!.map { it.name })
    }

    @Test
    fun versionTwoDatabaseMigratesToFive() {
        // SQLite cannot create the file unless the databases directory exists.
        context.getDatabasePath("routes").parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("routes"), null).use { db ->
            db.execSQL("CREATE TABLE route (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, startAddress TEXT, distance REAL NOT NULL, polyline TEXT, isCircuit INTEGER NOT NULL, numLaps INTEGER NOT NULL)")
            db.insert("route", null, ContentValues().apply {
                put("name", "Old route"); put("startAddress", "Park Lane"); put("distance", 2500.0)
                put("polyline", "_p~iF~ps|U"); put("isCircuit", 0); put("numLaps", 1)
            })
            // Sets the schema version that Room compares with its own, which makes Room run its
            // migrations when it opens the file.
            db.version = 2
        }
        val (routes, _) = repository()
        val old = routes.getRoutes().await()!!.single()
        assertEquals("Old route", old.name)
        assertEquals(2500.0, old.distance, 0.0)
        // Columns added by the migrations get these defaults for old rows: duration -1, the
        // RUNNING activity and no points.
        assertEquals(-1, old.duration)
        assertEquals(ActivityType.RUNNING.ordinal, old.activity)
        assertTrue(old.points.isEmpty())
    }

    @Test
    fun proUserWithUidUsesFirebaseAndSyncMovesRoomRoutes() {
        val (routes, room) = repository()
        routes.addRoute(route("Local one"))
        routes.addRoute(route("Local two"))
        routes.getRoutes().await { it?.size == 2 }

        prefs.setUserPro(true)
        // Pro alone is not enough: without a uid the routes stay local.
        assertEquals(2, routes.getRoutes().await()!!.size)
        // A random uid gives each run an empty remote tree, so counts are not polluted by earlier
        // runs.
        prefs.setUid("user-" + UUID.randomUUID())
        routes.syncRoutes()
        // Sync empties Room once it has copied the rows out.
        room.getRoutes().await { it?.isEmpty() == true }
        val synced = routes.getRoutes().await { it?.size == 2 }!!
        assertEquals(setOf("Local one", "Local two"), synced.map { it.name }.toSet())
        assertTrue(synced.all { it.firebaseId.isNotEmpty() })

        val remote = route("Remote")
        routes.addRoute(remote)
        // addRoute wrote the new firebaseId back into remote, and the lookup then uses it.
        assertSameRoute(remote, routes.getRoute(remote.firebaseId, null).await()!!)
        remote.name = "Remote renamed"
        routes.updateRoute(remote)
        assertEquals("Remote renamed", routes.getRoute(remote.firebaseId, null).await()!!.name)
        routes.deleteRoute(remote)
        assertEquals(2, routes.getRoutes().await()!!.size)
        // A route with no firebaseId touches none of the stored ones.
        routes.deleteRoute(route("Never synced"))
        routes.updateRoute(route("Never synced"))
        assertEquals(setOf("Local one", "Local two"), routes.getRoutes().await()!!.map { it.name }.toSet())

        // Signed out, a new route stays in Room; the next sign-in moves it, once.
        prefs.setUid("")
        routes.addRoute(route("After sign-out"))
        room.getRoutes().await { it?.size == 1 }
        // Pumping the looper for half a second lets any late sync or remote callback land before
        // checking that the new route stayed local.
        val settled = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > settled }
        assertEquals(listOf("After sign-out"), routes.getRoutes().await()!!.map { it.name })
        prefs.setUid("user-" + UUID.randomUUID())
        routes.syncRoutes()
        room.getRoutes().await { it?.isEmpty() == true }
        // With a fresh uid, only the route added while signed out is moved, not the two synced
        // earlier.
        assertEquals(listOf("After sign-out"), routes.getRoutes().await { it?.size == 1 }!!.map { it.name })
    }
}
