/*
 * Manages a client's connection to a remote host session, sets up the protocol, runs the handshake
 * and binds the session to the result. connect() builds the protocol on a transport lifetime,
 * handshakes, binds the session and waits for its state, then calls onConnected. Each new
 * transport lifetime comes from connectionLifetimes, so each connect() runs on a fresh lifetime.
 * observeConnectionInfo reconnects for every settings value it collects, and monitorConnection
 * times one reconnect and reports it. Log and error texts come from a packed string table in the
 * companion, decoded on first use and then cached.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.client.SessionStopped
import com.jetbrains.rd.platform.codeWithMe.client.handshake.HandshakeAccepted
import com.jetbrains.rd.platform.codeWithMe.client.handshake.HandshakeRejected
import com.jetbrains.rd.platform.codeWithMe.client.handshake.HandshakeService
import com.jetbrains.rd.platform.codeWithMe.client.protocol.wire.ProtocolConnector
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.threading.coroutines.nextValue
import com.jetbrains.thinclient.connection.errors.RemoteProxyBase
import com.jetbrains.thinclient.diagnostics.ProtocolPingTracker
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Duration
import kotlin.time.TimeSource

internal class ClientConnection private constructor(val host: ClientConnection2) {

    companion object {
        // Per-position masks applied while unpacking the string table
        private val UNPACK_MASKS = intArrayOf(14, 77, 124, 40, 112, 41, 9)

        // Key offsets indexed by the first character of a packed entry
        private val KEY_OFFSETS = intArrayOf(
            19, 165, 240, 219, 101, 217, 60, 55, 74, 216,
            239, 153, 25, 69, 80, 196, 38, 109, 213, 137,
            236, 105, 174, 108, 249, 13, 10, 73, 88, 243,
            155, 185, 26, 205, 161, 172, 123, 4, 57, 233,
            231, 36, 253, 48, 202, 87, 91, 18, 211, 138,
            197, 163, 72, 125, 136, 49, 85, 187, 58, 39,
            226, 206, 34, 29, 247, 218, 222, 179, 59, 193,
            76, 142, 112, 194, 15, 145, 157, 62, 89, 21,
            84, 82, 63, 71, 106, 94, 96, 251, 143, 135,
            115, 188, 198, 168, 35, 120, 150, 140, 149, 246,
            20, 224, 2, 97, 0, 223, 66, 183, 201, 134,
            119, 237, 184, 160, 195, 6, 208, 176, 173, 152,
            221, 100, 114, 147, 182, 118, 156, 158, 37, 151,
            132, 227, 234, 32, 90, 121, 111, 44, 67, 232,
            3, 207, 141, 238, 42, 117, 52, 178, 110, 95,
            154, 104, 190, 235, 199, 209, 130, 170, 126, 24,
            54, 103, 255, 5, 162, 81, 200, 68, 144, 116,
            16, 17, 27, 192, 12, 7, 83, 191, 50, 167,
            171, 11, 159, 175, 252, 56, 148, 46, 47, 107,
            75, 242, 92, 220, 164, 53, 40, 169, 210, 61,
            31, 79, 128, 127, 229, 65, 99, 8, 23, 250,
            180, 113, 78, 131, 124, 177, 146, 189, 33, 102,
            98, 45, 77, 129, 22, 9, 245, 228, 28, 139,
            254, 64, 225, 1, 41, 212, 204, 203, 230, 122,
            166, 215, 43, 248, 241, 86, 30, 244, 133, 14,
            70, 93, 186, 51, 181, 214
        )

        /**
         * Raw table entries filled once by init, in unpack order; decodeString reads them by
         * index.
         */
        private val encodedStrings: Array<String?>
        /**
         * Cache of decoded entries, same size and indexing as encodedStrings; a non-null slot is
         * never decoded again.
         */
        private val decodedStrings = arrayOfNulls<String>(14)
        private val logger: Logger

        init {
            val strings = arrayOfNulls<String>(14)
            var count = 0
            // Each segment: packed data, length of its first entry, xor key
            for ((data, firstLength, key) in listOf(Triple("", 39, 16), Triple("", 5, 39))) {
                // Starting at -1 with the increment first means the first entry is read from
                // offset 0. After each entry, index points at a character whose code gives the
                // next entry's length, and the next increment skips that character.
                var index = -1
                var length = firstLength
                while (true) {
                    index++
                    val chars = data.substring(index, index + length).toCharArray()
                    for (j in chars.indices) {
                        // Each character is XORed with the segment key combined with a mask chosen
                        // by position mod 7, so the mask sequence repeats every seven characters.
                        chars[j] = (chars[j].code xor (key xor UNPACK_MASKS[j % 7])).toChar()
                    }
                    strings[count++] = String(chars).intern()
                    index += length
                    if (index >= data.length) break
                    length = data[index].code
                }
            }
            encodedStrings = strings
            logger = Logger.getInstance(Companion::class.java)
        }

        // Lazily decodes an entry of the packed string table
        private fun decodeString(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits of id xor key xor 0xb6a are used. The result must fall inside
            // the 14-slot tables or the lookup throws.
            val index = (id xor key xor 0xb6a) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The first stored character, cut to its low byte, picks the offset that is
                // subtracted from both starting keys.
                val offset = KEY_OFFSETS[chars[0].code and 0xff]
                val mixed = seed xor key
                // Even positions start from the low byte of seed xor key minus the offset, wrapped
                // into 0..255. For example, a low byte of 10 with an offset of 19 gives -9, which
                // becomes 247.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Odd positions start from the second byte of seed xor key, with the same
                // subtraction and wrap.
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // After each decoded character the key is rotated right by 3 within 8 bits
                        // (0x01 becomes 0x20) and XORed with that character. Each position
                        // therefore depends on all earlier output at the same parity, and entries
                        // must be decoded from start to end.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

    /**
     * These getters use !!, so reading them while the host still has a null value throws instead
     * of returning null.
     */
    val sessionInfo: com.jetbrains.rd.platform.codeWithMe.b.k get() = host.sessionInfo!!
    val productInfo: com.jetbrains.rd.platform.codeWithMe.b.B get() = host.productInfo!!
    val protocol: com.jetbrains.rd.framework.IProtocol get() = host.protocol!!
    val certificate: java.security.cert.X509Certificate? get() = host.certificate

    /**
     * Each next() ends the previous transport lifetime before starting a new one. All of them are
     * children of host.lifetime, so ending the host ends any live connection.
     */
    private val connectionLifetimes = SequentialLifetimes(host.lifetime)
    private val session = host.session
    /**
     * The display name and client id are read once at construction; later changes on the session
     * are not seen here.
     */
    private val hostName = host.session.displayName
    private val clientId = host.session.clientId
    private val transportName = host.connectionParameters.transportName

    /**
     * Writes through the companion logger, not the receiver. It puts a decoded prefix, the host
     * name and a decoded separator before the message.
     */
    private fun Logger.logMessage(message: String, cause: Throwable? = null) {
        val stringKey = 60966850624147L.toInt()
        logger.info(decodeString(-210144775, -210169981, stringKey) + hostName +
            decodeString(-210144776, 210158991, stringKey) + message, cause)
    }

    private suspend fun connect(transportLifetime: Lifetime, connectionSettings: ConnectionSettings) {
        val stringKey = 131214172824709L.toInt()
        // The connector and the connection share transportLifetime, so ending that lifetime tears
        // down both.
        val connector = ProtocolConnector(transportLifetime)
        val clientProtocol = ConnectionFactory.connect(transportLifetime, connectionSettings, null)
        connector.register(clientProtocol.components)
        logger.logMessage(decodeString(-1373032467, 1373041256, stringKey))
        // Suspends until the connector, fed the registered components, yields a protocol.
        val protocol = connector.awaitProtocol(transportLifetime)
        logger.info(decodeString(-1373032468, 1373040983, stringKey) + hostName +
            decodeString(-1373032469, 1373022762, stringKey) + protocol.name)

        val handshakeResult = HandshakeService.handshake(clientId,
            ClientEndpoint.connect().clientType,
            protocol)

        // A rejected handshake throws. A null result closes the protocol connection first and then
        // throws, so only an accepted handshake reaches onConnected.
        when (handshakeResult) {
            is HandshakeRejected ->
                throw RemoteProxyBase(session.name + decodeString(-1373032470, 1373039430, stringKey))

            is HandshakeAccepted -> {
                logger.info(session.displayName + decodeString(-1373032471, -1373024389, stringKey) + clientId.value)
                logger.logMessage(decodeString(-1373032473, 1373022180, stringKey) + protocol.name)
                // The session is bound to the protocol before waiting on its state.
                session.bind(protocol)

                logger.logMessage(decodeString(-1373032474, -1373032001, stringKey))
                // Suspends until the session state reports a value other than SessionStopped.
                session.state.nextValue {
                    it != SessionStopped
                }
            }

            null -> {
                protocol.connection.close()
                throw RemoteProxyBase(session.name + decodeString(-1373032472, -1373018541, stringKey))
            }
        }

        session.onConnected()
    }

    /**
     * The return type is Nothing because collecting a StateFlow does not complete on its own.
     * Values are handled one at a time, so a newer setting is only used after the current
     * connect() returns.
     */
    private suspend fun observeConnectionInfo(connectionInfoFlow: StateFlow<ConnectionSettings>): Nothing {
        coroutineScope {
            // Each emission gets a new lifetime, which ends the transport built for the previous
            // setting.
            connectionInfoFlow.collect { connectionSettings ->
                connect(connectionLifetimes.next(), connectionSettings)
            }
        }
    }

    /**
     * Takes the current settings once and reconnects with them, timing the attempt on a monotonic
     * clock.
     */
    private suspend fun monitorConnection(
        connectionInfoFlow: StateFlow<ConnectionSettings>,
        pingTracker: ProtocolPingTracker) {
        coroutineScope {
            val reconnectionStart = TimeSource.Monotonic.markNow()
            connect(connectionLifetimes.next(), connectionInfoFlow.value)
            // Reached only if connect() returns normally; a thrown handshake failure skips the
            // report.
            reportReconnection(reconnectionStart.elapsedNow())
        }
    }

    /**
     * Reports the reconnect as successful, with the host's current direct and UI-thread ping
     * values cut to Int and the duration in whole milliseconds.
     */
    private fun reportReconnection(reconnectionDuration: Duration) {
        val pingTracker = host.pingTracker
        CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onReconnectionSucceeded(
            host.connectionParameters.connectionType,
            true,
            transportName,
            pingTracker.pingDirect.value.toInt(),
            pingTracker.pingUiThread.value.toInt(),
            reconnectionDuration.inWholeMilliseconds
        )
    }
}
