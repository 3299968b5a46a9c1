/*
 * The add-event form: a title, a start and an end ("YYYY-MM-DD HH:MM", device time zone), stored
 * as a manual FIXED block of the profile through PlanningViewModel.addManualFixedBlock.
 */
package com.ralmeria.planner.ui.planning

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.BlockKind
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.ui.focus.parseLocalDateTime
import java.util.UUID

/**
 * The three fields are remembered text, and both times are parsed again on every recomposition, so
 * the Save button's enabled state follows each keystroke without any extra state.
 */
@Composable
fun AddFixedEventScreen(viewModel: PlanningViewModel, profileId: ProfileId, onDone: () -> Unit) {
    var title by remember { mutableStateOf("") }
    var start by remember { mutableStateOf("") }
    var end by remember { mutableStateOf("") }
    val startAt = parseLocalDateTime(start)
    val endAt = parseLocalDateTime(end)
    // Start must be strictly earlier than end: a start of 2027-01-05 09:00 with the same end
    // leaves valid false, as does a blank title or any text that parses to null.
    val valid = title.isNotBlank() && startAt != null && endAt != null && startAt < endAt

    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text("Add event", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Event title") })
        OutlinedTextField(value = start, onValueChange = { start = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Start (YYYY-MM-DD HH:MM)") })
        OutlinedTextField(value = end, onValueChange = { end = it }, modifier = Modifier.fillMaxWidth(), label = { Text("End (YYYY-MM-DD HH:MM)") })
        // The button is enabled only when valid, but the click still checks for null because that
        // check is what lets startAt and endAt be passed as non-null times. The block gets a fresh
        // random UUID, the trimmed title, kind FIXED and isManualOverride = true, and onDone runs
        // only after addManualFixedBlock has been called.
        Button(
            onClick = {
                if (startAt == null || endAt == null) return@Button
                viewModel.addManualFixedBlock(
                    ScheduleBlock(UUID.randomUUID().toString(), profileId, null, title.trim(), startAt, endAt, BlockKind.FIXED, isManualOverride = true),
                )
                onDone()
            },
            enabled = valid,
            modifier = Modifier.padding(top = 8.dp),
        ) { Text("Save event") }
    }
}
