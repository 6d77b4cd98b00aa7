// Stand-in for the rebase layer of `fleet.kernel.rebase`: the clock of this client in a database.
package fleet.kernel.rebase

import fleet.kernel.DB
import fleet.util.VectorClock

fun DB.getClientClock(): VectorClock? = clientClock
