/*
 * Exposes a settings entity flow as a domain flow. Nothing runs until collect, which collects the
 * source through ProfileSettingsMappingCollector.
 */
package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.ProfileSettingsEntity
import com.ralmeria.planner.domain.ProfileSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProfileSettingsMappingFlow(
    private val source: Flow<ProfileSettingsEntity?>,
) : Flow<ProfileSettings?> {
    override suspend fun collect(collector: FlowCollector<ProfileSettings?>) {
        source.collect(ProfileSettingsMappingCollector(collector))
    }
}
