package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.rd.ide.document.createDocumentId
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rdclient.client.getFrontendProjectSessionOrNull

fun Document.getDocumentId(project: Project): RdDocumentId? {
  project.getFrontendProjectSessionOrNull()?.let { FrontendDocumentHost.getInstance(it.appSession).getSynchronizer(this) }?.let { return it.documentId }
  val file = FileDocumentManager.getInstance().getFile(this)?.takeIf { it !is LightVirtualFile } ?: return null
  return createDocumentId(file)
}
