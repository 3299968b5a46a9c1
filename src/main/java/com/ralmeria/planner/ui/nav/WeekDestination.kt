/*
 * Shows PlanningScreen for the current week, using a PlanningViewModel built from the repository
 * and profile id. The add action opens the add_fixed_event route.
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
internal fun WeekDestination(
    backStackEntry: NavBackStackEntry,
    repository: PlannerRepository,
    profileId: String,
    navController: NavHostController,
) {
    // The week bounds are computed once, and recompositions reuse the same pair.
    val (rangeStart, rangeEnd) = remember { weekRange() }
    val viewModel: PlanningViewModel = viewModel(factory = PlanningViewModel.factory(repository, profileId))
    // Unlike the day and month screens, the week screen offers the weekly PDF export.
    PlanningScreen(
        viewModel = viewModel,
        title = "Week",
        rangeStart = rangeStart,
        rangeEnd = rangeEnd,
        showPdfExport = true,
        onAddFixedEvent = { navController.navigate("add_fixed_event") },
    )
}
