package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.lang.Language
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.search.SearchScope
import com.jetbrains.rider.model.CodeCleanupResult

enum class CleanupGroup { Reformat, OptimizeImports, Rearrange, CodeStyle }

enum class CleanupInvocationType { Action, Commit, Save, Silent }

interface CleanupAction {
    val id: String
    val displayName: String
    val displayOrder: Double
    val runOrder: Double
    val allowForReformatProfile: Boolean
    val cleanupGroup: CleanupGroup

    fun allowForLanguage(language: Language): Boolean

    suspend fun processFiles(project: Project, searchScope: SearchScope, fileList: List<PsiFile>, selectionModel: SelectionModel?): CodeCleanupResult?

    companion object {
        val EP_NAME = ExtensionPointName<CleanupAction>("com.intellij.rider.codeCleanupAction")

        fun byId(id: String): CleanupAction? = EP_NAME.extensionList.firstOrNull { it.id == id }

        val ReorderTypeMembers: CleanupAction? get() = byId("ReorderTypeMembers")
        val Rearrange: CleanupAction? get() = byId("Rearrange")
        val JoinDeclarationAndInitializer: CleanupAction? get() = byId("JoinDeclarationAndInitializer")
        val CompleteStatements: CleanupAction? get() = byId("CompleteStatements")
    }
}
