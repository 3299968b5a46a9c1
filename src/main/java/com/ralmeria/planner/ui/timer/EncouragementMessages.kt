/*
 * Holds the encouragement messages that TimerViewModel shows in turn while timing.
 */
package com.ralmeria.planner.ui.timer

internal val ENCOURAGEMENT_MESSAGES = listOf(
    "Still with you. Keep going.",
    "You don't have to finish -- just keep working right now.",
    "Doing fine. One step at a time.",
    "No rush. You're here, that counts."
)
