/*
 * Per-profile category storage: upsert updates by id in place (a REPLACE would delete the row and
 * detach its tasks), observeForProfile emits the profile's
 * categories sorted by name and emits again whenever the table changes, deleteForProfile
 * clears them all and deleteById one.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    @Upsert
    suspend fun upsert(category: CategoryEntity)

    @Query("SELECT * FROM categories WHERE profileId = :profileId ORDER BY name ASC")
    fun observeForProfile(profileId: String): Flow<List<CategoryEntity>>

    @Query("DELETE FROM categories WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: String)

    @Query("DELETE FROM categories WHERE id = :id")
    suspend fun deleteById(id: String)
}
