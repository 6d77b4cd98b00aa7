// Stand-in for the platform's tab content: a component with an id, a title and an icon.
package com.intellij.ui.content

import javax.swing.Icon
import javax.swing.JComponent

open class Content(val id: String, val component: JComponent, var displayName: String, var icon: Icon?) : com.intellij.openapi.util.UserDataHolderBase() {
  var isCloseable: Boolean = true
    @JvmName("setCloseableValue") set
  fun setCloseable(closeable: Boolean) { isCloseable = closeable }
  /** The content manager that holds this content, while it holds it. */
  var manager: ContentManager? = null
}
