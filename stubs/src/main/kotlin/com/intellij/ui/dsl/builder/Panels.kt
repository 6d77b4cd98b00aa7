// Stand-in for the platform's UI builder: panels of rows laid out top to bottom, with bindings applied by the dialog panel.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.AbstractButton
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

interface Align {
  companion object {
    private class Both(val x: AlignX, val y: AlignY) : Align
    val FILL: Align = Both(AlignX.FILL, AlignY.FILL)
    val CENTER: Align = Both(AlignX.CENTER, AlignY.CENTER)
  }
}
enum class AlignX : Align { LEFT, CENTER, RIGHT, FILL }
enum class AlignY : Align { TOP, CENTER, BOTTOM, FILL }
enum class RightGap { SMALL }
enum class TopGap { NONE, SMALL }

open class SpacingConfiguration {
  open val verticalComponentGap: Int = 6
}
open class IntelliJSpacingConfiguration : SpacingConfiguration()

/** A value that a binding reads and writes. */
interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = this@toMutableProperty.get()
  override fun set(value: T) = this@toMutableProperty.set(value)
}

fun <T> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = object : MutableProperty<T?> {
  override fun get(): T? = this@toNullableProperty.get()
  override fun set(value: T?) { if (value != null) this@toNullableProperty.set(value) }
}

/** What the builder keeps on the components it makes: change listeners, validations and the bindings that apply writes. */
object DslComponents {
  const val RADIO_VALUE = "dsl.radio.value"
  private const val VALIDATIONS = "dsl.validations"
  private const val APPLY = "dsl.apply"
  private const val RESET = "dsl.reset"

  fun onChanged(component: JComponent, listener: () -> Unit) {
    when (component) {
      is com.intellij.openapi.ui.TextFieldWithBrowseButton -> onChanged(component.textField, listener)
      is JTextComponent -> component.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener()
        override fun removeUpdate(e: DocumentEvent) = listener()
        override fun changedUpdate(e: DocumentEvent) = listener()
      })
      is AbstractButton -> component.addItemListener { listener() }
      is JComboBox<*> -> component.addActionListener { listener() }
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun <T> list(component: JComponent, key: String): MutableList<T> =
    (component.getClientProperty(key) as MutableList<T>?) ?: ArrayList<T>().also { component.putClientProperty(key, it) }

  fun addValidation(component: JComponent, validation: () -> ValidationInfo?) { list<() -> ValidationInfo?>(component, VALIDATIONS) += validation }
  fun addBinding(component: JComponent, apply: () -> Unit, reset: () -> Unit) {
    list<() -> Unit>(component, APPLY) += apply
    list<() -> Unit>(component, RESET) += reset
    reset()
  }

  private fun all(root: JComponent): List<JComponent> =
    listOf(root) + root.components.filterIsInstance<JComponent>().flatMap { all(it) }

  fun validate(root: JComponent): List<ValidationInfo> = all(root).flatMap { list<() -> ValidationInfo?>(it, VALIDATIONS).mapNotNull { v -> v() } }
  fun apply(root: JComponent) = all(root).forEach { c -> list<() -> Unit>(c, APPLY).forEach { it() } }
  fun reset(root: JComponent) = all(root).forEach { c -> list<() -> Unit>(c, RESET).forEach { it() } }
}

fun Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton>.bindText(property: KMutableProperty0<String>): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> =
  also { DslComponents.addBinding(component, { property.set(component.text) }, { component.text = property.get() }) }

fun <T> Cell<JComboBox<T>>.bindItem(property: MutableProperty<T?>): Cell<JComboBox<T>> =
  also {
    @Suppress("UNCHECKED_CAST")
    DslComponents.addBinding(component, { property.set(component.selectedItem as T?) }, { component.selectedItem = property.get() })
  }

fun <T : AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = also { component.isSelected = value }

open class Panel internal constructor(val component: JPanel) {
  private inner class RowImpl(val panel: JPanel) : Row {
    override fun <T : JComponent> cell(component: T): Cell<T> {
      panel.add(component)
      return object : Cell<T> { override val component: T = component }
    }

    override fun visibleIf(predicate: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Row = also {
      panel.isVisible = predicate.get()
      predicate.afterChange { panel.isVisible = it }
    }
  }

  protected open fun added(component: JComponent) {}

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val rowPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.X_AXIS); isOpaque = false }
    if (label != null) rowPanel.add(JLabel(label))
    val row = RowImpl(rowPanel)
    row.init()
    component.add(rowPanel)
    added(rowPanel)
    return row
  }

  /** A row whose label is the given component. */
  fun row(label: JLabel, init: Row.() -> Unit): Row {
    val row = row(null as String?, init)
    (component.getComponent(component.componentCount - 1) as JPanel).add(label, 0)
    return row
  }

  fun panel(init: Panel.() -> Unit): Panel {
    val nested = Panel(vertical())
    nested.init()
    component.add(nested.component)
    added(nested.component)
    return nested
  }

  fun customizeSpacingConfiguration(spacingConfiguration: SpacingConfiguration, init: Panel.() -> Unit) = init()

  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroup(vertical())
    if (!title.isNullOrEmpty()) group.component.add(JLabel(title))
    group.init()
    component.add(group.component)
    return group
  }

  internal companion object {
    fun vertical(): JPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false }
  }
}

/** A group of radio buttons, each standing for a value; one is selected. */
class ButtonsGroup internal constructor(component: JPanel) : Panel(component) {
  private val buttons: List<AbstractButton>
    get() = DslComponentsAccess.descendants(component).filterIsInstance<AbstractButton>().filter { it.getClientProperty(DslComponents.RADIO_VALUE) != null }

  fun <T> bind(property: MutableProperty<T>, type: Class<T>): ButtonsGroup = also {
    val group = ButtonGroup()
    buttons.forEach(group::add)
    DslComponents.addBinding(component,
      { buttons.firstOrNull { it.isSelected }?.let { b -> type.cast(b.getClientProperty(DslComponents.RADIO_VALUE))?.let(property::set) } },
      { buttons.forEach { b -> b.isSelected = b.getClientProperty(DslComponents.RADIO_VALUE) == property.get() } })
  }
}

internal object DslComponentsAccess {
  fun descendants(root: JComponent): List<JComponent> = root.components.filterIsInstance<JComponent>().flatMap { listOf(it) + descendants(it) }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  val builder = Panel(dialogPanel)
  dialogPanel.layout = BoxLayout(dialogPanel, BoxLayout.Y_AXIS)
  builder.init()
  return dialogPanel
}
