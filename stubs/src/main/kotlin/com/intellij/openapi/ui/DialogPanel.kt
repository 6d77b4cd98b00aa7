// Stand-in for the platform's dialog panel: a panel whose builder bindings are applied, reset and validated together.
package com.intellij.openapi.ui

import com.intellij.ui.dsl.builder.DslComponents
import javax.swing.JPanel

open class DialogPanel : JPanel() {
  fun apply() = DslComponents.apply(this)
  fun reset() = DslComponents.reset(this)
}
