// Stand-in for the platform's popups: a Swing popup menu of an action group's actions.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.awt.RelativePoint
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

interface JBPopup {
  val content: JComponent
  val isVisible: Boolean
  fun show(point: RelativePoint)
  fun showUnderneathOf(component: java.awt.Component)
  fun cancel()
  /** Closes the popup as if its choice were confirmed. */
  fun closeOk(e: java.awt.event.InputEvent?) = cancel()
  /** Shows the popup under the editor's caret line. */
  fun showInBestPositionFor(editor: com.intellij.openapi.editor.Editor) = showUnderneathOf(editor.contentComponent)
  /** Adds a listener told when the popup is shown and closed; popups without listeners ignore it. */
  fun addListener(listener: JBPopupListener) {}
  /** Fits the popup's size to its content. */
  fun pack(width: Boolean, height: Boolean) {}
}

interface ListPopup : JBPopup {
  /** Shows the popup in the middle of the project's window. */
  fun showCenteredInCurrentWindow(project: com.intellij.openapi.project.Project) {}
}

/** The items of a list popup and what choosing one does. */
interface ListPopupStep<T> {
  val title: String?
  val values: List<T>
  fun getTextFor(value: T): String = value.toString()
  fun onChosen(selectedValue: T, finalChoice: Boolean): Any? = null
}

/** A popup listing a step's items (a Swing list in a popup menu). */
class ListPopupImpl<T>(val step: ListPopupStep<T>) : ListPopup {
  private val list = javax.swing.JList(step.values.map { step.getTextFor(it) }.toTypedArray())
  private val menu = JPopupMenu(step.title).also { it.add(list) }
  override val content: JComponent get() = list
  override val isVisible: Boolean get() = menu.isVisible
  override fun show(point: RelativePoint) = menu.show(point.component, point.point.x, point.point.y)
  override fun showUnderneathOf(component: java.awt.Component) = menu.show(component, 0, component.height)
  override fun cancel() { menu.isVisible = false }
}

/**
 * A popup menu listing the group's children, each performed with the popup's data context when chosen: numbered when
 * [showNumbers], disabled ones left out unless [showDisabledActions], the first that [preselect] accepts selected.
 */
open class ActionGroupPopup(val title: String?, val group: ActionGroup, val dataContext: DataContext, showNumbers: Boolean = false,
                            showDisabledActions: Boolean = true, preselect: (AnAction) -> Boolean = { false }) : ListPopup {
  private val menu = JPopupMenu(title)

  val items: List<JMenuItem>
  private val preselected: JMenuItem?

  init {
    val event = AnActionEvent(dataContext, group.templatePresentation.clone(), "popup")
    val actions = group.getChildren(event).toList()
    var number = 0
    items = actions.map { action ->
      val presentation = action.templatePresentation.clone()
      val actionEvent = AnActionEvent(dataContext, presentation, "popup")
      action.update(actionEvent)
      val shown = presentation.isVisible && (presentation.isEnabled || showDisabledActions)
      JMenuItem(if (showNumbers && shown) "${++number}. ${presentation.text}" else presentation.text).apply {
        isEnabled = presentation.isEnabled
        isVisible = shown
        addActionListener { action.actionPerformed(actionEvent) }
      }
    }
    items.forEach { menu.add(it) }
    preselected = items.getOrNull(actions.indexOfFirst(preselect))
  }

  override val content: JComponent get() = menu
  override val isVisible: Boolean get() = menu.isVisible
  override fun show(point: RelativePoint) { menu.setSelected(preselected); menu.show(point.component, point.point.x, point.point.y) }
  override fun showUnderneathOf(component: java.awt.Component) { menu.setSelected(preselected); menu.show(component, 0, component.height) }
  override fun cancel() { menu.isVisible = false }
}

open class JBPopupFactory {
  fun createBalloonBuilder(content: JComponent): BalloonBuilder = BalloonBuilder(content)
  fun <T> createListPopup(step: ListPopupStep<T>): ListPopup = ListPopupImpl(step)
  fun <T> createPopupChooserBuilder(list: List<T>): IPopupChooserBuilder<T> = PopupChooserBuilder(list)
  fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?): ComponentPopupBuilder =
    ComponentPopupBuilder(content, preferableFocusComponent)

  /** Below the focused component of the context, else the top left of the frame. */
  fun guessBestPopupLocation(context: DataContext): RelativePoint {
    val component = context.getData(com.intellij.openapi.actionSystem.PlatformCoreDataKeys.CONTEXT_COMPONENT)
    return if (component != null) RelativePoint(component, java.awt.Point(0, component.height)) else RelativePoint(javax.swing.JPanel(), java.awt.Point(0, 0))
  }

  fun guessBestPopupLocation(component: JComponent): RelativePoint = RelativePoint(component, java.awt.Point(0, component.height))

  fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext, showNumbers: Boolean,
                             disposeCallback: Runnable?, maxRowCount: Int): ListPopup = ActionGroupPopup(title, actionGroup, dataContext)

  companion object {
    private val factory = JBPopupFactory()
    @JvmStatic fun getInstance(): JBPopupFactory = factory
  }
}

/** A balloon with a component in it, shown at a point. */
interface Balloon : com.intellij.openapi.Disposable {
  enum class Position { above }
  fun show(target: RelativePoint, position: Position)
  fun hide()
  val isDisposed: Boolean
}

class BalloonBuilder(val content: JComponent) {
  var fillColor: java.awt.Color? = null; private set
  var borderColor: java.awt.Color? = null; private set
  fun setAnimationCycle(time: Int): BalloonBuilder = this
  fun setFillColor(color: java.awt.Color): BalloonBuilder = apply { fillColor = color }
  fun setBorderColor(color: java.awt.Color): BalloonBuilder = apply { borderColor = color }
  fun createBalloon(): Balloon = object : Balloon {
    override var isDisposed = false
    override fun show(target: RelativePoint, position: Balloon.Position) {
      println("[balloon] ${(content as? javax.swing.JLabel)?.text ?: content.javaClass.simpleName}")
    }
    override fun hide() = dispose()
    override fun dispose() { isDisposed = true }
  }
}
