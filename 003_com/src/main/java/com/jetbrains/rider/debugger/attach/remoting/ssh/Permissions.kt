package com.jetbrains.rider.debugger.attach.remoting.ssh

import com.intellij.ssh.channels.SftpChannel
import com.jetbrains.rider.PathInfo

private const val EXECUTABLE_MODE = 493 // 0755: rwx for the owner, r-x for the rest

/** Makes the file at [path] (a path as the machine writes it) executable for everyone. */
fun addExecutionPermissionsToFile(sftpChannel: SftpChannel, path: String) {
  sftpChannel.file(path).setPosixFilePermissions(EXECUTABLE_MODE)
}

fun SftpChannel.addExecutionPermissionsToFiles(paths: List<PathInfo>, report: (String) -> Unit) {
  for (path in paths) {
    file(path.sftpPath).setPosixFilePermissions(EXECUTABLE_MODE)
    report("Added execution permissions to ${path.path}")
  }
}
