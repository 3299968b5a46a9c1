package com.ralmeria.planner.domain

/**
 * Profile identifier.
 */
@JvmInline public value class ProfileId(public val value: String)
