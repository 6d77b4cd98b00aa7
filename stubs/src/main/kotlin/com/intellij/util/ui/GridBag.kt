// Stand-in for the platform's GridBag: grid-bag constraints that move cell by cell and line by line, with defaults per column.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.Insets

open class GridBag : GridBagConstraints() {
  private var defaultAnchor = CENTER
  private var defaultFill = NONE
  private var defaultWeightX = 0.0
  private var defaultWeightY = 0.0
  private var defaultPaddingX = 0
  private var defaultInsets = Insets(0, 0, 0, 0)
  private val columnWeightX = HashMap<Int, Double>()

  init {
    gridx = -1
    gridy = 0
  }

  /** The next cell of the line, with the defaults. */
  fun next(): GridBag {
    gridx++
    gridwidth = 1
    gridheight = 1
    anchor = defaultAnchor
    fill = defaultFill
    weightx = columnWeightX[gridx] ?: defaultWeightX
    weighty = defaultWeightY
    ipadx = defaultPaddingX
    insets = defaultInsets.clone() as Insets
    return this
  }

  /** The first cell of the next line. */
  fun nextLine(): GridBag {
    gridy++
    gridx = -1
    return next()
  }

  fun setDefaultAnchor(anchor: Int): GridBag = also { defaultAnchor = anchor }
  fun setDefaultFill(fill: Int): GridBag = also { defaultFill = fill }
  fun setDefaultWeightX(weight: Double): GridBag = also { defaultWeightX = weight }
  fun setDefaultWeightX(column: Int, weight: Double): GridBag = also { columnWeightX[column] = weight }
  fun setDefaultWeightY(weight: Double): GridBag = also { defaultWeightY = weight }
  fun setDefaultPaddingX(padding: Int): GridBag = also { defaultPaddingX = padding }
  fun setDefaultInsets(insets: Insets): GridBag = also { defaultInsets = insets }

  fun weightx(weight: Double): GridBag = also { weightx = weight }
  fun weighty(weight: Double): GridBag = also { weighty = weight }
  fun anchor(anchor: Int): GridBag = also { this.anchor = anchor }
  fun fillCell(): GridBag = also { fill = BOTH }
  fun fillCellNone(): GridBag = also { fill = NONE }
  fun coverLine(): GridBag = also { gridwidth = REMAINDER }
  fun coverLine(cells: Int): GridBag = also { gridwidth = cells }
  fun insets(insets: Insets): GridBag = also { this.insets = insets }
  fun insets(top: Int, left: Int, bottom: Int, right: Int): GridBag = insets(Insets(top, left, bottom, right))
  fun emptyInsets(): GridBag = insets(0, 0, 0, 0)
  fun insetTop(top: Int): GridBag = also { insets.top = top }
  fun insetBottom(bottom: Int): GridBag = also { insets.bottom = bottom }
}
