package com.jetbrains.rider.ideaInterop.fileTypes.vb

import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageBase

object VbLanguage : RiderLanguageBase("VBNET", arrayOf("text/x-vb")) {
  override fun isCaseSensitive(): Boolean = false
}
