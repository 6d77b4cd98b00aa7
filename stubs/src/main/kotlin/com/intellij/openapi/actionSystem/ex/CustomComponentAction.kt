// Stand-in for the platform's actions that a toolbar shows as their own component.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.Key
import javax.swing.JComponent

interface CustomComponentAction {
  fun createCustomComponent(presentation: Presentation, place: String): JComponent
  fun updateCustomComponent(component: JComponent, presentation: Presentation) {}

  companion object {
    /** The component made for a presentation, kept in its client properties. */
    @JvmField val COMPONENT_KEY: Key<JComponent> = Key.create("customComponent")
  }
}
