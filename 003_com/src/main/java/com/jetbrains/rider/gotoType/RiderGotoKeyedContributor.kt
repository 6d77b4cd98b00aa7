/*
 * Exposes the goto key that a contributor hands to its protocol processor.
 */
package com.jetbrains.rider.gotoType

import com.jetbrains.rd.ide.model.GotoKey

interface RiderGotoKeyedContributor {
  val gotoKey: GotoKey
}
