// Stand-in for the platform's environment variables stored as <envs><env name=".." value=".."/></envs>.
package com.intellij.execution.configuration

import org.jdom.Element

object EnvironmentVariablesComponent {
  /** Reads the stored variables into [envs] (which must be mutable at run time, as the platform's Java API expects). */
  @JvmStatic fun readExternal(element: Element, envs: Map<String, String>) {
    @Suppress("UNCHECKED_CAST")
    val target = envs as? MutableMap<String, String> ?: throw UnsupportedOperationException("envs is read-only")
    val holder = element.getChild("envs") ?: return
    for (env in holder.getChildren("env").filterIsInstance<Element>()) {
      val name = env.getAttributeValue("name") ?: continue
      target[name] = env.getAttributeValue("value") ?: ""
    }
  }

  @JvmStatic fun writeExternal(element: Element, envs: Map<String, String>) {
    element.getChild("envs")?.let { element.removeContent(it) }
    val holder = Element("envs")
    envs.forEach { (name, value) -> holder.addContent(Element("env").setAttribute("name", name).setAttribute("value", value)) }
    element.addContent(holder)
  }
}
