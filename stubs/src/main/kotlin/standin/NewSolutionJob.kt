// Stand-in host: plays the host's "New Solution" action (not in the tree) that opens the prompt-driven New Solution dialog: builds the dialog, prints what it shows, and submits the run's prompt.
package standin

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.intellij.util.ui.ShowingScopes
import com.jetbrains.rider.model.projectTemplatesModel
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent

/** The prompt is the setting standin.newSolution.prompt (unset: the dialog is only shown). */
object NewSolutionJob {
  private const val DIALOG = "com.jetbrains.rider.projectView.projectTemplates.riderNext.NextNewSolutionDialog"
  private const val PROMPT = "com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent.PromptWithEditorTextField"

  fun jobs(): List<Job> {
    if (PartClasses.load(DIALOG) == null) return emptyList()
    return listOf(Job("newSolution:NextNewSolutionDialog", "003_com") { project -> run(project) },
                  Job("newSolution:NewProjectDialog", "003_com") { project -> classic(project) })
  }

  private const val CLASSIC = "com.jetbrains.rider.projectView.projectTemplates.NewProjectDialog"
  private const val TEMPLATES = "com.jetbrains.rider.projectView.projectTemplates"

  /** The classic dialog lists the installed templates; the Aspire row (one of its template generators) is offered with them. */
  private fun classic(project: Project): String {
    lateinit var dialog: DialogWrapper
    SwingUtilities.invokeAndWait { dialog = Instances.loadClass(CLASSIC).getConstructor(Project::class.java).newInstance(project) as DialogWrapper }
    val listed = dialog.javaClass.getMethod("getTemplates").invoke(dialog) as javax.swing.DefaultListModel<*>
    val ready = dialog.javaClass.getDeclaredField("context").apply { isAccessible = true }.get(dialog).let { it.javaClass.getMethod("isReady").invoke(it) }
    val deadline = System.currentTimeMillis() + 60_000
    while ((ready as com.intellij.openapi.observable.properties.AtomicBooleanProperty).get() != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
    val lifetime = LifetimeDefinition()
    try {
      val context = Instances.loadClass("$TEMPLATES.NewProjectDialogContext").getConstructor(Project::class.java).newInstance(project)
      val templates = com.jetbrains.rd.util.reactive.OptProperty<Set<Any?>>()
      templates.set((0 until listed.size()).map { listed.get(it) }.toSet())
      val shared = Instances.loadClass("$TEMPLATES.ProjectTemplatesSharedModel").getConstructor().newInstance()
      Instances.loadClass("$TEMPLATES.generators.AspireProjectTemplateGenerator").constructors.single()
        .newInstance(lifetime.lifetime, context, shared, templates)
      val messages = context.javaClass.getMethod("getStatusMessages").invoke(context) as List<*>
      return "${dialog.title} dialog lists ${listed.size()} installed template(s)" + (if (listed.size() == 0) noDotnet() else "") +
             (0 until minOf(listed.size(), 20)).joinToString("") { "\n  ${listed.get(it)}" } +
             "\nAspire row status: " + messages.ifEmpty { listOf("none") }.joinToString()
    } finally {
      lifetime.terminate()
      SwingUtilities.invokeAndWait { Disposer.dispose(dialog.disposable) }
    }
  }

  private fun run(project: Project): String {
    val lifetime = LifetimeDefinition()
    try {
      lateinit var dialog: DialogWrapper
      SwingUtilities.invokeAndWait {
        dialog = Instances.loadClass(DIALOG).getConstructor(Lifetime::class.java, Project::class.java).newInstance(lifetime.lifetime, project) as DialogWrapper
      }
      val stop = ShowingScopes.treatAsShowing(dialog.contentPanel)
      try {
        return submit(dialog, project)
      } finally {
        SwingUtilities.invokeAndWait { stop() }
      }
    } finally {
      lifetime.terminate()
    }
  }

  /** The dialog is treated as shown, as no screen shows it here; the prompt is submitted and the model it loads printed. */
  private fun submit(dialog: DialogWrapper, project: Project): String {
    val out = StringBuilder("New Solution dialog '${dialog.title}' shows: ${shown(dialog)}")
    val prompt = System.getProperty("standin.newSolution.prompt") ?: return out.toString()
    if (dotnet() == null && !backendListsTemplates(project)) return "$out\nnot submitted: the templates the dialog draws from are those the dotnet CLI lists, and it is not on this machine (the PATH or -Drider.dotnet.path)"
    val field = find(dialog.contentPanel) { Instances.loadClass(PROMPT).isInstance(it) } ?: return "$out\nno prompt field"
    val submit = field.javaClass.getMethod("getSubmitAction").invoke(field) as AnAction
    SwingUtilities.invokeAndWait {
      (field.javaClass.getMethod("getEditorTextField").invoke(field) as Component).let { it.javaClass.getMethod("setText", String::class.java).invoke(it, prompt) }
      submit.actionPerformed(AnActionEvent(DataContext.EMPTY_CONTEXT, submit.templatePresentation.clone(), "NewSolution"))
    }
    val deadline = System.currentTimeMillis() + 15_000
    var enabled = false
    while (!enabled && System.currentTimeMillis() < deadline) {
      Thread.sleep(200)
      SwingUtilities.invokeAndWait {
        val event = AnActionEvent(DataContext.EMPTY_CONTEXT, submit.templatePresentation.clone(), "NewSolution")
        submit.update(event)
        enabled = event.presentation.isEnabledAndVisible
      }
    }
    out.append("\nsubmitted '$prompt'; ").append(if (enabled) "the model it loaded: " + loaded(dialog) else "its templates did not load in 15 s")
    return out.append("\nthe dialog shows: ${shown(dialog)}").toString()
  }

  /** The model of the dialog's loaded state. */
  private fun loaded(dialog: DialogWrapper): String {
    val state = (dialog.javaClass.getDeclaredField("myState").apply { isAccessible = true }.get(dialog) as kotlinx.coroutines.flow.StateFlow<*>).value!!
    val controller = runCatching { state.javaClass.getMethod("getController").invoke(state) }.getOrNull() ?: return "none (the dialog is ${state.javaClass.simpleName})"
    return (controller.javaClass.getMethod("getModel").invoke(controller) as com.jetbrains.rd.util.reactive.IPropertyView<*>).value.toString()
  }

  /** True when the backend answers the installed templates itself. */
  private fun backendListsTemplates(project: Project): Boolean {
    val host = Instances.loadClass("com.jetbrains.rider.protocol.ProtocolHostKt").getMethod("getProtocolHost", Project::class.java).invoke(null, project)
    val protocol = host.javaClass.getMethod("getProtocol").invoke(host) as com.jetbrains.rd.framework.IProtocol
    return protocol.projectTemplatesModel.getAllTemplates.handler != null
  }

  /** The dotnet CLI the part lists the installed templates with (`dotnet new list`), or null. */
  private fun dotnet(): java.io.File? = Instances.loadClass("com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost").getField("Companion").get(null).let { host ->
    host.javaClass.getMethod("findDotNetCli").invoke(host) as java.io.File?
  }

  private fun noDotnet(): String =
    if (dotnet() != null) "" else " (the backend lists the installed project templates with the dotnet CLI, which is not on this machine: the PATH or -Drider.dotnet.path)"

  private fun shown(dialog: DialogWrapper): String {
    var text = ""
    SwingUtilities.invokeAndWait { text = texts(dialog.contentPanel).filter { it.isNotBlank() }.distinct().take(40).joinToString(" | ") }
    return text
  }

  private fun find(component: Component, test: (Component) -> Boolean): Component? =
    if (test(component)) component else (component as? Container)?.components?.firstNotNullOfOrNull { find(it, test) }

  private fun texts(component: Component): List<String> = when (component) {
    is JLabel -> listOf(component.text.orEmpty())
    is AbstractButton -> listOf("[${component.text.orEmpty()}]")
    is JTextComponent -> listOf("<${component.document.getText(0, component.document.length).trim()}>")
    is Container -> component.components.flatMap { texts(it) }
    else -> emptyList()
  }
}
