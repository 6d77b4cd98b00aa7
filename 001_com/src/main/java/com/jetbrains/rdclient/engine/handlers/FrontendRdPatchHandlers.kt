package com.jetbrains.rdclient.engine.handlers

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchItemVersion
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendRebaseSession
import com.jetbrains.rdclient.requests.PatchItemOperationType

class FrontendRdPatchHandlerContext(
  val session: ClientAppSession,
  val patch: RdPatch,
  val request: FrontendAsyncRequest?,
  val operationType: PatchItemOperationType,
  val rebaseSession: FrontendRebaseSession = FrontendRebaseSession.createEmpty(),
)

interface FrontendRdPatchItemHandler<TVersion : RdPatchItemVersion, TItem : RdPatchItem> {
  fun validate(version: TVersion, context: FrontendRdPatchHandlerContext): Boolean
  fun update(version: TVersion, context: FrontendRdPatchHandlerContext)
  fun getActualVersion(version: TVersion, session: ClientAppSession): TVersion?
  fun apply(item: TItem, context: FrontendRdPatchHandlerContext)

  companion object {
    @JvmField
    val EP: ExtensionPointName<FrontendRdPatchItemHandler<RdPatchItemVersion, RdPatchItem>> = ExtensionPointName("com.intellij.rdclient.patchItemHandler")
  }
}

private val currentContext = ThreadLocal<FrontendRdPatchHandlerContext?>()

fun <T> withHandlerContext(context: FrontendRdPatchHandlerContext, action: () -> T): T {
  val previous = currentContext.get()
  currentContext.set(context)
  try {
    return action()
  }
  finally {
    currentContext.set(previous)
  }
}

@JvmName("withThisHandlerContext")
fun <T> FrontendRdPatchHandlerContext.withHandlerContext(action: () -> T): T = withHandlerContext(this, action)
