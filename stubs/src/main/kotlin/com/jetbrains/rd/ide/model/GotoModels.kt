// Stand-in for the generated protocol models of the backend's go-to search: which search (a key), the items found and the call that searches.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ui.util.RichText

enum class GotoKind { GotoType, GotoSymbol }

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
  /** The open search popups, by the key of their search. */
  val searchPopups = com.jetbrains.rd.util.reactive.ViewableMap<GotoKey, SearchPopup>()
  val navigate = RdCall<Int, Boolean>("navigate")
}

typealias GotoModel = RdGotoModel

/** The items of one search, as the backend sends them. */
open class GotoResultListBase(val items: List<RdSearchItemData>)

/** Items with the backend's start and finish times of the search (epoch milliseconds). */
class MeasuredGotoResultList(items: List<RdSearchItemData>, val backendStartTime: Long, val backendFinishTime: Long) : GotoResultListBase(items)

/** An open search popup: each result list the backend sends for it is fired on [getItemsTask]. */
class SearchPopup {
  val getItemsTask = com.jetbrains.rd.util.reactive.Signal<GotoResultListBase>()
}

val Solution.gotoModel: RdGotoModel
  get() = getOrCreateExtension(RdGotoModel::class.java) { RdGotoModel() }
