// Stand-in for the platform's settings editor: the panel that shows pages, and the topic pages ask it to update on.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.util.messages.Topic
import javax.swing.JPanel

fun interface ExternalUpdateRequest {
  fun requestUpdate(configurable: Configurable)

  companion object {
    @JvmField val TOPIC: Topic<ExternalUpdateRequest> = Topic(ExternalUpdateRequest::class.java)
  }
}

/** The panel that shows one settings page at a time. */
open class SettingsEditor : JPanel() {
  @Volatile var selected: Configurable? = null
    private set

  fun select(configurable: Configurable?) { selected = configurable }
}
