/*
 * Maps a flow of routine template entity lists to domain templates; collecting it subscribes to
 * the source and converts each list through RoutineTemplateFlowCollector.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.RoutineTemplateEntity
import com.ralmeria.planner.domain.RoutineTemplate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RoutineTemplateFlow(private val source: Flow<List<RoutineTemplateEntity>>) : Flow<List<RoutineTemplate>> {
    override suspend fun collect(collector: FlowCollector<List<RoutineTemplate>>) =
        source.collect(RoutineTemplateFlowCollector(collector))
}
