// Stand-in for the protocol UI's panel that holds controls built from backend models.
package com.jetbrains.rd.ui.bindable.views.utils

import java.awt.LayoutManager
import javax.swing.JPanel

open class BeControlsAccessibleJPanel(layout: LayoutManager? = null) : JPanel(layout)
