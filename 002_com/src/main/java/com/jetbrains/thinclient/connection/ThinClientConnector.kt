/*
 * Opens a client session around a caller's coroutine action, or runs the action directly when the
 * session-info check `b()` returns false. `runSession` first resolves a product descriptor, builds
 * the plugin list and gets a session service, all through reflection. It then opens the session in
 * a lifetime bracket: opening stores the session id under an application user-data key, and
 * closing releases it and removes the key. The action then runs on the IO dispatcher, and the
 * method waits until it is cancelled. A small decoder turns entries of a packed string table into
 * the debug log messages.
 */
package com.jetbrains.thinclient.connection

import com.intellij.ide.b.b.GA
import com.intellij.ide.b.b.GF
import com.intellij.ide.b.b.GS
import com.intellij.ide.b.b.GW
import com.intellij.ide.runtime.F
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.removeUserData
import com.intellij.ui.LicensingFacade
import com.intellij.util.Producer
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.codeWithMeUnattendedHostControlModel
import com.jetbrains.codeWithMe.model.g
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.codeWithMe.b.B
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.connection.certificates.CertificateExtensions
import com.jetbrains.thinclient.connection.ConnectionException

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CompletableFuture
import java.util.function.Function

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import org.bouncycastle.asn1.ASN1ObjectIdentifier

object ThinClientConnector {
  /**
   * Built once at class initialisation. The data string is read as segments, each preceded by a
   * char whose code is the segment length. Every char is XORed with `seed xor segmentMask(index %
   * 7)` and the result is interned into the next slot. After the first block, a second block is
   * read with seed 49 and a first segment length of 11.
   */
  private val encryptedStrings: Array<String?> = run {
    val strings = arrayOfNulls<String>(12)
    var count = 0
    var data = ""
    var dataLength = data.length
    // The first segment's length is the code of '/', 47. Later lengths come from the char that
    // follows each segment.
    var segmentLength = '/'.code
    var position = -1
    var seed = 93
    while (true) {
      position++
      val segment = data.substring(position, position + segmentLength).toCharArray()
      var index = 0
      do {
        // The mask repeats every 7 chars. With seed 93, char 0 is XORed with 93 xor 52 = 105, and
        // char 7 uses the same key again.
        segment[index] = (segment[index].code xor (seed xor segmentMask(index % 7))).toChar()
        index++
      } while (index < segment.size)
      strings[count++] = String(segment).intern()
      // This moves `position` onto the length char of the next segment, which the check below
      // reads if it exists.
      position += segmentLength
      if (position < dataLength) {
        segmentLength = data[position].code
        continue
      }
      // The second block is read with its own seed; after it the table is complete
      if (seed == 49) {
        break
      }
      data = ""
      dataLength = data.length
      segmentLength = 11
      position = -1
      seed = 49
    }
    strings
  }

  /**
   * Lazily filled cache with the same 12 slots as the encoded table, so each entry is decoded at
   * most once.
   */
  private val decryptedStrings = arrayOfNulls<String>(12)

  private val logger = Logger.getInstance(ThinClientConnector::class.java)

  /**
   * When the check fails, the action runs in a plain `coroutineScope` with no session. Otherwise
   * `runSession` does not return normally, because it ends in `awaitCancellation`.
   */
  internal suspend fun connectAndRun(connection: ClientConnection, action: suspend CoroutineScope.() -> Unit) {
    if (!connection.sessionInfo.b()) {
      return coroutineScope { action() }
    }
    return runSession(connection, action)
  }

  private suspend fun runSession(client: ClientConnection, action: suspend CoroutineScope.() -> Unit) {
    val seed = 32479416002865L

    val sessionInfo = client.sessionInfo
    val b = client.productInfo
    val descriptorArgs = g.a(b.F(), seed xor 0x29c3bf3e39ecL)
    val descriptorMethod = g.d(-6139316988158890184L, seed)
    // Reflective calls here unwrap `InvocationTargetException`, so callers see the invoked
    // method's own exception. A null result is turned into a `ConnectionException` that carries
    // the product info.
    val platformProductDescriptor = try {
      descriptorMethod.invoke(null, *descriptorArgs) as com.intellij.ide.b.k?
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    if (platformProductDescriptor == null) {
      throw ConnectionException(b)
    }

    val protocol = client.protocol
    // The plugin list is built before any session exists, so that `createSession` can pass the
    // finished list on.
    val pluginList = createPluginList(protocol, b)

    val serviceArgs = g.a(seed xor 0x6d8a03347a49L)
    val serviceMethod = g.d(-6140982038552904047L, seed)
    val sessionService = try {
      serviceMethod.invoke(null, *serviceArgs) as GA
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    // This id is captured for the closing half of the bracket, so release uses the same id that
    // was used when opening.
    val sessionId = client.sessionInfo.D()
    @Suppress("UNCHECKED_CAST")
    val key = g.c(-6141056276019688526L, seed).get(null) as Key<String>

    // This definition owns the session: terminating it runs `releaseSession` through the bracket
    // below.
    val clientLifetimeDefinition = LifetimeDefinition()
    try {
      val lifetime = clientLifetimeDefinition.lifetime
      // `bracketOrThrow` runs the opening function now and registers the closing function to run
      // when the lifetime terminates.
      val session = lifetime.bracketOrThrow(
        { createSessionForCertificate(key, client, sessionService, sessionInfo, protocol, b, platformProductDescriptor, pluginList) },
        { releaseSession(sessionService, sessionId, key) }
      )
      // The caller's context is captured before switching dispatchers, so the invoker receives the
      // outer context rather than the IO one.
      val outerContext = coroutineContext
      withContext(Dispatchers.IO) {
        ScopedSuspendInvoker(session, outerContext, action)
      }
      // This keeps the session open until the coroutine is cancelled. The cancellation exception
      // is then handled by the catch below.
      awaitCancellation()
    }
    catch (e: Throwable) {
      // Any throwable, including cancellation, terminates the lifetime so the session is released,
      // and is then rethrown unchanged.
      clientLifetimeDefinition.terminate()
      throw e
    }
  }

  /**
   * Produces one entry per descriptor from `productInfo.G()`, in the same order. An empty
   * descriptor list gives an empty result.
   */
  private fun createPluginList(protocol: IProtocol, productInfo: B): List<F> {
    val seed = 103782074316722L
    val pluginLcnnDescrs = productInfo.G()
    val pluginList = mutableListOf<F>()

    for (pluginLcnnDescr in pluginLcnnDescrs) {
      if (logger.isDebugEnabled()) {
        // The message is only decoded when debug logging is on. `seed.toInt()` keeps only the low
        // 32 bits of the long.
        logger.debug(decryptString(1515431340 - 9521, 1515431340 - 3018, seed.toInt()) + pluginLcnnDescr.I(), null)
      }

      val id = PluginId.getId(pluginLcnnDescr.G())
      // The `r()` and `b()` values are each passed twice. The `Producer` is a callback, so
      // `isPluginEnabled` runs each time it is asked, not once here.
      val args = g.a(
        pluginLcnnDescr.I(),
        id,
        pluginLcnnDescr.r(),
        pluginLcnnDescr.b(),
        pluginLcnnDescr.r(),
        pluginLcnnDescr.b(),
        Producer<Boolean> { isPluginEnabled(protocol, id) }
      )
      val method = g.d(8380182380140665501L, seed)
      val pluginInfo = try {
        method.invoke(null, *args) as F
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }

      pluginList.add(pluginInfo)
    }

    if (logger.isDebugEnabled()) {
      logger.debug(decryptString(1515431340 - 9523, 1515431340 - 186, seed.toInt()) + pluginList.size, null)
    }

    return pluginList
  }

  /**
   * Returns a `GF` when some descriptor's `r()` equals the string from the reflective lookup.
   * Otherwise, including when there are no descriptors, it returns a `GS`. Both are given the same
   * handlers, default project, plugin list and config directory.
   */
  private fun createSession(
    protocol: IProtocol,
    productInfo: B,
    platformProductDescriptor: com.intellij.ide.b.k,
    pluginList: List<F>,
    flsUrl: String,
  ): GW {
    val seed = 20646886975449L
    // These lambdas are later wrapped as Java `BiConsumer`s, so the constructed object calls back
    // into `initProjectState` and `pushLicensingFacade` with this `protocol`.
    val projectStateHandler: (Project, Boolean) -> Unit = { project, enabled -> initProjectState(protocol, project, enabled) }
    val licensingFacadeHandler: (Project, LicensingFacade) -> Unit = { project, facade -> pushLicensingFacade(protocol, project, facade) }
    val configDir = PathManager.getOriginalConfigDir().toFile()
    // The default project is wrapped in a future that is already complete.
    val defaultProject = CompletableFuture.completedFuture(ProjectManager.getInstance().getDefaultProject())

    if (productInfo.G().isNotEmpty()) {
      val matchingPlugin = productInfo.G().firstOrNull { plugin ->
        val pluginId = plugin.r()
        // The target and the expected id are fetched inside the predicate, so the reflective calls
        // repeat for each descriptor until `firstOrNull` finds a match.
        val target = g.c(2604414879788347920L, seed).get(null)
        val args = g.a(seed xor 0x3239a6dd5fffL)
        val method = g.d(2764597912231658290L, seed)
        val expectedId = try {
          method.invoke(target, *args) as String?
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
        pluginId == expectedId
      }
      if (matchingPlugin != null) {
        return GF(
          platformProductDescriptor,
          productInfo.a(),
          productInfo.r(),
          pluginList,
          seed xor 0x46c977bb17afL,
          flsUrl,
          defaultProject,
          java.util.function.BiConsumer(projectStateHandler),
          java.util.function.BiConsumer(licensingFacadeHandler),
          configDir
        )
      }
    }

    return GS(
      platformProductDescriptor,
      productInfo.b(),
      productInfo.a(),
      productInfo.r(),
      productInfo.D(),
      pluginList,
      flsUrl,
      defaultProject,
      java.util.function.BiConsumer(projectStateHandler),
      java.util.function.BiConsumer(licensingFacadeHandler),
      seed xor 0x1cd6147cca50L,
      configDir
    )
  }

  /**
   * Stores the session id in application user data under `key`, then makes one reflective call on
   * the session service, passing the id and a factory. The session URL is not taken from the
   * factory's string argument. It is read from a certificate extension whose lookup key comes from
   * an ASN.1 object identifier.
   */
  private fun createSessionForCertificate(
    key: Key<String>,
    client: ClientConnection,
    sessionService: GA,
    sessionInfo: com.jetbrains.rd.platform.codeWithMe.b.k,
    protocol: IProtocol,
    productInfo: B,
    platformProductDescriptor: com.intellij.ide.b.k,
    pluginList: List<F>
  ): GW {
    val seed = 31970861521007L
    if (logger.isDebugEnabled()) {
      logger.debug(decryptString(875023320 + 9161, -875023320 - -1985, seed.toInt()), null)
    }
    // `runSession` passes `client.sessionInfo` as `sessionInfo`, so this value and `sessionId`
    // below come from the same object. `releaseSession` removes this entry.
    application.putUserData(key, client.sessionInfo.D())

    val sessionId = sessionInfo.D()
    // The server-provided value is not used; the URL comes from the client certificate
    val sessionFactory = Function<String, GW> { _ ->
      val certificateSeed = 34686714120853L
      val certificate = client.certificate
      val identifier: ASN1ObjectIdentifier = com.jetbrains.rd.platform.codeWithMe.b.Z.b.G()
      val idArgs = g.d()
      val idMethod = g.d(678730122801669017L, certificateSeed)
      val subKey = try {
        // The string returned here is the key that `readExtension` uses to pick the extension on
        // the client certificate.
        idMethod.invoke(identifier, *idArgs) as String
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
      val flsUrl = CertificateExtensions.readExtension(certificate, subKey)
      createSession(protocol, productInfo, platformProductDescriptor, pluginList, flsUrl)
    }
    val args = g.a(sessionId, sessionFactory, seed xor 0x2a2fa3db55b3L)
    val method = g.d(1986574449304583606L, seed)
    return try {
      method.invoke(sessionService, *args) as GW
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /**
   * The user-data key is removed only after the reflective release call returns.
   */
  private fun releaseSession(sessionService: GA, sessionId: String, key: Key<String>) {
    val seed = 106864684833448L
    val args = g.a(sessionId, seed xor 0x6a5e123c0d9bL)
    val method = g.d(1825794234370430813L, seed)
    try {
      method.invoke(sessionService, *args)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    application.removeUserData(key)
  }

  /**
   * `runBlockingCancellable` blocks the calling thread until the check finishes, and this happens
   * each time the plugin's `Producer` is queried.
   */
  private fun isPluginEnabled(protocol: IProtocol, id: PluginId): Boolean =
    runBlockingCancellable {
      PluginEnabledBlock(protocol, id)
    }

  /**
   * Converts the facade to a string reflectively and publishes it through the protocol model's
   * `licensingFacadeJson` property. The `project` argument is not read.
   */
  private fun pushLicensingFacade(protocol: IProtocol, project: Project, facade: LicensingFacade) {
    val seed = 117199758110178L
    val licensingFacadeJson = protocol.codeWithMeUnattendedHostControlModel.licensingFacadeJson
    val args = g.d()
    val method = g.d(3322911497012924138L, seed)
    val json = try {
      method.invoke(facade, *args) as String
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    licensingFacadeJson.set(json)
  }

  /**
   * `x` is false when `enabled` is false, and otherwise equals the result of the blocking protocol
   * check. `LicensingInitializer.init()` runs in both false cases: enabled=false, or enabled=true
   * with a failed check.
   */
  private fun initProjectState(protocol: IProtocol, project: Project, enabled: Boolean) {
    val x = if (enabled) {
      runBlockingCancellable { ProtocolCheckBlock(protocol) }
    } else {
      enabled
    }

    if (!x) {
      LicensingInitializer.init()
    }

    // Do nothing with project
  }

  /**
   * Decodes the string table entry selected by the arguments and caches the result.
   */
  private fun decryptString(selector: Int, keyMix: Int, seed: Int): String {
    val index = (selector xor seed xor 0xfffff7c8.toInt()) and 0xffff
    if (decryptedStrings[index] == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      // The first char's low byte is passed through `substitute`, and the result is subtracted
      // from both running keys.
      val substitution = substitute(chars[0].code and 0xff)
      val mixed = keyMix xor seed
      // The even key starts from the low byte of `mixed` and the odd key from its second byte.
      // Each wraps into 0..255, so a byte of 10 minus 169 gives -159, then 97.
      var evenKey = (mixed and 0xff) - substitution
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - substitution
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each char, its key is rotated right by 3
      // within 8 bits and XORed with the decoded char. For example, a key of 1 becomes 32 before
      // that XOR.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      decryptedStrings[index] = String(chars).intern()
    }
    return decryptedStrings[index]!!
  }

  /**
   * It is only called with `index % 7`, so only positions 0..6 occur. Position 6, like any
   * unlisted value, maps to 75.
   */
  private fun segmentMask(position: Int): Int = when (position) {
    0 -> 52
    1 -> 40
    2 -> 91
    3 -> 67
    4 -> 85
    5 -> 101
    else -> 75
  }

  /**
   * The caller masks its input with 0xff, so only 0..255 arrive here. 255, the only value in that
   * range with no branch, falls to the `else` branch and gives 107.
   */
  private fun substitute(value: Int): Int = when (value) {
    0 -> 169
    1 -> 164
    2 -> 212
    3 -> 81
    4 -> 224
    5 -> 144
    6 -> 9
    7 -> 76
    8 -> 213
    9 -> 180
    10 -> 145
    11 -> 247
    12 -> 30
    13 -> 67
    14 -> 158
    15 -> 37
    16 -> 63
    17 -> 56
    18 -> 38
    19 -> 167
    20 -> 21
    21 -> 104
    22 -> 192
    23 -> 11
    24 -> 199
    25 -> 141
    26 -> 68
    27 -> 23
    28 -> 131
    29 -> 184
    30 -> 31
    31 -> 34
    32 -> 200
    33 -> 99
    34 -> 7
    35 -> 35
    36 -> 140
    37 -> 147
    38 -> 161
    39 -> 121
    40 -> 235
    41 -> 242
    42 -> 227
    43 -> 88
    44 -> 221
    45 -> 60
    46 -> 228
    47 -> 138
    48 -> 8
    49 -> 170
    50 -> 149
    51 -> 160
    52 -> 111
    53 -> 244
    54 -> 185
    55 -> 237
    56 -> 155
    57 -> 142
    58 -> 156
    59 -> 157
    60 -> 77
    61 -> 154
    62 -> 208
    63 -> 82
    64 -> 152
    65 -> 109
    66 -> 87
    67 -> 231
    68 -> 232
    69 -> 166
    70 -> 124
    71 -> 36
    72 -> 205
    73 -> 61
    74 -> 6
    75 -> 105
    76 -> 248
    77 -> 43
    78 -> 22
    79 -> 47
    80 -> 106
    81 -> 72
    82 -> 197
    83 -> 83
    84 -> 100
    85 -> 42
    86 -> 75
    87 -> 53
    88 -> 217
    89 -> 183
    90 -> 134
    91 -> 96
    92 -> 186
    93 -> 78
    94 -> 225
    95 -> 41
    96 -> 191
    97 -> 4
    98 -> 190
    99 -> 112
    100 -> 27
    101 -> 85
    102 -> 66
    103 -> 211
    104 -> 187
    105 -> 89
    106 -> 59
    107 -> 26
    108 -> 117
    109 -> 92
    110 -> 74
    111 -> 198
    112 -> 188
    113 -> 195
    114 -> 54
    115 -> 162
    116 -> 28
    117 -> 65
    118 -> 15
    119 -> 179
    120 -> 1
    121 -> 182
    122 -> 13
    123 -> 189
    124 -> 241
    125 -> 171
    126 -> 234
    127 -> 252
    128 -> 98
    129 -> 46
    130 -> 50
    131 -> 249
    132 -> 255
    133 -> 51
    134 -> 220
    135 -> 206
    136 -> 240
    137 -> 79
    138 -> 194
    139 -> 253
    140 -> 196
    141 -> 70
    142 -> 84
    143 -> 113
    144 -> 177
    145 -> 236
    146 -> 251
    147 -> 230
    148 -> 3
    149 -> 118
    150 -> 176
    151 -> 245
    152 -> 204
    153 -> 223
    154 -> 163
    155 -> 73
    156 -> 222
    157 -> 159
    158 -> 110
    159 -> 174
    160 -> 12
    161 -> 254
    162 -> 193
    163 -> 173
    164 -> 209
    165 -> 2
    166 -> 226
    167 -> 18
    168 -> 210
    169 -> 39
    170 -> 10
    171 -> 133
    172 -> 127
    173 -> 95
    174 -> 246
    175 -> 44
    176 -> 120
    177 -> 203
    178 -> 19
    179 -> 20
    180 -> 108
    181 -> 148
    182 -> 33
    183 -> 238
    184 -> 58
    185 -> 181
    186 -> 215
    187 -> 128
    188 -> 126
    189 -> 219
    190 -> 239
    191 -> 49
    192 -> 218
    193 -> 115
    194 -> 32
    195 -> 25
    196 -> 250
    197 -> 201
    198 -> 55
    199 -> 0
    200 -> 165
    201 -> 202
    202 -> 150
    203 -> 5
    204 -> 29
    205 -> 151
    206 -> 45
    207 -> 178
    208 -> 102
    209 -> 16
    210 -> 172
    211 -> 168
    212 -> 229
    213 -> 135
    214 -> 129
    215 -> 80
    216 -> 216
    217 -> 71
    218 -> 24
    219 -> 69
    220 -> 90
    221 -> 48
    222 -> 103
    223 -> 17
    224 -> 214
    225 -> 123
    226 -> 94
    227 -> 86
    228 -> 139
    229 -> 93
    230 -> 243
    231 -> 91
    232 -> 132
    233 -> 153
    234 -> 122
    235 -> 40
    236 -> 143
    237 -> 233
    238 -> 146
    239 -> 64
    240 -> 207
    241 -> 101
    242 -> 62
    243 -> 57
    244 -> 125
    245 -> 137
    246 -> 130
    247 -> 114
    248 -> 175
    249 -> 52
    250 -> 116
    251 -> 97
    252 -> 119
    253 -> 14
    254 -> 136
    else -> 107
  }
}
