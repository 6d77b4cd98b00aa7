package com.jetbrains.rider.util

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorBase

/**
 * A progress of its own for a step of [parent]'s work: it shows [text] as the parent's detail line
 * and is canceled with the parent.
 */
fun createSubProgressWithCustomText(parent: ProgressIndicator, text: String): ProgressIndicator {
  parent.text2 = text
  return object : ProgressIndicatorBase() {
    override fun isCanceled(): Boolean = parent.isCanceled || super.isCanceled()
    override fun setFraction(fraction: Double) {
      super.setFraction(fraction)
      parent.text2 = text
    }
  }
}
