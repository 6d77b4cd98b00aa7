package com.jetbrains.rider.languages.fileTypes.csharp

import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageBase

object CSharpLanguage : RiderLanguageBase("C#", arrayOf("text/x-csharp")) {
  override fun isCaseSensitive(): Boolean = true
}
