// Stand-in for the rhizome database context: the database bound to the current thread, if any.
package com.jetbrains.rhizomedb

import fleet.kernel.DB

object DbContext {
  private val bound = ThreadLocal<DB?>()
  fun isBound(): Boolean = bound.get() != null
  fun current(): DB = bound.get() ?: throw IllegalStateException("no database is bound")
}
