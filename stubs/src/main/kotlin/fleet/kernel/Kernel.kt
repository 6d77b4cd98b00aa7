// Stand-in for `fleet.kernel`: the database context of a coroutine, its clocks, and waiting for a clock.
package fleet.kernel

import com.jetbrains.rhizomedb.DbContext
import fleet.util.CompressedVectorClock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The database a transactor keeps; the stand-in keeps the client's clock. */
class DB(@Volatile var clientClock: fleet.util.VectorClock? = null)

class TimedOutWaitingForClockException(message: String) : Exception(message)

/** The transactor of a coroutine: the clocks it has seen. */
class Transactor(val db: DB = DB()) : AbstractCoroutineContextElement(Transactor) {
  companion object Key : CoroutineContext.Key<Transactor>
  override fun toString(): String = "Transactor"
}

fun db(): DB = DbContext.current()

/** Waits until the local database has seen the clock; the stand-in's database has always seen it. */
suspend fun CompressedVectorClock.await() {}
