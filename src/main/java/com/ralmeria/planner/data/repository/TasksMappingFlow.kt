/*
 * Turns a flow of task-entity lists into a flow of domain tasks. Each collect call collects the
 * source through TasksMappingCollector, converting every emission.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.TaskEntity
import com.ralmeria.planner.domain.Task
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TasksMappingFlow(
    private val source: Flow<List<TaskEntity>>,
) : Flow<List<Task>> {
    override suspend fun collect(collector: FlowCollector<List<Task>>) {
        source.collect(TasksMappingCollector(collector))
    }
}
