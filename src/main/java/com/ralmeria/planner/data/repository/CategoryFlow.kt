/*
 * Exposes category entity lists as category lists by routing every source emission through a
 * CategoryFlowCollector created fresh for each collect call.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.CategoryEntity
import com.ralmeria.planner.domain.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoryFlow(private val source: Flow<List<CategoryEntity>>) : Flow<List<Category>> {
    override suspend fun collect(collector: FlowCollector<List<Category>>) =
        source.collect(CategoryFlowCollector(collector))
}
