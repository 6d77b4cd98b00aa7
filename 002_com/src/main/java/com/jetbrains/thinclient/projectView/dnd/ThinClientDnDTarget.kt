/*
 * Turns drops onto the thin client's project view tree into actions sent to the backend. getSource
 * accepts either an already-built attached object or a native drop event whose transferable offers
 * a Java file list, and getTarget takes the last node of the hovered tree path. execute then
 * chooses the action by source kind. Items from the tree itself become an action over their ids,
 * and local files become remote file addresses. The chosen action is scheduled together with the
 * pane.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDNativeTarget
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException
import javax.swing.tree.TreePath

@Suppress("UnstableApiUsage")
class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) :
    DnDClientTarget<ThinClientDndAttachedObject, ThinClientProjectViewNode>(pane) {
    override fun getSource(obj: Any): ThinClientDndAttachedObject? = extractSupportedSourceOrNull(obj)

    override fun getTarget(path: TreePath): ThinClientProjectViewNode? = path.lastPathComponent as? ThinClientProjectViewNode

    /**
     * Nodes with no descriptor, or a descriptor with no target type, fall back to Default.
     */
    override fun getTargetOrderType(target: ThinClientProjectViewNode): RdDndTargetType = target.descriptor?.dndTargetType ?: RdDndTargetType.Default

    @Suppress("PropertyName")
    override fun execute(source: ThinClientDndAttachedObject, target: ThinClientProjectViewNode, orderType: RdDndOrderType, actionType: RdDndActionType) {
        // A target node without an id cannot be named in a backend action, so the drop is ignored.
        val target_id = target.id ?: return

        val action: AbstractRdProjectViewDndAction

        when (source) {
            is ThinClientDndAttachedObject.ProjectViewItems -> {
                action = DndItemsInsideSelf(source.ids, target_id, actionType, orderType)
            }

            is ThinClientDndAttachedObject.LocalFiles -> {
                // A null transferable, a missing flavor, a read failure or a payload that is not a
                // List all end the drop without any action.
                val files = source.filesTransferable?.let {
                    val flavor = DataFlavor.javaFileListFlavor
                    try {
                        if (it.isDataFlavorSupported(flavor))
                            it.getTransferData(flavor) as? List<*>
                        else null
                    } catch (e: UnsupportedFlavorException) {
                        null
                    } catch (e: IOException) {
                        null
                    }
                } ?: return

                // Each dropped local file is converted to a remote file address from its absolute
                // path.
                val filesAddresses =
                    files.map { f -> toRemoteFileAddress((f as File).absolutePath) }
                // An empty file list sends nothing to the backend.
                if (filesAddresses.isEmpty()) return

                action = DndFileFromClientFsToBackend(
                    filesAddresses,
                    target_id,
                    actionType,
                    orderType
                )
            }

            else -> return
        }

        // Reached only when one of the two branches assigned an action, since every other path
        // returned early.
        scheduleRunDndActionOnBackend(action, pane)
    }

    private fun extractSupportedSourceOrNull(obj: Any?): ThinClientDndAttachedObject? {
        if (obj is ThinClientDndAttachedObject) return obj
        // Apart from ready-made attached objects, only native drop events are accepted.
        if (obj !is DnDNativeTarget.EventInfo) return null
        if (!obj.isFileFromLocalFileSystem) return null


        // The transferable is kept unread here, and execute extracts its file list later.
        val transferable = obj.transferable
        return ThinClientDndAttachedObject.LocalFiles(transferable)
    }

    /**
     * This checks only that the flavor is offered, not that the file list is non-empty.
     */
    private val DnDNativeTarget.EventInfo.isFileFromLocalFileSystem: Boolean
        get() = transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
}
