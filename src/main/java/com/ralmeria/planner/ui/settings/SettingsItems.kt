/*
 * The settings rows that no item class covers: the screen's title, the section headers (the
 * sections of ProfileSettings), the remaining switches and choices, the sync server URL field
 * with its debounced save, "Sync now" with its status line, and the analytics opt-in.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.ScheduleChangeMode

/**
 * Turns a constant's name into a label: lowercased, underscores to spaces, first letter
 * capitalised, so a constant named LOW_ENERGY reads "Low energy".
 */
private fun Enum<*>.label() = name.lowercase().replace('_', ' ').replaceFirstChar(Char::uppercase)

/**
 * During onboarding the title becomes a welcome and a hint points at the Done button that
 * SettingsFooterItem shows in that mode.
 */
@Composable
internal fun SettingsTitleItem(isOnboarding: Boolean) {
    Column {
        Text(if (isOnboarding) "Welcome! Let's set things up" else "Settings", style = MaterialTheme.typography.headlineMedium)
        if (isOnboarding) {
            Text("Pick what suits you, then tap Done. You can change any of it later.", style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable internal fun NextTargetSizeHeader() = SectionHeader("Next Target Size")

/**
 * Each switch row passes viewModel.update a copy of the settings with only its own field replaced.
 * These lambdas are built fresh on each recomposition rather than remembered.
 */
@Composable
internal fun OfferChoicesItem(s: ProfileSettings, viewModel: SettingsViewModel) =
    SwitchRow("Offer a few choices for what's next", s.offerMultipleChoicesForNext) { v ->
        viewModel.update { it.copy(offerMultipleChoicesForNext = v) }
    }

@Composable internal fun CheckInControlHeader() = SectionHeader("Check-In Control")

@Composable internal fun ScheduleChangesHeader() = SectionHeader("Schedule Changes")

/**
 * The row gets every ScheduleChangeMode entry in declaration order, the current value and the
 * label function. A pick goes back through update like the switches.
 */
@Composable
internal fun ScheduleChangeModeItem(s: ProfileSettings, viewModel: SettingsViewModel) =
    EnumChoiceRow("When my plan could change", ScheduleChangeMode.entries, s.scheduleChangeMode, labelOf = { it.label() }) { v ->
        viewModel.update { it.copy(scheduleChangeMode = v) }
    }

@Composable
internal fun PreferMyRoutineItem(s: ProfileSettings, viewModel: SettingsViewModel) =
    SwitchRow("Prefer my routine", s.preferMyRoutine) { v -> viewModel.update { it.copy(preferMyRoutine = v) } }

@Composable internal fun CapacityHeader() = SectionHeader("Capacity")

/**
 * Same pattern for the usual capacity level, listing every CapacityLevel entry.
 */
@Composable
internal fun DefaultCapacityItem(s: ProfileSettings, viewModel: SettingsViewModel) =
    EnumChoiceRow("Usual capacity", CapacityLevel.entries, s.defaultCapacityLevel, labelOf = { it.label() }) { v ->
        viewModel.update { it.copy(defaultCapacityLevel = v) }
    }

@Composable
internal fun CapacityCheckinItem(s: ProfileSettings, viewModel: SettingsViewModel) =
    SwitchRow("Daily capacity check-in", s.capacityCheckinEnabled) { v -> viewModel.update { it.copy(capacityCheckinEnabled = v) } }

@Composable internal fun TransitionBufferHeader() = SectionHeader("Transition Buffer")

@Composable internal fun SleepWindowHeader() = SectionHeader("Sleep Window")

@Composable internal fun RewardsHeader() = SectionHeader("Rewards")

@Composable internal fun AccessibilityHeader() = SectionHeader("Accessibility")

@Composable internal fun SyncHeader() = SectionHeader("Sync")

@Composable
internal fun SyncIntroItem() =
    Text("Sign in to sync your tasks, categories, routines and rewards with your planner server.", style = MaterialTheme.typography.bodySmall)

/** The sync server URL; typing is saved half a second after it stops (settingsUrlFieldSync). */
@Composable
internal fun SyncServerUrlItem(s: ProfileSettings, viewModel: SettingsViewModel) {
    // Keyed on the stored URL, so when the saved value changes the field resets to it. A null URL
    // shows as an empty field.
    val urlField = remember(s.syncServerUrl) { mutableStateOf(s.syncServerUrl ?: "") }
    OutlinedTextField(
        value = urlField.value,
        onValueChange = { urlField.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Sync server URL") },
        singleLine = true,
    )
    // Keyed on the field's text: each edit cancels any settingsUrlFieldSync call still running for
    // the previous text and starts one for the latest text.
    LaunchedEffect(urlField.value) { settingsUrlFieldSync(s, viewModel, urlField) }
}

@Composable
internal fun SyncNowItem(viewModel: SettingsViewModel) {
    // A null status shows no line under the button; any string from the view model is shown as is.
    val status by viewModel.syncStatus.collectAsState()
    Column(Modifier.padding(vertical = 4.dp)) {
        // Each tap calls syncNow directly; the only feedback on this row comes through syncStatus.
        Button(onClick = { viewModel.syncNow() }) { Text("Sync now") }
        status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable internal fun PrivacyHeader() = SectionHeader("Privacy")

/**
 * Like the other switches, the row shows the stored analyticsOptIn and writes each toggle straight
 * back through update.
 */
@Composable
internal fun AnalyticsOptInItem(s: ProfileSettings, viewModel: SettingsViewModel) =
    SwitchRow("Share anonymous usage data", s.analyticsOptIn) { v -> viewModel.update { it.copy(analyticsOptIn = v) } }
