// Stand-in for the platform's component helpers: user data kept in a component's client properties.
package com.intellij.openapi.ui

import com.intellij.openapi.util.Key
import javax.swing.JComponent

object UiUtils {
  @JvmStatic fun <T> putUserData(component: JComponent, key: Key<T>, value: T?) = component.putClientProperty(key, value)

  @Suppress("UNCHECKED_CAST")
  @JvmStatic fun <T> getUserData(component: JComponent, key: Key<T>): T? = component.getClientProperty(key) as T?
}
