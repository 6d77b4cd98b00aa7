package com.jetbrains.rider.projectView.actions

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/** The application's scope for project view actions whose work outlives the action call. */
@Service(Service.Level.APP)
class RiderProjectViewActionsAppService(val scope: CoroutineScope) {
    companion object {
        fun getInstance(): RiderProjectViewActionsAppService =
            com.intellij.openapi.application.ApplicationManager.getApplication().getService(RiderProjectViewActionsAppService::class.java)
    }
}
