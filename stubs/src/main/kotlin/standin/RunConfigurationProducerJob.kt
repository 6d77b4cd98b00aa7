// Stand-in host: plays the context menu's Run on the files of -Dstandin.selection (the platform's, not in the tree): a registered run configuration producer makes its configuration from that context, which is added as a temporary one, selected and run as the Run button does.
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement

/** A configuration already there that the producer takes for one made from the context is run in its place, as the menu offers it. */
object RunConfigurationProducerJob : JobKind("com.intellij.runConfigurationProducer", "runConfigurationProducer") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val selection = System.getProperty("standin.selection") ?: return "nothing is selected: -Dstandin.selection names the files the menu is opened on"
    BackendSolution.settleRunConfigurations(project)
    @Suppress("UNCHECKED_CAST") val producer = ExtensionInstances.instance(reg) as RunConfigurationProducer<RunConfiguration>
    val context = ConfigurationContext(project, Jobs.dataContext(project))
    val factory = producer.configurationFactory
    val runManager = RunManager.getInstance(project)
    val made = runManager.createConfiguration("", factory)
    val setup = RunConfigurationProducer::class.java.getDeclaredMethod("setupConfigurationFromContext", RunConfiguration::class.java, ConfigurationContext::class.java, Ref::class.java)
    setup.isAccessible = true  // the menu's call through the platform's producer
    if (!(setup.invoke(producer, made.configuration, context, Ref<PsiElement>()) as Boolean))
      return "the context menu on $selection offers no ${factory.type.displayName} configuration: ${producer.javaClass.simpleName} makes none from it"
    val existing = runManager.allSettings.firstOrNull { it.type.id == factory.type.id && producer.isConfigurationFromContext(it.configuration, context) }
    val settings = existing ?: made.also { it.setTemporary(true); runManager.addConfiguration(it) }
    runManager.setSelectedConfiguration(settings)
    val out = "the context menu on $selection: ${producer.javaClass.simpleName} made '${made.name}' (${factory.type.displayName}) from it; " +
              (existing?.let { "'${it.name}', already there, is one from this context, so it is the one run" } ?: "added as a temporary configuration")
    return out + "\nRun '${settings.name}': " + try {
      settings.configuration.checkConfiguration()
      RunConfigurationTypeJob.run(settings, project)
    } catch (e: RuntimeConfigurationException) {
      "not valid: ${e.message}"
    }
  }
}
