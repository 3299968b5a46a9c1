package com.ralmeria.planner.domain

/**
 * A user profile.
 */
public data class Profile(
    public val id: ProfileId,
    public val displayName: String,
    public val isPrimary: Boolean = true,
)
