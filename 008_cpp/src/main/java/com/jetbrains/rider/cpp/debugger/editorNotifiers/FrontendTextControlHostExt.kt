package com.jetbrains.rider.cpp.debugger.editorNotifiers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.rdclient.editors.FrontendTextControlHost

/**
 * The open editors of the frontend session; this host has one (local) session, so all of them.
 * (FrontendTextControlHost does not have this member yet.)
 */
val FrontendTextControlHost.editors: List<Editor>
  get() = EditorFactory.getInstance().allEditors.toList()
