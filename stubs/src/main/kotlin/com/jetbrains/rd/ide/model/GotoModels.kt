// Stand-in for the generated protocol models of the backend's go-to search: which search (a key), the items found and the call that searches.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ui.util.RichText

enum class GotoKind { GotoType, GotoSymbol, GotoFile, GotoAction, GotoText }

/** Which go-to search a popup runs. */
interface GotoKey

data class GotoKindEnumKey(val kind: GotoKind) : GotoKey

/** An item the backend found: its texts, icons and the document it lies in. */
class RdSearchItemData(
  val id: Int,
  val displayText: RichText,
  val weight: Int,
  val iconId: IconModel? = null,
  val glyphText: String? = null,
  val glyphIconId: IconModel? = null,
  val fileId: RdDocumentId? = null,
)

class RdGotoSearchRequest(val key: GotoKey, val pattern: String, val everywhere: Boolean)

class RdGotoModel {
  val search = RdCall<RdGotoSearchRequest, List<RdSearchItemData>>("search")
  val navigate = RdCall<Int, Boolean>("navigate")
}

val Solution.gotoModel: RdGotoModel
  get() = getOrCreateExtension(RdGotoModel::class.java) { RdGotoModel() }
