// Stand-in for the platform's hyperlink label: a label that tells its listeners when it is clicked.
package com.intellij.ui

import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JLabel
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

open class HyperlinkLabel(text: String = "") : JLabel(text) {
  private val listeners = CopyOnWriteArrayList<HyperlinkListener>()

  init {
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = doClick()
    })
  }

  fun addHyperlinkListener(listener: HyperlinkListener) { listeners += listener }

  /** Activates the link as a click does. */
  fun doClick() {
    val event = HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, text)
    listeners.forEach { it.hyperlinkUpdate(event) }
  }
}

abstract class HyperlinkAdapter : HyperlinkListener {
  override fun hyperlinkUpdate(e: HyperlinkEvent) {
    if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) hyperlinkActivated(e)
  }

  protected abstract fun hyperlinkActivated(e: HyperlinkEvent)
}
