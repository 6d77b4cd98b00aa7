package com.jetbrains.rider.services.popups.nova

import com.jetbrains.rd.ui.util.RichText
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import java.awt.Color
import javax.swing.Icon

enum class PopupItemStyle { Enabled, NonSortable, ClosableOnExecute, Separator }

/** One line of a popup list: what it shows and how it behaves; [key] is what the popup's model knows the item by. */
class PopupItem(
  val key: Any,
  val icon: Icon?,
  val text: RichText,
  val shortcut: String?,
  val groupText: RichText?,
  val stateIcon: Icon?,
  val tooltip: String?,
  val description: String,
  val foreground: Color?,
  val background: Color?,
  vararg styles: PopupItemStyle,
) {
  val styles: Set<PopupItemStyle> = styles.toSet()
  val isEnabled: Boolean get() = PopupItemStyle.Enabled in styles
}

class ItemExpandedEventArgs(val key: Any)

interface SearchHost {
  val searchText: IProperty<String>
}

class PopupListModel {
  val items = Property<List<PopupItem>>(emptyList())
  var searchHost: SearchHost? = null
}

class PopupViewModel {
  val listModel = PopupListModel()
  val selectedKey = Property<Any?>(null)
}
