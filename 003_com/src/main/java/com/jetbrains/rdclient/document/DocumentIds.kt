package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ide.model.RdDocumentId

/**
 * The id under which the backend knows this document: documents of files are known by the file's
 * URL; a document without a file has no id (null).
 */
fun Document.getDocumentId(project: Project): RdDocumentId? {
  val file = FileDocumentManager.getInstance().getFile(this) ?: return null
  return RdAbstractDocumentId(file.url)
}
