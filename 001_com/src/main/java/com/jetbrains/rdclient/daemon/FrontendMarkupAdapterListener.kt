package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.ex.RangeHighlighterEx

/**
 * Hears the markup adapter of an editor apply the backend's highlighters: added in bulk, about to be
 * removed in bulk, or updated one by one.
 */
interface FrontendMarkupAdapterListener {
  fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {}
  fun beforeBulkRemove(highlighters: List<RangeHighlighterEx>) {}
  fun afterUpdated(highlighter: RangeHighlighterEx) {}
}
