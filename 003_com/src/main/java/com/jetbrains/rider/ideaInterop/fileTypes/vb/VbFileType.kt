package com.jetbrains.rider.ideaInterop.fileTypes.vb

import com.jetbrains.rider.ideaInterop.RiderIdeaInteropBundle
import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageFileTypeBase
import javax.swing.Icon

object VbFileType : RiderLanguageFileTypeBase(VbLanguage) {
  override fun getIcon(): Icon? = null

  override fun getName(): String = "VB.NET"

  override fun getDescription(): String = RiderIdeaInteropBundle.message("VbFileType.label.vb.file.description")

  override fun getDefaultExtension(): String = "vb"
}
