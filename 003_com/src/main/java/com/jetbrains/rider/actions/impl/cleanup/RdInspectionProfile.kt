package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.jetbrains.rider.settings.codeCleanup.CompoundCleanupProfile

/** A cleanup profile of the backend as an inspection profile of the platform: [reformatProfile] tells which frontend actions it runs. */
class RdInspectionProfile(val profileId: String, val profileName: String, val reformatProfile: CompoundCleanupProfile)
    : InspectionProfileImpl(profileName)
