/*
 * Checks schedule generation under each ScheduleChangeMode, as well as the planning view model's
 * range observation and the week PDF export. open seeds two tasks with 60 and 30 minute estimates,
 * then shows the chosen tab. With ASK_ME and NEVER, Generate only previews a schedule; with
 * AUTOMATIC, it stores the blocks at once. The tests read stored blocks through blocks(), so what
 * is on screen and what is in the database are checked separately.
 */
package com.ralmeria.planner

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.domain.BlockKind
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.domain.ScheduleChangeMode
import com.ralmeria.planner.ui.planning.PlanningViewModel
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PlanningTest : AppTest() {
    private fun blocks() = runBlocking {
        // The range 0 to Long.MAX_VALUE takes in every block of the profile, whatever its time.
        repository.getBlocksInRange(profileId, 0, Long.MAX_VALUE)
    }

    private fun open(mode: ScheduleChangeMode, tab: String = "Day") {
        addTask("Write essay", estimate = 60)
        addTask("Tidy desk", estimate = 30)
        // The capacity check-in is turned off so its prompt does not cover the planning tab.
        skipOnboarding { it.copy(capacityCheckinEnabled = false, scheduleChangeMode = mode) }
        tab(tab)
        compose.waitForText("Generate")
    }

    @Test fun askMeShowsAPreviewThatApplyStores() {
        open(ScheduleChangeMode.ASK_ME)
        click("Generate")
        compose.waitForText("What would that look like? 2 tasks placed, 0 couldn't fit.")
        // In ASK_ME mode the preview stores nothing; only Apply writes the two blocks.
        assertTrue(blocks().isEmpty())
        click("Apply")
        eventually { blocks().size == 2 }
        compose.waitForText("Write essay")
    }

    @Test fun neverOnlyPreviewsAndDismissStoresNothing() {
        open(ScheduleChangeMode.NEVER)
        click("Generate")
        click("Dismiss")
        // NEVER mode still allows a preview, but dismissing it leaves the database empty.
        eventually { !compose.hasNode("Proposed changes") }
        assertTrue(blocks().isEmpty())
    }

    @Test fun automaticAppliesAndUndoRestores() {
        open(ScheduleChangeMode.AUTOMATIC)
        click("Generate")
        compose.waitForText("Schedule updated automatically.")
        eventually { blocks().size == 2 }
        // Undo removes the automatically stored blocks again.
        click("Undo")
        eventually { blocks().isEmpty() }
    }

    @Test fun fixedEventIsStoredShownAndKeptByGenerate() {
        open(ScheduleChangeMode.AUTOMATIC)
        click("Add Event")
        val day = Clock.System.todayIn(TimeZone.currentSystemDefault())
        compose.onNode(hasSetTextAction() and hasText("Event title")).performTextReplacement("Dentist")
        compose.onNode(hasSetTextAction() and hasText("Start (YYYY-MM-DD HH:MM)")).performTextReplacement("$day 09:00")
        compose.onNode(hasSetTextAction() and hasText("End (YYYY-MM-DD HH:MM)")).performTextReplacement("$day 10:00")
        click("Save event")
        compose.waitForText("Dentist")
        val event = blocks().single()
        assertEquals(BlockKind.FIXED, event.kind)
        // A hand-made event is stored as a FIXED block marked as a manual override.
        assertTrue(event.isManualOverride)
        click("Generate")
        // The first Generate adds the two task blocks next to the event.
        eventually { blocks().size == 3 }
        click("Generate")
        compose.waitForText("Schedule updated automatically.")
        // A second Generate keeps the count at 3 instead of adding more, and the event block stays
        // equal in every field.
        eventually { blocks().size == 3 && event in blocks() }
    }

    @Test fun observingANewRangeStopsTheOldRangesUpdates() {
        // The view model gets its own ViewModelStore and factory, with no screen involved.
        val viewModel = ViewModelProvider(ViewModelStore(), PlanningViewModel.factory(repository, profileId))[PlanningViewModel::class.java]
        val monday = Instant.parse("2026-12-14T00:00:00Z")
        fun add(id: String, start: Instant) = runBlocking { repository.addManualFixedBlock(ScheduleBlock(id, profile.id, null, id, start, start + 1.hours, BlockKind.FIXED, true)) }
        add("monday", monday)
        add("tuesday", monday + 24.hours)
        val shown = mutableListOf<List<String>>()
        // The Unconfined collector records every emitted block list in order, so stale emissions
        // stay visible in shown.
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { viewModel.uiState.collect { state -> shown += state.blocks.map { it.id } } }
        viewModel.observeRange(monday, monday + 24.hours)
        eventually { shown.last() == listOf("monday") }
        viewModel.observeRange(monday + 24.hours, monday + 48.hours)
        eventually { shown.last() == listOf("tuesday") }
        // The number of lists recorded up to the switch; everything after this index must come
        // from the Tuesday range only.
        val switched = shown.size
        add("monday later", monday + 2.hours)
        add("tuesday later", monday + 26.hours)
        eventually { listOf("tuesday", "tuesday later") in shown }
        // The pause gives any leftover Monday subscription time to emit before the check that none
        // did.
        Thread.sleep(300)
        compose.waitForIdle()
        watcher.cancel()
        assertEquals(listOf("tuesday", "tuesday later"), viewModel.uiState.value.blocks.map { it.id })
        // A block added to Monday after the switch must not appear in any later emission.
        assertTrue(shown.toString(), shown.drop(switched).none { it.any { id -> id.startsWith("monday") } })
    }

    /**
     * ShadowPdfDocument replaces PdfDocument, so the saved file holds the shadow's fixed text
     * instead of a rendered PDF.
     */
    @Test @Config(shadows = [ShadowPdfDocument::class])
    fun weekExportsThePdfToDocuments() {
        val media = FakeMediaStore.install()
        open(ScheduleChangeMode.AUTOMATIC, tab = "Week")
        click("Generate")
        eventually { blocks().size == 2 }
        click("Export PDF")
        compose.waitForText("Saved to Documents.")
        assertTrue(media.names.single().endsWith(".pdf@Documents"))
        // The file must match the shadow's output for a single page.
        assertEquals("%PDF-1.4\n% pages: 1\n%%EOF\n", media.dir.listFiles()!!.single().readText())
    }
}
