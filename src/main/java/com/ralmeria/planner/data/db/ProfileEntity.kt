/*
 * Maps one row of the profiles table, keyed by a string id.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "profiles")
data class ProfileEntity(
    @PrimaryKey val id: String,
    val displayName: String,
    val isPrimary: Boolean,
    val createdAt: Long = System.currentTimeMillis(),
)
