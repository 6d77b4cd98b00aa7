/*
 * Backs a Swing tree of solution analysis results. The analysis model is the root and files are
 * its children. Each file lists its error entries, and each error entry lists framework nodes
 * while frameworks are shown. The init block subscribes on the application thread to the model's
 * file error map and to each context's framework filter. It creates file nodes, shares them by
 * file id and drops them as contexts come and go. Files are kept in two name-sorted lists, one
 * with all files and one without ignored files, and ignoredVisible chooses which list the tree
 * sees. Every change to a list or to a node's children is reported to Swing as insert, remove or
 * change events.
 */
package com.jetbrains.rider.solutionAnalysis.ui

import com.intellij.util.application
import com.intellij.util.containers.SortedList
import com.intellij.util.ui.tree.AbstractTreeModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rider.model.SolutionAnalysisErrors
import com.jetbrains.rider.model.SolutionAnalysisIdWithContext
import com.jetbrains.rider.model.SolutionAnalysisModel
import java.util.HashMap
import javax.swing.tree.TreePath
import kotlin.math.min

/**
 * lifetime bounds every subscription made in init; getFrameworkFilterProperty returns, for a
 * context string, the property that decides whether that context's errors appear.
 */
class SWEATreeModel(val rdModel: SolutionAnalysisModel,
               lifetime: Lifetime,
               val ignoredVisible: IProperty<Boolean>,
               val myShowFrameworksProperty: IProperty<Boolean>,
               getFrameworkFilterProperty: (String) -> IProperty<Boolean>) : AbstractTreeModel() {
    /**
     * All file nodes, ordered by fileName using String.compareTo, which is case-sensitive; the
     * tree uses this list while ignoredVisible is true.
     */
    private val mySortedFiles: SortedList<TreeFileModel> = SortedList<TreeFileModel> { f0, f1 -> fun compareFileNamesForSort(
        model: TreeFileModel,
        model1: TreeFileModel
    ): Int {
        return model.fileName.compareTo(model1.fileName)
    }
    fun invokeFileComparator(entry: Any, entry1: Any) = compareFileNamesForSort(entry as TreeFileModel, entry1 as TreeFileModel)
    invokeFileComparator(f0, f1) }
    /**
     * Files whose ignored flag is false, in the same name order; only the isFileIgnored
     * subscription in init adds or removes entries here.
     */
    private val mySortedFilesUnignored: SortedList<TreeFileModel> = SortedList<TreeFileModel> { f0, f1 -> fun compareFileNames(
        model: TreeFileModel,
        model1: TreeFileModel
    ): Int {
        return model.fileName.compareTo(model1.fileName)
    }
    fun invokeSortComparator(entry: Any, entry1: Any) = compareFileNames(entry as TreeFileModel, entry1 as TreeFileModel)
    invokeSortComparator(f0, f1) }
    /**
     * Maps a file id to its single node so that several contexts of one file share it; the entry
     * is removed once the node has no contexts left.
     */
    private val myFilesById: HashMap<Int, TreeFileModel> = HashMap()
    /**
     * Every root-level index the tree sees points into the list returned here, so events must be
     * fired against whichever list it returns at that moment.
     */
    private fun getVisibleFiles(): SortedList<TreeFileModel> {
        return if (ignoredVisible.value) mySortedFiles else mySortedFilesUnignored
    }

    override fun getRoot(): Any = rdModel
    /**
     * The index is read before removal so the event reports the row the tree still shows; an item
     * that is absent is skipped, and no event is fired for the list the tree is not showing.
     */
    private fun <T> removeSortedItem(list : SortedList<T>, item : T) {
        val i = list.indexOf(item)
        if (i < 0) return
        list.removeAt(i)
        if (getVisibleFiles() === list) {
            treeNodesRemoved(TreePath(rdModel), intArrayOf(i), arrayOf<Any>(item as Any))
        }
    }
    /**
     * The index is looked up after adding because the sorted list picks the position; for example,
     * adding b to [a, c] reports index 1.
     */
    private fun <T> insertSortedItem(list : SortedList<T>, item : T) {
        list.add(item)
        if (getVisibleFiles() === list) {
            treeNodesInserted(TreePath(rdModel), intArrayOf(list.indexOf(item)), arrayOf<Any>(item as Any))
        }
    }

    /**
     * Turns one file's child-list change into tree events; oldCount and oldElements describe the
     * children before the change, and node.mergedChildren describes them after it.
     */
    internal fun fireErrorListChange(node : TreeFileModel,
                            oldCount : Int,
                            newCount : Int,
                            oldElements: List<TreeErrorModel>,
                            oldFrameworkCounts : Map<TreeErrorModel, Int>) {
        val children = node.mergedChildren
        if (myShowFrameworksProperty.value) {
            // The sets only test membership; removed indices point into the old list and added
            // indices point into the new one, so removals are fired before insertions.
            val oldChildrenSet = oldElements.toSet()
            val mergedChildrenSet = children.toSet()

            val removedChildren = oldElements.mapIndexedNotNull { i, treeFrameworkModel ->
                if (mergedChildrenSet.contains(treeFrameworkModel)) null else i
            }
            val addedChildren = children.mapIndexedNotNull { i, treeFrameworkModel ->
                if (oldChildrenSet.contains(treeFrameworkModel)) null else i
            }
            treeNodesRemoved(TreePath(arrayOf(rdModel, node)), removedChildren.toIntArray(), removedChildren.map { i -> oldElements[i] }.toTypedArray())
            treeNodesInserted(TreePath(arrayOf(rdModel, node)), addedChildren.toIntArray(), addedChildren.map { i -> children[i] }.toTypedArray())
            for (framework in children) {
                val numberOfContentChildrenNew = framework.currentChildren.size
                // An error entry missing from the old map is new, so its old count is taken to
                // equal the new one and its children get only change events, not insertions.
                val numberOfContentChildrenOld = oldFrameworkCounts[framework] ?: numberOfContentChildrenNew // added a new framework
                // Example: 4 old and 2 new frameworks give changed rows 0 and 1, followed by
                // removal of rows 2 and 3.
                val numberOfUpdatedNodes = min(numberOfContentChildrenOld, numberOfContentChildrenNew)
                treeNodesChanged(TreePath(arrayOf(rdModel, node, framework)), IntArray(numberOfUpdatedNodes) { i -> i },  framework.currentChildren.subList(0, numberOfUpdatedNodes).toTypedArray())

                if (numberOfContentChildrenOld < numberOfContentChildrenNew) { // new errors in this framework
                    treeNodesInserted(TreePath(arrayOf(rdModel, node, framework)), IntArray(numberOfContentChildrenNew - numberOfUpdatedNodes) { i -> i + numberOfUpdatedNodes }, framework.currentChildren.subList(numberOfUpdatedNodes, numberOfContentChildrenNew).toTypedArray())
                }
                else if (numberOfContentChildrenOld > numberOfContentChildrenNew) {
                    // The removed nodes are passed as an empty array because the old framework
                    // nodes are not available here.
                    treeNodesRemoved(TreePath(arrayOf(rdModel, node, framework)), IntArray(numberOfContentChildrenOld - numberOfUpdatedNodes) { i -> i + numberOfUpdatedNodes }, arrayOf())
                }
            }
        }
        else {
            // Without frameworks, children are matched by position; for example, old 5 and new 3
            // mark rows 0 to 2 as changed and remove rows 3 and 4, taken from oldElements.
            val numberOfUpdatedNodes = min(oldCount, newCount)
            if (numberOfUpdatedNodes > 0)
                treeNodesChanged(TreePath(arrayOf(rdModel, node)), IntArray(numberOfUpdatedNodes) { i -> i },  children.toTypedArray())
            // Equal counts fall through to the removal branch with empty index and node arrays.
            if (oldCount < newCount)
                treeNodesInserted(TreePath(arrayOf(rdModel, node)), IntArray(newCount - numberOfUpdatedNodes) { i -> i + numberOfUpdatedNodes }, children.subList(numberOfUpdatedNodes, newCount).toTypedArray())
            else
                treeNodesRemoved(TreePath(arrayOf(rdModel, node)),
                    IntArray(oldCount - numberOfUpdatedNodes) { i -> i + numberOfUpdatedNodes },
                    oldElements.subList(numberOfUpdatedNodes, oldCount).toTypedArray())
        }
    }

    /**
     * Does nothing for a file hidden by the ignored filter, because it has no row in the visible
     * list.
     */
    internal fun fireFileChange(node : TreeFileModel) {
        val i = getVisibleFiles().indexOf(node)
        if (i >= 0) {
            treeNodesChanged(TreePath(rdModel), intArrayOf(i), arrayOf(node))
        }
    }

    /**
     * Uses the same lists as getChildCount and getIndexOfChild, so indices agree across all three
     * methods.
     */
    override fun getChild(parent: Any?, index: Int): Any? {
        return when (parent) {
            is SolutionAnalysisModel -> getVisibleFiles()[index]
            is TreeFileModel -> parent.mergedChildren[index]
            is TreeErrorModel -> parent.currentChildren[index]
            else -> null
        }
    }

    /**
     * Error entries are leaves only while frameworks are hidden; framework nodes and strings are
     * always leaves.
     */
    override fun isLeaf(node: Any?): Boolean {
        return node is TreeErrorModel && !myShowFrameworksProperty.value || node is String || node is TreeFrameworkModel
    }

    /**
     * Error entries report no children while frameworks are hidden, which matches isLeaf.
     */
    override fun getChildCount(parent: Any?): Int {
        return when (parent) {
            is SolutionAnalysisModel -> getVisibleFiles().size
            is TreeFileModel -> parent.mergedChildren.size
            is TreeErrorModel -> if (myShowFrameworksProperty.value) parent.currentChildren.size else 0
            else -> 0
        }
    }

    /**
     * Edits from the tree are ignored; the model changes only through the subscriptions in init.
     */
    override fun valueForPathChanged(path: TreePath?, newValue: Any?) { }

    override fun getIndexOfChild(parent: Any?, child: Any?): Int {
        return when (parent) {
            is SolutionAnalysisModel -> getVisibleFiles().indexOf(child)
            is TreeFileModel -> parent.mergedChildren.indexOf(child)
            is TreeErrorModel -> parent.currentChildren.indexOf(child)
            else -> -1
        }
    }

    /**
     * The path is root, file, error entry; indices are positions within that entry's
     * currentChildren.
     */
    fun fireFrameworksAdded(file : TreeFileModel, child : TreeErrorModel, indices : IntArray, nodes : Array<TreeFrameworkModel>) {
        treeNodesInserted(TreePath(arrayOf(rdModel, file, child)), indices, nodes)
    }

    fun fireFrameworksRemoved(file : TreeFileModel, child : TreeErrorModel, indices : IntArray, nodes : Array<TreeFrameworkModel>) {
        treeNodesRemoved(TreePath(arrayOf(rdModel, file, child)), indices, nodes)
    }

    /**
     * All subscriptions start later on the application thread, so the tree stays empty until that
     * code runs.
     */
    init {
        application.invokeLater {
            // Runs when one context of a file ends; the file node, its lists entries and its
            // subscriptions are dropped only once its last context is gone.
            fun onFileLifetimeTerminated(file : TreeFileModel?, fileLifetime: LifetimeDefinition, model: SWEATreeModel, entry: Map.Entry<SolutionAnalysisIdWithContext, SolutionAnalysisErrors>) {
                // Covers a termination callback that runs before file is assigned further down.
                file ?: return
                if (!file.hasContexts) {
                    fileLifetime.terminate()
                    model.removeSortedItem(model.mySortedFiles, file)
                    model.removeSortedItem(model.mySortedFilesUnignored, file)
                    model.myFilesById.remove(entry.key.fileId)
                }
            }

            // Keeps the non-ignored list in step with the file's ignored flag; removing a file
            // that is not in the list does nothing, and the change event is fired only if the
            // file's row is visible.
            fun onFileIgnoredChanged(model : SWEATreeModel, TreeFileModel: TreeFileModel, boolean: Boolean) {
                if (boolean)
                    model.removeSortedItem(model.mySortedFilesUnignored, TreeFileModel)
                else
                    model.insertSortedItem(model.mySortedFilesUnignored, TreeFileModel)
                model.fireFileChange(TreeFileModel)
            }

            // Called for each value of a context's filter property; only a true value adds the
            // context, under contextLifetime.
            fun onFileContextAdded(lifetime: Lifetime,
                                   model : SWEATreeModel,
                                   entry : Map.Entry<SolutionAnalysisIdWithContext, SolutionAnalysisErrors>,
                                   contextLifetime: Lifetime,
                                   boolean: Boolean) {
                if (!boolean)
                    return
                // The nested file lifetime scopes the ignored-flag subscription so that it stops
                // when the file is dropped.
                val fileLifetime = lifetime.createNested()
                var file : TreeFileModel? = null
                // Registered before the lookup; the closure reads file when the context ends, so
                // it sees the node assigned below.
                contextLifetime.onTermination {
                    onFileLifetimeTerminated(file, fileLifetime, model, entry) }


                val fileId = entry.key.fileId
                file = model.myFilesById[fileId]
                if (file == null) {
                    file = TreeFileModel(fileId,
                                             entry.value.fileName,
                                             entry.value.icon,
                                             model,
                                             lifetime)
                    // New files go only into the full list here; the non-ignored list is filled
                    // through the isFileIgnored subscription two lines down.
                    model.insertSortedItem(model.mySortedFiles, file)
                    // A val copy lets the lambda capture a non-null node instead of the var.
                    val tmp = file
                    file.isFileIgnored().advise(fileLifetime.lifetime, { boolean -> onFileIgnoredChanged(model, tmp, boolean) })
                    model.myFilesById[fileId] = file
                }
                // Runs for both new and existing nodes and adds this context's errors under
                // contextLifetime.
                file!!.addNewContext(entry.key.context, entry.value, contextLifetime)
            }

            // For each file-error entry, follows the framework filter of the entry's context for
            // as long as the entry exists.
            fun observeFileContextFilter(
                getFrameworkFilterProperty: (String) -> IProperty<Boolean>,
                lifetime: Lifetime,
                model : SWEATreeModel,
                fileLifetime: Lifetime,
                entry: Map.Entry<SolutionAnalysisIdWithContext, SolutionAnalysisErrors>,
            ) {
                getFrameworkFilterProperty(entry.key.context).view(fileLifetime,
                                                                   { lifetime1 : Lifetime, boolean: Boolean ->  onFileContextAdded(lifetime, model, entry, lifetime1, boolean)})

            }
            // Entry point: each entry of fileErrors, under its own lifetime, passes through the
            // filter and then the context-add path.
            rdModel.fileErrors.view(lifetime) { fileLifetime, entry -> observeFileContextFilter(getFrameworkFilterProperty, lifetime, this, fileLifetime, entry) }

            // Guards the ignoredVisible handler so that a call made while advise is still
            // registering is skipped.
            var initialized = false

            // The initialized argument is the value of the var at the moment of each call.
            fun onIgnoredVisibleChanged(
                initialized: Boolean,
                model: SWEATreeModel,
                boolean: Boolean,
            ) {
                if (!initialized)
                    return
                // Indices are positions in the full list, which is the list shown with ignored
                // files or the one shown just before hiding them; for example, [a, b*, c, d*] with
                // b and d ignored gives 1 and 3.
                val toUpdateIndices = model.mySortedFiles.mapIndexedNotNull { i, TreeFileModel ->
                    if (TreeFileModel.isFileIgnored().value) i else null
                }
                if (boolean)
                    model.treeNodesInserted(
                        TreePath(model.rdModel),
                        toUpdateIndices.toIntArray(),
                        toUpdateIndices.map { index -> model.mySortedFiles[index] }.toTypedArray()
                    )
                else
                    model.treeNodesRemoved(
                        TreePath(model.rdModel),
                        toUpdateIndices.toIntArray(),
                        toUpdateIndices.map { index -> model.mySortedFiles[index] }.toTypedArray()
                    )
                // After the inserts or removals, every row in the now-visible list is marked as
                // changed.
                model.treeNodesChanged(
                    TreePath(model.rdModel),
                    IntArray(model.getVisibleFiles().size) { i -> i }, model.getVisibleFiles().toTypedArray()
                )
            }

            ignoredVisible.advise(lifetime, { boolean -> onIgnoredVisibleChanged( initialized,this, boolean) })
            // Set only after advise returns, so only later changes to ignoredVisible fire tree
            // events.
            initialized = true

        }
    }
}
