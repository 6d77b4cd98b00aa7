// Stand-in for the platform's remote-development tracing: the tracer and clock used to time requests.
package com.intellij.remoteDev.tracing

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Tracer

fun rdctTracer(): Tracer = GlobalOpenTelemetry.getTracer("rdct")

/** Now, in nanoseconds since the epoch. */
val currentTime: Long get() = java.time.Instant.now().let { it.epochSecond * 1_000_000_000L + it.nano }

@JvmName("currentTimeNow")
fun getCurrentTime(): Long = currentTime

/** Now, moved by the clock difference to the other side. */
fun currentTimeWithAdjustment(delta: Long): Long = currentTime + delta

/** The timing of a response: its time stamp against this side's clock. */
class RequestTelemetryData(val timestamp: Long) {
  val delta: Long get() = timestamp - currentTime
}
