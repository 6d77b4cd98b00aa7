// Stand-in host: how it runs the thin client's settings controller, quick-documentation provider and unattended-host widget as jobs.
package standin

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.openapi.ui.popup.ComponentPopup
import com.intellij.platform.settings.DelegatedSettingsController
import com.intellij.ui.ActiveComponent
import com.intellij.util.ui.RestartDialog
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.codeWithMe.model.pluginSyncModel
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdTextControlId
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import java.awt.Color
import java.awt.event.ComponentEvent
import javax.swing.JLabel
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking

/**
 * A settings controller: the run's settings (`standin.settings=key=value,...`) go through it and back; then a change that needs a
 * restart asks for one, after the user's choice of the restart dialog (`standin.restartDialog=true|false`) is set as the settings page would.
 */
object SettingsControllerJob : JobKind("com.intellij.settingsController", "settingsController") {
  override fun run(project: Project, reg: Registration): String {
    val controller = Instances.create(Instances.loadClass(reg.implementation!!)) as DelegatedSettingsController
    val out = StringBuilder()
    for (pair in System.getProperty("standin.settings").orEmpty().split(',').filter { it.isNotEmpty() }) {
      val key = pair.substringBefore('=')
      if (key.isBlank()) { out.append("setting '$pair' names no key: not set\n"); continue }
      controller.setItem(key, pair.substringAfter('=', ""))
      out.append("setting $key read back as '${controller.getItem<String>(key)}'\n")
    }
    System.getProperty("standin.restartDialog")?.let { choice ->
      val manager = ApplicationManager.getApplication().getService(Instances.loadClass("com.jetbrains.thinclient.settings.RestartOnUiChangeManager"))!!
      manager.javaClass.getMethod("setShowRestartDialog", java.lang.Boolean.TYPE).invoke(manager, choice.toBoolean())
    }
    val restart = ApplicationManager.getApplication().getService(RestartDialog::class.java) ?: return out.append("no restart dialog is registered").toString()
    val restarts = ArrayList<Boolean>()
    val lifetime = LifetimeDefinition()
    FrontendBackend.protocol.pluginSyncModel.restartBackend.advise(lifetime) { restarts += it }
    val dialogs = RestartDialogImpl.shown
    try { restart.showRestartRequired() } finally { lifetime.terminate() }
    return out.append(when {
      restarts.isNotEmpty() -> "the backend was asked to restart" + if (restarts.single()) ", asking its user first" else ""
      RestartDialogImpl.shown > dialogs -> "the restart dialog was shown"
      else -> "no restart was asked for"
    }).toString()
  }
}

/**
 * A documentation provider of the host's editors: the documentation at the run's offset (`standin.quickDoc.offset`), then the page of
 * the link the user follows (`standin.quickDoc.link`). The stand-in backend answers the session with `standin.backend.quickDoc` and a
 * link with the page of `standin.backend.quickDoc.link=<url>|<html>`; another link has no page.
 */
object QuickDocJob : JobKind("com.intellij.thinclient.documentationTargetProvider", "quickDoc") {
  private val editorId: TextControlId = RdTextControlId(RdDocumentId.Unknown(RdId(1)), 1)

  override fun run(project: Project, reg: Registration): String {
    val page = System.getProperty("standin.backend.quickDoc.link")?.split('|', limit = 2)
    System.getProperty("standin.backend.quickDoc")?.let { html ->
      Solution.of(project).quickDocHostModel.startQuickDocSession.set { _, _ ->
        QuickDocSession(QuickDocElementInfo(html)).also { session ->
          session.fetchInfoByLink.set { _, url -> QuickDocElementInfo(page?.takeIf { it[0] == url }?.getOrNull(1)) }
        }
      }
    }
    val offset = System.getProperty("standin.quickDoc.offset")?.toInt() ?: 0
    val provider = Instances.create(Instances.loadClass(reg.implementation!!), project)
    val target = provider.javaClass.getMethod("documentationTarget", TextControlId::class.java, Int::class.javaPrimitiveType)
      .invoke(provider, editorId, offset) as DocumentationTarget
    val doc = try { html(target) } catch (e: Exception) { return "no documentation: ${Instances.thrownBy(e).message}" }
    val out = StringBuilder("documentation at offset $offset: ").append(doc ?: "none")
    val link = System.getProperty("standin.quickDoc.link") ?: return out.toString()
    val resolve = target.javaClass.getMethod("resolveLink", String::class.java, Continuation::class.java)
    val resolved = try {
      runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { resolve.invoke(target, link, it) } }
    } catch (e: Exception) {
      return out.append("\nlink $link: no page: ${Instances.thrownBy(e).message}").toString()
    }
    val linked = (resolved as? LinkResolveResult.ResolvedTarget)?.target?.let { html(it) }
    return out.append("\nlink $link: ").append(linked ?: "no page").toString()
  }

  private fun html(target: DocumentationTarget): String? {
    val result = when (val r = target.computeDocumentation()) {
      is DocumentationResult.AsyncDocumentation -> r.compute()
      else -> r
    }
    return (result as? DocumentationResult.Documentation)?.html
  }
}

/**
 * The unattended host's toolbar widget. The host plays the connection to an unattended host: `standin.unattendedHost=<name>` names
 * it and `standin.unattendedHost.status=<text>[:#rrggbb]` is its status; with no host named, the main toolbar's right part is made
 * as the platform makes it. The action is then run as the toolbar runs it, and the window of the control center's owner is moved.
 */
object UnattendedHostJob {
  const val ACTION = "UnattendedHostMenuLabelAction"
  private const val PACKAGE = "com.jetbrains.thinclient.unattendedHost.controlCenter"

  fun run(project: Project): String {
    val labels = Instances.loadClass("$PACKAGE.$ACTION").getField("Companion").get(null)
    val host = System.getProperty("standin.unattendedHost")
    if (host != null) {
      labels.javaClass.getMethod("setMenuLabelText", String::class.java).invoke(labels, host)
      val status = System.getProperty("standin.unattendedHost.status")?.let { s ->
        val color = s.substringAfter(":#", "").takeIf { it.isNotEmpty() }?.let { runCatching { Color.decode("#$it") }.getOrNull() } ?: Color.GRAY
        Instances.loadClass("$PACKAGE.StatusLabelUpdate").getConstructor(String::class.java, Color::class.java).newInstance(s.substringBefore(":#"), color)
      }
      labels.javaClass.methods.first { it.name == "setMenuLabelStatus" }.invoke(labels, status)
    } else FrontendBackend.onEdt {
      val toolbar = ActionManager.getInstance().createActionToolbar(ActionPlaces.MAIN_TOOLBAR, DefaultActionGroup(), true)
      (Instances.loadClass("$PACKAGE.ToolbarActiveComponent").getConstructor(ActionToolbar::class.java).newInstance(toolbar) as ActiveComponent).getComponent()
    }
    val opened = ComponentPopup.open.toSet()
    val out = StringBuilder(Jobs.runAction(project, ACTION))
    val popup = ComponentPopup.open.firstOrNull { it !in opened } ?: return out.toString()
    val shown = (popup.content.components.toList()).mapNotNull { (it as? JLabel)?.text?.takeIf(String::isNotBlank) }
    out.append("\ncontrol center open under ${popup.invoker?.javaClass?.simpleName}: ${shown.joinToString(" | ").ifEmpty { "nothing" }}")
    FrontendBackend.onEdt {
      val owner = popup.invoker?.let { SwingUtilities.getWindowAncestor(it) ?: it } ?: return@onEdt
      owner.dispatchEvent(ComponentEvent(owner, ComponentEvent.COMPONENT_MOVED))
    }
    return out.append("\nits window moved: the control center is ${if (popup.isVisible) "still open" else "closed"}").toString()
  }
}
