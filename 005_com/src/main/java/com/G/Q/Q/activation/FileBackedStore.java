/*
 * Persists one license-like record to a local file and reads it back, as either a record or an
 * expirable token. Writing starts with two header bytes and then text stored two bytes per char,
 * low byte first; readFile undoes that layout, and parseRecord or parseToken picks a branch by the
 * text's leading prefix. Reads come from sourcePath, while writes, existence checks and deletion
 * all use targetPath. The prefixes and log texts come from decodeString, whose tables the static
 * initializer must fill before any method runs. Encoders, decoders and one getter are looked up
 * through ReflectionHelper from numeric ids.
 */
package com.G.Q.Q.activation;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.ls.responses.EncodedAsset;
import com.product.api.model.LicenseRecord;
import com.product.core.licensing.Delegate;
import com.product.core.licensing.PendingHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A RecordStore with no in-memory cache of records: every load reads the file again and every save
 * rewrites it completely.
 */
public final class FileBackedStore implements RecordStore {

    /**
     * Created in the static initializer from a decoded name, after the string tables exist.
     */
    private static final Logger LOG;

    /**
     * The four decoded text constants are set once during class initialization.
     */
    private static final String FIRST_DECODED_TEXT;

    private static final String SECOND_DECODED_TEXT;

    private static final String THIRD_DECODED_TEXT;

    /**
     * Source of the context handed to License in buildEntry. It is also passed to RecordFactory
     * when an asset record is rebuilt.
     */
    @NotNull
    private final Delegate context;

    /**
     * fromDate and toDate are passed unchanged to every record that buildEntry and decodeAsset
     * construct.
     */
    private final java.util.Date fromDate;

    private final java.util.Date toDate;

    /**
     * First fallback source for loadToken when the file cannot be read; null or empty moves on to
     * the environment.
     */
    private final String fallbackValue;

    /**
     * Path that readFile opens. It is set from the constructor's target argument.
     */
    private final String sourcePath;

    /**
     * Path that save writes and that exists2 and delete check. It is set from the constructor's
     * cwd argument.
     */
    private final String targetPath;

    private static final String FOURTH_DECODED_TEXT;

    /**
     * Chunk strings built by the static initializer, indexed by the slot that decodeString
     * computes.
     */
    private static final String[] encodedStrings;

    /**
     * Per-slot cache of decoded strings, the same length as encodedStrings, so each slot is
     * decoded at most once.
     */
    private static final String[] stringCache;

    /**
     * Only stores its arguments: target becomes sourcePath and cwd becomes targetPath, so reading
     * and writing may use different files. No argument is checked, and a null token simply skips
     * the first loadToken fallback.
     */
    public FileBackedStore(@NotNull Delegate context, java.util.Date date, java.util.Date date1,
                           @Nullable String token, @NonNls String target, @NonNls String cwd) {
        this.context = context;
        this.sourcePath = target;
        this.targetPath = cwd;
        fromDate = date;
        toDate = date1;
        fallbackValue = token;
    }

    @Override
    public boolean exists2() {
        // Checks targetPath, not sourcePath, so a true result says nothing about whether readFile
        // will find its file.
        return new File(targetPath).exists();
    }

    @Override
    public boolean delete() {
        // Removes the file at targetPath through the IntelliJ Platform FileUtil and returns its
        // boolean result.
        return FileUtil.delete(new File(targetPath));
    }

    /**
     * Writes the header and then one type-specific prefix followed by the record's text, all
     * through writeUtf16. The type checks run in order and each matching branch returns. Any
     * failure, including one thrown from a reflective call, is logged and rethrown as a
     * StoreException.
     */
    @Override
    public void save(final LicenseRecord record) throws HandlerException {
        // Passed as (int) key, so only the low 32 bits reach decodeString. The full long is the
        // second argument to ReflectionHelper.resolve.
        final long key = 42074073783777L;
        // Opening the FileOutputStream truncates the file before the record's type is known. A
        // record matching none of the three types therefore leaves a file holding only the two
        // header bytes.
        try (final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetPath))) {
            // readFile skips exactly these two bytes without checking them, so the header length
            // and the reader must change together.
            outputStream.write(0xFF);
            outputStream.write(0xFF);

            // The prefix and stored string are joined into one write. This gives the same bytes as
            // two writeUtf16 calls back to back.
            if (record instanceof ExpirableLicense) {
                final String stored = ((ExpirableLicense) record).toStoredString();
                // Each decodeString argument is a constant expression. Casting a negative literal
                // to char wraps it into 0 to 65535 before it is negated and added.
                writeUtf16(outputStream,
                        decodeString(-574086600 + -(char) -23939, -574086600 + -(char) -13437, (int) key) + stored);
                return;
            }

            // The prefix is written first, then the reflectively encoded form of encodeAsset's
            // bytes, with no separator between them. A reader can only split the two by the
            // prefix's length.
            if (record instanceof AssetRecord) {
                writeUtf16(outputStream,
                        decodeString(-574086600 + -(char) -23938, 574086600 + (char) -23352, (int) key));
                // The encoder and its method are resolved reflectively by id.
                final Object[] noArguments = ReflectionHelper.noArguments();
                // Resolved from a numeric id and this method's key. The same pair must be used
                // wherever the same method is meant.
                final Method encoderFactory = ReflectionHelper.resolve(-2460637312336166229L, key);
                final Object encoder;
                try {
                    // A null target means the resolved method is called as a static method.
                    encoder = encoderFactory.invoke(null, noArguments);
                } catch (final InvocationTargetException e) {
                    // The cause is rethrown rather than the reflection wrapper, so the log line in
                    // the catch below shows the real error message.
                    throw e.getTargetException();
                }
                // The byte array from encodeAsset becomes the single argument of the encode call.
                final Object[] encodeArguments = ReflectionHelper.argumentsOf(encodeAsset((AssetRecord) record));
                final Method encodeMethod = ReflectionHelper.resolve(-2482618972027217230L, key);
                final String encoded;
                try {
                    encoded = (String) encodeMethod.invoke(encoder, encodeArguments);
                } catch (final InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The result is cast to String, so the resolved method must return text. That text
                // is stored as two bytes per char like everything else in the file.
                writeUtf16(outputStream, encoded);
                return;
            }

            // Writes the prefix and then getPayload as a second writeUtf16 call, with nothing
            // between them.
            if (record instanceof Entitlement) {
                writeUtf16(outputStream,
                        decodeString(-574086600 + -(char) -23937, 574086600 + (char) -6489, (int) key));
                writeUtf16(outputStream, record.getPayload());
            }
        } catch (final Throwable e) {
            LOG.info(decodeString(-574086600 + -(char) -23936, -574086600 + -(char) -18849, (int) key)
                    + e.getMessage());
            // The store and the cause are passed on, so callers see the original failure.
            throw new StoreException(this, e);
        }
    }

    /**
     * Serialises an asset record as three DataOutputStream UTF strings: asset name, license id,
     * then the asset's text. decodeAsset reads them back in the same order. writeUTF throws for
     * text over 65535 encoded bytes and for a null name.
     */
    private static byte[] encodeAsset(final AssetRecord assetRecord) throws Throwable {
        final long key = 15315841843142L;
        final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        try (final DataOutputStream dataOut = new DataOutputStream(outputBuffer)) {
            // The order of these three writes is the format, and decodeAsset's three readUTF calls
            // depend on it.
            dataOut.writeUTF(assetRecord.getAssetName());
            final String licenseId = assetRecord.getLicenseId();
            // A null license id is stored as an empty string, so a round trip gives back "" rather
            // than null.
            dataOut.writeUTF(licenseId != null ? licenseId : "");
            final EncodedAsset asset = assetRecord.getEncodedAsset();
            // The asset's text is read through a reflectively resolved getter.
            final Object[] noArguments = ReflectionHelper.noArguments();
            // The getter is invoked on the EncodedAsset instance with no arguments, and its result
            // is cast to String.
            final Method assetGetter = ReflectionHelper.resolve(-23262493886016944L, key);
            final String assetHash;
            try {
                assetHash = (String) assetGetter.invoke(asset, noArguments);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A null result is also stored as empty, just like the license id.
            dataOut.writeUTF(assetHash != null ? assetHash : "");
        }
        // Read after the try block has closed the DataOutputStream, so every written byte is in
        // the buffer.
        return outputBuffer.toByteArray();
    }

    @Nullable
    private LicenseRecord parseRecord(final String payload) {
        final long key = 71899899527339L;
        // The check is exact and case-sensitive, and the first prefix is tested before the second.
        if (payload.startsWith(decodeString(-2147057670 - -(char) -23813, 2147057670 - (char) -27517, (int) key))) {
            // decodeString is called again only for the prefix's length. After the first call the
            // cached string comes back, so this costs no second decode.
            return decodeAsset(payload.substring(
                    decodeString(-2147057670 - -(char) -23813, 2147057670 - (char) -27517, (int) key).length()),
                    fromDate, toDate);
        }
        // The second branch builds a License from the text that follows this prefix.
        if (payload.startsWith(decodeString(-2147057670 - -(char) -23814, -2147057670 - -(char) -32324, (int) key))) {
            return buildEntry(payload.substring(
                    decodeString(-2147057670 - -(char) -23814, -2147057670 - -(char) -32324, (int) key).length()),
                    fromDate, toDate);
        }
        // This point is also reached for text from a record type that parseRecord has no branch
        // for.
        return null;
    }

    // Writes each char as two bytes, low byte first.
    private static void writeUtf16(final OutputStream stream, final String content) throws IOException {
        int i = 0;
        while (i < content.length()) {
            final char ch = content.charAt(i);
            // For example, char 0x20AC is written as 0xAC and then 0x20, and 'A' as 0x41 and then
            // 0x00. A surrogate pair is written as two separate chars.
            final int lo = ch & 0xFF;
            final int hi = ch >> 8 & 0xFF;
            stream.write(lo);
            stream.write(hi);
            i++;
        }
    }

    @Nullable
    @Override
    public LicenseRecord loadRecord() {
        // A missing file is expected and is passed over silently, because the narrower
        // FileNotFoundException catch comes before the Throwable one.
        try {
            return parseRecord(readFile());
        } catch (final FileNotFoundException ignored) {
        } catch (final Throwable t) {
            // Only the message is logged, with no stack trace. A null message logs as the text
            // null.
            LOG.info(t.getMessage());
        }
        // This point is also reached after a missing file.
        return null;
    }

    @Nullable
    @Override
    public ExpirableLicense loadToken() {
        final long key = 3806252195253L;
        try {
            // When the file reads successfully but parseToken returns null, none of the fallbacks
            // is tried.
            return parseToken(readFile());
        } catch (final IOException ignored) {
            // The emptiness tests run before trimming. A whitespace-only token therefore stops the
            // environment and property lookups, and is then trimmed to empty, which gives null.
            String envValue = fallbackValue;
            if (envValue == null || envValue.isEmpty()) {
                // Looked up through the IntelliJ Platform EnvironmentUtil, only when the
                // constructor token is null or empty.
                envValue = EnvironmentUtil.getValue(
                        decodeString(-911198640 - -(char) -13927, 911198640 - 29645, (int) key));
            }
            if (envValue == null || envValue.isEmpty()) {
                // A null default makes a missing property fall through to the null check below.
                envValue = System.getProperty(
                        decodeString(-911198640 - -(char) -13928, 911198640 - 19930, (int) key), null);
            }
            if (envValue == null) {
                return null;
            }
            // Trimming happens only on the value that won the chain.
            envValue = envValue.trim();
            if (envValue.isEmpty()) {
                return null;
            }
            // Lower-casing makes the prefix test case-insensitive. Either of the two decoded
            // prefixes is accepted.
            final String normalized = StringUtil.toLowerCase(envValue);
            if (!normalized.startsWith(decodeString(-911198640 - -(char) -13929, -911198640 - -(char) -19552, (int) key))
                    && !normalized.startsWith(decodeString(-911198640 - -(char) -13930, -911198640 - -22179, (int) key))) {
                return null;
            }
            // The trimmed value keeps its original case and is passed whole, prefix included,
            // unlike parseToken, which strips its prefix.
            return ExpirableLicense.fromString(envValue);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static ExpirableLicense parseToken(String input) {
        final long key = 98440979265770L;
        // StringTokenizer treats every char of this string as a separate delimiter, and it skips
        // leading delimiters.
        final String delimiter = decodeString(-328854630 - -1824, -328854630 - -4829, (int) key);
        final StringTokenizer tokenizer = new StringTokenizer(input, delimiter);
        // Empty text, or text made only of delimiter chars, has no tokens.
        if (!tokenizer.hasMoreTokens()) {
            return null;
        }
        final String token = tokenizer.nextToken();
        if (token == null) {
            return null;
        }
        // The prefix test is case-sensitive here, unlike the fallback path in loadToken.
        if (!token.startsWith(decodeString(-328854630 - -1825, -328854630 - -17684, (int) key))) {
            return null;
        }
        // For example, text shaped like prefix, then abc, then a delimiter, then more text passes
        // only abc on.
        return ExpirableLicense.fromString(
                token.substring(decodeString(-328854630 - -1825, -328854630 - -17684, (int) key).length()));
    }

    // Skips the two-byte header, then reads chars stored as two bytes, low byte first.
    private String readFile() throws IOException {
        // Opens sourcePath. A missing file throws FileNotFoundException, which loadRecord ignores
        // and loadToken treats as the reason to use its fallbacks.
        try (final InputStream inputStream = new BufferedInputStream(new FileInputStream(sourcePath))) {
            // Both header bytes are discarded whatever their values. A file shorter than two bytes
            // simply hits end of stream here.
            inputStream.read();
            inputStream.read();

            final StringBuilder contentBuilder = new StringBuilder();
            while (true) {
                final int part1 = inputStream.read();
                // Ending the loop on either byte drops a lone trailing byte, so a file with an odd
                // byte count loses its last byte.
                if (part1 == -1) break;
                final int part2 = inputStream.read();
                if (part2 == -1) break;
                // The inverse of writeUtf16: bytes 0xAC and then 0x20 give char 0x20AC.
                contentBuilder.append((char) ((part2 << 8) + part1));
            }
            // A file holding only the header gives an empty string, which neither parser accepts.
            return contentBuilder.toString();
        }
    }

    /**
     * Builds a License from the text after the prefix. A PendingHandler is logged with its detail
     * and turned into null, while any other exception reaches the caller.
     */
    private License buildEntry(final String licenseText, final java.util.Date fromDate,
                               final java.util.Date toDate) {
        final long key = 14995624594470L;
        try {
            // The Delegate's context is fetched on every call, not cached.
            return new License(licenseText, context.getContext(), fromDate, toDate);
        } catch (final PendingHandler pending) {
            // The detail is appended only when present, after a decoded separator.
            final String detail = pending.getDetail();
            final StringBuilder message = new StringBuilder(pending.getMessage());
            if (detail != null) {
                message.append(decodeString(-1893830430 - -(char) -17010, 1893699360 + (char) -2391, (int) key))
                        .append(detail);
            }

            LOG.info(message.toString());
            // loadRecord returns this null too, so a pending state looks the same as having no
            // record.
            return null;
        }
    }

    /**
     * Reverses the asset path of save: a reflectively resolved decoder turns the text into bytes,
     * the three UTF strings are read in encodeAsset's order, and RecordFactory builds the record.
     * Every failure gives null, with PendingHandler logged with its detail and anything else
     * logged as a fixed message.
     */
    private AssetRecord decodeAsset(final String encoded, final java.util.Date fromDate,
                                    final java.util.Date toDate) {
        final long key = 69661128961892L;
        try {
            // The decoder and its method are resolved reflectively by id.
            final Object[] noArguments = ReflectionHelper.noArguments();
            // Resolved with this method's own key, which differs from the one save uses for its
            // encoder.
            final Method decoderFactory = ReflectionHelper.resolve(-5810390647913218161L, key);
            final Object decoder;
            try {
                // A static call, as in save. The factory's cause is rethrown so the catches below
                // can classify it.
                decoder = decoderFactory.invoke(null, noArguments);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] decodeArguments = ReflectionHelper.argumentsOf(encoded);
            final Method decodeMethod = ReflectionHelper.resolve(-5832422099882366260L, key);
            final byte[] raw;
            try {
                // The decode result must be a byte array, or the cast throws and the fixed message
                // below is logged.
                raw = (byte[]) decodeMethod.invoke(decoder, decodeArguments);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            // readUTF throws EOFException when the bytes end before three strings, and that is
            // caught by the Throwable handler below.
            try (final DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(raw))) {
                // Stream order is name, license, payload, matching encodeAsset's writes.
                final String assetName = inputStream.readUTF();
                final String linkedLicense = inputStream.readUTF();
                final String assetPayload = inputStream.readUTF();
                // RecordFactory takes the linked license before the asset name, the reverse of the
                // stream order. A license stored as empty comes back as "" here.
                return RecordFactory.create(linkedLicense, assetName, context, fromDate, toDate, new EncodedAsset(assetPayload));
            }
        } catch (final PendingHandler pending) {
            // The same log format as buildEntry, with a separator only when a detail exists.
            final String detail = pending.getDetail();
            final StringBuilder message = new StringBuilder(pending.getMessage());
            if (detail != null) {
                message.append(decodeString(-1054458150 - -(char) -12711, -1054458150 - -(char) -9886, (int) key))
                        .append(detail);
            }
            LOG.info(message.toString());
        } catch (final Throwable t) {
            // Only a fixed decoded text is logged, so the exception and its message are lost.
            LOG.info(decodeString(-1054458150 - -(char) -12714, -1054327080 + -(char) -1578, (int) key));
        }
        // Reached after either catch, since the try returns only on success.
        return null;
    }

    static {
        /*static fields init*/
        long seed = 123966206607368L;
        // Holds up to 24 chunk strings, the same size as stringCache, which bounds the slots
        // decodeString may use.
        String[] table = new String[24];
        // Next free slot in table, and so the number of chunks decoded so far.
        int count = 0;
        // Source text for the current block. Its chunks are sliced out one at a time.
        String salt = "";
        int chunkSize = "".length();
        // Length of the first chunk. Later chunk lengths are read from the char that follows each
        // chunk.
        int ch = 4;
        int cursor = -1;
        // Per-block value that is XORed with the position-dependent mix.
        int cipher = 122;
        boolean secondBlock = false;
        // Walks the first block chunk by chunk, then sets up the second block once and walks it
        // too, leaving only after the second block is used up.
        while (true) {
            cursor++;
            // The pre-increment skips the char just read as the length, so this chunk starts right
            // after it.
            char[] buffer = salt.substring(cursor, cursor + ch).toCharArray();
            int param = 0;
            do {
                int mix;
                // The mix repeats every 7 chars, so the same char at positions 0 and 7 is XORed
                // with the same value.
                switch (param % 7) {
                    case 0:
                        mix = 115;
                        break;
                    case 1:
                        mix = 86;
                        break;
                    case 2:
                        mix = 65;
                        break;
                    case 3:
                        mix = 57;
                        break;
                    case 4:
                        mix = 111;
                        break;
                    case 5:
                        mix = 58;
                        break;
                    default:
                        mix = 66;
                        break;
                }
                // Each char is XORed with cipher ^ mix, a value that depends only on the block and
                // the position in the chunk.
                buffer[param] = (char) (buffer[param] ^ (cipher ^ mix));
                param++;
            } while (param < buffer.length);
            // Interned, so equal chunks share one String instance.
            table[count++] = new String(buffer).intern();
            // The char right after a chunk gives the next chunk's length, read only while the
            // cursor is still inside the block.
            if ((cursor += ch) < chunkSize) {
                ch = salt.charAt(cursor);
                continue;
            }
            // The second block's end is the only way out of the loop.
            if (secondBlock) {
                break;
            }
            // The second block starts over with its own first length and cipher.
            salt = "";
            chunkSize = "".length();
            ch = 18;
            cursor = -1;
            cipher = 124;
            secondBlock = true;
        }

        // Both arrays must be assigned before the decodeString calls below, because decodeString
        // reads them.
        encodedStrings = table;
        stringCache = new String[24];
        // The constants are decoded with the initializer's seed, cast to int like the methods'
        // keys.
        FIRST_DECODED_TEXT = decodeString(-565566906, -565548624, (int) seed);
        SECOND_DECODED_TEXT = decodeString(-565566905, -565553246, (int) seed);
        THIRD_DECODED_TEXT = decodeString(-565566908, 565574022, (int) seed);
        FOURTH_DECODED_TEXT = decodeString(-565566907, 565569019, (int) seed);
        // LOG is created last, so nothing that runs earlier in this initializer may log.
        LOG = Logger.getInstance(decodeString(-565567050 - -167, 565567050 - 10386, (int) seed));
    }

    /**
     * Returns the decoded, interned string for a slot, decoding it on first use and caching it.
     * The slot comes from index and key. position and key seed the decoding, and only on the first
     * call for a slot, so a later call for the same slot with other arguments gets the cached
     * text.
     */
    private static String decodeString(int index, int position, int key) {
        // Only the low 16 bits are kept. The result must be below 24, or the array access throws.
        int index2 = (index ^ key ^ 0xffffa25a) & 65535;
        // The cache is checked and filled without synchronisation.
        if (stringCache[index2] == null) {
            char[] decodedChars = encodedStrings[index2].toCharArray();
            int charIndex = 0;
            // The low byte of the chunk's first char picks a fixed offset from this table. That
            // offset is subtracted from both seeds below.
            switch (decodedChars[0] & 255) {
                case 0:
                    charIndex = 71;
                    break;
                case 1:
                    charIndex = 195;
                    break;
                case 2:
                    charIndex = 253;
                    break;
                case 3:
                    charIndex = 102;
                    break;
                case 4:
                    charIndex = 31;
                    break;
                case 5:
                    charIndex = 150;
                    break;
                case 6:
                    charIndex = 217;
                    break;
                case 7:
                    charIndex = 58;
                    break;
                case 8:
                    charIndex = 34;
                    break;
                case 9:
                    charIndex = 200;
                    break;
                case 10:
                    charIndex = 255;
                    break;
                case 11:
                    charIndex = 12;
                    break;
                case 12:
                    charIndex = 121;
                    break;
                case 13:
                    charIndex = 21;
                    break;
                case 14:
                    charIndex = 227;
                    break;
                case 15:
                    charIndex = 68;
                    break;
                case 16:
                    charIndex = 146;
                    break;
                case 17:
                    charIndex = 103;
                    break;
                case 18:
                    charIndex = 19;
                    break;
                case 19:
                    charIndex = 203;
                    break;
                case 20:
                    charIndex = 73;
                    break;
                case 21:
                    charIndex = 89;
                    break;
                case 22:
                    charIndex = 75;
                    break;
                case 23:
                    charIndex = 177;
                    break;
                case 24:
                    charIndex = 13;
                    break;
                case 25:
                    charIndex = 211;
                    break;
                case 26:
                    charIndex = 191;
                    break;
                case 27:
                    charIndex = 97;
                    break;
                case 28:
                    charIndex = 216;
                    break;
                case 29:
                    charIndex = 54;
                    break;
                case 30:
                    charIndex = 108;
                    break;
                case 31:
                    charIndex = 82;
                    break;
                case 32:
                    charIndex = 7;
                    break;
                case 33:
                    charIndex = 166;
                    break;
                case 34:
                    charIndex = 91;
                    break;
                case 35:
                    charIndex = 25;
                    break;
                case 36:
                    charIndex = 57;
                    break;
                case 37:
                    charIndex = 171;
                    break;
                case 38:
                    charIndex = 62;
                    break;
                case 39:
                    charIndex = 14;
                    break;
                case 40:
                    charIndex = 6;
                    break;
                case 41:
                    charIndex = 147;
                    break;
                case 42:
                    charIndex = 17;
                    break;
                case 43:
                    charIndex = 112;
                    break;
                case 44:
                    charIndex = 161;
                    break;
                case 45:
                    charIndex = 183;
                    break;
                case 46:
                    charIndex = 206;
                    break;
                case 47:
                    charIndex = 212;
                    break;
                case 48:
                    charIndex = 148;
                    break;
                case 49:
                    charIndex = 32;
                    break;
                case 50:
                    charIndex = 197;
                    break;
                case 51:
                    charIndex = 135;
                    break;
                case 52:
                    charIndex = 61;
                    break;
                case 53:
                    charIndex = 80;
                    break;
                case 54:
                    charIndex = 190;
                    break;
                case 55:
                    charIndex = 154;
                    break;
                case 56:
                    charIndex = 225;
                    break;
                case 57:
                    charIndex = 98;
                    break;
                case 58:
                    charIndex = 24;
                    break;
                case 59:
                    charIndex = 242;
                    break;
                case 60:
                    charIndex = 42;
                    break;
                case 61:
                    charIndex = 186;
                    break;
                case 62:
                    charIndex = 221;
                    break;
                case 63:
                    charIndex = 138;
                    break;
                case 64:
                    charIndex = 215;
                    break;
                case 65:
                    charIndex = 101;
                    break;
                case 66:
                    charIndex = 106;
                    break;
                case 67:
                    charIndex = 11;
                    break;
                case 68:
                    charIndex = 149;
                    break;
                case 69:
                    charIndex = 168;
                    break;
                case 70:
                    charIndex = 22;
                    break;
                case 71:
                    charIndex = 230;
                    break;
                case 72:
                    charIndex = 113;
                    break;
                case 73:
                    charIndex = 187;
                    break;
                case 74:
                    charIndex = 199;
                    break;
                case 75:
                    charIndex = 117;
                    break;
                case 76:
                    charIndex = 231;
                    break;
                case 77:
                    charIndex = 247;
                    break;
                case 78:
                    charIndex = 250;
                    break;
                case 79:
                    charIndex = 180;
                    break;
                case 80:
                    charIndex = 127;
                    break;
                case 81:
                    charIndex = 198;
                    break;
                case 82:
                    charIndex = 140;
                    break;
                case 83:
                    charIndex = 142;
                    break;
                case 84:
                    charIndex = 167;
                    break;
                case 85:
                    charIndex = 131;
                    break;
                case 86:
                    charIndex = 179;
                    break;
                case 87:
                    charIndex = 79;
                    break;
                case 88:
                    charIndex = 16;
                    break;
                case 89:
                    charIndex = 184;
                    break;
                case 90:
                    charIndex = 214;
                    break;
                case 91:
                    charIndex = 78;
                    break;
                case 92:
                    charIndex = 175;
                    break;
                case 93:
                    charIndex = 128;
                    break;
                case 94:
                    charIndex = 224;
                    break;
                case 95:
                    charIndex = 23;
                    break;
                case 96:
                    charIndex = 243;
                    break;
                case 97:
                    charIndex = 176;
                    break;
                case 98:
                    charIndex = 107;
                    break;
                case 99:
                    charIndex = 241;
                    break;
                case 100:
                    charIndex = 88;
                    break;
                case 101:
                    charIndex = 196;
                    break;
                case 102:
                    charIndex = 126;
                    break;
                case 103:
                    charIndex = 0;
                    break;
                case 104:
                    charIndex = 246;
                    break;
                case 105:
                    charIndex = 8;
                    break;
                case 106:
                    charIndex = 104;
                    break;
                case 107:
                    charIndex = 10;
                    break;
                case 108:
                    charIndex = 205;
                    break;
                case 109:
                    charIndex = 136;
                    break;
                case 110:
                    charIndex = 120;
                    break;
                case 111:
                    charIndex = 158;
                    break;
                case 112:
                    charIndex = 249;
                    break;
                case 113:
                    charIndex = 35;
                    break;
                case 114:
                    charIndex = 69;
                    break;
                case 115:
                    charIndex = 236;
                    break;
                case 116:
                    charIndex = 223;
                    break;
                case 117:
                    charIndex = 90;
                    break;
                case 118:
                    charIndex = 238;
                    break;
                case 119:
                    charIndex = 38;
                    break;
                case 120:
                    charIndex = 49;
                    break;
                case 121:
                    charIndex = 145;
                    break;
                case 122:
                    charIndex = 228;
                    break;
                case 123:
                    charIndex = 153;
                    break;
                case 124:
                    charIndex = 118;
                    break;
                case 125:
                    charIndex = 109;
                    break;
                case 126:
                    charIndex = 18;
                    break;
                case 127:
                    charIndex = 86;
                    break;
                case 128:
                    charIndex = 251;
                    break;
                case 129:
                    charIndex = 63;
                    break;
                case 130:
                    charIndex = 129;
                    break;
                case 131:
                    charIndex = 65;
                    break;
                case 132:
                    charIndex = 201;
                    break;
                case 133:
                    charIndex = 185;
                    break;
                case 134:
                    charIndex = 5;
                    break;
                case 135:
                    charIndex = 70;
                    break;
                case 136:
                    charIndex = 53;
                    break;
                case 137:
                    charIndex = 192;
                    break;
                case 138:
                    charIndex = 60;
                    break;
                case 139:
                    charIndex = 132;
                    break;
                case 140:
                    charIndex = 83;
                    break;
                case 141:
                    charIndex = 4;
                    break;
                case 142:
                    charIndex = 56;
                    break;
                case 143:
                    charIndex = 194;
                    break;
                case 144:
                    charIndex = 52;
                    break;
                case 145:
                    charIndex = 84;
                    break;
                case 146:
                    charIndex = 244;
                    break;
                case 147:
                    charIndex = 134;
                    break;
                case 148:
                    charIndex = 172;
                    break;
                case 149:
                    charIndex = 165;
                    break;
                case 150:
                    charIndex = 122;
                    break;
                case 151:
                    charIndex = 37;
                    break;
                case 152:
                    charIndex = 151;
                    break;
                case 153:
                    charIndex = 45;
                    break;
                case 154:
                    charIndex = 226;
                    break;
                case 155:
                    charIndex = 33;
                    break;
                case 156:
                    charIndex = 119;
                    break;
                case 157:
                    charIndex = 39;
                    break;
                case 158:
                    charIndex = 170;
                    break;
                case 159:
                    charIndex = 210;
                    break;
                case 160:
                    charIndex = 173;
                    break;
                case 161:
                    charIndex = 36;
                    break;
                case 162:
                    charIndex = 59;
                    break;
                case 163:
                    charIndex = 239;
                    break;
                case 164:
                    charIndex = 2;
                    break;
                case 165:
                    charIndex = 100;
                    break;
                case 166:
                    charIndex = 116;
                    break;
                case 167:
                    charIndex = 9;
                    break;
                case 168:
                    charIndex = 160;
                    break;
                case 169:
                    charIndex = 115;
                    break;
                case 170:
                    charIndex = 229;
                    break;
                case 171:
                    charIndex = 207;
                    break;
                case 172:
                    charIndex = 188;
                    break;
                case 173:
                    charIndex = 133;
                    break;
                case 174:
                    charIndex = 193;
                    break;
                case 175:
                    charIndex = 234;
                    break;
                case 176:
                    charIndex = 124;
                    break;
                case 177:
                    charIndex = 15;
                    break;
                case 178:
                    charIndex = 93;
                    break;
                case 179:
                    charIndex = 50;
                    break;
                case 180:
                    charIndex = 220;
                    break;
                case 181:
                    charIndex = 181;
                    break;
                case 182:
                    charIndex = 47;
                    break;
                case 183:
                    charIndex = 55;
                    break;
                case 184:
                    charIndex = 123;
                    break;
                case 185:
                    charIndex = 182;
                    break;
                case 186:
                    charIndex = 130;
                    break;
                case 187:
                    charIndex = 162;
                    break;
                case 188:
                    charIndex = 174;
                    break;
                case 189:
                    charIndex = 254;
                    break;
                case 190:
                    charIndex = 26;
                    break;
                case 191:
                    charIndex = 125;
                    break;
                case 192:
                    charIndex = 178;
                    break;
                case 193:
                    charIndex = 76;
                    break;
                case 194:
                    charIndex = 43;
                    break;
                case 195:
                    charIndex = 152;
                    break;
                case 196:
                    charIndex = 1;
                    break;
                case 197:
                    charIndex = 237;
                    break;
                case 198:
                    charIndex = 92;
                    break;
                case 199:
                    charIndex = 141;
                    break;
                case 200:
                    charIndex = 81;
                    break;
                case 201:
                    charIndex = 44;
                    break;
                case 202:
                    charIndex = 157;
                    break;
                case 203:
                    charIndex = 213;
                    break;
                case 204:
                    charIndex = 143;
                    break;
                case 205:
                    charIndex = 67;
                    break;
                case 206:
                    charIndex = 204;
                    break;
                case 207:
                    charIndex = 105;
                    break;
                case 208:
                    charIndex = 219;
                    break;
                case 209:
                    charIndex = 28;
                    break;
                case 210:
                    charIndex = 209;
                    break;
                case 211:
                    charIndex = 139;
                    break;
                case 212:
                    charIndex = 87;
                    break;
                case 213:
                    charIndex = 29;
                    break;
                case 214:
                    charIndex = 3;
                    break;
                case 215:
                    charIndex = 40;
                    break;
                case 216:
                    charIndex = 72;
                    break;
                case 217:
                    charIndex = 156;
                    break;
                case 218:
                    charIndex = 20;
                    break;
                case 219:
                    charIndex = 48;
                    break;
                case 220:
                    charIndex = 46;
                    break;
                case 221:
                    charIndex = 96;
                    break;
                case 222:
                    charIndex = 74;
                    break;
                case 223:
                    charIndex = 218;
                    break;
                case 224:
                    charIndex = 248;
                    break;
                case 225:
                    charIndex = 189;
                    break;
                case 226:
                    charIndex = 51;
                    break;
                case 227:
                    charIndex = 85;
                    break;
                case 228:
                    charIndex = 240;
                    break;
                case 229:
                    charIndex = 245;
                    break;
                case 230:
                    charIndex = 235;
                    break;
                case 231:
                    charIndex = 95;
                    break;
                case 232:
                    charIndex = 222;
                    break;
                case 233:
                    charIndex = 208;
                    break;
                case 234:
                    charIndex = 64;
                    break;
                case 235:
                    charIndex = 232;
                    break;
                case 236:
                    charIndex = 144;
                    break;
                case 237:
                    charIndex = 159;
                    break;
                case 238:
                    charIndex = 164;
                    break;
                case 239:
                    charIndex = 99;
                    break;
                case 240:
                    charIndex = 252;
                    break;
                case 241:
                    charIndex = 169;
                    break;
                case 242:
                    charIndex = 202;
                    break;
                case 243:
                    charIndex = 111;
                    break;
                case 244:
                    charIndex = 66;
                    break;
                case 245:
                    charIndex = 30;
                    break;
                case 246:
                    charIndex = 94;
                    break;
                case 247:
                    charIndex = 77;
                    break;
                case 248:
                    charIndex = 27;
                    break;
                case 249:
                    charIndex = 163;
                    break;
                case 250:
                    charIndex = 137;
                    break;
                case 251:
                    charIndex = 155;
                    break;
                case 252:
                    charIndex = 41;
                    break;
                case 253:
                    charIndex = 114;
                    break;
                case 254:
                    charIndex = 110;
                    break;
                case 255:
                    charIndex = 233;
                    break;
            }
            int xorKey = charIndex;
            // Combines position with the same key that chose the slot. Its low byte and its second
            // byte feed the two seeds.
            int keyMask = position ^ key;
            // Kept within 0 to 255: a low byte of 10 with an offset of 71 gives 10 - 71 = -61,
            // plus 256 = 195.
            int charSeed = (keyMask & 255) - xorKey;
            if (charSeed < 0)
                charSeed += 256;
            // Bits 8 to 15 of keyMask, reduced the same way.
            int evenSeed = ((keyMask & 65535) >>> 8) - xorKey;
            if (evenSeed < 0)
                evenSeed += 256;

            // Chars at even positions use one seed and chars at odd positions the other, so the
            // two streams advance independently.
            for (int i = 0; i < decodedChars.length; i++) {
                if (i % 2 == 0) {
                    // The seed never exceeds 255, so only the low 8 bits of the char change.
                    decodedChars[i] = (char) (decodedChars[i] ^ charSeed);
                    // An 8-bit rotate right by 3, XORed with the char just produced, so each
                    // output depends on the ones before it. With a seed of 195 the rotation gives
                    // 120 before the XOR.
                    charSeed = (charSeed >>> 3 | charSeed << 5) ^ decodedChars[i];
                    charSeed &= 255;
                } else {
                    // The odd positions follow the same steps with evenSeed.
                    decodedChars[i] = (char) (decodedChars[i] ^ evenSeed);
                    evenSeed = (evenSeed >>> 3 | evenSeed << 5) ^ decodedChars[i];
                    evenSeed &= 255;
                }
            }
            // Interned and stored, so repeat calls return the identical instance without decoding
            // again.
            stringCache[index2] = new String(decodedChars).intern();
        }
        // For a slot already filled, this is the only step that runs.
        return stringCache[index2];
    }
}
