/*
 * Breaks a task into subtasks worked out from the task itself: the lines of its notes when there
 * are several, else the parts of its title joined by commas, "and" or "then", else its estimate cut
 * into work sessions of at most 25 minutes. Each step is stored as a subtask of the task.
 */
package com.ralmeria.planner.domain

import com.ralmeria.planner.data.repository.PlannerRepository
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.datetime.Instant

object TaskDecomposer {
    private const val SESSION_MINUTES = 25

    /** Creates the steps of [task] as its subtasks and returns their titles. */
    suspend fun decompose(task: Task, repository: PlannerRepository, now: Instant): List<String> {
        val steps = steps(task)
        // Each step is a millisecond later than the one before, so they list in order.
        steps.forEachIndexed { i, title -> repository.createSubtask(task.id, title, now + i.milliseconds) }
        return steps
    }

    fun steps(task: Task): List<String> {
        val fromNotes = task.notes.orEmpty().lines()
            .map { it.trim().trimStart('-', '*', '•').trim() }
            .filter { it.isNotBlank() }
        if (fromNotes.size > 1) return fromNotes
        val fromTitle = task.title.split(Regex("""\s*(?:,|;|\band then\b|\bthen\b|\band\b)\s*""", RegexOption.IGNORE_CASE))
            .map { it.trim() }
            .filter { it.isNotBlank() }
        if (fromTitle.size > 1) return fromTitle.map { it.replaceFirstChar(Char::uppercase) }
        val sessions = ((task.estimatedDurationMinutes ?: SESSION_MINUTES) + SESSION_MINUTES - 1) / SESSION_MINUTES
        if (sessions <= 1) return listOf("Get ready for ${task.title}", "Do ${task.title}", "Wrap up ${task.title}")
        return (1..sessions).map { "${task.title}: session $it of $sessions" }
    }
}
