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
  /** The dotnet CLI the templates come from; null when none is found. */
  val getCliPath = RdCall<String?, String?>("getCliPath")
}

val IProtocol.projectTemplatesModel: ProjectTemplatesModel
  get() = getOrCreateExtension(ProjectTemplatesModel::class.java) { ProjectTemplatesModel() }
