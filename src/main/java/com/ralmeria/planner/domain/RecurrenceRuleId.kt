/*
 * Typed wrapper that keeps recurrence rule ids apart from other string ids.
 */
package com.ralmeria.planner.domain

@JvmInline
value class RecurrenceRuleId(val value: String)
