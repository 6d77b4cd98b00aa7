// Stand-in for the generated protocol models of file editors: the composites the backend opens and what each side reports.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

data class RdFileEditorId(val value: Int) {
  fun toDebugString(): String = "editor#$value"
}

data class RdFileEditorCompositeId(val fileId: RdFileId, val index: Int) {
  fun toDebugString(): String = "file#${fileId.id}/$index"
}

enum class OpenModeModel { DEFAULT, NEW_WINDOW, RIGHT_SPLIT }

enum class OriginKind { Frontend, Backend }

enum class TopBottomComponentUpdateType { ADD, REMOVE }

class TopBottomComponentUpdate(val updateType: TopBottomComponentUpdateType, val componentId: String, val isTop: Boolean, val beControl: BeControl?)

/** One editor of a composite: its kind (the provider's id) and name. */
class FileEditorModel(val providerId: String) {
  val name = Property("")
  val topBottomComponentsUpdates = Property<List<TopBottomComponentUpdate>>(emptyList())
}

class FileEditorIdAndModel(val id: RdFileEditorId, val model: FileEditorModel)

/** How the backend asks the frontend to open a composite. */
class OpenCompositeRequest(
  val requestFocus: Boolean,
  val selectAsCurrent: Boolean,
  val openMode: OpenModeModel?,
  val isSingletonEditorInWindow: Boolean,
  val isPinned: Boolean,
)

class FileEditorCompositeModel(val editors: List<FileEditorIdAndModel>) {
  val dynamicallyAddedEditors = ViewableList<FileEditorIdAndModel>()
  val openWithFocus = Signal<OpenCompositeRequest>()
  val pinned = Property(false)
  val visible = Property(false)
}

class FileEditorManagerEventModel(val origin: OriginKind, val oldEditorId: RdFileEditorId?, val newEditorId: RdFileEditorId?)

/** The file editors of a solution: composites the backend opens, and the selection the frontend reports. */
class FileEditorsModel {
  val composites = ViewableMap<RdFileEditorCompositeId, FileEditorCompositeModel>()
  val editorsRestored = Property(false)
  val closeFileWithCopies = Signal<RdFileId>()
  val selectionChanged = Signal<FileEditorManagerEventModel>()
  val requestComposite = RdCall<RdFileId, RdFileEditorCompositeId?>("requestComposite")
}

val Solution.fileEditorsModel: FileEditorsModel get() = getOrCreateExtension(FileEditorsModel::class.java) { FileEditorsModel() }
