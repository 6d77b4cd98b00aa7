/*
 * Caches a session's stack frames in flattened form. It collapses external-code frames when
 * folding is allowed and library frames are hidden. It records the library-frames setting that was
 * used for the build and rebuilds when that setting changes. Both accessors assert the dispatch
 * thread, and setValue must be called exactly once before getValue.
 */
package com.jetbrains.rider.debugger

import com.intellij.openapi.application.ApplicationManager
import com.intellij.xdebugger.settings.XDebuggerSettingsManager

class StackFramesWithFoldingStateCache(val canFoldFrames: Boolean) {

  /**
   * Setting value captured when framesList was last built; compared in getValue.
   */
  private var isShowLibraryStackFrames: Boolean = false
  private lateinit var framesList: List<DotNetCompoundFrame>

  val hasValue: Boolean
    get() = this::framesList.isInitialized

  fun getValue(): List<DotNetCompoundFrame> {
    ApplicationManager.getApplication().assertIsDispatchThread()

    assert(hasValue)

    // Rebuilds from the cached list itself, not from the frames originally passed in.
    if (canFoldFrames && XDebuggerSettingsManager.getInstance().dataViewSettings.isShowLibraryStackFrames != isShowLibraryStackFrames) {
      storeFrames(framesList.asSequence())
    }
    return framesList
  }

  fun setValue(frames: List<DotNetStackFrame>) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    // The cache is filled only once; a second setValue trips this assert.
    assert(!hasValue)
    storeFrames(frames.asSequence())
  }

  private fun storeFrames(frames: Sequence<DotNetCompoundFrame>) {
    val flattenedFrames = frames.flatten()
    isShowLibraryStackFrames = XDebuggerSettingsManager.getInstance().dataViewSettings.isShowLibraryStackFrames
    // Collapsing happens only when folding is permitted and library frames are hidden; otherwise
    // the flattened list is kept as is.
    framesList = if (!isShowLibraryStackFrames && canFoldFrames) {
      collapseExternalCodeFrames(flattenedFrames.toList())
    } else {
      flattenedFrames.toList()
    }
  }
}
