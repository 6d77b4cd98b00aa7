// Stand-in host: a registered commit-check factory as a job: the commit dialog makes its handler for a commit of the project's files (or those of -Dstandin.commit.files=a,b), ticks its option when the run says so (-Dstandin.commit.options=on), and runs its check; the backend's cleanup answers as CodeCleanupJobs says.
package standin

import com.intellij.openapi.extensions.ExtensionInstances
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.codeCleanupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory
import com.intellij.openapi.vcs.checkin.CommitCheck
import com.intellij.openapi.vcs.checkin.CommitInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import javax.swing.AbstractButton

object CheckinHandlerJob : JobKind(CheckinHandlerFactory.EP_NAME.name, "checkin") {
  override fun run(project: Project, reg: Registration): String {
    val base = File(project.basePath!!)
    CodeCleanupJobs.serve(project)
    BackendProjectModel.addFiles(project)
    val named = System.getProperty("standin.commit.files").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    val ioFiles = if (named.isNotEmpty()) named.map { File(base, it) } else base.walk().filter { it.isFile && !it.path.contains("/.") }.toList()
    val files = ioFiles.mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }
    val panel = object : CheckinProjectPanel {
      override val project: Project = project
      override val virtualFiles: Collection<VirtualFile> = files
    }
    val handler = (ExtensionInstances.instance(reg) as CheckinHandlerFactory).createHandler(panel, CommitContext())
    val option = handler.getBeforeCheckinConfigurationPanel()
    val box = option?.getComponent() as? AbstractButton
    if (option != null && System.getProperty("standin.commit.options") == "on") {
      box?.isSelected = true
      option.saveState()
    }
    val name = box?.text ?: handler.javaClass.simpleName
    if (handler !is CommitCheck) return "$name: the handler has no commit check"
    if (!handler.isEnabled()) return "$name: off for this commit of ${files.size} files (-Dstandin.commit.options=on ticks it)"
    val sentBefore = Solution.of(project).codeCleanupModel.runCleanup.requests.size
    val outcome = try {
      kotlinx.coroutines.runBlocking { handler.runCheck(object : CommitInfo {}) }?.let { "commit stopped: ${it.text}" } ?: "passed"
    } catch (e: Exception) {
      "failed: ${Instances.thrownBy(e).let { it.message ?: it.javaClass.simpleName }}"
    }
    val missing = ioFiles.filter { !it.isFile }.joinToString { it.relativeTo(base).path }.let { if (it.isEmpty()) "" else " (no such files: $it)" }
    return "$name (${handler.getExecutionOrder()}) on ${files.size} files$missing: $outcome" + CodeCleanupJobs.sent(project, sentBefore)
  }
}
