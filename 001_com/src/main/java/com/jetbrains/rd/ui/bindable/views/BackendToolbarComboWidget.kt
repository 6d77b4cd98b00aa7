/*
 * Mirrors a BeToolbarComboWidget model onto a ToolbarComboWidget. For the given lifetime, the
 * text, both icon lists, expandability and the wanted number of press listeners are subscribed and
 * copied into the widget on change. Expanding the widget fires doAction with its screen bounds,
 * and each press listener fires doListener with its own index.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.wm.impl.ToolbarComboWidget
import com.jetbrains.ide.model.uiautomation.BeToolbarComboWidget
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toModel
import java.awt.Rectangle
import java.awt.event.InputEvent
import javax.swing.JComponent

private class BackendToolbarComboWidget(lifetime: Lifetime, private val viewModel: BeToolbarComboWidget) : ToolbarComboWidget() {

  init {
    viewModel.text.advise(lifetime, ::applyText)
    viewModel.leftIcons.advise(lifetime, ::applyLeftIcons)
    viewModel.rightIcons.advise(lifetime, ::applyRightIcons)
    viewModel.isExpandable.advise(lifetime, ::applyExpandable)
    viewModel.listenersCount.advise(lifetime, ::syncPressListeners)
  }

  override fun doExpand(e: InputEvent?) {
    viewModel.doAction.fire(currentBounds())
  }

  private fun currentBounds(): RectangleModel = Rectangle(locationOnScreen, size).toModel()

  private fun applyText(s: String) {
    text = s
  }

  private fun applyLeftIcons(event: IViewableList.Event<IconModel>) {
    // The change event is ignored: the whole icon list is rebuilt from the model's current
    // contents.
    leftIcons = viewModel.leftIcons.map { it.fromModel() }
  }

  private fun applyRightIcons(event: IViewableList.Event<IconModel>) {
    rightIcons = viewModel.rightIcons.map { it.fromModel() }
  }

  private fun applyExpandable(it: Boolean) {
    isExpandable = it
  }

  private fun syncPressListeners(it: Int) {
    // Example: with 5 listeners and a count of 3, diff is -2 and the last two are removed. With 2
    // listeners and a count of 4, diff is 2 and two listeners are added.
    val diff = it - pressListeners.size
    val count = it
    when {
      // drop only as many listeners as there are too many
      diff < 0 -> {
        var index = 0
        pressListeners.removeAll {
          // removeAll tests elements in order. The first `count` listeners are kept and the
          // trailing ones are removed.
          index++ >= count
        }
      }
      diff > 0 -> {
        // The size is captured before adding, so the new listeners get indexes size, size+1 and so
        // on. Removal only drops trailing listeners, so each listener's index keeps matching its
        // position.
        val size = pressListeners.size
        for (i in 0 until diff) {
          addPressListener {
            viewModel.doListener.fire(size + i)
          }
        }
      }
    }
  }
}

/** Makes the toolbar combo widget of a backend BeToolbarComboWidget control. */
class BackendToolbarComboWidgetViewControl : ViewBinder<BeToolbarComboWidget> {
  override fun bind(viewModel: BeToolbarComboWidget, lifetime: Lifetime): JComponent = BackendToolbarComboWidget(lifetime, viewModel)
}
