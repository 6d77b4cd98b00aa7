package com.jetbrains.dpa.monitoring

import com.intellij.execution.process.OSProcessHandler
import com.jetbrains.dpa.monitoring.sessions.MemoryProfilingSession
import com.jetbrains.dpa.monitoring.sessions.PerformanceProfilingSession
import com.jetbrains.rd.util.reactive.Property
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.dpa.monitoring.sessions.BaseChartData
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.dpa.monitoring.sessions.CounterSession
import com.jetbrains.dpa.monitoring.view.CounterPanel
import com.jetbrains.dpa.monitoring.view.CounterTable
import com.jetbrains.dpa.monitoring.view.ProcessDashboardPanel
import com.jetbrains.dpa.monitoring.view.CpuXYLineChart
import com.jetbrains.dpa.monitoring.view.applyNativeDatasetsAndOverlays
import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rider.model.AllocationKind
import com.jetbrains.rider.model.CollectorSessionStopReason
import com.jetbrains.rider.model.ExceptionEvent
import com.jetbrains.rider.model.GcEvent
import com.jetbrains.rider.model.GcEventType
import com.jetbrains.rider.model.HeapAllocation
import com.jetbrains.rider.model.HeapStat
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.ProtocolDotNetSession
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.jetbrains.concurrency.AsyncPromise
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.SwingUtilities

class MonitoringRulesTest {
  @TempDir lateinit var folder: File

  private fun chartSession(lifetime: LifetimeDefinition, protocolSession: ProtocolDotNetSession) =
    ChartSession(lifetime, 1, OptProperty(false), CoroutineScope(Dispatchers.Default),
                 AsyncPromise<ProtocolDotNetSession>().apply { setResult(protocolSession) })

  private fun sample(second: Long, qpc: ULong) = BaseChartData(second, qpc, 0.0, 100UL, 0UL)

  @Test
  fun `heap sizes add up across runtime instances, and allocations before a heap stat are dropped`() {
    val lifetime = LifetimeDefinition()
    val protocolSession = ProtocolDotNetSession(false)
    val session = chartSession(lifetime, protocolSession)
    session.handleNativeCounters(sample(100, 1000UL))
    session.handleNativeCounters(sample(101, 2000UL))

    protocolSession.onHeapStat.fire(HeapStat(1u, 1500UL, 10UL, 20UL, 30UL, 40UL, 5UL))
    protocolSession.onHeapStat.fire(HeapStat(2u, 1500UL, 1UL, 2UL, 3UL, 4UL, 0UL))
    protocolSession.onHeapAllocation.fire(HeapAllocation(1u, 1600UL, AllocationKind.Soh, 7UL))
    protocolSession.onHeapAllocation.fire(HeapAllocation(1u, 1400UL, AllocationKind.Loh, 1000UL))

    val heap = session.getChartData(1).heapChartData!!
    assertEquals(listOf(18UL, 22UL, 33UL, 44UL, 5UL), listOf(heap.gen0, heap.gen1, heap.gen2, heap.loh, heap.poh))
    assertNull(session.getChartData(0).heapChartData)

    protocolSession.stopReason.set(CollectorSessionStopReason.Profiler)
    assertNull(session.getChartData(1).heapChartData)
    lifetime.terminate()
  }

  @Test
  fun `exceptions count on the sample before them, GC events stay in time order, and old samples leave`() {
    val lifetime = LifetimeDefinition()
    val session = chartSession(lifetime, ProtocolDotNetSession(false))
    session.onException(ExceptionEvent(50UL, 3UL))
    session.handleNativeCounters(sample(100, 1000UL))
    session.handleNativeCounters(sample(101, 2000UL))
    session.onException(ExceptionEvent(1999UL, 2UL))
    session.onException(ExceptionEvent(500UL, 4UL))
    assertEquals(listOf(2UL, 0UL), session.cachedData.map { it.exceptionCount })

    for (ts in listOf(1100UL, 1300UL, 1200UL, 1300UL)) session.handleGcEvent(GcEvent(ts, GcEventType.GcStart))
    assertEquals(listOf(1100UL, 1200UL, 1300UL, 1300UL), session.gcData.map { it.qpcTimeStamp })

    session.handleNativeCounters(sample(161, 3000UL))
    assertEquals(listOf(101L, 161L), session.cachedData.map { it.timeStamp })
    assertEquals(emptyList<ULong>(), session.gcData.map { it.qpcTimeStamp })
    lifetime.terminate()
  }

  @Test
  fun `the start mode decides which sessions may collect`() {
    val project = ProjectManager.open(folder)
    val model = project.solution.monitoringToolModel
    val pid = ProcessHandle.current().pid().toInt()
    val process = ProcessBuilder("sleep", "30").start()
    try {
      fun allowed(mode: MonitoringStartMode?, sessionMode: Session.Mode): Boolean? {
        mode?.let { SwingUtilities.invokeAndWait { model.startMode.set(it) } }
        val lifetime = LifetimeDefinition()
        val session = Session(project, OSProcessHandler(process, "sleep"), AsyncPromise(), pid, sessionMode, lifetime, CoroutineScope(Dispatchers.Default))
        return session.isAllowedToStart.valueOrNull.also { lifetime.terminate() }
      }
      assertEquals(false, allowed(null, Session.Mode.Debug))
      assertEquals(false, allowed(MonitoringStartMode.OnDebug, Session.Mode.Run))
      assertEquals(true, allowed(MonitoringStartMode.OnDebug, Session.Mode.Debug))
      assertEquals(false, allowed(MonitoringStartMode.Disabled, Session.Mode.Debug))
    } finally {
      process.destroyForcibly()
    }
  }

  @Test
  fun `charts replace a point on update, counters keep one row per name and tags, and a panel bound again shows the new session's counters, the dashboard only the latest process info`() {
    var cpu = 10.0
    val chart = CpuXYLineChart().applyNativeDatasetsAndOverlays { null }
    chart.update(ChartData(100, 1UL, cpu, 0UL, null, 0UL), isUpdate = false)
    cpu = 30.0
    chart.update(ChartData(100, 1UL, cpu, 0UL, null, 0UL), isUpdate = true)
    chart.update(ChartData(101, 2UL, 5.0, 0UL, null, 0UL), isUpdate = true)
    assertEquals(listOf(100L to 30.0), chart.getDataset("CPU").data.map { it.x to it.y })

    val table = CounterTable()
    table.addOrUpdate("gc-count", "gen0", 1.0)
    table.addOrUpdate("gc-count", null, 2.0)
    table.addOrUpdate("gc-count", "gen0", 3.0)
    assertEquals(2, table.rowCount)
    assertEquals("gc-count(gen0)", table.getValueAt(0, 0))
    assertEquals(3.0, table.getValueAt(0, 1))

    val panel = CounterPanel()
    val first = LifetimeDefinition()
    panel.bind(CounterSession(first, AsyncPromise(), 1), first)
    first.terminate()
    val second = CounterSession(LifetimeDefinition(), AsyncPromise(), 2)
    second.countersTable["GC"] = mutableMapOf("gc-count" to CounterSession.CounterValueWithTags(1.0, null))
    panel.bind(second, LifetimeDefinition())
    fun tables(c: java.awt.Component): Int = (if (c is CounterTable) 1 else 0) + ((c as? java.awt.Container)?.components?.sumOf { tables(it) } ?: 0)
    assertEquals(1, tables(panel))

    val dashboard = ProcessDashboardPanel()
    val info = ProcessInfo.create(ProcessHandle.current().pid().toInt())!!
    dashboard.setProcessInfo(info)
    dashboard.setProcessInfo(info)
    assertEquals(1, dashboard.components.size)
  }

  @Test
  fun `profiling starts only on the UI thread, and stopping needs a started profiling`() {
    val project = ProjectManager.open(folder)
    val lifetime = LifetimeDefinition()
    val memory = MemoryProfilingSession(lifetime, project, 1, "app")
    assertThrows(IllegalStateException::class.java) { memory.start() }
    assertFalse(memory.isUnderProfiling())

    val performance = PerformanceProfilingSession(lifetime, project, 1, "app", Property(Session.ApplicationKind.NetCore))
    assertThrows(AssertionError::class.java) { performance.stop() }
    lifetime.terminate()
  }
}
