/*
 * Exposes one profile's reward definitions and points balance as StateFlows for the UI, and lets
 * it add a reward or redeem one. Writes go through the repository inside viewModelScope, and
 * redeem reports back through a callback.
 */
package com.ralmeria.planner.ui.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RewardId
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID

class RewardsViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: ProfileId
) : ViewModel() {

    /**
     * Upstream collection starts with the first subscriber and stops 5 seconds after the last one
     * leaves, so a quick configuration change keeps the flow alive. Collectors see an empty list
     * until the first emission.
     */
    val rewards: StateFlow<List<RewardDefinition>> =
        repository.observeRewardDefinitions(profileId.value)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = emptyList()
            )

    /**
     * Uses the same sharing policy as rewards. Until the repository's first value arrives, 0 is
     * shown, so it cannot be told apart from a real zero balance.
     */
    val pointsBalance: StateFlow<Int> =
        repository.observePointsBalance(profileId.value)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = 0
            )

    fun addReward(name: String, costPoints: Int?) {
        // A blank name is dropped without any repository call. Otherwise the name is trimmed, so "
        // Movie night " becomes "Movie night", and a null costPoints passes through as is.
        if (name.isBlank()) return
        viewModelScope.launch {
            val reward = RewardDefinition(
                id = RewardId(UUID.randomUUID().toString()),
                profileId = profileId,
                name = name.trim(),
                costPoints = costPoints
            )
            repository.addRewardDefinition(reward)
        }
    }

    fun redeem(reward: RewardDefinition, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The success flag comes straight from the repository, and this method does no balance
            // check of its own.
            val success = repository.redeemReward(reward, profileId.value)
            onResult(success)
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
                    // modelClass is ignored here too, and the captured repository and profile are
                    // reused for every instance.
                    return RewardsViewModel(repository, profileId) as T
                }
            }
    }
}
