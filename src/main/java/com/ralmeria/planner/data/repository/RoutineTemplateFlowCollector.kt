package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.RoutineTemplateEntity
import com.ralmeria.planner.domain.RoutineTemplate
import kotlinx.coroutines.flow.FlowCollector

class RoutineTemplateFlowCollector(
    private val collector: FlowCollector<List<RoutineTemplate>>,
) : FlowCollector<List<RoutineTemplateEntity>> {
    override suspend fun emit(value: List<RoutineTemplateEntity>) = collector.emit(value.map { it.toDomain() })
}
