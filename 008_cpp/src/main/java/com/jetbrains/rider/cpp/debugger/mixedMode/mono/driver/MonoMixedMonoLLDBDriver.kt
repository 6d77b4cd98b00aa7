/*
 * Adapts the LLDB driver for mixed-mode Mono debugging: most data queries run inside
 * withSuspendedForLLDBBackendQueryProcess, and most stepping runs inside
 * withSuspendedProcessWaitForProcessResumed. The threads, frames, variables, registers, evaluated
 * values and children that come back are saved into driverSupport.refresher, so later getData
 * calls can be answered from its cache. The cache is reset when the target starts running, except
 * during a resume that driverSupport marks as technical. Stop handlers first let driverSupport
 * save a return value. Interrupts stop the whole process and then let only the Mono debugger
 * service threads run again.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver

import com.intellij.xdebugger.impl.mixedmode.getLowLevelProcessOrThrow
import com.intellij.xdebugger.impl.mixedmode.isMixedModeHighProcessReady
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerSourceFileHash
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.backend.LLValueData
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoNativeDebugProcess
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.monoDebugThreads
import java.nio.file.Path

class MonoMixedMonoLLDBDriver(handler: DebuggerDriver.Handler, starter: LLDBDriverConfiguration, architectureType: ArchitectureType, val injectedThreadAssemblyPath: Path) : LLDBDriver(handler, starter, architectureType) {
    /**
     * Casts the handler, so constructing this driver with a handler that is not a
     * MixedModeMonoNativeDebugProcess throws ClassCastException; the support object gets this
     * driver and is shared by every override below.
     */
    val driverSupport = MonoMixedModeLLDBDriverSupport(handler as MixedModeMonoNativeDebugProcess, this)

    override fun getThreads(): MutableList<LLThread> {
        // The wrapper returns a nullable result, so the !! after it throws NullPointerException if
        // no list comes back; each thread is saved to the refresher before the list is returned.
        return withSuspendedForLLDBBackendQueryProcess {
            val list = super.getThreads()
            list.forEach {
                driverSupport.refresher.saveThread(it)
            }
            list
        }!!
    }

    override fun getFrames(thread: LLThread, from: Int, count: Int): ResultList<LLFrame> {
        return withSuspendedForLLDBBackendQueryProcess {
            val list = super.getFrames(thread, from, count)
            list.list.forEach {
                driverSupport.refresher.saveFrame(it, thread)
            }
            list
        }!!
    }

    override fun getFrames(thread: LLThread, from: Int, count: Int, untilFirstLineWithCode: Boolean): ResultList<LLFrame> {
        return withSuspendedForLLDBBackendQueryProcess {
            val list = super.getFrames(thread, from, count, untilFirstLineWithCode)
            list.list.forEach {
                driverSupport.refresher.saveFrame(it, thread)
            }
            list
        }!!
    }

    /**
     * Besides saving the variables, the refresher loads their data here, which is what lets
     * getData later return cached data without a backend query.
     */
    override fun getFrameVariables(thread: LLThread, frame: LLFrame): FrameVariables {
        return withSuspendedForLLDBBackendQueryProcess {
            val frameVariables = super.getFrameVariables(thread, frame)
            driverSupport.refresher.saveFrameVariablesAndLoadData(thread, frame, frameVariables.variables)
            frameVariables
        }!!
    }

    override fun getData(value: LLValue): LLValueData {
        // A cache hit returns at once, skipping both the suspend wrapper and the refresh of the
        // value.
        val cachedData = driverSupport.refresher.tryGetCachedValueData(value)
        if (cachedData != null)
            return cachedData

        return withSuspendedForLLDBBackendQueryProcess {
            // The value is refreshed before the query because a cached LLValue may need to be
            // refreshed before LLDB can read it.
            super.getData(driverSupport.refreshValueIfNeeded(value))
        }!!
    }

    // Reads the data directly, without suspending the process or refreshing the value
    internal fun getDataNoSuspendAndRefresh(value: LLValue): LLValueData {
        return super.getData(value)
    }

    override fun getDescription(value: LLValue, maxLength: Int): String? {
        return withSuspendedForLLDBBackendQueryProcess {
            super.getDescription(driverSupport.refreshValueIfNeeded(value), maxLength)
        }
    }

    override fun getChildrenCount(value: LLValue): Int {
        return withSuspendedForLLDBBackendQueryProcess {
            super.getChildrenCount(driverSupport.refreshValueIfNeeded(value))
        }!!
    }

    override fun stepInto(thread: LLThread, forceStepIntoFramesWithNoDebugInfo: Boolean, stepByInstruction: Boolean) {
        withSuspendedProcessWaitForProcessResumed {
            super.stepInto(thread, forceStepIntoFramesWithNoDebugInfo, stepByInstruction)
        }
    }

    override fun stepInto(forceStepIntoFramesWithNoDebugInfo: Boolean, stepByInstruction: Boolean) {
        withSuspendedProcessWaitForProcessResumed {
            super.stepInto(forceStepIntoFramesWithNoDebugInfo, stepByInstruction)
        }
    }

    override fun stepOver(stepByInstruction: Boolean) {
        withSuspendedProcessWaitForProcessResumed {
            super.stepOver(stepByInstruction)
        }
    }

    override fun stepOut(stopInFramesWithNoDebugInfo: Boolean) {
        withSuspendedProcessWaitForProcessResumed {
            super.stepOut(stopInFramesWithNoDebugInfo)
        }
    }

    /**
     * Unlike the overridden interrupt below, this calls the base interrupt directly, then blocks
     * until driverSupport reports the process suspended, so it does not resume any service
     * threads.
     */
    fun interruptProcess(): Boolean {
        val res = super.interrupt()
        driverSupport.waitForProcessSuspended()
        return res
    }

    override fun resume(): Boolean {
        val res = super.resume()
        // Blocks until driverSupport sees the resume; the base result is returned unchanged.
        driverSupport.waitForProcessResumed()
        return res
    }

    override fun interrupt(): Boolean {
        // Stops every thread, then unfreezes only the Mono debugger service threads, so the
        // managed side can keep working while the process looks paused.
        val res = stopWholeProcess(false)
        resumeManagedDebuggerServiceThreadsSilent()
        return res
    }

    override fun handleException(stopPlace: StopPlace, exceptionAddress: Address, exceptionFile: String?, exceptionHash: DebuggerSourceFileHash?, exceptionLine: Int,
                                 description: String) {
        driverSupport.saveReturnValueIfNeeded(stopPlace)
        // When driverSupport swallows exceptions, the state is set to SUSPENDED directly and the
        // base handler is never called.
        if (driverSupport.swallowExceptionHandling) {
            setState(TargetState.SUSPENDED)
            return
        }

        super.handleException(stopPlace, exceptionAddress, exceptionFile, exceptionHash, exceptionLine, description)
    }

    override fun handleWatchpoint(stopPlace: StopPlace, watchpointNumber: Int) {
        driverSupport.saveReturnValueIfNeeded(stopPlace)
        super.handleWatchpoint(stopPlace, watchpointNumber)
    }

    override fun handleInterrupted(stopPlace: StopPlace) {
        driverSupport.saveReturnValueIfNeeded(stopPlace)
        super.handleInterrupted(stopPlace)
    }

    override fun handleSignal(stopPlace: StopPlace, signal: String, meaning: String) {
        driverSupport.saveReturnValueIfNeeded(stopPlace)
        super.handleSignal(stopPlace, signal, meaning)
    }

    override fun handleRunning() {
        // A technical resume only updates the state, keeping cached values valid and skipping the
        // base running handling; any other resume clears the cache first.
        if (driverSupport.technicalResumeRequested)
            setState(TargetState.RUNNING)
        else {
            driverSupport.refresher.resetCache()
            super.handleRunning()
        }
    }

    override fun stepOver(thread: LLThread, stepByInstruction: Boolean) {
        withSuspendedProcessWaitForProcessResumed {
            super.stepOver(thread, stepByInstruction)
        }
    }

    override fun stepOut(thread: LLThread, stopInFramesWithNoDebugInfo: Boolean) {
        withSuspendedProcessWaitForProcessResumed {
            super.stepOut(thread, stopInFramesWithNoDebugInfo)
        }
    }

    override fun handleBreakpoint(stopPlace: StopPlace, breakpointNumber: Int) {
        logger.info("Breakpoint hit: thread ${stopPlace.thread.tid}, ${stopPlace.frame}")
        super.handleBreakpoint(stopPlace, breakpointNumber)
    }

    override fun getArchitecture(): String? {
        return withSuspendedForLLDBBackendQueryProcess {
            super.getArchitecture()
        }
    }

    override fun evaluate(threadId: Long, frameIndex: Int, expression: String, language: DebuggerDriver.DebuggerLanguage?): LLValue {
        return withSuspendedForLLDBBackendQueryProcess {
            val evaluate = super.evaluate(threadId, frameIndex, expression, language)
            // Evaluated values are cached only once the managed (high-level) process is ready;
            // before that the plain LLDB result is returned.
            if (driverSupport.session.isMixedModeHighProcessReady()) {
                driverSupport.refresher.saveEvaluatedValueAndLoadData(threadId, expression, frameIndex, evaluate)
            }
            evaluate
        }!!
    }

    override fun getVariableChildren(value: LLValue, from: Int, count: Int): ResultList<LLValue> {
        return withSuspendedForLLDBBackendQueryProcess {
            val children = super.getVariableChildren(driverSupport.refreshValueIfNeeded(value), from, count)
            // Children are fetched through the refreshed value but stored under the original
            // value, the same key getData looks up later.
            driverSupport.refresher.saveValueMembers(value, children)
            children
        }!!
    }

    override fun getRegisters(thread: LLThread, frame: LLFrame, registerNames: MutableSet<String>): MutableList<LLValue> {
        return withSuspendedForLLDBBackendQueryProcess {
            val registers = super.getRegisters(thread, frame, registerNames)
            driverSupport.refresher.saveRegistersAndLoadData(thread, frame, registers)
            registers
        }!!
    }

    override fun runTo(path: String, line: Int) {
        // Passes false so the managed debugger service threads are not resumed around this call,
        // unlike the data queries.
        withSuspendedForLLDBBackendQueryProcess(false) {
            super.runTo(path, line)
        }
    }

    override fun runTo(address: Address) {
        withSuspendedForLLDBBackendQueryProcess(false) {
            super.runTo(address)
        }
    }

    override fun setState(state: TargetState) {
        // From NOT_READY the only allowed next state is RUNNING; for example, NOT_READY to
        // SUSPENDED fails here with IllegalStateException.
        check(!(this.state == TargetState.NOT_READY && state != TargetState.RUNNING)) { "We expect to start with \"Running\" state" }
        super.setState(state)
        // Runs after the base update, so driverSupport sees the state that was just set.
        driverSupport.stateChanged(state)
    }

    override fun jumpToLine(thread: LLThread, path: String, line: Int, canLeaveFunction: Boolean): StopPlace {
        return withSuspendedForLLDBBackendQueryProcess(false) {
            super.jumpToLine(thread, path, line, canLeaveFunction)
        }!!
    }

    override fun jumpToAddress(thread: LLThread, address: Address, canLeaveFunction: Boolean): StopPlace {
        return withSuspendedForLLDBBackendQueryProcess(false) {
            super.jumpToAddress(thread, address, canLeaveFunction)
        }!!
    }

    fun isProcessSuspended(): Boolean {
        // Reads the state machine's current state rather than the state field checked in setState.
        return (stateTransition.currentState == TargetState.SUSPENDED)
    }

    fun resumeManagedDebuggerServiceThreadsSilent(tids: List<Long> = listOf()) {
        // Does nothing until the managed process is ready, since the helper thread id comes from
        // the low-level process.
        if (!driverSupport.session.isMixedModeHighProcessReady()) return

        fun resumeAndWaitExcept(tids: List<Long>) {
            // Uses the base getThreads, so this list is not saved to the refresher and the query
            // is not wrapped in the suspend helper.
            val threads = super.getThreads()
            threads.forEach {
                // Threads without a tid are skipped, left neither frozen nor unfrozen.
                val tid = it.tid?.toLong() ?: return@forEach
                // A thread runs if its tid was requested, or if its name is in monoDebugThreads
                // and it is not the helper thread; for example, with tids = [42], thread 42 and
                // the named service threads run, while the helper thread and all others are
                // frozen.
                if (tid in tids || (it.name in monoDebugThreads && tid != (driverSupport.session.getLowLevelProcessOrThrow() as MixedModeMonoNativeDebugProcess).helperThreadNativeId)) {
                    unfreezeThread(it)
                } else {
                    freezeThread(it)
                }
            }
            resumeAndWaitSilent()
        }

        resumeAndWaitExcept(tids)
        // With tids = [7, 9] this logs "All threads except 7, 9 and debugger service threads are
        // stopped"; with an empty list the ids and "and" are omitted.
        logger.info("Process resumed. All threads except${if (tids.isNotEmpty()) " ${tids.joinToString()} and" else ""} debugger service threads are stopped")
    }

    /**
     * Forwards to withSuspendedProcessInternal with throwIfMixedModeNotReady set to false;
     * resumeDebuggerServiceThreads defaults to true and is false only for the runTo and jump
     * overrides.
     */
    private fun <R> withSuspendedForLLDBBackendQueryProcess(resumeDebuggerServiceThreads: Boolean = true, block: () -> R): R? = withSuspendedProcessInternal(resumeDebuggerServiceThreads, throwIfMixedModeNotReady = false, block)
}
