/*
 * Groups the elements of a flow into lists using a timer that starts when the first element of a
 * chunk arrives. The collector and the timer coroutine share a buffer and a job reference, both
 * guarded by one mutex.
 */
package com.jetbrains.rider.cpp.debugger.modulesView

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Duration

// Buffers incoming elements and emits them as one list `duration` after the first buffered element arrived
fun <T> Flow<T>.chunkedByTimeout(duration: Duration): Flow<List<T>> = channelFlow {
    val mutex = Mutex()
    val buffer = mutableListOf<T>()
    var job: Job? = null
    collect { value ->
        mutex.withLock {
            buffer.add(value)
            // Only one timer runs at a time, so values that arrive while it waits join the same
            // chunk.
            if (job == null) {
                job = launch {
                    delay(duration)
                    val elementsToSend: List<T>
                    mutex.withLock {
                        elementsToSend = buffer.toList()
                        buffer.clear()
                        // Clearing the job under the lock lets the next incoming value start a
                        // fresh timer.
                        job = null
                    }
                    // Sending outside the lock keeps a suspended send from blocking the collector.
                    // The channelFlow waits for this child before it completes, so a pending chunk
                    // is still sent after upstream ends.
                    send(elementsToSend)
                }
            }
        }
    }
}
