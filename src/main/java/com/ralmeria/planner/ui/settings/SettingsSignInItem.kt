/*
 * Shows a sign-out button while the view model's signed-in state is true, otherwise a sign-in
 * button whose flow hands an intent to an activity-result launcher, and the returned data goes
 * back to the view model.
 */
package com.ralmeria.planner.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.SettingsSignInItem(viewModel: SettingsViewModel) {
        val isSignedIn by viewModel.isSignedIn.collectAsState()
        // Registered on every composition, whichever button is shown, so the result callback
        // exists before any sign-in intent is launched.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // Results without a data intent are dropped, so handleSignInResult never receives
            // null.
            if (data != null) {
                viewModel.handleSignInResult(data)
            }
        }
        if (isSignedIn) {
            Button(onClick = remember(viewModel) { { viewModel.signOut() } }) {
                Text("Sign out")
            }
        } else {
            // Keyed on the launcher as well as the view model, so clicks always launch through the
            // current launcher.
            Button(onClick = remember(viewModel, launcher) {
                {
                    viewModel.startSignIn { intent -> launcher.launch(intent) }
                }
            }) {
                Text("Sign in with Google")
            }
        }
}
