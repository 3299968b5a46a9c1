/*
 * Keeps per-profile points balances, reward definitions and redemption records in three tables.
 * Each table has its own delete-by-profile query, so clearing a profile takes all three delete
 * calls.
 */
package com.ralmeria.planner.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RewardDao {
    /**
     * REPLACE overwrites any balance row that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertBalance(balance: PointsBalanceEntity)

    @Query("SELECT * FROM points_balance WHERE profileId = :profileId LIMIT 1")
    fun observeBalance(profileId: String): Flow<PointsBalanceEntity?>

    /**
     * One-shot version of observeBalance. Returns null when the profile has no balance row.
     */
    @Query("SELECT * FROM points_balance WHERE profileId = :profileId LIMIT 1")
    suspend fun getBalance(profileId: String): PointsBalanceEntity?

    @Query("DELETE FROM points_balance WHERE profileId = :profileId")
    suspend fun deleteBalanceForProfile(profileId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDefinition(reward: RewardDefinitionEntity)

    @Query("SELECT * FROM reward_definitions WHERE profileId = :profileId")
    fun observeDefinitions(profileId: String): Flow<List<RewardDefinitionEntity>>

    @Query("DELETE FROM reward_definitions WHERE profileId = :profileId")
    suspend fun deleteDefinitionsForProfile(profileId: String)

    @Query("DELETE FROM reward_definitions WHERE id = :id")
    suspend fun deleteDefinitionById(id: String)

    @Insert
    suspend fun insertRedemption(redemption: RewardRedemptionEntity)

    @Query("DELETE FROM reward_redemptions WHERE profileId = :profileId")
    suspend fun deleteRedemptionsForProfile(profileId: String)
}
