// Stand-in for the platform's splitter: two components side by side (or one above the other) with a divider.
package com.intellij.ui

import javax.swing.JComponent
import javax.swing.JSplitPane

open class JBSplitter(val isVertical: Boolean, splitterProportionKey: String?, val proportion: Float) :
  JSplitPane(if (isVertical) VERTICAL_SPLIT else HORIZONTAL_SPLIT) {
  constructor(vertical: Boolean, proportion: Float) : this(vertical, null, proportion)

  init {
    resizeWeight = proportion.toDouble()
  }

  var firstComponent: JComponent?
    get() = (if (isVertical) topComponent else leftComponent) as JComponent?
    set(value) { if (isVertical) setTopComponent(value) else setLeftComponent(value) }

  var secondComponent: JComponent?
    get() = (if (isVertical) bottomComponent else rightComponent) as JComponent?
    set(value) { if (isVertical) setBottomComponent(value) else setRightComponent(value) }
}
