package com.jetbrains.rdclient.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdclient.document.getTextControlId
import java.util.concurrent.atomic.AtomicBoolean

class FrontendTextControlHost(private val session: ClientAppSession) {
  val editorIsReleasingLock = AtomicBoolean(false)

  companion object {
    fun getInstance(session: ClientAppSession): FrontendTextControlHost = session.service()
  }
}

fun TextControlId.toEditorOrNull(): Editor? = EditorFactory.getInstance().allEditors.firstOrNull { it.getTextControlId() == this }

fun TextControlId.toEditor(): Editor = toEditorOrNull() ?: error("No editor for $this")
