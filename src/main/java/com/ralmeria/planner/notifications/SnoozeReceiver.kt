/*
 * Handles the Snooze action: it clears the shown reminder and schedules a fresh alarm for the same
 * task. When that alarm fires, the same reminder with the same snooze length returns, so a
 * reminder can be snoozed again and again.
 */
package com.ralmeria.planner.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.ralmeria.planner.domain.ReminderMode
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock

class SnoozeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Missing values get the same defaults ReminderBroadcastReceiver uses.
        val taskId = intent.getStringExtra(ReminderScheduler.extraTaskId()) ?: return
        val title = intent.getStringExtra(ReminderScheduler.extraTaskTitle()) ?: "Task"
        val mode = intent.getStringExtra(ReminderScheduler.extraReminderMode())
            ?.let { raw -> runCatching { ReminderMode.valueOf(raw) }.getOrNull() }
            ?: ReminderMode.NORMAL
        val snoozeMinutes = intent.getIntExtra(ReminderScheduler.extraSnoozeMinutes(), 10)

        // This is the same ID showReminder posted under, which removes even an ongoing persistent
        // reminder.
        NotificationManagerCompat.from(context).cancel(taskId.hashCode())

        // With the default 10 minutes, the trigger is now plus 600,000 ms.
        val newTrigger = Clock.System.now()
            .plus(snoozeMinutes.toDuration(DurationUnit.MINUTES))
            .toEpochMilliseconds()

        ReminderScheduler.scheduleAt(
            context = context,
            taskId = taskId,
            title = title,
            reminderMode = mode,
            snoozeMinutes = snoozeMinutes,
            triggerAtMillis = newTrigger,
        )
    }
}
