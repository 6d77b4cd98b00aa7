/*
 * Presents one remote file on the thin client as a flat, read-only virtual file. Its name, path,
 * length, writability, validity, file type and content come from an RdFileProperties snapshot held
 * in a volatile field. Getters reach that snapshot through tryGetProperties or getProperties,
 * which spin-wait for it to arrive and then log an error or throw if it is still absent.
 * updateProperties swaps in a new snapshot; when the name or writability changes, it publishes VFS
 * before and after events inside a write action on the UI thread. Log and error texts are produced
 * at run time by decryptString from a string table that the companion object builds once.
 */
package com.jetbrains.thinclient.fs

import com.intellij.ide.actions.SplitAction
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileWithAssignedFileType
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rd.lang.fromModel
import com.jetbrains.rd.util.threading.SpinWait
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * The constructor may get null properties; until a snapshot arrives, every getter that goes
 * through getProperties blocks for up to TIMEOUT and then throws.
 */
class ThinClientVirtualFile(private val vfs: ThinClientVirtualFileSystem, override val fileId: RdFileId, fileProperties: RdFileProperties? = null) : VirtualFile(),
                                                                                                                                     IProtocolVirtualFile,
                                                                                                                                     EditorHistoryManager.IncludeInEditorHistoryFile,
                                                                                                                                     VirtualFileWithAssignedFileType {

    /**
     * Volatile so that a snapshot assigned by updateProperties on one thread becomes visible to
     * readers spinning in tryGetProperties on another.
     */
    @Volatile
    private var fileProperties: RdFileProperties? = fileProperties

    /**
     * Stays true until the first internalUpdateProperties call, so isValid reports true before any
     * snapshot from an update has been applied.
     */
    @Volatile
    private var initialIsValid = true

    /**
     * Holds the content of the constructor's snapshot; contentsToByteArray takes it out with
     * getAndSet(null), so these bytes are handed out at most once.
     */
    @Volatile
    private var initialContent = AtomicReference<ByteArray?>(fileProperties?.content)

    private fun tryGetProperties(timeout: Long = TIMEOUT): RdFileProperties? {
        // Returns as soon as a snapshot is present, otherwise after the timeout elapses; the field
        // is then read again, so a late arrival is still picked up.
        SpinWait.spinUntil(timeout) { fileProperties != null }

        // Long.toInt keeps only the low 32 bits, and that value is what decryptString receives as
        // its key.
        val stringKey = 39006175359L.toInt()
        return fileProperties.also {
            // A missing snapshot is logged with the timeout and fileId but still returned as null,
            // so each caller decides how to fall back.
            if (it == null) {
                LOG.error(decryptString(351529740 - (-29325).toChar().code, -351529740 - -(-13204).toChar().code, stringKey) + timeout +
                          decryptString(351529740 - (-29330).toChar().code, 351529740 - (-16835).toChar().code, stringKey) + fileId)
            }
        }
    }

    /**
     * Non-null counterpart of tryGetProperties; name, path, URL, length and writability all go
     * through it, so each of them can block for up to TIMEOUT and then throw.
     */
    private fun getProperties(): RdFileProperties {

        when (val properties = tryGetProperties(timeout = TIMEOUT)) {
            is RdFileProperties -> return properties
            else -> {}
        }

        // Reached only when the wait timed out; the exception message ends with fileId.
        throw RuntimeException(decryptString(822857460 + (-4705).toChar().code, 822988530 - (-2597).toChar().code, 91947482800499L.toInt()) + fileId)
    }

    /**
     * Synchronized so that comparing against the current snapshot and replacing it happen as one
     * step; two concurrent updates cannot both diff against the same old snapshot.
     */
    @Synchronized
    internal fun updateProperties(properties: RdFileProperties?) {

        val stringKey = 52662216123416L.toInt()
        val messageBus = application.messageBus
        val listener = messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
        // Events are computed against the snapshot that is about to be replaced, so this must run
        // before internalUpdateProperties.
        val events = collectPropertyChangeEvents(properties)

        // With no name or writability change, including the first snapshot or a null one, the
        // value is assigned directly, with no write action and no thread switch.
        if (events.isEmpty()) {
            internalUpdateProperties(properties)
        } else {
            LOG.trace {
                decryptString(1622122320 - 25945, -1622122320 - -8185, stringKey) + fileId +
                decryptString(1622122320 - 25946, -1622122320 - -(-27556).toChar().code, stringKey) + properties
            }
            // Runs on the UI thread and blocks the caller until the write action has finished, so
            // the new snapshot is in place by the time updateProperties returns.
            UIUtil.invokeAndWaitIfNeeded(Runnable {
                val lambdaKey = 126953708783646L.toInt()
                LOG.trace {
                    decryptString(-1229436600 + -(-3217).toChar().code, -1229436600 + -(-10580).toChar().code, lambdaKey) + fileId +
                    decryptString(-1229436600 + -(-3216).toChar().code, -1229436600 + -(-9229).toChar().code, lambdaKey) + properties
                }
                // Order matters: listeners get before while the old snapshot is still visible, and
                // after once the new one is readable.
                application.runWriteAction {
                    listener.before(events)
                    internalUpdateProperties(properties)
                    listener.after(events)
                }
            })
        }

    }

    /**
     * Shared by both branches of updateProperties; it assigns the snapshot, syncs the split flag
     * and ends the initial-validity period.
     */
    private fun internalUpdateProperties(properties: RdFileProperties?) {
        val stringKey = 1883351465543L.toInt()
        LOG.trace {
            decryptString(-2139193470 - -25634, 2139193470 - 7459, stringKey) + fileId +
            decryptString(-2139193470 - -25635, 2139193470 - 19354, stringKey) + properties +
            decryptString(-2139193470 - -25640, 2139193470 - 21511, stringKey) + this.fileProperties
        }
        fileProperties = properties
        // For example, isSplitForbidden = false becomes null, so the key holds a value only while
        // splitting is forbidden.
        putUserData(SplitAction.FORBID_TAB_SPLIT, properties?.isSplitForbidden?.takeIf { it }) // clean up entry in case it is false
        // From now on, isValid depends only on the snapshot; a null snapshot makes the file
        // invalid.
        initialIsValid = false
    }

    /**
     * Builds at most two events, one for a name change and one for a writability change. If either
     * snapshot is null, no events are built. Example: old name a, new name b, writability
     * unchanged gives a list with a single name event.
     */
    private fun collectPropertyChangeEvents(
      newProperties: RdFileProperties?
    ): List<VFilePropertyChangeEvent> {
        val oldProperties = fileProperties
        if (oldProperties == null || newProperties == null) return emptyList()

        val stringKey = 113765038958988L.toInt()
        // Each check below compares one property and appends an event only when the old and new
        // values differ.
        val events = ArrayList<VFilePropertyChangeEvent>()
        if (oldProperties.name != newProperties.name) {
            LOG.debug {
                decryptString(-54787260 - -28961, 54787260 - 6388, stringKey) + url +
                decryptString(-54787260 - -28960, -54787260 - -14420, stringKey) + oldProperties.name +
                decryptString(-54787260 - -28963, 54787260 - 27048, stringKey) + newProperties.name
            }
            // The requestor is null, and the property name comes from decryptString; the event
            // carries the old and new names.
            events.add(VFilePropertyChangeEvent(null, this, decryptString(-54787260 - -28962, -54787260 - -18376, stringKey),
                                                oldProperties.name, newProperties.name))
        }
        if (oldProperties.isWritable != newProperties.isWritable) {
            LOG.debug {
                decryptString(-54787260 - -28981, -54787260 - -7922, stringKey) + url +
                decryptString(-54787260 - -28980, -54787260 - -199, stringKey) + oldProperties.isWritable +
                decryptString(-54787260 - -28983, -54787260 - -31288, stringKey) + newProperties.isWritable
            }
            events.add(VFilePropertyChangeEvent(null, this, decryptString(-54787260 - -28982, -54787260 - -14902, stringKey),
                                                oldProperties.isWritable, newProperties.isWritable))
        }
        // Wrapped as unmodifiable because the same list is passed to both listener.before and
        // listener.after.
        return Collections.unmodifiableList(events)
    }

    override fun getName(): String {
        return getProperties().name
    }

    override fun getFileSystem(): ThinClientVirtualFileSystem {
        return vfs
    }

    override fun getPath(): String {
        return getProperties().path
    }

    /**
     * Built from the file system's protocol and the snapshot path, so it blocks and throws under
     * the same conditions as getPath.
     */
    override fun getUrl(): String {
        return VirtualFileManager.constructUrl(vfs.protocol, getProperties().path)
    }

    /**
     * Waits only FAST_TIMEOUT, because file-type lookups should not stall as long as the other
     * getters; a timeout is still logged as an error by tryGetProperties.
     */
    override fun getAssignedFileType(): FileType {

        // Falls back to ThinClientFileType.INSTANCE when the snapshot has no file type or
        // fromModel yields null.
        when (val properties = tryGetProperties(timeout = FAST_TIMEOUT)) {
            is RdFileProperties -> properties.fileType?.fromModel()?.let { return it } ?: return ThinClientFileType.INSTANCE
            else -> {}
        }

        return ThinClientFileType.INSTANCE
    }

    /**
     * Tries three sources in order: the current snapshot's content, then the one-shot initial
     * content, and last the file system's input stream. Once the initial bytes have been taken,
     * later calls with no snapshot content read the stream.
     */
    override fun contentsToByteArray(): ByteArray {
        // early after logical file creation we have null properties;
        // use the initial content data to read the initial value.
        val content = fileProperties?.content ?: initialContent.getAndSet(null)
        return if (content != null) {
            content
        }
        else {
            // The Throwable is not thrown; it only attaches the caller's stack trace to the
            // warning.
            LOG.warn(decryptString(1409002500 - (-24493).toChar().code, -1409002500 - -(-29368).toChar().code, 117962685765186L.toInt()), Throwable())

            // Reads the stream from vfs.getInputStream(fileId) to its end, blocking until all
            // bytes have arrived.
            inputStream.readAllBytes()
        }
    }

    override fun getLength(): Long {
        return getProperties().length
    }

    override fun isWritable(): Boolean {
        return getProperties().isWritable
    }

    /**
     * Files here are flat: never a directory, with no parent and no children.
     */
    override fun isDirectory(): Boolean {
        return false
    }

    /**
     * True before the first update; afterwards it is the snapshot's isValid flag, or false if the
     * snapshot is null.
     */
    override fun isValid(): Boolean {
        if (initialIsValid) return true
        return fileProperties?.isValid ?: false
    }

    override fun getParent(): Nothing? {
        return null
    }

    override fun getChildren(): Array<VirtualFile> {
        return emptyArray()
    }

    /**
     * Takes the stamp only from a document already cached for this file; it never loads one, so
     * with no open document the stamp is 0.
     */
    override fun getModificationStamp(): Long {
        val document = FileDocumentManager.getInstance().getCachedDocument(this)
        if (document != null) {
            return document.modificationStamp
        }
        return 0L
    }

    /**
     * Fixed at 0, like the stamp when there is no document; refresh is a no-op, so nothing updates
     * it.
     */
    override fun getTimeStamp(): Long {
        return 0
    }

    override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
        // Do nothing
    }

    /**
     * Renaming is not performed; invalidOperation only logs a warning, and the name keeps coming
     * from the snapshot.
     */
    override fun rename(requestor: Any, newName: String) {
        invalidOperation(decryptString(790614240 - (-11869).toChar().code, -790483170 + -(-7741).toChar().code, 86827849392834L.toInt()))
    }

    /**
     * Content is streamed through the owning file system by fileId, not from the snapshot.
     */
    override fun getInputStream(): InputStream {
        return vfs.getInputStream(fileId)
    }

    /**
     * Unlike rename and setBinaryContent, which only log, this throws.
     */
    override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
        throw UnsupportedOperationException()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long) {
        // Content is never written; both setBinaryContent overloads just log through
        // invalidOperation.
        invalidOperation(decryptString(-256635060 - -(-769).toChar().code, -256503990 + -(-4483).toChar().code, 103989491618226L.toInt()))
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long, requestor: Any?) {
        invalidOperation(decryptString(-2130280710 - 22613, -2130280710 - 24010, 27069048585054L.toInt()))
    }

    /**
     * Logs the attempted action together with the file path; path goes through getProperties, so
     * this warning can itself block or throw when no snapshot exists.
     */
    private fun invalidOperation(action: String) {
        val stringKey = 50052447804224L.toInt()
        LOG.warn(decryptString(-1100988000 + -(-1306).toChar().code, -1100988000 + -(-6751).toChar().code, stringKey) + action +
                 decryptString(-1100988000 + -(-1253).toChar().code, 1101119070 - (-1272).toChar().code, stringKey) + path)
    }

    override fun toString(): String {
        return decryptString(-1803916410 + -(-3316).toChar().code, 1804047480 - (-26799).toChar().code, 116460529198526L.toInt()) + presentableUrl
    }

    /**
     * Holds the shared logger, the wait timeouts and the string table with its decoder used by
     * every instance.
     */
    companion object {

        // obfuscated string table, filled once when the class is loaded
        private val encryptedStrings: Array<String?>
        /**
         * A lazy cache with one slot per entry of encryptedStrings; a slot stays null until
         * decryptString first decodes it.
         */
        private val decryptedStrings: Array<String?>

        /**
         * Fills the 37-entry table in one pass over two encoded blocks. Each block has its own
         * first chunk length and XOR key, and each later chunk is preceded by one character that
         * gives its length.
         */
        init {
            val strings = arrayOfNulls<String>(37)
            var count = 0
            var data = ""
            var dataLength = data.length
            // Only the first chunk of a block has a fixed length; every later length is read from
            // the data.
            var chunkLength = 3
            var offset = -1
            var xorKey = 111
            var lastBlock = false
            while (true) {
                // Skips the length character, or moves from -1 to 0 at the start of a block, so
                // the substring begins at the chunk's first character.
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                var index = 0
                do {
                    // The mask cycles with the position modulo 7 and is combined with the block's
                    // XOR key, so equal characters at different positions decode differently.
                    val mask = when (index % 7) {
                        0 -> 46
                        1 -> 119
                        2 -> 108
                        3 -> 29
                        4 -> 7
                        5 -> 58
                        else -> 53
                    }
                    chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
                    index++
                } while (index < chars.size)
                // Strings are stored in the order they are decoded, so a string's position in the
                // blocks is its slot number.
                strings[count++] = String(chars).intern()
                offset += chunkLength
                // If more data follows, the character at offset is the next chunk's length, and
                // the loop continues within the current block.
                if (offset < dataLength) {
                    chunkLength = data[offset].code
                    continue
                }
                // The first time a block runs out, the second block is loaded; when that one runs
                // out as well, the loop ends.
                if (lastBlock) break
                // switch to the second block of encoded strings
                data = ""
                dataLength = data.length
                chunkLength = 18
                offset = -1
                xorKey = 66
                lastBlock = true
            }
            // Fixed at class load, before any call to decryptString, which indexes into this
            // array.
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(37)
        }

        private val LOG = logger<ThinClientVirtualFile>()
        /**
         * Wait used by getProperties and by the default argument of tryGetProperties.
         */
        private const val TIMEOUT = 3000L
        /**
         * Shorter wait used only by getAssignedFileType.
         */
        private const val FAST_TIMEOUT = 500L

        // Decodes the obfuscated string in the slot selected by the arguments and caches the result
        private fun decryptString(index: Int, seed: Int, key: Int): String {
            // The slot is index XOR key XOR 0x5de5, cut to 16 bits. Example: if index XOR key is
            // 0x5de7, the slot is 2.
            val slot = (index xor key xor 0x5de5) and 0xffff
            // The first call for a slot decodes and caches it; later calls return the cached
            // string. Two threads may both decode the same slot, and both write an equal string.
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The low byte of the first character selects a fixed shift from this 256-way
                // table, with else covering 255; that character is then decoded along with the
                // rest.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 191
                    1 -> 62
                    2 -> 86
                    3 -> 21
                    4 -> 144
                    5 -> 23
                    6 -> 6
                    7 -> 233
                    8 -> 211
                    9 -> 194
                    10 -> 67
                    11 -> 10
                    12 -> 230
                    13 -> 246
                    14 -> 89
                    15 -> 157
                    16 -> 133
                    17 -> 93
                    18 -> 82
                    19 -> 124
                    20 -> 83
                    21 -> 158
                    22 -> 136
                    23 -> 65
                    24 -> 74
                    25 -> 9
                    26 -> 79
                    27 -> 140
                    28 -> 132
                    29 -> 55
                    30 -> 94
                    31 -> 95
                    32 -> 167
                    33 -> 54
                    34 -> 161
                    35 -> 249
                    36 -> 142
                    37 -> 85
                    38 -> 215
                    39 -> 203
                    40 -> 30
                    41 -> 208
                    42 -> 200
                    43 -> 162
                    44 -> 7
                    45 -> 125
                    46 -> 169
                    47 -> 47
                    48 -> 35
                    49 -> 222
                    50 -> 13
                    51 -> 207
                    52 -> 0
                    53 -> 118
                    54 -> 58
                    55 -> 59
                    56 -> 214
                    57 -> 119
                    58 -> 189
                    59 -> 251
                    60 -> 64
                    61 -> 24
                    62 -> 128
                    63 -> 126
                    64 -> 104
                    65 -> 134
                    66 -> 77
                    67 -> 60
                    68 -> 63
                    69 -> 70
                    70 -> 66
                    71 -> 96
                    72 -> 72
                    73 -> 182
                    74 -> 38
                    75 -> 185
                    76 -> 46
                    77 -> 50
                    78 -> 41
                    79 -> 177
                    80 -> 232
                    81 -> 178
                    82 -> 193
                    83 -> 206
                    84 -> 243
                    85 -> 183
                    86 -> 29
                    87 -> 181
                    88 -> 68
                    89 -> 14
                    90 -> 245
                    91 -> 216
                    92 -> 109
                    93 -> 138
                    94 -> 236
                    95 -> 151
                    96 -> 235
                    97 -> 202
                    98 -> 174
                    99 -> 190
                    100 -> 219
                    101 -> 42
                    102 -> 115
                    103 -> 228
                    104 -> 49
                    105 -> 102
                    106 -> 8
                    107 -> 154
                    108 -> 5
                    109 -> 238
                    110 -> 76
                    111 -> 27
                    112 -> 212
                    113 -> 145
                    114 -> 69
                    115 -> 117
                    116 -> 184
                    117 -> 112
                    118 -> 170
                    119 -> 75
                    120 -> 141
                    121 -> 33
                    122 -> 129
                    123 -> 25
                    124 -> 237
                    125 -> 40
                    126 -> 53
                    127 -> 57
                    128 -> 120
                    129 -> 139
                    130 -> 148
                    131 -> 73
                    132 -> 122
                    133 -> 159
                    134 -> 17
                    135 -> 103
                    136 -> 12
                    137 -> 223
                    138 -> 110
                    139 -> 226
                    140 -> 26
                    141 -> 61
                    142 -> 156
                    143 -> 155
                    144 -> 210
                    145 -> 114
                    146 -> 171
                    147 -> 254
                    148 -> 88
                    149 -> 127
                    150 -> 168
                    151 -> 80
                    152 -> 220
                    153 -> 218
                    154 -> 52
                    155 -> 164
                    156 -> 163
                    157 -> 3
                    158 -> 107
                    159 -> 173
                    160 -> 91
                    161 -> 217
                    162 -> 48
                    163 -> 4
                    164 -> 195
                    165 -> 227
                    166 -> 87
                    167 -> 199
                    168 -> 106
                    169 -> 135
                    170 -> 146
                    171 -> 242
                    172 -> 153
                    173 -> 147
                    174 -> 18
                    175 -> 201
                    176 -> 172
                    177 -> 143
                    178 -> 221
                    179 -> 22
                    180 -> 32
                    181 -> 150
                    182 -> 105
                    183 -> 205
                    184 -> 255
                    185 -> 31
                    186 -> 84
                    187 -> 16
                    188 -> 108
                    189 -> 123
                    190 -> 248
                    191 -> 198
                    192 -> 192
                    193 -> 213
                    194 -> 179
                    195 -> 244
                    196 -> 247
                    197 -> 11
                    198 -> 224
                    199 -> 229
                    200 -> 176
                    201 -> 241
                    202 -> 231
                    203 -> 78
                    204 -> 252
                    205 -> 37
                    206 -> 99
                    207 -> 90
                    208 -> 100
                    209 -> 250
                    210 -> 98
                    211 -> 45
                    212 -> 97
                    213 -> 175
                    214 -> 165
                    215 -> 36
                    216 -> 56
                    217 -> 131
                    218 -> 121
                    219 -> 166
                    220 -> 101
                    221 -> 39
                    222 -> 253
                    223 -> 92
                    224 -> 137
                    225 -> 180
                    226 -> 44
                    227 -> 28
                    228 -> 186
                    229 -> 2
                    230 -> 20
                    231 -> 51
                    232 -> 152
                    233 -> 204
                    234 -> 197
                    235 -> 239
                    236 -> 187
                    237 -> 160
                    238 -> 225
                    239 -> 113
                    240 -> 19
                    241 -> 71
                    242 -> 130
                    243 -> 188
                    244 -> 43
                    245 -> 116
                    246 -> 111
                    247 -> 234
                    248 -> 149
                    249 -> 34
                    250 -> 240
                    251 -> 196
                    252 -> 209
                    253 -> 15
                    254 -> 1
                    else -> 81
                }
                // The low byte of seed XOR key starts the key for even positions and the next byte
                // starts the key for odd positions, each reduced by shift.
                val mixed = seed xor key
                // A negative result wraps into 0..255. Example: with a low byte of 10 and a shift
                // of 20, evenKey becomes -10 + 256 = 246.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // The two keys alternate between even and odd positions. After each character, its
                // key is rotated right by 3 within 8 bits and XORed with the decoded character, so
                // decoding has to run front to back.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // Uses the decoded character just stored; (k ushr 3) or (k shl 5), masked
                        // with 0xff, is an 8-bit rotate right by 3.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interned and cached, so repeated log calls reuse one String instance per slot.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }

}
