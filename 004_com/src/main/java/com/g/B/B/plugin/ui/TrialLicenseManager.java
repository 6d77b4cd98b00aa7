package com.g.B.B.plugin.ui;

import com.app.plugin.core.AuthService;
import com.app.plugin.core.Bundle;
import com.app.plugin.core.LicenseEntry;
import com.app.plugin.core.LicenseFields;
import com.app.plugin.core.LicenseFormatException;
import com.app.plugin.core.auth.AuthState;
import com.app.task.ui.ConsentPresenter;
import com.app.task.ui.FeedbackPresenter;
import com.auth.session.BuildChannel;
import com.auth.session.LicenseAsset;
import com.auth.session.LicenseBuilder;
import com.app.plugin.core.license.LicenseData;
import com.app.plugin.core.license.LicenseKey;
import com.app.plugin.core.license.LicenseType;
import com.auth.session.ReflectCache;
import com.app.plugin.core.stats.DialogId;
import com.app.plugin.core.stats.ErrorKind;
import com.app.plugin.core.stats.EventLogger;
import com.app.plugin.core.stats.EventType;
import com.app.shared.license.LicenseValue;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrialLicenseManager {
  private static final Logger logger;
  private final List<Consumer<String>> listeners = new ArrayList<>();
  private final @NotNull LicenseContext licenseSource;
  private final @NotNull FeedbackPresenter licenseInfo;
  final @NotNull EventLogger eventLogger;
  final @NotNull Runnable onTrialStarted;
  @Nullable Account account;


  public TrialLicenseManager(
      @NotNull LicenseContext licenseSource,
      @NotNull EventLogger eventLogger,
      @NotNull Runnable onTrialStarted) {
    this.licenseSource = licenseSource;
    licenseInfo = new ConsentPresenter(licenseSource.getConfig(), BuildChannel.OTHER);
    this.onTrialStarted = onTrialStarted;
    this.eventLogger = eventLogger;
  }

  @Nullable
  public Account getAccount() {
    return account;
  }

  public @NlsSafe @NotNull String getApplicationName() {
    String fullApplicationName = ApplicationInfoImpl.getShadowInstance().getFullApplicationName();
    return fullApplicationName;
  }

  @NotNull
  public String getVersionName() {
    String versionName = ApplicationInfoImpl.getShadowInstance().getVersionName();
    return versionName;
  }

  public List buildActions(long xformKey) {
    try {
      long key = xformKey ^ 0xdb28c64892dL;
      int keyHigh = (int) (key >>> 48);
      int keyMid = (int) (key << 16 >>> 48);
      int keyLow = (int) (key << 32 >>> 32);
      AuthService[] guards = ExecutionGuard.getGuards();
      AbstractAction trialAction = new TrialAction(this,
          Bundle.message(decodeString(734909490 + (char) -20746, 734909490 + (char) -2070, (int) xformKey)));
      SettingsAction action = new SettingsAction(this,
          Bundle.message(decodeString(734909490 + (char) -20745, -735040560 - -(char) -2460, (int) xformKey)));
      AbstractAction abstractAction = new ProxyAction(this,
          Bundle.message(decodeString(734909490 + (char) -20744, 734909490 + (char) -21467, (int) xformKey), getVersionName()));
      LicenseFields fields = licenseSource.getFields();
      // With guards present no action is marked as default
      if (guards == null) {
        if (fields != null && QueryDialogs.matchesLicenseType((char) keyHigh, (short) keyMid, keyLow, fields)) {
          abstractAction.putValue(decodeString(734909490 + (char) -20743, -734909490 + -(char) -10192, (int) xformKey), Boolean.valueOf(true));
          Object[] args = ReflectCache.packArgs(new Action[] {abstractAction, trialAction, action});
          Method method = ReflectCache.findMethod(7641613331187223186L, xformKey);
          try {
            return (List) method.invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        trialAction.putValue(decodeString(734909490 + (char) -20742, -734909490 + -(char) -5709, (int) xformKey), Boolean.valueOf(true));
      }
      Object[] args = ReflectCache.packArgs(new Action[] {trialAction, action});
      Method method = ReflectCache.findMethod(7641613331187223186L, xformKey);
      try {
        return (List) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public void openPurchaseLink(long xformKey) {
    eventLogger.logEvent(EventType.StartTrialDialogLink, xformKey ^ 0x6111cd50d6c2L);
    BrowserUtil.browse(AuthService.getInstance().urls().getUrl(licenseSource.getFields(), false));
  }

  public void activateTrial(long xformKey, Runnable beforeLicenseFetch, Runnable afterLicenseFetch) {
    long trialKey = xformKey ^ 0x64d6bbe44072L;
    long backgroundKey = xformKey ^ 0x6a15d53c4a93L;
    eventLogger.logTrialStart(trialKey);
    beforeLicenseFetch.run();
    runInBackground(
        () -> requestTrialLicense(0x23800effa084L ^ 0x2cc789cf96feL),
        (Consumer<TrialResult>) result -> {
          long key = 139747403673596L;
          long errorKey = key ^ 0x18226539c478L;
          long urlKey = key ^ 0x148be15014caL;
          int urlHigh = (int) (urlKey >>> 48);
          int urlMid = (int) (urlKey << 16 >>> 48);
          int urlLow = (int) (urlKey << 32 >>> 32);
          AuthService[] guards = ExecutionGuard.getGuards();
          if (guards != null) {
            return;
          }
          if (result.license == null) {
            logger.error(decodeString(-2052818340 - -(char) -13262, -2052818340 - -(char) -16410, (int) key));
            notifyListeners(
                Bundle.message(decodeString(-2052818340 - -(char) -13275, -2052818340 - -(char) -1992, (int) key)),
                ErrorKind.Other, errorKey);
            return;
          }
          try {
            licenseSource.setSource(licenseSource.getFields(), result.asset);
            onTrialStarted.run();
            openAccountUrl((char) urlHigh, (short) urlMid, urlLow);
            licenseSource.setActive(false);
          } catch (Exception e) {
            logger.error(e);
            notifyListeners(e.getMessage(), ErrorKind.Other, errorKey);
          } finally {
            afterLicenseFetch.run();
          }
        },
        (Consumer<Exception>) e -> {
          long errorKey = 0x2165b037c238L ^ 0x465eaf54a9bcL;
          AuthService[] guards = ExecutionGuard.getGuards();
          logger.error(e);
          String reason = e.getMessage();
          boolean notSupported;
          if (guards != null) {
            notSupported = e instanceof LicenseFormatException;
          } else {
            if (e instanceof LicenseFormatException) {
              LicenseFormatException licenseFormatException = (LicenseFormatException) e;
              if (!StringUtil.isEmpty(licenseFormatException.getReason())) {
                reason = licenseFormatException.getReason();
              }
            }
            notSupported = e instanceof TrialNotSupportedException;
          }
          ErrorKind errorKind = notSupported ? ErrorKind.TrialNotSupported : ErrorKind.Other;
          notifyListeners(reason, errorKind, errorKey);
          afterLicenseFetch.run();
        },
        backgroundKey);
  }

  private void openAccountUrl(char keyHigh, short keyMid, int keyLow) {
    long key = ((long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32) ^ 0x3ba38dd4ac70L;
    AuthService[] guards = ExecutionGuard.getGuards();
    AuthService authService = AuthService.getInstance();
    String productVersion = Integer.toString(authService.getProduct().getVersionCode());
    LicenseFields fields = licenseSource.getFields();
    String source = guards == null && fields == null ? null : fields.getKey();
    String token = licenseInfo.getUserInfo().getToken();
    String openUrl = authService.urls().getBuilder()
        .buildUrl(source, productVersion, token, key);
    if (guards == null) {
      if (openUrl == null) {
        return;
      }
    }
    BrowserUtil.browse(openUrl);
  }


  public void editProxySettings(long xformKey, JComponent parent) {
    eventLogger.logDialog(xformKey ^ 0x2e586e710139L, DialogId.StartTrialDialog);
    HttpConfigurable.editConfigurable(parent);
  }

  public void addListener(char keyHigh, short keyMid, Consumer listener, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      List list = this.listeners;
      Object[] args = ReflectCache.packArgs(listener);
      Method method = ReflectCache.findMethod(-6705867830970449562L, key);
      try {
        method.invoke(list, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private TrialResult requestTrialLicense(long xformKey) throws LicenseFormatException {
    try {
      long key = xformKey ^ 0x47d08e82946bL;
      int keyHigh = (int) (key >>> 48);
      int keyMid = (int) (key << 16 >>> 48);
      int keyLow = (int) (key << 32 >>> 32);
      long productKey = xformKey ^ 0x69deab3351f3L;
      AuthService[] guards = ExecutionGuard.getGuards();
      if (guards == null && licenseInfo.getAuthState() == AuthState.LOGGED_IN) {
        LicenseBuilder builder = findTrialLicense((char) keyHigh, (short) keyMid, licenseSource, keyLow);
        if (builder == null) {
          throw new TrialNotSupportedException(Bundle.message(decodeString(2026866480 + 22490, 2026866480 + 9182, (int) xformKey)));
        }
        UserInfo userInfo = licenseInfo.getUserInfo();
        LicenseType licenseType = LicenseType.TRIAL;
        Object[] args = ReflectCache.emptyArgs();
        Method method = ReflectCache.findMethod(3906950552009064109L, xformKey);
        List list;
        try {
          list = (List) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        builder.addLicense(new LicenseData(userInfo, licenseType, list));
        LicenseAsset asset = builder.getAsset();
        return new TrialResult(builder, asset);
      }
      LicenseKey licenseKey = findLicenseProduct(licenseSource, productKey);
      if (guards == null) {
        if (licenseKey == null) {
          throw new TrialNotSupportedException(Bundle.message(decodeString(2026866480 + 22489, -2026866480 - 19439, (int) xformKey)));
        }
        licenseKey.setSource(licenseKey.getSource());
      }
      LicenseValue value = licenseKey.getValue();
      return new TrialResult(licenseKey, value);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void notifyListeners(String reason, ErrorKind errorKind, long key) {
    eventLogger.logError(key ^ 0x7743a4eb8f60L, errorKind);
    listeners.forEach(listener -> {
      try {
        long acceptKey = 76850503926063L;
        Object[] args = ReflectCache.packArgs(reason);
        Method method = ReflectCache.findMethod(-4510481723854442742L, acceptKey);
        try {
          method.invoke(listener, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    });
  }

  private static LicenseBuilder findTrialLicense(char keyHigh, short keyMid, LicenseContext licenseContext, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      Collection collection = licenseContext.getLicenses(licenseContext.getFields());
      Object[] allArgs = ReflectCache.emptyArgs();
      Method allMethod = ReflectCache.findMethod(-6753407024656452310L, key);
      Object all;
      try {
        all = allMethod.invoke(collection, allArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] filterArgs = ReflectCache.packArgs((Predicate<LicenseEntry>) entry -> entry instanceof LicenseBuilder);
      Method filterMethod = ReflectCache.findMethod(-6753184784180837336L, key);
      Object filtered;
      try {
        filtered = filterMethod.invoke(all, filterArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] mapArgs = ReflectCache.packArgs((Function<LicenseEntry, LicenseBuilder>) entry -> (LicenseBuilder) entry);
      Method mapMethod = ReflectCache.findMethod(-6753606836713093503L, key);
      Object mapped;
      try {
        mapped = mapMethod.invoke(filtered, mapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] firstArgs = ReflectCache.emptyArgs();
      Method firstMethod = ReflectCache.findMethod(-6753703828046530027L, key);
      Object first;
      try {
        first = firstMethod.invoke(mapped, firstArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] fallbackArgs = ReflectCache.packArgs(null);
      Method fallbackMethod = ReflectCache.findMethod(-6753284945216562915L, key);
      Object result;
      try {
        result = fallbackMethod.invoke(first, fallbackArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (LicenseBuilder) result;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static LicenseKey findLicenseProduct(LicenseContext licenseContext, long key) {
    try {
      Collection collection = licenseContext.getLicenses(licenseContext.getFields());
      Object[] allArgs = ReflectCache.emptyArgs();
      Method allMethod = ReflectCache.findMethod(7484764987748561074L, key);
      Object all;
      try {
        all = allMethod.invoke(collection, allArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] filterArgs = ReflectCache.packArgs((Predicate<LicenseEntry>) entry -> entry instanceof LicenseKey);
      Method filterMethod = ReflectCache.findMethod(7484965236972569008L, key);
      Object filtered;
      try {
        filtered = filterMethod.invoke(all, filterArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] mapArgs = ReflectCache.packArgs((Function<LicenseEntry, LicenseKey>) entry -> (LicenseKey) entry);
      Method mapMethod = ReflectCache.findMethod(7484543133001237273L, key);
      Object mapped;
      try {
        mapped = mapMethod.invoke(filtered, mapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] firstArgs = ReflectCache.emptyArgs();
      Method firstMethod = ReflectCache.findMethod(7484463785393454989L, key);
      Object first;
      try {
        first = firstMethod.invoke(mapped, firstArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] fallbackArgs = ReflectCache.packArgs(null);
      Method fallbackMethod = ReflectCache.findMethod(7484891395462683781L, key);
      Object result;
      try {
        result = fallbackMethod.invoke(first, fallbackArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (LicenseKey) result;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Runs the callable off the UI thread and hands its result or failure back on the EDT
  private static void runInBackground(Callable callable, Consumer onSuccess, Consumer onError, long key) {
    try {
      Application application = ApplicationManager.getApplication();
      Object[] taskArgs = ReflectCache.packArgs((Runnable) () -> {
        try {
          long callKey = 113647936013208L;
          try {
            Object[] callArgs = ReflectCache.emptyArgs();
            Method callMethod = ReflectCache.findMethod(274659433094870367L, callKey);
            Object result;
            try {
              result = callMethod.invoke(callable, callArgs);
            } catch (InvocationTargetException callFailure) {
              throw callFailure.getTargetException();
            }
            SwingUtilities.invokeLater(() -> {
              try {
                long acceptKey = 92361011856771L;
                Object[] acceptArgs = ReflectCache.packArgs(result);
                Method acceptMethod = ReflectCache.findMethod(-8805771884211541082L, acceptKey);
                try {
                  acceptMethod.invoke(onSuccess, acceptArgs);
                } catch (InvocationTargetException acceptFailure) {
                  throw acceptFailure.getTargetException();
                }
              } catch (Throwable acceptError) {
                throw sneakyThrow(acceptError);
              }
            });
          } catch (Exception e) {
            SwingUtilities.invokeLater(() -> {
              try {
                long errorKey = 97565982094785L;
                Object[] errorArgs = ReflectCache.packArgs(e);
                Method errorMethod = ReflectCache.findMethod(8469460675403127780L, errorKey);
                try {
                  errorMethod.invoke(onError, errorArgs);
                } catch (InvocationTargetException errorFailure) {
                  throw errorFailure.getTargetException();
                }
              } catch (Throwable reportError) {
                throw sneakyThrow(reportError);
              }
            });
          }
        } catch (Throwable taskError) {
          throw sneakyThrow(taskError);
        }
      });
      Method method = ReflectCache.findMethod(7392450695419378237L, key);
      try {
        method.invoke(application, taskArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  private static Exception passThrough(Exception e) {
    return e;
  }

  // Decodes one entry of the string table on first use and caches it
  private static String decodeString(int slotKey, int maskKey, int key) {
    int index = (slotKey ^ key ^ 0xffffe975) & 0xffff;
    String str = decodedStrings[index];
    if (str == null) {
      char[] cs = encodedStrings[index].toCharArray();
      int seed;
      switch (cs[0] & 0xff) {
        case 0:
          seed = 132;
          break;
        case 1:
          seed = 53;
          break;
        case 2:
          seed = 174;
          break;
        case 3:
          seed = 234;
          break;
        case 4:
          seed = 57;
          break;
        case 5:
          seed = 107;
          break;
        case 6:
          seed = 39;
          break;
        case 7:
          seed = 237;
          break;
        case 8:
          seed = 62;
          break;
        case 9:
          seed = 145;
          break;
        case 10:
          seed = 203;
          break;
        case 11:
          seed = 235;
          break;
        case 12:
          seed = 173;
          break;
        case 13:
          seed = 124;
          break;
        case 14:
          seed = 113;
          break;
        case 15:
          seed = 227;
          break;
        case 16:
          seed = 5;
          break;
        case 17:
          seed = 30;
          break;
        case 18:
          seed = 170;
          break;
        case 19:
          seed = 149;
          break;
        case 20:
          seed = 74;
          break;
        case 21:
          seed = 128;
          break;
        case 22:
          seed = 90;
          break;
        case 23:
          seed = 80;
          break;
        case 24:
          seed = 65;
          break;
        case 25:
          seed = 160;
          break;
        case 26:
          seed = 102;
          break;
        case 27:
          seed = 108;
          break;
        case 28:
          seed = 52;
          break;
        case 29:
          seed = 118;
          break;
        case 30:
          seed = 178;
          break;
        case 31:
          seed = 94;
          break;
        case 32:
          seed = 25;
          break;
        case 33:
          seed = 68;
          break;
        case 34:
          seed = 98;
          break;
        case 35:
          seed = 49;
          break;
        case 36:
          seed = 86;
          break;
        case 37:
          seed = 226;
          break;
        case 38:
          seed = 249;
          break;
        case 39:
          seed = 84;
          break;
        case 40:
          seed = 240;
          break;
        case 41:
          seed = 34;
          break;
        case 42:
          seed = 168;
          break;
        case 43:
          seed = 82;
          break;
        case 44:
          seed = 201;
          break;
        case 45:
          seed = 172;
          break;
        case 46:
          seed = 212;
          break;
        case 47:
          seed = 78;
          break;
        case 48:
          seed = 130;
          break;
        case 49:
          seed = 50;
          break;
        case 50:
          seed = 91;
          break;
        case 51:
          seed = 111;
          break;
        case 52:
          seed = 251;
          break;
        case 53:
          seed = 24;
          break;
        case 54:
          seed = 64;
          break;
        case 55:
          seed = 181;
          break;
        case 56:
          seed = 40;
          break;
        case 57:
          seed = 169;
          break;
        case 58:
          seed = 19;
          break;
        case 59:
          seed = 45;
          break;
        case 60:
          seed = 136;
          break;
        case 61:
          seed = 221;
          break;
        case 62:
          seed = 187;
          break;
        case 63:
          seed = 195;
          break;
        case 64:
          seed = 208;
          break;
        case 65:
          seed = 184;
          break;
        case 66:
          seed = 228;
          break;
        case 67:
          seed = 134;
          break;
        case 68:
          seed = 239;
          break;
        case 69:
          seed = 92;
          break;
        case 70:
          seed = 135;
          break;
        case 71:
          seed = 175;
          break;
        case 72:
          seed = 151;
          break;
        case 73:
          seed = 218;
          break;
        case 74:
          seed = 101;
          break;
        case 75:
          seed = 42;
          break;
        case 76:
          seed = 207;
          break;
        case 77:
          seed = 112;
          break;
        case 78:
          seed = 15;
          break;
        case 79:
          seed = 156;
          break;
        case 80:
          seed = 35;
          break;
        case 81:
          seed = 121;
          break;
        case 82:
          seed = 197;
          break;
        case 83:
          seed = 176;
          break;
        case 84:
          seed = 133;
          break;
        case 85:
          seed = 18;
          break;
        case 86:
          seed = 119;
          break;
        case 87:
          seed = 157;
          break;
        case 88:
          seed = 127;
          break;
        case 89:
          seed = 73;
          break;
        case 90:
          seed = 75;
          break;
        case 91:
          seed = 55;
          break;
        case 92:
          seed = 23;
          break;
        case 93:
          seed = 202;
          break;
        case 94:
          seed = 199;
          break;
        case 95:
          seed = 200;
          break;
        case 96:
          seed = 236;
          break;
        case 97:
          seed = 12;
          break;
        case 98:
          seed = 8;
          break;
        case 99:
          seed = 131;
          break;
        case 100:
          seed = 81;
          break;
        case 101:
          seed = 95;
          break;
        case 102:
          seed = 60;
          break;
        case 103:
          seed = 196;
          break;
        case 104:
          seed = 189;
          break;
        case 105:
          seed = 1;
          break;
        case 106:
          seed = 66;
          break;
        case 107:
          seed = 41;
          break;
        case 108:
          seed = 194;
          break;
        case 109:
          seed = 186;
          break;
        case 110:
          seed = 161;
          break;
        case 111:
          seed = 104;
          break;
        case 112:
          seed = 217;
          break;
        case 113:
          seed = 70;
          break;
        case 114:
          seed = 247;
          break;
        case 115:
          seed = 93;
          break;
        case 116:
          seed = 129;
          break;
        case 117:
          seed = 140;
          break;
        case 118:
          seed = 180;
          break;
        case 119:
          seed = 159;
          break;
        case 120:
          seed = 32;
          break;
        case 121:
          seed = 28;
          break;
        case 122:
          seed = 29;
          break;
        case 123:
          seed = 255;
          break;
        case 124:
          seed = 103;
          break;
        case 125:
          seed = 216;
          break;
        case 126:
          seed = 7;
          break;
        case 127:
          seed = 27;
          break;
        case 128:
          seed = 21;
          break;
        case 129:
          seed = 58;
          break;
        case 130:
          seed = 105;
          break;
        case 131:
          seed = 241;
          break;
        case 132:
          seed = 87;
          break;
        case 133:
          seed = 122;
          break;
        case 134:
          seed = 147;
          break;
        case 135:
          seed = 233;
          break;
        case 136:
          seed = 215;
          break;
        case 137:
          seed = 97;
          break;
        case 138:
          seed = 243;
          break;
        case 139:
          seed = 31;
          break;
        case 140:
          seed = 214;
          break;
        case 141:
          seed = 47;
          break;
        case 142:
          seed = 99;
          break;
        case 143:
          seed = 153;
          break;
        case 144:
          seed = 38;
          break;
        case 145:
          seed = 106;
          break;
        case 146:
          seed = 225;
          break;
        case 147:
          seed = 43;
          break;
        case 148:
          seed = 254;
          break;
        case 149:
          seed = 110;
          break;
        case 150:
          seed = 246;
          break;
        case 151:
          seed = 69;
          break;
        case 152:
          seed = 2;
          break;
        case 153:
          seed = 183;
          break;
        case 154:
          seed = 67;
          break;
        case 155:
          seed = 185;
          break;
        case 156:
          seed = 222;
          break;
        case 157:
          seed = 154;
          break;
        case 158:
          seed = 59;
          break;
        case 159:
          seed = 150;
          break;
        case 160:
          seed = 167;
          break;
        case 161:
          seed = 116;
          break;
        case 162:
          seed = 155;
          break;
        case 163:
          seed = 71;
          break;
        case 164:
          seed = 164;
          break;
        case 165:
          seed = 0;
          break;
        case 166:
          seed = 162;
          break;
        case 167:
          seed = 100;
          break;
        case 168:
          seed = 142;
          break;
        case 169:
          seed = 26;
          break;
        case 170:
          seed = 158;
          break;
        case 171:
          seed = 248;
          break;
        case 172:
          seed = 83;
          break;
        case 173:
          seed = 44;
          break;
        case 174:
          seed = 126;
          break;
        case 175:
          seed = 224;
          break;
        case 176:
          seed = 4;
          break;
        case 177:
          seed = 191;
          break;
        case 178:
          seed = 152;
          break;
        case 179:
          seed = 146;
          break;
        case 180:
          seed = 206;
          break;
        case 181:
          seed = 213;
          break;
        case 182:
          seed = 63;
          break;
        case 183:
          seed = 188;
          break;
        case 184:
          seed = 148;
          break;
        case 185:
          seed = 79;
          break;
        case 186:
          seed = 165;
          break;
        case 187:
          seed = 123;
          break;
        case 188:
          seed = 177;
          break;
        case 189:
          seed = 77;
          break;
        case 190:
          seed = 61;
          break;
        case 191:
          seed = 229;
          break;
        case 192:
          seed = 10;
          break;
        case 193:
          seed = 141;
          break;
        case 194:
          seed = 252;
          break;
        case 195:
          seed = 138;
          break;
        case 196:
          seed = 205;
          break;
        case 197:
          seed = 209;
          break;
        case 198:
          seed = 14;
          break;
        case 199:
          seed = 48;
          break;
        case 200:
          seed = 109;
          break;
        case 201:
          seed = 143;
          break;
        case 202:
          seed = 37;
          break;
        case 203:
          seed = 163;
          break;
        case 204:
          seed = 166;
          break;
        case 205:
          seed = 125;
          break;
        case 206:
          seed = 46;
          break;
        case 207:
          seed = 89;
          break;
        case 208:
          seed = 220;
          break;
        case 209:
          seed = 9;
          break;
        case 210:
          seed = 179;
          break;
        case 211:
          seed = 144;
          break;
        case 212:
          seed = 231;
          break;
        case 213:
          seed = 253;
          break;
        case 214:
          seed = 22;
          break;
        case 215:
          seed = 51;
          break;
        case 216:
          seed = 223;
          break;
        case 217:
          seed = 244;
          break;
        case 218:
          seed = 72;
          break;
        case 219:
          seed = 88;
          break;
        case 220:
          seed = 36;
          break;
        case 221:
          seed = 117;
          break;
        case 222:
          seed = 193;
          break;
        case 223:
          seed = 204;
          break;
        case 224:
          seed = 137;
          break;
        case 225:
          seed = 198;
          break;
        case 226:
          seed = 230;
          break;
        case 227:
          seed = 16;
          break;
        case 228:
          seed = 114;
          break;
        case 229:
          seed = 171;
          break;
        case 230:
          seed = 20;
          break;
        case 231:
          seed = 54;
          break;
        case 232:
          seed = 96;
          break;
        case 233:
          seed = 56;
          break;
        case 234:
          seed = 76;
          break;
        case 235:
          seed = 17;
          break;
        case 236:
          seed = 6;
          break;
        case 237:
          seed = 13;
          break;
        case 238:
          seed = 33;
          break;
        case 239:
          seed = 210;
          break;
        case 240:
          seed = 120;
          break;
        case 241:
          seed = 245;
          break;
        case 242:
          seed = 232;
          break;
        case 243:
          seed = 190;
          break;
        case 244:
          seed = 115;
          break;
        case 245:
          seed = 250;
          break;
        case 246:
          seed = 192;
          break;
        case 247:
          seed = 85;
          break;
        case 248:
          seed = 219;
          break;
        case 249:
          seed = 211;
          break;
        case 250:
          seed = 3;
          break;
        case 251:
          seed = 238;
          break;
        case 252:
          seed = 182;
          break;
        case 253:
          seed = 242;
          break;
        case 254:
          seed = 139;
          break;
        default:
          seed = 11;
          break;
      }
      int skew = seed;
      int a = ((maskKey ^ key) & 0xFF) - skew;
      if (a < 0) a += 256;
      int b = ((maskKey ^ key) & 0xFFFF) >>> 8; b = b - skew; if (b < 0) b += 256;
      for (int i = 0; i < cs.length; i++) {
        if (i % 2 == 0) {
          cs[i] = (char) (cs[i] ^ a);
          a = (a >>> 3 | a << 5) ^ cs[i];
          a &= 0xFF;
        } else {
          cs[i] = (char) (cs[i] ^ b);
          b = (b >>> 3 | b << 5) ^ cs[i];
          b &= 0xFF;
        }
      }
      decodedStrings[index] = new String(cs).intern();
    }
    return decodedStrings[index];
  }

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the length-prefixed string table from its two encoded blocks
  static {
    long key = 106141815900154L;
    String[] arr = new String[20];
    int n = 0;
    String block = "";
    int len = "".length();
    int width = '\u0018';
    int idx = -1;
    int skew = 65;
    boolean lastBlock = false;
    while (true) {
      idx++;
      String sub = block.substring(idx, idx + width);
      char[] cs = sub.toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 85;
            break;
          case 1:
            mask = 123;
            break;
          case 2:
            mask = 41;
            break;
          case 3:
            mask = 66;
            break;
          case 4:
            mask = 120;
            break;
          case 5:
            mask = 53;
            break;
          default:
            mask = 66;
            break;
        }
        cs[pos] = (char) (cs[pos] ^ (skew ^ mask));
        pos++;
      } while (pos < cs.length);
      arr[n++] = new String(cs).intern();
      if ((idx += width) < len) {
        width = block.charAt(idx);
        continue;
      }
      if (lastBlock) {
        break;
      }
      block = "";
      len = "".length();
      width = '\u000f';
      idx = -1;
      skew = 77;
      lastBlock = true;
    }
    encodedStrings = arr;
    decodedStrings = new String[20];
    logger = Logger.getInstance(decodeString(-289140420 - -23882, 289140420 - 14905, (int) key));
  }


}
