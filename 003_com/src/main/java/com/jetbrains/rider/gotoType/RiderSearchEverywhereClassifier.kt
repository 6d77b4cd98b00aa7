/*
 * Renders Rider protocol navigation items as list cells in Search Everywhere and answers the
 * classifier's item queries. One panel is built once and reused for every cell: the name and icon
 * renderer sits in the centre and the module renderer at the east edge. Because the components are
 * shared, each render call must reset their contents before filling them. isClass and isSymbol
 * both accept any NavigationItem. getVirtualFile resolves a containing file only for protocol
 * items shown while the symbol goto popup is active.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.SearchEverywhereClassifier
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.GotoKind
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rd.ui.splitByGrayColor
import com.jetbrains.rdclient.gotoType.GotoHost
import com.jetbrains.rdclient.gotoType.ProtocolModuleRenderer
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JList
import javax.swing.JPanel

class RiderSearchEverywhereClassifier : SearchEverywhereClassifier {
  /**
   * The same panel instance is returned for every rendered row, so its state is only valid until
   * the next render call.
   */
  private val myPanel: JPanel = JPanel(BorderLayout())
  private val myShortNameRenderer: SimpleColoredComponent = SimpleColoredComponent()
  private val myProtocolModuleRenderer: ProtocolModuleRenderer = ProtocolModuleRenderer()

  init {
    // JBUI.insets takes top, left, bottom, right, which gives the name 8 pixels of left padding
    // and 2 on the right.
    myShortNameRenderer.ipad = JBUI.insets(1, 8, 1, 2)
    myShortNameRenderer.alignmentX = Component.LEFT_ALIGNMENT
    myPanel.add(myShortNameRenderer, BorderLayout.CENTER)
    myPanel.add(myProtocolModuleRenderer, BorderLayout.EAST)
  }

  override fun getListCellRendererComponent(list: JList<*>, value: Any, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component? {
    // Any other value gets null from this renderer.
    if (value !is ProtocolNavigationItem) return null
    // displayText is split into a main part and a gray suffix. The suffix is drawn gray only on
    // unselected rows, so it stays readable against the selection background.
    val (mainText, suffixText) = value.searchItemData.displayText.splitByGrayColor()

    // clear() is required because the component is reused, and without it text from the previous
    // row would accumulate.
    myShortNameRenderer.clear()
    myShortNameRenderer.append(mainText)

    myShortNameRenderer.icon = value.presentation.getIcon(false)

    myShortNameRenderer.background = if (isSelected) UIUtil.getListSelectionBackground(cellHasFocus) else UIUtil.getListBackground()
    myShortNameRenderer.foreground = if (isSelected) UIUtil.getListSelectionForeground(cellHasFocus) else UIUtil.getListForeground()
    myShortNameRenderer.append(suffixText,  if (isSelected) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAY_ATTRIBUTES)

    myPanel.background = UIUtil.getListBackground(isSelected, cellHasFocus)
    // The module renderer is called for its side effect of configuring itself. Its return value is
    // ignored and the shared panel is returned.
    myProtocolModuleRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
    return myPanel
  }

  override fun isClass(item: Any?): Boolean {
    return item is NavigationItem //TODO: distinguish Classes and Interfaces
  }

  override fun isSymbol(item: Any?): Boolean {
    return item is NavigationItem
  }

  override fun getVirtualFile(item: Any): VirtualFile? {
    // A file is returned only when every check passes: a protocol item, a GotoKindEnumKey popup
    // key of kind GotoSymbol, and a non-null fileId. Any other case yields null.
    if (item is ProtocolNavigationItem) {
      val popup = item.searchPopup
      val key = popup.currentPopupKey
      if (key is GotoKindEnumKey) {
        if (key.kind == GotoKind.GotoSymbol) {
          val id = item.searchItemData.fileId
          return id?.let { GotoHost.getInstance(item.myProject).getItemContainingFile(it) }
        }
      }
    }
    return null
  }
}
