// Stand-in for the platform's graph of observable properties: it makes properties that tell their listeners of changes.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

interface GraphProperty<T> : ObservableMutableProperty<T> {
  fun afterChange(parentDisposable: com.intellij.openapi.Disposable?, listener: (T) -> Unit) = afterChange(listener)
}

class PropertyGraph(val debugName: String? = null, isBlockPropagation: Boolean = true) {
  fun <T> property(initial: T): GraphProperty<T> = object : GraphProperty<T> {
    @Volatile private var value = initial
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()
    override fun get(): T = value
    override fun set(value: T) {
      this.value = value
      listeners.forEach { it(value) }
    }
    override fun afterChange(listener: (T) -> Unit) { listeners += listener }
  }
}
