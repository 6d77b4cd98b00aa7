// Stand-in for the protocol framework's reactive primitives: signals, properties, lists and maps with subscribers bound to lifetimes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

fun ISignal<Unit>.fire() = fire(Unit)

open class Signal<T> : ISignal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers += handler
    lifetime.onTermination { handlers -= handler }
  }
  override fun fire(value: T) { for (h in handlers) h(value) }

  companion object {
    /** A signal that carries no value. */
    @JvmStatic fun Void(): Signal<Unit> = Signal()
  }
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>
  /** Calls [handler] with a nested lifetime for each value, ending the previous one when the value changes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    var current: com.jetbrains.rd.util.lifetime.LifetimeDefinition? = null
    advise(lifetime) { v ->
      current?.terminate()
      val nested = lifetime.createNested()
      current = nested
      handler(nested, v)
    }
  }
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) { value = newValue }
}

open class Property<T>(initial: T) : IProperty<T> {
  override val change = Signal<T>()
  override var value: T = initial
    set(v) {
      if (field == v) return
      field = v
      change.fire(v)
    }
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
  val hasValue: Boolean get() = valueOrNull != null
  val value: T get() = valueOrNull ?: throw IllegalStateException("property has no value")
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

open class OptProperty<T : Any>(initial: T? = null) : IOptProperty<T> {
  override val change = Signal<T>()
  override var valueOrNull: T? = initial
    protected set
  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    change.fire(newValue)
  }
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

/** Advises until the handler returns true. */
fun <T> ISource<T>.adviseUntil(lifetime: Lifetime, handler: (T) -> Boolean) {
  val nested = lifetime.createNested()
  advise(nested) { if (handler(it)) nested.terminate() }
}

fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) = adviseUntil(lifetime) { handler(it); true }

interface IViewableList<V : Any> : List<V>, ISource<IViewableList.Event<V>> {
  sealed class Event<V>(val index: Int) {
    class Add<V>(index: Int, val newValue: V) : Event<V>(index)
    class Update<V>(index: Int, val oldValue: V, val newValue: V) : Event<V>(index)
    class Remove<V>(index: Int, val oldValue: V) : Event<V>(index)
    val newValueOpt: V? get() = when (this) { is Add -> newValue; is Update -> newValue; is Remove -> null }
  }
  val change: ISource<Event<V>>

  /** Calls [handler] for each element with a lifetime that ends when the element leaves the list. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, V) -> Unit) {
    val lifetimes = ArrayList<com.jetbrains.rd.util.lifetime.LifetimeDefinition>()
    advise(lifetime) { e ->
      when (e) {
        is Event.Add -> { val lt = lifetime.createNested(); lifetimes.add(e.index, lt); handler(lt, e.index, e.newValue) }
        is Event.Update -> { lifetimes[e.index].terminate(); val lt = lifetime.createNested(); lifetimes[e.index] = lt; handler(lt, e.index, e.newValue) }
        is Event.Remove -> lifetimes.removeAt(e.index).terminate()
      }
    }
  }
}

interface IMutableViewableList<V : Any> : IViewableList<V>, MutableList<V>

open class ViewableList<V : Any>(private val storage: MutableList<V> = ArrayList()) : java.util.AbstractList<V>(), IMutableViewableList<V> {
  override val change = Signal<IViewableList.Event<V>>()
  override val size: Int get() = storage.size
  override fun get(index: Int): V = storage[index]
  override fun add(index: Int, element: V) { storage.add(index, element); change.fire(IViewableList.Event.Add(index, element)) }
  override fun set(index: Int, element: V): V { val old = storage.set(index, element); change.fire(IViewableList.Event.Update(index, old, element)); return old }
  override fun removeAt(index: Int): V { val old = storage.removeAt(index); change.fire(IViewableList.Event.Remove(index, old)); return old }
  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<V>) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    storage.forEachIndexed { i, v -> handler(IViewableList.Event.Add(i, v)) }
  }
}

interface IViewableMap<K : Any, V : Any> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
  sealed class Event<K, V>(val key: K) {
    class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
    class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
    class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)

    /** The value after the change; null for a removal. */
    val newValueOpt: V? get() = when (this) { is Add -> newValue; is Update -> newValue; is Remove -> null }
  }
  val change: ISource<Event<K, V>>

  /** As the entry form, with the key and the value apart. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) =
    view(lifetime) { entryLifetime: Lifetime, entry: Map.Entry<K, V> -> handler(entryLifetime, entry.key, entry.value) }

  /** Calls [handler] for each entry with a lifetime that ends when the entry is removed or replaced. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) {
    val lifetimes = HashMap<K, com.jetbrains.rd.util.lifetime.LifetimeDefinition>()
    advise(lifetime) { e ->
      lifetimes.remove(e.key)?.terminate()
      val value = when (e) { is Event.Add -> e.newValue; is Event.Update -> e.newValue; is Event.Remove -> null }
      if (value != null) {
        val lt = lifetime.createNested()
        lifetimes[e.key] = lt
        handler(lt, java.util.AbstractMap.SimpleImmutableEntry(e.key, value))
      }
    }
  }
}

interface IMutableViewableMap<K : Any, V : Any> : IViewableMap<K, V>, MutableMap<K, V>

open class ViewableMap<K : Any, V : Any>(private val storage: MutableMap<K, V> = LinkedHashMap()) : java.util.AbstractMap<K, V>(), IMutableViewableMap<K, V> {
  override val change = Signal<IViewableMap.Event<K, V>>()
  override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = storage.entries
  override fun put(key: K, value: V): V? {
    val old = storage.put(key, value)
    change.fire(if (old == null) IViewableMap.Event.Add(key, value) else IViewableMap.Event.Update(key, old, value))
    return old
  }
  override fun remove(key: K): V? = storage.remove(key)?.also { change.fire(IViewableMap.Event.Remove(key, it)) }
  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    storage.forEach { (k, v) -> handler(IViewableMap.Event.Add(k, v)) }
  }
}
