/*
 * Exposes one profile's routine templates as a StateFlow and sends template creation and
 * instantiation to PlannerRepository in coroutines on viewModelScope. The constructor is private,
 * so instances come only from the companion factory, which fixes one repository and one profile
 * for the model's whole life.
 */
package com.ralmeria.planner.ui.routines

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.RoutineStep
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.RoutineTemplateId
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * ViewModel chargé de gérer les modèles de routine. Permet de créer de nouveaux
 * templates et d'appliquer un modèle pour générer les tâches correspondantes.
 * Les données proviennent du [PlannerRepository].
 */
class RoutinesViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: ProfileId,
) : ViewModel() {
    /**
     * Emits an empty list until the repository's first value arrives, and keeps collecting for
     * 5000 ms after the last subscriber leaves, so a brief UI recreation does not restart the
     * upstream.
     */
    val templates: StateFlow<List<RoutineTemplate>> = repository
        .observeRoutineTemplates(profileId.value)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun createTemplate(name: String, stepTitles: List<String>) {
        // A blank name, or no step with a title, stops the write.
        if (name.isBlank() || stepTitles.none { it.isNotBlank() }) return
        viewModelScope.launch {
            val template = RoutineTemplate(
                id = RoutineTemplateId(UUID.randomUUID().toString()),
                profileId = profileId,
                name = name.trim(),
                steps = stepTitles.filter { it.isNotBlank() }.map { title ->
                    RoutineStep(title = title.trim())
                },
            )
            repository.upsertRoutineTemplate(template)
        }
    }

    fun useTemplate(template: RoutineTemplate) {
        viewModelScope.launch {
            repository.instantiateTemplate(template, profileId.value)
        }
    }

    companion object {
        fun factory(repository: PlannerRepository, profileId: ProfileId) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The requested modelClass is ignored, and a RoutinesViewModel is returned for any
                // type.
                return RoutinesViewModel(repository, profileId) as T
            }
        }
    }
}
