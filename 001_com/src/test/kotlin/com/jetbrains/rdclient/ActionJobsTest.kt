package com.jetbrains.rdclient

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.keymap.KeymapManager
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.ActionModel
import com.jetbrains.rd.ide.model.EditorActionModel
import com.jetbrains.rd.ide.model.KeyStrokeModel
import com.jetbrains.rd.ide.model.KeyboardShortcutModel
import com.jetbrains.rd.ide.model.KeymapShortcutsModel
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.FrontendActionUpdateInterceptor
import com.jetbrains.rdclient.actions.cwm.FrontendActionsRegistrationHost
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.rdclient.actions.cwm.FrontendCallActionRequest
import com.jetbrains.rdclient.client.isConnected
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.editorActions.cwm.FrontendAsyncEditorActionHandler
import com.jetbrains.rdclient.editorActions.cwm.FrontendTypeKeyRequest
import com.jetbrains.rdclient.requests.FrontendApplyPatchRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File
import java.awt.event.KeyEvent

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
  fun `the backend's actions are registered with their shortcuts when the session starts (J12)`() {
    val session = TestBackend.session
    onEdt { ApplicationManager.getApplication().messageBus.syncPublisher(ClientSessionListener.TOPIC).appSessionInitialized(LifetimeDefinition(), session) }
    val stroke = KeyStrokeModel(KeyEvent.CHAR_UNDEFINED, KeyEvent.VK_F7, 0, false)
    val model = ActionModel(PresentationModel("Backend Thing"), listOf(KeymapShortcutsModel(KeymapManager.DEFAULT_KEYMAP, listOf(KeyboardShortcutModel(stroke, null)))),
                            OwnerAccessRequirementsModel(), null, false, true, "Backend.Thing")
    session.protocol.asyncActionsModel.registerActions.fire(listOf(model))
    runBlocking { FrontendActionsRegistrationHost.getInstance().waitForInitialRegistration() }

    val action = ActionManager.getInstance().getAction("Backend.Thing")
    assertTrue(action is BackendDelegatingAction)
    assertEquals("Backend Thing", action!!.templatePresentation.text)
    assertTrue(KeymapManager.getInstance().activeKeymap.getShortcuts("Backend.Thing").single() is KeyboardShortcut)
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
  fun `calling an action queues a request only while connected (J13)`() {
    TestBackend.connect()
    completeAll()
    val host = FrontendAsyncActionHost.getInstance(TestBackend.session)
    TestBackend.session.isConnected.set(false)
    onEdt { host.execute("Backend.Thing", AnActionEvent(DataContext.EMPTY_CONTEXT, Presentation(), "test")) }
    assertTrue(onEdt { executor.requestQueueItems() }.isEmpty())

    TestBackend.connect()
    onEdt { host.execute("Backend.Thing", AnActionEvent(DataContext.EMPTY_CONTEXT, Presentation(), "test")) }
    val request = onEdt { executor.requestQueueItems() }.single() as FrontendCallActionRequest
    assertEquals("Backend.Thing", request.frontendActionId)
    completeAll()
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
  fun `a typed character is typed speculatively and sent as a type-key request (J17)`() {
    TestBackend.connect()
    completeAll()
    val editor = syncedEditor(null, "ab")
    onEdt { editor.caretModel.moveToOffset(2) }
    val context = DataContext { id -> if (id == CommonDataKeys.EDITOR.name) editor else null }
    onEdt { TypedAction.getInstance().rawHandler.execute(editor, 'c', context) }
    assertEquals("abc", editor.document.text)
    val request = onEdt { executor.requestQueueItems() }.single()
    assertTrue(request is FrontendTypeKeyRequest)
    completeAll()
  }
}
