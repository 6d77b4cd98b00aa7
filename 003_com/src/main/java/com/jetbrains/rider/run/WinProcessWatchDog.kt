/*
 * Reports whether a Windows process is alive with a zero-timeout WaitForSingleObject on its
 * handle. WAIT_TIMEOUT means it is still running and a signaled handle means it has exited. Every
 * other result throws.
 */
package com.jetbrains.rider.run

import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinNT

class WinProcessWatchDog(private val handle: WinNT.HANDLE, presentableName: String, getExitStatus: () -> Int) : ProcessWatchDog(presentableName, getExitStatus) {
  override fun isProcessAlive(): Boolean =
      when (val result = Kernel32.INSTANCE.WaitForSingleObject(handle, 0)) {
        Kernel32.WAIT_TIMEOUT -> true
        Kernel32.WAIT_OBJECT_0 -> false
        Kernel32.WAIT_FAILED -> {
          val lastError = Kernel32.INSTANCE.GetLastError()
          throw RuntimeException("WaitForSingleObject() failed with error code: $lastError")
        }
        Kernel32.WAIT_ABANDONED -> throw IllegalStateException("WaitForSingleObject() returned WAIT_ABANDONED")
        else -> throw RuntimeException("Unexpected result from WaitForSingleObject(): $result")
      }
}
