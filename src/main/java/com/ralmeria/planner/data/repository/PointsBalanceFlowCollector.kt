/*
 * Emits the entity's balance field, or 0 whenever the source emits null, so downstream never
 * receives null.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.PointsBalanceEntity
import kotlinx.coroutines.flow.FlowCollector

class PointsBalanceFlowCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<PointsBalanceEntity?> {
    override suspend fun emit(value: PointsBalanceEntity?) = collector.emit(value?.balance ?: 0)
}
