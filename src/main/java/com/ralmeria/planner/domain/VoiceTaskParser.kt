/*
 * Parses a spoken reminder into a ParsedTask. It reads the first weekday name, an "at H[:MM]
 * [am|pm]" time and a number-plus-unit duration from the lowercased text, then strips those pieces
 * and "remind me to" from the original to leave the title.
 */
package com.ralmeria.planner.domain

/**
 * Lightweight deterministic voice parser.
 */
object VoiceTaskParser {
    data class ParsedTask(
        val title: String,
        val dayOfWeek: Int?,
        val hour: Int?,
        val minute: Int?,
        val estimatedDurationMinutes: Int?
    )

    fun parse(transcript: String): ParsedTask {
        val lower = transcript.lowercase()
        /**
         * Map order decides ties, so "friday or monday" yields 1.
         */
        val day = dayNames.entries.firstOrNull { lower.contains(it.key) }?.value
        val time = timeRegex.find(lower)
        val hour = time?.groupValues?.get(1)?.toInt()
        val minute = time?.let { it.groupValues[2].toIntOrNull() ?: 0 }
        /**
         * Converts to 24-hour time: "at 3:30 pm" gives hour 15 and minute 30, and "at 12 am" gives
         * 0. Without am or pm the hour stays as spoken.
         */
        val arithmeticHour = if (time?.groupValues?.get(3) == "pm" && hour != null && hour < 12) hour + 12 else if (time?.groupValues?.get(3) == "am" && hour == 12) 0 else hour
        val duration = durationRegex.find(lower)?.let {
            val value = it.groupValues[1].toInt()
            val unit = it.groupValues[2]
            // Hours become minutes, so "2 hours" gives 120 and "45 min" gives 45.
            if (unit.startsWith("hour") || unit == "hr") value * 60 else value
        }
        val title = transcript
            .replace(Regex("(?i)remind me( to)?"), "")
            .replace(timeRegex, "")
            .replace(durationRegex, "")
            .let { dayNames.keys.fold(it) { acc, dayName -> acc.replace(Regex("(?i)$dayName"), "") } }
            .replace(Regex("\\s{2,}"), " ")
            .trim()
            .trim(',')
            .trim()
            .replace(Regex("(?i)^to\\s+"), "")
            .trim()
        /**
         * Falls back to the trimmed transcript when stripping leaves nothing.
         */
        return ParsedTask(title.ifBlank { transcript.trim() }, day, arithmeticHour, minute, duration)
    }

    private val dayNames = mapOf(
        "monday" to 1, "tuesday" to 2, "wednesday" to 3, "thursday" to 4,
        "friday" to 5, "saturday" to 6, "sunday" to 7
    )
    private val timeRegex = Regex("\\bat\\s+(\\d{1,2})(?::(\\d{2}))?\\s*(am|pm)?\\b", RegexOption.IGNORE_CASE)
    private val durationRegex = Regex("(\\d+)\\s*(minutes|minute|min|hours|hour|hr)", RegexOption.IGNORE_CASE)
}
