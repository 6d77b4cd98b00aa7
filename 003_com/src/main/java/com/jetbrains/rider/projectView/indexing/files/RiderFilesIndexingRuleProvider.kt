package com.jetbrains.rider.projectView.indexing.files

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface RiderFilesIndexingRuleProvider {
    suspend fun rules(project: Project): List<RiderFilesIndexingRule>

    companion object {
        val EP_NAME = ExtensionPointName<RiderFilesIndexingRuleProvider>("com.intellij.rider.filesIndexingRuleProvider")
    }
}
