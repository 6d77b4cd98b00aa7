/*
 * Gives each document a protocol id: documents backed by a real file get theirs from
 * createDocumentId, while file-less or LightVirtualFile documents get a random abstract id.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ide.model.RdDocumentId
import java.util.UUID

interface ProtocolDocumentHost {
  companion object {
    private val LOG = Logger.getInstance(ProtocolDocumentHost::class.java)
  }

  fun createId(document: Document): RdDocumentId {
    val file = FileDocumentManager.getInstance().getFile(document)

    // LightVirtualFile lives only in memory, so it falls through to the in-memory branch just like
    // a document with no file.
    if (file != null && file !is LightVirtualFile) {
      if (LOG.isTraceEnabled) {
        LOG.trace("registering vfs backed document. file=${file.name} ")
      }

      return createDocumentId(file)
    }
    //in-memory documents
    val descriptor = UUID.randomUUID().toString()
    LOG.debug("creating documentId for in-memory document. file=${if (file is LightVirtualFile) file.name else null} descriptor=$descriptor")
    return RdAbstractDocumentId(descriptor)
  }
}
