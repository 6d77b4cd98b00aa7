/*
 * Walks a JSON document with a Jackson streaming parser and reports its structure to a Visitor.
 * Objects and arrays are announced through enter and exit callbacks, and scalar members and
 * elements through acceptValue. A false answer from an enter callback skips that subtree. A false
 * answer from an exit callback or from acceptValue ends the whole walk through SkipException,
 * which populate catches. readValue and readNamedValue collect into a ValueCollector, and
 * readValues collects into a MultiSelector. Parse errors carry messages built from strings that
 * the static initializer unmasks and decodeString caches.
 */
package com.auth.session;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Holds only static members; strings and decodedCache are assigned once by the static initializer
 * at the bottom, before any method can run.
 */
final class JsonBinder {
    /**
     * Masked strings split out of the packed constant, indexed by the slot number that
     * decodeString computes.
     */
    private static final String[] strings;
    /**
     * Parallel to strings, with one slot per entry; a null slot means that entry has not been
     * unmasked yet.
     */
    private static final String[] decodedCache;

    /**
     * Same as readNamedValue with a null selectedName; how a null name is treated is up to
     * ValueCollector.
     */
    public static Object readValue(final byte[] jsonBytes, final Base64Codec codec) throws Throwable {
        return readNamedValue(jsonBytes, codec, (String) null);
    }

    /**
     * Whatever the collector's value field holds when the walk ends is returned, including when a
     * visitor callback stopped the walk early.
     */
    public static Object readNamedValue(final byte[] jsonBytes, final Base64Codec codec, final String selectedName) throws Throwable {
        final ValueCollector collector = new ValueCollector(selectedName, codec);
        populate(jsonBytes, collector);
        return collector.value;
    }

    /**
     * The varargs codecs go to MultiSelector first and the single codec second; the result comes
     * from selector.result() after the walk.
     */
    public static Object readValues(final byte[] jsonBytes, final Base64Codec codec, final Base64Codec... codecs) throws Throwable {
        final MultiSelector selector = new MultiSelector(codecs, codec);
        populate(jsonBytes, selector);
        return selector.result();
    }

    /**
     * Returns the same visitor it was given, typed as T so callers keep their concrete type. Empty
     * input yields no first token, so the visitor is returned without any callback. SkipException
     * counts as a normal early finish, and the try-with-resources has already closed the parser
     * when it is caught. JsonFailure and any other Throwable propagate to the caller.
     */
    public static <T extends Visitor> T populate(final byte[] jsonBytes, final T visitor) throws Throwable {
        try {
            final JsonFactory factory = new JsonFactory();
            try (JsonParser parser = factory.createParser(jsonBytes)) {
                // The top-level value must be an object: an input such as [1] reaches visitObject
                // on START_ARRAY and fails through failOnToken.
                if (parser.nextToken() != null) {
                    visitObject(null, parser, visitor);
                }
            }
        } catch (final SkipException skipException) {
            return visitor;
        }
        return visitor;
    }

    /**
     * Expects the parser on START_OBJECT and leaves it on the token after the matching END_OBJECT,
     * so walkTokens and visitField can continue from there.
     */
    private static void visitObject(final String fieldName, final JsonParser parser, final Visitor visitor) throws IOException {
        JsonToken token = parser.currentToken();
        if (token == JsonToken.START_OBJECT) {
            // When enterObject declines, skipChildren moves to the matching END_OBJECT, so
            // exitObject is still called for a skipped object.
            if (visitor.enterObject(fieldName)) {
                parser.nextToken();
                walkTokens(parser, visitor);
            } else {
                parser.skipChildren();
            }
            // walkTokens also returns on END_ARRAY, so that mismatched close is rejected here
            // rather than there.
            token = parser.currentToken();
            if (token == JsonToken.END_OBJECT) {
                // A false exitObject ends the entire walk, not only this object.
                if (visitor.exitObject(fieldName)) {
                    parser.nextToken();
                } else {
                    throw new SkipException();
                }
            } else {
                failOnToken(token);
            }
        } else {
            failOnToken(token);
        }
    }

    /**
     * Each pass handles one member: visitField consumes the value and moves past it, so the loop
     * sees the next FIELD_NAME or a closing token. Any other token ends in fail, which always
     * throws, so the loop never spins on it.
     */
    private static void walkTokens(final JsonParser parser, final Visitor visitor) throws IOException {
        while (true) {
            final JsonToken token = parser.currentToken();
            if (token == JsonToken.FIELD_NAME) {
                final String fieldName = parser.getCurrentName();
                // Advances onto the member's value, because visitField dispatches on the current
                // token.
                parser.nextToken();
                visitField(fieldName, parser, visitor);
            } else if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
                return;
            } else {
                failOnToken(token);
            }
        }
    }

    /**
     * Serves object members, with their field name, and array elements, with a null name. It
     * always leaves the parser just past the value it handled or throws.
     */
    private static void visitField(final String fieldName, final JsonParser parser, final Visitor visitor) throws IOException {
        final long seed = 33013460030807L;
        final JsonToken token = parser.currentToken();
        // Scalars are strings, numbers, booleans and null, all passed as text: a number 42 arrives
        // as "42" and JSON null as "null".
        if (token.isScalarValue()) {
            // Refusing a value stops the whole walk rather than skipping the value.
            if (visitor.acceptValue(fieldName, parser.getText())) {
                parser.nextToken();
                return;
            }
            throw new SkipException();
        } else if (token == JsonToken.START_OBJECT) {
            visitObject(fieldName, parser, visitor);
        } else if (token == JsonToken.START_ARRAY) {
            visitArray(fieldName, parser, visitor);
        } else {
            // Other tokens get a message made of a decoded prefix followed by the token's enum
            // name.
            final String tokenName = token.name();
            // The long seed is narrowed to its low 32 bits by the cast before decodeString
            // combines it with the two constant expressions.
            fail(decodeString(1953598350 - 16625, -1953598350 - -20364, (int) seed) + tokenName);
        }
    }

    /**
     * Mirrors visitObject for arrays; elements go through visitField with a null name, so nested
     * objects and arrays recurse.
     */
    private static void visitArray(final String fieldName, final JsonParser parser, final Visitor visitor) throws IOException {
        JsonToken token = parser.currentToken();
        if (token == JsonToken.START_ARRAY) {
            if (visitor.enterArray(fieldName)) {
                parser.nextToken();
                // Termination relies on each visitField call moving the parser forward past one
                // element.
                while (parser.currentToken() != JsonToken.END_ARRAY) {
                    visitField(null, parser, visitor);
                }
            } else {
                // skipChildren lands on the matching END_ARRAY, so exitArray still runs for a
                // skipped array.
                parser.skipChildren();
            }
            token = parser.currentToken();
            if (token == JsonToken.END_ARRAY) {
                if (visitor.exitArray(fieldName)) {
                    parser.nextToken();
                } else {
                    throw new SkipException();
                }
            } else {
                failOnToken(token);
            }
        } else {
            failOnToken(token);
        }
    }

    /**
     * Builds its message the same way visitField does: a decoded prefix plus the enum name of the
     * offending token.
     */
    private static void failOnToken(final JsonToken token) throws IOException {
        final long seed = 2042907398379L;
        final String tokenName = token.name();
        fail(decodeString(1496950470 + (char) -6054, -1497081540 - -(char) -22495, (int) seed) + tokenName);
    }

    /**
     * Always throws, so callers never continue past a call to it.
     */
    private static void fail(final String message) throws IOException {
        throw new JsonFailure(message);
    }

    // Lazily unmasks one of the packed strings and caches the result.
    private static String decodeString(final int value, final int xor, final int seed) {
        // Mixes value, seed and a constant, keeping the low 16 bits. The result has to be a valid
        // slot of strings and decodedCache, which each have two entries.
        final int cacheIndex = (value ^ seed ^ 0xffff9fca) & 0xFFFF;
        if (decodedCache[cacheIndex] != null) {
            return decodedCache[cacheIndex];
        }
        // The low byte of the masked string's first character selects keyBase from the table
        // below; the default branch covers 255, the only byte value without a case. The first
        // character itself is also unmasked by the loop further down.
        char[] chars = strings[cacheIndex].toCharArray();
        final int keyBase;
        switch (chars[0] & 0xFF) {
            case 0: keyBase = 63; break;
            case 1: keyBase = 65; break;
            case 2: keyBase = 12; break;
            case 3: keyBase = 49; break;
            case 4: keyBase = 43; break;
            case 5: keyBase = 225; break;
            case 6: keyBase = 7; break;
            case 7: keyBase = 210; break;
            case 8: keyBase = 254; break;
            case 9: keyBase = 194; break;
            case 10: keyBase = 246; break;
            case 11: keyBase = 241; break;
            case 12: keyBase = 150; break;
            case 13: keyBase = 97; break;
            case 14: keyBase = 58; break;
            case 15: keyBase = 205; break;
            case 16: keyBase = 232; break;
            case 17: keyBase = 220; break;
            case 18: keyBase = 61; break;
            case 19: keyBase = 159; break;
            case 20: keyBase = 249; break;
            case 21: keyBase = 148; break;
            case 22: keyBase = 70; break;
            case 23: keyBase = 44; break;
            case 24: keyBase = 183; break;
            case 25: keyBase = 69; break;
            case 26: keyBase = 145; break;
            case 27: keyBase = 161; break;
            case 28: keyBase = 26; break;
            case 29: keyBase = 8; break;
            case 30: keyBase = 163; break;
            case 31: keyBase = 22; break;
            case 32: keyBase = 243; break;
            case 33: keyBase = 86; break;
            case 34: keyBase = 59; break;
            case 35: keyBase = 87; break;
            case 36: keyBase = 109; break;
            case 37: keyBase = 229; break;
            case 38: keyBase = 129; break;
            case 39: keyBase = 33; break;
            case 40: keyBase = 143; break;
            case 41: keyBase = 247; break;
            case 42: keyBase = 108; break;
            case 43: keyBase = 136; break;
            case 44: keyBase = 98; break;
            case 45: keyBase = 137; break;
            case 46: keyBase = 135; break;
            case 47: keyBase = 111; break;
            case 48: keyBase = 198; break;
            case 49: keyBase = 60; break;
            case 50: keyBase = 236; break;
            case 51: keyBase = 208; break;
            case 52: keyBase = 41; break;
            case 53: keyBase = 192; break;
            case 54: keyBase = 228; break;
            case 55: keyBase = 169; break;
            case 56: keyBase = 116; break;
            case 57: keyBase = 4; break;
            case 58: keyBase = 152; break;
            case 59: keyBase = 84; break;
            case 60: keyBase = 122; break;
            case 61: keyBase = 248; break;
            case 62: keyBase = 50; break;
            case 63: keyBase = 203; break;
            case 64: keyBase = 100; break;
            case 65: keyBase = 27; break;
            case 66: keyBase = 178; break;
            case 67: keyBase = 119; break;
            case 68: keyBase = 245; break;
            case 69: keyBase = 74; break;
            case 70: keyBase = 15; break;
            case 71: keyBase = 13; break;
            case 72: keyBase = 45; break;
            case 73: keyBase = 226; break;
            case 74: keyBase = 215; break;
            case 75: keyBase = 204; break;
            case 76: keyBase = 188; break;
            case 77: keyBase = 185; break;
            case 78: keyBase = 187; break;
            case 79: keyBase = 32; break;
            case 80: keyBase = 2; break;
            case 81: keyBase = 104; break;
            case 82: keyBase = 21; break;
            case 83: keyBase = 216; break;
            case 84: keyBase = 46; break;
            case 85: keyBase = 195; break;
            case 86: keyBase = 56; break;
            case 87: keyBase = 166; break;
            case 88: keyBase = 191; break;
            case 89: keyBase = 231; break;
            case 90: keyBase = 92; break;
            case 91: keyBase = 174; break;
            case 92: keyBase = 222; break;
            case 93: keyBase = 250; break;
            case 94: keyBase = 24; break;
            case 95: keyBase = 35; break;
            case 96: keyBase = 19; break;
            case 97: keyBase = 219; break;
            case 98: keyBase = 207; break;
            case 99: keyBase = 147; break;
            case 100: keyBase = 149; break;
            case 101: keyBase = 121; break;
            case 102: keyBase = 138; break;
            case 103: keyBase = 47; break;
            case 104: keyBase = 131; break;
            case 105: keyBase = 165; break;
            case 106: keyBase = 94; break;
            case 107: keyBase = 112; break;
            case 108: keyBase = 88; break;
            case 109: keyBase = 151; break;
            case 110: keyBase = 83; break;
            case 111: keyBase = 57; break;
            case 112: keyBase = 180; break;
            case 113: keyBase = 252; break;
            case 114: keyBase = 124; break;
            case 115: keyBase = 77; break;
            case 116: keyBase = 197; break;
            case 117: keyBase = 130; break;
            case 118: keyBase = 224; break;
            case 119: keyBase = 106; break;
            case 120: keyBase = 128; break;
            case 121: keyBase = 107; break;
            case 122: keyBase = 253; break;
            case 123: keyBase = 181; break;
            case 124: keyBase = 37; break;
            case 125: keyBase = 158; break;
            case 126: keyBase = 105; break;
            case 127: keyBase = 96; break;
            case 128: keyBase = 25; break;
            case 129: keyBase = 68; break;
            case 130: keyBase = 202; break;
            case 131: keyBase = 217; break;
            case 132: keyBase = 17; break;
            case 133: keyBase = 134; break;
            case 134: keyBase = 36; break;
            case 135: keyBase = 91; break;
            case 136: keyBase = 23; break;
            case 137: keyBase = 51; break;
            case 138: keyBase = 16; break;
            case 139: keyBase = 78; break;
            case 140: keyBase = 133; break;
            case 141: keyBase = 114; break;
            case 142: keyBase = 29; break;
            case 143: keyBase = 42; break;
            case 144: keyBase = 55; break;
            case 145: keyBase = 235; break;
            case 146: keyBase = 18; break;
            case 147: keyBase = 186; break;
            case 148: keyBase = 54; break;
            case 149: keyBase = 214; break;
            case 150: keyBase = 118; break;
            case 151: keyBase = 156; break;
            case 152: keyBase = 28; break;
            case 153: keyBase = 218; break;
            case 154: keyBase = 79; break;
            case 155: keyBase = 127; break;
            case 156: keyBase = 240; break;
            case 157: keyBase = 154; break;
            case 158: keyBase = 115; break;
            case 159: keyBase = 230; break;
            case 160: keyBase = 251; break;
            case 161: keyBase = 175; break;
            case 162: keyBase = 238; break;
            case 163: keyBase = 117; break;
            case 164: keyBase = 120; break;
            case 165: keyBase = 233; break;
            case 166: keyBase = 190; break;
            case 167: keyBase = 20; break;
            case 168: keyBase = 211; break;
            case 169: keyBase = 39; break;
            case 170: keyBase = 177; break;
            case 171: keyBase = 1; break;
            case 172: keyBase = 73; break;
            case 173: keyBase = 40; break;
            case 174: keyBase = 93; break;
            case 175: keyBase = 80; break;
            case 176: keyBase = 160; break;
            case 177: keyBase = 157; break;
            case 178: keyBase = 5; break;
            case 179: keyBase = 189; break;
            case 180: keyBase = 176; break;
            case 181: keyBase = 182; break;
            case 182: keyBase = 201; break;
            case 183: keyBase = 132; break;
            case 184: keyBase = 140; break;
            case 185: keyBase = 6; break;
            case 186: keyBase = 10; break;
            case 187: keyBase = 184; break;
            case 188: keyBase = 170; break;
            case 189: keyBase = 168; break;
            case 190: keyBase = 110; break;
            case 191: keyBase = 76; break;
            case 192: keyBase = 155; break;
            case 193: keyBase = 199; break;
            case 194: keyBase = 123; break;
            case 195: keyBase = 209; break;
            case 196: keyBase = 90; break;
            case 197: keyBase = 81; break;
            case 198: keyBase = 234; break;
            case 199: keyBase = 31; break;
            case 200: keyBase = 153; break;
            case 201: keyBase = 227; break;
            case 202: keyBase = 162; break;
            case 203: keyBase = 48; break;
            case 204: keyBase = 62; break;
            case 205: keyBase = 85; break;
            case 206: keyBase = 95; break;
            case 207: keyBase = 103; break;
            case 208: keyBase = 34; break;
            case 209: keyBase = 53; break;
            case 210: keyBase = 14; break;
            case 211: keyBase = 139; break;
            case 212: keyBase = 223; break;
            case 213: keyBase = 146; break;
            case 214: keyBase = 71; break;
            case 215: keyBase = 38; break;
            case 216: keyBase = 144; break;
            case 217: keyBase = 141; break;
            case 218: keyBase = 52; break;
            case 219: keyBase = 213; break;
            case 220: keyBase = 172; break;
            case 221: keyBase = 75; break;
            case 222: keyBase = 244; break;
            case 223: keyBase = 82; break;
            case 224: keyBase = 239; break;
            case 225: keyBase = 72; break;
            case 226: keyBase = 102; break;
            case 227: keyBase = 0; break;
            case 228: keyBase = 173; break;
            case 229: keyBase = 179; break;
            case 230: keyBase = 101; break;
            case 231: keyBase = 64; break;
            case 232: keyBase = 66; break;
            case 233: keyBase = 3; break;
            case 234: keyBase = 30; break;
            case 235: keyBase = 89; break;
            case 236: keyBase = 206; break;
            case 237: keyBase = 67; break;
            case 238: keyBase = 167; break;
            case 239: keyBase = 11; break;
            case 240: keyBase = 242; break;
            case 241: keyBase = 164; break;
            case 242: keyBase = 171; break;
            case 243: keyBase = 113; break;
            case 244: keyBase = 196; break;
            case 245: keyBase = 200; break;
            case 246: keyBase = 221; break;
            case 247: keyBase = 125; break;
            case 248: keyBase = 255; break;
            case 249: keyBase = 212; break;
            case 250: keyBase = 99; break;
            case 251: keyBase = 9; break;
            case 252: keyBase = 142; break;
            case 253: keyBase = 237; break;
            case 254: keyBase = 126; break;
            default: keyBase = 193; break;
        }
        // Each starting key is a byte of xor ^ seed minus keyBase, wrapped into 0..255. For
        // example, a low byte of 10 with keyBase 63 gives 10 - 63 = -53, plus 256, which is 203.
        final int mixed = xor ^ seed;
        int leftKey = (mixed & 0xFF) - keyBase;
        if (leftKey < 0) {
            leftKey += 256;
        }
        // The right key uses the second byte of mixed in the same way; the upper 16 bits of mixed
        // play no part.
        int rightKey = ((mixed & 0xFFFF) >>> 8) - keyBase;
        if (rightKey < 0) {
            rightKey += 256;
        }
        // even and odd positions use separate rolling keys
        for (int i = 0; i < chars.length; i++) {
            // After each character is unmasked, its key is rotated right by three bits within a
            // byte and XORed with that unmasked character. For example, a key of 203 (11001011)
            // rotates to 121 (01111001) before the XOR. Each character therefore depends on every
            // earlier character of the same parity.
            if (i % 2 == 0) {
                chars[i] = (char) (chars[i] ^ leftKey);
                leftKey = ((leftKey >>> 3 | leftKey << 5) ^ chars[i]) & 0xFF;
            } else {
                chars[i] = (char) (chars[i] ^ rightKey);
                rightKey = ((rightKey >>> 3 | rightKey << 5) ^ chars[i]) & 0xFF;
            }
        }
        // Interned and stored, so later calls for the same slot return this instance without
        // unmasking again.
        decodedCache[cacheIndex] = new String(chars).intern();
        return decodedCache[cacheIndex];
    }

    static {
        // Splits the packed constant into chunks and unmasks each one into decoded; decoded has
        // two slots, so packed can hold at most two chunks.
        final String[] decoded = new String[2];
        int stringCount = 0;
        final String packed = "";
        final int packedLength = packed.length();
        // The first chunk's length is fixed here; every later length is read from the character
        // just before its chunk.
        char chunkLength = '\u0011';
        // Starting at -1 lets the pre-increment inside substring land on index 0 for the first
        // chunk and step over the length character for each later chunk.
        int ofs = -1;
        // each chunk after the first is prefixed with its own length
        while (true) {
            // Java evaluates the arguments left to right, so ofs + chunkLength already sees the
            // incremented ofs.
            final char[] chars = packed.substring(++ofs, ofs + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int key;
                // The key repeats every seven positions, independent of which chunk is being
                // processed.
                switch (pos % 7) {
                    case 0: key = 33; break;
                    case 1: key = 65; break;
                    case 2: key = 93; break;
                    case 3: key = 121; break;
                    case 4: key = 54; break;
                    case 5: key = 106; break;
                    default: key = 58; break;
                }
                // XOR with 22 ^ key is its own inverse, so this one step both masks and unmasks.
                chars[pos] = (char) (chars[pos] ^ (22 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[stringCount++] = new String(chars).intern();
            // Moves ofs onto the next chunk's length character; once it reaches the end of packed,
            // the loop stops.
            if ((ofs += chunkLength) < packedLength) {
                chunkLength = packed.charAt(ofs);
                continue;
            }
            break;
        }
        // Assigns the static finals only after all chunks are processed, so decodeString sees
        // complete arrays.
        strings = decoded;
        // Every slot starts null, which makes the first decodeString call for each slot do the
        // unmasking.
        decodedCache = new String[2];
    }
}
