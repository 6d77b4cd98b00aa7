/*
 * Sends HTTP and HTTPS requests, reads the response text and hands it to a parser or a verifier.
 * The static initializer reads a timeout and builds an SSLContext, with an optional client
 * keystore and CustomTrustManager. A setup failure is kept in initError and thrown from the first
 * HTTPS request. Public entry points go through fetchText or fetchLines, then openWithFallback,
 * connect and doRequest, each of which may retry with a different socket factory or proxy choice.
 * Each long key argument is XORed with a constant at every step and split or truncated to select
 * and unmask entries of a string table that decodeString fills lazily.
 */
package com.jetbrains.ls.http;

import com.common.runtime.support.reflect.ReflectionHelper;
import com.jetbrains.ls.requests.AbstractRequest;
import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.HubAuthTokenResponse;
import com.jetbrains.ls.responses.ObtainUserIdResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClient {
    /**
     * Connect and read timeout in milliseconds, applied to every connection in doRequest; set once
     * from a system property, falling back to 30000 when the property is absent or unparsable.
     */
    private static final int timeout;
    /**
     * Stays null if the initializer failed; doRequest checks initError before it installs this
     * factory, so a null factory is never set on a connection.
     */
    private static SSLSocketFactory socketFactory;
    /**
     * Kept alongside socketFactory; nothing in this class reads it after initialization.
     */
    private static SSLContext sslContext;
    /**
     * Holds the GeneralSecurityException or IOException caught while building the SSL context;
     * null when setup succeeded.
     */
    private static Throwable initError;
    /**
     * Masked table filled once by the static block; decodeString reads an entry by index and
     * unmasks it with its own salt and key.
     */
    private static final String[] entries;
    /**
     * Cache parallel to entries: slot i holds the decoded form of entries[i] once decodeString has
     * run for that index.
     */
    private static final String[] strings;

    static {
        // Only the low 32 bits of this value are used, through the (int) casts passed to
        // decodeString and ReflectionHelper.lookup.
        long key = 91574163480662L;
        // Unpacks the length-prefixed, masked string table.
        String[] decoded = new String[39];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk's length comes from here; each later length is the char that sits just
        // before its chunk, because offset stops on that char and is incremented past it at the
        // top of the loop.
        char chunkLength = '\u0014';
        int offset = -1;
        int mask = 13;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int salt;
                // The salt repeats every 7 positions within a chunk and is XORed with the block
                // mask, so the same XOR both masks and unmasks each char.
                switch (pos % 7) {
                    case 0: salt = 7; break;
                    case 1: salt = 91; break;
                    case 2: salt = 126; break;
                    case 3: salt = 73; break;
                    case 4: salt = 110; break;
                    case 5: salt = 115; break;
                    default: salt = 4; break;
                }
                chars[pos] = (char) (chars[pos] ^ (mask ^ salt));
                pos++;
            } while (pos < chars.length);
            // Entries fill the array in order across both blocks, so the two blocks together must
            // yield at most 39 chunks or this store overflows the array.
            decoded[count++] = new String(chars).intern();
            // When a chunk ends exactly at the end of the packed data, the current block is
            // finished; otherwise the next length char is read and the loop skips over it.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Two blocks are processed in turn: after the first, the state is reset with a new
            // packed source, a first length of 22 and mask 79; after the second, the loop ends.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0016';
            offset = -1;
            mask = 79;
        }
        entries = decoded;
        // Every slot starts as null, which decodeString treats as not yet decoded.
        strings = new String[39];

        int configuredTimeout;
        try {
            // Any Throwable from reading or parsing the property (for example
            // NumberFormatException on "abc") falls back to 30000, so class loading does not fail
            // over a bad setting.
            configuredTimeout = Integer.parseInt(System.getProperty(decodeString(-1165736580 + -(char) -31110, 1165736580 + 22365, (int) key), String.valueOf(30000)));
        } catch (Throwable e) {
            configuredTimeout = 30000;
        }
        timeout = configuredTimeout;

        try {
            // Every failure in this block that is a GeneralSecurityException or IOException is
            // stored in initError instead of escaping the initializer.
            SSLContext context = SSLContext.getInstance(decodeString(-1165736580 + -(char) -31109, 1165736580 + 28946, (int) key));
            KeyManager[] keyManagers = null;
            // Two property pairs are checked in order; the password property is read from the same
            // pair as the path that was found, and an absent password becomes an empty char array.
            String keyStorePath = System.getProperty(decodeString(-1165736580 + -(char) -31108, 1165736580 + (char) -15529, (int) key));
            String keyStorePassword;
            if (keyStorePath != null) {
                keyStorePassword = System.getProperty(decodeString(-1165736580 + -(char) -31115, -1165736580 - 22470, (int) key), "");
            } else {
                keyStorePath = System.getProperty(decodeString(-1165736580 + -(char) -31114, -1165736580 + -(char) -26388, (int) key));
                keyStorePassword = System.getProperty(decodeString(-1165736580 + -(char) -31113, 1165736580 + (char) -19326, (int) key), "");
            }
            // Without a keystore path, keyManagers stays null and only the trust manager is
            // customised.
            if (keyStorePath != null) {
                // A static no-argument method supplies a value that is passed to a second static
                // method; the second result is cast to KeyStore and then loaded from the file.
                Object[] typeArgs = ReflectionHelper.noArgs();
                Method typeGetter = ReflectionHelper.lookup(2365835011511116344L, key);
                Object keyStoreType = invokeHidden(typeGetter, null, typeArgs);
                Object[] storeArgs = ReflectionHelper.args(keyStoreType);
                Method storeFactory = ReflectionHelper.lookup(2366077899134843409L, key);
                KeyStore keyStore = (KeyStore) invokeHidden(storeFactory, null, storeArgs);
                // The try-with-resources closes the file even when loading throws; a missing file
                // raises FileNotFoundException, an IOException that lands in initError.
                try (InputStream stream = new BufferedInputStream(new FileInputStream(keyStorePath))) {
                    Object[] loadArgs = ReflectionHelper.args(stream, keyStorePassword.toCharArray());
                    Method loader = ReflectionHelper.lookup(2365971164981098141L, key);
                    invokeHidden(loader, keyStore, loadArgs);
                }
                // The same password unlocks both the store and its keys; a mismatch raises
                // UnrecoverableKeyException, a GeneralSecurityException, which is caught below.
                KeyManagerFactory managerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managerFactory.init(keyStore, keyStorePassword.toCharArray());
                keyManagers = managerFactory.getKeyManagers();
            }
            // Passing null as the SecureRandom lets the context use its default source of
            // randomness.
            context.init(keyManagers, new TrustManager[]{new CustomTrustManager()}, null);
            socketFactory = context.getSocketFactory();
            sslContext = context;
        } catch (GeneralSecurityException | IOException e) {
            initError = e;
        }
    }

    /**
     * Copies the whole reader into a string in 1024-char chunks and closes it afterwards; an empty
     * stream yields an empty string.
     */
    private static @NotNull String readAll(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        // The reader is closed by this try-with-resources even if a read throws, so callers must
        // not reuse it.
        try (reader) {
            int read = reader.read(buf);
            while (read >= 0) {
                sb.append(buf, 0, read);
                read = reader.read(buf);
            }
        }
        return sb.toString();
    }

    /**
     * Fetches a body and requires HTTP 200; any other status becomes an IOException whose message
     * ends with the text doRequest returned for it, which is the reason phrase.
     */
    private static String fetchText(char keyHigh, short keyMid, URL url, Map<String, String> headers, boolean useProxy, int keyLow) throws IOException {
        // Rebuilds a 64-bit key from three parts: keyHigh fills bits 48 to 63, keyMid bits 32 to
        // 47 and keyLow bits 0 to 31. The shifts discard sign extension; for example keyHigh
        // 0x0001, keyMid (short)0xFFFF and keyLow -1 give 0x0001FFFFFFFFFFFF.
        long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
        HttpResponse response = openWithFallback(key ^ 0x50fb1dcc65acL, url, headers, useProxy);
        String responseText = readAll((BufferedReader) response.second);
        // response.second is a BufferedReader in every HttpResponse built by doRequest, which
        // makes this cast hold.
        if (((Integer) response.first).intValue() != 200) {
            throw new IOException(decodeString(967296600 - 10883, 967296600 - 7329, (int) key) + responseText);
        }
        return responseText;
    }

    /**
     * Returns the body on HTTP 200 and throws an IOException otherwise; the parser returns that
     * exception as a value so it can be thrown here with its checked type.
     */
    public static String fetchString(long key, URL url) throws IOException {
        long parserKey = key ^ 0x27aeb32d3335L;
        // An empty map means doRequest adds no extra headers and writes no body.
        Object result = fetchWithParser(parserKey, url, Collections.emptyMap(), (code, body) -> {
            if (code == 200) {
                return body;
            }
            // Error messages are decoded with a fixed literal key rather than the caller's key, so
            // they do not depend on the key argument.
            StringBuilder sb = new StringBuilder();
            sb.append(decodeString(-1733662890 - -12936, 1733662890 - 22964, (int) 97944167843508L)).append(code);
            // The body text is appended only when it is non-empty; for example, status 503 with an
            // empty reason phrase yields just the prefix followed by 503.
            if (body != null && !body.isEmpty()) {
                sb.append(decodeString(-1733662890 - -12939, -1733662890 - -10637, (int) 97944167843508L)).append(body);
            }
            return new IOException(sb.toString());
        });
        // The parser returns either a String or an IOException, so these two branches cover every
        // result it produces.
        if (result instanceof IOException) {
            throw (IOException) result;
        }
        return (String) result;
    }

    /**
     * Always passes useProxy as true, which lets isRetryableFailure report more failures as
     * retryable and is passed on to TlsSocketFactory.
     */
    public static Object fetchWithParser(long key, URL url, Map<String, String> headers, ResponseParser parser) throws IOException {
        return fetchLines(key ^ 0x2f66b8401d6L, url, headers, true, parser);
    }

    /**
     * Reads the response line by line and passes the status code and the joined text to the
     * parser; the parser's result is returned unchanged.
     */
    private static Object fetchLines(long key, URL url, Map<String, String> headers, boolean useProxy, ResponseParser parser) throws IOException {
        HttpResponse response = openWithFallback(key ^ 0x487c3cdbbe09L, url, headers, useProxy);
        BufferedReader reader = (BufferedReader) response.second;
        // Lines are joined with "\n" and no trailing newline, so "\r\n" endings come out as "\n"
        // and a body of "a\r\nb\r\n" becomes "a\nb".
        StringBuilder sb = new StringBuilder();
        try {
            String line = reader.readLine();
            while (line != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
                line = reader.readLine();
            }
        }
        catch (Throwable throwable) {
            // Closes the reader on failure as well, then rethrows the original throwable
            // unchanged.
            reader.close();
            throw throwable;
        }
        reader.close();
        // For non-200 statuses the body is the reason phrase, not the server's response text,
        // because doRequest does not read the error stream.
        return parser.parse((Integer) response.first, sb.toString());
    }

    /**
     * Tries once with the plain socket factory and, only if isRetryableFailure agrees, once more
     * with forceP0 set; the second attempt's exception replaces the first.
     */
    private static @NotNull HttpResponse openWithFallback(long key, URL url, Map<String, String> headers, boolean useProxy) throws IOException {
        long requestKey = key ^ 0x575e5d35f3f2L;
        try {
            // requestKey is used by both attempts, so the retry decodes the same table strings.
            return connect(url, false, headers, requestKey, useProxy);
        }
        catch (IOException primaryException) {
            if (isRetryableFailure(url, useProxy, primaryException)) {
                return connect(url, true, headers, requestKey, useProxy);
            }
            throw primaryException;
        }
    }

    /**
     * Splits the key into its 16-bit high, 16-bit middle and 32-bit low parts for doRequest, which
     * rebuilds the key with the same layout as fetchText.
     */
    private static @NotNull HttpResponse connect(URL url, boolean forceP0, Map<String, String> headers, long key, boolean useProxy) throws IOException {
        long requestKey = key ^ 0x7b1ed45d8ba3L;
        int keyHigh = (int) (requestKey >>> 48);
        int keyMid = (int) (requestKey << 16 >>> 48);
        int keyLow = (int) (requestKey << 32 >>> 32);
        Proxy proxy = null;
        try {
            try {
                // A resolver IOException leaves proxy null, so the first attempt uses
                // openConnection() and the platform's default proxy selection.
                proxy = ProxyResolver.resolve(url);
            }
            catch (IOException ignored) {
            }
            return doRequest((char) keyHigh, url, forceP0, (short) keyMid, keyLow, proxy, headers, useProxy);
        }
        catch (IOException ioe) {
            // Second attempt with the opposite proxy choice; the first failure is reported if it fails too.
            try {
                // The retry uses the other choice: after a resolved proxy or null it goes direct
                // through NO_PROXY, and after NO_PROXY it uses null, the default selection. With
                // openWithFallback this gives up to four doRequest calls for one fetch.
                Proxy effectiveProxy = proxy == Proxy.NO_PROXY ? null : Proxy.NO_PROXY;
                return doRequest((char) keyHigh, url, forceP0, (short) keyMid, keyLow, effectiveProxy, headers, useProxy);
            }
            catch (IOException retryError) {
                // retryError is dropped, so callers see the exception from the first proxy choice.
                throw ioe;
            }
        }
    }

    /**
     * Decides from a DNS lookup of the URL's host whether openWithFallback should retry with
     * forceP0.
     */
    private static boolean isRetryableFailure(URL url, boolean useProxy, Throwable throwable) {
        String host = url.getHost();
        // A URL without a host, such as a file: URL, is never retried.
        if (host == null || host.isEmpty()) {
            return false;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            // A host that resolves to several addresses is retried whatever useProxy is.
            if (addresses.length > 1) {
                return true;
            }
            // Without useProxy, a host with a single address is not retried.
            if (!useProxy || addresses.length != 1) {
                return false;
            }
            InetAddress address = addresses[0];
            // A single loopback or wildcard address is retried.
            if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
                return true;
            }
            // openWithFallback always passes an IOException here, so with useProxy and one address
            // this returns true.
            return throwable instanceof IOException;
        }
        catch (UnknownHostException e) {
            // An unresolvable host is retried only in proxy mode, where the proxy may still
            // resolve the name.
            return useProxy;
        }
        catch (Throwable e) {
            // Any other lookup failure, such as a SecurityException, is treated as not retryable.
            return false;
        }
    }

    /**
     * Opens one connection, sets timeouts and headers, writes an optional form body and returns
     * the status with a reader over the response. Non-200 statuses return a reader over the reason
     * phrase instead of the response stream.
     */
    private static @NotNull HttpResponse doRequest(char keyHigh, URL url, @Nullable boolean forceP0, short keyMid, int keyLow, @Nullable Proxy proxy, Map<String, String> headers, boolean useProxy) throws IOException {
        // Same three-part layout as fetchText; only the low 32 bits, through the (int) cast, reach
        // decodeString.
        long decodeKey = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
        URLConnection connection = proxy == null ? url.openConnection() : url.openConnection(proxy);
        // Only HTTPS connections need the SSL setup, so an initialization failure does not affect
        // plain HTTP requests.
        if (connection instanceof HttpsURLConnection) {
            Throwable error = initError;
            if (error != null) {
                // An IOException is thrown as it is; a GeneralSecurityException is wrapped so the
                // method's throws clause holds.
                if (error instanceof IOException) {
                    throw (IOException) error;
                }
                throw new IOException(error);
            }
            ((HttpsURLConnection) connection).setSSLSocketFactory(forceP0 ? new TlsSocketFactory(socketFactory, useProxy) : socketFactory);
        }
        // Both timeouts share the same value, so a stalled connect and a stalled read each wait up
        // to timeout milliseconds.
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(timeout);
        // This header and its value are set on every request before any caller-supplied header, so
        // a prefixed entry with the same name replaces it.
        connection.setRequestProperty(decodeString(-1392225540 + -(char) -13101, -1392225540 - 30718, (int) decodeKey), decodeString(-1392225540 + -(char) -13102, -1392225540 - 23113, (int) decodeKey));
        String agent = UserAgentProvider.get();
        // The agent header is skipped when the provider returns null, and the connection's default
        // agent is left in place.
        if (agent != null) {
            connection.setRequestProperty(decodeString(-1392225540 + -(char) -13103, 1392225540 + (char) -11950, (int) decodeKey), agent);
        }
        // Credentials embedded in the URL as user info are Base64-encoded as UTF-8 bytes and sent
        // in a header with a decoded prefix.
        String userInfo = url.getUserInfo();
        if (userInfo != null && userInfo.length() > 0) {
            String auth = new String(Base64Encoder.encode(userInfo.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            connection.setRequestProperty(decodeString(-1392225540 + -(char) -13104, -1392225540 + -(char) -15275, (int) decodeKey), decodeString(-1392225540 + -(char) -13105, 1392225540 + 27499, (int) decodeKey) + auth);
        }
        // An empty map skips both header and body handling, so the request stays a plain read.
        if (!headers.isEmpty()) {
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                // Prefixed entries become request headers, the rest form the request body.
                if (key.startsWith(decodeString(-1392225540 + -(char) -13106, 1392225540 + 27953, (int) decodeKey))) {
                    // The prefix is cut off by its decoded length, so the rest of the key is used
                    // as the header name exactly as given.
                    connection.setRequestProperty(key.substring(decodeString(-1392225540 + -(char) -13107, 1392225540 + (char) -28694, (int) decodeKey).length()), (String) entry.getValue());
                    continue;
                }
                if (postData.length() > 0) {
                    postData.append("");
                }
                // Only the value is URL-encoded as UTF-8; keys are written as they are, so they
                // must already be safe for a form body.
                postData.append(key).append("").append(URLEncoder.encode((String) entry.getValue(), StandardCharsets.UTF_8));
            }
            if (postData.length() > 0) {
                // HttpURLConnection turns a GET into a POST once output is enabled and written, so
                // any non-prefixed entry makes this a POST.
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(postData.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        // The status is read only for HTTP connections; for any other URLConnection type, 200 is
        // assumed and the stream is read directly.
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            int responseCode = http.getResponseCode();
            // For a non-200 response the response stream is not read; the reason phrase, or an
            // empty string when there is none, stands in as the body.
            if (responseCode != 200) {
                String error = http.getResponseMessage();
                return new HttpResponse<>(responseCode, new BufferedReader(new StringReader(error != null ? error : "")));
            }
        }
        InputStream in = connection.getInputStream();
        String encoding = connection.getContentEncoding();
        // The stream is wrapped for gzip only when the Content-Encoding header matches a decoded
        // name ignoring case; a missing header gives null and no wrapping.
        if (decodeString(-1392225540 + -(char) -13092, 1392225540 + 28042, (int) decodeKey).equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(in);
        }
        // InputStreamReader without a charset uses the platform default charset to decode the
        // body.
        return new HttpResponse<>(200, new BufferedReader(new InputStreamReader(in)));
    }

    /**
     * Builds a form with one fixed field plus pingValue and division, and posts it through
     * postAuthForm, which adds two more fixed fields.
     */
    public static HubAuthTokenResponse requestAuthToken(String serverUrl, long key, String pingValue, String division) throws IOException {
        long formKey = key ^ 0x14227fc9da4L;
        Map<String, String> params = new HashMap<>();
        // HashMap iteration order is not insertion order, so the order of fields in the body is
        // not fixed.
        params.put(decodeString(-33684990 - 26840, 33684990 + 10145, (int) key), decodeString(-33684990 - 26841, 33684990 + 17975, (int) key));
        params.put(decodeString(-33684990 - 26842, 33684990 + 18465, (int) key), pingValue);
        params.put(decodeString(-33684990 - 26835, -33684990 - 9264, (int) key), division);
        return postAuthForm(serverUrl, formKey, params);
    }

    /**
     * Same as requestAuthToken but with a4 and b4 as two additional form fields; formKey comes
     * from a different constant, so the decoded strings can differ.
     */
    public static HubAuthTokenResponse requestAuthTokenFull(String serverUrl, String pingValue, String division, long key, String a4, String b4) throws IOException {
        long formKey = key ^ 0x399f869a40c1L;
        Map<String, String> params = new HashMap<>();
        params.put(decodeString(1553703780 - 24345, 1553703780 - 29099, (int) key), decodeString(1553703780 - 24348, -1553703780 - -24688, (int) key));
        params.put(decodeString(1553703780 - 24347, 1553703780 - 10611, (int) key), pingValue);
        params.put(decodeString(1553703780 - 24334, -1553703780 - -(char) -24147, (int) key), division);
        params.put(decodeString(1553703780 - 24333, -1553703780 - -30227, (int) key), a4);
        params.put(decodeString(1553703780 - 24336, -1553703780 - -14591, (int) key), b4);
        return postAuthForm(serverUrl, formKey, params);
    }

    /**
     * Adds two fixed fields to params, so callers must pass a mutable map; both callers here pass
     * a fresh HashMap.
     */
    private static HubAuthTokenResponse postAuthForm(String url, long key, Map<String, String> params) throws IOException {
        long fetchKey = key ^ 0x6d05c2b144f7L;
        params.put(decodeString(-637524480 - -(char) -8556, -637393410 + -(char) -6959, (int) key), decodeString(-637524480 - -(char) -8557, -637393410 + -(char) -9408, (int) key));
        params.put(decodeString(-637524480 - -(char) -8558, 637393410 + (char) -3353, (int) key), decodeString(-637524480 - -(char) -8559, 637524480 - (char) -1171, (int) key));
        // useProxy is false, so isRetryableFailure retries a single-address host only when it is
        // loopback or wildcard, and TlsSocketFactory receives false.
        return (HubAuthTokenResponse) fetchLines(fetchKey, new URL(url), params, false, (code, body) -> {
            long errorKey = 139582207413461L;
            // A 200 body is wrapped as an OK response with an empty message and the status code.
            if (code == 200) {
                return new HubAuthTokenResponse(body, ResponseCode.OK, "", code);
            }
            // Any other status is turned into a response by a static method found through
            // ReflectionHelper and called with the code and the reason-phrase text.
            Object[] errorArgs = ReflectionHelper.args(code, body);
            Method errorFactory = ReflectionHelper.lookup(-3724320173607875159L, errorKey);
            return (HubAuthTokenResponse) invokeHidden(errorFactory, null, errorArgs);
        });
    }

    /**
     * Posts seed and userFullName to the URL returned by UrlProvider.userIdUrl and maps the status
     * to a response or an error object.
     */
    public static ObtainUserIdResponse obtainUserId(String seed, String userFullName, long key) throws IOException, ApiException {
        long urlKey = key ^ 0x292f3ad5ff8cL;
        long fetchKey = key ^ 0x32d37d54ec30L;
        Map<String, String> params = new HashMap<>();
        params.put(decodeString(241168800 + (char) -17439, -241168800 + -(char) -12143, (int) key), seed);
        params.put(decodeString(241168800 + (char) -17426, 241299870 - (char) -235, (int) key), userFullName);
        // Goes through fetchWithParser, so this request runs with useProxy true.
        return (ObtainUserIdResponse) fetchWithParser(fetchKey, new URL(UrlProvider.userIdUrl(urlKey)), params, (code, body) -> {
            long errorKey = 81417464504088L;
            // A 401 status builds the error from a fixed decoded message and ignores the body.
            if (code == 401) {
                Object[] errorArgs = ReflectionHelper.args(decodeString(-2064483570 - -(char) -15003, -2064483570 - -(char) -6096, (int) errorKey));
                Method errorFactory = ReflectionHelper.lookup(-2333460744808263055L, errorKey);
                return (ObtainUserIdResponse) invokeHidden(errorFactory, null, errorArgs);
            }
            // Other non-200 statuses pass the reason phrase as the error text to the same factory
            // method used for 401.
            if (code != 200) {
                Object[] errorArgs = ReflectionHelper.args(body);
                Method errorFactory = ReflectionHelper.lookup(-2333460744808263055L, errorKey);
                return (ObtainUserIdResponse) invokeHidden(errorFactory, null, errorArgs);
            }
            // A 200 body becomes an OK response with an empty message and 0L as its last argument.
            return new ObtainUserIdResponse(body, ResponseCode.OK, "", 0L);
        });
    }

    /**
     * Sends to the URL from UrlProvider.requestUrl in DEFAULT mode with useProxy true.
     */
    public static HttpResponse send(AbstractRequest request, long key) throws IOException, ApiException {
        return execute(key ^ 0x3f821c1d3c1bL, UrlProvider.requestUrl(key ^ 0x732e7594fde4L), request, RequestMode.DEFAULT, true);
    }

    /**
     * Sends to a caller-supplied base URL in CUSTOM mode with useProxy false; execute still
     * requires the final URL's host to appear in this base string.
     */
    public static @NotNull HttpResponse sendTo(long key, String url, AbstractRequest request) throws IOException, ApiException {
        return execute(key ^ 0x5a0c90206f4cL, url, request, RequestMode.CUSTOM, false);
    }

    /**
     * Builds a GET URL from the request's path and properties, fetches it, verifies the body in
     * the given mode and returns the parsed response together with the raw body. It throws
     * ApiException on a host mismatch, a failed verification or a mismatch between two ids, and
     * IOException on transport errors or an empty body.
     */
    @SuppressWarnings("unchecked")
    private static @NotNull HttpResponse execute(long key, String url, AbstractRequest request, RequestMode mode, boolean useProxy) throws ApiException, IOException {
        // Each derived key is the caller's key XORed with its own constant; the fetch and code
        // keys are split into 16/16/32-bit parts for methods that take them in pieces.
        long paramsKey = key ^ 0x71ef0185f99bL;
        long fetchKey = key ^ 0x30939acc5bb8L;
        int fetchHigh = (int) (fetchKey >>> 48);
        int fetchMid = (int) (fetchKey << 16 >>> 48);
        int fetchLow = (int) (fetchKey << 32 >>> 32);
        long verifyKey = key ^ 0x5dedd5e54eeaL;
        long codeKey = key ^ 0x4e5973a3f8e1L;
        int codeHigh = (int) (codeKey >>> 48);
        int codeMid = (int) (codeKey << 16 >>> 48);
        int codeLow = (int) (codeKey << 32 >>> 32);
        long messageKey = key ^ 0x77194974d368L;
        long parseKey = key ^ 0x1a90f4968433L;
        // A method looked up through ReflectionHelper is called on the request with the argument
        // 16 before the request's properties are read, so it runs before encodeParams sees them.
        Object[] setupArgs = ReflectionHelper.args(16);
        Method setup = ReflectionHelper.lookup(6889517616021502425L, key);
        invokeHidden(setup, request, setupArgs);
        // Request properties travel in the query string; the header map built below only adds
        // prefixed header entries.
        String params = encodeParams(paramsKey, request);
        String relativeUrl = url.endsWith("") ? decodeString(-1553179500 + -(char) -25568, -1553179500 + -(char) -20066, (int) key) : decodeString(-1553179500 + -(char) -25571, -1553179500 + -(char) -27394, (int) key);
        Object[] pathArgs = ReflectionHelper.noArgs();
        Method pathGetter = ReflectionHelper.lookup(6889424799873339237L, key);
        String path = (String) invokeHidden(pathGetter, request, pathArgs);
        String separator = params.isEmpty() ? "" : "";
        // The full URL is plain string concatenation, so the path and params must already be
        // encoded; encodeParams encodes the values.
        String fullUrl = url + relativeUrl + path + separator + params;
        URL urlObj = new URL(fullUrl);
        // The host parsed from the full URL must occur in the base string; a path or query that
        // makes the URL parse to a different host fails here before any connection is opened.
        if (!url.contains(urlObj.getHost())) {
            throw new ApiException();
        }
        Object[] headerArgs = ReflectionHelper.noArgs();
        Method headerGetter = ReflectionHelper.lookup(6889622662285639678L, key);
        // The request's map, obtained through ReflectionHelper, is re-keyed with the header prefix
        // so doRequest sends each entry as a request header.
        Map<String, String> auth = (Map<String, String>) invokeHidden(headerGetter, request, headerArgs);
        Map<String, String> headerParams;
        // A null map becomes an empty map, which makes doRequest skip header and body handling.
        if (auth == null) {
            headerParams = Collections.emptyMap();
        } else {
            headerParams = new HashMap<>();
            for (Map.Entry<String, String> entry : auth.entrySet()) {
                headerParams.put(decodeString(-1553179500 + -(char) -25558, 1553179500 + (char) -10433, (int) key) + entry.getKey(), (String) entry.getValue());
            }
        }
        // fetchText throws for any status other than 200, so respBody here is always the body of a
        // successful response.
        String respBody = fetchText((char) fetchHigh, (short) fetchMid, urlObj, headerParams, useProxy, fetchLow);
        // An empty 200 body is rejected before verification is attempted.
        if (respBody.isEmpty()) {
            throw new IOException(decodeString(-1553179500 + -(char) -25570, -1553179500 + -(char) -27018, (int) key));
        }
        HttpResponse credsResp;
        try {
            // credsResp.first is used below as the String handed to the parsed response.
            credsResp = RequestExecutor.verify(respBody, verifyKey, mode);
        }
        catch (ApiException verifyError) {
            // A body that passes the alternate mode means the session has to be renewed.
            boolean authFailed = false;
            // The alternate check runs only when the first check used another mode; ALTERNATE
            // itself has nothing to fall back to.
            if (mode != RequestMode.ALTERNATE) {
                try {
                    RequestExecutor.verify(respBody, verifyKey, RequestMode.ALTERNATE);
                    authFailed = true;
                }
                catch (ApiException ignored) {
                }
            }
            // Reauthentication takes priority over any error code found in the body.
            if (authFailed) {
                throw new ReauthenticationException();
            }
            // If the body carries a non-OK code with a non-empty message, that message becomes the
            // ApiException text with the verification error as its cause; otherwise the original
            // verification error is rethrown.
            ResponseCode respCode = ResponseFactory.responseCode(respBody, (char) codeHigh, (short) codeMid, codeLow);
            if (respCode != null && respCode != ResponseCode.OK) {
                String errMsg = ResponseFactory.errorMessage(messageKey, respBody);
                if (errMsg != null && !errMsg.isEmpty()) {
                    throw new ApiException(errMsg, verifyError);
                }
            }
            throw verifyError;
        }
        // The body is parsed only after verification has passed.
        AbstractResponse typedResp = (AbstractResponse) ResponseFactory.parse(parseKey, respBody);
        // The String from verification is set on the parsed response through a method found by
        // ReflectionHelper.
        Object[] bodyArgs = ReflectionHelper.args((String) credsResp.first);
        Method bodySetter = ReflectionHelper.lookup(6889549831155205634L, key);
        invokeHidden(bodySetter, typedResp, bodyArgs);
        Object[] responseIdArgs = ReflectionHelper.noArgs();
        Method responseIdGetter = ReflectionHelper.lookup(6889736613802817511L, key);
        // Two long values are read through ReflectionHelper, one from the response and one from
        // the request; the unboxing throws NullPointerException if either method returns null.
        long respLogin = (Long) invokeHidden(responseIdGetter, typedResp, responseIdArgs);
        Object[] requestIdArgs = ReflectionHelper.noArgs();
        Method requestIdGetter = ReflectionHelper.lookup(6889694370376885889L, key);
        long reqLogin = (Long) invokeHidden(requestIdGetter, request, requestIdArgs);
        // A response whose long does not match the request's long is rejected even though it
        // verified.
        if (respLogin != reqLogin) {
            throw new ApiException(decodeString(-1553179500 + -(char) -25565, -1553179500 + -(char) -18610, (int) key));
        }
        // The raw body is returned next to the typed response so callers can read either.
        return new HttpResponse<>(typedResp, respBody);
    }

    /**
     * Builds a URL-encoded list of name and value pairs from the request's properties; returns an
     * empty string when every property value is null.
     */
    public static @NotNull String encodeParams(long key, AbstractRequest request) throws ApiException {
        StringBuilder paramSb = new StringBuilder();
        try {
            // Property discovery and order come from ReflectionUtil.properties; the output follows
            // its iteration order.
            for (Object item : ReflectionUtil.properties(request.getClass())) {
                RequestProperty prop = (RequestProperty) item;
                Object paramValue = prop.getter().invoke(request);
                // Null values are skipped entirely rather than sent as empty parameters.
                if (paramValue != null) {
                    if (paramSb.length() > 0) {
                        paramSb.append("");
                    }
                    // Values go through toString and are URL-encoded as UTF-8; names are written
                    // as they are.
                    paramSb.append(prop.name()).append("").append(URLEncoder.encode(paramValue.toString(), StandardCharsets.UTF_8));
                }
            }
        }
        catch (Exception e) {
            // Any failure while reading a property, including an exception thrown by a getter, is
            // wrapped in ApiException with the original as its cause.
            throw new ApiException(decodeString(-1561436910 - 8999, 1561436910 + 23684, (int) key), e);
        }
        return paramSb.toString();
    }

    // Invokes a looked-up method and rethrows whatever the target threw.
    private static Object invokeHidden(Method method, Object target, Object[] args) {
        // A null target calls a static method; args must match the looked-up method's parameters.
        try {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e) {
            // The target's own exception is rethrown as it is, checked or not, so callers see it
            // without the InvocationTargetException wrapper.
            throw sneakyThrow(e.getTargetException());
        }
        catch (IllegalAccessException e) {
            // An access failure is rethrown unchecked as well.
            throw sneakyThrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at each call site, so checked throwables pass the compiler
     * unchecked; the method never returns, and the return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns table entry index after unmasking it with a key built from salt and key; the first
     * decode of each index is cached and returned on later calls.
     */
    private static String decodeString(int id, int salt, int key) {
        // The index is the low 16 bits of id ^ key ^ 0xffff9f75 and must fall below 39, the table
        // size, or the array access throws.
        int index = (id ^ key ^ 0xffff9f75) & 0xffff;
        String input = entries[index];
        // A later call for the same index returns the cached string, even if its salt and key
        // differ from the first call.
        if (strings[index] == null) {
            char[] arr = input.toCharArray();
            int base = 0;
            // The low byte of the first masked char selects a base from a fixed 256-value table;
            // the value 255 takes the default, 'e' (101).
            switch ((byte)(int)arr[0] & 0xFF) {
                case 0: base = 250; break;
                case 1: base = 72; break;
                case 2: base = 20; break;
                case 3: base = 198; break;
                case 4: base = 152; break;
                case 5: base = 84; break;
                case 6: base = 144; break;
                case 7: base = 42; break;
                case 8: base = 103; break;
                case 9: base = 1; break;
                case 10: base = 89; break;
                case 11: base = 227; break;
                case 12: base = 207; break;
                case 13: base = 29; break;
                case 14: base = 221; break;
                case 15: base = 242; break;
                case 16: base = 44; break;
                case 17: base = 69; break;
                case 18: base = 150; break;
                case 19: base = 164; break;
                case 20: base = 83; break;
                case 21: base = 77; break;
                case 22: base = 140; break;
                case 23: base = 48; break;
                case 24: base = 193; break;
                case 25: base = 60; break;
                case 26: base = 98; break;
                case 27: base = 159; break;
                case 28: base = 209; break;
                case 29: base = 160; break;
                case 30: base = 151; break;
                case 31: base = 127; break;
                case 32: base = 118; break;
                case 33: base = 8; break;
                case 34: base = 15; break;
                case 35: base = 52; break;
                case 36: base = 31; break;
                case 37: base = 86; break;
                case 38: base = 56; break;
                case 39: base = 186; break;
                case 40: base = 51; break;
                case 41: base = 71; break;
                case 42: base = 12; break;
                case 43: base = 141; break;
                case 44: base = 116; break;
                case 45: base = 5; break;
                case 46: base = 111; break;
                case 47: base = 251; break;
                case 48: base = 148; break;
                case 49: base = 234; break;
                case 50: base = 236; break;
                case 51: base = 223; break;
                case 52: base = 231; break;
                case 53: base = 138; break;
                case 54: base = 171; break;
                case 55: base = 168; break;
                case 56: base = 183; break;
                case 57: base = 114; break;
                case 58: base = 40; break;
                case 59: base = 170; break;
                case 60: base = 105; break;
                case 61: base = 41; break;
                case 62: base = 93; break;
                case 63: base = 237; break;
                case 64: base = 16; break;
                case 65: base = 67; break;
                case 66: base = 137; break;
                case 67: base = 131; break;
                case 68: base = 208; break;
                case 69: base = 119; break;
                case 70: base = 136; break;
                case 71: base = 188; break;
                case 72: base = 203; break;
                case 73: base = 61; break;
                case 74: base = 210; break;
                case 75: base = 173; break;
                case 76: base = 39; break;
                case 77: base = 96; break;
                case 78: base = 113; break;
                case 79: base = 226; break;
                case 80: base = 220; break;
                case 81: base = 252; break;
                case 82: base = 122; break;
                case 83: base = 120; break;
                case 84: base = 156; break;
                case 85: base = 191; break;
                case 86: base = 206; break;
                case 87: base = 110; break;
                case 88: base = 50; break;
                case 89: base = 179; break;
                case 90: base = 153; break;
                case 91: base = 254; break;
                case 92: base = 33; break;
                case 93: base = 169; break;
                case 94: base = 88; break;
                case 95: base = 133; break;
                case 96: base = 55; break;
                case 97: base = 100; break;
                case 98: base = 241; break;
                case 99: base = 94; break;
                case 100: base = 187; break;
                case 101: base = 95; break;
                case 102: base = 106; break;
                case 103: base = 247; break;
                case 104: base = 147; break;
                case 105: base = 104; break;
                case 106: base = 19; break;
                case 107: base = 189; break;
                case 108: base = 195; break;
                case 109: base = 215; break;
                case 110: base = 4; break;
                case 111: base = 143; break;
                case 112: base = 246; break;
                case 113: base = 235; break;
                case 114: base = 68; break;
                case 115: base = 0; break;
                case 116: base = 172; break;
                case 117: base = 17; break;
                case 118: base = 167; break;
                case 119: base = 27; break;
                case 120: base = 109; break;
                case 121: base = 163; break;
                case 122: base = 47; break;
                case 123: base = 229; break;
                case 124: base = 121; break;
                case 125: base = 213; break;
                case 126: base = 201; break;
                case 127: base = 239; break;
                case 128: base = 35; break;
                case 129: base = 224; break;
                case 130: base = 7; break;
                case 131: base = 112; break;
                case 132: base = 124; break;
                case 133: base = 23; break;
                case 134: base = 146; break;
                case 135: base = 115; break;
                case 136: base = 218; break;
                case 137: base = 79; break;
                case 138: base = 230; break;
                case 139: base = 53; break;
                case 140: base = 214; break;
                case 141: base = 177; break;
                case 142: base = 202; break;
                case 143: base = 211; break;
                case 144: base = 200; break;
                case 145: base = 63; break;
                case 146: base = 176; break;
                case 147: base = 134; break;
                case 148: base = 166; break;
                case 149: base = 91; break;
                case 150: base = 161; break;
                case 151: base = 135; break;
                case 152: base = 59; break;
                case 153: base = 205; break;
                case 154: base = 64; break;
                case 155: base = 139; break;
                case 156: base = 65; break;
                case 157: base = 46; break;
                case 158: base = 197; break;
                case 159: base = 240; break;
                case 160: base = 162; break;
                case 161: base = 18; break;
                case 162: base = 82; break;
                case 163: base = 9; break;
                case 164: base = 13; break;
                case 165: base = 190; break;
                case 166: base = 182; break;
                case 167: base = 32; break;
                case 168: base = 248; break;
                case 169: base = 87; break;
                case 170: base = 70; break;
                case 171: base = 142; break;
                case 172: base = 58; break;
                case 173: base = 102; break;
                case 174: base = 22; break;
                case 175: base = 175; break;
                case 176: base = 132; break;
                case 177: base = 117; break;
                case 178: base = 85; break;
                case 179: base = 217; break;
                case 180: base = 14; break;
                case 181: base = 222; break;
                case 182: base = 3; break;
                case 183: base = 92; break;
                case 184: base = 123; break;
                case 185: base = 81; break;
                case 186: base = 249; break;
                case 187: base = 225; break;
                case 188: base = 37; break;
                case 189: base = 199; break;
                case 190: base = 36; break;
                case 191: base = 185; break;
                case 192: base = 62; break;
                case 193: base = 30; break;
                case 194: base = 73; break;
                case 195: base = 2; break;
                case 196: base = 21; break;
                case 197: base = 10; break;
                case 198: base = 128; break;
                case 199: base = 43; break;
                case 200: base = 125; break;
                case 201: base = 11; break;
                case 202: base = 57; break;
                case 203: base = 245; break;
                case 204: base = 49; break;
                case 205: base = 34; break;
                case 206: base = 194; break;
                case 207: base = 90; break;
                case 208: base = 178; break;
                case 209: base = 157; break;
                case 210: base = 232; break;
                case 211: base = 130; break;
                case 212: base = 75; break;
                case 213: base = 243; break;
                case 214: base = 216; break;
                case 215: base = 126; break;
                case 216: base = 158; break;
                case 217: base = 255; break;
                case 218: base = 54; break;
                case 219: base = 184; break;
                case 220: base = 180; break;
                case 221: base = 76; break;
                case 222: base = 26; break;
                case 223: base = 129; break;
                case 224: base = 212; break;
                case 225: base = 228; break;
                case 226: base = 219; break;
                case 227: base = 174; break;
                case 228: base = 97; break;
                case 229: base = 204; break;
                case 230: base = 78; break;
                case 231: base = 154; break;
                case 232: base = 66; break;
                case 233: base = 25; break;
                case 234: base = 253; break;
                case 235: base = 38; break;
                case 236: base = 196; break;
                case 237: base = 108; break;
                case 238: base = 149; break;
                case 239: base = 238; break;
                case 240: base = 45; break;
                case 241: base = 74; break;
                case 242: base = 99; break;
                case 243: base = 80; break;
                case 244: base = 233; break;
                case 245: base = 244; break;
                case 246: base = 107; break;
                case 247: base = 24; break;
                case 248: base = 155; break;
                case 249: base = 192; break;
                case 250: base = 145; break;
                case 251: base = 6; break;
                case 252: base = 181; break;
                case 253: base = 165; break;
                case 254: base = 28; break;
                default: base = 'e'; break;
            }
            // The two low bytes of salt ^ key seed two separate 8-bit states: one for even
            // positions and one for odd positions.
            int diff = salt ^ key;
            // Subtraction wraps modulo 256: a low byte of 16 with base 20 gives -4, which becomes
            // 252.
            int startLow = (diff & 0xFF) - base;
            if (startLow < 0) startLow += 256;
            // The high state uses bits 8 to 15 of diff, with the same wrap around 256.
            int startHigh = ((diff & 0xFFFF) >>> 8) - base;
            if (startHigh < 0) startHigh += 256;
            // Each char is XORed with its position's state, so the first char is unmasked as well
            // even though its masked value chose the base.
            for (int i = 0; i < arr.length; ++i) {
                if (i % 2 == 0) {
                    arr[i] = (char)(arr[i] ^ startLow);
                    // The state is rotated right by 3 within 8 bits and then mixed with the char
                    // just decoded; for example 252 (11111100) rotates to 159 (10011111). Only the
                    // low byte of the char affects the next state.
                    startLow = ((startLow >>> 3 | startLow << 5) ^ arr[i]) & 0xFF;
                    continue;
                }
                arr[i] = (char)(arr[i] ^ startHigh);
                startHigh = ((startHigh >>> 3 | startHigh << 5) ^ arr[i]) & 0xFF;
            }
            // Interning lets equal decoded strings share one instance.
            strings[index] = new String(arr).intern();
        }
        // Callers receive the cached instance, so repeated lookups of one index return the same
        // object.
        return strings[index];
    }

}
