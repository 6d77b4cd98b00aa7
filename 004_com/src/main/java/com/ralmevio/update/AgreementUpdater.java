package com.ralmevio.update;

import com.jetbrains.g.B.Z;
import com.jetbrains.g.B.m;
import com.license.client.auth.AuthService;
import com.auth.session.LicenseAsset;
import com.auth.session.PluginLoader;
import com.license.client.auth.session.ReflectionHelper;
import com.license.store.data.LicenseValue;
import com.intellij.ide.gdpr.EndUserAgreement;
import com.intellij.ide.gdpr.Version;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.ls.responses.ObtainAgreementResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AgreementUpdater {
  private static final Logger LOG;
  @NotNull
  private final String productCode;
  @NotNull
  private final String agreementId;
  private final long releaseDate;
  private final boolean eap;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Builds the encoded string table: each chunk is XOR-ed with a per-blob mask and a position-dependent value.
  static {
    long key = 13013064944386L;
    String[] strings = new String[22];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\b';
    int offset = -1;
    int mask = 127;
    boolean secondBlob = false;
    while (true) {
      offset++;
      char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int salt;
        switch (index % 7) {
          case 0:
            salt = 4;
            break;
          case 1:
            salt = 51;
            break;
          case 2:
            salt = 104;
            break;
          case 3:
            salt = 5;
            break;
          case 4:
            salt = 79;
            break;
          case 5:
            salt = 115;
            break;
          default:
            salt = 4;
            break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ salt));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((offset += chunkLength) < blobLength) {
        chunkLength = blob.charAt(offset);
        continue;
      }
      if (secondBlob) {
        break;
      }
      blob = "";
      blobLength = "".length();
      chunkLength = '\u0006';
      offset = -1;
      mask = 90;
      secondBlob = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[22];
    LOG = Logger.getInstance(decodeString(-685889310 + -(char) -10297, -685889310 + -(char) -14934, (int) key));
  }

  public AgreementUpdater(@NotNull String productCode, @NotNull String agreementId, long key) {
    int flag = ByteCodec.primaryFlag();
    if (productCode == null) throwError(0);
    if (agreementId == null) throwError(1);
    this.productCode = productCode;
    this.agreementId = agreementId;
    ApplicationInfoEx applicationInfo = ApplicationInfoImpl.getShadowInstance();
    this.releaseDate = Long.parseLong((new SimpleDateFormat(decodeString(21888690 + 26861, -21888690 - 22017, (int) key), Locale.US)).format(applicationInfo.getMajorReleaseBuildDate().getTime()));
    this.eap = applicationInfo.isEAP();
    if (flag == 0) {
      AuthService.setMarker("");
    }
  }

  @NotNull
  private Version getAcceptedVersion() {
    Version version = EndUserAgreement.getAcceptedVersion(this.agreementId);
    if (version == null) throwError(2);
    return version;
  }

  public void checkAgreement(long key) {
    long mixed = key ^ 0x33e4d79beec1L;
    int keyHigh = (int) (mixed >>> 48);
    int keyMiddle = (int) (mixed << 16 >>> 48);
    int keyLow = (int) (mixed << 32 >>> 32);
    int flag = ByteCodec.secondaryFlag();
    Version version = this.getAcceptedVersion();
    if (flag == 0) {
      if (version.isUnknown()) return;
      LOG.info(decodeString(2014939110 + (char) -8010, -2014939110 + -(char) -13790, (int) key) + this.agreementId
          + decodeString(2014939110 + (char) -8007, 2014939110 + (char) -26396, (int) key));
    }
    try {
      String licenseId = null;
      String login = null;
      AuthService authService = AuthService.getInstance();
      LicenseValue licenseValue = authService.getLicenseManager().getLicense();
      if (flag != 0 || authService instanceof PluginLoader) {
        login = ((PluginLoader) authService).getSession().getUser().getLogin();
      }
      if (flag != 0 || licenseValue instanceof LicenseAsset) {
        LicenseAsset licenseAsset = (LicenseAsset) licenseValue;
        String value = login;
        if (flag == 0) {
          if (value == null) {
            login = licenseAsset.getLogin();
          }
          value = licenseAsset.getLicenseId();
        }
        licenseId = value;
      }
      try {
        this.obtainAgreement((char) keyHigh, version, licenseId, login, (short) keyMiddle, keyLow);
      } catch (Throwable ignored) {
        // failures of the agreement request are ignored
      }
    } catch (Throwable ignored) {
      // failures while collecting license data are ignored
    }
  }

  private void obtainAgreement(@NotNull char keyHigh, @NotNull @Nullable Version version, @Nullable String licenseId, @Nullable String login, short keyMiddle, int keyLow) throws IOException, Z {
    try {
      long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      long requestKey = key ^ 0x70bfdf721592L;
      int flag = ByteCodec.primaryFlag();
      if (version == null) {
        AgreementUpdater.throwError(3);
      }
      String error = null;
      try {
        try {
          ObtainAgreementResponse response = m.g(this.productCode, this.agreementId, version.toString(), licenseId, login, null, this.releaseDate, this.eap, requestKey);
          if (flag != 0) {
            Object[] args = ReflectionHelper.emptyArgs();
            Method method = ReflectionHelper.resolveMethod(-2576278022289910673L, key);
            ResponseCode code;
            try {
              code = (ResponseCode) method.invoke(response, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (code == ResponseCode.OK) {
              args = ReflectionHelper.emptyArgs();
              method = ReflectionHelper.resolveMethod(-2576185856127279183L, key);
              String content;
              try {
                content = (String) method.invoke(response, args);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (content != null && !content.isEmpty()) {
                LOG.info(decodeString(-1350414210 + -(char) -13793, 1350414210 + (char) -21928, (int) key) + this.agreementId
                    + decodeString(-1350414210 + -(char) -13786, -1350414210 + -(char) -18615, (int) key));
                EndUserAgreement.updateContent(this.agreementId, content);
              } else {
                LOG.info(decodeString(-1350414210 + -(char) -13787, -1350414210 - 24226, (int) key) + this.agreementId
                    + decodeString(-1350414210 + -(char) -13788, 1350414210 + (char) -22349, (int) key));
              }
              return;
            }
          }
          Object[] args = ReflectionHelper.emptyArgs();
          Method method = ReflectionHelper.resolveMethod(-2576234488390280032L, key);
          try {
            error = (String) method.invoke(response, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (IOException | Z e) {
          error = e.getMessage();
          throw e;
        }
      } catch (Throwable e) {
        if (error != null) {
          LOG.info(decodeString(-1350414210 + -(char) -13783, -1350414210 + -(char) -22662, (int) key) + this.agreementId
              + decodeString(-1350414210 + -(char) -13784, 1350414210 + (char) -17958, (int) key) + error);
        }
        throw e;
      }
      if (error != null) {
        LOG.info(decodeString(-1350414210 + -(char) -13789, 1350414210 + 24352, (int) key) + this.agreementId
            + decodeString(-1350414210 + -(char) -13782, 1350414210 + (char) -19703, (int) key) + error);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static void throwError(int index) {
    long key = 65928804276452L;
    int flag = ByteCodec.primaryFlag();
    String format;
    switch (index) {
      case 2:
        format = decodeString(1056293130 + 497, 1056293130 + 12104, (int) key);
        break;
      default:
        format = decodeString(1056293130 + 496, 1056293130 + 1628, (int) key);
        break;
    }
    int size = index;
    if (flag != 0) {
      switch (index) {
        case 2:
          size = 2;
          break;
        default:
          size = 3;
          break;
      }
    }
    Object[] args = new Object[size];
    if (flag != 0) {
      switch (index) {
        case 1:
          args[0] = decodeString(1056293130 + 495, 1056293130 + 701, (int) key);
          break;
        case 2:
          args[0] = decodeString(1056293130 + 476, -1056293130 - -7102, (int) key);
          break;
        case 3:
          args[0] = decodeString(1056293130 + 477, -1056293130 - -9021, (int) key);
          break;
        default:
          args[0] = decodeString(1056293130 + 494, -1056293130 - -4025, (int) key);
          break;
      }
    }
    switch (index) {
      default:
        args[1] = decodeString(1056293130 + 474, 1056293130 - 4838, (int) key);
        if (flag != 0) break;
      case 2:
        args[1] = decodeString(1056293130 + 475, -1056293130 - -4976, (int) key);
        break;
    }
    switch (index) {
      case 2:
        if (flag == 0) {
          args[2] = decodeString(1056293130 + 473, 1056293130 - 11898, (int) key);
        }
        break;
      case 3:
        args[2] = decodeString(1056293130 + 473, 1056293130 - 11898, (int) key);
        break;
      default:
        args[2] = decodeString(1056293130 + 472, 1056293130 - 3486, (int) key);
        if (flag == 0) {
          args[2] = decodeString(1056293130 + 473, 1056293130 - 11898, (int) key);
        }
        break;
    }
    String message = String.format(format, args);
    RuntimeException exception;
    switch (index) {
      case 2:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
        break;
    }
    throw exception;
  }

  // Decodes and caches an entry of the string table; the shift is chosen by the first encoded char.
  private static String decodeString(int id, int seed, int key) {
    int index = (id ^ key ^ 0x5a12) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 251; break;
        case 1: shift = 182; break;
        case 2: shift = 253; break;
        case 3: shift = 2; break;
        case 4: shift = 246; break;
        case 5: shift = 250; break;
        case 6: shift = 197; break;
        case 7: shift = 28; break;
        case 8: shift = 14; break;
        case 9: shift = 233; break;
        case 10: shift = 149; break;
        case 11: shift = 245; break;
        case 12: shift = 186; break;
        case 13: shift = 206; break;
        case 14: shift = 155; break;
        case 15: shift = 244; break;
        case 16: shift = 200; break;
        case 17: shift = 38; break;
        case 18: shift = 240; break;
        case 19: shift = 123; break;
        case 20: shift = 49; break;
        case 21: shift = 151; break;
        case 22: shift = 58; break;
        case 23: shift = 138; break;
        case 24: shift = 99; break;
        case 25: shift = 122; break;
        case 26: shift = 154; break;
        case 27: shift = 249; break;
        case 28: shift = 27; break;
        case 29: shift = 63; break;
        case 30: shift = 133; break;
        case 31: shift = 65; break;
        case 32: shift = 110; break;
        case 33: shift = 66; break;
        case 34: shift = 36; break;
        case 35: shift = 239; break;
        case 36: shift = 188; break;
        case 37: shift = 30; break;
        case 38: shift = 230; break;
        case 39: shift = 96; break;
        case 40: shift = 51; break;
        case 41: shift = 115; break;
        case 42: shift = 113; break;
        case 43: shift = 10; break;
        case 44: shift = 158; break;
        case 45: shift = 80; break;
        case 46: shift = 3; break;
        case 47: shift = 88; break;
        case 48: shift = 216; break;
        case 49: shift = 215; break;
        case 50: shift = 248; break;
        case 51: shift = 132; break;
        case 52: shift = 111; break;
        case 53: shift = 254; break;
        case 54: shift = 105; break;
        case 55: shift = 135; break;
        case 56: shift = 202; break;
        case 57: shift = 75; break;
        case 58: shift = 108; break;
        case 59: shift = 181; break;
        case 60: shift = 187; break;
        case 61: shift = 134; break;
        case 62: shift = 130; break;
        case 63: shift = 243; break;
        case 64: shift = 100; break;
        case 65: shift = 125; break;
        case 66: shift = 146; break;
        case 67: shift = 126; break;
        case 68: shift = 205; break;
        case 69: shift = 238; break;
        case 70: shift = 129; break;
        case 71: shift = 170; break;
        case 72: shift = 106; break;
        case 73: shift = 70; break;
        case 74: shift = 48; break;
        case 75: shift = 195; break;
        case 76: shift = 156; break;
        case 77: shift = 121; break;
        case 78: shift = 191; break;
        case 79: shift = 224; break;
        case 80: shift = 157; break;
        case 81: shift = 176; break;
        case 82: shift = 131; break;
        case 83: shift = 33; break;
        case 84: shift = 209; break;
        case 85: shift = 189; break;
        case 86: shift = 44; break;
        case 87: shift = 114; break;
        case 88: shift = 147; break;
        case 89: shift = 81; break;
        case 90: shift = 166; break;
        case 91: shift = 98; break;
        case 92: shift = 71; break;
        case 93: shift = 89; break;
        case 94: shift = 234; break;
        case 95: shift = 236; break;
        case 96: shift = 35; break;
        case 97: shift = 41; break;
        case 98: shift = 83; break;
        case 99: shift = 221; break;
        case 100: shift = 86; break;
        case 101: shift = 77; break;
        case 102: shift = 78; break;
        case 103: shift = 208; break;
        case 104: shift = 16; break;
        case 105: shift = 241; break;
        case 106: shift = 190; break;
        case 107: shift = 76; break;
        case 108: shift = 142; break;
        case 109: shift = 213; break;
        case 110: shift = 47; break;
        case 111: shift = 32; break;
        case 112: shift = 8; break;
        case 113: shift = 73; break;
        case 114: shift = 24; break;
        case 115: shift = 177; break;
        case 116: shift = 6; break;
        case 117: shift = 152; break;
        case 118: shift = 128; break;
        case 119: shift = 67; break;
        case 120: shift = 112; break;
        case 121: shift = 136; break;
        case 122: shift = 139; break;
        case 123: shift = 56; break;
        case 124: shift = 161; break;
        case 125: shift = 220; break;
        case 126: shift = 54; break;
        case 127: shift = 69; break;
        case 128: shift = 201; break;
        case 129: shift = 178; break;
        case 130: shift = 82; break;
        case 131: shift = 29; break;
        case 132: shift = 211; break;
        case 133: shift = 242; break;
        case 134: shift = 19; break;
        case 135: shift = 247; break;
        case 136: shift = 150; break;
        case 137: shift = 144; break;
        case 138: shift = 204; break;
        case 139: shift = 107; break;
        case 140: shift = 25; break;
        case 141: shift = 223; break;
        case 142: shift = 7; break;
        case 143: shift = 61; break;
        case 144: shift = 229; break;
        case 145: shift = 59; break;
        case 146: shift = 199; break;
        case 147: shift = 93; break;
        case 148: shift = 162; break;
        case 149: shift = 225; break;
        case 150: shift = 143; break;
        case 151: shift = 118; break;
        case 152: shift = 39; break;
        case 153: shift = 20; break;
        case 154: shift = 13; break;
        case 155: shift = 222; break;
        case 156: shift = 163; break;
        case 157: shift = 55; break;
        case 158: shift = 104; break;
        case 159: shift = 137; break;
        case 160: shift = 85; break;
        case 161: shift = 194; break;
        case 162: shift = 175; break;
        case 163: shift = 0; break;
        case 164: shift = 227; break;
        case 165: shift = 159; break;
        case 166: shift = 124; break;
        case 167: shift = 168; break;
        case 168: shift = 5; break;
        case 169: shift = 231; break;
        case 170: shift = 232; break;
        case 171: shift = 57; break;
        case 172: shift = 255; break;
        case 173: shift = 127; break;
        case 174: shift = 23; break;
        case 175: shift = 40; break;
        case 176: shift = 50; break;
        case 177: shift = 172; break;
        case 178: shift = 94; break;
        case 179: shift = 164; break;
        case 180: shift = 192; break;
        case 181: shift = 72; break;
        case 182: shift = 74; break;
        case 183: shift = 46; break;
        case 184: shift = 12; break;
        case 185: shift = 60; break;
        case 186: shift = 68; break;
        case 187: shift = 62; break;
        case 188: shift = 167; break;
        case 189: shift = 120; break;
        case 190: shift = 219; break;
        case 191: shift = 97; break;
        case 192: shift = 180; break;
        case 193: shift = 193; break;
        case 194: shift = 52; break;
        case 195: shift = 228; break;
        case 196: shift = 217; break;
        case 197: shift = 37; break;
        case 198: shift = 79; break;
        case 199: shift = 153; break;
        case 200: shift = 252; break;
        case 201: shift = 207; break;
        case 202: shift = 210; break;
        case 203: shift = 148; break;
        case 204: shift = 101; break;
        case 205: shift = 53; break;
        case 206: shift = 218; break;
        case 207: shift = 140; break;
        case 208: shift = 198; break;
        case 209: shift = 1; break;
        case 210: shift = 31; break;
        case 211: shift = 184; break;
        case 212: shift = 145; break;
        case 213: shift = 174; break;
        case 214: shift = 9; break;
        case 215: shift = 165; break;
        case 216: shift = 160; break;
        case 217: shift = 15; break;
        case 218: shift = 11; break;
        case 219: shift = 22; break;
        case 220: shift = 226; break;
        case 221: shift = 84; break;
        case 222: shift = 109; break;
        case 223: shift = 64; break;
        case 224: shift = 90; break;
        case 225: shift = 42; break;
        case 226: shift = 103; break;
        case 227: shift = 171; break;
        case 228: shift = 26; break;
        case 229: shift = 214; break;
        case 230: shift = 21; break;
        case 231: shift = 91; break;
        case 232: shift = 183; break;
        case 233: shift = 92; break;
        case 234: shift = 116; break;
        case 235: shift = 173; break;
        case 236: shift = 95; break;
        case 237: shift = 237; break;
        case 238: shift = 117; break;
        case 239: shift = 102; break;
        case 240: shift = 119; break;
        case 241: shift = 4; break;
        case 242: shift = 179; break;
        case 243: shift = 141; break;
        case 244: shift = 17; break;
        case 245: shift = 18; break;
        case 246: shift = 235; break;
        case 247: shift = 169; break;
        case 248: shift = 185; break;
        case 249: shift = 87; break;
        case 250: shift = 43; break;
        case 251: shift = 203; break;
        case 252: shift = 45; break;
        case 253: shift = 34; break;
        case 254: shift = 212; break;
        default: shift = 196; break;
      }
      int mixed;
      int evenKey = ((mixed = seed ^ key) & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
