// Stand-in for the protocol platform's tracing: trace context carried with requests, the tracer, and sync-event telemetry (logged only).
package com.jetbrains.rd.tracing

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.RdTelemetryDataHolder
import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context
import io.opentelemetry.context.propagation.TextMapGetter
import io.opentelemetry.context.propagation.TextMapSetter

fun getTracer(): Tracer = GlobalOpenTelemetry.getTracer("rd")

/** The context as a map of propagation headers. */
fun Context.getTelemetryMap(): Map<String, String> {
  val map = HashMap<String, String>()
  GlobalOpenTelemetry.getPropagators().textMapPropagator.inject(this, map, TextMapSetter { m, k, v -> m?.put(k, v) })
  return map
}

fun Map<String, String>.toModel(): Map<String, String> = this

private val getter = object : TextMapGetter<Map<String, String>> {
  override fun keys(carrier: Map<String, String>): Iterable<String> = carrier.keys
  override fun get(carrier: Map<String, String>?, key: String): String? = carrier?.get(key)
}

@JvmName("remoteContextOf")
fun RdTelemetryDataHolder.getRemoteContext(): Context =
  GlobalOpenTelemetry.getPropagators().textMapPropagator.extract(Context.current(), telemetryData ?: emptyMap(), getter)

val RdTelemetryDataHolder.remoteContext: Context get() = getRemoteContext()

/** Telemetry of document synchronisation; this host logs it. */
object SyncEventsLogger {
  enum class RebaseSessionType { OTHER, RESPONSE_HANDLING, BACKEND_CHANGE, RETRY }

  private val LOG = Logger.getInstance(SyncEventsLogger::class.java)

  fun logRecovery(requestsCount: Int, reason: Class<*>) = LOG.info("recovery: $requestsCount requests dropped, reason ${reason.name}")
  fun logConflicts(type: RebaseSessionType, conflicts: Int, restored: Int) = LOG.debug("rebase $type: $conflicts conflicts, $restored restored")
  fun logCaretMovement(distance: Int) = LOG.debug("caret moved by $distance")
}
