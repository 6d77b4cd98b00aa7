/*
 * Models a folder entry of a schema-compare tree: the node state it passes to RdSchemaCompareNode
 * plus one name. The companion marshaller reads and writes the ten inherited node fields first and
 * the name last, so both methods must keep the same order. equals and hashCode cover all eleven
 * fields, and toString reuses print on a single-line PrettyPrinter.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Only name is declared here. The remaining parameters go to RdSchemaCompareNode and are read back
 * as inherited properties.
 */
class RdSchemaCompareFolder (
    val name: String,
    id: Int,
    updateType: RdSchemaCompareUpdateType,
    canBeToggled: Boolean,
    isRefactored: Boolean,
    isSupported: Boolean,
    isEqual: Boolean,
    isComposing: Boolean,
    isVisible: Boolean,
    inclusionState: RdSchemaCompareDiffInclusionState,
    hasChildren: Boolean
) : RdSchemaCompareNode (
    id,
    updateType,
    canBeToggled,
    isRefactored,
    isSupported,
    isEqual,
    isComposing,
    isVisible,
    inclusionState,
    hasChildren
) {
    
    /**
     * Serializer for this class. It has the same layout as the element's marshaller up to the
     * name, but it carries no elementType or object names.
     */
    companion object : IMarshaller<RdSchemaCompareFolder> {
        /**
         * A fixed type identifier reported by this marshaller, distinct from the element's. Both
         * peers must use the same value.
         */
        override val id: RdId get() = RdId(2724710367496122285L)
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdSchemaCompareFolder> = RdSchemaCompareFolder::class as KClass<RdSchemaCompareFolder>
        
        /**
         * Collects values in wire order before building the folder, since the constructor takes
         * name first while the stream carries it last.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSchemaCompareFolder  {
            val id = buffer.readInt()
            val updateType = buffer.readEnum<RdSchemaCompareUpdateType>()
            val canBeToggled = buffer.readBool()
            val isRefactored = buffer.readBool()
            val isSupported = buffer.readBool()
            val isEqual = buffer.readBool()
            val isComposing = buffer.readBool()
            val isVisible = buffer.readBool()
            val inclusionState = buffer.readEnum<RdSchemaCompareDiffInclusionState>()
            val hasChildren = buffer.readBool()
            // The name is the final field, so nothing follows it in a folder's encoding.
            val name = buffer.readString()
            return RdSchemaCompareFolder(name, id, updateType, canBeToggled, isRefactored, isSupported, isEqual, isComposing, isVisible, inclusionState, hasChildren)
        }
        
        /**
         * Writes the exact sequence read expects: int, enum, six booleans, enum, boolean, string.
         * Changing one method without the other corrupts decoding.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSchemaCompareFolder)  {
            buffer.writeInt(value.id)
            buffer.writeEnum(value.updateType)
            buffer.writeBool(value.canBeToggled)
            buffer.writeBool(value.isRefactored)
            buffer.writeBool(value.isSupported)
            buffer.writeBool(value.isEqual)
            buffer.writeBool(value.isComposing)
            buffer.writeBool(value.isVisible)
            buffer.writeEnum(value.inclusionState)
            buffer.writeBool(value.hasChildren)
            buffer.writeString(value.name)
        }
        
        
    }
    /**
     * Equality requires the same runtime class and all eleven fields to match.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class check stops a folder from ever equaling an RdSchemaCompareElement that
        // shares its node fields and name.
        if (other == null || other::class != this::class) return false
        
        other as RdSchemaCompareFolder
        
        if (name != other.name) return false
        if (id != other.id) return false
        if (updateType != other.updateType) return false
        if (canBeToggled != other.canBeToggled) return false
        if (isRefactored != other.isRefactored) return false
        if (isSupported != other.isSupported) return false
        if (isEqual != other.isEqual) return false
        if (isComposing != other.isComposing) return false
        if (isVisible != other.isVisible) return false
        if (inclusionState != other.inclusionState) return false
        if (hasChildren != other.hasChildren) return false
        
        return true
    }
    /**
     * Combines the eleven fields in declaration order, multiplying by 31 before each addition, so
     * equal folders always produce equal hashes.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + updateType.hashCode()
        __r = __r*31 + canBeToggled.hashCode()
        __r = __r*31 + isRefactored.hashCode()
        __r = __r*31 + isSupported.hashCode()
        __r = __r*31 + isEqual.hashCode()
        __r = __r*31 + isComposing.hashCode()
        __r = __r*31 + isVisible.hashCode()
        __r = __r*31 + inclusionState.hashCode()
        __r = __r*31 + hasChildren.hashCode()
        return __r
    }
    /**
     * Lists each field on its own indented line, with name first, and closes the block with ")".
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSchemaCompareFolder (")
        printer.indent { 
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("updateType = "); updateType.print(printer); println()
            print("canBeToggled = "); canBeToggled.print(printer); println()
            print("isRefactored = "); isRefactored.print(printer); println()
            print("isSupported = "); isSupported.print(printer); println()
            print("isEqual = "); isEqual.print(printer); println()
            print("isComposing = "); isComposing.print(printer); println()
            print("isVisible = "); isVisible.print(printer); println()
            print("inclusionState = "); inclusionState.print(printer); println()
            print("hasChildren = "); hasChildren.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Produces print's output on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
