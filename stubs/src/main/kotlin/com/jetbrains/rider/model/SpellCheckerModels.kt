// Stand-in for the generated protocol model of the backend's spell-checker dictionaries: each layer and the calls that edit its words.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall

/** Which dictionary a layer is, as the user sees it. */
data class RdDictionaryLayerInfo(val id: String, val displayName: String)

class RdDictionaryLayer(val layer: RdDictionaryLayerInfo) {
  val addWord = RdCall<String, Unit>("addWord")
  val removeWord = RdCall<String, Unit>("removeWord")
}

/** The backend's spell checker: the dictionary layers it keeps for the solution. */
class RdSpellCheckerModel {
  val layers = com.jetbrains.rd.util.reactive.Property<List<RdDictionaryLayer>>(emptyList())
}

val com.jetbrains.rd.ide.model.Solution.spellCheckerModel: RdSpellCheckerModel
  get() = getOrCreateExtension(RdSpellCheckerModel::class.java) { RdSpellCheckerModel() }
