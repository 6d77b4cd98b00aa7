// Stand-in for the backend's go-to search: it finds the declarations of the folder's C# and VB source files whose names match the pattern, and goes to one by opening its file in an editor.
package standin

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rd.ide.model.GotoKind
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rd.ide.model.RdSearchItemData
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.gotoModel
import com.jetbrains.rd.ui.util.RichText
import com.jetbrains.rider.model.RdProjectFileDocumentId
import java.io.File

object BackendGoto {
  /** A declaration: its name, what it is, where it is and the project (the folder of the nearest project file) that holds it. */
  class Declaration(val name: String, val kind: String, val file: File, val line: Int, val project: String) {
    override fun toString(): String = "$kind $name (${file.name}:$line)"
  }

  private val types = Regex("\\b(class|interface|struct|enum|record|Class|Interface|Structure|Enum|Module)\\s+(\\w+)")
  private val members = Regex("^\\s*(?:(?:public|private|protected|internal|static|virtual|override|async|abstract|sealed|readonly|Public|Private|Protected|Friend|Shared|Overrides|Overridable)\\s+)+" +
                              "(?:(Function|Sub|Property)\\s+(\\w+)|[\\w<>\\[\\],.?]+\\s+(\\w+)\\s*[({=;])")
  private val skipped = setOf("bin", "obj", ".git", ".idea", ".vs")

  /** The declarations of the folder's .cs and .vb files, types first in each file. */
  fun declarations(root: File): List<Declaration> =
    root.walk().onEnter { it == root || it.name !in skipped }.filter { it.isFile && it.extension in setOf("cs", "vb") }.sortedBy { it.path }.flatMap { file ->
      val project = generateSequence(file.parentFile) { if (it == root) null else it.parentFile }
        .firstOrNull { dir -> dir.listFiles().orEmpty().any { it.name.matches(Regex(".*\\.(cs|fs|vb)proj")) } }?.name ?: root.name
      file.readLines().flatMapIndexed { i, line ->
        types.findAll(line).map { Declaration(it.groupValues[2], it.groupValues[1].lowercase(), file, i + 1, project) }.toList()
          .ifEmpty { listOfNotNull(members.find(line)?.let { m -> Declaration(m.groupValues[2].ifEmpty { m.groupValues[3] }, "member", file, i + 1, project) }) }
      }
    }.toList()

  /** The name holds the pattern (ignoring case), or its capitals begin with the pattern's letters (AC finds ApiClient); a name that begins with it weighs more. */
  fun matches(name: String, pattern: String): Int? = when {
    name.startsWith(pattern, ignoreCase = true) -> 100
    name.contains(pattern, ignoreCase = true) -> 50
    name.filter { it.isUpperCase() }.startsWith(pattern.uppercase()) && pattern.length > 1 -> 30
    else -> null
  }

  /** Answers the go-to model's search and navigation for the project's folder. */
  fun serve(project: Project) {
    val model = Solution.of(project).gotoModel
    if (model.search.handler != null) return
    val root = File(project.basePath!!)
    var found = emptyList<Declaration>()
    model.search.set { _, request ->
      val kind = (request.key as? GotoKindEnumKey)?.kind
      val candidates = declarations(root).filter { kind != GotoKind.GotoType || it.kind != "member" }
      found = candidates.mapNotNull { d -> matches(d.name, request.pattern)?.let { d to it } }.sortedByDescending { it.second }.map { it.first }
      val ids = entityIds(project)
      found.mapIndexed { i, d ->
        RdSearchItemData(i, RichText(d.name).append(" (${d.kind}, ${d.file.name}:${d.line})", com.intellij.ui.SimpleTextAttributes.GRAY_ATTRIBUTES), matches(d.name, request.pattern)!!, null, d.project, null,
                         RdProjectFileDocumentId(ids[d.file.path] ?: 0, d.file.path))
      }
    }
    model.navigate.set { _, id ->
      val d = found.getOrNull(id) ?: return@set false
      val file = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(d.file) ?: return@set false
      FrontendBackend.onEdt { com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).openFile(file, true) }
      println("the backend went to ${d.file.path}:${d.line}")
      true
    }
  }

  /** The project model ids of the files it holds, by path. */
  private fun entityIds(project: Project): Map<String, Int> =
    WorkspaceModel.getInstance(project).currentSnapshot.entities(Instances.loadClass("com.jetbrains.rider.projectView.workspace.ProjectModelEntity").asSubclass(WorkspaceEntity::class.java))
      .mapNotNull { e -> (e.javaClass.getMethod("getUrl").invoke(e) as VirtualFileUrl?)?.let { File(it.presentableUrl).path to e.javaClass.getMethod("getId").invoke(e) as Int } }.toMap()
}
