/*
 * Enumerates four recovery choices, from essentials only to leaving everything alone.
 */
package com.ralmeria.planner.ui.focus

enum class RecoveryChoice {
    ESSENTIALS_ONLY,
    HELP_ME_RESCHEDULE,
    LET_ME_REVIEW,
    LEAVE_EVERYTHING_ALONE,
}
