/*
 * Turns a fired reminder alarm back into a notification by reading the extras that
 * ReminderScheduler packed and passing them to NotificationHelper.showReminder.
 */
package com.ralmeria.planner.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralmeria.planner.domain.ReminderMode

class ReminderBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without a task ID is dropped, and a missing title becomes "Task".
        val taskId = intent.getStringExtra(ReminderScheduler.extraTaskId()) ?: return
        val title = intent.getStringExtra(ReminderScheduler.extraTaskTitle()) ?: "Task"
        // A missing or unknown mode name (valueOf throws, runCatching yields null) falls back to
        // NORMAL.
        val mode = intent.getStringExtra(ReminderScheduler.extraReminderMode())
            ?.let { raw -> runCatching { ReminderMode.valueOf(raw) }.getOrNull() }
            ?: ReminderMode.NORMAL
        val snoozeMinutes = intent.getIntExtra(ReminderScheduler.extraSnoozeMinutes(), 10)

        NotificationHelper.showReminder(
            context = context,
            taskId = taskId,
            title = title,
            reminderMode = mode,
            snoozeMinutes = snoozeMinutes,
        )
    }
}
