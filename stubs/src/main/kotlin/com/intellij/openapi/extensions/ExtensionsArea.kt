// Stand-in for the platform's extension area: the extension points of the application, whose registrations (from plugin.xml) can be taken out.
package com.intellij.openapi.extensions

import standin.Host
import standin.Registration

/** What the area tells about one registration when asked whether to keep it. */
class ExtensionComponentAdapter(val registration: Registration) {
  /** The element as plugin.xml has it; callers read it reflectively. */
  @Suppress("unused") private val extensionElement = com.intellij.util.xml.dom.XmlElement(registration.element.tagName, registration.attributes)
  val orderId: String? get() = registration.attributes["id"]
}

/** One extension point: its registrations, some of which may be unregistered. */
class ExtensionPoint<T : Any>(val name: String) {
  val extensionList: List<T> get() = ExtensionPointName<T>(name).extensionList

  /** Takes out the registrations of [cls]. */
  fun unregisterExtension(cls: Class<*>) {
    Host.boot()
    prunedExtensionPoints += name
    Host.extensions.removeIf { it.ep == name && it.implementation == cls.name }
  }

  /** Takes out each registration for which [keep] answers false; with [stopAfterFirstMatch], only the first. */
  fun unregisterExtensions(keep: (String, ExtensionComponentAdapter) -> Boolean, stopAfterFirstMatch: Boolean) {
    Host.boot()
    prunedExtensionPoints += name
    for (reg in Host.extensions.filter { it.ep == name }) {
      if (!keep(reg.implementation ?: "", ExtensionComponentAdapter(reg))) {
        Host.extensions.remove(reg)
        if (stopAfterFirstMatch) return
      }
    }
  }
}

/** The names of the points that registrations were taken out of, in order. */
val prunedExtensionPoints: MutableSet<String> = java.util.Collections.synchronizedSet(LinkedHashSet())

class ExtensionsArea {
  fun <T : Any> getExtensionPoint(name: ExtensionPointName<T>): ExtensionPoint<T> = ExtensionPoint(name.name)
  fun getExtensionPoint(name: String): ExtensionPoint<Any> = ExtensionPoint(name)
}

object Extensions {
  private val root = ExtensionsArea()
  @JvmStatic fun getRootArea(): ExtensionsArea = root
}
