/*
 * Converts between XML text and Java objects by reflection. parseResponse parses the text with a
 * DocumentBuilder obtained through a shared holder, then passes the root element to a reflectively
 * resolved reader whose argument list (Element, long, String) matches readElement; readElement
 * maps each tag to a class and fills it from child elements, recursing for lists and nested
 * objects, while serializeObject walks field mappings the other way to build text. Most internal
 * calls go through ReflectiveCalls.method or ReflectiveCalls.field with a numeric id and a long
 * key, and each caller derives the keys it passes on by XORing its own key with constants. Literal
 * text comes from a 13-entry string table that decrypt decodes on first use and caches. Failures
 * are unwrapped from InvocationTargetException and rethrown unchecked through sneakyThrow.
 */
package com.jetbrains.codewithme.crypto;

import com.jetbrains.codeWithMe.model.ReflectiveCalls;
import com.jetbrains.ls.DateFormats;
import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * All members are static, so every caller shares the builder holder, the type map and both string
 * tables; nothing is per instance.
 */
public class XmlMapper {

  // Seeds for the string table decoding, indexed by the first character of an entry
  private static final int[] DECRYPT_SEEDS = {
    195, 152, 139, 25, 189, 57, 27, 110, 76, 203, 58, 224, 201, 252, 251, 103,
    35, 100, 245, 3, 231, 91, 0, 147, 230, 172, 205, 56, 89, 129, 237, 219,
    182, 15, 37, 128, 202, 159, 112, 66, 32, 140, 94, 190, 99, 138, 141, 243,
    151, 33, 160, 108, 49, 173, 63, 146, 65, 30, 212, 226, 97, 104, 61, 232,
    116, 60, 64, 167, 209, 75, 223, 115, 102, 176, 72, 180, 207, 29, 54, 19,
    22, 170, 236, 248, 5, 119, 125, 217, 191, 38, 145, 127, 4, 20, 50, 163,
    153, 86, 81, 73, 183, 210, 228, 41, 222, 241, 70, 59, 247, 44, 242, 162,
    114, 136, 150, 21, 1, 196, 137, 98, 169, 227, 154, 208, 198, 250, 234, 8,
    123, 14, 87, 51, 199, 239, 233, 111, 197, 18, 117, 96, 16, 164, 200, 78,
    149, 157, 124, 90, 17, 82, 45, 220, 161, 133, 229, 213, 166, 214, 55, 238,
    185, 46, 194, 13, 177, 93, 39, 68, 121, 225, 130, 48, 221, 106, 134, 216,
    109, 193, 192, 156, 179, 2, 47, 249, 165, 52, 28, 254, 120, 132, 67, 42,
    246, 101, 40, 186, 9, 255, 204, 12, 142, 155, 244, 11, 240, 43, 62, 144,
    107, 53, 118, 171, 95, 26, 253, 135, 181, 69, 187, 6, 80, 10, 143, 83,
    74, 113, 77, 7, 188, 23, 34, 218, 31, 174, 36, 175, 148, 85, 24, 131,
    126, 84, 158, 184, 206, 79, 71, 215, 88, 211, 235, 178, 105, 92, 122, 168
  };

  /**
   * Built once in the static initializer from the class-wide key; parseResponse reaches it only
   * reflectively, through a static field lookup.
   */
  private static final Holder<DocumentBuilder> documentBuilderHolder;

  /**
   * Keyed by Class.getSimpleName, so a primitive and its wrapper get separate entries ("long" and
   * "Long"); a new class whose simple name repeats an existing key would make Collectors.toMap
   * throw IllegalStateException during class initialization.
   */
  private static final Map<String, Class<?>> typesByName;

  /**
   * Filled by the static initializer in decoding order; decrypt reads an entry by slot number, so
   * reordering the blobs or chunks would change which text each decrypt call gets.
   */
  private static final String[] encryptedStrings;

  /**
   * Same length as encryptedStrings; a null slot means that entry has not been decoded yet, and
   * decrypt fills it lazily.
   */
  private static final String[] decryptedStrings;

  static {
    // The class-wide key used to build the document builder holder; it is fixed at compile time,
    // not derived from input.
    long key = 0x115609ac4e59L ^ 0x1b7dce075a88L;
    // Capacity 13 is shared across both blobs, so their chunk counts together must not exceed 13
    // or the store at count++ overflows.
    String[] table = new String[13];
    int count = 0;
    // Two blobs of length-prefixed chunks, each chunk masked with the blob's key
    String[] blobs = {"", ""};
    char[] firstChunkLengths = {'\u001a', '4'};
    int[] blobKeys = {18, 5};
    int[] mask = {82, 40, 104, 58, 93, 120, 107};
    // Each blob is a run of chunks where each chunk is followed by one char giving the length of
    // the next chunk; the first chunk's length comes from firstChunkLengths instead.
    for (int blob = 0; blob < blobs.length; blob++) {
      String data = blobs[blob];
      int length = data.length();
      char chunkLength = firstChunkLengths[blob];
      // Starts at -1 so the first increment lands on 0; on later passes the increment steps over
      // the length char just read, onto the start of the next chunk.
      int index = -1;
      while (true) {
        index++;
        char[] chars = data.substring(index, index + chunkLength).toCharArray();
        int j = 0;
        do {
          // The mask cycles every 7 chars and is combined with the blob's own key, so the same
          // stored char decodes differently at different positions and in different blobs.
          chars[j] = (char) (chars[j] ^ (blobKeys[blob] ^ mask[j % 7]));
          j++;
        } while (j < chars.length);
        // Interning lets later equality checks on decoded literals share one instance per distinct
        // text.
        table[count++] = new String(chars).intern();
        // After a chunk, index points at the length char of the next chunk; reaching or passing
        // the blob length ends that blob.
        if ((index += chunkLength) >= length) {
          break;
        }
        chunkLength = data.charAt(index);
      }
    }
    encryptedStrings = table;
    decryptedStrings = new String[13];
    documentBuilderHolder = new Holder<>(1, new DocumentBuilderSupplier(), key);
    // Only the types listed here count as simple for isSimpleType (besides enums); char and
    // Character are absent, so they are handled as nested objects rather than parsed from text.
    typesByName = Stream.<Class<?>>of(
      String.class,
      Long.TYPE, Long.class,
      Integer.TYPE, Integer.class,
      Short.TYPE, Short.class,
      Float.TYPE, Float.class,
      Double.TYPE, Double.class,
      Byte.TYPE, Byte.class,
      Boolean.TYPE, Boolean.class,
      Date.class
    ).collect(Collectors.toMap(Class::getSimpleName, Function.identity()));
  }

  /**
   * Builds a three-element argument list from the given method name, a derived key and a decoded
   * table entry, then invokes the resolved method statically with a null receiver.
   */
  public static Object callStatic(long key, String methodName) {
    try {
      Object[] args = ReflectiveCalls.args(methodName, key ^ 0xdf4baf3fde0L,
                                           decrypt(-806997990 - -(char) -20930, 806997990 - (char) -26432, (int) key));
      Method method = ReflectiveCalls.method(-2563913108376431558L, key);
      try {
        return method.invoke(null, args);
      } catch (InvocationTargetException err) {
        // Unwrapping the InvocationTargetException rethrows the callee's own exception, so callers
        // see, for example, a NumberFormatException rather than the reflection wrapper.
        throw err.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns whatever the reflectively resolved reader builds from the root element; the result's
   * type depends on the tag and responseTypeName, not on this signature.
   */
  public static Object parseResponse(String text, long key, String responseTypeName) {
    try {
      long holderKey = key ^ 0xf9334774aa2L;
      // Splits the 48-bit derived key into bits 32–63, bits 16–31 and bits 0–15 so it can travel
      // as int, short and char; for 0x123456789ABC the parts are 0x1234, 0x5678 and 0x9ABC, and a
      // callee that ORs them back with the shifts used in formatValue recovers the same key.
      int holderKeyHigh = (int) (holderKey >>> 32);
      int holderKeyMiddle = (int) (holderKey << 32 >>> 48);
      int holderKeyLow = (int) (holderKey << 48 >>> 48);
      long builderKey = key ^ 0x10d9c22ac0fdL;
      long releaseKey = key ^ 0x74899dc8ddcfL;
      long readKey = key ^ 0x186c1d2522c3L;
      try {
        // The holder is read from a static field through reflection rather than through
        // documentBuilderHolder directly.
        Object holder = ReflectiveCalls.field(2417246056504972107L, key).get(null);
        Object[] acquireArgs = ReflectiveCalls.args(holderKeyHigh, (short) holderKeyMiddle, (char) holderKeyLow);
        Method acquire = ReflectiveCalls.method(2417221510022745353L, key);
        ParserHandle handle;
        try {
          // The acquired handle must later be passed to the release call; the finally block below
          // guarantees that pairing even when parsing fails.
          handle = (ParserHandle) acquire.invoke(holder, acquireArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
        Document document;
        try {
          Object[] builderArgs = ReflectiveCalls.args(builderKey);
          Method getBuilder = ReflectiveCalls.method(2415190411445321077L, key);
          Object documentBuilder;
          try {
            documentBuilder = getBuilder.invoke(handle, builderArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          // Parsing happens while the handle is held, so the builder is not used after release;
          // malformed text raises SAXException here, which the catch (Exception) below wraps.
          document = ((DocumentBuilder) documentBuilder).parse(new InputSource(new StringReader(text)));
        } finally {
          Object[] releaseArgs = ReflectiveCalls.args(releaseKey);
          Method release = ReflectiveCalls.method(2415093094978909327L, key);
          try {
            release.invoke(handle, releaseArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
        }

        // The argument order (Element, long, String) matches readElement's parameters; the root
        // element is the starting point of the recursive read.
        Object[] readArgs = ReflectiveCalls.args(document.getDocumentElement(), readKey, responseTypeName);
        Method read = ReflectiveCalls.method(2418225998466877862L, key);
        try {
          return read.invoke(null, readArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns a parsed value for simple types, or a new instance of the mapped class whose matching
   * child elements have been processed through its field mappings; it calls itself, through
   * reflection, for list items and nested objects.
   */
  private static Object readElement(Element e, long key, String responseTypeName) throws ClassNotFoundException, InstantiationException,
                                                                                        IllegalAccessException, InvocationTargetException {
    try {
      // Each derived key is passed on to one kind of callee; changing a constant here without
      // changing what the callee expects would break that call.
      long simpleTypeKey = key ^ 0x7b8c20f898e3L;
      long normalizeKey = key ^ 0x1d79fea4e789L;
      long parseKey = key ^ 0x4658af6e8fc7L;
      long fieldsKey = key ^ 0x24b98e8edeedL;
      long nameKey = key ^ 0xe5b4cefe415L;
      long collectionKey = key ^ 0x214a7e2a63e5L;
      long elementKey = key ^ 0L;
      long typeKey = key ^ 0x44ef83788899L;
      long accessorKey = key ^ 0x51bf68a3e4c4L;
      boolean enabled = RuntimeFlags.isEnabled();
      // The element's tag name selects the class to build, either through a preloaded map or
      // through a name resolved with responseTypeName.
      String functionTag = e.getNodeName();

      Map accessibleLookups = (Map) ReflectiveCalls.field(237611764768885018L, key).get(null);
      Class clazz;
      // A tag present in the lookup map wins; only unknown tags fall back to building a class name
      // and loading it with Class.forName, which throws ClassNotFoundException if no such class
      // exists.
      if (enabled || accessibleLookups.containsKey(functionTag)) {
        clazz = (Class) accessibleLookups.get(functionTag);
      } else {
        Object[] classNameArgs = ReflectiveCalls.args(functionTag, responseTypeName);
        Method resolveClassName = ReflectiveCalls.method(237812524403401070L, key);
        String className;
        try {
          className = (String) resolveClassName.invoke(null, classNameArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
        clazz = Class.forName(className);
      }

      Object result;
      if (key > 0L && enabled) {
        result = clazz;
      } else {
        Object isSimpleNodeType = clazz;
        // For a positive key the flag is replaced by the answer of the resolved simple-type check
        // on clazz, so simple classes are parsed from text rather than instantiated.
        if (key > 0L) {
          Object[] simpleArgs = ReflectiveCalls.args(simpleTypeKey, isSimpleNodeType);
          Method isSimpleType = ReflectiveCalls.method(237760565909411732L, key);
          try {
            isSimpleNodeType = isSimpleType.invoke(null, simpleArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
        }
        // A simple tag is read entirely from its text content: the text is normalized, then parsed
        // against clazz, and the method returns that value without looking at fields.
        if ((Boolean) isSimpleNodeType) {
          Object[] textArgs = ReflectiveCalls.args(e.getTextContent(), normalizeKey);
          Method normalize = ReflectiveCalls.method(237380780133750336L, key);
          Object textContent;
          try {
            textContent = normalize.invoke(null, textArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          Object[] parseArgs = ReflectiveCalls.args(textContent, parseKey, clazz);
          Method parse = ReflectiveCalls.method(237332836166120936L, key);
          try {
            return parse.invoke(null, parseArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
        }
        // Class.newInstance needs an accessible no-argument constructor and rethrows any exception
        // the constructor throws.
        result = clazz.newInstance();
      }

      // The class's field mappings drive the rest of the read; fields with no matching child
      // element are left at whatever the constructor set.
      Object[] fieldsArgs = ReflectiveCalls.args(clazz, fieldsKey);
      Method getFields = ReflectiveCalls.method(298334827274133410L, key);
      List<FieldMapping> fieldMappings;
      try {
        fieldMappings = (List<FieldMapping>) getFields.invoke(null, fieldsArgs);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }

      // Each mapping scans the element's direct children from the start, so the order of child
      // elements in the XML does not matter.
      for (FieldMapping fieldMapping : fieldMappings) {
        Node n = e.getFirstChild();
        if (enabled) {
          return n;
        }
        Node lastFieldElement = null;
        // Breaks at the first child whose node name equals the mapping's name, so when a name
        // repeats, later siblings with that name are ignored.
        for (; n != null; n = n.getNextSibling()) {
          String nodeName = n.getNodeName();
          Object[] nameArgs = ReflectiveCalls.args(nameKey);
          Method getName = ReflectiveCalls.method(298224885862082115L, key);
          String fieldName;
          try {
            fieldName = (String) getName.invoke(fieldMapping, nameArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          if (nodeName.equals(fieldName)) {
            lastFieldElement = n;
            break;
          }
        }
        // A missing child is not an error; the field is skipped and keeps its constructed value.
        if (lastFieldElement == null) {
          continue;
        }

        Object[] collectionArgs = ReflectiveCalls.args(fieldMapping, collectionKey);
        Method isCollectionType = ReflectiveCalls.method(237500722643213269L, key);
        boolean fieldIsList;
        try {
          fieldIsList = (Boolean) isCollectionType.invoke(null, collectionArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
        Object fieldValue;
        // For collection-typed fields every element child of the field's node becomes one list
        // item, read recursively; text and comment nodes between items are skipped by the
        // instanceof Element check.
        if (fieldIsList) {
          List<Object> result2 = new ArrayList<>();
          // Each item is read with elementKey and the same responseTypeName, so item tags resolve
          // through the same map or class-name rule as the top-level tag.
          for (Node field = lastFieldElement.getFirstChild(); field != null; field = field.getNextSibling()) {
            if (field instanceof Element) {
              Object[] itemArgs = ReflectiveCalls.args((Element) field, elementKey, responseTypeName);
              Method read = ReflectiveCalls.method(237665862073363301L, key);
              Object item;
              try {
                item = read.invoke(null, itemArgs);
              } catch (InvocationTargetException err) {
                throw err.getTargetException();
              }
              result2.add(item);
            }
          }
          // The collected items are always held in an ArrayList, whatever Collection subtype the
          // field declares.
          fieldValue = result2;
        } else {
          Object[] typeArgs = ReflectiveCalls.args(typeKey);
          Method getType = ReflectiveCalls.method(237472406395584196L, key);
          Object fieldType;
          try {
            fieldType = getType.invoke(fieldMapping, typeArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          Object[] simpleArgs = ReflectiveCalls.args(simpleTypeKey, fieldType);
          Method isSimpleType = ReflectiveCalls.method(237760565909411732L, key);
          boolean isSimple;
          try {
            isSimple = (Boolean) isSimpleType.invoke(null, simpleArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          // Simple field types are parsed from the field node's normalized text against the
          // mapping's declared type, for example "42" with an int field giving Integer 42.
          if (isSimple) {
            Object[] textArgs = ReflectiveCalls.args(lastFieldElement.getTextContent(), normalizeKey);
            Method normalize = ReflectiveCalls.method(237380780133750336L, key);
            String textContent;
            try {
              textContent = (String) normalize.invoke(null, textArgs);
            } catch (InvocationTargetException err) {
              throw err.getTargetException();
            }
            Object[] valueTypeArgs = ReflectiveCalls.args(typeKey);
            Method getValueType = ReflectiveCalls.method(237472406395584196L, key);
            Object valueType;
            try {
              valueType = getValueType.invoke(fieldMapping, valueTypeArgs);
            } catch (InvocationTargetException err) {
              throw err.getTargetException();
            }
            Object[] parseArgs = ReflectiveCalls.args(textContent, parseKey, valueType);
            Method parse = ReflectiveCalls.method(237332836166120936L, key);
            try {
              fieldValue = parse.invoke(null, parseArgs);
            } catch (InvocationTargetException err) {
              throw err.getTargetException();
            }
          } else {
            // A nested object must be the first child of the field node; an empty field node ends
            // the read with a RuntimeException naming that node.
            Node firstChild = lastFieldElement.getChildNodes().item(0);
            if (firstChild == null) {
              throw new RuntimeException(decrypt(1747949520 + 27050, 1747949520 + (char) -29798, (int) key) + lastFieldElement);
            }
            Object[] childArgs = ReflectiveCalls.args((Element) lastFieldElement.getChildNodes().item(0), elementKey, responseTypeName);
            Method read = ReflectiveCalls.method(237665862073363301L, key);
            try {
              fieldValue = read.invoke(null, childArgs);
            } catch (InvocationTargetException err) {
              throw err.getTargetException();
            }
          }
        }

        // Once a value has been built, the mapping's accessor is looked up and invoked
        // reflectively with the result object.
        Object[] accessorArgs = ReflectiveCalls.args(accessorKey);
        Method getAccessor = ReflectiveCalls.method(237076017498308381L, key);
        Object accessor;
        try {
          accessor = getAccessor.invoke(fieldMapping, accessorArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
        Object[] applyArgs = ReflectiveCalls.args(result, new Object[]{});
        Method apply = ReflectiveCalls.method(394967880891921708L, key);
        try {
          apply.invoke(accessor, applyArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
      }
      return result;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reassembles the 48-bit key from its three parts; the shift pairs discard sign extension, so a
   * short of 0x9ABC contributes 0x9ABC0000 rather than a negative long, and a char of 0x9ABC
   * contributes 0x9ABC.
   */
  public static String formatValue(int keyHigh, short keyMiddle, Object t, char keyLow) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      // The second argument comes from a static field read reflectively, so the formatting target
      // is shared state rather than a parameter.
      Object[] args = ReflectiveCalls.args(t, ReflectiveCalls.field(-1447089000448130224L, key).get(null), key ^ 0x60378e8d13c8L);
      Method method = ReflectiveCalls.method(-1447193588732795653L, key);
      try {
        return (String) method.invoke(null, args);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The argument order (derived key, object, formatter) matches serializeObject's parameters, and
   * serializeObject reaches itself again through this same path for list items and nested values.
   */
  public static String serialize(Object t, Formatter formatter0, long key) {
    try {
      Object[] args = ReflectiveCalls.args(key ^ 0x43e6948ed117L, t, formatter0);
      Method method = ReflectiveCalls.method(-563156561158517618L, key);
      try {
        return (String) method.invoke(null, args);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds text for t: its type name, then either its formatted value (simple types) or one
   * section per included, non-null field, then a closing piece with the type name again.
   */
  private static String serializeObject(long key, Object t, Formatter formatter0) {
    try {
      long simpleTypeKey = key ^ 0x73b55b77b291L;
      long displayKey = key ^ 0x7ac9571fc16cL;
      long formatKey = key ^ 0x60d7dc0d4425L;
      // Splits the derived format key into int, short and char parts, the same layout formatValue
      // reassembles.
      int formatKeyHigh = (int) (formatKey >>> 32);
      int formatKeyMiddle = (int) (formatKey << 32 >>> 48);
      int formatKeyLow = (int) (formatKey << 48 >>> 48);
      long fieldsKey = key ^ 0x2c80f501f49fL;
      long getterKey = key ^ 0x52eb2ff9ee8cL;
      long nameKey = key ^ 0x6623760ce67L;
      long collectionKey = key ^ 0x297305a54997L;
      long serializeKey = key ^ 0L;
      long typeKey = key ^ 0x4cd6f8f7a2ebL;
      boolean enabled = RuntimeFlags.isEnabled();
      try {
        StringBuilder b = new StringBuilder();
        // The type name is produced from the runtime class's full name by a resolved helper, so
        // subclasses are written under their own name, not the declared field type.
        Class req = t.getClass();
        Object[] classNameArgs = ReflectiveCalls.args(req.getName());
        Method simpleName = ReflectiveCalls.method(2970352980305867421L, key);
        String typeName;
        try {
          typeName = (String) simpleName.invoke(null, classNameArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
        b.append("").append(typeName).append("");

        Object fields = t.getClass();
        if (key > 0L) {
          if (!enabled) {
            Object[] simpleArgs = ReflectiveCalls.args(simpleTypeKey, fields);
            Method isSimpleType = ReflectiveCalls.method(2972017042207505894L, key);
            boolean isSimple;
            try {
              isSimple = (Boolean) isSimpleType.invoke(null, simpleArgs);
            } catch (InvocationTargetException err) {
              throw err.getTargetException();
            }
            // A simple object is written as its display string passed through the resolved
            // formatter and closed at once; no field mappings are consulted.
            if (isSimple) {
              Object[] displayArgs = ReflectiveCalls.args(displayKey, t);
              Method toDisplayString = ReflectiveCalls.method(2970277751310505008L, key);
              Object display;
              try {
                display = toDisplayString.invoke(null, displayArgs);
              } catch (InvocationTargetException err) {
                throw err.getTargetException();
              }
              Object[] formatArgs = ReflectiveCalls.args(formatKeyHigh, (short) formatKeyMiddle, display, (char) formatKeyLow);
              Method formatValue = ReflectiveCalls.method(2971056969069787953L, key);
              String formatted;
              try {
                formatted = (String) formatValue.invoke(null, formatArgs);
              } catch (InvocationTargetException err) {
                throw err.getTargetException();
              }
              b.append(formatted);
              // The same decrypt arguments appear at the final close below, so both closings use
              // one cached table entry.
              b.append(decrypt(331344960 - (char) -16074, -331344960 - -(char) -20403, (int) key)).append(typeName).append("");
              return b.toString();
            }
            fields = req;
          }
          Object[] fieldsArgs = ReflectiveCalls.args(fields, fieldsKey);
          Method getFields = ReflectiveCalls.method(3337710244796200400L, key);
          try {
            fields = getFields.invoke(null, fieldsArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
        }

        // Fields are written in the order the mapping list provides, which is also the order a
        // reader will see them.
        for (Object item : (List) fields) {
          FieldMapping f = (FieldMapping) item;
          if (enabled) {
            return b.toString();
          }
          Object[] includeArgs = ReflectiveCalls.args(f);
          Method shouldInclude = ReflectiveCalls.method(2971020590088813936L, key);
          boolean include;
          try {
            // formatter0 decides per field whether it is written, so one object can serialize
            // differently under different formatters.
            include = (Boolean) shouldInclude.invoke(formatter0, includeArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          if (!include) {
            continue;
          }

          Object[] getterArgs = ReflectiveCalls.args(getterKey);
          Method getGetter = ReflectiveCalls.method(3337272120597729895L, key);
          Object getter;
          try {
            getter = getGetter.invoke(f, getterArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          Object[] valueArgs = ReflectiveCalls.args(t, new Object[0]);
          Method getValue = ReflectiveCalls.method(3389307301655437150L, key);
          Object fieldValue;
          try {
            fieldValue = getValue.invoke(getter, valueArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          // Null values and Class values are dropped entirely, with no tag, so a reader leaves
          // those fields at their constructed defaults.
          if (fieldValue == null || fieldValue instanceof Class) {
            continue;
          }

          // append returns the same StringBuilder, so openTag is b itself and appending the name
          // extends the output in place.
          StringBuilder openTag = b.append("");
          Object[] openNameArgs = ReflectiveCalls.args(nameKey);
          Method getOpenName = ReflectiveCalls.method(3337600313953782833L, key);
          String openName;
          try {
            openName = (String) getOpenName.invoke(f, openNameArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          openTag.append(openName).append("");

          Object[] collectionArgs = ReflectiveCalls.args(f, collectionKey);
          Method isCollectionType = ReflectiveCalls.method(2970631513697366439L, key);
          boolean isCollection;
          try {
            isCollection = (Boolean) isCollectionType.invoke(null, collectionArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          if (isCollection) {
            // Each collection element is serialized on its own through the recursive call, one
            // after another inside the field's section, with no separator between them.
            for (Object listItem : (Collection) fieldValue) {
              Object[] itemArgs = ReflectiveCalls.args(serializeKey, listItem, formatter0);
              Method serializeItem = ReflectiveCalls.method(2970132690075491737L, key);
              String serialized;
              try {
                serialized = (String) serializeItem.invoke(null, itemArgs);
              } catch (InvocationTargetException err) {
                throw err.getTargetException();
              }
              b.append(serialized);
            }
          } else {
            Object[] typeArgs = ReflectiveCalls.args(typeKey);
            Method getType = ReflectiveCalls.method(2970585595600262326L, key);
            Object fieldType;
            try {
              fieldType = getType.invoke(f, typeArgs);
            } catch (InvocationTargetException err) {
              throw err.getTargetException();
            }
            Object[] simpleArgs = ReflectiveCalls.args(simpleTypeKey, fieldType);
            Method isSimpleType = ReflectiveCalls.method(2972017042207505894L, key);
            boolean isSimple;
            try {
              isSimple = (Boolean) isSimpleType.invoke(null, simpleArgs);
            } catch (InvocationTargetException err) {
              throw err.getTargetException();
            }
            // Simple field types go through the display-string and format steps; any other
            // non-collection value is serialized recursively as a nested object.
            if (isSimple) {
              Object[] displayArgs = ReflectiveCalls.args(displayKey, fieldValue);
              Method toDisplayString = ReflectiveCalls.method(2970277751310505008L, key);
              Object display;
              try {
                display = toDisplayString.invoke(null, displayArgs);
              } catch (InvocationTargetException err) {
                throw err.getTargetException();
              }
              Object[] formatArgs = ReflectiveCalls.args(formatKeyHigh, (short) formatKeyMiddle, display, (char) formatKeyLow);
              Method formatValue = ReflectiveCalls.method(2971056969069787953L, key);
              String value;
              try {
                value = (String) formatValue.invoke(null, formatArgs);
              } catch (InvocationTargetException err) {
                throw err.getTargetException();
              }
              b.append(value);
            } else {
              Object[] nestedArgs = ReflectiveCalls.args(serializeKey, fieldValue, formatter0);
              Method serializeNested = ReflectiveCalls.method(2970132690075491737L, key);
              String value;
              try {
                value = (String) serializeNested.invoke(null, nestedArgs);
              } catch (InvocationTargetException err) {
                throw err.getTargetException();
              }
              b.append(value);
            }
          }

          // closeTag is again b; the closing piece comes from a different table entry than the
          // type close at 472 and 613.
          StringBuilder closeTag = b.append(decrypt(331344960 - (char) -16075, 331344960 - (char) -21375, (int) key));
          Object[] closeNameArgs = ReflectiveCalls.args(nameKey);
          Method getCloseName = ReflectiveCalls.method(3337600313953782833L, key);
          String closeName;
          try {
            closeName = (String) getCloseName.invoke(f, closeNameArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          closeTag.append(closeName).append("");
        }
        b.append(decrypt(331344960 - (char) -16074, -331344960 - -(char) -20403, (int) key)).append(typeName).append("");
        return b.toString();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * True for any field type assignable to Collection, such as List or Set; arrays and Map types
   * return false and are treated as single values.
   */
  private static boolean isCollectionType(FieldMapping fieldMapping, long key) {
    try {
      long typeKey = key ^ 0x65a5fd52eb7cL;
      Object[] args = ReflectiveCalls.args(typeKey);
      Method getType = ReflectiveCalls.method(6966658158970281249L, key);
      Class fieldType;
      try {
        fieldType = (Class) getType.invoke(fieldMapping, args);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }
      return Collection.class.isAssignableFrom(fieldType);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static String simpleName(String name) {
    return name.substring(name.lastIndexOf("") + 1);
  }

  private static String prefixWith(String name, String prefix) {
    return prefix + "" + name;
  }

  /**
   * Enums always count as simple; otherwise a class is simple only if it appears among the values
   * of a map read from a static field, which containsValue checks by scanning every value.
   */
  private static boolean isSimpleType(long key, Class clazz) {
    try {
      boolean enabled = RuntimeFlags.isEnabled();
      boolean isEnum = clazz.isEnum();
      if (enabled || isEnum) {
        return isEnum;
      }
      return ((Map) ReflectiveCalls.field(-7228469644641152519L, key).get(null)).containsValue(clazz);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Dates take the shared date format only when the debug flag is set; every other value, and any
   * Date otherwise, uses toString, and a null t throws NullPointerException.
   */
  private static String toDisplayString(@NotNull long key, @NotNull Object t) {
    try {
      boolean debug = RuntimeFlags.isDebug();
      if (debug && t instanceof Date) {
        return DateFormats.dateFormat().format(t);
      }
      return t.toString();
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * For a positive key, converts text to the requested type: String unchanged, enums by exact
   * constant name through Enum.valueOf, primitives and wrappers by their parse methods, and Date
   * through the shared date format.
   */
  public static Object parseValue(String textRepresentation, long key, Class typeName) {
    try {
      boolean enabled = RuntimeFlags.isEnabled();
      boolean isString = String.class.equals(typeName);
      if (enabled) {
        return isString ? 1 : 0;
      }
      boolean isDate;
      if (key < 0L) {
        if (isString) return Integer.parseInt(textRepresentation);
        if (Integer.class.equals(typeName)) return Short.parseShort(textRepresentation);
        if (Short.class.equals(typeName)) return Byte.parseByte(textRepresentation);
        if (Byte.class.equals(typeName)) return Boolean.parseBoolean(textRepresentation);
        isDate = Boolean.class.equals(typeName);
      } else if (key == 0L) {
        if (isString) return textRepresentation;
        if (typeName.isEnum()) return Long.parseLong(textRepresentation);
        if (Long.class.equals(typeName)) return Integer.parseInt(textRepresentation);
        if (Integer.class.equals(typeName)) return Short.parseShort(textRepresentation);
        if (Short.class.equals(typeName)) return Double.parseDouble(textRepresentation);
        if (byte.class.equals(typeName) || Byte.class.equals(typeName)) return Byte.parseByte(textRepresentation);
        if (boolean.class.equals(typeName)) return Boolean.parseBoolean(textRepresentation);
        isDate = Boolean.class.equals(typeName);
      } else {
        if (isString) return textRepresentation;
        // Enum.valueOf needs the exact constant name; any other text throws
        // IllegalArgumentException, which sneakyThrow passes on unchanged.
        if (typeName.isEnum()) return Enum.valueOf(typeName, textRepresentation);
        if (long.class.equals(typeName) || Long.class.equals(typeName)) return Long.parseLong(textRepresentation);
        // Number parses throw NumberFormatException on bad text, for example "12a" with an int
        // type, and that exception reaches the caller as is.
        if (int.class.equals(typeName) || Integer.class.equals(typeName)) return Integer.parseInt(textRepresentation);
        if (short.class.equals(typeName) || Short.class.equals(typeName)) return Short.parseShort(textRepresentation);
        if (float.class.equals(typeName) || Float.class.equals(typeName)) return Float.parseFloat(textRepresentation);
        if (double.class.equals(typeName) || Double.class.equals(typeName)) return Double.parseDouble(textRepresentation);
        if (byte.class.equals(typeName) || Byte.class.equals(typeName)) return Byte.parseByte(textRepresentation);
        // Boolean.parseBoolean never fails: "true" in any case gives true and every other text
        // gives false.
        if (boolean.class.equals(typeName) || Boolean.class.equals(typeName)) return Boolean.parseBoolean(textRepresentation);
        isDate = Date.class.equals(typeName);
      }
      // A type matched by none of the branches, such as char, ends here with a RuntimeException
      // carrying the type name and the text.
      if (!isDate) {
        String name = typeName.getName();
        throw new RuntimeException(decrypt(-950126430 - -22039, -950126430 - -(char) -21572, (int) key)
                                   + name + decrypt(-950126430 - -22040, 950126430 - (char) -20822, (int) key) + textRepresentation);
      }
      try {
        // A ParseException is swallowed so that the failure is reported uniformly as the
        // RuntimeException below, which includes the offending text.
        return DateFormats.dateFormat().parse(textRepresentation);
      } catch (ParseException e) {
        // reported by the exception below
      }
      throw new RuntimeException(decrypt(-950126430 - -22038, 950126430 - 29293, (int) key) + textRepresentation + "");
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns null for null text without touching reflection; otherwise it delegates to a method
   * invoked on an object held in a static field, passing the text and a derived key.
   */
  private static String transform(int keyHigh, short keyMiddle, String text, char keyLow) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long key2 = key ^ 0x7939318f1a4bL;
      if (text == null) {
        return null;
      }
      Object target = ReflectiveCalls.field(7862919701249790642L, key).get(null);
      Object[] args = ReflectiveCalls.args(text, key2);
      Method method = ReflectiveCalls.method(7862995692533132085L, key);
      try {
        return (String) method.invoke(target, args);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Null text passes through as null, which callers then hand to the parse step; non-null text
   * goes to a method invoked on an object held in a static field, with a derived key first.
   */
  public static String normalize(String text, long key) {
    try {
      long key2 = key ^ 0x11c0eeb064afL;
      if (text == null) {
        return null;
      }
      Object target = ReflectiveCalls.field(-1963351354876585108L, key).get(null);
      Object[] args = ReflectiveCalls.args(key2, text);
      Method method = ReflectiveCalls.method(-1963204723467176875L, key);
      try {
        return (String) method.invoke(target, args);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * First tries extraction with a decoded table entry as the bookmark; the argument order (String,
   * String, long) matches extractBetween.
   */
  public static String lookupField(long key, String className) {
    try {
      long extractKey = key ^ 0x3c3328e5ccfeL;
      boolean debug = RuntimeFlags.isDebug();
      Object[] args = ReflectiveCalls.args(className,
                                           decrypt(1684380570 - (char) -22700, -1684380570 - -(char) -12696, (int) key), extractKey);
      Method extract = ReflectiveCalls.method(-686902811702110981L, key);
      String result;
      try {
        result = (String) extract.invoke(null, args);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }
      // Outside debug mode, or when the first attempt finds something, that result is final and
      // the field scan below never runs.
      if (!debug || result != null) {
        return result;
      }

      String marker = null;
      // Looks for exactly one String-typed field declared on AbstractResponse and uses its name as
      // a fallback bookmark; because it needs exactly one, the unspecified order of
      // getDeclaredFields does not affect the outcome.
      for (Field resultField : AbstractResponse.class.getDeclaredFields()) {
        while (key <= 0L) {
          // never advances for a non-positive key
        }
        Object[] typeArgs = ReflectiveCalls.noArgs();
        Method getType = ReflectiveCalls.method(-1082550481276917523L, key);
        Class fieldType;
        try {
          fieldType = (Class) getType.invoke(resultField, typeArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
        if (String.class.equals(fieldType)) {
          // A second String field makes the choice ambiguous, so null is returned rather than
          // picking either.
          if (marker != null) {
            return null;
          }
          Object[] nameArgs = ReflectiveCalls.noArgs();
          Method getName = ReflectiveCalls.method(-687072068997948134L, key);
          try {
            marker = (String) getName.invoke(resultField, nameArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
        }
      }
      if (key <= 0L) {
        return marker;
      }
      if (marker == null) {
        return null;
      }
      // The retry uses the same extraction method with the field's name in place of the decoded
      // bookmark.
      Object[] extractArgs = ReflectiveCalls.args(className, marker, extractKey);
      Method extractMarked = ReflectiveCalls.method(-686902811702110981L, key);
      try {
        return (String) extractMarked.invoke(null, extractArgs);
      } catch (InvocationTargetException err) {
        throw err.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Only the first ResponseCode-typed field declared on AbstractResponse is used: its name is the
   * bookmark for extracting text from methodName, and that text is converted to a ResponseCode.
   */
  public static ResponseCode findResponseCode(long key, String methodName) {
    long extractKey = key ^ 0x43e40ecf56d7L;
    boolean debug = RuntimeFlags.isDebug();
    try {
      for (Field responseCodeField : AbstractResponse.class.getDeclaredFields()) {
        // Outside debug mode the method returns null on the first field, and also returns null
        // when AbstractResponse declares no fields.
        if (!debug) {
          return null;
        }
        while (key <= 0L) {
          // never advances for a non-positive key
        }
        Object[] typeArgs = ReflectiveCalls.noArgs();
        Method getType = ReflectiveCalls.method(7697634475553141444L, key);
        Class fieldType;
        try {
          fieldType = (Class) getType.invoke(responseCodeField, typeArgs);
        } catch (InvocationTargetException err) {
          throw err.getTargetException();
        }
        if (ResponseCode.class.equals(fieldType)) {
          Object[] nameArgs = ReflectiveCalls.noArgs();
          Method getName = ReflectiveCalls.method(7808811023777023795L, key);
          Object fieldName;
          try {
            fieldName = getName.invoke(responseCodeField, nameArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          Object[] extractArgs = ReflectiveCalls.args(methodName, fieldName, extractKey);
          Method extract = ReflectiveCalls.method(7808923304037568210L, key);
          String nameOfMethod;
          try {
            nameOfMethod = (String) extract.invoke(null, extractArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
          // No bookmarked text means no code, and null is returned without trying other fields.
          if (nameOfMethod == null) {
            return null;
          }
          Object[] codeArgs = ReflectiveCalls.args(nameOfMethod);
          Method toResponseCode = ReflectiveCalls.method(7808844665610557840L, key);
          try {
            return (ResponseCode) toResponseCode.invoke(null, codeArgs);
          } catch (InvocationTargetException err) {
            throw err.getTargetException();
          }
        }
      }
      return null;
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Builds a new factory on every call, so settings never leak between builders; the key is
   * reassembled from its three parts only to look up feature names in the table.
   */
  private static DocumentBuilder createDocumentBuilder(int keyHigh, short keyMiddle, char keyLow) {
    long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
    factory.setIgnoringComments(true);
    // This setting takes effect only when the parser validates against a DTD; without validation,
    // whitespace text nodes still appear among element children.
    factory.setIgnoringElementContentWhitespace(true);
    try {
      // Five parser features, named by table entries, are switched to fixed values;
      // DocumentBuilderFactory.setFeature throws ParserConfigurationException for a feature the
      // parser does not support.
      factory.setFeature(decrypt(1806931020 - (char) -25246, -1806931020 - -(char) -21916, (int) key), true);
      factory.setFeature(decrypt(1806931020 - (char) -25247, 1806931020 - (char) -24207, (int) key), false);
      factory.setFeature(decrypt(1806931020 - (char) -25244, 1806799950 + (char) -1561, (int) key), false);
      factory.setFeature(decrypt(1806931020 - (char) -25245, 1806931020 - (char) -13096, (int) key), true);
      factory.setFeature(decrypt(1806931020 - (char) -25250, 1806931020 - (char) -8746, (int) key), false);
      factory.setXIncludeAware(false);
      // XInclude processing and entity-reference expansion are both turned off in addition to the
      // features above.
      factory.setExpandEntityReferences(false);
      return factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      // A configuration failure means no builder can be made at all, so it surfaces as
      // IllegalStateException rather than a parse error.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns the text between the first opening block built from bookmark and the next closing
   * marker for the same bookmark, or null if either is absent.
   */
  private static String extractBetween(String text, String bookmark, long key) {
    String block = "" + bookmark + "";
    int start = text.indexOf(block);
    if (start >= 0) {
      // The search for the closing marker starts just past the opening block; if the block is
      // found at 10 and is 6 chars long, the search starts at 16, and a closing marker at 30
      // yields substring(16, 30).
      int end = text.indexOf(decrypt(1283568510 - 31426, -1283568510 - -(char) -29895, (int) key) + bookmark + "", start + block.length());
      if (end > start) {
        return text.substring(start + block.length(), end);
      }
    }
    return null;
  }

  // Decodes an entry of the string table once and caches it
  private static String decrypt(int index, int seed, int key) {
    // Only the low 16 bits select the slot, and the slot must fall within the 13 table entries, so
    // each call site's index, seed and key must combine to a valid entry.
    int slot = (index ^ key ^ 0x634) & 0xffff;
    if (decryptedStrings[slot] == null) {
      char[] chars = encryptedStrings[slot].toCharArray();
      // The low byte of the stored first char picks a starting offset from DECRYPT_SEEDS, which is
      // subtracted from both running keys.
      int start = DECRYPT_SEEDS[chars[0] & 0xff];
      int mixed = seed ^ key;
      // Negative differences wrap into 0–255; for a mixed low byte of 10 and a start of 20, even
      // becomes 246.
      int even = (mixed & 0xff) - start;
      if (even < 0) {
        even += 256;
      }
      int odd = ((mixed & 0xffff) >>> 8) - start;
      if (odd < 0) {
        odd += 256;
      }
      // Even and odd positions use separate running keys; after each char is XORed, its key is
      // rotated right by 3 bits within 8 bits and mixed with the decoded char, so each step
      // depends on the output before it.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ even);
          // The rotation keeps the key in one byte: even = 0x01 rotates to 0x20 before the XOR
          // with the decoded char.
          even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ odd);
          odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
        }
      }
      decryptedStrings[slot] = new String(chars).intern();
    }
    return decryptedStrings[slot];
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, and callers let T be inferred as an unchecked type, so checked
    // exceptions escape without a throws clause; it never returns, and its RuntimeException return
    // type exists only so callers can write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
