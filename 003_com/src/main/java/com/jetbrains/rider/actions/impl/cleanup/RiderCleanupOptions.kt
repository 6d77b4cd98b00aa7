package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.ProfileDescriptor

/** The cleanup profile that commits use, kept in the project's properties; the backend's first profile when none was chosen. */
class RiderCleanupOptions(private val project: Project) {
    private val properties get() = PropertiesComponent.getInstance(project)

    fun setCommitCleanupProfile(profileId: String) = properties.setValue(COMMIT_PROFILE, profileId)

    suspend fun getCommitCleanupProfile(project: Project): ProfileDescriptor {
        val profiles = project.getBackendCodeCleanupService().getCodeCleanupProfiles(false)
        val id = properties.getValue(COMMIT_PROFILE)
        return profiles.firstOrNull { it.id == id } ?: profiles.firstOrNull { it.isDefault } ?: profiles.first()
    }

    companion object {
        const val COMMIT_PROFILE = "rider.commit.cleanup.profile"
    }
}
