/*
 * For each task title, compares the average estimated and actual durations of completed tasks.
 * When there are enough samples and they disagree enough, it suggests the actual average as the
 * new estimate, listing the most-sampled titles first.
 */
package com.ralmeria.planner.learning

import kotlin.math.abs
import kotlin.math.roundToInt

private const val MIN_SAMPLES = 3
private const val MIN_RELATIVE_DIFFERENCE = 0.20

fun suggestDurationAdjustments(samples: List<CompletedTaskSample>): List<DurationSuggestion> =
    samples.filter { it.estimatedDurationMinutes > 0 }
        .groupBy { it.title }
        .mapNotNull { (title, group) ->
            if (group.size < MIN_SAMPLES) return@mapNotNull null
            val averageEstimate = group.map { it.estimatedDurationMinutes }.average()
            val averageActual = group.map { it.actualDurationMinutes }.average()
            // Needs at least a 20% gap: an estimate of 30 against an actual of 35 differs by about
            // 17%, so there is no suggestion, while an actual of 40 differs by 33%.
            if (averageEstimate <= 0 || abs(averageActual - averageEstimate) / averageEstimate < MIN_RELATIVE_DIFFERENCE)
                null
            else
                DurationSuggestion(title, averageEstimate.roundToInt(), averageActual.roundToInt(), group.size)
        }
        .sortedByDescending { it.sampleCount }
