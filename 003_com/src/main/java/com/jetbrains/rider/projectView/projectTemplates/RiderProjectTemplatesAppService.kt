package com.jetbrains.rider.projectView.projectTemplates

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

@Service(Service.Level.APP)
class RiderProjectTemplatesAppService : Disposable {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob())

    override fun dispose() = scope.cancel()

    companion object {
        fun getInstance(): RiderProjectTemplatesAppService = service()
    }
}
