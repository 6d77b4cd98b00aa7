package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.highlighters.foldings.getFoldingInfo

/** A highlighter the backend sent for a folding: it carries folding info. */
fun RangeHighlighter.isBackendFolding(): Boolean = getFoldingInfo(this) != null
