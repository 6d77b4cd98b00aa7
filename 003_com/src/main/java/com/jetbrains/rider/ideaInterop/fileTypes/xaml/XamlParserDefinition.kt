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
   * Built once per definition; createLexer hands this same instance to every project and caller,
   * so they all share its state.
   */
  private val lexer = XamlSyntaxHighlighter().highlightingLexer

  override fun createLexer(project: Project): Lexer {
    return lexer
  }

}
