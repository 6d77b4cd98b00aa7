// Stand-in host: the backend opens the project's first two text files as composites with an editor of a registered file-editor model handler's type, gives the first editor a top and a bottom component, and the user pins, selects and closes; prints the backend's model and the frontend's editors after each step.
package standin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.ide.model.uiautomation.BeAnimatedIcon
import com.jetbrains.ide.model.uiautomation.PredefinedType
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.FileEditorIdAndModel
import com.jetbrains.rd.ide.model.FileEditorManagerEventModel
import com.jetbrains.rd.ide.model.FileEditorModel
import com.jetbrains.rd.ide.model.OpenCompositeRequest
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.TopBottomComponentUpdate
import com.jetbrains.rd.ide.model.TopBottomComponentUpdateType
import com.jetbrains.rd.ide.model.fileEditorsModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.io.File

object FileEditorModelHandlerJob : JobKind("com.intellij.rdclient.fileEditorModelHandler", "fileEditorModelHandler") {
  override fun run(project: Project, reg: Registration): String {
    val handler = ExtensionInstances.instance(reg) as? FileEditorProvider ?: return "${reg.implementation} names no editor type"
    val files = File(project.basePath!!).walk().filter { it.isFile && it.extension in setOf("txt", "kt", "java", "cs", "md") }.sortedBy { it.path }.take(2).toList()
    if (files.size < 2) return "the backend opens two text files; ${project.basePath} has ${files.size}"
    val vFiles = files.map { LocalVirtualFile(it) }
    // The backend names files by the ids the frontend's file manager gives them.
    val fileManager = ApplicationManager.getApplication().getService(Instances.loadClass("com.jetbrains.rdclient.vfs.FrontendVirtualFileManager"))!!
    val ids = vFiles.map { fileManager.javaClass.getMethod("getFileId", VirtualFile::class.java).invoke(fileManager, it) as RdFileId }
    val model = Solution.of(project).fileEditorsModel
    val manager = FileEditorManager.getInstance(project) as FileEditorManagerImpl
    val reported = ArrayList<FileEditorManagerEventModel>()
    val lifetime = LifetimeDefinition()
    model.selectionChanged.advise(lifetime) { reported += it }
    val out = StringBuilder()
    fun step(name: String) {
      out.append(name).append(":\n")
      for ((id, composite) in model.composites.toList().sortedBy { it.first.fileId.id }) {
        val file = vFiles[ids.indexOf(id.fileId)]
        val shown = manager.getAllComposites(file)
        out.append("  backend ${file.name}: editors [${composite.editors.joinToString { "${it.id.value} ${it.model.providerId}" }}] pinned=${composite.pinned.value} visible=${composite.visible.value}")
        out.append("; frontend: ${shown.joinToString { c -> "[" + c.allEditors.joinToString { e ->
          e.javaClass.simpleName + (c.topComponents[e].orEmpty().map { " top " + it.javaClass.simpleName } + c.bottomComponents[e].orEmpty().map { " bottom " + it.javaClass.simpleName }).joinToString("") } + "]" }.ifEmpty { "closed" }}\n")
      }
      out.append("  frontend selection: ${manager.selectedEditor?.file?.name}; sent to the backend: ")
        .append(reported.joinToString { "${it.origin} ${it.oldEditorId?.value} -> ${it.newEditorId?.value}" }.ifEmpty { "nothing" }).append('\n')
      reported.clear()
    }
    val composites = ids.mapIndexed { i, fileId ->
      RdFileEditorCompositeId(fileId, 0) to FileEditorCompositeModel(listOf(FileEditorIdAndModel(RdFileEditorId(i + 1), FileEditorModel(handler.editorTypeId))))
    }
    FrontendBackend.onEdt {
      for ((id, composite) in composites) {
        model.composites[id] = composite
        composite.openWithFocus.fire(OpenCompositeRequest(true, true, null, false, false))
      }
    }
    step("backend opened ${files.joinToString(" and ") { it.name }} with ${handler.editorTypeId} editors")
    val update = listOf(TopBottomComponentUpdate(TopBottomComponentUpdateType.ADD, "progress", true, BeAnimatedIcon(PredefinedType.PROCESS_ICON, "")),
                        TopBottomComponentUpdate(TopBottomComponentUpdateType.ADD, "note", false, BeAnimatedIcon(PredefinedType.DEFAULT, "")))
    FrontendBackend.onEdt { composites[0].second.editors.single().model.topBottomComponentsUpdates.set(update) }
    step("backend added a top and a bottom component to ${files[0].name}")
    FrontendBackend.onEdt { manager.getAllComposites(vFiles[0]).single().isPinned = true }
    step("user pinned ${files[0].name}")
    FrontendBackend.onEdt { manager.openFile(vFiles[0], true) }
    step("user selected ${files[0].name}")
    FrontendBackend.onEdt { manager.closeFile(vFiles[1]) }
    step("user closed ${files[1].name}")
    lifetime.terminate()
    return out.toString().trimEnd()
  }
}
