package com.jetbrains.rd.ide.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdPersistentDocumentId
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface DocumentSynchronizer {
  val documentLifetime: Lifetime
  val document: Document
  val modelDocument: RdDocumentModel
  val documentId: RdDocumentId
  val version: AbstractDocumentVersion
  val isReceivingChange: Boolean
  fun resetVersion(v: AbstractDocumentVersion)
  fun createRangeShifter(): IDocumentRangeShifter
}

fun nextVersion(version: RdDocumentVersion): RdDocumentVersion = RdDocumentVersion(version.value + 1)

/** The version of a document, advanced once per modification stamp. */
class DocumentVersionHolder(initial: RdDocumentVersion = RdDocumentVersion(0)) {
  var version: RdDocumentVersion = initial
    private set
  var previousVersion: RdDocumentVersion = initial
    private set
  private var modificationStamp: Long? = null

  fun incrementVersion(stamp: Long): Boolean {
    if (modificationStamp == stamp) return false
    modificationStamp = stamp
    previousVersion = version
    version = nextVersion(version)
    return true
  }

  fun resetVersion(version: RdDocumentVersion, stamp: Long) {
    previousVersion = this.version
    this.version = version
    modificationStamp = stamp
  }
}

/**
 * The changes of a document by the version they led to. Entries up to the last version the backend
 * is known to have are dropped when that version is updated.
 */
class DocumentLog(private val keepHistory: Boolean) {
  private val entries = ArrayList<Pair<RdDocumentVersion, RdDocumentChangeBase>>()
  var lastKnownVersion: RdDocumentVersion = RdDocumentVersion(0)
    private set

  @Synchronized fun add(version: RdDocumentVersion, change: RdDocumentChangeBase) {
    if (keepHistory) entries += version to change
  }

  @Synchronized fun addOrUpdate(version: RdDocumentVersion, change: RdDocumentChangeBase) {
    val i = entries.indexOfFirst { it.first == version }
    if (i >= 0) entries[i] = version to change else add(version, change)
  }

  @Synchronized fun updateLastKnownVersion(version: RdDocumentVersion) {
    lastKnownVersion = version
    entries.removeAll { it.first.value <= version.value }
  }

  @Synchronized fun rollbackHistoryToVersion(version: RdDocumentVersion) {
    entries.removeAll { it.first.value > version.value }
  }

  @Synchronized fun changesAfter(version: RdDocumentVersion): List<RdDocumentChange> =
    entries.filter { it.first.value > version.value }.mapNotNull { it.second as? RdDocumentChange }
}

class DocumentLogRangeShifter(private val log: DocumentLog) : IDocumentRangeShifter {
  override fun shift(offset: Int, fromVersion: AbstractDocumentVersion): Int =
    shiftOnePoint(log.changesAfter(fromVersion as RdDocumentVersion), offset)
}

/**
 * Where a point of the text is after the changes, in order: a change before the point moves it by
 * the change's length difference, a change that replaces the point moves it to the change's end,
 * and an insertion at the point pushes it right.
 */
fun shiftOnePoint(changes: List<RdDocumentChange>, offset: Int): Int {
  var point = offset
  for (change in changes) {
    val start = change.offset
    val oldEnd = start + change.oldText.length
    point = when {
      point < start -> point
      point >= oldEnd && !(change.oldText.isNotEmpty() && point == start) -> point + change.newText.length - change.oldText.length
      else -> start + change.newText.length
    }
  }
  return point
}

interface DocumentSynchronizerListener {
  fun change(change: RdDocumentChange)
}

class DocumentSynchronizerListeners {
  private val listeners = CopyOnWriteArrayList<DocumentSynchronizerListener>()

  fun addListener(listener: DocumentSynchronizerListener) { listeners += listener }
  fun removeListener(listener: DocumentSynchronizerListener) { listeners -= listener }
  fun change(change: RdDocumentChange) = listeners.forEach { it.change(change) }

  companion object {
    fun getInstance(session: ClientAppSession): DocumentSynchronizerListeners = session.service()
    fun getInstance(engine: PatchEngine): DocumentSynchronizerListeners = getInstance(engine.session)
  }
}

fun createLogCategory(documentId: RdDocumentId): String = documentId.toDebugString()

/** A description of a change that leaves out the text, which may be private. */
fun printSafeData(data: Any): String = when (data) {
  is RdDocumentChange -> "RdDocumentChange(offset=${data.offset}, oldLength=${data.oldText.length}, newLength=${data.newText.length}, " +
                         "kind=${data.modificationKind}, oldDocumentLength=${data.oldDocumentLength})"
  is com.intellij.openapi.editor.event.DocumentEvent -> "DocumentEvent(offset=${data.offset}, oldLength=${data.oldLength}, newLength=${data.newLength})"
  else -> data.javaClass.simpleName
}

fun createDocumentId(file: VirtualFile): RdDocumentId =
  RdPersistentDocumentId(com.jetbrains.rdclient.vfs.FrontendVirtualFileManager.getInstance().getFileId(file))
