// Stand-in host: reads every META-INF/plugin.xml on the class path and keeps what the parts register.
package standin

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** One element under `<extensions>`: its extension point's full name and its attributes. */
class Registration(val plugin: String, val ep: String, val attributes: Map<String, String>, val element: Element) {
  val implementation: String?
    get() = attributes["implementation"] ?: attributes["implementationClass"] ?: attributes["instance"]
            ?: attributes["factoryClass"] ?: attributes["serviceImplementation"] ?: attributes["class"]
}

class ServiceRegistration(val plugin: String, val serviceInterface: String, val implementation: String, val preload: Boolean = false)
class ListenerRegistration(val plugin: String, val topic: String, val listenerClass: String)
class ActionRegistration(val plugin: String, val id: String, val className: String?, val element: Element, val isGroup: Boolean)

object Host {
  /** The plugin id of the stand-in platform's own registrations (stubs' plugin.xml). */
  const val PLATFORM = "com.intellij"
  val plugins = mutableListOf<String>()
  val extensions = mutableListOf<Registration>()
  val applicationServices = mutableListOf<ServiceRegistration>()
  val projectServices = mutableListOf<ServiceRegistration>()
  val applicationListeners = mutableListOf<ListenerRegistration>()
  val projectListeners = mutableListOf<ListenerRegistration>()
  val actions = linkedMapOf<String, ActionRegistration>()
  /** The element type (interface) of each declared extension point, by its full name. */
  val extensionPoints = mutableMapOf<String, String>()
  @Volatile var booted = false
    private set

  @Synchronized
  fun boot(loader: ClassLoader = Host::class.java.classLoader) {
    if (booted) return
    booted = true
    OutsidePrograms.install()
    for (url in loader.getResources("META-INF/plugin.xml")) {
      url.openStream().use { stream ->
        val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).documentElement
        read(root)
      }
    }
  }

  private fun read(root: Element) {
    val plugin = children(root, "id").firstOrNull()?.textContent?.trim() ?: children(root, "name").firstOrNull()?.textContent?.trim() ?: "?"
    plugins += plugin
    for (ext in children(root, "extensions")) {
      val ns = ext.getAttribute("defaultExtensionNs").ifEmpty { "com.intellij" }
      for (e in children(ext)) {
        val name = e.tagName
        val attrs = attributes(e)
        when (name) {
          "applicationService" -> applicationServices += service(plugin, attrs)
          "projectService" -> projectServices += service(plugin, attrs)
          else -> extensions += Registration(plugin, "$ns.$name", attrs, e)
        }
      }
    }
    for ((tag, list) in listOf("applicationListeners" to applicationListeners, "projectListeners" to projectListeners)) {
      for (ls in children(root, tag)) for (l in children(ls, "listener")) {
        list += ListenerRegistration(plugin, l.getAttribute("topic"), l.getAttribute("class"))
      }
    }
    for (acts in children(root, "actions")) readActions(plugin, acts)
    for (eps in children(root, "extensionPoints")) for (ep in children(eps, "extensionPoint")) {
      extensionPoints[ep.getAttribute("qualifiedName")] = ep.getAttribute("interface")
    }
  }

  private fun readActions(plugin: String, parent: Element) {
    for (e in children(parent)) {
      when (e.tagName) {
        "action" -> actions[e.getAttribute("id")] = ActionRegistration(plugin, e.getAttribute("id"), e.getAttribute("class"), e, false)
        "group" -> {
          val id = e.getAttribute("id")
          if (id.isNotEmpty()) actions[id] = ActionRegistration(plugin, id, e.getAttribute("class").ifEmpty { null }, e, true)
          readActions(plugin, e)
        }
      }
    }
  }

  private fun service(plugin: String, attrs: Map<String, String>): ServiceRegistration {
    val impl = attrs["serviceImplementation"] ?: error("service without serviceImplementation in $plugin")
    return ServiceRegistration(plugin, attrs["serviceInterface"] ?: impl, impl, attrs["preload"] == "true")
  }

  fun extensions(ep: String): List<Registration> = extensions.filter { it.ep == ep }

  internal fun children(e: Element, tag: String? = null): List<Element> {
    val out = ArrayList<Element>()
    val nodes = e.childNodes
    for (i in 0 until nodes.length) {
      val n = nodes.item(i)
      if (n is Element && (tag == null || n.tagName == tag)) out += n
    }
    return out
  }

  private fun attributes(e: Element): Map<String, String> {
    val map = LinkedHashMap<String, String>()
    val a = e.attributes
    for (i in 0 until a.length) map[a.item(i).nodeName] = a.item(i).nodeValue
    return map
  }
}
