/*
 * Carries the lifetime, project, observable dialog state and property graph that the new-solution
 * dialog's parts share, all in one value.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.flow.MutableStateFlow

data class NewSolutionDialogContext(
  val lifetime: Lifetime,
  val project: Project,
  val state: MutableStateFlow<NewSolutionDialogState>,
  val graph: PropertyGraph,
)
