/*
 * The main navigation once onboarding is done: a bottom bar over the five PlannerDestinations and
 * a route for every screen they lead to. The task handed to the timer is kept here between the
 * Focus row that starts it and the timer route.
 */
package com.ralmeria.planner.ui.nav

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.notifications.ReminderScheduler
import com.ralmeria.planner.ui.categories.CategoriesScreen
import com.ralmeria.planner.ui.categories.CategoriesViewModel
import com.ralmeria.planner.ui.focus.AddTaskScreen
import com.ralmeria.planner.ui.focus.AddTaskViewModel
import com.ralmeria.planner.ui.focus.FocusScreen
import com.ralmeria.planner.ui.focus.FocusViewModel
import com.ralmeria.planner.ui.learning.LearningScreen
import com.ralmeria.planner.ui.learning.LearningViewModel
import com.ralmeria.planner.ui.planning.AddFixedEventScreen
import com.ralmeria.planner.ui.planning.PlanningViewModel
import com.ralmeria.planner.ui.routines.RoutinesScreen
import com.ralmeria.planner.ui.routines.RoutinesViewModel
import com.ralmeria.planner.ui.settings.SettingsScreen
import com.ralmeria.planner.ui.settings.SettingsViewModel
import com.ralmeria.planner.ui.sharing.SharingScreen
import com.ralmeria.planner.ui.sharing.SharingViewModel
import com.ralmeria.planner.ui.timer.TimerScreen
import com.ralmeria.planner.ui.timer.TimerViewModel

@Composable
fun PlannerNavHost(
    repository: PlannerRepository,
    profileId: ProfileId,
    authManager: AuthManager,
) {
    val id = profileId.value
    val navController = rememberNavController()
    val context = LocalContext.current
    val settings by repository.observeSettings(id).collectAsState(initial = null)
    var timerTask by remember { mutableStateOf<Task?>(null) }
    val backStack by navController.currentBackStackEntryAsState()
    // Held above the routes, so the event's write outlives the add-event screen that starts it.
    val eventsViewModel: PlanningViewModel = viewModel(key = "add_fixed_event", factory = PlanningViewModel.factory(repository, id))

    Scaffold(
        bottomBar = {
            NavigationBar {
                PlannerDestination.entries.forEach { destination ->
                    NavigationBarItem(
                        selected = backStack?.destination?.route == destination.route,
                        onClick = {
                            navController.navigate(destination.route) {
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = {
                            val icon = when (destination) {
                                PlannerDestination.FOCUS -> Icons.Default.Home
                                PlannerDestination.SETTINGS -> Icons.Default.Settings
                                else -> Icons.Default.DateRange
                            }
                            Icon(icon, contentDescription = null)
                        },
                        label = { Text(destination.label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = PlannerDestination.FOCUS.route, modifier = Modifier.padding(padding)) {
            composable(PlannerDestination.FOCUS.route) {
                FocusScreen(
                    viewModel = viewModel(factory = FocusViewModel.factory(repository)),
                    repository = repository,
                    onAddTask = { navController.navigate("add_task") },
                    onStartTimer = { task ->
                        timerTask = task
                        navController.navigate("timer")
                    },
                    // A finished task's reminder must not fire any more.
                    onTaskDone = { task -> ReminderScheduler.cancelForTask(context, task.id.value) },
                )
            }
            composable(PlannerDestination.DAY.route) { DayDestination(it, repository, id, navController) }
            composable(PlannerDestination.WEEK.route) { WeekDestination(it, repository, id, navController) }
            composable(PlannerDestination.MONTH.route) { MonthDestination(it, repository, id, navController) }
            composable(PlannerDestination.SETTINGS.route) {
                SettingsScreen(
                    viewModel = viewModel(factory = SettingsViewModel.factory(repository, id, authManager)),
                    isOnboarding = false,
                    onManageCategories = { navController.navigate("categories") },
                    onManageRoutines = { navController.navigate("routines") },
                    onManageRewards = { navController.navigate("rewards") },
                    onViewFocusCard = { navController.navigate("focus_card") },
                    onOpenPrivacy = { navController.navigate("privacy") },
                    onOpenSuggestions = { navController.navigate("suggestions") },
                    onOpenSharing = { navController.navigate("sharing") },
                )
            }
            composable("add_task") {
                AddTaskScreen(viewModel(factory = AddTaskViewModel.factory(repository, profileId))) { task ->
                    // A task with a due time gets its reminder, in the profile's reminder style.
                    settings?.let { ReminderScheduler.scheduleForTask(context, task, it.reminderMode, it.defaultSnoozeMinutes) }
                    navController.popBackStack()
                }
            }
            composable("timer") {
                val task = timerTask ?: return@composable
                TimerScreen(
                    viewModel(factory = TimerViewModel.factory(repository, task)),
                    onExit = { navController.popBackStack() },
                    onDone = { ReminderScheduler.cancelForTask(context, task.id.value) },
                )
            }
            composable("add_fixed_event") {
                AddFixedEventScreen(eventsViewModel, profileId, onDone = { navController.popBackStack() })
            }
            composable("categories") { CategoriesScreen(viewModel(factory = CategoriesViewModel.factory(repository, profileId))) }
            composable("routines") { RoutinesScreen(viewModel(factory = RoutinesViewModel.factory(repository, profileId))) }
            composable("rewards", content = { entry -> RewardsDestination(repository, id, authManager)(this, entry) })
            composable("focus_card", content = { entry -> FocusCardDestination(repository, id, authManager)(this, entry) })
            composable("suggestions") { LearningScreen(viewModel(factory = LearningViewModel.factory(repository, id))) }
            composable("sharing") { SharingScreen(viewModel(factory = SharingViewModel.factory(repository, id, authManager))) }
            composable("privacy", content = { entry -> PrivacyDestination(repository, id, authManager, navController)(this, entry) })
        }
    }
}
