package com.jetbrains.rider.ideaInterop.fileTypes.xaml

import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IElementType
import com.jetbrains.rider.ideaInterop.fileTypes.RiderFileElementType
import com.jetbrains.rider.ideaInterop.fileTypes.RiderParserDefinitionBase

class XamlParserDefinition : RiderParserDefinitionBase(XamlFileElementType, XamlFileType) {
  companion object {
    val XamlElementType : IElementType = IElementType("Xaml", XamlLanguage)

    val XamlFileElementType = RiderFileElementType(XamlLanguage, XamlElementType)
  }

  /**
   * Built anew on each read, so every project and caller of createLexer gets its own instance and
   * they share no state.
   */
  private val lexer: Lexer get() = XamlSyntaxHighlighter().highlightingLexer

  override fun createLexer(project: Project): Lexer {
    return lexer
  }

}
