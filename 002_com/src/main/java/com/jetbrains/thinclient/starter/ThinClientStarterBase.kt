/*
 * Starts the thin client from a command line whose second argument is a connection URL, both at
 * first launch and when a running instance receives an external command line. premain may override
 * the UI mode for this session from a URL fragment parameter and sets a flag that
 * connectAndOpenProject later reads to persist that value. connectAndOpenProject hands arguments
 * to registered consumers, picks a user name and starts the connection. On conflict or failure it
 * publishes a Terminated state through ConnectionStateHolder, which processExternalCommandLine
 * waits on to build its CLI result. Log texts, prefixes and parameter keys come from a companion
 * string table that is decoded on demand and cached per slot.
 */
package com.jetbrains.thinclient.starter

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.b.V
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.remoteDev.util.LocalUserSettings
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.SystemProperties
import com.intellij.util.getFragmentParameters
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.ConnectionEstablisher
import com.jetbrains.thinclient.connection.TerminationReason
import com.jetbrains.thinclient.connection.UrlHandler
import com.jetbrains.thinclient.connection.result.ConnectionFailure
import com.jetbrains.thinclient.connect.ConnectionStateHolder
import com.jetbrains.thinclient.link.ConnectionFlowArguments
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class ThinClientStarterBase : IdeStarter() {
  companion object {
    @JvmStatic
    var isStringsReady: Boolean = true
      set(value) {
        field = value
      }

    /**
     * Always the negation of isStringsReady; runArgConsumers stops offering further arguments once
     * this is true.
     */
    @JvmStatic
    val isInitPending : Boolean
      get() = !isStringsReady

    /**
     * Must stay above THIN_CLIENT_COMMAND. Companion properties initialize in text order and
     * decodeString reads both arrays, so declaring them later would make that call run before they
     * exist.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Indexed by the same slot as encryptedStrings; a null entry means the slot has not been
     * decoded yet.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(32)

    /**
     * Decoded eagerly when the companion initializes, while every other string here is decoded on
     * first use.
     */
    @JvmField
    val THIN_CLIENT_COMMAND: String = decodeString(1949368042, 1949368106, 47951360512572L.toInt())

    private val logger = Logger.getInstance(ThinClientStarterBase::class.java)

    // The string table is stored as masked pieces, each prefixed by its length.
    private fun unpackStrings(): Array<String?> {
      // Each piece fills the next entry; a 33rd piece would overflow this 32-entry array.
      val table = arrayOfNulls<String>(32)
      var count = 0
      var data = ""
      // Starting length and mask key for the first segment; every later piece in a segment takes
      // its length from the character just before it.
      var pieceLength = 42
      var pieceKey = 112
      var lastSegment = false
      var pos = -1
      while (true) {
        // Because pos points at the length character (or is -1 at a segment start), this increment
        // steps past it to the piece's first character.
        pos++
        table[count++] = unmaskPiece(data.substring(pos, pos + pieceLength), pieceKey)
        pos += pieceLength
        // A remaining character is the next piece's length, e.g. a character with code 5 means the
        // next five characters form one piece.
        if (pos < data.length) {
          pieceLength = data[pos].code
          continue
        }
        // Exactly two segments are read, the second with its own starting length and key, then the
        // loop ends.
        if (lastSegment) {
          break
        }
        data = ""
        pieceLength = 16
        pieceKey = 59
        lastSegment = true
        pos = -1
      }
      return table
    }

    private fun unmaskPiece(piece: String, pieceKey: Int): String {
      val chars = piece.toCharArray()
      for (i in chars.indices) {
        // The mask cycles every 7 positions, e.g. character 9 uses 9 % 7 = 2, mask 77, so it is
        // xored with pieceKey xor 77.
        val mask = when (i % 7) {
          0 -> 115
          1 -> 112
          2 -> 77
          3 -> 88
          4 -> 32
          5 -> 34
          else -> 82
        }
        chars[i] = (chars[i].code xor (pieceKey xor mask)).toChar()
      }
      // Interned so that equal decoded strings share one instance.
      return String(chars).intern()
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // Only the low 16 bits are kept, and the result must fall inside the 32-entry tables or the
      // lookups throw.
      val slot = (index xor key xor 0xffffacc9.toInt()) and 0xffff
      val cached = decodedStrings[slot]
      if (cached != null) {
        return cached
      }
      // The !! throws if unpackStrings left this slot null.
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The first character's low byte picks an offset from this table; since the value is masked
      // to 0..255, only 255 reaches the else branch.
      val offset = when (chars[0].code and 0xff) {
        0 -> 105
        1 -> 71
        2 -> 94
        3 -> 189
        4 -> 241
        5 -> 74
        6 -> 227
        7 -> 84
        8 -> 64
        9 -> 138
        10 -> 39
        11 -> 228
        12 -> 229
        13 -> 180
        14 -> 156
        15 -> 24
        16 -> 111
        17 -> 59
        18 -> 20
        19 -> 31
        20 -> 244
        21 -> 162
        22 -> 46
        23 -> 211
        24 -> 25
        25 -> 40
        26 -> 250
        27 -> 152
        28 -> 112
        29 -> 126
        30 -> 41
        31 -> 146
        32 -> 184
        33 -> 122
        34 -> 52
        35 -> 177
        36 -> 150
        37 -> 30
        38 -> 206
        39 -> 103
        40 -> 248
        41 -> 185
        42 -> 57
        43 -> 49
        44 -> 116
        45 -> 76
        46 -> 160
        47 -> 192
        48 -> 80
        49 -> 194
        50 -> 207
        51 -> 217
        52 -> 170
        53 -> 55
        54 -> 172
        55 -> 117
        56 -> 104
        57 -> 164
        58 -> 199
        59 -> 214
        60 -> 93
        61 -> 141
        62 -> 69
        63 -> 115
        64 -> 233
        65 -> 65
        66 -> 0
        67 -> 33
        68 -> 176
        69 -> 246
        70 -> 72
        71 -> 166
        72 -> 123
        73 -> 139
        74 -> 225
        75 -> 200
        76 -> 243
        77 -> 79
        78 -> 19
        79 -> 224
        80 -> 1
        81 -> 155
        82 -> 56
        83 -> 128
        84 -> 186
        85 -> 83
        86 -> 2
        87 -> 196
        88 -> 251
        89 -> 165
        90 -> 221
        91 -> 236
        92 -> 70
        93 -> 198
        94 -> 183
        95 -> 187
        96 -> 140
        97 -> 130
        98 -> 237
        99 -> 143
        100 -> 73
        101 -> 173
        102 -> 7
        103 -> 110
        104 -> 133
        105 -> 175
        106 -> 51
        107 -> 61
        108 -> 191
        109 -> 85
        110 -> 240
        111 -> 63
        112 -> 202
        113 -> 114
        114 -> 16
        115 -> 6
        116 -> 190
        117 -> 95
        118 -> 35
        119 -> 159
        120 -> 62
        121 -> 3
        122 -> 99
        123 -> 32
        124 -> 178
        125 -> 222
        126 -> 47
        127 -> 171
        128 -> 60
        129 -> 179
        130 -> 15
        131 -> 8
        132 -> 205
        133 -> 53
        134 -> 201
        135 -> 226
        136 -> 68
        137 -> 106
        138 -> 210
        139 -> 17
        140 -> 125
        141 -> 89
        142 -> 151
        143 -> 91
        144 -> 109
        145 -> 38
        146 -> 134
        147 -> 136
        148 -> 168
        149 -> 181
        150 -> 203
        151 -> 77
        152 -> 120
        153 -> 252
        154 -> 100
        155 -> 113
        156 -> 34
        157 -> 254
        158 -> 218
        159 -> 193
        160 -> 174
        161 -> 4
        162 -> 121
        163 -> 87
        164 -> 239
        165 -> 209
        166 -> 45
        167 -> 82
        168 -> 44
        169 -> 101
        170 -> 119
        171 -> 135
        172 -> 108
        173 -> 23
        174 -> 149
        175 -> 36
        176 -> 12
        177 -> 18
        178 -> 223
        179 -> 215
        180 -> 90
        181 -> 137
        182 -> 148
        183 -> 142
        184 -> 86
        185 -> 9
        186 -> 118
        187 -> 42
        188 -> 145
        189 -> 124
        190 -> 132
        191 -> 219
        192 -> 96
        193 -> 48
        194 -> 75
        195 -> 157
        196 -> 10
        197 -> 197
        198 -> 154
        199 -> 169
        200 -> 98
        201 -> 234
        202 -> 153
        203 -> 50
        204 -> 22
        205 -> 14
        206 -> 231
        207 -> 54
        208 -> 92
        209 -> 167
        210 -> 213
        211 -> 144
        212 -> 249
        213 -> 208
        214 -> 37
        215 -> 88
        216 -> 127
        217 -> 11
        218 -> 107
        219 -> 78
        220 -> 66
        221 -> 129
        222 -> 220
        223 -> 163
        224 -> 245
        225 -> 232
        226 -> 102
        227 -> 26
        228 -> 188
        229 -> 238
        230 -> 255
        231 -> 5
        232 -> 212
        233 -> 28
        234 -> 97
        235 -> 147
        236 -> 58
        237 -> 230
        238 -> 43
        239 -> 247
        240 -> 81
        241 -> 13
        242 -> 67
        243 -> 29
        244 -> 161
        245 -> 21
        246 -> 242
        247 -> 158
        248 -> 27
        249 -> 182
        250 -> 253
        251 -> 131
        252 -> 235
        253 -> 195
        254 -> 204
        else -> 216
      }
      // The low byte of seed xor key seeds the even-position key and the second byte the
      // odd-position key, each reduced by offset and wrapped into 0..255. For mixed = 0x1234 and
      // offset 0x50: even 0x34 - 0x50 = -28, wrapped to 228; odd 0x12 - 0x50 = -62, wrapped to
      // 194.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      // After each character, its parity's key is rotated right by 3 within 8 bits and xored with
      // the decoded character, e.g. key 0x01 becomes 0x20 before mixing. Each output therefore
      // depends on all earlier ones of the same parity, so characters must be processed in order.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Later calls for this slot return the cached instance without recomputing.
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  /**
   * Set by premain when the URL changes the UI mode for this session; connectAndOpenProject reads
   * it to persist the value.
   */
  private var needsToStoreNewUiInStart = false

  /**
   * Lets a running instance accept further launch command lines, which arrive in
   * processExternalCommandLine.
   */
  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val key = 31396198280948L.toInt()
    logger.info(decodeString(12713790 - 48385, 12713790 - 60548, key))

    // No scope is passed on this path, so consumers receive null.
    connectAndOpenProject(args, null)
    // Suspends until the first Connected or Terminated state; intermediate states are skipped.
    val connectionStateKind = ConnectionStateHolder.current.model.connectionState.flow.first {
      it is ConnectionStateKind.Connected || it is ConnectionStateKind.Terminated
    }
    logger.info(decodeString(12713790 - 48386, -12713790 + 63567, key))
    return when (connectionStateKind) {
      is ConnectionStateKind.Connected -> {
        CliResult.OK
      }
      is ConnectionStateKind.Terminated -> {
        // Terminated carries the exit code and message chosen where the state was published, e.g.
        // TWO_CLIENTS_DIFFERENT_NEW_UI from connectAndOpenProject.
        CliResult(connectionStateKind.exitCode, connectionStateKind.message)
      }
      else -> error(decodeString(12713790 - 48384, 12713790 - 49690, key) + connectionStateKind)
    }
  }

  override fun premain(args: List<String>) {
    val key = 139007985038932L.toInt()
    // Requires at least two arguments; index 1 is the connection URL.
    val url = args[1]
    // A missing parameter returns with the UI untouched; any value other than "true", in any
    // letter case, parses as false.
    val newUi = getFragmentParameters(URI(url))[decodeString(-1368501870 - 14071, -1368501870 + 7383, key)]?.toBoolean()
      ?: return
    // Same as the current mode, so there is nothing to override or store.
    if (newUi == ExperimentalUI.isNewUI()) {
      return
    }
    logger.info(decodeString(-1368501870 - 14072, 1368501870 - 3692, key) + newUi)
    NewUiValue.overrideNewUiForOneRemDevSession(newUi)
    needsToStoreNewUiInStart = true
  }

  override suspend fun start(args: List<String>) {
    val key = 4386872403755L.toInt()
    val isStringsReadyTmp = isStringsReady
    logger.info(decodeString(-1710856710 + 42480, -1710856710 + 45856, key))
    // Arguments are recorded for Restarter before super.start runs the rest of startup.
    Restarter.setMainAppArgs(args)
    super.start(args)
    logger.info(decodeString(-1710856710 + 42481, -1710856710 + 47298, key))
    if (V.G() == null) {
      isStringsReady = !isStringsReadyTmp
    }
  }

  protected override suspend fun openProjectIfNeeded(args: List<String>, app: Application, cs: CoroutineScope, publisher: AppLifecycleListener) {
    // The span measures the appFrameCreated listeners.
    span(decodeString(-589683930 + 47744, -589683930 + 30362, 101782724637028L.toInt())) {
      publisher.appFrameCreated(args)
    }

    // Headless runs call onIdeStart inline; otherwise it is launched on cs so this method does not
    // wait for it.
    if (app.isHeadlessEnvironment) {
      LifecycleUsageTriggerCollector.onIdeStart()
    }
    else {
      cs.launch { LifecycleUsageTriggerCollector.onIdeStart() }
    }

    // cs is passed through so argument consumers can start their own coroutines.
    connectAndOpenProject(args, cs)
  }

  private fun runArgConsumers(args: List<String>, cs: CoroutineScope?): List<String> {
    val key = 58331244007433L.toInt()
    // A copy, so removals do not disturb the iteration over args.
    val mutableArgs = args.toMutableList()

    for (arg in args) {
      ThinClientStarterArgConsumer.EP.forEachExtensionSafe { consumer: ThinClientStarterArgConsumer ->
        val prefix = decodeString(-1293136620 - 36925, 1293136620 + 34249, key) + consumer.argName + ""
        if (arg.startsWith(prefix)) {
          logger.info(
            decodeString(-1293136620 - 36924, 1293136620 + 41186, key) + consumer.javaClass.name +
            decodeString(-1293136620 - 36923, 1293136620 + 46205, key) + arg
          )
          // replace removes every occurrence of the prefix, not only the leading one, and the rest
          // is trimmed.
          consumer.consume(arg.replace(prefix, "").trim(), cs)
          // remove deletes the first equal element and returns false when it is already gone, e.g.
          // two consumers with the same argName both match an argument and only the first removal
          // succeeds.
          if (!mutableArgs.remove(arg)) {
            logger.warn(
              decodeString(-1293136620 - 36922, -1293136620 - 41377, key) + consumer.argName +
              decodeString(-1293136620 - 36921, 1293136620 + 51695, key)
            )
          }
        }
      }

      // Checked after each argument; once this is true, later arguments are not offered to
      // consumers and stay in the returned list.
      if (isInitPending) {
        break
      }
    }
    return mutableArgs
  }

  private suspend fun connectAndOpenProject(args: List<String>, asyncCoroutineScope: CoroutineScope?) {
    val key = 35907259617877L.toInt()

    // True when the name starts with either of two fixed prefixes.
    fun String.isUsernameFromCommandLineBug(): Boolean {
      val bugKey = 120984779882450L.toInt()
      return startsWith(decodeString(153876180 + 23603, 153876180 + 8286, bugKey)) ||
             startsWith(decodeString(153876180 + 23602, 153876180 + 20795, bugKey))
    }

    val url = args[1]

    // The URL is registered before consumers run and before processReceivedUrl below.
    UrlHandler.setUrl(url)

    // Consumed arguments are removed, so indexes below refer to the shortened list.
    val argsWithoutProtocol = runArgConsumers(args, asyncCoroutineScope)

    ConnectionStateHolder.current.setTargetUri(URI.create(url))

    if (needsToStoreNewUiInStart) {
      // Writes the effective value, which premain may have overridden, back as the persistent
      // setting. It runs on the EDT with any modality so it proceeds even while a modal dialog is
      // open.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
      }
    }

    // Index 2 of the remaining arguments, falling back to the stored setting.
    var localUserName = argsWithoutProtocol.getOrNull(2) ?: LocalUserSettings.userName

    val newUI = getFragmentParameters(URI(url))[decodeString(-1332981900 - 20706, 1332981900 + 48237, key)]?.toBoolean()
    if (newUI != null) {
      val project = ProjectManager.getInstance().openProjects.firstOrNull()
      // A different mode while a project is already open publishes Terminated and returns before
      // connecting, which ends processExternalCommandLine's wait with that exit code.
      if (project != null && newUI != ExperimentalUI.isNewUI()) {
        val connectionStateKind = ConnectionStateKind.Terminated(
          TerminationReason.TWO_CLIENTS_DIFFERENT_NEW_UI.exitCode,
          PlatformFrontendSplitBundle.message(decodeString(-1332981900 - 20712, -1332981900 - 23781, key))
        )

        ConnectionStateHolder.current.updateState(connectionStateKind)
        return
      }

      // With no open project, a mismatch is only logged.
      if (newUI != ExperimentalUI.isNewUI()) {
        logger.info(
          decodeString(-1332981900 - 20711, -1332981900 - 50883, key) + newUI +
          decodeString(-1332981900 - 20710, 1332981900 + 39070, key) + ExperimentalUI.isNewUI() +
          decodeString(-1332981900 - 20709, 1332981900 + 45608, key)
        )
      }
    }

    // Replaces the name with the system user name and also repairs the stored setting if it has
    // the same prefix.
    if (localUserName.isUsernameFromCommandLineBug()) {
      localUserName = SystemProperties.getUserName()
      if (LocalUserSettings.userName.isUsernameFromCommandLineBug()) {
        LocalUserSettings.userName = SystemProperties.getUserName()
      }
    }

    UrlHandler.processReceivedUrl()

    val connectionFlowArguments = ConnectionFlowArguments(
      localUserName,
      URI.create(url)
    )
    // A ConnectionFailure publishes Terminated with the LAUNCHED_IN_OTHER_PROCESS exit code; any
    // other result only has getProject called, and its value is not used.
    when (val result = ConnectionEstablisher.startConnection(connectionFlowArguments)) {
      is ConnectionFailure -> {
        logger.error(decodeString(-1332981900 - 20716, -1332981900 - 31694, key))

        val cs = ConnectionStateKind.Terminated(
          TerminationReason.LAUNCHED_IN_OTHER_PROCESS.exitCode,
          PlatformFrontendSplitBundle.message(decodeString(-1332981900 - 20715, -1332981900 - 27791, key))
        )
        ConnectionStateHolder.current.updateState(cs)
      }

      else -> {
        result.getProject()
      }
    }
  }
}
