/*
 * The add-task form: title, notes, priority, effort, category, due time and estimate, saved through
 * AddTaskViewModel.createTask. The due time is typed as "YYYY-MM-DD HH:MM" in the device's zone;
 * text that doesn't read as one keeps the form from saving.
 */
package com.ralmeria.planner.ui.focus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.Priority
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.ui.settings.EnumChoiceRow
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

@Composable
fun AddTaskScreen(viewModel: AddTaskViewModel, onCreated: (Task) -> Unit) {
    val categories by viewModel.categories.collectAsState()
    var title by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var priority by remember { mutableStateOf(Priority.NORMAL) }
    var effort by remember { mutableStateOf<Effort?>(null) }
    var category by remember { mutableStateOf<Category?>(null) }
    var due by remember { mutableStateOf("") }
    var estimate by remember { mutableStateOf("") }
    val dueAt = parseLocalDateTime(due)
    val dueInvalid = due.isNotBlank() && dueAt == null

    Column(Modifier.fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState())) {
        Text("Add a task", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Title") })
        OutlinedTextField(value = notes, onValueChange = { notes = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Notes") })
        EnumChoiceRow("Priority", Priority.entries, priority, labelOf = { it.name.lowercase() }, onSelect = { priority = it })
        EnumChoiceRow("Effort", listOf(null) + Effort.entries, effort, labelOf = { it?.name?.lowercase() ?: "not set" }, onSelect = { effort = it })
        EnumChoiceRow("Category", listOf(null) + categories, category, labelOf = { it?.name ?: "none" }, onSelect = { category = it })
        OutlinedTextField(
            value = due,
            onValueChange = { due = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Due (YYYY-MM-DD HH:MM)") },
            isError = dueInvalid,
        )
        OutlinedTextField(
            value = estimate,
            onValueChange = { estimate = it.filter(Char::isDigit) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Estimate (minutes)") },
        )
        Button(
            onClick = { viewModel.createTask(title, notes, priority, effort, category?.id, dueAt, estimate.toIntOrNull(), onCreated) },
            enabled = !dueInvalid,
            modifier = Modifier.padding(top = 8.dp),
        ) { Text("Save task") }
    }
}

internal fun parseLocalDateTime(text: String): Instant? =
    runCatching { LocalDateTime.parse(text.trim().replace(' ', 'T')).toInstant(TimeZone.currentSystemDefault()) }.getOrNull()
