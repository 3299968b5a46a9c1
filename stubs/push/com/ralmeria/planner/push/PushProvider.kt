/*
 * STAND-IN for the push provider's SDK, which is not rebuilt here: it hands out this install's
 * device token, one random id made on first use and kept for the life of the process.
 */
package com.ralmeria.planner.push

import java.util.UUID

object PushProvider {
    private val token: String by lazy { "device-" + UUID.randomUUID() }

    fun currentToken(): String = token
}
