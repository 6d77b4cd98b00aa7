// Stand-in host: a registered run configuration type as a job: makes its default configuration and checks it, as the run dialog does.
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project

object RunConfigurationTypeJob : JobKind("com.intellij.configurationType", "runConfigurationType") {
  override fun id(reg: Registration): String = prefix + ":" + (ExtensionInstances.instance(reg) as ConfigurationType).id

  override fun run(project: Project, reg: Registration): String {
    val type = ExtensionInstances.instance(reg) as ConfigurationType
    val factory = type.configurationFactories.firstOrNull() ?: return "configuration type ${type.id} has no factory"
    val settings = RunManager.getInstance(project).createConfiguration(type.displayName, factory)
    val check = try {
      settings.configuration.checkConfiguration()
      "valid"
    } catch (e: RuntimeConfigurationException) {
      "not valid: ${e.message}"
    }
    BackendSolution.settleRunConfigurations(project)
    val loaded = RunManager.getInstance(project).allSettings.filter { it.type == type && it !== settings }.joinToString("") { made ->
      "\n  made on loading the solution: '${made.name}', " + try { made.configuration.checkConfiguration(); "valid" } catch (e: RuntimeConfigurationException) { "not valid: ${e.message}" }
    }
    return "configuration type ${type.id} ('${type.displayName}'): made '${settings.name}' with ${factory.id}, $check$loaded"
  }
}
