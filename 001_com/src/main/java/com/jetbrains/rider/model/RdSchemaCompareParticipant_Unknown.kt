/*
 * Holds a participant name together with an RdId and a block of bytes that this class never
 * interprets, and it implements IUnknownInstance. The companion can write such a value but refuses
 * to read one, so instances come only from direct construction. write emits the name string and
 * then the stored bytes. equals, hashCode and the pretty printer all look at the name alone, so
 * two instances with different unknownId or unknownBytes still compare equal and print the same.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdSchemaCompareParticipant_Unknown (
    name: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdSchemaCompareParticipant(name), IUnknownInstance
{
    //companion
    
    companion object : IMarshaller<RdSchemaCompareParticipant_Unknown> {
        override val _type: KClass<RdSchemaCompareParticipant_Unknown> = RdSchemaCompareParticipant_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(8328947862044500543)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSchemaCompareParticipant_Unknown  {
            // Any attempt to read this type through the marshaller fails with NotImplementedError,
            // so no buffer data is consumed.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSchemaCompareParticipant_Unknown)  {
            // The name goes first, followed by unknownBytes written raw, exactly as they are
            // stored.
            buffer.writeString(value.name)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
        /**
         * Only the name is printed; the id and the bytes never appear in print or toString output.
         */
        private fun printFields(value : RdSchemaCompareParticipant_Unknown, printer : PrettyPrinter, indentHelper: PrettyPrinter) {
            with (indentHelper) {
                print("name = ")
                value.name.print(printer)
                println()
            }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdSchemaCompareParticipant_Unknown
        
        // Equality rests on the name alone, which matches hashCode below.
        if (name != other.name) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // With a single field this is just 0*31 + name.hashCode(), so the result is the name's own
        // hash.
        __r = __r*31 + name.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSchemaCompareParticipant_Unknown (")
        run {
            printer.indent {
                RdSchemaCompareParticipant_Unknown.printFields(this@RdSchemaCompareParticipant_Unknown, printer, this)
            }
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
