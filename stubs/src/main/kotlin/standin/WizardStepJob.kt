// Stand-in host: plays the first-start wizard (not in the tree) that shows the featured plugins step: makes the step's controller, lets it load its plugins and prints what the step shows.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingUtilities

/** This host has no plugin repository: it offers only the plugins that a caller published to the stand-in's marketplace. */
object WizardStepJob {
  private const val CONTROLLER = "com.jetbrains.rider.wizard.steps.featuredPlugins.RiderFeaturedPluginsWizardStepController"

  fun jobs(): List<Job> {
    if (PartClasses.load(CONTROLLER) == null) return emptyList()
    return listOf(Job("wizardStep:RiderFeaturedPluginsWizardStepController", "003_com") { _ -> run() })
  }

  private fun run(): String {
    val lifetime = LifetimeDefinition()
    try {
      val contextClass = Instances.loadClass("com.jetbrains.rider.wizard.core.model.RiderWizardContext")
      val controller = Instances.loadClass(CONTROLLER).getConstructor(Lifetime::class.java, contextClass)
        .newInstance(lifetime.lifetime, contextClass.getConstructor().newInstance())
      val model = controller.javaClass.getMethod("model").invoke(controller)
      val offered = model.javaClass.getMethod("getPlugins").invoke(model) as List<*>
      val view = controller.javaClass.getMethod("view").invoke(controller)
      val component = view.javaClass.getMethod("getComponent").invoke(view) as JComponent
      var shown = ""
      val deadline = System.currentTimeMillis() + 10_000
      while (System.currentTimeMillis() < deadline) {
        Thread.sleep(200)
        SwingUtilities.invokeAndWait { shown = texts(component).joinToString(" | ") }
        if (!shown.startsWith("Loading")) break
      }
      return "featured plugins step: offers ${offered.size} plugin(s)" + offered.joinToString("") { "\n  $it" } +
             "\n  shows: $shown\n  (this machine has no plugin repository; the stand-in offers only plugins a caller published)"
    } finally {
      lifetime.terminate()
    }
  }

  private fun texts(component: Component): List<String> = when (component) {
    is JLabel -> listOf(component.text)
    is AbstractButton -> listOf("[${component.text}]")
    is Container -> component.components.flatMap { texts(it) }
    else -> emptyList()
  }
}
