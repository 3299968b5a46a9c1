/*
 * Shows the settings screen as one scrolling list of item composables, driven by the view
 * model's settings state, plus shared row helpers for headers, switches, sliders and chip choices.
 * SettingsScreen collects the settings flow and draws nothing until it holds a non-null value. It
 * then passes that one snapshot and the view model into each item, so every row reads the same
 * settings. The slider helper keeps its thumb position locally and reports the final value only
 * when the drag ends.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.ProfileSettings

/**
 * Every navigation callback defaults to a no-op, so callers pass only those they handle;
 * isOnboarding goes to the first and last items.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    isOnboarding: Boolean,
    onDone: () -> Unit = {},
    onManageCategories: () -> Unit = {},
    onManageRoutines: () -> Unit = {},
    onManageRewards: () -> Unit = {},
    onViewFocusCard: () -> Unit = {},
    onOpenPrivacy: () -> Unit = {},
    onOpenSuggestions: () -> Unit = {},
    onOpenSharing: () -> Unit = {},
) {
    // The settings state is nullable, so s can be null before the first settings value arrives.
    val s by viewModel.settings.collectAsState()
    // Returning here leaves the screen empty until settings exist, and gives every item a non-null
    // snapshot that stays fixed for this composition.
    val current = s ?: return
    // The list-building lambda is kept across recompositions and rebuilt only when the settings
    // snapshot, the onboarding flag, the view model or any callback instance changes, so fresh
    // settings always reach the items.
    val content: LazyListScope.() -> Unit = remember(current, isOnboarding, viewModel, onDone, onManageCategories, onManageRoutines, onManageRewards, onViewFocusCard, onOpenPrivacy, onOpenSuggestions, onOpenSharing) {
        {
            // Items are emitted in this fixed order, which is their order on screen; items called
            // with no arguments get no settings or view model.
            item { SettingsTitleItem(isOnboarding) }
            item { NextTargetSizeHeader() }
            item { VisibleTasksItem(current, viewModel).Content(this) }
            item { AskBeforeRevealingNextItem(current, viewModel)(this) }
            item { OfferChoicesItem(s = current, viewModel = viewModel) }
            item { CheckInControlHeader() }
            item { with(ReminderStyleItem(current, viewModel)) { invoke() } }
            item { with(VibrateRemindersItem(current, viewModel)) { invoke() } }
            item { with(PersistentReminderItem(current, viewModel)) { invoke() } }
            item { with(SnoozeItem(current, viewModel)) { invoke() } }
            item { with(WrapUpItem(current, viewModel)) { invoke() } }
            item { ScheduleChangesHeader() }
            item { ScheduleChangeModeItem(s = current, viewModel = viewModel) }
            item { PreferMyRoutineItem(s = current, viewModel = viewModel) }
            item { CapacityHeader() }
            item { DefaultCapacityItem(s = current, viewModel = viewModel) }
            item { MinimumFreeTimeSlider(current, viewModel)(this) }
            item { CapacityCheckinItem(s = current, viewModel = viewModel) }
            item { TransitionBufferHeader() }
            item { TransitionBufferSlider(current, viewModel)(this) }
            item { TransitionNameField(current, viewModel)(this) }
            item { SleepWindowHeader() }
            item { SleepTimeSlider(current, viewModel)(this) }
            item { WakeTimeSlider(current, viewModel)(this) }
            item { RewardsHeader() }
            item { CelebrationIntensityItem(current, viewModel).Content(this) }
            item { PointsItem(current, viewModel).Content(this) }
            item { AccessibilityHeader() }
            item { TextSizeItem(current, viewModel).Content(this) }
            item { InformationDensityItem(current, viewModel).Content(this) }
            item { SettingsHighContrastItem(settings = current, viewModel = viewModel) }
            item { SettingsReduceMotionItem(settings = current, viewModel = viewModel) }
            item { SettingsIconsWithTextItem(settings = current, viewModel = viewModel) }
            item { SyncHeader() }
            item { SyncIntroItem() }
            item { SettingsSignInItem(viewModel = viewModel) }
            item { SyncServerUrlItem(s = current, viewModel = viewModel) }
            item { SyncNowItem(viewModel = viewModel) }
            item { PrivacyHeader() }
            item { AnalyticsOptInItem(s = current, viewModel = viewModel) }
            // The last item gets the onboarding flag, onDone and every navigation callback.
            item { SettingsFooterItem(isOnboarding = isOnboarding, viewModel = viewModel, onDone = onDone, onManageCategories = onManageCategories, onManageRoutines = onManageRoutines, onManageRewards = onManageRewards, onViewFocusCard = onViewFocusCard, onOpenSuggestions = onOpenSuggestions, onOpenSharing = onOpenSharing, onOpenPrivacy = onOpenPrivacy)(this) }
        }
    }
    // Rows get 16dp of padding on every side of the list and 4dp of space between items.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        content = content,
    )
}

// ── Shared SettingsScreen helpers ──
@Composable internal fun SectionHeader(text: String) {
    // Headers get extra space above them, so sections stay apart despite the list's tight 4dp item
    // spacing; a divider follows each title.
    Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp, bottom = 4.dp))
    Divider()
}

@Composable internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // SpaceBetween pushes the switch to the right edge, and the label's end padding keeps at least
    // 8dp between text and switch.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f).padding(end = 8.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * onChange runs on every drag step, while onValueChange runs once on release with the last
 * dragged value, not the value passed in.
 */
@Composable internal fun SliderRow(label: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit = {}, onValueChange: (Float) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, style = MaterialTheme.typography.bodyLarge)
        // Debounce: update local value freely, persist on release only
        val local = remember(value) { mutableStateOf(value) }
        // Because local is keyed on value, a new value from the caller resets the thumb. For
        // example, dragging to 0.7 and releasing reports 0.7, and a later value of 0.7 from the
        // caller recreates local at 0.7.
        Slider(
            value = local.value,
            onValueChange = remember(local, onChange) { { v: Float -> local.value = v; onChange(v) } },
            valueRange = range,
            onValueChangeFinished = remember(local, onValueChange) { { onValueChange(local.value) } },
        )
    }
}

/**
 * Adds one chip per option and highlights each chip equal to selected by ==. Duplicate equal
 * options all light up. An empty list shows only the label. Tapping the already-selected chip
 * calls onSelect again with the same value.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable internal fun <T> EnumChoiceRow(label: String, options: List<T>, selected: T, labelOf: (T) -> String, onSelect: (T) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(label, style = MaterialTheme.typography.bodyLarge)
        // FlowRow wraps chips onto new lines when they overflow the width, keeping 8dp between
        // chips on a line.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 4.dp)) {
            options.forEach { opt ->
                FilterChip(
                    selected = opt == selected,
                    onClick = { onSelect(opt) },
                    label = { Text(labelOf(opt)) }
                )
            }
        }
    }
}
