// Stand-in for the generated protocol models of the project properties editor: its items by id.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.OptProperty

/** One item of a properties section, known by [id]. */
open class RdEditPropertyItemBase(val id: String, val name: String)

/** A text box with an action button: the value the user typed (none while untouched) and the value it started with. */
class RdEditPropertyItemTextBoxWithAction(id: String, name: String, val initialValue: String?) : RdEditPropertyItemBase(id, name) {
  val value = OptProperty<String>()
}
