package com.jetbrains.rdclient

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.documentsOperationModel
import com.jetbrains.rd.ide.model.requestResponseModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.document.FrontendDocumentHost
import java.io.File
import javax.swing.SwingUtilities

/** The frontend session of this host, connected to a stand-in backend whose request model the tests answer. */
object TestBackend {
  val session: ClientAppSession get() = ClientSessionsManager.getAppSession()!!
  val model get() = session.protocol.documentsOperationModel.requestResponseModel
  /** Connects as the host does (the request executor bound to the backend model once), so tests and host jobs share one binding. */
  fun connect(): ClientAppSession = standin.FrontendBackend.connect()

  /** Answers as the backend, which then no longer holds the requests as unanswered. */
  fun respond(vararg responses: RdResponse) = onEdt {
    standin.FrontendBackend.sent.removeIf { h -> responses.any { it.requestId == h.id } }
    model.responsesWithTime.fire(RdResponses(responses.toList(), 0))
  }
}

fun <T> onEdt(action: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return action()
  var result: Result<T>? = null
  SwingUtilities.invokeAndWait { result = runCatching(action) }
  return result!!.getOrThrow()
}

fun openProject(folder: File): Project = ProjectManager.open(folder)

/** Runs [body] with the run's settings given, cleared after. */
fun <T> withSettings(vararg settings: Pair<String, String>, body: () -> T): T {
  settings.forEach { (key, value) -> System.setProperty(key, value) }
  try {
    return body()
  } finally {
    settings.forEach { System.clearProperty(it.first) }
  }
}

/** An editor of a new document that the session keeps in step with the backend. */
fun syncedEditor(project: Project?, text: String): Editor = onEdt {
  val document: Document = EditorFactory.getInstance().createDocument(text)
  FrontendDocumentHost.getInstance(TestBackend.session).bindDocument(document, LifetimeDefinition(), sendInitialText = false)
  EditorFactory.getInstance().createEditor(document, project)
}
