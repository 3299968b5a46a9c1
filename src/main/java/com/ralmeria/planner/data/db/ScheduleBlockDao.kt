/*
 * Writes and queries a profile's schedule blocks over time windows in epoch milliseconds. All
 * range queries share the same overlap test.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ScheduleBlockDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(blocks: List<ScheduleBlockEntity>)

    /**
     * A block is removed when it ends after the window start and starts before the window end. For
     * example, window 100–200 removes a block at 150–250 but not one at 200–300. Only GENERATED
     * blocks with isManualOverride false are removed, so manual blocks survive.
     */
    @Query("DELETE FROM schedule_blocks WHERE profileId = :profileId AND endAtEpochMillis > :startEpochMillis AND startAtEpochMillis < :endEpochMillis AND kind = 'GENERATED' AND isManualOverride = 0")
    suspend fun deleteGeneratedInRange(profileId: String, startEpochMillis: Long, endEpochMillis: Long)

    @Query("DELETE FROM schedule_blocks WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * Blocks that cross either window edge are included, sorted by start time. The Flow re-emits
     * on table changes.
     */
    @Query("SELECT * FROM schedule_blocks WHERE profileId = :profileId AND endAtEpochMillis > :startEpochMillis AND startAtEpochMillis < :endEpochMillis ORDER BY startAtEpochMillis")
    fun observeInRange(profileId: String, startEpochMillis: Long, endEpochMillis: Long): Flow<List<ScheduleBlockEntity>>

    @Query("SELECT * FROM schedule_blocks WHERE profileId = :profileId AND endAtEpochMillis > :startEpochMillis AND startAtEpochMillis < :endEpochMillis ORDER BY startAtEpochMillis")
    suspend fun getInRange(profileId: String, startEpochMillis: Long, endEpochMillis: Long): List<ScheduleBlockEntity>

    @Query("DELETE FROM schedule_blocks WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: String)
}
