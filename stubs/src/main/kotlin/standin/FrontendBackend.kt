// Stand-in host: connects the frontend session to a stand-in backend that records what the frontend sends, answers as the run says, answers action updates, input events and components from the actions it registered, and can drop the connection.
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
import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.ActionModel
import com.jetbrains.rd.ide.model.ActionReferenceModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.RdApplyPatchRequest
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.model.RdCallEditorActionRequest
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdRequestHolder
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.ide.model.RdTypeKeyRequest
import com.jetbrains.rd.ide.model.UndoRdApplyPatchRequest
import com.jetbrains.rd.ide.model.asyncActionsModel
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
      protocol.asyncActionsModel.update.set { _, request -> actions[request.actionId]?.first }
      protocol.asyncActionsModel.expand.set { _, request -> expand(request.actionId.split('|')) }
      protocol.asyncActionsModel.rearrange.set { _, request -> rearrange(request.actionIds) }
      protocol.asyncActionsModel.getComponent.set { _, request -> component(request.actionId, request.factoryId) }
    }
    (sessionValue("isConnectedOf") as IProperty<Boolean>).set(true)
    session
  }

  /** The actions the backend registered, by id in the order of registration: the presentation it answers updates with, and a group's children. */
  val actions: MutableMap<String, Pair<PresentationModel, List<String>>> = java.util.Collections.synchronizedMap(LinkedHashMap())

  /** The backend's answer for the ids of an expansion: their presentations and those of their children, and the children of the groups among them. */
  private fun expand(ids: List<String>): AsyncActionGroupExpandResponse {
    val known = ids.filter { actions.containsKey(it) }
    val shown = (known + known.flatMap { actions[it]!!.second }).distinct().mapNotNull { id -> actions[id]?.let { ActionIdAndPresentationModel(id, it.first) } }
    val children = known.filter { actions[it]!!.second.isNotEmpty() }.map { id -> GroupIdAndChildrenModel(id, actions[id]!!.second.map { ActionReferenceModel(it) }) }
    return AsyncActionGroupExpandResponse(shown, children, emptyList())
  }

  /** The backend's order of the ids it knows among those of one input event (that of its registrations), with their presentations. */
  private fun rearrange(ids: List<String>): AsyncActionGroupExpandResponse {
    val known = synchronized(actions) { actions.keys.filter { it in ids } }
    return AsyncActionGroupExpandResponse(known.map { ActionIdAndPresentationModel(it, actions[it]!!.first) },
                                          listOf(GroupIdAndChildrenModel("", known.map { ActionReferenceModel(it) })), emptyList())
  }

  /** The control that the backend's factory makes for the action: the action itself, as a button, when the action names that factory. */
  private fun component(id: String, factoryId: String): BeControl? {
    val presentation = actions[id]?.first?.takeIf { it.factoryId == factoryId } ?: return null
    return BeBackendIdeAction(ActionModel(presentation, emptyList(), OwnerAccessRequirementsModel(), null, false, true, id), id)
  }

  /** Fires the registrations as the backend does, and waits (10 seconds at most) until the frontend has registered them. */
  @Suppress("UNCHECKED_CAST")
  fun registerActions(models: List<ActionRegistrationModel>) {
    val listener = Instances.loadClass("com.jetbrains.rdclient.actions.cwm.FrontendActionRegistrationListener") as Class<Any>
    val done = java.util.concurrent.CountDownLatch(1)
    val connection = ApplicationManager.getApplication().messageBus.connect()
    connection.subscribe(Topic(listener.simpleName, listener), java.lang.reflect.Proxy.newProxyInstance(listener.classLoader, arrayOf(listener)) { _, m, args ->
      if (m.name == "initialRegistrationDone" && args?.get(0) === models) done.countDown()
      null
    })
    try {
      onEdt { protocol.asyncActionsModel.registerActions.fire(models) }
      done.await(10, java.util.concurrent.TimeUnit.SECONDS)
    } finally { connection.disconnect() }
  }

  /**
   * The backend edits the document on its own: [text] inserted at its start, pushed as a patch on the version that the first edit of
   * it the frontend sent and the backend has not answered started from.
   */
  fun pushPatch(document: Document, text: String): String {
    val host = session.getService(Instances.loadClass("com.jetbrains.rdclient.document.FrontendDocumentHost"))!!
    val synchronizer = host.javaClass.getMethod("getSynchronizer", Document::class.java).invoke(host, document)
    val id = synchronizer?.javaClass?.getMethod("getDocumentId")?.invoke(synchronizer)
    val change = sent.asSequence().mapNotNull { (it.request as? RdApplyPatchRequest)?.patch }.flatMap { it.changes }.firstOrNull { it is RdDocumentChange && it.documentId == id } as RdDocumentChange?
                 ?: return "backend has no edit of the document to make its own change beside"
    val edit = sent.mapNotNull { (it.request as? RdApplyPatchRequest)?.patch }.first { change in it.changes }
    val version = edit.expectedItemVersions.filterIsInstance<RdPatchDocumentVersion>().first { it.documentId == change.documentId }
    val patch = RdPatch(listOf(RdDocumentChange(0, 0, text, "", RdTextModificationKind.NotSpecified, change.oldDocumentLength, null, false, change.documentId)),
                        emptyList(), emptyList(), listOf(version), listOf(RdPatchDocumentVersion(RdDocumentVersion(version.version.value + 1), change.documentId)))
    onEdt { model.backendPatches.fire(patch) }
    awaitSettled()
    return "backend pushed its own patch ${changes(patch)}"
  }

  /** The backend drops the connection: the session is marked disconnected and the project's backend listeners hear of it. */
  @Suppress("UNCHECKED_CAST")
  fun disconnect(project: Project) = onEdt {
    (sessionValue("isConnectedOf") as IProperty<Boolean>).set(false)
    val listener = Instances.loadClass("com.jetbrains.rdclient.services.IdeBackendListener") as Class<Any>
    val backend = Instances.loadClass("com.jetbrains.rdclient.services.IdeBackend").getConstructor(Project::class.java).newInstance(project)
    listener.getMethod("isConnectedChanged", backend.javaClass, java.lang.Boolean.TYPE)
      .invoke(ApplicationManager.getApplication().messageBus.syncPublisher(Topic(listener.simpleName, listener)), backend, false)
  }

  fun firstTextFile(project: Project): File? =
    File(project.basePath!!).walk().filter { it.isFile && it.extension in setOf("txt", "kt", "java", "cs", "md") }.sortedBy { it.path }.firstOrNull()

  /** Opens the file in an editor whose document the session keeps in step with the backend, as when the backend opened it. */
  fun openEditor(project: Project, file: File): Editor = onEdt { EditorFactory.getInstance().createEditor(bind(file), project) }

  /** The file's document, which the session keeps in step with the backend from now on. */
  fun bind(file: File): Document = onEdt {
    val document = FileDocumentManager.getInstance().getDocument(LocalVirtualFile(file))!!
    val host = session.getService(Instances.loadClass("com.jetbrains.rdclient.document.FrontendDocumentHost"))!!
    host.javaClass.getMethod("bindDocument", Document::class.java, Lifetime::class.java, java.lang.Boolean.TYPE).invoke(host, document, LifetimeDefinition(), false)
    document
  }

  /** The end of the document's text, quoted, line breaks shown as \\n. */
  fun shown(document: Document): String = "\"" + document.text.takeLast(60).replace("\n", "\\n") + "\""

  fun describe(request: RdRequest): String = when (request) {
    is RdApplyPatchRequest -> "apply patch ${changes(request.patch)}"
    is UndoRdApplyPatchRequest -> "undo patch ${changes(request.patch)}"
    is RdCallActionRequest -> "call action ${request.actionId} from ${request.place}"
    is RdCallEditorActionRequest -> "call editor action ${request.actionId}${if (request.isSpeculative) " (speculative)" else ""}"
    is RdTypeKeyRequest -> "type '${request.char}'${if (request.isSpeculative) " (speculative)" else ""}"
    else -> request.javaClass.simpleName
  }

  private fun changes(patch: RdPatch): String =
    patch.changes.joinToString(prefix = "[", postfix = "]") { c -> if (c is RdDocumentChange) "at ${c.offset}: '${c.oldText.replace("\n", "\\n")}' -> '${c.newText.replace("\n", "\\n")}'" else c.toString() }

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
   * The sent requests, and the backend's answers to them as `-Dstandin.backend.response` says: `accept` (applies the frontend's patch, as the frontend holds it now: rebased over a patch the backend pushed),
   * `reject:<why>`, or `text:<t>` (applies its own patch with t as the new text); unset, the backend does not answer.
   * [after] tells what follows each answer.
   */
  fun answer(after: (() -> String)? = null): String {
    val out = StringBuilder()
    val how = System.getProperty("standin.backend.response")
    // Requests queued behind an answered one are sent once it completes; they are answered in turn.
    do {
      val requests = sent.toList()
      sent.removeAll(requests)
      for (h in requests) out.append("sent #${h.id}: ${describe(h.request)}")
        .append(if (h.request is RdCallActionRequest) recordedPatch(h.id)?.let { " (speculative: run first on the frontend, ${changes(it)})" } ?: "" else "").append('\n')
      if (how == null) return out.append("backend does not answer (set -Dstandin.backend.response=accept, reject:<why> or text:<t>)").toString()
      val responses = requests.map { h ->
        val patch = recordedPatch(h.id) ?: patchOf(h.request)
        when {
          how == "accept" -> RdSuccessResponse(patch, h.id)
          how.startsWith("reject:") -> RdFailureResponse(how.substringAfter(':'), h.id)
          how.startsWith("text:") -> RdSuccessResponse(patch?.let { backendPatch(it, how.substringAfter(':')) }, h.id)
          else -> error("unknown -Dstandin.backend.response=$how")
        }
      }
      if (responses.isNotEmpty()) {
        onEdt { model.responsesWithTime.fire(RdResponses(responses, System.currentTimeMillis())) }
        awaitSettled()
        out.append("backend answered: ").append(responses.joinToString { "${it.javaClass.simpleName}(#${it.requestId})" }).append('\n')
        after?.let { out.append(onEdt(it)).append('\n') }
      }
    } while (requests.isNotEmpty())
    return out.toString().trimEnd()
  }

  private val executor: Any get() = session.getService(Instances.loadClass("com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor"))!!

  /** Waits (10 seconds at most) until the frontend's request queue is no longer recovering its editors, which it finishes on the event thread later. */
  private fun awaitSettled() {
    val recovering = executor.javaClass.methods.first { it.name.startsWith("getRecoveringInProgress") }
    val deadline = System.currentTimeMillis() + 10_000
    while (onEdt { recovering.invoke(executor) == true } && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  /** The patch the frontend recorded for a request it ran first (a speculative call or typing): a backend that does the same answers with it. */
  private fun recordedPatch(id: Long): RdPatch? = onEdt {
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
