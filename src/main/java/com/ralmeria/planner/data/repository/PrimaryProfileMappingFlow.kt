/*
 * Turns a flow of nullable profile entities into a flow of domain profiles by collecting the
 * source through PrimaryProfileMappingCollector on each collect call.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.ProfileEntity
import com.ralmeria.planner.domain.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrimaryProfileMappingFlow(
    private val source: Flow<ProfileEntity?>,
) : Flow<Profile?> {
    override suspend fun collect(collector: FlowCollector<Profile?>) {
        source.collect(PrimaryProfileMappingCollector(collector))
    }
}
