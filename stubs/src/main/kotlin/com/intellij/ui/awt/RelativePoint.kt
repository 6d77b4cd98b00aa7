// Stand-in for the platform's point relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point

class RelativePoint(val component: Component, val point: Point) {
  constructor(event: java.awt.event.MouseEvent) : this(event.component, event.point)
}
