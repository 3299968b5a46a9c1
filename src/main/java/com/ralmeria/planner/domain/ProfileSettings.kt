package com.ralmeria.planner.domain

/**
 * One profile's settings and identity. Immutable; changes are made by copying.
 */
data class ProfileSettings(
    val profileId: ProfileId,
    val onboardingCompleted: Boolean = false,

    // — Next Target Size —
    val visibleTaskCount: Int? = 3,
    val offerMultipleChoicesForNext: Boolean = false,
    val askBeforeRevealingNext: Boolean = false,

    // — Check-In Control —
    val reminderMode: ReminderMode = ReminderMode.NORMAL,
    val reminderVibrationEnabled: Boolean = true,
    val persistentUntilAcknowledged: Boolean = false,
    val defaultSnoozeMinutes: Int = 10,
    val wrapUpCheckInEnabled: Boolean = false,
    val wrapUpCheckInHour: Int = 20,
    val scheduleChangeMode: ScheduleChangeMode = ScheduleChangeMode.ASK_ME,
    val preferMyRoutine: Boolean = false,

    // — Capacity —
    val defaultCapacityLevel: CapacityLevel = CapacityLevel.OKAY,
    val workloadCeilingMinutesLow: Int = 120,
    val workloadCeilingMinutesOkay: Int = 300,
    val workloadCeilingMinutesGood: Int = 480,
    val minimumProtectedFreeMinutes: Int = 60,
    val capacityCheckinEnabled: Boolean = true,

    // — Transition Buffer and sleep window —
    val transitionBufferMinutes: Int = 10,
    val transitionBlockName: String = "Potato Time",
    val sleepStartHour: Int = 23,
    val sleepStartMinute: Int = 0,
    val wakeHour: Int = 7,
    val wakeMinute: Int = 0,

    // — Rewards —
    val celebrationIntensity: CelebrationIntensity = CelebrationIntensity.SUBTLE,
    val pointsEnabled: Boolean = false,

    // — Accessibility —
    val textSize: TextSize = TextSize.NORMAL,
    val informationDensity: InformationDensity = InformationDensity.NORMAL,
    val highContrast: Boolean = false,
    val reduceMotion: Boolean = false,
    val iconsWithText: Boolean = true,

    // — Privacy: analytics off and no sync server by default —
    val analyticsOptIn: Boolean = false,
    val syncServerUrl: String? = null,

    val settingsVersion: Int = 2,
)
