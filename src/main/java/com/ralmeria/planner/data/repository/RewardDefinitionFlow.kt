/*
 * Presents reward definition entity lists as domain reward definitions; collection is delegated to
 * the source, and RewardDefinitionFlowCollector converts each emitted list.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.RewardDefinitionEntity
import com.ralmeria.planner.domain.RewardDefinition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RewardDefinitionFlow(
    private val source: Flow<List<RewardDefinitionEntity>>,
) : Flow<List<RewardDefinition>> {
    override suspend fun collect(collector: FlowCollector<List<RewardDefinition>>) =
        source.collect(RewardDefinitionFlowCollector(collector))
}
