package com.ralmeria.planner.domain

/**
 * Estimated effort for a task.
 */
public enum class Effort { LOW, MEDIUM, HIGH }
