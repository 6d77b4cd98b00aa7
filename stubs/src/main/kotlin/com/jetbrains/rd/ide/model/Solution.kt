// Stand-in for the generated protocol model of the opened solution: the root that the feature models extend, one per project.
package com.jetbrains.rd.ide.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

open class Solution {
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  /** True once the backend has loaded the solution; unset while it is being opened. */
  val isLoaded = com.jetbrains.rd.util.reactive.OptProperty<Boolean>()

  /** The extension model of this class, made on first use and kept for the solution's life. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T = extensions.getOrPut(cls) { create() } as T

  /** The feature models made so far, for the host to report on. */
  val models: Collection<Any> get() = extensions.values

  companion object {
    private val KEY = Key.create<Solution>("standin.Solution")

    /** The solution model of an opened project. */
    @JvmStatic
    fun of(project: Project): Solution = synchronized(project) {
      project.getUserData(KEY) ?: Solution().also { project.putUserData(KEY, it) }
    }
  }
}
