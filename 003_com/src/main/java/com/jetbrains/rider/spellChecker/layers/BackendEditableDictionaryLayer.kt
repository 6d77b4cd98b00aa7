/*
 * Adapts an RdDictionaryLayer to the platform's EditableDictionary interface, so that adding or
 * removing one word starts the layer's addWord or removeWord call under the lifetime given at
 * construction. The dictionary name is read from the layer's display name.
 */
package com.jetbrains.rider.spellChecker.layers

import com.intellij.spellchecker.dictionary.EditableDictionary
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdDictionaryLayer

class BackendEditableDictionaryLayer(private val lifetime: Lifetime, private val rdDictionary: RdDictionaryLayer) : EditableDictionary {

    override fun getName() = rdDictionary.layer.displayName
    /**
     * A null word is ignored. Otherwise the call is started, and its returned task is discarded,
     * so the caller gets no result back.
     */
    override fun addToDictionary(word: String?) {
        word?.let { rdDictionary.addWord.start(lifetime, it) }
    }
    override fun removeFromDictionary(word: String?) {
        word?.let { rdDictionary.removeWord.start(lifetime, it) }
    }

    override fun contains(word: String): Boolean? {
        TODO("Not yet implemented")
    }

    override fun getWords(): MutableSet<String> {
        TODO("Not yet implemented")
    }

    override fun addToDictionary(words: MutableCollection<String>?) {
        TODO("Not yet implemented")
    }

    override fun replaceAll(words: MutableCollection<String>?) {
        TODO("Not yet implemented")
    }

    override fun clear() {
        TODO("Not yet implemented")
    }

    override fun getEditableWords(): MutableSet<String> {
        TODO("Not yet implemented")
    }
}
