/*
 * Maps one recurrence_rules row, keyed by id: a kind string plus nullable intParam, stringParam
 * and datesCsv.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recurrence_rules")
data class RecurrenceRuleEntity(
    @PrimaryKey val id: String,
    val kind: String,
    val intParam: Int?,
    val stringParam: String?,
    val datesCsv: String?
)
