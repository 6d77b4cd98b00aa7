// Stand-in host: the backend opens the project's first text file in a composite with an editor of a registered file-editor model handler's type; prints what the frontend opened and the selection it reported.
package standin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.FileEditorIdAndModel
import com.jetbrains.rd.ide.model.FileEditorManagerEventModel
import com.jetbrains.rd.ide.model.FileEditorModel
import com.jetbrains.rd.ide.model.OpenCompositeRequest
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.fileEditorsModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

object FileEditorModelHandlerJob : JobKind("com.intellij.rdclient.fileEditorModelHandler", "fileEditorModelHandler") {
  override fun run(project: Project, reg: Registration): String {
    val handler = ExtensionInstances.instance(reg) as? FileEditorProvider ?: return "${reg.implementation} names no editor type"
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to open"
    val vFile = LocalVirtualFile(file)
    // The backend names files by the ids the frontend's file manager gives them.
    val files = ApplicationManager.getApplication().getService(Instances.loadClass("com.jetbrains.rdclient.vfs.FrontendVirtualFileManager"))!!
    val fileId = files.javaClass.getMethod("getFileId", VirtualFile::class.java).invoke(files, vFile) as RdFileId
    val model = Solution.of(project).fileEditorsModel
    val reported = ArrayList<FileEditorManagerEventModel>()
    val lifetime = LifetimeDefinition()
    model.selectionChanged.advise(lifetime) { reported += it }
    val composite = FileEditorCompositeModel(listOf(FileEditorIdAndModel(RdFileEditorId(1), FileEditorModel(handler.editorTypeId))))
    FrontendBackend.onEdt {
      model.composites[RdFileEditorCompositeId(fileId, 0)] = composite
      composite.openWithFocus.fire(OpenCompositeRequest(true, true, null, false, false))
    }
    val editors = FileEditorManager.getInstance(project).getAllEditors(vFile)
    lifetime.terminate()
    return "backend opened ${file.name} with a ${handler.editorTypeId} editor: frontend shows [${editors.joinToString { it.javaClass.simpleName }}]\n" +
           "selection sent to the backend: " + reported.joinToString { "${it.origin} ${it.oldEditorId?.value} -> ${it.newEditorId?.value}" }
  }
}
