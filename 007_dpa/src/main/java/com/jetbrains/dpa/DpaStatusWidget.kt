/*
 * Shows the Dpa state as a status bar icon and tooltip, both driven by the backend's
 * statusBarInfo. Several icons are shown as an animation driven by a fixed-delay scheduled job. A
 * single icon stops that job. A left click opens a popup of status bar actions; a double click
 * opens the memory allocations tab. The status bar is known only between install and dispose, and
 * refreshes are requested only in that window.
 */
package com.jetbrains.dpa

import com.intellij.concurrency.JobScheduler
import com.intellij.ide.DataManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.ui.LayeredIcon
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.Consumer
import com.jetbrains.dpa.actions.DpaStatusBarActionGroup
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rider.model.DpaModel
import com.jetbrains.rider.model.ToolWindowTab
import com.jetbrains.rider.ui.components.popup.PopupWithCustomHeader
import icons.ReSharperIcons
import java.awt.Point
import java.awt.event.MouseEvent
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.Icon

class DpaStatusWidget(private val project: Project, private val model: DpaModel)
    : StatusBarWidget, StatusBarWidget.IconPresentation {

    /**
     * Starts with the single off icon until the first statusBarInfo value arrives.
     */
    private var myIcons = arrayOf<Icon>(LayeredIcon(ReSharperIcons.DpaCore.DpaOff))
    private var myCurrentIcon: Icon = myIcons[0]
    /**
     * Only ever grows; the frame shown is this count modulo the number of icons.
     */
    private var myAnimationCounter: Int = 0
    private var myTooltip: String
    private var myStatusBar: StatusBar? = null
    private var myAnimationJob: ScheduledFuture<*>? = null
    override fun ID() = id

    init {
        myTooltip = DpaBundle.message ("dpa.status.widged.tooltip")

        // The subscription lives on a lifetime nested under this widget, so it ends along with the
        // widget.
        val nested = defineNestedLifetime()
        model.statusBarInfo.advise(nested) { state ->
            setTooltip(state.tooltip)
            setIcons(state.icons.map { it.fromModel() }.toTypedArray())
        }
    }

    /**
     * More than one icon starts a 125 ms animation job, but only if none is running yet. A new
     * icon set therefore reuses the running job. Exactly one icon cancels the job and shows that
     * icon at once.
     */
    fun setIcons(icons: Array<Icon>) {
        myIcons = icons

        if (myIcons.size > 1 && myAnimationJob == null) {
            myAnimationJob = JobScheduler.getScheduler()
                .scheduleWithFixedDelay({ animationTick() }, 0, 125, TimeUnit.MILLISECONDS)
        }
        else if (myIcons.size == 1){
            myAnimationJob?.let{
                it.cancel(false)
                myAnimationJob = null
            }
            // With one icon, any counter modulo 1 is 0, so the single icon is always chosen.
            animationTick()
        }
    }
    /**
     * The counter is incremented before the frame is picked. For example, with 3 icons and a
     * counter of 4, the next tick shows index 5 % 3 = 2.
     */
    private fun animationTick()
    {
        myAnimationCounter++
        myCurrentIcon = myIcons[myAnimationCounter % myIcons.size]
        // Before install or after dispose, this updates only the stored icon and asks nothing of
        // the status bar.
        myStatusBar?.updateWidget(ID())
    }

    fun setTooltip(text: String) { myTooltip = text }

    override fun getPresentation() = this

    override fun install(statusBar: StatusBar) {
        myStatusBar = statusBar
    }

    /**
     * cancel(false) lets a tick that is already running finish rather than interrupting it.
     */
    override fun dispose() {
        myStatusBar = null
        myAnimationJob?.cancel(false)
        myAnimationJob = null
    }

    override fun getTooltipText() = myTooltip

    override fun getClickConsumer(): Consumer<MouseEvent> {
        return Consumer {
            if (it.button == MouseEvent.BUTTON1) {
                if (it.clickCount >= 2)
                    ToolWindowFactory.showTab(project, ToolWindowTab.MemoryAllocations)
                else {
                    DataManager.getInstance().dataContextFromFocusAsync.onSuccess { dataContext ->
                        val title = DpaBundle.message("dpa.status.bar.popup.title")
                        val state = if (model.enabled.valueOrDefault(false))
                            DpaBundle.message("dpa.status.bar.popup.on") else DpaBundle.message("dpa.status.bar.popup.off")
                        val header = PopupWithCustomHeader.getHeader(title, state)
                        val group = DpaStatusBarActionGroup()
                        val popup = PopupWithCustomHeader(group, dataContext, header, {}, 10, true, false, { false })

                        // The y offset equals minus the popup's preferred height, so the popup
                        // opens above the widget rather than covering it.
                        popup.show(RelativePoint(it.component, Point(0, -popup.content.preferredSize.height)))
                    }
                }
            }
        }
    }

    override fun getIcon(): Icon {
        return myCurrentIcon
    }

    companion object {
        const val id = "DpaIcon"
    }
}
