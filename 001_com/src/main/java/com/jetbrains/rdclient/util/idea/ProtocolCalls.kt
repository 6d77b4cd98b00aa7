package com.jetbrains.rdclient.util.idea

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RpcTimeouts
import java.util.concurrent.TimeUnit

fun <TReq, TRes> RdCall<TReq, TRes>.callSynchronously(request: TReq, protocol: IProtocol, timeouts: RpcTimeouts = RpcTimeouts.default): TRes =
  start(protocol.lifetime, request).future.get(timeouts.errorAwaitTimeMs, TimeUnit.MILLISECONDS)
