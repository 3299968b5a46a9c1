/*
 * A span of time between start and end (exclusive) that the scheduler may fill, or, while free
 * windows are worked out, a span that is busy.
 */
package com.ralmeria.planner.scheduler

import kotlinx.datetime.Instant

data class FreeWindow(
    val start: Instant,
    val end: Instant,
) {
    /** Whole minutes between start and end. */
    val durationMinutes: Long get() = (end - start).inWholeMinutes
}
