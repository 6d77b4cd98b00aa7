// Stand-in for the protocol framework's subscription helpers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime

/** Subscribes for as long as the process lives. */
fun <T> ISource<T>.adviseEternal(handler: (T) -> Unit) = advise(Lifetime.Eternal, handler)

/** Calls [handler] once with the first value that is not null. */
fun <T : Any> IPropertyView<T?>.adviseNotNullOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val nested = lifetime.createNested()
  advise(nested) { value ->
    if (value != null && nested.isAlive) {
      nested.terminate()
      handler(value)
    }
  }
}

/** Calls [handler] with the previous value (none the first time) and the new one. */
fun <T> IPropertyView<T>.adviseWithPrev(lifetime: Lifetime, handler: (Maybe<T>, T) -> Unit) {
  var previous: Maybe<T> = Maybe.None
  advise(lifetime) { value ->
    val before = previous
    previous = Maybe.Just(value)
    handler(before, value)
  }
}

/** A property whose value is [f] of both properties' values, changing when either changes. */
fun <A, B, R> IPropertyView<A>.compose(other: IPropertyView<B>, f: (A, B) -> R): IPropertyView<R> {
  val first = this
  val result = Property(f(first.value, other.value))
  first.change.advise(Lifetime.Eternal) { result.set(f(it, other.value)) }
  other.change.advise(Lifetime.Eternal) { result.set(f(first.value, it)) }
  return result
}
