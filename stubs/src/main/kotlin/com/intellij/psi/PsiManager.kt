// Stand-in for the platform's PSI manager: a file's PSI from the parser definition registered for its language (lang.parserDefinition), else plain text.
package com.intellij.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.lang.LanguageUtil
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import standin.Host

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
class PsiManager(val project: Project) {
  fun findFile(file: VirtualFile): PsiFile? {
    if (file.isDirectory || !file.isValid) return null
    val language = LanguageUtil.getFileLanguage(file)
    val viewProvider = SingleRootFileViewProvider(project, file, language ?: PlainTextLanguage)
    val definition = language?.let { parserDefinition(it) }
    return definition?.createFile(viewProvider) ?: PlainPsiFile(viewProvider)
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)

    /** The parser definition registered for [language]. */
    fun parserDefinition(language: Language): ParserDefinition? {
      Host.boot()
      val reg = Host.extensions("com.intellij.lang.parserDefinition").firstOrNull { it.attributes["language"] == language.id } ?: return null
      return ExtensionInstances.instance(reg) as ParserDefinition
    }
  }
}

/** The language of files no language claims. */
object PlainTextLanguage : Language("TEXT")

/** A file's text and language, read from the file when asked. */
class SingleRootFileViewProvider(private val project: Project, private val file: VirtualFile, private val language: Language) : FileViewProvider {
  override fun getProject(): Project = project
  override fun getVirtualFile(): VirtualFile = file
  override fun getBaseLanguage(): Language = language
  override fun getContents(): CharSequence = String(file.contentsToByteArray(), Charsets.UTF_8)
}

/** A file whose language has no parser here: its text only, in the language of its file type (plain text when it has none). */
class PlainPsiFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, viewProvider.baseLanguage) {
  override fun getFileType(): FileType = PlainTextFileType.INSTANCE
}
