/*
 * Handles each link request from a flow: a disconnect request stops and forgets the current
 * connection job, while a new-connection request either reuses a still-running connection by
 * pushing the new URL into its settings flow, or establishes a fresh connection and launches its
 * loop in the given scope. The two Ref boxes keep the last connection process and the last URL
 * between calls, so state carries from one emitted request to the next. Because a flow calls emit
 * one request at a time, a request waits until the previous one, including any connection attempt,
 * has finished. Log texts and the coroutine name come from decodeString in the companion, which
 * decodes table entries on first use and caches them.
 */
package com.jetbrains.thinclient.link

import com.jetbrains.rd.platform.codeWithMe.session.CodeWithMeSession
import com.jetbrains.thinclient.connect.ConnectionHub
import com.jetbrains.thinclient.connection.ConnectionEstablisher
import com.jetbrains.thinclient.connection.ConnectionSettings
import com.jetbrains.thinclient.connection.result.ConnectionClosed
import com.jetbrains.thinclient.connection.result.ConnectionError
import com.jetbrains.thinclient.connection.result.ConnectionFailure
import com.jetbrains.thinclient.connection.result.ConnectionReady
import com.jetbrains.thinclient.link.LinkConnectionLoop.ConnectionProcess
import com.jetbrains.thinclient.link.LinkConnectionLoop.Disconnect
import com.jetbrains.thinclient.link.LinkConnectionLoop.NewConnection

import java.net.URI

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

private class LinkConnectionLoopRunConnectionTrackerLoop2(
  private val lastConnection: Ref.ObjectRef<ConnectionProcess?>,
  private val lastLink: Ref.ObjectRef<URI?>,
  private val outer: LinkConnectionLoop,
  private val scope: CoroutineScope
) : FlowCollector<LinkRequest> {
  override suspend fun emit(request: LinkRequest) {
    when (request) {
      is Disconnect -> {
        LinkConnectionLoop.logger.info(decodeString(1435478640 - (-18752).toChar().code, -1435347570 + -(-2131).toChar().code, 125521854636063L.toInt()))
        // Waits for the job to actually finish, not just be cancelled, so the next NewConnection
        // sees no live job and cannot overlap with the old one.
        lastConnection.element?.job?.cancelAndJoin()
        // Clearing the box makes the next NewConnection take the establish path even if the
        // cancelled job had not yet been marked inactive.
        lastConnection.element = null
      }

      is NewConnection -> {
        val url = request.url
        // Only a change of URL turns the session off and records the new link; repeating the same
        // URL leaves both untouched.
        if (lastLink.element != url) {
          CodeWithMeSession.getInstance().setEnabled(false)
          lastLink.element = url
        }
        val previous = lastConnection.element
        // A job that has completed or been cancelled counts as gone, so a dropped connection is
        // re-established rather than handed a new URL it would never read.
        if (previous == null || !previous.job.isActive) {
          val arguments = ConnectionFlowArguments(outer.userName, url)
          // Suspends until the connection attempt resolves into one of the four result kinds
          // handled below; each kind other than ConnectionReady ends the whole loop through
          // terminate.
          val connectionResult = ConnectionEstablisher.establish(arguments)
          when (connectionResult) {
            is ConnectionClosed -> {
              // The string concatenation is evaluated first, so this suspends until the
              // lifecycle's awaitCompletion returns, and only then logs and terminates.
              LinkConnectionLoop.logger.info(decodeString(1435478640 - (-18755).toChar().code, 1435347570 + (-6106).toChar().code, 125521854636063L.toInt()) + ConnectionHub.ConnectionServices.getInstance().lifecycle.awaitCompletion())
              outer.terminate()
            }

            is ConnectionError -> {
              LinkConnectionLoop.logger.error(decodeString(1435478640 - (-18756).toChar().code, 1435347570 + (-1992).toChar().code, 125521854636063L.toInt()) + url)
              outer.terminate()
            }

            is ConnectionFailure -> {
              // Both build values from the failure are joined into one message with a decoded
              // separator between them.
              LinkConnectionLoop.logger.error(decodeString(1435478640 - (-18757).toChar().code, -1435347570 + -(-6422).toChar().code, 125521854636063L.toInt()) + connectionResult.clientBuild + decodeString(1435478640 - (-18758).toChar().code, -1435478640 - -(-20146).toChar().code, 125521854636063L.toInt()) + connectionResult.hostBuild)
              outer.terminate()
            }

            is ConnectionReady -> {
              LinkConnectionLoop.logger.info(decodeString(1435478640 - (-18759).toChar().code, 1435347570 + (-2608).toChar().code, 125521854636063L.toInt()))
              // The state flow becomes the channel for later URL changes to this connection; it
              // starts with the URL that was just connected.
              val urlFlow = MutableStateFlow(ConnectionSettings(url))
              // Storing the process together with its flow lets a later request for another URL
              // reach the running loop through the else branch instead of reconnecting.
              lastConnection.element = ConnectionProcess(
                urlFlow,
                scope.launch(CoroutineName(decodeString(1435478640 - (-18760).toChar().code, 1435478640 - (-468).toChar().code, 125521854636063L.toInt()))) {
                  // Runs in the outer scope, not in the collector, so emit returns right away and
                  // the next request can be handled while this loop runs.
                  launchedConnectionLoop(outer, urlFlow, connectionResult)
                })
            }
          }
        } else {
          val urlFlow: MutableStateFlow<ConnectionSettings> = previous.urlFlow
          LinkConnectionLoop.logger.info(
            decodeString(1435478640 - (-18753).toChar().code, -1435478640 - -(-19675).toChar().code, 125521854636063L.toInt()) +
                urlFlow.value.url + decodeString(1435478640 - (-18754).toChar().code, 1435478640 - (-10664).toChar().code, 125521854636063L.toInt()) + url + ""
          )
          // Assigning the state flow hands the new URL to the running connection loop without
          // restarting its job.
          urlFlow.value = ConnectionSettings(url)
        }
      }
    }
  }

  private companion object {
    /**
     * Filled once by the init block; decodeString reads an entry by its index.
     */
    private val strings: Array<String?>
    /**
     * Starts with all ten slots empty; each slot is filled the first time decodeString decodes
     * that index.
     */
    private val stringCache: Array<String?>

    /**
     * Has 256 entries, so any value masked with 0xff is a valid index.
     */
    private val shiftTable = intArrayOf(
      237, 26, 201, 221, 247, 205, 180, 37, 217, 80,
      5, 148, 33, 79, 198, 186, 151, 70, 92, 209,
      13, 206, 127, 47, 133, 132, 2, 27, 119, 98,
      168, 248, 102, 125, 239, 212, 236, 234, 147, 86,
      84, 45, 146, 185, 222, 254, 238, 59, 66, 139,
      60, 28, 137, 197, 173, 155, 196, 141, 34, 231,
      153, 170, 21, 15, 75, 251, 152, 17, 24, 246,
      220, 156, 31, 242, 63, 218, 193, 71, 174, 150,
      23, 255, 136, 35, 188, 253, 216, 7, 228, 165,
      44, 41, 48, 101, 105, 77, 113, 88, 126, 211,
      0, 144, 56, 118, 29, 215, 241, 20, 204, 117,
      183, 143, 129, 142, 52, 194, 81, 149, 121, 199,
      49, 112, 195, 67, 40, 203, 214, 213, 14, 229,
      162, 42, 175, 187, 227, 245, 51, 249, 191, 207,
      90, 135, 182, 161, 72, 208, 36, 94, 57, 64,
      176, 164, 50, 160, 8, 172, 128, 177, 6, 181,
      1, 134, 138, 124, 200, 115, 154, 169, 226, 235,
      233, 74, 103, 225, 223, 25, 159, 69, 190, 163,
      100, 240, 22, 61, 76, 110, 179, 91, 192, 87,
      4, 11, 122, 96, 111, 178, 53, 171, 12, 123,
      145, 157, 9, 107, 89, 104, 55, 224, 58, 252,
      18, 189, 39, 78, 202, 210, 108, 184, 250, 97,
      95, 73, 140, 65, 167, 158, 243, 116, 10, 166,
      19, 3, 43, 131, 106, 232, 62, 32, 114, 219,
      30, 244, 82, 38, 46, 93, 85, 68, 109, 99,
      230, 120, 130, 16, 54, 83
    )

    // Splits the two length-prefixed encoded blocks into the string table, each chunk xored with its block key.
    init {
      val decoded = arrayOfNulls<String>(10)
      var count = 0
      var data = ""
      var length = "".length
      var chunkLength = '6'.code
      var pos = -1
      var xorKey = 40
      var secondBlock = false
      while (true) {
        pos++
        val chars = data.substring(pos, pos + chunkLength).toCharArray()
        var j = 0
        do {
          // The mask cycles with period seven, so chars at positions 0, 7, 14 share a mask; it is
          // combined with the block key before each char is xored.
          val mask = when (j % 7) {
            0 -> 24
            1 -> 81
            2 -> 38
            3 -> 66
            4 -> 60
            5 -> 97
            else -> 45
          }
          chars[j] = (chars[j].code xor (xorKey xor mask)).toChar()
          j++
        } while (j < chars.size)
        // Entries are stored in the order they are read, first block then second, which fixes the
        // index decodeString later uses.
        decoded[count++] = String(chars).intern()
        pos += chunkLength
        if (pos < length) {
          chunkLength = data[pos].code
          continue
        }
        if (secondBlock) {
          break
        }
        data = ""
        length = "".length
        chunkLength = '\u000f'.code
        pos = -1
        xorKey = 90
        secondBlock = true
      }
      strings = decoded
      stringCache = arrayOfNulls(10)
    }

    // Decodes a table entry once with keys derived from the call-site values and caches the result.
    fun decodeString(id: Int, seed: Int, key: Int): String {
      // Only masked results from 0 to 9 fit the ten-entry arrays; any other combination of
      // arguments throws ArrayIndexOutOfBoundsException.
      val index = (id xor key xor 0x53af) and 0xffff
      if (stringCache[index] == null) {
        val chars = strings[index]!!.toCharArray()
        // The first encoded char picks the shift, so entries that start differently are decoded
        // with different keys even when they share a seed and key.
        val shift = shiftTable[chars[0].code and 0xff]
        val mixed = seed xor key
        // The low byte of mixed feeds even positions and the next byte feeds odd ones; for example
        // a low byte of 52 with a shift of 60 gives -8, which wraps to 248.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          val c = chars[i]
          if (i % 2 == 0) {
            chars[i] = (c.code xor evenKey).toChar()
            // Rotates the 8-bit key right by three and mixes in the char just decoded, so each
            // even position depends on all the earlier even ones.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (c.code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning and caching mean each index is decoded at most once, and later calls return
        // the same String instance.
        stringCache[index] = String(chars).intern()
      }
      return stringCache[index]!!
    }
  }

}
