// Stand-in for the protocol platform's UI helpers: its message bundle and an action that shows a component.
package com.jetbrains.rd.ui

import com.intellij.DynamicBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import javax.swing.JComponent

object RdUiBundle : DynamicBundle(RdUiBundle::class.java, "messages.RdUiBundle") {
  @JvmStatic fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}

/** An action that a toolbar shows as the component the factory makes. */
class ComponentActionWrapper(private val factory: () -> JComponent) : AnAction(), CustomComponentAction {
  override fun actionPerformed(e: AnActionEvent) {}
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent = factory()
}
