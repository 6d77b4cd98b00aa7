/*
 * Represents a problem value whose concrete subtype could not be identified, keeping its base
 * fields alongside the untouched remainder of its binary form. The companion marshaller can only
 * write. It emits the six known fields in a fixed order and then appends the preserved bytes.
 * Reading is refused, so instances must be constructed with unknownId and unknownBytes already
 * captured. Equality, hashing and pretty printing look only at the six inherited fields.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * #### Unknown instance
 * 
 * This class is used as a placeholder when it is not possible to determine the real type 
 * of the deserialized value.
 * 
 * It preserves unmodified binary data of the value.
 */
class RdSqlProjWorkerProblem_Unknown (
    text: String,
    document: String?,
    errorCode: Int?,
    line: Int?,
    column: Int?,
    severity: RdSqlProjWorkerProblemSeverity,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdSqlProjWorkerProblem(
    text,
    document,
    errorCode,
    line,
    column,
    severity
), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdSqlProjWorkerProblem_Unknown> {
        /**
         * Concrete class this marshaller handles, used to match values to it.
         */
        override val _type: KClass<RdSqlProjWorkerProblem_Unknown> = RdSqlProjWorkerProblem_Unknown::class
        
        /**
         * Fixed type id of this marshaller; a new RdId object is built on each access.
         */
        override val id: RdId get() = RdId(-928488003952147994)
        
        /**
         * Reading always throws NotImplementedError, so a value of this class can only come from
         * direct construction with its id and bytes supplied.
         */
        @Suppress("UNUSED_PARAMETER")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSqlProjWorkerProblem_Unknown 
        { throw NotImplementedError("Unknown instances should not be read via serializer") }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSqlProjWorkerProblem_Unknown) 
        {
            buffer.writeString(value.text)
            // writeNullable runs its lambda only for a non-null value. The four optional fields
            // keep the order document, errorCode, line, column.
            buffer.writeNullable(value.document) { buffer.writeString(it) }
            buffer.writeNullable(value.errorCode) { buffer.writeInt(it) }
            buffer.writeNullable(value.line) { buffer.writeInt(it) }
            buffer.writeNullable(value.column) { buffer.writeInt(it) }
            // Severity goes out as its enum ordinal, so reordering the constants of
            // RdSqlProjWorkerProblemSeverity changes the numbers written.
            buffer.writeInt(value.severity.ordinal)
            // The preserved bytes go last, after every known field; unknownId itself is not
            // written by this method.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means a base
        // RdSqlProjWorkerProblem or any other subclass with the same fields never equals this
        // instance.
        if (other == null || other::class != this::class) return false
        
        other as RdSqlProjWorkerProblem_Unknown
        
        if (text != other.text) return false
        if (document != other.document) return false
        if (errorCode != other.errorCode) return false
        if (line != other.line) return false
        if (column != other.column) return false
        // unknownId and unknownBytes are not compared, so two instances with equal base fields are
        // equal even when their preserved bytes differ.
        if (severity != other.severity) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Each step multiplies the running value by 31 and adds the next field's hash, with Int
        // overflow wrapping silently; a null optional field adds 0.
        __r = __r*31 + text.hashCode()
        __r = __r*31 + if (document != null) document.hashCode() else 0
        __r = __r*31 + if (errorCode != null) errorCode.hashCode() else 0
        __r = __r*31 + if (line != null) line.hashCode() else 0
        __r = __r*31 + if (column != null) column.hashCode() else 0
        __r = __r*31 + severity.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSqlProjWorkerProblem_Unknown (")
        printer.indent {
            // Inside indent the receiver is the indented printer. It is passed as indent for the
            // labels, while the values print through printer.
            printFields(this@RdSqlProjWorkerProblem_Unknown, printer, this)
        }
        printer.print(")")
    }
    
    private fun printFields(instance: RdSqlProjWorkerProblem_Unknown, printer: PrettyPrinter, indent: PrettyPrinter) {
        indent.print("text = "); instance.text.print(printer); indent.println()
        indent.print("document = "); instance.document.print(printer); indent.println()
        indent.print("errorCode = "); instance.errorCode.print(printer); indent.println()
        indent.print("line = "); instance.line.print(printer); indent.println()
        indent.print("column = "); instance.column.print(printer); indent.println()
        indent.print("severity = "); instance.severity.print(printer); indent.println()
    }
}
