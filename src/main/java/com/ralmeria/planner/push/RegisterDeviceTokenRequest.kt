/*
 * Serializable body of the push-token registration: the device's token from the push provider.
 */
package com.ralmeria.planner.push

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceTokenRequest(
    val fcmToken: String,
)
