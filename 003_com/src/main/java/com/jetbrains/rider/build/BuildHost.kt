package com.jetbrains.rider.build

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.build.tasks.BuildTaskThrottler
import com.jetbrains.rider.model.solutionBuildModel

@Service(Service.Level.PROJECT)
class BuildHost(private val project: Project) {
  val building: IProperty<Boolean> = Property(false)
  val ready: IProperty<Boolean> = Property(false)

  init {
    Solution.of(project).solutionBuildModel.ready.advise(project.lifetime) { ready.set(it) }
  }

  @Volatile var queuedRequest: BuildParameters? = null
    private set

  /** Starts the build now; a build asked for while another runs waits in the queue. */
  fun requestBuild(parameters: BuildParameters) {
    if (building.value) {
      queuedRequest = parameters
      return
    }
    building.set(true)
    project.lifetime.launch {
      try {
        BuildTaskThrottler.getInstance(project).buildSequentially(parameters)
      }
      finally {
        building.set(false)
        queuedRequest?.let { next ->
          queuedRequest = null
          requestBuild(next)
        }
      }
    }
  }

  fun queueBuild(parameters: BuildParameters) = requestBuild(parameters)

  companion object {
    fun getInstance(project: Project): BuildHost = project.getService(BuildHost::class.java)

    fun isIdle(project: Project): Boolean = getInstance(project).let { !it.building.value && it.queuedRequest == null }
  }
}
