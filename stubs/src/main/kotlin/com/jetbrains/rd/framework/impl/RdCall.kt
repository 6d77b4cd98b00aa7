// Stand-in for the protocol framework's calls: the backend side (a stand-in or a test) sets the handler that answers each request.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.RdTask
import com.jetbrains.rd.framework.base.IRdBindable
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

class RdCall<TReq, TRes>(val name: String = "call") : IRdBindable {
  override var rdid: RdId = RdId.Null
  override fun deepClone(): RdCall<TReq, TRes> = RdCall(name)

  /** Every request started, in order. */
  val requests = java.util.concurrent.CopyOnWriteArrayList<Any?>()
  @Volatile var handler: ((Lifetime, TReq) -> TRes)? = null

  fun set(handler: (Lifetime, TReq) -> TRes) { this.handler = handler }

  fun start(lifetime: Lifetime, request: TReq): IRdTask<TRes> {
    requests += request
    val task = RdTask<TRes>()
    val h = handler
    if (h == null) task.setException(IllegalStateException("no backend answers $name"))
    else try { task.set(h(lifetime, request)) } catch (e: Throwable) { task.setException(e) }
    lifetime.onTermination { task.cancel() }
    return task
  }

  fun start(request: TReq): IRdTask<TRes> = start(Lifetime.Eternal, request)

  /** As [start]; the answer's handlers run where the task completes. */
  fun start(lifetime: Lifetime, request: TReq, responseScheduler: com.jetbrains.rd.util.reactive.IScheduler?): IRdTask<TRes> = start(lifetime, request)

  /** Sets a handler that answers with a task; the schedulers are where the real framework runs it. */
  fun set(cancellationScheduler: com.jetbrains.rd.util.reactive.IScheduler?, handlerScheduler: com.jetbrains.rd.util.reactive.IScheduler?,
          handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = { lt, req -> handler(lt, req).future.get() }
  }

  /** As the three-argument [set], with cancellation where the handler runs. */
  fun set(handlerScheduler: com.jetbrains.rd.util.reactive.IScheduler?, handler: (Lifetime, TReq) -> RdTask<TRes>) =
    set(null, handlerScheduler, handler)

  /** Starts the call and hands its outcome to [handler]. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: com.jetbrains.rd.util.reactive.IScheduler?, request: TReq,
                       handler: (com.jetbrains.rd.framework.RdTaskResult<TRes>) -> Unit) {
    start(lifetime, request).result.advise(lifetime, handler)
  }

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes = start(lifetime, request).future.await()
  suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)

  fun sync(request: TReq, timeouts: RpcTimeouts? = null): TRes = start(request).future.get()
}
