/*
 * Shows PlanningScreen for the current month with month bounds and a repository-backed
 * PlanningViewModel. It shares the same add-event route as the day and week views.
 */
package com.ralmeria.planner.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.ui.planning.PlanningScreen
import com.ralmeria.planner.ui.planning.PlanningViewModel

@Composable
internal fun MonthDestination(
    backStackEntry: NavBackStackEntry,
    repository: PlannerRepository,
    profileId: String,
    navController: NavHostController,
) {
    // Because it is remembered, monthRange runs only on first composition, not on each
    // recomposition.
    val (rangeStart, rangeEnd) = remember { monthRange() }
    val viewModel: PlanningViewModel = viewModel(factory = PlanningViewModel.factory(repository, profileId))
    // showPdfExport is left at PlanningScreen's default here.
    PlanningScreen(
        viewModel = viewModel,
        title = "Month",
        rangeStart = rangeStart,
        rangeEnd = rangeEnd,
        onAddFixedEvent = { navController.navigate("add_fixed_event") },
    )
}
