package com.jetbrains.rdclient

import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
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
  fun `an undo and a redo of a file editor are sent as patches, and the document follows the backend's answers (J14)`() {
    TestBackend.connect()
    completeAll()
    File(folder, "a.txt").writeText("text")
    withSettings("standin.backend.response" to "accept") {
      val result = standin.Jobs.run(openProject(folder), "undoRedo:Listener")
      assertTrue(result.contains("undone: \"text\"\nredone: \"text!\""), result)
      assertTrue(result.contains("undo patch [at 4: '!' -> '']") && result.contains("undo patch [at 4: '' -> '!']"), result)
      assertTrue(result.endsWith("a.txt now: \"text!\""), result)
    }
  }

  @Test
  fun `backend folding highlighters become fold regions, collapsed as the backend says (J15)`() {
    File(folder, "a.txt").writeText("class A { body }")
    withSettings("standin.folds" to "8-16:collapsed:{...}") {
      val result = standin.Jobs.run(openProject(folder), "markupAdapter:FrontendEditorFoldingModelAdapter")
      assertTrue(result.contains("8-16 '{...}' collapsed, code block") && result.endsWith("0 fold regions left"), result)
    }
  }

  @Test
  fun `composites the backend opens are shown, pinned, selected and closed as the model says (J18)`() {
    File(folder, "a.txt").writeText("first")
    File(folder, "b.txt").writeText("second")
    // The host hands the solution's models to their listeners when it opens the project.
    val project = openProject(folder).also { p -> SolutionExtListener.EP_NAME.extensionList.forEach { SolutionExtListener.notifyOnOpen(p, it) } }
    val result = standin.Jobs.run(project, "fileEditorModelHandler:FrontendTextFileEditorModelHandler")
    assertTrue(result.contains("frontend: [FrontendTextFileEditor top AsyncProcessIcon bottom JLabel]"), result)
    assertTrue(result.contains("user pinned a.txt:\n  backend a.txt: editors [1 text-editor] pinned=true"), result)
    assertTrue(result.contains("user selected a.txt:") && result.contains("sent to the backend: Frontend 2 -> 1"), result)
    val closed = result.substringAfter("user closed b.txt:")
    assertTrue(closed.contains("backend a.txt") && !closed.contains("backend b.txt"), result)
  }
}
