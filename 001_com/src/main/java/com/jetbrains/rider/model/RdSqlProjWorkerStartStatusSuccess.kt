/*
 * Models a successful start status holding a tools description and an integer port. The companion
 * marshaller delegates the tools part to RdSsdtToolsInfo's own read and write, then handles the
 * port as a plain Int, reading in the same order it writes. Equality, hashing and printing combine
 * both fields.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdSqlProjWorkerStartStatusSuccess (
    val tools: RdSsdtToolsInfo,
    val sqlProjWorkerPortForFrontend: Int
) : RdSqlProjWorkerStartStatus() {
    //companion
    
    companion object : IMarshaller<RdSqlProjWorkerStartStatusSuccess> {
        override val _type: KClass<RdSqlProjWorkerStartStatusSuccess> = RdSqlProjWorkerStartStatusSuccess::class
        
        override val id: RdId get() = RdId(6311790600989162899)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSqlProjWorkerStartStatusSuccess  {
            // Read order must mirror write order, tools first and then the port. Swapping either
            // side would make the port be read from the wrong bytes.
            val tools = RdSsdtToolsInfo.read(ctx, buffer)
            val sqlProjWorkerPortForFrontend = buffer.readInt()
            return RdSqlProjWorkerStartStatusSuccess(tools, sqlProjWorkerPortForFrontend)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSqlProjWorkerStartStatusSuccess)  {
            // The nested tools value is serialized by its own marshaller, and the port follows
            // immediately after it in the buffer.
            RdSsdtToolsInfo.write(ctx, buffer, value.tools)
            buffer.writeInt(value.sqlProjWorkerPortForFrontend)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match means the failure variant or any other status subtype never equals
        // a success.
        if (other == null || other::class != this::class) return false
        
        other as RdSqlProjWorkerStartStatusSuccess
        
        // The tools comparison relies on RdSsdtToolsInfo's own equals.
        if (tools != other.tools) return false
        if (sqlProjWorkerPortForFrontend != other.sqlProjWorkerPortForFrontend) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + tools.hashCode()
        // For example, if tools hashes to 10 and the port is 5000, the result is (0*31 + 10)*31 +
        // 5000 = 5310.
        __r = __r*31 + sqlProjWorkerPortForFrontend.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSqlProjWorkerStartStatusSuccess (")
        printer.indent {
            printFields(this@RdSqlProjWorkerStartStatusSuccess, printer, this)
        }
        printer.print(")")
    }
    
    private fun printFields(instance: RdSqlProjWorkerStartStatusSuccess, printer: PrettyPrinter, indent: PrettyPrinter) {
        // tools is rendered by its own print implementation through printer, while the port prints
        // as a plain Int.
        indent.print("tools = "); instance.tools.print(printer); indent.println()
        indent.print("sqlProjWorkerPortForFrontend = "); instance.sqlProjWorkerPortForFrontend.print(printer); indent.println()
    }
}
