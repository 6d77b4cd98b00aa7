// Stand-in for the generated protocol models of documents: ids, versions, text changes, carets and patches.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class RdDocumentId : IPrintable {
  open fun toDebugString(): String = toString()
  override fun print(printer: PrettyPrinter) { printer.print(toDebugString()) }

  /** A document id of a kind this side does not know. */
  class Unknown(val unknownId: RdId) : RdDocumentId() {
    override fun equals(other: Any?): Boolean = other is Unknown && other.unknownId == unknownId
    override fun hashCode(): Int = unknownId.hashCode()
    override fun toString(): String = "Unknown($unknownId)"
  }
}

/** An in-memory document, known by a descriptor. */
class RdAbstractDocumentId(val descriptor: String) : RdDocumentId() {
  override fun equals(other: Any?): Boolean = other is RdAbstractDocumentId && other.descriptor == descriptor
  override fun hashCode(): Int = descriptor.hashCode()
  override fun toString(): String = "RdAbstractDocumentId($descriptor)"

  companion object : IMarshaller<RdAbstractDocumentId> {
    override val _type = RdAbstractDocumentId::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdAbstractDocumentId(buffer.readString())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAbstractDocumentId) = buffer.writeString(value.descriptor)
  }
}

abstract class AbstractDocumentVersion

/** A document's version as both sides count it. */
data class RdDocumentVersion(val value: Int) : AbstractDocumentVersion(), IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print("v$value") }
}

/** The document model shared with the backend: its text and the changes each side makes. */
class RdDocumentModel(initialText: String = "") {
  val text = Property(initialText)
  val changes = Signal<RdDocumentChangeBase>()
}

/** One item of a patch: a change of a document, an editor, or a feature. */
abstract class RdPatchItem : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print(toString()) }
}

/** The version of an item a patch expects before it applies, or leaves after. */
abstract class RdPatchItemVersion : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print(toString()) }
}

data class RdPatchDocumentVersion(val version: RdDocumentVersion, val documentId: RdDocumentId) : RdPatchItemVersion()

abstract class RdDocumentChangeBase(val documentId: RdDocumentId) : RdPatchItem()

enum class RdTextModificationKind { NotSpecified, LeftSide, RightSide }

class RdDocumentChange(
  val offset: Int,
  val moveOffset: Int,
  val newText: String,
  val oldText: String,
  val modificationKind: RdTextModificationKind,
  val oldDocumentLength: Int,
  val text: String?,
  val isWholeTextReplaced: Boolean?,
  documentId: RdDocumentId,
) : RdDocumentChangeBase(documentId) {
  override fun toString(): String = "RdDocumentChange(offset=$offset, old='$oldText', new='$newText', doc=${documentId.toDebugString()})"
  override fun equals(other: Any?): Boolean = other is RdDocumentChange && other.offset == offset && other.moveOffset == moveOffset &&
    other.newText == newText && other.oldText == oldText && other.modificationKind == modificationKind &&
    other.oldDocumentLength == oldDocumentLength && other.text == text && other.isWholeTextReplaced == isWholeTextReplaced && other.documentId == documentId
  override fun hashCode(): Int = java.util.Objects.hash(offset, newText, oldText, documentId)
}

class RdResetDocumentChange(val text: String, val version: RdDocumentVersion, val previousVersion: RdDocumentVersion, documentId: RdDocumentId)
  : RdDocumentChangeBase(documentId) {
  override fun toString(): String = "RdResetDocumentChange($previousVersion -> $version, ${text.length} chars, doc=${documentId.toDebugString()})"
}

abstract class RdEditorChange(val editorId: TextControlId) : RdPatchItem()

abstract class RdSelectionChangeBase(editorId: TextControlId) : RdEditorChange(editorId)

data class DocOffsetAndVirtualModel(val offset: Int, val virtualDelta: Int, val logicalLeansForward: Boolean)

data class RdSelection(val start: Int, val end: Int)

data class RdCaret(val id: Int, val offset: DocOffsetAndVirtualModel, val selection: RdSelection)

data class RdCaretState(val primaryCaretId: Int, val carets: List<RdCaret>)

class RdCaretStateChange(val oldState: RdCaretState, val newState: RdCaretState, editorId: TextControlId) : RdSelectionChangeBase(editorId)

class RdCaretStateSnapshot(val state: RdCaretState, editorId: TextControlId) : RdSelectionChangeBase(editorId)

class RdInitialCaretStateSnapshot(val state: RdCaretState, editorId: TextControlId) : RdSelectionChangeBase(editorId)

/** What one recorded piece of work did: the versions it expects and leaves, its changes and features. */
class RdPatch(
  val changes: List<RdPatchItem>,
  val features: List<RdPatchItem>,
  val extensions: List<RdPatchItem>,
  val expectedItemVersions: List<RdPatchItemVersion>,
  val updatedItemVersions: List<RdPatchItemVersion>,
) : IPrintable {
  val isEmpty: Boolean get() = changes.isEmpty() && features.isEmpty() && updatedItemVersions.isEmpty()
  override fun print(printer: PrettyPrinter) {
    printer.println("RdPatch (")
    printer.indent {
      println("expected = $expectedItemVersions")
      println("updated = $updatedItemVersions")
      println("changes = $changes")
      println("features = $features")
    }
    printer.print(")")
  }
  override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/** A document backed by a file. */
class RdPersistentDocumentId(val fileId: RdFileId) : RdDocumentId() {
  override fun equals(other: Any?): Boolean = other is RdPersistentDocumentId && other.fileId == fileId
  override fun hashCode(): Int = fileId.hashCode()
  override fun toString(): String = "RdPersistentDocumentId(file#${fileId.id})"
}

/** An editor of a document. */
class RdTextControlId(override val documentId: RdDocumentId, val editorId: Int) : TextControlId() {
  override fun print(printer: PrettyPrinter) { printer.print(toString()) }
  override fun equals(other: Any?): Boolean = other is RdTextControlId && other.documentId == documentId && other.editorId == editorId
  override fun hashCode(): Int = documentId.hashCode() * 31 + editorId
  override fun toString(): String = "RdTextControlId(${documentId.toDebugString()}, $editorId)"

  companion object : IMarshaller<RdTextControlId> {
    override val _type = RdTextControlId::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) =
      RdTextControlId(ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer), buffer.readInt())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextControlId) {
      ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
      buffer.writeInt(value.editorId)
    }
  }
}

/** The model of a text control that features extend. */
class TextControlModel(val id: TextControlId) : com.jetbrains.rd.framework.base.RdExtensible()
