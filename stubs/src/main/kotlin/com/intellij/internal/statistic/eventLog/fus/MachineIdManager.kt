// Stand-in for the platform's anonymised machine id: a SHA-256 of the purpose and this machine's id file, where there is one.
package com.intellij.internal.statistic.eventLog.fus

import java.io.File
import java.security.MessageDigest

object MachineIdManager {
  fun getAnonymizedMachineId(purpose: String): String? {
    val machineId = listOf("/etc/machine-id", "/var/lib/dbus/machine-id").map(::File).firstOrNull { it.isFile }
                      ?.readText()?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val digest = MessageDigest.getInstance("SHA-256").digest((purpose + machineId).toByteArray())
    return digest.joinToString("") { "%02x".format(it) }
  }
}
