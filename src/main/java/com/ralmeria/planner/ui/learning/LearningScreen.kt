/*
 * Shows the duration suggestions held by LearningViewModel as cards, each offering Apply and
 * Dismiss. LearningScreen observes the suggestions and statusMessage state, so a change to either
 * recomposes the screen. Each card gets callbacks that send the user's choice, with that card's
 * suggestion, back to the view model.
 */
package com.ralmeria.planner.ui.learning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.learning.DurationSuggestion

/**
 * Read-only until the user explicitly taps Apply/Dismiss on a
 * suggestion -- the screen never modifies anything by itself.
 */
@Composable
fun LearningScreen(viewModel: LearningViewModel) {
    // Collecting as state triggers recomposition, so the list is always whatever the view model
    // last emitted.
    val suggestions by viewModel.suggestions.collectAsState()
    val statusMessage by viewModel.statusMessage.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Text("Suggestions", style = MaterialTheme.typography.headlineMedium)
        Text(
            text = "Based on how long your own tasks actually took, not anyone else's data. " +
                "Nothing here changes anything until you say so.",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
        )

        // Drawn only while statusMessage is non-null, so clearing it in the view model removes
        // this line.
        statusMessage?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(bottom = 8.dp)
            )
        }

        // The LazyColumn below is still composed but empty; this text stands in for its missing
        // rows.
        if (suggestions.isEmpty()) {
            Text(
                text = "No suggestions right now -- come back after you've completed a few " +
                    "more tasks with time estimates.",
                style = MaterialTheme.typography.bodyMedium
            )
        }

        LazyColumn {
            // Keying by taskTitle keeps each card's identity when items are removed, so titles
            // must be distinct within the list because LazyColumn rejects duplicate keys.
            items(items = suggestions, key = { it.taskTitle }) { suggestion ->
                SuggestionCard(
                    suggestion = suggestion,
                    onApply = { viewModel.applyToMatchingRoutineSteps(suggestion) },
                    onDismiss = { viewModel.dismiss(suggestion) }
                )
            }
        }
    }
}

@Composable
private fun SuggestionCard(
    suggestion: DurationSuggestion,
    onApply: () -> Unit,
    onDismiss: () -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Values appear as given: for example, 25, 40 and 6 read "about 25 min, although you
            // estimate 40 min (based on the last 6 times)".
            Text(
                text = "You usually finish \"${suggestion.taskTitle}\" in about " +
                    "${suggestion.suggestedEstimateMinutes} min, although you estimate " +
                    "${suggestion.currentEstimateMinutes} min (based on the last " +
                    "${suggestion.sampleCount} times).",
                style = MaterialTheme.typography.bodyMedium
            )
            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // These call the lambdas built in LearningScreen, so the card never touches the
                // view model directly.
                Button(onClick = onApply) { Text("Apply") }
                OutlinedButton(onClick = onDismiss) { Text("Dismiss") }
            }
        }
    }
}
