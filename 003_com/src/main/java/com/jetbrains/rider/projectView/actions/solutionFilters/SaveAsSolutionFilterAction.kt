/*
 * Saves the projects found under a selected solution as a solution filter file and then offers to
 * open that file. actionPerformed asks for a target path, starting in the solution's directory
 * with a name built from the solution name, and passes it to execute in the companion object.
 * execute collects the project ids, schedules a save, runs the backend SaveAsSolutionFilterCommand
 * under progress, and finally asks whether to open the new file. update shows the action only when
 * exactly one solution entity is selected and it contains at least one project.
 */
package com.jetbrains.rider.projectView.actions.solutionFilters

import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileChooser.FileSaverDialog
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.toNioPathOrNull
import com.jetbrains.rdclient.util.idea.toVirtualFile
import com.jetbrains.rider.model.SaveAsSolutionFilterCommand
import com.jetbrains.rider.model.getProjectModelTasks
import com.jetbrains.rider.projectView.actions.ProjectEntitiesCollector
import com.jetbrains.rider.projectView.actions.RiderProjectViewActionsAppService
import com.jetbrains.rider.projectView.actions.isProjectModelReady
import com.jetbrains.rider.projectView.getSolution
import com.jetbrains.rider.projectView.getSolutionName
import com.jetbrains.rider.projectView.getSolutionPath
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isSolution
import com.jetbrains.rider.usages.RiderProjectViewBundle
import com.jetbrains.rider.util.idea.project
import com.jetbrains.rider.util.idea.runUnderProgress
import kotlin.io.path.extension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.nio.file.Path

class SaveAsSolutionFilterAction : AnAction(), DumbAware {
  companion object {
    /**
     * Can also be called directly with any path. If the data context has no project, nothing
     * happens.
     */
    fun execute(dataContext: DataContext, solutionFilterPath: Path) {
      val project = dataContext.project ?: return

      val collector = ProjectEntitiesCollector(project)
      collector.visit(dataContext.getProjectModelEntities())

      // Only loaded project ids go into the filter. When there are none, nothing is saved and no
      // dialog appears.
      if (collector.projectIds.any()) {
        SaveAndSyncHandler.getInstance().scheduleSave(SaveAndSyncHandler.SaveTask(null, true))

        // The extension is added only when it is missing: /a/MyFilter becomes /a/MyFilter.slnf,
        // /a/MyFilter.slnf stays as it is, and x.txt becomes x.txt.slnf.
        val solutionFilterPathString = if (solutionFilterPath.extension == "slnf") solutionFilterPath.toString() else "$solutionFilterPath.slnf"
        val command = SaveAsSolutionFilterCommand(collector.projectIds.toList(), solutionFilterPathString)
        project.getSolution().getProjectModelTasks().saveAsSolutionFilter.runUnderProgress(command,
                                                                                           project,
                                                                                           RiderProjectViewBundle.message("SaveAsSolutionFilterAction.progress.text.saving.as.solution.filter"))

        // The file is looked up only after the backend command returns. If it cannot be found,
        // execute ends without offering to open it.
        val file = solutionFilterPathString.toVirtualFile(true) ?: return
        val answer =
          Messages.showYesNoDialog(project,
                                   RiderProjectViewBundle.message("SaveAsSolutionFilterAction.open.dialog.message", file.name),
                                   RiderProjectViewBundle.message("SaveAsSolutionFilterAction.open.dialog.title"),
                                   Messages.getQuestionIcon())

        if (answer == Messages.YES) {
          // Opening runs on the application service's coroutine scope on Dispatchers.Default, not
          // inline after the dialog.
          RiderProjectViewActionsAppService.getInstance().scope.launch(Dispatchers.Default) {
            openSolutionFilter(project, file)
          }
        }
      }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    // Set a default filename, based on the solution name
    // On Mac the extension is made part of the default name
    val descriptor = FileSaverDescriptor(
      RiderProjectViewBundle.message("SaveAsSolutionFilterAction.dialog.title.save.solution.filter.as"), "",
      "slnf")
    val saveFileDialog: FileSaverDialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project)
    // For a solution named MySln this gives MySln.Filter, or MySln.Filter.slnf on macOS.
    val defaultName = "${getSolutionName(project)}.Filter" + if (SystemInfo.isMac) ".slnf" else ""
    // The dialog starts in the solution file's parent directory, or with no start directory when
    // the path cannot be converted. Cancelling returns without saving.
    val file = saveFileDialog.save(getSolutionPath(project).toNioPathOrNull()?.parent,
                                   defaultName) ?: return

    execute(e.dataContext, file.file.toPath())
  }

  override fun update(e: AnActionEvent) {
    val project = e.project ?: return
    val entities = e.dataContext.getProjectModelEntities()

    val solution: ProjectModelEntity? = entities.singleOrNull()
    // Anything other than exactly one selected solution entity hides and disables the action.
    if (solution == null || !solution.isSolution()) {
      e.presentation.isEnabled = false
      e.presentation.isVisible = false
      return
    }

    val collector = ProjectEntitiesCollector(project)
    collector.visit(entities)

    // Visible only when the solution has at least one loaded project, and enabled only once the
    // project model is ready.
    e.presentation.isVisible = collector.projectIds.any()
    e.presentation.isEnabled = project.isProjectModelReady()
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
