/*
 * Serves a CEF browser resource request by fetching the response and its body from a remote model
 * over the RD protocol. processRequest starts the backend request and returns at once; when the
 * result arrives, CEF is told to continue, reads the stored response through getResponseHeaders,
 * then pulls the body through readResponse. readResponse serves bytes from one reusable buffer
 * and, when it is drained, asks the backend for the next chunk and resumes CEF once that chunk is
 * in. Each backend task is bound to one lifetime, which cancel() terminates. Log texts are looked
 * up through a lazily filled string cache in the companion object.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import java.nio.ByteBuffer
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

/**
 * Shared by every handler instance; messages go through log(), which adds the browser and request
 * ids.
 */
private val LOG: Logger = logger<FrontendCefResourceHandler>()

/**
 * Retrieves resource data from the <strong>backend</strong> using the RD protocol.
 */
internal class FrontendCefResourceHandler(private val browserId: Int, private val model: RdCefBrowser, private val frame: RdCefFrame?, private val requestId: Long, private val callbackScheduler: IScheduler) : CefResourceHandler {

    // Both backend tasks are started on this lifetime, so terminating it in cancel() stops their
    // result handlers from running for this request.
    private val lifetime = LifetimeDefinition()


    // Assigned only when the resource request succeeds; getResponseHeaders reads it, so CEF must
    // not ask for headers before the success branch has called Continue, or the read throws.
    private lateinit var responseModel: RdCefResponse

    // Buffer size in KiB comes from the registry with a default of 16 and bounds 1..1024, so the
    // default is 16 * 1024 = 16384 bytes.
    private val packetSize = 1024 * Registry.intValue(decodeString(-809872996, 809867351, 124718070203048L.toInt()), 16, 1, 1024)
    // flip() right after allocation sets the limit to 0, so the buffer starts with nothing
    // remaining and the first readResponse call goes straight to fetching a chunk.
    private val buffer = ByteBuffer.allocate(packetSize).flip()

    /**
     * `true` if the whole resource data is read.
     */
    private var eof: Boolean = false

    // Returns true at once to take the request asynchronously; CEF waits until the task result
    // calls callback.Continue or callback.cancel.
    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        log { decodeString(-2053317565, -2053330901, 23748927491941L.toInt()) + request }

        val requestModel = RdCefResourceRequest(request.toModel(), frame)
        // The result lambda runs on callbackScheduler and only while lifetime is alive.
        model.resourceRequest.startAndAdviseOn(lifetime, callbackScheduler, requestModel) {
            when (it) {
                is RdTaskResult.Success -> {
                    responseModel = it.value
                    log { decodeString(-773040689, 773034891, 64678685542120L.toInt()) + responseModel.printToString() }
                    // A negative status from the backend ends the request through cancel instead
                    // of producing a response.
                    if (responseModel.status < 0) {
                        callback.cancel()
                    }
                    else {
                        callback.Continue()
                    }
                }
                is RdTaskResult.Cancelled -> {
                    log { decodeString(-817613294, 817611001, 5296512296246L.toInt()) }
                    callback.cancel()
                }
                is RdTaskResult.Fault -> {
                    log { decodeString(257632627, -257630756, 77910449125974L.toInt()) }
                    callback.cancel()
                }
            }.let { }
        }

        // True only means the request was accepted; the outcome is reported later through the
        // callback.
        return true
    }

    override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
        log { decodeString(391049292, -391032323, 140380615025519L.toInt()) }
        // Copies every response field stored by processRequest into CEF's response object; the
        // error code is mapped to CEF's enum by its numeric code.
        response.error = CefLoadHandler.ErrorCode.findByCode(responseModel.errorCode)
        response.status = responseModel.status
        response.statusText = responseModel.statusText
        response.mimeType = responseModel.mimeType
        // associate keeps the last value when a header name repeats, so duplicate headers collapse
        // to one entry.
        val headerMap = responseModel.headers.associate { it.name to it.value }
        response.setHeaderMap(headerMap)
        // The length and redirect URL are handed back to CEF through its out-parameters.
        responseLengthRef.set(responseModel.length)
        redirectUrlRef.set(responseModel.redirectUrl)
    }

    // Called repeatedly by CEF; returns true with bytes copied, true with 0 bytes while a chunk is
    // being fetched, and false once the body is finished.
    override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
        var availableBytes = buffer.remaining()
        if (availableBytes > 0) {
            // Copies at most what CEF asked for: with 16384 bytes buffered and 65536 requested,
            // 16384 are copied and the buffer is left empty for the next call.
            val bytes = minOf(bytesToRead, availableBytes)
            buffer.get(dataOut, 0, bytes)
            bytesRead.set(bytes)
            log { decodeString(1595469065, -1595465973, 22873400360489L.toInt()) + bytes + decodeString(1595469064, 1595460296, 22873400360489L.toInt()) }
            return true
        }
        else {
            // Zero bytes tell CEF nothing is ready yet; the data arrives after callback.Continue
            // triggers another call.
            bytesRead.set(0)
            // eof is only checked once the buffer is drained, so the last partial chunk is fully
            // served before false is returned.
            if (eof) {
                log { decodeString(536251258, 536249420, 36605470005332L.toInt()) }
                return false
            }

            // reuse the buffer
            availableBytes = buffer.clear().capacity()
            log { decodeString(1389180445, 1389194929, 92675415139634L.toInt()) }
        }

        // Requests up to the buffer capacity from the backend; the next readResponse call is
        // driven by callback.Continue in the success branch.
        model.nextDataChunk.startAndAdviseOn(lifetime, callbackScheduler, availableBytes) result@{
            when (it) {
                is RdTaskResult.Success -> {
                    // Writes the chunk from position 0, since the buffer was cleared before this
                    // fetch.
                    buffer.put(it.value)
                    // A chunk shorter than the capacity leaves room in the buffer and marks the
                    // end: with capacity 16384, a 5000-byte chunk leaves 11384 free, so eof
                    // becomes true. A full chunk keeps eof false, and a later empty chunk then
                    // sets it with nothing left to serve.
                    eof = buffer.hasRemaining()
                    // flip() sets the limit to the bytes just written and the position to 0, so
                    // readResponse serves exactly that chunk.
                    buffer.flip()
                    log { decodeString(-436902280, 436915173, 50148475057492L.toInt()) + eof + "" }
                    callback.Continue()
                }
                is RdTaskResult.Cancelled -> {
                    log { decodeString(616637058, -616654568, 76376786792879L.toInt()) }
                    callback.cancel()
                }
                is RdTaskResult.Fault -> {
                    log { decodeString(1860099490, 1860108228, 93847470280328L.toInt()) }
                    callback.cancel()
                }
            }.let { }
        }

        // True keeps the read pending while the chunk is fetched; CEF waits for the callback.
        return true
    }

    override fun cancel() {
        log { decodeString(-539732341, -539731498, 68324879467939L.toInt()) }
        // Terminating the lifetime detaches any pending backend task handlers, so a late result
        // does not call back into CEF.
        lifetime.terminate()
    }

    // The message lambda is only evaluated when debug logging is enabled, so building strings
    // costs nothing otherwise.
    private fun log(messageProvider: () -> String) {
        if (LOG.isDebugEnabled) {
            LOG.debug(decodeString(1126542522, -1126547950, 16538792525697L.toInt()) + browserId + decodeString(1126542521, 1126546721, 16538792525697L.toInt()) + requestId + decodeString(1126542520, 1126537123, 16538792525697L.toInt()) + messageProvider())
        }
    }

    companion object {
        private val stringTable: Array<String?>
        private val stringCache: Array<String?>

        init {
            // Both packed tables are split into length-prefixed pieces, each XOR-masked with its own key
            val _lStrings = arrayOfNulls<String>(31)
            // Pieces are cut from the packed text using a length prefix character; each piece is
            // unmasked and stored in order into the 31-slot table.
            var _lCount = 0
            var _lData = ""
            var _lDataLength = _lData.length
            var _lPieceLength = 5
            var _lIndex = -1
            var _lKey = 34
            var _lSecondPart = false
            // The loop covers two packed texts: the first with its own key and starting piece
            // length, then the second, after which it stops.
            while (true) {
                _lIndex++
                val _lChars = _lData.substring(_lIndex, _lIndex + _lPieceLength).toCharArray()
                var _lCharIndex = 0
                do {
                    // The mask cycles through seven values by character position, and each
                    // character is XORed with the current key XOR that mask.
                    val _lMask = when (_lCharIndex % 7) {
                        0 -> 99
                        1 -> 35
                        2 -> 88
                        3 -> 36
                        4 -> 13
                        5 -> 77
                        else -> 97
                    }
                    _lChars[_lCharIndex] = (_lChars[_lCharIndex].code xor (_lKey xor _lMask)).toChar()
                    _lCharIndex++
                } while (_lCharIndex < _lChars.size)
                // Interned so that repeated lookups share one String instance.
                _lStrings[_lCount++] = String(_lChars).intern()
                _lIndex += _lPieceLength
                // The character right after a piece gives the length of the next piece; reaching
                // the end of the text ends this part.
                if (_lIndex < _lDataLength) {
                    _lPieceLength = _lData[_lIndex].code
                    continue
                }
                if (_lSecondPart) {
                    break
                }
                // Switching to the second part resets the position, starting piece length and key
                // before the loop continues.
                _lData = ""
                _lDataLength = _lData.length
                _lPieceLength = 2
                _lIndex = -1
                _lKey = 94
                _lSecondPart = true
            }
            stringTable = _lStrings
            // Filled lazily by decodeString; a null slot means that entry has not been computed
            // yet.
            stringCache = arrayOfNulls(31)
        }

        /**
         * Maps its first and third arguments to a table slot, unmasks that entry once using keys
         * from the second and third arguments, caches the result and returns it on later calls.
         */
        private fun decodeString(_aCacheIndex: Int, _aSeed1: Int, _aSeed2: Int): String {
            // The slot is the first and third arguments XORed with a fixed constant, cut to the
            // low 16 bits.
            val _lCacheIndex = (_aCacheIndex xor _aSeed2 xor 0xFFFFD336.toInt()) and 0xFFFF
            if (stringCache[_lCacheIndex] == null) {
                val _lValue = stringTable[_lCacheIndex]!!.toCharArray()
                // The low byte of the entry's first character selects a mixing value from a fixed
                // 256-entry substitution.
                val _lMix = when (_lValue[0].code and 0xFF) {
                    0 -> 180
                    1 -> 26
                    2 -> 64
                    3 -> 103
                    4 -> 249
                    5 -> 98
                    6 -> 16
                    7 -> 115
                    8 -> 60
                    9 -> 104
                    10 -> 30
                    11 -> 10
                    12 -> 164
                    13 -> 4
                    14 -> 156
                    15 -> 90
                    16 -> 86
                    17 -> 17
                    18 -> 200
                    19 -> 85
                    20 -> 132
                    21 -> 183
                    22 -> 140
                    23 -> 109
                    24 -> 144
                    25 -> 39
                    26 -> 91
                    27 -> 113
                    28 -> 150
                    29 -> 211
                    30 -> 149
                    31 -> 230
                    32 -> 168
                    33 -> 118
                    34 -> 83
                    35 -> 198
                    36 -> 177
                    37 -> 101
                    38 -> 45
                    39 -> 69
                    40 -> 100
                    41 -> 238
                    42 -> 121
                    43 -> 111
                    44 -> 5
                    45 -> 202
                    46 -> 95
                    47 -> 245
                    48 -> 0
                    49 -> 134
                    50 -> 89
                    51 -> 25
                    52 -> 190
                    53 -> 67
                    54 -> 207
                    55 -> 236
                    56 -> 171
                    57 -> 119
                    58 -> 36
                    59 -> 212
                    60 -> 151
                    61 -> 34
                    62 -> 11
                    63 -> 221
                    64 -> 210
                    65 -> 125
                    66 -> 255
                    67 -> 232
                    68 -> 51
                    69 -> 18
                    70 -> 42
                    71 -> 107
                    72 -> 174
                    73 -> 226
                    74 -> 250
                    75 -> 24
                    76 -> 242
                    77 -> 179
                    78 -> 62
                    79 -> 77
                    80 -> 204
                    81 -> 229
                    82 -> 209
                    83 -> 54
                    84 -> 92
                    85 -> 22
                    86 -> 216
                    87 -> 192
                    88 -> 124
                    89 -> 28
                    90 -> 235
                    91 -> 126
                    92 -> 63
                    93 -> 130
                    94 -> 217
                    95 -> 189
                    96 -> 68
                    97 -> 165
                    98 -> 44
                    99 -> 224
                    100 -> 225
                    101 -> 31
                    102 -> 239
                    103 -> 233
                    104 -> 66
                    105 -> 155
                    106 -> 223
                    107 -> 214
                    108 -> 138
                    109 -> 70
                    110 -> 147
                    111 -> 241
                    112 -> 53
                    113 -> 99
                    114 -> 114
                    115 -> 169
                    116 -> 133
                    117 -> 160
                    118 -> 73
                    119 -> 29
                    120 -> 48
                    121 -> 127
                    122 -> 21
                    123 -> 117
                    124 -> 59
                    125 -> 158
                    126 -> 186
                    127 -> 248
                    128 -> 237
                    129 -> 20
                    130 -> 208
                    131 -> 252
                    132 -> 222
                    133 -> 128
                    134 -> 185
                    135 -> 1
                    136 -> 161
                    137 -> 220
                    138 -> 120
                    139 -> 227
                    140 -> 81
                    141 -> 122
                    142 -> 254
                    143 -> 116
                    144 -> 195
                    145 -> 154
                    146 -> 74
                    147 -> 135
                    148 -> 184
                    149 -> 206
                    150 -> 102
                    151 -> 244
                    152 -> 56
                    153 -> 58
                    154 -> 246
                    155 -> 123
                    156 -> 112
                    157 -> 181
                    158 -> 197
                    159 -> 84
                    160 -> 163
                    161 -> 8
                    162 -> 32
                    163 -> 76
                    164 -> 7
                    165 -> 75
                    166 -> 43
                    167 -> 196
                    168 -> 215
                    169 -> 50
                    170 -> 141
                    171 -> 247
                    172 -> 108
                    173 -> 106
                    174 -> 167
                    175 -> 157
                    176 -> 41
                    177 -> 15
                    178 -> 203
                    179 -> 194
                    180 -> 243
                    181 -> 97
                    182 -> 61
                    183 -> 96
                    184 -> 79
                    185 -> 52
                    186 -> 201
                    187 -> 159
                    188 -> 253
                    189 -> 173
                    190 -> 94
                    191 -> 143
                    192 -> 55
                    193 -> 178
                    194 -> 162
                    195 -> 65
                    196 -> 9
                    197 -> 78
                    198 -> 188
                    199 -> 47
                    200 -> 87
                    201 -> 23
                    202 -> 137
                    203 -> 105
                    204 -> 71
                    205 -> 38
                    206 -> 166
                    207 -> 110
                    208 -> 176
                    209 -> 14
                    210 -> 182
                    211 -> 72
                    212 -> 145
                    213 -> 40
                    214 -> 49
                    215 -> 231
                    216 -> 170
                    217 -> 2
                    218 -> 218
                    219 -> 172
                    220 -> 219
                    221 -> 46
                    222 -> 37
                    223 -> 57
                    224 -> 139
                    225 -> 35
                    226 -> 234
                    227 -> 146
                    228 -> 191
                    229 -> 175
                    230 -> 33
                    231 -> 251
                    232 -> 240
                    233 -> 228
                    234 -> 187
                    235 -> 27
                    236 -> 136
                    237 -> 153
                    238 -> 88
                    239 -> 148
                    240 -> 93
                    241 -> 152
                    242 -> 129
                    243 -> 80
                    244 -> 199
                    245 -> 142
                    246 -> 131
                    247 -> 82
                    248 -> 213
                    249 -> 12
                    250 -> 19
                    251 -> 6
                    252 -> 3
                    253 -> 13
                    254 -> 205
                    else -> 193
                }
                // The starting key for even positions is the low byte of seed1 XOR seed2 minus the
                // mix, wrapped into 0..255: a low byte of 10 with a mix of 30 gives -20, stored as
                // 236.
                var _lLastSeed1 = (_aSeed1 xor _aSeed2 and 0xFF) - _lMix
                if (_lLastSeed1 < 0) _lLastSeed1 += 256
                // The starting key for odd positions uses the second byte of seed1 XOR seed2 in
                // the same way.
                var _lLastSeed2 = (((_aSeed1 xor _aSeed2) and 0xFFFF) ushr 8) - _lMix
                if (_lLastSeed2 < 0) _lLastSeed2 += 256
                // Even and odd positions keep separate running keys, so each character depends on
                // the ones before it at the same parity.
                for (_lIndex in _lValue.indices) {
                    if (_lIndex % 2 == 0) {
                        _lValue[_lIndex] = (_lValue[_lIndex].code xor _lLastSeed1).toChar()
                        // The key is rotated left by 5 within a byte and XORed with the character
                        // just produced; for example 1 becomes 32.
                        _lLastSeed1 = ((((_lLastSeed1 shl 5) or (_lLastSeed1 ushr 3)) xor _lValue[_lIndex].code) and 0xFF)
                    }
                    else {
                        _lValue[_lIndex] = (_lValue[_lIndex].code xor _lLastSeed2).toChar()
                        _lLastSeed2 = ((((_lLastSeed2 shl 5) or (_lLastSeed2 ushr 3)) xor _lValue[_lIndex].code) and 0xFF)
                    }
                }
                // Cached so each slot is unmasked only once; later calls return the stored
                // instance.
                stringCache[_lCacheIndex] = String(_lValue).intern()
            }
            return stringCache[_lCacheIndex]!!
        }
    }


}
