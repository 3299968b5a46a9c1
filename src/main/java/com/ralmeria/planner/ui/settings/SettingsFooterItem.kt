/*
 * Shows the closing item of the settings list as an object built with a flag, the view model and
 * navigation lambdas, whose composable invoke picks one of two layouts on each call. In
 * onboarding, one right-aligned button tells the view model that onboarding is complete and then
 * calls onDone. Otherwise, seven buttons each pass their click straight to the matching
 * constructor lambda. A final outlined button asks the view model to redo setup.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Last item of the settings list: a finish button while onboarding,
 * otherwise the links to the other management screens and "Redo Setup".
 */
internal class SettingsFooterItem(
    private val isOnboarding: Boolean,
    private val viewModel: SettingsViewModel,
    private val onDone: () -> Unit,
    private val onManageCategories: () -> Unit,
    private val onManageRoutines: () -> Unit,
    private val onManageRewards: () -> Unit,
    private val onViewFocusCard: () -> Unit,
    private val onOpenSuggestions: () -> Unit,
    private val onOpenSharing: () -> Unit,
    private val onOpenPrivacy: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        if (isOnboarding) {
            // Arrangement.End in a full-width row pushes the single Done button to the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.End
            ) {
                // The lambda is keyed on both viewModel and onDone, so it is rebuilt only when
                // either changes and never holds a stale callback.
                val onClick = remember(viewModel, onDone) {
                    {
                        // completeOnboarding runs before onDone, so whatever onDone does happens
                        // after the view model has been told.
                        viewModel.completeOnboarding()
                        onDone()
                    }
                }
                Button(onClick = onClick) { Text("Done") }
            }
        }
        else {
            Column {
                Text("You can change any of this any time, or tap Redo Setup to go through it again.",
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    style = MaterialTheme.typography.bodySmall
                )
                // The first button has no top padding because the text above already ends with 8dp
                // bottom padding; each later button adds 8dp on top, giving even spacing.
                Button(onClick = onManageCategories) { Text("Manage Categories") }
                Button(onClick = onManageRoutines, modifier = Modifier.padding(top = 8.dp)) { Text("Manage Routines") }
                Button(onClick = onManageRewards, modifier = Modifier.padding(top = 8.dp)) { Text("Manage Rewards") }
                Button(onClick = onViewFocusCard, modifier = Modifier.padding(top = 8.dp)) { Text("View Focus Card") }
                Button(onClick = onOpenSuggestions, modifier = Modifier.padding(top = 8.dp)) { Text("Suggestions") }
                Button(onClick = onOpenSharing, modifier = Modifier.padding(top = 8.dp)) { Text("Sharing") }
                Button(onClick = onOpenPrivacy, modifier = Modifier.padding(top = 8.dp)) { Text("Privacy") }
                // This onClick lives only in this branch, separate from the Done handler. It is
                // keyed on viewModel alone because it calls nothing else.
                val onClick = remember(viewModel) {
                    {
                        viewModel.redoSetup()
                    }
                }
                // The outlined style sets Redo Setup apart from the navigation buttons above it.
                OutlinedButton(onClick = onClick, modifier = Modifier.padding(top = 8.dp)) { Text("Redo Setup") }
            }
        }
    }
}
