/*
 * A toolbar button built from three labels in a row (an icon, a status label and the host text)
 * that mirrors a Presentation and runs its action when clicked. A property change listener keeps
 * the labels and tooltip in sync with the presentation. Mouse press, release, enter and exit
 * events set rollover and mouse-down flags, and getPopState turns those flags into a button state.
 * That state chooses the background colour and, in the new UI, whether a rounded highlight is
 * painted. A left-button release while the pointer is still over the widget runs the action
 * through ActionUtil and then refreshes the toolbar that holds it.
 */
package com.jetbrains.thinclient.unattendedHost.controlCenter.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.HelpTooltip
import com.intellij.ide.ui.UISettings
import com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.getHeaderBackgroundColor
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.accessibility.ScreenReader
import com.jetbrains.thinclient.unattendedHost.controlCenter.StatusLabelUpdate
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostMenuLabelAction

import org.jetbrains.annotations.Nls

import java.awt.AWTEvent
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D

import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JPanel

class HostLabelDropdown(
  private val action: AnAction,
  private val place: String,
  private val presentation: Presentation,
) : JPanel(), ActionButtonComponent {
  /**
   * Records whether hostLabel is currently in the panel, so updateShowState adds or removes it
   * only when the value changes; false also makes backgroundColor null outside hover.
   */
  private var _shouldShow: Boolean = true


  internal val newUiBorders: Insets = JBUI.CurrentTheme.MainToolbar.Dropdown.borderInsets()

  private val iconLabel = object : JBLabel(AllIcons.Debugger.Console) {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      // Passes events that land on a child label to the panel's own handler, but only in the main
      // toolbar, so rollover and press still register over the labels.
      fixHoveringOnMainToolbar(e)
    }
  }

  private val hostLabel = object : JBLabel() {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }

  private val statusLabel = object : StatusLabel() {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }

  private val look = ActionButtonLook.SYSTEM_LOOK


  init {
    layout = BoxLayout(this, BoxLayout.X_AXIS)
    isOpaque = false
    border = BorderFactory.createEmptyBorder()

    if (ExperimentalUI.isNewUI()) {
      border = JBUI.Borders.emptyTop(3)
    }
    background = JBColor.PanelBackground

    // The panel is focusable only with a screen reader active, so the FOCUSED pop state can only
    // occur then.
    isFocusable = ScreenReader.isActive()

    enableEvents(AWTEvent.MOUSE_EVENT_MASK)

    presentation.text?.let {
      text = it
    }

    iconLabel.icon = presentation.icon


    // The status value is split into text and colour, applied once here and again on each
    // STATUS_KEY change below.
    presentation.getClientProperty(UnattendedHostMenuLabelAction.STATUS_KEY)?.let {
      val (keyText, keyClr) = it

      statusLabel.updateStatus(keyText,keyClr)
    }

    // Values of an unexpected type are dropped by the as? casts; for the description that means
    // the tooltip is set to null, while text, icon and status keep their old values.
    presentation.addPropertyChangeListener { evt ->
      when (evt.propertyName) {
        Presentation.PROP_TEXT -> {
          (evt.newValue as? String)?.let {
            text = it
          }
        }

        Presentation.PROP_DESCRIPTION -> {
          tooltipText = evt.newValue as? String
        }

        Presentation.PROP_ICON -> {
          (evt.newValue as? Icon)?.let {
            iconLabel.icon = it
          }
        }
        // The status property is matched by the key's string form, the name the presentation
        // reports for client properties.
        UnattendedHostMenuLabelAction.STATUS_KEY.toString() -> {
          (evt.newValue as? StatusLabelUpdate)?.let {
            val (keyText, keyClr) = it
            statusLabel.updateStatus(keyText,keyClr)
          }
        }
      }
    }
    // Runs at construction, where the pop state is normally NORMAL and _shouldShow is true, so
    // this gives the header background colour for NORMAL.
    background = backgroundColor

    add(iconLabel)
    add(statusLabel)
    add(hostLabel)
  }


  private var text: String
    get() = hostLabel.text
    set(value) {
      hostLabel.setText(value)
    }

  private var tooltipText: String?
    get() = hostLabel.toolTipText
    set(value) {
      updateToolTipText(value)
    }

  internal fun fixHoveringOnMainToolbar(e: MouseEvent) {
    // Without this guard, events outside the main toolbar are not forwarded.
    if (place == ActionPlaces.MAIN_TOOLBAR) {
      processMouseEvent(e)
    }
  }

  /**
   * Example: false removes hostLabel, and a later true appends it back at the end, which is its
   * original place after statusLabel; repeating the same value does nothing.
   */
  fun updateShowState(shouldShow: Boolean) {
    if (shouldShow) {
      if (!_shouldShow) add(hostLabel)
    }
    else {
      if (_shouldShow) remove(hostLabel)
    }
    _shouldShow = shouldShow
  }

  override fun paintComponent(g: Graphics) {
    if (ExperimentalUI.isNewUI()) {
      paintBackgroundNewUi(g)
      return
    }
    look.paintBackground(g, this)
  }

  private fun paintBackgroundNewUi(g: Graphics) {
    // In the NORMAL state nothing is painted, and since the panel is not opaque the header shows
    // through.
    if (getPopState() == ActionButtonComponent.NORMAL) {
      return
    }
    val rect = Rectangle(size)
    val color = backgroundColor ?: return
    // A copy of the graphics keeps the rendering hints from leaking to other painting, and the
    // finally block always disposes of it.
    val g2 = g.create() as Graphics2D
    try {
      g2.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON
      )
      g2.setRenderingHint(
        RenderingHints.KEY_STROKE_CONTROL,
        RenderingHints.VALUE_STROKE_NORMALIZE
      )

      val arc = JBUI.CurrentTheme.MainToolbar.Button.hoverArc().getFloat()

      g2.color = color
      g2.fill(
        RoundRectangle2D.Float(
          rect.x.toFloat(),
          rect.y.toFloat(),
          rect.width.toFloat(),
          rect.height.toFloat(),
          arc,
          arc
        )
      )
    }
    finally {
      g2.dispose()
    }
  }

  override fun updateUI() {
    if (ExperimentalUI.isNewUI()) {
      super.updateUI()
      return
    }
    // may run from the JPanel constructor before look is assigned
    look?.updateUI()
  }

  private fun updateToolTipText(description: @Nls String?) {
    // With IDE help tooltips off, the plain Swing tooltip is used; otherwise any installed
    // HelpTooltip is removed first so repeated updates do not stack, and a null or empty
    // description leaves none.
    if (!UISettings.isIdeHelpTooltipEnabled()) {
      super.setToolTipText(description)
      return
    }

    HelpTooltip.dispose(this)

    if (!description.isNullOrEmpty()) {
      HelpTooltip().setDescription(description).installOn(this)
    }
  }

  /**
   * Example: a right click reports BUTTON3, so it is skipped; a left click with meta down is
   * skipped as well.
   */
  private fun checkSkipPressForEvent(e: MouseEvent): Boolean {
    if (e.isMetaDown) {
      return true
    }
    return e.button != MouseEvent.BUTTON1
  }

  private fun performAction(e: MouseEvent) {
    val dataContext = DataManager.getInstance().getDataContext(this)

    val event = AnActionEvent.createEvent(
      dataContext, presentation, place,
      ActionUiKind.TOOLBAR, e
    )
    // Stops before running if the final update check rejects the action; the enabled check follows
    // it.
    if (!ActionUtil.lastUpdateAndCheckDumb(action, event, false)) return

    if (!isEnabled) return

    ActionUtil.performDumbAwareWithCallbacks(action, event) {
      actionPerformed(event)
    }
    if (event.inputEvent is MouseEvent) {
      ToolbarClicksCollector.record(action, place, e, event.dataContext)
    }

    // Refreshes the toolbar so presentation changes made by the action show at once.
    ActionToolbar.findToolbarBy(this)?.updateActionsImmediately()
  }

  private fun actionPerformed(event: AnActionEvent) {
    HelpTooltip.hide(this)

    action.actionPerformed(event)
  }

  /**
   * A press sets myMouseDown, and a release clears it and runs the action only if myRollover is
   * still true, so dragging off the widget before releasing cancels the click.
   */
  override fun processMouseEvent(e: MouseEvent) {
    super.processMouseEvent(e)

    if (e.isConsumed) return

    val skip = checkSkipPressForEvent(e)
    when (e.id) {
      MouseEvent.MOUSE_PRESSED -> {
        if (skip) return
        if (!isEnabled) return
        myMouseDown = true
        repaint()
      }
      MouseEvent.MOUSE_RELEASED -> {
        if (skip) return
        if (!isEnabled) return
        myMouseDown = false
        if (myRollover) {
          performAction(e)
        }
        repaint()
      }
      MouseEvent.MOUSE_CLICKED -> {}
      MouseEvent.MOUSE_ENTERED -> {
        myRollover = true
        repaint()
      }
      MouseEvent.MOUSE_EXITED -> {
        myRollover = false
        repaint()
      }

      else -> {}
    }
  }

  override fun getPreferredSize(): Dimension {
    // Width follows the labels' layout, while height is fixed to the toolbar's minimum button
    // height so the widget lines up with other buttons.
    return Dimension(super.getPreferredSize().width, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE.height)
  }

  private var myRollover = false
  private var myMouseDown = false
  /**
   * Checked in order: rollover with the mouse down while enabled gives PUSHED, rollover alone
   * gives POPPED, and a disabled widget falls through to FOCUSED or NORMAL.
   */
  override fun getPopState(): Int {
    if (myRollover && myMouseDown && isEnabled) {
      return ActionButtonComponent.PUSHED
    }
    if (myRollover && isEnabled) {
      return ActionButtonComponent.POPPED
    }

    return if (isFocusOwner()) ActionButtonComponent.FOCUSED else ActionButtonComponent.NORMAL
  }

  private val backgroundColor: Color?
    get() = when (getPopState()) {
      // Both hover states use the dropdown hover colour whether or not hostLabel is shown; other
      // states use the header colour, or null when hostLabel is hidden.
      ActionButtonComponent.PUSHED, ActionButtonComponent.POPPED -> JBColor.namedColor("MainToolbar.Dropdown.hoverBackground", JBColor.foreground())
      else -> if (!_shouldShow) null else getHeaderBackgroundColor(this, getPopState())
    }

}
