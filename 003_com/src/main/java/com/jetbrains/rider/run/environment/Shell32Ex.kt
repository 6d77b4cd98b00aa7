package com.jetbrains.rider.run.environment

import com.sun.jna.Native
import com.sun.jna.Platform
import com.sun.jna.Structure
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions

private val shell32Instance: Shell32Ex? by lazy {
    if (Platform.isWindows()) Native.load("shell32", Shell32Ex::class.java, W32APIOptions.UNICODE_OPTIONS) else null
}

/**
 * The part of Windows' shell32 that the platform's binding leaves out: SHGetFileInfoW, used to
 * tell console programs from windowed ones.
 */
interface Shell32Ex : StdCallLibrary {
    /** With [SHGFI_EXETYPE], answers the executable's kind packed in the pointer-sized result (0 on failure). */
    fun SHGetFileInfoW(pszPath: String, dwFileAttributes: WinDef.DWORD, psfi: SHFILEINFO, cbFileInfo: WinDef.UINT,
                       uFlags: WinDef.UINT): WinDef.LPVOID?

    @Structure.FieldOrder("hIcon", "iIcon", "dwAttributes", "szDisplayName", "szTypeName")
    class SHFILEINFO : Structure() {
        @JvmField var hIcon: WinDef.HICON? = null
        @JvmField var iIcon: Int = 0
        @JvmField var dwAttributes: WinDef.DWORD = WinDef.DWORD(0)
        @JvmField var szDisplayName: CharArray = CharArray(260)
        @JvmField var szTypeName: CharArray = CharArray(80)
    }

    companion object {
        @JvmField val SHGFI_EXETYPE: WinDef.UINT = WinDef.UINT(0x2000)

        fun getInstance(): Shell32Ex? = shell32Instance
    }
}
