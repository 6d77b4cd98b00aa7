/*
 * Models one leaf entry of a schema-compare tree: it adds a name, an element type and a nested set
 * of object names to the node state it passes to RdSchemaCompareNode. The companion marshaller
 * moves instances across an rd protocol buffer. Its read and write methods use one fixed field
 * order: the ten inherited node fields first, then name and elementType, then the nested names
 * through RdSchemaCompareNodeNames' own marshaller. equals and hashCode cover all thirteen fields,
 * and toString reuses print on a single-line PrettyPrinter.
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
 * Only name, elementType and objectNames are declared here. The other ten parameters go straight
 * to the RdSchemaCompareNode constructor, and the marshaller and equals read them back from there
 * as value.id, other.updateType and so on.
 */
class RdSchemaCompareElement (
    val name: String,
    val elementType: String,
    val objectNames: RdSchemaCompareNodeNames,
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
     * Acts as the serializer for this class, so callers can use RdSchemaCompareElement itself
     * wherever an IMarshaller<RdSchemaCompareElement> is expected.
     */
    companion object : IMarshaller<RdSchemaCompareElement> {
        /**
         * A fixed type identifier reported by the marshaller. The sending and receiving sides must
         * agree on this same value.
         */
        override val id: RdId get() = RdId(-7767698977147554915L)
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdSchemaCompareElement> = RdSchemaCompareElement::class as KClass<RdSchemaCompareElement>
        
        /**
         * Reads fields in wire order into locals before construction, because the wire order (node
         * fields first) differs from the constructor order (name first). Any change here must
         * match write field for field, or every later read in the stream becomes misaligned.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSchemaCompareElement  {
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
            // The element's own fields come only after all ten inherited node fields.
            val name = buffer.readString()
            val elementType = buffer.readString()
            // Delegates the nested value to its own marshaller with the same ctx, so that
            // marshaller controls how its bytes are laid out.
            val objectNames = RdSchemaCompareNodeNames.read(ctx, buffer)
            return RdSchemaCompareElement(name, elementType, objectNames, id, updateType, canBeToggled, isRefactored, isSupported, isEqual, isComposing, isVisible, inclusionState, hasChildren)
        }
        
        /**
         * Must mirror read exactly: int, enum, six booleans, enum, boolean, two strings, then the
         * nested names.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSchemaCompareElement)  {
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
            buffer.writeString(value.elementType)
            RdSchemaCompareNodeNames.write(ctx, buffer, value.objectNames)
        }
        
        
    }
    /**
     * Two instances are equal only when all thirteen fields, inherited ones included, match.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, so an RdSchemaCompareFolder or any subclass never equals
        // an element, even if their shared fields match.
        if (other == null || other::class != this::class) return false
        
        other as RdSchemaCompareElement
        
        if (name != other.name) return false
        if (elementType != other.elementType) return false
        if (objectNames != other.objectNames) return false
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
     * Folds fields in a fixed order with multiplier 31. After name, __r equals name.hashCode();
     * after elementType, it equals name.hashCode()*31 + elementType.hashCode(). Reordering the
     * lines changes every hash but keeps it consistent with equals.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + elementType.hashCode()
        __r = __r*31 + objectNames.hashCode()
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
     * Prints one "field = value" line per field inside an indented block, in constructor order
     * rather than wire order.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSchemaCompareElement (")
        printer.indent { 
            print("name = "); name.print(printer); println()
            print("elementType = "); elementType.print(printer); println()
            print("objectNames = "); objectNames.print(printer); println()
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
     * Renders the same output as print, but through a printer set to single-line mode.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
