/*
 * Room access to the tasks table. The observe methods return Flows that re-emit whenever the table
 * changes, while the suspend methods are one-shot reads and writes. Subtasks are found through
 * parentTaskId, and top-level tasks are the rows where it is null.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    /**
     * Only the four listed statuses count as active, so 'completed' and any other value are left
     * out. Results are sorted newest first.
     */
    @Query("SELECT * FROM tasks WHERE profileId = :profileId AND parentTaskId IS NULL AND status IN ('inbox','active','waiting','blocked') ORDER BY createdAtEpochMillis DESC")
    fun observeActiveTopLevelTasks(profileId: String): Flow<List<TaskEntity>>

    /**
     * BETWEEN includes both end values. Rows with a null due time never match, and status is not
     * filtered.
     */
    @Query("SELECT * FROM tasks WHERE profileId = :profileId AND dueAtEpochMillis BETWEEN :startEpochMillis AND :endEpochMillis ORDER BY dueAtEpochMillis ASC")
    fun observeDueBetween(profileId: String, startEpochMillis: Long, endEpochMillis: Long): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks WHERE parentTaskId = :parentId ORDER BY createdAtEpochMillis ASC")
    fun observeSubtasks(parentId: String): Flow<List<TaskEntity>>

    @Query("SELECT * FROM tasks WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): TaskEntity?

    @Query("SELECT * FROM tasks WHERE profileId = :profileId AND status = 'completed' AND actualDurationMinutes IS NOT NULL")
    suspend fun getCompletedTasksWithDurations(profileId: String): List<TaskEntity>

    /**
     * Updates the row in place when the id exists, else inserts it, so subtasks that point at the
     * task stay attached (a REPLACE would delete the row and fire their SET_NULL rule).
     */
    @Upsert
    suspend fun upsert(task: TaskEntity)

    /**
     * Matches the row by primary key, and changes nothing if no row has that id.
     */
    @Update
    suspend fun update(task: TaskEntity)

    @Query("DELETE FROM tasks WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: String)

    @Query("DELETE FROM tasks WHERE id = :id")
    suspend fun deleteById(id: String)
}
