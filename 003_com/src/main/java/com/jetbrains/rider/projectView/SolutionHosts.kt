package com.jetbrains.rider.projectView

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.SolutionConfigurationAndPlatform

/**
 * The solution's build configurations and platforms, and the active one.
 */
@Service(Service.Level.PROJECT)
class SolutionConfigurationManager(private val project: Project) {
  private val configurations = ArrayList<SolutionConfigurationAndPlatform>()

  @Volatile
  var activeConfigurationAndPlatform: SolutionConfigurationAndPlatform? = null

  fun getSolutionConfigurationsAndPlatforms(): List<SolutionConfigurationAndPlatform> = synchronized(configurations) { configurations.toList() }

  /** What the backend reports of the solution; the active one stays when it is still listed, else the first is taken. */
  fun setSolutionConfigurationsAndPlatforms(values: List<SolutionConfigurationAndPlatform>) {
    synchronized(configurations) {
      configurations.clear()
      configurations.addAll(values)
    }
    if (activeConfigurationAndPlatform !in values) activeConfigurationAndPlatform = values.firstOrNull()
  }

  companion object {
    fun getInstance(project: Project): SolutionConfigurationManager = project.getService(SolutionConfigurationManager::class.java)
    fun tryGetInstance(project: Project): SolutionConfigurationManager? = if (project.isDisposed) null else getInstance(project)
  }
}

/**
 * Whether the backend has loaded the solution.
 */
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

/**
 * Refreshes the project view after the project model changed.
 */
class ProjectModelViewUpdater(private val project: Project) {
  /** Asks the project view to rebuild from its root. */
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
