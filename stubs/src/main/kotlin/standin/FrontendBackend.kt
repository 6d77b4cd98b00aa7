// Stand-in host: connects the frontend session to a stand-in backend that records what the frontend sends and answers as the run says.
package standin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalVirtualFile
import com.intellij.util.messages.Topic
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.RdApplyPatchRequest
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.model.RdCallEditorActionRequest
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdRequestHolder
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.ide.model.RdTypeKeyRequest
import com.jetbrains.rd.ide.model.UndoRdApplyPatchRequest
import com.jetbrains.rd.ide.model.documentsOperationModel
import com.jetbrains.rd.ide.model.requestResponseModel
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IProperty
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities

object FrontendBackend {
  val session: ClientAppSession get() = ClientSessionsManager.getAppSession()!!
  val protocol: IProtocol get() = sessionValue("protocolOf") as IProtocol
  val model get() = protocol.documentsOperationModel.requestResponseModel
  /** The requests the frontend sent that the backend has not answered yet. */
  val sent = CopyOnWriteArrayList<RdRequestHolder>()
  private var bound = false

  private fun sessionValue(name: String): Any? =
    Instances.loadClass("com.jetbrains.rdclient.client.FrontendClientSessionsKt").getMethod(name, ClientAppSession::class.java).invoke(null, session)

  /**
   * What the host does when the backend connects: publishes the session on the registered session-listener topics,
   * hands the app-level protocol extensions to their listeners, and marks the backend bound and connected.
   */
  @Suppress("UNCHECKED_CAST")
  fun connect(): ClientAppSession = onEdt {
    if (!bound) {
      bound = true
      val lifetime = LifetimeDefinition()
      model.requestsWithTime.advise(lifetime) { sent += it.requests }
      for (topicName in Host.applicationListeners.map { it.topic }.distinct()) {
        val topicClass = Instances.loadClass(topicName)
        val method = topicClass.methods.firstOrNull { it.name == "appSessionInitialized" } ?: continue
        val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(Topic(topicClass.simpleName, topicClass as Class<Any>))
        method.invoke(publisher, lifetime, session)
      }
      AppExtListener.notifyAll(session, protocol, lifetime)
      model.backendBound.set(true)
    }
    (sessionValue("isConnectedOf") as IProperty<Boolean>).set(true)
    session
  }

  fun firstTextFile(project: Project): File? =
    File(project.basePath!!).walk().filter { it.isFile && it.extension in setOf("txt", "kt", "java", "cs", "md") }.sortedBy { it.path }.firstOrNull()

  /** Opens the file in an editor whose document the session keeps in step with the backend, as when the backend opened it. */
  fun openEditor(project: Project, file: File): Editor = onEdt {
    val document = FileDocumentManager.getInstance().getDocument(LocalVirtualFile(file))!!
    val host = session.getService(Instances.loadClass("com.jetbrains.rdclient.document.FrontendDocumentHost"))!!
    host.javaClass.getMethod("bindDocument", Document::class.java, Lifetime::class.java, java.lang.Boolean.TYPE).invoke(host, document, LifetimeDefinition(), false)
    EditorFactory.getInstance().createEditor(document, project)
  }

  fun describe(request: RdRequest): String = when (request) {
    is RdApplyPatchRequest -> "apply patch ${changes(request.patch)}"
    is UndoRdApplyPatchRequest -> "undo patch ${changes(request.patch)}"
    is RdCallActionRequest -> "call action ${request.actionId} from ${request.place}"
    is RdCallEditorActionRequest -> "call editor action ${request.actionId}${if (request.isSpeculative) " (speculative)" else ""}"
    is RdTypeKeyRequest -> "type '${request.char}'${if (request.isSpeculative) " (speculative)" else ""}"
    else -> request.javaClass.simpleName
  }

  private fun changes(patch: RdPatch): String =
    patch.changes.joinToString(prefix = "[", postfix = "]") { c -> if (c is RdDocumentChange) "at ${c.offset}: '${c.oldText}' -> '${c.newText}'" else c.toString() }

  private fun patchOf(request: RdRequest): RdPatch? = when (request) {
    is RdApplyPatchRequest -> request.patch
    is UndoRdApplyPatchRequest -> request.patch
    else -> null
  }

  /** The patch the backend makes instead of the frontend's: [text] in place of each change's new text. */
  private fun backendPatch(patch: RdPatch, text: String): RdPatch = RdPatch(
    patch.changes.map { c -> if (c is RdDocumentChange) RdDocumentChange(c.offset, c.moveOffset, text, c.oldText, c.modificationKind, c.oldDocumentLength, null, false, c.documentId) else c },
    patch.features, patch.extensions, patch.expectedItemVersions, patch.updatedItemVersions)

  /**
   * The sent requests, and the backend's answers to them as `-Dstandin.backend.response` says: `accept` (applies the frontend's patch),
   * `reject:<why>`, or `text:<t>` (applies its own patch with t as the new text); unset, the backend does not answer.
   */
  fun answer(): String {
    val out = StringBuilder()
    val how = System.getProperty("standin.backend.response")
    // Requests queued behind an answered one are sent once it completes; they are answered in turn.
    do {
      val requests = sent.toList()
      sent.removeAll(requests)
      for (h in requests) out.append("sent #${h.id}: ${describe(h.request)}\n")
      if (how == null) return out.append("backend does not answer (set -Dstandin.backend.response=accept, reject:<why> or text:<t>)").toString()
      val responses = requests.map { h ->
        val patch = patchOf(h.request) ?: recordedPatch(h.id)
        when {
          how == "accept" -> RdSuccessResponse(patch, h.id)
          how.startsWith("reject:") -> RdFailureResponse(how.substringAfter(':'), h.id)
          how.startsWith("text:") -> RdSuccessResponse(patch?.let { backendPatch(it, how.substringAfter(':')) }, h.id)
          else -> error("unknown -Dstandin.backend.response=$how")
        }
      }
      if (responses.isNotEmpty()) {
        onEdt { model.responsesWithTime.fire(RdResponses(responses, System.currentTimeMillis())) }
        out.append("backend answered: ").append(responses.joinToString { "${it.javaClass.simpleName}(#${it.requestId})" }).append('\n')
      }
    } while (requests.isNotEmpty())
    return out.toString().trimEnd()
  }

  /** The patch the frontend recorded for a request it ran first (a speculative call or typing): a backend that does the same answers with it. */
  private fun recordedPatch(id: Long): RdPatch? = onEdt {
    val executor = session.getService(Instances.loadClass("com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor"))!!
    val request = (executor.javaClass.getMethod("requestQueueItems").invoke(executor) as List<*>).firstOrNull { it!!.javaClass.getMethod("getId").invoke(it) == id }
    request?.let { r -> r.javaClass.methods.firstOrNull { it.name == "getPatch" && it.parameterCount == 0 }?.invoke(r) as RdPatch? }
  }

  fun <T> onEdt(action: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return action()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(action) }
    SwingUtilities.invokeAndWait { }
    return result!!.getOrThrow()
  }
}
