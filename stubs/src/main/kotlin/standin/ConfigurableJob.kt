// Stand-in host: opens a registered settings page, as the settings dialog does, and prints its name and component.
package standin

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project

open class ConfigurableJob(ep: String) : JobKind(ep, "configurable") {
  override fun run(project: Project, reg: Registration): String {
    val id = reg.attributes["id"] ?: reg.implementation
    val configurable: Configurable = reg.attributes["provider"]?.let { name ->
      val provider = Instances.create(Instances.loadClass(name), project) as ConfigurableProvider
      if (!provider.canCreateConfigurable()) return "settings page $id is not offered here"
      provider.createConfigurable() ?: return "settings page $id: the provider made no page"
    } ?: Instances.create(Instances.loadClass(reg.attributes["instance"] ?: reg.implementation ?: return "settings page $id names no class"), project) as Configurable
    val component = configurable.createComponent()
    return "settings page $id '${configurable.getDisplayName()}' opened" + (component?.let { ": ${it.javaClass.simpleName}" } ?: " (no component)")
  }
}

object ProjectConfigurableJob : ConfigurableJob("com.intellij.projectConfigurable")

object ApplicationConfigurableJob : ConfigurableJob("com.intellij.applicationConfigurable")
