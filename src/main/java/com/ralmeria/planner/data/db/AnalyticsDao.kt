/*
 * Room queries for analytics. Events are stored by analyticsId, and an identity row links each
 * profileId to one analyticsId. A profile's events are reached by first reading its analyticsId
 * through getIdentity.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AnalyticsDao {
    @Insert
    suspend fun insertEvent(event: AnalyticsEventEntity)

    @Query("SELECT COUNT(*) FROM analytics_events WHERE analyticsId = :analyticsId")
    suspend fun countEvents(analyticsId: String): Int

    @Query("DELETE FROM analytics_events WHERE analyticsId = :analyticsId")
    suspend fun deleteEventsForAnalyticsId(analyticsId: String)

    /**
     * REPLACE keeps one identity per profileId, so upserting again overwrites the earlier
     * analyticsId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertIdentity(identity: AnalyticsIdentityEntity)

    @Query("SELECT * FROM analytics_identities WHERE profileId = :profileId LIMIT 1")
    suspend fun getIdentity(profileId: String): AnalyticsIdentityEntity?

    @Query("DELETE FROM analytics_identities WHERE profileId = :profileId")
    suspend fun deleteIdentity(profileId: String)
}
