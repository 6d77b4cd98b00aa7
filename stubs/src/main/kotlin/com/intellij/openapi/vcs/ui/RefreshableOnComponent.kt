// Stand-in for the platform's commit option components.
package com.intellij.openapi.vcs.ui

import javax.swing.JComponent

interface RefreshableOnComponent {
  fun getComponent(): JComponent
  fun saveState() {}
}
