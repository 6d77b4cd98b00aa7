// Stand-in for the platform's searchable settings options: a named option, and one that is a switch.
package com.intellij.ide.ui.search

/** A settings option found by search: its text ([option]), the matched words ([hit]), the page it is on. */
open class OptionDescription(
  open val option: String?,
  open val configurableId: String? = null,
  open val hit: String? = option,
  open val path: String? = null,
  open val groupName: String? = null,
) {
  override fun toString(): String = hit ?: option ?: ""
}

/** An option that is on or off and can be switched from the search results. */
abstract class BooleanOptionDescription(option: String?, configurableId: String?) : OptionDescription(option, configurableId) {
  abstract val isOptionEnabled: Boolean
  abstract fun setOptionState(enabled: Boolean)
}
