package com.jetbrains.rider.debugger

import com.jetbrains.rider.debugger.evaluation.DebugEvalAdviceProvider.VariableDescriptor
import com.jetbrains.rider.debugger.evaluation.PinnedItem

data class AdvisedPinnedItemsInfo(val items: List<PinnedItem>)

/** The pin-to-top advice of the values of one stack frame, computed once the frame's values are known. */
interface IDotNetStackFramePinToTopAdviceMapProvider {
    suspend fun isInfoAboutMemberMayBeAvailable(memberName: String): Boolean
    fun removeMemberFromMap(descriptor: VariableDescriptor, memberName: String)
    fun mapIsReady(): Boolean
    val map: Map<VariableDescriptor, AdvisedPinnedItemsInfo>
    suspend fun getMapAsync(): Map<VariableDescriptor, AdvisedPinnedItemsInfo>
}
