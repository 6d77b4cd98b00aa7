/*
 * Builds browser-facing license errors from license-server responses and can carry an extra
 * non-null code string. fromResponse derives several keys from one long by XOR. It then calls a
 * reflectively looked-up static method with the response, and returns this subclass when that call
 * yields a code, or a plain BrowserException otherwise. Text comes from a 13-entry table that the
 * static block fills once and decode decrypts lazily per slot. Three-part int/short/char keys are
 * packed into one long the same way throughout. Reflective calls unwrap InvocationTargetException,
 * and sneakyThrow rethrows every failure unchecked.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.BrowserException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.ObtainLicenseResponse;
import com.jetbrains.ls.responses.ObtainTrialResponse;
import com.jetbrains.ls.responses.TrialRejectedReason;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseDetails extends BrowserException {
  /**
   * Set once by the constructor from fromResponse's reflective result, which is non-null on that
   * path.
   */
  @NotNull
  private final String code;

  /**
   * Holds the 13 table entries exactly as unpacked by the static block; decode reads them by slot.
   */
  private static final String[] encryptedStrings;
  /**
   * A lazy cache parallel to encryptedStrings, so each slot is decrypted at most once and later
   * calls return the stored interned string.
   */
  private static final String[] decryptedStrings;

  // Unpacks the string table, stored as two parts of length-prefixed chunks.
  static {
    String[] decoded = new String[13];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u001e';
    int position = -1;
    int key = 11;
    boolean lastPart = false;
    // Each pass takes chunkLength characters after the length character at position, which is why
    // position starts at -1 and is pre-incremented.
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // The XOR mask repeats every 7 characters and is combined with the per-part key, so the
        // same character decodes differently at different offsets and in different parts.
        int mask = switch (index % 7) {
          case 0 -> 52;
          case 1 -> 7;
          case 2 -> 26;
          case 3 -> 70;
          case 4 -> 120;
          case 5 -> 124;
          default -> 104;
        };
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // After a chunk, position lands on the next length character if any remains; otherwise the
      // first part switches to the second part with its own key and first chunk length, and the
      // second part ends the loop.
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      data = "";
      dataLength = "".length();
      chunkLength = '\u0011';
      position = -1;
      key = 17;
    }
    // The decoded array is sized for 13 entries, matching the cache allocated next; decode relies
    // on both arrays having equal length.
    encryptedStrings = decoded;
    decryptedStrings = new String[13];
  }

  public LicenseDetails(@NlsContexts.DetailedDescription @NotNull String description, @Nullable @NlsContexts.DetailedDescription int keyHigh,
                        @NotNull short keyMiddle, char keyLow, @Nullable @NlsContexts.DetailedDescription String message, @NotNull String code) {
    // The three parts are packed into one long as keyHigh in bits 32–63, keyMiddle in bits 16–31
    // and keyLow in bits 0–15. For example, 1, 2, 3 give 0x0000000100020003, which is XORed with
    // the constant before reaching the superclass.
    super(description,
          message,
          (long)keyLow << 48 >>> 48 ^
          (long)keyMiddle << 48 >>> 32 ^
          (long)keyHigh << 32 ^
          0x6250F294988L);
    this.code = code;
  }

  // Decrypts and caches the string at the slot selected by the given keys.
  private static String decode(int slot, int seed, int callerId) {
    // The slot must come out in 0..12 after XOR with the caller value and masking to 16 bits, or
    // the array access throws.
    int h = (slot ^ callerId ^ 2953) & 0xFFFF;
    if (LicenseDetails.decryptedStrings[h] == null) {
      char[] chars = LicenseDetails.encryptedStrings[h].toCharArray();
      // The first stored character, reduced to a byte, selects a byte from a 256-entry
      // substitution table used to offset both stream keys.
      int key = switch (chars[0] & 0xFF) {
        case 0 -> 52;
        case 1 -> 193;
        case 2 -> 2;
        case 3 -> 92;
        case 4 -> 44;
        case 5 -> 227;
        case 6 -> 78;
        case 7 -> 190;
        case 8 -> 117;
        case 9 -> 37;
        case 10 -> 170;
        case 11 -> 45;
        case 12 -> 33;
        case 13 -> 174;
        case 14 -> 11;
        case 15 -> 196;
        case 16 -> 153;
        case 17 -> 85;
        case 18 -> 177;
        case 19 -> 114;
        case 20 -> 20;
        case 21 -> 213;
        case 22 -> 106;
        case 23 -> 7;
        case 24 -> 119;
        case 25 -> 182;
        case 26 -> 130;
        case 27 -> 67;
        case 28 -> 69;
        case 29 -> 62;
        case 30 -> 171;
        case 31 -> 169;
        case 32 -> 112;
        case 33 -> 96;
        case 34 -> 210;
        case 35 -> 183;
        case 36 -> 199;
        case 37 -> 74;
        case 38 -> 250;
        case 39 -> 242;
        case 40 -> 10;
        case 41 -> 82;
        case 42 -> 219;
        case 43 -> 97;
        case 44 -> 168;
        case 45 -> 159;
        case 46 -> 38;
        case 47 -> 95;
        case 48 -> 122;
        case 49 -> 203;
        case 50 -> 68;
        case 51 -> 200;
        case 52 -> 54;
        case 53 -> 237;
        case 54 -> 115;
        case 55 -> 90;
        case 56 -> 144;
        case 57 -> 233;
        case 58 -> 120;
        case 59 -> 108;
        case 60 -> 179;
        case 61 -> 6;
        case 62 -> 5;
        case 63 -> 70;
        case 64 -> 17;
        case 65 -> 60;
        case 66 -> 19;
        case 67 -> 238;
        case 68 -> 151;
        case 69 -> 16;
        case 70 -> 49;
        case 71 -> 18;
        case 72 -> 83;
        case 73 -> 198;
        case 74 -> 99;
        case 75 -> 66;
        case 76 -> 91;
        case 77 -> 101;
        case 78 -> 3;
        case 79 -> 155;
        case 80 -> 43;
        case 81 -> 39;
        case 82 -> 150;
        case 83 -> 48;
        case 84 -> 116;
        case 85 -> 34;
        case 86 -> 31;
        case 87 -> 231;
        case 88 -> 241;
        case 89 -> 14;
        case 90 -> 149;
        case 91 -> 73;
        case 92 -> 23;
        case 93 -> 195;
        case 94 -> 138;
        case 95 -> 207;
        case 96 -> 128;
        case 97 -> 27;
        case 98 -> 142;
        case 99 -> 221;
        case 100 -> 56;
        case 101 -> 132;
        case 102 -> 246;
        case 103 -> 80;
        case 104 -> 88;
        case 105 -> 204;
        case 106 -> 47;
        case 107 -> 226;
        case 108 -> 158;
        case 109 -> 77;
        case 110 -> 222;
        case 111 -> 152;
        case 112 -> 118;
        case 113 -> 218;
        case 114 -> 147;
        case 115 -> 228;
        case 116 -> 133;
        case 117 -> 42;
        case 118 -> 59;
        case 119 -> 239;
        case 120 -> 136;
        case 121 -> 89;
        case 122 -> 197;
        case 123 -> 141;
        case 124 -> 245;
        case 125 -> 202;
        case 126 -> 254;
        case 127 -> 156;
        case 128 -> 163;
        case 129 -> 24;
        case 130 -> 173;
        case 131 -> 65;
        case 132 -> 57;
        case 133 -> 61;
        case 134 -> 240;
        case 135 -> 104;
        case 136 -> 4;
        case 137 -> 131;
        case 138 -> 236;
        case 139 -> 72;
        case 140 -> 184;
        case 141 -> 36;
        case 142 -> 41;
        case 143 -> 252;
        case 144 -> 46;
        case 145 -> 110;
        case 146 -> 215;
        case 147 -> 50;
        case 148 -> 139;
        case 149 -> 178;
        case 150 -> 249;
        case 151 -> 172;
        case 152 -> 75;
        case 153 -> 79;
        case 154 -> 209;
        case 155 -> 214;
        case 156 -> 109;
        case 157 -> 126;
        case 158 -> 167;
        case 159 -> 0;
        case 160 -> 129;
        case 161 -> 244;
        case 162 -> 225;
        case 163 -> 157;
        case 164 -> 12;
        case 165 -> 58;
        case 166 -> 29;
        case 167 -> 22;
        case 168 -> 123;
        case 169 -> 140;
        case 170 -> 220;
        case 171 -> 232;
        case 172 -> 187;
        case 173 -> 13;
        case 174 -> 161;
        case 175 -> 32;
        case 176 -> 201;
        case 177 -> 148;
        case 178 -> 180;
        case 179 -> 253;
        case 180 -> 63;
        case 181 -> 121;
        case 182 -> 188;
        case 183 -> 40;
        case 184 -> 234;
        case 185 -> 9;
        case 186 -> 243;
        case 187 -> 135;
        case 188 -> 94;
        case 189 -> 205;
        case 190 -> 124;
        case 191 -> 216;
        case 192 -> 1;
        case 193 -> 191;
        case 194 -> 127;
        case 195 -> 208;
        case 196 -> 211;
        case 197 -> 224;
        case 198 -> 26;
        case 199 -> 134;
        case 200 -> 185;
        case 201 -> 160;
        case 202 -> 8;
        case 203 -> 15;
        case 204 -> 55;
        case 205 -> 229;
        case 206 -> 251;
        case 207 -> 176;
        case 208 -> 93;
        case 209 -> 53;
        case 210 -> 86;
        case 211 -> 25;
        case 212 -> 102;
        case 213 -> 175;
        case 214 -> 166;
        case 215 -> 81;
        case 216 -> 64;
        case 217 -> 103;
        case 218 -> 113;
        case 219 -> 98;
        case 220 -> 71;
        case 221 -> 255;
        case 222 -> 30;
        case 223 -> 162;
        case 224 -> 186;
        case 225 -> 145;
        case 226 -> 51;
        case 227 -> 217;
        case 228 -> 76;
        case 229 -> 194;
        case 230 -> 192;
        case 231 -> 107;
        case 232 -> 28;
        case 233 -> 164;
        case 234 -> 212;
        case 235 -> 189;
        case 236 -> 137;
        case 237 -> 143;
        case 238 -> 247;
        case 239 -> 105;
        case 240 -> 111;
        case 241 -> 84;
        case 242 -> 206;
        case 243 -> 146;
        case 244 -> 100;
        case 245 -> 35;
        case 246 -> 87;
        case 247 -> 21;
        case 248 -> 125;
        case 249 -> 181;
        case 250 -> 165;
        case 251 -> 230;
        case 252 -> 248;
        case 253 -> 235;
        case 254 -> 223;
        default -> 154;
      };
      // The even-position key is the low byte of seed^callerId minus the table byte, wrapped into
      // 0..255. For example, a low byte of 10 with table byte 52 gives 10-52 = -42, which becomes
      // 214. The odd key does the same with the second byte.
      int mixed = seed ^ callerId;
      int evenKey = (mixed & 0xFF) - key;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xFFFF) >>> 8) - key;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int index = 0; index < chars.length; index++) {
        char c = chars[index];
        if (index % 2 == 0) {
          chars[index] = (char)(c ^ evenKey);
          // After each decrypted character, that stream's key is rotated right by 3 within 8 bits
          // and XORed with the decrypted character. Later characters therefore depend on every
          // earlier one in the same even or odd stream.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xFF;
        } else {
          chars[index] = (char)(c ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xFF;
        }
      }
      // Interning makes repeated results identical references. The cache write is unsynchronized,
      // so concurrent first calls may each decrypt, but they store equal strings.
      LicenseDetails.decryptedStrings[h] = new String(chars).intern();
    }
    return LicenseDetails.decryptedStrings[h];
  }

  /**
   * Returns its argument unchanged so the caller can write throw passThrough(e) and keep the
   * original exception.
   */
  private static IllegalArgumentException passThrough(IllegalArgumentException illegalArgumentException) {
    return illegalArgumentException;
  }

  @NotNull
  public String resolve(long key) {
    try {
      try {
        // Reads a String field of this instance, chosen by the constant and the caller's key. Any
        // reflective failure is rethrown unchecked by the outer catch.
        String sValue = (String) CodeWithMeReflection.field(-5038615948154957139L, key).get(this);
        return sValue;
      }
      catch (IllegalArgumentException e) { throw passThrough(e); }
    }
    catch (Throwable thrown) { throw sneakyThrow(thrown); }
  }

  @NlsContexts.DetailedDescription
  @Nullable
  public String invoke(int keyHigh, short keyMiddle, char keyLow) {
    try {
      // Uses the same packing as the constructor. The packed value both selects the method and,
      // after XOR with a constant, the argument array.
      long black_glass = (long)keyLow << 48 >>> 48 ^ (long)keyMiddle << 48 >>> 32 ^ (long)keyHigh << 32;
      Object[] arr = CodeWithMeReflection.arguments(black_glass ^ 0x2d66b7ad5725L);
      Method method = CodeWithMeReflection.method(1400807792676779614L, black_glass);
      try {
        // Unwrapping InvocationTargetException makes callers see the invoked method's own
        // exception rather than the reflection wrapper.
        return (String) method.invoke(this, arr);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) { throw sneakyThrow(thrown); }
  }

  @NotNull
  public static BrowserException fromResponse(@NlsContexts.DetailedDescription @NotNull String description,
                                              @NotNull long key,
                                              @NotNull AbstractResponse response) {
    try {
      // Three independent keys come from one input by XOR with different constants: one for the
      // reflective call's argument, one split into the subclass's three key parts, and one passed
      // directly to a plain BrowserException.
      long reasonKey = key ^ 0x62df5694b97L;
      long detailsKey = key ^ 0xc4f790c9b63L;
      int keyHigh = (int)(detailsKey >>> 32);
      // The splitting reverses the constructor's packing. Shifting left 32 and then right 48
      // isolates bits 16–31, and shifting left 48 and then right 48 isolates bits 0–15.
      int keyMiddle = (int)(detailsKey << 32 >>> 48);
      int keyLow = (int)(detailsKey << 48 >>> 48);
      long exceptionKey = key ^ 0xa6a7625d2ebL;
      String[] flags = StringTable.getFlags();
      String text = response.getMessage();
      // When getFlags returns null, a blank or empty message becomes null. Otherwise the raw
      // message is used as is, even if blank.
      if (flags == null) {
        if (!StringUtil.isEmptyOrSpaces(text)) {
          text = response.getMessage();
        } else {
          text = null;
        }
      }
      Object[] arguments = CodeWithMeReflection.arguments(response, reasonKey);
      Method method = CodeWithMeReflection.method(-5250129400531491161L, key);
      String code;
      try {
        code = (String) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A non-null code picks the richer subclass and a null code the plain exception. The same
      // description and text go to both.
      if (code != null) {
        return new LicenseDetails(description, keyHigh, (short) keyMiddle, (char) keyLow, text, code);
      }
      return new BrowserException(description, text, exceptionKey);
    }
    catch (Throwable thrown) { throw sneakyThrow(thrown); }
  }

  @Nullable
  private static String getRejectReason(@NotNull AbstractResponse response, long key) {
    try {
      long derived = key ^ 0x5f6ea1871c79L;
      int keyHigh = (int)(derived >>> 32);
      int keyMiddle = (int)(derived << 32 >>> 48);
      int keyLow = (int)(derived << 48 >>> 48);
      String[] flags = StringTable.getFlags();
      // state starts as 1 for trial responses and is later reused for the license-response check,
      // a boolean result, and finally a decode slot.
      int state = response instanceof ObtainTrialResponse ? 1 : 0;
      // Only a non-negative key with null flags takes the trial path. In that case the method ends
      // here for trial responses, returning the enum constant's name or null.
      if (key >= 0 && flags == null) {
        if (state != 0) {
          ObtainTrialResponse trialResponse = (ObtainTrialResponse) response;
          Object[] objects = CodeWithMeReflection.noArguments();
          Method method = CodeWithMeReflection.method(-237781572189535698L, key);
          TrialRejectedReason reason;
          try {
            reason = (TrialRejectedReason) method.invoke(trialResponse, objects);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return reason != null ? reason.name() : null;
        }
        state = response instanceof ObtainLicenseResponse ? 1 : 0;
      }
      // With null flags, a non-matching response returns null. Otherwise a static method given the
      // split key parts and the response decides state.
      if (flags == null) {
        if (state == 0) {
          return null;
        }
        Object[] arguments = CodeWithMeReflection.arguments(keyHigh, (ObtainLicenseResponse) response, (short) keyMiddle, (char) keyLow);
        Method method = CodeWithMeReflection.method(-237770230152597541L, key);
        try {
          state = ((Boolean) method.invoke(null, arguments)).booleanValue() ? 1 : 0;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // For a non-negative key a false state returns null and a true state is replaced by a fixed
      // slot value. For a negative key state is passed to decode unchanged.
      if (key >= 0) {
        if (state == 0) {
          return null;
        }
        state = 1614607214;
      }
      return decode(state, 1614608002, (int) key);
    }
    catch (Throwable thrown) { throw sneakyThrow(thrown); }
  }

  private static boolean checkMessage(int keyHigh, ObtainLicenseResponse response, short keyMiddle, char keyLow) {
    try {
      // Rebuilds the long from the three parts, reversing the split done in getRejectReason.
      long key = (long)keyLow << 48 >>> 48 ^ (long)keyMiddle << 48 >>> 32 ^ (long)keyHigh << 32;
      try {
        // Three chained calls follow. A static call takes a decoded table string, a call on its
        // result takes the response message, and a no-argument call on that result returns the
        // boolean.
        Object[] arguments1 = CodeWithMeReflection.arguments(decode(-1044648170, 1044658801, (int) key));
        Method method1 = CodeWithMeReflection.method(-2248046297329238892L, key);
        Object result1;
        try {
          result1 = method1.invoke(null, arguments1);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] arguments2 = CodeWithMeReflection.arguments(response.getMessage());
        Method method2 = CodeWithMeReflection.method(-1821078376989969180L, key);
        Object result2;
        try {
          result2 = method2.invoke(result1, arguments2);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] arguments3 = CodeWithMeReflection.noArguments();
        Method method3 = CodeWithMeReflection.method(-1820929648686452808L, key);
        try {
          return (boolean) method3.invoke(result2, arguments3);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (Throwable e) {
        ((Logger) CodeWithMeReflection.field(-1913752752233371770L, key).get(null)).error(e);
        return false;
      }
    }
    catch (Throwable thrown) { throw sneakyThrow(thrown); }
  }

  /**
   * The cast to T is erased, so a checked Throwable escapes without being declared. The
   * RuntimeException return type exists only so callers can write throw sneakyThrow(e); the method
   * never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
