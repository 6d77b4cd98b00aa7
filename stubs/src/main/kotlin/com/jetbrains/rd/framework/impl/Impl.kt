// Stand-in for the protocol framework's bound model members: properties, signals, intern ids and call timeouts.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.IRdBindable
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/** An id of a value interned in a root; a value that is not yet known to the other side has an invalid id. */
class InternId(val value: Int) {
  val isValid: Boolean get() = value >= 0
  override fun equals(other: Any?): Boolean = other is InternId && other.value == value
  override fun hashCode(): Int = value
  companion object {
    @JvmField val invalid = InternId(-1)
  }
}

fun AbstractBuffer.writeInternId(id: InternId) = writeInt(id.value)
fun AbstractBuffer.readInternId(): InternId = InternId(readInt())

class RdProperty<T>(defaultValue: T, val valueSerializer: ISerializer<T>) : Property<T>(defaultValue), IRdBindable, IPrintable {
  override var rdid: RdId = RdId.Null
  override fun deepClone(): RdProperty<T> = RdProperty(value, valueSerializer)
  override fun print(printer: PrettyPrinter) { printer.print("(${rdid}) "); value.print(printer) }

  companion object {
    fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, serializer: ISerializer<T>): RdProperty<T> {
      val id = RdId.read(buffer)
      return RdProperty(serializer.read(ctx, buffer), serializer).also { it.rdid = id }
    }
    fun <T> write(ctx: SerializationCtx, buffer: AbstractBuffer, prop: RdProperty<T>) {
      prop.rdid.write(buffer)
      prop.valueSerializer.write(ctx, buffer, prop.value)
    }
  }
}

class RdOptionalProperty<T : Any>(val valueSerializer: ISerializer<T>) : OptProperty<T>(), IRdBindable, IPrintable {
  override var rdid: RdId = RdId.Null
  override fun deepClone(): RdOptionalProperty<T> = RdOptionalProperty(valueSerializer).also { c -> valueOrNull?.let { c.set(it) } }
  override fun print(printer: PrettyPrinter) { printer.print("(${rdid}) "); valueOrNull.print(printer) }

  companion object {
    fun <T : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, serializer: ISerializer<T>): RdOptionalProperty<T> {
      val id = RdId.read(buffer)
      val prop = RdOptionalProperty(serializer).also { it.rdid = id }
      if (buffer.readBoolean()) prop.set(serializer.read(ctx, buffer))
      return prop
    }
    fun <T : Any> write(ctx: SerializationCtx, buffer: AbstractBuffer, prop: RdOptionalProperty<T>) {
      prop.rdid.write(buffer)
      val v = prop.valueOrNull
      buffer.writeBoolean(v != null)
      if (v != null) prop.valueSerializer.write(ctx, buffer, v)
    }
  }
}

class RdSignal<T>(val valueSerializer: ISerializer<T>) : Signal<T>(), IRdBindable, IPrintable {
  override var rdid: RdId = RdId.Null
  override fun deepClone(): RdSignal<T> = RdSignal(valueSerializer)
  override fun print(printer: PrettyPrinter) { printer.print("<signal ${rdid}>") }

  companion object {
    fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, serializer: ISerializer<T>): RdSignal<T> =
      RdSignal(serializer).also { it.rdid = RdId.read(buffer) }
    fun <T> write(ctx: SerializationCtx, buffer: AbstractBuffer, signal: RdSignal<T>) = signal.rdid.write(buffer)
  }
}

class RpcTimeouts(warnAwaitTimeMs: Long, val errorAwaitTimeMs: Long) {
  companion object {
    @JvmField val default = RpcTimeouts(200, 3000)
  }
}
