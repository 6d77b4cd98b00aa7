// Stand-in for the platform's component helpers of observable UI.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.Container
import javax.swing.JComponent

/** Adds the component, and removes it again when [parentDisposable] is disposed. */
fun Container.addComponent(component: JComponent, parentDisposable: Disposable? = null) {
  add(component)
  parentDisposable?.let { Disposer.register(it, Disposable { remove(component) }) }
}
