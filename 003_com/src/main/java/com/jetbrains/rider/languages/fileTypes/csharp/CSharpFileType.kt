package com.jetbrains.rider.languages.fileTypes.csharp

import com.jetbrains.rider.ideaInterop.RiderIdeaInteropBundle
import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageFileTypeBase
import javax.swing.Icon

object CSharpFileType : RiderLanguageFileTypeBase(CSharpLanguage) {
  override fun getIcon(): Icon? = null

  override fun getName(): String = "C#"

  override fun getDescription(): String = RiderIdeaInteropBundle.message("CSharpFileType.label.csharp.file.description")

  override fun getDefaultExtension(): String = "cs"
}
