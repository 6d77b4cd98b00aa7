// Stand-in for the protocol platform's patch engine: accumulating sessions gather what the frontend changes into a patch.
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchItemVersion

interface PatchEngine {
  val session: ClientAppSession
  val hasActivePatch: Boolean
  fun openAccumulatingSession(sendOnClose: Boolean, name: String): RdPatchEngine.ChangeAccumulatingSessionToken
  fun closeCurrentSession(reason: String)
  fun softAssertThereIsNoActivePatch(message: String)
}

/** Where the recorded items of a session go. */
class ChangeScope {
  internal val expected = ArrayList<RdPatchItemVersion>()
  internal val updated = ArrayList<RdPatchItemVersion>()
  internal val changes = ArrayList<RdPatchItem>()
  internal val features = ArrayList<RdPatchItem>()
  fun pushExpected(version: RdPatchItemVersion) { if (version !in expected) expected += version }
  fun pushUpdated(version: RdPatchItemVersion) { updated.removeIf { sameItem(it, version) }; updated += version }
  fun pushChange(change: RdPatchItem) { changes += change }
  private fun sameItem(a: RdPatchItemVersion, b: RdPatchItemVersion) =
    a is RdPatchDocumentVersion && b is RdPatchDocumentVersion && a.documentId == b.documentId
}

/**
 * Records the frontend's changes. The outermost open session owns the recording; sessions opened
 * inside it join it. When an owning session that sends on close is closed, its patch goes to the host.
 */
class RdPatchEngine(override val session: ClientAppSession, private val sendPatch: (RdPatch) -> Unit) : PatchEngine {
  class AccumulatingSession(val name: String, val sendOnClose: Boolean) {
    val changeScope = ChangeScope()
    /** What was recorded so far; null when nothing was. */
    val patch: RdPatch?
      get() = with(changeScope) {
        if (changes.isEmpty() && features.isEmpty() && updated.isEmpty()) null
        else RdPatch(changes.toList(), features.toList(), emptyList(), expected.toList(), updated.toList())
      }
  }

  inner class ChangeAccumulatingSessionToken internal constructor(val session: AccumulatingSession, private val owner: Boolean) : AutoCloseable {
    private var closed = false
    fun finish() {
      if (closed) return
      closed = true
      if (!owner) return
      synchronized(stack) { stack.remove(session) }
      if (session.sendOnClose) session.patch?.let(sendPatch)
    }
    override fun close() = finish()
  }

  private val stack = ArrayList<AccumulatingSession>()

  override val hasActivePatch: Boolean get() = synchronized(stack) { stack.isNotEmpty() }

  override fun openAccumulatingSession(sendOnClose: Boolean, name: String): ChangeAccumulatingSessionToken = synchronized(stack) {
    val current = stack.lastOrNull()
    if (current != null) ChangeAccumulatingSessionToken(current, false)
    else AccumulatingSession(name, sendOnClose).let { stack += it; ChangeAccumulatingSessionToken(it, true) }
  }

  override fun closeCurrentSession(reason: String) {
    synchronized(stack) { stack.removeLastOrNull() }?.let { LOG.warn("Closed session ${it.name}: $reason") }
  }

  /** Runs [action] in a recording session of its own and returns what it changed, or null when nothing. */
  fun recordChanges(name: String, declareOldChanges: Boolean = true, action: () -> Unit): RdPatch? =
    openAccumulatingSession(false, name).use { token ->
      action()
      token.session.patch
    }

  override fun softAssertThereIsNoActivePatch(message: String) {
    if (hasActivePatch) LOG.error(message)
  }

  companion object {
    private val LOG = Logger.getInstance(RdPatchEngine::class.java)
  }
}

interface PatchEngineHost {
  val engine: RdPatchEngine
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun RdPatchEngine.recordChanges(name: String, declareOldChanges: Boolean = true, action: () -> Unit): RdPatch? = recordChanges(name, declareOldChanges, action)

enum class SpeculativelyEqualsResult { Equal, Equivalent, Different }

fun SpeculativelyEqualsResult.isEqualOrEquivalent(): Boolean = this != SpeculativelyEqualsResult.Different

/**
 * Compares a patch made speculatively on the frontend with the one the backend made: equal when the
 * changes, features and (if asked) the resulting versions match; equivalent when only versions differ.
 */
fun RdPatch?.speculativelyEquals(other: RdPatch?, compareVersions: Boolean): SpeculativelyEqualsResult {
  if (this == null && other == null) return SpeculativelyEqualsResult.Equal
  if (this == null || other == null) return SpeculativelyEqualsResult.Different
  if (changes != other.changes || features != other.features) return SpeculativelyEqualsResult.Different
  return if (!compareVersions || updatedItemVersions == other.updatedItemVersions) SpeculativelyEqualsResult.Equal
  else SpeculativelyEqualsResult.Equivalent
}

private fun RdPatch.touchedItems(): Set<Any> {
  val items = HashSet<Any>()
  (expectedItemVersions + updatedItemVersions).forEach { if (it is RdPatchDocumentVersion) items += it.documentId else items += it }
  (changes + features).forEach {
    when (it) {
      is RdDocumentChangeBase -> items += it.documentId
      is RdEditorChange -> items += it.editorId.documentId
      else -> items += it
    }
  }
  return items
}

/** Whether the two patches touch a common document or item. */
fun isIntersecting(a: RdPatch, b: RdPatch): Boolean = a.touchedItems().any { it in b.touchedItems() }
