/*
 * Holds a profile's duration suggestions and a status message as state flows for the UI.
 * Suggestions load when the model is created and on each refresh. Applying a suggestion reads one
 * snapshot of the routine templates, writes back those with matching steps, sets a status message
 * and then drops the suggestion locally. The private constructor means instances come only from
 * the factory.
 */
package com.ralmeria.planner.ui.learning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.learning.DurationSuggestion
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Surfaces duration suggestions so the user can apply them to matching routine steps
 * at once, or dismiss them.
 *
 * Applying a suggestion only changes routine step defaults.
 */
class LearningViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: String,
) : ViewModel() {
    /**
     * Replaced wholesale by refresh, while dismiss and apply only shrink it.
     */
    private val _suggestions = MutableStateFlow<List<DurationSuggestion>>(emptyList())
    val suggestions: StateFlow<List<DurationSuggestion>> = _suggestions.asStateFlow()

    /** Momentary feedback for the UI -- see [applyToMatchingRoutineSteps]. */
    private val _statusMessage = MutableStateFlow<String?>(null)
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()

    /**
     * Loads suggestions at creation, so the UI gets data without calling refresh first.
     */
    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Overwrites the list, so any local dismissals return if the repository still reports
            // them.
            _suggestions.value = repository.getDurationSuggestions(profileId)
        }
    }

    fun dismiss(suggestion: DurationSuggestion) {
        // Removes every suggestion with this title, not only this instance.
        _suggestions.value = _suggestions.value
            .filterNot { it.taskTitle == suggestion.taskTitle }
    }

    /**
     * Walks every routine template and sets the estimate of any step whose title exactly
     * matches the suggestion to the suggested minutes, then reports the outcome and
     * dismisses the suggestion.
     */
    fun applyToMatchingRoutineSteps(suggestion: DurationSuggestion) {
        viewModelScope.launch {
            // Takes one emission of the flow rather than collecting it, so later changes are not
            // seen and templates are written back from this snapshot.
            val templates = repository.observeRoutineTemplates(profileId).first()
            var updatedAny = false
            templates.forEach { template ->
                val hasMatch = template.steps.any { step -> step.title == suggestion.taskTitle }
                // Templates without a match are not rewritten. Example: for "Shower" at 12 min,
                // steps "Shower" 10 and "Dress" 5 become 12 and 5 in one upsert.
                if (hasMatch) {
                    val updatedSteps = template.steps.map { step ->
                        if (step.title == suggestion.taskTitle) {
                            step.copy(estimatedDurationMinutes = suggestion.suggestedEstimateMinutes)
                        } else {
                            step
                        }
                    }
                    repository.upsertRoutineTemplate(template.copy(steps = updatedSteps))
                    updatedAny = true
                }
            }
            _statusMessage.value = if (updatedAny) {
                "Updated \"${suggestion.taskTitle}\" to ${suggestion.suggestedEstimateMinutes} min in your routines."
            } else {
                // No routine step matched, so explain that instead of doing nothing silently.
                "\"${suggestion.taskTitle}\" isn't part of a routine, so there's nothing to update automatically -- just use ${suggestion.suggestedEstimateMinutes} min next time you create it."
            }
            // Runs after the loop, so the suggestion leaves the list only once every template has
            // been handled.
            dismiss(suggestion)
        }
    }

    /**
     * Null means no message to show.
     */
    fun clearStatusMessage() {
        _statusMessage.value = null
    }

    companion object {
        fun factory(
            repository: PlannerRepository,
            profileId: String,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The cast is unchecked, so any requested class receives a LearningViewModel.
                return LearningViewModel(repository, profileId) as T
            }
        }
    }
}
