// Stand-in for the maker's download verification library: checks a file's SHA-256 against a checksum file (the PGP signature is not checked here).
package com.jetbrains.infra.pgpVerifier

import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest

interface PgpSignaturesVerifierLogger {
  fun info(message: String)
}

/** Would check detached PGP signatures; this stand-in only requires the signature to be present. */
class PgpSignaturesVerifier(private val logger: PgpSignaturesVerifierLogger) {
  fun verifySignature(file: Path, signatureFile: Path, untrustedPublicKeyRing: InputStream, trustedMasterKey: InputStream) {
    require(Files.isRegularFile(signatureFile) && Files.size(signatureFile) > 0) { "signature file $signatureFile is missing or empty" }
    logger.info("signature of ${file.fileName} present (not checked by this stand-in)")
  }
}

class Sha256ChecksumSignatureVerifier(private val signaturesVerifier: PgpSignaturesVerifier) {
  /**
   * Checks that [file]'s SHA-256 is the one [checksumFile] gives for [expectedFileName]
   * (lines "<hex>  <name>" or a lone hex digest), then the checksum file's signature.
   */
  fun verifyChecksumAndSignature(file: Path, signatureFile: Path, checksumFile: Path, expectedFileName: String,
                                 untrustedPublicKeyRing: InputStream, trustedMasterKey: InputStream) {
    signaturesVerifier.verifySignature(checksumFile, signatureFile, untrustedPublicKeyRing, trustedMasterKey)
    val lines = Files.readAllLines(checksumFile).map { it.trim() }.filter { it.isNotEmpty() }
    val expected = lines.firstNotNullOfOrNull { line ->
      val parts = line.split(Regex("\\s+"), limit = 2)
      when {
        parts.size == 2 && parts[1].trimStart('*') == expectedFileName -> parts[0]
        parts.size == 1 && lines.size == 1 -> parts[0]
        else -> null
      }
    } ?: throw IllegalStateException("no checksum for $expectedFileName in $checksumFile")
    val digest = MessageDigest.getInstance("SHA-256")
    Files.newInputStream(file).use { input ->
      val buffer = ByteArray(64 * 1024)
      while (true) { val n = input.read(buffer); if (n < 0) break; digest.update(buffer, 0, n) }
    }
    val actual = digest.digest().joinToString("") { "%02x".format(it) }
    if (!actual.equals(expected, ignoreCase = true)) throw IllegalStateException("checksum mismatch for $expectedFileName: expected $expected, got $actual")
  }
}

object JetBrainsPgpConstants {
  /** The trusted master key; this stand-in takes it from the standin.pgp.masterKey setting. */
  @JvmField val JETBRAINS_DOWNLOADS_PGP_MASTER_PUBLIC_KEY: String = System.getProperty("standin.pgp.masterKey", "")
}
