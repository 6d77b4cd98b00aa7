package com.jetbrains.rdclient.ui

/** HTML of the backend's rich text. */
object RichTextHtmlUtils {
  /** The HTML to show for a description: null when there is nothing to show. */
  fun highlightAttributedParts(html: String): String? = html.takeIf { it.isNotBlank() }
}
