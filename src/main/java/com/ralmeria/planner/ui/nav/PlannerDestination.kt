/*
 * Each planner destination pairs a route string with the label shown to the user.
 */
package com.ralmeria.planner.ui.nav

enum class PlannerDestination(
    val route: String,
    val label: String,
) {
    FOCUS("focus", "Focus"),
    DAY("day", "Day"),
    WEEK("week", "Week"),
    MONTH("month", "Month"),
    SETTINGS("settings", "Settings"),
}
