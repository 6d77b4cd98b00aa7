// Stand-in for the protocol framework's wire layer: ids, byte buffers, marshallers, serializer registry and intern roots.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.InternId
import kotlin.reflect.KClass

class RdId(val hash: Long) {
  val isNull: Boolean get() = hash == 0L
  fun mix(tail: String): RdId = RdId(hash * 31 + tail.hashCode())
  fun write(buffer: AbstractBuffer) = buffer.writeLong(hash)
  override fun equals(other: Any?): Boolean = other is RdId && other.hash == hash
  override fun hashCode(): Int = hash.hashCode()
  override fun toString(): String = hash.toString()

  companion object {
    @JvmField val Null = RdId(0)
    @JvmStatic fun read(buffer: AbstractBuffer): RdId = RdId(buffer.readLong())
  }
}

/** A growable byte buffer that values are written to and read back from in order. */
abstract class AbstractBuffer {
  abstract var position: Int
  abstract fun getArray(): ByteArray
  abstract fun writeByte(value: Byte)
  abstract fun readByte(): Byte
  abstract fun writeByteArrayRaw(array: ByteArray)
  abstract fun readByteArrayRaw(size: Int): ByteArray

  fun writeInt(value: Int) = writeLong(value.toLong(), 4)
  fun readInt(): Int = readLong(4).toInt()
  fun writeLong(value: Long) = writeLong(value, 8)
  fun readLong(): Long = readLong(8)
  fun writeFloat(value: Float) = writeInt(java.lang.Float.floatToIntBits(value))
  fun readFloat(): Float = java.lang.Float.intBitsToFloat(readInt())
  fun writeDouble(value: Double) = writeLong(java.lang.Double.doubleToLongBits(value))
  fun readDouble(): Double = java.lang.Double.longBitsToDouble(readLong())
  fun writeBoolean(value: Boolean) = writeByte(if (value) 1 else 0)
  fun readBoolean(): Boolean = readByte() != 0.toByte()
  fun writeString(value: String) {
    val bytes = value.toByteArray(Charsets.UTF_8)
    writeInt(bytes.size)
    writeByteArrayRaw(bytes)
  }
  fun readString(): String = String(readByteArrayRaw(readInt()), Charsets.UTF_8)
  fun writeByteArray(array: ByteArray) { writeInt(array.size); writeByteArrayRaw(array) }
  fun readByteArray(): ByteArray = readByteArrayRaw(readInt())

  private fun writeLong(value: Long, bytes: Int) { for (i in 0 until bytes) writeByte((value ushr (8 * i)).toByte()) }
  private fun readLong(bytes: Int): Long {
    var r = 0L
    for (i in 0 until bytes) r = r or ((readByte().toLong() and 0xff) shl (8 * i))
    return if (bytes == 4) r.toInt().toLong() else r
  }
}

class UnsafeBuffer(initialSize: Int = 16) : AbstractBuffer() {
  constructor(bytes: ByteArray) : this(bytes.size) { data = bytes.copyOf(); size = bytes.size }
  private var data = ByteArray(maxOf(initialSize, 1))
  private var size = 0
  override var position: Int = 0
  override fun getArray(): ByteArray = data.copyOf(maxOf(size, position))
  private fun ensure(n: Int) { if (position + n > data.size) data = data.copyOf(maxOf(data.size * 2, position + n)) }
  override fun writeByte(value: Byte) { ensure(1); data[position++] = value; size = maxOf(size, position) }
  override fun readByte(): Byte {
    if (position >= size) throw IndexOutOfBoundsException("read past the end of the buffer")
    return data[position++]
  }
  override fun writeByteArrayRaw(array: ByteArray) { ensure(array.size); array.copyInto(data, position); position += array.size; size = maxOf(size, position) }
  override fun readByteArrayRaw(size: Int): ByteArray {
    if (position + size > this.size) throw IndexOutOfBoundsException("read past the end of the buffer")
    return data.copyOfRange(position, position + size).also { position += size }
  }
}

fun AbstractBuffer.writeBool(value: Boolean) = writeBoolean(value)
fun AbstractBuffer.readBool(): Boolean = readBoolean()
fun <T : Enum<T>> AbstractBuffer.writeEnum(value: T) = writeInt(value.ordinal)
inline fun <reified T : Enum<T>> AbstractBuffer.readEnum(): T = enumValues<T>()[readInt()]
fun AbstractBuffer.writeGuid(value: java.util.UUID) { writeLong(value.mostSignificantBits); writeLong(value.leastSignificantBits) }
fun AbstractBuffer.readGuid(): java.util.UUID = java.util.UUID(readLong(), readLong())
fun <T> AbstractBuffer.writeList(list: List<T>, write: (T) -> Unit) { writeInt(list.size); list.forEach(write) }
fun <T> AbstractBuffer.readList(read: () -> T): List<T> = List(readInt()) { read() }
fun <T : Any> AbstractBuffer.writeNullable(value: T?, write: (T) -> Unit) {
  writeBool(value != null)
  if (value != null) write(value)
}
fun <T : Any> AbstractBuffer.readNullable(read: () -> T): T? = if (readBool()) read() else null

interface ISerializer<T> {
  fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T
  fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

interface IMarshaller<T : Any> : ISerializer<T> {
  val _type: KClass<*>
  val id: RdId get() = RdId(_type.simpleName.hashCode().toLong())
}

/** The companion of an abstract model: builds the placeholder for a subtype this side does not know. */
interface IAbstractDeclaration<T> {
  fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): T
}

interface IUnknownInstance {
  val unknownId: RdId
}

fun <T : Any> ISerializer<T>.nullable(): ISerializer<T?> {
  val inner = this
  return object : ISerializer<T?> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T? = buffer.readNullable { inner.read(ctx, buffer) }
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T?) = buffer.writeNullable(value) { inner.write(ctx, buffer, it) }
  }
}

fun <T> ISerializer<T>.list(): ISerializer<List<T>> {
  val inner = this
  return object : ISerializer<List<T>> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): List<T> = buffer.readList { inner.read(ctx, buffer) }
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: List<T>) = buffer.writeList(value) { inner.write(ctx, buffer, it) }
  }
}

/** Marshallers for the framework's own value types. */
object FrameworkMarshallers {
  private inline fun <reified T : Any> create(crossinline r: (AbstractBuffer) -> T, crossinline w: (AbstractBuffer, T) -> Unit): IMarshaller<T> =
    object : IMarshaller<T> {
      override val _type: KClass<*> = T::class
      override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = r(buffer)
      override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = w(buffer, value)
    }

  @JvmField val Int: IMarshaller<Int> = create({ it.readInt() }, { b, v -> b.writeInt(v) })
  @JvmField val Long: IMarshaller<Long> = create({ it.readLong() }, { b, v -> b.writeLong(v) })
  @JvmField val Float: IMarshaller<Float> = create({ it.readFloat() }, { b, v -> b.writeFloat(v) })
  @JvmField val Double: IMarshaller<Double> = create({ it.readDouble() }, { b, v -> b.writeDouble(v) })
  @JvmField val Bool: IMarshaller<Boolean> = create({ it.readBool() }, { b, v -> b.writeBool(v) })
  @JvmField val String: IMarshaller<String> = create({ it.readString() }, { b, v -> b.writeString(v) })
  @JvmField val Void: IMarshaller<Unit> = create({ }, { _, _ -> })
  @JvmField val ByteArray: IMarshaller<kotlin.ByteArray> = create({ it.readByteArray() }, { b, v -> b.writeByteArray(v) })
}

/** Gives the marshallers of a set of models. */
interface IMarshallersProvider {
  val marshallers: List<IMarshaller<*>>
}

interface ISerializers {
  fun register(serializer: IMarshaller<*>)
  fun <T> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>? = null): T
  fun <T> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

/** The registry of marshallers by type id: a polymorphic value is written as its type id, its length and its body. */
class Serializers() : ISerializers {
  /** Serializers that also know the models of [marshallersProvider]. */
  constructor(marshallersProvider: IMarshallersProvider?) : this() {
    marshallersProvider?.marshallers?.forEach { register(it) }
  }

  private val byId = java.util.concurrent.ConcurrentHashMap<RdId, IMarshaller<*>>()
  private val byClass = java.util.concurrent.ConcurrentHashMap<KClass<*>, IMarshaller<*>>()

  override fun register(serializer: IMarshaller<*>) {
    byId[serializer.id] = serializer
    byClass[serializer._type] = serializer
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>?): T {
    val id = RdId.read(buffer)
    if (id.isNull) return null as T
    val size = buffer.readInt()
    val marshaller = byId[id]
    if (marshaller == null) {
      if (abstractDeclaration == null) throw IllegalStateException("no serializer for type id $id")
      val start = buffer.position
      return abstractDeclaration.readUnknownInstance(ctx, buffer, id, size).also { buffer.position = start + size }
    }
    return marshaller.read(ctx, buffer) as T
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
    if (value == null) { RdId.Null.write(buffer); return }
    val marshaller = (byClass[value!!::class] ?: throw IllegalStateException("no serializer for ${value!!::class.qualifiedName}")) as IMarshaller<Any>
    marshaller.id.write(buffer)
    val sizePos = buffer.position
    buffer.writeInt(0)
    marshaller.write(ctx, buffer, value as Any)
    val end = buffer.position
    buffer.position = sizePos
    buffer.writeInt(end - sizePos - 4)
    buffer.position = end
  }
}

interface IInternRoot<TBase : Any> {
  fun intern(value: TBase): InternId
  fun <T : TBase> unIntern(id: InternId): T
}

class SerializationCtx(val serializers: ISerializers, val internRoots: Map<String, IInternRoot<Any>> = emptyMap())
