/*
 * Holds an icon built from an ImageIconInternWrapper plus an optional initial scale and an
 * optional color filter, and converts it to and from a protocol buffer. write emits the wrapper
 * first, either inline or as an intern id from the "Protocol" root, with the wrapper written
 * inline after that id only when the id is invalid. It then writes the scale and the filter as
 * nullable values, and read mirrors this order exactly. Equality covers all three fields, but
 * comparing two wrappers still checks only their identity. toString reuses print in single-line
 * mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ImageIconModel (
    val wrapper: ImageIconInternWrapper,
    val initialScale: Float? = null,
    val colorFilter: ColorFilterModel? = null
) : IconModel() {
    
    companion object : IMarshaller<ImageIconModel> {
        override val _type: KClass<ImageIconModel> = ImageIconModel::class
        
        override val id: RdId get() = RdId(1241142864334827016L)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconModel)  {
            // The wrapper is interned through the "Protocol" root when one is registered
            val protocolRoot = ctx.internRoots["Protocol"]
            if (protocolRoot == null) {
                ImageIconInternWrapper.write(ctx, buffer, value.wrapper)
            } else {
                // The whole wrapper object is interned here, not just its path; when it is written
                // inline, the wrapper's own write may still intern its path separately.
                val internId = protocolRoot.intern(value.wrapper)
                buffer.writeInternId(internId)
                if (!internId.isValid) ImageIconInternWrapper.write(ctx, buffer, value.wrapper)
            }
            // readNullable in read takes these two values back in the same positions, so swapping
            // these lines would make read decode the scale bytes as a filter.
            buffer.writeNullable(value.initialScale) { buffer.writeFloat(it) }
            buffer.writeNullable(value.colorFilter) { v -> ColorFilterModel.write(ctx, buffer, v) }
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconModel  {
            val protocolRoot = ctx.internRoots["Protocol"]
            val wrapper = if (protocolRoot == null) {
                ImageIconInternWrapper.read(ctx, buffer)
            } else {
                val internId = buffer.readInternId()
                // A valid id resolves to the wrapper stored under it, while an invalid id means
                // the full wrapper follows in the buffer.
                if (internId.isValid) protocolRoot.unIntern<ImageIconInternWrapper>(internId)
                else ImageIconInternWrapper.read(ctx, buffer)
            }
            val initialScale = buffer.readNullable { buffer.readFloat() }
            val colorFilter = buffer.readNullable { ColorFilterModel.read(ctx, buffer) }
            return ImageIconModel(wrapper, initialScale, colorFilter)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ImageIconModel
        
        // This delegates to the wrapper's equals, so wrappers differing only in path or sources
        // still match here.
        if (wrapper != other.wrapper) return false
        if (initialScale != other.initialScale) return false
        if (colorFilter != other.colorFilter) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + wrapper.hashCode()
        // A null field adds 0; for example, with a wrapper hash h and both optional fields null,
        // the result is (h*31)*31, which is 961h.
        __r = __r*31 + if (initialScale != null) initialScale.hashCode() else 0
        __r = __r*31 + if (colorFilter != null) colorFilter.hashCode() else 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImageIconModel (")
        printer.indent {
            print("wrapper = "); wrapper.print(printer); println()
            print("initialScale = "); initialScale.print(printer); println()
            print("colorFilter = "); colorFilter.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine keeps the printed form on one line; print fills the printer, and its text
        // becomes the result.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
