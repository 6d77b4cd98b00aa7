// Stand-in for the protocol platform's list-control contracts: controls that act as actions or render list cells.
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdMultiRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** A view of a control that can stand as an action (in a toolbar or menu). */
interface IActionOwner<T> {
  fun getAction(lifetime: Lifetime, viewModel: T): AnAction
}

/** A view of a control that can render it as a list cell. */
interface IRendererOwner<T> {
  fun getRenderer(viewModel: T): RdMultiRenderer<out JComponent, T>
}
