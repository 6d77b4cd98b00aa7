/*
 * Builds a read-only session record (name, kind, url, token and a list of SessionEntry objects)
 * from a DOM node list by matching each element's tag name against strings that are decoded at
 * runtime from a table and the caller's key. parse walks the nodes, passes each matched element to
 * a static reader located through the reflection helper, and then checks the collected values
 * before calling the private constructor. The getters likewise read their values through
 * reflectively located fields chosen by a constant and the key. The static initializer fills
 * stringTable once, and decryptString decodes entries from it on demand and caches them in
 * decodedStrings.
 */
package com.jetbrains.codewithme.crypto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances have no setters, all fields are final, and the entries list is held only as an
 * unmodifiable view, so a descriptor cannot change after parse builds it.
 */
@SuppressWarnings("WeakerAccess")
public class SessionDescriptor {
  private final String myName;
  private final String myKind;
  private final String myUrl;
  private final String myToken;
  /**
   * An unmodifiable view over the list given to the constructor; callers get an
   * UnsupportedOperationException if they try to change it.
   */
  private final List<SessionEntry> myEntries;

  /**
   * Private, so parse is the only way to create an instance; values are stored as given, with no
   * checks here.
   */
  private SessionDescriptor(String name, String kind, String url, String token, List<SessionEntry> entries) {
    myName = name;
    myKind = kind;
    myUrl = url;
    myToken = token;
    myEntries = Collections.unmodifiableList(entries);
  }

  /**
   * Collects SessionEntry objects from entry elements. The key sign and ControlFlag decide the
   * path: a non-positive key never adds entries, a positive key with the flag set stops at the
   * first node, and only a positive key with the flag clear filters and converts nodes. Only the
   * low 32 bits of the key reach decryptString.
   */
  private static List<SessionEntry> parseEntries(NodeList entries, long key) {
    List<SessionEntry> result = new ArrayList<>();
    // Read once before the loop, so every node in one call sees the same flag value.
    boolean flag = ControlFlag.isSet();
    for (int i = 0; i < entries.getLength(); i++) {
      Node node = entries.item(i);
      if (key <= 0) {
        // with a non-positive key only a set flag touches the node, and only the first one
        if (flag) {
          Element entry = (Element)node;
          entry.getAttribute(decryptString(680646510 + (char) -12041, 680777580 - (char) -326, (int) key));
          entry.getAttribute(decryptString(680646510 + (char) -12039, -680646510 + -(char) -1443, (int) key));
          break;
        }
        continue;
      }
      // For a positive key with the flag set, the loop ends at the first node and the method
      // returns an empty list.
      if (flag) {
        break;
      }
      if (!(node instanceof Element)) {
        continue;
      }
      Element entry = (Element)node;
      // Tag names are compared without regard to case, so a decoded name matches the tag in upper,
      // lower or mixed case.
      if (!decryptString(680646510 + (char) -12042, -680646510 + -(char) -4597, (int) key)
              .equalsIgnoreCase(entry.getTagName())) {
        continue;
      }
      String entryOptional = entry.getAttribute(
              decryptString(680646510 + (char) -12041, 680777580 - (char) -326, (int) key));
      // An entry is skipped only when this attribute is non-empty and does not parse as true. For
      // example "false" or "yes" skip it, while "", "true" and "TRUE" keep it, because
      // Boolean.parseBoolean accepts only "true" in any case.
      if (entryOptional != null && !entryOptional.isEmpty() && !Boolean.parseBoolean(entryOptional)) {
        continue;
      }
      String entryType = entry.getAttribute(
              decryptString(680646510 + (char) -12040, 680777580 - (char) -417, (int) key));
      String entryTarget = entry.getAttribute(
              decryptString(680646510 + (char) -12039, -680646510 + -(char) -1443, (int) key));
      if (entryType != null && entryTarget != null) {
        // Constructor arguments go in the order type, two further attributes read here, then
        // target.
        result.add(new SessionEntry(entryType,
                entry.getAttribute(decryptString(680646510 + (char) -12046, 680646510 + (char) -18104, (int) key)),
                entry.getAttribute(decryptString(680646510 + (char) -12045, -680646510 + -(char) -9407, (int) key)),
                entryTarget));
      }
    }
    // A new mutable list each call; it may be empty when no node passes the filters.
    return result;
  }

  /**
   * Returns the value of the element's first child node only, trimmed when ControlFlag is clear
   * and untrimmed when it is set. Text split over several child nodes yields just the first piece,
   * and an element as first child gives null, since DOM elements have a null node value.
   */
  private static String readElementText(long key, Element element) {
    boolean flag = ControlFlag.isSet();
    Node firstChild = element.getFirstChild();
    String text = !flag && firstChild == null ? null : firstChild.getNodeValue();
    if (flag) {
      return text;
    }
    return text == null ? null : text.trim();
  }

  /**
   * Reads a String field found by the reflection helper from the constant and the key, so which
   * field is returned depends on the key passed. Any failure, checked or not, reaches the caller
   * unchanged through rethrow.
   */
  public String getTitle(long key) {
    try {
      return (String) CodeWithMeReflection.findField(-4222204798598914682L, key).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Same reflective lookup as getTitle, with its own constant.
   */
  public String getToken(long key) {
    try {
      return (String) CodeWithMeReflection.findField(-532324801882884228L, key).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Same reflective lookup as getTitle, with its own constant.
   */
  public String getKind(long key) {
    try {
      return (String) CodeWithMeReflection.findField(-3256657370870462099L, key).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Same reflective lookup as getTitle, with its own constant.
   */
  public String getName(long key) {
    try {
      return (String) CodeWithMeReflection.findField(-2707725334348834375L, key).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @SuppressWarnings("unchecked")
  public List<SessionEntry> getEntries(int keyHigh, short keyMiddle, char keyLow) {
    try {
      return (List<SessionEntry>) CodeWithMeReflection.findField(-5258346213848008957L,
              (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Fifteen encoded strings, filled once by the static initializer; decryptString indexes into it.
   */
  private static final String[] stringTable;
  /**
   * Cache of decoded strings, one slot per stringTable entry; a null slot means that entry has not
   * been decoded yet.
   */
  private static final String[] decodedStrings = new String[15];

  static {
    String[] strings = new String[15];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    // Length of the first chunk; later chunk lengths are read from the blob itself.
    char chunkLength = '\b';
    // Starts at -1 because the loop increments first, so the first chunk begins at index 0 with no
    // length prefix.
    int position = -1;
    int chunkKey = 7;
    boolean secondBlob = false;
    while (true) {
      position++;
      char[] chunk = blob.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles through seven values by position inside the chunk and restarts for every
        // chunk.
        switch (index % 7) {
          case 0: mask = 123; break;
          case 1: mask = 18; break;
          case 2: mask = 31; break;
          case 3: mask = 76; break;
          case 4: mask = 62; break;
          case 5: mask = 8; break;
          default: mask = 42; break;
        }
        // Each char is XORed with chunkKey XOR mask; for example, with chunkKey 7 at index 0 the
        // char is XORed with 7 ^ 123 = 124.
        chunk[index] = (char) (chunk[index] ^ (chunkKey ^ mask));
        index++;
      } while (index < chunk.length);
      // Interned so that equal decoded strings share one instance.
      strings[count++] = new String(chunk).intern();
      position += chunkLength;
      if (position < blobLength) {
        // the length of the next chunk is stored right before it
        chunkLength = blob.charAt(position);
        continue;
      }
      // Two blobs are read in turn; after the second one runs out, the loop ends.
      if (secondBlob) {
        break;
      }
      secondBlob = true;
      blob = "";
      blobLength = blob.length();
      chunkLength = '%';
      position = -1;
      // The second blob uses its own first chunk length and chunk key.
      chunkKey = 84;
    }
    stringTable = strings;
  }

  @SuppressWarnings({"ConstantConditions", "unchecked"})
  public static SessionDescriptor parse(long key, NodeList getElementsByTagName) throws Exception {
    try {
      // Keys derived from the caller's key by XOR with fixed constants; only _name is passed to
      // the element readers, and _entries is passed with the child nodes of the entries element.
      long _name = key ^ 0x5b1859df71f7L;
      long _entries = key ^ 0x12f0c8fc3acaL;
      boolean flag = ControlFlag.isSet();
      String name = null, kind = null, url = null, token = null;
      List<SessionEntry> entries = null;
      String checked;

      int i = 0;
      while (true) {
        // At the end of the list with a non-negative key and the flag clear, a missing name fails
        // at once, and kind is handed on to the checks after the loop.
        if (i >= getElementsByTagName.getLength()) {
          if (key >= 0 && !flag) {
            if (name == null) {
              throw new Exception(decryptString(-529653870 - -29459, -529653870 - -(char) -18288, (int) key));
            }
            checked = kind;
          } else {
            checked = name;
          }
          break;
        }
        Node node = getElementsByTagName.item(i);
        // With the flag set, scanning ends at the first node and only the final null check
        // applies, to kind for a non-negative key or to name for a negative one.
        if (flag) {
          checked = key >= 0 ? kind : name;
          break;
        }
        if (key < 0) {
          // a negative key never moves past the current node
          continue;
        }
        if (!(node instanceof Element)) {
          i++;
          continue;
        }
        Element e = (Element) node;
        String tagname = e.getTagName();
        boolean isEntryMatched = decryptString(-529653870 - -29462, -529653870 - -27786, (int) key)
                .equalsIgnoreCase(tagname);
        // Only a positive key tests the name tag first. With key zero, the result of that first
        // test is used to decide whether this element sets kind.
        if (key > 0) {
          if (isEntryMatched) {
            Object[] args = CodeWithMeReflection.packElementArgs(_name, e);
            Method reader = CodeWithMeReflection.findMethod(8328393353296620101L, key);
            try {
              name = (String) reader.invoke(null, args);
            } catch (InvocationTargetException ex) {
              // Unwraps the reflective call so the reader's own exception propagates, not the
              // InvocationTargetException wrapper; the outer catch then rethrows it unchanged.
              throw ex.getTargetException();
            }
            i++;
            continue;
          }
          isEntryMatched = decryptString(-529653870 - -29463, -529653870 - -(char) -27893, (int) key)
                  .equalsIgnoreCase(tagname);
        }

        if (isEntryMatched) {
          Object[] args = CodeWithMeReflection.packElementArgs(_name, e);
          Method reader = CodeWithMeReflection.findMethod(8328393353296620101L, key);
          try {
            kind = (String) reader.invoke(null, args);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
          if (key > 0) {
            i++;
            continue;
          }
          // With key zero, an element that set kind is not advanced past but still tested against
          // the token tag below.
          isEntryMatched = false;
        } else {
          isEntryMatched = decryptString(-529653870 - -29460, -529653870 - -29930, (int) key)
                  .equalsIgnoreCase(tagname);
        }

        // A url match always moves to the next node.
        if (isEntryMatched) {
          Object[] args = CodeWithMeReflection.packElementArgs(_name, e);
          Method reader = CodeWithMeReflection.findMethod(8328393353296620101L, key);
          try {
            url = (String) reader.invoke(null, args);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
          i++;
          continue;
        }
        isEntryMatched = decryptString(-529653870 - -29461, -529653870 - -31758, (int) key)
                .equalsIgnoreCase(tagname);

        if (isEntryMatched) {
          Object[] args = CodeWithMeReflection.packElementArgs(_name, e);
          Method reader = CodeWithMeReflection.findMethod(8328393353296620101L, key);
          try {
            token = (String) reader.invoke(null, args);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
          if (key > 0) {
            i++;
            continue;
          }
          // With key zero, an element that set token skips the entries test and moves to the next
          // node.
          isEntryMatched = false;
        } else {
          isEntryMatched = decryptString(-529653870 - -29458, 529653870 - 29645, (int) key)
                  .equalsIgnoreCase(tagname);
        }

        if (isEntryMatched) {
          // The entries parser gets the element's child nodes, not the element itself, together
          // with the derived entries key.
          Object[] args = CodeWithMeReflection.packNodeListArgs(e.getChildNodes(), _entries);
          Method parser = CodeWithMeReflection.findMethod(8328325669920627744L, key);
          try {
            entries = (List<SessionEntry>) parser.invoke(null, args);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
        }
        i++;
      }

      // Each check tests the value handed on by the step before and then hands on the next one, so
      // with a positive key and a clear flag the order is kind, url, then token.
      if (key > 0 && !flag) {
        if (checked == null) {
          throw new Exception(decryptString(-529653870 - -29456, 529653870 - 25670, (int) key));
        }
        checked = url;
      }
      if (!flag) {
        if (checked == null) {
          throw new Exception(decryptString(-529653870 - -29457, -529653870 - -28154, (int) key));
        }
        checked = token;
      }
      if (checked == null) {
        throw new Exception(decryptString(-529653870 - -29454, 529653870 - (char) -22158, (int) key));
      }
      // entries stays null when no element matched the entries tag; it is passed to the
      // constructor as is.
      return new SessionDescriptor(name, kind, url, token, entries);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * The unchecked cast to the type parameter is erased at run time, so any Throwable, checked ones
   * included, is thrown unchanged without wrapping. The RuntimeException return type lets callers
   * write throw rethrow(t) so the compiler treats the call as ending the method.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

  /**
   * Decodes one stringTable entry chosen by the seeds and the key, caching the result. Only the
   * low 16 bits of the key affect both the slot and the mask, so keys that differ only above bit
   * 15 give the same string.
   */
  private static String decryptString(int indexSeed, int maskSeed, int key) {
    // The slot number is the low 16 bits of the three values XORed together.
    int id = (indexSeed ^ key ^ 0xFFFFE423) & 0xFFFF;

    if(decodedStrings[id] == null) {
      char[] encrypted = stringTable[id].toCharArray();
      // The low byte of the first encoded char selects a base through the fixed byteFactor table.
      int base = byteFactor(encrypted[0] & 0xFF);
      int mask = maskSeed ^ key;
      // Wrapped into 0 to 255; for example, a mask low byte of 10 with base 21 gives -11, which
      // becomes 245.
      int interByte = (mask & 0xFF) - base;
      if (interByte < 0) {
        interByte += 256;
      }
      // Same wrap as above, but starting from the second-lowest byte of the mask.
      int trailBase = ((mask & 0xFFFF) >>> 8) - base;
      if (trailBase < 0) {
        trailBase += 256;
      }

      // Even positions are decoded with interByte and odd positions with trailBase, as two
      // separate streams.
      for(int i = 0; i < encrypted.length; i++) {
        if(i % 2 == 0) {
          encrypted[i] = (char) (encrypted[i] ^ interByte);
          // The next stream byte is the current one rotated right by 3 within eight bits, XORed
          // with the char just decoded and kept to eight bits. For example, 1 rotates to 32. Each
          // char therefore depends on every earlier char in the same stream.
          interByte = ((interByte >>> 3 | interByte << 5) ^ encrypted[i]) & 0xFF;
        } else {
          encrypted[i] = (char) (encrypted[i] ^ trailBase);
          trailBase = ((trailBase >>> 3 | trailBase << 5) ^ encrypted[i]) & 0xFF;
        }
      }
      // Interned and stored so later calls for the same slot return the same instance without
      // decoding again.
      decodedStrings[id] = new String(encrypted).intern();
    }
    return decodedStrings[id];
  }

  /**
   * Fixed lookup from a byte value to a base in the range 0 to 255; decryptString uses it to start
   * both decoding streams.
   */
  private static int byteFactor(int b) {
    switch(b) {
      case 0: return 21;
      case 1: return 168;
      case 2: return 229;
      case 3: return 79;
      case 4: return 66;
      case 5: return 95;
      case 6: return 38;
      case 7: return 30;
      case 8: return 162;
      case 9: return 50;
      case 10: return 35;
      case 11: return 97;
      case 12: return 62;
      case 13: return 157;
      case 14: return 119;
      case 15: return 70;
      case 16: return 85;
      case 17: return 139;
      case 18: return 222;
      case 19: return 99;
      case 20: return 68;
      case 21: return 111;
      case 22: return 83;
      case 23: return 137;
      case 24: return 63;
      case 25: return 94;
      case 26: return 77;
      case 27: return 106;
      case 28: return 187;
      case 29: return 220;
      case 30: return 155;
      case 31: return 217;
      case 32: return 129;
      case 33: return 148;
      case 34: return 166;
      case 35: return 58;
      case 36: return 125;
      case 37: return 140;
      case 38: return 219;
      case 39: return 107;
      case 40: return 43;
      case 41: return 96;
      case 42: return 36;
      case 43: return 64;
      case 44: return 191;
      case 45: return 2;
      case 46: return 248;
      case 47: return 114;
      case 48: return 31;
      case 49: return 74;
      case 50: return 16;
      case 51: return 89;
      case 52: return 49;
      case 53: return 159;
      case 54: return 245;
      case 55: return 226;
      case 56: return 113;
      case 57: return 17;
      case 58: return 164;
      case 59: return 86;
      case 60: return 110;
      case 61: return 41;
      case 62: return 82;
      case 63: return 51;
      case 64: return 54;
      case 65: return 181;
      case 66: return 4;
      case 67: return 244;
      case 68: return 247;
      case 69: return 195;
      case 70: return 128;
      case 71: return 24;
      case 72: return 241;
      case 73: return 138;
      case 74: return 227;
      case 75: return 0;
      case 76: return 61;
      case 77: return 18;
      case 78: return 176;
      case 79: return 177;
      case 80: return 242;
      case 81: return 189;
      case 82: return 73;
      case 83: return 253;
      case 84: return 188;
      case 85: return 93;
      case 86: return 134;
      case 87: return 210;
      case 88: return 205;
      case 89: return 90;
      case 90: return 144;
      case 91: return 161;
      case 92: return 151;
      case 93: return 56;
      case 94: return 215;
      case 95: return 212;
      case 96: return 42;
      case 97: return 57;
      case 98: return 179;
      case 99: return 127;
      case 100: return 80;
      case 101: return 190;
      case 102: return 121;
      case 103: return 192;
      case 104: return 20;
      case 105: return 236;
      case 106: return 100;
      case 107: return 87;
      case 108: return 10;
      case 109: return 250;
      case 110: return 48;
      case 111: return 249;
      case 112: return 186;
      case 113: return 40;
      case 114: return 153;
      case 115: return 233;
      case 116: return 209;
      case 117: return 13;
      case 118: return 178;
      case 119: return 252;
      case 120: return 52;
      case 121: return 34;
      case 122: return 142;
      case 123: return 152;
      case 124: return 156;
      case 125: return 185;
      case 126: return 243;
      case 127: return 29;
      case 128: return 169;
      case 129: return 135;
      case 130: return 69;
      case 131: return 39;
      case 132: return 46;
      case 133: return 32;
      case 134: return 37;
      case 135: return 98;
      case 136: return 26;
      case 137: return 12;
      case 138: return 120;
      case 139: return 7;
      case 140: return 194;
      case 141: return 103;
      case 142: return 6;
      case 143: return 149;
      case 144: return 158;
      case 145: return 27;
      case 146: return 15;
      case 147: return 201;
      case 148: return 75;
      case 149: return 198;
      case 150: return 136;
      case 151: return 124;
      case 152: return 208;
      case 153: return 214;
      case 154: return 225;
      case 155: return 25;
      case 156: return 147;
      case 157: return 150;
      case 158: return 23;
      case 159: return 11;
      case 160: return 141;
      case 161: return 171;
      case 162: return 165;
      case 163: return 132;
      case 164: return 182;
      case 165: return 143;
      case 166: return 59;
      case 167: return 55;
      case 168: return 180;
      case 169: return 101;
      case 170: return 91;
      case 171: return 108;
      case 172: return 45;
      case 173: return 211;
      case 174: return 184;
      case 175: return 238;
      case 176: return 92;
      case 177: return 19;
      case 178: return 78;
      case 179: return 167;
      case 180: return 231;
      case 181: return 72;
      case 182: return 105;
      case 183: return 76;
      case 184: return 116;
      case 185: return 200;
      case 186: return 84;
      case 187: return 3;
      case 188: return 170;
      case 189: return 254;
      case 190: return 117;
      case 191: return 246;
      case 192: return 163;
      case 193: return 196;
      case 194: return 28;
      case 195: return 9;
      case 196: return 193;
      case 197: return 126;
      case 198: return 88;
      case 199: return 1;
      case 200: return 8;
      case 201: return 33;
      case 202: return 235;
      case 203: return 118;
      case 204: return 172;
      case 205: return 183;
      case 206: return 47;
      case 207: return 174;
      case 208: return 221;
      case 209: return 228;
      case 210: return 223;
      case 211: return 44;
      case 212: return 154;
      case 213: return 213;
      case 214: return 60;
      case 215: return 232;
      case 216: return 112;
      case 217: return 234;
      case 218: return 199;
      case 219: return 104;
      case 220: return 130;
      case 221: return 122;
      case 222: return 102;
      case 223: return 53;
      case 224: return 22;
      case 225: return 145;
      case 226: return 131;
      case 227: return 5;
      case 228: return 224;
      case 229: return 204;
      case 230: return 240;
      case 231: return 173;
      case 232: return 207;
      case 233: return 115;
      case 234: return 146;
      case 235: return 237;
      case 236: return 123;
      case 237: return 255;
      case 238: return 65;
      case 239: return 203;
      case 240: return 197;
      case 241: return 218;
      case 242: return 160;
      case 243: return 109;
      case 244: return 175;
      case 245: return 251;
      case 246: return 206;
      case 247: return 202;
      case 248: return 230;
      case 249: return 71;
      case 250: return 216;
      case 251: return 239;
      case 252: return 67;
      case 253: return 81;
      case 254: return 14;
      // Covers 255 and any value outside 0 to 254.
      default: return 133;
    }
  }
}
