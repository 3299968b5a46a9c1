/*
 * Backs task creation for one profile by exposing that profile's categories to choose from and by
 * building and storing a new task. createTask checks and normalizes the input synchronously. It
 * then saves the task on the view-model scope and hands the same task to the callback only after
 * the save returns. The profile comes through the private constructor, which is reached only
 * through the companion factory.
 */
package com.ralmeria.planner.ui.focus

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.CategoryId
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.Priority
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.domain.TaskId
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class AddTaskViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: ProfileId,
) : ViewModel() {

    /**
     * Shared the same way as the list in CategoriesViewModel: it is empty until the first emission
     * and kept alive for five seconds after the last subscriber leaves.
     */
    val categories: StateFlow<List<Category>> = repository.observeCategories(profileId.value)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Creates the task and hands it back to [onCreated] once it is stored. */
    fun createTask(
        title: String,
        notes: String?,
        priority: Priority,
        effort: Effort?,
        categoryId: CategoryId?,
        dueAt: Instant?,
        estimatedDurationMinutes: Int?,
        onCreated: (Task) -> Unit,
    ) {
        // A blank title returns early, so onCreated is never called for it.
        if (title.isBlank()) return
        // One timestamp fills both createdAt and updatedAt, so a new task starts with the two
        // values equal.
        val now = Clock.System.now()
        // The title is trimmed. Notes are trimmed and become null when nothing is left, so "  "
        // gives null and " buy milk " gives "buy milk". The other fields pass through unchecked.
        val task = Task(
            id = TaskId(UUID.randomUUID().toString()),
            profileId = profileId,
            categoryId = categoryId,
            title = title.trim(),
            notes = notes?.trim()?.takeIf { it.isNotBlank() },
            priority = priority,
            effort = effort,
            dueAt = dueAt,
            estimatedDurationMinutes = estimatedDurationMinutes,
            createdAt = now,
            updatedAt = now,
        )
        // onCreated runs inside the coroutine after upsertTask, so it runs only if the save
        // returns normally. If the save throws, or the scope is cancelled first because the view
        // model is cleared, the callback never runs.
        viewModelScope.launch {
            repository.upsertTask(task)
            onCreated(task)
        }
    }

    companion object {
        fun factory(repository: PlannerRepository, profileId: ProfileId): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because the factory ignores modelClass and always returns
                // an AddTaskViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AddTaskViewModel(repository, profileId) as T
            }
    }
}
