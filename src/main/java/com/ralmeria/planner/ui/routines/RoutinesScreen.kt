/*
 * Shows a Compose screen that lists routine templates from the view model and lets the user apply
 * one or draft a new one. The list follows the view model's templates state, while the name and
 * steps drafts are local state kept across recompositions by remember. Saving passes the draft to
 * the view model and then clears both fields.
 */
package com.ralmeria.planner.ui.routines

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RoutinesScreen(viewModel: RoutinesViewModel) {
    // collectAsState recomposes the screen each time templates emits a new list.
    val templates by viewModel.templates.collectAsState()
    var name by remember { mutableStateOf("") }
    var steps by remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Routine templates", style = MaterialTheme.typography.headlineMedium)
        LazyColumn(modifier = Modifier.weight(1f, fill = false).padding(vertical = 8.dp)) {
            // Keying rows by id keeps each row tied to its template when the list changes;
            // duplicate ids make LazyColumn throw.
            items(templates, key = { it.id.value }) { template ->
                Column {
                    Text(template.name, style = MaterialTheme.typography.titleMedium)
                    // joinToString uses its default ", " separator, so steps show as "Warm up,
                    // Stretch".
                    Text(template.steps.joinToString { it.title })
                    Button(onClick = { viewModel.useTemplate(template) }) {
                        Text("Use")
                    }
                }
            }
        }
        Text("New template", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
        OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Template name") })
        OutlinedTextField(value = steps, onValueChange = { steps = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text("Steps, one per line") }, minLines = 3)
        // Splitting on "\n" keeps blank lines, so "a\n\nb" gives ["a", "", "b"] and an empty field
        // gives one empty string.
        Button(onClick = {
            viewModel.createTemplate(name, steps.split("\n"))
            name = ""
            steps = ""
        }, modifier = Modifier.padding(top = 8.dp)) {
            Text("Save template")
        }
    }
}
