/*
 * Keeps SessionsController in step with the executions shown in the Services, Run and Debug tool
 * windows. When one of these windows registers, a content listener is attached to its content
 * manager; when it is activated, the process handler of its selected tab is made active. Handlers
 * are read from each tab's RunContentDescriptor. Removing a tab deletes that handler's session,
 * and selecting a tab activates its handler. A tab that now shows a new handler ends the old one,
 * which is tracked per tab under PREVIOUS_PROCESS_HANDLER_KEY.
 */
package com.jetbrains.dpa.monitoring.listeners

import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.jetbrains.dpa.monitoring.services.SessionsController

class MonitoringToolWindowManagerListener(val project: Project) : ToolWindowManagerListener {
    companion object {
        private val logger: Logger = Logger.getInstance(MonitoringToolWindowManagerListener::class.java)
        /**
         * Stored on each Content as the last handler seen in that tab, so
         * tryFinishPreviousExecution can tell when a rerun put a new process in it.
         */
        val PREVIOUS_PROCESS_HANDLER_KEY = Key.create<ProcessHandler>("PreviousProcessHandler")
        /**
         * Compared with ToolWindow.id in stateChanged; the Services window is matched by its
         * literal id instead.
         */
        const val RUN_TOOLWINDOW_ID = "Run"
        const val DEBUG_TOOLWINDOW_ID = "Debug"
    }

    /**
     * Set from the selected tab's handler on every ActivateToolWindow event that finds one, in
     * both the Services and the Run/Debug branches.
     */
    private var activeProcessHandler: ProcessHandler? = null

    /**
     * Passes the handler to SessionsController.deleteSession; reached when a tab is removed or
     * when a tab's handler is replaced by a new one.
     */
    private fun onExecutionFinished(processHandler: ProcessHandler) {
        logger.trace("onExecutionFinished processHandler:$processHandler")
        SessionsController.getInstance(project).deleteSession(processHandler)
    }

    /**
     * Example: a tab first selected with handler A has no stored value, so nothing is finished and
     * A is stored. A rerun in the same tab selects B: A differs, so A is finished and B is stored.
     * Selecting the tab again with B changes nothing.
     */
    private fun tryFinishPreviousExecution(content: Content, currentProcessHandler: ProcessHandler) {
        val previousProcessHandler = content.getUserData(PREVIOUS_PROCESS_HANDLER_KEY)
        if(previousProcessHandler != null && previousProcessHandler!=currentProcessHandler){
            onExecutionFinished(previousProcessHandler)
        }
        if(previousProcessHandler!=currentProcessHandler){
            logger.trace("checkExecutionIdFinished new processHandler:$currentProcessHandler")
            content.putUserData(PREVIOUS_PROCESS_HANDLER_KEY, currentProcessHandler)
        }
    }


    /**
     * Dispatches first on the tool window id and then on the event type; other windows and other
     * event types fall through with no effect.
     */
    override fun stateChanged(toolWindowManager: ToolWindowManager, toolWindow: ToolWindow, changeType: ToolWindowManagerEventType) {
        if (toolWindow.id == "Services") {
            when (changeType) {
                ToolWindowManagerEventType.ActivateToolWindow -> {
                    logger.trace("Toolwindow activated ${toolWindow.id}")
                    // Services tabs live in RunDashboardManager's dashboardContentManager, not in
                    // toolWindow.contentManager; with no selected tab the event is ignored.
                    val selectedContent = RunDashboardManager.getInstance(project).dashboardContentManager.selectedContent
                        ?: return
                    // Tabs without a descriptor or a handler leave the active session unchanged.
                    val processHandler = selectedContent.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler
                    if(processHandler != null){
                        activeProcessHandler = processHandler
                        logger.trace("processHandler:$processHandler")
                        SessionsController.getInstance(project).activateSession(processHandler)
                    }
                }
                ToolWindowManagerEventType.RegisterToolWindow -> {
                    logger.trace("service tool window RegisterToolWindow")
                    // The listener goes on the dashboard content manager and is added each time
                    // the Services window registers.
                    RunDashboardManager.getInstance(project).dashboardContentManager.addContentManagerListener(object : ContentManagerListener {
                        override fun contentRemoved(event: ContentManagerEvent) {
                            logger.trace("RunDashboardManager contentRemoved event:" + event.operation)
                            event.let {
                                val processHandler = it.content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler
                                if (processHandler != null) {
                                    logger.trace("processHandler:$processHandler")
                                    onExecutionFinished(processHandler)
                                }
                            }
                        }

                        override fun selectionChanged(event: ContentManagerEvent) {
                            logger.trace("RunDashboardManager selectionChanged event:" + event.operation)
                            when (event.operation) {
                                // The tab gained selection. Its handler is activated first, and
                                // only then is the tab's previous handler, if it was different,
                                // finished and replaced.
                                ContentManagerEvent.ContentOperation.add -> {
                                    val processHandler = event.content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler
                                    if(processHandler != null) {
                                        logger.trace("processHandler:$processHandler")
                                        SessionsController.getInstance(project).activateSession(processHandler)
                                        tryFinishPreviousExecution(event.content, processHandler)
                                    }
                                }
                                ContentManagerEvent.ContentOperation.remove -> {
                                    // previously selected tab lost selection
                                    val processHandler = event.content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler
                                    if(processHandler != null) {
                                        logger.trace("processHandler:$processHandler")
                                        // A null argument to activateSession is passed when the
                                        // deselected tab had a handler; a deselected tab without
                                        // one changes nothing.
                                        SessionsController.getInstance(project).activateSession(null)
                                    }
                                }
                                // An undefined operation throws rather than being ignored, so the
                                // error propagates out of this listener call.
                                ContentManagerEvent.ContentOperation.undefined -> throw Error("unknown operation: ${event.operation}")
                            }
                        }
                    })
                }
                else -> {}
            }
        } else if(toolWindow.id == RUN_TOOLWINDOW_ID || toolWindow.id == DEBUG_TOOLWINDOW_ID) {
            when (changeType) {
                ToolWindowManagerEventType.ActivateToolWindow -> {
                    // Run and Debug use the tool window's own content manager; a null selection or
                    // a missing handler leaves everything unchanged.
                    val processHandler = toolWindow.contentManager.selectedContent?.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler
                    if(processHandler != null){
                        activeProcessHandler = processHandler
                        logger.trace("Toolwindow activated ${toolWindow.id} processHandler:$processHandler")
                        SessionsController.getInstance(project).activateSession(processHandler)
                    }
                }
                ToolWindowManagerEventType.RegisterToolWindow -> {
                    // Mirrors the Services listener, except that deselection is not handled, so
                    // losing selection here keeps the current session active.
                    toolWindow.contentManager.addContentManagerListener(object : ContentManagerListener {
                        override fun contentRemoved(event: ContentManagerEvent) {
                            val processHandler = event.content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler
                            if(processHandler != null) {
                                logger.trace("debug contentRemoved processHandler:$processHandler")
                                onExecutionFinished(processHandler)
                            }
                        }

                        override fun selectionChanged(event: ContentManagerEvent) {
                            when (event.operation) {
                                ContentManagerEvent.ContentOperation.add -> {
                                    val processHandler = event.content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler
                                    if(processHandler != null) {
                                        SessionsController.getInstance(project).activateSession(processHandler)
                                        tryFinishPreviousExecution(event.content, processHandler)
                                    }
                                }
                                else -> {}
                            }
                        }
                    })
                }
                else -> {}
            }
        }
    }


}
