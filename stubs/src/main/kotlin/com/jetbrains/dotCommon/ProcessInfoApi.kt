// Stand-in for the profilers' native process information library: timestamps, memory and CPU use of a process, read through the JDK and /proc.
package com.jetbrains.dotCommon

import java.io.File

object ProcessInfoApi {
  /** A monotonic high-resolution timestamp, in nanoseconds. */
  @JvmStatic val qpcTimestamp: Long get() = System.nanoTime()

  /** Bytes of memory private to the process (its resident set where only that is known); throws when the process cannot be read. */
  @JvmStatic fun getProcessPrivateMemory(pid: Int): Long {
    val status = runCatching { File("/proc/$pid/status").readLines() }.getOrNull() ?: error("process $pid cannot be read")
    val line = status.firstOrNull { it.startsWith("RssAnon:") } ?: status.firstOrNull { it.startsWith("VmRSS:") } ?: error("process $pid holds no memory (it has ended)")
    return line.substringAfter(':').trim().substringBefore(' ').toLongOrNull()?.times(1024) ?: error("process $pid: unreadable memory line '$line'")
  }

  /**
   * CPU use of the process since the previous call, in percent of one core's time per core of this
   * machine. [previousTimes] holds the process's CPU time and the wall time of the previous call in
   * nanoseconds; the first call (zeros) gives 0. Throws when the process cannot be read.
   */
  @JvmStatic fun getProcessCpuUsage(pid: Int, previousTimes: LongArray): Double {
    val cpu = ProcessHandle.of(pid.toLong()).flatMap { it.info().totalCpuDuration() }.map { it.toNanos() }.orElse(null) ?: error("process $pid cannot be read")
    val now = System.nanoTime()
    val (previousCpu, previousWall) = previousTimes[0] to previousTimes[1]
    previousTimes[0] = cpu
    previousTimes[1] = now
    if (previousWall == 0L || now <= previousWall) return 0.0
    val usage = (cpu - previousCpu).toDouble() / (now - previousWall) / Runtime.getRuntime().availableProcessors() * 100.0
    return usage.coerceIn(0.0, 100.0)
  }
}
