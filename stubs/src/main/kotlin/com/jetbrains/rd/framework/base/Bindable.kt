// Stand-in for the protocol framework's bindable model base: an id, named children and deep cloning.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

interface IRdBindable {
  var rdid: RdId
  fun deepClone(): IRdBindable
}

abstract class RdBindableBase : IRdBindable, IPrintable {
  override var rdid: RdId = RdId.Null
  val bindableChildren: MutableList<Pair<String, Any?>> = ArrayList()
  /** Values this side attaches to the model by name. */
  val extensions: MutableMap<String, Any> = java.util.concurrent.ConcurrentHashMap()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(name: String, clazz: kotlin.reflect.KClass<T>, create: () -> T): T = extensions.getOrPut(name, create) as T
  override fun print(printer: PrettyPrinter) { printer.print("${javaClass.simpleName} ($rdid)") }
}

fun <T : IRdBindable> T.withId(id: RdId): T = also { it.rdid = id }

/** Clones bindable members (and lists of them); plain values are immutable and kept. */
@Suppress("UNCHECKED_CAST")
fun <T> T.deepClonePolymorphic(): T = when (this) {
  is IRdBindable -> deepClone() as T
  is List<*> -> map { it.deepClonePolymorphic() } as T
  else -> this
}

/** A model that other models extend: each extension is made on first use and kept. */
open class RdExtensible {
  private val extensions = java.util.concurrent.ConcurrentHashMap<Class<*>, Any>()
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T = extensions.getOrPut(cls) { create() } as T
}
