/*
 * Stores one profile's settings as a single Room row, keyed by profileId, covering onboarding,
 * reminders, wrap-up check-ins, schedule changes, workload ceilings, sleep and wake times, display
 * and sync preferences. Modes and levels are kept as plain strings, and visibleTaskCount and
 * syncServerUrl may be null.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room turns each constructor property into a column of the same name, so renaming, adding or
 * retyping a property changes the table schema Room checks against the existing database.
 */
@Entity(tableName = "profile_settings")
data class ProfileSettingsEntity(
    @PrimaryKey val profileId: String,
    val onboardingCompleted: Boolean,
    val visibleTaskCount: Int?,
    val offerMultipleChoicesForNext: Boolean,
    val askBeforeRevealingNext: Boolean,
    val reminderMode: String,
    val reminderVibrationEnabled: Boolean,
    val persistentUntilAcknowledged: Boolean,
    val defaultSnoozeMinutes: Int,
    val wrapUpCheckInEnabled: Boolean,
    val wrapUpCheckInHour: Int,
    val scheduleChangeMode: String,
    val preferMyRoutine: Boolean,
    val defaultCapacityLevel: String,
    val workloadCeilingMinutesLow: Int,
    val workloadCeilingMinutesOkay: Int,
    val workloadCeilingMinutesGood: Int,
    val minimumProtectedFreeMinutes: Int,
    val capacityCheckinEnabled: Boolean,
    val transitionBufferMinutes: Int,
    val transitionBlockName: String,
    val sleepStartHour: Int,
    val sleepStartMinute: Int,
    val wakeHour: Int,
    val wakeMinute: Int,
    val celebrationIntensity: String,
    val pointsEnabled: Boolean,
    val textSize: String,
    val informationDensity: String,
    val highContrast: Boolean,
    val reduceMotion: Boolean,
    val iconsWithText: Boolean,
    val analyticsOptIn: Boolean,
    val syncServerUrl: String?,
    val settingsVersion: Int,
)
