/*
 * Drives a planning screen for one profile by mirroring the stored schedule blocks of a time range
 * into a single state flow, and by regenerating that range from saved settings, active tasks,
 * manual blocks and today's capacity through the scheduler. Depending on the change mode, a
 * generated schedule is either written at once, with an undo snapshot kept, or held as a preview
 * until it is approved or discarded. Every action runs in the view model scope and updates state
 * by copying the current value.
 */
package com.ralmeria.planner.ui.planning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.AnalyticsEvent
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.domain.ScheduleChangeMode
import com.ralmeria.planner.domain.TaskStatus
import com.ralmeria.planner.scheduler.ScheduleExplanation
import com.ralmeria.planner.scheduler.Scheduler
import com.ralmeria.planner.scheduler.SleepWindow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class PlanningViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: String,
) : ViewModel() {

    /**
     * Held privately so that only this class writes state, while the screen reads the read-only
     * view below.
     */
    private val _uiState = MutableStateFlow(PlanningUiState())
    val uiState: StateFlow<PlanningUiState> = _uiState.asStateFlow()

    private var rangeJob: Job? = null

    /**
     * Collection lasts until the view model scope ends, and a later call cancels this collector
     * before it starts the new range's one.
     */
    fun observeRange(rangeStart: Instant, rangeEnd: Instant) {
        rangeJob?.cancel()
        rangeJob = viewModelScope.launch {
            repository.observeBlocksInRange(
                profileId,
                rangeStart.toEpochMilliseconds(),
                rangeEnd.toEpochMilliseconds(),
            ).collect { blocks ->
                _uiState.value = _uiState.value.copy(blocks = blocks)
            }
        }
    }

    fun generate(rangeStart: Instant, rangeEnd: Instant) {
        viewModelScope.launch {
            // With no saved settings, generation stops here and leaves state unchanged.
            val settings = repository.observeSettings(profileId).first() ?: return@launch
            // Takes a one-time snapshot of each flow rather than observing it, and the filter
            // drops any returned task whose status is not ACTIVE.
            val tasks = repository.observeActiveTopLevelTasks(profileId).first()
                .filter { it.status == TaskStatus.ACTIVE }

            // All stored blocks in the range are read once and used twice: the manual ones as
            // fixed input, and the full list as the prior schedule the scheduler compares against.
            val existing = repository.getBlocksInRange(profileId, rangeStart.toEpochMilliseconds(), rangeEnd.toEpochMilliseconds())
            val manualBlocks = existing.filter { it.isManualOverride } // treat custom fixed blocks as fixed

            // A check-in for today wins over the default, so a LOW check-in selects
            // workloadCeilingMinutesLow even when the default level is GOOD.
            val capacity = repository.getTodaysCapacityCheckin(profileId) ?: settings.defaultCapacityLevel
            val scaledCeiling = when (capacity) {
                CapacityLevel.LOW -> settings.workloadCeilingMinutesLow
                CapacityLevel.OKAY -> settings.workloadCeilingMinutesOkay
                CapacityLevel.GOOD -> settings.workloadCeilingMinutesGood
            }

            val result = Scheduler.generateSchedule(
                profileId,
                rangeStart,
                rangeEnd,
                manualBlocks,
                tasks,
                SleepWindow(
                    settings.sleepStartHour, settings.sleepStartMinute,
                    settings.wakeHour, settings.wakeMinute,
                ),
                settings.transitionBufferMinutes,
                scaledCeiling,
                settings.minimumProtectedFreeMinutes,
                existing,
            )

            when (settings.scheduleChangeMode) {
                ScheduleChangeMode.AUTOMATIC -> {
                    // The blocks this call replaces are returned and kept with the range, so a
                    // later undo can write them back. Any open preview is cleared.
                    val previous = repository.replaceGeneratedBlocks(
                        profileId, rangeStart.toEpochMilliseconds(), rangeEnd.toEpochMilliseconds(), result.blocks,
                    )
                    _uiState.value = _uiState.value.copy(
                        pendingPreview = null,
                        lastAutoApply = UndoableApply(previous, rangeStart, rangeEnd),
                    )
                }
                // NEVER is handled like ASK_ME here: both only produce a preview and write nothing
                // to the repository.
                ScheduleChangeMode.ASK_ME, ScheduleChangeMode.NEVER -> {
                    _uiState.value = _uiState.value.copy(
                        pendingPreview = PendingPreview(
                            result.blocks,
                            result.diff.explanations,
                            existing,
                            rangeStart,
                            rangeEnd,
                        )
                    )
                }
            }

            // Logged in every mode, even when nothing was written, and rescheduleCount counts only
            // the Moved explanations.
            repository.logAnalyticsEvent(
                profileId,
                AnalyticsEvent(
                    eventType = "schedule_generated",
                    capacityLevel = capacity,
                    rescheduleCount = result.diff.explanations.count { it is ScheduleExplanation.Moved },
                    featureUsed = "weekly_routine_generator",
                    occurredAt = Clock.System.now(),
                ),
            )
        }
    }

    fun approvePendingPreview() {
        // The preview is captured before launching, so the write uses the range it was generated
        // for.
        val preview = _uiState.value.pendingPreview ?: return
        viewModelScope.launch {
            repository.replaceGeneratedBlocks(
                profileId,
                preview.rangeStart.toEpochMilliseconds(),
                preview.rangeEnd.toEpochMilliseconds(),
                preview.proposedBlocks,
            )
            // The preview is cleared only after the write completes.
            _uiState.value = _uiState.value.copy(pendingPreview = null)
        }
    }

    /**
     * Only state changes here, and the repository is not called.
     */
    fun discardPendingPreview() {
        _uiState.value = _uiState.value.copy(pendingPreview = null)
    }

    fun undoLastAutoApply() {
        val undo = _uiState.value.lastAutoApply ?: return
        viewModelScope.launch {
            // Writes back the snapshot taken at auto-apply time for that same range.
            repository.restoreBlocks(
                profileId,
                undo.rangeStart.toEpochMilliseconds(),
                undo.rangeEnd.toEpochMilliseconds(),
                undo.previousBlocks,
            )
            // Clearing makes undo one-shot, and a second call returns early.
            _uiState.value = _uiState.value.copy(lastAutoApply = null)
        }
    }

    fun addManualFixedBlock(block: ScheduleBlock) {
        // Nothing in state is updated directly by this call.
        viewModelScope.launch { repository.addManualFixedBlock(block) }
    }

    companion object {
        fun factory(repository: PlannerRepository, profileId: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because this factory returns a PlanningViewModel whatever
                // class is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    PlanningViewModel(repository, profileId) as T
            }
    }
}
