package com.ralmeria.planner

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.compose
import com.ralmeria.planner.domain.ReminderMode
import com.ralmeria.planner.notifications.NotificationHelper
import com.ralmeria.planner.notifications.ReminderBroadcastReceiver
import com.ralmeria.planner.notifications.ReminderScheduler
import com.ralmeria.planner.notifications.SnoozeReceiver
import com.ralmeria.planner.widget.PlannerWidget
import com.ralmeria.planner.widget.PlannerWidgetReceiver
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetAndNotificationsTest : AppTest() {
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @OptIn(ExperimentalGlanceApi::class)
    @Test fun widgetShowsTheCurrentFocusTasks() {
        (1..4).forEach { addTask("Task $it", createdAt = Clock.System.now() - it.hours) }
        seededProfile()
        val views = runBlocking { PlannerWidget().compose(app) }
        val shown = texts(views.apply(app, FrameLayout(app)))
        assertEquals(listOf("Focus", "• Task 1", "• Task 2", "• Task 3"), shown)
        val receivers = app.packageManager.queryBroadcastReceivers(Intent("android.appwidget.action.APPWIDGET_UPDATE").setPackage(app.packageName), 0)
        assertEquals(PlannerWidgetReceiver::class.java.name, receivers.single().activityInfo.name)
    }

    @Test fun reminderAlarmPostsInTheModesChannelAndSnoozeSetsANewAlarm() {
        val task = addTask("Water plants", due = Clock.System.now() + 1.hours)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        ReminderScheduler.scheduleForTask(app, task, ReminderMode.PERSISTENT, snoozeMinutes = 5)
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(task.dueAt!!.toEpochMilliseconds(), alarm.triggerAtTime)
        val fired = shadowOf(alarm.operation).savedIntent
        ReminderBroadcastReceiver().onReceive(app, fired)
        val posted = notifications.allNotifications.single()
        assertEquals("reminders_persistent", posted.channelId)
        assertEquals("Snooze 5 min", posted.actions.single().title)
        alarms.scheduledAlarms.clear()
        val snooze = shadowOf(posted.actions.single().actionIntent).savedIntent
        assertEquals(SnoozeReceiver::class.java.name, snooze.component!!.className)
        val before = System.currentTimeMillis()
        SnoozeReceiver().onReceive(app, snooze)
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(alarms.nextScheduledAlarm!!.triggerAtTime >= before + 5 * 60_000)
    }

    @Test fun gentleReminderUsesTheGentleChannelAndNothingPostsWithoutPermission() {
        NotificationHelper.showReminder(app, "t1", "Stretch", ReminderMode.GENTLE)
        assertTrue(notifications.allNotifications.isEmpty())
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper.showReminder(app, "t1", "Stretch", ReminderMode.GENTLE)
        assertEquals("reminders_gentle", notifications.allNotifications.single().channelId)
    }

    @Test fun pushNoticePostsOnTheSharedChannelAndOpensMainActivity() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper.showPushNotification(app, "New shared category", "Carol shared Garden")
        val posted = notifications.allNotifications.single()
        assertEquals("shared_items", posted.channelId)
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }
}
