package com.jetbrains.rider.spellChecker.layers

import com.intellij.spellchecker.DictionaryLayer
import com.intellij.spellchecker.dictionary.EditableDictionary
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdDictionaryLayer

class BackendDictionaryLayer(lifetime: Lifetime, rdDictionary: RdDictionaryLayer) : DictionaryLayer {
    override val dictionary: EditableDictionary = BackendEditableDictionaryLayer(lifetime, rdDictionary)
    override val name: String = rdDictionary.layer.displayName
}
