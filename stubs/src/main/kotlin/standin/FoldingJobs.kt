// Stand-in host: plays an editor's markup adapter (a part not in the tree), which hands the backend's folding highlighters to the folding adapters a part declares; the folds come from -Dstandin.folds or the project's folds.txt.
package standin

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalVirtualFile
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

object FoldingJobs {
  /** One job per concrete class that listens to a markup adapter and is made for an editor with an expanded-state callback. */
  fun jobs(): List<Job> = topLevelPartClasses.mapNotNull { (plugin, cls) ->
    if (cls.isInterface || Modifier.isAbstract(cls.modifiers)) return@mapNotNull null
    if (runCatching { cls.interfaces.none { it.simpleName.endsWith("MarkupAdapterListener") } }.getOrDefault(true)) return@mapNotNull null
    val ctor = runCatching { cls.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Editor::class.java, Function0::class.java)) } }.getOrNull() ?: return@mapNotNull null
    Job("markupAdapter:" + cls.simpleName, plugin) { p -> run(p, cls, ctor) }
  }

  private class Fold(val start: Int, val end: Int, val collapsed: Boolean, val placeholder: String)

  /** `start-end[:collapsed][:placeholder]`, separated by commas or lines. */
  private fun folds(project: Project): List<Fold> {
    val spec = System.getProperty("standin.folds") ?: File(project.basePath!!, "folds.txt").takeIf { it.isFile }?.readText() ?: return emptyList()
    return spec.split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }.map { f ->
      val parts = f.split(':')
      val (start, end) = parts[0].split('-').map { it.trim().toInt() }
      Fold(start, end, parts.getOrNull(1) == "collapsed", parts.getOrNull(2) ?: parts.getOrNull(1)?.takeIf { it != "collapsed" } ?: "...")
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun run(project: Project, cls: Class<*>, ctor: Constructor<*>): String {
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to fold"
    val folds = folds(project).ifEmpty { return "no folds: set -Dstandin.folds=start-end[:collapsed][:placeholder],... or write them in ${project.basePath}/folds.txt" }
    // Where the backend's folding highlighters keep what the backend says about them: a key and the info's class, beside the adapter.
    val facades = topLevelPartClasses.map { it.second }.filter { it.packageName == cls.packageName }
    val getInfo = facades.flatMap { it.methods.toList() }.first { Modifier.isStatic(it.modifiers) && it.parameterTypes.contentEquals(arrayOf(RangeHighlighter::class.java)) }
    val infoClass = getInfo.returnType
    val key = facades.flatMap { it.methods.toList() }.first { Modifier.isStatic(it.modifiers) && it.parameterCount == 0 && it.returnType == Key::class.java }.invoke(null) as Key<Any>
    val infoCtor = infoClass.constructors.first { it.parameterTypes.contentEquals(arrayOf(String::class.java, String::class.java, java.lang.Long::class.java, java.lang.Boolean.TYPE, java.lang.Boolean.TYPE)) }
    val collapsedByDefault = infoClass.getMethod("getCollapsedByDefault")

    val document = FileDocumentManager.getInstance().getDocument(LocalVirtualFile(file))!!
    val editor = FrontendBackend.onEdt { EditorFactory.getInstance().createEditor(document, project) }
    // As the markup adapter does: an expanded state from the backend's default.
    val expandedCallbackFactory: () -> (Any) -> Boolean = { { info -> !(collapsedByDefault.invoke(info) as Boolean) } }
    val adapter = ctor.newInstance(editor, expandedCallbackFactory)
    val highlighters = folds.map { f ->
      (editor.markupModel.addRangeHighlighter(f.start, f.end, 0, null, HighlighterTargetArea.EXACT_RANGE) as RangeHighlighterEx)
        .also { it.putUserData(key, infoCtor.newInstance("CodeBlock", f.placeholder, null, f.collapsed, false)) }
    }
    val out = StringBuilder("backend folds in ${file.name}: ${folds.joinToString { "${it.start}-${it.end}${if (it.collapsed) " collapsed" else ""}" }}\n")
    FrontendBackend.onEdt { cls.getMethod("afterBulkAdd", List::class.java).invoke(adapter, highlighters) }
    out.append("fold regions:\n")
    for (r in editor.foldingModel.allFoldRegions) {
      val folded = document.charsSequence.subSequence(r.startOffset, r.endOffset).toString().replace("\n", "\\n")
      out.append("  ${r.startOffset}-${r.endOffset} '${r.placeholderText}' ${if (r.isExpanded) "expanded" else "collapsed"}${if (r.isCodeBlock) ", code block" else ""}: \"${folded.take(40)}\"\n")
    }
    FrontendBackend.onEdt { cls.getMethod("beforeBulkRemove", List::class.java).invoke(adapter, highlighters) }
    highlighters.forEach { editor.markupModel.removeHighlighter(it) }
    out.append("highlighters removed: ${editor.foldingModel.allFoldRegions.size} fold regions left")
    FrontendBackend.onEdt { EditorFactory.getInstance().releaseEditor(editor) }
    return out.toString()
  }
}
