/*
 * Serializes and compares an icon record made of a numeric identity, a path string, flags and a
 * list of IconSource entries. The companion marshaller writes the identity, the path, the flags,
 * then the source count and each source, and read consumes them in exactly that order, so the two
 * methods must change together. Only the path may be replaced on the wire by an id from the
 * "Protocol" intern root. Equality and hashing look at identity alone, so wrappers with the same
 * identity but different paths, flags or sources count as equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ImageIconInternWrapper (
    val identity: Long,
    val path: String,
    val flags: Int = 0,
    val sources: List<IconSource>
) : IPrintable {
    
    companion object : IMarshaller<ImageIconInternWrapper> {
        override val _type: KClass<ImageIconInternWrapper> = ImageIconInternWrapper::class
        
        override val id: RdId get() = RdId(-2975423247547297536L)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconInternWrapper)  {
            buffer.writeLong(value.identity)
            // The path is interned through the "Protocol" root when one is registered
            val protocolRoot = ctx.internRoots["Protocol"]
            if (protocolRoot == null) {
                buffer.writeString(value.path)
            } else {
                val internId = protocolRoot.intern(value.path)
                buffer.writeInternId(internId)
                // An invalid id means the root did not intern the string, so the raw text follows
                // the id, and read takes that same branch when it reads an invalid id.
                if (!internId.isValid) buffer.writeString(value.path)
            }
            buffer.writeInt(value.flags)
            // The count goes first and the elements follow, which is the layout that readList in
            // read consumes.
            buffer.writeInt(value.sources.size)
            value.sources.forEach{ v ->
                IconSource.write(ctx, buffer, v)
            }
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconInternWrapper  {
            val identity = buffer.readLong()
            val protocolRoot = ctx.internRoots["Protocol"]
            val path = if (protocolRoot == null) {
                buffer.readString()
            } else {
                val internId = buffer.readInternId()
                // A valid id resolves to the string the writer interned under it, and nothing more
                // is read for the path.
                if (internId.isValid) protocolRoot.unIntern<String>(internId) else buffer.readString()
            }
            val flags = buffer.readInt()
            val sources = buffer.readList { IconSource.read(ctx, buffer) }
            return ImageIconInternWrapper(identity, path, flags, sources)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime class must match, so an instance of any other class never compares
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as ImageIconInternWrapper
        
        // Path, flags and sources are deliberately not compared, which keeps equals consistent
        // with hashCode.
        if (identity != other.identity) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // The result is just the identity's hash; for example, an identity of 5 gives 5.
        __r = __r*31 + identity.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImageIconInternWrapper (")
        printer.indent {
            print("identity = "); identity.print(printer); println()
            print("path = "); path.print(printer); println()
            print("flags = "); flags.print(printer); println()
            print("sources = "); sources.print(printer); println()
        }
        printer.print(")")
    }
}
