// Stand-in for the platform's typed client properties of Swing components.
package com.intellij.ui

import com.intellij.openapi.util.Key
import java.awt.Component
import javax.swing.JComponent

object ClientProperty {
  @JvmStatic fun <T> get(component: Component?, key: Key<T>): T? {
    @Suppress("UNCHECKED_CAST")
    return (component as? JComponent)?.getClientProperty(key) as T?
  }

  @JvmStatic fun <T> put(component: JComponent, key: Key<T>, value: T?) = component.putClientProperty(key, value)

  /** Puts the property on the component and on every component inside it. */
  @JvmStatic fun <T> putRecursive(component: JComponent, key: Key<T>, value: T?) {
    put(component, key, value)
    component.components.filterIsInstance<JComponent>().forEach { putRecursive(it, key, value) }
  }
}
