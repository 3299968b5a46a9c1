/*
 * Wraps a routine template's string id in its own type, so it cannot be mixed up with other string
 * ids.
 */
package com.ralmeria.planner.domain

@JvmInline
value class RoutineTemplateId(val value: String)
