/*
 * Backs the category-sharing screen by exposing four state flows: the profile's categories, the
 * signed-in account ID, the current share grants and a one-line status message. Refresh, share and
 * revoke each run on viewModelScope in the same order: get a valid access token from authManager,
 * resolve the server URL from profile settings, then call shareClient. On success the returned
 * list replaces the whole grants state. A missing token or a failure only sets the status message
 * and leaves the previous grants in place.
 */
package com.ralmeria.planner.ui.sharing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.sync.ShareClient
import com.ralmeria.planner.sync.ShareGrantsResponse
import com.ralmeria.planner.sync.ShareResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SharingViewModel private constructor(
    private val repository: PlannerRepository,
    private val profileId: String,
    private val authManager: AuthManager
) : ViewModel() {

    private val shareClient = ShareClient()

    /**
     * Collection keeps running for 5 seconds after the last subscriber leaves, so brief gaps such
     * as configuration changes don't restart it. Until the first emission it reads as an empty
     * list.
     */
    val categories: StateFlow<List<Category>> = repository.observeCategories(profileId)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptyList()
        )

    private val _myAccountId = MutableStateFlow<String?>(null)
    val myAccountId: StateFlow<String?> = _myAccountId.asStateFlow()

    /**
     * Starts as two empty lists so the screen can render before the first fetch completes.
     */
    private val _grants = MutableStateFlow(ShareGrantsResponse(emptyList(), emptyList()))
    val grants: StateFlow<ShareGrantsResponse> = _grants.asStateFlow()

    /**
     * This class only ever overwrites it with the newest outcome and never clears it.
     */
    private val _statusMessage = MutableStateFlow<String?>(null)
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()

    /**
     * The account-ID lookup and the first grants fetch are launched independently, so either may
     * finish first.
     */
    init {
        viewModelScope.launch {
            _myAccountId.value = authManager.getMyAccountId()
        }
        refresh()
    }

    // Uses the profile's configured sync server, falling back to the default one when unset or blank.
    private suspend fun resolveServerUrl(): String {
        // Reads one settings snapshot instead of observing the flow. A null settings value, a null
        // URL or a whitespace-only URL all fall through to the default.
        return repository.observeSettings(profileId).first()
            ?.syncServerUrl
            ?.trim()
            ?.takeIf(String::isNotBlank)
            ?: "https://api.example"
    }
    fun refresh() {
        viewModelScope.launch {
            val token = authManager.getValidAccessToken()
            if (token == null) {
                _statusMessage.value = "Sign in to manage sharing."
                return@launch
            }
            // The URL is resolved only after the token check, so a signed-out user triggers no
            // settings read.
            when (val result = shareClient.fetchGrants(resolveServerUrl(), token)) {
                is ShareResult.Success -> _grants.value = result.grants
                is ShareResult.Failure -> _statusMessage.value = result.message
            }
        }
    }

    fun shareCategory(category: Category, granteeAccountId: String) {
        // The blank check runs on the trimmed input, so an ID of only spaces is rejected without
        // launching a request. The trimmed ID is also the one sent to the server.
        val trimmed = granteeAccountId.trim()
        if (trimmed.isBlank()) {
            _statusMessage.value = "Enter the other person's account ID first."
            return
        }
        viewModelScope.launch {
            val token = authManager.getValidAccessToken()
            if (token == null) {
                _statusMessage.value = "Sign in to manage sharing."
                return@launch
            }
            when (val result = shareClient.createGrant(resolveServerUrl(), token, category.id.value, trimmed)) {
                is ShareResult.Success -> {
                    _grants.value = result.grants
                    // The confirmation appears only on success; a failure shows the server's
                    // message instead.
                    _statusMessage.value = "Shared \"${category.name}\"."
                }
                is ShareResult.Failure -> _statusMessage.value = result.message
            }
        }
    }

    fun revoke(grantId: String) {
        viewModelScope.launch {
            val token = authManager.getValidAccessToken()
            if (token == null) {
                _statusMessage.value = "Sign in to manage sharing."
                return@launch
            }
            // The grant is not removed locally; a successful revoke replaces the grants with the
            // list the server returns.
            when (val result = shareClient.revokeGrant(resolveServerUrl(), token, grantId)) {
                is ShareResult.Success -> _grants.value = result.grants
                is ShareResult.Failure -> _statusMessage.value = result.message
            }
        }
    }

    companion object {
        fun factory(
            repository: PlannerRepository,
            profileId: String,
            authManager: AuthManager
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory builds a SharingViewModel whatever modelClass asks for, which is why the
            // cast is unchecked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SharingViewModel(
                repository = repository,
                profileId = profileId,
                authManager = authManager
            ) as T
        }
    }
}
