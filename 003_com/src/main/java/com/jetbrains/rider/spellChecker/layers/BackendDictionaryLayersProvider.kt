package com.jetbrains.rider.spellChecker.layers

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.spellchecker.DictionaryLayer
import com.intellij.spellchecker.DictionaryLayersProvider
import com.jetbrains.rider.model.spellCheckerModel
import com.jetbrains.rider.projectView.solution

class BackendDictionaryLayersProvider : DictionaryLayersProvider {
    override fun getLayers(project: Project): List<DictionaryLayer> =
        project.solution.spellCheckerModel.layers.value.map { BackendDictionaryLayer(project.lifetime, it) }
}
