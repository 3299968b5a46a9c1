/*
 * Gives task identifiers their own type over a plain string.
 */
package com.ralmeria.planner.domain

@JvmInline value class TaskId(val value: String)
