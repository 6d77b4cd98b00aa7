/*
 * Presents a debugger collection as a read-only Swing table, loading the row count and cell text
 * lazily over rd calls. create fetches the presentation proxy and column names, then the first row
 * count. getValueAt returns cached text or an in-progress placeholder, queuing missing cells into
 * a shared buffer that one UI coroutine drains; each result is cached and fires a single-cell
 * update. findNext walks cells from a coordinate, fetching uncached cells in batches of up to 100
 * until one contains the query. requestMoreData re-reads the row count while it is marked
 * incomplete.
 */
package com.jetbrains.rider.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.debuggerWorker.CollectionPresentationProxy
import com.jetbrains.rider.model.debuggerWorker.GetCellsArgument
import com.jetbrains.rider.model.debuggerWorker.GetCollectionPresentationArg
import com.jetbrains.rider.model.debuggerWorker.GetDebuggerCollectionCellArg
import com.jetbrains.rider.model.debuggerWorker.ObjectProxy
import javax.swing.event.TableModelEvent
import javax.swing.table.AbstractTableModel

class RdAsyncTableModel(val lifetime: Lifetime, val cols: List<String>, val table: CollectionPresentationProxy) : AbstractTableModel() {
    companion object {
        /**
         * Suspends through three remote calls in order, so the returned model already knows its
         * columns and an initial row count.
         */
        suspend fun create(lifetime: Lifetime, objectProxy: ObjectProxy, frameId: Int): RdAsyncTableModel {
            val getCollectionArg = GetCollectionPresentationArg(frameId)
            val proxy = objectProxy.getCollectionPresentation.startSuspending(getCollectionArg)
            val columns = proxy.getColumns.startSuspending(Unit).map { it.name }
            return RdAsyncTableModel(lifetime, columns, proxy).apply { refreshRowCount() }
        }
    }

    private var rowCount: Int = 0

    private suspend fun refreshRowCount() {
        val count = table.getRowCount.startSuspending(Unit)
        rowCount = count.rowCount
        // The count may be partial; INCOMPLETE lets requestMoreData or findNext ask again later.
        rowCountState = if (count.isComplete) RowCountState.COMPLETE else RowCountState.INCOMPLETE
    }

    private enum class RowCountState {
        INCOMPLETE, COMPLETE, FETCHING
    }

    private var rowCountState = RowCountState.INCOMPLETE

    /**
     * width is the column count; because it takes part in equality, every cache key is built with
     * bound(cols.size), or lookups would miss.
     */
    data class Coord(var row: Int, var col: Int, var width: Int? = null) {
        constructor(arg: GetDebuggerCollectionCellArg) : this(arg.row, arg.column)
        fun bound(w: Int): Coord = copy(width = w)
        fun toGetCellArg() = GetDebuggerCollectionCellArg(col, row)
        /**
         * Steps one column in direction dir, wrapping across rows: with width 3, (1,2) forward
         * gives (2,0), (1,0) backward gives (0,2), and (0,0) backward gives null. Forward steps
         * have no upper row limit; callers check the row count.
         */
        fun next(dir: Int): Coord? {
            if (width == null || width == 0)
                return null
            return copy().apply {
                col += dir
                if (col >= width!!) {
                    col = 0
                    row += 1
                } else if (col < 0) {
                    col = width!! - 1
                    row -= 1
                    if (row < 0) return null
                }
            }
        }
    }

    /**
     * Holds either the fetched String or an InProgress placeholder for a cell already requested.
     */
    private val cache: MutableMap<Coord, Any> = mutableMapOf()

    /**
     * Null when no fetch is running; otherwise fetchBufferedCells is active and new cell requests
     * are appended here.
     */
    private var buffer: MutableList<GetDebuggerCollectionCellArg>? = null

    private val logger = Logger.getInstance(RdAsyncTableModel::class.java)

    private class InProgress {
        override fun toString() = "..."
    }

    private fun applyCellResults(requests: List<GetDebuggerCollectionCellArg>, results: List<String>) {
        for ((request, result) in requests.zip(results)) {
            cache[Coord(request).bound(cols.size)] = result
            fireTableChanged(TableModelEvent(this, request.row, request.row, request.column, TableModelEvent.UPDATE))
        }
    }

    private suspend fun fetchBufferedCells() {
        do {
            // A fresh list is swapped in before suspending, so cells queued during the call go out
            // in the next round; ending with null lets the next getValueAt start a new fetch.
            val currentBuffer = buffer!!
            buffer = mutableListOf()
            val response = table.getCells.startSuspending(GetCellsArgument(currentBuffer))
            applyCellResults(currentBuffer, response.cellsData!!)
        } while (buffer!!.isNotEmpty())
        buffer = null
    }

    suspend fun findNext(
        coord: Coord?,
        query: String,
        dir: Int,
        progressIndicator: (Int) -> Unit = {}
    ): Coord? {
        // A null coord starts at (0,0) itself; otherwise the search starts one step past coord, so
        // repeated searches advance.
        var c = when {
            coord == null -> Coord(0, 0).bound(cols.size)
            else -> coord.bound(cols.size).next(dir) ?: return null
        }
        while (true) {
            while (true) {
                // Only cached strings are scanned here; a missing or InProgress cell leaves the
                // scan to fetch a batch.
                when (val cached = cache[c]) {
                    is String -> if (cached.contains(query)) {
                        return c
                    } else {
                        c = c.next(dir) ?: return null
                    }
                    else -> break
                }
            }
            if (rowCountState == RowCountState.COMPLETE && c.row >= rowCount)
                return null
            if (c.row > 5000)
                return null // Infinite loop guard
            progressIndicator(c.row)
            val sendBuffer = mutableListOf<GetDebuggerCollectionCellArg>()
            var nextCoord: Coord? = c
            while (sendBuffer.size < 100 && nextCoord != null) {
                val currentCoord = nextCoord
                nextCoord = nextCoord.next(dir)
                // Past the known rows the count is refreshed before deciding whether the walk has
                // reached the end.
                if (currentCoord.row >= rowCount) {
                    refreshRowCount()
                    if (rowCountState == RowCountState.COMPLETE && currentCoord.row >= rowCount)
                        break
                }
                // InProgress cells are requested again, since only a String counts as loaded.
                when (cache[currentCoord]) {
                    is String -> {
                    }
                    else -> {
                        sendBuffer.add(currentCoord.toGetCellArg())
                    }
                }
            }
            val response = table.getCells.startSuspending(GetCellsArgument(sendBuffer))
            applyCellResults(sendBuffer, response.cellsData!!)
        }
    }

    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any {
        val coord = Coord(rowIndex, columnIndex).bound(cols.size)
        // Cached values, including the placeholder, are returned at once so painting never waits
        // on the debugger.
        if (cache.contains(coord)) {
            return cache[coord]!!
        }
        logger.info("getValue at ($rowIndex, $columnIndex)")
        cache[coord] = InProgress()

        if (buffer != null) {
            buffer!!.add(coord.toGetCellArg())
        } else {
            buffer = mutableListOf(coord.toGetCellArg())
            lifetime.launchOnUi { fetchBufferedCells() }
        }
        return cache[coord]!!
    }

    fun requestMoreData() {
        if (rowCountState != RowCountState.INCOMPLETE) {
            return
        }
        // FETCHING blocks repeated launches until refreshRowCount sets COMPLETE or INCOMPLETE
        // again.
        rowCountState = RowCountState.FETCHING
        lifetime.launchOnUi {
            val previousRowCount = rowCount
            refreshRowCount()
            // The whole table is refreshed only when the count actually changed.
            if (rowCount != previousRowCount)
                fireTableDataChanged()
        }
    }

    override fun getRowCount(): Int = rowCount
    override fun getColumnCount(): Int = cols.size

    override fun getColumnName(column: Int): String = cols[column]
    override fun getColumnClass(columnIndex: Int): Class<*> = String::class.java
    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = false

}
