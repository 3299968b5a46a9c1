package com.ralmeria.planner.domain

/** How strongly celebrations are shown. */
public enum class CelebrationIntensity { OFF, SUBTLE, ENCOURAGING, CELEBRATORY }
