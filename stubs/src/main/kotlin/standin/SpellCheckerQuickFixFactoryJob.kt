// Stand-in host: makes a registered spell-checker fix factory's "save to dictionary" fix for a word of a project file, as the typo inspection does, lists what it offers, invokes it in an editor of the file and prints the solution dictionary after.
package standin

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionWithOptions
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.spellchecker.quickfixes.SpellCheckerQuickFixFactory
import java.io.File

/** The file is the setting standin.spell.file (relative to the project folder), the word standin.spell.word. */
object SpellCheckerQuickFixFactoryJob : JobKind("com.intellij.spellchecker.quickFixFactory", "spellchecker") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val path = System.getProperty("standin.spell.file") ?: return "set standin.spell.file to a file of the project"
    val word = System.getProperty("standin.spell.word") ?: return "set standin.spell.word to the word to save"
    val vfile = LocalFileSystem.findFileByIoFile(File(project.basePath, path)) ?: return "no file $path"
    val file = PsiManager.getInstance(project).findFile(vfile) ?: return "no text in $path"
    val start = file.text.indexOf(word)
    if (start < 0) return "'$word' is not in $path"
    val factory = ExtensionInstances.instance(reg) as SpellCheckerQuickFixFactory
    val fix = factory.createSaveToFix(file, TextRange(start, start + word.length), word, null)
    val options = (fix as? IntentionActionWithOptions)?.getOptions()?.map { it.text } ?: emptyList()
    val offered = "fix '${(fix as? IntentionAction)?.text ?: fix.name}' for '$word' at $start; options: " + (if (options.isEmpty()) "none" else options.joinToString())
    val editor = FrontendBackend.onEdt { EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(vfile)!!, project, vfile) }
    (fix as? IntentionAction)?.invoke(project, editor, file) ?: return "$offered\nthe fix is no intention, so it is not invoked"
    val dictionary = BackendProjectModel.dictionaryFile(File(project.basePath!!))
    return "$offered\ninvoked; ${dictionary.name} holds: " + (if (dictionary.isFile) dictionary.readLines().joinToString() else "nothing (no word was saved)")
  }
}
