/*
 * Exposes one profile's categories as a state flow and lets the caller add new ones. The list
 * comes from the repository's observation stream for the profile fixed at construction. Additions
 * go through upsert, so a change reaches the list only through that stream and is never applied to
 * it here. Instances are built only through the companion factory, since the constructor is
 * private.
 */
package com.ralmeria.planner.ui.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.CategoryIcon
import com.ralmeria.planner.domain.CategoryId
import com.ralmeria.planner.domain.ProfileId
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CategoriesViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: ProfileId,
) : ViewModel() {

    /**
     * Starts as an empty list until the repository emits. It keeps collecting for five seconds
     * after the last subscriber leaves, so a brief gap such as a configuration change does not
     * restart the upstream stream.
     */
    val categories: StateFlow<List<Category>> = repository.observeCategories(profileId.value)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun addCategory(name: String, colorHex: String, icon: CategoryIcon) {
        // A blank name is dropped silently with no feedback. Any other name is trimmed before it
        // is saved.
        if (name.isBlank()) return
        viewModelScope.launch {
            // Each call makes a fresh random UUID id, so adding the same name twice gives two
            // separate categories.
            repository.upsertCategory(
                Category(
                    id = CategoryId(UUID.randomUUID().toString()),
                    profileId = profileId,
                    name = name.trim(),
                    colorHex = colorHex,
                    icon = icon,
                ),
            )
        }
    }

    companion object {
        fun factory(repository: PlannerRepository, profileId: ProfileId): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because the factory ignores modelClass and always returns
                // a CategoriesViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    CategoriesViewModel(repository, profileId) as T
            }
    }
}
