package com.jetbrains.rdclient

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.FrontendActionUpdateInterceptor
import com.jetbrains.rdclient.actions.cwm.FrontendActionsRegistrationHost
import com.jetbrains.rdclient.client.isConnected
import com.jetbrains.rdclient.editorActions.cwm.FrontendAsyncEditorActionHandler
import com.jetbrains.rdclient.requests.FrontendApplyPatchRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

class ActionJobsTest {
  private val executor get() = FrontendAsyncRequestExecutor.getInstance(TestBackend.session)

  private fun completeAll() {
    for (request in onEdt { executor.requestQueueItems() }) {
      val patch = (request as? com.jetbrains.rdclient.requests.FrontendAsyncRequestWithImmediateResult)?.patch
      TestBackend.respond(RdSuccessResponse(patch, request.id))
    }
  }

  @Test
  fun `interceptor hides backend-only actions and keeps backend actions disabled while disconnected (J11)`() = runBlocking {
    val interceptor = FrontendActionUpdateInterceptor()
    val backendOnly = object : AnAction(), ActionRemoteBehaviorSpecification.BackendOnly { override fun actionPerformed(e: AnActionEvent) {} }
    val event = AnActionEvent(DataContext.EMPTY_CONTEXT, Presentation(), "ContextToolbar")
    assertEquals(true, interceptor.updateAction(backendOnly, event) { error("no local update") })
    assertFalse(event.presentation.isVisible)

    TestBackend.session.isConnected.set(false)
    val backendAction = BackendDelegatingAction("Backend.Only", null, null, null, true)
    val event2 = AnActionEvent(DataContext.EMPTY_CONTEXT, Presentation(), "ContextToolbar")
    assertEquals(true, interceptor.updateAction(backendAction, event2) { error("no local update") })
    assertFalse(event2.presentation.isEnabled)
    assertFalse(event2.presentation.isVisible)
  }

  @Test
  fun `the backend's group is updated through the interceptor, and a keystroke runs the action the interceptor chooses (J11)`(@TempDir folder: File) {
    File(folder, "a.txt").writeText("abc")
    File(folder, "backend-actions.txt").writeText("Update.Off|Off|ctrl alt R|disabled\nUpdate.Run|Run|ctrl alt R\nUpdate.Back|Back|BACK_SPACE\n" +
                                                 "group:Update.Group|Group||children=Update.Run,Update.Off\n")
    val result = Jobs.run(openProject(folder), "actionUpdaterInterceptor:FrontendActionUpdateInterceptor")
    assertTrue(result.contains("Update.Group: \"Group\" enabled=true visible=true (BackendActionGroup), children [Update.Run, Update.Off]"), result)
    assertTrue(result.contains("  Update.Off: \"Off\" enabled=false visible=true (BackendDelegatingAction)"), result)
    // Only backend actions: the backend's answer orders them, and its first enabled one runs.
    assertTrue(result.contains("keystroke ctrl alt pressed R, bound to Update.Off, Update.Run: runs Update.Run"), result)
    // An enabled local action in the editor runs without asking the backend.
    assertTrue(result.contains("keystroke pressed BACK_SPACE, bound to EditorBackSpace, Update.Back: runs EditorBackSpace"), result)
  }

  @Test
  fun `the backend's actions, toggles and groups are registered with their shortcuts when the session starts (J12)`(@TempDir folder: File) {
    File(folder, "backend-actions.txt").writeText("Session.Thing|Backend Thing|F7|requires=edit\ntoggle:Session.Toggle|Toggle||selected\ntoggle:Session.Off|Off\n" +
                                                 "group:Session.Group|Group||children=Session.Thing\n")
    withSettings("standin.backend.response" to "accept") {
      val result = Jobs.run(openProject(folder), "clientSession:AsyncActionsModelInitializer")
      assertTrue(result.contains("registered Session.Thing as BackendDelegatingAction \"Backend Thing\" shortcuts [KeyboardShortcut(firstKeyStroke=pressed F7"), result)
      assertTrue(result.contains("registered Session.Toggle as BackendToggleAction"), result)
      // A toggle's state is the backend's.
      assertTrue(result.contains("action Session.Toggle performed, selected=true") && result.contains("action Session.Off performed, selected=false"), result)
      assertTrue(result.contains("Session.Group: \"Group\" enabled=true visible=true (BackendActionGroup), children [Session.Thing]"), result)
      // The access the action requires is held by the session's own client, so its call goes out.
      assertTrue(result.contains("call action Session.Thing from"), result)
    }
  }

  @Test
  fun `local and backend children merge by id, keeping local ones the backend lacks (J12)`() {
    val manager = ActionManager.getInstance()
    val (a, b, c) = listOf("Merge.A", "Merge.B", "Merge.C").map { id ->
      object : AnAction(id) { override fun actionPerformed(e: AnActionEvent) {} }.also { manager.registerAction(id, it) }
    }
    val backend = com.jetbrains.rd.ide.model.GroupIdAndChildrenModel("Merge.Group",
      listOf(com.jetbrains.rd.ide.model.ActionReferenceModel("Merge.B"), com.jetbrains.rd.ide.model.ActionReferenceModel("Merge.C")))
    val merged = FrontendActionsRegistrationHost.getInstance().mergeChildren(
      com.intellij.openapi.actionSystem.DefaultActionGroup(), arrayOf(a, b), null, backend, null, { manager.getId(it)!! }, null)
    assertEquals(listOf(a, b, c), merged)
  }

  @Test
  fun `a backend action in place of a local one runs speculatively, and none is sent once the backend disconnects (J13)`(@TempDir folder: File) {
    File(folder, "a.txt").writeText("xyz")
    File(folder, "backend-actions.txt").writeText("EditorDelete|Delete\nDropped.Call|Call\n")
    try {
      val result = withSettings("standin.backend.disconnect" to "Dropped.Call") { Jobs.run(openProject(folder), "clientSession:AsyncActionsModelInitializer") }
      assertTrue(result.contains("call action EditorDelete from MainToolbar (speculative: run first on the frontend, [at 0: 'x' -> ''])"), result)
      assertTrue(result.contains("backend disconnected as Dropped.Call is performed"), result)
      assertFalse(result.contains("call action Dropped.Call"), result)
    } finally {
      TestBackend.connect()
      completeAll()
    }
  }

  @Test
  fun `a backend-first call waits for the backend, whose refusal runs the local action, and a factory names the backend component of an action (J13)`(@TempDir folder: File) {
    File(folder, "a.txt").writeText("xyz")
    // A local delete, which the backend's action of the same id takes the place of.
    ActionManager.getInstance().registerAction("First.Delete", com.intellij.openapi.editor.actions.BasicEditorActions.create("EditorDelete")!!)
    File(folder, "backend-actions.txt").writeText("First.Delete|Delete\nFirst.Widget|Widget||factory=button\n")
    val result = withSettings("standin.backendFirst" to "First.Delete", "standin.backend.response" to "reject:busy") {
      Jobs.run(openProject(folder), "clientSession:AsyncActionsModelInitializer")
    }
    assertTrue(result.contains("First.Delete called backend-first through FrontendActionsFacadeImpl: nothing runs on the frontend before the backend answers, a.txt: \"xyz\""), result)
    assertTrue(result.contains("action First.Widget shown as JPanel in MainToolbar, labels: Widget\npressed ActionButton: performed First.Widget"), result)
    val answer = result.substringAfter("call action First.Delete from MainToolbar\n")
    assertTrue(answer.startsWith("backend answered: RdFailureResponse") && answer.contains("a.txt now: \"yz\""), result)
    // The caller's continuation learns of the refusal after the backend's answer.
    assertTrue(answer.substringAfterLast('\n').startsWith("the caller goes on: the call of First.Delete was cancelled"), result)
  }

  @Test
  fun `a frontend-only editor action runs locally and sends its patch (J16)`() {
    TestBackend.connect()
    completeAll()
    val editor = syncedEditor(null, "abc")
    val base = object : EditorActionHandler() {
      override fun doExecute(editor: com.intellij.openapi.editor.Editor, caret: com.intellij.openapi.editor.Caret?, dataContext: DataContext) {
        editor.document.insertString(0, "!")
      }
    }
    val handler = FrontendAsyncEditorActionHandler("Test.Bang", base, ActionCallStrategyKind.FrontendOnly)
    val context = DataContext { id -> if (id == CommonDataKeys.EDITOR.name) editor else null }
    onEdt { handler.execute(editor, null, context) }
    assertEquals("!abc", editor.document.text)
    val request = onEdt { executor.requestQueueItems() }.single()
    assertTrue(request is FrontendApplyPatchRequest)
    completeAll()
  }

  @Test
  fun `the host's editor action is wrapped once the backend registers it, and runs speculatively (J16)`(@TempDir folder: File) {
    TestBackend.connect()
    completeAll()
    File(folder, "a.txt").writeText("abc")
    val result = Jobs.run(openProject(folder), "editorAction:FrontendAsyncEditorActionHandler")
    assertTrue(result.contains("with handler FrontendAsyncEditorActionHandler") && result.contains("as a speculative call"), result)
    assertTrue(result.contains("document: \"abc\\n\""), result)
    completeAll()
  }

  @Test
  fun `a typed character is sent as a speculative type-key request, and the backend's answer replaces it (J17)`(@TempDir folder: File) {
    TestBackend.connect()
    completeAll()
    File(folder, "a.txt").writeText("ab")
    val result = withSettings("standin.backend.response" to "text:c") { Jobs.run(openProject(folder), "rawTypedHandler:FrontendAsyncRawTypedHandler") }
    assertTrue(result.startsWith("typed '!' into a.txt through FrontendAsyncRawTypedHandler: \"ab!\""), result)
    assertTrue(result.contains("type '!' (speculative)") && result.endsWith("a.txt now: \"abc\""), result)
  }
}
