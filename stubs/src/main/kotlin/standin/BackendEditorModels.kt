// Stand-in for the backend's answers about the documents the frontend shows: the platform that renders a XAML file's preview, and the Roslyn syntax tree of a C# or VB file.
package standin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdPersistentDocumentId
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.PreviewPlatformKind
import com.jetbrains.rider.model.RdRoslynSyntaxItemFrontend
import com.jetbrains.rider.model.RdSyntaxSpanFrontend
import com.jetbrains.rider.model.RdSyntaxTreeAddEventFrontend
import com.jetbrains.rider.model.RdSyntaxTreeNewVersionFrontend
import com.jetbrains.rider.model.markupPreviewModel
import com.jetbrains.rider.model.rdRoslynHostModel
import java.io.File

/**
 * The preview platform is read from the XAML file: the namespace of its root element (Avalonia, MAUI, Xamarin.Forms), and for the
 * presentation namespace the nearest project file (UseWinUI: WinUI, TargetPlatformIdentifier UAP: UWP, else WPF).
 * The backend's Roslyn is not here, so C# is not parsed: the tree it sends for a file is the one the run gives,
 * -Dstandin.roslyn.tree='CompilationUnit@0:0-9:1;.ClassDeclaration@2:0-9:1;..IdentifierToken@2:13-2:18' (nodes in order, each
 * `<one dot per level><kind>[@startLine:startColumn-endLine:endColumn]`, zero-based; kinds ending in Token or Trivia are tokens or trivia).
 */
object BackendEditorModels {
  fun serve(project: Project) {
    Solution.of(project).markupPreviewModel.getPreviewPlatform.set { _, id -> previewPlatform(project, file(id) ?: error("no file has the document $id")) }
    val roslyn = protocol(project).rdRoslynHostModel
    roslyn.roslynSyntaxTree.advise(project.lifetime) { entry ->
      entry.updateRoslynSyntaxTree.set { _, path ->
        val nodes = syntaxTree(System.getProperty("standin.roslyn.tree") ?: error("the backend's Roslyn is not here to parse $path: set standin.roslyn.tree"))
        nodes.forEachIndexed { id, node -> entry.syntaxTreeUpdates.fire(RdSyntaxTreeAddEventFrontend(id, node)) }
        val document = LocalFileSystem.getInstance().findFileByIoFile(File(path))?.let { FileDocumentManager.getInstance().getDocument(it) }
        entry.syntaxTreeUpdates.fire(RdSyntaxTreeNewVersionFrontend(document?.lineCount ?: 0))
      }
      entry.loadChildrenOfNode.set { _, _ -> }  // every node was sent with the tree
    }
    roslyn.roslynReady.set(true)
  }

  fun protocol(project: Project): IProtocol {
    val host = project.getService(Instances.loadClass("com.jetbrains.rider.protocol.ProtocolHost"))
    return host.javaClass.getMethod("getProtocol").invoke(host) as IProtocol
  }

  /** The file of a document the frontend names by its URL or by the file id they share. */
  private fun file(id: RdDocumentId): File? = when (id) {
    is RdAbstractDocumentId -> VirtualFileManager.getInstance().findFileByUrl(id.descriptor)?.let { File(it.path) }
    is RdPersistentDocumentId -> {
      val manager = ApplicationManager.getApplication().getService(Instances.loadClass("com.jetbrains.rdclient.vfs.FrontendVirtualFileManager"))
      (manager.javaClass.getMethod("getVirtualFile", id.fileId.javaClass).invoke(manager, id.fileId) as com.intellij.openapi.vfs.VirtualFile?)?.let { File(it.path) }
    }
    else -> null
  }

  private fun previewPlatform(project: Project, xaml: File): PreviewPlatformKind {
    val namespace = Regex("<[\\w:.]+[^>]*?\\sxmlns=\"([^\"]*)\"").find(xaml.readText())?.groupValues?.get(1)
    return when (namespace) {
      "https://github.com/avaloniaui" -> PreviewPlatformKind.Avalonia
      "http://schemas.microsoft.com/dotnet/2021/maui" -> PreviewPlatformKind.Maui
      "http://xamarin.com/schemas/2014/forms" -> PreviewPlatformKind.Xamarin
      "http://schemas.microsoft.com/winfx/2006/xaml/presentation" -> {
        val owner = BackendSolution.projectFiles(File(project.basePath!!)).filter { xaml.absolutePath.startsWith(it.parentFile.absolutePath + File.separator) }
          .maxByOrNull { it.parentFile.path.length }?.readText().orEmpty()
        when {
          Regex("<UseWinUI>\\s*true", RegexOption.IGNORE_CASE).containsMatchIn(owner) -> PreviewPlatformKind.WinUI
          Regex("<TargetPlatformIdentifier>\\s*UAP").containsMatchIn(owner) -> PreviewPlatformKind.Uwp
          else -> PreviewPlatformKind.Wpf
        }
      }
      else -> PreviewPlatformKind.Unknown
    }
  }

  /** The nodes the run describes, parents before their children, each with the child indices that lead to it from the root. */
  private fun syntaxTree(spec: String): List<RdRoslynSyntaxItemFrontend> {
    val pathAt = ArrayList<List<Int>>()  // the path of the last node at each level
    val childrenAt = ArrayList<Int>()    // how many children that node has so far
    return spec.split(';').map { it.trim() }.filter { it.isNotEmpty() }.map { item ->
      val level = item.takeWhile { it == '.' }.length
      val (kind, span) = Regex("([^@]+)(?:@(\\d+):(\\d+)-(\\d+):(\\d+))?").matchEntire(item.substring(level))?.destructured
        ?.let { (kind, sl, sc, el, ec) -> kind to RdSyntaxSpanFrontend(sl.toIntOrNull() ?: 0, sc.toIntOrNull() ?: 0, el.toIntOrNull() ?: 0, ec.toIntOrNull() ?: 0) }
        ?: error("standin.roslyn.tree: '$item' is not <kind>@<line>:<column>-<line>:<column>")
      require(if (level == 0) pathAt.isEmpty() else level <= pathAt.size) { "standin.roslyn.tree: '$item' has no parent (one root, then one more dot per level)" }
      while (pathAt.size > level) { pathAt.removeLast(); childrenAt.removeLast() }
      val path = if (level == 0) emptyList() else pathAt[level - 1] + childrenAt[level - 1]++
      pathAt += path
      childrenAt += 0
      RdRoslynSyntaxItemFrontend(kind, path, span, isToken = kind.endsWith("Token"), isTrivia = kind.endsWith("Trivia"))
    }
  }
}
