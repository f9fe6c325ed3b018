package com.belrenor.fitness.findarun.data.database.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.belrenor.fitness.findarun.data.database.RouteRepository
import com.belrenor.fitness.findarun.data.database.entity.Route
import com.belrenor.fitness.findarun.prefs.AppPreferences

/**
 * Sends every call to Firebase or Room, depending on pro status and login at the time of the call.
 */
class RoutesRepository(private val routesRoomRepository: RouteRepository,
                       private val routesFirestoreRepository: RouteRepository,
                       private val appPreferencesStore: AppPreferences){

    /**
     * Returns all routes.
     *
     * User Flow:
     *
     * Not Pro or Not Logged In : Read from Room.
     * Pro & Logged In          : Read from Firebase.
     */
    fun getRoutes(): LiveData<List<Route>> {
        return if (shouldSyncRemote()) {
            // The user id is set again on each call so that a login or logout since the last call
            // is honoured.
            routesFirestoreRepository.setUserId(appPreferencesStore.getUid())
            routesFirestoreRepository.getRoutes()
        } else {
            routesRoomRepository.getRoutes()
        }
    }

    /**
     * On the remote path id must be non-null or !! throws. On the local path a null roomId becomes
     * "null", and toLong then throws.
     */
    fun getRoute(id: String?, roomId: Long?): LiveData<Route> =
            if (shouldSyncRemote()) {
                routesFirestoreRepository.setUserId(appPreferencesStore.getUid())
                routesFirestoreRepository.getRoute(id!!)
            } else {
                routesRoomRepository.getRoute(roomId.toString())
            }

    /**
     * Delete the given route from wherever it is stored.
     */
    fun deleteRoute(route: Route) =
            if (shouldSyncRemote()) {
                routesFirestoreRepository.setUserId(appPreferencesStore.getUid())
                routesFirestoreRepository.deleteRoute(route)
            } else {
                routesRoomRepository.deleteRoute(route)
            }

    /**
     * add the given route from wherever it is stored.
     */
    fun addRoute(route: Route) =
            if (shouldSyncRemote()) {
                routesFirestoreRepository.setUserId(appPreferencesStore.getUid())
                routesFirestoreRepository.addRoute(route)
            } else {
                routesRoomRepository.addRoute(route)
            }

    /**
     * update the given route from wherever it is stored.
     */
    fun updateRoute(route: Route) =
            if (shouldSyncRemote()) {
                routesFirestoreRepository.setUserId(appPreferencesStore.getUid())
                routesFirestoreRepository.updateRoute(route)
            } else {
                routesRoomRepository.updateRoute(route)
            }

    /**
     * Sync the local routes to firestore
     * This is a one time sync.
     */
    fun syncRoutes() {
        // Without a logged-in user there is nowhere to sync to.
        if (appPreferencesStore.getUid().isEmpty()) return
        routesFirestoreRepository.setUserId(appPreferencesStore.getUid())
        // observeForever has to be called on the main thread. The observer moves the first list
        // Room hands over and then removes itself, so routes added to Room later stay local.
        val localRoutes = routesRoomRepository.getRoutes()
        localRoutes.observeForever(object : Observer<List<Route>> {
            override fun onChanged(routes: List<Route>?) {
                if (routes == null) return
                localRoutes.removeObserver(this)
                // Each route is copied to Firebase and then deleted locally, so the Room table
                // drains to empty.
                routes.forEach {
                    routesFirestoreRepository.addRoute(it)
                    routesRoomRepository.deleteRoute(it)
                }
            }
        })
    }

    /**
     * Returns true if user is pro and logged in.
     */
    private fun shouldSyncRemote(): Boolean = isSyncEnabled() && appPreferencesStore.getUid().isNotEmpty()

    private fun isSyncEnabled(): Boolean = appPreferencesStore.isUserPro(false)
}
