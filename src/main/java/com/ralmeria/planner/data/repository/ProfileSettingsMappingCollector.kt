package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.ProfileSettingsEntity
import com.ralmeria.planner.domain.ProfileSettings
import kotlinx.coroutines.flow.FlowCollector

class ProfileSettingsMappingCollector(
    private val collector: FlowCollector<ProfileSettings?>,
) : FlowCollector<ProfileSettingsEntity?> {
    override suspend fun emit(value: ProfileSettingsEntity?) {
        collector.emit(value?.toDomain())
    }
}
