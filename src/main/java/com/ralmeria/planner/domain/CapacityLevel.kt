package com.ralmeria.planner.domain

/** The three-level capacity signal. */
enum class CapacityLevel { LOW, OKAY, GOOD }
