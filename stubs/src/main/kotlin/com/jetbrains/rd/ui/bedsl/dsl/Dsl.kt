// Stand-in for the backend-UI DSL: builders of control models (check boxes, radio buttons and groups, grids, tabs).
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDescribedControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeRadioButton
import com.jetbrains.ide.model.uiautomation.BeRadioGroup
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** Sets the control's state after it is made: whether it is enabled. */
fun <T : BeControl> T.beInit(isEnabledState: Boolean = true): T = also { it.enabled.set(isEnabledState) }

/** A check box; with a property it shows the property's value and sets it when clicked, for the lifetime. */
fun checkbox(text: String, property: IProperty<Boolean?>? = null, lifetime: Lifetime? = null, wrap: Boolean = false): BeCheckbox =
  BeCheckbox(text, wrap).also { box ->
    if (property != null && lifetime != null) {
      property.advise(lifetime) { if (box.checked.value != it) box.checked.set(it) }
      box.checked.change.advise(lifetime) { if (property.value != it) property.set(it) }
    }
  }

fun radiobutton(text: String, property: IProperty<Boolean>? = null, lifetime: Lifetime? = null, wrap: Boolean = false): BeRadioButton =
  BeRadioButton(text, wrap).also { button ->
    if (property != null && lifetime != null) {
      property.advise(lifetime) { if (button.selected.value != it) button.selected.set(it) }
      button.selected.change.advise(lifetime) { if (property.value != it) property.set(it) }
    }
  }

/** Two radio buttons for a boolean: the first selected when it is true. */
fun radioGroup(title: String, trueText: String, falseText: String, property: IProperty<Boolean>, lifetime: Lifetime): BeRadioGroup {
  val yes = BeRadioButton(trueText, false)
  val no = BeRadioButton(falseText, false)
  property.advise(lifetime) { yes.selected.set(it); no.selected.set(!it) }
  yes.selected.change.advise(lifetime) { if (it) property.set(true) }
  no.selected.change.advise(lifetime) { if (it) property.set(false) }
  return BeRadioGroup(title, listOf(yes, no))
}

/** A radio button per value, made by the factory; the selected one is the property's value. */
fun radioGroup(title: String, property: IProperty<String>, lifetime: Lifetime, values: List<String>, factory: (String) -> BeRadioButton): BeRadioGroup {
  val buttons = values.map(factory)
  property.advise(lifetime) { v -> buttons.forEachIndexed { i, b -> b.selected.set(values[i] == v) } }
  buttons.forEachIndexed { i, b -> b.selected.change.advise(lifetime) { if (it) property.set(values[i]) } }
  return BeRadioGroup(title, buttons)
}

fun description(text: String, lifetime: Lifetime, content: () -> BeControl): BeDescribedControl = BeDescribedControl(text, content())

class VerticalGridBuilder {
  internal val rows = ArrayList<BeControl>()
  fun row(content: () -> BeControl) { rows += content() }
}

fun verticalGrid(build: VerticalGridBuilder.() -> Unit): BeGrid = BeGrid(VerticalGridBuilder().apply(build).rows)

class TabBuilder {
  internal val tabs = ArrayList<Pair<String, BeControl>>()
  fun tab(title: String, content: () -> BeControl) { tabs += title to content() }
}

fun tabbedControl(lifetime: Lifetime, build: TabBuilder.() -> Unit): BeTabbedControl = BeTabbedControl(TabBuilder().apply(build).tabs)
