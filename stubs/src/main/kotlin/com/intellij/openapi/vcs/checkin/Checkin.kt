// Stand-in for the platform's commit checks: handlers made per commit by registered factories, and the problems they report.
package com.intellij.openapi.vcs.checkin

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.ui.RefreshableOnComponent
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

abstract class CheckinHandler {
  open fun getBeforeCheckinConfigurationPanel(): RefreshableOnComponent? = null
}

abstract class CheckinHandlerFactory {
  abstract fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<CheckinHandlerFactory>("com.intellij.checkinHandlerFactory")
  }
}

/** What a commit check found: the commit stops on it. */
interface CommitProblem {
  val text: String

  companion object {
    @JvmStatic fun createError(text: String): CommitProblem = TextCommitProblem(text)
  }
}

data class TextCommitProblem(override val text: String) : CommitProblem

/** The commit being made. */
interface CommitInfo

/** A check run on the files of a commit before it is made. */
interface CommitCheck {
  enum class ExecutionOrder { MODIFICATION }

  fun getExecutionOrder(): ExecutionOrder
  fun isEnabled(): Boolean
  suspend fun runCheck(commitInfo: CommitInfo): CommitProblem?
}

object CheckinHandlerUtil {
  @JvmStatic fun getPsiFiles(project: Project, files: Collection<VirtualFile>): Array<PsiFile> {
    val manager = PsiManager.getInstance(project)
    return files.mapNotNull { if (it.isDirectory) null else manager.findFile(it) }.toTypedArray()
  }
}

object RearrangeBeforeCheckinHandler {
  const val COMMAND_NAME: String = "Rearrange Code"
}

/** The platform's own commit check factories, which the IDE swaps for its own. */
class CodeAnalysisCheckinHandlerFactory
class CodeCleanupCheckinHandlerFactory
class OptimizeOptionsCheckinHandlerFactory
class ReformatCheckinHandlerFactory
class RearrangeCheckinHandlerFactory
