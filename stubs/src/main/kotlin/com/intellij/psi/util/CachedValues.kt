// Stand-in for the platform's cached values: a value computed by a provider and computed again when one of its dependencies has changed.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  /** A value and what it depends on: virtual files or java.io.Files, whose modification times are watched. */
  class Result<T>(val value: T?, vararg dependencies: Any) {
    val dependencyItems: List<Any> = dependencies.toList()

    companion object {
      @JvmStatic fun <T> create(value: T?, vararg dependencies: Any): Result<T> = Result(value, *dependencies)
    }
  }
}

interface CachedValue<T> {
  val value: T?
  fun hasUpToDateValue(): Boolean
}

class CachedValuesManager private constructor() {
  fun <T> createCachedValue(provider: CachedValueProvider<T>, trackValue: Boolean = false): CachedValue<T> = Cached(provider)

  private class Cached<T>(private val provider: CachedValueProvider<T>) : CachedValue<T> {
    private var result: CachedValueProvider.Result<T>? = null
    private var stamps: List<Long> = emptyList()

    private fun stampsOf(result: CachedValueProvider.Result<T>): List<Long> = result.dependencyItems.map { dependency ->
      when (dependency) {
        is VirtualFile -> File(dependency.path).let { if (it.exists()) it.lastModified() xor it.length() else -1L }
        is File -> if (dependency.exists()) dependency.lastModified() xor dependency.length() else -1L
        else -> 0L
      }
    }

    @Synchronized override fun hasUpToDateValue(): Boolean = result?.let { stampsOf(it) == stamps } ?: false

    override val value: T?
      @Synchronized get() {
        if (!hasUpToDateValue()) {
          val computed = provider.compute()
          result = computed
          stamps = computed?.let { stampsOf(it) } ?: emptyList()
        }
        return result?.value
      }
  }

  companion object {
    private val manager = CachedValuesManager()
    @JvmStatic fun getManager(project: Project): CachedValuesManager = manager
  }
}
