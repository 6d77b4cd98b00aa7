package com.jetbrains.rider.unitTesting.trees

import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Passes node changes on to the tree model. While updates are suspended, changes are collected and
 * passed on when the last suspension ends or on flush.
 */
class RiderUnitTestTreeUpdater(private val lifetime: Lifetime, private val descriptor: RiderUnitTestTreeDescriptor) {
    private val lock = Any()
    private var suspensions = 0
    private val pending = LinkedHashMap<Int?, Boolean>()
    private var everything: Boolean? = null

    fun updateNode(id: Int?, structure: Boolean) {
        synchronized(lock) {
            pending[id] = (pending[id] ?: false) || structure
        }
        flushIfNotSuspended()
    }

    fun updateEverything(structure: Boolean) {
        synchronized(lock) {
            everything = (everything ?: false) || structure
            pending.clear()
        }
        flushIfNotSuspended()
    }

    fun suspendUpdate(suspendLifetime: Lifetime) {
        synchronized(lock) { suspensions++ }
        suspendLifetime.onTermination {
            synchronized(lock) { suspensions-- }
            flushIfNotSuspended()
        }
    }

    fun flush(action: () -> Unit) {
        apply()
        action()
    }

    private fun flushIfNotSuspended() {
        if (synchronized(lock) { suspensions == 0 }) apply()
    }

    private fun apply() {
        if (!lifetime.isAlive) return
        val (all, nodes) = synchronized(lock) {
            val taken = everything to pending.toList()
            everything = null
            pending.clear()
            taken
        }
        val model = descriptor.treeModel
        if (all != null) {
            model.forgetRemoved()
            model.update(null, true)
        }
        for ((id, structure) in nodes) model.update(id, structure)
        if (all != null || nodes.isNotEmpty()) descriptor.onUpdated.fire(Unit)
    }
}
