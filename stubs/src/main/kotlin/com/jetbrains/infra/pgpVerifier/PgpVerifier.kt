// Stand-in for the maker's download verification library: checks a file's SHA-256 against a checksum file, and the checksum file's detached OpenPGP signature with Bouncy Castle.
package com.jetbrains.infra.pgpVerifier

import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPPublicKeyRing
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection
import org.bouncycastle.openpgp.PGPSignature
import org.bouncycastle.openpgp.PGPSignatureList
import org.bouncycastle.openpgp.PGPUtil
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider
import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest

interface PgpSignaturesVerifierLogger {
  fun info(message: String)
}

/** Checks detached signatures made by a key of the untrusted key ring that the trusted master key certified (or by the master key itself). */
class PgpSignaturesVerifier(private val logger: PgpSignaturesVerifierLogger) {
  private val verifiers = JcaPGPContentVerifierBuilderProvider().setProvider(BouncyCastleProvider())

  fun verifySignature(file: Path, signatureFile: Path, untrustedPublicKeyRing: InputStream, trustedMasterKey: InputStream) {
    val fingerprints = JcaKeyFingerprintCalculator()
    val masterKey = trustedMasterKey.readBytes()
    if (masterKey.isEmpty()) throw IllegalStateException("no trusted master key to check the signature of ${file.fileName} with")
    val master = PGPPublicKeyRing(PGPUtil.getDecoderStream(masterKey.inputStream()), fingerprints).publicKey
    val rings = PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(untrustedPublicKeyRing), fingerprints)
    val signatures = Files.newInputStream(signatureFile).use { JcaPGPObjectFactory(PGPUtil.getDecoderStream(it)).nextObject() } as? PGPSignatureList
                     ?: throw IllegalStateException("$signatureFile holds no signature")
    val signature = signatures[0]
    val ring = rings.getPublicKeyRing(signature.keyID) ?: throw IllegalStateException("${file.fileName} is signed by key ${"%016X".format(signature.keyID)}, which the key ring does not hold")
    val key = ring.getPublicKey(signature.keyID)
    if (!trusted(ring.publicKey, master) || key.keyID != ring.publicKey.keyID && !bound(key, ring.publicKey))
      throw IllegalStateException("key ${"%016X".format(signature.keyID)} is not certified by the trusted master key ${"%016X".format(master.keyID)}")
    signature.init(verifiers, key)
    signature.update(Files.readAllBytes(file))
    if (!signature.verify()) throw IllegalStateException("the signature of ${file.fileName} does not match it")
    logger.info("signature of ${file.fileName} verified: key ${"%016X".format(signature.keyID)}")
  }

  /** The master key itself, or a key with a user id that the master key certified. */
  private fun trusted(primary: PGPPublicKey, master: PGPPublicKey): Boolean =
    primary.keyID == master.keyID || primary.userIDs.asSequence().any { id ->
      primary.getSignaturesForID(id)?.asSequence().orEmpty().any { s -> s.keyID == master.keyID && s.init(verifiers, master).let { s.verifyCertification(id, primary) } }
    }

  /** A subkey that its primary key bound to itself. */
  private fun bound(subkey: PGPPublicKey, primary: PGPPublicKey): Boolean =
    subkey.getSignaturesOfType(PGPSignature.SUBKEY_BINDING).asSequence().any { s -> s.init(verifiers, primary).let { s.verifyCertification(primary, subkey) } }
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
  /** The trusted master key, armored; this stand-in reads it from the file that the setting standin.pgp.masterKey names. */
  @JvmField val JETBRAINS_DOWNLOADS_PGP_MASTER_PUBLIC_KEY: String = System.getProperty("standin.pgp.masterKey")?.let { File(it) }?.takeIf { it.isFile }?.readText() ?: ""
}
