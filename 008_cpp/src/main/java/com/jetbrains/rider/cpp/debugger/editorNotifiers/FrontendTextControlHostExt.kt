package com.jetbrains.rider.cpp.debugger.editorNotifiers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.rdclient.editors.FrontendTextControlHost

val FrontendTextControlHost.editors: List<Editor>
  get() = EditorFactory.getInstance().allEditors.toList()
