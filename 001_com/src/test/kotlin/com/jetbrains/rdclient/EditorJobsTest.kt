package com.jetbrains.rdclient

import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalVirtualFile
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.FileEditorIdAndModel
import com.jetbrains.rd.ide.model.FileEditorModel
import com.jetbrains.rd.ide.model.OpenCompositeRequest
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.fileEditorsModel
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.actions.cwm.FrontendUndoCallActionRequest
import com.jetbrains.rdclient.daemon.highlighters.foldings.FOLDING_INFO
import com.jetbrains.rdclient.daemon.highlighters.foldings.FoldingInfo
import com.jetbrains.rdclient.daemon.highlighters.foldings.FrontendEditorFoldingModelAdapter
import com.jetbrains.rdclient.fileEditors.FrontendFileEditorManager
import com.jetbrains.rdclient.fileEditors.FrontendTextFileEditor
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.vfs.FrontendVirtualFileManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class EditorJobsTest {
  @TempDir lateinit var folder: File

  private val executor get() = FrontendAsyncRequestExecutor.getInstance(TestBackend.session)

  private fun completeAll() {
    for (request in onEdt { executor.requestQueueItems() }) {
      val patch = (request as? com.jetbrains.rdclient.requests.FrontendAsyncRequestWithImmediateResult)?.patch
      TestBackend.respond(RdSuccessResponse(patch, request.id))
    }
  }

  @Test
  fun `an undo of a file editor is recorded as an undo patch request (J14)`() {
    TestBackend.connect()
    completeAll()
    val project = openProject(folder)
    val editor = syncedEditor(project, "text")
    val fileEditor = TextEditorProvider.getInstance().getTextEditor(editor)
    val undoManager = UndoManager.getInstance(project)!!
    undoManager.undoableActionPerformed(fileEditor, object : UndoableAction {
      override fun undo() = editor.document.insertString(0, "un")
      override fun redo() = editor.document.deleteString(0, 2)
    })
    onEdt { undoManager.undo(fileEditor) }
    assertEquals("untext", editor.document.text)
    val request = onEdt { executor.requestQueueItems() }.single() as FrontendUndoCallActionRequest
    assertTrue(request.isUndo)
    assertEquals(1, request.patch!!.changes.size)
    completeAll()
  }

  @Test
  fun `backend folding highlighters become fold regions, collapsed as the backend says (J15)`() {
    val editor = syncedEditor(null, "class A { body }")
    val adapter = FrontendEditorFoldingModelAdapter(editor) { { info -> !info.collapsedByDefault } }
    val highlighter = RangeHighlighterEx(editor.document, 8, 16, 0, null, HighlighterTargetArea.EXACT_RANGE)
    highlighter.putUserData(FOLDING_INFO, FoldingInfo("ReSharper.CodeBlock", "{...}", collapsedByDefault = true))
    onEdt { adapter.afterBulkAdd(listOf(highlighter)) }
    val region = editor.foldingModel.allFoldRegions.single()
    assertEquals("{...}", region.placeholderText)
    assertFalse(region.isExpanded)
    assertTrue(region.isCodeBlock)

    onEdt { adapter.beforeBulkRemove(listOf(highlighter)) }
    assertTrue(editor.foldingModel.allFoldRegions.isEmpty())
  }

  @Test
  fun `the host's markup adapter hands the run's folds to the folding adapter (J15)`() {
    File(folder, "a.txt").writeText("class A { body }")
    System.setProperty("standin.folds", "8-16:collapsed:{...}")
    try {
      val result = standin.Jobs.run(openProject(folder), "markupAdapter:FrontendEditorFoldingModelAdapter")
      assertTrue(result.contains("8-16 '{...}' collapsed, code block") && result.endsWith("0 fold regions left"), result)
    } finally {
      System.clearProperty("standin.folds")
    }
  }

  @Test
  fun `a composite the backend opens is shown with a text editor, and selection is reported (J18)`() {
    val project = openProject(folder)
    val file = File(folder, "a.txt").apply { writeText("content") }
    val vFile = LocalVirtualFile(file)
    val fileId = FrontendVirtualFileManager.getInstance().getFileId(vFile)
    val model = Solution.of(project).fileEditorsModel
    val reported = ArrayList<Any>()
    val lifetime = LifetimeDefinition()
    model.selectionChanged.advise(lifetime) { reported += it }
    for (listener in SolutionExtListener.EP_NAME.extensionList) SolutionExtListener.notify(project, lifetime, listener)

    val compositeId = RdFileEditorCompositeId(fileId, 0)
    val composite = FileEditorCompositeModel(listOf(FileEditorIdAndModel(RdFileEditorId(1), FileEditorModel("text-editor"))))
    onEdt {
      model.composites[compositeId] = composite
      composite.openWithFocus.fire(OpenCompositeRequest(true, true, null, false, false))
    }
    val opened = FrontendFileEditorManager.getInstance(project).getAllComposites(vFile).single()
    assertTrue(opened.allEditors.single() is FrontendTextFileEditor)
    assertEquals(1, reported.size)
    lifetime.terminate()
  }
}
