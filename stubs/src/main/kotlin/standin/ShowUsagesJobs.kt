// Stand-in host: plays the caller (a part not in the tree) that shows a backend usages session in a popup: the session is built from the run's values, the stand-in backend finds the symbol's occurrences in the project's text files.
package standin

import com.intellij.find.actions.ShowUsagesManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.popups.RdEditorOffsetPopupWindowContext
import com.jetbrains.ide.model.popups.RdFrontendComponentWindowContext
import com.jetbrains.ide.model.popups.RdScreenPositionPopupWindowContext
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.ide.model.RdUsage
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import java.io.File
import java.lang.reflect.Method
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object ShowUsagesJobs {
  /** One job per object of a part that shows a backend usages session. */
  fun jobs(): List<Job> = topLevelPartClasses.mapNotNull { (plugin, cls) ->
    val show = runCatching { cls.methods.firstOrNull { m -> m.name == "show" && RdShowUsagesSession::class.java in m.parameterTypes } }.getOrNull() ?: return@mapNotNull null
    Job("showUsages:" + cls.simpleName, plugin) { p -> run(p, cls, show) }
  }

  private fun isWordChar(c: Char) = c.isLetterOrDigit() || c == '_'

  /** The backend's answer: the whole-word occurrences of [word] in the project's text files, by path. */
  private fun occurrences(project: Project, word: String): List<RdUsage> {
    val root = File(project.basePath!!)
    return root.walk().filter { it.isFile && it.extension in setOf("txt", "kt", "java", "cs", "md") }.sortedBy { it.path }.flatMap { f ->
      val text = f.readText()
      Regex("(?<![\\w])" + Regex.escape(word) + "(?![\\w])").findAll(text).map { m ->
        val lineStart = text.lastIndexOf('\n', m.range.first - 1) + 1
        val lineEnd = text.indexOf('\n', m.range.first).let { if (it < 0) text.length else it }
        RdUsage(text.substring(lineStart, lineEnd).trim(), f.relativeTo(root).path, m.range.first)
      }
    }.toList()
  }

  /**
   * The usages of the symbol at `-Dstandin.usages.offset` (default 0) of the first text file, or of `-Dstandin.usages.word`;
   * the popup at that offset, or at `-Dstandin.usages.popup=screen:<x>,<y>` or `=<component id>`; at most `-Dstandin.usages.max`
   * (default 100), in the scope named `-Dstandin.usages.scope`.
   */
  private fun run(project: Project, owner: Class<*>, show: Method): String {
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to find usages in"
    val editor = FrontendBackend.openEditor(project, file)
    val text = editor.document.text
    val offset = System.getProperty("standin.usages.offset")?.toInt() ?: 0
    var start = offset.coerceIn(0, text.length)
    while (start > 0 && isWordChar(text[start - 1])) start--
    val word = System.getProperty("standin.usages.word") ?: text.drop(start).takeWhile(::isWordChar)
    if (word.isEmpty()) return "no symbol at offset $offset of ${file.name} (set -Dstandin.usages.offset or -Dstandin.usages.word)"
    val popup = System.getProperty("standin.usages.popup")
    val context = when {
      popup == null -> RdEditorOffsetPopupWindowContext(offset)
      popup.startsWith("screen:") -> popup.removePrefix("screen:").split(',').map { it.trim().toInt() }.let { RdScreenPositionPopupWindowContext(it[0], it[1]) }
      else -> RdFrontendComponentWindowContext(popup)
    }
    val textControlId = Instances.loadClass("com.jetbrains.rdclient.document.FrontendDocumentHostKt").getMethod("getTextControlId", Editor::class.java).invoke(null, editor) as TextControlId?
    val session = RdShowUsagesSession(textControlId, context, System.getProperty("standin.usages.max")?.toInt() ?: 100, System.getProperty("standin.usages.scope"))
    var found = emptyList<RdUsage>()
    session.findUsages.set { _, max -> occurrences(project, word).take(max).also { found = it } }
    val instance = Instances.create(owner, project)
    val lifetime = LifetimeDefinition()
    val onClose: () -> Unit = { println("usages popup closed") }
    FrontendBackend.onEdt {
      runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { c -> show.invoke(instance, project, lifetime, session, onClose, c) } }
    }
    val (position, usages) = ShowUsagesManager.getInstance(project).lastShown ?: return "no usages popup was shown"
    val out = StringBuilder("usages of '$word' (from offset $offset of ${file.name}), popup ${context.javaClass.simpleName.removePrefix("Rd")}\n")
    out.append("popup placed at (${position.point.x}, ${position.point.y}) in ${position.component.javaClass.simpleName}")
    if (position.component === editor.contentComponent) out.append(" (the editor of ${file.name})")
    out.append("\nbackend found ${found.size}: ${found.joinToString { "${it.fileName}@${it.offset}" }}")
    out.append("\nlists ${usages.size}:\n")
    usages.forEach { out.append("  ").append(it).append('\n') }
    lifetime.terminate()
    return out.toString().trimEnd()
  }
}
