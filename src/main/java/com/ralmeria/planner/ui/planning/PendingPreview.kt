package com.ralmeria.planner.ui.planning

import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.scheduler.ScheduleExplanation
import kotlinx.datetime.Instant

/**
 * 尚未套用的規劃預覽。
 *
 * - [previousBlocks]：規劃範圍內的舊 block
 * - [proposedBlocks]：即將套用的新 block
 * - [rangeStart] / [rangeEnd]：此次規劃的時間範圍
 */
data class PendingPreview(
    val proposedBlocks: List<ScheduleBlock>,
    val explanations: List<ScheduleExplanation>,
    val previousBlocks: List<ScheduleBlock>,
    val rangeStart: Instant,
    val rangeEnd: Instant,
)
