package com.jetbrains.rider.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project

fun Document.getFirstEditor(project: Project?): Editor? =
  EditorFactory.getInstance().getEditors(this).firstOrNull { project == null || it.project == project }
