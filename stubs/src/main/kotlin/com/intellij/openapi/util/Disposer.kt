// Stand-in for the platform's Disposer: a tree of disposables, children disposed first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(this) {
      if (parent in disposed) { dispose(child); return }
      children.getOrPut(parent) { ArrayList() } += child
    }
  }

  @JvmStatic
  fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }

  @JvmStatic
  fun newDisposable(debugName: String): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString(): String = debugName
  }

  @JvmStatic
  fun newDisposable(parent: Disposable): Disposable = newDisposable().also { register(parent, it) }

  @JvmStatic
  fun isDisposed(d: Disposable): Boolean = synchronized(this) { d in disposed }

  @JvmStatic
  fun dispose(d: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(d)) return
      children.remove(d).orEmpty().reversed()
    }
    kids.forEach { dispose(it) }
    d.dispose()
  }
}
