// Stand-in for the platform's tabs component: tabs in a Swing tabbed pane, one selected, listeners told of selection changes.
package com.intellij.ui.tabs.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.tabs.TabInfo
import com.intellij.ui.tabs.TabsListener
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel
import javax.swing.JTabbedPane

open class JBTabsImpl(val project: Project?, val parentDisposable: Disposable) : JPanel(BorderLayout()) {
  private val infos = ArrayList<TabInfo>()
  private val listeners = CopyOnWriteArrayList<TabsListener>()
  private val pane = JTabbedPane()

  var selectedInfo: TabInfo? = null
    private set

  val tabs: List<TabInfo> get() = infos.toList()

  init {
    add(pane, BorderLayout.CENTER)
  }

  open fun minHeaderHeight(): Int = 0

  fun addTab(info: TabInfo): TabInfo {
    infos += info
    pane.addTab(info.text, info.icon, info.component)
    if (selectedInfo == null && !info.isHidden) select(info, false)
    return info
  }

  fun select(info: TabInfo, requestFocus: Boolean) {
    val old = selectedInfo
    if (old === info) return
    listeners.forEach { it.beforeSelectionChanged(old, info) }
    selectedInfo = info
    pane.selectedIndex = infos.indexOf(info)
    listeners.forEach { it.selectionChanged(old, info) }
  }

  fun addListener(listener: TabsListener) { listeners += listener }

  fun addListener(listener: TabsListener, disposable: Disposable?) = addListener(listener)

  companion object {
    /** The client property of a tab (and its component's property name) that tells it is pinned. */
    @JvmField val PINNED: com.intellij.openapi.util.Key<Boolean> = com.intellij.openapi.util.Key.create("pinned")
  }
}
