/*
 * Runs a countdown for one task and exposes it as a StateFlow of TimerUiState. Construction starts
 * a one-second tick loop and a separate message loop, both in viewModelScope. The tick loop alone
 * advances elapsedSeconds and derives the remaining time and run state from it. pause, done,
 * cantRightNow and moveOn cancel ticking, resume and extend restart it, and done and cantRightNow
 * also save the result through the repository.
 */
package com.ralmeria.planner.ui.timer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.MissedReason
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.domain.TaskStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TimerViewModel(
    private val repository: PlannerRepository,
    task: Task
) : ViewModel() {

    /**
     * With no estimate the timer defaults to 25 minutes, so totalSeconds and remainingSeconds both
     * start at 1500.
     */
    private val _uiState = MutableStateFlow(
        TimerUiState(
            task = task,
            totalSeconds = (task.estimatedDurationMinutes ?: 25) * 60,
            remainingSeconds = (task.estimatedDurationMinutes ?: 25) * 60
        )
    )
    val uiState: StateFlow<TimerUiState> = _uiState.asStateFlow()

    private var tickJob: Job? = null
    /**
     * Counts ticks since construction and is never reset, so it carries across pause and resume
     * and feeds both the remaining time and the saved duration.
     */
    private var elapsedSeconds = 0

    init {
        startTicking()
        startEncouragementRotation()
    }

    // Shows the next encouragement message every two minutes while the timer is running.
    private fun startEncouragementRotation() {
        viewModelScope.launch {
            var index = 0
            while (true) {
                delay(120_000L)
                if (_uiState.value.runState == TimerRunState.RUNNING ||
                    _uiState.value.runState == TimerRunState.OVERTIME
                ) {
                    _uiState.value = _uiState.value.copy(
                        encouragement = ENCOURAGEMENT_MESSAGES[index % ENCOURAGEMENT_MESSAGES.size]
                    )
                    // The index advances only when a message is shown, so time spent paused skips
                    // no messages.
                    index++
                }
            }
        }
    }

    /**
     * Cancelling first keeps only one tick loop alive, and each restart waits a full second again,
     * so a partial second before a pause is dropped.
     */
    private fun startTicking() {
        tickJob?.cancel()
        tickJob = viewModelScope.launch {
            while (true) {
                delay(1000L)
                elapsedSeconds += 1
                // Remaining goes negative once the total is passed, e.g. a total of 1500 and 1501
                // ticks gives -1 and OVERTIME.
                val remaining = _uiState.value.totalSeconds - elapsedSeconds
                _uiState.value = _uiState.value.copy(
                    remainingSeconds = remaining,
                    runState = if (remaining < 0) TimerRunState.OVERTIME else TimerRunState.RUNNING
                )
            }
        }
    }

    fun pause() {
        tickJob?.cancel()
        _uiState.value = _uiState.value.copy(runState = TimerRunState.PAUSED)
    }

    fun resume() {
        if (_uiState.value.runState == TimerRunState.PAUSED) {
            startTicking()
        }
    }

    fun done() {
        tickJob?.cancel()
        val task = _uiState.value.task ?: return
        // NonCancellable: the screen leaves right after this call, which clears the view model,
        // and the writes must still finish.
        viewModelScope.launch(NonCancellable) {
            repository.markDone(task)
            // Integer division saves whole minutes only, so 150 elapsed seconds are stored as 2.
            // The task is written back as done, so recording the minutes keeps the status markDone set.
            repository.updateActualDuration(task.copy(status = TaskStatus.DONE), elapsedSeconds / 60)
        }
        _uiState.value = _uiState.value.copy(
            runState = if (elapsedSeconds < _uiState.value.totalSeconds) {
                TimerRunState.FINISHED_EARLY
            } else {
                TimerRunState.FINISHED_ON_TIME
            }
        )
    }

    fun extend(minutes: Int) {
        _uiState.value = _uiState.value.copy(
            totalSeconds = _uiState.value.totalSeconds + minutes * 60,
            runState = TimerRunState.RUNNING
        )
        // The state is set to RUNNING before this check, so extending while paused or finished
        // also restarts ticking.
        if (tickJob?.isActive != true) startTicking()
    }

    fun cantRightNow(reason: MissedReason) {
        // Stops the clock without changing runState, and only the repository records the reason.
        tickJob?.cancel()
        val task = _uiState.value.task ?: return
        viewModelScope.launch(NonCancellable) {
            repository.markCantRightNow(task, reason)
        }
    }

    fun moveOn() {
        tickJob?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        tickJob?.cancel()
    }

    companion object {
        /**
         * Ignores modelClass and always builds a TimerViewModel for the given repository and task.
         */
        fun factory(repository: PlannerRepository, task: Task): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    TimerViewModel(repository, task) as T
            }
    }
}
