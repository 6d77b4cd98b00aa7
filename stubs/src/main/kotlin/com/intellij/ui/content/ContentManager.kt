// Stand-in for the platform's content manager: the tabs of a tool window, one of them selected, with listeners told of changes.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel

open class ContentManager {
  private val list = ArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()

  /** Shows the selected content, or the empty text while there is none. */
  val component: JPanel = object : JPanel(BorderLayout()), ComponentWithEmptyText {
    override val emptyText: StatusText = StatusText()
  }

  val contents: Array<Content> get() = list.toTypedArray()
  var selectedContent: Content? = null
    private set

  fun addContent(content: Content) {
    list += content
    content.manager = this
    listeners.forEach { it.contentAdded(ContentManagerEvent(this, content, list.size - 1, ContentManagerEvent.ContentOperation.add)) }
    if (selectedContent == null) setSelectedContent(content)
  }

  fun removeContent(content: Content, dispose: Boolean): Boolean {
    val index = list.indexOf(content)
    if (index < 0) return false
    if (selectedContent === content) {
      selectedContent = null
      component.remove(content.component)
      listeners.forEach { it.selectionChanged(ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove)) }
    }
    list.removeAt(index)
    content.manager = null
    listeners.forEach { it.contentRemoved(ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove)) }
    if (dispose && content.component is Disposable) Disposer.dispose(content.component as Disposable)
    if (selectedContent == null) list.firstOrNull()?.let { setSelectedContent(it) }
    return true
  }

  fun setSelectedContent(content: Content) {
    val previous = selectedContent
    if (previous === content) return
    if (previous != null) {
      component.remove(previous.component)
      listeners.forEach { it.selectionChanged(ContentManagerEvent(this, previous, list.indexOf(previous), ContentManagerEvent.ContentOperation.remove)) }
    }
    selectedContent = content
    component.add(content.component, BorderLayout.CENTER)
    listeners.forEach { it.selectionChanged(ContentManagerEvent(this, content, list.indexOf(content), ContentManagerEvent.ContentOperation.add)) }
  }

  fun getContent(index: Int): Content? = list.getOrNull(index)

  fun addContentManagerListener(listener: ContentManagerListener) { listeners += listener }
}

class ContentManagerEvent(val source: Any, val content: Content, val index: Int, val operation: ContentOperation) {
  enum class ContentOperation { add, remove, undefined }
}

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
  fun selectionChanged(event: ContentManagerEvent) {}
}

/** Makes contents for a tool window's content manager. */
open class ContentFactory {
  private var counter = 0

  fun createContent(component: javax.swing.JComponent, displayName: String?, isLockable: Boolean): Content =
    Content("content-" + (++counter), component, displayName ?: "", null)

  companion object {
    private val factory = ContentFactory()
    @JvmStatic fun getInstance(): ContentFactory = factory
  }
}
