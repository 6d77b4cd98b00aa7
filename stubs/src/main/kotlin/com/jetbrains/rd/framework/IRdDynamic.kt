// Stand-in for the protocol framework's models that live in a protocol.
package com.jetbrains.rd.framework

/** A model that belongs to a protocol once bound. */
interface IRdDynamic {
  val protocol: IProtocol? get() = ProtocolBindings.protocolOf(this)
}
