/*
 * Walks a JSON document with a Jackson streaming parser and reports each object, array and scalar
 * value to a JsonHandler, whose boolean answers decide whether a container's contents are visited
 * or skipped and whether the whole walk stops early. Control descends recursively: filter reads
 * the first token, filterObject handles an object and hands its members to filterFields,
 * filterFields passes each value to filterValue, and filterValue dispatches to filterObject,
 * filterArray or the handler's value callback. Each recursive step starts with the parser on the
 * token it must examine and, on normal return, leaves the parser on the token just after what it
 * consumed. A FilterSkipException unwinds to filter, which then returns the handler as it stands,
 * while token sequences the walk does not accept go through fail. Failure messages use
 * DecodingSystem, which reads a string table unpacked in the static initializer and transforms and
 * caches single entries on demand.
 */
package com.G.Q.Q.activation;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import static com.fasterxml.jackson.core.JsonToken.END_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;

/**
 * Filters JSON objects and their fields through a {@link JsonHandler}.
 */
final class JsonFilter {

    /**
     * Filters a JSON object with one match instruction and retrieves the
     * result.
     * 
     * @param bytes The bytes of the JSON object.
     * @param instruction The instruction that defines what filtering is done.
     * @return The filtering result.
     * @throws IOException If an I/O error occurs.
     */
    public static Object parse(byte[] bytes, JsonMatcher instruction) throws IOException {
        // Wraps the single instruction in a ResultHandler, runs the walk, and reads the handler's
        // result field once the walk has finished or been stopped by a handler callback.
        return filter(bytes, new ResultHandler(instruction)).result;
    }

    /**
     * Filters a JSON object with multiple match instructions and retrieves the
     * result.
     * 
     * @param bytes The bytes of the JSON object.
     * @param instruction1 A mandatory non-null instruction.
     * @param instruction2 The remaining optional non-null instructions.
     * @return The filtering result.
     * @throws IOException If an I/O error occurs.
     */
    public static Object parse(
        byte[] bytes,
        JsonMatcher instruction1,
        JsonMatcher... instruction2
    ) throws IOException {
        // The optional instructions array is passed to MultiResultHandler ahead of the mandatory
        // one; the result comes from getResult after the walk returns, including when a handler
        // callback ended it early.
        return filter(
            bytes,
            new MultiResultHandler(instruction2, instruction1)
        ).getResult();
    }

    /**
     * Filters a JSON object with the given handler.
     * 
     * @param bytes The bytes of the JSON object.
     * @param handler The custom handler.
     * @return The filtering result.
     * @throws IOException If an I/O error occurs.
     */
    public static <T extends JsonHandler> T filter(byte[] bytes, T handler)
        throws IOException {

        // try-with-resources closes the parser however the walk ends. The type parameter T lets
        // callers get their own handler back with its concrete type and read its state. Worked
        // trace for {"id":"x","tags":["a"]} with a handler that always answers true:
        // startObject(null), value("id","x"), startArray("tags"), value(null,"a"),
        // endArray("tags"), endObject(null).
        try (
            JsonParser parser = new JsonFactory().createParser(bytes);) {
            // nextToken returns null when the input holds no tokens at all, so nothing is reported
            // and the handler comes back untouched. Otherwise the first token must open an object;
            // a top-level array or bare value goes to failOnToken. The top-level object is
            // reported with a null ID.
            if (parser.nextToken() != null)
                filterObject(null, parser, handler);
        }
        catch (FilterSkipException e) {}

        // Reached both after a complete walk and after a FilterSkipException, so the handler's
        // state may reflect only a leading part of the document.
        return handler;
    }

    /*
     * Filters the objects that are contained in a possible sea of JSON fields.
     */
    private static void filterObject(
        String objectID,
        JsonParser parser,
        JsonHandler handler
    ) throws IOException {

        // Precondition: the caller has already moved the parser onto the token to examine.
        // objectID is null for the top-level object and for objects that are array elements, and
        // is the field name for objects that are field values.
        JsonToken token = parser.currentToken();

        // Anything other than an object start is rejected here, which at the top level means a
        // document that is an array or a bare value.
        if (token == START_OBJECT) {

            // When startObject answers false, skipChildren moves the parser to the matching
            // END_OBJECT without reporting any nested field or value, yet endObject is still
            // called below, so startObject and endObject stay paired unless the walk stops or
            // fails inside the object.
            if (handler.startObject(objectID)) {

                // Match found: parse contents.
                parser.nextToken();
                // nextToken moves past START_OBJECT onto the first field name or, for {}, straight
                // onto END_OBJECT, where filterFields returns at once. filterFields also stops on
                // END_ARRAY, which the check below rejects. A false endObject ends the whole walk,
                // not just this object; a true one advances past END_OBJECT so the caller resumes
                // on the following token.
                filterFields(parser, handler);
            }
            else
                parser.skipChildren();

            // At the end of the object the handler decides whether to go on
            // or to stop entirely; any other token is an error.
            
            if ((token = parser.currentToken()) == END_OBJECT)
                if (handler.endObject(objectID))
                    parser.nextToken();
                else
                    throw new FilterSkipException();
            else
                failOnToken(token);
        }
        else
            failOnToken(token);
    }

    /*
     * Filters fields individually.
     */
    private static void filterFields(JsonParser parser, JsonHandler handler)
        throws IOException {

        // Loop invariant: at the top of each pass the parser sits on the token after the previous
        // field's value, because filterValue consumes its whole value before returning normally.
        // The loop ends only by break on a closing token or by an exception from failOnToken,
        // filterValue or a handler callback.
        while (true) {

            // Fields are filtered until an end token is reached.
            JsonToken token = parser.currentToken();

            // Only FIELD_NAME tokens are accepted between members; a closing token hands control
            // back to filterObject, which checks that it is END_OBJECT.
            if (token == FIELD_NAME) {

                // The name is captured before nextToken moves onto the value, and is passed down
                // so the handler can tell which field a scalar, object or array belongs to.
                String fieldName = parser.getCurrentName();
                parser.nextToken();
                filterValue(fieldName, parser, handler);
            }
            else if (token == END_OBJECT || token == END_ARRAY)
                break;
            else
                failOnToken(token);
        }
    }

    /*
     * Filters a single field.
     */
    private static void filterValue(
        String fieldName,
        JsonParser parser,
        JsonHandler handler
    ) throws IOException {

        // fieldName is null when the value is an array element. Precondition: the parser is on the
        // value's first token; on normal return it is on the token after the value.
        JsonToken token = parser.currentToken();

        // isScalarValue covers strings, numbers, booleans and null, and getText gives their
        // textual form, so the handler receives every scalar as a String, for example the number
        // 42 as "42". A false answer from value throws FilterSkipException and ends the whole
        // walk. Tokens that are neither scalars nor container starts, such as a FIELD_NAME, reach
        // the last branch, which fails with a message built from DecodingSystem and the token's
        // name.
        if (token.isScalarValue())
            if (handler.value(fieldName, parser.getText()))
                parser.nextToken();
            else
                throw new FilterSkipException();
        else if (token == START_OBJECT)
            filterObject(fieldName, parser, handler);
        else if (token == START_ARRAY)
            filterArray(fieldName, parser, handler);
        else
            fail(
                DecodingSystem(1811649540 - 6193, 1811649540 - 26870, (int) 17125846249461L) +
                    token.name()
            );
    }

    /*
     * Filters arrays.
     */
    private static void filterArray(
        String fieldName,
        JsonParser parser,
        JsonHandler handler
    ) throws IOException {

        // Mirrors filterObject: called with the parser on START_ARRAY and returns with it past
        // END_ARRAY. fieldName is the owning field, or null for an array nested directly in
        // another array.
        JsonToken token = parser.currentToken();

        if (token == START_ARRAY) {

            // If startArray answers false, skipChildren jumps to the matching END_ARRAY and no
            // element is reported, but endArray is still called below with the same fieldName.
            if (handler.startArray(fieldName)) {

                // Match found: parse contents.
                parser.nextToken();

                // Each element goes to filterValue with a null name, so an element that is an
                // object reaches startObject with a null ID. filterValue advances past every
                // element, which is what lets this loop reach END_ARRAY; for [] the body never
                // runs.
                while (parser.currentToken() != END_ARRAY)
                    filterValue(null, parser, handler);
            }
            else
                parser.skipChildren();

            // At the end of the array the handler decides whether to go on
            // or to stop entirely; any other token is an error.
            
            if ((token = parser.currentToken()) == END_ARRAY)
                if (handler.endArray(fieldName))
                    parser.nextToken();
                else
                    throw new FilterSkipException();
            else
                failOnToken(token);
        }
        else
            failOnToken(token);
    }

    /*
     * Fails on the given token.
     */
    private static void failOnToken(JsonToken token) throws IOException {

        // Builds the failure message from a string returned by DecodingSystem followed by the
        // token's enum name, then defers to fail.
        fail(
            DecodingSystem(-1472178240 + -(char) -7442, 1472178240 + (char) -2284, (int) 85137664467189L) +
                token.name()
        );
    }

    /*
     * Fails with a given message.
     */
    private static void fail(String message) throws IOException {

        // Always throws, so no call to fail or failOnToken returns normally; callers rely on this
        // to treat the token as fatal without further checks.
        throw new UnexpectedTokenException(message);
    }

    /**
     * Holds one entry per segment unpacked by the static initializer; DecodingSystem reads entries
     * by slot and never writes to this array.
     */
    private static final String[] stringTable;
    /**
     * Indexed like stringTable: a null entry means that slot has not been transformed yet, and a
     * non-null entry is returned directly on later calls.
     */
    private static final String[] stringCache;

    // Unpacks the string table read by DecodingSystem.
    static {
        // Two entries, the same size as stringCache, so a slot index is valid for both arrays.
        String[] strings = new String[2];
        int count = 0;
        // Layout read by the loop: the first segment's length comes from segmentLength, and each
        // later segment is preceded by one char holding its length.
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0011';
        // Starts at -1 because the loop increments before reading; on later passes the same
        // increment steps over the length char just read at offset.
        int offset = -1;

        while (true) {
            offset++;
            // Worked step: after the first segment offset is 17; if that is inside the packed
            // text, the char at index 17 becomes segmentLength, offset++ makes offset 18, and the
            // next segment covers segmentLength chars starting at index 18.
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int position = 0;

            do {
                int salt;
                // The key for each char depends only on its position within the segment modulo 7,
                // so position 9 uses the salt of case 2; positions restart at 0 for every segment.
                switch (position % 7) {
                    case 0:
                        salt = 18;
                        break;
                    case 1:
                        salt = 65;
                        break;
                    case 2:
                        salt = 46;
                        break;
                    case 3:
                        salt = 42;
                        break;
                    case 4:
                        salt = 34;
                        break;
                    case 5:
                        salt = 29;
                        break;
                    default:
                        salt = 50;
                        break;
                }
                // XOR is its own inverse, so applying the same position-based key a second time
                // would restore the packed chars.
                chars[position] = (char) (chars[position] ^ (88 ^ salt));
                position++;
            } while (position < chars.length);

            // Segments are stored in reading order; intern makes equal strings share one instance.
            strings[count++] = new String(chars).intern();
            // offset now points just past the segment; once it reaches packedLength no length char
            // follows and unpacking ends.
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            break;
        }

        // Both fields are assigned only after the loop, so they are set together once the table is
        // complete.
        stringTable = strings;
        stringCache = new String[2];
    }

    /*
     * Returns the string of the selected slot, decoding and caching it on
     * first use.
     */
    private static String DecodingSystem(int id, int seed, int salt) {
        // Only id and salt choose the slot: they are XORed with a fixed constant and cut to 16
        // bits, and the result must index both stringTable and stringCache. seed takes part only
        // in the transform below.
        int slot = (id ^ salt ^ 0x1426) & '\uffff';
        // The transform runs once per slot; later calls return the cached interned result.
        if (stringCache[slot] == null) {
            // toCharArray gives a private copy, so stringTable itself is never altered.
            char[] chars = stringTable[slot].toCharArray();
            short offset;
            // The low 8 bits of the entry's first char pick a base between 0 and 255 from a fixed
            // table, with the default branch serving 255. The first char is read here, before the
            // loop below transforms it.
            switch (chars[0] & 255) {
                case 0:
                    offset = 2;
                    break;
                case 1:
                    offset = 244;
                    break;
                case 2:
                    offset = 25;
                    break;
                case 3:
                    offset = 99;
                    break;
                case 4:
                    offset = 22;
                    break;
                case 5:
                    offset = 107;
                    break;
                case 6:
                    offset = 127;
                    break;
                case 7:
                    offset = 146;
                    break;
                case 8:
                    offset = 247;
                    break;
                case 9:
                    offset = 46;
                    break;
                case 10:
                    offset = 28;
                    break;
                case 11:
                    offset = 1;
                    break;
                case 12:
                    offset = 50;
                    break;
                case 13:
                    offset = 192;
                    break;
                case 14:
                    offset = 213;
                    break;
                case 15:
                    offset = 0;
                    break;
                case 16:
                    offset = 8;
                    break;
                case 17:
                    offset = 31;
                    break;
                case 18:
                    offset = 52;
                    break;
                case 19:
                    offset = 171;
                    break;
                case 20:
                    offset = 218;
                    break;
                case 21:
                    offset = 148;
                    break;
                case 22:
                    offset = 116;
                    break;
                case 23:
                    offset = 41;
                    break;
                case 24:
                    offset = 13;
                    break;
                case 25:
                    offset = 86;
                    break;
                case 26:
                    offset = 206;
                    break;
                case 27:
                    offset = 133;
                    break;
                case 28:
                    offset = 63;
                    break;
                case 29:
                    offset = 111;
                    break;
                case 30:
                    offset = 237;
                    break;
                case 31:
                    offset = 234;
                    break;
                case 32:
                    offset = 96;
                    break;
                case 33:
                    offset = 219;
                    break;
                case 34:
                    offset = 159;
                    break;
                case 35:
                    offset = 250;
                    break;
                case 36:
                    offset = 194;
                    break;
                case 37:
                    offset = 225;
                    break;
                case 38:
                    offset = 161;
                    break;
                case 39:
                    offset = 181;
                    break;
                case 40:
                    offset = 4;
                    break;
                case 41:
                    offset = 246;
                    break;
                case 42:
                    offset = 231;
                    break;
                case 43:
                    offset = 153;
                    break;
                case 44:
                    offset = 149;
                    break;
                case 45:
                    offset = 210;
                    break;
                case 46:
                    offset = 142;
                    break;
                case 47:
                    offset = 118;
                    break;
                case 48:
                    offset = 222;
                    break;
                case 49:
                    offset = 6;
                    break;
                case 50:
                    offset = 23;
                    break;
                case 51:
                    offset = 140;
                    break;
                case 52:
                    offset = 32;
                    break;
                case 53:
                    offset = 187;
                    break;
                case 54:
                    offset = 88;
                    break;
                case 55:
                    offset = 184;
                    break;
                case 56:
                    offset = 35;
                    break;
                case 57:
                    offset = 193;
                    break;
                case 58:
                    offset = 207;
                    break;
                case 59:
                    offset = 125;
                    break;
                case 60:
                    offset = 170;
                    break;
                case 61:
                    offset = 220;
                    break;
                case 62:
                    offset = 26;
                    break;
                case 63:
                    offset = 160;
                    break;
                case 64:
                    offset = 89;
                    break;
                case 65:
                    offset = 30;
                    break;
                case 66:
                    offset = 243;
                    break;
                case 67:
                    offset = 228;
                    break;
                case 68:
                    offset = 216;
                    break;
                case 69:
                    offset = 152;
                    break;
                case 70:
                    offset = 75;
                    break;
                case 71:
                    offset = 182;
                    break;
                case 72:
                    offset = 175;
                    break;
                case 73:
                    offset = 112;
                    break;
                case 74:
                    offset = 214;
                    break;
                case 75:
                    offset = 254;
                    break;
                case 76:
                    offset = 173;
                    break;
                case 77:
                    offset = 165;
                    break;
                case 78:
                    offset = 199;
                    break;
                case 79:
                    offset = 81;
                    break;
                case 80:
                    offset = 147;
                    break;
                case 81:
                    offset = 16;
                    break;
                case 82:
                    offset = 141;
                    break;
                case 83:
                    offset = 131;
                    break;
                case 84:
                    offset = 103;
                    break;
                case 85:
                    offset = 104;
                    break;
                case 86:
                    offset = 223;
                    break;
                case 87:
                    offset = 176;
                    break;
                case 88:
                    offset = 40;
                    break;
                case 89:
                    offset = 155;
                    break;
                case 90:
                    offset = 239;
                    break;
                case 91:
                    offset = 242;
                    break;
                case 92:
                    offset = 80;
                    break;
                case 93:
                    offset = 48;
                    break;
                case 94:
                    offset = 62;
                    break;
                case 95:
                    offset = 55;
                    break;
                case 96:
                    offset = 169;
                    break;
                case 97:
                    offset = 37;
                    break;
                case 98:
                    offset = 115;
                    break;
                case 99:
                    offset = 11;
                    break;
                case 100:
                    offset = 70;
                    break;
                case 101:
                    offset = 51;
                    break;
                case 102:
                    offset = 120;
                    break;
                case 103:
                    offset = 191;
                    break;
                case 104:
                    offset = 201;
                    break;
                case 105:
                    offset = 100;
                    break;
                case 106:
                    offset = 136;
                    break;
                case 107:
                    offset = 138;
                    break;
                case 108:
                    offset = 166;
                    break;
                case 109:
                    offset = 82;
                    break;
                case 110:
                    offset = 12;
                    break;
                case 111:
                    offset = 229;
                    break;
                case 112:
                    offset = 71;
                    break;
                case 113:
                    offset = 151;
                    break;
                case 114:
                    offset = 204;
                    break;
                case 115:
                    offset = 106;
                    break;
                case 116:
                    offset = 58;
                    break;
                case 117:
                    offset = 102;
                    break;
                case 118:
                    offset = 101;
                    break;
                case 119:
                    offset = 205;
                    break;
                case 120:
                    offset = 66;
                    break;
                case 121:
                    offset = 93;
                    break;
                case 122:
                    offset = 255;
                    break;
                case 123:
                    offset = 164;
                    break;
                case 124:
                    offset = 34;
                    break;
                case 125:
                    offset = 197;
                    break;
                case 126:
                    offset = 24;
                    break;
                case 127:
                    offset = 92;
                    break;
                case 128:
                    offset = 226;
                    break;
                case 129:
                    offset = 18;
                    break;
                case 130:
                    offset = 49;
                    break;
                case 131:
                    offset = 139;
                    break;
                case 132:
                    offset = 252;
                    break;
                case 133:
                    offset = 61;
                    break;
                case 134:
                    offset = 64;
                    break;
                case 135:
                    offset = 38;
                    break;
                case 136:
                    offset = 39;
                    break;
                case 137:
                    offset = 238;
                    break;
                case 138:
                    offset = 162;
                    break;
                case 139:
                    offset = 251;
                    break;
                case 140:
                    offset = 77;
                    break;
                case 141:
                    offset = 172;
                    break;
                case 142:
                    offset = 121;
                    break;
                case 143:
                    offset = 227;
                    break;
                case 144:
                    offset = 241;
                    break;
                case 145:
                    offset = 232;
                    break;
                case 146:
                    offset = 168;
                    break;
                case 147:
                    offset = 185;
                    break;
                case 148:
                    offset = 94;
                    break;
                case 149:
                    offset = 177;
                    break;
                case 150:
                    offset = 233;
                    break;
                case 151:
                    offset = 36;
                    break;
                case 152:
                    offset = 154;
                    break;
                case 153:
                    offset = 145;
                    break;
                case 154:
                    offset = 45;
                    break;
                case 155:
                    offset = 108;
                    break;
                case 156:
                    offset = 158;
                    break;
                case 157:
                    offset = 7;
                    break;
                case 158:
                    offset = 27;
                    break;
                case 159:
                    offset = 212;
                    break;
                case 160:
                    offset = 10;
                    break;
                case 161:
                    offset = 110;
                    break;
                case 162:
                    offset = 221;
                    break;
                case 163:
                    offset = 186;
                    break;
                case 164:
                    offset = 200;
                    break;
                case 165:
                    offset = 180;
                    break;
                case 166:
                    offset = 79;
                    break;
                case 167:
                    offset = 98;
                    break;
                case 168:
                    offset = 215;
                    break;
                case 169:
                    offset = 128;
                    break;
                case 170:
                    offset = 195;
                    break;
                case 171:
                    offset = 126;
                    break;
                case 172:
                    offset = 29;
                    break;
                case 173:
                    offset = 119;
                    break;
                case 174:
                    offset = 9;
                    break;
                case 175:
                    offset = 83;
                    break;
                case 176:
                    offset = 14;
                    break;
                case 177:
                    offset = 174;
                    break;
                case 178:
                    offset = 54;
                    break;
                case 179:
                    offset = 53;
                    break;
                case 180:
                    offset = 113;
                    break;
                case 181:
                    offset = 42;
                    break;
                case 182:
                    offset = 224;
                    break;
                case 183:
                    offset = 69;
                    break;
                case 184:
                    offset = 245;
                    break;
                case 185:
                    offset = 68;
                    break;
                case 186:
                    offset = 91;
                    break;
                case 187:
                    offset = 109;
                    break;
                case 188:
                    offset = 248;
                    break;
                case 189:
                    offset = 132;
                    break;
                case 190:
                    offset = 73;
                    break;
                case 191:
                    offset = 144;
                    break;
                case 192:
                    offset = 137;
                    break;
                case 193:
                    offset = 72;
                    break;
                case 194:
                    offset = 95;
                    break;
                case 195:
                    offset = 3;
                    break;
                case 196:
                    offset = 60;
                    break;
                case 197:
                    offset = 235;
                    break;
                case 198:
                    offset = 157;
                    break;
                case 199:
                    offset = 76;
                    break;
                case 200:
                    offset = 240;
                    break;
                case 201:
                    offset = 84;
                    break;
                case 202:
                    offset = 47;
                    break;
                case 203:
                    offset = 156;
                    break;
                case 204:
                    offset = 17;
                    break;
                case 205:
                    offset = 59;
                    break;
                case 206:
                    offset = 188;
                    break;
                case 207:
                    offset = 203;
                    break;
                case 208:
                    offset = 19;
                    break;
                case 209:
                    offset = 190;
                    break;
                case 210:
                    offset = 67;
                    break;
                case 211:
                    offset = 20;
                    break;
                case 212:
                    offset = 150;
                    break;
                case 213:
                    offset = 163;
                    break;
                case 214:
                    offset = 189;
                    break;
                case 215:
                    offset = 230;
                    break;
                case 216:
                    offset = 105;
                    break;
                case 217:
                    offset = 117;
                    break;
                case 218:
                    offset = 129;
                    break;
                case 219:
                    offset = 44;
                    break;
                case 220:
                    offset = 78;
                    break;
                case 221:
                    offset = 43;
                    break;
                case 222:
                    offset = 56;
                    break;
                case 223:
                    offset = 33;
                    break;
                case 224:
                    offset = 57;
                    break;
                case 225:
                    offset = 5;
                    break;
                case 226:
                    offset = 211;
                    break;
                case 227:
                    offset = 196;
                    break;
                case 228:
                    offset = 123;
                    break;
                case 229:
                    offset = 74;
                    break;
                case 230:
                    offset = 122;
                    break;
                case 231:
                    offset = 167;
                    break;
                case 232:
                    offset = 209;
                    break;
                case 233:
                    offset = 124;
                    break;
                case 234:
                    offset = 65;
                    break;
                case 235:
                    offset = 114;
                    break;
                case 236:
                    offset = 87;
                    break;
                case 237:
                    offset = 97;
                    break;
                case 238:
                    offset = 130;
                    break;
                case 239:
                    offset = 208;
                    break;
                case 240:
                    offset = 143;
                    break;
                case 241:
                    offset = 85;
                    break;
                case 242:
                    offset = 135;
                    break;
                case 243:
                    offset = 198;
                    break;
                case 244:
                    offset = 178;
                    break;
                case 245:
                    offset = 134;
                    break;
                case 246:
                    offset = 217;
                    break;
                case 247:
                    offset = 15;
                    break;
                case 248:
                    offset = 249;
                    break;
                case 249:
                    offset = 253;
                    break;
                case 250:
                    offset = 21;
                    break;
                case 251:
                    offset = 236;
                    break;
                case 252:
                    offset = 179;
                    break;
                case 253:
                    offset = 90;
                    break;
                case 254:
                    offset = 202;
                    break;
                default:
                    offset = 183;
            }

            int base = offset;
            // seed XOR salt supplies two starting keys: bits 8 to 15 become high and bits 0 to 7
            // become low. For mixed 0x1234, high is 0x12 (18) and low is 0x34 (52).
            int mixed = seed ^ salt;
            int high = (mixed & '\uffff') >>> 8;
            int low = mixed & 255;
            // Each key is reduced by base modulo 256, keeping it in 0..255. Continuing the example
            // with base 60, low becomes 52 - 60 + 256 = 248.
            low -= base;
            if (low < 0) {
                low += 256;
            }

            // Same wrap as for low, done separately so each key stays within one byte; in the
            // example high becomes 18 - 60 + 256 = 214.
            high -= base;
            if (high < 0) {
                high += 256;
            }

            // Chars at even indexes use the low key and chars at odd indexes the high key, so the
            // entry is processed as two interleaved lanes.
            for(int index = 0; index < chars.length; ++index) {
                if (index % 2 == 0) {
                    chars[index] = (char)(chars[index] ^ low);
                    // After each char, its lane's key is rotated right by 3 bits within a byte and
                    // XORed with the char just produced, so every later char in the lane depends
                    // on all earlier ones. With low = 1 the rotation gives 32, and a produced char
                    // of 65 makes the next key 32 ^ 65 = 97.
                    low = ((low >>> 3 | low << 5) ^ chars[index]) & 255;
                } else {
                    chars[index] = (char)(chars[index] ^ high);
                    // Same update as the even lane, applied to high; the two lanes never exchange
                    // state.
                    high = ((high >>> 3 | high << 5) ^ chars[index]) & 255;
                }
            }

            // Storing the interned string means later calls for the same slot skip the transform
            // and return this same instance.
            stringCache[slot] = (new String(chars)).intern();
        }

        return stringCache[slot];
    }
}
