/*
 * Selects digest handlers by name and checks a signature over data with them, reaching most fields
 * and methods through reflection. resolveHandler maps a name to a ResultWrapper that holds a new
 * handler object and a value read from a static field. verifyMac takes such a wrapper and hashes
 * the data with its digest. It then runs the mac through a freshly initialised encoding, rebuilds
 * the expected bytes from the hash and compares the two. The key arguments are mostly derived from
 * masterSecret by XOR and go with each CodeWithMeReflection lookup, while short strings come from
 * a seven-entry table that the static initializer fills and decodeString decodes lazily.
 */
package com.jetbrains.codewithme.crypto;

import com.jetbrains.G.G.G.G.r.G.G;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Abstract, so instances come only from subclasses, while the static methods below do the lookup
 * and verification work without needing any instance.
 */
public abstract class CipherProvider {
  /**
   * Packs code into bits 32 to 63, the low 16 bits of offset into bits 16 to 31 and key into bits
   * 0 to 15, so code 1, offset 2, key 3 give 0x0000000100020003. That long becomes the key of a
   * reflective static-field lookup whose field then receives secret. The <<48>>>32 pair drops the
   * sign extension a negative short would bring, and verifyMac splits its keys back into these
   * same three parts.
   */
  public static void setSecret(int code, String secret, short offset, char key) {
    try {
      CodeWithMeReflection.field(7457491210615756264L, (long) code << 32 | (long) offset << 48 >>> 32 | (long) key << 48 >>> 48).set((Object)null, secret);
    } catch (Throwable e) {
      // Any failure, including checked reflection exceptions, leaves unchanged through
      // sneakyThrow, so the method needs no throws clause.
      throw sneakyThrow(e);
    }
  }

  /**
   * Package-private, so only classes in this package can subclass.
   */
  CipherProvider() {}

  /**
   * Each subclass implements this. RuntimeFlags is used in this class both as a thrown exception
   * type and through its static isEnabled and isDisabled queries.
   */
  public abstract ResultWrapper createHandler(String name, long masterSecret, String sessionId) throws RuntimeFlags;

  // Picks the digest and its identifier for the given name; null when no name matches.
  public static ResultWrapper resolveHandler(final String name, final long masterSecret) {
    try {
      // The flag is read once. With it on and masterSecret positive, the labeled blocks test name
      // against five decoded table entries in turn and return at the first match, each match
      // pairing a different new handler with a different reflectively read static field. Other
      // combinations of the flag and the sign of masterSecret steer the blocks along other paths.
      boolean enabled = RuntimeFlags.isEnabled();
      // Which table entry is compared depends on the low 32 bits of masterSecret as well as on the
      // constants, because decodeString derives its index from both.
      boolean matches = decodeString(-293203590 - -7054, -293203590 - -18035, (int) masterSecret).equals(name);
      boolean check = enabled;
      firstDone: {
        firstCheck: {
          notFirst: {
            if (masterSecret <= 0L) break firstDone;
            if (!check) break firstCheck;
            if (!matches) break notFirst;
            return new ResultWrapper<>(new com.jetbrains.G.G.G.G.r.r.I(),
                (com.jetbrains.G.G.G.G.a.k) CodeWithMeReflection.field(-5932709920264369353L, masterSecret).get(null));
          }
          // Reached when the first name did not match; this loads the second comparison into
          // matches for the next block to test.
          matches = decodeString(-293203590 - -7055, -293203590 - -17192, (int) masterSecret).equals(name);
        }
        check = enabled;
      }
      secondDone: {
        secondCheck: {
          notSecond: {
            if (masterSecret < 0L) break secondDone;
            if (!check) break secondCheck;
            if (!matches) break notSecond;
            return new ResultWrapper<>(new com.jetbrains.G.G.G.G.r.r.F(),
                (com.jetbrains.G.G.G.G.a.k) CodeWithMeReflection.field(-5929811904273370997L, masterSecret).get(null));
          }
          // Loads the third comparison for the block that follows.
          matches = decodeString(-293203590 - -7060, -293203590 - -15468, (int) masterSecret).equals(name);
        }
        check = enabled;
      }
      lastDone: {
        thirdDone: {
          thirdCheck: {
            notThird: {
              if (masterSecret < 0L) break thirdDone;
              if (!check) break thirdCheck;
              if (!matches) break notThird;
              return new ResultWrapper<>(new com.jetbrains.G.G.G.G.r.r.B(),
                  (com.jetbrains.G.G.G.G.a.k) CodeWithMeReflection.field(-5929709214454418501L, masterSecret).get(null));
            }
            // Loads the fourth comparison, tested after the sign check below.
            matches = decodeString(-293203590 - -7061, 293203590 - 12129, (int) masterSecret).equals(name);
          }
          if (masterSecret <= 0L) break lastDone;
          check = enabled;
        }
        notFourth: {
          if (!check) break lastDone;
          if (!matches) break notFourth;
          return new ResultWrapper<>(new com.jetbrains.G.G.G.G.r.r.b(),
              (com.jetbrains.G.G.G.G.a.k) CodeWithMeReflection.field(-5929679172780830138L, masterSecret).get(null));
        }
        // Loads the fifth and last comparison, tested after the labeled blocks.
        matches = decodeString(-293203590 - -7058, 293203590 - 21544, (int) masterSecret).equals(name);
      }
      // When no comparison matched, the method returns null, so callers must handle a missing
      // handler.
      if (matches) {
        return new ResultWrapper<>(new com.jetbrains.G.G.G.G.r.r.r(),
            (com.jetbrains.G.G.G.G.a.k) CodeWithMeReflection.field(-5929604305287490604L, masterSecret).get(null));
      }
      return null;
    } catch (Throwable e) {
      // Failures from the reflective field reads propagate unchecked instead of becoming a null
      // result.
      throw sneakyThrow(e);
    }
  }

  // Checks the signature over data with the handler's digest; any unexpected failure counts as invalid.
  public static boolean verifyMac(ResultWrapper encHandler, com.jetbrains.G.G.G.G.r.D.F ivAndAad, byte[] data, long masterSecret, byte[] mac) {
    // Each operation below gets its own key by XOR of masterSecret with a fixed constant, so one
    // masterSecret drives every reflective lookup and argument list in the method.
    long resetKey = masterSecret ^ 0x143262f178b3L;
    long updateKey = masterSecret ^ 0x4c95fb53ae75L;
    long encodingKey = masterSecret ^ 0x4e66afdb660bL;
    // Splits the key into the three parts setSecret packs: bits 32 to 63, bits 16 to 31 and bits 0
    // to 15. For 0x0000000100020003 these are 1, 2 and 3, later cast to int, short and char.
    int encodingHigh = (int) (encodingKey >>> 32);
    int encodingMid = (int) (encodingKey << 32 >>> 48);
    int encodingLow = (int) (encodingKey << 48 >>> 48);
    long initKey = masterSecret ^ 0x124792bd81f8L;
    // Same three-way split, supplying the leading arguments of the init call.
    int initHigh = (int) (initKey >>> 32);
    int initMid = (int) (initKey << 32 >>> 48);
    int initLow = (int) (initKey << 48 >>> 48);
    long doFinalKey = masterSecret ^ 0xd47a339d920L;
    long processKey = masterSecret ^ 0x3b504f774f5dL;
    long algorithmKey = masterSecret ^ 0x479311bf57eL;
    // Same split again, used when building the algorithm part of the expected bytes.
    int algorithmHigh = (int) (algorithmKey >>> 32);
    int algorithmMid = (int) (algorithmKey << 32 >>> 48);
    int algorithmLow = (int) (algorithmKey << 48 >>> 48);
    long digestInfoKey = masterSecret ^ 0x48233014f592L;
    long encodeKey = masterSecret ^ 0x187975424819L;
    // Same split for the leading arguments of the encode call.
    int encodeHigh = (int) (encodeKey >>> 32);
    int encodeMid = (int) (encodeKey << 32 >>> 48);
    int encodeLow = (int) (encodeKey << 48 >>> 48);
    long compareKey = masterSecret ^ 0x3dc09b8cf251L;
    // Sampled once, so every branch of the comparison below sees the same value even if the flag
    // changes during the call.
    int disabled = RuntimeFlags.isDisabled() ? 1 : 0;
    try {
      // The digest is read from encHandler rather than created here, so it is the same object for
      // every call made with that handler.
      com.jetbrains.G.G.G.G.r.B digest = (com.jetbrains.G.G.G.G.r.B) CodeWithMeReflection.field(7289507273171619060L,
          masterSecret).get(encHandler);
      Object[] resetArgs = CodeWithMeReflection.args(resetKey);
      Method reset = CodeWithMeReflection.method(6969214499753652940L, masterSecret);
      try {
        // Unwrapping InvocationTargetException rethrows what the invoked method itself threw; each
        // reflective call below repeats this pattern.
        reset.invoke(digest, resetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Hashes the whole data array from offset 0. A null data throws here, and the outer catch
      // turns that into false.
      Object[] updateArgs = CodeWithMeReflection.args(updateKey, data, 0, data.length);
      Method update = CodeWithMeReflection.method(6968839083487559110L, masterSecret);
      try {
        update.invoke(digest, updateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A fresh encoding is built on every call from a new engine and the encoding key parts, so
      // nothing carries over between verifications.
      G encoding = new G(new com.jetbrains.G.G.G.G.r.b.b(), encodingHigh, (short) encodingMid, (char) encodingLow);
      // init receives false and ivAndAad, and it runs before the mac is processed through the same
      // encoding object.
      Object[] initArgs = CodeWithMeReflection.args(initHigh, (short) initMid, (char) initLow, false, ivAndAad);
      Method init = CodeWithMeReflection.method(6968773315318581230L, masterSecret);
      try {
        init.invoke(encoding, initArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The size query is the only call here whose argument list carries no key.
      Object[] sizeArgs = CodeWithMeReflection.noArgs();
      Method digestSize = CodeWithMeReflection.method(6968983416484249000L, masterSecret);
      int size;
      try {
        size = (Integer) digestSize.invoke(digest, sizeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The buffer is sized from what the digest reports, so its length follows whichever digest
      // the handler holds.
      byte[] hash = new byte[size];
      Object[] doFinalArgs = CodeWithMeReflection.args(doFinalKey, hash, 0);
      Method doFinal = CodeWithMeReflection.method(6968921838244531390L, masterSecret);
      try {
        doFinal.invoke(digest, doFinalArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      byte[] decrypted;
      byte[] expected;
      try {
        // The whole mac is run through the encoding. An exception here or while building the
        // expected bytes returns false at once, and so does a null mac.
        Object[] processArgs = CodeWithMeReflection.args(processKey, mac, 0, mac.length);
        Method process = CodeWithMeReflection.method(6968569644557728889L, masterSecret);
        try {
          decrypted = (byte[]) process.invoke(encoding, processArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The expected bytes come from the hash and an algorithm part made from a field of
        // encHandler and a static field, and the encode call also receives a decoded table string.
        com.jetbrains.G.G.G.G.a.G.b digestInfo = new com.jetbrains.G.G.G.G.a.G.b(digestInfoKey,
            new com.jetbrains.G.G.G.G.a.G.G((com.jetbrains.G.G.G.G.a.k) CodeWithMeReflection.field(7290299388108378834L,
                masterSecret).get(encHandler), algorithmHigh,
                (com.jetbrains.G.G.G.G.a.i) CodeWithMeReflection.field(6968478944115151583L, masterSecret).get(null),
                (short) algorithmMid, (char) algorithmLow), hash);
        Object[] encodeArgs = CodeWithMeReflection.args(encodeHigh, (short) encodeMid, (char) encodeLow,
            decodeString(-1416080280 - 29779, -1416080280 - 23256, (int) masterSecret));
        Method encode = CodeWithMeReflection.method(6968717695595149938L, masterSecret);
        try {
          expected = (byte[]) encode.invoke(digestInfo, encodeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (Exception e) {
        return false;
      }
      int decryptedLength;
      int expectedLength;
      lengthCheck: {
        unequalLength: {
          // With the flag off and both arrays the same length, the outcome is left to a reflective
          // static compare of decrypted against expected.
          decryptedLength = decrypted.length;
          expectedLength = expected.length;
          if (disabled != 0) break lengthCheck;
          if (decryptedLength != expectedLength) break unequalLength;
          // compareKey sits between the two arrays here, and the compare method is static, so
          // invoke gets null as its target.
          Object[] compareArgs = CodeWithMeReflection.args(decrypted, compareKey, expected);
          Method compare = CodeWithMeReflection.method(6968685206893616463L, masterSecret);
          try {
            return (Boolean) compare.invoke(null, compareArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // With the flag off and masterSecret non-negative, a length mismatch goes on to the
        // compare below just when decrypted is exactly two bytes shorter than expected.
        decryptedLength = decrypted.length;
        expectedLength = disabled;
        if (masterSecret >= 0L) {
          if (expectedLength != 0) {
            return (decryptedLength & 1) != 0;
          }
          expectedLength = expected.length - 2;
        }
      }
      // Lengths differ by two: compare against the adjusted encoding
      if (decryptedLength == expectedLength) {
        // Bytes 1 and 3 of expected act as lengths and each drop by 2 to describe the shorter
        // form. Byte 3 then fixes where the hash part starts. Example: a 35-byte expected with
        // byte 3 at 13 becomes 11, so hashOffset is 15 and expectedOffset is 17.
        expected[1] -= 2;
        expected[3] -= 2;
        int hashOffset = 4 + expected[3];
        int expectedOffset = hashOffset + 2;
        // Differences are ORed into nonEqual at every compared position with no early exit, so the
        // verdict depends on all bytes together.
        int nonEqual = 0;
        int index = 0;
        int current = 0;
        int state;
        while (true) {
          // The first pass covers the tail: decrypted from hashOffset against expected from
          // expectedOffset, skipping the two bytes of expected between them. In the example that
          // is 18 bytes from decrypted[15] and expected[17], ending at the last byte of the
          // 33-byte decrypted array.
          if (index < expected.length - expectedOffset) {
            nonEqual |= decrypted[hashOffset + index] ^ expected[expectedOffset + index];
            index++;
            current = disabled;
            if (masterSecret < 0L) {
              state = 1;
              break;
            }
            if (current != 0) {
              state = 0;
              break;
            }
            continue;
          }
          // index restarts at 0 so the second pass begins at the first byte.
          index = 0;
          state = 0;
          break;
        }
        // The second pass covers the head, bytes 0 up to hashOffset of both arrays, which is 15
        // bytes in the example. current copies index at each round, and state alternates between
        // that bookkeeping step and the compare step.
        while (true) {
          if (state != 0) {
            int bound = hashOffset;
            if (masterSecret > 0L) {
              if (current < bound) {
                nonEqual |= decrypted[index] ^ expected[index];
                index++;
                int flag = disabled;
                if (masterSecret > 0L) {
                  if (flag != 0) {
                    return false;
                  }
                  flag = disabled;
                }
                if (flag == 0) {
                  state = 0;
                  continue;
                }
              }
              // Once the head is done, current takes the accumulated differences, and on this path
              // the method returns true just when nonEqual is zero.
              current = nonEqual;
              bound = disabled;
            }
            if (bound != 0) {
              return (current & 1) != 0;
            }
            if (current != 0) {
              return false;
            }
            return true;
          }
          current = index;
          state = 1;
        }
      }
      // Lengths that fit neither accepted shape end here as a failed check.
      return false;
    } catch (Throwable e) {
      // Any Throwable, including reflection errors and out-of-range indexes from a malformed
      // expected array, makes the check fail instead of propagating.
      return false;
    }
  }

  private static Exception passThrough(Exception e) { return e; }

  /**
   * Five static provider slots, public and not final. The static initializer creates one instance
   * of each provider class and stores each one through a reflective field lookup that uses a
   * shared key.
   */
  public static CipherProvider primaryProvider;
  public static CipherProvider secondaryProvider;
  public static CipherProvider legacyProvider;
  public static CipherProvider fallbackProvider;
  public static CipherProvider defaultProvider;

  static {
    try {
      // This one key is used by all five field lookups at the end of the block.
      long key = 89257299558606L;
      // Decodes the string table read by decodeString
      String[] decoded = new String[7];
      // count is the next free slot in decoded, and each chunk produces exactly one string.
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // Each chunk is preceded by a char giving its length. The first length is preset here, later
      // ones are read from data at the current position, and the position++ before each substring
      // steps past that length char.
      char chunkLength = '!';
      int position = -1;
      int xorBase = 94;
      boolean lastPart = false;
      position++;
      String chunk = data.substring(position, position + chunkLength);
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
          int mask;
          // Each char is XORed with xorBase combined with one of seven masks chosen by index
          // modulo 7, so the pattern repeats every seven chars and restarts with each chunk.
          switch (index % 7) {
            case 0:
              mask = 80;
              break;
            case 1:
              mask = 95;
              break;
            case 2:
              mask = 85;
              break;
            case 3:
              mask = 68;
              break;
            case 4:
              mask = 20;
              break;
            case 5:
              mask = 121;
              break;
            default:
              mask = 96;
              break;
          }
          chars[index] = (char) (chars[index] ^ (xorBase ^ mask));
          index++;
        } while (index < chars.length);
        // Interned, so equal strings share one instance.
        decoded[count++] = new String(chars).intern();
        // Moves past the chunk; if data holds more, the char found there is the next chunk length.
        if ((position += chunkLength) < dataLength) {
          chunkLength = data.charAt(position);
        } else if (!lastPart) {
          data = "";
          dataLength = "".length();
          chunkLength = '\r';
          position = -1;
          xorBase = 127;
          lastPart = true;
        } else {
          break;
        }
        position++;
        chunk = data.substring(position, position + chunkLength);
      }
      // Both arrays are assigned before any provider is created, so code running during that
      // creation can already call decodeString.
      encodedStrings = decoded;
      decodedStrings = new String[7];
      // Each provider instance is built once and stored in a static field that
      // CodeWithMeReflection.field resolves from an id and the shared key.
      PrimaryCipherProvider PRIMARY_KEY_SUCCESS = new PrimaryCipherProvider();
      CodeWithMeReflection.field(4886529258800122604L, key).set(null, PRIMARY_KEY_SUCCESS);
      SecondaryCipherProvider SECONDARY_KEY_SUCCESS = new SecondaryCipherProvider();
      CodeWithMeReflection.field(4879255385244765111L, key).set(null, SECONDARY_KEY_SUCCESS);
      LegacyCipherProvider LEGACY_KEY_SUCCESS = new LegacyCipherProvider();
      CodeWithMeReflection.field(4694357237208092002L, key).set(null, LEGACY_KEY_SUCCESS);
      FallbackCipherProvider FALLBACK_KEY_SUCCESS = new FallbackCipherProvider();
      CodeWithMeReflection.field(4878982319173859864L, key).set(null, FALLBACK_KEY_SUCCESS);
      DefaultCipherProvider DEFAULT_KEY_SUCCESS = new DefaultCipherProvider();
      CodeWithMeReflection.field(4963375531539494189L, key).set(null, DEFAULT_KEY_SUCCESS);
    } catch (Throwable e) {
      // A failure here surfaces as an error initialising the class, and the class is unusable
      // afterwards.
      throw sneakyThrow(e);
    }
  }

  /**
   * Filled by the static initializer. decodeString reads entries from here and caches each result
   * in decodedStrings under the same index.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  /**
   * Parses pairs of chars from _in into bytes. The result has _in.length() / 2 entries, so a
   * trailing odd char is ignored and an empty string gives an empty array. The numeric arguments
   * pack into a key as in setSecret, and each char is converted by a reflectively resolved static
   * method taking the same argument shape as hexDigitValue.
   */
  private static byte[] hex(int encryptedLength, short dataKeyError, String _in, char signatureError) throws RuntimeFlags {
    try {
      long key = (long) encryptedLength << 32 | (long) dataKeyError << 48 >>> 32 | (long) signatureError << 48 >>> 48;
      long digitKey = key ^ 0x57c18969e0efL;
      int digitHigh = (int) (digitKey >>> 32);
      int digitMid = (int) (digitKey << 32 >>> 48);
      int digitLow = (int) (digitKey << 48 >>> 48);
      int disabled = RuntimeFlags.isDisabled() ? 1 : 0;
      byte[] ret = new byte[_in.length() / 2];
      int charIndex = 0;
      int i = 0;
      outer:
      while (i < ret.length) {
        // charIndex advances twice per byte: the first char gives p1 and the next gives p2.
        Object[] highArgs = CodeWithMeReflection.args(digitHigh, (short) digitMid, _in.charAt(charIndex++), (char) digitLow);
        Method highDigit = CodeWithMeReflection.method(-781728724560796726L, key);
        int p1;
        try {
          p1 = (Integer) highDigit.invoke(null, highArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        do {
          Object[] lowArgs = CodeWithMeReflection.args(digitHigh, (short) digitMid, _in.charAt(charIndex++), (char) digitLow);
          Method lowDigit = CodeWithMeReflection.method(-781728724560796726L, key);
          int p2;
          try {
            p2 = (Integer) lowDigit.invoke(null, lowArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          int target = disabled;
          if (dataKeyError > 0) {
            if (target != 0) {
              return ret;
            }
            target = i;
          }
          // Combines the two values as high and low nibble: p1 of 4 and p2 of 15 give 64 + 15 =
          // 79. When dataKeyError is positive and the flag is off, the byte lands at index i, i
          // advances, and the outer loop moves on to the next pair.
          ret[target] = (byte) ((p1 << 4) + p2);
          i++;
          if (disabled == 0) {
            continue outer;
          }
        } while (encryptedLength < 0);
        break;
      }
      return ret;
    } catch (Throwable e) {
      // Any failure, including an exception thrown by the conversion method, leaves unchecked
      // through sneakyThrow.
      throw sneakyThrow(e);
    }
  }

  /**
   * Converts one hex digit char to its value and throws RuntimeFlags for any other char. With the
   * flag on, dataKeyError negative and encryptedLength positive, '0' to '9' give 0 to 9, and 'A'
   * to 'F' and 'a' to 'f' give 10 to 15; 'c' gives 99 - 97 + 10 = 12. Other combinations of the
   * flag and these signs steer the labeled blocks along different paths.
   */
  private static int hexDigitValue(int encryptedLength, short dataKeyError, char _in, char signatureError) throws RuntimeFlags {
    long key = (long) encryptedLength << 32 | (long) dataKeyError << 48 >>> 32 | (long) signatureError << 48 >>> 48;
    boolean enabled = RuntimeFlags.isEnabled();
    // left and right hold the pair for the next range test, which fails when left > right. Each
    // range is tested first at its lower bound and then at its upper bound.
    int left = 48;
    int right = _in;
    boolean check;
    digitDone: {
      digitCheck: {
        notDigit: {
          if (!enabled) break digitCheck;
          if (left > right) break notDigit;
          left = _in;
          right = '9';
          check = enabled;
          if (dataKeyError >= 0) break digitDone;
          if (!check) break digitCheck;
          if (left > right) break notDigit;
          return _in - 48;
        }
        // A char below '0' moves on to the uppercase range, starting with its lower bound 'A'.
        left = 65;
        right = _in;
      }
      check = enabled;
    }
    boolean lowerCheck;
    upperDone: {
      upperCheck: {
        notUpper: {
          if (!check) break upperCheck;
          if (left > right) break notUpper;
          left = _in;
          right = 'F';
          lowerCheck = enabled;
          if (encryptedLength <= 0) break upperDone;
          if (!lowerCheck) break upperCheck;
          if (left > right) break notUpper;
          // 'B' gives 66 - 65 + 10 = 11.
          return _in - 65 + 10;
        }
        // A char outside 'A' to 'F' moves on to the lowercase range, starting with its lower bound
        // 'a'.
        left = 97;
        right = _in;
      }
      lowerCheck = enabled;
    }
    invalid: {
      lowerRange: {
        lowerFlag: {
          if (dataKeyError > 0) break lowerRange;
          if (!lowerCheck) break lowerFlag;
          if (left > right) break invalid;
          left = _in;
          right = 'f';
        }
        lowerCheck = enabled;
      }
      lowerValue: {
        if (!lowerCheck) break lowerValue;
        if (left > right) break invalid;
        // left + right then yields _in - 97 + 10.
        left = _in - 97;
        right = '\n';
      }
      return left + right;
    }
    // Chars between the ranges, such as ':' or 'G', and chars above 'f' end here. The message
    // comes from the string table, indexed with the low 32 bits of the packed key.
    throw new RuntimeFlags(decodeString(1083686760 - 10751, 1083686760 - 9423, (int) key));
  }

  // Decodes and caches one entry of the string table.
  private static String decodeString(int encryptedLength, int masterSecret, int prodsignaturegoogleplay) {
    // The index is the low 16 bits of the first and third arguments XORed with a fixed mask. It
    // must fall in 0 to 6, the table size, or the array access throws.
    final int length = (encryptedLength ^ prodsignaturegoogleplay ^ 0xffff848f) & 0xFFFF;
    // Cached per index: the first call decodes and stores the string, and later calls return it
    // even when they pass different key arguments, so the keys of the first call decide the
    // result.
    if(decodedStrings[length] == null) {
      char[] chars = encodedStrings[length].toCharArray();
      // Only the low byte of the first encoded char selects the table value. The switch lists 0 to
      // 254, and the default covers 255.
      char firstByte = (char) (chars [0] & 0xFF);
      byte obfuscationKey = -1;
      switch (firstByte) {
        case 0:
          obfuscationKey = 116;
          break;
        case 1:
          obfuscationKey = 122;
          break;
        case 2:
          obfuscationKey = -42;
          break;
        case 3:
          obfuscationKey = 103;
          break;
        case 4:
          obfuscationKey = -56;
          break;
        case 5:
          obfuscationKey = 96;
          break;
        case 6:
          obfuscationKey = -36;
          break;
        case 7:
          obfuscationKey = -123;
          break;
        case 8:
          obfuscationKey = -125;
          break;
        case 9:
          obfuscationKey = -71;
          break;
        case 10:
          obfuscationKey = -5;
          break;
        case 11:
          obfuscationKey = -120;
          break;
        case 12:
          obfuscationKey = -14;
          break;
        case 13:
          obfuscationKey = -89;
          break;
        case 14:
          obfuscationKey = 77;
          break;
        case 15:
          obfuscationKey = 111;
          break;
        case 16:
          obfuscationKey = 68;
          break;
        case 17:
          obfuscationKey = -11;
          break;
        case 18:
          obfuscationKey = -83;
          break;
        case 19:
          obfuscationKey = 73;
          break;
        case 20:
          obfuscationKey = -39;
          break;
        case 21:
          obfuscationKey = 22;
          break;
        case 22:
          obfuscationKey = -44;
          break;
        case 23:
          obfuscationKey = 46;
          break;
        case 24:
          obfuscationKey = 21;
          break;
        case 25:
          obfuscationKey = 79;
          break;
        case 26:
          obfuscationKey = -82;
          break;
        case 27:
          obfuscationKey = -34;
          break;
        case 28:
          obfuscationKey = -98;
          break;
        case 29:
          obfuscationKey = -70;
          break;
        case 30:
          obfuscationKey = -117;
          break;
        case 31:
          obfuscationKey = 71;
          break;
        case 32:
          obfuscationKey = -62;
          break;
        case 33:
          obfuscationKey = 85;
          break;
        case 34:
          obfuscationKey = -91;
          break;
        case 35:
          obfuscationKey = 45;
          break;
        case 36:
          obfuscationKey = -25;
          break;
        case 37:
          obfuscationKey = -94;
          break;
        case 38:
          obfuscationKey = -45;
          break;
        case 39:
          obfuscationKey = -2;
          break;
        case 40:
          obfuscationKey = -108;
          break;
        case 41:
          obfuscationKey = -51;
          break;
        case 42:
          obfuscationKey = -58;
          break;
        case 43:
          obfuscationKey = -86;
          break;
        case 44:
          obfuscationKey = 34;
          break;
        case 45:
          obfuscationKey = 66;
          break;
        case 46:
          obfuscationKey = 29;
          break;
        case 47:
          obfuscationKey = -29;
          break;
        case 48:
          obfuscationKey = 61;
          break;
        case 49:
          obfuscationKey = 62;
          break;
        case 50:
          obfuscationKey = -73;
          break;
        case 51:
          obfuscationKey = -38;
          break;
        case 52:
          obfuscationKey = 119;
          break;
        case 53:
          obfuscationKey = 49;
          break;
        case 54:
          obfuscationKey = -87;
          break;
        case 55:
          obfuscationKey = 13;
          break;
        case 56:
          obfuscationKey = 87;
          break;
        case 57:
          obfuscationKey = -90;
          break;
        case 58:
          obfuscationKey = -49;
          break;
        case 59:
          obfuscationKey = -118;
          break;
        case 60:
          obfuscationKey = -109;
          break;
        case 61:
          obfuscationKey = -23;
          break;
        case 62:
          obfuscationKey = -57;
          break;
        case 63:
          obfuscationKey = -77;
          break;
        case 64:
          obfuscationKey = -103;
          break;
        case 65:
          obfuscationKey = -110;
          break;
        case 66:
          obfuscationKey = -100;
          break;
        case 67:
          obfuscationKey = 16;
          break;
        case 68:
          obfuscationKey = 8;
          break;
        case 69:
          obfuscationKey = 14;
          break;
        case 70:
          obfuscationKey = 86;
          break;
        case 71:
          obfuscationKey = -21;
          break;
        case 72:
          obfuscationKey = 5;
          break;
        case 73:
          obfuscationKey = -52;
          break;
        case 74:
          obfuscationKey = 126;
          break;
        case 75:
          obfuscationKey = 31;
          break;
        case 76:
          obfuscationKey = 78;
          break;
        case 77:
          obfuscationKey = 69;
          break;
        case 78:
          obfuscationKey = 89;
          break;
        case 79:
          obfuscationKey = 106;
          break;
        case 80:
          obfuscationKey = -99;
          break;
        case 81:
          obfuscationKey = -35;
          break;
        case 82:
          obfuscationKey = -59;
          break;
        case 83:
          obfuscationKey = 83;
          break;
        case 84:
          obfuscationKey = 23;
          break;
        case 85:
          obfuscationKey = -16;
          break;
        case 86:
          obfuscationKey = -116;
          break;
        case 87:
          obfuscationKey = -4;
          break;
        case 88:
          obfuscationKey = 56;
          break;
        case 89:
          obfuscationKey = 38;
          break;
        case 90:
          obfuscationKey = 110;
          break;
        case 91:
          obfuscationKey = -102;
          break;
        case 92:
          obfuscationKey = 40;
          break;
        case 93:
          obfuscationKey = 28;
          break;
        case 94:
          obfuscationKey = 17;
          break;
        case 95:
          obfuscationKey = -15;
          break;
        case 96:
          obfuscationKey = -74;
          break;
        case 97:
          obfuscationKey = -92;
          break;
        case 98:
          obfuscationKey = 54;
          break;
        case 99:
          obfuscationKey = -113;
          break;
        case 100:
          obfuscationKey = -96;
          break;
        case 101:
          obfuscationKey = -104;
          break;
        case 102:
          obfuscationKey = 75;
          break;
        case 103:
          obfuscationKey = -85;
          break;
        case 104:
          obfuscationKey = 52;
          break;
        case 105:
          obfuscationKey = 84;
          break;
        case 106:
          obfuscationKey = 99;
          break;
        case 107:
          obfuscationKey = -95;
          break;
        case 108:
          obfuscationKey = 15;
          break;
        case 109:
          obfuscationKey = 95;
          break;
        case 110:
          obfuscationKey = -69;
          break;
        case 111:
          obfuscationKey = 70;
          break;
        case 112:
          obfuscationKey = 51;
          break;
        case 113:
          obfuscationKey = -18;
          break;
        case 114:
          obfuscationKey = 88;
          break;
        case 115:
          obfuscationKey = 121;
          break;
        case 116:
          obfuscationKey = -43;
          break;
        case 117:
          obfuscationKey = 76;
          break;
        case 118:
          obfuscationKey = 37;
          break;
        case 119:
          obfuscationKey = 82;
          break;
        case 120:
          obfuscationKey = -13;
          break;
        case 121:
          obfuscationKey = -127;
          break;
        case 122:
          obfuscationKey = 72;
          break;
        case 123:
          obfuscationKey = -1;
          break;
        case 124:
          obfuscationKey = -12;
          break;
        case 125:
          obfuscationKey = -61;
          break;
        case 126:
          obfuscationKey = -75;
          break;
        case 127:
          obfuscationKey = 100;
          break;
        case 128:
          obfuscationKey = 114;
          break;
        case 129:
          obfuscationKey = 12;
          break;
        case 130:
          obfuscationKey = -7;
          break;
        case 131:
          obfuscationKey = -78;
          break;
        case 132:
          obfuscationKey = 24;
          break;
        case 133:
          obfuscationKey = -9;
          break;
        case 134:
          obfuscationKey = 112;
          break;
        case 135:
          obfuscationKey = 108;
          break;
        case 136:
          obfuscationKey = 6;
          break;
        case 137:
          obfuscationKey = 105;
          break;
        case 138:
          obfuscationKey = -80;
          break;
        case 139:
          obfuscationKey = -122;
          break;
        case 140:
          obfuscationKey = -101;
          break;
        case 141:
          obfuscationKey = -115;
          break;
        case 142:
          obfuscationKey = -119;
          break;
        case 143:
          obfuscationKey = 32;
          break;
        case 144:
          obfuscationKey = -50;
          break;
        case 145:
          obfuscationKey = -84;
          break;
        case 146:
          obfuscationKey = 94;
          break;
        case 147:
          obfuscationKey = -31;
          break;
        case 148:
          obfuscationKey = 50;
          break;
        case 149:
          obfuscationKey = 113;
          break;
        case 150:
          obfuscationKey = 47;
          break;
        case 151:
          obfuscationKey = 33;
          break;
        case 152:
          obfuscationKey = -107;
          break;
        case 153:
          obfuscationKey = -19;
          break;
        case 154:
          obfuscationKey = 27;
          break;
        case 155:
          obfuscationKey = -64;
          break;
        case 156:
          obfuscationKey = -30;
          break;
        case 157:
          obfuscationKey = -76;
          break;
        case 158:
          obfuscationKey = 4;
          break;
        case 159:
          obfuscationKey = -81;
          break;
        case 160:
          obfuscationKey = 93;
          break;
        case 161:
          obfuscationKey = 118;
          break;
        case 162:
          obfuscationKey = -121;
          break;
        case 163:
          obfuscationKey = 36;
          break;
        case 164:
          obfuscationKey = 120;
          break;
        case 165:
          obfuscationKey = -111;
          break;
        case 166:
          obfuscationKey = -67;
          break;
        case 167:
          obfuscationKey = 35;
          break;
        case 168:
          obfuscationKey = -72;
          break;
        case 169:
          obfuscationKey = -93;
          break;
        case 170:
          obfuscationKey = 102;
          break;
        case 171:
          obfuscationKey = 26;
          break;
        case 172:
          obfuscationKey = 81;
          break;
        case 173:
          obfuscationKey = -41;
          break;
        case 174:
          obfuscationKey = -3;
          break;
        case 175:
          obfuscationKey = -33;
          break;
        case 176:
          obfuscationKey = -48;
          break;
        case 177:
          obfuscationKey = 92;
          break;
        case 178:
          obfuscationKey = -79;
          break;
        case 179:
          obfuscationKey = -53;
          break;
        case 180:
          obfuscationKey = 64;
          break;
        case 181:
          obfuscationKey = 11;
          break;
        case 182:
          obfuscationKey = -10;
          break;
        case 183:
          obfuscationKey = -8;
          break;
        case 184:
          obfuscationKey = 53;
          break;
        case 185:
          obfuscationKey = 65;
          break;
        case 186:
          obfuscationKey = 124;
          break;
        case 187:
          obfuscationKey = 117;
          break;
        case 188:
          obfuscationKey = 30;
          break;
        case 189:
          obfuscationKey = -112;
          break;
        case 190:
          obfuscationKey = 127;
          break;
        case 191:
          obfuscationKey = 57;
          break;
        case 192:
          obfuscationKey = 80;
          break;
        case 193:
          obfuscationKey = 90;
          break;
        case 194:
          obfuscationKey = -106;
          break;
        case 195:
          obfuscationKey = 39;
          break;
        case 196:
          obfuscationKey = 125;
          break;
        case 197:
          obfuscationKey = 42;
          break;
        case 198:
          obfuscationKey = 9;
          break;
        case 199:
          obfuscationKey = 107;
          break;
        case 200:
          obfuscationKey = -66;
          break;
        case 201:
          obfuscationKey = 60;
          break;
        case 202:
          obfuscationKey = -27;
          break;
        case 203:
          obfuscationKey = -68;
          break;
        case 204:
          obfuscationKey = 10;
          break;
        case 205:
          obfuscationKey = -32;
          break;
        case 206:
          obfuscationKey = 2;
          break;
        case 207:
          obfuscationKey = -63;
          break;
        case 208:
          obfuscationKey = -28;
          break;
        case 209:
          obfuscationKey = 58;
          break;
        case 210:
          obfuscationKey = -46;
          break;
        case 211:
          obfuscationKey = 20;
          break;
        case 212:
          obfuscationKey = -37;
          break;
        case 213:
          obfuscationKey = -126;
          break;
        case 214:
          obfuscationKey = 43;
          break;
        case 215:
          obfuscationKey = -124;
          break;
        case 216:
          obfuscationKey = 0;
          break;
        case 217:
          obfuscationKey = 7;
          break;
        case 218:
          obfuscationKey = -55;
          break;
        case 219:
          obfuscationKey = 123;
          break;
        case 220:
          obfuscationKey = -20;
          break;
        case 221:
          obfuscationKey = 48;
          break;
        case 222:
          obfuscationKey = -60;
          break;
        case 223:
          obfuscationKey = 74;
          break;
        case 224:
          obfuscationKey = 104;
          break;
        case 225:
          obfuscationKey = 98;
          break;
        case 226:
          obfuscationKey = -22;
          break;
        case 227:
          obfuscationKey = 18;
          break;
        case 228:
          obfuscationKey = 44;
          break;
        case 229:
          obfuscationKey = -17;
          break;
        case 230:
          obfuscationKey = 91;
          break;
        case 231:
          obfuscationKey = -40;
          break;
        case 232:
          obfuscationKey = 59;
          break;
        case 233:
          obfuscationKey = -128;
          break;
        case 234:
          obfuscationKey = 19;
          break;
        case 235:
          obfuscationKey = 97;
          break;
        case 236:
          obfuscationKey = -54;
          break;
        case 237:
          obfuscationKey = 101;
          break;
        case 238:
          obfuscationKey = 63;
          break;
        case 239:
          obfuscationKey = -65;
          break;
        case 240:
          obfuscationKey = 41;
          break;
        case 241:
          obfuscationKey = 67;
          break;
        case 242:
          obfuscationKey = -114;
          break;
        case 243:
          obfuscationKey = -105;
          break;
        case 244:
          obfuscationKey = 109;
          break;
        case 245:
          obfuscationKey = 115;
          break;
        case 246:
          obfuscationKey = -97;
          break;
        case 247:
          obfuscationKey = 25;
          break;
        case 248:
          obfuscationKey = -24;
          break;
        case 249:
          obfuscationKey = 1;
          break;
        case 250:
          obfuscationKey = -88;
          break;
        case 251:
          obfuscationKey = -6;
          break;
        case 252:
          obfuscationKey = -47;
          break;
        case 253:
          obfuscationKey = -26;
          break;
        case 254:
          obfuscationKey = 55;
          break;
        default:
          obfuscationKey = 3;
          break;
      }
      // Both running keys start from a byte of the mixed key minus the table value, modulo 256.
      // With a low byte of 16 and a table value of 200, 16 - 200 = -184, and adding 256 gives 72.
      int obfKey1 = obfuscationKey & 0xFF;
      int mixedKey = masterSecret ^ prodsignaturegoogleplay;
      int obfuscationKey1 = ((mixedKey & 0xFF) - obfKey1) ;
      if (obfuscationKey1 < 0) {
        obfuscationKey1 += 256;
      }
      // The second key applies the same rule to bits 8 to 15 of the mixed key.
      int obfKey2 = ((mixedKey & 0xFFFF) >>> 8) - obfKey1;
      if (obfKey2 < 0) {
        obfKey2 += 256;
      }
      // Even positions use the first key and odd positions the second. After each char, its key is
      // rotated right by three bits within one byte and XORed with the low byte of the char just
      // decoded, so each char depends on the earlier ones of the same parity; rotating 1 gives 32.
      for (int j = 0; j < chars.length; j++) {
        if (j % 2 == 0) {
          chars[j] = (char) (chars[j] ^ obfuscationKey1);
          obfuscationKey1 = ((obfuscationKey1 >>> 3 | obfuscationKey1 << 5) ^ chars[j]) & 0xFF;
        } else {
          chars[j] = (char) (chars[j] ^ obfKey2);
          obfKey2 = ((obfKey2 >>> 3 | obfKey2 << 5) ^ chars[j]) & 0xFF;
        }
      }
      // Interned and stored under the index, so repeated calls return the same String instance.
      decodedStrings[length] = new String(chars).intern();
    }
    return decodedStrings[length];
  }

  /**
   * Volatile, so a value written by one thread is seen by reads in any other.
   */
  private static volatile String currentProviderHandle;

  /**
   * The cast to T is unchecked and erased at runtime, so any Throwable, checked or not, is thrown
   * without a throws clause. The RuntimeException return type only lets callers write throw
   * sneakyThrow(e) so the compiler sees that path end, and the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
