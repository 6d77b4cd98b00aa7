/*
 * Models a failed start status as a single reason string. The companion marshaller reads and
 * writes just that string, and equality, hashing and printing all derive from it alone.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdSqlProjWorkerStartStatusFailure (
    val reason: String
) : RdSqlProjWorkerStartStatus() {
    //companion
    
    companion object : IMarshaller<RdSqlProjWorkerStartStatusFailure> {
        override val _type: KClass<RdSqlProjWorkerStartStatusFailure> = RdSqlProjWorkerStartStatusFailure::class
        
        /**
         * Fixed type id for this failure variant, different from the one the success variant uses.
         */
        override val id: RdId get() = RdId(6311790588884856602)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSqlProjWorkerStartStatusFailure  {
            // Read and write each handle exactly one string, so the whole payload is the reason.
            val reason = buffer.readString()
            return RdSqlProjWorkerStartStatusFailure(reason)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSqlProjWorkerStartStatusFailure)  {
            buffer.writeString(value.reason)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match keeps a different status subtype from ever comparing equal.
        if (other == null || other::class != this::class) return false
        
        other as RdSqlProjWorkerStartStatusFailure
        
        if (reason != other.reason) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // With one field the result is just the string's hash. For reason "a" it is 0*31 + 97 =
        // 97.
        __r = __r*31 + reason.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSqlProjWorkerStartStatusFailure (")
        printer.indent {
            // Output is the class name with an opening parenthesis, an indented reason line, then
            // a closing parenthesis with no trailing newline.
            printFields(this@RdSqlProjWorkerStartStatusFailure, printer, this)
        }
        printer.print(")")
    }
    
    private fun printFields(instance: RdSqlProjWorkerStartStatusFailure, printer: PrettyPrinter, indent: PrettyPrinter) {
        indent.print("reason = "); instance.reason.print(printer); indent.println()
    }
}
