// Stand-in host: how it runs the thin client's settings controller and quick-documentation provider as jobs.
package standin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.settings.DelegatedSettingsController
import com.intellij.util.ui.RestartDialog
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdTextControlId
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel

/** A settings controller: a value goes through it and back; then a change that needs a restart asks for one. */
object SettingsControllerJob : JobKind("com.intellij.settingsController", "settingsController") {
  override fun run(project: Project, reg: Registration): String {
    val controller = Instances.create(Instances.loadClass(reg.implementation!!)) as DelegatedSettingsController
    val key = "standin.job.setting"
    controller.setItem(key, "on")
    val read = controller.getItem<String>(key)
    val dialogsBefore = RestartDialogImpl.shown
    val restart = ApplicationManager.getApplication().getService(RestartDialog::class.java)
    restart?.showRestartRequired()
    val how = when {
      restart == null -> "no restart dialog is registered"
      RestartDialogImpl.shown > dialogsBefore -> "the restart dialog was shown"
      else -> "a backend restart was requested"
    }
    return "setting $key read back as '$read'; $how"
  }
}

/** A documentation provider of the host's editors: the documentation at the start of an editor. */
object QuickDocJob : JobKind("com.intellij.thinclient.documentationTargetProvider", "quickDoc") {
  /** The editor the job asks about; a test may set another. */
  var editorId: TextControlId = RdTextControlId(RdDocumentId.Unknown(RdId(1)), 1)

  override fun run(project: Project, reg: Registration): String {
    // the stand-in backend answers with the description that the run sets, if any
    val call = com.jetbrains.rd.ide.model.Solution.of(project).quickDocHostModel.startQuickDocSession
    System.getProperty("standin.backend.quickDoc")?.let { html ->
      if (call.handler == null) call.set { _, _ -> com.jetbrains.rd.ide.model.QuickDocSession(com.jetbrains.rd.ide.model.QuickDocElementInfo(html)) }
    }
    val provider = Instances.create(Instances.loadClass(reg.implementation!!), project)
    val target = provider.javaClass.getMethod("documentationTarget", TextControlId::class.java, Int::class.javaPrimitiveType)
      .invoke(provider, editorId, 0) as DocumentationTarget
    val result = try {
      when (val r = target.computeDocumentation()) {
        is DocumentationResult.AsyncDocumentation -> r.compute()
        else -> r
      }
    } catch (e: Exception) {
      return "no documentation: ${e.message}"
    }
    return (result as? DocumentationResult.Documentation)?.html ?: "no documentation"
  }
}
