// Stand-in for the generated protocol model of project templates (`dotnet new` templates): the ones
// installed, and where the dotnet CLI is.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

/** An SDK a template needs (a workload, a .NET version). */
data class RdProjectTemplateSdk(val id: String, val version: String?)

/** An installed project template: its identity, short name (as for `dotnet new <shortName>`), language and tags. */
open class RdProjectTemplate(
  val id: String,
  val name: String,
  val description: String,
  val shortName: String = "",
  val language: String = "",
  val tags: List<String> = emptyList(),
  val sdk: RdProjectTemplateSdk? = null,
) {
  override fun toString(): String = "$name ($shortName)"
}

class ProjectTemplatesModel {
  /** The templates installed for the dotnet CLI. */
  val getAllTemplates = RdCall<Unit, List<RdProjectTemplate>>("getAllTemplates")
  /** The dotnet CLI the templates come from; empty when none is found. */
  val getCliPath = RdCall<String?, String>("getCliPath")
  /** Writes a solution file holding the given projects; the answer carries an error when that fails. */
  val expandSolutionFile = RdCall<RdExpandSolutionFileCommand, RdExpandSolutionFileResult?>("expandSolutionFile")
}

class RdStringPair(val key: String, val value: String)

/** Asks for solution [solutionName] in [directory] holding [projectFiles] and [solutionFiles]. */
class RdExpandSolutionFileCommand(val solutionName: String, val directory: String, val projectFiles: List<String>, val solutionFiles: List<String>)
class RdExpandSolutionFileResult(val error: String?)

/** Asks to expand template [templateId] into [projectDirectory] with the template [parameters]. */
class RdExpandProjectTemplateCommand(
  val templateId: String,
  val sdk: RdProjectTemplateSdk,
  val projectName: String,
  val projectDirectory: String,
  val additionalArguments: List<String>,
  val solutionRelativePath: String,
  val parameters: List<RdStringPair>,
)
class RdExpandProjectTemplateParameters(val reformat: Boolean)
/** What an expanded template made: its project files, and how they are to be treated. */
class RdExpandProjectTemplateInfo(val projectFiles: List<String>, val parameters: RdExpandProjectTemplateParameters)
class RdExpandProjectTemplateResult(val error: String?, val info: RdExpandProjectTemplateInfo?)

/** A template-expanding session with the backend over [protocol]. */
class RdProjectTemplateSession(val protocol: IProtocol?) {
  val expandProjectTemplate = RdCall<RdExpandProjectTemplateCommand, RdExpandProjectTemplateResult?>("expandProjectTemplate")
}

val IProtocol.projectTemplatesModel: ProjectTemplatesModel
  get() = getOrCreateExtension(ProjectTemplatesModel::class.java) { ProjectTemplatesModel() }
