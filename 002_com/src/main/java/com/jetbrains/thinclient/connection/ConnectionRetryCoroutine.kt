/*
 * Runs a loop that connects a thin client and then hands the connection over. Each pass sets the
 * shared connection state to Connecting, creates a nested lifetime and a
 * ThinClientSessionConnector, and calls connectStatic. Connection, HTTP and authentication
 * failures end the loop by throwing. Other failures are logged, end that attempt's lifetime, wait
 * for a delay and try again, within the limits set by the retry counter. After a success, the loop
 * logs the elapsed time, runs ConnectionTimingBlock with the caller's block inside a child scope,
 * and then starts over. Log texts come from decrypt, which decodes packed strings in the companion
 * on first use and caches them.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.diagnostic.logger
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.rd.platform.codeWithMe.session.CodeWithMeSession
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import com.jetbrains.thinclient.comms.SecureWirePinHandler
import com.jetbrains.thinclient.connect.ConnectionHub
import com.jetbrains.thinclient.connection.delay.DelayProvider
import com.jetbrains.thinclient.connection.exceptions.AuthenticationException
import com.jetbrains.thinclient.connection.exceptions.ConnectionException
import com.jetbrains.thinclient.connection.exceptions.PresentableException
import com.jetbrains.thinclient.connection.exceptions.ProtocolException
import com.jetbrains.thinclient.connection.exceptions.RetryLimitException
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlin.time.TimeSource

/**
 * Every connector it creates gets the same settings, progress window and pin handler, and block is
 * the work given to ConnectionTimingBlock after each successful connection.
 */
internal class ConnectionRetryCoroutine(
  private val connector: ConnectionSettings,
  private val progressWindow: ConnectionProgressWindow,
  private val pinHandler: SecureWirePinHandler,
  private val block: suspend ClientConnection2.() -> Unit
) {
  companion object {
    /**
     * Messages are logged under ThinClientSessionConnector's logger category, not this class's.
     */
    val LOG = logger<ThinClientSessionConnector>()

    /**
     * invoke only uses the low 32 bits of this value, through toInt, as the key argument to
     * decrypt.
     */
    private const val STRING_KEY = 87661813379997L

    /**
     * unpackStrings cycles through these seven keys by character index within a chunk, each XORed
     * with the block's mask.
     */
    private val CHUNK_KEYS = intArrayOf(84, 59, 42, 16, 120, 37, 18)

    /**
     * There are 256 entries, so any low byte of a first character (0..255) selects one.
     */
    private val CHAR_KEYS = intArrayOf(
      93, 41, 21, 184, 166, 72, 174, 51, 170, 83,
      112, 85, 13, 139, 173, 5, 244, 216, 8, 120,
      162, 251, 69, 36, 143, 101, 177, 164, 88, 187,
      34, 40, 14, 74, 32, 122, 168, 59, 108, 84,
      123, 125, 205, 92, 11, 100, 223, 62, 49, 215,
      195, 179, 82, 242, 33, 212, 190, 252, 163, 111,
      134, 10, 113, 192, 63, 116, 161, 207, 228, 193,
      248, 53, 145, 67, 89, 135, 183, 103, 20, 219,
      61, 121, 204, 114, 167, 31, 246, 68, 138, 157,
      241, 37, 18, 250, 240, 171, 227, 2, 239, 224,
      106, 175, 176, 80, 60, 19, 30, 66, 199, 54,
      102, 160, 3, 26, 182, 25, 44, 39, 75, 98,
      226, 110, 238, 55, 153, 115, 140, 150, 97, 28,
      81, 194, 155, 47, 43, 64, 211, 197, 213, 178,
      17, 249, 16, 50, 132, 200, 6, 58, 152, 105,
      24, 185, 234, 158, 189, 186, 222, 77, 133, 247,
      0, 255, 188, 237, 79, 159, 15, 144, 35, 118,
      141, 243, 206, 46, 96, 99, 87, 12, 4, 180,
      181, 42, 86, 9, 142, 146, 136, 130, 45, 202,
      124, 1, 90, 149, 76, 95, 126, 38, 231, 148,
      23, 70, 245, 119, 230, 56, 235, 48, 131, 172,
      71, 73, 165, 154, 117, 210, 29, 254, 229, 218,
      156, 233, 253, 169, 217, 109, 127, 27, 129, 191,
      57, 225, 91, 236, 22, 128, 208, 232, 7, 52,
      220, 137, 104, 78, 94, 214, 198, 65, 151, 221,
      209, 203, 107, 201, 196, 147
    )

    private val encryptedStrings: Array<String?> = unpackStrings()

    /**
     * Holds seven slots, so the index that decrypt computes must fall in 0..6.
     */
    private val decryptedStrings = arrayOfNulls<String>(7)

    // Each packed block is a run of length-prefixed chunks (the first length is given separately),
    // each chunk masked with the block's base value and a cycle of seven keys.
    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(7)
      var count = 0
      // Each triple holds the packed text, the length of its first chunk and its mask, and count
      // fills result across both blocks in order.
      for ((packed, firstLength, mask) in listOf(Triple("", 50, 9), Triple("", 3, 50))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = packed.substring(position, position + length).toCharArray()
          for (index in chars.indices) {
            // For example, index 8 uses CHUNK_KEYS[1] = 59, and with mask 9 the character is XORed
            // with 9 xor 59 = 50.
            chars[index] = (chars[index].code xor (mask xor CHUNK_KEYS[index % 7])).toChar()
          }
          result[count++] = String(chars).intern()
          position += length
          if (position >= packed.length) break
          // After a chunk, the code of the next character is the length of the following chunk,
          // and the loop stops once position reaches the end of the text.
          length = packed[position].code
          position++
        }
      }
      return result
    }

    // Decodes one of the packed strings on first use and caches it.
    private fun decrypt(selector: Int, seed: Int, key: Int): String {
      // The slot comes from the low 16 bits of selector, key and 0x3b1c XORed together.
      val index = (selector xor key xor 0x3b1c) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The low byte of the first stored character picks the base, which is subtracted from both
      // bytes of seed xor key.
      val base = CHAR_KEYS[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - base
      if (evenKey < 0) {
        // Wraps the difference into 0..255, for example a low byte of 10 with base 30 gives -20 +
        // 256 = 236.
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - base
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // Each even-position key is the previous one rotated right by 3 within 8 bits and XORed
          // with the character just decoded, so 0x01 becomes 0x20 before the XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }

  suspend operator fun invoke(
    scope: CoroutineScope,
    lifetime: Lifetime
  ) {
    val stringKey = STRING_KEY.toInt()
    val retryCounter = connector.createRetryCounter()

    // Only decreases when canRetry reports false. Starting at 3, the third such failure brings it
    // to 0 and throws.
    var retriesLeft = retryCounter.retryCount()

    // The mark is set once, so every logged total counts from the first attempt, including failed
    // tries and delays.
    val timing = TimeSource.Monotonic.markNow()
    while (true) {
      scope.coroutineContext.ensureActive()
      ConnectionHub.stateHolder.setState(ConnectionStateKind.Connecting)

      // Each attempt gets its own child lifetime, so a failure can end only that attempt's
      // resources.
      val nestedLifetime = lifetime.createNested()
      val (sessionConnector, conn) = try {
        val sessionConnector = ThinClientSessionConnector(nestedLifetime, progressWindow, pinHandler)
        sessionConnector to sessionConnector.connectStatic(connector)
      }
      catch (e: ConnectionException) {
        // Caught before Throwable, so these are passed on unchanged instead of being retried.
        throw e
      }
      catch (e: ErrorHttpResponseException) {
        throw PresentableException(e.presentableMessage)
      }
      catch (e: Throwable) {
        // Throwable also catches cancellation, and this rethrows it when the scope is cancelled so
        // that cancellation is not retried.
        scope.coroutineContext.ensureActive()
        // An IOException caused by FileNotFoundException is reported as an authentication failure,
        // with no retry.
        if (e is IOException && e.cause is FileNotFoundException) {
          throw AuthenticationException()
        }

        if (!retryCounter.canRetry()) {
          --retriesLeft
          LOG.info(decrypt(1530897600 - (-25537).toChar().code, 1530897600 - 11877, stringKey) + retriesLeft)
          if (retriesLeft <= 0) {
            throw RetryLimitException(
              connector.retryLimit(),
              retryCounter.retryCount()
            )
          }
        }

        // A ProtocolException is logged by its message alone, and other failures are logged with
        // the throwable attached.
        if (e is ProtocolException) {
          LOG.warn(decrypt(1530897600 - (-25536).toChar().code, -1530897600 - -(-24229).toChar().code, stringKey)
                   + e.message
                   + decrypt(1530897600 - (-25539).toChar().code, -1530897600 - -30476, stringKey))
        }
        else {
          LOG.warn(decrypt(1530897600 - (-25538).toChar().code, 1530897600 - (-29270).toChar().code, stringKey), e)
        }

        // Make sure everything is terminated
        nestedLifetime.terminate()

        // The wait is suspending and can be cancelled, and its length comes from DelayProvider on
        // each failure.
        delay(DelayProvider.nextDelay().value)
        continue
      }
      val totalTime = timing.elapsedNow()
      LOG.info(decrypt(1530897600 - (-25541).toChar().code, -1530897600 - -23611, stringKey)
               + totalTime.inWholeMilliseconds
               + decrypt(1530897600 - (-25540).toChar().code, -1530897600 - -(-28564).toChar().code, stringKey))
      CodeWithMeSession.createState().connected = false
      // The block waits for every child started by ConnectionTimingBlock and passes on its
      // failures, and after it returns the while loop connects again.
      coroutineScope {
        ConnectionTimingBlock(sessionConnector, conn, totalTime, block).invoke(this)
      }
    }
  }
}
