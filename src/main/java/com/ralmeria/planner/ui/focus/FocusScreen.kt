/*
 * Renders the focus list from the view model's UI state. FocusScreen collects that state and shows
 * only a spinner while it loads. Once loaded, it puts the recovery and capacity dialogs on top,
 * and their choices go back to the view model. It then lists the visible tasks. Checking off a
 * task goes through the view model and then onTaskDone; revealing more goes through the view
 * model. Each TaskRow reads and writes its subtasks directly through the repository, in a
 * coroutine scope that belongs to that row.
 */
package com.ralmeria.planner.ui.focus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.SubtaskStatus
import com.ralmeria.planner.domain.Task
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * Focus screen. Shows the currently visible subset of active tasks
 * (unlimited when no visible task count is set). "Ready for next" reveals more.
 */
@Composable
fun FocusScreen(
    viewModel: FocusViewModel,
    repository: PlannerRepository,
    onAddTask: () -> Unit = {},
    onStartTimer: (Task) -> Unit = {},
    onTaskDone: (Task) -> Unit = {},
) {
    // collectAsState recomposes the screen on every emission, and every branch below reads this
    // one snapshot.
    val state by viewModel.uiState.collectAsState()

    if (state.loading) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
        }
        // Returning early means that while loading, neither dialog nor the list is composed, even
        // if their flags are already set.
        return
    }

    // Both dialogs can be on screen together when both flags are true. Each stays up for as long
    // as its flag is true, because the callback only reports the choice to the view model.
    if (state.showRecoveryPrompt) {
        RecoveryPromptDialog(onChoice = { viewModel.onRecoveryChoice(it) })
    }
    if (state.showCapacityCheckin) {
        CapacityCheckinDialog(onChoice = { viewModel.onCapacityCheckin(it) })
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Indicator when Essentials Only mode is active
        if (state.essentialsOnlyMode) {
            Text(
                text = "Essentials Only mode -- lighter workload showing.",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.secondary,
            )
        }

        Text(
            text = "Focus",
            style = MaterialTheme.typography.headlineMedium,
        )
        Spacer(Modifier.height(4.dp))
        // The "(unlimited)" suffix also appears when settings itself is null. For example, 3
        // visible of 7 active with no settings yet reads "Showing 3 of 7 (unlimited)".
        Text(
            text = "Showing ${state.visibleTasks.size} of ${state.allActiveTasks.size}" +
                (if (state.settings?.visibleTaskCount == null) " (unlimited)" else ""),
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(8.dp))

        Button(onClick = onAddTask) {
            Text("Add another task")
        }

        Spacer(Modifier.height(12.dp))

        // The empty message depends only on visibleTasks. hasMoreToReveal is checked separately
        // below, so "Ready for next" can appear under this message.
        if (state.visibleTasks.isEmpty()) {
            Text(
                text = "Nothing on your plate right now.",
                style = MaterialTheme.typography.bodyLarge,
            )
        } else {
            // The list takes the height left, so "Ready for next" stays on screen below it.
            LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by id keeps each row's remembered state, such as its expanded flag and
                // draft text, with its own task when the list reorders or a task drops out.
                items(state.visibleTasks, key = { it.id.value }) { task ->
                    TaskRow(
                        task = task,
                        repository = repository,
                        onDone = { viewModel.onTaskDone(task); onTaskDone(task) },
                        onStartTimer = { onStartTimer(task) },
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // This is the only way to grow the visible subset from this screen. The view model decides
        // what the next batch is.
        if (state.hasMoreToReveal) {
            Button(onClick = { viewModel.onReadyForNext() }) {
                Text("Ready for next")
            }
        }
    }
}

/**
 * Shows one task card with check-off, timer and expand controls. When expanded, it shows and edits
 * that task's subtasks. The edits are written straight to the repository, and the results come
 * back through the observed subtask flow rather than through local state.
 */
@Composable
private fun TaskRow(
    task: Task,
    repository: PlannerRepository,
    onDone: () -> Unit,
    onStartTimer: () -> Unit,
) {
    // Keying on task.id resets the row to collapsed if this slot is reused for a different task.
    var expanded by remember(task.id) { mutableStateOf(false) }
    // This scope is cancelled when the row leaves composition, so a write still in flight can be
    // cancelled when its row disappears.
    val scope = rememberCoroutineScope()

    Card {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Check off
                IconButton(onClick = onDone) {
                    Text("[ ]")
                }
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = task.title, style = MaterialTheme.typography.bodyLarge)
                    task.notes?.let { notes ->
                        Text(text = notes, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Start timer
                TextButton(onClick = onStartTimer) {
                    Text("Start timer")
                }
                // Expand subtasks
                IconButton(onClick = { expanded = !expanded }) {
                    Text(if (expanded) "v" else ">")
                }
            }

            if (expanded) {
                // Subtask breakdown
                val subtasks by repository.observeSubtasks(task.id).collectAsState(initial = emptyList())
                Column(
                    modifier = Modifier.padding(start = 40.dp, top = 4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    subtasks.forEach { subtask ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = {
                                scope.launch {
                                    // The toggle uses the status from the last emitted snapshot. A
                                    // done subtask goes back to NOT_STARTED with completedAt
                                    // cleared through a full update. Any other status is marked
                                    // done at the current time.
                                    if (subtask.status == SubtaskStatus.DONE) {
                                        repository.updateSubtask(
                                            subtask.copy(
                                                status = SubtaskStatus.NOT_STARTED,
                                                completedAt = null,
                                            ),
                                        )
                                    } else {
                                        repository.markSubtaskDone(subtask.id, Clock.System.now())
                                    }
                                }
                            }) {
                                Text(
                                    if (subtask.status == SubtaskStatus.DONE) "[x]"
                                    else "[ ]",
                                )
                            }
                            Text(
                                text = subtask.title,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    // Add subtask inline
                    var newSubtask by remember(task.id) { mutableStateOf("") }
                    // The draft remembered above lives inside the expanded branch, so collapsing
                    // the row discards text that was not sent.
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
                        OutlinedTextField(
                            value = newSubtask,
                            onValueChange = { newSubtask = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("Add subtask") },
                        )
                        TextButton(onClick = {
                            if (newSubtask.isNotBlank()) {
                                // The timestamp is taken at the click, not when the coroutine
                                // later runs.
                                val now = Clock.System.now()
                                // Read the title now; the field is cleared before the coroutine runs.
                                val title = newSubtask
                                scope.launch {
                                    repository.createSubtask(task.id, title, now)
                                }
                                // The field clears right away, whatever the outcome of
                                // createSubtask.
                                newSubtask = ""
                            }
                        }) {
                            Text("Add")
                        }
                    }
                    // One-tap plan steps action only shown when no subtasks exist
                    if (subtasks.isEmpty()) {
                        // This button appears whenever the observed list is empty, which includes
                        // the moment before the first emission after expanding.
                        OutlinedButton(
                            onClick = {
                                val now = Clock.System.now()
                                scope.launch {
                                    // Decomposition gets the task, the repository and the click
                                    // time. Any subtasks it creates come back through the observed
                                    // flow, which hides this button once the list is non-empty.
                                    com.ralmeria.planner.domain.TaskDecomposer
                                        .decompose(task, repository, now)
                                }
                            },
                            modifier = Modifier.padding(top = 4.dp),
                        ) {
                            Text("Plan steps for me")
                        }
                    }
                }
            }
        }
    }
}

/** Recovery prompt dialog. */
@Composable
private fun RecoveryPromptDialog(onChoice: (RecoveryChoice) -> Unit) {
    // Dismissing the dialog counts as LEAVE_EVERYTHING_ALONE, the same as the last button. All
    // four options are stacked in the dismiss slot, and the confirm slot stays empty.
    AlertDialog(
        onDismissRequest = { onChoice(RecoveryChoice.LEAVE_EVERYTHING_ALONE) },
        confirmButton = {}, // confirmButton required by AlertDialog; we use dismissButton for all buttons
        dismissButton = {
            Column {
                TextButton(onClick = { onChoice(RecoveryChoice.ESSENTIALS_ONLY) }) {
                    Text("Show me only essentials")
                }
                TextButton(onClick = { onChoice(RecoveryChoice.HELP_ME_RESCHEDULE) }) {
                    Text("Help me reschedule")
                }
                TextButton(onClick = { onChoice(RecoveryChoice.LET_ME_REVIEW) }) {
                    Text("Let me review everything")
                }
                TextButton(onClick = { onChoice(RecoveryChoice.LEAVE_EVERYTHING_ALONE) }) {
                    Text("Leave everything alone")
                }
            }
        },
        title = { Text("A few things slipped through") },
        text = {
            Text(
                "Would you like help rescheduling, or leave everything as is?",
            )
        },
    )
}

/** Capacity check-in dialog. */
@Composable
private fun CapacityCheckinDialog(onChoice: (CapacityLevel) -> Unit) {
    // Dismissing reports OKAY, so closing without a choice still delivers a capacity level.
    AlertDialog(
        onDismissRequest = { onChoice(CapacityLevel.OKAY) },
        confirmButton = {},
        dismissButton = {
            Row(verticalAlignment = Alignment.Top) {
                // There is one button per CapacityLevel entry, in declaration order, labelled with
                // the raw enum name. Adding an entry adds a button with no change here.
                CapacityLevel.entries.forEach { level ->
                    TextButton(onClick = { onChoice(level) }) {
                        Text(level.name)
                    }
                }
            }
        },
        title = { Text("How much do you have left today?") },
        text = { Text("This shapes how many tasks we show at a time.") },
    )
}
