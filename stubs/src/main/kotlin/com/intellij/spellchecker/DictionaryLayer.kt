// Stand-in for the spell checker's dictionary layers (application, project, ...) and the providers that list them.
package com.intellij.spellchecker

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.spellchecker.dictionary.EditableDictionary

interface DictionaryLayer {
  val name: String
  val dictionary: EditableDictionary
}

interface DictionaryLayersProvider {
  fun getLayers(project: Project): List<DictionaryLayer>

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<DictionaryLayersProvider>("com.intellij.spellchecker.dictionaryLayersProvider")

    /** The layers of every registered provider, in registration order. */
    @JvmStatic fun getAllLayers(project: Project): List<DictionaryLayer> = EP_NAME.extensionList.flatMap { it.getLayers(project) }
  }
}
