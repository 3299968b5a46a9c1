/*
 * Shows one date range's plan as a Compose screen driven by the uiState flow of PlanningViewModel.
 * The screen subscribes to the range through observeRange whenever its bounds change. It then
 * draws a header of actions (optional PDF export, Add Event, Generate), cards for an auto edit
 * that has already been applied and for a pending preview, and finally the block list or an
 * empty-state hint. Each button calls back into the view model, whose new uiState then recomposes
 * the screen. BlockRow formats each block's times in the device's default time zone.
 */
package com.ralmeria.planner.ui.planning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.domain.BlockKind
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.pdf.WeeklyPdfExporter
import com.ralmeria.planner.scheduler.ScheduleExplanation
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Simple planner body for a range of dates: shows the schedule blocks for the
 * range plus a Generate button that runs the auto-scheduler.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlanningScreen(
    viewModel: PlanningViewModel,
    title: String,
    rangeStart: Instant,
    rangeEnd: Instant,
    showPdfExport: Boolean = false,
    onAddFixedEvent: () -> Unit = {},
) {
    // Delegated reads call the State's current value, so the click lambdas below see the blocks
    // present at click time, not at composition time.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Held with remember, so it survives recomposition but is reset when the composable leaves the
    // tree; null hides the message line.
    var exportMessage by remember { mutableStateOf<String?>(null) }

    // Keyed on both bounds, so the effect restarts only when either bound changes and its previous
    // coroutine is cancelled; recompositions with the same range do not call observeRange again.
    LaunchedEffect(rangeStart, rangeEnd) { viewModel.observeRange(rangeStart, rangeEnd) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // The buttons wrap below the title, and onto a second line, when the screen is narrow.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            FlowRow {
                if (showPdfExport) {
                    // The export runs inside the click handler with the blocks shown at that
                    // moment, and a null URI is reported as a failure.
                    OutlinedButton(
                        onClick = {
                            val uri = WeeklyPdfExporter.export(context, title, uiState.blocks)
                            exportMessage = if (uri != null) "Saved to Documents." else "Export failed."
                        },
                        modifier = Modifier.padding(end = 8.dp),
                    ) { Text("Export PDF") }
                }
                OutlinedButton(
                    onClick = onAddFixedEvent,
                    modifier = Modifier.padding(end = 8.dp),
                ) { Text("Add Event") }
                Button(onClick = { viewModel.generate(rangeStart, rangeEnd) }) { Text("Generate") }
            }
        }
        // Only the export click sets this message, so it stays visible until the next export
        // replaces it.
        exportMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

        // Confirmation of an auto-scheduling action -- the edit has already
        // been applied; Undo reverts it.
        uiState.lastAutoApply?.let { applied ->
            Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                // Undo hands the revert to the view model; this card disappears once lastAutoApply
                // becomes null again.
                Row(Modifier.padding(12.dp).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Schedule updated automatically.", Modifier.weight(1f))
                    OutlinedButton(onClick = { viewModel.undoLastAutoApply() }) { Text("Undo") }
                }
            }
        }

        // A pending "What would that look like?" candidate; it only takes
        // effect once approved.
        uiState.pendingPreview?.let { preview ->
            Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Column(Modifier.padding(12.dp)) {
                    Text("Proposed changes", style = MaterialTheme.typography.titleMedium)
                    // Only FLEXIBLE blocks count as placed tasks, so other kinds in the proposal
                    // do not raise the number. For example, 3 flexible blocks, 2 other blocks and
                    // 1 CouldNotFit explanation read "3 tasks placed, 1 couldn't fit."
                    val placed = preview.proposedBlocks.count { it.kind == BlockKind.FLEXIBLE }
                    val unfit = preview.explanations.count { it is ScheduleExplanation.CouldNotFit }
                    Text(
                        "What would that look like? $placed tasks placed, $unfit couldn't fit.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Row(Modifier.padding(top = 8.dp)) {
                        // Apply and Dismiss both resolve the preview in the view model; nothing is
                        // committed until Apply is pressed.
                        Button(onClick = { viewModel.approvePendingPreview() }) { Text("Apply") }
                        OutlinedButton(onClick = { viewModel.discardPendingPreview() }, modifier = Modifier.padding(start = 8.dp)) { Text("Dismiss") }
                    }
                }
            }
        }

        // The empty-state hint and the list are mutually exclusive, and the preview cards above
        // show in either case.
        if (uiState.blocks.isEmpty()) {
            Text(
                "Nothing scheduled yet -- tap Generate to build a plan from your tasks.",
                modifier = Modifier.padding(top = 16.dp),
                style = MaterialTheme.typography.bodyLarge,
            )
        } else {
            LazyColumn(modifier = Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keying by id keeps each row's identity when blocks reorder; LazyColumn requires
                // these keys to be unique within the list.
                items(uiState.blocks, key = { it.id }) { block -> BlockRow(block) }
            }
        }
    }
}

/**
 * Renders one block as a card, with its local time range on the left and its title on the right.
 */
@Composable
private fun BlockRow(block: ScheduleBlock) {
    // The zone is read on every composition, so the Instants are always shown in the device's
    // current default zone.
    val tz = TimeZone.currentSystemDefault()
    val start = block.startAt.toLocalDateTime(tz)
    val end = block.endAt.toLocalDateTime(tz)
    Card {
        Row(modifier = Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only the start carries month/day, so 9:05 to 10:30 renders as "M/D 09:05 - 10:30",
            // and a block ending after midnight shows just its end clock time.
            val timeText =
                "${start.monthNumber}/${start.dayOfMonth} " +
                    "${start.hour.toString().padStart(2, '0')}:${start.minute.toString().padStart(2, '0')} - " +
                    "${end.hour.toString().padStart(2, '0')}:${end.minute.toString().padStart(2, '0')}"
            Text(timeText, modifier = Modifier.padding(end = 12.dp), style = MaterialTheme.typography.bodySmall)
            Text(block.title, style = MaterialTheme.typography.bodyLarge)
        }
    }
}
