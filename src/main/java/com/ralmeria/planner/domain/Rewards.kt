/*
 * Awards completion points by effort: HIGH earns 3, MEDIUM earns 2, and any other effort,
 * including null, earns 1.
 */
package com.ralmeria.planner.domain

fun Effort?.pointsForCompleting(): Int =
    when (this) {
        Effort.HIGH -> 3
        Effort.MEDIUM -> 2
        else -> 1
    }
