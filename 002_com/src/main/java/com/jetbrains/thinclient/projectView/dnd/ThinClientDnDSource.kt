/*
 * Acts as the drag source for the thin client's project view. A drag carries the selected nodes'
 * ids and the first node's name. A failed drop outside the IDE frame becomes a backend request
 * that copies those items to the client file system. The label for dragged local files is a bundle
 * message whose key comes from decodeString, which decodes an entry of the companion object's
 * string table on first use and then reuses the cached result.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.openapi.application.EDT
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.DndFileFromBackendToClientFs
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rdclient.projectView.DnDClientSource
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.awt.dnd.DragSourceDropEvent
import java.io.File
import java.io.IOException
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDClientSource(pane) {
  /**
   * Any selected object is enough here, even one that is not a ThinClientProjectViewNode;
   * startDragging then returns null for such a selection.
   */
  override fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean {
    return pane.selectedUserObjects.any()
  }

  override fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean? {
    val selection = pane.selectedUserObjects
      .filterIsInstance<ThinClientProjectViewNode>()

    if (selection.isEmpty()) return null

    // Only the first node's name labels the drag, while every node with a non-null id is carried;
    // if all ids are null no drag starts.
    val name = selection.first().name
    val ids = selection
      .mapNotNull { it.id }

    return if (ids.any()) {
      DnDDragStartBean(ThinClientDndAttachedObject.ProjectViewItems(name, ids))
    } else {
      null
    }
  }

  /**
   * For local files the label is built from their transferable; any other attached object has no
   * name.
   */
  override fun getName(bean: DnDDragStartBean): String? {
    return when (val data = bean.attachedObject) {
      is ThinClientDndAttachedObject.ProjectViewItems -> data.name
      is ThinClientDndAttachedObject.LocalFiles -> data.getCopiedFileName()
      else -> null
    }
  }

  /**
   * Reacts only to a drop that no target accepted, with both events present, and only for project
   * view items.
   */
  override fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {
    if (dragEvent == null) return

    if (dropEvent == null) return

    if (dropEvent.dropSuccess) return

    val data = dragEvent.attachedObject
    if (data !is ThinClientDndAttachedObject.ProjectViewItems) return

    // Runs on the EDT because the Swing tree, root pane and coordinate conversion must be used
    // there; the job belongs to the pane binding's lifetime scope.
    pane.binding.lifetime.coroutineScope.launch(Dispatchers.EDT) {
      val pointer = dropEvent.location ?: return@launch
      val parent = SwingUtilities.getRootPane(pane.tree) ?: return@launch
      // The drop location is in screen coordinates; this converts the point in place into root
      // pane coordinates so that contains can test it.
      SwingUtilities.convertPointFromScreen(pointer, parent)

      // do not process drop events if we still drop inside the source IDE frame
      if (parent.contains(pointer)) return@launch

      val dndRequest = createProjectViewToClientFsDndRequest(data) ?: return@launch
      // The backend request is scheduled off the EDT.
      withContext(Dispatchers.Default) {
        scheduleRunDndActionOnBackend(dndRequest, pane)
      }
    }
  }

  /**
   * Every carried id is copied, with no ordering relative to other nodes.
   */
  private fun createProjectViewToClientFsDndRequest(source: ThinClientDndAttachedObject.ProjectViewItems): AbstractRdProjectViewDndAction = DndFileFromBackendToClientFs(
    source.ids,
    RdDndActionType.Copy,
    RdDndOrderType.None
  )

  @Suppress("BUNDLE_PROPERTY_NAMING")
  private fun ThinClientDndAttachedObject.LocalFiles.getCopiedFileName(): String {
    val transferable = filesTransferable

    // A transferable that is missing, lacks the file list flavor or fails to deliver it leaves
    // files null, which selects the fallback message.
    val files = try {
      if (transferable?.isDataFlavorSupported(DataFlavor.javaFileListFlavor) == true) {
        transferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<*>
      }
      else {
        null
      }
    }
    catch (e: UnsupportedFlavorException) {
      null
    }
    catch (e: IOException) {
      null
    }

    if (!files.isNullOrEmpty()) {
      // The first element is cast to File; for three files the message gets that file's name and
      // the count 2 for the others.
      val file = files.first() as File

      return PlatformFrontendSplitBundle.message(decodeString(1349889930 - 13415, 1349889930 - 21134, 15413287772462L.toInt()), file.name, files.size - 1)
    }

    return PlatformFrontendSplitBundle.message(decodeString(1349889930 - 13406, 1349889930 - 19869, 15413287772462L.toInt()))
  }

  private companion object {
    /**
     * Applied by character position modulo 7 while unpacking.
     */
    private val CHAR_MASKS = intArrayOf(32, 23, 7, 1, 14, 13, 71)

    /**
     * Holds 256 entries, indexed by the low byte of an entry's first character to get the shift
     * for both rolling keys.
     */
    private val KEY_SUBSTITUTION = intArrayOf(
      18, 146, 16, 31, 181, 126, 221, 232, 150, 157, 82, 190, 26, 103, 194, 184,
      61, 166, 85, 112, 248, 98, 182, 165, 241, 76, 14, 88, 196, 101, 64, 44,
      139, 17, 33, 161, 92, 121, 209, 162, 240, 24, 118, 46, 172, 74, 23, 246,
      63, 215, 135, 131, 187, 77, 81, 75, 249, 192, 255, 27, 177, 29, 30, 132,
      54, 95, 247, 204, 39, 176, 233, 128, 41, 12, 13, 223, 216, 79, 164, 80,
      203, 253, 105, 111, 163, 130, 3, 51, 227, 68, 250, 48, 99, 67, 78, 141,
      244, 191, 199, 140, 226, 10, 124, 120, 224, 5, 94, 179, 129, 32, 149, 167,
      193, 156, 134, 59, 34, 218, 158, 104, 0, 110, 119, 57, 168, 97, 28, 56,
      143, 114, 144, 123, 87, 252, 83, 236, 178, 107, 147, 151, 52, 254, 173, 15,
      70, 169, 153, 37, 19, 183, 71, 7, 96, 1, 117, 60, 210, 145, 214, 93,
      207, 155, 38, 148, 245, 133, 206, 89, 228, 66, 49, 86, 116, 50, 72, 159,
      243, 90, 213, 231, 235, 4, 211, 20, 212, 198, 170, 91, 201, 208, 202, 102,
      152, 229, 219, 171, 195, 238, 237, 185, 36, 100, 180, 175, 55, 222, 197, 53,
      113, 225, 137, 11, 43, 84, 234, 106, 45, 69, 138, 40, 21, 189, 35, 205,
      109, 242, 9, 220, 239, 142, 108, 200, 42, 174, 251, 65, 160, 115, 122, 127,
      8, 2, 186, 154, 22, 25, 58, 6, 136, 188, 73, 125, 230, 217, 47, 62
    )

    /**
     * Both arrays share one index per entry, so a decoded string sits in the same slot as its
     * encoded form.
     */
    private val encodedStrings = arrayOfNulls<String>(9)
    private val decodedStrings = arrayOfNulls<String>(9)

    init {
      val count = unpack("", 4, 44, 0)
      unpack("", 32, 28, count)
    }

    // each entry is stored as its length character followed by its masked characters
    private fun unpack(blob: String, firstLength: Int, key: Int, start: Int): Int {
      // Returns the next free slot, so a second call appends after the entries of the first one.
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor CHAR_MASKS[j % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        offset += length
        if (offset >= blob.length) return count
        // After the first entry, each segment's length is the code of the character that precedes
        // it.
        length = blob[offset].code
        offset++
      }
    }

    // decodes an entry lazily with two rolling keys for even and odd positions and caches the result
    private fun decodeString(selector: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of the combined values form the slot index, and a filled cache slot
      // is returned without decoding again.
      val index = (selector xor salt xor 0xffff9a05.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }

      val chars = encodedStrings[index]!!.toCharArray()
      val shift = KEY_SUBSTITUTION[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Keys wrap into 0..255; for example, a low byte of 10 with a shift of 20 gives -10, then
      // 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256

      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Rotates the key right by three bits within a byte, then mixes in the character just
          // decoded, so each position depends on all earlier positions of the same parity and
          // decoding must run in order.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }

      // The result is interned and cached in the slot that matches its encoded entry.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
