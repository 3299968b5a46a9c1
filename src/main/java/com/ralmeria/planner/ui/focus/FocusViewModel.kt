/*
 * Builds the Focus screen's state for the primary profile: its settings and active top-level
 * tasks, of which at most visibleTaskCount show (all when it is null) and each "Ready for next"
 * reveals one more batch. Tasks past their due time raise the recovery prompt, whose choice is
 * kept for the life of the view model; the capacity check-in shows while it is enabled and nothing
 * has been recorded today.
 */
package com.ralmeria.planner.ui.focus

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.Priority
import com.ralmeria.planner.domain.Task
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class FocusViewModel private constructor(
    private val repository: PlannerRepository,
) : ViewModel() {

    /** What the user chose on this screen: batches revealed, recovery choice, check-in answered. */
    private data class Choices(
        val batches: Int = 1,
        val recovery: RecoveryChoice? = null,
        val checkinAnswered: Boolean = false,
    )

    private val choices = MutableStateFlow(Choices())

    @OptIn(ExperimentalCoroutinesApi::class)
    val uiState: StateFlow<FocusUiState> = repository.observePrimaryProfile()
        .flatMapLatest { profile ->
            if (profile == null) return@flatMapLatest flowOf(FocusUiState())
            val id = profile.id.value
            val checkinMissing = flow { emit(repository.getTodaysCapacityCheckin(id) == null) }
            combine(repository.observeSettings(id), repository.observeActiveTopLevelTasks(id), choices, checkinMissing) { settings, tasks, c, missing ->
                val now = Clock.System.now()
                val essentialsOnly = c.recovery == RecoveryChoice.ESSENTIALS_ONLY
                // Essentials are the high and urgent tasks, or else the first task alone.
                val pool = if (essentialsOnly) tasks.filter { it.priority >= Priority.HIGH }.ifEmpty { tasks.take(1) } else tasks
                val limit = settings?.visibleTaskCount
                val visible = if (limit == null || c.recovery == RecoveryChoice.LET_ME_REVIEW) pool else pool.take(limit * c.batches)
                FocusUiState(
                    loading = false,
                    profile = profile,
                    settings = settings,
                    visibleTasks = visible,
                    allActiveTasks = tasks,
                    hasMoreToReveal = visible.size < pool.size,
                    showRecoveryPrompt = c.recovery == null && tasks.any { task -> task.isPastDue(now) },
                    essentialsOnlyMode = essentialsOnly,
                    showCapacityCheckin = settings?.capacityCheckinEnabled == true && missing && !c.checkinAnswered,
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, FocusUiState())

    fun onTaskDone(task: Task) {
        viewModelScope.launch { repository.markDone(task) }
    }

    fun onReadyForNext() {
        choices.update { it.copy(batches = it.batches + 1) }
    }

    /**
     * HELP_ME_RESCHEDULE moves each past-due task forward by whole days, keeping its time of day,
     * until it is due in the future; the other choices only change what the list shows.
     */
    fun onRecoveryChoice(choice: RecoveryChoice) {
        choices.update { it.copy(recovery = choice) }
        if (choice != RecoveryChoice.HELP_ME_RESCHEDULE) return
        viewModelScope.launch {
            val now = Clock.System.now()
            uiState.value.allActiveTasks.filter { it.isPastDue(now) }.forEach { task ->
                var due = task.dueAt ?: return@forEach
                while (due < now) due += 1.days
                repository.updateTask(task.copy(dueAt = due, updatedAt = now))
            }
        }
    }

    fun onCapacityCheckin(level: CapacityLevel) {
        choices.update { it.copy(checkinAnswered = true) }
        // The dialog only shows once the state holds the profile.
        val profile = uiState.value.profile ?: return
        viewModelScope.launch { repository.recordCapacityCheckin(profile.id.value, level) }
    }

    private fun Task.isPastDue(now: Instant): Boolean = dueAt?.let { it < now } == true

    companion object {
        fun factory(repository: PlannerRepository): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    FocusViewModel(repository) as T
            }
    }
}
