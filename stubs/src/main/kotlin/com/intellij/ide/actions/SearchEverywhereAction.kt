// Stand-in for the platform's Search Everywhere action: the project keeps the open popup of each client under a key.
package com.intellij.ide.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Key

class SearchEverywhereAction {
  companion object {
    /** The open Search Everywhere popup of each client of a project; disposing a popup closes it. */
    @JvmField val SEARCH_EVERYWHERE_POPUP: Key<MutableMap<ClientId, Disposable>> = Key.create("SearchEverywherePopup")
  }
}
