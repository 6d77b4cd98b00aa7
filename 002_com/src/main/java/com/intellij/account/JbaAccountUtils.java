package com.intellij.account;

import com.intellij.ide.licensing.AppContext;
import com.intellij.ide.dialogs.ServiceRef;
import com.intellij.ide.license.LicenseApi;
import com.intellij.ide.license.LicensedAsset;
import com.intellij.ide.licensing.license.MarkerExtractor;
import com.intellij.ide.license.RemoteSession;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.JBAccountInfoService;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.jba.crypto.OAuthConfig;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JbaAccountUtils {
  private static final String[] encodedStrings;
  private static final String[] cachedStrings;

  @Nullable
  public static JBAccountInfoService.JBAData fetchAccountData(@Nullable ServiceRef localRef, long signalKey) {
    try {
      long tokenKey = signalKey ^ 0x425633679aaaL;
      int block1 = (int) (tokenKey >>> 32);
      int block2 = (int) (tokenKey << 32 >>> 48);
      int block3 = (int) (tokenKey << 48 >>> 48);
      long nameKey = signalKey ^ 0x3a96051d9e24L;
      long emailKey = signalKey ^ 0x5985b6d292a4L;

      if (getStrings() != null && localRef == null)
        return null;

      String id;
      try {
        Object[] args = CodeWithMeReflection.emptyArgs();
        Method m = CodeWithMeReflection.findMethod(-5003573917252149599L, signalKey);
        id = (String) m.invoke(localRef, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (id == null)
        return null;

      String avatarUrl;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(block1, (short) block2, (char) block3);
        Method m = CodeWithMeReflection.findMethod(-4999106513675993896L, signalKey);
        avatarUrl = (String) m.invoke(localRef, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String nameUrl;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(nameKey);
        Method m = CodeWithMeReflection.findMethod(-5046735413108034748L, signalKey);
        nameUrl = (String) m.invoke(localRef, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String emailUrl;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(emailKey);
        Method m = CodeWithMeReflection.findMethod(-5035793374850295009L, signalKey);
        emailUrl = (String) m.invoke(localRef, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return new JBAccountInfoService.JBAData(id, avatarUrl, nameUrl, emailUrl);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  public static JBAccountInfoService.LicenseListResult.LicenseList loadLicenseList(@NotNull RemoteSession session, int seedA, short seedB, char seedC) {
    try {
      long token = ((long) seedA << 32) | (((long) seedB << 48) >>> 32) | (((long) seedC << 48) >>> 48);

      List<LicensedAsset> assets;
      try {
        Object[] args = CodeWithMeReflection.emptyArgs();
        Method m = CodeWithMeReflection.findMethod(-5219072730106852448L, token);
        assets = (List<LicensedAsset>) m.invoke(session, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      List<JBAccountInfoService.JbaLicense> licenses = ContainerUtil.map(assets, licensedAsset -> convertLicense(licensedAsset));

      return new JBAccountInfoService.LicenseListResult.LicenseList(licenses);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  public static JBAccountInfoService.JbaLicense createJbaLicense(@NotNull int seedD, short seedE, @NotNull LicensedAsset asset, char seedF) {
    try {
      long signature = ((long) seedD << 32) | (((long) seedE << 48) >>> 32) | (((long) seedF << 48) >>> 48);

      long nameKey = signature ^ 0x47b6089c49c5L;
      long aliasKey = signature ^ 0x271c5a2e0594L;
      long kindKey = signature ^ 0x52eff3628fd9L;
      long typeKey = signature ^ 0x7628f74320e6L;
      long packKey = signature ^ 0x2aab2af7fda8L;
      int packB1 = (int) (packKey >>> 32);
      int packB2 = (int) (packKey << 32 >>> 48);
      int packB3 = (int) (packKey << 48 >>> 48);
      long nameCtxKey = signature ^ 0x2cb67a5ba5e3L;
      long expiryKey = signature ^ 0xc6f2d8abdf9L;
      int expiryB1 = (int) (expiryKey >>> 32);
      int expiryB2 = (int) (expiryKey << 32 >>> 48);
      int expiryB3 = (int) (expiryKey << 48 >>> 48);

      String licenseName;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(nameKey);
        Method m = CodeWithMeReflection.findMethod(8348703281543994258L, signature);
        licenseName = (String) m.invoke(asset, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String productCode;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(aliasKey);
        Method m = CodeWithMeReflection.findMethod(8336131497095480525L, signature);
        productCode = (String) m.invoke(asset, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      JBAccountInfoService.LicenseKind kind;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(asset, kindKey);
        Method m = CodeWithMeReflection.findMethod(8188370112007582613L, signature);
        kind = (JBAccountInfoService.LicenseKind) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      JBAccountInfoService.LicenseeType licensedTo;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(asset, typeKey);
        Method m = CodeWithMeReflection.findMethod(8188298415595287881L, signature);
        licensedTo = (JBAccountInfoService.LicenseeType) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      JBAccountInfoService.LicensePack metaData;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(asset, packB1, (short) packB2, (char) packB3);
        Method m = CodeWithMeReflection.findMethod(8188511641582874100L, signature);
        metaData = (JBAccountInfoService.LicensePack) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String licenseeNameText;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(nameCtxKey);
        Method m = CodeWithMeReflection.findMethod(8300850051404345418L, signature);
        licenseeNameText = (String) m.invoke(asset, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Date computedExpiry;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(expiryB1, (short) expiryB2, (char) expiryB3);
        Method m = CodeWithMeReflection.findMethod(8300707128797684258L, signature);
        computedExpiry = (Date) m.invoke(asset, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Instant expiry = (getStrings() == null || computedExpiry != null) ? computedExpiry.toInstant() : Instant.MAX;

      JBAccountInfoService.JbaLicense result = new JBAccountInfoService.JbaLicense(licenseName, productCode, kind, licensedTo, metaData, licenseeNameText, expiry);

      if (seedD >= 0 && getStrings() == null) {
        AppContext.setFlags(new int[5]);
      }

      return result;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  private static JBAccountInfoService.LicensePack resolveLicensePack(@NotNull LicensedAsset asset, int seedG, short seedH, char seedI) {
    try {
      long token = ((long) seedG << 32) | (((long) seedH << 48) >>> 32) | (((long) seedI << 48) >>> 48);
      long allProductsKey = token ^ 0x335a6fcea212L;
      long dotUltimateKey = token ^ 0x4a77b95c4ba3L;
      long studentKey = token ^ 0x6362a25fbc2cL;
      int studentKey1 = (int) (studentKey >>> 32);
      int studentKey2 = (int) (studentKey << 32 >>> 48);
      int studentKey3 = (int) (studentKey << 48 >>> 48);

      boolean flag;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(allProductsKey);
        Method m = CodeWithMeReflection.findMethod(-8355364736359236589L, token);
        flag = (Boolean) m.invoke(asset, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (seedI > 0 && getStrings() != null) {
        if (flag) {
          return JBAccountInfoService.LicensePack.ALL_PRODUCTS_PACK;
        }
        try {
          Object[] args = CodeWithMeReflection.buildArgs(dotUltimateKey);
          Method m = CodeWithMeReflection.findMethod(-8355401352247837727L, token);
          flag = (Boolean) m.invoke(asset, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (getStrings() != null) {
        if (flag) {
          return JBAccountInfoService.LicensePack.DOTULTIMATE;
        }
        try {
          Object[] args = CodeWithMeReflection.buildArgs(studentKey1, (short) studentKey2, (char) studentKey3);
          Method m = CodeWithMeReflection.findMethod(-8355230013760952997L, token);
          flag = (Boolean) m.invoke(asset, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (flag && (seedH <= 0 || getStrings() != null)) {
        return JBAccountInfoService.LicensePack.STUDENT;
      }
      return JBAccountInfoService.LicensePack.NONE;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  private static JBAccountInfoService.LicenseeType resolveLicenseeType(@NotNull LicensedAsset asset, long token) {
    try {
      long companyKey = token ^ 0x3dbb623312aeL;
      long individualKey = token ^ 0xd46934fd53aL;
      long secondIndividualKey = token ^ 0x36728237ad66L;
      long studentKey = token ^ 0x7ae06334ee26L;
      long classroomKey = token ^ 0x755ecfce0fb3L;

      boolean flag;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(companyKey);
        Method m = CodeWithMeReflection.findMethod(5855331709755318260L, token);
        flag = (Boolean) m.invoke(asset, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (token > 0L && getStrings() != null) {
        if (flag) {
          return JBAccountInfoService.LicenseeType.COMPANY;
        }
        try {
          Object[] args = CodeWithMeReflection.buildArgs(individualKey);
          Method m = CodeWithMeReflection.findMethod(5855440211040845084L, token);
          flag = (Boolean) m.invoke(asset, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (token >= 0L && getStrings() != null) {
        if (flag) {
          return JBAccountInfoService.LicenseeType.INDIVIDUAL;
        }
        try {
          Object[] args = CodeWithMeReflection.buildArgs(secondIndividualKey);
          Method m = CodeWithMeReflection.findMethod(5855474856140402051L, token);
          flag = (Boolean) m.invoke(asset, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (token > 0L) {
          if (flag) {
            return JBAccountInfoService.LicenseeType.INDIVIDUAL;
          }
          try {
            Object[] args = CodeWithMeReflection.buildArgs(studentKey);
            Method m = CodeWithMeReflection.findMethod(5855534718237949364L, token);
            flag = (Boolean) m.invoke(asset, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      if (getStrings() != null) {
        if (flag) {
          return JBAccountInfoService.LicenseeType.STUDENT;
        }
        try {
          Object[] args = CodeWithMeReflection.buildArgs(classroomKey);
          Method m = CodeWithMeReflection.findMethod(5855650240335771659L, token);
          flag = (Boolean) m.invoke(asset, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (flag && (token < 0L || getStrings() != null)) {
        return JBAccountInfoService.LicenseeType.CLASSROOM;
      }
      return JBAccountInfoService.LicenseeType.UNKNOWN;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  private static JBAccountInfoService.LicenseKind resolveLicenseKind(@NotNull LicensedAsset asset, long token) {
    try {
      long apiToken = token ^ 0x4d90485e27abL;
      long innerToken = token ^ 0x7c0b087fc3f3L;

      String typeDescription;
      if (getStrings() == null || asset instanceof LicenseApi) {
        LicenseApi api = (LicenseApi) asset;

        Object marker;
        try {
          Object[] args = CodeWithMeReflection.buildArgs(apiToken);
          Method m = CodeWithMeReflection.findMethod(-222683643298170760L, token);
          marker = m.invoke(api, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object value;
        try {
          Object[] args = CodeWithMeReflection.buildArgs(new MarkerExtractor(), innerToken);
          Method m = CodeWithMeReflection.findMethod(-222046236211900174L, token);
          value = m.invoke(marker, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        typeDescription = String.valueOf(value);
      } else {
        typeDescription = "";
      }

      boolean prefixMatched = typeDescription.startsWith(decodeString(24903300 - (char) -9052, -24903300 - -(char) -6818, (int) token));
      if (token >= 0L && getStrings() != null) {
        if (prefixMatched) {
          return JBAccountInfoService.LicenseKind.TRIAL;
        }
        prefixMatched = typeDescription.startsWith(decodeString(24903300 - (char) -9053, -24903300 - -(char) -24657, (int) token));
      }

      if (prefixMatched) {
        return JBAccountInfoService.LicenseKind.FREE;
      }
      return JBAccountInfoService.LicenseKind.STANDARD;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  public static JBAccountInfoService.JbaServiceConfiguration loadServiceConfiguration(int seedL, short seedM, char seedN) throws IOException {
    try {
      long key = ((long) seedL << 32) | (((long) seedM << 48) >>> 32) | (((long) seedN << 48) >>> 48);
      long keySiteId = key ^ 0x258fdb1c82b0L;
      long keyApiClientId = key ^ 0x380e51a7b41fL;
      long keyApiClientSecret = key ^ 0x6bc09fa9bcd0L;
      long keyAuthService = key ^ 0x73abeb190ef2L;
      long keyGetClients = key ^ 0x7acdf4e9376cL;
      int keyGetClients1 = (int) (keyGetClients >>> 32);
      int keyGetClients2 = (int) (keyGetClients << 32 >>> 48);
      int keyGetClients3 = (int) (keyGetClients << 48 >>> 48);

      String siteId;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(keySiteId);
        Method m = CodeWithMeReflection.findMethod(-8719414891220756324L, key);
        siteId = (String) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String apiClientId;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(keyApiClientId);
        Method m = CodeWithMeReflection.findMethod(-8863195882339452259L, key);
        apiClientId = (String) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String apiClientSecret;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(keyApiClientSecret);
        Method m = CodeWithMeReflection.findMethod(-8754103246852095284L, key);
        apiClientSecret = (String) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object authService;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(keyAuthService);
        Method m = CodeWithMeReflection.findMethod(-8771193890362147378L, key);
        authService = m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      List<OAuthConfig> configs;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(keyGetClients1, (short) keyGetClients2, (char) keyGetClients3);
        Method m = CodeWithMeReflection.findMethod(-8777327025741278738L, key);
        configs = (List<OAuthConfig>) m.invoke(authService, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      List<JBAccountInfoService.JbaOAuthProvider> providers =
        ContainerUtil.map(configs, oAuthConfig -> createOAuthProvider(oAuthConfig));

      return new JBAccountInfoService.JbaServiceConfiguration(siteId, apiClientId, apiClientSecret, providers);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  private static JBAccountInfoService.JbaOAuthProvider createOAuthProvider(@NotNull OAuthConfig config) {
    try {
      long providerSeed = 40969105829109L;
      long providerA = providerSeed ^ 0x464f91f91857L;
      int blockA1 = (int) (providerA >>> 32);
      int blockA2 = (int) (providerA << 32 >>> 48);
      int blockA3 = (int) (providerA << 48 >>> 48);
      long authorizationKey = providerSeed ^ 0x1c4514829d7dL;
      long tokenKey = providerSeed ^ 0x704857897796L;
      long typeKey = providerSeed ^ 0x180da7a61f70L;

      String providerUrl;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(blockA1, (short) blockA2, (char) blockA3);
        Method m = CodeWithMeReflection.findMethod(-1316304926502780337L, providerSeed);
        providerUrl = (String) m.invoke(config, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String authorizationUrl;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(authorizationKey);
        Method m = CodeWithMeReflection.findMethod(-1282524710352338261L, providerSeed);
        authorizationUrl = (String) m.invoke(config, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String tokenUrl;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(tokenKey);
        Method m = CodeWithMeReflection.findMethod(-1282940424624235878L, providerSeed);
        tokenUrl = (String) m.invoke(config, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String typeFromApi;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(typeKey);
        Method m = CodeWithMeReflection.findMethod(-1282406772245422463L, providerSeed);
        typeFromApi = (String) m.invoke(config, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return new JBAccountInfoService.JbaOAuthProvider(providerUrl, authorizationUrl, tokenUrl, typeFromApi);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Nullable
  private static String lookupString(long key) {
    try {
      long localKey = key ^ 0x533327413adcL;
      int localBlock1 = (int) (localKey >>> 32);
      int localBlock2 = (int) (localKey << 32 >>> 48);
      int localBlock3 = (int) (localKey << 48 >>> 48);
      try {
        Object[] args = CodeWithMeReflection.buildArgs(localBlock1, (short) localBlock2, (char) localBlock3);
        Method m = CodeWithMeReflection.findMethod(4203431263887836839L, key);
        try {
          return (String) m.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (IOException ignored) {
        return null;
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void notifyAuthStateChanged(@Nullable long key, @Nullable JBAccountInfoService.JBAData data) {
    String[] markers = getStrings();
    Application app = ApplicationManager.getApplication();
    Object listener = app;
    if (markers != null) {
      if (app == null) {
        return;
      }
      listener = app.getMessageBus().syncPublisher(JBAccountInfoService.AuthStateListener.TOPIC);
    }
    ((JBAccountInfoService.AuthStateListener) listener).authStateChanged(data);
  }

  @NotNull
  public static AppContext requireInstance(int seedA, short seedB, char seedC) {
    try {
      long letMeToken = ((long) seedA << 32) | (((long) seedB << 48) >>> 32) | (((long) seedC << 48) >>> 48);
      long key1 = letMeToken ^ 0x1a54166b2220L;
      long key2 = letMeToken ^ 0x5e6ac16515d6L;

      boolean letMe;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(key1);
        Method m = CodeWithMeReflection.findMethod(8772196427741988124L, letMeToken);
        letMe = (Boolean) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (!letMe) {
        throw new IllegalStateException(decodeString(-860474550 - -29838, -860474550 - -31005, (int) letMeToken));
      }

      AppContext instance;
      try {
        Object[] args = CodeWithMeReflection.buildArgs(key2);
        Method m = CodeWithMeReflection.findMethod(8852321001516693486L, letMeToken);
        instance = (AppContext) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return instance;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void validateName(@NotNull String name, long key) {
    char[] chars = name.toCharArray();
    int length = chars.length;
    int i = 0;
    while (i < length) {
      char c = chars[i];
      if (key > 0L && getStrings() != null) {
        if (c != '_' && !Character.isLetterOrDigit(c)) {
          throw new IllegalArgumentException(decodeString(-531488850 - 19545, 531488850 + 26309, (int) key) + name);
        }
        i++;
      }
      if (getStrings() == null) {
        break;
      }
    }
  }

  private static JBAccountInfoService.JbaLicense convertLicense(LicensedAsset licensedAsset) {
    try {
      long convertToken = 87985933693766L;
      long innerToken = convertToken ^ 0xc65dfb4c116L;
      int b1 = (int) (innerToken >>> 32);
      int b2 = (int) (innerToken << 32 >>> 48);
      int b3 = (int) (innerToken << 48 >>> 48);
      Object[] args = CodeWithMeReflection.buildArgs(b1, (short) b2, licensedAsset, (char) b3);
      Method m = CodeWithMeReflection.findMethod(-5714077225535961042L, convertToken);
      try {
        return (JBAccountInfoService.JbaLicense) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Unpacks the encoded string table: segments of the first source use key 9, of the second key 6.
  static {
    String[] mainParts = new String[23];
    int index = 0;

    String[] markers = new String[2];
    String source = "";
    int sourceLength = "".length();
    char segmentLength = '\u0006';
    setStrings(markers);

    int position = -1;
    int key = 9;
    boolean secondSource = false;
    while (true) {
      position++;
      char[] array = source.substring(position, position + segmentLength).toCharArray();
      int curr = 0;
      do {
        int mask;
        switch (curr % 7) {
          case 0:
            mask = 104;
            break;
          case 1:
            mask = 114;
            break;
          case 2:
            mask = 117;
            break;
          case 3:
            mask = 112;
            break;
          case 4:
            mask = 95;
            break;
          case 5:
            mask = 88;
            break;
          default:
            mask = 13;
        }
        array[curr] = (char) (array[curr] ^ (key ^ mask));
        curr++;
      } while (curr < array.length);

      mainParts[index++] = new String(array).intern();

      if ((position += segmentLength) < sourceLength) {
        segmentLength = source.charAt(position);
        continue;
      }
      if (secondSource) {
        break;
      }
      source = "";
      sourceLength = "".length();
      segmentLength = '\u001e';
      position = -1;
      key = 6;
      secondSource = true;
    }

    encodedStrings = mainParts;
    cachedStrings = new String[23];
  }

  public static void setStrings(String[] values) {
    strings = values;
  }

  public static String[] getStrings() {
    return strings;
  }

  private static String[] strings;

  private static String decodeString(int code, int seed, int xorKey) {
    int idx = (code ^ xorKey ^ 0xffffdc69) & 0xffff;
    if (cachedStrings[idx] == null) {
      char[] enc = encodedStrings[idx].toCharArray();

      int seed1;
      switch (enc[0] & 255) {
        case 0:
          seed1 = 182;
          break;
        case 1:
          seed1 = 58;
          break;
        case 2:
          seed1 = 105;
          break;
        case 3:
          seed1 = 96;
          break;
        case 4:
          seed1 = 230;
          break;
        case 5:
          seed1 = 185;
          break;
        case 6:
          seed1 = 39;
          break;
        case 7:
          seed1 = 7;
          break;
        case 8:
          seed1 = 63;
          break;
        case 9:
          seed1 = 215;
          break;
        case 10:
          seed1 = 116;
          break;
        case 11:
          seed1 = 130;
          break;
        case 12:
          seed1 = 148;
          break;
        case 13:
          seed1 = 137;
          break;
        case 14:
          seed1 = 100;
          break;
        case 15:
          seed1 = 60;
          break;
        case 16:
          seed1 = 152;
          break;
        case 17:
          seed1 = 238;
          break;
        case 18:
          seed1 = 55;
          break;
        case 19:
          seed1 = 12;
          break;
        case 20:
          seed1 = 202;
          break;
        case 21:
          seed1 = 172;
          break;
        case 22:
          seed1 = 117;
          break;
        case 23:
          seed1 = 43;
          break;
        case 24:
          seed1 = 0;
          break;
        case 25:
          seed1 = 153;
          break;
        case 26:
          seed1 = 107;
          break;
        case 27:
          seed1 = 110;
          break;
        case 28:
          seed1 = 236;
          break;
        case 29:
          seed1 = 109;
          break;
        case 30:
          seed1 = 237;
          break;
        case 31:
          seed1 = 94;
          break;
        case 32:
          seed1 = 32;
          break;
        case 33:
          seed1 = 121;
          break;
        case 34:
          seed1 = 246;
          break;
        case 35:
          seed1 = 179;
          break;
        case 36:
          seed1 = 19;
          break;
        case 37:
          seed1 = 207;
          break;
        case 38:
          seed1 = 14;
          break;
        case 39:
          seed1 = 211;
          break;
        case 40:
          seed1 = 111;
          break;
        case 41:
          seed1 = 164;
          break;
        case 42:
          seed1 = 156;
          break;
        case 43:
          seed1 = 44;
          break;
        case 44:
          seed1 = 56;
          break;
        case 45:
          seed1 = 125;
          break;
        case 46:
          seed1 = 239;
          break;
        case 47:
          seed1 = 168;
          break;
        case 48:
          seed1 = 70;
          break;
        case 49:
          seed1 = 21;
          break;
        case 50:
          seed1 = 50;
          break;
        case 51:
          seed1 = 104;
          break;
        case 52:
          seed1 = 171;
          break;
        case 53:
          seed1 = 221;
          break;
        case 54:
          seed1 = 85;
          break;
        case 55:
          seed1 = 234;
          break;
        case 56:
          seed1 = 208;
          break;
        case 57:
          seed1 = 177;
          break;
        case 58:
          seed1 = 178;
          break;
        case 59:
          seed1 = 154;
          break;
        case 60:
          seed1 = 204;
          break;
        case 61:
          seed1 = 220;
          break;
        case 62:
          seed1 = 123;
          break;
        case 63:
          seed1 = 22;
          break;
        case 64:
          seed1 = 128;
          break;
        case 65:
          seed1 = 216;
          break;
        case 66:
          seed1 = 2;
          break;
        case 67:
          seed1 = 145;
          break;
        case 68:
          seed1 = 209;
          break;
        case 69:
          seed1 = 26;
          break;
        case 70:
          seed1 = 68;
          break;
        case 71:
          seed1 = 175;
          break;
        case 72:
          seed1 = 166;
          break;
        case 73:
          seed1 = 197;
          break;
        case 74:
          seed1 = 46;
          break;
        case 75:
          seed1 = 129;
          break;
        case 76:
          seed1 = 136;
          break;
        case 77:
          seed1 = 144;
          break;
        case 78:
          seed1 = 174;
          break;
        case 79:
          seed1 = 203;
          break;
        case 80:
          seed1 = 142;
          break;
        case 81:
          seed1 = 66;
          break;
        case 82:
          seed1 = 97;
          break;
        case 83:
          seed1 = 140;
          break;
        case 84:
          seed1 = 214;
          break;
        case 85:
          seed1 = 187;
          break;
        case 86:
          seed1 = 143;
          break;
        case 87:
          seed1 = 41;
          break;
        case 88:
          seed1 = 93;
          break;
        case 89:
          seed1 = 5;
          break;
        case 90:
          seed1 = 76;
          break;
        case 91:
          seed1 = 180;
          break;
        case 92:
          seed1 = 254;
          break;
        case 93:
          seed1 = 139;
          break;
        case 94:
          seed1 = 118;
          break;
        case 95:
          seed1 = 231;
          break;
        case 96:
          seed1 = 37;
          break;
        case 97:
          seed1 = 212;
          break;
        case 98:
          seed1 = 77;
          break;
        case 99:
          seed1 = 213;
          break;
        case 100:
          seed1 = 161;
          break;
        case 101:
          seed1 = 200;
          break;
        case 102:
          seed1 = 102;
          break;
        case 103:
          seed1 = 131;
          break;
        case 104:
          seed1 = 167;
          break;
        case 105:
          seed1 = 78;
          break;
        case 106:
          seed1 = 150;
          break;
        case 107:
          seed1 = 115;
          break;
        case 108:
          seed1 = 114;
          break;
        case 109:
          seed1 = 1;
          break;
        case 110:
          seed1 = 29;
          break;
        case 111:
          seed1 = 59;
          break;
        case 112:
          seed1 = 223;
          break;
        case 113:
          seed1 = 40;
          break;
        case 114:
          seed1 = 181;
          break;
        case 115:
          seed1 = 75;
          break;
        case 116:
          seed1 = 101;
          break;
        case 117:
          seed1 = 15;
          break;
        case 118:
          seed1 = 3;
          break;
        case 119:
          seed1 = 24;
          break;
        case 120:
          seed1 = 186;
          break;
        case 121:
          seed1 = 253;
          break;
        case 122:
          seed1 = 198;
          break;
        case 123:
          seed1 = 189;
          break;
        case 124:
          seed1 = 42;
          break;
        case 125:
          seed1 = 252;
          break;
        case 126:
          seed1 = 170;
          break;
        case 127:
          seed1 = 243;
          break;
        case 128:
          seed1 = 30;
          break;
        case 129:
          seed1 = 25;
          break;
        case 130:
          seed1 = 195;
          break;
        case 131:
          seed1 = 99;
          break;
        case 132:
          seed1 = 31;
          break;
        case 133:
          seed1 = 146;
          break;
        case 134:
          seed1 = 82;
          break;
        case 135:
          seed1 = 193;
          break;
        case 136:
          seed1 = 95;
          break;
        case 137:
          seed1 = 251;
          break;
        case 138:
          seed1 = 120;
          break;
        case 139:
          seed1 = 38;
          break;
        case 140:
          seed1 = 241;
          break;
        case 141:
          seed1 = 91;
          break;
        case 142:
          seed1 = 69;
          break;
        case 143:
          seed1 = 79;
          break;
        case 144:
          seed1 = 173;
          break;
        case 145:
          seed1 = 191;
          break;
        case 146:
          seed1 = 249;
          break;
        case 147:
          seed1 = 86;
          break;
        case 148:
          seed1 = 87;
          break;
        case 149:
          seed1 = 16;
          break;
        case 150:
          seed1 = 73;
          break;
        case 151:
          seed1 = 35;
          break;
        case 152:
          seed1 = 165;
          break;
        case 153:
          seed1 = 245;
          break;
        case 154:
          seed1 = 67;
          break;
        case 155:
          seed1 = 28;
          break;
        case 156:
          seed1 = 194;
          break;
        case 157:
          seed1 = 84;
          break;
        case 158:
          seed1 = 89;
          break;
        case 159:
          seed1 = 169;
          break;
        case 160:
          seed1 = 74;
          break;
        case 161:
          seed1 = 225;
          break;
        case 162:
          seed1 = 228;
          break;
        case 163:
          seed1 = 190;
          break;
        case 164:
          seed1 = 112;
          break;
        case 165:
          seed1 = 210;
          break;
        case 166:
          seed1 = 51;
          break;
        case 167:
          seed1 = 92;
          break;
        case 168:
          seed1 = 10;
          break;
        case 169:
          seed1 = 134;
          break;
        case 170:
          seed1 = 199;
          break;
        case 171:
          seed1 = 244;
          break;
        case 172:
          seed1 = 6;
          break;
        case 173:
          seed1 = 247;
          break;
        case 174:
          seed1 = 72;
          break;
        case 175:
          seed1 = 18;
          break;
        case 176:
          seed1 = 255;
          break;
        case 177:
          seed1 = 11;
          break;
        case 178:
          seed1 = 113;
          break;
        case 179:
          seed1 = 226;
          break;
        case 180:
          seed1 = 17;
          break;
        case 181:
          seed1 = 227;
          break;
        case 182:
          seed1 = 135;
          break;
        case 183:
          seed1 = 224;
          break;
        case 184:
          seed1 = 90;
          break;
        case 185:
          seed1 = 71;
          break;
        case 186:
          seed1 = 23;
          break;
        case 187:
          seed1 = 242;
          break;
        case 188:
          seed1 = 217;
          break;
        case 189:
          seed1 = 141;
          break;
        case 190:
          seed1 = 138;
          break;
        case 191:
          seed1 = 205;
          break;
        case 192:
          seed1 = 122;
          break;
        case 193:
          seed1 = 34;
          break;
        case 194:
          seed1 = 103;
          break;
        case 195:
          seed1 = 83;
          break;
        case 196:
          seed1 = 196;
          break;
        case 197:
          seed1 = 155;
          break;
        case 198:
          seed1 = 27;
          break;
        case 199:
          seed1 = 149;
          break;
        case 200:
          seed1 = 47;
          break;
        case 201:
          seed1 = 201;
          break;
        case 202:
          seed1 = 98;
          break;
        case 203:
          seed1 = 163;
          break;
        case 204:
          seed1 = 53;
          break;
        case 205:
          seed1 = 36;
          break;
        case 206:
          seed1 = 119;
          break;
        case 207:
          seed1 = 250;
          break;
        case 208:
          seed1 = 219;
          break;
        case 209:
          seed1 = 126;
          break;
        case 210:
          seed1 = 81;
          break;
        case 211:
          seed1 = 248;
          break;
        case 212:
          seed1 = 162;
          break;
        case 213:
          seed1 = 9;
          break;
        case 214:
          seed1 = 157;
          break;
        case 215:
          seed1 = 151;
          break;
        case 216:
          seed1 = 49;
          break;
        case 217:
          seed1 = 229;
          break;
        case 218:
          seed1 = 124;
          break;
        case 219:
          seed1 = 57;
          break;
        case 220:
          seed1 = 61;
          break;
        case 221:
          seed1 = 158;
          break;
        case 222:
          seed1 = 240;
          break;
        case 223:
          seed1 = 33;
          break;
        case 224:
          seed1 = 183;
          break;
        case 225:
          seed1 = 147;
          break;
        case 226:
          seed1 = 45;
          break;
        case 227:
          seed1 = 65;
          break;
        case 228:
          seed1 = 232;
          break;
        case 229:
          seed1 = 20;
          break;
        case 230:
          seed1 = 206;
          break;
        case 231:
          seed1 = 184;
          break;
        case 232:
          seed1 = 235;
          break;
        case 233:
          seed1 = 4;
          break;
        case 234:
          seed1 = 188;
          break;
        case 235:
          seed1 = 218;
          break;
        case 236:
          seed1 = 64;
          break;
        case 237:
          seed1 = 106;
          break;
        case 238:
          seed1 = 132;
          break;
        case 239:
          seed1 = 48;
          break;
        case 240:
          seed1 = 133;
          break;
        case 241:
          seed1 = 222;
          break;
        case 242:
          seed1 = 176;
          break;
        case 243:
          seed1 = 159;
          break;
        case 244:
          seed1 = 8;
          break;
        case 245:
          seed1 = 52;
          break;
        case 246:
          seed1 = 108;
          break;
        case 247:
          seed1 = 88;
          break;
        case 248:
          seed1 = 54;
          break;
        case 249:
          seed1 = 192;
          break;
        case 250:
          seed1 = 62;
          break;
        case 251:
          seed1 = 80;
          break;
        case 252:
          seed1 = 160;
          break;
        case 253:
          seed1 = 13;
          break;
        case 254:
          seed1 = 127;
          break;
        default:
          seed1 = 233;
      }

      int seed_ = seed1;
      // the two rolling keys start from seed ^ xorKey
      int x = (seed ^ xorKey);
      int low = (x & 0xff) - seed_;
      if (low < 0) low += 256;
      int high = ((x & 0xffff) >>> 8) - seed_;
      if (high < 0) high += 256;

      for (int i = 0; i < enc.length; i++) {
        if (i % 2 == 0) {
          enc[i] = (char) (enc[i] ^ low);
          low = (low >>> 3 | low << 5) ^ enc[i];
          low &= 0xff;
        } else {
          enc[i] = (char) (enc[i] ^ high);
          high = (high >>> 3 | high << 5) ^ enc[i];
          high &= 0xff;
        }
      }

      cachedStrings[idx] = new String(enc).intern();
    }

    return cachedStrings[idx];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
