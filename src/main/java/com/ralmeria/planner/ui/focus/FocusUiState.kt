/*
 * Holds one immutable snapshot of focus state. Its defaults describe the initial loading state,
 * with no profile, settings or tasks and every prompt or mode switched off.
 */
package com.ralmeria.planner.ui.focus

import com.ralmeria.planner.domain.Profile
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.Task

data class FocusUiState(
    val loading: Boolean = true,
    val profile: Profile? = null,
    val settings: ProfileSettings? = null,
    val visibleTasks: List<Task> = emptyList(),
    val allActiveTasks: List<Task> = emptyList(),
    val hasMoreToReveal: Boolean = false,
    val showRecoveryPrompt: Boolean = false,
    val essentialsOnlyMode: Boolean = false,
    val showCapacityCheckin: Boolean = false,
)
