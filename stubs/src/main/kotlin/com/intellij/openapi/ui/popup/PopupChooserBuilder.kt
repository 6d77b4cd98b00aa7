// Stand-in for the platform's builder of popups that choose an item from a list, and the listeners of popups.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.editor.Editor
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.intellij.ui.speedSearch.NameFilteringListModel
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPopupMenu
import javax.swing.JScrollPane

/** What a popup tells when it closes. */
class LightweightWindowEvent(val popup: JBPopup, val isOk: Boolean = false)

interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {}
  fun onClosed(event: LightweightWindowEvent) {}
}

interface IPopupChooserBuilder<T> {
  fun createPopup(): JBPopup
}

/** Builds a popup listing [items]; choosing one (click or Enter) calls the chosen callback and closes it. */
class PopupChooserBuilder<T>(items: List<T>) : IPopupChooserBuilder<T> {
  private val list = JBList(NameFilteringListModel(items))
  private var chosen: ((T) -> Unit)? = null
  private var minSize: Dimension? = null
  val chooserComponent: JComponent get() = list
  val scrollPane: JScrollPane? = JScrollPane(list)

  fun setMovable(movable: Boolean): PopupChooserBuilder<T> = this
  fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> = this
  fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> = this
  fun setVisibleRowCount(visibleRowCount: Int): PopupChooserBuilder<T> = apply { list.visibleRowCount = visibleRowCount }
  fun setAutoselectOnMouseMove(autoselect: Boolean): PopupChooserBuilder<T> = this
  fun setAutoSelectIfEmpty(autoselect: Boolean): PopupChooserBuilder<T> = this
  fun setResizable(resizable: Boolean): PopupChooserBuilder<T> = this
  fun setCancelOnClickOutside(cancel: Boolean): PopupChooserBuilder<T> = this
  fun setMinSize(size: Dimension): PopupChooserBuilder<T> = apply { minSize = size }
  fun setItemChosenCallback(callback: (T) -> Unit): PopupChooserBuilder<T> = apply { chosen = callback }

  override fun createPopup(): JBPopup = ChooserPopup()

  private inner class ChooserPopup : JBPopup {
    private val menu = JPopupMenu().also { m -> scrollPane?.let { m.add(it) } ?: m.add(list) }
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<JBPopupListener>()
    override val content: JComponent get() = list
    override val isVisible: Boolean get() = menu.isVisible

    init {
      minSize?.let { menu.minimumSize = it }
      list.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) = choose()
      })
      list.addKeyListener(object : java.awt.event.KeyAdapter() {
        override fun keyPressed(e: java.awt.event.KeyEvent) { if (e.keyCode == java.awt.event.KeyEvent.VK_ENTER) choose() }
      })
    }

    private fun choose() {
      val value = list.selectedValue ?: return
      chosen?.invoke(value)
      close(true)
    }

    private fun close(ok: Boolean) {
      menu.isVisible = false
      listeners.forEach { it.onClosed(LightweightWindowEvent(this, ok)) }
    }

    override fun show(point: RelativePoint) {
      listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
      menu.show(point.component, point.point.x, point.point.y)
    }
    override fun showUnderneathOf(component: java.awt.Component) = show(RelativePoint(component, Point(0, component.height)))
    override fun showInBestPositionFor(editor: Editor) = showUnderneathOf(editor.contentComponent)
    override fun cancel() = close(false)
    override fun addListener(listener: JBPopupListener) { listeners += listener }
    override fun pack(width: Boolean, height: Boolean) = menu.pack()
  }
}
