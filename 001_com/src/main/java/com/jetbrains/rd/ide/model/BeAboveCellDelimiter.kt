/*
 * A control model that adds three fields of its own (an editor id, a list of backend actions and a
 * code-cell flag) to the eight reactive members it passes to BeControl. The companion marshaller
 * writes the object's id, then the inherited members, then the three own fields, and reads them
 * back in the same order, so read and write must change together. The secondary constructor gives
 * the inherited members their starting values. deepClone copies the object member by member, and
 * print dumps every field through printFields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * #### Generation info:
 *
 * Classname: com.jetbrains.rd.ide.model.BeAboveCellDelimiter
 *
 */
class BeAboveCellDelimiter private constructor(
    val editorId: TextControlId,
    val actions: List<BeBackendIdeAction>,
    val isCodeCell: Boolean,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _uniqueId: RdOptionalProperty<Int>,
    _dataId: RdOptionalProperty<Int>,
    _focusable: RdOptionalProperty<Boolean>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>,
) : BeControl(
    _enabled,
    _controlId,
    _uniqueId,
    _dataId,
    _focusable,
    _tooltip,
    _focus,
    _visible
) {
    //companion
    
    companion object : IMarshaller<BeAboveCellDelimiter> {
        override val _type: KClass<BeAboveCellDelimiter> = BeAboveCellDelimiter::class
        
        /**
         * The getter builds a new RdId from the same constant on each access, so the value never
         * changes between calls.
         */
        override val id: RdId get() = RdId(-3474261547564676994)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeAboveCellDelimiter  {
            // The read order has to mirror write step for step: id, enabled, controlId, uniqueId,
            // dataId, focusable, tooltip, focus, visible, editorId, actions, isCodeCell. Any
            // reordering on one side only makes each later field decode the bytes of another.
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // editorId is read polymorphically, so any registered subtype of TextControlId can
            // arrive here; the cast throws ClassCastException if the decoded value is of some
            // other type.
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId) as TextControlId
            // The list is read element by element with BeBackendIdeAction.read, matching the
            // writeList call in write.
            val actions = buffer.readList {BeBackendIdeAction.read(ctx, buffer)}
            val isCodeCell = buffer.readBool()
            // withId gives the rebuilt object the id read first from the buffer, so it keeps the
            // same id that value.rdid held when it was written.
            return BeAboveCellDelimiter(editorId, actions, isCodeCell, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAboveCellDelimiter)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdOptionalProperty.write(ctx, buffer, value._uniqueId)
            RdOptionalProperty.write(ctx, buffer, value._dataId)
            RdOptionalProperty.write(ctx, buffer, value._focusable)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // writePolymorphic is the counterpart of readPolymorphic in read, which is what lets
            // read pick the concrete TextControlId subtype.
            ctx.serializers.writePolymorphic(ctx, buffer, value.editorId)
            buffer.writeList(value.actions) { v -> BeBackendIdeAction.write(ctx, buffer, v) }
            buffer.writeBool(value.isCodeCell)
        }
        
        
        /**
         * The serializer is shared by read and by the secondary constructor's controlId default of
         * "".
         */
        private val __StringSerializer = FrameworkMarshallers.String
        /**
         * tooltip needs the nullable variant because its property holds String? and starts as
         * null, unlike controlId.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        /**
         * Labels go to p, while values print through printer. When called from print, p is the
         * indented receiver of printer.indent. The print order puts the own fields first, which
         * differs from the wire order used by read and write.
         */
        private fun printFields(value: BeAboveCellDelimiter, printer: PrettyPrinter, p: PrettyPrinter) {
            p.print("editorId = "); value.editorId.print(printer); p.println()
            p.print("actions = "); value.actions.print(printer); p.println()
            p.print("isCodeCell = "); value.isCodeCell.print(printer); p.println()
            p.print("enabled = "); value._enabled.print(printer); p.println()
            p.print("controlId = "); value._controlId.print(printer); p.println()
            p.print("uniqueId = "); value._uniqueId.print(printer); p.println()
            p.print("dataId = "); value._dataId.print(printer); p.println()
            p.print("focusable = "); value._focusable.print(printer); p.println()
            p.print("tooltip = "); value._tooltip.print(printer); p.println()
            p.print("focus = "); value._focus.print(printer); p.println()
            p.print("visible = "); value._visible.print(printer); p.println()
        }
    }
    //initializer
    init {
        // Only the actions list is added to bindableChildren, under the key "actions"; editorId
        // and isCodeCell are not added.
        bindableChildren.add("actions" to actions)
    }
    //secondary constructor
    constructor(
        editorId: TextControlId,
        actions: List<BeBackendIdeAction>,
        isCodeCell: Boolean
    ) : this(
        editorId,
        actions,
        isCodeCell,
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty("", __StringSerializer),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdProperty(null, __StringNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdOptionalProperty(ControlVisibility.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output is the class name and an opening parenthesis, then one indented "name =
        // value" line per field, then a closing parenthesis.
        printer.println("BeAboveCellDelimiter (")
        printer.indent {
            printFields(this@BeAboveCellDelimiter, printer, this)
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeAboveCellDelimiter  {
        // editorId and isCodeCell are passed on as they are. The actions list and each reactive
        // member go through deepClonePolymorphic. The clone is built without withId, so it does
        // not take this object's rdid.
        return BeAboveCellDelimiter(
            editorId,
            actions.deepClonePolymorphic(),
            isCodeCell,
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _uniqueId.deepClonePolymorphic(),
            _dataId.deepClonePolymorphic(),
            _focusable.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
