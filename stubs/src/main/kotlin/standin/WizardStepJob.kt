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

/** The repository is the folder of plugin archives standin.marketplace names; standin.wizard.install=<id> presses Install for that plugin. */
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
      // the wizard opens on first start, which starts its statistics activity
      val stat = Instances.loadClass("com.jetbrains.rider.wizard.core.stat.RiderWizardStat")
      val variant = Instances.loadClass("com.jetbrains.rider.wizard.core.stat.RiderWizardVariant").enumConstants.first { (it as Enum<*>).name == "FirstStart" }
      stat.methods.first { it.name == "onShown" }.invoke(stat.getField("INSTANCE").get(null), variant)
      val context = contextClass.getConstructor().newInstance()
      val controller = Instances.loadClass(CONTROLLER).getConstructor(Lifetime::class.java, contextClass).newInstance(lifetime.lifetime, context)
      val model = controller.javaClass.getMethod("model").invoke(controller)
      val offered = model.javaClass.getMethod("getPlugins").invoke(model) as List<*>
      val view = controller.javaClass.getMethod("view").invoke(controller)
      val component = view.javaClass.getMethod("getComponent").invoke(view) as JComponent
      var shown = ""
      val deadline = System.currentTimeMillis() + 10_000
      while (System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        SwingUtilities.invokeAndWait { shown = texts(component).joinToString(" | ") }
        if (!shown.startsWith("Loading")) break
      }
      val out = StringBuilder("featured plugins step: offers ${offered.size} plugin(s)" + offered.joinToString("") { "\n  $it" } + "\n  shows: $shown")
      if (System.getProperty("standin.marketplace") == null) out.append("\n  (no plugin repository: standin.marketplace names a folder of plugin archives)")
      val chosen = System.getProperty("standin.wizard.install") ?: return out.toString()
      val description = offered.firstOrNull { it!!.javaClass.getMethod("getId").invoke(it) == chosen }?.let { it.javaClass.getMethod("getDescription").invoke(it) as String }
                        ?: return "$out\n$chosen is not among the featured plugins"
      lateinit var row: Container
      SwingUtilities.invokeAndWait {
        row = component.components.filterIsInstance<Container>().firstOrNull { r -> texts(r).any { it.endsWith(" - $description") } } ?: component
        row.components.filterIsInstance<AbstractButton>().firstOrNull()?.doClick()
      }
      if (row === component) return "$out\n$chosen was not loaded from the repository, so it cannot be installed"
      // done when the row shows the outcome, and an installed plugin has asked for its restart
      var state = ""
      val restart = { context.javaClass.getMethod("getRestartRequired").invoke(context) == true }
      val installed = System.currentTimeMillis() + 30_000
      while (System.currentTimeMillis() < installed && (state.isEmpty() || state == "Installed" && !restart())) {
        Thread.sleep(50)
        SwingUtilities.invokeAndWait { state = texts(row).last() }
      }
      return "$out\npressed Install of $chosen: ${state.ifEmpty { "no outcome in 30 s" }}; restart required: ${restart()}" +
             "\n  plugins folder: " + java.io.File(System.getProperty("standin.plugins.dir", System.getProperty("java.io.tmpdir") + "/standin-plugins")).list().orEmpty().sorted().joinToString()
    } finally {
      lifetime.terminate()
    }
  }

  private fun texts(component: Component): List<String> = when (component) {
    is JLabel -> listOf(component.text.orEmpty())
    is AbstractButton -> listOf("[${component.text}]")
    is Container -> component.components.flatMap { texts(it) }
    else -> emptyList()
  }
}
