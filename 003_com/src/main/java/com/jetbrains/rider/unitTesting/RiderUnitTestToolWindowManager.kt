package com.jetbrains.rider.unitTesting

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeDescriptor

@Service(Service.Level.PROJECT)
class RiderUnitTestToolWindowManager(private val project: Project) {
    @Volatile var selectedDescriptor: RiderUnitTestTreeDescriptor? = null
        private set

    fun selectDescriptor(descriptor: RiderUnitTestTreeDescriptor) {
        selectedDescriptor = descriptor
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): RiderUnitTestToolWindowManager = project.getService(RiderUnitTestToolWindowManager::class.java)
    }
}
