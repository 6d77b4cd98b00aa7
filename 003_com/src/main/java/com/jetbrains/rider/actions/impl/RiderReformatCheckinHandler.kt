/*
 * Reformats the committed files when REFORMAT_BEFORE_PROJECT_COMMIT is set. It uses the platform
 * formatter on the IDE side first, then the backend code cleanup service. The commit dialog's
 * checkbox is bound to that option, isEnabled reads it, and runCheck runs both steps in that
 * order. Unlike the rearrange handler, the backend cleanup here runs on every check. It takes the
 * custom profiles that the coordinator reads from the commit context.
 */
package com.jetbrains.rider.actions.impl

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.VcsBundle
import com.intellij.openapi.vcs.VcsConfiguration
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.changes.ui.BooleanCommitOption
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.checkin.CheckinHandlerUtil
import com.intellij.openapi.vcs.checkin.CommitCheck
import com.intellij.openapi.vcs.checkin.CommitInfo
import com.intellij.openapi.vcs.checkin.CommitProblem
import com.intellij.openapi.vcs.ui.RefreshableOnComponent
import com.intellij.psi.formatter.FormatterUtil
import com.jetbrains.rider.actions.impl.cleanup.getBackendCodeCleanupService
import com.jetbrains.rider.actions.impl.cleanup.toCommitProblem

class RiderReformatCheckinHandler
internal constructor(private val panel: CheckinProjectPanel, private val commitContext: CommitContext) : CheckinHandler(), CommitCheck {
  private val project = panel.project
  // Fetched on every access, so the checkbox and the getter use the same live configuration.
  private val vcsConfiguration
    get() = VcsConfiguration.getInstance(project)

  companion object {
    internal fun isEnabled(project: Project): Boolean = VcsConfiguration.getInstance(project).REFORMAT_BEFORE_PROJECT_COMMIT
  }

  override fun getBeforeCheckinConfigurationPanel(): RefreshableOnComponent {
    return BooleanCommitOption(
      panel, VcsBundle.message("checkbox.checkin.options.reformat.code"), true,
      vcsConfiguration::REFORMAT_BEFORE_PROJECT_COMMIT)
  }

  // Runs in the file-modifying phase of the commit checks.
  override fun getExecutionOrder(): CommitCheck.ExecutionOrder = CommitCheck.ExecutionOrder.MODIFICATION

  override fun isEnabled(): Boolean = Companion.isEnabled(project)

  override suspend fun runCheck(commitInfo: CommitInfo): CommitProblem? {
    logger.info("Activity started.")

    // Skipped during dumb mode because the IDE-side formatter depends on PSI. The backend step
    // still runs.
    if (!DumbService.isDumb(project)) {
      logger.info("Performing the activity for frontend files.")
      val virtualFiles = this.panel.virtualFiles
      // Converting virtual files to PSI files must happen under a read lock.
      val files = readAction { CheckinHandlerUtil.getPsiFiles(project, virtualFiles) }
      ReformatCodeProcessor(
        project,
        files,
        FormatterUtil.getReformatBeforeCommitCommandName(),
        { },
        true).run()
      // Saves the reformatted documents so the backend cleanup gets the edited content from disk.
      FileDocumentManager.getInstance().saveAllDocuments()
    }

    logger.info("Performing the activity for backend files.")
    // There is no coordinator gate here, so the backend cleanup is always requested with the
    // commit's files.
    val result = panel.project.getBackendCodeCleanupService().runCodeCleanup(
      panel.virtualFiles,
      panel.project,
      "",
      RiderCheckinHandlerCoordinator.getCustomCheckinProfiles(commitContext)
    )
    FileDocumentManager.getInstance().saveAllDocuments()

    logger.info("Activity finished. Result: $result")

    // Whatever the cleanup returns becomes the check's outcome. That outcome is either a problem
    // or none.
    return result.toCommitProblem()
  }
}
