package com.jetbrains.rdclient.daemon.highlighters.foldings

import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlag

class FoldingInfo(
  val attributeId: String,
  val placeholderText: String,
  val groupId: Long? = null,
  val collapsedByDefault: Boolean = false,
  val neverExpands: Boolean = false,
) {
  val regions: MutableList<FoldRegion> = java.util.concurrent.CopyOnWriteArrayList()
}

/** A region's expanded state kept while the foldings of an editor are reloaded, by range and kind. */
data class FoldingRestoreRecord(val startOffset: Int, val endOffset: Int, val attributeId: String, val placeholderText: String)

val FOLDING_INFO: Key<FoldingInfo> = Key.create("FOLDING_INFO")

fun getFoldingInfo(highlighter: RangeHighlighter): FoldingInfo? = highlighter.getUserData(FOLDING_INFO)

val foldingStateChangeFromBackend = UpdateFlag()

private fun FoldingInfo.kind(): String = attributeId.lowercase().replace("_", "").replace(".", "")

fun isDocComment(info: FoldingInfo): Boolean = "doccomment" in info.kind()

fun isDefinition(info: FoldingInfo): Boolean = "definition" in info.kind()

fun isCodeBlock(info: FoldingInfo): Boolean = "codeblock" in info.kind()
