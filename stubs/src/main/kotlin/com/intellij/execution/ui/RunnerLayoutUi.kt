// Stand-in for the platform's run/debug tab layout: keeps the contents added; attraction rules change nothing here.
package com.intellij.execution.ui

import com.intellij.execution.ui.layout.LayoutAttractionPolicy
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.ui.content.Content
import javax.swing.Icon
import javax.swing.JComponent

open class RunnerLayoutUi {
  val contents = ArrayList<Content>()
  val defaults = LayoutStateDefaults()

  fun createContent(contentId: String, component: JComponent, displayName: String, icon: Icon?, toFocus: JComponent?): Content =
    Content(contentId, component, displayName, icon)

  fun addContent(content: Content, defaultTabIndex: Int, defaultPlace: PlaceInGrid, defaultIsMinimized: Boolean): Content {
    contents += content
    return content
  }

  fun findContent(contentId: String): Content? = contents.firstOrNull { it.id == contentId }

  class LayoutStateDefaults {
    fun initContentAttraction(contentId: String, condition: String, policy: LayoutAttractionPolicy): LayoutStateDefaults = this
  }
}
