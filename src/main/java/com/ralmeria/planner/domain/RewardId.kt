/*
 * Typed wrapper that keeps reward ids apart from other string ids.
 */
package com.ralmeria.planner.domain

@JvmInline
value class RewardId(val value: String)
