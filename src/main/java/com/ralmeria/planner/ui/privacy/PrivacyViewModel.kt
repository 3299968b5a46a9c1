/*
 * Runs two one-shot privacy actions for a single fixed profile: exporting its data as JSON and
 * deleting its account and data. Results come back through callbacks, and instances are made only
 * by the companion factory.
 */
package com.ralmeria.planner.ui.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.ProfileId
import kotlinx.coroutines.launch

class PrivacyViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: ProfileId
) : ViewModel() {

    /**
     * If the ViewModel is cleared while the repository call is suspended, the coroutine is
     * cancelled and the callback does not run.
     */
    fun exportData(onResult: (String) -> Unit) {
        viewModelScope.launch {
            val json = repository.exportMyDataAsJson(profileId.value)
            onResult(json)
        }
    }

    fun deleteEverything(onDone: () -> Unit) {
        viewModelScope.launch {
            repository.deleteMyAccountAndData(profileId.value)
            onDone()
        }
    }

    companion object {
        fun factory(
            repository: PlannerRepository,
            profileId: ProfileId
        ): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // modelClass is not checked, so every request gets a PrivacyViewModel bound to
                    // the captured repository and profile.
                    return PrivacyViewModel(repository, profileId) as T
                }
            }
    }
}
