/*
 * Produces a machine identifier string: a fingerprint derived from the anonymized machine id for a
 * license key, preceded by one of two decoded prefixes chosen by a boolean check. computeMachineId
 * calls MachineIdManager and then several methods obtained reflectively through g.d, and unwraps
 * each reflective failure into the method's own exception. isVirtualMachine obtains a pair of ids
 * and tests them against decoded string groups and prefixes. getPlatformIdPair picks one of three
 * reflective calls through an OS-indexed table, and queryWmiIds, queryMacIds and readLinuxIds each
 * produce such a pair from a WMI query, an IOKit service or two files. Every literal comes from
 * decryptString, which decodes entries of a table built once in the static initializer and caches
 * each result.
 */
package com.intellij.ide.license;

import com.intellij.internal.statistic.eventLog.fus.MachineIdManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.system.OS;
import com.jetbrains.codeWithMe.model.g;
import com.sun.jna.Native;
import com.sun.jna.platform.mac.IOKit;
import com.sun.jna.platform.mac.IOKitUtil;
import com.sun.jna.platform.win32.COM.WbemcliUtil;
import com.sun.jna.platform.win32.Ole32;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Builds a machine identifier from the anonymized machine id and platform-specific hardware ids.
 */
final class HardwareIdentifier {

  /**
   * Assigned last in the static initializer, after both string tables exist.
   */
  private static final Logger LOG;
  /**
   * Holds the 27 entries built by the static initializer, still encoded; decryptString applies a
   * second keyed pass to them on first use.
   */
  private static final String[] encodedStrings;
  /**
   * Cache parallel to encodedStrings and indexed by the same slot; a null entry means that slot
   * has not been decoded yet.
   */
  private static final String[] decodedStrings;

  // Fills the string table from two length-prefixed blobs, each with its own XOR key.
  static {
    // The size must match decodedStrings, because decryptString indexes both arrays with one slot
    // value.
    String[] table = new String[27];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    // Only the first chunk length is given here; every later length is read from the character
    // just after the previous chunk.
    char chunkLength = '\u0019';
    // Starts at -1 because offset is incremented before each substring, which also skips the
    // length character in front of every later chunk.
    int offset = -1;
    int blobKey = 24;
    boolean lastBlob = false;
    while (true) {
      offset++;
      char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        // The mask cycles through seven values by position modulo 7 and is combined with the
        // current blob's key, so the two blobs decode differently even with equal contents.
        int mask = switch (index % 7) {
          case 0 -> 84;
          case 1 -> 103;
          case 2 -> 52;
          case 3 -> 87;
          case 4 -> 39;
          case 5 -> 73;
          default -> 76;
        };
        chars[index] = (char) (chars[index] ^ (blobKey ^ mask));
        index++;
      } while (index < chars.length);
      // Entries are still encoded at this point; interning only lets equal entries share one
      // instance.
      table[count++] = new String(chars).intern();
      offset += chunkLength;
      // Characters remain in the current blob, so the character at offset gives the next chunk
      // length.
      if (offset < blobLength) {
        chunkLength = blob.charAt(offset);
        continue;
      }
      // Once the second blob is used up the loop ends; after the first one, the state below is
      // reset so the second blob is read with its own first length and key.
      if (lastBlob) {
        break;
      }
      blob = "";
      blobLength = blob.length();
      chunkLength = '\n';
      offset = -1;
      blobKey = 64;
      lastBlob = true;
    }
    encodedStrings = table;
    decodedStrings = new String[27];
    LOG = Logger.getInstance(HardwareIdentifier.class);
  }

  /**
   * Any throwable from the steps below, checked or not, leaves the method unchanged through
   * sneakyThrow, so callers get no wrapper exception.
   */
  static String computeMachineId(String licenseKey, long key) {
    try {
      // The derived value is the only argument passed to the boolean check that selects the
      // prefix.
      long vmCheckKey = key ^ 0x43c11d8ec8a5L;
      // A non-null value from FlowState.current() bypasses the checks below.
      String[] flags = FlowState.current();

      String rawId;
      if (flags != null) {
        rawId = licenseKey;
      }
      else {
        // An empty key is rejected before MachineIdManager is consulted, with a decoded exception
        // message.
        if (licenseKey.isEmpty()) {
          throw new IllegalArgumentException(decryptString(-1513334220 - -14845, 1513334220 - (char) -28952, (int) key));
        }
        rawId = MachineIdManager.INSTANCE.getAnonymizedMachineId(licenseKey);
      }

      String fingerprint;
      if (flags != null) {
        fingerprint = rawId;
      }
      else if (rawId == null) {
        // Without a machine id a fixed decoded string serves as the fingerprint, so the method
        // still returns a prefixed value rather than failing.
        fingerprint = decryptString(-1513334220 - -14844, -1513334220 - -14218, (int) key);
      }
      else {
        // The id's UTF-8 bytes go to a static reflective call, and its result becomes the receiver
        // of a second call whose return value is cast to String as the fingerprint.
        Object[] transformArgs = g.a(rawId.getBytes(StandardCharsets.UTF_8));
        Method transformMethod = g.d(700498678548478832L, key);
        Object transformed;
        try {
          transformed = transformMethod.invoke(null, transformArgs);
        }
        catch (InvocationTargetException e) {
          // Unwrapping rethrows the invoked method's own exception instead of the reflection
          // wrapper; the outer handler then passes it on as is. The same pattern follows every
          // invoke below.
          throw e.getTargetException();
        }
        Object[] renderArgs = g.d();
        Method renderMethod = g.d(683691077912591845L, key);
        try {
          fingerprint = (String) renderMethod.invoke(transformed, renderArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Object[] vmArgs = g.a(vmCheckKey);
      Method vmMethod = g.d(701233474431417711L, key);
      boolean virtual;
      try {
        // The cast unboxes the result, so a null return here would end in a NullPointerException.
        virtual = (Boolean) vmMethod.invoke(null, vmArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The fingerprint is appended directly after the prefix, with no separator.
      String prefix = virtual
                      ? decryptString(-1513334220 - -14847, 1513334220 - 21658, (int) key)
                      : decryptString(-1513334220 - -14846, -1513334220 - -23259, (int) key);

      return prefix + fingerprint;
    }
    catch (Throwable t) {
      // sneakyThrow never returns; writing throw here only tells the compiler that no value is
      // missing on this path.
      throw sneakyThrow(t);
    }
  }

  /**
   * With flags null, the result is true when the first id matches the first string group, the
   * second id matches the second group, or a prefix combination gated on the sign of key matches;
   * a null pair yields false.
   */
  private static boolean isVirtualMachine(long key) {
    try {
      long idsKey = key ^ 0x1d6de3e1c5daL;
      // The key is split so it can travel as int, short and char: for 0x123456789ABC the parts are
      // 0x1234, 0x5678 and 0x9ABC, and getPlatformIdPair reassembles the same value.
      int idsKeyHigh = (int) (idsKey >>> 32);
      int idsKeyMid = (int) (idsKey << 32 >>> 48);
      int idsKeyLow = (int) (idsKey << 48 >>> 48);
      String[] flags = FlowState.current();
      Object[] idsArgs = g.a(idsKeyHigh, (short) idsKeyMid, (char) idsKeyLow);
      Method idsMethod = g.d(-4531378210033159622L, key);
      Pair<String, String> ids;
      try {
        ids = (Pair<String, String>) idsMethod.invoke(null, idsArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object firstValue;
      if (flags != null) {
        firstValue = ids;
      }
      else {
        // No ids means the check cannot succeed, so a missing platform lookup counts as not
        // matching.
        if (ids == null) return false;
        firstValue = ids.first;
      }
      String mac = (String) firstValue;
      String uuid = ids.second;

      // Six decoded strings are the arguments of a static call whose result is then the receiver
      // of the match call with the first id.
      Object[] firstSetArgs = g.a(decryptString(-1203615810 - -5330, 1203615810 + 704, (int) key),
                                  decryptString(-1203615810 - -5331, -1203615810 - 6300, (int) key),
                                  decryptString(-1203615810 - -5332, -1203615810 - -12485, (int) key),
                                  decryptString(-1203615810 - -5333, -1203615810 - -10789, (int) key),
                                  decryptString(-1203615810 - -5342, -1203615810 - -71, (int) key),
                                  decryptString(-1203615810 - -5343, 1203615810 + 13508, (int) key));
      Method firstSetMethod = g.d(-4531305867915971725L, key);
      Object firstSet;
      try {
        firstSet = firstSetMethod.invoke(null, firstSetArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] firstMatchArgs = g.a(mac);
      Method matchMethod = g.d(-4515654938963184732L, key);
      boolean generic;
      try {
        generic = (Boolean) matchMethod.invoke(firstSet, firstMatchArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (flags != null) return generic;
      // A match on the first id is enough; the remaining tests run only when it fails.
      if (generic) return true;

      Object[] secondSetArgs = g.a(decryptString(-1203615810 - -5344, 1203615810 + 17710, (int) key),
                                   decryptString(-1203615810 - -5345, -1203615810 - -5592, (int) key),
                                   decryptString(-1203615810 - -5338, -1203615810 - 677, (int) key),
                                   decryptString(-1203615810 - -5339, 1203615810 - 3152, (int) key));
      Method secondSetMethod = g.d(-4468051077799989665L, key);
      Object secondSet;
      try {
        secondSet = secondSetMethod.invoke(null, secondSetArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondMatchArgs = g.a(uuid);
      // Looked up with the same constant as the first match call, but invoked on the object built
      // from the second group of four strings and given the second id.
      Method secondMatchMethod = g.d(-4515654938963184732L, key);
      boolean knownSecond;
      try {
        knownSecond = (Boolean) secondMatchMethod.invoke(secondSet, secondMatchArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (knownSecond) return true;

      // With key negative only this first prefix test decides. With key zero or positive the first
      // block can return true and then replaces matched with another prefix test of the first id;
      // only with key positive does the second block run. Example: key 5, first id lacking the
      // later prefix, second id starting with the last prefix, result true.
      boolean matched = mac.startsWith(decryptString(-1203615810 - -5340, 1203615810 + 1970, (int) key));
      if (key >= 0L && flags == null) {
        if (matched) {
          matched = uuid.startsWith(decryptString(-1203615810 - -5341, 1203615810 + 2325, (int) key));
          if (matched) return true;
        }
        matched = mac.startsWith(decryptString(-1203615810 - -5318, 1203615810 - 6364, (int) key));
      }
      if (key > 0L && flags == null) {
        if (matched) {
          // Either a prefix or a substring of the second id suffices once the first id matched.
          if (uuid.startsWith(decryptString(-1203615810 - -5319, 1203615810 - 9963, (int) key))) return true;
          if (uuid.contains(decryptString(-1203615810 - -5320, -1203615810 - -114, (int) key))) return true;
        }
        matched = uuid.startsWith(decryptString(-1203615810 - -5321, 1203615810 - 9477, (int) key));
      }
      return matched;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // ---------------------------------------------------------------------
  // Platform-specific ID gathering
  // ---------------------------------------------------------------------

  /**
   * Returns a pair of platform-specific IDs, or {@code null} when the platform is not handled or the lookup fails.
   */
  private static Pair<String, String> getPlatformIdPair(int keyHigh, short keyMid, char keyLow) {
    try {
      // Reverses the split made by the caller: the short and char are shifted past bit 47 and back
      // with unsigned shifts, which drops sign extension, so a negative short such as 0x9ABC still
      // restores as those 16 bits.
      long key = (((long)keyHigh) << 32) | ((((long)keyMid) << 48) >>> 32) | ((((long)keyLow) << 48) >>> 48);
      // Three keys are derived with different constants, one per branch; only the first is split
      // again, matching the int, short and char arguments of that branch.
      long firstSourceKey = key ^ 0x3195553babd7L;
      int firstKeyHigh = (int) (firstSourceKey >>> 32);
      int firstKeyMid = (int) (firstSourceKey << 32 >>> 48);
      int firstKeyLow = (int) (firstSourceKey << 48 >>> 48);
      long secondSourceKey = key ^ 0x7cb784519e4aL;
      long thirdSourceKey = key ^ 0x5e67049947baL;
      try {
        // The case number comes from a switch map indexed by the OS ordinal.
        return switch (((int[]) g.c(343508181628754982L, key).get(null))[OS.CURRENT.ordinal()]) {
          case 1 -> {
            // Only this branch passes the split form; the other two pass a single long.
            Object[] args = g.a(firstKeyHigh, (short) firstKeyMid, (char) firstKeyLow);
            Method method = g.d(343555861561827499L, key);
            try {
              Pair<String, String> pair = (Pair<String, String>) method.invoke(null, args);
              yield pair;
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          case 2 -> {
            Object[] args = g.a(secondSourceKey);
            Method method = g.d(343625674073839786L, key);
            try {
              Pair<String, String> pair = (Pair<String, String>) method.invoke(null, args);
              yield pair;
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          case 3 -> {
            Object[] args = g.a(thirdSourceKey);
            Method method = g.d(343745143014458972L, key);
            try {
              Pair<String, String> pair = (Pair<String, String>) method.invoke(null, args);
              yield pair;
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // Any table value other than 1, 2 or 3 means the platform is not handled and yields
          // null.
          default -> null;
        };
      }
      catch (Throwable e) {
        ((Logger) g.c(343765318065611519L, key).get(null)).debug(e);
        // Every failure inside the switch, including an ordinal past the table's end and
        // exceptions from the invoked methods, is logged at debug level through a logger read from
        // a field and turned into null, so failure and an unhandled platform look the same to
        // callers.
        return null;
      }
    }
    catch (Throwable t) {
      // Reached only when the inner handler itself throws, for example when reading the logger
      // field fails.
      throw sneakyThrow(t);
    }
  }

  /**
   * Runs one WMI query through JNA and returns two property values from the first result row, or
   * null when there is no row or either value is not a String.
   */
  private static Pair<String, String> queryWmiIds(int keyHigh, short keyMid, char keyLow) throws Exception {
    long key = (((long)keyHigh) << 32) | ((((long)keyMid) << 48) >>> 32) | ((((long)keyLow) << 48) >>> 48);
    // COM must be initialized on the calling thread before WMI can be queried; 2 is
    // COINIT_APARTMENTTHREADED.
    Ole32.INSTANCE.CoInitializeEx(null, 2);
    String[] flags = FlowState.current();

    WbemcliUtil.WmiQuery<WmiProperty> query = new WbemcliUtil.WmiQuery<>(decryptString(244838760 + 16677, -244838760 - 8752, (int) key), WmiProperty.class);
    // The query waits up to 2000 milliseconds; a query that does not finish in time ends with an
    // exception, which the throws clause passes to the caller.
    WbemcliUtil.WmiResult<WmiProperty> result = query.execute(2000);

    Object mac;
    if (flags != null) {
      mac = result;
    }
    else {
      if (result.getResultCount() <= 0) return null;
      // The property keys are read from fields, and only row 0 is used.
      mac = result.getValue((WmiProperty) g.c(-5831404488104755726L, key).get(null), 0);
    }
    Object uuid = result.getValue((WmiProperty) g.c(-5831364382799803961L, key).get(null), 0);

    // instanceof is false for null as well, so a missing property also yields null.
    if (flags == null && !(mac instanceof String)) return null;
    if (flags == null && !(uuid instanceof String)) return null;
    return new Pair<>((String)mac, (String)uuid);
  }

  /**
   * Reads two byte-array properties from one IOKit service found by a decoded matching name;
   * Native.toString decodes each up to the first NUL byte.
   */
  private static Pair<String, String> queryMacIds(long key) {
    String[] flags = FlowState.current();
    IOKit.IOService ioService = IOKitUtil.getMatchingService(decryptString(-537780210 - 6397, 537780210 - 16831, (int) key));
    // Without a matching service there is nothing to read or release.
    if (flags == null && ioService == null) return null;

    byte[] macArr = ioService.getByteArrayProperty(decryptString(-537780210 - 6396, -537780210 - -16536, (int) key));
    // A missing property becomes null instead of being converted.
    String propMac = flags == null && macArr == null ? null : Native.toString(macArr, StandardCharsets.UTF_8);

    byte[] uuidArr = ioService.getByteArrayProperty(decryptString(-537780210 - 6395, -537780210 - -1945, (int) key));
    String propUuid = flags == null && uuidArr == null ? null : Native.toString(uuidArr, StandardCharsets.UTF_8);

    // Released after both reads and before any return below, so every path that obtained a service
    // releases it exactly once.
    ioService.release();

    // With key positive both values are required; otherwise only the first is. Example: first
    // value present and second null gives a pair with a null second for key 0, but null for key 7.
    String required = propMac;
    if (key > 0L && flags == null) {
      if (propMac == null) return null;
      required = propUuid;
    }
    if (required != null) {
      return new Pair<>(propMac, propUuid);
    }

    return null;
  }

  /**
   * Returns the trimmed contents of two files under one decoded directory; a missing file or
   * malformed UTF-8 throws, and the throws clause passes that on.
   */
  private static Pair<String, String> readLinuxIds(long key) throws Exception {
    Path base = Path.of(decryptString(1597743300 - (char) -15912, 1597743300 - (char) -21117, (int) key));
    String hostname = Files.readString(base.resolve(decryptString(1597743300 - (char) -15913, 1597612230 + (char) -7289, (int) key))).trim();
    String machineId = Files.readString(base.resolve(decryptString(1597743300 - (char) -15914, -1597743300 - -(char) -7667, (int) key))).trim();
    return new Pair<>(hostname, machineId);
  }

  // Decodes and caches an entry of the string table; the first character selects the key offset.
  private static String decryptString(int index, int seed, int key) {
    // Keeps the low 16 bits of the mix, which must fall inside the 27-entry tables; for example a
    // mix of 0x00010003 selects slot 3.
    int slot = (index ^ key ^ 0xffff9f6c) & 0xffff;
    // The cache is keyed by slot alone, so the first call for a slot fixes its result regardless
    // of the seed and key given later.
    if (decodedStrings[slot] == null) {
      char[] buffer = encodedStrings[slot].toCharArray();
      // The low byte of the first encoded character selects the shift from a fixed 256-way table;
      // value 255 falls to the default.
      int shift = switch (buffer[0] & 0xff) {
        case 0 -> 89;
        case 1 -> 140;
        case 2 -> 91;
        case 3 -> 200;
        case 4 -> 57;
        case 5 -> 188;
        case 6 -> 157;
        case 7 -> 242;
        case 8 -> 124;
        case 9 -> 147;
        case 10 -> 227;
        case 11 -> 53;
        case 12 -> 202;
        case 13 -> 198;
        case 14 -> 21;
        case 15 -> 172;
        case 16 -> 187;
        case 17 -> 49;
        case 18 -> 80;
        case 19 -> 85;
        case 20 -> 44;
        case 21 -> 219;
        case 22 -> 253;
        case 23 -> 129;
        case 24 -> 194;
        case 25 -> 6;
        case 26 -> 93;
        case 27 -> 72;
        case 28 -> 217;
        case 29 -> 9;
        case 30 -> 235;
        case 31 -> 156;
        case 32 -> 14;
        case 33 -> 247;
        case 34 -> 111;
        case 35 -> 56;
        case 36 -> 25;
        case 37 -> 135;
        case 38 -> 118;
        case 39 -> 246;
        case 40 -> 234;
        case 41 -> 134;
        case 42 -> 51;
        case 43 -> 149;
        case 44 -> 207;
        case 45 -> 226;
        case 46 -> 29;
        case 47 -> 23;
        case 48 -> 19;
        case 49 -> 24;
        case 50 -> 63;
        case 51 -> 189;
        case 52 -> 96;
        case 53 -> 33;
        case 54 -> 62;
        case 55 -> 37;
        case 56 -> 55;
        case 57 -> 230;
        case 58 -> 237;
        case 59 -> 204;
        case 60 -> 220;
        case 61 -> 160;
        case 62 -> 255;
        case 63 -> 4;
        case 64 -> 190;
        case 65 -> 97;
        case 66 -> 241;
        case 67 -> 215;
        case 68 -> 1;
        case 69 -> 79;
        case 70 -> 231;
        case 71 -> 108;
        case 72 -> 169;
        case 73 -> 148;
        case 74 -> 40;
        case 75 -> 139;
        case 76 -> 243;
        case 77 -> 195;
        case 78 -> 252;
        case 79 -> 146;
        case 80 -> 34;
        case 81 -> 106;
        case 82 -> 224;
        case 83 -> 77;
        case 84 -> 233;
        case 85 -> 244;
        case 86 -> 42;
        case 87 -> 154;
        case 88 -> 105;
        case 89 -> 245;
        case 90 -> 115;
        case 91 -> 228;
        case 92 -> 74;
        case 93 -> 214;
        case 94 -> 179;
        case 95 -> 206;
        case 96 -> 120;
        case 97 -> 223;
        case 98 -> 47;
        case 99 -> 143;
        case 100 -> 84;
        case 101 -> 110;
        case 102 -> 119;
        case 103 -> 39;
        case 104 -> 32;
        case 105 -> 133;
        case 106 -> 61;
        case 107 -> 191;
        case 108 -> 68;
        case 109 -> 163;
        case 110 -> 83;
        case 111 -> 222;
        case 112 -> 186;
        case 113 -> 52;
        case 114 -> 2;
        case 115 -> 8;
        case 116 -> 116;
        case 117 -> 174;
        case 118 -> 203;
        case 119 -> 180;
        case 120 -> 218;
        case 121 -> 238;
        case 122 -> 101;
        case 123 -> 76;
        case 124 -> 240;
        case 125 -> 125;
        case 126 -> 20;
        case 127 -> 182;
        case 128 -> 201;
        case 129 -> 208;
        case 130 -> 78;
        case 131 -> 13;
        case 132 -> 86;
        case 133 -> 60;
        case 134 -> 165;
        case 135 -> 210;
        case 136 -> 144;
        case 137 -> 168;
        case 138 -> 137;
        case 139 -> 73;
        case 140 -> 173;
        case 141 -> 170;
        case 142 -> 31;
        case 143 -> 248;
        case 144 -> 251;
        case 145 -> 185;
        case 146 -> 104;
        case 147 -> 239;
        case 148 -> 161;
        case 149 -> 43;
        case 150 -> 212;
        case 151 -> 22;
        case 152 -> 123;
        case 153 -> 249;
        case 154 -> 216;
        case 155 -> 48;
        case 156 -> 162;
        case 157 -> 95;
        case 158 -> 50;
        case 159 -> 175;
        case 160 -> 99;
        case 161 -> 132;
        case 162 -> 102;
        case 163 -> 192;
        case 164 -> 54;
        case 165 -> 26;
        case 166 -> 213;
        case 167 -> 35;
        case 168 -> 66;
        case 169 -> 90;
        case 170 -> 38;
        case 171 -> 98;
        case 172 -> 232;
        case 173 -> 71;
        case 174 -> 16;
        case 175 -> 141;
        case 176 -> 58;
        case 177 -> 127;
        case 178 -> 65;
        case 179 -> 45;
        case 180 -> 75;
        case 181 -> 130;
        case 182 -> 197;
        case 183 -> 117;
        case 184 -> 87;
        case 185 -> 41;
        case 186 -> 107;
        case 187 -> 177;
        case 188 -> 88;
        case 189 -> 176;
        case 190 -> 126;
        case 191 -> 181;
        case 192 -> 225;
        case 193 -> 229;
        case 194 -> 3;
        case 195 -> 122;
        case 196 -> 166;
        case 197 -> 250;
        case 198 -> 152;
        case 199 -> 27;
        case 200 -> 221;
        case 201 -> 158;
        case 202 -> 209;
        case 203 -> 145;
        case 204 -> 103;
        case 205 -> 28;
        case 206 -> 131;
        case 207 -> 5;
        case 208 -> 113;
        case 209 -> 64;
        case 210 -> 46;
        case 211 -> 184;
        case 212 -> 236;
        case 213 -> 94;
        case 214 -> 30;
        case 215 -> 205;
        case 216 -> 18;
        case 217 -> 128;
        case 218 -> 109;
        case 219 -> 138;
        case 220 -> 10;
        case 221 -> 59;
        case 222 -> 70;
        case 223 -> 92;
        case 224 -> 167;
        case 225 -> 164;
        case 226 -> 121;
        case 227 -> 82;
        case 228 -> 67;
        case 229 -> 142;
        case 230 -> 114;
        case 231 -> 178;
        case 232 -> 100;
        case 233 -> 36;
        case 234 -> 7;
        case 235 -> 151;
        case 236 -> 199;
        case 237 -> 153;
        case 238 -> 112;
        case 239 -> 155;
        case 240 -> 150;
        case 241 -> 69;
        case 242 -> 12;
        case 243 -> 159;
        case 244 -> 193;
        case 245 -> 254;
        case 246 -> 15;
        case 247 -> 81;
        case 248 -> 211;
        case 249 -> 183;
        case 250 -> 171;
        case 251 -> 196;
        case 252 -> 136;
        case 253 -> 0;
        case 254 -> 11;
        default -> 17;
      };
      int mixed = seed ^ key;
      // Shifted keys wrap into 0 to 255: a low byte of 10 with shift 89 gives -79, stored as 177.
      // The even key comes from the low byte of seed XOR key, the odd key from the byte above it.
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions keep separate running keys. After each character, its key is
      // rotated right by three bits within one byte and XORed with the decoded character, so each
      // output depends on all earlier characters of the same parity. Example: rotating 9 gives 33.
      for (int position = 0; position < buffer.length; position++) {
        if (position % 2 == 0) {
          buffer[position] = (char) (buffer[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ buffer[position]) & 0xff;
        }
        else {
          buffer[position] = (char) (buffer[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ buffer[position]) & 0xff;
        }
      }
      // Interning makes repeated lookups of a slot return one shared instance.
      decodedStrings[slot] = new String(buffer).intern();
    }
    return decodedStrings[slot];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked under erasure, so the throwable leaves as is; declaring a
    // RuntimeException return lets callers write throw sneakyThrow(t) and satisfy flow analysis.
    throw (T) thrown;
  }
}
