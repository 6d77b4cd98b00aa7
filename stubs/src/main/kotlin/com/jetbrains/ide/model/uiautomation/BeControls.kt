// Stand-in for the generated backend-UI control models: controls whose properties and signals both sides set and fire.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ide.model.ShortcutModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import kotlin.reflect.KClass

enum class ControlVisibility {
  Visible, Hidden, Collapsed;
  companion object {
    val marshaller: ISerializer<ControlVisibility> = object : ISerializer<ControlVisibility> {
      override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = values()[buffer.readInt()]
      override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ControlVisibility) = buffer.writeInt(value.ordinal)
    }
  }
}

abstract class BeControl(
  val _enabled: RdProperty<Boolean>,
  val _controlId: RdProperty<String>,
  val _uniqueId: RdOptionalProperty<Int>,
  val _dataId: RdOptionalProperty<Int>,
  val _focusable: RdOptionalProperty<Boolean>,
  val _tooltip: RdProperty<String?>,
  val _focus: RdSignal<Unit>,
  val _visible: RdOptionalProperty<ControlVisibility>,
) : RdBindableBase() {
  constructor() : this(
    RdProperty(true, FrameworkMarshallers.Bool), RdProperty("", FrameworkMarshallers.String),
    RdOptionalProperty(FrameworkMarshallers.Int), RdOptionalProperty(FrameworkMarshallers.Int),
    RdOptionalProperty(FrameworkMarshallers.Bool), RdProperty<String?>(null, object : ISerializer<String?> {
      override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readNullable { buffer.readString() }
      override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: String?) = buffer.writeNullable(value) { buffer.writeString(it) }
    }),
    RdSignal(FrameworkMarshallers.Void), RdOptionalProperty(ControlVisibility.marshaller))

  val enabled: IProperty<Boolean> get() = _enabled
  val controlId: IProperty<String> get() = _controlId
  val dataId: RdOptionalProperty<Int> get() = _dataId
  val tooltip: IProperty<String?> get() = _tooltip
  val visible: RdOptionalProperty<ControlVisibility> get() = _visible
}

/** A backend action shown as a control: its registration model (with its presentation) and id. */
class BeBackendIdeAction(val model: ActionRegistrationModel?, val actionId: String) : BeControl() {
  val presentation: PresentationModel? get() = (model as? com.jetbrains.rd.ide.model.ActionBaseModel)?.presentation
  override fun deepClone() = BeBackendIdeAction(model, actionId)

  companion object : IMarshaller<BeBackendIdeAction> {
    override val _type: KClass<*> = BeBackendIdeAction::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = BeBackendIdeAction(null, buffer.readString())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBackendIdeAction) = buffer.writeString(value.actionId)
  }
}

enum class PredefinedType { DEFAULT, PROCESS_ICON }

class BeAnimatedIcon(val predefinedType: PredefinedType, val text: String) : BeControl() {
  override fun deepClone() = BeAnimatedIcon(predefinedType, text)
}

class BeArrowControl(val leftColor: ColorModel) : BeControl() {
  override fun deepClone() = BeArrowControl(leftColor)
}

class BeToolbarComboButton : BeControl() {
  val doAction: ISignal<RectangleModel> = Signal()
  override fun deepClone() = BeToolbarComboButton()
}

class BeToolbarSplitButton : BeControl() {
  val doAction: ISignal<RectangleModel> = Signal()
  val doExpand: ISignal<RectangleModel> = Signal()
  override fun deepClone() = BeToolbarSplitButton()
}

class BeToolbarComboWidget : BeControl() {
  val text: IProperty<String> = Property("")
  val leftIcons = ViewableList<IconModel>()
  val rightIcons = ViewableList<IconModel>()
  val isExpandable: IProperty<Boolean> = Property(true)
  val listenersCount: IProperty<Int> = Property(0)
  val doAction: ISignal<RectangleModel> = Signal()
  val doListener: ISignal<Int> = Signal()
  override fun deepClone() = BeToolbarComboWidget()
}

class BeContextAction(val shortcut: ShortcutModel?, val action: BeBackendIdeAction)

class BeContextActionBehavior(val content: BeControl) : BeControl() {
  val actions = ViewableList<BeContextAction>()
  override fun deepClone() = BeContextActionBehavior(content)
}

/** Where UI events come from: one client. */
class BeSingleClientEventSource(val clientId: String)

class BeEventLog : RdBindableBase() {
  val events = ViewableList<String>()
  override fun deepClone() = BeEventLog()
}

class BeDialog(val content: BeControl, val eventLog: BeEventLog? = null) : BeControl() {
  override fun deepClone() = BeDialog(content, eventLog)
}

class BeCheckbox(val text: String, val wrap: Boolean) : BeControl() {
  val checked: IProperty<Boolean?> = Property(false)
  override fun deepClone() = BeCheckbox(text, wrap)
}

class BeRadioButton(val text: String, val wrap: Boolean) : BeControl() {
  val selected: IProperty<Boolean> = Property(false)
  override fun deepClone() = BeRadioButton(text, wrap)
}

class BeRadioGroup(val title: String, val buttons: List<BeRadioButton>) : BeControl() {
  override fun deepClone() = BeRadioGroup(title, buttons)
}

class BeDescribedControl(val description: String, val content: BeControl) : BeControl() {
  override fun deepClone() = BeDescribedControl(description, content)
}

class BeGrid(val rows: List<BeControl>) : BeControl() {
  override fun deepClone() = BeGrid(rows)
}

class BeTabbedControl(val tabs: List<Pair<String, BeControl>>) : BeControl() {
  override fun deepClone() = BeTabbedControl(tabs)
}
