// Stand-in for the generated protocol models of icons, colours, geometry and text controls.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

abstract class IconModel : IPrintable

/** One file of an icon: the path the other side asks for, and its bytes. */
class IconSource(val path: String, val body: ByteArray?) : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print("IconSource($path, ${body?.size ?: 0} bytes)") }
  override fun equals(other: Any?): Boolean = other is IconSource && other.path == path && java.util.Arrays.equals(other.body, body)
  override fun hashCode(): Int = path.hashCode()

  companion object : IMarshaller<IconSource> {
    override val _type: KClass<*> = IconSource::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = IconSource(buffer.readString(), buffer.readNullable { buffer.readByteArray() })
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IconSource) {
      buffer.writeString(value.path)
      buffer.writeNullable(value.body) { buffer.writeByteArray(it) }
    }
  }
}

data class ColorModel(val r: Int, val g: Int, val b: Int, val a: Int = 255) : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print("ColorModel($r, $g, $b, $a)") }
  companion object : IMarshaller<ColorModel> {
    override val _type: KClass<*> = ColorModel::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = ColorModel(buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorModel) {
      buffer.writeInt(value.r); buffer.writeInt(value.g); buffer.writeInt(value.b); buffer.writeInt(value.a)
    }
  }
}

data class ColorFilterModel(val color: ColorModel, val keepGray: Boolean) : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print("ColorFilterModel($color, $keepGray)") }
  companion object : IMarshaller<ColorFilterModel> {
    override val _type: KClass<*> = ColorFilterModel::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = ColorFilterModel(ColorModel.read(ctx, buffer), buffer.readBoolean())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorFilterModel) {
      ColorModel.write(ctx, buffer, value.color)
      buffer.writeBoolean(value.keepGray)
    }
  }
}

data class RectangleModel(val x: Int, val y: Int, val width: Int, val height: Int)

/** Icon bytes sent for a project file icon. */
class IconDataModel(val identity: Long, val isSvg: Boolean, val data: ByteArray)

class ProjectFileIconModel(val size: Int, val data: IconDataModel?) : IconModel() {
  override fun print(printer: PrettyPrinter) { printer.print("ProjectFileIconModel($size)") }
}

/** Identifies an editor (text control) on both sides. */
abstract class TextControlId : IPrintable {
  abstract val documentId: RdDocumentId

  /** A text control id of a kind this side does not know. */
  class Unknown(override val documentId: RdDocumentId, val unknownId: RdId, val bytes: ByteArray) : TextControlId() {
    override fun print(printer: PrettyPrinter) { printer.print("TextControlId.Unknown($unknownId)") }
  }

  companion object : IAbstractDeclaration<TextControlId> {
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TextControlId =
      Unknown(RdDocumentId.Unknown(unknownId), unknownId, buffer.readByteArrayRaw(size))
  }
}
