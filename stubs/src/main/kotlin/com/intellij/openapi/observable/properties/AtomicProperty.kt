// Stand-in for the platform's observable properties: a value whose changes are told to listeners.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

interface ObservableProperty<T> {
  fun get(): T
  fun afterChange(listener: (T) -> Unit)
}

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)
}

class AtomicProperty<T>(initial: T) : ObservableMutableProperty<T> {
  private val value = AtomicReference(initial)
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()
  override fun get(): T = value.get()
  override fun set(value: T) {
    this.value.set(value)
    listeners.forEach { it(value) }
  }
  override fun afterChange(listener: (T) -> Unit) { listeners += listener }
  /** As [afterChange], until [parentDisposable] is disposed. */
  fun afterChange(parentDisposable: com.intellij.openapi.Disposable, listener: (T) -> Unit) {
    listeners += listener
    com.intellij.openapi.util.Disposer.register(parentDisposable, com.intellij.openapi.Disposable { listeners -= listener })
  }
}

/** A boolean observable property, with shorthands to switch it on and off. */
class AtomicBooleanProperty(initial: Boolean) : ObservableMutableProperty<Boolean> {
  private val delegate = AtomicProperty(initial)
  override fun get(): Boolean = delegate.get()
  override fun set(value: Boolean) = delegate.set(value)
  override fun afterChange(listener: (Boolean) -> Unit) = delegate.afterChange(listener)
  fun set() = set(true)
  fun reset() = set(false)
}
