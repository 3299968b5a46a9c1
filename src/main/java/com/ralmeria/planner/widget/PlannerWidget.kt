/*
 * The home-screen widget: the primary profile's current focus tasks, picked as the Focus screen
 * picks them (active top-level tasks, at most visibleTaskCount), read from the app's repository.
 */
package com.ralmeria.planner.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.layout.Column
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.compose.ui.unit.dp
import com.ralmeria.planner.PlannerApplication
import com.ralmeria.planner.data.repository.PlannerRepository
import kotlinx.coroutines.flow.first

class PlannerWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val titles = focusTaskTitles((context.applicationContext as PlannerApplication).repository)
        provideContent { PlannerWidgetContent(titles) }
    }
}

/** Titles of the focus tasks; empty while there is no profile yet. */
internal suspend fun focusTaskTitles(repository: PlannerRepository): List<String> {
    val profile = repository.observePrimaryProfile().first() ?: return emptyList()
    val limit = repository.observeSettings(profile.id.value).first()?.visibleTaskCount
    val tasks = repository.observeActiveTopLevelTasks(profile.id.value).first()
    return (if (limit == null) tasks else tasks.take(limit)).map { it.title }
}

@Composable
internal fun PlannerWidgetContent(titles: List<String>) {
    Column(GlanceModifier.padding(8.dp)) {
        Text("Focus", style = TextStyle(fontWeight = FontWeight.Bold))
        if (titles.isEmpty()) Text("Nothing on your plate right now.")
        titles.forEach { Text("• $it") }
    }
}
