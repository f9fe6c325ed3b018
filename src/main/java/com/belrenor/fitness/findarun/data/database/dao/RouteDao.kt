/*
 * Room queries for the routes table; reads return LiveData that Room re-runs when the table
 * changes, while writes block the calling thread.
 */
package com.belrenor.fitness.findarun.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.belrenor.fitness.findarun.data.database.entity.Route

@Dao
interface RouteDao {

    @Query("SELECT * FROM routes ORDER BY previous_run_time")
    fun getRoutes(): LiveData<List<Route>>

    /**
     * A conflicting row is skipped, and Room then returns -1 instead of the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertRoute(route: Route): Long

    @Delete
    fun deleteRoute(route: Route)

    @Query("SELECT * FROM routes WHERE uid=:roomId")
    fun getRoute(roomId: Long): LiveData<Route>

    @Update
    fun updateRoute(vararg route: Route)
}
