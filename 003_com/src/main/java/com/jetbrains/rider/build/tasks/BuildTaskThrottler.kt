package com.jetbrains.rider.build.tasks

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.build.BuildParameters
import com.jetbrains.rider.model.RdBuildRequest
import com.jetbrains.rider.model.solutionBuildModel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

data class BuildStatus(val msBuildStatus: Boolean)

/** Runs the project's builds one after another: a build starts only when the one before it has ended. */
@Service(Service.Level.PROJECT)
class BuildTaskThrottler(private val project: Project) {
  private val mutex = Mutex()

  /** Asks the backend for the build of [parameters] after earlier builds end; a failed request counts as a failed build. */
  suspend fun buildSequentially(parameters: BuildParameters, context: CoroutineContext = EmptyCoroutineContext): BuildStatus =
    mutex.withLock {
      withContext(context) {
        val request = RdBuildRequest(parameters.target, parameters.projectPaths, parameters.diagnosticsMode, parameters.silentMode,
                                     parameters.noRestore, parameters.forceBuild)
        val call: RdCall<RdBuildRequest, Boolean> = Solution.of(project).solutionBuildModel.build
        val succeeded = try { call.start(request).future.await() } catch (e: Exception) { false }
        BuildStatus(succeeded)
      }
    }

  companion object {
    fun getInstance(project: Project): BuildTaskThrottler = project.getService(BuildTaskThrottler::class.java)
  }
}

/** A run configuration whose start builds the solution first. */
interface SolutionRunConfiguration
