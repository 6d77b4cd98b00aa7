// Stand-in for the generated protocol models of a show-usages session the backend starts.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.popups.RdPopupWindowContextBase
import com.jetbrains.rd.framework.impl.RdCall

/** One usage the backend found: its text, file and offset. */
class RdUsage(val text: String, val fileName: String?, val offset: Int)

class RdShowUsagesSession(
  val textControlId: TextControlId?,
  val popupWindowContext: RdPopupWindowContextBase,
  val maxUsages: Int,
  val scopeName: String?,
) {
  /** Finds up to the given number of usages. */
  val findUsages = RdCall<Int, List<RdUsage>>("findUsages")
}
