package com.ralmeria.planner

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.domain.Profile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The application Robolectric started from the manifest, with its repository. */
val app: PlannerApplication get() = ApplicationProvider.getApplicationContext()

/** Robolectric keeps statics between tests: drop the database singleton so each test gets its own file. */
fun resetDatabase() {
    val field = PlannerDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as PlannerDatabase?)?.close()
    field.set(null, null)
}

/** Waits for PlannerApplication to seed the profile "Me" and its settings. */
fun seededProfile(): Profile {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        val profile = runBlocking { app.repository.observePrimaryProfile().first() }
        if (profile != null && runBlocking { app.repository.observeSettings(profile.id.value).first() } != null) return profile
        Thread.sleep(20)
    }
    error("no profile was seeded")
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

fun SemanticsNodeInteractionsProvider.hasNode(text: String) =
    onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
