package com.jetbrains.rider.unitTesting

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeDescriptor

/**
 * Knows which unit-test tree of the project's tool window is shown.
 */
@Service(Service.Level.PROJECT)
class RiderUnitTestToolWindowManager(private val project: Project) {
    @Volatile var selectedDescriptor: RiderUnitTestTreeDescriptor? = null
        private set

    /** Shows the tree of [descriptor] in the tool window. */
    fun selectDescriptor(descriptor: RiderUnitTestTreeDescriptor) {
        selectedDescriptor = descriptor
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): RiderUnitTestToolWindowManager = project.getService(RiderUnitTestToolWindowManager::class.java)
    }
}
