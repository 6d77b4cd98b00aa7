/*
 * Stores and loads a license as a small file, and looks up a bundled-plugin code from several
 * outside sources. write fills targetFile with a two-byte marker, then a type prefix and the
 * license data, each char as two bytes with the low byte first. readLicense reads sourceFile back
 * the same way, drops the marker and hands the text to parseLicense, which picks a parser by
 * prefix. Asset licenses go out through serializeAsset and a reflectively resolved encoder, and
 * come back through the matching decoder and createAssetLicense, so the field order in both must
 * stay the same. All fixed strings come from decodeString, which decodes entries of STRING_TABLE
 * built in the static block and caches them in DECODED_CACHE.
 */
package com.auth.session;

import com.intellij.ide.impl.FLSConfigurationProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.ls.responses.EncodedAsset;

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
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.auth.core.license.Fields;
import com.auth.core.license.LicenseFormatException;
import com.auth.shared.value.LicenseValue;

/**
 * All instance fields are final, so one instance keeps the same paths, dates and fallback for its
 * whole life; the two paths let reading and writing use different files.
 */
public final class FileLicenseSource implements LicenseSource {
    private static final Logger LOG;
    private static final String PRELOADED_TEXT;
    private static final String PRELOADED_NOTE;
    private static final String PRELOADED_LABEL;
    /**
     * Supplies the keys that createLicense hands to ExpiringLicense, and is passed whole to
     * LicenseBuilder for asset licenses.
     */
    @NotNull
    private final Fields context;
    /**
     * Both dates are handed unchanged to every license parsed from the file; this class never
     * compares them itself.
     */
    private final Date startDate;
    private final Date endDate;
    /**
     * Used by findLicenseEntry only when neither a provider URL nor a file read supplies a value;
     * null or empty makes it move on to the environment variable and then the system property.
     */
    private final String fallbackValue;
    /**
     * Read by readFileContent, while exists2 and deleteTarget look at targetFile, so with two
     * different paths the file checked is not the file read.
     */
    private final String sourceFile;
    /**
     * Written by write, which truncates it through FileOutputStream on each save.
     */
    private final String targetFile;
    private static final String PRELOADED_HINT;
    // encrypted strings and their lazily decoded forms
    private static final String[] STRING_TABLE;
    /**
     * Same size as the table; an entry stays null until decodeString first asks for that index,
     * and later calls return the stored interned string.
     */
    private static final String[] DECODED_CACHE;

    static {
        // Only the low 32 bits of this key reach decodeString, through the int casts below.
        long key = 79693598508744L;
        String[] table = new String[24];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk length is fixed; each later length is read from the char that follows
        // the previous chunk.
        int chunkLength = 4;
        int pos = -1;
        int multiplier = 110;
        boolean lastPart = false;
        // each chunk is prefixed by its length; the table is stored in two parts
        while (true) {
            // pos starts at -1, so the pre-increment gives 0 for the first chunk; on later passes
            // it steps past the length char.
            char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position, and each char is XORed with
                // the part's multiplier XOR that mask, so equal chars at different offsets decode
                // differently.
                switch (i % 7) {
                    case 0: mask = 119; break;
                    case 1: mask = 69; break;
                    case 2: mask = 107; break;
                    case 3: mask = 97; break;
                    case 4: mask = 87; break;
                    case 5: mask = 52; break;
                    default: mask = 12; break;
                }
                chars[i] = (char) (chars[i] ^ (multiplier ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            // Example: with chunkLength 4 and pos 0, pos becomes 4; if data is longer, the char at
            // index 4 gives the next length and the next chunk starts at index 5.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // lastPart is set only after the second part begins, so the loop ends when the second
            // data string runs out instead of resetting again.
            if (lastPart) {
                break;
            }
            // Switches to the second part with its own first chunk length and multiplier; count
            // keeps rising, so its entries follow the first part's in the table.
            data = "";
            dataLength = data.length();
            chunkLength = 18;
            pos = -1;
            multiplier = 77;
            lastPart = true;
        }
        STRING_TABLE = table;
        // Must exist before the decodeString calls below, which index into it.
        DECODED_CACHE = new String[24];
        // These four are decoded once here; every later read uses the cached values.
        PRELOADED_TEXT = FileLicenseSource.decodeString(480344657, 480334657, (int) key);
        PRELOADED_NOTE = FileLicenseSource.decodeString(480344656, 480335238, (int) key);
        PRELOADED_LABEL = FileLicenseSource.decodeString(480344659, -480313707, (int) key);
        PRELOADED_HINT = FileLicenseSource.decodeString(480344658, 480322023, (int) key);
        // The logger category name is also a decoded string, so LOG can only be made after the
        // table is ready.
        LOG = Logger.getInstance(FileLicenseSource.decodeString(480344650, 480340763, (int) key));
    }

    /**
     * Stores the arguments as given without checking them; no file is opened until a method needs
     * one.
     */
    public FileLicenseSource(@NotNull Fields context, Date startDate, Date endDate, @Nullable String fallbackValue, @NonNls String sourceFile, @NonNls String targetFile) {
        this.context = context;
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fallbackValue = fallbackValue;
    }

    /**
     * True only when targetFile exists now; it says nothing about whether its content parses.
     */
    @Override
    public boolean exists2() {
        return new File(this.targetFile).exists();
    }

    /**
     * Returns the result of FileUtil.delete on targetFile.
     */
    @Override
    public boolean deleteTarget() {
        return FileUtil.delete(new File(this.targetFile));
    }

    /**
     * Replaces targetFile with the marker bytes and one prefixed record chosen by the value's
     * type. Any failure, including one thrown inside the reflective encoder, is logged with a
     * decoded message and rethrown as LicenseSaveException carrying this source, so callers see a
     * single exception type.
     */
    @Override
    public void write(LicenseValue value) throws LicenseWriteException {
        long key = 49942917630103L;
        String[] flags = Config.flags();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(this.targetFile))) {
            // Two 0xFF bytes lead the file; readFileContent drops the first two bytes without
            // checking them.
            out.write(255);
            out.write(255);
            boolean matches = value instanceof BundledPlugin;
            // With flags set, the value is tested as BundledPlugin, then LicenseAsset, then
            // TextLicense, and the first match decides the record.
            if (flags != null) {
                if (matches) {
                    String code = ((BundledPlugin) value).getCode();
                    // A bundled plugin is stored as a decoded prefix joined to its code in one
                    // string.
                    FileLicenseSource.writeChars(out, FileLicenseSource.decodeString(1037923354, -1037913849, (int) key) + code);
                    return;
                }
                matches = value instanceof LicenseAsset;
                if (matches) {
                    // The asset prefix is written first and the encoded payload follows by a
                    // second writeChars call, with nothing between them.
                    FileLicenseSource.writeChars(out, FileLicenseSource.decodeString(1037923355, 1037897527, (int) key));
                    // encoder and encoding method are resolved reflectively by id
                    Object[] encoderArgs = MethodTable.noArgs();
                    Method encoderGetter = MethodTable.lookup(5245540457561652612L, key);
                    Object encoder;
                    try {
                        encoder = encoderGetter.invoke(null, encoderArgs);
                    } catch (InvocationTargetException e) {
                        // Unwrapping passes the real cause to the outer catch, which would
                        // otherwise log only the reflection wrapper's message.
                        throw e.getTargetException();
                    }
                    // serializeAsset builds the bytes that the encoder turns into text for the
                    // file.
                    Object[] encodeArgs = MethodTable.args(FileLicenseSource.serializeAsset((LicenseAsset) value));
                    Method encode = MethodTable.lookup(5256824276310299448L, key);
                    String payload;
                    try {
                        payload = (String) encode.invoke(encoder, encodeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    FileLicenseSource.writeChars(out, payload);
                    return;
                }
                // Reached only after both checks above fail; a TextLicense then goes to the block
                // below.
                matches = value instanceof TextLicense;
            }
            if (matches) {
                // Prefix and text are written by two calls, so the text starts right after the
                // prefix with no separator.
                FileLicenseSource.writeChars(out, FileLicenseSource.decodeString(1037923352, 1037917180, (int) key));
                FileLicenseSource.writeChars(out, value.getText());
            }
        }
        catch (Throwable e) {
            // The log line carries only the exception's message; the full cause travels inside the
            // thrown exception.
            LOG.info(FileLicenseSource.decodeString(1037923353, 1037911266, (int) key) + e.getMessage());
            throw new LicenseSaveException(this, e);
        }
    }

    /**
     * Writes licenseId, externalId and the asset's payload as three writeUTF fields in that order,
     * which createAssetLicense reads back in the same order. writeUTF prefixes each string with a
     * two-byte length, so a field whose modified UTF-8 form passes 65535 bytes makes it throw
     * UTFDataFormatException.
     */
    private static byte[] serializeAsset(LicenseAsset asset) throws IOException {
        try {
            long key = 63636352044582L;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            String[] flags = Config.flags();
            // Closing the data stream before toByteArray makes sure every written field is in the
            // byte array.
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeUTF(asset.getLicenseId());
                String external = asset.getExternalId();
                if (flags != null) {
                    // A null external id becomes an empty string here, since writeUTF cannot write
                    // null.
                    external = external != null ? external : "";
                }
                out.writeUTF(external);
                EncodedAsset encoded = asset.getAsset();
                Object[] getterArgs = MethodTable.noArgs();
                // The payload getter is looked up by id and called on the EncodedAsset instance
                // with no arguments.
                Method getter = MethodTable.lookup(-8195547558502950393L, key);
                String payload;
                try {
                    payload = (String) getter.invoke(encoded, getterArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (flags != null) {
                    // Same null-to-empty rule as the external id, so a missing payload is stored
                    // as an empty field.
                    payload = payload != null ? payload : "";
                }
                out.writeUTF(payload);
            }
            return bytes.toByteArray();
        }
        catch (Throwable t) {
            // Any throwable, checked or not, leaves through rethrow unchanged, so IOException and
            // runtime errors reach the caller as they were.
            throw FileLicenseSource.rethrow(t);
        }
    }

    /**
     * Picks a parser by the content's prefix: the asset prefix is tried first, then the
     * text-license prefix, and the matched prefix is cut off before parsing. Content with neither
     * prefix gives null, and each parser also returns null when its input does not parse.
     */
    @Nullable
    private LicenseValue parseLicense(String content) {
        long key = 112334109607496L;
        String[] flags = Config.flags();
        boolean matches = content.startsWith(FileLicenseSource.decodeString(-760005951, 759992287, (int) key));
        if (flags != null) {
            if (matches) {
                // Both dates come from the fields, so every license read from this source shares
                // the same window.
                return this.createAssetLicense(content.substring(FileLicenseSource.decodeString(-760005951, 759992287, (int) key).length()), this.startDate, this.endDate);
            }
            matches = content.startsWith(FileLicenseSource.decodeString(-760005952, -759998468, (int) key));
        }
        if (matches) {
            return this.createLicense(content.substring(FileLicenseSource.decodeString(-760005952, -759998468, (int) key).length()), this.startDate, this.endDate);
        }
        return null;
    }

    // writes each char as two bytes, low byte first
    private static void writeChars(OutputStream out, String str) throws IOException {
        String[] flags = Config.flags();
        int c = 0;
        while (c < str.length()) {
            char character = str.charAt(c);
            // Example: 'A' (0x41) becomes bytes 0x41 0x00, and 0x263A becomes 0x3A 0x26;
            // readFileContent rebuilds each char as (high << 8) + low.
            byte l = (byte)(character & 255);
            byte h = (byte)(character >> 8 & 255);
            out.write(l);
            out.write(h);
            ++c;
            if (flags == null) break;
        }
    }

    /**
     * Reads sourceFile and parses it. A missing file gives null with no log entry; any other
     * failure, including an exception thrown while parsing, logs its message and also gives null.
     */
    @Override
    @Nullable
    public LicenseValue readLicense() {
        try {
            String content = this.readFileContent();
            return this.parseLicense(content);
        }
        catch (FileNotFoundException fileNotFoundException) {
            // nothing stored yet
        }
        catch (Throwable e) {
            LOG.info(e.getMessage());
        }
        return null;
    }

    /**
     * Looks for a bundled-plugin code in this order: the first extension provider with a non-null
     * URL, then the stored file, then fallbackValue, then an environment variable, then a system
     * property. A value from the provider or the later sources must, once trimmed and lowercased,
     * start with one of two decoded prefixes; the trimmed value, not the lowercased one, goes to
     * BundledPlugin.fromCode.
     */
    @Override
    @Nullable
    public BundledPlugin findLicenseEntry() {
        long key = 64686749208986L;
        String[] flags = Config.flags();
        String s = null;
        try {
            // Only the first provider whose URL is non-null is used; later providers are not
            // asked.
            Iterator<?> iter = FLSConfigurationProvider.EP_NAME.getExtensionList().iterator();
            while (iter.hasNext()) {
                String url = ((FLSConfigurationProvider) iter.next()).getUrl();
                if (flags != null && url == null) continue;
                s = url;
                break;
            }
            if (flags == null) {
                return FileLicenseSource.parseEntry(s);
            }
            // When no provider gives a URL, the file result is returned as it is, even when null,
            // so the later sources are reached only if reading the file throws an IOException.
            if (s == null) {
                return FileLicenseSource.parseEntry(this.readFileContent());
            }
        }
        catch (IOException e) {
            // the file could not be read; try the other sources
        }
        catch (Throwable e) {
            // Any other failure, from the providers or from parseEntry, ends the search with null
            // instead of trying the fallbacks.
            return null;
        }
        if (flags != null) {
            // Each fallback is tried only while the value so far is null or empty.
            if (s == null || s.isEmpty()) {
                s = this.fallbackValue;
            }
            if (s == null || s.isEmpty()) {
                // Read through EnvironmentUtil, using a decoded variable name.
                s = EnvironmentUtil.getValue(FileLicenseSource.decodeString(246770961, 246762665, (int) key));
            }
            if (s == null || s.isEmpty()) {
                // The null default leaves s null when the property is unset, which the check below
                // turns into a null result.
                s = System.getProperty(FileLicenseSource.decodeString(246770960, -246774766, (int) key), null);
            }
            if (s == null) {
                return null;
            }
            // Example: "  Abc " trims to "Abc"; the prefix test below uses "abc", while fromCode
            // still receives "Abc".
            s = s.trim();
            if (s.isEmpty()) {
                return null;
            }
            String val = StringUtil.toLowerCase(s);
            // Testing the lowercased copy makes the prefix match ignore case.
            if (!val.startsWith(FileLicenseSource.decodeString(246770975, -246758227, (int) key))
                    && !val.startsWith(FileLicenseSource.decodeString(246770974, 246751050, (int) key))) {
                return null;
            }
        }
        return BundledPlugin.fromCode(s);
    }

    /**
     * Splits the value at a decoded set of delimiter chars and keeps only the first token, which
     * must start with a decoded prefix; the rest of that token is the plugin code. An empty or
     * delimiter-only value gives null, and later tokens are ignored.
     */
    @Nullable
    private static BundledPlugin parseEntry(String value) {
        long key = 74325872531129L;
        String[] flags = Config.flags();
        StringTokenizer t = new StringTokenizer(value, FileLicenseSource.decodeString(1463478846, 1463466815, (int) key));
        if (flags != null && !t.hasMoreTokens()) {
            return null;
        }
        String pluginId = t.nextToken();
        if (flags != null && pluginId == null) {
            return null;
        }
        String prefix = FileLicenseSource.decodeString(1463478847, -1463452554, (int) key);
        if (flags != null && !pluginId.startsWith(prefix)) {
            return null;
        }
        // Example: with a three-char prefix, a ten-char token hands its last seven chars to
        // fromCode.
        return BundledPlugin.fromCode(pluginId.substring(prefix.length()));
    }

    /**
     * Decodes sourceFile in the layout writeChars produces: after two skipped bytes, each pair of
     * bytes becomes one char as (second << 8) + first. A trailing odd byte is dropped, and an
     * empty or two-byte file yields an empty string. A missing sourceFile throws
     * FileNotFoundException, which readLicense treats as no license.
     */
    private String readFileContent() throws IOException {
        String[] flags = Config.flags();
        try (InputStream in = new BufferedInputStream(new FileInputStream(this.sourceFile))) {
            // skip the two-byte marker that write puts first
            in.read();
            in.read();
            StringBuilder builder = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                int l = in.read();
                if (flags == null || l == -1) break;
                builder.append((char)((l << 8) + c));
            }
            return builder.toString();
        }
    }

    /**
     * Builds an ExpiringLicense from the text, the context keys and the date window. A
     * LicenseFormatException is logged as its message, plus a decoded separator and the details
     * when present, and null is returned; any other exception goes up to the caller, where
     * readLicense logs it.
     */
    private ExpiringLicense createLicense(String licenseValue, Date startDate, Date endDate) {
        long key = 93013144530652L;
        String[] flags = Config.flags();
        try {
            return new ExpiringLicense(licenseValue, this.context.getKeys(), startDate, endDate);
        }
        catch (LicenseFormatException e) {
            String details = e.getDetails();
            StringBuilder builder = new StringBuilder(e.getMessage());
            if (flags == null) return null;
            if (details != null) {
                builder.append(FileLicenseSource.decodeString(1332761181, 1332741142, (int) key)).append(details);
            }
            LOG.info(builder.toString());
            return null;
        }
    }

    /**
     * Reverses the asset path of write: the text is decoded into bytes by a reflectively resolved
     * decoder, then three UTF fields are read in the order serializeAsset wrote them, and
     * externalId is passed before licenseId to LicenseBuilder.build. Every failure ends in null:
     * format errors are logged with their details, anything else with one fixed decoded message.
     */
    private LicenseAsset createAssetLicense(String string, Date start, Date end) {
        long key = 44715504356263L;
        String[] flags = Config.flags();
        try {
            // decoder and decoding method are resolved reflectively by id
            Object[] decoderArgs = MethodTable.noArgs();
            Method decoderGetter = MethodTable.lookup(-3747891609674544532L, key);
            Object decoder;
            try {
                decoder = decoderGetter.invoke(null, decoderArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] decodeArgs = MethodTable.args(string);
            Method decode = MethodTable.lookup(-3764342818535554804L, key);
            byte[] bytes;
            try {
                bytes = (byte[]) decode.invoke(decoder, decodeArgs);
            } catch (InvocationTargetException e) {
                // Unwrapping lets a LicenseFormatException from the decoder reach its own catch
                // below instead of the generic one.
                throw e.getTargetException();
            }
            // Reading past the end of the bytes throws EOFException, which the generic catch turns
            // into the fixed log message and a null result.
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                String licenseId = in.readUTF();
                String externalId = in.readUTF();
                String assetText = in.readUTF();
                return LicenseBuilder.build(externalId, licenseId, this.context, start, end, new EncodedAsset(assetText));
            }
        }
        catch (LicenseFormatException e) {
            String details = e.getDetails();
            StringBuilder builder = new StringBuilder(e.getMessage());
            if (flags == null) return null;
            if (details != null) {
                builder.append(FileLicenseSource.decodeString(599848743, 599837538, (int) key)).append(details);
            }
            LOG.info(builder.toString());
        }
        catch (Throwable e) {
            LOG.info(FileLicenseSource.decodeString(599848740, -599836543, (int) key));
        }
        return null;
    }

    /**
     * Returns the fixed string at a table index, decoding it on first use and caching it. The
     * first encoded char picks a seed, and the low and second bytes of mix XOR key, each minus
     * that seed and wrapped into 0 to 255, start the even and odd rolling keys.
     */
    private static String decodeString(int slot, int mix, int key) {
        // Only the low 16 bits of the XOR are kept, and the result must fall within the 24 table
        // entries or the array access throws.
        int index = (slot ^ key ^ 0x3c8d) & 0xffff;
        if (DECODED_CACHE[index] == null) {
            char[] chars = STRING_TABLE[index].toCharArray();
            int seed;
            // The seed depends only on the first encoded char's low byte, so chars above 0xff
            // share a seed with their low byte.
            switch (chars[0] & 0xff) {
                case 0: seed = 253; break;
                case 1: seed = 153; break;
                case 2: seed = 170; break;
                case 3: seed = 114; break;
                case 4: seed = 168; break;
                case 5: seed = 23; break;
                case 6: seed = 213; break;
                case 7: seed = 7; break;
                case 8: seed = 14; break;
                case 9: seed = 201; break;
                case 10: seed = 238; break;
                case 11: seed = 63; break;
                case 12: seed = 40; break;
                case 13: seed = 115; break;
                case 14: seed = 131; break;
                case 15: seed = 254; break;
                case 16: seed = 222; break;
                case 17: seed = 65; break;
                case 18: seed = 215; break;
                case 19: seed = 6; break;
                case 20: seed = 20; break;
                case 21: seed = 172; break;
                case 22: seed = 162; break;
                case 23: seed = 125; break;
                case 24: seed = 156; break;
                case 25: seed = 100; break;
                case 26: seed = 208; break;
                case 27: seed = 123; break;
                case 28: seed = 158; break;
                case 29: seed = 49; break;
                case 30: seed = 188; break;
                case 31: seed = 189; break;
                case 32: seed = 195; break;
                case 33: seed = 69; break;
                case 34: seed = 2; break;
                case 35: seed = 75; break;
                case 36: seed = 77; break;
                case 37: seed = 212; break;
                case 38: seed = 103; break;
                case 39: seed = 191; break;
                case 40: seed = 209; break;
                case 41: seed = 3; break;
                case 42: seed = 204; break;
                case 43: seed = 147; break;
                case 44: seed = 250; break;
                case 45: seed = 164; break;
                case 46: seed = 241; break;
                case 47: seed = 19; break;
                case 48: seed = 59; break;
                case 49: seed = 214; break;
                case 50: seed = 194; break;
                case 51: seed = 92; break;
                case 52: seed = 122; break;
                case 53: seed = 150; break;
                case 54: seed = 55; break;
                case 55: seed = 82; break;
                case 56: seed = 111; break;
                case 57: seed = 237; break;
                case 58: seed = 220; break;
                case 59: seed = 51; break;
                case 60: seed = 33; break;
                case 61: seed = 72; break;
                case 62: seed = 174; break;
                case 63: seed = 223; break;
                case 64: seed = 57; break;
                case 65: seed = 67; break;
                case 66: seed = 21; break;
                case 67: seed = 94; break;
                case 68: seed = 231; break;
                case 69: seed = 107; break;
                case 70: seed = 58; break;
                case 71: seed = 177; break;
                case 72: seed = 166; break;
                case 73: seed = 101; break;
                case 74: seed = 226; break;
                case 75: seed = 18; break;
                case 76: seed = 245; break;
                case 77: seed = 196; break;
                case 78: seed = 93; break;
                case 79: seed = 155; break;
                case 80: seed = 217; break;
                case 81: seed = 81; break;
                case 82: seed = 248; break;
                case 83: seed = 85; break;
                case 84: seed = 160; break;
                case 85: seed = 232; break;
                case 86: seed = 73; break;
                case 87: seed = 249; break;
                case 88: seed = 154; break;
                case 89: seed = 159; break;
                case 90: seed = 246; break;
                case 91: seed = 144; break;
                case 92: seed = 202; break;
                case 93: seed = 98; break;
                case 94: seed = 38; break;
                case 95: seed = 53; break;
                case 96: seed = 179; break;
                case 97: seed = 198; break;
                case 98: seed = 87; break;
                case 99: seed = 34; break;
                case 100: seed = 180; break;
                case 101: seed = 90; break;
                case 102: seed = 43; break;
                case 103: seed = 187; break;
                case 104: seed = 121; break;
                case 105: seed = 126; break;
                case 106: seed = 240; break;
                case 107: seed = 199; break;
                case 108: seed = 175; break;
                case 109: seed = 134; break;
                case 110: seed = 157; break;
                case 111: seed = 224; break;
                case 112: seed = 45; break;
                case 113: seed = 130; break;
                case 114: seed = 190; break;
                case 115: seed = 128; break;
                case 116: seed = 5; break;
                case 117: seed = 89; break;
                case 118: seed = 91; break;
                case 119: seed = 136; break;
                case 120: seed = 173; break;
                case 121: seed = 142; break;
                case 122: seed = 50; break;
                case 123: seed = 141; break;
                case 124: seed = 183; break;
                case 125: seed = 219; break;
                case 126: seed = 255; break;
                case 127: seed = 68; break;
                case 128: seed = 22; break;
                case 129: seed = 239; break;
                case 130: seed = 146; break;
                case 131: seed = 60; break;
                case 132: seed = 227; break;
                case 133: seed = 203; break;
                case 134: seed = 30; break;
                case 135: seed = 211; break;
                case 136: seed = 197; break;
                case 137: seed = 137; break;
                case 138: seed = 192; break;
                case 139: seed = 169; break;
                case 140: seed = 76; break;
                case 141: seed = 207; break;
                case 142: seed = 234; break;
                case 143: seed = 116; break;
                case 144: seed = 10; break;
                case 145: seed = 8; break;
                case 146: seed = 84; break;
                case 147: seed = 118; break;
                case 148: seed = 152; break;
                case 149: seed = 95; break;
                case 150: seed = 96; break;
                case 151: seed = 1; break;
                case 152: seed = 35; break;
                case 153: seed = 127; break;
                case 154: seed = 36; break;
                case 155: seed = 97; break;
                case 156: seed = 99; break;
                case 157: seed = 230; break;
                case 158: seed = 29; break;
                case 159: seed = 251; break;
                case 160: seed = 24; break;
                case 161: seed = 102; break;
                case 162: seed = 41; break;
                case 163: seed = 117; break;
                case 164: seed = 42; break;
                case 165: seed = 225; break;
                case 166: seed = 229; break;
                case 167: seed = 44; break;
                case 168: seed = 79; break;
                case 169: seed = 32; break;
                case 170: seed = 61; break;
                case 171: seed = 110; break;
                case 172: seed = 143; break;
                case 173: seed = 37; break;
                case 174: seed = 25; break;
                case 175: seed = 139; break;
                case 176: seed = 27; break;
                case 177: seed = 210; break;
                case 178: seed = 47; break;
                case 179: seed = 171; break;
                case 180: seed = 148; break;
                case 181: seed = 221; break;
                case 182: seed = 54; break;
                case 183: seed = 233; break;
                case 184: seed = 83; break;
                case 185: seed = 39; break;
                case 186: seed = 104; break;
                case 187: seed = 4; break;
                case 188: seed = 216; break;
                case 189: seed = 48; break;
                case 190: seed = 124; break;
                case 191: seed = 133; break;
                case 192: seed = 52; break;
                case 193: seed = 235; break;
                case 194: seed = 16; break;
                case 195: seed = 129; break;
                case 196: seed = 167; break;
                case 197: seed = 66; break;
                case 198: seed = 206; break;
                case 199: seed = 12; break;
                case 200: seed = 17; break;
                case 201: seed = 244; break;
                case 202: seed = 145; break;
                case 203: seed = 70; break;
                case 204: seed = 200; break;
                case 205: seed = 78; break;
                case 206: seed = 28; break;
                case 207: seed = 106; break;
                case 208: seed = 15; break;
                case 209: seed = 178; break;
                case 210: seed = 138; break;
                case 211: seed = 149; break;
                case 212: seed = 46; break;
                case 213: seed = 113; break;
                case 214: seed = 119; break;
                case 215: seed = 205; break;
                case 216: seed = 86; break;
                case 217: seed = 161; break;
                case 218: seed = 247; break;
                case 219: seed = 56; break;
                case 220: seed = 64; break;
                case 221: seed = 62; break;
                case 222: seed = 26; break;
                case 223: seed = 0; break;
                case 224: seed = 186; break;
                case 225: seed = 132; break;
                case 226: seed = 185; break;
                case 227: seed = 140; break;
                case 228: seed = 80; break;
                case 229: seed = 176; break;
                case 230: seed = 184; break;
                case 231: seed = 165; break;
                case 232: seed = 74; break;
                case 233: seed = 182; break;
                case 234: seed = 135; break;
                case 235: seed = 71; break;
                case 236: seed = 218; break;
                case 237: seed = 105; break;
                case 238: seed = 112; break;
                case 239: seed = 236; break;
                case 240: seed = 252; break;
                case 241: seed = 120; break;
                case 242: seed = 9; break;
                case 243: seed = 88; break;
                case 244: seed = 228; break;
                case 245: seed = 193; break;
                case 246: seed = 109; break;
                case 247: seed = 243; break;
                case 248: seed = 163; break;
                case 249: seed = 181; break;
                case 250: seed = 11; break;
                case 251: seed = 151; break;
                case 252: seed = 108; break;
                case 253: seed = 242; break;
                case 254: seed = 31; break;
                default: seed = 13; break;
            }
            int mixed = mix ^ key;
            // Example: with mixed 0x1234 and seed 0x10, evenKey is 0x34 - 0x10 = 0x24 and oddKey
            // is 0x12 - 0x10 = 0x02; a low byte of 0x05 with seed 0x20 gives -27, which wraps to
            // 229.
            int evenKey = (mixed & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions use separate rolling keys fed by the decoded chars
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The key rotates right by three bits within a byte and takes in the
                    // just-decoded char, so each char's key depends on every earlier char of the
                    // same parity; for example key 0x01 rotates to 0x20 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The interned result is stored, so later calls for this index skip the loop.
            DECODED_CACHE[index] = new String(chars).intern();
        }
        return DECODED_CACHE[index];
    }

    // rethrows any throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable is thrown as it is with no wrapping; the
        // RuntimeException return type lets callers write throw rethrow(t), and no value is ever
        // returned.
        throw (T) thrown;
    }
}
