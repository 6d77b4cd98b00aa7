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
    Thread.sleep(2000)
    SwingUtilities.invokeAndWait { }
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
      val out = StringBuilder("New Solution dialog '${dialog.title}' shows: ${shown(dialog)}")
      val prompt = System.getProperty("standin.newSolution.prompt") ?: return out.toString()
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
      out.append("\nsubmitted '$prompt'; ").append(if (enabled) "its templates loaded" else "its templates did not load in 15 s" + noDotnet())
      return out.append("; the dialog shows: ${shown(dialog)}").toString()
    } finally {
      lifetime.terminate()
    }
  }

  /** The templates come from those the backend lists as installed (`dotnet new`). */
  private fun noDotnet(): String =
    if (System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator).any { java.io.File(it, "dotnet").canExecute() }) ""
    else " (the backend lists the installed project templates with dotnet, which this machine lacks, so there are none to draw from)"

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
    is JTextComponent -> listOf("<${component.text.orEmpty()}>")
    is Container -> component.components.flatMap { texts(it) }
    else -> emptyList()
  }
}
