/*
 * Shows a countdown for the current task from the view model's UI state and turns button presses
 * into view-model calls: pause or resume, done, extend, move on, or can't-right-now with a reason.
 * Three remembered UI-only flags decide which extra controls appear: the reason list, the
 * custom-minutes field and the reduced focus layout. Actions that leave the screen call the
 * view-model method first and then onExit, so the view model gets the action before navigation.
 */
package com.ralmeria.planner.ui.timer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.MissedReason
import kotlin.math.abs

// Active-task focus countdown with optional body-doubling mode.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TimerScreen(viewModel: TimerViewModel, onExit: () -> Unit, onDone: () -> Unit = {}) {
    // collectAsState recomposes the screen on every emission of uiState, so the clock text follows
    // remainingSeconds.
    val state by viewModel.uiState.collectAsState()
    // These flags use remember, not rememberSaveable, so they reset to false when the activity is
    // recreated.
    var showCantRightNowOptions by remember { mutableStateOf(false) }
    var showCustomExtend by remember { mutableStateOf(false) }
    var bodyDoublingMode by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(state.task?.title ?: "", style = MaterialTheme.typography.headlineSmall)

        // remainingSeconds goes negative past the planned time. abs separates the size from the
        // sign, and a "+" prefix marks overtime. For example, -75 shows "+1:15" and 125 shows
        // "2:05".
        val totalSeconds = state.remainingSeconds
        val mins = abs(totalSeconds) / 60
        val secs = abs(totalSeconds) % 60
        val sign = if (totalSeconds < 0) "+" else ""
        Text(
            text = "$sign$mins:${secs.toString().padStart(2, '0')}",
            style = MaterialTheme.typography.displayLarge
        )

        if (state.runState == TimerRunState.OVERTIME) {
            Text("Over your planned time -- that's okay.", style = MaterialTheme.typography.bodyMedium)
        }

        // Encouragement appears only in focus mode, and only when the state carries a non-null
        // message.
        if (bodyDoublingMode) {
            state.encouragement?.let {
                Text(it, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 8.dp))
            }
        }

        Row(
            Modifier.padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only PAUSED offers Resume. Every other run state, OVERTIME included, offers Pause.
            if (state.runState == TimerRunState.PAUSED) {
                Button(onClick = viewModel::resume) { Text("Resume") }
            } else {
                Button(onClick = viewModel::pause) { Text("Pause") }
            }
            Button(onClick = { viewModel.done(); onDone(); onExit() }) { Text("I'm done!") }
        }

        // Full extend options normally; only +15 while in focus mode
        if (!bodyDoublingMode) {
            // Wraps onto a second line on a narrow screen.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { viewModel.extend(15) }) { Text("+15 min") }
                OutlinedButton(onClick = { viewModel.extend(30) }) { Text("+30 min") }
                OutlinedButton(onClick = { showCustomExtend = true }) { Text("Custom") }
            }
        } else {
            OutlinedButton(onClick = { viewModel.extend(15) }) { Text("+15 min") }
        }

        TextButton(onClick = { bodyDoublingMode = !bodyDoublingMode }) {
            Text(if (bodyDoublingMode) "Exit focus mode" else "Start focus mode (body doubling)")
        }

        if (showCustomExtend) {
            // This state lives inside the if block, so it leaves composition when the field closes
            // and starts again at "10" each time Custom is pressed.
            var customMinutes by remember { mutableStateOf("10") }
            Row(
                Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // onValueChange drops every non-digit, so the text can never hold a sign or a
                // decimal point.
                OutlinedTextField(
                    value = customMinutes,
                    onValueChange = { customMinutes = it.filter { c -> c.isDigit() } },
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    label = { Text("Minutes") }
                )
                // toIntOrNull returns null for empty text or a digit string too large for Int. In
                // that case no extend happens, but the field still closes. An input of "0" passes
                // through as extend(0).
                Button(onClick = {
                    customMinutes.toIntOrNull()?.let { viewModel.extend(it) }
                    showCustomExtend = false
                }) { Text("Extend") }
            }
        }

        Row(
            Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // This button toggles the reason list, so a second press hides it again.
            OutlinedButton(onClick = { showCantRightNowOptions = !showCantRightNowOptions }) {
                Text("I can't right now")
            }
            OutlinedButton(onClick = { viewModel.moveOn(); onExit() }) {
                Text("Move to next")
            }
        }

        if (showCantRightNowOptions) {
            Column(
                Modifier.padding(top = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Why?", style = MaterialTheme.typography.bodyMedium)
                // Buttons follow the declaration order of MissedReason. Picking one both records
                // the reason and exits.
                MissedReason.entries.forEach { reason ->
                    OutlinedButton(
                        onClick = { viewModel.cantRightNow(reason); onExit() },
                        modifier = Modifier.padding(vertical = 2.dp)
                    ) {
                        // The label is built from the enum name. For example, a name FOO_BAR
                        // becomes "foo bar" and then "Foo bar".
                        Text(reason.name.replace('_', ' ').lowercase()
                            .replaceFirstChar { it.uppercase() })
                    }
                }
            }
        }
    }
}
