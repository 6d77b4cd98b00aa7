// Stand-in for the generated protocol models of builds and publishing: build targets, MSBuild properties and the solution's publishable projects.
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.ViewableMap

/** What to build: the default target, or a custom one. */
open class BuildTarget

abstract class CustomTargetExtraPropertyBase(val name: String)

/** An MSBuild property passed to a custom target. */
class CustomTargetExtraProperty(name: String, val value: String) : CustomTargetExtraPropertyBase(name) {
  override fun equals(other: Any?): Boolean = other is CustomTargetExtraProperty && other.name == name && other.value == value
  override fun hashCode(): Int = name.hashCode() * 31 + value.hashCode()
  override fun toString(): String = "$name=$value"
}

class CustomTargetWithExtraProperties(val targetName: String, val extraProperties: List<CustomTargetExtraPropertyBase>) : BuildTarget()

/** A .pubxml publish profile of a project. */
abstract class PublishXmlModelBase(val name: String, val pubxmlPath: String) {
  /** The profile file's full path. */
  open val absolutePath: String get() = java.io.File(pubxmlPath).absolutePath
}
class PublishXmlModel(name: String, pubxmlPath: String) : PublishXmlModelBase(name, pubxmlPath)

data class PublishableProjectOutput(val tfmInMsbuildFormat: String, val exePath: String? = null)

/** A project that can be published: its file, outputs and profiles. */
data class PublishableProjectModel(
  val projectName: String,
  val projectFilePath: String,
  val isDotNetCore: Boolean,
  val projectOutputs: List<PublishableProjectOutput>,
  val pubXmls: List<PublishXmlModelBase> = emptyList(),
  val isWeb: Boolean = false,
)

class PublishableProjectsModel {
  /** The publishable projects by their id. */
  val publishableProjects = ViewableMap<java.util.UUID, PublishableProjectModel>()
}

val Solution.publishableProjectsModel: PublishableProjectsModel
  get() = getOrCreateExtension(PublishableProjectsModel::class.java) { PublishableProjectsModel() }

/** An MSBuild target by name, with no extra properties. */
class CustomTarget(val targetName: String) : BuildTarget() {
  override fun equals(other: Any?): Boolean = other is CustomTarget && other.targetName == targetName
  override fun hashCode(): Int = targetName.hashCode()
  override fun toString(): String = "CustomTarget($targetName)"
}

/** A build the frontend asks the backend for: the target and the project files (empty: the whole solution). */
data class RdBuildRequest(val target: BuildTarget, val projectFilePaths: List<String>, val diagnosticsMode: Boolean,
                          val silentMode: Boolean, val noRestore: Boolean, val forceBuild: Boolean)

/** The backend's building of solutions and projects: answers whether MSBuild succeeded. */
class RdSolutionBuildModel {
  val build = com.jetbrains.rd.framework.impl.RdCall<RdBuildRequest, Boolean>("build")
  /** True while the backend can take builds (once it has loaded the solution). */
  val ready = com.jetbrains.rd.util.reactive.Property(false)
}

val Solution.solutionBuildModel: RdSolutionBuildModel
  get() = getOrCreateExtension(RdSolutionBuildModel::class.java) { RdSolutionBuildModel() }
