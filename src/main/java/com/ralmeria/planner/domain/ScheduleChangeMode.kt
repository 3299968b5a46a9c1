/*
 * The three modes for applying schedule changes: automatically, by asking first, or never.
 */
package com.ralmeria.planner.domain

enum class ScheduleChangeMode {
    AUTOMATIC,
    ASK_ME,
    NEVER,
}
