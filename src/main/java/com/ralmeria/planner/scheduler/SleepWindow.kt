/*
 * Holds bedtime and wake time as hour and minute values.
 */
package com.ralmeria.planner.scheduler

data class SleepWindow(
    val startHour: Int,
    val startMinute: Int,
    val wakeHour: Int,
    val wakeMinute: Int,
)
