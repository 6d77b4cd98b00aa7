// Stand-in for the platform's description of how to open a project, and its record of trusted project folders.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

class OpenProjectTaskBuilder {
  var forceOpenInNewFrame: Boolean = false
  var projectToClose: Project? = null
  var isNewProject: Boolean = false
  var useDefaultProjectAsTemplate: Boolean = false
  var project: Project? = null
  var projectName: String? = null
  var showWelcomeScreen: Boolean = true
  var beforeInit: ((Project) -> Unit)? = null
}

class OpenProjectTask(val forceOpenInNewFrame: Boolean, val projectToClose: Project?, val isNewProject: Boolean, val projectName: String?,
                      val showWelcomeScreen: Boolean, val beforeInit: ((Project) -> Unit)?)

fun OpenProjectTask(build: OpenProjectTaskBuilder.() -> Unit): OpenProjectTask {
  val b = OpenProjectTaskBuilder().apply(build)
  return OpenProjectTask(b.forceOpenInNewFrame, b.projectToClose, b.isNewProject, b.projectName, b.showWelcomeScreen, b.beforeInit)
}

/** The folders the user trusts, in memory. */
class TrustedPaths {
  private val trusted = ConcurrentHashMap<Path, Boolean>()

  fun setProjectPathTrusted(path: Path, value: Boolean) { trusted[path.toAbsolutePath().normalize()] = value }

  /** True, false, or null when nothing is known of the folder or any folder above it. */
  fun getProjectPathTrustedState(path: Path): Boolean? =
    generateSequence(path.toAbsolutePath().normalize()) { it.parent }.firstNotNullOfOrNull { trusted[it] }

  companion object {
    private val instance = TrustedPaths()
    @JvmStatic fun getInstance(): TrustedPaths = instance
  }
}

private val trustedProjects = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Project, Boolean>())

fun Project.setTrusted(value: Boolean) { synchronized(trustedProjects) { if (value) trustedProjects += this else trustedProjects -= this } }

fun Project.isTrusted(): Boolean = synchronized(trustedProjects) { this in trustedProjects }
