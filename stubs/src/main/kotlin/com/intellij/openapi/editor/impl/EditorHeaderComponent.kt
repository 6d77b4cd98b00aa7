// Stand-in for the platform's editor header: the strip above an editor that holds its toolbars.
package com.intellij.openapi.editor.impl

import java.awt.BorderLayout
import javax.swing.JPanel

open class EditorHeaderComponent : JPanel(BorderLayout())
