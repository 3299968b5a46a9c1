/*
 * Sealed outcome: a ShareGrantsResponse on success, or a message string on failure.
 */
package com.ralmeria.planner.sync

sealed class ShareResult {
    data class Success(val grants: ShareGrantsResponse) : ShareResult()
    data class Failure(val message: String) : ShareResult()
}
