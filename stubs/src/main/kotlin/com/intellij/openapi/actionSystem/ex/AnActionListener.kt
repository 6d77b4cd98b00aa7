// Stand-in for the platform's listener of performed actions, published on the application's message bus.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.util.messages.Topic

interface AnActionListener {
  fun beforeActionPerformed(action: AnAction, event: AnActionEvent) {}
  fun afterActionPerformed(action: AnAction, event: AnActionEvent, result: AnActionResult) {}

  companion object {
    @JvmField val TOPIC: Topic<AnActionListener> = Topic("action changes", AnActionListener::class.java)
  }
}
