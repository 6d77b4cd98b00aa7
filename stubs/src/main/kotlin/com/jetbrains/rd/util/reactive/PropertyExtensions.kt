// Stand-in for the protocol framework's helpers on properties: values with defaults, derived properties, forwarding.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

val <T : Any> IOptPropertyView<T>.valueOrThrow: T get() = valueOrNull ?: throw IllegalStateException("property has no value")

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default

val IOptPropertyView<Boolean>.hasTrueValue: Boolean get() = valueOrNull == true

/** A read-only property whose value is [f] of the source's value. */
fun <T, R> IPropertyView<T>.map(f: (T) -> R): IPropertyView<R> {
  val source = this
  return object : IPropertyView<R> {
    override val value: R get() = f(source.value)
    override val change: ISource<R> = object : ISource<R> {
      override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.change.advise(lifetime) { handler(f(it)) }
    }
    override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.advise(lifetime) { handler(f(it)) }
  }
}

/** Sets every value of the source into [target] while the lifetime lasts. */
fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) = advise(lifetime) { target.set(it) }

/** Whether the property holds a value (the member does the same; this form is what callers import). */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val IOptPropertyView<*>.hasValue: Boolean get() = valueOrNull != null
