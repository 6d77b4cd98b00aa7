/*
 * For each client session, connects a patch engine to that session's async request queue. The
 * engine receives sendPatch as its outgoing callback, so every patch it emits becomes an
 * apply-patch request submitted to the executor.
 */
package com.jetbrains.rdclient.patches

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.requests.PatchEngineHost
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdclient.requests.FrontendApplyPatchRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor

class FrontendPatchEngineHost(private val session: ClientAppSession) : LifetimedService(), PatchEngineHost {
  companion object {
    /**
     * Resolved as a service of the given session, so each ClientAppSession gets its own host,
     * engine and executor.
     */
    fun getInstance(session: ClientAppSession): FrontendPatchEngineHost = session.service()
  }

  override val engine: RdPatchEngine = RdPatchEngine(session, this::sendPatch)

  private val requestExecutor = FrontendAsyncRequestExecutor.getInstance(session)

  private fun sendPatch(patch: RdPatch) {
    // Patches are queued as requests rather than applied inline, so they run in the executor's
    // order.
    requestExecutor.submitRequest(FrontendApplyPatchRequest(patch,  session))
  }
}
