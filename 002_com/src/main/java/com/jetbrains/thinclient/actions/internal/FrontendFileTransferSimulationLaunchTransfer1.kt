/*
 * Runs one simulated file transfer between frontend and backend, in the direction set by
 * front2Back, and shows each step under a background progress indicator. When sending, a temporary
 * file of the requested size is created and handed to sendFileAsync, FileTransferSimulationApi is
 * told to launch the transfer, and the code waits for the send to finish; the temporary file is
 * deleted on both success and failure. When receiving, the simulated transfer is launched first,
 * then receiveFileAsync is awaited and any file it yields is deleted. Every progress title is a
 * bundle message whose key comes from decodeString, which reads the companion's string table once
 * and caches each result.
 */
package com.jetbrains.thinclient.actions.internal

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulationApi
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.diagnostics.ThinClientFileTransmission
import kotlinx.coroutines.future.await

import java.io.File
import java.io.RandomAccessFile

/**
 * Holds everything one transfer needs, so invoke takes no arguments; fileName and fileSize go to
 * FileTransferSimulationApi, and fileSize is also the length of the temporary file when sending.
 */
private class FrontendFileTransferSimulationLaunchTransfer1 (
    private val front2Back: Boolean, private val project: Project,
    private val fileTransmissionService: ThinClientFileTransmission,
    private val request: FileTransmissionRequest,
    private val fileName: String,
    private val fileSize: Long,
) {
    /**
     * Suspends until the whole transfer and its cleanup are done; only the steps that wait on the
     * transfer pass true as the cancellable flag of withBackgroundProgress, while file creation,
     * launching and deletion pass false.
     */
    suspend operator fun invoke() {
        if (front2Back) {
            // The temporary file is created inside the progress block, so the transfer does not
            // start until the file exists with its full length.
            val tempFile = withBackgroundProgress(
                project,
                PlatformFrontendSplitBundle.message(decodeString(1144791540, 1144806162, SEED.toInt())),
                false
            ) {
                // setLength grows the new empty file to exactly fileSize bytes without the code
                // writing any content, and use closes the RandomAccessFile before the file is
                // handed on.
                FileUtil.createTempFile("file-transfer", ".tmp").also { file ->
                    RandomAccessFile(file, "rw").use { it.setLength(fileSize) }
                }
            }
            try {
                // The send is requested before launchTransfer is called, and its future is only
                // awaited afterwards, in the cancellable progress block.
                val fileTransferDeferred = fileTransmissionService.sendFileAsync(tempFile, request)
                // true marks the front-to-back direction for the simulation, matching the false
                // passed on the receiving branch.
                FileTransferSimulationApi.getInstance().launchTransfer(true, fileName, fileSize)
                withBackgroundProgress(
                    project,
                    PlatformFrontendSplitBundle.message(decodeString(1144791541, 1144785544, SEED.toInt())),
                    true
                ) { fileTransferDeferred.await() }
            } catch (e: Throwable) {
                // the temporary file is removed before the failure is passed on
                withBackgroundProgress(
                    project,
                    PlatformFrontendSplitBundle.message(decodeString(1144791543, -1144809955, SEED.toInt())),
                    false
                ) { tempFile.delete() }
                // Rethrowing after cleanup keeps the original failure, including a cancellation,
                // visible to the caller.
                throw e
            }
            // Success path cleanup; the catch block rethrows, so each path deletes the temporary
            // file once.
            withBackgroundProgress(
                project,
                PlatformFrontendSplitBundle.message(decodeString(1144791542, 1144796058, SEED.toInt())),
                false
            ) { tempFile.delete() }
        } else {
            // On the receiving branch the simulation is launched before the receive is requested,
            // the reverse of the sending order.
            withBackgroundProgress(
                project,
                PlatformFrontendSplitBundle.message(decodeString(1144791536, -1144807361, SEED.toInt())),
                false
            ) { FileTransferSimulationApi.getInstance().launchTransfer(false, fileName, fileSize) }
            // The receive waits under a cancellable progress indicator; await suspends until the
            // future returned by receiveFileAsync completes.
            val file = withBackgroundProgress(
                project,
                PlatformFrontendSplitBundle.message(decodeString(1144791537, 1144809091, SEED.toInt())),
                true
            ) {
                fileTransmissionService.receiveFileAsync(request).await()
            }
            // A null result means there is no received file to remove, so the deletion step is
            // skipped.
            if (file != null) {
                withBackgroundProgress(
                    project,
                    PlatformFrontendSplitBundle.message(decodeString(1144791543, -1144809955, SEED.toInt())),
                    false
                ) { file.delete() }
            }
        }
    }

    companion object {
        /**
         * Only the low 32 bits survive the toInt conversion at every call site that passes this
         * seed.
         */
        private const val SEED = 126951788131070L

        /**
         * Filled once by init with seven entries; decodeString reads an entry only the first time
         * its index is requested.
         */
        private val encodedStrings: Array<String?>

        /**
         * Cache with the same seven slots as encodedStrings; a null slot means that index has not
         * been decoded yet.
         */
        private val decodedStrings: Array<String?>

        init {
            // the table is stored as length-prefixed parts in two segments, each with its own xor key
            val strings = arrayOfNulls<String>(7)
            // idx is the next table slot, pos the read position in data, partLength the length of
            // the next part, and xorMask the key for the current segment.
            var idx = 0
            var data = ""
            var dataLength = "".length
            var partLength = ' '.code
            var pos = -1
            var xorMask = 98
            var secondSegment = false
            pos++
            var part = data.substring(pos, pos + partLength)
            // Each pass takes one part, restores it, stores it, then reads the next length prefix
            // or moves on to the second segment.
            while (true) {
                val cs = part.toCharArray()
                var k = 0
                do {
                    // The per-character key repeats every seven characters and is combined with
                    // the segment's xorMask before being applied.
                    val cycleKey =
                        when (k % 7) {
                            0 -> 66
                            1 -> 74
                            2 -> 64
                            3 -> 82
                            4 -> 8
                            5 -> 84
                            else -> 8
                        }
                    cs[k] = (cs[k].code xor (xorMask xor cycleKey)).toChar()
                    k++
                } while (k < cs.size)
                // Parts are stored in read order, so a part's slot index is simply its position
                // across both segments.
                strings[idx++] = String(cs).intern()
                // Skips past the part just read; the character at the new position, if any, is the
                // length prefix of the next part.
                pos += partLength
                // When the current segment is used up, the first exhaustion switches to the second
                // segment with its own mask, and the second one ends the loop.
                if (pos < dataLength) {
                    partLength = data[pos].code
                } else if (secondSegment) {
                    break
                } else {
                    data = ""
                    dataLength = "".length
                    partLength = '#'.code
                    pos = -1
                    xorMask = 74
                    secondSegment = true
                }
                pos++
                part = data.substring(pos, pos + partLength)
            }
            // encodedStrings ends up holding the restored parts, which decodeString treats as its
            // input, while decodedStrings starts empty.
            encodedStrings = strings
            decodedStrings = arrayOfNulls(7)
        }

        private fun decodeString(id: Int, key: Int, seed: Int): String {
            // The ids are mapped to a slot by xor with the seed and a constant and masking to 16
            // bits; the result must fall in 0..6 or the array access throws.
            val index = (id xor seed xor 0x130a) and 0xFFFF
            if (decodedStrings[index] == null) {
                // The non-null assertion relies on init having filled every slot that a valid id
                // can reach.
                val cs = encodedStrings[index]!!.toCharArray()
                // The low byte of the first stored character selects a value from a fixed
                // 256-entry table; that value is subtracted from both starting keys below.
                val intColocated = when (cs[0].code and 0xFF) {
                    0 -> 247
                    1 -> 252
                    2 -> 18
                    3 -> 154
                    4 -> 131
                    5 -> 243
                    6 -> 156
                    7 -> 192
                    8 -> 15
                    9 -> 215
                    10 -> 47
                    11 -> 229
                    12 -> 235
                    13 -> 231
                    14 -> 190
                    15 -> 30
                    16 -> 236
                    17 -> 175
                    18 -> 120
                    19 -> 125
                    20 -> 78
                    21 -> 40
                    22 -> 44
                    23 -> 184
                    24 -> 56
                    25 -> 178
                    26 -> 69
                    27 -> 6
                    28 -> 106
                    29 -> 198
                    30 -> 228
                    31 -> 248
                    32 -> 135
                    33 -> 194
                    34 -> 51
                    35 -> 63
                    36 -> 222
                    37 -> 50
                    38 -> 195
                    39 -> 118
                    40 -> 100
                    41 -> 193
                    42 -> 170
                    43 -> 59
                    44 -> 219
                    45 -> 71
                    46 -> 144
                    47 -> 110
                    48 -> 227
                    49 -> 54
                    50 -> 242
                    51 -> 211
                    52 -> 21
                    53 -> 162
                    54 -> 14
                    55 -> 158
                    56 -> 90
                    57 -> 64
                    58 -> 68
                    59 -> 31
                    60 -> 70
                    61 -> 136
                    62 -> 9
                    63 -> 191
                    64 -> 171
                    65 -> 46
                    66 -> 143
                    67 -> 164
                    68 -> 36
                    69 -> 130
                    70 -> 37
                    71 -> 161
                    72 -> 35
                    73 -> 123
                    74 -> 181
                    75 -> 22
                    76 -> 142
                    77 -> 246
                    78 -> 49
                    79 -> 1
                    80 -> 53
                    81 -> 39
                    82 -> 237
                    83 -> 98
                    84 -> 119
                    85 -> 4
                    86 -> 174
                    87 -> 185
                    88 -> 155
                    89 -> 226
                    90 -> 111
                    91 -> 79
                    92 -> 104
                    93 -> 93
                    94 -> 38
                    95 -> 29
                    96 -> 105
                    97 -> 3
                    98 -> 95
                    99 -> 255
                    100 -> 13
                    101 -> 11
                    102 -> 204
                    103 -> 34
                    104 -> 127
                    105 -> 58
                    106 -> 57
                    107 -> 172
                    108 -> 203
                    109 -> 212
                    110 -> 217
                    111 -> 5
                    112 -> 92
                    113 -> 205
                    114 -> 42
                    115 -> 206
                    116 -> 82
                    117 -> 179
                    118 -> 16
                    119 -> 208
                    120 -> 26
                    121 -> 213
                    122 -> 62
                    123 -> 141
                    124 -> 234
                    125 -> 166
                    126 -> 200
                    127 -> 151
                    128 -> 76
                    129 -> 160
                    130 -> 113
                    131 -> 102
                    132 -> 96
                    133 -> 232
                    134 -> 19
                    135 -> 201
                    136 -> 169
                    137 -> 139
                    138 -> 65
                    139 -> 244
                    140 -> 67
                    141 -> 147
                    142 -> 152
                    143 -> 137
                    144 -> 186
                    145 -> 112
                    146 -> 115
                    147 -> 81
                    148 -> 240
                    149 -> 88
                    150 -> 114
                    151 -> 74
                    152 -> 197
                    153 -> 0
                    154 -> 140
                    155 -> 41
                    156 -> 245
                    157 -> 61
                    158 -> 45
                    159 -> 233
                    160 -> 77
                    161 -> 180
                    162 -> 83
                    163 -> 72
                    164 -> 251
                    165 -> 91
                    166 -> 214
                    167 -> 167
                    168 -> 33
                    169 -> 250
                    170 -> 89
                    171 -> 121
                    172 -> 129
                    173 -> 24
                    174 -> 223
                    175 -> 168
                    176 -> 97
                    177 -> 10
                    178 -> 109
                    179 -> 122
                    180 -> 27
                    181 -> 230
                    182 -> 73
                    183 -> 84
                    184 -> 103
                    185 -> 2
                    186 -> 146
                    187 -> 87
                    188 -> 101
                    189 -> 85
                    190 -> 238
                    191 -> 7
                    192 -> 117
                    193 -> 182
                    194 -> 132
                    195 -> 128
                    196 -> 66
                    197 -> 12
                    198 -> 25
                    199 -> 165
                    200 -> 202
                    201 -> 150
                    202 -> 107
                    203 -> 173
                    204 -> 221
                    205 -> 183
                    206 -> 23
                    207 -> 32
                    208 -> 134
                    209 -> 75
                    210 -> 145
                    211 -> 55
                    212 -> 108
                    213 -> 153
                    214 -> 52
                    215 -> 124
                    216 -> 220
                    217 -> 199
                    218 -> 126
                    219 -> 225
                    220 -> 207
                    221 -> 133
                    222 -> 239
                    223 -> 209
                    224 -> 189
                    225 -> 60
                    226 -> 176
                    227 -> 148
                    228 -> 249
                    229 -> 86
                    230 -> 8
                    231 -> 48
                    232 -> 28
                    233 -> 99
                    234 -> 138
                    235 -> 254
                    236 -> 80
                    237 -> 20
                    238 -> 196
                    239 -> 43
                    240 -> 218
                    241 -> 216
                    242 -> 210
                    243 -> 159
                    244 -> 188
                    245 -> 163
                    246 -> 157
                    247 -> 224
                    248 -> 116
                    249 -> 94
                    250 -> 241
                    251 -> 187
                    252 -> 149
                    253 -> 253
                    254 -> 177
                    else -> 17
                }
                // key and seed are combined once; its low byte seeds evenKey and its second byte
                // seeds oddKey.
                val mixed = key xor seed
                // Subtraction can go negative, so 256 is added to wrap into 0..255; for example a
                // low byte of 10 with a table value of 30 gives -20, which becomes 236.
                var evenKey = (mixed and 0xFF) - intColocated
                if (evenKey < 0) {
                    evenKey += 256
                }
                // ushr 8 after masking with 0xFFFF isolates bits 8 to 15, so oddKey also starts in
                // 0..255 before the same wraparound.
                var oddKey = ((mixed and 0xFFFF) ushr 8) - intColocated
                if (oddKey < 0) {
                    oddKey += 256
                }
                // even and odd positions each use their own rolling key
                var pos = 0
                // Every character, including the first one used to pick the table value, is xored
                // with the key for its parity.
                while (pos < cs.size) {
                    if (pos % 2 == 0) {
                        cs[pos] = (cs[pos].code xor evenKey).toChar()
                        // The key is rotated right by three bits within a byte, xored with the
                        // character just decoded and masked to 0xFF; for a key of 1 the rotation
                        // gives 32, and xor with the new character gives the next key.
                        evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor cs[pos].code and 0xFF
                    } else {
                        cs[pos] = (cs[pos].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor cs[pos].code and 0xFF
                    }
                    ++pos
                }
                // Interning and caching mean later calls with the same id return the same String
                // without repeating the work.
                decodedStrings[index] = String(cs).intern()
            }
            // The slot was either already filled or filled just above, so the assertion does not
            // fail here.
            return decodedStrings[index]!!
        }
    }
}
