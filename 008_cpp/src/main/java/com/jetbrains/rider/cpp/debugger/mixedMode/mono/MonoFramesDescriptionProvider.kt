/*
 * Finds Mono runtime descriptions for native stack frames and caches them by program counter so
 * each address is described only once. The top-level function first tries the cache and returns at
 * once if every frame is covered. Otherwise it picks how to evaluate: on the frame's own thread
 * when the top frame allows it, or on the helper thread using domain ids fetched from the managed
 * debug process. It then posts a driver command that suspends the target, checks the cache again,
 * computes the missing descriptions and merges them.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedModeLLDBDriverCommand
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.getFrameDescription
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.withSuspendedProcess
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.debugger.getMonoMixedModeExtension
import kotlin.time.measureTimedValue

private val LOG = logger<MonoFramesDescriptionProvider>()

/**
 * One shared instance, returned for every frame that isMayBeMonoJittedFrame rejects.
 */
private val nativeFrameDescription = MonoRuntimeFrameDescription("", true, false, false, false)

suspend fun getNativeFramesDescriptionsWithLoadingIfNeeded(
  mixedLowLevelProcess: MixedModeMonoNativeDebugProcess,
  nativeFrames: List<CidrStackFrame>
): Map<Int, MonoRuntimeFrameDescription> {
  val nativeFramesMap = nativeFrames.associate { it.frameIndex to it.frame }
  val framesProvider = mixedLowLevelProcess.nativeFrameDescriptionProvider

  val availableDescriptions = framesProvider.getAvailableDescriptions(nativeFramesMap)
  // An empty frame list also ends here, since both sizes are zero.
  if (availableDescriptions.size == nativeFrames.size) {
    LOG.info("All native frames have descriptions")
    return availableDescriptions
  }

  // Needs a frame with index 0, or getValue throws.
  val topFrame = nativeFramesMap.getValue(0)
  val topCidrFrame = nativeFrames.first()
  val nativeThreadId = checkNotNull(topCidrFrame.thread.tid) { "Not expected null as tid" }.toLong()
  val threadToEvaluateId: Long?
  val frameDomainIds = if (topFrame.lowLevelDebuggerCanEvaluate()) {
    threadToEvaluateId = nativeThreadId
    listOf()
  } else {
    threadToEvaluateId = null
    mixedLowLevelProcess.session.getDotnetDebugProcessOrThrow().getMonoMixedModeExtension().getFramesDomainIds(nativeThreadId)
  }

  val command = MonoMixedModeLLDBDriverCommand { driver ->
    driver.withSuspendedProcess {
      assert(driver.state == DebuggerDriver.TargetState.SUSPENDED)
      // Checked again while suspended, because another call can have filled the cache while this
      // command waited.
      val availableDescriptions = framesProvider.getAvailableDescriptions(nativeFramesMap)
      if (availableDescriptions.size == nativeFrames.size) {
        LOG.info("All native frames have descriptions")
        return@withSuspendedProcess availableDescriptions
      }

      // Used only for the logged count, since the calculation covers every frame.
      val framesWithoutDescriptions = nativeFramesMap.keys - availableDescriptions.keys
      LOG.info("Need to evaluate descriptions for frames:  ${nativeFramesMap.values.joinToString("\n")}")

      val calculationTimedValue = measureTimedValue {
        framesProvider.calculateDescriptions(driver, mixedLowLevelProcess, nativeFramesMap, frameDomainIds, threadToEvaluateId)
      }
      LOG.info(
        "Calculation of descriptions for ${framesWithoutDescriptions.size} frames took ${calculationTimedValue.duration}, " +
        "results: \n${calculationTimedValue.value.entries.joinToString("\n") { "${it.key} -> ${it.value}" }}")

      // On overlapping keys the calculated value wins, but it equals the cached one because
      // calculateDescriptions reads the cache first.
      availableDescriptions + calculationTimedValue.value
    }
  }

  return mixedLowLevelProcess.postMixedModeCommand(command)!!
}

fun MonoRuntimeFrameDescription.isJittedCode() = !isNative || isTrampoline

/**
 * For example, a trampoline counts as jitted code but not as jitted user code.
 */
fun MonoRuntimeFrameDescription.isJittedUserCode() = isJittedCode() && !isTrampoline && !isTransitionWrapper && !isRuntimeInvokeWrapper

fun getNativeFrameDescription(): MonoRuntimeFrameDescription = nativeFrameDescription

/**
 * Describes native frames through the Mono runtime, caching each description by code address so
 * that a frame is asked about once.
 */
class MonoFramesDescriptionProvider {
  /**
   * Shared across calls and threads, and entries are never removed.
   */
  private val descriptionsByAddress = java.util.concurrent.ConcurrentHashMap<Long, MonoRuntimeFrameDescription>()

  /**
   * The cached descriptions of the given frames, by frame index.
   */
  fun getAvailableDescriptions(nativeFrames: Map<Int, LLFrame>): Map<Int, MonoRuntimeFrameDescription> =
    nativeFrames.mapNotNull { (index, frame) -> descriptionsByAddress[frame.programCounter.unsignedLongValue]?.let { index to it } }.toMap()

  /**
   * Describes the frames not yet cached. Frames that cannot be jitted are native without asking.
   * The others are asked about on [threadToEvaluateId] when given, else on the helper thread in
   * the frame's domain from [frameDomainIds].
   */
  fun calculateDescriptions(
    driver: MonoMixedMonoLLDBDriver,
    process: MixedModeMonoNativeDebugProcess,
    nativeFrames: Map<Int, LLFrame>,
    frameDomainIds: List<Long>,
    threadToEvaluateId: Long?
  ): Map<Int, MonoRuntimeFrameDescription> {
    // Keeps the iteration order of nativeFrames.
    val result = LinkedHashMap<Int, MonoRuntimeFrameDescription>()
    for ((index, frame) in nativeFrames) {
      val address = frame.programCounter.unsignedLongValue
      // A cached address is reused without asking the runtime.
      val description = descriptionsByAddress[address] ?: if (!frame.isMayBeMonoJittedFrame()) {
        getNativeFrameDescription()
      }
      else {
        val evaluationThreadId = threadToEvaluateId ?: process.helperThreadNativeId
        // Domain ids are indexed by frame index, and getOrNull gives null when the list is
        // shorter. For example, with no thread, frame 3 uses frameDomainIds[3] on the helper
        // thread; with thread 42, it runs on 42 with no domain.
        val domainId = if (threadToEvaluateId == null) frameDomainIds.getOrNull(index) else null
        driver.getFrameDescription(evaluationThreadId, address, domainId)
      }
      // Native results are cached too, so later calls skip these frames.
      descriptionsByAddress[address] = description
      result[index] = description
    }
    return result
  }
}
