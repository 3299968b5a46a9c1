package com.ralmeria.planner.domain

/** User-facing priority. */
public enum class Priority { LOW, NORMAL, HIGH, URGENT }
