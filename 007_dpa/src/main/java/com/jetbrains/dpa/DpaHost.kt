/*
 * Connects the frontend to the backend's protocol model. When the model extension is created, the
 * listener seeds it with an icon and empty statistics. It then subscribes the project's DpaHost to
 * backend signals for the whole model lifetime. Each signal opens UI here: the tool window,
 * notifications, a stack trace, a message dialog or the ETW installer. The enabled flag is read
 * from the model, and changes to it are sent as requests.
 */
package com.jetbrains.dpa

import com.intellij.icons.AllIcons
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.DpaModel
import com.jetbrains.rider.model.DpaStatistics
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.solution

@Service(Service.Level.PROJECT)
class DpaHost(private val project: Project) : LifetimedService() {
    /**
     * Runs once for each created model extension. It fills the two model properties before wiring
     * the handlers, and it binds all subscriptions to that extension's lifetime.
     */
    class ProtocolListener : SolutionExtListener<DpaModel> {
        override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: DpaModel) {
            model.toggleSoftWrapIcon.set(AllIcons.Actions.ToggleSoftWrap.toModel())
            model.statistics.set(DpaStatistics())
            DpaHost.getInstance(session.project).setupSubscriptions(lifetime)
        }
    }

    companion object {
        fun getInstance(project: Project): DpaHost = project.service()
    }

    /**
     * Reading treats an unset value as false. Writing does not change the flag locally; it only
     * fires setEnabled to the backend. The getter therefore shows the new state only after the
     * backend updates enabled.
     */
    var enabled: Boolean
        get() {
            return project.solution.dpaModel.enabled.valueOrNull == true
        }
        set(v) {
            project.solution.dpaModel.setEnabled.fire(v)
        }

    /**
     * Every advise is tied to the given lifetime, so the handlers stop when that lifetime ends.
     * Calling this twice for the same lifetime would register each handler twice.
     */
    fun setupSubscriptions(lifetime: Lifetime) {
        with(project.solution.dpaModel) {
            activateToolWindow.advise(lifetime) { ToolWindowFactory.showTab(project, it) }
            installEtwService.advise(lifetime) { EtwHostInstaller.getInstance(project).installEtwUnderUAC() }
            showIssuesNotification.advise(lifetime) { Notificator.showIssuesNotification(project, it) }
            showNoEtwHostNotification.advise(lifetime)  { Notificator.showNoEtwHostNotification(project) }
            showInsufficientResourceEtwNotification.advise(lifetime) {
                Notificator.showInsufficientResourceEtwNotification(project) }
            showStacktrace.advise(lifetime) { StackTracePresenter.getInstance(project).showStackTrace(it) }
            showMessage.advise(lifetime) { Messages.showMessageDialog(it.message, it.title, UIUtil.getInformationIcon()) }
        }

        // Mode setup runs after the signal handlers are in place.
        CollectorControllerModeService.getInstance(project).setupMode()
    }
}
