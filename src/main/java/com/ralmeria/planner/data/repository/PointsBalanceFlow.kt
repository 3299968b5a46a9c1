/*
 * Reduces a nullable points balance entity stream to a plain Int stream, handing the per-value
 * conversion to PointsBalanceFlowCollector.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.PointsBalanceEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PointsBalanceFlow(private val source: Flow<PointsBalanceEntity?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) =
        source.collect(PointsBalanceFlowCollector(collector))
}
