/*
 * Carries a sync outcome: pushed, pulled and conflict counts, or a failure message.
 */
package com.ralmeria.planner.sync

sealed class SyncResult {
    data class Success(val pushed: Int, val pulled: Int, val conflicts: Int) : SyncResult()
    data class Failure(val message: String) : SyncResult()
}
