/*
 * Contract for suspending lookups that turn a prompt into suggestion strings.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.promptProviders

interface NextProjectTemplateSuggestionsProvider
{
    suspend fun getSuggestionsFor(prompt: String): List<String>
}
