package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.project.Project
import javax.swing.JComponent

interface RemoteConfigurableMarker

/**
 * Components of remote settings pages that are handed over directly (without making them again), newest first,
 * each with what disposes it once it leaves the cache.
 */
class DirectTransferComponentsCache(private val capacity: Int = 8) {
  private val entries = LinkedHashMap<JComponent, () -> Unit>()

  @Synchronized fun putAsFirst(component: JComponent, onEvict: () -> Unit) {
    entries.remove(component)
    val rest = entries.toList()
    entries.clear()
    entries[component] = onEvict
    entries.putAll(rest)
    while (entries.size > capacity) {
      val last = entries.keys.last()
      entries.remove(last)?.invoke()
    }
  }

  @Synchronized fun remove(component: JComponent) { entries.remove(component) }
  @Synchronized operator fun contains(component: JComponent): Boolean = entries.containsKey(component)
}

class ThinClientRemoteSettingsManager : Disposable {
  private val caches = java.util.concurrent.ConcurrentHashMap<Any, DirectTransferComponentsCache>()

  fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache = caches.getOrPut(project ?: this) { DirectTransferComponentsCache() }

  override fun dispose() { caches.clear() }

  companion object {
    private val managers = java.util.concurrent.ConcurrentHashMap<ClientAppSession, ThinClientRemoteSettingsManager>()
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager = managers.getOrPut(session) { ThinClientRemoteSettingsManager() }

    @Volatile private var appContexts: Any? = null
    fun getAppContexts(): Any? = appContexts
  }
}

class ThinClientRemoteSettingsConfigurationGroupsHelper {
  private val configurables = java.util.concurrent.ConcurrentHashMap<Pair<Project?, String>, Configurable>()

  fun register(project: Project?, id: String, configurable: Configurable) { configurables[project to id] = configurable }
  fun getConfigurableFromId(project: Project?, id: String): Configurable? = configurables[project to id] ?: configurables[null to id]

  companion object {
    private val helpers = java.util.concurrent.ConcurrentHashMap<ClientAppSession, ThinClientRemoteSettingsConfigurationGroupsHelper>()
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper =
      helpers.getOrPut(session) { ThinClientRemoteSettingsConfigurationGroupsHelper() }
  }
}

class ThinClientCompositeConfigurableWrapper(private val parent: HierarchicalConfigurable, private val child: Configurable) :
  HierarchicalConfigurable by parent {
  val children: List<Configurable> get() = listOf(child)
  override fun addChild(configurable: Configurable?): HierarchicalConfigurable =
    if (configurable == null) this else ThinClientCompositeConfigurableWrapper(this, configurable)
}
