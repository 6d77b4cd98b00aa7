// Stand-in for the platform's Search Everywhere popup parts: the extra texts of an item, the popup's data keys and the preview listeners.
package com.intellij.ide.actions.searcheverywhere

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import javax.swing.JPanel
import kotlin.time.Duration

/** Texts shown beside an item: [leftText] (its location) and an action at the right. */
open class ExtendedInfo(val leftText: (Any) -> String?, val rightAction: (Any) -> AnAction?) {
  constructor() : this({ null }, { null })
}

/** The popup; [SELECTED_ITEM_INFO] gives the selected item with its contributor. */
open class SearchEverywhereUI : JPanel() {
  companion object {
    @JvmField val SELECTED_ITEM_INFO: DataKey<SearchEverywhereFoundElementInfo> = DataKey.create("SearchEverywhereUI.SELECTED_ITEM_INFO")
  }
}

/** Told about the popup's preview editor. */
interface PreviewListener {
  fun onPreviewEditorCreated(searchEverywhereUI: SearchEverywhereUI?, editor: Editor?)
  fun onPreviewDataReady(project: Project, data: Any?, duration: Duration?)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<PreviewListener>("com.intellij.searchEverywherePreviewListener")
  }
}
