/*
 * Contract for a suspending call that turns a prompt into a solution template controller.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders

import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionTemplateController

interface NextProjectTemplateProvider
{
    suspend fun getTemplatesForPrompt(prompt: String): SolutionTemplateController
}
