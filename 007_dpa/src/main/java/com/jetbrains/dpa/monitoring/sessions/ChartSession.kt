/*
 * Keeps a rolling window of about 60 seconds of samples for one process and merges .NET runtime
 * events into it for charting. A background coroutine samples CPU usage and private memory once a
 * second and emits them into uiFlow. handleNativeCounters receives them on the EDT, appends them
 * to cachedData, trims the window and fires each as a new point. Heap stats and allocations from
 * the protocol session are tracked per CLR instance in HeapData lists that stay index-aligned with
 * cachedData. They overwrite slots from a moving index onward and record the lowest changed index,
 * so a 100 ms loop in tryUpdate fires those points again as updates.
 */
package com.jetbrains.dpa.monitoring.sessions

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.dotCommon.ProcessInfoApi
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.threading.coroutines.lifetimedCoroutineScope
import com.jetbrains.rider.model.AllocationKind
import com.jetbrains.rider.model.CollectorSessionStopReason
import com.jetbrains.rider.model.ExceptionEvent
import com.jetbrains.rider.model.GcEvent
import com.jetbrains.rider.model.HeapAllocation
import com.jetbrains.rider.model.HeapStat
import com.jetbrains.rider.model.MessageCheckDelay
import com.jetbrains.rider.model.ProtocolDotNetSession
import java.time.ZonedDateTime
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.jetbrains.concurrency.AsyncPromise

class ChartSession(lifetime: Lifetime,
                   val pid : Int,
                   isAllowedToRun: IOptPropertyView<Boolean>,
                   coroutineScope: CoroutineScope,
                   protocolSessionPromise: AsyncPromise<ProtocolDotNetSession>) {

    /**
     * lastHeapStat is the baseline, and the two allocation fields add up allocations seen since
     * it. The cachedData list has one slot per outer sample, and null means no heap value.
     * currentUpdateIndex is the first slot that updates write into; it is -1 until the first
     * update.
     */
    private data class HeapData(val clrInstanceId: UShort, var lastHeapStat: HeapStat, val cachedData : MutableList<HeapChartData?>, var heapAllocationLoh: ULong, var heapAllocationSoh: ULong, var currentUpdateIndex : Int)
    companion object {
        private val logger = Logger.getInstance(ChartSession::class.java)
    }

    /**
     * The Boolean is true when an existing point changed and false when a point was appended.
     */
    val onChartEvent: ISignal<Pair<ChartData, Boolean>> = Signal()
    val hasDotNetMemoryData: IProperty<Boolean> = Property(false)

    val sessionStopReason: IProperty<CollectorSessionStopReason?> = Property(null)
    val onMessageCheckDelayEvent: ISignal<Unit> = Signal()

    val cachedData: MutableList<BaseChartData> = mutableListOf()
    val gcData = LinkedList<GcEvent>()
    val messageCheckDelayData = LinkedList<MessageCheckDelay>()

    private val clrInstancesHeapData = mutableListOf<HeapData>()
    /**
     * Lowest sample index changed since the last tryUpdate; null means nothing is pending.
     */
    private var raiseUpdateFromRequired: Int? = null

    var showCounterMemoryPanel = 0
    var showCounterCpuPanel = 0
    var collectCpuUsageAndPrivateMemoryViaSystemAPI = true
        private set
    /**
     * With no replay and DROP_OLDEST, tryEmit never suspends; when the EDT collector lags by more
     * than 60 samples, the oldest samples are lost.
     */
    internal val uiFlow = MutableSharedFlow<BaseChartData>(0, extraBufferCapacity = 60, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        // UNDISPATCHED subscribes to uiFlow before launch returns, so samples emitted right
        // afterwards are not dropped for lack of a subscriber. ModalityState.any lets samples
        // arrive while a modal dialog is open.
        coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement(), start = CoroutineStart.UNDISPATCHED) {
            lifetimedCoroutineScope(lifetime) {
                uiFlow.collect { handleNativeCounters(it) }
            }
        }

        // A false value clears the flag that the collector loop checks on each pass, so that loop
        // ends after its current delay. A true value starts a new collector.
        isAllowedToRun.advise(lifetime) {

            if (!it) {
                collectCpuUsageAndPrivateMemoryViaSystemAPI = false
                return@advise
            }

            collectCpuUsageAndPrivateMemoryViaSystemAPI = true

            coroutineScope.launch {
                lifetimedCoroutineScope(lifetime) {
                    collectCpuUsageAndPrivateMemory(pid)
                }
            }
        }

        protocolSessionPromise.onSuccess { protocolSession: ProtocolDotNetSession ->
            protocolSession.onMessageCheckDelay.advise(lifetime, ::onMessageCheckDelay)
            protocolSession.onHeapAllocation.advise(lifetime, ::onHeapAllocation)
            protocolSession.onHeapStat.advise(lifetime, ::onHeapStat)

            protocolSession.onGcEvent.advise(lifetime, ::handleGcEvent)
            protocolSession.onException.advise(lifetime, ::onException)

            // Once stopped, heap slots after each instance's last written slot become null, and
            // later heap stats and allocations are ignored.
            protocolSession.stopReason.advise(lifetime) { stopReason ->
                if (stopReason != null) {
                    logger.trace("DotNet session is finished")
                    sessionStopReason.set(stopReason)

                    // Finish HeapData
                    clrInstancesHeapData.forEach {
                        onFinishHeapData(it)
                    }
                }
            }

            // next() ends the previous attach lifetime, so at most one polling loop runs at a
            // time; detaching ends it at its next check.
            val isAttachedLifetimes = SequentialLifetimes(lifetime)
            protocolSession.isAttached.advise(lifetime) { isAttached ->
                if (isAttached) {
                    logger.trace("DotNet session bound")
                    val currentAttachLifetime = isAttachedLifetimes.next() 
                    coroutineScope.launch(Dispatchers.EDT)  {
                        try {
                            // Polling every 100 ms batches many heap changes into one round of
                            // update events.
                            while (currentAttachLifetime.isAlive) {
                                tryUpdate()
                                delay(100)
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            logger.warn(e)
                        }
                    }
                } else {
                    logger.trace("DotNet session unbound")
                    isAttachedLifetimes.terminateCurrent()
                }
            }
        }
    }

    /**
     * The index must be valid in cachedData, and every HeapData list has the same length. Heap
     * totals stay null only if every instance's slot is null. For example, instance A has loh 10
     * and instance B has loh 5, which gives loh 15.
     */
    fun getChartData(index: Int): ChartData {
        val baseChartData = cachedData[index]

        var heapChartData: HeapChartData? = null
        clrInstancesHeapData.forEach {
            val heap = it.cachedData[index]

            if (heapChartData == null) {
                // Sum into a separate object so the cached per-instance data stays untouched
                heapChartData = heap?.let { h -> HeapChartData(h.loh, h.poh, h.gen2, h.gen1, h.gen0) }
            } else {
                if (heap != null) {
                    heapChartData!!.loh += heap.loh
                    heapChartData!!.poh += heap.poh

                    heapChartData!!.gen0 += heap.gen0
                    heapChartData!!.gen1 += heap.gen1
                    heapChartData!!.gen2 += heap.gen2
                }
            }
        }

        return ChartData(baseChartData.timeStamp,
                         baseChartData.qpcTimeStamp,
                         baseChartData.cpuUsage,
                         baseChartData.totalMemory,
                         heapChartData,
                         baseChartData.exceptionCount)
    }

    private fun fireChartEvent(chartData: ChartData, isUpdate: Boolean) {
        onChartEvent.fire(Pair(chartData, isUpdate))
    }

    private fun fireChartEvent(index: Int, isUpdate: Boolean) {
        fireChartEvent(getChartData(index), isUpdate)
    }

    private fun isDotNetSessionStopped() : Boolean {
        return sessionStopReason.value != null
    }

    internal suspend fun collectCpuUsageAndPrivateMemory(pid: Int) {
        // Carries state between calls to getProcessCpuUsage, so each reading depends on the
        // previous one.
        val previousTimes = LongArray(2) { 0L }
        try {
            while (collectCpuUsageAndPrivateMemoryViaSystemAPI) {
                // Epoch seconds are used, which is what the 60-second trim in handleNativeCounters
                // compares.
                val timestamp = ZonedDateTime.now().toEpochSecond()
                val qpcTimestamp = ProcessInfoApi.qpcTimestamp.toULong()
                val totalMemory = ProcessInfoApi.getProcessPrivateMemory(pid)
                val cpuUsage = ProcessInfoApi.getProcessCpuUsage(pid, previousTimes)
                uiFlow.tryEmit(BaseChartData(timestamp, qpcTimestamp, cpuUsage, totalMemory.toULong(), 0u))
                delay(1000)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any failure other than cancellation is logged and ends sampling until isAllowedToRun
            // turns true again.
            logger.warn(e)
        }
    }

    internal fun onMessageCheckDelay(messageCheckDelay: MessageCheckDelay) {
        // Events that arrive before the first sample are dropped, because there is no window yet
        // to place them in.
        if (cachedData.size == 0) {
            return
        }
        messageCheckDelayData.add(messageCheckDelay)

        this@ChartSession.onMessageCheckDelayEvent.fire()
    }

    internal fun onException(exception: ExceptionEvent) {
        if (cachedData.size == 0) {
            return
        }
        // The count goes to the latest sample at or before the event. For samples at qpc 100, 200
        // and 300, an exception at 250 is added to the sample at 200. Events older than the first
        // sample are dropped.
        cachedData.findLast { it.qpcTimeStamp <= exception.qpcTimeStamp }?.let {
            it.exceptionCount += exception.count
        }
    }

    internal fun tryUpdate() {
        val indexStart = raiseUpdateFromRequired ?: return

        for (i in indexStart until cachedData.size) {
            fireChartEvent(i, true)
        }
        raiseUpdateFromRequired = null
    }

    private fun getHeapData(clrInstanceId: UShort): HeapData {
        var heapData = clrInstancesHeapData.find{ it.clrInstanceId == clrInstanceId }
        if (heapData == null) {
            // A new instance starts with a zeroed stat and a null slot for every existing sample,
            // so its list lines up with cachedData.
            heapData = HeapData(clrInstanceId, HeapStat(0u,0u,0u,0u,0u,0u,0u),
                                                List<HeapChartData?>(cachedData.size) { null }.toMutableList(), 0u, 0u, -1)
            clrInstancesHeapData.add(heapData)
        }

        return heapData
    }

    private fun updateHeapData(heapData: HeapData, qpcTimestamp: ULong) {
        if (cachedData.size == 0) {
            return
        }
        //Assumes that cpu counter messages are come first and then messages of dotnet memory counters
        if (heapData.currentUpdateIndex < 0) {
            heapData.currentUpdateIndex = 0
        }
        // This finds the first sample later than the event, capped at the last sample. For samples
        // at 100, 200 and 300 with the index at 0, an event at 150 stops at 1, and an event at 250
        // stops at 2. The index never moves backward.
        while (heapData.currentUpdateIndex  < cachedData.size - 1 && cachedData[heapData.currentUpdateIndex].qpcTimeStamp <= qpcTimestamp) {
            heapData.currentUpdateIndex ++
        }
        // Keeps the smallest pending index, so tryUpdate fires every slot changed by any instance.
        if (raiseUpdateFromRequired == null || raiseUpdateFromRequired!! > heapData.currentUpdateIndex) {
            raiseUpdateFromRequired = heapData.currentUpdateIndex
        }
        // Allocations since the last stat are added on top of it: LOH allocations to the LOH size
        // and SOH allocations to gen0.
        val currentHeapChartData = HeapChartData(heapData.lastHeapStat.lohSize + heapData.heapAllocationLoh, heapData.lastHeapStat.pohSize,
                                                 heapData.lastHeapStat.gen2Size, heapData.lastHeapStat.gen1Size, heapData.lastHeapStat.gen0Size + heapData.heapAllocationSoh)

        // Every later slot gets the same value, so newer samples carry the latest heap state until
        // they are overwritten.
        for (i in heapData.currentUpdateIndex until cachedData.size) {
            heapData.cachedData[i] = currentHeapChartData
        }
    }

    private fun onFinishHeapData(heapData: HeapData) {
        if (cachedData.size == 0) {
            return
        }
        // Moving one past the last written slot keeps that value and clears everything after it.
        // Trimming can push the index below -1, hence the clamp to 0. If the index was already at
        // the end, the clamp to size - 1 still clears the last slot.
        heapData.currentUpdateIndex++
        if (heapData.currentUpdateIndex < 0) {
            heapData.currentUpdateIndex = 0
        }
        if (heapData.currentUpdateIndex == cachedData.size) {
            heapData.currentUpdateIndex = cachedData.size - 1
        }

        for (i in heapData.currentUpdateIndex until cachedData.size) {
            heapData.cachedData[i] = null
        }

    }

    internal fun onHeapStat(heapStat: HeapStat) {

        if (isDotNetSessionStopped())
            return

        hasDotNetMemoryData.set(true)

        val heapData = getHeapData(heapStat.clrInstanceId)
        // A fresh stat already includes earlier allocations, so the running allocation totals
        // restart at zero.
        heapData.lastHeapStat = heapStat
        heapData.heapAllocationSoh = 0u
        heapData.heapAllocationLoh = 0u

        updateHeapData(heapData, heapStat.qpcTimestamp)
    }

    internal fun onHeapAllocation(heapAllocation: HeapAllocation) {

        if (isDotNetSessionStopped())
            return

        hasDotNetMemoryData.set(true)
        val heapData = getHeapData(heapAllocation.clrInstanceId)

        // Allocations older than the current stat are already counted in it.
        if (heapAllocation.qpcTimestamp < heapData.lastHeapStat.qpcTimestamp) {
            return
        }

        when (heapAllocation.kind) {
            AllocationKind.Loh -> heapData.heapAllocationLoh += heapAllocation.size
            AllocationKind.Soh -> heapData.heapAllocationSoh += heapAllocation.size
        }

        updateHeapData(heapData, heapAllocation.qpcTimestamp)
    }

    internal fun handleNativeCounters(chartData: BaseChartData) {
        cachedData.add(chartData)
        clrInstancesHeapData.forEach {
            // The new slot repeats the previous heap value so the line continues, or stays null
            // once the session has stopped.
            it.cachedData.add(if (isDotNetSessionStopped()) null else it.cachedData.lastOrNull())
        }

        // Drops samples more than 60 s older than the newest one; for a newest timestamp of 1000,
        // timestamps below 940 go. Decrementing currentUpdateIndex keeps it on the same sample,
        // even if it goes negative.
        while (cachedData[0].timeStamp < chartData.timeStamp - 60) {
            cachedData.removeFirst()
            clrInstancesHeapData.forEach {
                it.cachedData.removeFirst()
                it.currentUpdateIndex--
            }
        }

        val firstQpcTimeStamp = cachedData[0].qpcTimeStamp
        // GC and delay records older than the first sample in the window are discarded.
        while (messageCheckDelayData.isNotEmpty() && messageCheckDelayData.first.qpcTimestamp < firstQpcTimeStamp) {
            messageCheckDelayData.removeFirst()
        }

        while (gcData.isNotEmpty() && gcData.first.qpcTimeStamp < firstQpcTimeStamp) {
            gcData.removeFirst()
        }

        fireChartEvent(cachedData.size - 1, false)
    }

    /**
     * Keeps gcData sorted by qpc timestamp. For [10, 20, 30], a new 20 counts two trailing
     * elements that are >= 20 and is inserted at index 1, ahead of the equal entry. In-order
     * events take the fast append.
     */
    internal fun handleGcEvent(gcEvent: GcEvent) {
        hasDotNetMemoryData.set(true)
        if (gcData.isEmpty()) {
            gcData.add(gcEvent)
        } else {
            if (gcData.last.qpcTimeStamp < gcEvent.qpcTimeStamp) {
                gcData.add(gcEvent)
            } else {
                var idx = 0
                val iterator = gcData.descendingIterator()
                while (iterator.hasNext() && iterator.next().qpcTimeStamp >= gcEvent.qpcTimeStamp) {
                    idx++
                }
                gcData.add(gcData.size - idx, gcEvent)
            }
        }

    }
}
