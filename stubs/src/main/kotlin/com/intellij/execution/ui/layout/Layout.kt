// Stand-in for the platform's tab layout places and attraction policies.
package com.intellij.execution.ui.layout

enum class PlaceInGrid { left, center, right, bottom }

abstract class LayoutAttractionPolicy {
  class FocusOnce(restoreLayout: Boolean = true) : LayoutAttractionPolicy()
}
