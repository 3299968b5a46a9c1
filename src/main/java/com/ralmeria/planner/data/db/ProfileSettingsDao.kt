/*
 * Reads, replaces and deletes the profile_settings row that belongs to one profile, looked up by
 * profileId.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileSettingsDao {
    /**
     * Emits null while no row exists for the profile, and Room re-emits whenever the table
     * changes.
     */
    @Query("SELECT * FROM profile_settings WHERE profileId = :profileId LIMIT 1")
    fun observe(profileId: String): Flow<ProfileSettingsEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(settings: ProfileSettingsEntity)

    @Query("DELETE FROM profile_settings WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: String)
}
