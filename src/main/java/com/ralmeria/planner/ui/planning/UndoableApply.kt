package com.ralmeria.planner.ui.planning

import com.ralmeria.planner.domain.ScheduleBlock
import kotlinx.datetime.Instant

/** 可供復原的套用前快照。 */
data class UndoableApply(
    val previousBlocks: List<ScheduleBlock>,
    val rangeStart: Instant,
    val rangeEnd: Instant,
)
