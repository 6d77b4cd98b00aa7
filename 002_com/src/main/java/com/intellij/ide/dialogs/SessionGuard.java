package com.intellij.ide.dialogs;

import com.intellij.account.details.Element2;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.session.Node2;
import com.intellij.ide.session.NodeState;
import com.intellij.ide.eventlog.EventFilter;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import kotlinx.coroutines.CompletableDeferred;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

public final class SessionGuard {
  @NotNull
  public static final Node2 session;

  private static final String[] encryptedStrings;

  private static final String[] decodedStrings;

  static {
    try {
      long key = 26253979949247L;
      long fieldKey = key ^ 0x27b16dbf61ecL;
      String[] strings = new String[25];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = '\u0004';
      int position = -1;
      int chunkKey = 113;
      boolean lastBlob = false;
      // Each chunk is xored with the chunk key and a mask rotating over seven values;
      // the character following a chunk gives the length of the next one.
      while (true) {
        position++;
        char[] chars = blob.substring(position, position + chunkLength).toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 81;
              break;
            case 1:
              mask = 54;
              break;
            case 2:
              mask = 115;
              break;
            case 3:
              mask = 79;
              break;
            case 4:
              mask = 88;
              break;
            case 5:
              mask = 32;
              break;
            default:
              mask = 67;
              break;
          }
          chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
          index++;
        } while (index < chars.length);
        strings[count++] = new String(chars).intern();
        if ((position += chunkLength) < blobLength) {
          chunkLength = blob.charAt(position);
          continue;
        }
        if (lastBlob) {
          break;
        }
        blob = "";
        blobLength = "".length();
        chunkLength = '\u0015';
        position = -1;
        chunkKey = 28;
        lastBlob = true;
      }
      encryptedStrings = strings;
      decodedStrings = new String[25];

      Object[] sessionArgs = CodeWithMeReflection.args(decodeString(1155119910 + 12467, -1155119910 - -10590, (int) key),
          fieldKey, decodeString(1155119910 + 12466, 1155119910 - 1042, (int) key));
      Method sessionFactory = CodeWithMeReflection.findMethod(2002841820484358471L, key);
      Node2 node;
      try {
        node = (Node2) sessionFactory.invoke(null, sessionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      session = node;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void invokeSessionAction(long key, SessionContext sessionContext) {
    try {
      long guardKey = key ^ 0x534f73831cdL;
      int guardHigh = (int) (guardKey >>> 32);
      int guardMiddle = (int) (guardKey << 32 >>> 48);
      int guardLow = (int) (guardKey << 48 >>> 48);
      long dialogKey = key ^ 0x58c1581dad29L;
      int dialogHigh = (int) (dialogKey >>> 32);
      int dialogMiddle = (int) (dialogKey << 32 >>> 48);
      int dialogLow = (int) (dialogKey << 48 >>> 48);
      long releaseKey = key ^ 0x323290cf9169L;

      Object[] guardArgs = CodeWithMeReflection.args(guardHigh, (short) guardMiddle, (char) guardLow);
      Method guard = CodeWithMeReflection.findMethod(-6687400313713960798L, key);
      try {
        guard.invoke(null, guardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      try {
        String expected = decodeString(-1260762330 - -1712, -1260762330 - -2922, (int) key);
        Object[] appTypeArgs = CodeWithMeReflection.args(decodeString(-1260762330 - -1713, 1260762330 - 12104, (int) key));
        Method appTypeGetter = CodeWithMeReflection.findMethod(-6681556739679337691L, key);
        String appType;
        try {
          appType = (String) appTypeGetter.invoke(null, appTypeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object tag = expected.equalsIgnoreCase(appType) ? new ExitDialogs() : new ProductDialogs();

        Object[] showArgs = CodeWithMeReflection.args(dialogHigh, sessionContext, (short) dialogMiddle, (char) dialogLow);
        Method show = CodeWithMeReflection.findMethod(-6788683541478551361L, key);
        try {
          show.invoke(tag, showArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } finally {
        Object[] holderArgs = CodeWithMeReflection.args(guardHigh, (short) guardMiddle, (char) guardLow);
        Method holderGetter = CodeWithMeReflection.findMethod(-6687400313713960798L, key);
        Object holder;
        try {
          holder = holderGetter.invoke(null, holderArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] releaseArgs = CodeWithMeReflection.args(releaseKey);
        Method release = CodeWithMeReflection.findMethod(-6672140466930985957L, key);
        try {
          release.invoke(holder, releaseArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean hasVisibleWindow(int keyHigh, short keyMiddle, char keyLow) {
    Window[] windows = Window.getWindows();
    boolean passive = NotificationHelper.getPassive();

    for (Window w : windows) {
      if (passive) {
        break;
      }
      if (w instanceof Frame && w.isVisible()) return true;
    }

    return false;
  }

  public static boolean isStartupCompleted(long key) {
    boolean active = NotificationHelper.getActive();
    CompletableDeferred<?> completed = StartupUtil.isInitialStart;

    try {
      if (key >= 0L && active && completed == null) {
        return false;
      }
      boolean done = completed.isCompleted();
      if (!active) {
        return done;
      }
      return !done;
    } catch (IllegalArgumentException e) {
      throw asIllegalArgument(e);
    }
  }

  public static boolean matchesSession(@NotNull long key, @NotNull Node2 node) {
    try {
      boolean passive = NotificationHelper.getPassive();

      if (key > 0L && !passive && node == null) {
        Object[] checkArgs = CodeWithMeReflection.args(0);
        Method check = CodeWithMeReflection.findMethod(5345293170543504196L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      return node == (Node2) CodeWithMeReflection.findField(5343678409430224819L, key).get(null);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean checkSessionState(@NotNull Node2 node, @NotNull long key, @NotNull SessionContext context) {
    try {
      long accessKey = key ^ 0x437dd204caafL;
      int accessHigh = (int) (accessKey >>> 32);
      int accessMiddle = (int) (accessKey << 32 >>> 48);
      int accessLow = (int) (accessKey << 48 >>> 48);
      boolean passive = NotificationHelper.getPassive();

      if (node == null) {
        Object[] checkArgs = CodeWithMeReflection.args(1);
        Method check = CodeWithMeReflection.findMethod(-7272986428333622661L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (key > 0L && context == null) {
        Object[] checkArgs = CodeWithMeReflection.args(2);
        Method check = CodeWithMeReflection.findMethod(-7272986428333622661L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      String product = decodeString(-1840484940 - 677, -1840484940 - 3319, (int) key);
      Object[] appTypeArgs = CodeWithMeReflection.args(decodeString(-1840484940 - 678, 1840484940 + 25874, (int) key));
      Method appTypeGetter = CodeWithMeReflection.findMethod(-7377636742551176706L, key);
      String appType;
      try {
        appType = (String) appTypeGetter.invoke(null, appTypeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean matches = product.equalsIgnoreCase(appType);
      if (passive) {
        return matches;
      }
      if (matches) {
        return true;
      }

      Object[] accessArgs = CodeWithMeReflection.args(accessHigh, node, (short) accessMiddle, context, (char) accessLow);
      Method accessCheck = CodeWithMeReflection.findMethod(-7357238825837354513L, key);
      boolean granted;
      try {
        granted = (Boolean) accessCheck.invoke(null, accessArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return granted;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean verifySessionAccess(@NotNull int keyHigh, @NotNull Node2 session, short ttl, @NotNull SessionContext context, char challenge) {
    try {
      long key = (long) keyHigh << 32 | (long) ttl << 48 >>> 32 | (long) challenge << 48 >>> 48;
      long ownerKey = key ^ 0x46e69679f8cfL;
      int ownerHigh = (int) (ownerKey >>> 32);
      int ownerMiddle = (int) (ownerKey << 32 >>> 48);
      int ownerLow = (int) (ownerKey << 48 >>> 48);
      long matchKey = key ^ 0x25ca96c099afL;
      boolean active = NotificationHelper.getActive();

      if (session == null) {
        Object[] checkArgs = CodeWithMeReflection.args(3);
        Method check = CodeWithMeReflection.findMethod(5890262036657156308L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (ttl <= 0 && context == null) {
        Object[] checkArgs = CodeWithMeReflection.args(4);
        Method check = CodeWithMeReflection.findMethod(5890262036657156308L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Object[] ownerArgs = CodeWithMeReflection.args(ownerHigh, (short) ownerMiddle, (char) ownerLow);
      Method ownerGetter = CodeWithMeReflection.findMethod(6026061573486432346L, key);
      Node2 owner;
      try {
        owner = (Node2) ownerGetter.invoke(context, ownerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      var valid = session.equals(owner);

      if (ttl < 0 && active) {
        if (valid) {
          return false;
        }
        Object[] matchArgs = CodeWithMeReflection.args(session, matchKey);
        Method matcher = CodeWithMeReflection.findMethod(5787336294558938012L, key);
        try {
          valid = (Boolean) matcher.invoke(context, matchArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (!active) {
        return valid;
      }
      return !valid;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean bindSession(@NotNull long key, @NotNull Node2 node, @NotNull SessionContext context) {
    try {
      long stateKey = key ^ 0x24cc6ca505f9L;
      int stateHigh = (int) (stateKey >>> 32);
      int stateMiddle = (int) (stateKey << 32 >>> 48);
      int stateLow = (int) (stateKey << 48 >>> 48);
      long checkKey = key ^ 0x309ac5f28229L;
      int checkHigh = (int) (checkKey >>> 32);
      int checkMiddle = (int) (checkKey << 32 >>> 48);
      int checkLow = (int) (checkKey << 48 >>> 48);
      int activeFlag = NotificationHelper.getActive() ? 1 : 0;

      if (node == null) {
        Object[] checkArgs = CodeWithMeReflection.args(5);
        Method check = CodeWithMeReflection.findMethod(1168727693860565330L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      int stateFirst = activeFlag;
      if (key > 0L) {
        if (activeFlag != 0 && context == null) {
          Object[] checkArgs = CodeWithMeReflection.args(6);
          Method check = CodeWithMeReflection.findMethod(1168727693860565330L, key);
          try {
            check.invoke(null, checkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        stateFirst = stateHigh;
      }

      Object[] stateArgs = CodeWithMeReflection.args(stateFirst, (short) stateMiddle, (char) stateLow, node);
      Method stateGetter = CodeWithMeReflection.findMethod(1353929571816342248L, key);
      NodeState state;
      try {
        state = (NodeState) stateGetter.invoke(context, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      int checkFirst = activeFlag;
      if (key > 0L) {
        if (activeFlag != 0 && state == null) {
          return false;
        }
        checkFirst = checkHigh;
      }

      Object[] checkArgs = CodeWithMeReflection.args(checkFirst, (short) checkMiddle, (char) checkLow);
      Method check = CodeWithMeReflection.findMethod(1366074511145575328L, key);
      boolean bound;
      try {
        bound = (Boolean) check.invoke(state, checkArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return bound;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  static EventFilter resolveSessionHandle(@NotNull int keyHigh, short keyMiddle, char keyLow, @NotNull SessionContext context) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long nodeKey = key ^ 0x63c5f355068cL;
      int nodeHigh = (int) (nodeKey >>> 32);
      int nodeMiddle = (int) (nodeKey << 32 >>> 48);
      int nodeLow = (int) (nodeKey << 48 >>> 48);
      long stateKey = key ^ 0x4c5776daba3cL;
      int stateHigh = (int) (stateKey >>> 32);
      int stateMiddle = (int) (stateKey << 32 >>> 48);
      int stateLow = (int) (stateKey << 48 >>> 48);
      long stateCheckKey = key ^ 0x77c3a1677141L;
      long detailsKey = key ^ 0x7a9e584b4249L;
      long firstCheckKey = key ^ 0x30f2430a101fL;
      long secondCheckKey = key ^ 0x3f4ceff0f18aL;
      long thirdCheckKey = key ^ 0x126e67297126L;
      int thirdHigh = (int) (thirdCheckKey >>> 32);
      int thirdMiddle = (int) (thirdCheckKey << 32 >>> 48);
      int thirdLow = (int) (thirdCheckKey << 48 >>> 48);
      long fourthCheckKey = key ^ 0x4754b3712b03L;
      long fifthCheckKey = key ^ 0x7c60a209535fL;
      boolean passive = NotificationHelper.getPassive();

      if (!passive && context == null) {
        Object[] checkArgs = CodeWithMeReflection.args(7);
        Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Object[] nodeArgs = CodeWithMeReflection.args(nodeHigh, (short) nodeMiddle, (char) nodeLow);
      Method nodeGetter = CodeWithMeReflection.findMethod(-5916610393863180775L, key);
      Node2 node;
      try {
        node = (Node2) nodeGetter.invoke(context, nodeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object value = node;
      if (keyMiddle <= 0) {
        if (node == null) {
          EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765177643578491623L, key).get(null);
          if (filter != null) {
            return filter;
          }
          Object[] checkArgs = CodeWithMeReflection.args(8);
          Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
          try {
            check.invoke(null, checkArgs);
            return filter;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] stateArgs = CodeWithMeReflection.args(stateHigh, (short) stateMiddle, (char) stateLow, node);
        Method stateGetter = CodeWithMeReflection.findMethod(-5976426931908952787L, key);
        try {
          value = stateGetter.invoke(context, stateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      NodeState state = (NodeState) value;

      if (keyLow > '\0' && !passive && state == null) {
        EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765177643578491623L, key).get(null);
        if (filter != null) {
          return filter;
        }
        Object[] checkArgs = CodeWithMeReflection.args(9);
        Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
        try {
          check.invoke(null, checkArgs);
          return filter;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (!passive) {
        Object[] stateCheckArgs = CodeWithMeReflection.args(stateCheckKey);
        Method stateCheck = CodeWithMeReflection.findMethod(-5960119662470530163L, key);
        boolean rejected;
        try {
          rejected = (Boolean) stateCheck.invoke(state, stateCheckArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (rejected) {
          EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765280868633640792L, key).get(null);
          if (filter != null) {
            return filter;
          }
          Object[] checkArgs = CodeWithMeReflection.args(10);
          Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
          try {
            check.invoke(null, checkArgs);
            return filter;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      Object[] detailsArgs = CodeWithMeReflection.args(detailsKey);
      Method detailsGetter = CodeWithMeReflection.findMethod(-5976587496607000942L, key);
      Element2 details;
      try {
        details = (Element2) detailsGetter.invoke(state, detailsArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object flagValue = details;
      if (keyLow > '\0') {
        if (!passive && details == null) {
          EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765177643578491623L, key).get(null);
          if (filter != null) {
            return filter;
          }
          Object[] checkArgs = CodeWithMeReflection.args(11);
          Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
          try {
            check.invoke(null, checkArgs);
            return filter;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] firstArgs = CodeWithMeReflection.args(firstCheckKey);
        Method firstCheck = CodeWithMeReflection.findMethod(-5857306082616448147L, key);
        try {
          flagValue = firstCheck.invoke(details, firstArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      boolean flag = (Boolean) flagValue;

      if (keyLow > '\0' && !passive) {
        if (flag) {
          EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765648118225409133L, key).get(null);
          if (filter != null) {
            return filter;
          }
          Object[] checkArgs = CodeWithMeReflection.args(12);
          Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
          try {
            check.invoke(null, checkArgs);
            return filter;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] secondArgs = CodeWithMeReflection.args(secondCheckKey);
        Method secondCheck = CodeWithMeReflection.findMethod(-5857435786686948938L, key);
        try {
          flag = (Boolean) secondCheck.invoke(details, secondArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (keyMiddle < 0 && !passive) {
        if (flag) {
          EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765542086181610490L, key).get(null);
          if (filter != null) {
            return filter;
          }
          Object[] checkArgs = CodeWithMeReflection.args(13);
          Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
          try {
            check.invoke(null, checkArgs);
            return filter;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] thirdArgs = CodeWithMeReflection.args(thirdHigh, (short) thirdMiddle, (char) thirdLow);
        Method thirdCheck = CodeWithMeReflection.findMethod(-5857229189158567582L, key);
        try {
          flag = (Boolean) thirdCheck.invoke(details, thirdArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (keyHigh > 0 && !passive) {
        if (flag) {
          EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765486193737140309L, key).get(null);
          if (filter != null) {
            return filter;
          }
          Object[] checkArgs = CodeWithMeReflection.args(14);
          Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
          try {
            check.invoke(null, checkArgs);
            return filter;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] fourthArgs = CodeWithMeReflection.args(fourthCheckKey);
        Method fourthCheck = CodeWithMeReflection.findMethod(-5856697639857442164L, key);
        try {
          flag = (Boolean) fourthCheck.invoke(details, fourthArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (!passive) {
        if (flag) {
          EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765887922264614854L, key).get(null);
          if (filter != null) {
            return filter;
          }
          Object[] checkArgs = CodeWithMeReflection.args(15);
          Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
          try {
            check.invoke(null, checkArgs);
            return filter;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] fifthArgs = CodeWithMeReflection.args(fifthCheckKey);
        Method fifthCheck = CodeWithMeReflection.findMethod(-5857665797419418946L, key);
        try {
          flag = (Boolean) fifthCheck.invoke(details, fifthArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (flag) {
        EventFilter filter = (EventFilter) CodeWithMeReflection.findField(-5765978919329543249L, key).get(null);
        if (filter != null) {
          return filter;
        }
        Object[] checkArgs = CodeWithMeReflection.args(16);
        Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
        try {
          check.invoke(null, checkArgs);
          return filter;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      var filters = (EventFilter) CodeWithMeReflection.findField(-5765716482494928311L, key).get(null);

      if (keyHigh > 0 && filters == null) {
        Object[] checkArgs = CodeWithMeReflection.args(17);
        Method check = CodeWithMeReflection.findMethod(-5765364819489730921L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      return filters;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Nls
  @NotNull
  static String buildSessionTitle(@NotNull int keyHigh, short keyMiddle, @NotNull SessionContext context, char keyLow) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long messageKey = key ^ 0x4753184f1a40L;
      long nodeKey = key ^ 0x1482edd2a0c2L;
      int nodeHigh = (int) (nodeKey >>> 32);
      int nodeMiddle = (int) (nodeKey << 32 >>> 48);
      int nodeLow = (int) (nodeKey << 48 >>> 48);
      int activeFlag = NotificationHelper.getActive() ? 1 : 0;

      if (activeFlag != 0 && context == null) {
        Object[] checkArgs = CodeWithMeReflection.args(18);
        Method check = CodeWithMeReflection.findMethod(698964460374616281L, key);
        try {
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Object value = context;
      if (keyHigh < 0 || activeFlag != 0) {
        if (keyHigh >= 0) {
          Object[] emptyArgs = CodeWithMeReflection.noArgs();
          Method hiddenGetter = CodeWithMeReflection.findMethod(616602746262042917L, key);
          try {
            value = hiddenGetter.invoke(value, emptyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        if ((Boolean) value) {
          String message = decodeString(1004782620 + 13711, -1004782620 - 14762, (int) key);
          if (keyHigh < 0) {
            return message;
          }
          int code = 0;
          if (activeFlag != 0) {
            Object[] messageArgs = CodeWithMeReflection.args(message, messageKey, new Object[0]);
            Method formatter = CodeWithMeReflection.findMethod(835546745537843732L, key);
            try {
              message = (String) formatter.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (message != null) {
              return message;
            }
            code = 19;
          }
          Object[] checkArgs = CodeWithMeReflection.args(code);
          Method check = CodeWithMeReflection.findMethod(698964460374616281L, key);
          try {
            check.invoke(null, checkArgs);
            return message;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        Object[] currentArgs = CodeWithMeReflection.args(nodeHigh, (short) nodeMiddle, (char) nodeLow);
        Method currentGetter = CodeWithMeReflection.findMethod(841484246049687639L, key);
        Object current;
        try {
          current = currentGetter.invoke(context, currentArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object[] wrapArgs = CodeWithMeReflection.args(current);
        Method wrapper = CodeWithMeReflection.findMethod(815458721979243609L, key);
        Object wrapped;
        try {
          wrapped = wrapper.invoke(null, wrapArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // Maps the node to its display name through the session context.
        Object[] mapArgs = CodeWithMeReflection.args((Function<Node2, String>) node -> {
          try {
            long lambdaKey = 113988147588523L;
            Object[] nameArgs = CodeWithMeReflection.args(node);
            Method nameGetter = CodeWithMeReflection.findMethod(-5765724816253533251L, lambdaKey);
            try {
              return (String) nameGetter.invoke(context, nameArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable t) {
            throw sneakyThrow(t);
          }
        });
        Method mapper = CodeWithMeReflection.findMethod(815511318447148340L, key);
        Object mapped;
        try {
          mapped = mapper.invoke(wrapped, mapArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // Falls back to the IDE version name.
        Object[] fallbackArgs = CodeWithMeReflection.args((Supplier<String>) () -> ApplicationInfoImpl.getShadowInstance()
            .getVersionName());
        Method resolver = CodeWithMeReflection.findMethod(698992168834107349L, key);
        try {
          value = resolver.invoke(mapped, fallbackArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      var title = (String) value;
      int lengthOrFlag = StringUtil.isEmptyOrSpaces(title) ? 1 : 0;
      int limit = activeFlag;

      if (keyMiddle <= 0) {
        if (activeFlag != 0) {
          if (lengthOrFlag != 0) {
            String message = decodeString(1004782620 + 13710, 1004782620 + 15134, (int) key);
            if (keyHigh < 0) {
              return message;
            }
            Object[] messageArgs = CodeWithMeReflection.args(message, messageKey, new Object[0]);
            Method formatter = CodeWithMeReflection.findMethod(835546745537843732L, key);
            try {
              message = (String) formatter.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (message != null) {
              return message;
            }
            Object[] checkArgs = CodeWithMeReflection.args(20);
            Method check = CodeWithMeReflection.findMethod(698964460374616281L, key);
            try {
              check.invoke(null, checkArgs);
              return message;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          lengthOrFlag = title.length();
        }
        limit = 25;
      }

      if (keyHigh > 0) {
        if (lengthOrFlag > limit) {
          var prefix = title.substring(0, 24);
          title = prefix + decodeString(1004782620 + 13709, -1004782620 - 6192, (int) key);
        }
        lengthOrFlag = 1004782620 + 13708;
        limit = -1004782620 - 2333;
      }

      var result = decodeString(lengthOrFlag, limit, (int) key);
      if (keyMiddle >= 0) {
        return result;
      }

      int code = 1;
      if (activeFlag != 0) {
        Object[] formatValues = new Object[code];
        formatValues[0] = title;
        Object[] formatArgs = CodeWithMeReflection.args(result, messageKey, formatValues);
        Method formatter = CodeWithMeReflection.findMethod(835546745537843732L, key);
        try {
          result = (String) formatter.invoke(null, formatArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (result != null) {
          return result;
        }
        code = 21;
      }
      Object[] checkArgs = CodeWithMeReflection.args(code);
      Method check = CodeWithMeReflection.findMethod(698964460374616281L, key);
      try {
        check.invoke(null, checkArgs);
        return result;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  public static @Unmodifiable List<IdeaPluginDescriptor> getLicensedPlugins(long key) {
    try {
      try {
        var list = ContainerUtil.filter(PluginManager.getPlugins(), SessionGuard::isDisabledLicensedPlugin);

        if (key > 0L && list == null) {
          Object[] checkArgs = CodeWithMeReflection.args(22);
          Method check = CodeWithMeReflection.findMethod(134895349866127541L, key);
          try {
            check.invoke(null, checkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return list;
      } catch (IllegalArgumentException e) {
        throw asIllegalArgument(e);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static boolean isDisabledLicensedPlugin(IdeaPluginDescriptor descriptor) {
    try {
      long key = 45967581854606L;
      boolean active = NotificationHelper.getActive();
      if (active && descriptor.isEnabled()) {
        return false;
      }
      if (descriptor.getProductCode() != null) {
        return true;
      }
      return ((PluginId) CodeWithMeReflection.findField(4154997125510506327L, key).get(null))
          .equals(descriptor.getPluginId());
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Builds the message for a failed parameter or return value check and throws it.
  private static void throwFormattedError(int code) {
    long key = 115975989179701L;
    boolean passive = NotificationHelper.getPassive();

    String messageText = switch (code) {
      default -> decodeString(1012777890 - (char) -687, -1012777890 - -(char) -10719, (int) key);
      case 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22 ->
          decodeString(1012777890 - (char) -686, -1012646820 + -(char) -682, (int) key);
    };

    int argCount = code;

    if (!passive) {
      argCount = switch (code) {
        case 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22 -> 2;
        default -> 3;
      };
    }

    var args = new Object[argCount];

    if (!passive) {
      switch (code) {
        case 2, 4, 6, 7, 18 -> {
          args[0] = decodeString(1012777890 - (char) -692, 1012646820 + (char) -3458, (int) key);
        }
        case 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22 -> {
          args[0] = decodeString(1012777890 - (char) -691, -1012646820 + -(char) -13209, (int) key);
        }

        default -> {
          args[0] = decodeString(1012777890 - (char) -693, 1012646820 + (char) -16364, (int) key);
        }
      }
    }

    switch (code) {
      default:
        args[1] = decodeString(1012777890 - (char) -690, 1012646820 + (char) -13889, (int) key);
        if (!passive) {
          break;
        }
      case 8, 9, 10, 11, 12, 13, 14, 15, 16, 17:
        args[1] = decodeString(1012777890 - (char) -681, 1012777890 - (char) -10777, (int) key);
        if (!passive) {
          break;
        }
      case 19, 20, 21:
        args[1] = decodeString(1012777890 - (char) -680, 1012646820 + (char) -15358, (int) key);
        if (!passive) {
          break;
        }
      case 22:
        args[1] = decodeString(1012777890 - (char) -679, -1012646820 + -(char) -8388, (int) key);
    }

    switch (code) {
      default:
        args[2] = decodeString(1012777890 - (char) -678, 1012777890 - (char) -10799, (int) key);
        if (!passive) {
          break;
        }
      case 1, 2:
        args[2] = decodeString(1012777890 - (char) -685, 1012646820 + (char) -16368, (int) key);
        if (!passive) {
          break;
        }
      case 3, 4:
        args[2] = decodeString(1012777890 - (char) -684, 1012777890 - (char) -13360, (int) key);
        if (!passive) {
          break;
        }
      case 5, 6:
        args[2] = decodeString(1012777890 - (char) -683, -1012646820 + -(char) -7797, (int) key);
        if (!passive) {
          break;
        }
      case 7:
        args[2] = decodeString(1012777890 - (char) -682, -1012777890 - -(char) -1918, (int) key);
        if (!passive) {
          break;
        }
      case 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22:
        if (!passive) {
          break;
        }
      case 18:
        args[2] = decodeString(1012777890 - (char) -673, -1012646820 + -(char) -10165, (int) key);
    }

    String fullMessage = String.format(messageText, (Object[]) args);

    RuntimeException error = switch (code) {
      case 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22 -> new IllegalStateException(fullMessage);

      default -> new IllegalArgumentException(fullMessage);
    };
    throw error;
  }

  private static IllegalArgumentException asIllegalArgument(IllegalArgumentException t) {
    return t;
  }

  // Lazily decodes an entry of the string table and caches it.
  private static String decodeString(int id, int seed, int key) {
    int lookup = (id ^ key ^ 0xfffff36e) & 0xffff;
    if (decodedStrings[lookup] == null) {
      char[] buffer = encryptedStrings[lookup].toCharArray();
      int lengthOrSeed;
      switch (buffer[0] & 0xff) {
        case 0:
          lengthOrSeed = 211;
          break;
        case 1:
          lengthOrSeed = 66;
          break;
        case 2:
          lengthOrSeed = 205;
          break;
        case 3:
          lengthOrSeed = 111;
          break;
        case 4:
          lengthOrSeed = 65;
          break;
        case 5:
          lengthOrSeed = 142;
          break;
        case 6:
          lengthOrSeed = 10;
          break;
        case 7:
          lengthOrSeed = 138;
          break;
        case 8:
          lengthOrSeed = 148;
          break;
        case 9:
          lengthOrSeed = 2;
          break;
        case 10:
          lengthOrSeed = 30;
          break;
        case 11:
          lengthOrSeed = 165;
          break;
        case 12:
          lengthOrSeed = 170;
          break;
        case 13:
          lengthOrSeed = 40;
          break;
        case 14:
          lengthOrSeed = 198;
          break;
        case 15:
          lengthOrSeed = 181;
          break;
        case 16:
          lengthOrSeed = 220;
          break;
        case 17:
          lengthOrSeed = 182;
          break;
        case 18:
          lengthOrSeed = 46;
          break;
        case 19:
          lengthOrSeed = 53;
          break;
        case 20:
          lengthOrSeed = 164;
          break;
        case 21:
          lengthOrSeed = 161;
          break;
        case 22:
          lengthOrSeed = 12;
          break;
        case 23:
          lengthOrSeed = 102;
          break;
        case 24:
          lengthOrSeed = 242;
          break;
        case 25:
          lengthOrSeed = 114;
          break;
        case 26:
          lengthOrSeed = 33;
          break;
        case 27:
          lengthOrSeed = 6;
          break;
        case 28:
          lengthOrSeed = 22;
          break;
        case 29:
          lengthOrSeed = 137;
          break;
        case 30:
          lengthOrSeed = 226;
          break;
        case 31:
          lengthOrSeed = 219;
          break;
        case 32:
          lengthOrSeed = 244;
          break;
        case 33:
          lengthOrSeed = 190;
          break;
        case 34:
          lengthOrSeed = 159;
          break;
        case 35:
          lengthOrSeed = 143;
          break;
        case 36:
          lengthOrSeed = 82;
          break;
        case 37:
          lengthOrSeed = 234;
          break;
        case 38:
          lengthOrSeed = 212;
          break;
        case 39:
          lengthOrSeed = 193;
          break;
        case 40:
          lengthOrSeed = 174;
          break;
        case 41:
          lengthOrSeed = 21;
          break;
        case 42:
          lengthOrSeed = 123;
          break;
        case 43:
          lengthOrSeed = 175;
          break;
        case 44:
          lengthOrSeed = 113;
          break;
        case 45:
          lengthOrSeed = 184;
          break;
        case 46:
          lengthOrSeed = 50;
          break;
        case 47:
          lengthOrSeed = 106;
          break;
        case 48:
          lengthOrSeed = 186;
          break;
        case 49:
          lengthOrSeed = 119;
          break;
        case 50:
          lengthOrSeed = 185;
          break;
        case 51:
          lengthOrSeed = 34;
          break;
        case 52:
          lengthOrSeed = 23;
          break;
        case 53:
          lengthOrSeed = 60;
          break;
        case 54:
          lengthOrSeed = 168;
          break;
        case 55:
          lengthOrSeed = 71;
          break;
        case 56:
          lengthOrSeed = 172;
          break;
        case 57:
          lengthOrSeed = 122;
          break;
        case 58:
          lengthOrSeed = 221;
          break;
        case 59:
          lengthOrSeed = 14;
          break;
        case 60:
          lengthOrSeed = 118;
          break;
        case 61:
          lengthOrSeed = 52;
          break;
        case 62:
          lengthOrSeed = 100;
          break;
        case 63:
          lengthOrSeed = 216;
          break;
        case 64:
          lengthOrSeed = 227;
          break;
        case 65:
          lengthOrSeed = 98;
          break;
        case 66:
          lengthOrSeed = 99;
          break;
        case 67:
          lengthOrSeed = 86;
          break;
        case 68:
          lengthOrSeed = 209;
          break;
        case 69:
          lengthOrSeed = 233;
          break;
        case 70:
          lengthOrSeed = 180;
          break;
        case 71:
          lengthOrSeed = 236;
          break;
        case 72:
          lengthOrSeed = 162;
          break;
        case 73:
          lengthOrSeed = 120;
          break;
        case 74:
          lengthOrSeed = 238;
          break;
        case 75:
          lengthOrSeed = 101;
          break;
        case 76:
          lengthOrSeed = 169;
          break;
        case 77:
          lengthOrSeed = 153;
          break;
        case 78:
          lengthOrSeed = 215;
          break;
        case 79:
          lengthOrSeed = 163;
          break;
        case 80:
          lengthOrSeed = 147;
          break;
        case 81:
          lengthOrSeed = 51;
          break;
        case 82:
          lengthOrSeed = 222;
          break;
        case 83:
          lengthOrSeed = 56;
          break;
        case 84:
          lengthOrSeed = 88;
          break;
        case 85:
          lengthOrSeed = 77;
          break;
        case 86:
          lengthOrSeed = 93;
          break;
        case 87:
          lengthOrSeed = 70;
          break;
        case 88:
          lengthOrSeed = 116;
          break;
        case 89:
          lengthOrSeed = 187;
          break;
        case 90:
          lengthOrSeed = 201;
          break;
        case 91:
          lengthOrSeed = 224;
          break;
        case 92:
          lengthOrSeed = 57;
          break;
        case 93:
          lengthOrSeed = 80;
          break;
        case 94:
          lengthOrSeed = 246;
          break;
        case 95:
          lengthOrSeed = 15;
          break;
        case 96:
          lengthOrSeed = 24;
          break;
        case 97:
          lengthOrSeed = 204;
          break;
        case 98:
          lengthOrSeed = 59;
          break;
        case 99:
          lengthOrSeed = 103;
          break;
        case 100:
          lengthOrSeed = 9;
          break;
        case 101:
          lengthOrSeed = 145;
          break;
        case 102:
          lengthOrSeed = 110;
          break;
        case 103:
          lengthOrSeed = 64;
          break;
        case 104:
          lengthOrSeed = 247;
          break;
        case 105:
          lengthOrSeed = 54;
          break;
        case 106:
          lengthOrSeed = 252;
          break;
        case 107:
          lengthOrSeed = 121;
          break;
        case 108:
          lengthOrSeed = 214;
          break;
        case 109:
          lengthOrSeed = 81;
          break;
        case 110:
          lengthOrSeed = 192;
          break;
        case 111:
          lengthOrSeed = 195;
          break;
        case 112:
          lengthOrSeed = 115;
          break;
        case 113:
          lengthOrSeed = 76;
          break;
        case 114:
          lengthOrSeed = 39;
          break;
        case 115:
          lengthOrSeed = 171;
          break;
        case 116:
          lengthOrSeed = 135;
          break;
        case 117:
          lengthOrSeed = 150;
          break;
        case 118:
          lengthOrSeed = 134;
          break;
        case 119:
          lengthOrSeed = 97;
          break;
        case 120:
          lengthOrSeed = 68;
          break;
        case 121:
          lengthOrSeed = 19;
          break;
        case 122:
          lengthOrSeed = 16;
          break;
        case 123:
          lengthOrSeed = 107;
          break;
        case 124:
          lengthOrSeed = 26;
          break;
        case 125:
          lengthOrSeed = 217;
          break;
        case 126:
          lengthOrSeed = 44;
          break;
        case 127:
          lengthOrSeed = 176;
          break;
        case 128:
          lengthOrSeed = 199;
          break;
        case 129:
          lengthOrSeed = 35;
          break;
        case 130:
          lengthOrSeed = 183;
          break;
        case 131:
          lengthOrSeed = 139;
          break;
        case 132:
          lengthOrSeed = 3;
          break;
        case 133:
          lengthOrSeed = 55;
          break;
        case 134:
          lengthOrSeed = 112;
          break;
        case 135:
          lengthOrSeed = 117;
          break;
        case 136:
          lengthOrSeed = 208;
          break;
        case 137:
          lengthOrSeed = 25;
          break;
        case 138:
          lengthOrSeed = 154;
          break;
        case 139:
          lengthOrSeed = 104;
          break;
        case 140:
          lengthOrSeed = 13;
          break;
        case 141:
          lengthOrSeed = 231;
          break;
        case 142:
          lengthOrSeed = 136;
          break;
        case 143:
          lengthOrSeed = 48;
          break;
        case 144:
          lengthOrSeed = 188;
          break;
        case 145:
          lengthOrSeed = 218;
          break;
        case 146:
          lengthOrSeed = 78;
          break;
        case 147:
          lengthOrSeed = 196;
          break;
        case 148:
          lengthOrSeed = 17;
          break;
        case 149:
          lengthOrSeed = 4;
          break;
        case 150:
          lengthOrSeed = 189;
          break;
        case 151:
          lengthOrSeed = 5;
          break;
        case 152:
          lengthOrSeed = 72;
          break;
        case 153:
          lengthOrSeed = 63;
          break;
        case 154:
          lengthOrSeed = 126;
          break;
        case 155:
          lengthOrSeed = 20;
          break;
        case 156:
          lengthOrSeed = 240;
          break;
        case 157:
          lengthOrSeed = 128;
          break;
        case 158:
          lengthOrSeed = 191;
          break;
        case 159:
          lengthOrSeed = 141;
          break;
        case 160:
          lengthOrSeed = 91;
          break;
        case 161:
          lengthOrSeed = 248;
          break;
        case 162:
          lengthOrSeed = 129;
          break;
        case 163:
          lengthOrSeed = 11;
          break;
        case 164:
          lengthOrSeed = 18;
          break;
        case 165:
          lengthOrSeed = 225;
          break;
        case 166:
          lengthOrSeed = 203;
          break;
        case 167:
          lengthOrSeed = 127;
          break;
        case 168:
          lengthOrSeed = 79;
          break;
        case 169:
          lengthOrSeed = 249;
          break;
        case 170:
          lengthOrSeed = 27;
          break;
        case 171:
          lengthOrSeed = 253;
          break;
        case 172:
          lengthOrSeed = 125;
          break;
        case 173:
          lengthOrSeed = 133;
          break;
        case 174:
          lengthOrSeed = 131;
          break;
        case 175:
          lengthOrSeed = 230;
          break;
        case 176:
          lengthOrSeed = 156;
          break;
        case 177:
          lengthOrSeed = 132;
          break;
        case 178:
          lengthOrSeed = 228;
          break;
        case 179:
          lengthOrSeed = 140;
          break;
        case 180:
          lengthOrSeed = 38;
          break;
        case 181:
          lengthOrSeed = 157;
          break;
        case 182:
          lengthOrSeed = 61;
          break;
        case 183:
          lengthOrSeed = 166;
          break;
        case 184:
          lengthOrSeed = 62;
          break;
        case 185:
          lengthOrSeed = 213;
          break;
        case 186:
          lengthOrSeed = 194;
          break;
        case 187:
          lengthOrSeed = 0;
          break;
        case 188:
          lengthOrSeed = 96;
          break;
        case 189:
          lengthOrSeed = 124;
          break;
        case 190:
          lengthOrSeed = 160;
          break;
        case 191:
          lengthOrSeed = 87;
          break;
        case 192:
          lengthOrSeed = 73;
          break;
        case 193:
          lengthOrSeed = 108;
          break;
        case 194:
          lengthOrSeed = 245;
          break;
        case 195:
          lengthOrSeed = 232;
          break;
        case 196:
          lengthOrSeed = 47;
          break;
        case 197:
          lengthOrSeed = 32;
          break;
        case 198:
          lengthOrSeed = 237;
          break;
        case 199:
          lengthOrSeed = 173;
          break;
        case 200:
          lengthOrSeed = 74;
          break;
        case 201:
          lengthOrSeed = 29;
          break;
        case 202:
          lengthOrSeed = 49;
          break;
        case 203:
          lengthOrSeed = 223;
          break;
        case 204:
          lengthOrSeed = 158;
          break;
        case 205:
          lengthOrSeed = 69;
          break;
        case 206:
          lengthOrSeed = 207;
          break;
        case 207:
          lengthOrSeed = 241;
          break;
        case 208:
          lengthOrSeed = 42;
          break;
        case 209:
          lengthOrSeed = 250;
          break;
        case 210:
          lengthOrSeed = 94;
          break;
        case 211:
          lengthOrSeed = 149;
          break;
        case 212:
          lengthOrSeed = 31;
          break;
        case 213:
          lengthOrSeed = 43;
          break;
        case 214:
          lengthOrSeed = 36;
          break;
        case 215:
          lengthOrSeed = 167;
          break;
        case 216:
          lengthOrSeed = 92;
          break;
        case 217:
          lengthOrSeed = 179;
          break;
        case 218:
          lengthOrSeed = 243;
          break;
        case 219:
          lengthOrSeed = 109;
          break;
        case 220:
          lengthOrSeed = 229;
          break;
        case 221:
          lengthOrSeed = 7;
          break;
        case 222:
          lengthOrSeed = 155;
          break;
        case 223:
          lengthOrSeed = 152;
          break;
        case 224:
          lengthOrSeed = 67;
          break;
        case 225:
          lengthOrSeed = 41;
          break;
        case 226:
          lengthOrSeed = 197;
          break;
        case 227:
          lengthOrSeed = 90;
          break;
        case 228:
          lengthOrSeed = 206;
          break;
        case 229:
          lengthOrSeed = 210;
          break;
        case 230:
          lengthOrSeed = 105;
          break;
        case 231:
          lengthOrSeed = 200;
          break;
        case 232:
          lengthOrSeed = 37;
          break;
        case 233:
          lengthOrSeed = 254;
          break;
        case 234:
          lengthOrSeed = 84;
          break;
        case 235:
          lengthOrSeed = 239;
          break;
        case 236:
          lengthOrSeed = 95;
          break;
        case 237:
          lengthOrSeed = 178;
          break;
        case 238:
          lengthOrSeed = 130;
          break;
        case 239:
          lengthOrSeed = 83;
          break;
        case 240:
          lengthOrSeed = 151;
          break;
        case 241:
          lengthOrSeed = 75;
          break;
        case 242:
          lengthOrSeed = 85;
          break;
        case 243:
          lengthOrSeed = 255;
          break;
        case 244:
          lengthOrSeed = 144;
          break;
        case 245:
          lengthOrSeed = 146;
          break;
        case 246:
          lengthOrSeed = 177;
          break;
        case 247:
          lengthOrSeed = 28;
          break;
        case 248:
          lengthOrSeed = 89;
          break;
        case 249:
          lengthOrSeed = 1;
          break;
        case 250:
          lengthOrSeed = 251;
          break;
        case 251:
          lengthOrSeed = 45;
          break;
        case 252:
          lengthOrSeed = 58;
          break;
        case 253:
          lengthOrSeed = 235;
          break;
        case 254:
          lengthOrSeed = 202;
          break;
        default:
          lengthOrSeed = 8;
      }

      int offset = lengthOrSeed;
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((mixed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int i = 0;
           i < buffer.length;
           i++) {
        if (i % 2 == 0) {
          buffer[i] = (char) (buffer[i] ^ evenKey);
          evenKey = (evenKey >>> 3 | evenKey << 5) ^ buffer[i];
          evenKey &= 255;
        } else {
          buffer[i] = (char) (buffer[i] ^ oddKey);
          oddKey = (oddKey >>> 3 | oddKey << 5) ^ buffer[i];
          oddKey &= 255;
        }
      }

      decodedStrings[lookup] = new String(buffer).intern();
    }

    return decodedStrings[lookup];
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
      throws T {
    throw (T) thrown;
  }
}
