/*
 * Builds, for one .NET stack frame, a map from variable to the members advised for pinning to the
 * top, and exposes it through two deferreds. populateMap collects the frame values and the fields
 * and properties of `this`. It asks the debugger worker which of them have a presentation that can
 * be improved, and completes that set first. It then asks the provider to rank member names and
 * the adviser to choose members, and only after that completes the map. Readers suspend on the
 * deferreds, while the map property and removeMemberFromMap expect the map to be complete already.
 */
package com.jetbrains.rider.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.util.ExceptionUtilRt
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.evaluation.DebugEvalAdviceProvider
import com.jetbrains.rider.debugger.evaluation.DebugEvalAdviceProvider.DebugInfo
import com.jetbrains.rider.debugger.evaluation.DebugEvalAdviceProvider.VariableDescriptor
import com.jetbrains.rider.debugger.evaluation.PinToTopAdviser
import com.jetbrains.rider.debugger.evaluation.toDebugInfo
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.model.debuggerWorker.CanNotImprovePresentationDumpValueResult
import com.jetbrains.rider.model.debuggerWorker.ComputeChildrenArg
import com.jetbrains.rider.model.debuggerWorker.DumpValueArg
import com.jetbrains.rider.model.debuggerWorker.ObjectProxy
import com.jetbrains.rider.model.debuggerWorker.SuccessDumpValueResult
import com.jetbrains.rider.model.debuggerWorker.ValueModelBaseId
import com.jetbrains.rider.model.debuggerWorker.ValueOriginKind
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

/**
 * Trace calls below are wrapped in isTraceEnabled so the message strings are only built when
 * tracing is on.
 */
private val logger = Logger.getInstance(DotNetStackFramePinToTopAdviceMapProviderImpl::class.java)

/**
 * The stack frame supplies the values, the stack trace and the worker context; the session and
 * lifetime are handed to the adviser, and the provider ranks the members.
 */
class DotNetStackFramePinToTopAdviceMapProviderImpl(private val pinToTopProvider: DebugEvalAdviceProvider,
                                                    private val stackFrame: DotNetStackFrame,
                                                    private val session: XDebugSession,
                                                    private val lifetime: Lifetime)
  : IDotNetStackFramePinToTopAdviceMapProvider {

  // Completed once, at the end of populateMapInternal; the map is mutable so removeMemberFromMap
  // can replace entries in place.
  private val myPreCalculatedPinToTopInfoMapDeferred: CompletableDeferred<MutableMap<VariableDescriptor, AdvisedPinnedItemsInfo>> =
    CompletableDeferred()
  // Completed before ranking starts, so membership queries don't have to wait for the whole map.
  private val variablesWithPresentationToImproveDeferred: CompletableDeferred<Set<VariableDescriptor>> = CompletableDeferred()

  override suspend fun isInfoAboutMemberMayBeAvailable(memberName: String): Boolean {
    // Any Throwable from await, whether a failed population or cancellation, is turned into false
    // rather than propagated.
    val variablesWithPresentationToImprove = try {
      variablesWithPresentationToImproveDeferred.await()
    }
    catch (t: Throwable) {
      if (logger.isTraceEnabled) logger.trace("Exception on trying to access pre-calculated debugger info. Exiting")
      return false
    }
    val hasBeenFound = variablesWithPresentationToImprove.contains(
      VariableDescriptor(memberName))
    if (logger.isTraceEnabled) logger.trace("${if (hasBeenFound) "Available" else "Not Available"} pin to top information about $memberName member")
    return hasBeenFound
  }

  // Requires a completed map, an existing entry and at least one item with that name; otherwise
  // error throws IllegalStateException. removeIf drops every matching item, and the entry is
  // replaced with a new AdvisedPinnedItemsInfo.
  override fun removeMemberFromMap(descriptor: VariableDescriptor, memberName: String) {
    if (!mapIsReady()) error("Map should be ready")
    val map = myPreCalculatedPinToTopInfoMapDeferred.getCompleted()

    val membersInfo = map[descriptor] ?: error("Couldn't find entry for $descriptor")
    val mutableItems = membersInfo.items.toMutableList()
    if (!mutableItems.removeIf { it.memberName == memberName }) error("Couldn't find member with name \"$memberName\"")
    map[descriptor] = AdvisedPinnedItemsInfo(mutableItems)
  }

  override fun mapIsReady() = myPreCalculatedPinToTopInfoMapDeferred.isCompleted

  // getCompleted throws IllegalStateException before completion and rethrows the stored exception
  // if population failed.
  override val map: Map<VariableDescriptor, AdvisedPinnedItemsInfo>
    get() = myPreCalculatedPinToTopInfoMapDeferred.getCompleted()

  // Suspends until population finishes and rethrows its failure, if any.
  override suspend fun getMapAsync(): Map<VariableDescriptor, AdvisedPinnedItemsInfo> {
    return myPreCalculatedPinToTopInfoMapDeferred.await()
  }

  @RequiresEdt
  suspend fun populateMap(children: List<ObjectProxy>) {
    if (logger.isTraceEnabled) logger.trace("Start populating pin to top advice map")
    try {
      populateMapInternal(pinToTopProvider, children)
    }
    catch (e: Throwable) {
      // Cancellation is rethrown with the current stack added as suppressed, and both deferreds
      // are left as they are.
      if (e is ProcessCanceledException || e is CancellationException) throw ExceptionUtilRt.addRethrownStackAsSuppressed(e)
      logger.error("Exception on pin to top advise map populating", e)
      // The set may already be complete when a later step fails, for example during ranking, so
      // only deferreds that are still pending are failed.
      if (!variablesWithPresentationToImproveDeferred.isCompleted) variablesWithPresentationToImproveDeferred.completeExceptionally(e)
      if (!myPreCalculatedPinToTopInfoMapDeferred.isCompleted) myPreCalculatedPinToTopInfoMapDeferred.completeExceptionally(e)
    }
  }

  @RequiresEdt
  private suspend fun populateMapInternal(pinToTopProvider: DebugEvalAdviceProvider,
                                          children: List<ObjectProxy>) {
    val stackFrameStackTrace: List<String> = getStackTraceAsFramesCollection()
    val stackFrameFrameValuesEnrichedWithFieldsAndProps = getFrameValuesEnrichedWithFieldsAndProps(children)
    val immediateDebugInfoPinToTopMap = buildDescriptorToMembersInfoMap(
      stackFrameFrameValuesEnrichedWithFieldsAndProps, stackFrameStackTrace)
    // Completed before the empty check so membership queries get an answer even when nothing can
    // be improved.
    variablesWithPresentationToImproveDeferred.complete(immediateDebugInfoPinToTopMap.keys.toSet())
    if (immediateDebugInfoPinToTopMap.isEmpty()) {
      if (logger.isTraceEnabled) logger.trace(
        "We couldn't pre-calculate pin to top info. Debugger says there's no member with a presentation to improve. Exiting.")
      // An empty map, rather than a failure, lets getMapAsync return normally.
      myPreCalculatedPinToTopInfoMapDeferred.complete(mutableMapOf())
      return
    }
    if (logger.isTraceEnabled) logger.trace(
      "Have successfully built pin variable to members map (${immediateDebugInfoPinToTopMap.size} values for to improve presentation)")
    // This check only runs when JVM assertions are enabled.
    immediateDebugInfoPinToTopMap.values.onEach { assert(it.nodes.any()) { "Nodes can't be empty" } }

    val valuesToFind = immediateDebugInfoPinToTopMap.values.toList()
    // The result must contain every key of the immediate map, or buildAdvisedPinnedItemsMap
    // throws.
    val valuesMembersSortedByPriority = pinToTopProvider.getItems(
      session.project,
      stackFrameStackTrace,
      valuesToFind.filterNodesByPrefix()
    )

    if (logger.isTraceEnabled)logger.trace("Have sorted members by priority")

    val advisedPinnedItemsMap = buildAdvisedPinnedItemsMap(immediateDebugInfoPinToTopMap, valuesMembersSortedByPriority)

    myPreCalculatedPinToTopInfoMapDeferred.complete(advisedPinnedItemsMap)
    if (logger.isTraceEnabled) logger.trace("Have successfully built pin to top info map")
  }

  @RequiresEdt
  private suspend fun getFrameValuesEnrichedWithFieldsAndProps(frameValues: List<ObjectProxy>): List<ObjectProxy> {
    // Only the first value whose origin is This is expanded; with none, the input list is returned
    // unchanged.
    val thisProxy = frameValues.firstOrNull{
      it.valueOriginKind == ValueOriginKind.This
    } ?: return frameValues
    val settings = DotNetDebuggerSettings.getInstance()
    // For example, frame values [this, x], where this has field f and property p, become [this, x,
    // f, p]; other child kinds and non-ObjectProxy children are skipped.
    return thisProxy.computeChildren.startSuspending(ComputeChildrenArg(settings.allowImplicitTargetInvoke)).let {values ->
      frameValues.toMutableList().also {
        for (value in values) {
          if (value is ObjectProxy
              && (value.valueOriginKind == ValueOriginKind.Field
                  || value.valueOriginKind == ValueOriginKind.Property)) it.add(value)
        }
      }
    }
  }

  @RequiresEdt
  private suspend fun buildDescriptorToMembersInfoMap(values: List<ObjectProxy>,
                                                      stackTrace: List<String>
  ) : Map<VariableDescriptor, DebugInfo> {
    val map = mutableMapOf<VariableDescriptor, DebugInfo>()

    // One worker round trip per value, run in sequence; only SuccessDumpValueResult adds an entry,
    // and every other result is dropped.
    values.forEach { value ->
      val name = value.name
      val dotNetVariable = stackFrame.context.dumpValueIfCanImprovePresentation
        .startSuspending(DumpValueArg(ValueModelBaseId(value.id)))
      val descriptor = VariableDescriptor(name)
      when (dotNetVariable) {
        is SuccessDumpValueResult -> {
          map[descriptor] = dotNetVariable.toDebugInfo(stackTrace, descriptor)
          if (logger.isTraceEnabled) {
            logger.trace("\"$name\" members successfully obtained.")
          }
        }

        is CanNotImprovePresentationDumpValueResult -> {
          if (logger.isTraceEnabled) {
            logger.trace("According to debugger a presentation of \"$name\" can not be improved.")
          }
        }

        else -> {
        }
      }
    }
    return map
  }

  private fun buildAdvisedPinnedItemsMap(pinToTopNodesMap: Map<VariableDescriptor, DebugInfo>,
                                         valuesMembersSortedByPriority: Map<VariableDescriptor, List<String>>
  ) : MutableMap<VariableDescriptor, AdvisedPinnedItemsInfo>{
    // One adviser is shared by all entries.
    val pinToTopAdviser = PinToTopAdviser(session,
        lifetime)
    val advisedPinnedItemsMap = mutableMapOf<VariableDescriptor, AdvisedPinnedItemsInfo>()
    pinToTopNodesMap.entries.forEach {
      // A missing key throws here; populateMap then fails only the map deferred, because the set
      // was completed earlier.
      val stringsToFind = valuesMembersSortedByPriority[it.key] ?: error("Can't find \"${it.key}\" as a key of sorted members map")
      pinToTopAdviser.findMembersToPinToTop(it.value, stringsToFind)
      val membersToPinToTopState = pinToTopAdviser.findMembersToPinToTop(it.value, stringsToFind)
      // Only the additional members found by the adviser are kept for each variable.
      advisedPinnedItemsMap[it.key] =
        AdvisedPinnedItemsInfo(membersToPinToTopState.additionalPinToTopMembers)
    }
    return advisedPinnedItemsMap
  }

  // Drops nodes whose key is a strict prefix of another node's key
  private fun List<DebugInfo>.filterNodesByPrefix(): List<DebugInfo> {
    return this.map {
      val keys = it.nodes.map {node -> node.key }
      // For example, with keys "a", "a.b" and "ab", "a" is dropped because both others start with
      // it, while "a.b" and "ab" stay; a node never removes itself.
      it.withNodes(it.nodes.filter { nodeA ->
        keys.none { nodeB -> nodeB != nodeA.key && nodeB.startsWith(nodeA.key) }
      })
    }
  }

  private suspend fun getStackTraceAsFramesCollection(): List<String> {
    val stackTrace = stackFrame.stack.getStackTrace()
    // Newline-separated frames with blank lines dropped, so "A\nB\n" becomes [A, B].
    return stackTrace.split('\n').filter { it.isNotEmpty() }
  }

}
