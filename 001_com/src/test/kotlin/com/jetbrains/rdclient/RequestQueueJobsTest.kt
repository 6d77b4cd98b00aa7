package com.jetbrains.rdclient

import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdRequests
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.requests.FrontendApplyPatchRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.RequestStatus
import com.jetbrains.rd.ide.requests.recordChanges
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class RequestQueueJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `a recorded edit is sent as a patch request and completes with the backend's response (J1, J19, J21)`() {
    val session = TestBackend.connect()
    val sent = ArrayList<RdRequests>()
    onEdt { TestBackend.model.requestsWithTime.advise(LifetimeDefinition()) { sent += it } }
    val editor = syncedEditor(null, "hello")
    onEdt { editor.document.insertString(5, " world") }

    val request = onEdt { FrontendAsyncRequestExecutor.getInstance(session).requestQueueItems().last() }
    assertTrue(request is FrontendApplyPatchRequest)
    val change = (request as FrontendApplyPatchRequest).patch!!.changes.single() as RdDocumentChange
    assertEquals(" world", change.newText)
    assertEquals(request.id, sent.last().requests.single().id)
    assertEquals(RequestStatus.EXECUTING, request.status)

    // The backend made the same change: the speculative edit stays.
    TestBackend.respond(RdSuccessResponse(request.patch, request.id))
    assertEquals(RequestStatus.COMPLETED, request.status)
    assertEquals("hello world", editor.document.text)
  }

  @Test
  fun `a success without the backend's patch rolls the speculative edit back (J21)`() {
    val session = TestBackend.connect()
    val editor = syncedEditor(null, "hello")
    onEdt { editor.document.insertString(0, ">") }
    val request = onEdt { FrontendAsyncRequestExecutor.getInstance(session).requestQueueItems().last() }
    TestBackend.respond(RdSuccessResponse(null, request.id))
    assertEquals(RequestStatus.COMPLETED, request.status)
    assertEquals("hello", editor.document.text)
  }

  @Test
  fun `a failed request is undone locally (J21)`() {
    val session = TestBackend.connect()
    val editor = syncedEditor(null, "abc")
    onEdt { editor.document.insertString(3, "d") }
    val request = onEdt { FrontendAsyncRequestExecutor.getInstance(session).requestQueueItems().last() }

    TestBackend.respond(RdFailureResponse("no", request.id))
    assertEquals(RequestStatus.CANCELLED_COMPLETED, request.status)
    assertEquals("abc", editor.document.text)
  }

  @Test
  fun `a patch the backend pushes while an edit is unanswered is applied under it, and the edit redone after (J21)`() {
    TestBackend.connect()
    File(folder, "a.txt").writeText("hello")
    withSettings("standin.backend.patch" to ">>", "standin.backend.response" to "accept") {
      val result = standin.Jobs.run(openProject(folder), "appExtListener:FrontendAsyncRequestExecutor.MyModelListener")
      assertTrue(result.contains("backend pushed its own patch [at 0: '' -> '>>'], a.txt now: \">>hello!\""), result)
      assertTrue(result.endsWith("a.txt now: \">>hello!\""), result)
    }
  }

  @Test
  fun `changes recorded while a patch is open are returned, not sent (J19)`() {
    val session = TestBackend.connect()
    val editor = syncedEditor(null, "x")
    val executor = FrontendAsyncRequestExecutor.getInstance(session)
    val before = onEdt { executor.requestQueueItems().size }
    val patch = onEdt { session.getEngine().recordChanges("test") { editor.document.insertString(0, "y") } }
    assertEquals(1, patch!!.changes.size)
    assertEquals(before, onEdt { executor.requestQueueItems().size })
    assertTrue(FrontendDocumentHost.getInstance(session).getSynchronizer(editor.document) != null)
  }
}
