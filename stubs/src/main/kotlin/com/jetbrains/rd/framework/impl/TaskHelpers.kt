// Stand-in for the protocol framework's task helpers: the task type by its implementation name, and starting a call with a success handler.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime

typealias RdTask<T> = com.jetbrains.rd.framework.RdTask<T>

/** Starts the call and runs [onSuccess] with its value when it succeeds. */
fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, onSuccess: (TRes) -> Unit) {
  start(Lifetime.Eternal, request).result.advise(Lifetime.Eternal) { if (it is RdTaskResult.Success) onSuccess(it.value) }
}

/** As above, within [lifetime]: the call and the handler end with it. */
fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(lifetime: Lifetime, request: TReq, onSuccess: (TRes) -> Unit) {
  start(lifetime, request).result.advise(lifetime) { if (it is RdTaskResult.Success) onSuccess(it.value) }
}
