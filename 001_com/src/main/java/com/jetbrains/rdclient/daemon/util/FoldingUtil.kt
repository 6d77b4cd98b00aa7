package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.highlighters.foldings.getFoldingInfo

fun RangeHighlighter.isBackendFolding(): Boolean = getFoldingInfo(this) != null
