/*
 * Keeps each user's routes in the Firebase Realtime Database under routes/<uid>, and setUserId
 * must run before any other call because it initializes the lateinit userRef. Writes go through
 * that reference without waiting for completion. Reads attach a single-value listener and return a
 * MutableLiveData that is filled once, when the callback arrives. Each stored route carries its
 * own push key in firebaseId, which update and delete use to find its child.
 */
package com.belrenor.fitness.findarun.data.database.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrenor.fitness.findarun.data.database.RouteRepository
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

class FirestoreRouteRepository(private val firebaseDatabase: FirebaseDatabase
) : RouteRepository {

    private var uid: String = ""
    private lateinit var userRef: DatabaseReference

    override fun setUserId(value: String) {
        uid = value
        userRef = firebaseDatabase.getReference("routes/$uid")
    }

    override fun addRoute(route: Route) {
        // push() makes a new unique key locally; the key is put on the route before setValue, so
        // the saved object holds its own key.
        val routeRef = userRef.push()
        val routeKey = routeRef.key ?: ""
        route.firebaseId = routeKey
        userRef.child(routeKey).setValue(route)
    }

    override fun getRoute(id: String): LiveData<Route> {
        val liveData = MutableLiveData<Route>()
        // The LiveData gets null if nothing exists at that key, and no value at all if the read is
        // cancelled.
        userRef.child(id).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                logError(databaseError)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                liveData.value= dataSnapshot.getValue(Route::class.java)
            }
        })
        return liveData
    }

    override fun getRoutes(): LiveData<List<Route>> {
        val liveData = MutableLiveData<List<Route>>()
        userRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                logError(databaseError)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val myRoutes = mutableListOf<Route>()
                // Children whose value maps to null are skipped, so the list holds only the routes
                // that could be read.
                dataSnapshot.children.forEach { snapshot ->
                    snapshot.getValue(Route::class.java)?.let { myRoutes.add(it) }
                }
                liveData.value = myRoutes
            }
        })
        return liveData
    }

    // A route with no firebaseId has no child here; an empty path would name the user's whole node.
    override fun deleteRoute(route: Route) {
        route.firebaseId?.let { userRef.child(it).removeValue() }
    }

    override fun updateRoute(route: Route) {
        // A route without firebaseId is ignored; otherwise setValue overwrites the whole stored
        // child.
        route.firebaseId?.let { userRef.child(it).setValue(route) }
    }

    private fun logError(databaseError: DatabaseError) {
        databaseError.toException().printStackTrace()
        Timber.w("Failed for user $uid")
        Crashlytics.logException(databaseError.toException())
    }
}
