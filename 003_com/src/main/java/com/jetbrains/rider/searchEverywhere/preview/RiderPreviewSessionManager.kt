/*
 * Hands out one preview session per client project session, created lazily while a Search
 * Everywhere popup is open for that client. getOrCreatePreviewSession takes the lock, finds the
 * client's popup and derives a lifetime nested in it. If that lifetime is still alive, it creates
 * the session through bracketIfAlive, whose termination half later clears the cached session and
 * removes the client's entry from the shared preview ranges model. The cached session and the
 * model entry are reset together under the same lock, so a call after that termination builds a
 * fresh session.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.codeWithMe.assertClientIdConsistency
import com.intellij.ide.actions.SearchEverywhereAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.ide.model.PreviewRangesModel
import com.jetbrains.rd.ide.model.RdPreviewSession
import com.jetbrains.rd.ide.model.previewRangesModel
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rider.projectView.solution

class RiderPreviewSessionManager(val session: ClientProjectSession) {
  companion object {
    @JvmStatic
    fun getInstance(session: ClientProjectSession): RiderPreviewSessionManager {
      return session.service()
    }

    /**
     * Runs under the caller's lock; reuses the client's RdPreviewSession already in the model if
     * there is one, otherwise adds a new one keyed by client id.
     */
    private fun RiderPreviewSessionManager.createPreviewSession(popupLifetime: Lifetime): FrontendSearchEverywherePreviewSession {
      // This short-lived definition only bounds the background-thread permission; the finally
      // block terminates it whether setup returns or throws, so the permission never outlasts
      // setup.
      val definition = LifetimeDefinition()
      try {
        val lifetime = definition.lifetime
        // Let the protocol be used from a background thread while the session is being set up
        session.project.frontendProjectSession.appSession.protocol.scheduler.asRdDispatcher
          .allowBackgroundThreadAndSuppressPumping(lifetime)
        val previewSessions = previewRangesModel.previewSessions
        val rdSession = previewSessions.getOrPut(session.clientId.value) { RdPreviewSession() }
        // The session lives as long as the popup, not as long as this setup.
        val previewSession = FrontendSearchEverywherePreviewSession(popupLifetime, rdSession)
        // Caching here is what makes later getOrCreatePreviewSession calls return this same
        // session until the popup lifetime ends.
        myActiveSession = previewSession
        return previewSession
      }
      finally {
        definition.terminate()
      }
    }

    /**
     * Runs as the termination action of the popup lifetime bracket, so it takes the lock itself
     * rather than relying on a caller.
     */
    private fun RiderPreviewSessionManager.clearActiveSession() {
      synchronized(myLock) {
        myActiveSession = null
        previewRangesModel.previewSessions.remove(session.clientId.value)
      }
    }
  }

  private var myActiveSession: FrontendSearchEverywherePreviewSession? = null
  private val myLock = Any()

  private val previewRangesModel: PreviewRangesModel
    get() = session.project.solution.previewRangesModel

  fun getOrCreatePreviewSession(): FrontendSearchEverywherePreviewSession? {
    synchronized(myLock) {
      if (myActiveSession == null) {
        session.clientId.assertClientIdConsistency("Inconsistent preview ")
        // With no popup registered for this client there is nothing to preview, so null is
        // returned and nothing is cached.
        val popup = session.project.getUserData(SearchEverywhereAction.SEARCH_EVERYWHERE_POPUP)?.get(session.clientId) ?: return null
        val popupLifetime = popup.defineNestedLifetime().lifetime
        // bracketIfAlive runs creation only while the popup lifetime is alive and registers
        // clearActiveSession for its termination; an already ended lifetime yields null.
        return popupLifetime.bracketIfAlive({
          createPreviewSession(popupLifetime)
        }, {
          clearActiveSession()
        })
      }
      return myActiveSession
    }
  }
}
