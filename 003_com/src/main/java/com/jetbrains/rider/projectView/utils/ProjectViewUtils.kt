package com.jetbrains.rider.projectView.utils

import com.intellij.openapi.util.registry.Registry

object ProjectViewUtils {
    /** The repository view shows the whole repository around the solution instead of the solution alone. */
    fun isRepositoryViewEnabled(): Boolean = Registry.`is`("rider.projectView.repositoryView", false)
}
