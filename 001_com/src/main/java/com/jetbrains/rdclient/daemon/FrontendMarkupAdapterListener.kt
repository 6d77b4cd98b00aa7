package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.ex.RangeHighlighterEx

interface FrontendMarkupAdapterListener {
  fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {}
  fun beforeBulkRemove(highlighters: List<RangeHighlighterEx>) {}
  fun afterUpdated(highlighter: RangeHighlighterEx) {}
}
