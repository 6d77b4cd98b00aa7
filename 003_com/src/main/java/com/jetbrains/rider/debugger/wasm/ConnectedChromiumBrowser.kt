/*
 * Tracks which pages of a remote browser are attached, under a lifetime nested inside the browser
 * hub's lifetime. Attaching records a page and schedules its removal when that lifetime ends.
 * Closing a page or the browser awaits the remote call before local state changes.
 */
package com.jetbrains.rider.debugger.wasm

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rider.debugger.wasm.browser.ChromiumDebuggableBrowser
import com.jetbrains.rider.model.RdBrowserInstance
import com.jetbrains.rider.model.RdConnectedPage
import com.jetbrains.rider.model.RdPageInfo

class ConnectedChromiumBrowser internal constructor(
  private val browser: RdBrowserInstance,
  val browserInfo: ChromiumDebuggableBrowser,
  private val browserHubLifetime: Lifetime
) {
  /**
   * Ended by the remote browser's termination signal, by closeBrowser, or by the hub lifetime
   * ending.
   */
  val lifetimeDef: LifetimeDefinition = browserHubLifetime.createNested()

  init {
    browser.onTermination.advise(browserHubLifetime) {
      lifetimeDef.terminate()
    }
  }

  private val connectedPagesCollection = ViewableList<RdConnectedPage>()

  val id: String get() = browser.browserId
  val availablePages: IMutableViewableList<RdPageInfo> get() = browser.availablePages
  val connectedPages: IViewableList<RdConnectedPage> get() = connectedPagesCollection
  val lifetime: Lifetime get() = lifetimeDef.lifetime

  suspend fun attachToPage(pageId: String): RdConnectedPage {
    val connectedPage = browser.attachToPage.startSuspending(pageId)
    // Each attach registers its own removal, so ending the lifetime clears every page added here.
    lifetime.onTermination { connectedPagesCollection.remove(connectedPage) }
    connectedPagesCollection.add(connectedPage)
    return connectedPage
  }

  suspend fun closePage(pageId: String) {
    // An unknown pageId makes no remote call; with duplicate ids only the first entry is closed
    // and removed.
    val connectedPage = connectedPagesCollection.firstOrNull { it.pageId == pageId }
    if (connectedPage != null) {
      browser.closePage.startSuspending(pageId)
      connectedPagesCollection.remove(connectedPage)
    }
  }

  suspend fun closeBrowser() {
    browser.closeBrowser.startSuspending(Unit)
    lifetimeDef.terminate()
  }
}
