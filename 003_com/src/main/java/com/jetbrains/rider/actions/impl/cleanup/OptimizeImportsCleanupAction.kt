/*
 * Runs the platform's import optimizer as a cleanup step over whole files. processFiles turns down
 * editor selections, then hands runCodeLayoutProcessor a factory that builds an
 * OptimizeImportsProcessor wired to its finish callback. It waits for the synchronous run and
 * then, with a timeout, for that callback before reporting Success. allowForLanguage limits the
 * step to languages that register import-statement support.
 */
package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.codeInsight.actions.AbstractLayoutCodeProcessor
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.lang.Language
import com.intellij.lang.LanguageImportStatements
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.scope.EditorSelectionLocalSearchScope
import com.intellij.util.containers.toArray
import com.jetbrains.rider.model.CodeCleanupResult
import com.jetbrains.rider.model.Success
import com.jetbrains.rider.settings.RiderSettingsBundle

class OptimizeImportsCleanupAction : CleanupAction {
    override val id: String = "OptimizeImports"
    override val displayName: String
        get() = RiderSettingsBundle.message("OptimizeImportsCleanupAction.displayName")
    override val displayOrder: Double = 2.0
    override val runOrder: Double = 1.0
    override val allowForReformatProfile: Boolean = false
    override val cleanupGroup: CleanupGroup = CleanupGroup.OptimizeImports
    override fun allowForLanguage(language: Language): Boolean = LanguageImportStatements.INSTANCE.forLanguage(language) != null

    override suspend fun processFiles(project: Project, searchScope: SearchScope, fileList: List<PsiFile>, selectionModel: SelectionModel?): CodeCleanupResult? {
        // The scope is an editor-selection scope exactly when a selection model is passed; this is
        // checked only when assertions are enabled.
        assert(searchScope is EditorSelectionLocalSearchScope == (selectionModel != null))
        // Not applied to editor selections
        if (selectionModel != null) return null

        // An exception from the factory or the synchronous run propagates out of here, but a
        // timeout waiting for finish is only logged, so Success is still returned.
        runCodeLayoutProcessor { finish -> createOptimizeImportsProcessor(project, fileList, finish) }
        return Success()
    }

    /**
     * The list is copied into an array; an empty list gives an empty array.
     */
    private fun createOptimizeImportsProcessor(project: Project, list: List<PsiFile>, finish: Runnable): AbstractLayoutCodeProcessor =
        OptimizeImportsProcessor(project, list.toArray(PsiFile.EMPTY_ARRAY), RiderCodeCleanupUtils.commandName, finish)
}
