/*
 * Dispatches patch item versions and patch items to handlers from the FrontendRdPatchItemHandler
 * extension point, looked up by the runtime class of the version (key 1) or of the item (key 2).
 * Every handler call is wrapped so that a thrown exception is logged and the remaining entries
 * still run. It also rebases pending frontend requests around an incoming backend patch by soft
 * undo, perform and redo.
 */
package com.jetbrains.rdclient.patches

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.getOrLogException
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchItemVersion
import com.jetbrains.rd.platform.util.TwoKeyedExtensionCache
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchItemHandler
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestWithImmediateResult

@Service
class FrontendRdPatchHandlerRegistry {
  companion object {
    fun getInstance(): FrontendRdPatchHandlerRegistry = service()
  }

  private val itemHandlersCache = TwoKeyedExtensionCache(FrontendRdPatchItemHandler.EP)

  fun validate(versions: List<RdPatchItemVersion>, context: FrontendRdPatchHandlerContext): Boolean {
    // The result is false only when some handler returns false. A handler that throws is logged
    // and counted as passing, so [passes, throws] gives true. all stops at the first false.
    return versions.all { version ->
      runCatching {
        itemHandlersCache.getByKey1(version.javaClass).validate(version, context)
      }.getOrLogException(logger) ?: true
    }
  }

  fun update(versions: List<RdPatchItemVersion>, context: FrontendRdPatchHandlerContext) {
    versions.forEach { version ->
      runCatching {
        itemHandlersCache.getByKey1(version.javaClass).update(version, context)
      }.getOrLogException(logger)
    }
  }

  /**
   * Returns null when the lookup or the handler throws (after logging), as well as when the
   * handler itself returns null.
   */
  fun getActualVersion(version: RdPatchItemVersion, session: ClientAppSession): RdPatchItemVersion? {
    return runCatching {
      itemHandlersCache.getByKey1(version.javaClass).getActualVersion(version, session)
    }.getOrLogException(logger)
  }

  fun apply(items: List<RdPatchItem>, context: FrontendRdPatchHandlerContext) {
    // The rebase session sees the whole item list before any handler applies an item.
    context.rebaseSession.beforeApply(items)
    items.forEach { item ->
      runCatching {
        itemHandlersCache.getByKey2(item.javaClass).apply(item, context)
      }.getOrLogException(logger)
    }
  }

  fun updatePendingRequestsVersions(request: FrontendAsyncRequestWithImmediateResult, backendPatch: RdPatch, pendingRequests: Iterable<FrontendAsyncRequest>) {
    // The given request must head the queue. first() throws on an empty iterable.
    assert(pendingRequests.first() == request) { "first request must be $request" }
    val rebasedRequests = pendingRequests.filterIsInstance<FrontendAsyncRequestWithImmediateResult>().filter { it.conflictWith(backendPatch) }.toList()
    // Requests are undone newest-first, then redone oldest-first. For pending [R, A, B] with A and
    // B conflicting, this undoes B then A, performs R, then redoes A then B.
    rebasedRequests.reversed().forEach(FrontendAsyncRequestWithImmediateResult::softUndo)
    request.softPerform(backendPatch)
    rebasedRequests.filter { it != request }.forEach(FrontendAsyncRequestWithImmediateResult::softRedo)
  }
}
