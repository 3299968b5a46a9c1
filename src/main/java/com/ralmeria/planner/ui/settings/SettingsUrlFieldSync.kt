/*
 * Waits half a second, then writes the URL field's text into the settings if it differs from the
 * stored URL, storing blank text as null.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.runtime.MutableState

import com.ralmeria.planner.domain.ProfileSettings

import kotlinx.coroutines.delay

/** Persists the URL field to the settings once it differs from the stored value (debounced). */
internal suspend fun settingsUrlFieldSync(
    settings: ProfileSettings,
    viewModel: SettingsViewModel,
    urlFieldState: MutableState<String>,
) {
    // Debounce: wait 500ms before persisting
    delay(500L)
    // A null stored URL compares as empty, so an empty field with no saved URL triggers no update.
    if (urlFieldState.value != (settings.syncServerUrl ?: "")) {
        // Blank text such as "  " is stored as null rather than as whitespace.
        viewModel.update { it.copy(syncServerUrl = urlFieldState.value.ifBlank { null }) }
    }
}
