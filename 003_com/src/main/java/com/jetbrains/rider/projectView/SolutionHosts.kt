package com.jetbrains.rider.projectView

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.SolutionConfigurationAndPlatform

@Service(Service.Level.PROJECT)
class SolutionConfigurationManager(private val project: Project) {
    private val configurations = ArrayList<SolutionConfigurationAndPlatform>()

    @Volatile
    var activeConfigurationAndPlatform: SolutionConfigurationAndPlatform? = null

    fun getSolutionConfigurationsAndPlatforms(): List<SolutionConfigurationAndPlatform> = synchronized(configurations) { configurations.toList() }

    companion object {
        fun getInstance(project: Project): SolutionConfigurationManager = project.getService(SolutionConfigurationManager::class.java)
        fun tryGetInstance(project: Project): SolutionConfigurationManager? = if (project.isDisposed) null else getInstance(project)
    }
}

@Service(Service.Level.PROJECT)
class SolutionLifecycleHost(private val project: Project) {
    val isBackendLoaded: IProperty<Boolean> = Property(false)

    init {
        project.solution.isLoaded.advise(project.lifetime) { isBackendLoaded.set(it) }
    }

    companion object {
        fun getInstance(project: Project): SolutionLifecycleHost = project.getService(SolutionLifecycleHost::class.java)
    }
}

class ProjectModelViewUpdater(private val project: Project) {
    fun updateAll() {
        com.jetbrains.rider.projectView.views.updateAllFromRoot(com.intellij.ide.projectView.ProjectView.getInstance(project))
    }

    companion object {
        fun fireUpdate(project: Project, action: (ProjectModelViewUpdater) -> Unit) {
            if (project.isDisposed) return
            action(ProjectModelViewUpdater(project))
        }
    }
}
