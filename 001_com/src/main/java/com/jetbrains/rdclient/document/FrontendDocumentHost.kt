package com.jetbrains.rdclient.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.rd.ide.document.DocumentVersionHolder
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.document.ProtocolDocumentHost
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdTextControlId
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.TextControlModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.patches.getEngine
import java.util.concurrent.ConcurrentHashMap

class FrontendDocumentHost(private val session: ClientAppSession) : ProtocolDocumentHost {
  private val synchronizers = ConcurrentHashMap<Document, PatchEngineDocumentSynchronizer>()
  private val textControls = ConcurrentHashMap<TextControlId, TextControlModel>()
  @Volatile private var subscriptionsReady = false

  fun ensureProtocolSubscriptionsReady() {
    if (subscriptionsReady) return
    synchronized(this) { subscriptionsReady = true }
  }

  fun bindDocument(document: Document, lifetime: Lifetime, sendInitialText: Boolean = true): PatchEngineDocumentSynchronizer {
    synchronizers[document]?.let { return it }
    val synchronizer = PatchEngineDocumentSynchronizer(lifetime, document, RdDocumentModel(document.text), createId(document),
                                                       DocumentVersionHolder(), session.getEngine(), sendDocumentText = false, forceWrite = false)
    synchronizers[document] = synchronizer
    lifetime.onTermination { synchronizers.remove(document) }
    if (sendInitialText) synchronizer.sendInitialTextChange()
    return synchronizer
  }

  fun getSynchronizer(document: Document): PatchEngineDocumentSynchronizer? = synchronizers[document]

  fun getDocument(documentId: RdDocumentId): Document? = synchronizers.values.firstOrNull { it.documentId == documentId }?.document

  internal fun getTextControlModel(id: TextControlId): TextControlModel = textControls.computeIfAbsent(id) { TextControlModel(it) }

  companion object {
    fun getInstance(session: ClientAppSession): FrontendDocumentHost = session.service()
  }
}

private fun Editor.documentHost(): FrontendDocumentHost? = ClientSessionsManager.getAppSession()?.let { FrontendDocumentHost.getInstance(it) }

fun Editor.getTextControlId(): TextControlId? {
  val documentId = documentHost()?.getSynchronizer(document)?.documentId ?: return null
  return RdTextControlId(documentId, EditorFactory.getInstance().getEditors(document).indexOf(this))
}

fun Editor.getTextControlModel(): TextControlModel? = getTextControlId()?.let { documentHost()?.getTextControlModel(it) }
