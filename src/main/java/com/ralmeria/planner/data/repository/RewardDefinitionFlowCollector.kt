package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.RewardDefinitionEntity
import com.ralmeria.planner.domain.RewardDefinition
import kotlinx.coroutines.flow.FlowCollector

class RewardDefinitionFlowCollector(
    private val collector: FlowCollector<List<RewardDefinition>>,
) : FlowCollector<List<RewardDefinitionEntity>> {
    override suspend fun emit(value: List<RewardDefinitionEntity>) = collector.emit(value.map { it.toDomain() })
}
