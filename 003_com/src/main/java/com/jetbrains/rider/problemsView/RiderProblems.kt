package com.jetbrains.rider.problemsView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProblemsViewItemAttentionKind

class RiderProblemsProvider(val project: Project)

data class RiderProblem(
  val provider: RiderProblemsProvider,
  val text: String,
  val description: String,
  val attentionKind: RdProblemsViewItemAttentionKind,
  val group: String,
  val actions: List<Any>,
)
