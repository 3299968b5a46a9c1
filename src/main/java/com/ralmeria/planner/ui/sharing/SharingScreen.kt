/*
 * Builds the Compose sharing screen from four state flows on SharingViewModel: categories, the
 * signed-in account ID, the grant lists and a status message. Local remembered state holds the
 * picked category, whether the picker menu is open and the typed account ID, and it feeds the
 * share button's call to shareCategory. Grants come back through the view model's grants flow and
 * render in two lists: shared by me and shared with me. Each row goes through GrantCard, whose
 * button revokes that grant.
 */
package com.ralmeria.planner.ui.sharing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.sync.ShareGrantDto

/**
 * Share a category with another account, and see what's been shared with you
 * and by you.
 */
@Composable
fun SharingScreen(viewModel: SharingViewModel) {
    // Each collectAsState subscribes to a view-model flow, so any new emission recomposes the
    // screen with the latest value.
    val categories by viewModel.categories.collectAsState()
    val myAccount by viewModel.myAccountId.collectAsState()
    val grants by viewModel.grants.collectAsState()
    val status by viewModel.statusMessage.collectAsState()

    // These values live only while this composable stays in composition, since remember is used
    // rather than rememberSaveable.
    var selectedCategory by remember { mutableStateOf<Category?>(null) }
    var showCategoryMenu by remember { mutableStateOf(false) }
    var granteeAccountId by remember { mutableStateOf("") }

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Sharing", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Share a category with someone else's account -- they'll see its tasks, read-only, once they sync.",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
        )

        Text("Your account ID", style = MaterialTheme.typography.titleSmall)
        // A null account ID means no one is signed in, so a prompt takes the place of the ID.
        Text(myAccount ?: "Sign in first", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 12.dp))
        Text(
            "Give this to whoever wants to share a category with you.",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // The status line takes up space only while the view model holds a non-null message.
        status?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 8.dp))
        }

        Text("Share one of your categories", style = MaterialTheme.typography.titleSmall)
        Row(modifier = Modifier.padding(top = 4.dp)) {
            Button(onClick = { showCategoryMenu = true }) {
                Text(selectedCategory?.name ?: "Choose a category")
            }
            // Visibility is driven entirely by showCategoryMenu: the button opens the menu, and a
            // dismiss or a chosen item closes it.
            DropdownMenu(expanded = showCategoryMenu, onDismissRequest = { showCategoryMenu = false }) {
                // With an empty category list the menu opens with no items and nothing can be
                // selected.
                categories.forEach { category ->
                    DropdownMenuItem(
                        text = { Text(category.name) },
                        onClick = {
                            selectedCategory = category
                            showCategoryMenu = false
                        }
                    )
                }
            }
        }
        OutlinedTextField(
            value = granteeAccountId,
            onValueChange = { granteeAccountId = it },
            label = { Text("Their account ID") },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        )
        // With no category chosen the click returns at once, and the typed ID is kept. Otherwise
        // the text goes to shareCategory exactly as typed. Only the ID field is cleared, so the
        // chosen category stays selected for the next share.
        Button(
            onClick = {
                val category = selectedCategory ?: return@Button
                viewModel.shareCategory(category, granteeAccountId)
                granteeAccountId = ""
            },
            modifier = Modifier.padding(top = 8.dp)
        ) { Text("Share category") }

        Text("Shared by me", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 20.dp))
        // The empty-state text is shown above a Column that then has no rows.
        if (grants.sharedByMe.isEmpty()) {
            Text("Nothing shared yet.", style = MaterialTheme.typography.bodySmall)
        }
        // Plain columns, so the whole screen scrolls as one.
        Column(modifier = Modifier.padding(top = 4.dp)) {
            grants.sharedByMe.forEach { grant ->
                GrantCard(
                    grant = grant,
                    actionLabel = "Revoke",
                    onAction = { viewModel.revoke(grant.id) }
                ) {
                    // The arrow points to the grantee. The incoming list below uses the reverse
                    // arrow with the sharer.
                    Text("-> ${grant.granteeProfileId}", style = MaterialTheme.typography.bodyMedium)
                    Text("Category ${grant.categoryId}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        Text("Shared with me", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 20.dp))
        if (grants.sharedWithMe.isEmpty()) {
            Text("Nothing shared with you yet.", style = MaterialTheme.typography.bodySmall)
        }
        Column(modifier = Modifier.padding(top = 4.dp)) {
            // Incoming grants are removed through the same revoke call as the grants
            // the user made.
            grants.sharedWithMe.forEach { grant ->
                GrantCard(
                    grant = grant,
                    actionLabel = "Remove",
                    onAction = { viewModel.revoke(grant.id) }
                ) {
                    Text("<- ${grant.ownerProfileId}", style = MaterialTheme.typography.bodyMedium)
                    Text("Category ${grant.categoryId}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Draws one grant as a card: the caller's label content on the left and a single outlined button
 * on the right. The button shows actionLabel and runs onAction when pressed.
 */
@Composable
private fun GrantCard(
    grant: ShareGrantDto,
    actionLabel: String,
    onAction: () -> Unit,
    label: @Composable () -> Unit
) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(
            modifier = Modifier.padding(12.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The Column stacks the label's multiple Text lines vertically instead of placing them
            // in the Row.
            Column(Modifier.weight(1f)) { label() }
            OutlinedButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}
