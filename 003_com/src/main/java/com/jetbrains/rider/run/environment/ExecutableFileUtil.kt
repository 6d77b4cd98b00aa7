/*
 * Classifies an executable as Console, Windows or Unknown. Off Windows every path counts as
 * Console. On Windows, readType moves the work to the IO dispatcher, and detectExecutableType asks
 * SHGetFileInfoW with SHGFI_EXETYPE for the binary type. A missing file or a zero result gives
 * Unknown.
 */
package com.jetbrains.rider.run.environment

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.WinDef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension

object ExecutableFileUtil {
  private fun detectExecutableType(executablePath: Path): ExecutableType {
    if (!SystemInfo.isWindows)
      return ExecutableType.Console

    if (!Files.exists(executablePath))
      return ExecutableType.Unknown

    // Only .exe files are queried; any other existing file, a script for example, counts as
    // Console.
    if (!executablePath.extension.equals("exe", ignoreCase = true))
      return ExecutableType.Console


    val shell32 = Shell32Ex.getInstance()!!
    val logger = Logger.getInstance(this::class.java)
    logger.info("Querying binary type for executable \"$executablePath\".")

    val shFileInfo = Shell32Ex.SHFILEINFO()

    val dwResult = shell32.SHGetFileInfoW(executablePath.toString(),
      WinDef.DWORD(0),
      shFileInfo,
      WinDef.UINT((shFileInfo.size()).toLong()),
      Shell32Ex.SHGFI_EXETYPE)

    // The type code comes back in a pointer-sized return value, so its raw numeric value is read.
    val res = Pointer.nativeValue(dwResult?.pointer)

    if (res == 0L) {
      logger.warn("SHGetFileInfoW returned code 0 for file \"$executablePath\": non-executable file or error.")
      return ExecutableType.Unknown
    }

    logger.info("SHGetFileInfoW returned: ${java.lang.Long.toHexString(res)}.")

    // 'MZ' (MS-DOS executable) and 'PE' with a zero high word (console application)
    val isConsole = (res == 0x5A4DL || res == 0x4550L)

    // Any other nonzero code, such as PE with a nonzero high word, maps to Windows.
    return if (isConsole) ExecutableType.Console
    else ExecutableType.Windows
  }

  /**
   * The same non-Windows check is repeated here, so no dispatcher switch happens off Windows.
   */
  suspend fun readType(executablePath: Path): ExecutableType {
    if (!SystemInfo.isWindows)
      return ExecutableType.Console

    return withContext(Dispatchers.IO) {
      detectExecutableType(executablePath)
    }

  }
}
