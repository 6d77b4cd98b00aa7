// Stand-in for the generated protocol model of the opened solution: the root that the feature models extend, one per project.
package com.jetbrains.rd.ide.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

open class Solution {
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  /** True once the backend has loaded the solution; unset while it is being opened. */
  val isLoaded = com.jetbrains.rd.util.reactive.OptProperty<Boolean>()

  /** The project whose solution this is. */
  private var project: Project? = null

  /** The extension model of this class, made on first use and kept for the solution's life; the stand-in backend hears of each made. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T {
    extensions[cls]?.let { return it as T }
    val made = create()
    extensions.putIfAbsent(cls, made)?.let { return it as T }
    project?.let { standin.DpaBackendJobs.modelMade(it, made) }
    return made
  }

  /** The feature models made so far, for the host to report on. */
  val models: Collection<Any> get() = extensions.values

  companion object {
    private val KEY = Key.create<Solution>("standin.Solution")

    /** The solution model of an opened project. */
    @JvmStatic
    fun of(project: Project): Solution = synchronized(project) {
      project.getUserData(KEY) ?: Solution().also { it.project = project; project.putUserData(KEY, it) }
    }
  }
}
