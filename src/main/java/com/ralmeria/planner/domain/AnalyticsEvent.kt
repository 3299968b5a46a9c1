package com.ralmeria.planner.domain

import kotlinx.datetime.Instant

/**
 * A single analytics event; every field except the type and the timestamp is optional.
 */
data class AnalyticsEvent(
    val eventType: String,
    val estimatedDurationMinutes: Int? = null,
    val actualDurationMinutes: Int? = null,
    val effort: Effort? = null,
    val capacityLevel: CapacityLevel? = null,
    val rescheduleCount: Int? = null,
    val completionState: TaskStatus? = null,
    val featureUsed: String? = null,
    val occurredAt: Instant,
)
