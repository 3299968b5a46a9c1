/*
 * Sets and cancels the AlarmManager alarms that deliver reminders to ReminderBroadcastReceiver. A
 * task's ID, title, mode and snooze length travel as intent extras, and their keys are shared with
 * both receivers. Each alarm is identified by the hash of the task ID. Scheduling, rescheduling by
 * SnoozeReceiver and cancelling all therefore reach the same alarm slot for a task.
 */
package com.ralmeria.planner.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.ralmeria.planner.domain.ReminderMode
import com.ralmeria.planner.domain.Task

object ReminderScheduler {
    private const val EXTRA_TASK_ID = "task_id"
    private const val EXTRA_TASK_TITLE = "task_title"
    private const val EXTRA_REMINDER_MODE = "reminder_mode"
    private const val EXTRA_SNOOZE_MINUTES = "snooze_minutes"

    fun scheduleForTask(
        context: Context,
        task: Task,
        reminderMode: ReminderMode,
        snoozeMinutes: Int = 10,
    ) {
        // A task without a due date gets no alarm.
        val dueAt = task.dueAt ?: return
        scheduleAt(
            context = context,
            taskId = task.id.value,
            title = task.title,
            reminderMode = reminderMode,
            snoozeMinutes = snoozeMinutes,
            triggerAtMillis = dueAt.toEpochMilliseconds(),
        )
    }

    fun scheduleAt(
        context: Context,
        taskId: String,
        title: String,
        reminderMode: ReminderMode,
        snoozeMinutes: Int,
        triggerAtMillis: Long,
    ) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        val intent = Intent(context, ReminderBroadcastReceiver::class.java).apply {
            putExtra(EXTRA_TASK_ID, taskId)
            putExtra(EXTRA_TASK_TITLE, title)
            putExtra(EXTRA_REMINDER_MODE, reminderMode.name)
            putExtra(EXTRA_SNOOZE_MINUTES, snoozeMinutes)
        }

        // Scheduling the same task again yields a matching PendingIntent, so AlarmManager replaces
        // the earlier alarm and FLAG_UPDATE_CURRENT swaps in the new extras.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            taskId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // Exact alarms may be denied from API 31 on; fall back to an inexact one.
        val canUseExact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }

        if (canUseExact) {
            // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device; the
            // allow-while-idle variants still fire during Doze.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent,
            )
        } else {
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent,
            )
        }
    }

    fun cancelForTask(context: Context, taskId: String) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        // Extras can be left out because PendingIntent matching ignores them; the component and
        // the request code are enough to find the alarm set by scheduleAt.
        val intent = Intent(context, ReminderBroadcastReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            taskId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        alarmManager.cancel(pendingIntent)
    }

    /**
     * These accessors let the receivers read the same keys that scheduleAt writes.
     */
    internal fun extraTaskId() = EXTRA_TASK_ID

    internal fun extraTaskTitle() = EXTRA_TASK_TITLE

    internal fun extraReminderMode() = EXTRA_REMINDER_MODE

    internal fun extraSnoozeMinutes() = EXTRA_SNOOZE_MINUTES
}
