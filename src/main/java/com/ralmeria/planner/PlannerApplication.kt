/*
 * Creates the app-wide repository and auth manager when the process starts. It then seeds a
 * default profile named "Me", with default settings, whenever the database holds no profiles, doing
 * this on a background coroutine.
 */
package com.ralmeria.planner

import android.app.Application
import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.Profile
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ProfileSettings
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PlannerApplication : Application() {
    lateinit var repository: PlannerRepository
        private set
    lateinit var authManager: AuthManager
        private set

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, and the IO dispatcher keeps
     * the database work off the main thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        repository = PlannerRepository(PlannerDatabase.getInstance(this))
        authManager = AuthManager(this)

        appScope.launch {
            // Only an empty profile table triggers seeding, so later launches leave existing
            // profiles untouched; deleting the account empties it again, which leads back to
            // onboarding.
            repository.observePrimaryProfile().collect {
                if (repository.profileCount() == 0) {
                    val id = ProfileId(UUID.randomUUID().toString())
                    repository.upsertProfile(Profile(id, "Me", isPrimary = true))
                    repository.upsertSettings(ProfileSettings(profileId = id))
                }
            }
        }
    }
}
