package com.jetbrains.rider.services.security

import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * The solution folders (.idea folders of solutions) that the user has trusted.
 */
class TrustedSolutionStore {
  private val trusted = ConcurrentHashMap.newKeySet<Path>()

  fun assumeTrusted(path: Path) {
    trusted.add(path.toAbsolutePath().normalize())
  }

  fun isTrusted(path: Path): Boolean = path.toAbsolutePath().normalize() in trusted

  companion object {
    private val instance = TrustedSolutionStore()
    fun getInstance(): TrustedSolutionStore = instance
  }
}
