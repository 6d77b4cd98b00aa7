/*
 * Collects extra log directories for the log uploader by scanning the log root for session
 * directories whose names match a pattern and sorting them into two entries. A directory goes into
 * the first entry when its sessions file lists a fingerprint that the project's diagnostics
 * service also reports. When no fingerprints are available, the current session directory is used
 * instead. The name pattern, entry titles and error message come from a five-slot string table
 * that the companion object builds at initialization and decodes lazily on first use.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.logsUploader.LogProvider
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.fingerprint.Fingerprint
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import kotlinx.coroutines.withTimeoutOrNull
import java.nio.file.Path
import kotlin.io.path.name
import kotlin.time.Duration.Companion.seconds

class ThinClientLogProvider: LogProvider {
  companion object {
    /**
     * Timeout in seconds for the fingerprint request; it is converted with the seconds extension
     * before use.
     */
    const val GET_FINGERPRINTS_TIMEOUT = 10;
    private val LOG = com.intellij.openapi.diagnostic.logger<ThinClientLogProvider>()

    // per-position keys used to unpack the encoded string table
    private val PACKED_KEYS = intArrayOf(108, 101, 9, 4, 65, 103, 64)

    // seed substitution indexed by the low byte of an encoded string's first char
    private val SEED_TABLE = intArrayOf(
      102, 49, 125, 163, 72, 156, 111, 39, 231, 216,
      23, 33, 5, 228, 3, 56, 251, 62, 248, 229,
      176, 89, 94, 55, 92, 232, 172, 255, 199, 239,
      18, 241, 2, 196, 204, 159, 26, 41, 124, 215,
      97, 136, 168, 188, 63, 126, 133, 236, 220, 182,
      20, 8, 117, 187, 181, 123, 197, 42, 29, 83,
      245, 162, 47, 67, 130, 113, 60, 141, 74, 221,
      76, 105, 98, 115, 118, 110, 85, 45, 119, 226,
      211, 82, 222, 34, 14, 171, 10, 4, 96, 165,
      108, 249, 157, 120, 233, 12, 207, 112, 214, 87,
      161, 52, 153, 192, 139, 224, 246, 84, 145, 95,
      27, 175, 46, 238, 137, 217, 140, 57, 81, 201,
      116, 40, 11, 0, 100, 80, 254, 128, 75, 253,
      103, 37, 152, 235, 244, 59, 64, 107, 19, 38,
      86, 218, 186, 78, 227, 44, 219, 66, 79, 1,
      61, 132, 22, 7, 106, 205, 190, 127, 28, 146,
      191, 173, 114, 252, 88, 206, 32, 180, 58, 213,
      158, 203, 30, 170, 242, 138, 247, 155, 223, 237,
      234, 43, 35, 9, 208, 150, 90, 144, 178, 164,
      160, 109, 151, 240, 54, 195, 177, 99, 15, 225,
      69, 6, 143, 53, 16, 167, 135, 243, 169, 212,
      148, 21, 48, 200, 189, 154, 104, 24, 71, 250,
      202, 50, 68, 209, 31, 36, 142, 131, 122, 93,
      149, 25, 183, 134, 73, 65, 77, 91, 230, 210,
      198, 51, 101, 194, 70, 166, 179, 193, 129, 17,
      147, 184, 174, 121, 185, 13
    )

    /**
     * Kotlin initializes companion properties in declaration order, so this must stay below
     * PACKED_KEYS, which unpackStrings reads.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Holds one slot per table entry; a slot stays null until decryptString fills it.
     */
    private val decodedStrings = arrayOfNulls<String>(5)

    // Splits the length-prefixed packed segments into the encoded string table
    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(5)
      var count = 0
      // Each triple holds the packed text, the length of its first segment and an XOR seed. Every
      // later segment is preceded by one char whose code gives that segment's length.
      for ((packed, firstLength, seed) in listOf(Triple("", 53, 115), Triple("", 5, 48))) {
        var pos = -1
        var chunkLength = firstLength
        while (true) {
          // Starting at -1, the increment reaches 0 for the first segment and later skips the
          // length char. With a first length of 53, the chars 0..52 are read, pos becomes 53 at
          // the length char, and the next segment starts at 54.
          pos++
          val chars = packed.substring(pos, pos + chunkLength).toCharArray()
          for (index in chars.indices) {
            // The key cycles through PACKED_KEYS every 7 chars.
            chars[index] = (chars[index].code xor (seed xor PACKED_KEYS[index % 7])).toChar()
          }
          // count runs across both triples, so all segments together must fit in the 5 slots.
          result[count++] = String(chars).intern()
          pos += chunkLength
          if (pos >= packed.length) break
          chunkLength = packed[pos].code
        }
      }
      return result
    }

    // Decodes an entry of the string table once and caches the result
    private fun decryptString(id: Int, key: Int, salt: Int): String {
      // The id, salt and constant select the table slot, masked to 16 bits.
      val index = (id xor salt xor 0xb192) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      val seed = SEED_TABLE[chars[0].code and 0xff]
      val mixed = key xor salt
      // Subtracting the seed can go negative; adding 256 keeps the key in 0..255, e.g. 10 - 20
      // becomes 246.
      var evenKey = (mixed and 0xff) - seed
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - seed
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // After each char, its key rotates right by 3 within 8 bits and is mixed with the
          // decoded char, so even and odd positions each use their own key stream.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }

  override fun getAdditionalLogFiles(project: Project?): List<LogProvider.LogsEntry> {
    val expectedDirName = Regex(decryptString(-878015904, 877998069, 878001138))
    val logDir = PathManager.getLogDir()
    // A directory name that matches the pattern is itself a session directory, so the root is its
    // parent. Otherwise the log directory is the root, and there is no current session.
    val (curLogDir, logsDirRoot) = if (expectedDirName.matches(logDir.name)) {
      // this is the current session directory
      logDir to logDir.parent
    } else {
      // this is root directory for logs
      null to logDir
    }

    return try {

      // A null project or a timeout both leave currentFps null.
      val currentFps = if (project == null) {
        null
      } else {
        runBlockingCancellable {
          withTimeoutOrNull(GET_FINGERPRINTS_TIMEOUT.seconds) {
            ThinClientDiagnosticsService.getInstance(project).getFingerprints()
          }
        }
      }?.fingerprints

      val matchingLogDirs = mutableListOf<Path>()
      val otherLogDirs = mutableListOf<Path>()

      // listFiles returns null when the root cannot be listed; the root itself is then returned as
      // a single entry.
      val files = logsDirRoot.toFile().listFiles()
        ?: return listOf(LogProvider.LogsEntry("", listOf(logsDirRoot)))

      files.forEach {
        if (!it.isDirectory) return@forEach
        if (!expectedDirName.matches(it.name)) return@forEach

        val fingerprintFile = it.resolve(FingerprintJsonManager.SESSIONS_JSON)
        // A missing sessions file yields an empty list, which can never match.
        val fingerprints = if (fingerprintFile.exists()) {
          FingerprintJsonManager().getFingerprints(fingerprintFile.toPath(), false)
        } else {
          emptyList<Fingerprint>()
        }

        if (hasMatchingFp(fingerprints, currentFps)) {
          matchingLogDirs.add(it.toPath())
        } else {
          // With no fingerprints, only the directory named like the current session counts as
          // matching. If curLogDir is null, every directory goes to the other list.
          if (currentFps == null) {
            if (it.name == curLogDir?.name) {
              matchingLogDirs.add(it.toPath())
            } else {
              otherLogDirs.add(it.toPath())
            }
          } else {
            otherLogDirs.add(it.toPath())
          }
        }
      }

      val matchingEntry = LogProvider.LogsEntry(decryptString(-878015902, -878017957, 878001138), matchingLogDirs)
      val otherEntry = LogProvider.LogsEntry(decryptString(-878015901, -878006435, 878001138), otherLogDirs)

      listOf(matchingEntry, otherEntry)
    } catch (e: Exception) {
      LOG.error(decryptString(-878015900, -877997259, 878001138), e)
      emptyList()
    }
  }

  private fun hasMatchingFp(clientFingerprints: List<Fingerprint>?, hostFingerprints: List<String>?): Boolean {
    // A null or empty host list never matches, nor does a null client list.
    if (hostFingerprints == null || hostFingerprints.isEmpty()) return false
    return clientFingerprints?.any { hostFingerprints.contains(it.fingerprint) } ?: false
  }
}
