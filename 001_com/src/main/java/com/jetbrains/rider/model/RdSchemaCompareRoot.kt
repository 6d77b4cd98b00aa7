/*
 * Defines a node type that adds a name to the fields of RdSchemaCompareNode and lets the rd
 * framework serialize it. The companion marshaller writes the ten inherited fields in a fixed
 * order and the name last, and reads them back in that same order before calling the constructor.
 * Equality and hashing cover all eleven fields, so two instances decoded from the same bytes
 * compare equal. The printing method builds both the multi-line debug output and the single-line
 * toString.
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
 * Only name is declared here. The other constructor values are passed straight to
 * RdSchemaCompareNode, and this class reads them back through the inherited properties.
 */
class RdSchemaCompareRoot (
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
)
 {
    //companion
    
    companion object : IMarshaller<RdSchemaCompareRoot> {
        override val _type: KClass<RdSchemaCompareRoot> = RdSchemaCompareRoot::class
        /**
         * The getter builds a new RdId on each access, always with the same constant. Reader and
         * writer must agree on this id for values of this type.
         */
        override val id: RdId get() = RdId(-2857273836227766303)
        
        /**
         * The fields are read in exactly the order write emits them. Reordering, adding or
         * dropping a line on only one side shifts every later field and corrupts the decoded
         * value.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSchemaCompareRoot {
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
            // The name is the last value on the wire even though it is the first constructor
            // parameter. It is read into a local first, then passed in constructor order.
            val name = buffer.readString()
            return RdSchemaCompareRoot(name, id, updateType, canBeToggled, isRefactored, isSupported, isEqual, isComposing, isVisible, inclusionState, hasChildren)
        }
        
        /**
         * This must stay an exact mirror of read: same fields, same order, same encodings.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSchemaCompareRoot)  {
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
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime classes are compared instead of using is. An instance of another
        // subclass is therefore never equal to this one, even with identical field values, and the
        // check stays symmetric.
        if (other == null || other::class != this::class) return false
        
        // The class check above guarantees this cast succeeds, and it lets the following lines
        // read other's fields.
        other as RdSchemaCompareRoot
        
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
    //hash code trait
    override fun hashCode(): Int  {
        // Each field is folded in as r*31 + hash, in the same order as equals, with Int overflow
        // wrapping silently. Every field that equals compares is included, so equal objects always
        // hash equally.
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
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSchemaCompareRoot (")
        // Inside this block, print and println go to the indented printer, so each field sits on
        // its own line between the opening and closing parentheses.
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
     * A single-line PrettyPrinter is reused for the same print logic, so toString and the
     * multi-line dump always list the same fields in the same order.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
