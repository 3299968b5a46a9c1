/*
 * Pairs the resulting schedule blocks with the diff describing how they changed.
 */
package com.ralmeria.planner.scheduler

import com.ralmeria.planner.domain.ScheduleBlock

data class ScheduleResult(
    val blocks: List<ScheduleBlock>,
    val diff: ScheduleDiff,
)
