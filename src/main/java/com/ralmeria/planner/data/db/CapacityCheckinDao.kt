/*
 * Stores capacity check-ins by id: upsert overwrites any row with the same id, and get returns
 * null when none matches; deleteForProfile removes a profile's rows.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CapacityCheckinDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(checkin: CapacityCheckinEntity)

    @Query("SELECT * FROM capacity_checkins WHERE id = :id LIMIT 1")
    suspend fun get(id: String): CapacityCheckinEntity?

    @Query("DELETE FROM capacity_checkins WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: String)
}
