// Stand-in for the platform's helpers that store settings as <option name=".." value=".."/> children of an element.
package com.intellij.openapi.util

import org.jdom.Element

object JDOMExternalizerUtil {
  private fun option(parent: Element, name: String): Element? =
    parent.getChildren("option").filterIsInstance<Element>().firstOrNull { it.getAttributeValue("name") == name }

  @JvmStatic fun readField(parent: Element, fieldName: String): String? = option(parent, fieldName)?.getAttributeValue("value")

  @JvmStatic fun readField(parent: Element, fieldName: String, defaultValue: String): String = readField(parent, fieldName) ?: defaultValue

  @JvmStatic fun writeField(parent: Element, fieldName: String, value: String?) {
    option(parent, fieldName)?.let { parent.removeContent(it) }
    val element = Element("option").setAttribute("name", fieldName)
    if (value != null) element.setAttribute("value", value)
    parent.addContent(element)
  }

  /** The value attributes of the <option> children under the child named [tagName], in order. */
  @JvmStatic fun getChildrenValueAttributes(parent: Element, tagName: String): List<String> =
    parent.getChild(tagName)?.getChildren("option")?.filterIsInstance<Element>()?.mapNotNull { it.getAttributeValue("value") } ?: emptyList()

  @JvmStatic fun addChildrenWithValueAttribute(parent: Element, tagName: String, values: List<String>) {
    val holder = Element(tagName)
    values.forEach { holder.addContent(Element("option").setAttribute("value", it)) }
    parent.addContent(holder)
  }
}
