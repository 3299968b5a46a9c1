/*
 * Per-profile category storage: upsert replaces by id, observeForProfile emits the profile's
 * categories sorted by name and emits again whenever the table changes, and deleteForProfile
 * clears them all.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(category: CategoryEntity)

    @Query("SELECT * FROM categories WHERE profileId = :profileId ORDER BY name ASC")
    fun observeForProfile(profileId: String): Flow<List<CategoryEntity>>

    @Query("DELETE FROM categories WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: String)
}
