// Stand-in host: the platform's backend UI (not in the tree), which turns actions into controls, converts Swing components to controls and opens backend dialogs with event logs, through the services a part registers for that; a filter plugin (not in the tree) is played from the run's values.
package standin

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeEventLog
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeRadioButton
import com.jetbrains.rd.actions.ActionFilterProvider
import com.jetbrains.rd.actions.ActionFilterResult
import com.jetbrains.rd.ide.model.ActionBaseModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Component
import java.lang.reflect.Method
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.xml.parsers.DocumentBuilderFactory

/** The top-level classes of the loaded parts (not initialised), with their part. */
internal val topLevelPartClasses: List<Pair<String, Class<*>>> by lazy {
  PartClasses.all.filter { '$' !in it.second }.mapNotNull { (plugin, name) -> PartClasses.load(name)?.let { plugin to it } }
}

object BackendUiJobs {
  fun jobs(): List<Job> {
    val jobs = ArrayList<Job>()
    for (reg in Host.applicationServices) {
      val cls = PartClasses.load(reg.implementation) ?: continue
      val methods = runCatching { cls.methods }.getOrNull() ?: continue
      methods.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Lifetime::class.java, AnAction::class.java)) && BeControl::class.java.isAssignableFrom(it.returnType) }
        ?.let { m -> jobs += Job("beAction:" + cls.simpleName, reg.plugin) { p -> actionControls(p, cls, m) } }
      if (methods.any { it.name == "storeComponent" && it.parameterTypes.contentEquals(arrayOf(Component::class.java, BeControl::class.java, Lifetime::class.java)) })
        jobs += Job("uiConverter:" + cls.simpleName, reg.plugin) { _ -> convert(cls) }
    }
    for ((plugin, cls) in topLevelPartClasses) {
      if (runCatching { cls.isAnnotationPresent(Service::class.java) }.getOrDefault(false)) {
        val register = runCatching { cls.methods.firstOrNull { it.parameterTypes.contentEquals(arrayOf(BeDialog::class.java, Lifetime::class.java)) } }.getOrNull() ?: continue
        jobs += Job("dialogLog:" + cls.simpleName, plugin) { _ -> dialogs(cls, register) }
      }
    }
    return jobs
  }

  private val session: ClientAppSession get() = FrontendBackend.session

  private fun runList(name: String, default: String): List<String> = (System.getProperty(name) ?: default).split(',').map { it.trim() }.filter { it.isNotEmpty() }

  /**
   * The actions that `-Dstandin.action=a,b` names (default: each registered action) as backend-UI controls of this client,
   * with what the filters decided (`-Dstandin.actionFilter=<id>=OK|DISABLE|REMOVE|FORBIDDEN,...` plays a filter plugin).
   */
  private fun actionControls(project: Project, cls: Class<*>, toControl: Method): String {
    RunActionFilter.install()
    val manager = session.getService(cls)
    val ids = System.getProperty("standin.action")?.let { runList("standin.action", "") } ?: Host.actions.values.filter { !it.isGroup }.map { it.id }
    val lifetime = LifetimeDefinition()
    val out = StringBuilder()
    for (id in ids) {
      val action = runCatching { ActionManager.getInstance().getAction(id) }
        .getOrElse { out.append("$id: cannot be created (${it.javaClass.simpleName})\n"); continue }
      if (action == null) { out.append("$id: no such action\n"); continue }
      val decided = ActionFilterProvider.applyFilters(session, id, action)
      val control = FrontendBackend.onEdt { toControl.invoke(manager, lifetime, action) } as BeBackendIdeAction?
      out.append("$id: filters decided $decided -> ")
      if (control == null) out.append("no control\n")
      else out.append("${control.javaClass.simpleName} id=${control.actionId} enabled=${control.enabled.value} model=${describe(control.model)}\n")
    }
    lifetime.terminate()
    return out.toString().trimEnd().ifEmpty { "no actions" }
  }

  private fun describe(model: Any?): String = when (model) {
    null -> "none"
    is ActionBaseModel -> "${model.javaClass.simpleName}(\"${model.presentation.text ?: ""}\", enabled=${model.presentation.isEnabled})"
    else -> model.javaClass.simpleName
  }

  /**
   * Converts the Swing components that `-Dstandin.components=checkbox:<text>,radio:<text>,...` lists (in a panel) to controls as a
   * backend dialog's converter does, with a converter extension registered for each, then looks them up by data id and closes the dialog.
   */
  private fun convert(storageClass: Class<*>): String {
    val storage = session.getService(storageClass)
    val extensionsClass = Host.applicationServices.mapNotNull { PartClasses.load(it.implementation) }
      .firstOrNull { c -> runCatching { c.methods.any { it.name == "registerConverterExtension" } }.getOrDefault(false) }
    val extensions = extensionsClass?.let { session.getService(it) }
    val out = StringBuilder()
    val lifetime = LifetimeDefinition()
    val dataId = { c: BeControl -> c.dataId.valueOrNull }
    FrontendBackend.onEdt {
      val components = runList("standin.components", "checkbox:Option,radio:Choice").map { spec ->
        val text = spec.substringAfter(':', "")
        when (spec.substringBefore(':')) {
          "checkbox" -> JCheckBox(text)
          "radio" -> JRadioButton(text)
          else -> error("unknown component kind in '$spec' (checkbox:<text> or radio:<text>)")
        }
      }
      val panel = JPanel().apply { components.forEach { add(it) } }
      val converterExtension: (BeControl, JComponent) -> Unit = { m, c -> out.append("  converter extension ran on ${describe(m, dataId(m))} for ${describe(c)}\n") }
      if (extensions != null) for (c in components + panel) {
        extensionsClass!!.getMethod("registerConverterExtension", Lifetime::class.java, JComponent::class.java, Function2::class.java).invoke(extensions, lifetime, c, converterExtension)
      }
      val controls = LinkedHashMap<Component, BeControl>()
      for (c in components) controls[c] = if (c is JCheckBox) BeCheckbox(c.text, false) else BeRadioButton((c as JRadioButton).text, false)
      controls[panel] = BeGrid(components.map { controls[it]!! })
      for ((c, control) in controls) {
        storageClass.getMethod("storeComponent", Component::class.java, BeControl::class.java, Lifetime::class.java).invoke(storage, c, control, lifetime)
        out.append("converted ${describe(c)} -> ${describe(control, dataId(control))}\n")
        extensionsClass?.getMethod("applyConverterExtensions", Component::class.java, BeControl::class.java)?.invoke(extensions, c, control)
      }
      val byId = storageClass.getMethod("tryGetComponentByDataId", Int::class.javaObjectType)
      for (control in controls.values) {
        val id = dataId(control)
        out.append("data id $id -> ${(byId.invoke(storage, id) as Component?)?.let { describe(it) } ?: "none"}\n")
        val viewExtension: (BeControl, Component) -> Unit = { m, c -> out.append("  view extension for \"$id\" ran at once on ${describe(m, id)} and ${describe(c)}\n") }
        extensionsClass?.getMethod("registerViewExtension", Lifetime::class.java, String::class.java, Function2::class.java)?.invoke(extensions, lifetime, id.toString(), viewExtension)
      }
      lifetime.terminate()
      out.append("dialog closed (its lifetime ended):\n")
      for ((c, control) in controls) {
        val id = dataId(control)
        out.append("data id $id -> ${(byId.invoke(storage, id) as Component?)?.let { describe(it) } ?: "none"}\n")
        extensionsClass?.getMethod("applyConverterExtensions", Component::class.java, BeControl::class.java)?.invoke(extensions, c, control)
      }
      if (extensions == null) out.append("no registered service takes converter extensions\n")
    }
    return out.toString().trimEnd()
  }

  private fun describe(c: Component): String = c.javaClass.simpleName + ((c as? AbstractButton)?.let { " \"${it.text}\"" } ?: "")

  private fun describe(control: BeControl, id: Int?): String = control.javaClass.simpleName + when (control) {
    is BeCheckbox -> " \"${control.text}\""
    is BeRadioButton -> " \"${control.text}\""
    else -> ""
  } + " (data id $id)"

  /**
   * Opens the backend dialogs `-Dstandin.dialogs=A,B:nolog,...` names (`:nolog` for one without an event log; default one dialog),
   * then closes them in the order `-Dstandin.dialogs.close` gives (default: the reverse), printing the current event log each time.
   */
  private fun dialogs(cls: Class<*>, register: Method): String {
    val manager = ApplicationManager.getApplication().getService(cls)
    val current = cls.getMethod("getCurrentHolder")
    val open = LinkedHashMap<String, LifetimeDefinition>()
    val out = StringBuilder()
    for (spec in runList("standin.dialogs", "Dialog")) {
      val name = spec.substringBefore(':')
      val withLog = spec.substringAfter(':', "") != "nolog"
      val dialog = BeDialog(BeGrid(emptyList()), if (withLog) BeEventLog() else null).also { it.controlId.set(name) }
      val lifetime = LifetimeDefinition()
      open[name] = lifetime
      register.invoke(manager, dialog, lifetime)
      out.append("opened $name${if (withLog) "" else " (no event log)"}: current ${holder(current.invoke(manager))}\n")
    }
    for (name in System.getProperty("standin.dialogs.close")?.let { runList("standin.dialogs.close", "") } ?: open.keys.reversed()) {
      val lifetime = open[name] ?: error("no open dialog '$name'")
      lifetime.terminate()
      out.append("closed $name: current ${holder(current.invoke(manager))}\n")
    }
    return out.toString().trimEnd()
  }

  private fun holder(h: Any?): String {
    if (h == null) return "event log: none"
    val dialog = h.javaClass.getMethod("getControl").invoke(h) as BeDialog
    val source = h.javaClass.getMethod("getSource").invoke(h)
    val client = runCatching { source.javaClass.getMethod("getClientId").invoke(source) }.getOrNull()
    return "event log of ${dialog.controlId.value} (source client $client)"
  }
}

/** A filter plugin (not in the tree), played from `-Dstandin.actionFilter=<actionId>=<OK|DISABLE|REMOVE|FORBIDDEN>,...`; other actions pass. */
object RunActionFilter : ActionFilterProvider {
  override fun filter(session: ClientAppSession, actionId: String, action: AnAction): ActionFilterResult =
    System.getProperty("standin.actionFilter").orEmpty().split(',').filter { '=' in it }
      .associate { it.substringBefore('=').trim() to ActionFilterResult.valueOf(it.substringAfter('=').trim()) }[actionId] ?: ActionFilterResult.OK

  /** Registers the filter when the run sets one, as the filter plugin's descriptor would. */
  fun install() {
    if (System.getProperty("standin.actionFilter") == null || Host.extensions.any { it.implementation == javaClass.name }) return
    val element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("rdct.actionFilterProvider")
    Host.extensions += Registration("standin", ActionFilterProvider.EP_NAME.name, mapOf("implementation" to javaClass.name), element)
  }
}
