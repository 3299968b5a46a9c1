/*
 * Turns a flow of schedule block entity lists into domain block lists; each collect call starts
 * its own collection of the source.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.ScheduleBlockEntity
import com.ralmeria.planner.domain.ScheduleBlock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScheduleBlockFlow(
    private val source: Flow<List<ScheduleBlockEntity>>,
) : Flow<List<ScheduleBlock>> {
    override suspend fun collect(collector: FlowCollector<List<ScheduleBlock>>) =
        source.collect(ScheduleBlockFlowCollector(collector))
}
