/*
 * Bridges SSH agent requests from the remote side of a client session to an SSH agent on this
 * machine. When an app session starts, the identity-listing and signing handlers on the protocol
 * model are wired to a background scheduler, and the forwarding-enabled setting is mirrored into
 * the model. Each request goes through configureConnectionWithUserNotification. That method either
 * reuses stored connection parameters or asks the user through a modal dialog on the UI thread,
 * then builds a connection to the local agent or to an isolated agent loaded with one key file.
 * Failures become notifications plus an empty or failure result. Log and message texts come from a
 * companion string table that is decoded lazily.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.SshConnectionService
import com.intellij.util.application
import com.intellij.util.text.nullize
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.codeWithMe.model.sshAgentProxyModel
import com.jetbrains.rd.framework.createBackgroundScheduler
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.codeWithMe.session.CodeWithMeSession
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings
import com.jetbrains.thinclient.sshAgentProxy.ui.SshAuthRequestDialog
import java.io.File
import java.nio.file.Path
import kotlin.io.path.notExists
import kotlinx.coroutines.CoroutineScope

/**
 * Serves ssh-agent requests of [SshAgentProxyModel] and asks the user for forwarding options via a dialog.
 */
class SshAgentProxyEndPoint(private val coroutineScope: CoroutineScope) : ClientSessionListener {
  companion object {
    /**
     * Shared by every instance; it is used for the trace, debug and warn calls that are each
     * guarded by a level check.
     */
    private val logger = Logger.getInstance(SshAgentProxyEndPoint::class.java)

    /**
     * Holds the 43 raw entries built by the init block; decryptString reads them by slot.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Per-slot cache of decoded entries, filled lazily by decryptString and parallel in size to
     * encryptedStrings.
     */
    private val decryptedStrings: Array<String?>

    // builds the string table from two chunks of length-prefixed entries, each chunk decoded with its own key
    init {
      // The table has 43 slots, and count advances once per decoded entry across both chunks.
      val strings = arrayOfNulls<String>(43)
      var count = 0
      var data = ""
      var dataLength = data.length
      var entryLength = 14
      // Position starts at -1 because the loop increments it before reading. The first entry
      // therefore begins at 0, and every later entry begins right after its one-character length
      // prefix.
      var position = -1
      var chunkKey = 107
      while (true) {
        position++
        val chars = data.substring(position, position + entryLength).toCharArray()
        for (index in chars.indices) {
          // The per-character mask repeats every 7 characters and is combined with the current
          // chunk key, so the same character decodes differently in each chunk.
          val mask = when (index % 7) {
            0 -> 37
            1 -> 83
            2 -> 18
            3 -> 120
            4 -> 112
            5 -> 8
            else -> 65
          }
          chars[index] = (chars[index].code xor (chunkKey xor mask)).toChar()
        }
        // Interning makes equal decoded entries share one instance.
        strings[count++] = String(chars).intern()
        position += entryLength
        // While data remains in the current chunk, the character at position gives the next
        // entry's length, and the loop continues with that length.
        if (position < dataLength) {
          entryLength = data[position].code
          continue
        }
        // Key 43 marks the second and last chunk, so reaching the end of it ends the loop.
        // Otherwise the state is reset for the second chunk.
        if (chunkKey == 43) {
          break
        }
        data = ""
        dataLength = data.length
        entryLength = 14
        position = -1
        chunkKey = 43
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(43)
    }

    /**
     * These properties must stay after the init block, because companion initializers run in
     * textual order and decryptString needs both arrays to be assigned already.
     */
    private val notificationGroupId = decryptString(-1994056987, -1994039511, -1994040023)
    private val unknownError = decryptString(-1994056986, -1994062735, -1994040023)

    // decodes an entry of the string table and caches the result
    private fun decryptString(index: Int, seed: Int, salt: Int): String {
      // The slot is derived from index, salt and a fixed constant, truncated to 16 bits. Each call
      // site's argument triple must produce a slot in 0..42, or the array access fails.
      val slot = (index xor salt xor 0x47e5) and 0xffff
      // Each slot is decoded at most once, and later calls return the cached string.
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the entry's first character selects an offset from a 256-way table.
        // Value 255 falls to the else branch.
        val offset = when (chars[0].code and 0xff) {
          0 -> 57
          1 -> 193
          2 -> 157
          3 -> 72
          4 -> 33
          5 -> 98
          6 -> 102
          7 -> 255
          8 -> 62
          9 -> 175
          10 -> 0
          11 -> 71
          12 -> 22
          13 -> 104
          14 -> 83
          15 -> 3
          16 -> 252
          17 -> 37
          18 -> 149
          19 -> 115
          20 -> 129
          21 -> 54
          22 -> 69
          23 -> 15
          24 -> 134
          25 -> 225
          26 -> 13
          27 -> 155
          28 -> 161
          29 -> 7
          30 -> 9
          31 -> 111
          32 -> 154
          33 -> 144
          34 -> 230
          35 -> 43
          36 -> 156
          37 -> 250
          38 -> 169
          39 -> 190
          40 -> 26
          41 -> 182
          42 -> 249
          43 -> 55
          44 -> 139
          45 -> 151
          46 -> 164
          47 -> 133
          48 -> 96
          49 -> 187
          50 -> 227
          51 -> 27
          52 -> 120
          53 -> 162
          54 -> 45
          55 -> 58
          56 -> 254
          57 -> 166
          58 -> 150
          59 -> 216
          60 -> 220
          61 -> 59
          62 -> 18
          63 -> 189
          64 -> 87
          65 -> 192
          66 -> 11
          67 -> 211
          68 -> 186
          69 -> 119
          70 -> 25
          71 -> 217
          72 -> 138
          73 -> 236
          74 -> 116
          75 -> 105
          76 -> 224
          77 -> 147
          78 -> 213
          79 -> 40
          80 -> 132
          81 -> 84
          82 -> 206
          83 -> 65
          84 -> 221
          85 -> 122
          86 -> 10
          87 -> 239
          88 -> 179
          89 -> 214
          90 -> 78
          91 -> 117
          92 -> 77
          93 -> 63
          94 -> 183
          95 -> 153
          96 -> 202
          97 -> 172
          98 -> 136
          99 -> 67
          100 -> 248
          101 -> 29
          102 -> 196
          103 -> 19
          104 -> 219
          105 -> 199
          106 -> 170
          107 -> 39
          108 -> 64
          109 -> 35
          110 -> 113
          111 -> 160
          112 -> 92
          113 -> 34
          114 -> 36
          115 -> 137
          116 -> 126
          117 -> 53
          118 -> 23
          119 -> 228
          120 -> 1
          121 -> 146
          122 -> 52
          123 -> 148
          124 -> 223
          125 -> 114
          126 -> 89
          127 -> 180
          128 -> 74
          129 -> 24
          130 -> 99
          131 -> 110
          132 -> 222
          133 -> 145
          134 -> 232
          135 -> 240
          136 -> 49
          137 -> 246
          138 -> 106
          139 -> 47
          140 -> 244
          141 -> 30
          142 -> 51
          143 -> 128
          144 -> 184
          145 -> 103
          146 -> 79
          147 -> 6
          148 -> 66
          149 -> 86
          150 -> 141
          151 -> 76
          152 -> 163
          153 -> 60
          154 -> 61
          155 -> 205
          156 -> 171
          157 -> 107
          158 -> 5
          159 -> 124
          160 -> 131
          161 -> 204
          162 -> 209
          163 -> 85
          164 -> 70
          165 -> 112
          166 -> 237
          167 -> 4
          168 -> 130
          169 -> 241
          170 -> 210
          171 -> 38
          172 -> 176
          173 -> 181
          174 -> 109
          175 -> 140
          176 -> 168
          177 -> 121
          178 -> 235
          179 -> 8
          180 -> 31
          181 -> 118
          182 -> 159
          183 -> 178
          184 -> 208
          185 -> 50
          186 -> 17
          187 -> 56
          188 -> 253
          189 -> 21
          190 -> 215
          191 -> 173
          192 -> 158
          193 -> 194
          194 -> 68
          195 -> 81
          196 -> 191
          197 -> 195
          198 -> 143
          199 -> 243
          200 -> 229
          201 -> 142
          202 -> 200
          203 -> 125
          204 -> 42
          205 -> 88
          206 -> 97
          207 -> 93
          208 -> 94
          209 -> 245
          210 -> 152
          211 -> 16
          212 -> 123
          213 -> 127
          214 -> 90
          215 -> 177
          216 -> 231
          217 -> 201
          218 -> 197
          219 -> 20
          220 -> 28
          221 -> 247
          222 -> 242
          223 -> 185
          224 -> 165
          225 -> 135
          226 -> 167
          227 -> 41
          228 -> 218
          229 -> 48
          230 -> 82
          231 -> 108
          232 -> 75
          233 -> 233
          234 -> 234
          235 -> 203
          236 -> 198
          237 -> 80
          238 -> 2
          239 -> 46
          240 -> 188
          241 -> 212
          242 -> 95
          243 -> 207
          244 -> 44
          245 -> 73
          246 -> 238
          247 -> 12
          248 -> 226
          249 -> 32
          250 -> 14
          251 -> 251
          252 -> 174
          253 -> 100
          254 -> 101
          else -> 91
        }
        // The even-position key is taken from the low byte of seed xor salt and the odd-position
        // key from the next byte, each minus the offset and wrapped into 0..255. For example, a
        // low byte of 10 with offset 20 gives -10, then 246.
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Characters alternate between the two keys. After each character, its key is rotated
        // right by 3 within 8 bits and XORed with the decoded character, so decoding must run
        // front to back.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  /**
   * The isolated connector is created once, on the first specified-key connection, and then
   * reused. It is given IDE ask-pass support and a supplier for the directory of the bundled agent
   * binaries.
   */
  private val getIsolatedAgentConnector by lazy {
    return@lazy IsolatedSshAgentConnector.createConnector(IsolatedSshAgentConnector.createIdeaAskPassSupport()) {
      MsysSshAgentBinariesLocator.msysSshAgentDirectory.toFile()
    }
  }

  // re-creates the connection on each call
  private val sshAgentConnection : SshAgentConnection?
    get() {
      // The factory result is a pair: the first element is wrapped as the agent proxy, and the
      // second is only traced.
      val agentConnector = SshConnectionService.getInstance().agentProxyConnectorFactory.get()
      if (agentConnector != null) {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-425447429, 425429014, -425433057) + agentConnector.second)
        }

        return SshAgentConnectionOverProxy(AgentProxy(agentConnector.first))
      }

      if (logger.isDebugEnabled) {
        logger.debug(decryptString(-425447432, -425437602, -425433057), null)
      }

      // With no agent connector available, the user is informed and null is returned. Callers then
      // answer the request with an empty or failed result.
      notify(PlatformFrontendSplitBundle.message(decryptString(-425447431, -425447905, -425433057)), NotificationType.INFORMATION)
      return null
    }

  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    // The scheduler is bound to the session lifetime. Both handlers therefore run off the UI
    // thread, which is why showing the dialog later needs invokeAndWait.
    val backgroundScheduler = createBackgroundScheduler(lifetime, javaClass.name)
    val sshRequestModel = session.protocol.sshAgentProxyModel
    initCallbacks(sshRequestModel, backgroundScheduler)

    var settings = SshAgentForwardingSettings.getInstance()

    // The current setting is pushed once here, and the subscription below propagates later
    // changes. The connection is tied to a disposable nested in the lifetime, so the subscription
    // ends with the session.
    sshRequestModel.enabled.set(settings.forwardingEnabled)

    // listen to changes of the forwarding setting
    application.messageBus
      .connect(lifetime.createNestedDisposable())
      .subscribe(SshAgentForwardingSettingsListener.TOPIC, SshAgentForwardingSettingsListener { enabled ->
        sshRequestModel.enabled.set(enabled)
      })
  }

  private fun initCallbacks(sshRequestModel: SshAgentProxyModel, backgroundScheduler: IScheduler) {
    // Handles identity listing. Whether the connection is missing or the agent call throws, the
    // remote side always receives a completed task holding an empty list.
    sshRequestModel.requestIdentities.set(null, backgroundScheduler) { _, req ->
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(566347054, -566357923, 566330070))
      }

      // A null connection (forwarding off, dialog declined, or connection setup failed) skips the
      // let block and falls through to the empty result below.
      configureConnectionWithUserNotification(decryptString(566347053, 566348243, 566330070), req.requesterProcess)?.let { connection ->
        try {
          return@set RdTask.fromResult(connection.requestIdentities(req))
        }
        catch (e: Throwable) {
          notify(PlatformFrontendSplitBundle.message(decryptString(566347052, 566359656, 566330070), e.message ?: decryptString(566347041, 566346406, 566330070)),
                 NotificationType.WARNING)
          logger.warn(decryptString(566347027, 566357371, 566330070), e)

          // return empty list in case of errors
          return@set RdTask.fromResult(emptyList())
        }
      }

      RdTask.fromResult(emptyList())
    }

    // Handles signing. An exception is reported and then falls through, so both a missing
    // connection and a failed signature yield FailureSignRequestResult.
    sshRequestModel.signRequest.set(null, backgroundScheduler) { _, signRequest ->
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(-1290780445, -1290776582, -1290795227) + signRequest)
      }

      configureConnectionWithUserNotification(decryptString(-1290780444, -1290784964, -1290795227), signRequest.requesterProcess)?.let { connection ->
        try {
          val result = connection.sign(signRequest)
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-1290780443, -1290790227, -1290795227))
          }
          return@set RdTask.fromResult(result)
        }
        catch (e: Throwable) {
          notify(PlatformFrontendSplitBundle.message(decryptString(-1290780442, 1290778582, -1290795227), e.message ?: decryptString(-1290780462, -1290778795, -1290795227)), NotificationType.WARNING)
          logger.warn(decryptString(-1290780441, 1290764876, -1290795227), e)
        }
      }
      // return failed sign result in case of an exception
      return@set RdTask.fromResult(FailureSignRequestResult())
    }
  }

  /**
   * Connections are not cached here. Every request gets a fresh connection from
   * createConnectionFromParams, either from stored valid parameters or from the dialog's answer.
   */
  private fun configureConnectionWithUserNotification(operationComment: String,
                                                      requesterProcess: SshRequesterProcessInfo): SshAgentConnection? {
    val settings = SshAgentForwardingSettings.getInstance()
    // With forwarding turned off, no dialog is shown and the request is refused outright.
    if (!settings.forwardingEnabled) {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(1148349004, 1148344571, 1148333486))
      }

      return null
    }

    val projectId = CodeWithMeSession.getInstance().getProjectIdInCurrentSession()
    // A missing project id is only traced; the request still proceeds.
    if(projectId == null) {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(1148348995, 1148324027, 1148333486))
      }
    }

    var userAgreedDialog = false
    // Without a saved state a fresh one is used. The dialog mutates this object only when the user
    // confirms, and it is then persisted as the last state.
    val nestedDialogState = settings.lastDialogAuthState ?: AuthDialogState()

    val currentConnectionParams = settings.connectionParams

    // Valid stored parameters bypass the dialog completely.
    if (currentConnectionParams != null && isConnectionParametersValid(currentConnectionParams)) {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(1148348994, 1148325601, 1148333486) + currentConnectionParams)
      }

      return createConnectionFromParams(currentConnectionParams)
    }

    if (logger.isTraceEnabled) {
      logger.trace(decryptString(1148348993, -1148351807, 1148333486))
    }

    // Blocks the calling background thread until the modal dialog closes. The result leaves the
    // lambda through the captured userAgreedDialog flag.
    application.invokeAndWait {
      // show an SSH agent auth dialog
      val dialog = SshAuthRequestDialog(coroutineScope, nestedDialogState, requesterProcess)
      val isOk = dialog.show() == DialogWrapper.OK_EXIT_CODE
      userAgreedDialog = isOk
      if (isOk) {
        dialog.applyChangesToState()
      }
    }

    if (userAgreedDialog) {
      //Save dialog state
      settings.lastDialogAuthState = nestedDialogState

      // Session access stores the chosen parameters as the session parameters, while
      // single-request access only traces. In both cases the connection below is built from the
      // dialog's parameters.
      when (nestedDialogState.accessType) {
        ProvideAccessType.AllowForSession -> settings.currentSessionParams = nestedDialogState.connectionParams
        ProvideAccessType.AllowForThisRequest -> {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(1148348999, -1148335688, 1148333486))
          }
        }
      }
    }
    else {
      if (logger.isDebugEnabled) {
        logger.debug("$operationComment${decryptString(1148348992, -1148322793, 1148333486)}", null)
      }

      // Declining the dialog refuses this request. Nothing is saved, so a later request asks
      // again.
      return null
    }

    //create connection from current dialog parameters:
    return createConnectionFromParams(nestedDialogState.connectionParams)
  }

  /**
   * The returns inside getOrElse exit the whole function with null after warning and notifying, so
   * callers never see an exception from here.
   */
  private fun createConnectionFromParams(connectionParams: ConnectionParams): SshAgentConnection? = when (connectionParams.forwardingType) {
    ForwardingType.LocalAgent -> {
      runCatching {
        // The getter may itself return null, with its own notification, when no local agent
        // connector exists.
        sshAgentConnection
      }.getOrElse {
        logger.warn(decryptString(1482966716, -1482979189, 1482948948), it)
        notify(PlatformFrontendSplitBundle.message(decryptString(1482966719, -1482958711, 1482948948), it.message ?: decryptString(1482966718, 1482978199, 1482948948)), NotificationType.INFORMATION)
        return null
      }
    }
    ForwardingType.SpecifiedKey -> {
      runCatching {
        val isolatedConnector = getIsolatedAgentConnector
        // Clearing before adding means the agent offers only the one key at resolvedKeyPath, even
        // though the connector instance is shared across calls.
        isolatedConnector.clearKeys()
        isolatedConnector.addSshKey(File(connectionParams.resolvedKeyPath))
        SshAgentConnectionOverProxy(AgentProxy(isolatedConnector))
      }.getOrElse {
        logger.warn(decryptString(1482966689, 1482950085, 1482948948),it)
        notify(PlatformFrontendSplitBundle.message(decryptString(1482966688, 1482974969, 1482948948), it.message ?: decryptString(1482966691, 1482965284, 1482948948)), NotificationType.INFORMATION)
        return null
      }
    }
  }

  /**
   * Every notification uses the same group id and title from the string table. Passing null shows
   * it without a project.
   */
  private fun notify(message: @NlsContexts.NotificationContent String, notificationType: NotificationType) {
    val notification = Notification(decryptString(742533777, -742548347, 742550887), PlatformFrontendSplitBundle.message(decryptString(742533782, -742543482, 742550887)),
                                    message, notificationType)
    notification.notify(null)
  }

  /**
   * Local-agent parameters always pass. For a specified key, the explicit file path is used when
   * it is non-blank (nullize(true) turns blank into null); otherwise the autodetected path is
   * used. The check fails when neither yields a path or when the file does not exist.
   */
  private fun isConnectionParametersValid(connectionParams: ConnectionParams): Boolean {
    if (logger.isTraceEnabled) {
      logger.trace(decryptString(-1755574135, 1755551532, -1755555975) + connectionParams)
    }

    if (connectionParams.forwardingType == ForwardingType.SpecifiedKey) {
      val key = connectionParams.filePath.nullize(true)
                ?: connectionParams.autodetectedKeyPath
      if (key.isNullOrBlank()) {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1755574134, 1755573740, -1755555975) + connectionParams)
        }

        return false
      }
      else if (Path.of(key).notExists()) {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1755574140, -1755554269, -1755555975) + key)
        }
        return false
      }
    }

    if (logger.isTraceEnabled) {
      logger.trace(decryptString(-1755574139, 1755563205, -1755555975))
    }

    return true
  }
}
