/*
 * Gathers counter values for one process after its protocol session promise resolves, exposing
 * them as a table, a signal and properties. Both subscriptions use the given lifetime, so updates
 * stop when it ends. If the promise fails, nothing is attached, and hasData and sessionStopReason
 * keep false and null.
 */
package com.jetbrains.dpa.monitoring.sessions

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rider.model.CollectorSessionStopReason
import com.jetbrains.rider.model.Counter
import com.jetbrains.rider.model.ProtocolDotNetSession
import org.jetbrains.concurrency.AsyncPromise

class CounterSession(
  lifetime: Lifetime,
  session: AsyncPromise<ProtocolDotNetSession>,
  val pid: Int
) {

  data class CounterValueWithTags(val value: Double, val tags: String?)

  val countersTable = mutableMapOf<String, MutableMap<String, CounterValueWithTags>>()
  val onCounter: ISignal<Counter> = Signal()
  val sessionStopReason: IProperty<CollectorSessionStopReason?> = Property(null)

  val hasData: IProperty<Boolean> = Property(false)

  var showCounter: Int = 0

  companion object {
    private val logger = Logger.getInstance(CounterSession::class.java)
  }

  init {
    session.onSuccess { sess ->
      sess.onCounter.advise(lifetime) {
        // Keyed by category, then name; a repeated pair overwrites its entry, so only the latest
        // value per counter is kept.
        countersTable.getOrPut(it.category) { mutableMapOf() }[it.name] = CounterValueWithTags(it.value, it.tags)

        // Fired after the table update, so listeners reading countersTable see this value.
        onCounter.fire(it)
        hasData.value = true
      }
    }
    session.onSuccess {
      it.stopReason.flowInto(lifetime, this.sessionStopReason)
    }
  }

}
