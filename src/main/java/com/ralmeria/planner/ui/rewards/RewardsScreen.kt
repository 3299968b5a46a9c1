/*
 * Lists the profile's rewards with the points balance, adds a reward (a name and an optional cost)
 * and redeems one, showing whether the balance covered it.
 */
package com.ralmeria.planner.ui.rewards

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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

/**
 * The reward list and points balance are collected from the view model as Compose state, so both
 * redraw when their flows emit. The form fields and the last redeem message are local remembered
 * state that starts empty.
 */
@Composable
fun RewardsScreen(viewModel: RewardsViewModel, pointsEnabled: Boolean) {
    val rewards by viewModel.rewards.collectAsState()
    val balance by viewModel.pointsBalance.collectAsState()
    var name by remember { mutableStateOf("") }
    var cost by remember { mutableStateOf("") }
    var outcome by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text("Rewards", style = MaterialTheme.typography.headlineMedium)
        Text("Points: $balance", style = MaterialTheme.typography.titleMedium)
        // Turning points off only adds this note: the balance and every Redeem button stay on
        // screen.
        if (!pointsEnabled) {
            Text("Points are turned off in Settings.", style = MaterialTheme.typography.bodySmall)
        }
        outcome?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        LazyColumn(Modifier.weight(1f, fill = false).padding(vertical = 8.dp)) {
            // Rows are keyed on the reward id, so a row keeps its identity when rewards are added
            // or reordered.
            items(rewards, key = { it.id.value }) { reward ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A null cost reads as free; a cost of 50 on a reward named Tea shows "Tea (50
                    // points)".
                    Text(reward.name + (reward.costPoints?.let { " ($it points)" } ?: " (free)"), modifier = Modifier.weight(1f))
                    // redeem reports through its callback, and each result replaces the previous
                    // message, so only the latest redemption is shown.
                    OutlinedButton(onClick = {
                        viewModel.redeem(reward) { ok ->
                            outcome = if (ok) "Enjoy: ${reward.name}!" else "Not enough points for ${reward.name} yet."
                        }
                    }) { Text("Redeem") }
                }
            }
        }
        OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Reward name") })
        OutlinedTextField(
            value = cost,
            onValueChange = { cost = it.filter(Char::isDigit) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Cost in points (optional)") },
        )
        // Both fields are cleared straight after the call to addReward, whatever it does with the
        // values.
        Button(onClick = {
            viewModel.addReward(name, cost.toIntOrNull())
            name = ""
            cost = ""
        }, modifier = Modifier.padding(top = 8.dp)) { Text("Add reward") }
    }
}
