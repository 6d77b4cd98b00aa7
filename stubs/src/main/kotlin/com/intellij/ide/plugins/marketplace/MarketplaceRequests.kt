// Stand-in for the platform's plugin repository client: this host has no repository, so it offers the plugins a caller or test published here.
package com.intellij.ide.plugins.marketplace

import com.intellij.ide.plugins.PluginNode
import com.intellij.openapi.extensions.PluginId
import java.util.concurrent.ConcurrentHashMap

object MarketplaceRequests {
  /** The plugins the repository offers, by id. */
  val published: MutableMap<PluginId, PluginNode> = ConcurrentHashMap()

  /** The newest offered plugin for each id that the repository has. */
  @JvmStatic fun loadLastCompatiblePluginDescriptors(ids: Set<PluginId>): List<PluginNode> = ids.mapNotNull { published[it] }
  /** As above; this repository has one build, so [buildNumber] chooses nothing, and it has nothing to fail on. */
  @JvmStatic fun loadLastCompatiblePluginDescriptors(ids: Set<PluginId>, buildNumber: Any?, throwExceptions: Boolean): List<PluginNode> =
    loadLastCompatiblePluginDescriptors(ids)
}
