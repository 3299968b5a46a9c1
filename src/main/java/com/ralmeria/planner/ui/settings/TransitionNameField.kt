/*
 * Edits the transition block's display name with a text field whose typed text lives in remembered
 * local state and reaches the view model only after typing pauses. Each pass remembers three
 * things in order: the draft state keyed on the saved name, a change handler keyed on that state
 * object, and an effect body keyed on the state, profile and view model. The text field writes
 * every keystroke into the draft. A LaunchedEffect keyed on the draft's current text restarts the
 * delayed save whenever that text changes.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.ralmeria.planner.domain.ProfileSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Anonymous composable used as the `content` of a lazy list item in
 * [SettingsScreen], showing an [OutlinedTextField] to edit the transition block's name.
 *
 * Keeps a local mutable state mirror of the profile's name so every keystroke updates
 * immediately on screen; the committed `viewModel.update` call is debounced ([delay] 500ms)
 * inside the [transitionNameEffect] run by a `LaunchedEffect` keyed on the field's value.
 * Blank names and unchanged values are skipped (see [transitionNameEffect]'s guard).
 */
internal class TransitionNameField(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Local draft of the name, reset whenever the persisted name changes
        // A new saved name yields a fresh state object, which discards unsaved typing. Because
        // the handler and effect are keyed on this object, both are rebuilt as well.
        val nameField = remember(profile.transitionBlockName) { mutableStateOf(profile.transitionBlockName) }
        // The handler only writes the draft; nothing reaches the view model from here, so
        // saving relies entirely on the effect launched below.
        val onNameFieldChange = remember(nameField) { { it: String -> setNameField(nameField, it) } }

        // The field shows the draft rather than profile.transitionBlockName, so typed
        // characters appear before any save happens.
        OutlinedTextField(
            nameField.value,
            onValueChange = onNameFieldChange,
            Modifier.fillMaxWidth(),
            label = { Text("Transition block name") },
        )

        val effect = remember(nameField, profile, viewModel) { transitionNameEffect(profile, viewModel, nameField) }

        // Reading the draft's value here both keys the effect and subscribes this pass to the
        // state. Each keystroke therefore recomposes, cancels the running effect and starts it
        // again with the new text.
        LaunchedEffect(getNameField(nameField), effect)
    }

    private companion object {

        /**
         * Side-effect fired whenever the local [nameField] draft changes: waits [delay]
         * (500ms), then commits the value to the ViewModel. Any change to [nameField]'s
         * value cancels this effect and relaunches it via the `LaunchedEffect` key.
         *
         * A blank draft or a draft equal to the already-persisted name is ignored.
         */
        private fun transitionNameEffect(
            profile: ProfileSettings,
            viewModel: SettingsViewModel,
            nameField: MutableState<String>,
        ): suspend CoroutineScope.() -> Unit {
            return {
                // Suppose the saved name is "Buffer". Typing "Buffers" passes this check, waits
                // 500 ms and saves. Typing again within that time cancels the wait. Clearing the
                // field, or typing back to "Buffer", saves nothing.
                if (!getNameField(nameField).isBlank() && getNameField(nameField) != profile.transitionBlockName) {
                    // Cancellation takes effect at this suspension point, so only text left
                    // unchanged for a full 500 ms gets past it.
                    delay(500)
                    // The text is read again after the delay. Any edit in between would have
                    // restarted the effect, so this is the same text that passed the check.
                    viewModel.update { it.copy(transitionBlockName = getNameField(nameField)) }
                }
            }
        }

        private fun getNameField(nameField: MutableState<String>): String {
            return nameField.value
        }

        /**
         * Assigning the state's value notifies its readers, which is what triggers the
         * recomposition and the restart of the keyed effect.
         */
        private fun setNameField(
            nameField: MutableState<String>,
            it: String,
        ) {
            nameField.value = it
        }
    }
}
