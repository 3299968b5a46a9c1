/*
 * Builds and posts the app's notifications: task reminders and plain pushes about shared items.
 * Every post first registers four channels. Reminders pick their channel from the ReminderMode,
 * while pushes always use the shared-items channel. Both paths add a tap intent that reopens
 * MainActivity, and both skip posting when the notification permission is missing. Reminders are
 * posted under the hash of the task ID, which is the ID SnoozeReceiver cancels, and carry a Snooze
 * action that hands the task's data to SnoozeReceiver.
 */
package com.ralmeria.planner.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.ralmeria.planner.MainActivity
import com.ralmeria.planner.domain.ReminderMode

object NotificationHelper {
    /**
     * The importance and vibration set for each ID only take effect when a channel with that ID is
     * first created on a device.
     */
    private const val CHANNEL_GENTLE = "reminders_gentle"
    private const val CHANNEL_NORMAL = "reminders_normal"
    private const val CHANNEL_PERSISTENT = "reminders_persistent"
    private const val CHANNEL_SHARED = "shared_items"

    /**
     * Registering an existing ID adds no duplicate, which is why both show methods call this
     * before every post; it returns silently when the NotificationManager service is unavailable.
     */
    fun ensureChannels(context: Context) {
        val manager = context.getSystemService(android.app.NotificationManager::class.java) ?: return

        val gentle = NotificationChannel(
            CHANNEL_GENTLE,
            "Gentle reminders",
            android.app.NotificationManager.IMPORTANCE_LOW,
        ).apply { enableVibration(false) }

        val normal = NotificationChannel(
            CHANNEL_NORMAL,
            "Reminders",
            android.app.NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { enableVibration(true) }

        val persistent = NotificationChannel(
            CHANNEL_PERSISTENT,
            "Persistent reminders",
            android.app.NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            enableVibration(true)
            setBypassDnd(false)
        }

        val shared = NotificationChannel(
            CHANNEL_SHARED,
            "Shared items",
            android.app.NotificationManager.IMPORTANCE_DEFAULT,
        )

        manager.createNotificationChannel(gentle)
        manager.createNotificationChannel(normal)
        manager.createNotificationChannel(persistent)
        manager.createNotificationChannel(shared)
    }

    fun showPushNotification(
        context: Context,
        title: String,
        body: String,
    ) {
        ensureChannels(context)

        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
            // reuses an existing MainActivity instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The request code comes from the title, so pushes with the same title share one
        // PendingIntent.
        val openAppPendingIntent = PendingIntent.getActivity(
            context,
            title.hashCode(),
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val baseBuilder = NotificationCompat.Builder(context, CHANNEL_SHARED)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(openAppPendingIntent)
            .setAutoCancel(true)

        // Posting needs the runtime permission from API 33 on.
        if (
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED &&
            Build.VERSION.SDK_INT >= 33
        ) {
            return
        }

        // The ID is the hash of title plus body, so an identical push replaces the earlier one
        // instead of adding a second.
        NotificationManagerCompat.from(context).notify((title + body).hashCode(), baseBuilder.build())
    }

    fun showReminder(
        context: Context,
        taskId: String,
        title: String,
        reminderMode: ReminderMode,
        snoozeMinutes: Int = 10,
    ) {
        ensureChannels(context)

        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Taking the request code from the task ID gives each task one tap intent.
        val openAppPendingIntent = PendingIntent.getActivity(
            context,
            taskId.hashCode(),
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // These are the same extras the alarm carries, under ReminderScheduler's keys, so
        // SnoozeReceiver can schedule an identical reminder again.
        val snoozeIntent = Intent(context, SnoozeReceiver::class.java).apply {
            putExtra(ReminderScheduler.extraTaskId(), taskId)
            putExtra(ReminderScheduler.extraTaskTitle(), title)
            putExtra(ReminderScheduler.extraReminderMode(), reminderMode.name)
            putExtra(ReminderScheduler.extraSnoozeMinutes(), snoozeMinutes)
        }
        // Offset keeps the snooze request code apart from the content intent's.
        val snoozePendingIntent = PendingIntent.getBroadcast(
            context,
            taskId.hashCode() + 1,
            snoozeIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // CUSTOM has no channel of its own and is shown like NORMAL.
        val channelId = when (reminderMode) {
            ReminderMode.GENTLE -> CHANNEL_GENTLE
            ReminderMode.NORMAL, ReminderMode.CUSTOM -> CHANNEL_NORMAL
            ReminderMode.PERSISTENT -> CHANNEL_PERSISTENT
        }

        // A persistent reminder is ongoing and stays after a tap until snoozed; other modes clear
        // when tapped.
        val baseBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Time for: $title")
            .setContentText("Tap to open your Focus view.")
            .setContentIntent(openAppPendingIntent)
            .setAutoCancel(reminderMode != ReminderMode.PERSISTENT)
            .setOngoing(reminderMode == ReminderMode.PERSISTENT)

        // Priority only matters below API 26, where there are no channels, and mirrors the channel
        // importance; NORMAL and CUSTOM keep the default.
        if (reminderMode == ReminderMode.PERSISTENT) {
            baseBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
        } else if (reminderMode == ReminderMode.GENTLE) {
            baseBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
        }

        baseBuilder.addAction(
            0,
            "Snooze ${snoozeMinutes} min",
            snoozePendingIntent,
        )

        // The tap intent doubles as the full-screen intent, so the system may open MainActivity
        // directly instead of only showing a heads-up alert.
        if (reminderMode == ReminderMode.PERSISTENT) {
            baseBuilder.setFullScreenIntent(openAppPendingIntent, true)
        }

        // Posting needs the runtime permission from API 33 on.
        if (
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED &&
            Build.VERSION.SDK_INT >= 33
        ) {
            return
        }

        // Posting under the task ID's hash replaces any reminder already shown for that task.
        NotificationManagerCompat.from(context).notify(taskId.hashCode(), baseBuilder.build())
    }
}
