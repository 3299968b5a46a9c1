package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.ScheduleBlockEntity
import com.ralmeria.planner.domain.ScheduleBlock
import kotlinx.coroutines.flow.FlowCollector

class ScheduleBlockFlowCollector(
    private val collector: FlowCollector<List<ScheduleBlock>>,
) : FlowCollector<List<ScheduleBlockEntity>> {
    override suspend fun emit(value: List<ScheduleBlockEntity>) = collector.emit(value.map { it.toDomain() })
}
