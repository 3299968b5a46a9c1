/*
 * Adapts a flow of task entity lists into task lists; collecting it collects the source and passes
 * each list to a TaskListFlowCollector.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.TaskEntity
import com.ralmeria.planner.domain.Task
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TaskListFlow(private val source: Flow<List<TaskEntity>>) : Flow<List<Task>> {
    override suspend fun collect(collector: FlowCollector<List<Task>>) =
        source.collect(TaskListFlowCollector(collector))
}
