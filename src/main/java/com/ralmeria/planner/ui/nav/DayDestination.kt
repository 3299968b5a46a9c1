/*
 * Shows PlanningScreen for a single day, giving it the day's bounds and a PlanningViewModel built
 * from the repository and profile id.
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
internal fun DayDestination(
    backStackEntry: NavBackStackEntry,
    repository: PlannerRepository,
    profileId: String,
    navController: NavHostController,
) {
    // With no keys, remember computes the bounds once and keeps them across recompositions while
    // this screen stays in composition.
    val (rangeStart, rangeEnd) = remember { dayRange() }
    // The factory runs only when the owning store holds no PlanningViewModel yet.
    val viewModel: PlanningViewModel = viewModel(factory = PlanningViewModel.factory(repository, profileId))
    PlanningScreen(
        viewModel = viewModel,
        title = "Day",
        rangeStart = rangeStart,
        rangeEnd = rangeEnd,
        onAddFixedEvent = { navController.navigate("add_fixed_event") },
    )
}
