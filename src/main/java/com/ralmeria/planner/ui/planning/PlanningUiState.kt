/*
 * Holds the current blocks, an unapplied preview and an undo snapshot of the last auto-apply; a
 * null preview or snapshot means there is none.
 */
package com.ralmeria.planner.ui.planning

import com.ralmeria.planner.domain.ScheduleBlock

data class PlanningUiState(
    val blocks: List<ScheduleBlock> = emptyList(),
    val pendingPreview: PendingPreview? = null,
    val lastAutoApply: UndoableApply? = null,
)
