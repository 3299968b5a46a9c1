/*
 * Immutable timer snapshot whose defaults give a running state with no task and zero seconds.
 */
package com.ralmeria.planner.ui.timer

import com.ralmeria.planner.domain.Task

data class TimerUiState(
    val task: Task? = null,
    val totalSeconds: Int = 0,
    val remainingSeconds: Int = 0,
    val runState: TimerRunState = TimerRunState.RUNNING,
    val encouragement: String? = null
)
