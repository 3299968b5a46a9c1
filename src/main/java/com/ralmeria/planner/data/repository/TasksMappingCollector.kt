package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.TaskEntity
import com.ralmeria.planner.domain.Task
import kotlinx.coroutines.flow.FlowCollector

class TasksMappingCollector(
    private val collector: FlowCollector<List<Task>>,
) : FlowCollector<List<TaskEntity>> {
    override suspend fun emit(value: List<TaskEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
