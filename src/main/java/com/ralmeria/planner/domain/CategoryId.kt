package com.ralmeria.planner.domain

/** Identifier of a category used to group tasks. */
@JvmInline public value class CategoryId(public val value: String)
