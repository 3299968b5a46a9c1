/*
 * Declares the Room database over every planner table and hands out one shared instance per
 * process, from which callers get each DAO.
 */
package com.ralmeria.planner.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Version 3 with destructive fallback: when the stored schema version has no migration, Room drops
 * and recreates all tables and their data is lost.
 */
@Database(
    entities = [ProfileEntity::class, CategoryEntity::class, AnalyticsEventEntity::class, AnalyticsIdentityEntity::class, CapacityCheckinEntity::class, PointsBalanceEntity::class, RewardDefinitionEntity::class, RewardRedemptionEntity::class, ProfileSettingsEntity::class, RecurrenceRuleEntity::class, TaskEntity::class, RoutineTemplateEntity::class, ScheduleBlockEntity::class],
    version = 3,
    exportSchema = false,
)
abstract class PlannerDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
    abstract fun profileDao(): ProfileDao
    abstract fun categoryDao(): CategoryDao
    abstract fun analyticsDao(): AnalyticsDao
    abstract fun capacityCheckinDao(): CapacityCheckinDao
    abstract fun profileSettingsDao(): ProfileSettingsDao
    abstract fun rewardDao(): RewardDao
    abstract fun routineTemplateDao(): RoutineTemplateDao
    abstract fun scheduleBlockDao(): ScheduleBlockDao

    companion object {
        @Volatile
        private var instance: PlannerDatabase? = null

        fun getInstance(context: Context): PlannerDatabase {
            return instance
                ?: synchronized(this) {
                    // Checked again inside the lock so two threads that both saw null build only
                    // one database; the application context keeps an Activity from being held.
                    instance
                        ?: Room.databaseBuilder(
                            context.applicationContext,
                            PlannerDatabase::class.java,
                            "planner.db",
                        )
                            .fallbackToDestructiveMigration()
                            .build()
                            .also { instance = it }
                }
        }
    }
}
