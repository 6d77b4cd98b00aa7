// Stand-in for the client's go-to search over the backend: asks the backend's go-to model, makes navigation items of what it finds, and maps documents to files.
package com.jetbrains.rdclient.gotoType

import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.GotoKey
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdGotoSearchRequest
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.gotoModel
import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

class ProtocolSearchEverywhereItemsProcessor(
  private val log: Logger,
  private val project: Project,
  private val keyProvider: () -> GotoKey,
  private val accept: () -> Boolean,
  private val toggleActionProvider: () -> SearchEverywhereToggleAction?,
  private val contributor: Any,
) {
  /** Hands what the backend finds for [pattern] to [consumer], until it answers false. */
  fun fetchWeightedElements(pattern: String, indicator: ProgressIndicator, consumer: (FoundItemDescriptor<Any>) -> Boolean) {
    if (!accept() || pattern.isEmpty()) return
    val key = keyProvider()
    val everywhere = toggleActionProvider()?.isEverywhere ?: false
    val items = try {
      Solution.of(project).gotoModel.search.sync(RdGotoSearchRequest(key, pattern, everywhere))
    }
    catch (e: Exception) {
      log.warn("Go-to search on the backend failed", e)
      return
    }
    val popup = ProtocolNavigationItem.SearchPopup(key)
    for (data in items) {
      indicator.checkCanceled()
      if (!consumer(FoundItemDescriptor(ProtocolNavigationItem(project, data, popup), data.weight))) return
    }
  }

  /** Asks the backend to go to the item. */
  fun processSelectedItem(item: ProtocolNavigationItem): Boolean =
    Solution.of(project).gotoModel.navigate.sync(item.searchItemData.id)
}

/** Which file holds a document the backend names; the IDE's own host knows none. */
open class GotoHost(private val project: Project) {
  open fun getItemContainingFile(documentId: RdDocumentId): VirtualFile? = null

  companion object {
    fun getInstance(project: Project): GotoHost = project.getService(GotoHost::class.java) ?: GotoHost(project)
  }
}

/** Shows the module (project) of a found item at the right of its line. */
class ProtocolModuleRenderer : JLabel(), ListCellRenderer<Any?> {
  override fun getListCellRendererComponent(list: JList<out Any?>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    text = (value as? ProtocolNavigationItem)?.searchItemData?.glyphText ?: ""
    return this
  }
}
