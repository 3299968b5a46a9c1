/*
 * Holds a schedule change split into added, removed and unchanged blocks, with explanations
 * alongside.
 */
package com.ralmeria.planner.scheduler

import com.ralmeria.planner.domain.ScheduleBlock

data class ScheduleDiff(
    val added: List<ScheduleBlock>,
    val removed: List<ScheduleBlock>,
    val unchanged: List<ScheduleBlock>,
    val explanations: List<ScheduleExplanation>,
)
