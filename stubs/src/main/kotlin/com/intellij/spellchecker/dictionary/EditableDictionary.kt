// Stand-in for the spell checker's dictionaries that words can be added to.
package com.intellij.spellchecker.dictionary

interface EditableDictionary {
  fun getName(): String
  fun contains(word: String): Boolean?
  fun getWords(): MutableSet<String>
  fun addToDictionary(word: String?)
  fun removeFromDictionary(word: String?)
  fun addToDictionary(words: MutableCollection<String>?)
  fun replaceAll(words: MutableCollection<String>?)
  fun clear()
  fun getEditableWords(): MutableSet<String>
}
