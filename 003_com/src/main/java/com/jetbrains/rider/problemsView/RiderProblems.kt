package com.jetbrains.rider.problemsView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProblemsViewItemAttentionKind

/** Where a problem comes from: the project's toolset checks. */
class RiderProblemsProvider(val project: Project)

/** A problem of the toolset shown in the problems view, with the actions or links that may fix it. */
data class RiderProblem(
  val provider: RiderProblemsProvider,
  val text: String,
  val description: String,
  val attentionKind: RdProblemsViewItemAttentionKind,
  val group: String,
  val actions: List<Any>,
)
