/*
 * Tests the home-screen widget and the reminder and push notifications under Robolectric, reading
 * alarms and posted notifications through shadows of the system services. Before each test,
 * androidx.startup's provider is set up so WorkManager starts as on a device. After each test, all
 * work is cancelled and the WorkManager and startup singletons are cleared by reflection. The
 * widget test sends an update broadcast and advances the main looper until Glance has drawn. The
 * notification tests deliver the intents saved by the shadows straight to the receivers.
 */
package com.ralmeria.planner

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.ralmeria.planner.domain.ReminderMode
import com.ralmeria.planner.notifications.NotificationHelper
import com.ralmeria.planner.notifications.ReminderBroadcastReceiver
import com.ralmeria.planner.notifications.ReminderScheduler
import com.ralmeria.planner.notifications.SnoozeReceiver
import com.ralmeria.planner.widget.PlannerWidgetReceiver
import kotlin.time.Duration.Companion.hours
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WidgetAndNotificationsTest : AppTest() {
    /**
     * Both are getters, so each use fetches the shadow of the current application's service again.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Collects the text of every TextView in depth-first child order. A group holding "Focus" and
     * then a nested group holding "• Task 1" yields ["Focus", "• Task 1"]; any other kind of view
     * adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Robolectric installs no content provider from the manifest: start androidx.startup's as a device does. */
    @Before fun startWorkManager() {
        // The authority is the package name followed by ".androidx-startup", the one
        // androidx.startup's provider uses.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /** WorkManager's and androidx.startup's singletons outlive this test's application: stop the work, forget both. */
    @After fun dropWorkManager() {
        WorkManager.getInstance(app).cancelAllWork()
        // Sets a private static field to null. getDeclaredField throws if the class has no field
        // with that name.
        fun clear(type: Class<*>, field: String) = type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        clear(WorkManagerImpl::class.java, "sDelegatedInstance")
        clear(WorkManagerImpl::class.java, "sDefaultInstance")
        clear(AppInitializer::class.java, "sInstance")
    }

    /**
     * Each placed widget binds its id to the receiver, registers provider info for it and
     * broadcasts an update for that id alone. The test then returns every text the shadow has
     * drawn for it.
     */
    @Test fun widgetUpdateBroadcastDrawsTheCurrentFocusTasks() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val provider = ComponentName(app, PlannerWidgetReceiver::class.java)
        fun place(widgetId: Int): List<String> {
            widgets.bindAppWidgetId(widgetId, provider)
            widgets.putWidgetInfo(widgetId, AppWidgetProviderInfo().also { it.provider = provider })
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
            // Glance paces its frames with delays on the main thread: let the device's clock run.
            eventually {
                // Each round advances the main looper's clock by 200 ms before looking at the
                // drawn view again.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
                // The view can still be null before the first draw; the ?.let with == true treats
                // that case as not drawn yet.
                widgets.getViewFor(widgetId)?.let { "Focus" in texts(it) } == true
            }
            return texts(widgets.getViewFor(widgetId))
        }
        // Waits for the seeded profile before the first widget is placed.
        seededProfile()
        assertEquals(listOf("Focus", "Nothing on your plate right now."), place(1))
        (1..4).forEach { addTask("Task $it", createdAt = Clock.System.now() - it.hours) }
        // The four tasks were created one to four hours ago. The new widget id 2 is drawn fresh,
        // and it lists only Task 1 to Task 3, each behind a bullet.
        assertEquals(listOf("Focus", "• Task 1", "• Task 2", "• Task 3"), place(2))
    }

    /**
     * Traces a persistent reminder from start to end. The alarm is set at the due time, and firing
     * it posts on the persistent channel with a five-minute snooze action. Tapping snooze removes
     * the notification and sets a later alarm.
     */
    @Test fun reminderAlarmPostsInTheModesChannelAndSnoozeSetsANewAlarm() {
        val task = addTask("Water plants", due = Clock.System.now() + 1.hours)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        ReminderScheduler.scheduleForTask(app, task, ReminderMode.PERSISTENT, snoozeMinutes = 5)
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(task.dueAt!!.toEpochMilliseconds(), alarm.triggerAtTime)
        // The shadow saved the intent behind the alarm's PendingIntent, and the test hands it
        // straight to the receiver.
        val fired = shadowOf(alarm.operation).savedIntent
        ReminderBroadcastReceiver().onReceive(app, fired)
        val posted = notifications.allNotifications.single()
        assertEquals("reminders_persistent", posted.channelId)
        assertEquals("Snooze 5 min", posted.actions.single().title)
        // The alarm list is cleared, so the next alarm found afterwards can only come from the
        // snooze.
        alarms.scheduledAlarms.clear()
        val snooze = shadowOf(posted.actions.single().actionIntent).savedIntent
        assertEquals(SnoozeReceiver::class.java.name, snooze.component!!.className)
        // The start time is taken before onReceive, so the lower bound holds however long the
        // receiver takes: 5 × 60,000 ms is 300,000 ms past it.
        val before = System.currentTimeMillis()
        SnoozeReceiver().onReceive(app, snooze)
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(alarms.nextScheduledAlarm!!.triggerAtTime >= before + 5 * 60_000)
    }

    /**
     * Without the notification permission nothing is posted; once it is granted, the same call
     * posts on the gentle channel.
     */
    @Test fun gentleReminderUsesTheGentleChannelAndNothingPostsWithoutPermission() {
        NotificationHelper.showReminder(app, "t1", "Stretch", ReminderMode.GENTLE)
        assertTrue(notifications.allNotifications.isEmpty())
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper.showReminder(app, "t1", "Stretch", ReminderMode.GENTLE)
        assertEquals("reminders_gentle", notifications.allNotifications.single().channelId)
    }

    /**
     * A push notice goes to the shared-items channel, and its content intent opens MainActivity.
     */
    @Test fun pushNoticePostsOnTheSharedChannelAndOpensMainActivity() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper.showPushNotification(app, "New shared category", "Carol shared Garden")
        val posted = notifications.allNotifications.single()
        assertEquals("shared_items", posted.channelId)
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }
}
