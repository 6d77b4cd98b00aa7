package com.jetbrains.rdclient.ui

/** HTML of the backend's rich text. */
object RichTextHtmlUtils {
  fun highlightAttributedParts(html: String): String? = html.takeIf { it.isNotBlank() }
}
