// Stand-in for the protocol framework's protocol: the connection whose generated models (extensions) both sides share.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.ConcurrentHashMap

interface IProtocol {
  val name: String
  val lifetime: Lifetime
  val serializers: ISerializers
  fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T
  /** Where the protocol's handlers run. */
  val scheduler: com.jetbrains.rd.util.reactive.IScheduler get() = com.jetbrains.rd.util.threading.SynchronousScheduler
}

/** A protocol whose models are plain objects kept here; the stand-in backend and the tests set and answer them. */
class Protocol(override val name: String = "Protocol") : IProtocol {
  private val definition = LifetimeDefinition()
  override val lifetime: Lifetime get() = definition
  override val serializers: ISerializers = Serializers()
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getOrCreateExtension(cls: Class<T>, create: () -> T): T =
    extensions.getOrPut(cls) { create().also { ProtocolBindings.bind(it, this) } } as T

  fun terminate() { definition.terminate() }

  /** The wire the protocol runs over (a socket made by the caller); none for a protocol made in memory. */
  var wire: IWire = IWire.None
    private set
  private var protocolScheduler: com.jetbrains.rd.util.reactive.IScheduler? = null
  override val scheduler: com.jetbrains.rd.util.reactive.IScheduler
    get() = protocolScheduler ?: com.jetbrains.rd.util.threading.SynchronousScheduler

  /** A protocol over [wire] that ends with [lifetime]. */
  constructor(name: String, serializers: ISerializers, identities: Identities, scheduler: com.jetbrains.rd.util.reactive.IScheduler,
              wire: IWire, lifetime: Lifetime) : this(name) {
    this.wire = wire
    this.protocolScheduler = scheduler
    lifetime.onTermination { terminate() }
  }
}
