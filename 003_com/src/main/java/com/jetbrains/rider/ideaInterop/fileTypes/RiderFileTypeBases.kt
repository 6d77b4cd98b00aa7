package com.jetbrains.rider.ideaInterop.fileTypes

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.extapi.psi.ASTWrapperPsiElement

/** A language whose code the backend understands; the frontend only knows its name and files. */
abstract class RiderLanguageBase(id: String, mimeTypes: Array<String>) : Language(id, *mimeTypes)

abstract class RiderLanguageFileTypeBase(language: Language) : LanguageFileType(language)

/** The root element of a file of such a language; the whole text is one [elementType] element under it. */
class RiderFileElementType(language: Language, val elementType: IElementType) : IFileElementType("${language.id}File", language)

/** A PSI file of such a language: its text, with no tree of its own (the backend does the real work on it). */
class RiderPsiFile(viewProvider: FileViewProvider, private val fileType: LanguageFileType)
  : PsiFileBase(viewProvider, fileType.language) {
  override fun getFileType(): LanguageFileType = fileType
}

abstract class RiderParserDefinitionBase(private val fileElementType: RiderFileElementType, private val fileType: LanguageFileType) : ParserDefinition {
  abstract override fun createLexer(project: Project): Lexer

  override fun createParser(project: Project): PsiParser = PsiParser { root, builder ->
    val file = builder.mark()
    val body = builder.mark()
    while (!builder.eof()) builder.advanceLexer()
    body.done(fileElementType.elementType)
    file.done(root)
    builder.treeBuilt
  }

  override fun getFileNodeType(): IFileElementType = fileElementType
  override fun getCommentTokens(): TokenSet = TokenSet.EMPTY
  override fun getStringLiteralElements(): TokenSet = TokenSet.EMPTY
  override fun createElement(node: ASTNode): PsiElement = ASTWrapperPsiElement(node)
  override fun createFile(viewProvider: FileViewProvider): PsiFile = RiderPsiFile(viewProvider, fileType)
}
