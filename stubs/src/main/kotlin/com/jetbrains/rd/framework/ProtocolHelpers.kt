// Stand-in for the protocol framework's helpers on calls and models.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

/** Starts [call] and suspends until its answer (the call's own member does the work). */
suspend fun <TReq, TRes> RdCall<TReq, TRes>.startSuspending(lifetime: Lifetime, request: TReq): TRes =
  start(lifetime, request).future.await()

/** The protocol a model is bound to; a model not bound to one is an error. */
val Any.protocolOrThrow: IProtocol
  get() = ProtocolBindings.protocolOf(this) ?: throw IllegalStateException("$this is not bound to a protocol")

/** Which protocol each model object was made in (the stand-in's binding). */
object ProtocolBindings {
  private val bindings = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Any, IProtocol>())
  fun bind(model: Any, protocol: IProtocol) { bindings[model] = protocol }
  fun protocolOf(model: Any): IProtocol? = bindings[model]
}
