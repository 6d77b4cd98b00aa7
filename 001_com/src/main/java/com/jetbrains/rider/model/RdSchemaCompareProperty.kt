/*
 * Describes one schema-compare node that adds an optional objectNames value to the ten node fields
 * it passes to RdSchemaCompareNode. The companion marshaller writes the ten inherited fields
 * first, in constructor order, and objectNames last as a nullable entry, and read pulls them back
 * in that same order. Because the constructor lists objectNames first while the wire lists it
 * last, any new field must be added to read, write, equals, hashCode and printFields at matching
 * positions. equals and hashCode cover all eleven fields. print and toString show them through
 * printFields.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdSchemaCompareProperty (
    val objectNames: RdSchemaCompareNodeNames?,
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
) : RdSchemaCompareNode(id, updateType, canBeToggled, isRefactored, isSupported, isEqual, isComposing, isVisible, inclusionState, hasChildren)
{
    //companion
    
    companion object : IMarshaller<RdSchemaCompareProperty> {
        override val _type: KClass<RdSchemaCompareProperty> = RdSchemaCompareProperty::class
        
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(-990995025097188012)
        
        /**
         * Each read must mirror the write below step for step: an int, an enum, six booleans, an
         * enum, a boolean, and then the nullable names.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSchemaCompareProperty  {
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
            // readNullable calls RdSchemaCompareNodeNames.read only when the buffer marks a value
            // as present; otherwise objectNames becomes null.
            val objectNames = buffer.readNullable { RdSchemaCompareNodeNames.read(ctx, buffer) }
            // objectNames is read last but passed first, because the constructor and the wire use
            // different orders.
            return RdSchemaCompareProperty(objectNames, id, updateType, canBeToggled, isRefactored, isSupported, isEqual, isComposing, isVisible, inclusionState, hasChildren)
        }
        
        /**
         * Inserting or reordering a write here without the same change in read would shift every
         * later field, so the booleans would be decoded from the wrong bytes.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSchemaCompareProperty)  {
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
            // The lambda runs only for a non-null objectNames, and delegates to that type's own
            // marshaller.
            buffer.writeNullable<RdSchemaCompareNodeNames>(value.objectNames) { RdSchemaCompareNodeNames.write(ctx, buffer, it) }
        }
        
        
        /**
         * Field order here follows the constructor, not the wire, so objectNames is printed first.
         */
        private fun printFields(value : RdSchemaCompareProperty, printer : PrettyPrinter, indentHelper: PrettyPrinter) {
            with (indentHelper) {
                print("objectNames = ")
                // A null objectNames still goes through print, so the label always appears even
                // when there is no value.
                value.objectNames.print(printer)
                println()
                print("id = ")
                value.id.print(printer)
                println()
                print("updateType = ")
                value.updateType.print(printer)
                println()
                print("canBeToggled = ")
                value.canBeToggled.print(printer)
                println()
                print("isRefactored = ")
                value.isRefactored.print(printer)
                println()
                print("isSupported = ")
                value.isSupported.print(printer)
                println()
                print("isEqual = ")
                value.isEqual.print(printer)
                println()
                print("isComposing = ")
                value.isComposing.print(printer)
                println()
                print("isVisible = ")
                value.isVisible.print(printer)
                println()
                print("inclusionState = ")
                value.inclusionState.print(printer)
                println()
                print("hasChildren = ")
                value.hasChildren.print(printer)
                println()
            }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class matching keeps instances of subclasses from ever comparing equal to this
        // class.
        if (other == null || other::class != this::class) return false
        
        other as RdSchemaCompareProperty
        
        // Comparing two nulls counts as a match here, so two nodes that both lack names can still
        // be equal.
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
    //hash code trait
    override fun hashCode(): Int {
        // The hash starts at 0 when objectNames is null, so such a node's hash comes only from the
        // ten folded fields. Each later step multiplies by 31 and adds, wrapping on overflow; for
        // example, if the seed were 0 and id were 5, the running value after the next line would
        // be 5.
        var __r = objectNames?.hashCode() ?: 0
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
        // The header, the indented field lines and the closing parenthesis are printed in this
        // order, and on a single-line printer they collapse into one line.
        printer.println("RdSchemaCompareProperty (")
        run {
            printer.indent {
                RdSchemaCompareProperty.printFields(this@RdSchemaCompareProperty, printer, this)
            }
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
