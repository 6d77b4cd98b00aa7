// Stand-in for the platform's look customisations of its own windows; this host adds none.
package com.intellij.openapi.application.impl

import com.intellij.openapi.Disposable
import javax.swing.JComponent

open class InternalUICustomization {
  /** Paints the product's gradient behind [component]; plain here. */
  open fun attachBackgroundGradient(component: JComponent?, disposable: Disposable) {}

  companion object {
    private val instance = InternalUICustomization()
    @JvmStatic fun getInstance(): InternalUICustomization = instance
  }
}
