/*
 * Mirrors file editor composites described by the backend protocol model as frontend editor
 * composites, and keeps the two sides linked. A protocol listener watches the model's composites
 * map; when a composite model signals openWithFocus, an existing composite mapped to that id is
 * reused, or a new one is built from editors created by handlers and bound back to the model.
 * Binding ties closing in both directions: ending the model lifetime closes the composite, and
 * disposing the composite removes its model entry. Frontend selection changes flow back to the
 * model, and close requests from the model close every copy of a file.
 */
package com.jetbrains.rdclient.fileEditors

import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorComposite
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl.OpenMode
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.fileEditor.impl.text.performWhenLoaded
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.diagnostic.startUpPerformanceReporter.FUSProjectHotStartUpMeasurer
import com.intellij.ui.tabs.impl.JBTabsImpl
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.ide.editor.toDebugString
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.FileEditorManagerEventModel
import com.jetbrains.rd.ide.model.FileEditorModel
import com.jetbrains.rd.ide.model.FileEditorsModel
import com.jetbrains.rd.ide.model.OpenModeModel
import com.jetbrains.rd.ide.model.OriginKind
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.TopBottomComponentUpdateType
import com.jetbrains.rd.ide.model.fileEditorsModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.platform.util.noReenter
import com.jetbrains.rd.platform.util.userData
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlag
import com.jetbrains.rd.ui.bedsl.extensions.ignoreOnReentrancy
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.showingProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.callSynchronously
import com.jetbrains.rdclient.vfs.FrontendVirtualFileManager
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import kotlinx.coroutines.launch

/**
 * Per-session service that owns the composite-to-id mapping and the top/bottom component
 * registries for that session's project.
 */
class FrontendFileEditorHost(private val session: ClientProjectSession) : LifetimedService() {

  companion object {
    private val LOG: Logger = logger<FrontendFileEditorHost>()

    /**
     * Stored in the editor's user data. It is set only for editors created in
     * createEditorWithProvider and cleared when their lifetime ends, so other editors read null
     * here.
     */
    var FileEditor.fileEditorId: RdFileEditorId? by userData("frontendModelId")
      private set

    fun getInstance(session: ClientProjectSession): FrontendFileEditorHost = session.service<FrontendFileEditorHost>()

    /**
     * Linear scan over every editor of the composite; returns the first editor tagged with the id,
     * or null.
     */
    private fun findEditorById(composite: EditorComposite, fileEditorId: RdFileEditorId): FileEditor? =
      composite.allEditors.firstOrNull { it.fileEditorId == fileEditorId }
  }

  /**
   * Pairs the Swing view of a backend control with the nested lifetime that owns it; terminating
   * that lifetime releases the view.
   */
  private data class ComponentInfo(val component: JComponent, val lifetime: LifetimeDefinition)

  /**
   * Weak identity keys let closed composites be collected and compare composites by reference, not
   * equals. openComposite reads this map to decide whether to reuse a composite.
   */
  private val compositeToId: ConcurrentMap<EditorComposite, RdFileEditorCompositeId> =
    CollectionFactory.createConcurrentWeakIdentityMap()

  /**
   * Keyed by component id alone, so entries from all composites and editors share one namespace,
   * and a repeated id replaces the stored entry.
   */
  private val topComponentsStorage = mutableMapOf<String, ComponentInfo>()
  private val bottomComponentsStorage = mutableMapOf<String, ComponentInfo>()

  /**
   * Re-read from the session's protocol model on every access rather than cached.
   */
  private val fileEditorsModel: FileEditorsModel
    get() = session.getProtocolModel().fileEditorsModel

  /**
   * Guard used by handleSelectionChange so a selection event fired while one is already being sent
   * is dropped.
   */
  private val selectionChange = UpdateFlag()

  /**
   * Returns silently when the virtual file manager has no file for the id. The cast fails if the
   * project's manager is not a FileEditorManagerImpl.
   */
  private fun closeFileWithCopies(fileId: RdFileId) {
    if (LOG.isTraceEnabled) LOG.trace("[service] closeFileWithCopies: fileId=$fileId")
    val file = FrontendVirtualFileManager.getInstance().getVirtualFile(fileId) ?: return
    val manager = FileEditorManager.getInstance(session.project) as FileEditorManagerImpl
    manager.closeFile(file, true, true)
  }

  /**
   * Reuses an existing composite when one for this file is already mapped to compositeId,
   * reopening it with only requestFocus and ignoring the other options. Otherwise it creates one
   * editor per model editor and opens them together, binding the new composite in the callback.
   */
  private fun openComposite(
    compositeModelLifetime: Lifetime,
    compositeId: RdFileEditorCompositeId,
    compositeModel: FileEditorCompositeModel,
    file: VirtualFile,
    requestFocus: Boolean,
    selectAsCurrent: Boolean,
    openMode: OpenMode?,
    isSingletonEditorInWindow: Boolean,
    isPinned: Boolean,
  ): FileEditorComposite {
    val manager = FrontendFileEditorManager.getInstance(session.project)

    manager.getAllComposites(file).find { compositeToId[it] == compositeId }?.let {
      // Null when no window currently holds the composite; openFile then picks the window itself.
      val window = manager.windows.firstOrNull { w -> it in w.composites() }
      if (LOG.isTraceEnabled) LOG.trace("[file] openComposite: opening existing editor. file.name=${file.name}, compositeId=${compositeId.toDebugString()}")
      return manager.openFile(file, window, FileEditorOpenOptions(requestFocus = requestFocus))
    }

    if (LOG.isTraceEnabled) LOG.trace("[file] openComposite: collect `editorsWithProviders` for ${compositeModel.editors.size} editors. file.name=${file.name}, compositeId=${compositeId.toDebugString()}")

    // Order must follow compositeModel.editors, because bindComposite pairs editors with models by
    // position.
    val editorsWithProviders = compositeModel.editors.map { editor ->
      if (LOG.isTraceEnabled) LOG.trace("[file] openComposite\$map: call createEditorWithProvider(id=${editor.id.toDebugString()}))")
      createEditorWithProvider(file, compositeModelLifetime, editor.id, editor.model)
    }

    if (LOG.isTraceEnabled) LOG.trace("[file] openComposite: call openFileFromBackend for collected `editorsWithProviders`")

    return manager.openFileFromBackend(
      file,
      editorsWithProviders,
      requestFocus, selectAsCurrent,
      openMode, isSingletonEditorInWindow, isPinned,
    ) {
      if (LOG.isTraceEnabled) LOG.trace("[file] openComposite\$openFileFromBackend: call bindComposite(...)")
      bindComposite(compositeModelLifetime, compositeId, compositeModel, it)
    }
  }

  /**
   * Links a live composite to its model; every subscription made here lives on the composite
   * model's lifetime.
   */
  private fun bindComposite(
    lifetime: Lifetime,
    compositeId: RdFileEditorCompositeId,
    compositeModel: FileEditorCompositeModel,
    composite: EditorComposite,
  ) {
    compositeToId[composite] = compositeId
    // When the model entry goes away, the mapping is dropped and the composite is closed unless it
    // is already disposed. Closing runs in a non-cancelable section under noReenter with the
    // text-control host's editorIsReleasingLock.
    lifetime.onTermination {
      compositeToId.remove(composite)
      if (!Disposer.isDisposed(composite)) {
        noReenter(FrontendTextControlHost.getInstance(session.appSession).editorIsReleasingLock) {
          Cancellation.executeInNonCancelableSection {
            FrontendFileEditorManager.getInstance(session.project).closeFile(composite)
          }
        }
      }
    }
    // Reverse direction: disposing the composite removes its model entry, which ends the lifetime
    // above; isDisposed is then true, so the composite is not closed a second time.
    Disposer.register(composite) { fileEditorsModel.composites.remove(compositeId) }

    // zip stops at the shorter list, so surplus editors or models on either side are left unbound.
    for ((editor, editorIdAndModel) in composite.allEditors.zip(compositeModel.editors)) {
      bindEditor(lifetime, composite, editor, editorIdAndModel.model)
    }

    // Only Add events are handled; editors added later share the composite's lifetime and are
    // bound the same way as the initial ones.
    compositeModel.dynamicallyAddedEditors.change.advise(lifetime) { event ->
      when (event) {
        is IViewableList.Event.Add -> {
          val id = event.newValue.id
          val model = event.newValue.model
          val editorWithProvider = createEditorWithProvider(composite.file, lifetime, id, model)
          val editor = editorWithProvider.fileEditor
          composite.addEditor(editor, editorWithProvider.provider)
          bindEditor(lifetime, composite, editor, model)
        }
        else -> {}
      }
    }

    // This listener is not tied to the lifetime. The model's pinned flag becomes true only when
    // the new value is a Boolean true; any other value sets false.
    composite.component.addPropertyChangeListener {
      if (it.propertyName == JBTabsImpl.PINNED.toString()) {
        compositeModel.pinned.set((it.newValue as? Boolean) == true)
      }
    }

    composite.component.showingProperty().advise(lifetime) { compositeModel.visible.set(it) }
  }

  /**
   * Takes the first registered handler that accepts the model; the !! throws when none does. The
   * created editor is tagged with the model id until the editor lifetime ends.
   */
  private fun createEditorWithProvider(file: VirtualFile,
                                       editorLifetime: Lifetime,
                                       editorId: RdFileEditorId,
                                       editorModel: FileEditorModel): FileEditorWithProvider {
    val editorWithProvider = FrontendFileEditorModelHandler.EP.findFirstSafe { it.accept(session.project, file, editorModel) }!!
      .createEditorWithProvider(session.project, editorLifetime, file, editorModel)
    editorWithProvider.fileEditor.fileEditorId = editorId
    editorLifetime.onTermination { editorWithProvider.fileEditor.fileEditorId = null }
    return editorWithProvider
  }

  private fun bindEditor(
    editorLifetime: Lifetime,
    composite: EditorComposite,
    editor: FileEditor,
    model: FileEditorModel
  ) {
    // Applies each name change from the model to the editor's tab title.
    model.name.change.advise(editorLifetime) { composite.setDisplayName(editor, it) }
    // Updates in a batch are applied in order; an ADD without a control is skipped, and REMOVE
    // works by component id only.
    model.topBottomComponentsUpdates.view(editorLifetime) { _, updates ->
      for (update in updates) {
        when (update.updateType) {
          TopBottomComponentUpdateType.ADD -> {
            val beControl = update.beControl ?: continue
            addTopBottomComponent(editorLifetime, composite, editor, update.componentId, beControl, update.isTop)
          }
          TopBottomComponentUpdateType.REMOVE -> {
            removeTopBottomComponent(composite, editor, update.componentId, update.isTop)
          }
        }
      }
    }
  }

  /**
   * Builds the view on a lifetime nested in the editor's, so it is released either by a REMOVE
   * update or when the editor lifetime ends, whichever comes first.
   */
  private fun addTopBottomComponent(
    lifetime: Lifetime,
    composite: EditorComposite,
    editor: FileEditor,
    componentId: String,
    beControl: BeControl,
    isTop: Boolean
  ) {
    val componentLifetime = lifetime.createNested()
    val component = beControl.getView(componentLifetime)
    if (isTop) {
      topComponentsStorage[componentId] = ComponentInfo(component, componentLifetime)
    }
    else {
      bottomComponentsStorage[componentId] = ComponentInfo(component, componentLifetime)
    }
    if (isTop) {
      composite.addTopComponent(editor, component)
    }
    else {
      composite.addBottomComponent(editor, component)
    }
  }

  /**
   * An id not in the matching registry is ignored. The component is detached from the composite
   * before its lifetime is terminated.
   */
  private fun removeTopBottomComponent(
    composite: EditorComposite,
    editor: FileEditor,
    componentId: String,
    isTop: Boolean
  ) {
    val component = (if (isTop) topComponentsStorage.remove(componentId) else bottomComponentsStorage.remove(componentId)) ?: return
    val (jComponent, componentLifetime) = component
    if (isTop) {
      composite.removeTopComponent(editor, jComponent)
    } else {
      composite.removeBottomComponent(editor, jComponent)
    }
    componentLifetime.terminate()
  }

  /**
   * If firing the signal causes another selection change on the same call stack, that nested event
   * is not sent.
   */
  private fun handleSelectionChange(eventModel: FileEditorManagerEventModel) {
    selectionChange.ignoreOnReentrancy {
      fileEditorsModel.selectionChanged.fire(eventModel)
    }
  }

  /**
   * Blocking call to the backend with the default RPC timeouts; returns null when the backend
   * gives no composite id.
   */
  fun requestCompositeFromBackendSync(fileId: RdFileId, project: Project): RdFileEditorCompositeId? {
    val protocol = IdeBackend.getInstance(project).protocol
    return fileEditorsModel.requestComposite.callSynchronously(fileId, protocol, timeouts = RpcTimeouts.default)
  }

  /**
   * Wires one session's file-editors protocol model to this service.
   */
  internal class MyProtocolListener : SolutionExtListener<FileEditorsModel> {
    override fun extensionCreated(
      lifetime: Lifetime, session: ClientProjectSession, model: FileEditorsModel
    ) {
      if (LOG.isTraceEnabled) LOG.trace("[service] MyProtocolListener\$extensionCreated: before launchOnEdtAndStartImmediatelyIfEdt")
      val frontendDocumentHost = FrontendDocumentHost.getInstance(session.appSession)
      // Document subscriptions are readied before any composite opens, since the editors that are
      // opened load documents.
      frontendDocumentHost.ensureProtocolSubscriptionsReady()

      // Only the first opened composite reports the first opened editor
      val startOnEdtGuard = AtomicBoolean(false)
      // Captured once so coroutines launched below carry the startup measurer's context.
      val contextElementToPass = FUSProjectHotStartUpMeasurer.getContextElementToPass()
      if (LOG.isTraceEnabled) LOG.trace("[service] MyProtocolListener\$extensionCreated\$launchOnEdtAndStartImmediatelyIfEdt: subscribe on `fileEditorsModel.composites` model")
      // compositeLifetime ends when the entry leaves the map, which closes the composite through
      // bindComposite.
      model.composites.view(lifetime) { compositeLifetime, (id, compositeModel) ->
        if (LOG.isTraceEnabled) LOG.trace("[service] MyProtocolListener\$extensionCreated\$launchOnEdtAndStartImmediatelyIfEdt: subscribe on `compositeModel.openWithFocus` signal")
        compositeModel.openWithFocus.advise(compositeLifetime) {
            // The !! throws when the file id is not known to the virtual file manager.
            WriteIntentReadAction.run {
              val file = FrontendVirtualFileManager.getInstance().getVirtualFile(id.fileId)!!
              val composite = getInstance(session).openComposite(
                compositeLifetime, id, compositeModel, file,
                it.requestFocus, it.selectAsCurrent, it.openMode?.toOpenMode(), it.isSingletonEditorInWindow, it.isPinned)
                // Shared across all composites, so only the first successful open gets here. If
                // that composite has no text editor for the file, the guard is still consumed and
                // nothing is reported.
                if (startOnEdtGuard.compareAndSet(false, true)) {
                  val frontendTextEditor = composite.allEditors
                    .filterIsInstance<FrontendTextFileEditor>()
                    .firstOrNull { editor -> editor.file == file } ?: return@run
                  // Once the editor is loaded, report it as the first opened editor
                  lifetime.coroutineScope.launch(contextElementToPass) {
                    performWhenLoaded(frontendTextEditor) {
                      val project = frontendTextEditor.editor.project ?: return@performWhenLoaded
                      FUSProjectHotStartUpMeasurer.firstOpenedEditor(frontendTextEditor.file, project)
                    }
                  }
                }
            }
        }
      }

      // adviseUntil unsubscribes once the handler returns true, so editor restoration is launched
      // at most once, on the first true value.
      model.editorsRestored.adviseUntil(lifetime) { restored ->
        if (restored) {
          lifetime.coroutineScope.launch(contextElementToPass) {
            restoreEditorsOnLaunch()
          }
        }
        restored
      }

      if (LOG.isTraceEnabled) LOG.trace("[service] MyProtocolListener\$extensionCreated\$launchOnEdtAndStartImmediatelyIfEdt: subscribe on `fileEditorsModel.closeFileWithCopies` model")
      // Routed through the service instance of the listener's session.
      model.closeFileWithCopies.advise(lifetime) { fileId -> FrontendFileEditorHost.getInstance(session).closeFileWithCopies(fileId) }
    }

    /**
     * One-to-one mapping of protocol open modes onto the platform enum; the when must cover every
     * protocol value.
     */
    private fun OpenModeModel.toOpenMode(): OpenMode = when (this) {
      OpenModeModel.NEW_WINDOW -> OpenMode.NEW_WINDOW
      OpenModeModel.RIGHT_SPLIT -> OpenMode.RIGHT_SPLIT
      OpenModeModel.DEFAULT -> OpenMode.DEFAULT
    }
  }

  /**
   * Reports frontend selection changes with the old editor's id first and the new editor's id
   * second. Both ids are null for editors not created from backend models.
   */
  class MyFileEditorManagerListener : FileEditorManagerListener {
    override fun selectionChanged(event: FileEditorManagerEvent) {
      val frontendModelId = event.oldEditor?.fileEditorId
      val backendModelId = event.newEditor?.fileEditorId
      val model = FileEditorManagerEventModel(OriginKind.Frontend, frontendModelId, backendModelId)

      // Resolves the frontend session of the event manager's project to find the service that owns
      // the guard.
      getInstance(event.manager.project.getFrontendProjectSession()).handleSelectionChange(model)
    }
  }
}
