package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.CategoryEntity
import com.ralmeria.planner.domain.Category
import kotlinx.coroutines.flow.FlowCollector

class CategoryFlowCollector(
    private val collector: FlowCollector<List<Category>>,
) : FlowCollector<List<CategoryEntity>> {
    override suspend fun emit(value: List<CategoryEntity>) = collector.emit(value.map { it.toDomain() })
}
