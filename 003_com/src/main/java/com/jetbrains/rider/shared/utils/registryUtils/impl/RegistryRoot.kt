package com.jetbrains.rider.shared.utils.registryUtils.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg

class RegistryRoot(val root: WinReg.HKEY, val lifetime: Lifetime) {
  fun fromKey(path: String): RegistryKey = RegistryKey(this, path)
}

/** A registry key; values are read when asked for. Reading fails on systems without a registry. */
class RegistryKey(val root: RegistryRoot, val path: String) {
  fun exists(): Boolean = Advapi32Util.registryKeyExists(root.root, path)

  fun getStringValue(name: String): String? {
    check(root.lifetime.isAlive) { "registry root is no longer alive" }
    if (!Advapi32Util.registryValueExists(root.root, path, name)) return null
    return Advapi32Util.registryGetStringValue(root.root, path, name)
  }
}
