// Stand-in for the platform's XmlElement: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.util.xml.dom

class XmlElement(val name: String, val attributes: Map<String, String>)
