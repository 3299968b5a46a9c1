/*
 * Holds one profile's settings, a sync status message and a signed-in flag as state flows for the
 * settings screen. From construction onward, settings mirror the repository's observed stream.
 * Edits go through update, which sets the local value at once and then writes to the repository in
 * the background. Sign-in takes two steps: startSignIn produces an intent, and the caller must
 * pass the resulting intent to handleSignInResult. syncNow needs a signed-in user and loaded
 * settings, gets a valid access token and turns the sync result into a status message.
 */
package com.ralmeria.planner.ui.settings

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.push.PushTokenRegistrar
import com.ralmeria.planner.sync.SyncClient
import com.ralmeria.planner.sync.SyncResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Backs profile settings, server sync, onboarding restart, and sign-in state.
 */
class SettingsViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: String,
    private val authManager: AuthManager,
) : ViewModel() {

    /**
     * Null until the repository's first emission, and update and syncNow do nothing while it is
     * null.
     */
    private val _settings = MutableStateFlow<ProfileSettings?>(null)
    val settings: StateFlow<ProfileSettings?> = _settings.asStateFlow()

    private val _syncStatus = MutableStateFlow<String?>(null)
    val syncStatus: StateFlow<String?> = _syncStatus.asStateFlow()

    private val syncClient = SyncClient(repository)

    /**
     * Read from authManager once at construction, then refreshed by sign-in, sign-out and the
     * expired-token check in syncNow.
     */
    private val _isSignedIn = MutableStateFlow(authManager.isSignedIn())
    val isSignedIn: StateFlow<Boolean> = _isSignedIn.asStateFlow()

    init {
        viewModelScope.launch {
            // Collects for the ViewModel's lifetime, so every emission, including those caused by
            // writes from update, replaces the local value.
            repository.observeSettings(profileId).collect {
                _settings.value = it
                // The push token is registered with the same server that sync now uses.
                if (it != null) PushTokenRegistrar.serverUrl = serverUrlOf(it)
            }
        }
    }

    /**
     * A blank or whitespace-only stored URL falls back to the built-in default, and a padded one is
     * trimmed before use.
     */
    private fun serverUrlOf(settings: ProfileSettings): String =
        settings.syncServerUrl?.trim()?.takeIf { it.isNotBlank() } ?: SyncClient.DEFAULT_SERVER_URL

    /**
     * Builds the sign-in intent and hands it to [onIntentReady] so the caller can launch it.
     */
    fun startSignIn(onIntentReady: (Intent) -> Unit) {
        // The callback is invoked from inside this viewModelScope coroutine, after
        // buildSignInIntent has returned; a failed provider discovery is reported instead.
        viewModelScope.launch {
            val intent = try {
                authManager.buildSignInIntent()
            } catch (e: Exception) {
                _syncStatus.value = "Sign-in failed: ${e.message ?: "unknown error"}"
                return@launch
            }
            onIntentReady(intent)
        }
    }

    /** Handles the intent returned by the sign-in flow. */
    fun handleSignInResult(intent: Intent) {
        authManager.handleSignInResult(intent) { success, errorMessage ->
            _isSignedIn.value = authManager.isSignedIn()
            _syncStatus.value = if (success) {
                "Signed in"
            } else {
                "Sign-in failed: ${errorMessage ?: "unknown error"}"
            }
            // After a successful sign-in, register the current push token.
            if (success) {
                viewModelScope.launch {
                    PushTokenRegistrar.registerCurrentToken(authManager)
                }
            }
        }
    }

    fun signOut() {
        authManager.signOut()
        _isSignedIn.value = false
        // Clears the status so no earlier sign-in or sync message stays on screen after signing
        // out.
        _syncStatus.value = null
    }

    fun update(transform: (ProfileSettings) -> ProfileSettings) {
        // Before settings have loaded, the call returns without running transform, so the edit is
        // dropped.
        val current = _settings.value ?: return
        val updated = transform(current)
        // Set before the write so the screen shows the change at once; a later repository emission
        // will overwrite it.
        _settings.value = updated
        viewModelScope.launch { repository.upsertSettings(updated) }
    }

    /** Marks the guided flow on the Dashboard as finished. */
    fun completeOnboarding() {
        update { it.copy(onboardingCompleted = true) }
    }

    /** Re-opens the guided flow on the Dashboard by marking onboarding incomplete. */
    fun redoSetup() {
        update { it.copy(onboardingCompleted = false) }
    }

    fun syncNow() {
        if (!authManager.isSignedIn()) {
            _syncStatus.value = "Sign in first."
            return
        }
        val settings = _settings.value ?: return
        val url = serverUrlOf(settings)
        // Set before the coroutine starts, so it is shown while the token fetch and the sync run.
        _syncStatus.value = "Syncing..."
        viewModelScope.launch {
            // A null token means the sign-in can no longer be used; ask the user to sign in again.
            val token = authManager.getValidAccessToken()
            if (token == null) {
                _syncStatus.value = "Sign-in expired. Sign in again."
                _isSignedIn.value = false
                return@launch
            }
            when (val result = syncClient.sync(profileId, url, token)) {
                is SyncResult.Success -> {
                    // Example: 3 pushed, 2 pulled and 1 conflict give "Synced: 3 sent, 2 received,
                    // 1 conflicts (server version kept)"; with 0 conflicts the suffix is empty.
                    val conflictNote = if (result.conflicts > 0) {
                        ", ${result.conflicts} conflicts (server version kept)"
                    } else ""
                    _syncStatus.value = "Synced: ${result.pushed} sent, ${result.pulled} received$conflictNote"
                }
                is SyncResult.Failure -> {
                    _syncStatus.value = "Sync failed: ${result.message}"
                }
            }
        }
    }

    companion object {
        fun factory(
            repository: PlannerRepository,
            profileId: String,
            authManager: AuthManager,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // create always builds a SettingsViewModel, whatever modelClass asks for, so the cast
            // is unchecked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SettingsViewModel(repository, profileId, authManager) as T
            }
        }
    }
}
