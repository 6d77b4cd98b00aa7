/*
 * Builds a one-line text description of any object from its JavaBean properties: the simple class
 * name, then name and value pairs for each property whose name is not in an exclusion set. Short
 * strings it needs are held in two encoded tables that the static initializer fills. Those strings
 * are the excluded names, the separators, the text shown for hidden values and the name of an
 * optional formatting method. decryptString decodes one table entry on first request and caches
 * it. describe is the entry point: it packs its numeric arguments into a long key and passes
 * XOR-derived sub-keys to getProperties, to the FieldMapping accessors and to findMethodHandle.
 * getProperties and findMethodHandle each cache their result per class in a concurrent map.
 */
package com.jetbrains.codewithme.crypto;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Has only static members, so the caches and tables below are shared by every caller that loads
 * this class.
 */
public class ReflectUtil {
    /**
     * Maps each class to its filtered property list; after the first build the same list object is
     * returned to every caller, so changing it would affect all later descriptions of that class.
     */
    private static final ConcurrentHashMap<Class, List<FieldMapping>> propertyCache = new ConcurrentHashMap<>();

    /**
     * Stores only handles that were actually found; a class with no matching method is never put
     * here, so findMethodHandle repeats the failed lookup on every request for that class.
     */
    private static final ConcurrentHashMap<Class, MethodHandle> methodHandleCache = new ConcurrentHashMap<>();

    /**
     * Property names that collectProperties leaves out; the static initializer assigns it once
     * from six decoded table entries, and afterwards it is only read.
     */
    private static Set<String> excludedNames;

    /**
     * Encoded source strings produced by the static initializer; decryptString reads one by slot
     * index and never changes this array.
     */
    private static final String[] encryptedStrings;

    /**
     * Decoded counterparts of encryptedStrings with the same indexing; a null slot means that
     * entry has not yet been requested.
     */
    private static final String[] decryptedStrings;

    static {
        // Its low 32 bits, taken through (int) c, are the time argument of every decryptString
        // call in this initializer, so those calls' slot selection depends on this value.
        long c = 112053175637088L;
        // Has room for ten decoded chunks across both tables; storing an eleventh would throw
        // ArrayIndexOutOfBoundsException.
        String[] data = new String[10];
        int i = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk only; the length of each later chunk is read from the
        // character that follows the previous chunk.
        int chunkLength = 22;
        // Mixed with the per-position mask, so the same mask cycle yields different keys for the
        // first table (1) and the second (24, set below).
        int chunkKey = 1;
        boolean secondTable = false;
        // Starts at -1 because the loop pre-increments, so the first read begins at position 0 and
        // each later read begins one past the length character.
        int s = -1;
        // The packed data holds length-prefixed chunks, first one table and then a second one
        while (true) {
            s++;
            // Copies exactly chunkLength characters starting at s into a fresh array, which is
            // then decoded in place.
            char[] chars = packed.substring(s, s + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles every seven positions, so positions 0, 7 and 14 all use 66; the
                // chunk key is combined with it on the next step.
                switch (index % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                // XORs each character with chunkKey ^ mask; in the first table, for example,
                // position 1 uses 1 ^ 91 = 90, and in the second table it uses 24 ^ 91 = 67.
                chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal decoded chunks share one String instance.
            data[i++] = new String(chars).intern();
            // Moves s to the character after the chunk; if input remains, that character is the
            // next chunk's length and the loop continues there.
            if ((s += chunkLength) < packedLength) {
                chunkLength = packed.charAt(s);
                continue;
            }
            // After the second table's last chunk the loop ends; after the first table's last
            // chunk, the state is reset below and decoding goes on.
            if (secondTable) {
                break;
            }
            // Switches to the second source with its own first-chunk length of 7, a restarted
            // position and chunk key 24; i keeps counting, so second-table chunks follow the
            // first-table ones in data.
            packed = "";
            packedLength = "".length();
            chunkLength = 7;
            s = -1;
            chunkKey = 24;
            secondTable = true;
        }
        // Assigned only after both tables are decoded, so decryptString never sees a partially
        // filled array.
        encryptedStrings = data;
        // All slots start null, so each entry is decoded lazily on its first request.
        decryptedStrings = new String[10];
        // Must come after both arrays are assigned, because decryptString reads encryptedStrings
        // and writes decryptedStrings; placed earlier, it would dereference null arrays.
        excludedNames = new HashSet<>(Arrays.asList(
                decryptString(1773901380 - (char) -19601, 1773770310 + (char) -2092, (int) c),
                decryptString(1773901380 - (char) -19600, 1773901380 - (char) -14265, (int) c),
                decryptString(1773901380 - (char) -19603, -1773901380 - -(char) -11488, (int) c),
                decryptString(1773901380 - (char) -19602, -1773901380 - -(char) -19077, (int) c),
                decryptString(1773901380 - (char) -19605, 1773901380 - (char) -10974, (int) c),
                decryptString(1773901380 - (char) -19604, -1773901380 - -(char) -25572, (int) c)
        ));
    }

    /**
     * Only set membership decides the result and c is not used; matching is exact and
     * case-sensitive, and a null name returns false because HashSet accepts null lookups.
     */
    public static boolean isExcluded(long c, String n) {
        return excludedNames.contains(n);
    }

    /**
     * Returns the cached list when one exists; otherwise it builds and stores one. Check and put
     * are separate steps, so concurrent first calls for one class may each build a list, and the
     * map keeps whichever is put last.
     */
    public static List<FieldMapping> getProperties(Class clazz, long c) {
        List<FieldMapping> properties = propertyCache.get(clazz);
        if (properties != null) {
            return properties;
        }
        // The XOR constant turns this method's key into the value that collectProperties takes,
        // which in turn derives keys for isExcluded and the FieldMapping constructor.
        properties = collectProperties(c ^ 0x6ab2786c72a4L, clazz);
        propertyCache.put(clazz, properties);
        return properties;
    }

    /**
     * Builds the list in the order Introspector reports descriptors. Inherited properties are
     * included, such as the read-only class property from Object.getClass, unless their names
     * appear in excludedNames.
     */
    private static List<FieldMapping> collectProperties(long c, Class clazz) {
        List<FieldMapping> propertyList = new ArrayList<>();
        try {
            PropertyDescriptor[] propertyDescriptors = Introspector.getBeanInfo(clazz).getPropertyDescriptors();
            for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
                String propertyName = propertyDescriptor.getName();
                // Filtering happens before any FieldMapping is created, so excluded names never
                // reach describe.
                if (!isExcluded(c ^ 0x7a0947df948cL, propertyName)) {
                    // The read or write method is null for write-only or read-only properties, and
                    // it is passed on unchanged.
                    propertyList.add(new FieldMapping(c ^ 0x6985c8526ba9L, propertyName, propertyDescriptor.getPropertyType(), propertyDescriptor.getReadMethod(), propertyDescriptor.getWriteMethod()));
                }
            }
        } catch (Exception e) {
            // An IntrospectionException or any other failure is rethrown unchecked; nothing is
            // cached for the class because the put in getProperties is never reached.
            throw new RuntimeException(e);
        }
        return propertyList;
    }

    /**
     * Returns a handle for an instance method on clazz whose name is a decoded table entry and
     * whose signature takes a String and an Object and returns a String, or null if no such method
     * can be found.
     */
    @Nullable
    private static MethodHandle findMethodHandle(Class clazz, long c) throws NoSuchMethodException, IllegalAccessException {
        // Only non-null handles are ever stored, so a hit here never returns null.
        if (methodHandleCache.containsKey(clazz)) {
            return methodHandleCache.get(clazz);
        }
        // The lookup is created in ReflectUtil, so findVirtual applies ReflectUtil's access
        // rights; a method that this class cannot access is treated as absent.
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Truncates the long key to int for decryptString's time argument.
            String methodName = decryptString(-852217140 - 21280, 852217140 + (char) -31919, (int) c);
            // This describes (String, Object) -> String; findVirtual adds the receiver type of
            // clazz as a leading parameter.
            MethodType methodType = MethodType.methodType(String.class, String.class, new Class[]{Object.class});
            // Also fails for a static method of that name, because findVirtual looks only for
            // instance methods.
            MethodHandle handle = lookup.findVirtual(clazz, methodName, methodType);
            methodHandleCache.put(clazz, handle);
            return handle;
        } catch (ReflectiveOperationException e) {
            // NoSuchMethodException and IllegalAccessException both extend
            // ReflectiveOperationException, so a missing or inaccessible method yields null here
            // rather than propagating through the throws clause.
            return null;
        }
    }

    /**
     * Produces the class's simple name followed by name and value pairs. c, type and uniqueKey
     * only form keys for the helper calls, and obj must be non-null because getClass is called on
     * it.
     */
    public static String describe(int c, final Object obj, short type, char uniqueKey) {
        // Packs c into bits 32-63, type's 16 bits into bits 16-31 and uniqueKey into bits 0-15;
        // for example, c=1, type=2, uniqueKey=3 gives 0x0000000100020003. A negative type such as
        // -1 still contributes only 0xFFFF0000 because of the logical shift.
        long key = (long) c << 32 | (long) type << 48 >>> 32 | (long) uniqueKey << 48 >>> 48;
        // Each sub-key is the packed key XORed with a fixed constant, which gives each callee the
        // value it takes.
        long propertiesKey = key ^ 0x41361b5082e4L;
        long nameKey = key ^ 0x6bd4d931b81cL;
        long getterKey = key ^ 0x3f5dc1a898f7L;
        long handleKey = key ^ 0x1f0d30ddb25bL;
        StringBuilder builder = new StringBuilder();
        Class<?> clazz = obj.getClass();
        // getSimpleName returns an empty string for anonymous classes, so such output starts
        // directly with the properties.
        builder.append(clazz.getSimpleName());
        builder.append("");
        boolean first = true;
        // Iterates over the cached per-class list, so properties appear in the order
        // collectProperties produced them.
        for (FieldMapping fieldMapping : getProperties(clazz, propertiesKey)) {
            try {
                // nameKey and getterKey go to FieldMapping's accessors together with this mapping.
                String propertyName = fieldMapping.getName(nameKey);
                Method getter = fieldMapping.getGetter(getterKey);
                // Called with no arguments; if the getter itself throws, the exception arrives as
                // InvocationTargetException, the first catch handles it, and the property is
                // skipped.
                Object value = getter.invoke(obj, new Object[0]);
                String str;
                // Only an annotation on the getter method is checked; one placed on a backing
                // field is not consulted here.
                Annotation hiddenAnnotation = getter.getAnnotation(Hidden.class);
                if (hiddenAnnotation != null) {
                    // Hidden properties show a mask only when they hold a non-empty value
                    if (value == null) {
                        str = "";
                    } else {
                        // toString is used only to test for emptiness; its text never reaches the
                        // output.
                        String stringValue = value.toString();
                        if (!stringValue.isEmpty()) {
                            // The text shown for a non-empty hidden value is a decoded table
                            // entry, chosen with the int-truncated packed key.
                            str = decryptString(-34733550 - -27620, -34733550 - -16016, (int) key);
                        } else {
                            str = "";
                        }
                    }
                } else {
                    // Requested for every non-hidden property, but the handle is cached per class
                    // after the first successful lookup.
                    MethodHandle toDeepString = findMethodHandle(clazz, handleKey);
                    if (toDeepString != null) {
                        // bindTo fixes obj as the receiver, so only the property name and value
                        // remain as arguments.
                        MethodHandle bound = toDeepString.bindTo(obj);
                        // invokeWithArguments spreads the list over the two parameters, and a null
                        // value is passed as null. An exception from the method that is not a
                        // ReflectiveOperationException reaches the Throwable catch and aborts the
                        // whole description.
                        str = (String) bound.invokeWithArguments(Arrays.asList(propertyName, value));
                    } else {
                        // String.valueOf renders a null value as the text "null".
                        str = String.valueOf(value);
                    }
                }
                // first changes only after a value has been formatted, so a separator appears only
                // between properties that are written; a skipped property adds neither a separator
                // nor text.
                if (first) {
                    first = false;
                } else {
                    // The separator between pairs is a decoded table entry.
                    builder.append(decryptString(-34733550 - -27619, 34733550 - 12511, (int) key));
                }
                // Appends the name, then a decoded separator string, then the formatted value.
                builder.append(propertyName).append(decryptString(-34733550 - -27618, -34733550 - -13866, (int) key))
                        .append(str).append("");
            } catch (ReflectiveOperationException ex) {
                // The stack trace goes to standard error and the loop moves on to the next
                // property, so the result silently lacks that entry.
                ex.printStackTrace();
            } catch (Throwable e) {
                // Any other Throwable, including Errors, aborts the call wrapped in
                // RuntimeException, and the partly built text is discarded.
                throw new RuntimeException(e);
            }
        }
        builder.append("");
        // With no properties left after filtering, the result is just the class's simple name.
        return builder.toString();
    }

    /**
     * Decodes one table entry: ivAddition and time choose the slot, and key and time choose the
     * starting bytes of the two XOR streams. The first decoding of a slot is cached and returned
     * by every later call for that slot.
     */
    private static String decryptString(int ivAddition, int key, int time) {
        // Masking to 16 bits keeps the result non-negative, but only 0 to 9 are valid slots; any
        // other value throws ArrayIndexOutOfBoundsException.
        int index = (ivAddition ^ time ^ 14001) & 0xFFFF;
        // The cached text depends on the key and time of the call that decoded it; later calls
        // with the same slot get that cached text whatever their own key is.
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            // The low byte of the first character selects the starting value from the table below;
            // that character is still decoded along with the rest.
            char ivKey = (char) chars[0];
            // Stays at this value only when the low byte is 255, the one byte value that has no
            // case below.
            int iv = 106;
            // A fixed byte-to-byte lookup that turns the first character's low byte into the value
            // subtracted from both stream seeds.
            switch (ivKey & 0xFF) {
                case 0:
                    iv = 206;
                    break;
                case 1:
                    iv = 149;
                    break;
                case 2:
                    iv = 182;
                    break;
                case 3:
                    iv = 213;
                    break;
                case 4:
                    iv = 200;
                    break;
                case 5:
                    iv = 53;
                    break;
                case 6:
                    iv = 55;
                    break;
                case 7:
                    iv = 197;
                    break;
                case 8:
                    iv = 24;
                    break;
                case 9:
                    iv = 139;
                    break;
                case 10:
                    iv = 167;
                    break;
                case 11:
                    iv = 135;
                    break;
                case 12:
                    iv = 36;
                    break;
                case 13:
                    iv = 141;
                    break;
                case 14:
                    iv = 153;
                    break;
                case 15:
                    iv = 140;
                    break;
                case 16:
                    iv = 116;
                    break;
                case 17:
                    iv = 45;
                    break;
                case 18:
                    iv = 168;
                    break;
                case 19:
                    iv = 161;
                    break;
                case 20:
                    iv = 215;
                    break;
                case 21:
                    iv = 203;
                    break;
                case 22:
                    iv = 195;
                    break;
                case 23:
                    iv = 150;
                    break;
                case 24:
                    iv = 85;
                    break;
                case 25:
                    iv = 218;
                    break;
                case 26:
                    iv = 158;
                    break;
                case 27:
                    iv = 14;
                    break;
                case 28:
                    iv = 126;
                    break;
                case 29:
                    iv = 131;
                    break;
                case 30:
                    iv = 32;
                    break;
                case 31:
                    iv = 235;
                    break;
                case 32:
                    iv = 234;
                    break;
                case 33:
                    iv = 254;
                    break;
                case 34:
                    iv = 90;
                    break;
                case 35:
                    iv = 48;
                    break;
                case 36:
                    iv = 134;
                    break;
                case 37:
                    iv = 83;
                    break;
                case 38:
                    iv = 123;
                    break;
                case 39:
                    iv = 152;
                    break;
                case 40:
                    iv = 10;
                    break;
                case 41:
                    iv = 129;
                    break;
                case 42:
                    iv = 3;
                    break;
                case 43:
                    iv = 70;
                    break;
                case 44:
                    iv = 238;
                    break;
                case 45:
                    iv = 50;
                    break;
                case 46:
                    iv = 245;
                    break;
                case 47:
                    iv = 207;
                    break;
                case 48:
                    iv = 61;
                    break;
                case 49:
                    iv = 18;
                    break;
                case 50:
                    iv = 97;
                    break;
                case 51:
                    iv = 31;
                    break;
                case 52:
                    iv = 212;
                    break;
                case 53:
                    iv = 165;
                    break;
                case 54:
                    iv = 92;
                    break;
                case 55:
                    iv = 91;
                    break;
                case 56:
                    iv = 94;
                    break;
                case 57:
                    iv = 114;
                    break;
                case 58:
                    iv = 115;
                    break;
                case 59:
                    iv = 9;
                    break;
                case 60:
                    iv = 113;
                    break;
                case 61:
                    iv = 51;
                    break;
                case 62:
                    iv = 224;
                    break;
                case 63:
                    iv = 107;
                    break;
                case 64:
                    iv = 86;
                    break;
                case 65:
                    iv = 216;
                    break;
                case 66:
                    iv = 228;
                    break;
                case 67:
                    iv = 5;
                    break;
                case 68:
                    iv = 225;
                    break;
                case 69:
                    iv = 15;
                    break;
                case 70:
                    iv = 202;
                    break;
                case 71:
                    iv = 87;
                    break;
                case 72:
                    iv = 74;
                    break;
                case 73:
                    iv = 89;
                    break;
                case 74:
                    iv = 79;
                    break;
                case 75:
                    iv = 17;
                    break;
                case 76:
                    iv = 34;
                    break;
                case 77:
                    iv = 237;
                    break;
                case 78:
                    iv = 220;
                    break;
                case 79:
                    iv = 163;
                    break;
                case 80:
                    iv = 125;
                    break;
                case 81:
                    iv = 7;
                    break;
                case 82:
                    iv = 124;
                    break;
                case 83:
                    iv = 84;
                    break;
                case 84:
                    iv = 108;
                    break;
                case 85:
                    iv = 174;
                    break;
                case 86:
                    iv = 143;
                    break;
                case 87:
                    iv = 188;
                    break;
                case 88:
                    iv = 146;
                    break;
                case 89:
                    iv = 130;
                    break;
                case 90:
                    iv = 102;
                    break;
                case 91:
                    iv = 0;
                    break;
                case 92:
                    iv = 255;
                    break;
                case 93:
                    iv = 19;
                    break;
                case 94:
                    iv = 186;
                    break;
                case 95:
                    iv = 175;
                    break;
                case 96:
                    iv = 183;
                    break;
                case 97:
                    iv = 73;
                    break;
                case 98:
                    iv = 8;
                    break;
                case 99:
                    iv = 187;
                    break;
                case 100:
                    iv = 103;
                    break;
                case 101:
                    iv = 29;
                    break;
                case 102:
                    iv = 117;
                    break;
                case 103:
                    iv = 177;
                    break;
                case 104:
                    iv = 71;
                    break;
                case 105:
                    iv = 54;
                    break;
                case 106:
                    iv = 82;
                    break;
                case 107:
                    iv = 241;
                    break;
                case 108:
                    iv = 181;
                    break;
                case 109:
                    iv = 38;
                    break;
                case 110:
                    iv = 178;
                    break;
                case 111:
                    iv = 43;
                    break;
                case 112:
                    iv = 98;
                    break;
                case 113:
                    iv = 30;
                    break;
                case 114:
                    iv = 57;
                    break;
                case 115:
                    iv = 66;
                    break;
                case 116:
                    iv = 205;
                    break;
                case 117:
                    iv = 170;
                    break;
                case 118:
                    iv = 119;
                    break;
                case 119:
                    iv = 145;
                    break;
                case 120:
                    iv = 176;
                    break;
                case 121:
                    iv = 159;
                    break;
                case 122:
                    iv = 40;
                    break;
                case 123:
                    iv = 160;
                    break;
                case 124:
                    iv = 21;
                    break;
                case 125:
                    iv = 222;
                    break;
                case 126:
                    iv = 72;
                    break;
                case 127:
                    iv = 249;
                    break;
                case 128:
                    iv = 110;
                    break;
                case 129:
                    iv = 75;
                    break;
                case 130:
                    iv = 198;
                    break;
                case 131:
                    iv = 248;
                    break;
                case 132:
                    iv = 109;
                    break;
                case 133:
                    iv = 105;
                    break;
                case 134:
                    iv = 190;
                    break;
                case 135:
                    iv = 166;
                    break;
                case 136:
                    iv = 118;
                    break;
                case 137:
                    iv = 192;
                    break;
                case 138:
                    iv = 52;
                    break;
                case 139:
                    iv = 193;
                    break;
                case 140:
                    iv = 65;
                    break;
                case 141:
                    iv = 151;
                    break;
                case 142:
                    iv = 12;
                    break;
                case 143:
                    iv = 1;
                    break;
                case 144:
                    iv = 211;
                    break;
                case 145:
                    iv = 41;
                    break;
                case 146:
                    iv = 208;
                    break;
                case 147:
                    iv = 49;
                    break;
                case 148:
                    iv = 95;
                    break;
                case 149:
                    iv = 230;
                    break;
                case 150:
                    iv = 42;
                    break;
                case 151:
                    iv = 62;
                    break;
                case 152:
                    iv = 44;
                    break;
                case 153:
                    iv = 240;
                    break;
                case 154:
                    iv = 35;
                    break;
                case 155:
                    iv = 26;
                    break;
                case 156:
                    iv = 100;
                    break;
                case 157:
                    iv = 233;
                    break;
                case 158:
                    iv = 76;
                    break;
                case 159:
                    iv = 210;
                    break;
                case 160:
                    iv = 69;
                    break;
                case 161:
                    iv = 133;
                    break;
                case 162:
                    iv = 184;
                    break;
                case 163:
                    iv = 64;
                    break;
                case 164:
                    iv = 56;
                    break;
                case 165:
                    iv = 120;
                    break;
                case 166:
                    iv = 223;
                    break;
                case 167:
                    iv = 226;
                    break;
                case 168:
                    iv = 78;
                    break;
                case 169:
                    iv = 204;
                    break;
                case 170:
                    iv = 162;
                    break;
                case 171:
                    iv = 157;
                    break;
                case 172:
                    iv = 138;
                    break;
                case 173:
                    iv = 156;
                    break;
                case 174:
                    iv = 201;
                    break;
                case 175:
                    iv = 142;
                    break;
                case 176:
                    iv = 2;
                    break;
                case 177:
                    iv = 99;
                    break;
                case 178:
                    iv = 148;
                    break;
                case 179:
                    iv = 122;
                    break;
                case 180:
                    iv = 155;
                    break;
                case 181:
                    iv = 147;
                    break;
                case 182:
                    iv = 127;
                    break;
                case 183:
                    iv = 81;
                    break;
                case 184:
                    iv = 20;
                    break;
                case 185:
                    iv = 28;
                    break;
                case 186:
                    iv = 196;
                    break;
                case 187:
                    iv = 121;
                    break;
                case 188:
                    iv = 46;
                    break;
                case 189:
                    iv = 154;
                    break;
                case 190:
                    iv = 136;
                    break;
                case 191:
                    iv = 33;
                    break;
                case 192:
                    iv = 253;
                    break;
                case 193:
                    iv = 77;
                    break;
                case 194:
                    iv = 37;
                    break;
                case 195:
                    iv = 239;
                    break;
                case 196:
                    iv = 68;
                    break;
                case 197:
                    iv = 22;
                    break;
                case 198:
                    iv = 60;
                    break;
                case 199:
                    iv = 128;
                    break;
                case 200:
                    iv = 11;
                    break;
                case 201:
                    iv = 164;
                    break;
                case 202:
                    iv = 243;
                    break;
                case 203:
                    iv = 219;
                    break;
                case 204:
                    iv = 246;
                    break;
                case 205:
                    iv = 227;
                    break;
                case 206:
                    iv = 250;
                    break;
                case 207:
                    iv = 93;
                    break;
                case 208:
                    iv = 96;
                    break;
                case 209:
                    iv = 185;
                    break;
                case 210:
                    iv = 63;
                    break;
                case 211:
                    iv = 132;
                    break;
                case 212:
                    iv = 191;
                    break;
                case 213:
                    iv = 236;
                    break;
                case 214:
                    iv = 242;
                    break;
                case 215:
                    iv = 252;
                    break;
                case 216:
                    iv = 232;
                    break;
                case 217:
                    iv = 6;
                    break;
                case 218:
                    iv = 27;
                    break;
                case 219:
                    iv = 189;
                    break;
                case 220:
                    iv = 172;
                    break;
                case 221:
                    iv = 88;
                    break;
                case 222:
                    iv = 13;
                    break;
                case 223:
                    iv = 4;
                    break;
                case 224:
                    iv = 16;
                    break;
                case 225:
                    iv = 67;
                    break;
                case 226:
                    iv = 209;
                    break;
                case 227:
                    iv = 180;
                    break;
                case 228:
                    iv = 173;
                    break;
                case 229:
                    iv = 137;
                    break;
                case 230:
                    iv = 169;
                    break;
                case 231:
                    iv = 59;
                    break;
                case 232:
                    iv = 231;
                    break;
                case 233:
                    iv = 39;
                    break;
                case 234:
                    iv = 179;
                    break;
                case 235:
                    iv = 104;
                    break;
                case 236:
                    iv = 251;
                    break;
                case 237:
                    iv = 247;
                    break;
                case 238:
                    iv = 112;
                    break;
                case 239:
                    iv = 58;
                    break;
                case 240:
                    iv = 111;
                    break;
                case 241:
                    iv = 23;
                    break;
                case 242:
                    iv = 47;
                    break;
                case 243:
                    iv = 25;
                    break;
                case 244:
                    iv = 80;
                    break;
                case 245:
                    iv = 217;
                    break;
                case 246:
                    iv = 199;
                    break;
                case 247:
                    iv = 214;
                    break;
                case 248:
                    iv = 194;
                    break;
                case 249:
                    iv = 221;
                    break;
                case 250:
                    iv = 244;
                    break;
                case 251:
                    iv = 229;
                    break;
                case 252:
                    iv = 101;
                    break;
                case 253:
                    iv = 171;
                    break;
                case 254:
                    iv = 144;
                    break;
            }

            // Takes the low byte of key ^ time minus iv, wrapped into 0 to 255; for example, key ^
            // time = 0x1234 and iv = 0x40 give 0x34 - 0x40 = -12, which wraps to 244.
            int offset = ((key ^ time) & 0xFF) - iv;
            if (offset < 0) offset += 256;
            // Uses the second byte of key ^ time; the same example gives 0x12 - 0x40 = -46, which
            // wraps to 210.
            int keyOffset = (((key ^ time) & 0xFFFF) >>> 8) - iv; // Ensure logical shift
            if (keyOffset < 0) keyOffset += 256;

            // Even positions use offset and odd positions use keyOffset, so the two running bytes
            // change independently.
            for (int i = 0; i < chars.length; ++i) {
                // Both running bytes are below 256, so the compound XOR on a char changes only its
                // low 8 bits.
                chars[i] ^= (i % 2 == 0) ? offset : keyOffset;
                if (i % 2 == 0) {
                    // Feeds the decoded character back in: the new byte is the decoded char XOR
                    // the old byte rotated right by 3 within 8 bits, masked to 8 bits. For
                    // example, an old byte of 0xF4 rotates to 0x9E before the XOR.
                    offset = ((chars[i] ^ ((offset >>> 3) | (offset << 5))) & 0xFF);
                } else {
                    keyOffset = ((chars[i] ^ ((keyOffset >>> 3) | (keyOffset << 5))) & 0xFF);
                }
            }
            // Interned and stored, so later requests for this slot skip decoding.
            decryptedStrings[index] = new String(chars).intern();
        }
        // Returns the cached entry on every call, whether it was decoded just now or earlier.
        return decryptedStrings[index];
    }

}
