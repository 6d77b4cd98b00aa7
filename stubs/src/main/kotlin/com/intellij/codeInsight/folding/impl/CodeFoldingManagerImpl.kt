// Stand-in for the platform's code folding manager implementation and the per-editor folding info.
package com.intellij.codeInsight.folding.impl

import com.intellij.codeInsight.folding.CodeFoldingManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange

class CodeFoldingManagerImpl : CodeFoldingManager() {
  private val collapsedByDefault = java.util.WeakHashMap<FoldRegion, Boolean>()
  private val updated = java.util.Collections.newSetFromMap(java.util.WeakHashMap<FoldRegion, Boolean>())

  fun setCollapsedByDefault(region: FoldRegion, collapsed: Boolean) = synchronized(this) { collapsedByDefault[region] = collapsed }
  fun markUpdated(region: FoldRegion) = synchronized(this) { updated += region }

  companion object {
    private val ASYNC_UPDATER = Key.create<Boolean>("ASYNC_FOLDING_UPDATER")
    private val EXPAND_STATUS = Key.create<Map<TextRange, Boolean>>("ASYNC_EXPAND_STATUS_MAP")
    private val AUTO_CREATED = Key.create<Boolean>("AUTO_CREATED_ZOMBIE")

    @JvmStatic fun markAsAsyncFoldingUpdater(editor: Editor) = editor.putUserData(ASYNC_UPDATER, true)
    @JvmStatic fun getAsyncExpandStatusMap(editor: Editor): Map<TextRange, Boolean>? = editor.getUserData(EXPAND_STATUS)
    @JvmStatic fun setAsyncExpandStatusMap(editor: Editor, map: Map<TextRange, Boolean>?) = editor.putUserData(EXPAND_STATUS, map)
    @JvmStatic fun markAsAutoCreated(region: FoldRegion) = region.putUserData(AUTO_CREATED, true)
  }
}

/** The fold regions of an editor that the platform's own folding made, by the code element they fold. */
class EditorFoldingInfo private constructor() {
  private val elements = java.util.WeakHashMap<FoldRegion, Any>()

  fun getPsiElement(region: FoldRegion): Any? = synchronized(this) { elements[region] }
  fun removeRegion(region: FoldRegion) = synchronized(this) { elements.remove(region) }

  companion object {
    private val KEY = Key.create<EditorFoldingInfo>("EditorFoldingInfo")
    @JvmStatic fun get(editor: Editor): EditorFoldingInfo = synchronized(editor) {
      editor.getUserData(KEY) ?: EditorFoldingInfo().also { editor.putUserData(KEY, it) }
    }
  }
}
