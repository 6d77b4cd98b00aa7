// Stand-in for the platform's concurrent collections.
package com.intellij.concurrency

object ConcurrentCollectionFactory {
  @JvmStatic fun <T> createConcurrentSet(): MutableSet<T> = java.util.concurrent.ConcurrentHashMap.newKeySet()
}
