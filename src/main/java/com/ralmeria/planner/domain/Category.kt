/*
 * Holds a named category tied to one profile, with a hex colour and an icon.
 */
package com.ralmeria.planner.domain

data class Category(
    val id: CategoryId,
    val profileId: ProfileId,
    val name: String,
    val colorHex: String,
    val icon: CategoryIcon,
)
