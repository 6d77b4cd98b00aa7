/*
 * Shared base for template providers that holds a lifetime and an optional project, and lets
 * subclasses load every installed project template.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.projectView.projectTemplates.NewProjectDialogContext
import com.jetbrains.rider.projectView.projectTemplates.providers.RiderProjectTemplateProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class NextProjectTemplateProviderBase(val lifetime: Lifetime, val project: Project?) : NextProjectTemplateProvider
{
    protected suspend fun getAllTemplates(): List<RdProjectTemplate> {
        // The context is built from the possibly null project before switching dispatchers.
        val context = NewProjectDialogContext(project)
        // The fetch starts on the EDT dispatcher with the stored lifetime, and the caller suspends
        // until the awaited list of templates comes back.
        return withContext(Dispatchers.EDT) {
            val getTemplates = RiderProjectTemplateProvider().getAllTemplates(lifetime, context)
            getTemplates.await()
        }
    }
}
