// Stand-in for the platform's view of a protocol scheduler as the client's dispatcher.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.protocol.RdDispatcher

/** The scheduler itself when it is a dispatcher; a scheduler that is none gets a dispatcher that has stopped. */
val IScheduler.asRdDispatcher: RdDispatcher
  get() = this as? RdDispatcher ?: RdDispatcher(Lifetime.Terminated)
