package com.ralmeria.planner.domain

/**
 * Human-readable names of the fields recorded in an [AnalyticsEvent].
 */
val ANALYTICS_FIELD_NAMES: List<String> = listOf(
    "event type",
    "estimated duration",
    "actual duration",
    "effort level",
    "capacity level",
    "reschedule count",
    "completion state",
    "feature used",
    "timestamp",
)
