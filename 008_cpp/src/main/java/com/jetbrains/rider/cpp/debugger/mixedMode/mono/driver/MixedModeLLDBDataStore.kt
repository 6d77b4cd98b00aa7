package com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.backend.LLValueData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps what LLDB reported while the process was held suspended: threads, frames, values and
 * their data, so that the UI can read it without suspending the process again.
 *
 * Values are keyed by where they came from (thread, frame and name); a value handed out before
 * is refreshed to the latest one saved under the same origin.
 */
class MixedModeLLDBDataStore(private val driver: MonoMixedMonoLLDBDriver) {
  private data class Origin(val threadId: Long, val frameIndex: Int, val name: String)

  private val threads = ConcurrentHashMap<Long, LLThread>()
  private val frames = ConcurrentHashMap<Long, MutableMap<Int, LLFrame>>()
  private val origins = ConcurrentHashMap<LLValue, Origin>()
  private val latestValues = ConcurrentHashMap<Origin, LLValue>()
  private val members = ConcurrentHashMap<LLValue, List<LLValue>>()
  private val dataCache = ConcurrentHashMap<LLValue, LLValueData>()
  private val suspendCount = AtomicInteger()

  fun incrementSuspendCount() {
    suspendCount.incrementAndGet()
  }

  fun saveThread(thread: LLThread) {
    threads[thread.id] = thread
  }

  fun saveFrame(frame: LLFrame, thread: LLThread) {
    saveThread(thread)
    frames.getOrPut(thread.id) { ConcurrentHashMap() }[frame.index] = frame
  }

  fun saveFrameVariablesAndLoadData(thread: LLThread, frame: LLFrame, variables: List<LLValue>) {
    saveFrame(frame, thread)
    variables.forEach { saveValueAndLoadData(Origin(thread.id, frame.index, it.name), it) }
  }

  fun saveEvaluatedValueAndLoadData(threadId: Long, expression: String, frameIndex: Int, value: LLValue) {
    saveValueAndLoadData(Origin(threadId, frameIndex, expression), value)
  }

  fun saveRegistersAndLoadData(thread: LLThread, frame: LLFrame, registers: List<LLValue>) {
    saveFrame(frame, thread)
    registers.forEach { saveValueAndLoadData(Origin(thread.id, frame.index, "$" + it.name), it) }
  }

  fun saveValueMembers(value: LLValue, children: DebuggerDriver.ResultList<LLValue>) {
    members[value] = children.list
    val parent = origins[value] ?: return
    children.list.forEach { origins[it] = Origin(parent.threadId, parent.frameIndex, parent.name + "." + it.name) }
  }

  fun tryGetCachedValueData(value: LLValue): LLValueData? = dataCache[value]

  fun refreshValue(value: LLValue): LLValue = origins[value]?.let { latestValues[it] } ?: value

  fun resetCache() {
    dataCache.clear()
  }

  fun resetSavedLLData() {
    threads.clear()
    frames.clear()
    origins.clear()
    latestValues.clear()
    members.clear()
    dataCache.clear()
  }

  private fun saveValueAndLoadData(origin: Origin, value: LLValue) {
    origins[value] = origin
    latestValues[origin] = value
    dataCache[value] = driver.getDataNoSuspendAndRefresh(value)
  }
}
