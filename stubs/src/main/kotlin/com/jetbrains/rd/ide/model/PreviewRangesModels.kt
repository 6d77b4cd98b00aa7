// Stand-in for the generated protocol model of the Search Everywhere preview: per client a session that asks the backend which range of a file to show.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** A file as a project sees it: the project's location, the file's path and its build action. */
data class RdFileProjectDataForPreview(val projectLocation: String, val filePath: String, val buildAction: String?)

/** The range of a file that the preview highlights. */
data class RdPreviewRange(val startOffset: Int, val endOffset: Int)

class RdPreviewSession {
  /** Ranges the backend has already sent, by file. */
  val previewRanges = ViewableMap<RdFileProjectDataForPreview, RdPreviewRange>()
  /** Asks for one file's range at once; null when the backend has none. */
  val eagerPreviewRequest = RdCall<RdFileProjectDataForPreview, RdPreviewRange?>("eagerPreviewRequest")
  /** Asks for the ranges of many files; they arrive in [previewRanges]. */
  val requestPreviewsForSlice: Signal<Array<RdFileProjectDataForPreview>>? = Signal()
}

class PreviewRangesModel {
  /** The preview session of each client, by client id. */
  val previewSessions = ViewableMap<String, RdPreviewSession>()
}

val Solution.previewRangesModel: PreviewRangesModel
  get() = getOrCreateExtension(PreviewRangesModel::class.java) { PreviewRangesModel() }
