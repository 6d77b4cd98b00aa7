/*
 * Context-menu action that removes the selected loaded or unloaded projects from the solution
 * filter. update and actionPerformed both read the project model entities from the data context
 * and pass them through a ProjectEntitiesCollector. update uses the collected ids only to choose
 * the title and visibility, and enables the action only when the project model is ready.
 * actionPerformed merges the ids into a RemoveFromSolutionFilterCommand and runs the backend task
 * under a progress indicator.
 */
package com.jetbrains.rider.projectView.actions.solutionFilters

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.NlsActions
import com.jetbrains.rider.actions.RiderActionsBundle
import com.jetbrains.rider.model.RemoveFromSolutionFilterCommand
import com.jetbrains.rider.model.getProjectModelTasks
import com.jetbrains.rider.projectView.actions.ProjectEntitiesCollector
import com.jetbrains.rider.projectView.actions.isProjectModelReady
import com.jetbrains.rider.projectView.getSolution
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isProject
import com.jetbrains.rider.projectView.workspace.isUnloadedProject
import com.jetbrains.rider.util.idea.project
import com.jetbrains.rider.util.idea.runCommandUnderProgress

class RemoveFromSolutionFilterProjectAction : AnAction(), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {
    val entities = e.dataContext.getProjectModelEntities()
    val project = e.dataContext.project ?: return

    val collector = ProjectEntitiesCollector(project)
    collector.visit(entities)

    // Loaded and unloaded ids go into one list, so a selection that holds only unloaded projects
    // still sends a command.
    val ids = collector.projectIds.plus(collector.unloadedProjectIds)
    if (ids.any()) {
      val command = RemoveFromSolutionFilterCommand(ids.toList())
      // Only the loaded-project count picks the plural title: one loaded plus one unloaded project
      // gives the singular text here.
      val actionText = getActionText(collector.projectIds.size > 1)
      project.getSolution().getProjectModelTasks().removeProjectsFromSolutionFilter.runCommandUnderProgress(command,
                                                                                                            project,
                                                                                                            actionText)
    }
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project ?: return
    val entities = e.dataContext.getProjectModelEntities()

    val entity: ProjectModelEntity? = entities.singleOrNull()
    // A single selected project or unloaded project gets the singular title. Anything else, such
    // as a folder or several items, gets the plural title.
    if (entity != null && (entity.isProject() || entity.isUnloadedProject())) {
      e.presentation.text = getActionText(false)
    }
    else {
      e.presentation.text = getActionText(true)
    }

    e.presentation.isEnabled = project.isProjectModelReady()

    val collector = ProjectEntitiesCollector(project)
    collector.visit(entities)
    // The action is hidden when the collector finds no project ids of either kind. It can still
    // show as disabled while the model is not ready.
    e.presentation.isVisible = collector.projectIds.any() || collector.unloadedProjectIds.any()
  }

  @NlsActions.ActionText
  private fun getActionText(plural: Boolean): String {
    return if (plural)
      RiderActionsBundle.message("action.RiderRemoveFromSolutionFilterProjectAction.several.text")
    else
      RiderActionsBundle.message("action.RiderRemoveFromSolutionFilterProjectAction.text")
  }
}
