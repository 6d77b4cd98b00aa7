/*
 * Keeps a local copy of a unit-test tree that arrives as add, update, remove and clear signals on
 * the protocol model, and shows it in a Swing tree. The tree is built on an AsyncTreeModel that
 * wraps RiderUnitTestTreeModel. Incoming changes are stored under one lock in an id-to-node map
 * plus a parent-to-children index, and the updater is told which subtree to refresh. Requests to
 * select or expand a node wait for the updater to flush, so the tree already holds the pending
 * changes when a visitor searches it. Outgoing expand and evaluate requests are sent back through
 * the same model, each id at most once, and ids at or below the obsolete threshold are skipped.
 * The constructor wires every listener first and sets readyToReceive as its last step.
 */
package com.jetbrains.rider.unitTesting.trees

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.TimeoutUtil
import com.intellij.util.application
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.tree.TreeModelAdapter
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rider.build.BuildHost
import com.jetbrains.rider.build.BuildParameters
import com.jetbrains.rider.model.BuildTarget
import com.jetbrains.rider.model.RdUnitTestEmptyReason
import com.jetbrains.rider.model.RdUnitTestHost
import com.jetbrains.rider.model.RdUnitTestNavigateArgs
import com.jetbrains.rider.model.RdUnitTestNodeDescriptorBase
import com.jetbrains.rider.model.RdUnitTestSessionNodeDescriptor
import com.jetbrains.rider.model.RdUnitTestTreeDescriptor
import com.jetbrains.rider.model.RdUnitTestTreeNode
import com.jetbrains.rider.model.getRdUnitTestHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.services.showBackgroundProgress
import com.jetbrains.rider.unitTesting.RiderUnitTestToolWindowManager
import com.jetbrains.rider.unitTesting.RiderUnitTestingBundle
import com.jetbrains.rider.unitTesting.actions.RiderUnitTestTreeSelectionPopupAction
import com.jetbrains.rider.unitTesting.diagnostics.RiderUnitTestDiagnostics
import com.jetbrains.rider.unitTesting.panels.RiderUnitTestTreeSpeedSearch
import com.jetbrains.rider.unitTesting.trees.helpers.RiderUnitTestCopyProvider
import com.jetbrains.rider.unitTesting.trees.helpers.RiderUnitTestTreeKeyListener
import com.jetbrains.rider.unitTesting.trees.helpers.RiderUnitTestTreeSelectionListener
import com.jetbrains.rider.unitTesting.trees.helpers.RiderUnitTestTreeVisitor
import com.jetbrains.rider.unitTesting.trees.nodes.RiderUnitTestNode
import java.awt.event.ActionEvent
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.event.TreeModelEvent
import javax.swing.tree.TreePath
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly
import org.jetbrains.concurrency.CancellablePromise

/**
 * Subclasses can override descriptorPrefix to tag trace output. The whole instance is tied to the
 * given lifetime: every protocol subscription and the tree listener cleanup use it.
 */
open class RiderUnitTestTreeDescriptor(val lifetime: Lifetime,
                                       val project: Project,
                                       val protocolModel: RdUnitTestTreeDescriptor) {
    /**
     * Guards items, expandedItems, evaluatedItems, childrenMapping, lastNodeId and
     * minimalActualNodeId; every read and write of these, except dump, is made inside
     * synchronized(lock).
     */
    private val lock = Any()
    /**
     * The latest node received for each id. The add/update handler replaces an entry wholesale.
     */
    private val items = hashMapOf<Int, RdUnitTestTreeNode>()
    /**
     * Ids whose expansion was already sent to the backend. Nullable because null stands for the
     * invisible root; Set.add returning false stops a second request for the same id.
     */
    private val expandedItems = hashSetOf<Int?>()
    /**
     * Ids already sent for evaluation; works the same way as expandedItems.
     */
    private val evaluatedItems = hashSetOf<Int>()
    /**
     * Maps each parent id to the ids of its children, with the null key holding top-level nodes.
     * It starts with an empty set so getChildren(null) returns an empty list. After clearItems it
     * returns null until a top-level item arrives.
     */
    private val childrenMapping = hashMapOf<Int?, HashSet<Int>>(null to hashSetOf())
    val treeModel = RiderUnitTestTreeModel(this)
    val asyncTreeModel = AsyncTreeModel(treeModel, true, project)
    private val myTreeSelectionListener = RiderUnitTestTreeSelectionListener(this)
    /**
     * A counter rather than a flag, so overlapping expandAll runs keep frontendExpandAllMode true
     * until every run's promise has been processed.
     */
    private val frontendExpandAllCounter = AtomicInteger()

    val frontendExpandAllMode: Boolean
        get() = frontendExpandAllCounter.get() > 0

    val tree = Tree(asyncTreeModel)
    val speedSearch: RiderUnitTestTreeSpeedSearch
    val copyProvider = RiderUnitTestCopyProvider(this)
    val onUpdated = Signal.Void()

    /**
     * Highest node id seen so far; clearItems does not reset it.
     */
    private var lastNodeId = -1
    /**
     * Ids below this threshold are treated as obsolete. Example: if lastNodeId is 40 when nodes
     * are marked obsolete, expand(12) is ignored, while expand(40) and expand(41) still go
     * through.
     */
    private var minimalActualNodeId = -1
    /**
     * When true, the next insertion into the tree selects its first node. It is reset whenever the
     * tree becomes empty.
     */
    private var autoSelectFirstNode = true

    val rdHost: RdUnitTestHost
        get() = project.solution.getRdUnitTestHost()

    val updater = RiderUnitTestTreeUpdater(lifetime, this)

    companion object {
        private val logger = Logger.getInstance(RiderUnitTestTreeDescriptor::class.java)
    }

    init {
        tree.isRootVisible = false
        installPopupHandler(tree)
        TreeUIHelper.getInstance().installEditSourceOnDoubleClick(tree)
        // Assigned here because the property is declared without an initializer.
        speedSearch = RiderUnitTestTreeSpeedSearch(tree)
        TreeUtil.installActions(tree)
        tree.addKeyListener(RiderUnitTestTreeKeyListener(tree))
        tree.addTreeSelectionListener(myTreeSelectionListener)
        tree.setBorder(JBEmptyBorder(0))

        protocolModel.apply {
            // Takes the id out of its previous parent's child set before adding it to the new one,
            // so a moved node never appears under two parents.
            addOrUpdateItem.advise(lifetime) {
                synchronized(lock) {
                    val oldItem = items[it.id]
                    val oldParent = oldItem?.parentId
                    if (oldItem != null) {
                        childrenMapping[oldParent]?.remove(it.id)
                    }

                    items[it.id] = it
                    childrenMapping.getOrPut(it.parentId) { hashSetOf() }.add(it.id)

                    if (oldItem == null) {
                        // A new node changes its parent's child list, so the parent is refreshed
                        // with structure changes.
                        updater.updateNode(it.parentId, true)
                    }
                    else {
                        if (oldParent != it.parentId) {
                            // Parent changed, update both old and new trees hierarchies
                            updater.updateNode(it.parentId, true)
                            updater.updateNode(oldParent, true)
                        }
                        else {
                            // Same parent, so only the node itself is refreshed. The flag is true
                            // only when hasChildren flipped, for example false to true when the
                            // node's first child appears.
                            updater.updateNode(it.id, oldItem.descriptor.hasChildren != it.descriptor.hasChildren)
                        }
                    }

                    lastNodeId = maxOf(it.id, lastNodeId)

                    log {
                        if (oldItem == null) {
                            "Add ${it.id} ${describeDescriptor(it.descriptor)}"
                        }
                        else {
                            "Update ${it.id} ${describeDescriptor(oldItem.descriptor)} -> ${describeDescriptor(it.descriptor)}"
                        }
                    }
                }
            }

            // Clears the id from the expanded and evaluated sets, so a later node that reuses the
            // id can be expanded and evaluated again.
            removeItem.advise(lifetime) {
                synchronized(lock) {
                    val removed = items.remove(it)
                    if (removed != null) {
                        childrenMapping[removed.parentId]?.remove(it)
                        expandedItems.remove(it)
                        evaluatedItems.remove(it)
                        updater.updateNode(removed.parentId, true)
                        if (items.isEmpty()) {
                            autoSelectFirstNode = true
                        }

                        log { "Remove $it ${describeDescriptor(removed.descriptor)}" }
                    }
                }
            }

            clearItems.advise(lifetime) {
                synchronized(lock) {
                    items.clear()
                    childrenMapping.clear()
                    expandedItems.clear()
                    evaluatedItems.clear()
                    updater.updateEverything(false)
                    autoSelectFirstNode = true
                    // Runs after the maps are cleared. Because lastNodeId survives the clear,
                    // requests that name pre-clear ids are filtered by expand and evaluate.
                    markAllCurrentNodesAsObsolete()

                    log { "Clear" }
                }
            }

            // Suspends tree updates for as long as the cookie stays true; whenTrue supplies a
            // lifetime for each true period.
            updateCookie.whenTrue(lifetime) { cookieLifetime ->
                updater.suspendUpdate(cookieLifetime)
            }

            // The visitor runs only after the updater flushes, so the target node is already in
            // the tree model.
            selectNode.advise(lifetime) { navigateArgs ->
                updater.flush {
                    selectVisitedNode(RiderUnitTestTreeVisitor(this@RiderUnitTestTreeDescriptor, navigateArgs.id), navigateArgs.requestFocus)
                }
            }

            shouldBeExpanded.advise(lifetime) { navigateId ->
                updater.flush {
                    asyncTreeModel.accept(RiderUnitTestTreeVisitor(this@RiderUnitTestTreeDescriptor, navigateId), true)
                        .onSuccess { path ->
                            if (path != null) {
                                // Opens every collapsed ancestor, and the found node itself, so
                                // the node becomes visible.
                                expandParents(path)
                            }
                        }
                }
            }

            shouldBeExpandedAll.advise(lifetime) {
                updater.flush { expandAll() }
            }
        }

        asyncTreeModel.addTreeModelListener(object : TreeModelAdapter() {
            override fun treeNodesInserted(e: TreeModelEvent) {
                // Fires only on the first insertion after the tree was empty; later insertions
                // keep the user's selection.
                if (autoSelectFirstNode) {
                    TreeUtil.promiseSelectFirst(tree)
                    autoSelectFirstNode = false
                }
            }
        })

        // Preserve selection after refresh
        val selectionListener = RestoreSelectionListener()
        tree.addTreeSelectionListener(selectionListener)

        lifetime.onTermination {
            tree.removeTreeSelectionListener(selectionListener)
        }

        protocolModel.emptyReason.advise(lifetime) {
            updateEmptyText(it)
        }

        // Build state changes how the SolutionIsNotBuilt text is drawn, so it is redrawn whenever
        // building changes.
        BuildHost.getInstance(project).building.advise(lifetime) {
            updateEmptyText(protocolModel.emptyReason.valueOrDefault(RdUnitTestEmptyReason.NoTestsInSolution))
        }
        // Sets the initial empty text; with no value yet, NoTestsInSolution is assumed.
        updateEmptyText(protocolModel.emptyReason.valueOrDefault(RdUnitTestEmptyReason.NoTestsInSolution))

        // Set last, after all subscriptions above exist, so no backend signal arrives before a
        // handler is in place.
        protocolModel.readyToReceive.set(true)
    }

    private fun updateEmptyText(reason: RdUnitTestEmptyReason) {
        // Skips the update once the lifetime has ended, for example when building fires during
        // teardown.
        if (lifetime.isNotAlive) return

        when (reason) {
            RdUnitTestEmptyReason.NoTestsInSolution -> {
                tree.emptyText.text = RiderUnitTestingBundle.message("RiderUnitTestTreeDescriptor.status.text.no.tests.in.solution")
            }

            RdUnitTestEmptyReason.SolutionIsNotBuilt -> {
                tree.emptyText.text = RiderUnitTestingBundle.message("RiderUnitTestTreeDescriptor.status.text.no.tests.in.solution.dot")
                // Cleared before appending, so repeated calls for this reason do not stack several
                // build links.
                tree.emptyText.secondaryComponent.clear()

                val shortcut = ActionManager.getInstance().getAction("BuildWholeSolutionAction").shortcutSet.shortcuts.firstOrNull()
                // Becomes " (shortcut)" when the build action has a shortcut, or nothing
                // otherwise.
                val shortcutString = shortcut?.let { " (${KeymapUtil.getShortcutText(it)})" } ?: ""

                val buildText = RiderUnitTestingBundle.message("RiderUnitTestTreeDescriptor.status.build.solution", shortcutString)
                val buildHost = BuildHost.getInstance(project)
                // While a build is running or queued, the text is grayed and clicking it does
                // nothing; otherwise it is a link that starts a build.
                if (buildHost.building.value || buildHost.queuedRequest != null) {
                    tree.emptyText.appendSecondaryText(buildText, SimpleTextAttributes.GRAYED_ATTRIBUTES, ::ignoreAction)
                }
                else {
                    tree.emptyText.appendSecondaryText(buildText, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { buildSolution(buildHost, it) }
                }
            }

            RdUnitTestEmptyReason.NoTestsInSession -> {
                tree.emptyText.text = RiderUnitTestingBundle.message("RiderUnitTestTreeDescriptor.status.text.no.tests.in.session")
            }
            RdUnitTestEmptyReason.NoFilterMatches -> {
                tree.emptyText.text = RiderUnitTestingBundle.message("RiderUnitTestTreeDescriptor.status.text.no.matching.tests")
            }
            RdUnitTestEmptyReason.ExplorationIsInProgress -> {
                tree.emptyText.text = RiderUnitTestingBundle.message("RiderUnitTestTreeDescriptor.status.text.discovering")
            }
        }
    }

    /**
     * Builds right away when the host is ready, otherwise queues the build. The event argument is
     * not read.
     */
    private fun buildSolution(host: BuildHost, event: ActionEvent) {
        if (host.ready.value) {
            host.requestBuild(BuildParameters(BuildTarget(), emptyList()))
        }
        else {
            host.queueBuild(BuildParameters(BuildTarget(), emptyList()))
        }
    }

    private fun ignoreAction(event: ActionEvent) {
    }

    /**
     * Recurses up to the root or to the first already-expanded ancestor, then expands on the way
     * back down. Example: for root/A/B/C with A expanded, B is expanded first, then C.
     */
    private fun expandParents(path: TreePath) {
        if (path.pathCount == 1 || tree.isExpanded(path)) return
        expandParents(path.parentPath)
        tree.expandPath(path)
    }

    fun isEmpty(): Boolean {
        synchronized(lock) {
            return items.isEmpty()
        }
    }

    fun isNotEmpty(): Boolean {
        synchronized(lock) {
            return items.isNotEmpty()
        }
    }

    fun getNodeById(id: Int): RdUnitTestTreeNode? {
        synchronized(lock) {
            return items[id]
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while updates continue.
     */
    val nodes: List<RdUnitTestTreeNode>
        get() {
            synchronized(lock) {
                return items.values.toList()
            }
        }

    /**
     * Returns a copy, or null for a parent id with no entry in the index.
     */
    fun getChildren(parentId: Int?): List<Int>? {
        synchronized(lock) {
            return childrenMapping[parentId]?.toList()
        }
    }

    private fun installPopupHandler(tree: Tree) {
        // The action is looked up using the class's simple name as its id; the !! fails if no such
        // action is registered.
        val popupActionGroup = ActionManager.getInstance().getAction(RiderUnitTestTreeSelectionPopupAction::class.simpleName!!)!! as RiderUnitTestTreeSelectionPopupAction
        tree.addMouseListener(RiderUnitTestTreePopupMouseListener(popupActionGroup, this))
    }

    /**
     * Brings this descriptor forward in the tool window before focusing its tree.
     */
    fun requestFocus(): ActionCallback {
        RiderUnitTestToolWindowManager.getInstance(project).selectDescriptor(this)
        return IdeFocusManager.getInstance(project).requestFocus(tree, true)
    }

    fun expand(id: Int?) {
        synchronized(lock) {
            // The root (null) always passes the threshold check; other ids must not be obsolete
            // and must not have been requested before.
            if ((id == null || minimalActualNodeId <= id) && expandedItems.add(id)) {
                protocolModel.expand.fire(id)
            }
        }
    }

    fun evaluate(ids: List<Int>) {
        if (ids.isEmpty()) return
        synchronized(lock) {
            // The filter adds each passing id to evaluatedItems, so only ids not evaluated before
            // are sent.
            val evaluateItems = ids.filter { id -> minimalActualNodeId <= id && evaluatedItems.add(id) }
            if (evaluateItems.any()) {
                log { "Evaluate ${evaluateItems.joinToString(",")}..." }
                protocolModel.evaluate.fire(evaluateItems)
            }
        }
    }

    @TestOnly
    fun evaluateAll() {
        synchronized(lock) {
            // Calls evaluate while already holding the lock; JVM monitors are re-entrant, so the
            // inner synchronized block does not block.
            evaluate(items.keys.toList())
        }
    }

    fun navigate(id: Int, requestFocus: Boolean = true) {
        // Must run on the UI thread.
        application.assertIsDispatchThread()
        protocolModel.navigate.fire(RdUnitTestNavigateArgs(id, requestFocus))
    }

    fun updateFromRoot() {
        updater.updateEverything(true)
    }

    private fun selectVisitedNode(visitor: RiderUnitTestTreeVisitor, requestFocus: Boolean) {
        // Once the visitor finds a path, the node is selected, focused if asked, and scrolled into
        // view. If no path is found, nothing happens.
        asyncTreeModel.accept(visitor, true)
            .onSuccess { path ->
                if (path != null) {
                    tree.selectionPath = path
                    if (requestFocus) {
                        requestFocus()
                    }
                    tree.scrollPathToVisible(path)
                }
            }
    }

    /**
     * One nested lifetime holds the progress indicator, the update suspension and the expand
     * promise. Cancelling the progress ends the lifetime, which cancels the promise; when the
     * promise is processed, the counter is decremented and the lifetime ends.
     */
    private fun expandAll() {
        frontendExpandAllCounter.incrementAndGet()

        val expandTreeLifetime = lifetime.createNested()
        showBackgroundProgress(
            project, expandTreeLifetime.lifetime, RiderUnitTestingBundle.message("expand.unit.tests.progress.text"), true
        ) {
            if (it.isCanceled) expandTreeLifetime.terminate()
        }

        // Holds back incremental updates while the full refresh and expansion run.
        updater.suspendUpdate(expandTreeLifetime)
        updater.updateEverything(true)

        val start = System.nanoTime()
        val promise = TreeUtil.promiseExpandAll(tree) as CancellablePromise<*>
        promise.onProcessed {
            frontendExpandAllCounter.decrementAndGet()
            expandTreeLifetime.terminate()
            logger.info("Expanding UnitTest tree took " + TimeoutUtil.getDurationMillis(start) + " ms")
        }
        expandTreeLifetime.onTermination {
            promise.cancel()
        }
    }

    fun markAllCurrentNodesAsObsolete() {
        synchronized(lock) {
            // Every id seen so far becomes obsolete for expand and evaluate; only ids at or above
            // the current maximum pass.
            minimalActualNodeId = lastNodeId
        }
    }

    /**
     * Sums testCount only over the root's direct children that are RiderUnitTestNode and have a
     * descriptor.
     */
    val totalTestCount: Int
        get() = treeModel.root.children.filterIsInstance<RiderUnitTestNode>().mapNotNull { it.descriptor }.sumOf { it.testCount }

    /**
     * Writes one line per stored node as "%id = " followed by its diagnostic display.
     */
    fun dump(): String {
        val builder = StringBuilder()
        for ((key, value) in items) {
            builder.append("%$key = ${RiderUnitTestDiagnostics.display(value)}").append('\n')
        }
        return builder.toString()
    }

    open val descriptorPrefix: String
        get() = "0000"

    fun log(@NonNls lazyMessage: () -> String) {
        // The message lambda runs only when trace logging is on, so string building costs nothing
        // otherwise.
        if (logger.isTraceEnabled) {
            logger.trace("$descriptorPrefix: ${lazyMessage()}")
        }
    }

    /**
     * Session descriptors also show their status, so add and update log lines record status
     * changes.
     */
    private fun describeDescriptor(nodeDescriptor: RdUnitTestNodeDescriptorBase) =
        when (nodeDescriptor) {
            is RdUnitTestSessionNodeDescriptor -> "${nodeDescriptor.text} ${nodeDescriptor.status}"
            else -> nodeDescriptor.text
        }
}
