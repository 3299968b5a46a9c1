/*
 * Saves, observes and deletes routine templates by profile. upsert replaces any template that has
 * the same id.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RoutineTemplateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(template: RoutineTemplateEntity)

    /**
     * Rows come back in no declared order. The Flow re-emits on every routine_templates change.
     */
    @Query("SELECT * FROM routine_templates WHERE profileId = :profileId")
    fun observeForProfile(profileId: String): Flow<List<RoutineTemplateEntity>>

    @Query("DELETE FROM routine_templates WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: String)

    @Query("DELETE FROM routine_templates WHERE id = :id")
    suspend fun deleteById(id: String)
}
