/*
 * Hosts the Roslyn syntax tree tool window: a syntax tree on top and a node property panel below,
 * in a vertical splitter wrapped in a loading panel. The rd model pushes add, remove, update and
 * version events, and these are applied to whichever of two trees holds the live model. While the
 * tree is hidden, its model is parked in an off-screen temporary tree so updates keep arriving.
 * Path updates are requested through a debounced shared flow, and each one is sent to the backend
 * on the EDT. The first update is held back until both the Roslyn host and the project model
 * report ready.
 */
package com.jetbrains.rider.roslyn.visualizer.window

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.model.RdRoslynSyntaxItemFrontend
import com.jetbrains.rider.model.RdRoslynSyntaxTreeEntryFrontend
import com.jetbrains.rider.model.RdSyntaxTreeAddEventFrontend
import com.jetbrains.rider.model.RdSyntaxTreeNewVersionFrontend
import com.jetbrains.rider.model.RdSyntaxTreeNodeDataFrontend
import com.jetbrains.rider.model.RdSyntaxTreeRemoveEventFrontend
import com.jetbrains.rider.model.RdSyntaxTreeUpdateEventFrontend
import com.jetbrains.rider.model.riderSolutionLifecycle
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.roslyn.RoslynHost
import com.jetbrains.rider.roslyn.visualizer.bundles.RoslynVisualizerBundle
import com.jetbrains.rider.roslyn.visualizer.nodeProperties.RoslynNodePropertiesPanel
import com.jetbrains.rider.roslyn.visualizer.tree.RoslynSyntaxTree
import com.jetbrains.rider.roslyn.visualizer.tree.RoslynSyntaxTreeEntry
import com.jetbrains.rider.roslyn.visualizer.tree.TreeNodeRenderer
import com.jetbrains.rider.roslyn.visualizer.tree.listeners.RoslynDocumentListener
import com.jetbrains.rider.roslyn.visualizer.tree.listeners.RoslynSyntaxTreeExpansionListener
import com.jetbrains.rider.roslyn.visualizer.tree.listeners.RoslynTreeClickListener

import java.awt.BorderLayout
import java.io.File
import java.util.concurrent.CancellationException

import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.ScrollPaneConstants
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

class RoslynVisualizerPanel(
    private val toolWindow: ToolWindow,
    private val documentListener: RoslynDocumentListener
) : JBPanel<RoslynVisualizerPanel>(BorderLayout()) {

    /**
     * Sentinel root shared by both trees whenever they hold no real model; `==` on
     * DefaultMutableTreeNode compares identity, so checks against it are reference checks.
     */
    private val ROOT_PLACEHOLDER: DefaultMutableTreeNode = DefaultMutableTreeNode()

    /**
     * Node of the most recent root entry, which is an add event whose pathToNode is empty;
     * swapTreeModels uses it to tell whether the visible tree already holds the current model.
     */
    private var root: DefaultMutableTreeNode = ROOT_PLACEHOLDER
    /**
     * Off-screen holder for the tree model while the tree is hidden; it is not placed in any
     * component here.
     */
    private val temporaryTree: RoslynSyntaxTree = createTree(root)

    private lateinit var loadingPanel: JBLoadingPanel
    /**
     * Both trees start on the placeholder root, so isTreeActive treats the visible tree as live
     * until the first hide.
     */
    private val tree: RoslynSyntaxTree = createTree(root)
    private val treePanel: JPanel = createTreePanel(tree)
    private val propertyPanel: RoslynNodePropertiesPanel = createPropertyPanel()

    private val splitter: Splitter = createSplitter(propertyPanel)
    /**
     * Replay of 1 with DROP_OLDEST means tryEmit never fails and only the newest path is kept for
     * the collector.
     */
    private val flow = MutableSharedFlow<String>(1, 0, BufferOverflow.DROP_OLDEST)

    /**
     * Backing flag for isUpdating, which is set by startUpdating and cleared by stopUpdating.
     */
    private var isUpdatingBack: Boolean = false
    val isUpdating: Boolean
        get() = isUpdatingBack

    /**
     * Whether the syntax tree is currently shown.
     * Setting false parks the tree model in the temporary tree and hides the property panel.
     */
    private var isTreeVisiblePrivate: Boolean = false
    /**
     * The setter calls swapTreeModels before storing the new value, because swapTreeModels
     * compares against the old value to detect a real show/hide transition.
     */
    var isTreeVisible: Boolean
        get() = isTreeVisiblePrivate
        set(value) {
            swapTreeModels(value)
            isTreeVisiblePrivate = value
            repaint()
        }

    val roslynSyntaxTree: RoslynSyntaxTree get() = tree

    /**
     * Property initializers have already run by this point, so loadingPanel is assigned (in
     * createSplitter) before observeReadiness calls showLoadingPanel.
     */
    init {
        subscribeToRiderModel()
        installTreeListeners()

        setupToolWindowActions()
        observeReadiness()
        initRoslynSyntaxTreeFlow()
    }

    fun setDefaultEmptyText() {
        tree.emptyText.text = RoslynVisualizerBundle.message("RoslynVisualizer.RoslynSyntaxTree.emptyText.default")
    }

    fun setAlternativeEmptyText() {
        tree.emptyText.text = RoslynVisualizerBundle.message("RoslynVisualizer.RoslynSyntaxTree.emptyText.unsupported")
    }

    /**
     * Besides answering, this sets the tree's empty text: for example, "Foo.cs" gets the default
     * text and true, while "Foo.txt" gets the unsupported text and false.
     */
    fun isFileExtensionSupported(file: VirtualFile): Boolean {
        if (file.extension != "cs" && file.extension != "vb") {
            setAlternativeEmptyText()
            return false
        }
        setDefaultEmptyText()
        return true
    }

    /**
     * The busy indicator stays on for the whole expansion, and the finally clears it even if
     * expandTree throws or is cancelled.
     */
    suspend fun expandTreeToCaretPosition(caretPosition: Int, fileId: RdDocumentId) {
        try {
            startUpdating()
            tree.expandTree(caretPosition, fileId)
        } finally {
            stopUpdating()
        }
    }

    /**
     * Only queues the path. The debounced collector in initRoslynSyntaxTreeFlow sends it, so paths
     * emitted within 200 ms of each other collapse to the last one.
     */
    fun updateRoslynSyntaxTree(path: String) {
        flow.tryEmit(path)
    }

    fun showTable() {
        propertyPanel.showTables()
    }

    fun hideTable() {
        propertyPanel.hideTables()
    }

    /**
     * Turns on the tree's busy painting and makes isUpdating report true until stopUpdating runs.
     */
    fun startUpdating() {
        tree.setPaintBusy(true)
        isUpdatingBack = true
    }

    fun stopUpdating() {
        tree.setPaintBusy(false)
        isUpdatingBack = false
    }

    private fun setupToolWindowActions() {
        // Title and gear actions are installed only when the expand action is registered;
        // otherwise the tool window is left unchanged.
        ActionManager.getInstance().getAction("RoslynVisualizerTreeExpand")?.let {
            toolWindow.setTitleActions(listOf(it))
            val actionGroup = DefaultActionGroup(
                ActionManager.getInstance().getAction("RoslynVisualizerToggleToCaret")
            )
            (toolWindow as ToolWindowEx).setAdditionalGearActions(actionGroup)
        }
    }

    /**
     * Root and property panel visibility are applied on every call, but the models are moved only
     * when the state actually changes.
     */
    private fun swapTreeModels(state: Boolean) {
        tree.isRootVisible = state
        propertyPanel.isVisible = state

        if (state == isTreeVisiblePrivate) return

        // Move the parked model from the temporary tree back into the visible tree.
        if (state) {

            // The visible tree already holds the latest root, for example when a root arrived
            // while it was active, so there is nothing parked to restore.
            if (tree.model.root == root) return

            val gotModel = (temporaryTree.model.root as DefaultMutableTreeNode)
            tree.model = DefaultTreeModel(gotModel)
            tree.updateTreeVersion(temporaryTree.version)

            // Resets the temporary tree to the placeholder with version 0, so a later hide starts
            // from a clean holder.
            temporaryTree.model = DefaultTreeModel(ROOT_PLACEHOLDER)
            temporaryTree.updateTreeVersion(0)
            return
        }

        // Park the visible tree's model in the temporary tree.
        val gotModel = (tree.model.root as DefaultMutableTreeNode)
        temporaryTree.model = DefaultTreeModel(gotModel)
        temporaryTree.updateTreeVersion(tree.version)

        tree.model = DefaultTreeModel(ROOT_PLACEHOLDER)
        // The property tables are cleared on hide because their content described a node of the
        // tree that was just parked.
        propertyPanel.clearTables()
    }

    /**
     * Sends the path to the backend and suspends until the call completes. Cancellation from
     * collectLatest returns quietly, other failures are logged, and the busy state is cleared in
     * every case.
     */
    private suspend fun updateRoslynSyntaxTreeCall(path: String) {
        try {
            // Returns early when the tool window is not registered; the finally still runs
            // stopUpdating, which only resets flags.
            val toolWindow = ToolWindowManager.getInstance(toolWindow.project).getToolWindow("RoslynVisualizer") ?: return
            val model = RoslynHost.getInstance(toolWindow.project).model
            startUpdating()
            model.roslynSyntaxTree.valueOrThrow.updateRoslynSyntaxTree.startSuspending(path)
        } catch (error: CancellationException) {
            return
        } catch (e: Exception) {
            Logger.getInstance(RoslynVisualizerPanel::class.java).error(e)
        } finally {
            stopUpdating()
        }
    }

    private fun showLoadingPanel() {
        loadingPanel.setLoadingText(RoslynVisualizerBundle.message("RoslynVisualizer.panel.loading"))
        loadingPanel.startLoading()
    }

    private fun hideLoadingPanel() {
        loadingPanel.stopLoading()
    }

    /**
     * Checks if the visible tree holds a real model rather than the placeholder.
     */
    private fun isTreeActive(): Boolean {
        // True when the visible tree has a real root, or when both trees still share the
        // placeholder at startup. After a hide, the tree holds the placeholder and temporaryTree
        // holds the real root, so this is false and events go to temporaryTree.
        return tree.model.root != ROOT_PLACEHOLDER || tree.model.root == temporaryTree.model.root
    }

    /**
     * An entry with an empty pathToNode is a new root and replaces the whole model; any other
     * entry is inserted by path into the tree that currently holds the live model.
     */
    private fun addTreeNode(node: RoslynSyntaxTreeEntry) {
        when (isTreeActive()) {
            true -> {
                if (node.pathToNode.isEmpty()) {
                    root = DefaultMutableTreeNode(node)
                    tree.model = DefaultTreeModel(root)
                    repaint()
                    return
                }

                // The root is expanded before inserting, so the new child is shown under it.
                expandRootNode()
                tree.addNode(node)
                repaint()
            }
            false -> {
                if (node.pathToNode.isEmpty()) {
                    root = DefaultMutableTreeNode(node)
                    temporaryTree.model = DefaultTreeModel(root)
                    return
                }

                // Off-screen inserts need no expansion or repaint; they take effect when
                // swapTreeModels moves the model back.
                temporaryTree.addNode(node)
            }
        }
    }

    /**
     * A removal with an empty pathToNode targets the root, which is never deleted here; the panel
     * only repaints.
     */
    private fun removeTreeNode(node: RdRoslynSyntaxItemFrontend, id: Int) {
        if (node.pathToNode.isEmpty()) {
            repaint()
            return
        }
        when (isTreeActive()) {
            true -> {
                expandRootNode()
                tree.deleteNode(node, id)
                repaint()
            }
            false -> temporaryTree.deleteNode(node, id)
        }
    }

    private fun updateTreeNode(node: RoslynSyntaxTreeEntry) {
        when (isTreeActive()) {
            true -> {
                tree.updateNode(node)
                expandRootNode()
                repaint()
            }
            false -> temporaryTree.updateNode(node)
        }
    }

    /**
     * The root path is expanded only when it is collapsed.
     */
    private fun expandRootNode() {
        val root = tree.model.root as DefaultMutableTreeNode
        if (!tree.isExpanded(TreePath(root))) {
            tree.expandPath(TreePath(root))
        }
    }

    /**
     * The version is applied to the tree holding the live model, so swapTreeModels can carry it
     * across a swap.
     */
    private fun applyTreeVersion(version: Int) {
        when (isTreeActive()) {
            true -> tree.updateTreeVersion(version)
            false -> temporaryTree.updateTreeVersion(version)
        }
    }

    /**
     * Node data that arrives while the tool window is hidden is dropped rather than shown.
     */
    private fun updatePropertyView(data: RdSyntaxTreeNodeDataFrontend) {
        if (!toolWindow.isVisible) return
        propertyPanel.updatePropertyView(data)
    }

    /**
     * The backend's file id arrives as a path string and is wrapped in a File for the document
     * listener.
     */
    private fun notifyFileChanged(file: File) {
        documentListener.handleFileChanged(file)
    }

    private fun createPropertyPanel(): RoslynNodePropertiesPanel {
        // Tables start hidden until showTable is called.
        val panel = RoslynNodePropertiesPanel()
        panel.hideTables()

        return panel
    }

    private fun installTreeRenderer(tree: JTree) {
        tree.cellRenderer = TreeNodeRenderer()
    }

    private fun createTreePanel(tree: JTree): JPanel {
        val scrollPane = JBScrollPane(tree)
        scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
        scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED

        return JPanel(BorderLayout()).apply {
            add(scrollPane, BorderLayout.CENTER)
        }
    }

    /**
     * A vertical splitter with proportion 0.66 gives the tree about two thirds of the height and
     * the properties the rest. This method also assigns the lateinit loadingPanel and adds the
     * splitter to this panel.
     */
    private fun createSplitter(propertyPanel: JPanel): Splitter {
        val splitPane = Splitter(true, 0.66f)

        loadingPanel = JBLoadingPanel(BorderLayout(), toolWindow.project)
        loadingPanel.add(treePanel, BorderLayout.CENTER)

        splitPane.firstComponent = loadingPanel
        splitPane.secondComponent = propertyPanel
        splitPane.minimumSize = propertyPanel.minimumSize

        add(splitPane, BorderLayout.CENTER)
        return splitPane
    }

    private fun installTreeListeners() {
        installTreeRenderer(tree)
        tree.addTreeExpansionListener(RoslynSyntaxTreeExpansionListener(toolWindow))
        tree.addMouseListener(RoslynTreeClickListener(tree, toolWindow))
    }

    /**
     * The root starts hidden; swapTreeModels sets isRootVisible to true once a model is shown.
     */
    private fun createTree(root: DefaultMutableTreeNode): RoslynSyntaxTree {
        return RoslynSyntaxTree(DefaultTreeModel(root), toolWindow).apply {
            isRootVisible = false
        }
    }

    @OptIn(FlowPreview::class)
    private fun initRoslynSyntaxTreeFlow() {
        // collectLatest cancels an in-flight backend call when a newer debounced path arrives;
        // that cancellation surfaces as the CancellationException handled in
        // updateRoslynSyntaxTreeCall.
        toolWindow.project.lifetime.launch {
            flow.debounce(200.milliseconds).collectLatest { path ->
                withContext(Dispatchers.EDT) {
                    updateRoslynSyntaxTreeCall(path)
                }
            }
        }
    }

    private fun subscribeToRiderModel() {
        val project = toolWindow.project
        RoslynHost.getInstance(project).model.apply {
            // A fresh frontend entry is set before advising, so the handlers below attach to the
            // instance the backend will use.
            roslynSyntaxTree.set(RdRoslynSyntaxTreeEntryFrontend())
            roslynSyntaxTree.valueOrThrow.apply {
                // Events with a null node are ignored. Each event carries the node id that the
                // tree uses to place or find the node.
                syntaxTreeUpdates.advise(project.lifetime) { event ->
                    when (event) {
                        is RdSyntaxTreeAddEventFrontend -> {
                            event.node?.let { addTreeNode(RoslynSyntaxTreeEntry.createEntry(it, event.nodeId)) }
                            return@advise
                        }
                        is RdSyntaxTreeRemoveEventFrontend -> {
                            event.node?.let { removeTreeNode(it, event.nodeId) }
                            return@advise
                        }
                        is RdSyntaxTreeUpdateEventFrontend -> {
                            event.node?.let { updateTreeNode(RoslynSyntaxTreeEntry.createEntry(it, event.nodeId)) }
                            return@advise
                        }
                        is RdSyntaxTreeNewVersionFrontend -> {
                            applyTreeVersion(event.treeVersion)
                            return@advise
                        }
                        else -> throw IllegalStateException("Unknown event type.")
                    }
                }

                fileHasChanged.advise(project.lifetime) { id ->
                    notifyFileChanged(File(id))
                }

                receiveSyntaxTreeData.advise(project.lifetime) { data ->
                    updatePropertyView(data)
                }
            }

            // Starts the entry's isActive flag from the tool window's current visibility;
            // initialSyntaxTreeUpdate will not run the update unless this is true.
            roslynSyntaxTree.valueOrNull?.isActive?.set(toolWindow.isVisible)
        }
    }

    /**
     * Display loading screen while project is loading and run the initial tree update when it's ready.
     */
    private fun observeReadiness() {
        val project = toolWindow.project
        val host = RoslynHost.getInstance(project)
        val lifecycle = project.solution.riderSolutionLifecycle
        // The loading panel stays up until initialSyntaxTreeUpdate's finally hides it.
        showLoadingPanel()

        // The two nested waits are registered in both orders, so the update is triggered once both
        // flags are true, whichever becomes true first.
        host.model.roslynReady.whenTrue(project.lifetime) {
            lifecycle.isProjectModelReady.whenTrue(project.lifetime) {
                initialSyntaxTreeUpdate()
            }
        }

        lifecycle.isProjectModelReady.whenTrue(project.lifetime) {
            host.model.roslynReady.whenTrue(project.lifetime) {
                initialSyntaxTreeUpdate()
            }
        }
    }

    /**
     * Runs on the EDT within the project lifetime and takes its file from the selected text
     * editor.
     */
    private fun initialSyntaxTreeUpdate(): Job {
        return toolWindow.project.lifetime.launch(Dispatchers.EDT) {
            try {
                val editor = FileEditorManager.getInstance(toolWindow.project).selectedTextEditor
                val file = editor?.virtualFile
                val host = RoslynHost.getInstance(toolWindow.project)

                // Skip when the syntax tree entry is not active.
                if (host.model.roslynSyntaxTree.valueOrNull?.isActive?.valueOrNull != true) return@launch

                if (file == null || !isFileExtensionSupported(file)) {
                    isTreeVisible = false
                    return@launch
                }

                isTreeVisible = true
                // The path is sent directly rather than through the flow, so the first load skips
                // the 200 ms debounce.
                updateRoslynSyntaxTreeCall(file.path)
            } finally {
                hideLoadingPanel()
            }
        }
    }
}
