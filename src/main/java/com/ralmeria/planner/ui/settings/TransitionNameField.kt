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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        val `$dirty` = `$changed`
        sourceInformation(`$composer`, "C185@7798L73,188@7970L18,186@7884L256,192@8204L302,192@8178L328:SettingsScreen.kt#w8l4wh")
        // The same skip rule as the other rows applies: with the masked bits at 16 and the
        // composer skipping, nothing below runs.
        if (`$dirty` and 0x11 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -981644426, `$changed`, -1,
                    "com.ralmeria.planner.ui.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:185)"
                )
            }
            // Local draft of the name, reset whenever the persisted name changes
            val transitionBlockName = profile.transitionBlockName
            `$composer`.startReplaceGroup(-528958092)
            sourceInformation(`$composer`, "CC(remember):SettingsScreen.kt#9igjgp")
            // A new saved name yields a fresh state object, which discards unsaved typing. Because
            // the handler and effect are keyed on this object, both are rebuilt as well.
            val invalidName = `$composer`.changed(transitionBlockName)
            val cachedName = `$composer`.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val nameField = if (!invalidName && cachedName !== Composer.Empty) {
                cachedName
            } else {
                val value = mutableStateOf(profile.transitionBlockName)
                `$composer`.updateRememberedValue(value)
                value
            } as MutableState<String>
            `$composer`.endReplaceGroup()

            `$composer`.startReplaceGroup(-528952643)
            sourceInformation(`$composer`, "CC(remember):SettingsScreen.kt#9igjgp")
            val invalidChange = `$composer`.changed(nameField)
            val cachedChange = `$composer`.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onNameFieldChange = if (!invalidChange && cachedChange !== Composer.Empty) {
                cachedChange
            } else {
                // The handler only writes the draft; nothing reaches the view model from here, so
                // saving relies entirely on the effect launched below.
                val value: (String) -> Unit = { setNameField(nameField, it) }
                `$composer`.updateRememberedValue(value)
                value
            } as (String) -> Unit
            `$composer`.endReplaceGroup()

            // The field shows the draft rather than profile.transitionBlockName, so typed
            // characters appear before any save happens.
            OutlinedTextField(
                nameField.value,
                onValueChange = onNameFieldChange,
                Modifier.fillMaxWidth(),
                false,
                false,
                null,
                `ComposableSingletons$SettingsScreenKt`.`lambda-6`,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                false,
                0,
                0,
                null,
                null,
                null,
                `$composer`,
                1573248,
                0,
                0,
                8388536
            )

            `$composer`.startReplaceGroup(-528944871)
            sourceInformation(`$composer`, "CC(remember):SettingsScreen.kt#9igjgp")
            // The non-short-circuit or evaluates every changed call on each pass instead of
            // stopping at the first one that returns true.
            val invalidEffect = `$composer`.changed(nameField) or `$composer`.changedInstance(profile) or
                `$composer`.changedInstance(viewModel)
            val cachedEffect = `$composer`.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val effect = if (!invalidEffect && cachedEffect !== Composer.Empty) {
                cachedEffect
            } else {
                val value = transitionNameEffect(profile, viewModel, nameField)
                `$composer`.updateRememberedValue(value)
                value
            } as suspend CoroutineScope.() -> Unit
            `$composer`.endReplaceGroup()

            // Reading the draft's value here both keys the effect and subscribes this pass to the
            // state. Each keystroke therefore recomposes, cancels the running effect and starts it
            // again with the new text.
            LaunchedEffect(
                getNameField(nameField),
                effect,
                `$composer`,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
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
