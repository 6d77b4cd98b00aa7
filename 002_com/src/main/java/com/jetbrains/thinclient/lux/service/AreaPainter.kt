/*
 * Collects the on-screen regions of two kinds of UI controls and paints them as translucent
 * overlays onto a shared Graphics2D. The first kind is a JComponent with a certain client
 * property, or a BeControlsAccessibleJPanel; the second is a LuxFrontendPanel. A caller feeds each
 * component with its ancestor chain to handleComponent, which grows or carves three shared shapes.
 * For JTree, JTable and JList, the cell renderers are inspected instead of the component itself.
 * After all components are handled, paint() fills the shapes with registry-configured colors and
 * outlines the recorded boundaries.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.ide.b.V
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * All three shapes are in drawComponent coordinates and are mutated across many handleComponent
 * calls, so one instance should serve one paint pass.
 */
private class AreaPainter(val drawComponent: Component, val g: Graphics2D) {
    private val beControlShape = Area()
    private val luxControlShape = Area()
    /**
     * Holds outlines of Lux controls nested inside Be controls; it is stroked, not filled.
     */
    private val beControlLine = GeneralPath()


    public fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
        //skip 1 because 1st parent is component itself
        val firstParentThatIsControl = parents.skip(1).find { isLuxControl(it) || isBeControl(it) }

        // A Be control whose nearest control ancestor is also Be adds nothing new, because the
        // ancestor's area already covers it; the same holds for Lux inside Lux below.
        if (isBeControl(component) && isBeControl(firstParentThatIsControl)) {
            return
        }
        if (isLuxControl(component) && isLuxControl(firstParentThatIsControl)) {
            return
        }

        // A Be control inside a Lux control is added to the Be shape and cut out of the Lux shape,
        // so the two fills do not overlap there.
        if (isBeControl(component)) {
            val bounds = visibleBounds(component, drawComponent)
            beControlShape.add(Area(bounds))
            if (isLuxControl(firstParentThatIsControl)) {
                luxControlShape.subtract(Area(bounds))
            }
            return
        }
        if (isLuxControl(component)) {
            val bounds = visibleBounds(component, drawComponent)
            luxControlShape.add(Area(bounds))
            // A Lux control inside a Be control gets its rectangle recorded as an outline and
            // removed from the Be fill, leaving a hole framed by a line.
            if (isBeControl(firstParentThatIsControl)) {
                beControlLine.append(bounds, false)
                beControlShape.subtract(Area(bounds))
            }
            return
        }

        //Remove area for children respecting z-order
        if (isLuxControl(firstParentThatIsControl)) {
            // A component of neither kind under a Lux ancestor is subtracted from both shapes, so
            // nothing is filled over it.
            val areaToRemove = Area(visibleBounds(component, drawComponent))
            luxControlShape.subtract(areaToRemove)
            beControlShape.subtract(areaToRemove)
            return
        }

        // Under a Be ancestor, the ancestor's area already covers any renderer rows, so the
        // renderers are only inspected when that ancestor is absent.
        if (isBeControl(firstParentThatIsControl).not()) {
            handleRenderersIfNeeded(component)
        }
    }

    fun handleRenderersIfNeeded(component: JComponent) {
        val seed = 25242624878918L
        // When the registry flag is false, each loop below stops after its first row, and that
        // single row then decides the colour for the whole component's visible bounds in
        // handleRenderer.
        val preciseHighlighting = Registry.get(decodeString(1102036560 + 16925, 1102036560 + 28965, seed.toInt())).asBoolean()
        if (component is JTree) {
            for (row in 0 until component.rowCount) {
                val node = component.getPathForRow(row).lastPathComponent
                // The renderer is asked for an unselected, non-focused component, and it is given
                // the row's bounds so handleRenderer can place its children inside the tree.
                val cellRendererComponent = component.cellRenderer.getTreeCellRendererComponent(component, node, false, false, true, row, false)
                cellRendererComponent.bounds = component.getRowBounds(row)
                handleRenderer(component, cellRendererComponent, node, preciseHighlighting)
                if (!preciseHighlighting) break
            }
        }
        else if (component is JTable) {
            // For tables, every column of a row is processed before the break check, so without
            // precise highlighting all cells of row 0 are still visited.
            for (row in 0 until component.rowCount) {
                for (col in 0 until component.columnCount) {
                    val cellValue = component.getValueAt(row, col)
                    val renderer = component.getCellRenderer(row, col)
                    val cellRendererComponent = renderer.getTableCellRendererComponent(component, cellValue, false, false, row, col)
                    cellRendererComponent.bounds = component.getCellRect(row, col, false)
                    handleRenderer(component, cellRendererComponent, cellValue, preciseHighlighting)
                }
                if (!preciseHighlighting) break
            }
        }
        else if (component is JList<*>) {
            for (index in 0 until component.model.size) {
                val node = component.model.getElementAt(index)
                @Suppress("UNCHECKED_CAST")
                val cellRenderer = component.cellRenderer as ListCellRenderer<Any?>
                val cellRendererComponent = cellRenderer.getListCellRendererComponent(component, node, index, false, false)
                cellRendererComponent.bounds = component.getCellBounds(index, index)
                handleRenderer(component, cellRendererComponent, node, preciseHighlighting)
                if (!preciseHighlighting) break
            }
        }
    }

    fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
        // Walks the renderer tree, keeping only visible components, then only those of either
        // control kind.
        val traverse = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal()
        val parents = traverse.filter { it.isVisible }
        val components = parents.filter { isLuxControl(it) || isBeControl(it) }
        if (preciseHighlighting && !isBeControlData(nodeValue)) {
            // Laying out the renderer gives its children real bounds; without it they would sit at
            // zero size and convert to empty rectangles.
            UIUtil.layoutRecursively(rendererComponent)
            // A row scrolled outside the component's visible rect contributes nothing.
            val rendererVisibleBounds = rendererComponent.bounds.intersection(component.visibleRect)
            if (rendererVisibleBounds.isEmpty) {
                return
            }
            components.forEach {
                val targetArea = if (isBeControl(it)) {
                    beControlShape
                }
                else if (isLuxControl(it)) {
                    luxControlShape
                }
                else return@forEach

                // Each control child's bounds are clipped to the renderer's own size, then shifted
                // by the renderer's position to become component coordinates. Example: a child at
                // (5, 2) in a renderer placed at row y = 40 becomes (5, 42) in the tree.
                var localBounds = SwingUtilities.convertRectangle(it, it.bounds, rendererComponent).intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))
                if (localBounds.isEmpty) {
                    return@forEach
                }
                localBounds.x += rendererComponent.x
                localBounds.y += rendererComponent.y
                val bounds = SwingUtilities.convertRectangle(component, localBounds, drawComponent)
                targetArea.add(Area(bounds))
            }
        }
        else {
            // Without precise highlighting, the whole visible area of the component, not just the
            // row, is assigned to one kind.
            val bounds = visibleBounds(component, drawComponent)

            // JBIterable.first() yields null when no control was found; if the value is not a
            // BeControl either, nothing is added.
            val firstChild = components.first()
            if (isBeControl(firstChild) || isBeControlData(nodeValue)) {
                beControlShape.add(Area(bounds))
            }
            else if (isLuxControl(firstChild)) {
                luxControlShape.add(Area(bounds))
            }
        }

        if (V.G() == null) {
            LuxHighlighterService.setGuardTokens(arrayOfNulls<String>(3))
        }
    }

    /**
     * visibleRect is already clipped by enclosing viewports, so scrolled-away parts are excluded
     * before conversion.
     */
    private fun visibleBounds(component: JComponent, drawComponent: Component): Rectangle {
        val visibleBounds = SwingUtilities.convertRectangle(component, component.visibleRect, drawComponent)
        return visibleBounds
    }

    fun paint() {
        val seed = 94640664566524L
        // Each fill colour comes from a registry pair: one value for the colour and one for its
        // alpha.
        val luxControlFillColor = getColor(
            Registry.get(decodeString(1060225230 - (-29452).toChar().code, 1060225230 - 17697, seed.toInt())),
            Registry.get(decodeString(1060225230 - (-29451).toChar().code, 1060225230 - 23914, seed.toInt())))
        val beControlFillColor = getColor(
            Registry.get(decodeString(1060225230 - (-29450).toChar().code, -1060225230 - -(-24691).toChar().code, seed.toInt())),
            Registry.get(decodeString(1060225230 - (-29457).toChar().code, -1060225230 - -27146, seed.toInt())))

        // The Lux fill is painted first, so the Be fill lies on top where the shapes still
        // overlap.
        if (!luxControlShape.isEmpty) {
            g.color = luxControlFillColor
            g.fill(luxControlShape)
        }

        if (!beControlShape.isEmpty) {
            g.color = beControlFillColor
            g.fill(beControlShape)
        }

        // The outline uses the Be fill colour made fully opaque, so it stays visible over the
        // translucent fills.
        g.color = UIUtil.toAlpha(beControlFillColor, 0xFF)
        g.draw(beControlLine)
    }

    private fun isBeControl(component: Component?): Boolean {
        val seed = 69874449911367L
        // A component counts as Be if it carries the given client property, or else if it is a
        // BeControlsAccessibleJPanel; null gives false.
        if (component is JComponent && component.getClientProperty(decodeString(-373025220 - -20777, 373025220 - 14744, seed.toInt())) != null)
            return true
        return component is BeControlsAccessibleJPanel
    }

    private fun isLuxControl(component: Component?): Boolean = component is LuxFrontendPanel

    private fun isBeControlData(data: Any?): Boolean = data is BeControl


    private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
        // A registry value that cannot be read as a colour falls back to magenta before the alpha
        // is applied.
        val jbColor = color.asColor(JBColor.MAGENTA)!!
        return UIUtil.toAlpha(jbColor, alpha.asInteger())
    }

    // Registry keys and client property names are kept encoded and decoded on first use.
    private companion object {
        private val CHUNK_KEYS = intArrayOf(25, 110, 69, 36, 12, 89, 118)

        private val SHIFT_TABLE = intArrayOf(
            78, 143, 48, 32, 241, 234, 125, 224, 36, 28, 225, 70, 73, 126, 35, 57,
            177, 93, 147, 146, 215, 171, 77, 127, 237, 14, 80, 144, 172, 64, 60, 175,
            227, 199, 21, 232, 229, 149, 197, 16, 113, 253, 160, 20, 242, 2, 97, 25,
            24, 151, 180, 115, 158, 221, 208, 179, 176, 131, 216, 26, 247, 196, 217, 189,
            5, 218, 27, 0, 152, 118, 45, 94, 104, 100, 123, 150, 207, 90, 222, 72,
            178, 98, 9, 245, 102, 108, 134, 8, 145, 105, 31, 91, 166, 190, 239, 19,
            86, 87, 209, 114, 148, 193, 101, 226, 228, 184, 58, 200, 167, 88, 44, 18,
            55, 250, 236, 81, 243, 11, 240, 139, 117, 223, 23, 165, 132, 71, 188, 252,
            203, 33, 59, 185, 233, 170, 1, 17, 251, 129, 74, 120, 7, 39, 116, 68,
            13, 6, 30, 62, 50, 231, 181, 220, 138, 235, 53, 156, 79, 219, 246, 137,
            66, 201, 34, 204, 85, 248, 63, 205, 153, 254, 22, 230, 15, 3, 192, 168,
            249, 41, 40, 198, 161, 83, 206, 195, 29, 52, 238, 159, 37, 82, 84, 187,
            154, 133, 202, 162, 95, 183, 111, 142, 61, 255, 47, 211, 128, 49, 89, 213,
            112, 12, 46, 174, 210, 140, 173, 121, 135, 69, 155, 107, 124, 141, 191, 99,
            65, 96, 169, 76, 130, 38, 136, 163, 212, 186, 214, 194, 122, 103, 110, 75,
            43, 51, 106, 157, 67, 4, 56, 182, 119, 164, 92, 54, 42, 244, 109, 10)

        private val stringTable: Array<String?>
        private val stringCache: Array<String?>

        init {
            val strings = arrayOfNulls<String>(15)
            var count = 0
            var data = ""
            var dataLength = "".length
            var chunkLength = '\r'.code
            var pos = -1
            var chunkKey = 93
            var lastBlock = false
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (chunkKey xor CHUNK_KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < dataLength) {
                    chunkLength = data[pos].code
                    continue
                }
                if (lastBlock) {
                    break
                }
                data = ""
                dataLength = "".length
                chunkLength = '\u0011'.code
                pos = -1
                chunkKey = 35
                lastBlock = true
            }
            stringTable = strings
            // The cache has the same 15 slots as the table, so one slot number indexes both.
            stringCache = arrayOfNulls(15)
        }

        private fun decodeString(index: Int, seed: Int, key: Int): String {
            // The slot comes from the index, the key and a constant, masked to 16 bits; it must
            // land below 15 or the array access throws.
            val slot = (index xor key xor 0x692f) and 0xffff
            // Each slot is decoded once, then served from the cache as an interned string.
            if (stringCache[slot] == null) {
                val chars = stringTable[slot]!!.toCharArray()
                // The first character's low byte selects an offset in SHIFT_TABLE, which is
                // subtracted from both starting keys.
                val offset = SHIFT_TABLE[chars[0].code and 0xff]
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - offset
                // A negative difference wraps by 256, keeping the key in 0..255.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys. After each character, its key is
                // rotated right by 3 within 8 bits and mixed with the decoded character, so every
                // output depends on the ones before it.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    }
                    else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                stringCache[slot] = String(chars).intern()
            }
            return stringCache[slot]!!
        }
    }
}
