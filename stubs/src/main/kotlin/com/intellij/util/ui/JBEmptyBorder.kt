// Stand-in for the platform's empty border sized for the screen scale (scale 1 here).
package com.intellij.util.ui

import javax.swing.border.EmptyBorder

open class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right) {
  constructor(offset: Int) : this(offset, offset, offset, offset)
}
