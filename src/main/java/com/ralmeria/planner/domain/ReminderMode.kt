/*
 * Closed set of reminder modes; CUSTOM carries no extra data here.
 */
package com.ralmeria.planner.domain

enum class ReminderMode {
    GENTLE,
    NORMAL,
    PERSISTENT,
    CUSTOM
}
