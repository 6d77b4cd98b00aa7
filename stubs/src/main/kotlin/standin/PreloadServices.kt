// Stand-in host: creates the application services that the parts mark preload="true" when the application starts, as the real host does; the job preload:<service> tells what creating them changed in the registrations.
package standin

import com.intellij.application.options.editor.EditorOptionsProviderEP
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableEP

object PreloadServices {
  /** The registrations as the parts' plugin.xml files made them, before any preloaded service changed them. */
  private var atBoot: List<Registration> = emptyList()
  private var pagesAtBoot: List<String> = emptyList()
  @Volatile private var started = false

  @Synchronized
  fun start() {
    if (started) return
    started = true
    Host.boot()
    atBoot = Host.extensions.toList()
    pagesAtBoot = pages()
    for (s in Host.applicationServices.filter { it.preload }) ApplicationManager.getApplication().getService(Instances.loadClass(s.serviceInterface))
  }

  private fun pages(): List<String> =
    (EditorOptionsProviderEP.EP_NAME.extensionList + Configurable.APPLICATION_CONFIGURABLE.extensionList).map { describe(it) }

  private fun describe(ep: ConfigurableEP) = "${ep.id} '${ep.displayName}' ${ep.instanceClass ?: ep.providerClass}"

  fun jobs(): List<Job> = Host.applicationServices.filter { it.preload }.map { s ->
    Job("preload:" + s.implementation.substringAfterLast('.'), s.plugin) { _ ->
      start()
      val created = ApplicationManager.getApplication().getServiceIfCreated(Instances.loadClass(s.serviceInterface)) != null
      val removed = atBoot.filter { it !in Host.extensions }.groupBy { it.ep }
      val points = com.intellij.openapi.extensions.prunedExtensionPoints.toList()
      val pruned = if (removed.isEmpty()) "none of the extensions registered here"
                   else removed.entries.joinToString("; ") { (ep, regs) -> "$ep: " + regs.joinToString { it.implementation ?: "id " + it.attributes["id"] } }
      val now = pages()
      val swapped = now.filter { it !in pagesAtBoot }
      "service ${s.implementation} ${if (created) "created at start" else "not created"}\n" +
      "extension points pruned (${points.size}): ${points.joinToString { it.removePrefix("com.intellij.") }}\n" +
      "extensions taken out: $pruned (${atBoot.size - Host.extensions.size} of ${atBoot.size})\n" +
      "settings pages swapped: " + (if (swapped.isEmpty()) "none (${pagesAtBoot.size} editor and application pages registered here)" else swapped.joinToString())
    }
  }
}
