// Stand-in host: lists a registered usage collector's event group, its events and what has been logged in it (nothing is sent).
package standin

import com.intellij.internal.statistic.service.fus.collectors.FeatureUsagesCollector
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project

object UsageCollectorJob : JobKind("com.intellij.statistics.counterUsagesCollector", "statistics") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val group = (ExtensionInstances.instance(reg) as FeatureUsagesCollector).getGroup() ?: return "no event group"
    return "event group ${group.id} v${group.version}: events " + group.events.joinToString { it.eventId } +
           "; logged: " + (if (group.logged.isEmpty()) "nothing" else group.logged.joinToString())
  }
}
