/*
 * Serializes an icon named by two strings, a pack id and a name id, each of which may travel as an
 * intern id from the "Protocol" intern root instead of as text. write handles the pack string and
 * then the name string with the same pattern: the plain string when no root is registered,
 * otherwise an intern id followed by the string only when that id is invalid. read repeats the two
 * lookups and branches in the same order, so the pack value is always consumed before the name
 * value. Equality and hashing use both strings.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ImageSourceIconModel (
    val iconPackStringId: String,
    val iconNameStringId: String
) : IconModel() {
    
    companion object : IMarshaller<ImageSourceIconModel> {
        override val _type: KClass<ImageSourceIconModel> = ImageSourceIconModel::class
        
        override val id: RdId get() = RdId(-7755874285175991763L)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageSourceIconModel)  {
            // Both ids are interned through the "Protocol" root when one is registered
            val packRoot = ctx.internRoots["Protocol"]
            if (packRoot == null) {
                buffer.writeString(value.iconPackStringId)
            } else {
                // Each string receives its own intern id, so the pack and the name are interned
                // independently even though they share one root.
                val internId = packRoot.intern(value.iconPackStringId)
                buffer.writeInternId(internId)
                if (!internId.isValid) buffer.writeString(value.iconPackStringId)
            }
            // The root is looked up again under the same "Protocol" key that was used for the pack
            // string.
            val nameRoot = ctx.internRoots["Protocol"]
            if (nameRoot == null) {
                buffer.writeString(value.iconNameStringId)
            } else {
                val internId = nameRoot.intern(value.iconNameStringId)
                buffer.writeInternId(internId)
                if (!internId.isValid) buffer.writeString(value.iconNameStringId)
            }
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageSourceIconModel  {
            val packRoot = ctx.internRoots["Protocol"]
            // Reader and writer must agree on whether the root exists, because with a root the
            // buffer starts with an intern id rather than string data, and a mismatch would
            // misread those bytes.
            val iconPackStringId = if (packRoot == null) {
                buffer.readString()
            } else {
                val internId = buffer.readInternId()
                if (internId.isValid) packRoot.unIntern<String>(internId) else buffer.readString()
            }
            val nameRoot = ctx.internRoots["Protocol"]
            val iconNameStringId = if (nameRoot == null) {
                buffer.readString()
            } else {
                val internId = buffer.readInternId()
                // An invalid id means the writer put the raw name text directly after the id.
                if (internId.isValid) nameRoot.unIntern<String>(internId) else buffer.readString()
            }
            return ImageSourceIconModel(iconPackStringId, iconNameStringId)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ImageSourceIconModel
        
        if (iconPackStringId != other.iconPackStringId) return false
        // Both strings must match, which agrees with hashCode mixing both.
        if (iconNameStringId != other.iconNameStringId) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + iconPackStringId.hashCode()
        // For example, pack "a" (hash 97) and name "b" (hash 98) give 97*31 + 98 = 3105.
        __r = __r*31 + iconNameStringId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImageSourceIconModel (")
        printer.indent {
            print("iconPackStringId = "); iconPackStringId.print(printer); println()
            print("iconNameStringId = "); iconNameStringId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
