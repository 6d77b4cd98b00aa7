/*
 * Adds causality metadata to outgoing RPC call requests and waits on clock metadata found in call
 * results. interceptCallRequest runs two steps in turn. The first adds the client vector clock
 * from the bound database. The second adds the frontend session's last queued async request id.
 * Each step returns the request unchanged when its source is absent. interceptCallResult awaits
 * any clock carried in the result and turns a clock wait timeout into RpcCausalityTimeout. Every
 * meta key and log text comes from decodeString, which reads the table that unpackStrings fills
 * once when the object initializes.
 */
package com.intellij.platform.kernel.frontend.split

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.platform.codeWithMe.patchEngine.PatchEngineSynchronizationData
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rhizomedb.DbContext
import fleet.kernel.TimedOutWaitingForClockException
import fleet.kernel.Transactor
import fleet.kernel.await
import fleet.kernel.db
import fleet.kernel.rebase.getClientClock
import fleet.rpc.client.RpcCausalityTimeout
import fleet.rpc.client.RpcInterceptor
import fleet.rpc.core.RpcMessage
import fleet.util.CompressedVectorClock
import fleet.util.WithoutCausalityContextElement
import fleet.util.logging.KLogger
import fleet.util.logging.logger
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

internal object ClientCausalityRequestInterceptor : RpcInterceptor {
  // Per-position xor key applied while unpacking the packed string blobs
  private val segmentKey = intArrayOf(46, 77, 58, 106, 103, 103, 80)

  // Maps the first character of a packed string to the offset of its decoding key
  private val shiftTable = intArrayOf(
    50, 72, 188, 143, 51, 96, 165, 163, 46, 79, 84, 105, 121, 222, 169, 103,
    94, 135, 34, 247, 213, 122, 176, 145, 83, 253, 152, 130, 80, 209, 150, 124,
    18, 226, 63, 61, 110, 179, 39, 187, 17, 48, 95, 106, 178, 173, 45, 125,
    100, 108, 224, 1, 221, 101, 200, 58, 9, 14, 217, 181, 199, 42, 3, 140,
    38, 97, 92, 182, 228, 24, 127, 99, 2, 21, 54, 107, 186, 167, 151, 218,
    31, 27, 8, 90, 30, 136, 208, 111, 168, 250, 118, 144, 28, 119, 172, 193,
    29, 22, 67, 12, 75, 33, 142, 198, 252, 220, 157, 19, 57, 81, 134, 132,
    43, 73, 109, 232, 98, 194, 156, 0, 7, 231, 114, 131, 195, 74, 37, 88,
    202, 203, 146, 60, 216, 64, 153, 139, 237, 62, 201, 41, 133, 192, 183, 230,
    123, 214, 212, 197, 26, 239, 11, 15, 159, 25, 148, 6, 248, 166, 240, 205,
    59, 116, 254, 147, 128, 68, 244, 82, 87, 76, 215, 174, 115, 5, 234, 246,
    171, 69, 227, 177, 243, 242, 238, 49, 138, 210, 126, 236, 93, 241, 104, 154,
    233, 164, 162, 211, 180, 225, 86, 196, 149, 113, 77, 10, 235, 170, 71, 56,
    65, 85, 32, 55, 191, 251, 245, 249, 102, 223, 89, 23, 185, 52, 158, 161,
    175, 190, 184, 189, 36, 70, 255, 155, 129, 53, 47, 137, 219, 207, 141, 44,
    120, 13, 206, 4, 112, 35, 16, 78, 91, 66, 160, 229, 117, 40, 20, 204,
  )

  /**
   * Must stay declared after segmentKey, because unpackStrings reads that field while the object
   * initializes and would find it unset if it were declared later.
   */
  private val stringTable: Array<String?> = unpackStrings()
  /**
   * One slot per entry of stringTable, which also has 10 entries; a slot stays null until
   * decodeString first fills it.
   */
  private val stringCache = arrayOfNulls<String>(10)

  private val log: KLogger = logger<ClientCausalityRequestInterceptor>()
  /**
   * The nullable wrappers let the same serializer encode or decode a JSON null without throwing.
   */
  private val clockSerializer = CompressedVectorClock.serializer().nullable
  private val patchEngineSerializer = PatchEngineSynchronizationData.serializer().nullable

  override suspend fun interceptCallRequest(request: RpcMessage.CallRequest): RpcMessage.CallRequest {
    // The clock step runs before the patch-engine step. Each step adds its own key, and map plus
    // replaces any value already stored under that key.
    val requestWithClock = withClock(request)
    return withPatchEngine(requestWithClock)
  }

  private suspend fun withClock(request: RpcMessage.CallRequest): RpcMessage.CallRequest {
    val salt = 28254903576589L.toInt()
    // A coroutine marked with this element opts out of clock propagation entirely.
    if (coroutineContext[WithoutCausalityContextElement] != null) return request
    // db() needs a bound DbContext, so this check must come before reading the client clock.
    if (!DbContext.isBound()) return request
    val clientClock = db().getClientClock() ?: return request
    val serializedClock = Json.encodeToJsonElement(clockSerializer, clientClock.compressed())
    // copy with a new map leaves the incoming request's meta untouched.
    return request.copy(meta = request.meta + (decodeString(-1686215550 + -(-25654).toChar().code, -1686215550 + -(-29620).toChar().code, salt) to serializedClock))
  }

  private fun withPatchEngine(request: RpcMessage.CallRequest): RpcMessage.CallRequest {
    val salt = 67693701379901L.toInt()
    // With no frontend session there is nothing to synchronize, so the request passes through.
    val session = ApplicationManager.getApplication().getFrontendSessionOrNull() ?: return request
    if (session.isDisposed) {
      return request
    }
    val lastQueuedRequest = FrontendAsyncRequestExecutor.getInstance(session).lastQueuedRequest
    // This code treats -1 as having no queued request, so no patch-engine data is attached.
    if (lastQueuedRequest == -1L) {
      return request
    }
    val data = PatchEngineSynchronizationData(lastQueuedRequest)
    val serializedData = Json.encodeToJsonElement(patchEngineSerializer, data)
    return request.copy(meta = request.meta + (decodeString(721802490 + (-32109).toChar().code, 721802490 + 24306, salt) to serializedData))
  }

  override suspend fun interceptCallResult(displayName: String, result: RpcMessage.CallResult) {
    val salt = 75153753026967L.toInt()
    try {
      // A missing key or a JSON null ends the chain here, so nothing is awaited and the call
      // returns normally.
      result.meta[decodeString(415229760 + (-5658).toChar().code, 415360830 - (-4106).toChar().code, salt)]
        ?.let { Json.decodeFromJsonElement(clockSerializer, it) }
        ?.also { vc ->
          if (log.isTraceEnabled) {
            // The message is concatenated only when trace logging is on, which avoids the string
            // building on every call.
            log.trace(decodeString(415229760 + (-5659).toChar().code, -415229760 + -(-6967).toChar().code, salt) +
                      coroutineContext[Transactor] +
                      decodeString(415229760 + (-5660).toChar().code, 415229760 + (-9453).toChar().code, salt) +
                      vc)
          }
        }
        ?.await()
    }
    catch (e: TimedOutWaitingForClockException) {
      if (log.isWarnEnabled) {
        log.warn(e, displayName + decodeString(415229760 + (-5653).toChar().code, -415229760 + -(-11283).toChar().code, salt))
      }
      // The timeout is rethrown as the RPC-level exception, with the original kept as its cause.
      throw RpcCausalityTimeout(decodeString(415229760 + (-5654).toChar().code, -415229760 + -(-15797).toChar().code, salt), e)
    }
  }

  // Splits the packed blobs into length-prefixed segments and removes the blob-level xor layer
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(10)
    var count = 0
    // Each triple holds a blob, the length of its first segment, and a key applied to the whole
    // blob.
    for ((blob, firstLength, blobKey) in listOf(Triple("", 47, 50), Triple("", 29, 2))) {
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          // The segment key index restarts at each segment; for example, j = 9 uses segmentKey[2].
          chars[j] = (chars[j].code xor (blobKey xor segmentKey[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        offset += length
        if (offset >= blob.length) break
        // After the first segment, each segment is prefixed by one char whose code is that
        // segment's length.
        length = blob[offset].code
        offset++
      }
    }
    return strings
  }

  // Decodes and caches one unpacked string; the even and odd positions use separate rolling keys
  private fun decodeString(id: Int, key: Int, salt: Int): String {
    // Only the low 16 bits are kept, and they must fall in 0..9, or the array access throws.
    val slot = (id xor salt xor 0x60b4) and 0xffff
    stringCache[slot]?.let { return it }
    val chars = stringTable[slot]!!.toCharArray()
    // The low byte of the first stored char selects the shift shared by both rolling keys.
    val shift = shiftTable[chars[0].code and 0xff]
    val mixed = key xor salt
    // The key is wrapped back into 0..255; for example, a low byte of 10 with a shift of 50 gives
    // -40, which becomes 216.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (j in chars.indices) {
      if (j % 2 == 0) {
        chars[j] = (chars[j].code xor evenKey).toChar()
        // Rotates the 8-bit key right by 3 and mixes in the char just decoded. For example, key 1
        // rotates to 32. As a result, each even position depends on every earlier even one.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
      }
      else {
        chars[j] = (chars[j].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    // Later calls for the same slot return this cached value without decoding again.
    stringCache[slot] = decoded
    return decoded
  }
}
