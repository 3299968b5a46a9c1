package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.ProfileEntity
import com.ralmeria.planner.domain.Profile
import kotlinx.coroutines.flow.FlowCollector

class PrimaryProfileMappingCollector(
    private val collector: FlowCollector<Profile?>,
) : FlowCollector<ProfileEntity?> {
    override suspend fun emit(value: ProfileEntity?) {
        collector.emit(value?.toDomain())
    }
}
