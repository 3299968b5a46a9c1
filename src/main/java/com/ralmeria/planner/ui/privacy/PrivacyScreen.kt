/*
 * Shows the privacy settings page: an analytics opt-in switch, a dialog listing what data is
 * collected, a JSON export of the user's data, and account deletion behind a confirmation dialog.
 * The switch value belongs to the caller and only comes back in as analyticsOptIn. The export and
 * deletion work run through PrivacyViewModel, and this screen only shows their outcome. Three
 * remembered states drive the page: the status message and the two dialog flags. Those flags make
 * the dialogs appear after the Column.
 */
package com.ralmeria.planner.ui.privacy

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Privacy settings with data export and account deletion. */
@Composable
fun PrivacyScreen(
    viewModel: PrivacyViewModel,
    /** Whether the user opted in to anonymous usage analytics. */
    analyticsOptIn: Boolean,
    onAnalyticsOptInChanged: (Boolean) -> Unit,
    onAccountDeleted: () -> Unit,
) {
    val context = LocalContext.current
    // Holds the outcome of the last export; while it is null, the status Text at the bottom of the
    // Column is not shown.
    var message by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var showPolicy by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Privacy", style = MaterialTheme.typography.headlineMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Share anonymous usage data to help improve the app",
                modifier = Modifier.weight(1f),
            )
            // Controlled switch: it shows only the analyticsOptIn value passed in, so a tap has no
            // visible effect until the caller updates that value.
            Switch(checked = analyticsOptIn, onCheckedChange = onAnalyticsOptInChanged)
        }
        Text(
            "Off by default. The app works exactly the same either way.",
            style = MaterialTheme.typography.bodySmall,
        )
        OutlinedButton(onClick = { showPolicy = true }) { Text("What we collect") }

        // exportData hands back the exported JSON string, and the MediaStore write plus the status
        // message update happen inside that callback.
        Button(onClick = {
            viewModel.exportData { json ->
                val values = ContentValues().apply {
                    // Putting the current epoch milliseconds in the name gives each export its own
                    // file instead of reusing one name.
                    put(MediaStore.Files.FileColumns.DISPLAY_NAME, "planner-export-${System.currentTimeMillis()}.json")
                    put(MediaStore.Files.FileColumns.MIME_TYPE, "application/json")
                    // RELATIVE_PATH is only set from API level Q upward, so the Documents folder
                    // placement applies there; older versions leave the location to the provider's
                    // default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
                    }
                }
                // insert returns null when the provider creates no entry, and that null is what
                // selects the "Export failed." message below.
                val uri = context.contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
                if (uri != null) {
                    // The stream is closed by use after the bytes are written; if openOutputStream
                    // returns null, nothing is written.
                    context.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) }
                }
                message = if (uri != null) "Exported to Documents." else "Export failed."
            }
        }) { Text("Export my data (JSON)") }

        OutlinedButton(onClick = { confirmDelete = true }) { Text("Delete my account…") }

        message?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }

    // Shown after "What we collect" is tapped; both dismissing the dialog and pressing OK clear
    // the flag.
    if (showPolicy) {
        AlertDialog(
            onDismissRequest = { showPolicy = false },
            confirmButton = { Button(onClick = { showPolicy = false }) { Text("OK") } },
            title = { Text("What we collect") },
            text = {
                Text(
                    "Nothing leaves the device unless you turn on a feature that sends it:\n\n" +
                        "• On-device only: notes, schedule, deadlines, your name and date of birth.\n" +
                        "• Token: a sign-in token for ingest and a Workspace member token, stored encrypted.\n" +
                        "• Ingest sends: compact window snapshots, summaries, your question, and context " +
                        "from the last five days by default. Larger catch-up ranges are chosen by you in settings.\n" +
                        "• Workspace sends: your chosen group tasks, title, and deadline; your beRealnoon queue/recaps if carrier permission is granted; and your shadow invite’s text.\n" +
                        "• VAPI sends: only what is on the call.\n" +
                        "• Optional analytics: anonymous usage events, and only if you opt in (off by default).\n\n" +
                        "Export or delete everything any time from this page.",
                )
            },
        )
    }

    // Deletion only starts from this dialog's Delete button. That button closes the dialog first
    // and then passes onAccountDeleted to the view model, which decides when to invoke it.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                Button(onClick = {
                    confirmDelete = false
                    viewModel.deleteEverything(onAccountDeleted)
                }) { Text("Delete") }
            },
            dismissButton = {
                OutlinedButton(onClick = { confirmDelete = false }) { Text("Cancel") }
            },
            title = { Text("Delete your account?") },
            text = { Text("This wipes this device's store and the signed-in account, then returns you to onboarding. It can't be undone.") },
        )
    }
}
