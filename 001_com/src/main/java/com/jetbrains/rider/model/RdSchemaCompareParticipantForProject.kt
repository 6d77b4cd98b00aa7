/*
 * Carries a project GUID alongside the participant name passed to RdSchemaCompareParticipant, and
 * moves it across the wire through its companion marshaller. The companion's write puts the name
 * string first and then the GUID, and read takes them back in that same order before calling the
 * constructor. equals and hashCode both use exactly these two fields, so equal values hash alike.
 * print wraps the indented printFields output in the type name, and toString reuses print on a
 * single-line printer.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readGuid
import com.jetbrains.rd.framework.writeGuid
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.util.UUID
import kotlin.reflect.KClass

class RdSchemaCompareParticipantForProject (
    val projectGuid: UUID,
    name: String
) : RdSchemaCompareParticipant(name)
{
    //companion
    
    companion object : IMarshaller<RdSchemaCompareParticipantForProject> {
        override val _type: KClass<RdSchemaCompareParticipantForProject> = RdSchemaCompareParticipantForProject::class
        
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(-1768671294365441916)
        
        /**
         * The constructor takes the GUID first, but the wire holds the name first, so the
         * arguments are reordered at the call.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSchemaCompareParticipantForProject  {
            val name = buffer.readString()
            val projectGuid = buffer.readGuid()
            return RdSchemaCompareParticipantForProject(projectGuid, name)
        }
        
        /**
         * This order must match read exactly; swapping the two writes would make read parse GUID
         * bytes as a string.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSchemaCompareParticipantForProject)  {
            buffer.writeString(value.name)
            buffer.writeGuid(value.projectGuid)
        }
        
        
        /**
         * The display order, GUID then name, differs from the wire order, and it is used only for
         * output.
         */
        private fun printFields(value : RdSchemaCompareParticipantForProject, printer : PrettyPrinter, indentHelper: PrettyPrinter) {
            with (indentHelper) {
                print("projectGuid = ")
                value.projectGuid.print(printer)
                println()
                print("name = ")
                value.name.print(printer)
                println()
            }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes rather than using an is-check means an instance of a subclass
        // never equals an instance of this class.
        if (other == null || other::class != this::class) return false
        
        other as RdSchemaCompareParticipantForProject
        
        if (projectGuid != other.projectGuid) return false
        if (name != other.name) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // For field hashes g and n this yields (0*31+g)*31+n = 31*g+n, which wraps silently on Int
        // overflow.
        var __r = 0
        __r = __r*31 + projectGuid.hashCode()
        __r = __r*31 + name.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSchemaCompareParticipantForProject (")
        run {
            printer.indent {
                RdSchemaCompareParticipantForProject.printFields(this@RdSchemaCompareParticipantForProject, printer, this)
            }
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
