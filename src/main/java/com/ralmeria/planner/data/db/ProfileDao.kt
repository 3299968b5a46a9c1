/*
 * Profile storage where upsert replaces by id and the earliest-created profile is treated as
 * primary.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(profile: ProfileEntity)

    /**
     * Emits null while the table is empty and otherwise the oldest row by createdAt, emitting
     * again on each change to profiles.
     */
    @Query("SELECT * FROM profiles ORDER BY createdAt ASC LIMIT 1")
    fun observePrimaryProfile(): Flow<ProfileEntity?>

    @Query("DELETE FROM profiles WHERE id = :profileId")
    suspend fun deleteProfile(profileId: String)

    @Query("SELECT COUNT(*) FROM profiles")
    suspend fun count(): Int
}
