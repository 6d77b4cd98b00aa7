// Stand-in for the platform's SFTP channels: files of the remote machine by path, and uploads to it.
package com.intellij.ssh.channels

import com.intellij.ssh.SftpProgressTracker
import java.io.File
import java.io.InputStream

/** A file of the remote machine. */
interface SftpFile {
  fun exists(): Boolean
  fun inputStream(): InputStream
  fun setPosixFilePermissions(mode: Int)
}

interface SftpChannel : AutoCloseable {
  fun file(path: String): SftpFile

  /** Uploads [file] (a folder with what it holds) to [relativePath] under [remoteDir]; [filter] picks the files. */
  fun uploadFileOrDir(file: File, remoteDir: String, relativePath: String, tracker: SftpProgressTracker? = null, filter: (File) -> Boolean = { true })
}
