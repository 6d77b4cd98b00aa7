/*
 * Records which found Search Everywhere elements came from contributors that can propagate backend
 * preview data, grouped per contributor in the current client's preview session. When a search
 * starts, the session gets a fresh insertion-ordered map. Each batch of added elements is then
 * sorted into that map, and a background-rendering wrapper is unwrapped to reach its delegate.
 * Both steps do nothing unless the registry flag that also enables bulk dispatch in
 * RiderPreviewPrimaryUsageFinder is on, and the other callbacks are empty.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.ide.actions.searcheverywhere.SearchListenerEx
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

// TODO Verify that we work well with MorphContributors (in terms of contributors type themselves dispatching)
class RiderPreviewPropagatingSearchListener(val project: Project) : SearchListenerEx {
  override fun searchStarted(pattern: String, contributors: MutableCollection<out SearchEverywhereContributor<*>>) {
    if (!Registry.`is`("rider.search.everywhere.preview.do.dispatch.all.on.threshold")) return

    val clientId = ClientSessionsUtil.getCurrentSession(project)
    val previewSessionManager = RiderPreviewSessionManager.getInstance(clientId)

    // TODO We're not destroying previewSession in searchFinished. Is there any place where we could get notified
    // about search as "closed" by user?
    previewSessionManager.getOrCreatePreviewSession()?.let {
      // A LinkedHashMap keeps contributors in the order they were first seen, and assigning a new
      // map drops everything from the previous search.
      it.mutableFoundItemsWithPreview = LinkedHashMap()
    }
  }

  override fun elementsAdded(list: MutableList<out SearchEverywhereFoundElementInfo?>) {
    if (!Registry.`is`("rider.search.everywhere.preview.do.dispatch.all.on.threshold")) return

    list.forEach {
      // An element is skipped when it is null, or when its contributor is neither a
      // RiderPreviewBackendDataPropagator nor a wrapper around one.
      val contributor = it?.contributor as? RiderPreviewBackendDataPropagator ?: (it?.contributor as? PSIPresentationBgRendererWrapper<*>)?.delegate as? RiderPreviewBackendDataPropagator ?: return@forEach

      val clientId = ClientSessionsUtil.getCurrentSession(project)
      val previewSessionManager = RiderPreviewSessionManager.getInstance(clientId)

      // Locking on the session object serializes updates to the map and its lists with any other
      // code that locks the same session, and elements are appended in arrival order.
      previewSessionManager.getOrCreatePreviewSession()?.let { session -> synchronized(session) { session.mutableFoundItemsWithPreview.getOrPut(contributor) { mutableListOf() }.add(it ?: return@forEach) } }
    }
  }

  /**
   * Removed elements are kept in the collected map.
   */
  override fun elementsRemoved(list: MutableList<out SearchEverywhereFoundElementInfo>) {
  }

  override fun searchFinished(items: MutableList<out Any>?) {
  }

  override fun contributorWaits(contributor: SearchEverywhereContributor<*>) {
  }

  override fun contributorFinished(contributor: SearchEverywhereContributor<*>, hasMore: Boolean) {
  }

  override fun searchFinished(hasMoreContributors: MutableMap<SearchEverywhereContributor<*>, Boolean>) {
  }
}
