package com.intellij.ide.license;

import com.intellij.account.model.LicenseEntry;
import com.intellij.ide.license.BrowserException;
import com.intellij.ide.license.KeyProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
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
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AssetRecord implements SettingsStorage {
  private static final Logger LOG;
  @NotNull
  private final KeyProvider keyProvider;
  private final Date startDate;
  private final Date endDate;
  private final String alias;
  private final String primaryPath;
  private final String secondaryPath;
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  static {
    long key = 127158424231535L;
    String[] strings = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0004';
    int position = -1;
    // The constants come in two packed parts, each masked with its own seed.
    int seed = 115;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int salt;
        switch (index % 7) {
          case 0:
            salt = 40;
            break;
          case 1:
            salt = 17;
            break;
          case 2:
            salt = 96;
            break;
          case 3:
            salt = 69;
            break;
          case 4:
            salt = 45;
            break;
          case 5:
            salt = 61;
            break;
          default:
            salt = 42;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ salt));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (!secondPart) {
        packed = "";
        packedLength = "".length();
        chunkLength = '\u0017';
        position = -1;
        seed = 109;
        secondPart = true;
        continue;
      }
      break;
    }
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[20];
    LOG = Logger.getInstance(decodeString(1622384460 + (char) -7642, 1622515530 - (char) -6368, (int) key));
  }

  public AssetRecord(@NotNull int keyHigh, @NotNull KeyProvider keyProvider, Date startDate, @Nullable Date endDate,
                     @Nullable @NonNls String alias, @NonNls short keyMiddle, @NonNls String primaryPath,
                     @NonNls String secondaryPath, char keyLow) {
    long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    this.keyProvider = keyProvider;
    this.primaryPath = primaryPath;
    this.secondaryPath = secondaryPath;
    this.startDate = startDate;
    this.endDate = endDate;
    this.alias = alias;
  }

  @Override
  public boolean exists(int keyHigh, short keyMiddle, char keyLow) {
    try {
      // the three parts make up one long lookup key
      String path = (String) CodeWithMeReflection.field(-264199596064379925L,
        (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48).get(this);
      return new File(path).exists();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public boolean delete(long key) {
    try {
      return FileUtil.delete(new File((String) CodeWithMeReflection.field(5793662680901699545L, key)
        .get(this)));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void save(LicenseEntry entry, long key) throws LoadException {
    try {
      long nameKey = key ^ 0x5e541a95e800L;
      long writeKey = key ^ 0xe20faebeea0L;
      long metadataKey = key ^ 0xe59548959afL;
      long valueKey = key ^ 0x570dc23cbe87L;
      String[] table = StringTable.entries();
      try {
        try (OutputStream stream = new BufferedOutputStream(new FileOutputStream((String) CodeWithMeReflection.field(
          1631740150736027931L, key).get(this)))) {
          // two-byte header
          stream.write(255);
          stream.write(255);
          boolean matches = entry instanceof BuildRecord;
          if (table == null) {
            if (matches) {
              BuildRecord record = (BuildRecord) entry;
              Object[] nameArgs = CodeWithMeReflection.args(nameKey);
              Method nameGetter = CodeWithMeReflection.method(1726814555314149484L, key);
              String name;
              try {
                name = (String) nameGetter.invoke(record, nameArgs);
              } catch (InvocationTargetException invocation) {
                throw invocation.getTargetException();
              }
              Object[] writeArgs = CodeWithMeReflection.args(stream,
                decodeString(1219868490 + (char) -27727, 1219868490 + 28423, (int) key) + name, writeKey);
              Method writer = CodeWithMeReflection.method(1631969256150887796L, key);
              try {
                writer.invoke(null, writeArgs);
              } catch (InvocationTargetException invocation) {
                throw invocation.getTargetException();
              }
              return;
            }
            matches = entry instanceof LicensedAsset;
          }
          if (key > 0L && table == null) {
            if (matches) {
              Object[] headerArgs = CodeWithMeReflection.args(stream,
                decodeString(1219868490 + (char) -27728, -1219868490 + -(char) -31620, (int) key), writeKey);
              Method headerWriter = CodeWithMeReflection.method(1631969256150887796L, key);
              try {
                headerWriter.invoke(null, headerArgs);
              } catch (InvocationTargetException invocation) {
                throw invocation.getTargetException();
              }
              Object[] encoderArgs = CodeWithMeReflection.emptyArgs();
              Method encoderFactory = CodeWithMeReflection.method(1633744521885646182L, key);
              Object encoder;
              try {
                encoder = encoderFactory.invoke(null, encoderArgs);
              } catch (InvocationTargetException invocation) {
                throw invocation.getTargetException();
              }
              Object[] metadataArgs = CodeWithMeReflection.args(metadataKey, (LicensedAsset) entry);
              Method serializer = CodeWithMeReflection.method(1631901748504917658L, key);
              byte[] metadata;
              try {
                metadata = (byte[]) serializer.invoke(null, metadataArgs);
              } catch (InvocationTargetException invocation) {
                throw invocation.getTargetException();
              }
              Object[] encodeArgs = CodeWithMeReflection.args(metadata);
              Method encode = CodeWithMeReflection.method(1631830929839861987L, key);
              Object encoded;
              try {
                encoded = encode.invoke(encoder, encodeArgs);
              } catch (InvocationTargetException invocation) {
                throw invocation.getTargetException();
              }
              Object[] encodedArgs = CodeWithMeReflection.args(stream, encoded, writeKey);
              Method encodedWriter = CodeWithMeReflection.method(1631969256150887796L, key);
              try {
                encodedWriter.invoke(null, encodedArgs);
              } catch (InvocationTargetException invocation) {
                throw invocation.getTargetException();
              }
              return;
            }
            matches = entry instanceof LicenseApi;
          }
          if (matches) {
            Object[] headerArgs = CodeWithMeReflection.args(stream,
              decodeString(1219868490 + (char) -27729, -1219868490 - 20550, (int) key), writeKey);
            Method headerWriter = CodeWithMeReflection.method(1631969256150887796L, key);
            try {
              headerWriter.invoke(null, headerArgs);
            } catch (InvocationTargetException invocation) {
              throw invocation.getTargetException();
            }
            Object[] valueArgs = CodeWithMeReflection.args(valueKey);
            Method valueGetter = CodeWithMeReflection.method(1493756079711267305L, key);
            Object value;
            try {
              value = valueGetter.invoke(entry, valueArgs);
            } catch (InvocationTargetException invocation) {
              throw invocation.getTargetException();
            }
            Object[] writeArgs = CodeWithMeReflection.args(stream, value, writeKey);
            Method writer = CodeWithMeReflection.method(1631969256150887796L, key);
            try {
              writer.invoke(null, writeArgs);
            } catch (InvocationTargetException invocation) {
              throw invocation.getTargetException();
            }
          }
        }
        return;
      } catch (Throwable e) {
        Logger logger = (Logger) CodeWithMeReflection.field(1631272423037046606L, key).get(null);
        String message = e.getMessage();
        logger.info(decodeString(1219868490 + (char) -27730, 1219868490 + (char) -21713, (int) key) + message);
        throw new WrappedException(this, e);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static byte[] serializeMetadata(long key, LicensedAsset asset) throws IOException {
    try {
      long firstKey = key ^ 0x269a4bf73b82L;
      long secondKey = key ^ 0x3f1334c68344L;
      long thirdKey = key ^ 0x4239e49e5623L;
      String[] table = StringTable.entries();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (DataOutputStream out = new DataOutputStream(bytes)) {
        Object[] firstArgs = CodeWithMeReflection.args(firstKey);
        Method firstGetter = CodeWithMeReflection.method(5600757098151115483L, key);
        String firstValue;
        try {
          firstValue = (String) firstGetter.invoke(asset, firstArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        out.writeUTF(firstValue);
        Object[] secondArgs = CodeWithMeReflection.args(secondKey);
        Method secondGetter = CodeWithMeReflection.method(5600673994947769966L, key);
        String secondValue;
        try {
          secondValue = (String) secondGetter.invoke(asset, secondArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        String secondText = secondValue;
        if (table == null) {
          secondText = secondText != null ? secondValue : "";
        }
        out.writeUTF(secondText);
        Object[] holderArgs = CodeWithMeReflection.args(thirdKey);
        Method holderGetter = CodeWithMeReflection.method(5640313920351671632L, key);
        Object holder;
        try {
          holder = holderGetter.invoke(asset, holderArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        Object[] thirdArgs = CodeWithMeReflection.emptyArgs();
        Method thirdGetter = CodeWithMeReflection.method(5695720268020346332L, key);
        String thirdValue;
        try {
          thirdValue = (String) thirdGetter.invoke(holder, thirdArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        String thirdText = thirdValue;
        if (table == null) {
          thirdText = thirdText != null ? thirdValue : "";
        }
        out.writeUTF(thirdText);
      }
      return bytes.toByteArray();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Nullable
  private LicenseEntry parseEntry(String line, long key) {
    try {
      long assetKey = key ^ 0x3225fec2bfbcL;
      long validatorKey = key ^ 0x5de0c6a9883dL;
      String[] table = StringTable.entries();
      boolean startsWith = line.startsWith(decodeString(2004846720 + (char) -21587, -2004846720 + -(char) -4230, (int) key));
      if (table == null) {
        if (startsWith) {
          Object[] assetArgs = CodeWithMeReflection.args(line.substring(decodeString(2004846720 + (char) -21587,
              -2004846720 + -(char) -4230, (int) key).length()),
            CodeWithMeReflection.field(7527393006336559175L, key).get(this),
            CodeWithMeReflection.field(7527423989773122364L, key).get(this), assetKey);
          Method assetReader = CodeWithMeReflection.method(7526922395080433304L, key);
          try {
            return (LicensedAsset) assetReader.invoke(this, assetArgs);
          } catch (InvocationTargetException invocation) {
            throw invocation.getTargetException();
          }
        }
        startsWith = line.startsWith(decodeString(2004846720 + (char) -21588, 2004846720 + (char) -32683, (int) key));
      }
      if (startsWith) {
        Object[] validatorArgs = CodeWithMeReflection.args(line.substring(decodeString(2004846720 + (char) -21588,
            2004846720 + (char) -32683, (int) key).length()),
          CodeWithMeReflection.field(7527393006336559175L, key).get(this), validatorKey,
          CodeWithMeReflection.field(7527423989773122364L, key).get(this));
        Method validatorReader = CodeWithMeReflection.method(7527058119522883687L, key);
        try {
          return (LicenseValidator) validatorReader.invoke(this, validatorArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
      }
      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static void writeString(OutputStream stream, String text, long key) throws IOException {
    String[] table = StringTable.entries();
    int i = 0;
    while (i < text.length()) {
      // each character is written low byte first
      char ch = text.charAt(i);
      byte lowByte = (byte) (ch & 0xff);
      byte highByte = (byte) (ch >> 8 & 0xff);
      stream.write(lowByte);
      stream.write(highByte);
      i++;
      if (table != null) {
        break;
      }
    }
  }

  @Override
  @Nullable
  public LicenseEntry loadFromFile(long key) {
    try {
      long readKey = key ^ 0x628450ff9752L;
      long parseKey = key ^ 0x7caaed02ecbfL;
      try {
        Object[] readArgs = CodeWithMeReflection.args(readKey);
        Method reader = CodeWithMeReflection.method(-8877015925583559002L, key);
        Object content;
        try {
          content = reader.invoke(this, readArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        Object[] parseArgs = CodeWithMeReflection.args(content, parseKey);
        Method parser = CodeWithMeReflection.method(-8878557324547832523L, key);
        try {
          return (LicenseEntry) parser.invoke(this, parseArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
      } catch (FileNotFoundException e) {
        // a missing file yields no entry
      } catch (Throwable e) {
        ((Logger) CodeWithMeReflection.field(-8877078191484232413L, key).get(null)).info(e.getMessage());
      }
      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  @Nullable
  public BuildRecord fetchDescriptor(long key) {
    try {
      long readKey = key ^ 0x6379d8311773L;
      long parseKey = key ^ 0x350427975df9L;
      long normalizeKey = key ^ 0x29f87003b8daL;
      long buildKey = key ^ 0x3e79f72d520dL;
      String[] table = StringTable.entries();
      try {
        Object[] readArgs = CodeWithMeReflection.args(readKey);
        Method reader = CodeWithMeReflection.method(355644671832475271L, key);
        Object content;
        try {
          content = reader.invoke(this, readArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        Object[] parseArgs = CodeWithMeReflection.args(content, parseKey);
        Method parser = CodeWithMeReflection.method(355361913283887030L, key);
        try {
          return (BuildRecord) parser.invoke(null, parseArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
      } catch (IOException readFailure) {
        // the file could not be read: take the name from a field, then the environment, then a lookup
        Object[] fieldArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(355277169438700631L,
          key).get(this), normalizeKey);
        Method fieldNormalizer = CodeWithMeReflection.method(355470484195603447L, key);
        String name;
        try {
          name = (String) fieldNormalizer.invoke(null, fieldArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        if (table == null && name == null) {
          Object[] envArgs = CodeWithMeReflection.args(EnvironmentUtil.getValue(decodeString(306965940
            + 27389, 306965940 + 20532, (int) key)), normalizeKey);
          Method envNormalizer = CodeWithMeReflection.method(355470484195603447L, key);
          try {
            name = (String) envNormalizer.invoke(null, envArgs);
          } catch (InvocationTargetException invocation) {
            throw invocation.getTargetException();
          }
          if (key < 0L) {
            Object value = name;
            return (BuildRecord) value;
          }
          if (table == null && name == null) {
            Object[] lookupArgs = CodeWithMeReflection.args(decodeString(306965940 + 27388,
              -306965940 + -(char) -28089, (int) key), null);
            Method lookup = CodeWithMeReflection.method(442335600829961397L, key);
            Object found;
            try {
              found = lookup.invoke(null, lookupArgs);
            } catch (InvocationTargetException invocation) {
              throw invocation.getTargetException();
            }
            Object[] foundArgs = CodeWithMeReflection.args(found, normalizeKey);
            Method foundNormalizer = CodeWithMeReflection.method(355470484195603447L, key);
            try {
              name = (String) foundNormalizer.invoke(null, foundArgs);
            } catch (InvocationTargetException invocation) {
              throw invocation.getTargetException();
            }
          }
        }
        Object[] buildArgs = CodeWithMeReflection.args(name, buildKey);
        Method builder = CodeWithMeReflection.method(355402767304256881L, key);
        Object record;
        try {
          record = builder.invoke(null, buildArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        return (BuildRecord) record;
      } catch (Throwable e) {
        return null;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static String normalizeName(String name, long key) {
    try {
      String[] table = StringTable.entries();
      if (key > 0L && table == null) {
        if (name == null) {
          return null;
        }
        name = Strings.toLowerCase(name.strip());
      }
      if (table != null) {
        return name;
      }
      if (name.startsWith(decodeString(1649384880 + 17077, 1649384880 + 15456, (int) key))) {
        return name;
      }
      if (!name.startsWith(decodeString(1649384880 + 17076, 1649384880 - 3981, (int) key))) {
        return null;
      }
      return name;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Nullable
  private static BuildRecord parseToken(String token, long key) {
    try {
      long buildKey = key ^ 0xb7dd0ba0ff4L;
      String[] table = StringTable.entries();
      StringTokenizer tokenizer = new StringTokenizer(token,
        decodeString(903596580 - (char) -15136, 903596580 - (char) -23693, (int) key));
      if (table == null) {
        Object[] hasMoreArgs = CodeWithMeReflection.emptyArgs();
        Method hasMore = CodeWithMeReflection.method(6418467686351047862L, key);
        boolean available;
        try {
          available = (Boolean) hasMore.invoke(tokenizer, hasMoreArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        if (!available) {
          return null;
        }
      }
      Object[] nextArgs = CodeWithMeReflection.emptyArgs();
      Method next = CodeWithMeReflection.method(6418372246594484548L, key);
      String first;
      try {
        first = (String) next.invoke(tokenizer, nextArgs);
      } catch (InvocationTargetException invocation) {
        throw invocation.getTargetException();
      }
      if (key >= 0L && table == null && first == null) {
        return null;
      }
      int start = 903596580 - (char) -15137;
      if (key > 0L) {
        String prefix = decodeString(start, -903596580 - -(char) -30322, (int) key);
        if (table == null) {
          if (!first.startsWith(prefix)) {
            return null;
          }
          prefix = decodeString(903596580 - (char) -15137, -903596580 - -(char) -30322, (int) key);
        }
        start = prefix.length();
      }
      Object[] buildArgs = CodeWithMeReflection.args(first.substring(start), buildKey);
      Method builder = CodeWithMeReflection.method(6419760233262559368L, key);
      try {
        return (BuildRecord) builder.invoke(null, buildArgs);
      } catch (InvocationTargetException invocation) {
        throw invocation.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private String readContent(long key) throws IOException {
    try {
      String[] table = StringTable.entries();
      String content;
      try (InputStream stream = new BufferedInputStream(new FileInputStream((String) CodeWithMeReflection.field(
        1412229107050328415L, key).get(this)))) {
        // skip the two-byte header
        stream.read();
        stream.read();
        StringBuilder builder = new StringBuilder();
        while (true) {
          int lowByte = stream.read();
          if (lowByte == -1) {
            break;
          }
          int highByte = stream.read();
          if (key >= 0L && table == null) {
            if (highByte == -1) {
              break;
            }
            // characters are stored low byte first
            builder.append((char) ((highByte << 8) + lowByte));
          }
          if (table != null) {
            break;
          }
        }
        content = builder.toString();
      }
      return content;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private LicenseValidator createInfo(String content, Date startDate, long key, Date endDate) {
    try {
      long providerKey = key ^ 0x6bc12da99b20L;
      long validatorKey = key ^ 0x626075c73265L;
      long detailKey = key ^ 0x4eb2afc9a60fL;
      String[] table = StringTable.entries();
      try {
        Object provider = CodeWithMeReflection.field(-2284414191887084170L, key).get(this);
        Object[] providerArgs = CodeWithMeReflection.args(providerKey);
        Method providerGetter = CodeWithMeReflection.method(-2124983380256880659L, key);
        String value;
        try {
          value = (String) providerGetter.invoke(provider, providerArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        return new LicenseValidator(content, value, validatorKey, startDate, endDate);
      } catch (BrowserException failure) {
        Object[] detailArgs = CodeWithMeReflection.args(detailKey);
        Method detailGetter = CodeWithMeReflection.method(-2136174552005359756L, key);
        String detail;
        try {
          detail = (String) detailGetter.invoke(failure, detailArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        StringBuilder builder = new StringBuilder(failure.getMessage());
        if (table != null) {
          return null;
        }
        Object logger = detail;
        if (key > 0L) {
          if (detail != null) {
            builder.append(decodeString(-1322627370 + -(char) -27970, 1322627370 + (char) -30402, (int) key))
              .append(detail);
          }
          logger = CodeWithMeReflection.field(-2284335321558779487L, key).get(null);
        }
        ((Logger) logger).info(builder.toString());
        return null;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private LicensedAsset deserialize(String content, Date startDate, Date endDate, long key) {
    try {
      long assetKey = key ^ 0xb339c658de2L;
      long detailKey = key ^ 0x217797a2918eL;
      String[] table = StringTable.entries();
      try {
        Object[] decoderArgs = CodeWithMeReflection.emptyArgs();
        Method decoderFactory = CodeWithMeReflection.method(-2991138225406153340L, key);
        Object decoder;
        try {
          decoder = decoderFactory.invoke(null, decoderArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        Object[] decodeArgs = CodeWithMeReflection.args(content);
        Method decode = CodeWithMeReflection.method(-2896496171370224792L, key);
        byte[] bytes;
        try {
          bytes = (byte[]) decode.invoke(decoder, decodeArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        LicensedAsset asset;
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
          String firstValue = stream.readUTF();
          String secondValue = stream.readUTF();
          String assetData = stream.readUTF();
          Object[] assetArgs = CodeWithMeReflection.args(secondValue, firstValue,
            CodeWithMeReflection.field(-2896572534401096969L, key).get(this), startDate, endDate, assetKey,
            new EncodedAsset(assetData));
          Method factory = CodeWithMeReflection.method(-3009107444464551550L, key);
          try {
            asset = (LicensedAsset) factory.invoke(null, assetArgs);
          } catch (InvocationTargetException invocation) {
            throw invocation.getTargetException();
          }
        }
        return asset;
      } catch (BrowserException failure) {
        Object[] detailArgs = CodeWithMeReflection.args(detailKey);
        Method detailGetter = CodeWithMeReflection.method(-3036649539662057227L, key);
        String detail;
        try {
          detail = (String) detailGetter.invoke(failure, detailArgs);
        } catch (InvocationTargetException invocation) {
          throw invocation.getTargetException();
        }
        StringBuilder builder = new StringBuilder(failure.getMessage());
        if (table != null) {
          return null;
        }
        Object logger = detail;
        if (key > 0L) {
          if (detail != null) {
            builder.append(decodeString(-1992132930 - -5338, 1992132930 - (char) -31768, (int) key)).append(detail);
          }
          logger = CodeWithMeReflection.field(-2896651400501572064L, key).get(null);
        }
        ((Logger) logger).info(builder.toString());
      } catch (Throwable e) {
        ((Logger) CodeWithMeReflection.field(-2896651400501572064L, key).get(null))
          .info(decodeString(-1992132930 - -5341, -1992132930 - -7208, (int) key));
      }
      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Decodes one of the packed string constants and caches the result.
   */
  private static String decodeString(int id, int mask, int key) {
    int slot = (id ^ key ^ 0x5f12) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      char[] chars = ENCODED_STRINGS[slot].toCharArray();
      int offset;
      switch (chars[0] & 0xff) {
        case 0: offset = 133; break;
        case 1: offset = 0; break;
        case 2: offset = 67; break;
        case 3: offset = 22; break;
        case 4: offset = 216; break;
        case 5: offset = 229; break;
        case 6: offset = 86; break;
        case 7: offset = 236; break;
        case 8: offset = 87; break;
        case 9: offset = 136; break;
        case 10: offset = 78; break;
        case 11: offset = 177; break;
        case 12: offset = 144; break;
        case 13: offset = 232; break;
        case 14: offset = 2; break;
        case 15: offset = 6; break;
        case 16: offset = 83; break;
        case 17: offset = 62; break;
        case 18: offset = 206; break;
        case 19: offset = 20; break;
        case 20: offset = 150; break;
        case 21: offset = 69; break;
        case 22: offset = 250; break;
        case 23: offset = 168; break;
        case 24: offset = 60; break;
        case 25: offset = 179; break;
        case 26: offset = 18; break;
        case 27: offset = 163; break;
        case 28: offset = 29; break;
        case 29: offset = 194; break;
        case 30: offset = 53; break;
        case 31: offset = 57; break;
        case 32: offset = 134; break;
        case 33: offset = 240; break;
        case 34: offset = 4; break;
        case 35: offset = 125; break;
        case 36: offset = 172; break;
        case 37: offset = 61; break;
        case 38: offset = 178; break;
        case 39: offset = 131; break;
        case 40: offset = 218; break;
        case 41: offset = 141; break;
        case 42: offset = 171; break;
        case 43: offset = 121; break;
        case 44: offset = 213; break;
        case 45: offset = 138; break;
        case 46: offset = 182; break;
        case 47: offset = 217; break;
        case 48: offset = 126; break;
        case 49: offset = 210; break;
        case 50: offset = 118; break;
        case 51: offset = 77; break;
        case 52: offset = 34; break;
        case 53: offset = 81; break;
        case 54: offset = 254; break;
        case 55: offset = 79; break;
        case 56: offset = 233; break;
        case 57: offset = 147; break;
        case 58: offset = 11; break;
        case 59: offset = 145; break;
        case 60: offset = 84; break;
        case 61: offset = 153; break;
        case 62: offset = 151; break;
        case 63: offset = 98; break;
        case 64: offset = 49; break;
        case 65: offset = 170; break;
        case 66: offset = 37; break;
        case 67: offset = 252; break;
        case 68: offset = 167; break;
        case 69: offset = 23; break;
        case 70: offset = 169; break;
        case 71: offset = 33; break;
        case 72: offset = 104; break;
        case 73: offset = 46; break;
        case 74: offset = 193; break;
        case 75: offset = 219; break;
        case 76: offset = 100; break;
        case 77: offset = 166; break;
        case 78: offset = 180; break;
        case 79: offset = 137; break;
        case 80: offset = 203; break;
        case 81: offset = 102; break;
        case 82: offset = 176; break;
        case 83: offset = 72; break;
        case 84: offset = 73; break;
        case 85: offset = 64; break;
        case 86: offset = 192; break;
        case 87: offset = 119; break;
        case 88: offset = 107; break;
        case 89: offset = 204; break;
        case 90: offset = 190; break;
        case 91: offset = 197; break;
        case 92: offset = 202; break;
        case 93: offset = 45; break;
        case 94: offset = 234; break;
        case 95: offset = 129; break;
        case 96: offset = 66; break;
        case 97: offset = 114; break;
        case 98: offset = 21; break;
        case 99: offset = 211; break;
        case 100: offset = 143; break;
        case 101: offset = 55; break;
        case 102: offset = 51; break;
        case 103: offset = 154; break;
        case 104: offset = 99; break;
        case 105: offset = 152; break;
        case 106: offset = 116; break;
        case 107: offset = 195; break;
        case 108: offset = 42; break;
        case 109: offset = 159; break;
        case 110: offset = 185; break;
        case 111: offset = 92; break;
        case 112: offset = 97; break;
        case 113: offset = 139; break;
        case 114: offset = 40; break;
        case 115: offset = 224; break;
        case 116: offset = 201; break;
        case 117: offset = 183; break;
        case 118: offset = 19; break;
        case 119: offset = 135; break;
        case 120: offset = 38; break;
        case 121: offset = 191; break;
        case 122: offset = 108; break;
        case 123: offset = 44; break;
        case 124: offset = 207; break;
        case 125: offset = 39; break;
        case 126: offset = 25; break;
        case 127: offset = 205; break;
        case 128: offset = 209; break;
        case 129: offset = 220; break;
        case 130: offset = 75; break;
        case 131: offset = 36; break;
        case 132: offset = 214; break;
        case 133: offset = 41; break;
        case 134: offset = 7; break;
        case 135: offset = 24; break;
        case 136: offset = 247; break;
        case 137: offset = 164; break;
        case 138: offset = 14; break;
        case 139: offset = 90; break;
        case 140: offset = 184; break;
        case 141: offset = 17; break;
        case 142: offset = 238; break;
        case 143: offset = 47; break;
        case 144: offset = 212; break;
        case 145: offset = 109; break;
        case 146: offset = 225; break;
        case 147: offset = 43; break;
        case 148: offset = 142; break;
        case 149: offset = 80; break;
        case 150: offset = 30; break;
        case 151: offset = 12; break;
        case 152: offset = 27; break;
        case 153: offset = 111; break;
        case 154: offset = 112; break;
        case 155: offset = 200; break;
        case 156: offset = 5; break;
        case 157: offset = 248; break;
        case 158: offset = 208; break;
        case 159: offset = 93; break;
        case 160: offset = 52; break;
        case 161: offset = 88; break;
        case 162: offset = 103; break;
        case 163: offset = 110; break;
        case 164: offset = 71; break;
        case 165: offset = 28; break;
        case 166: offset = 113; break;
        case 167: offset = 130; break;
        case 168: offset = 239; break;
        case 169: offset = 173; break;
        case 170: offset = 160; break;
        case 171: offset = 189; break;
        case 172: offset = 243; break;
        case 173: offset = 15; break;
        case 174: offset = 246; break;
        case 175: offset = 124; break;
        case 176: offset = 237; break;
        case 177: offset = 215; break;
        case 178: offset = 162; break;
        case 179: offset = 70; break;
        case 180: offset = 244; break;
        case 181: offset = 148; break;
        case 182: offset = 120; break;
        case 183: offset = 50; break;
        case 184: offset = 222; break;
        case 185: offset = 35; break;
        case 186: offset = 245; break;
        case 187: offset = 242; break;
        case 188: offset = 54; break;
        case 189: offset = 91; break;
        case 190: offset = 10; break;
        case 191: offset = 74; break;
        case 192: offset = 140; break;
        case 193: offset = 241; break;
        case 194: offset = 16; break;
        case 195: offset = 59; break;
        case 196: offset = 251; break;
        case 197: offset = 155; break;
        case 198: offset = 181; break;
        case 199: offset = 58; break;
        case 200: offset = 158; break;
        case 201: offset = 63; break;
        case 202: offset = 123; break;
        case 203: offset = 127; break;
        case 204: offset = 8; break;
        case 205: offset = 48; break;
        case 206: offset = 156; break;
        case 207: offset = 32; break;
        case 208: offset = 149; break;
        case 209: offset = 227; break;
        case 210: offset = 13; break;
        case 211: offset = 186; break;
        case 212: offset = 187; break;
        case 213: offset = 221; break;
        case 214: offset = 82; break;
        case 215: offset = 85; break;
        case 216: offset = 65; break;
        case 217: offset = 174; break;
        case 218: offset = 146; break;
        case 219: offset = 115; break;
        case 220: offset = 253; break;
        case 221: offset = 9; break;
        case 222: offset = 132; break;
        case 223: offset = 26; break;
        case 224: offset = 3; break;
        case 225: offset = 117; break;
        case 226: offset = 1; break;
        case 227: offset = 68; break;
        case 228: offset = 105; break;
        case 229: offset = 226; break;
        case 230: offset = 228; break;
        case 231: offset = 198; break;
        case 232: offset = 128; break;
        case 233: offset = 157; break;
        case 234: offset = 199; break;
        case 235: offset = 122; break;
        case 236: offset = 106; break;
        case 237: offset = 56; break;
        case 238: offset = 223; break;
        case 239: offset = 101; break;
        case 240: offset = 95; break;
        case 241: offset = 231; break;
        case 242: offset = 188; break;
        case 243: offset = 31; break;
        case 244: offset = 76; break;
        case 245: offset = 196; break;
        case 246: offset = 96; break;
        case 247: offset = 161; break;
        case 248: offset = 255; break;
        case 249: offset = 230; break;
        case 250: offset = 249; break;
        case 251: offset = 89; break;
        case 252: offset = 235; break;
        case 253: offset = 175; break;
        case 254: offset = 165; break;
        default: offset = 94; break;
      }
      int combined = mask ^ key;
      int evenMask = (combined & 0xff) - offset;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((combined & 0xffff) >>> 8) - offset;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        char ch = chars[i];
        if (i % 2 == 0) {
          chars[i] = (char) (ch ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (ch ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
        }
      }
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }

  /**
   * Rethrows any throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
