package com.intellij.ide.dialogs;

import com.intellij.account.policy.NotificationPolicy;
import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.license.model.ActionDescriptor;
import com.intellij.ide.license.model.LicenseInfo;
import com.intellij.ide.license.model.LicenseStatus;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.codewithme.crypto.ResultHolder;

public final class NotificationHelper {

  private static boolean active;

  private static final String[] strings;

  private static final String[] decodedStrings;

  static {
    String[] table = new String[21];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    setActive(true);
    char chunkLength = '\u000b';
    int offset = -1;
    int seed = 22;
    boolean secondPart = false;
    // the table is stored as two length-prefixed blobs, each masked with its own seed
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 7;
            break;
          case 1:
            mask = 96;
            break;
          case 2:
            mask = 32;
            break;
          case 3:
            mask = 59;
            break;
          case 4:
            mask = 105;
            break;
          case 5:
            mask = 52;
            break;
          default:
            mask = 62;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      table[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = ""
          .length();
      chunkLength = '\u0018';
      offset = -1;
      seed = 105;
      secondPart = true;
    }
    strings = table;
    decodedStrings = new String[21];
  }

  public static void applyFocusTraversalKeys(JTextArea textArea, long key) {
    try {
      Object[] forwardArgs = CodeWithMeReflection.args(KeyStroke.getKeyStroke(
          decode(-1424599830 - -(char) -762, -1424468760 + -(char) -8245, (int) key)));
      Method forwardMethod = CodeWithMeReflection.method(-7218497658167407248L, key);
      Set forwardKeys;
      try {
        forwardKeys = (Set) forwardMethod.invoke(null, forwardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
      Object[] backwardArgs = CodeWithMeReflection.args(KeyStroke.getKeyStroke(
          decode(-1424599830 - -(char) -761, 1424599830 - (char) -929, (int) key)));
      Method backwardMethod = CodeWithMeReflection.method(-7218497658167407248L, key);
      Set backwardKeys;
      try {
        backwardKeys = (Set) backwardMethod.invoke(null, backwardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void showNotification(
      @NlsContexts.NotificationTitle long key,
      @NlsContexts.NotificationTitle @NlsContexts.NotificationContent String title,
      @NlsContexts.NotificationContent String content,
      NotificationType type)
  {
    try {
      long configKey = key ^ 0xdfae058f3d5L;
      long notifyKey = key ^ 0x1fe7d03fa768L;
      int notifyKeyHigh = (int) (notifyKey >>> 32);
      int notifyKeyMid = (int) (notifyKey << 32 >>> 48);
      int notifyKeyLow = (int) (notifyKey << 48 >>> 48);
      long statusKey = key ^ 0x31504bb7bbaeL;
      int statusKeyHigh = (int) (statusKey >>> 32);
      int statusKeyMid = (int) (statusKey << 32 >>> 48);
      int statusKeyLow = (int) (statusKey << 48 >>> 48);
      long titleKey = key ^ 0x19faef17dfa9L;
      long contentKey = key ^ 0x3996875b053cL;
      long typeKey = key ^ 0x67fc793ebf0fL;
      int typeKeyHigh = (int) (typeKey >>> 32);
      int typeKeyMid = (int) (typeKey << 32 >>> 48);
      int typeKeyLow = (int) (typeKey << 48 >>> 48);
      int activeFlag = getActive() ? 1 : 0;
      Object[] configArgs = CodeWithMeReflection.args(title, configKey, content);
      Method configMethod = CodeWithMeReflection.method(-869425866206828035L, key);
      LicenseInfo licenseInfo;
      try {
        licenseInfo = (LicenseInfo) configMethod.invoke(null, configArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      int statusSelector = activeFlag;
      if (key >= 0L) {
        if (activeFlag != 0) {
          if (licenseInfo == null) {
            // not a notification document: show the text as it is
            Object[] plainArgs = CodeWithMeReflection.args(title, content, notifyKeyHigh, type, (short) notifyKeyMid,
                (char) notifyKeyLow, (Function<Notification, Notification>) notification -> notification);
            Method plainMethod = CodeWithMeReflection.method(-870172453456564906L, key);
            try {
              plainMethod.invoke(null, plainArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (activeFlag != 0) {
              return;
            }
          }
        }
        statusSelector = statusKeyHigh;
      }
      Object[] statusArgs = CodeWithMeReflection.args(statusSelector, (short) statusKeyMid, (char) statusKeyLow);
      Method statusMethod = CodeWithMeReflection.method(-870047968634711321L, key);
      LicenseStatus licenseStatus;
      try {
        licenseStatus = (LicenseStatus) statusMethod.invoke(licenseInfo, statusArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] titleArgs = CodeWithMeReflection.args(titleKey);
      Method titleMethod = CodeWithMeReflection.method(-870008466972597181L, key);
      String notificationTitle;
      try {
        notificationTitle = (String) titleMethod.invoke(licenseInfo, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] contentArgs = CodeWithMeReflection.args(contentKey);
      Method contentMethod = CodeWithMeReflection.method(-869947790334896297L, key);
      String notificationContent;
      try {
        notificationContent = (String) contentMethod.invoke(licenseInfo, contentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      NotificationType notificationType;
      if (key > 0L && activeFlag != 0 && licenseStatus == null) {
        notificationType = type;
      } else {
        int typeSelector = activeFlag;
        if (key > 0L) {
          typeSelector = typeKeyHigh;
        }
        Object[] typeArgs = CodeWithMeReflection.args(typeSelector, (short) typeKeyMid, (char) typeKeyLow);
        Method typeMethod = CodeWithMeReflection.method(-869838325454480200L, key);
        try {
          notificationType = (NotificationType) typeMethod.invoke(licenseStatus, typeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Function<Notification, Notification> config = notification -> {
        try {
          long lambdaKey = 88489431603743L;
          long actionsKey = lambdaKey ^ 0x1cc36e84f083L;
          long actionKey = lambdaKey ^ 0x373ba4c3bb0dL;
          boolean notActive = isNotActive();
          Method actionsMethod = CodeWithMeReflection.method(1754355843506642165L, lambdaKey);
          Object actions;
          try {
            actions = actionsMethod.invoke(licenseInfo, CodeWithMeReflection.args(actionsKey));
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] iteratorArgs = CodeWithMeReflection.noArgs();
          Method iteratorMethod = CodeWithMeReflection.method(1967063922073057890L, lambdaKey);
          Iterator iterator;
          try {
            iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          while (true) {
            Object[] hasNextArgs = CodeWithMeReflection.noArgs();
            Method hasNextMethod = CodeWithMeReflection.method(1967245726688707225L, lambdaKey);
            boolean hasNext;
            try {
              hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!hasNext) {
              break;
            }
            Object[] nextArgs = CodeWithMeReflection.noArgs();
            Method nextMethod = CodeWithMeReflection.method(1967469999033842046L, lambdaKey);
            Object next;
            try {
              next = nextMethod.invoke(iterator, nextArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            ActionDescriptor descriptor = (ActionDescriptor) next;
            Method actionMethod = CodeWithMeReflection.method(1753997504829342586L, lambdaKey);
            NotificationAction action;
            try {
              action = (NotificationAction) actionMethod.invoke(descriptor, CodeWithMeReflection.args(actionKey));
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Notification withAction = notification.addAction(action);
            if (notActive) {
              return withAction;
            }
          }
          return notification;
        } catch (Throwable t) {
          throw rethrow(t);
        }
      };
      Object[] notifyArgs = CodeWithMeReflection.args(notificationTitle, notificationContent, notifyKeyHigh,
          notificationType, (short) notifyKeyMid, (char) notifyKeyLow, config);
      Method notifyMethod = CodeWithMeReflection.method(-870172453456564906L, key);
      try {
        notifyMethod.invoke(null, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static LicenseInfo loadNotificationConfig(
      @NlsContexts.NotificationTitle
      String title,
      long key, String xml)
  {
    boolean notActive = isNotActive();
    try {
      Element root = JDOMUtil.load(xml);
      if (decode(-2114290170 - -19574, 2114290170 - 10228, (int) key).equals(root.getName())) {
        Namespace ns = root.getNamespace();
        String caption = root.getChildText(decode(-2114290170 - -19575, 2114290170 - 741, (int) key), ns);
        String text = caption;
        if (!notActive) {
          if (text == null) {
            return null;
          }
          text = root.getChildText(decode(-2114290170 - -19572, 2114290170 - 10922, (int) key), ns);
        }
        String statusText = root.getChildText(decode(-2114290170 - -19573, 2114290170 - 31821, (int) key), ns);
        LicenseStatus licenseStatus;
        statusFound: {
          boolean matches;
          boolean skip;
          afterFirst: {
            secondCheck: {
              firstCheck: {
                matches = decode(-2114290170 - -19570, -2114290170 - -30710, (int) key).equals(statusText);
                skip = notActive;
                if (key < 0L) {
                  break afterFirst;
                }
                if (skip) {
                  break secondCheck;
                }
                if (!matches) {
                  break firstCheck;
                }
                licenseStatus = (LicenseStatus) CodeWithMeReflection.field(15409335860271367L, key).get(null);
                matches = notActive;
                if (key < 0L) {
                  break secondCheck;
                }
                if (!matches) {
                  break statusFound;
                }
              }
              matches = decode(-2114290170 - -19571, -2114290170 - -12258, (int) key).equals(statusText);
            }
            skip = notActive;
          }
          thirdCheck: {
            compareThird: {
              if (skip) {
                break thirdCheck;
              }
              if (!matches) {
                break compareThird;
              }
              licenseStatus = (LicenseStatus) CodeWithMeReflection.field(15280177541003029L, key).get(null);
              matches = notActive;
              if (key <= 0L) {
                break thirdCheck;
              }
              if (!matches) {
                break statusFound;
              }
            }
            matches = decode(-2114290170 - -19568, 2114290170 - 10849, (int) key).equals(statusText);
          }
          if (matches) {
            licenseStatus = (LicenseStatus) CodeWithMeReflection.field(15242318112919076L, key).get(null);
            if (!notActive) {
              break statusFound;
            }
          }
          licenseStatus = null;
        }
        Element actionsElement = root.getChild(decode(-2114290170 - -19569, 2114290170 - 20878, (int) key), ns);
        Object actionsSource = actionsElement;
        List actions;
        collected: {
          if (key >= 0L) {
            if (actionsSource != null) {
              actions = new ArrayList<>();
              List children = actionsElement.getChildren(decode(-2114290170 - -19566, 2114290170 - 23135,
                  (int) key), ns);
              Object[] iteratorArgs = CodeWithMeReflection.noArgs();
              Method iteratorMethod = CodeWithMeReflection.method(227132180707482599L, key);
              Iterator iterator;
              try {
                iterator = (Iterator) iteratorMethod.invoke(children, iteratorArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              do {
                Object[] hasNextArgs = CodeWithMeReflection.noArgs();
                Method hasNextMethod = CodeWithMeReflection.method(226109647273695991L, key);
                boolean hasNext;
                try {
                  hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!hasNext) {
                  break;
                }
                Object[] nextArgs = CodeWithMeReflection.noArgs();
                Method nextMethod = CodeWithMeReflection.method(226193302892863760L, key);
                Object next;
                try {
                  next = nextMethod.invoke(iterator, nextArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Element actionElement = (Element) next;
                String actionName = actionElement.getChildText(decode(-2114290170 - -19567, 2114290170 - 24238,
                    (int) key), ns);
                if (notActive) {
                  break collected;
                }
                String actionValue = actionName;
                if (!notActive) {
                  if (actionValue == null) {
                    continue;
                  }
                  actionValue = actionElement.getChildText(decode(-2114290170 - -19564, 2114290170 - 6454,
                      (int) key), ns);
                }
                if (key >= 0L && actionValue != null) {
                  Object[] addArgs = CodeWithMeReflection.args(new ChildEntry(actionName, actionValue));
                  Method addMethod = CodeWithMeReflection.method(228556268534032744L, key);
                  try {
                    addMethod.invoke(actions, addArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
              } while (!notActive);
              if (key < 0L || !notActive) {
                break collected;
              }
            }
            Object[] emptyArgs = CodeWithMeReflection.noArgs();
            Method emptyMethod = CodeWithMeReflection.method(283941353688863864L, key);
            try {
              actionsSource = emptyMethod.invoke(null, emptyArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          actions = (List) actionsSource;
        }
        return new NotificationConfig(licenseStatus, text, title, caption, actions);
      }
      return null;
    } catch (Throwable ignore) {
      return null;
    }
  }

  public static void configureNotification(NotificationPolicy policy,
                                           long key,
                                           LicenseInfo licenseInfo)
  {
    try {
      long checkKey = key ^ 0x1cd31f8f79f8L;
      long countKey = key ^ 0x2eae9b11e29eL;
      long titleKey = key ^ 0x4a16f754eb65L;
      long contentKey = key ^ 0x6a7a9f1831f0L;
      long statusKey = key ^ 0x62bc53f48f62L;
      int statusKeyHigh = (int) (statusKey >>> 32);
      int statusKeyMid = (int) (statusKey << 32 >>> 48);
      int statusKeyLow = (int) (statusKey << 48 >>> 48);
      long typeKey = key ^ 0x3410617d8bc3L;
      int typeKeyHigh = (int) (typeKey >>> 32);
      int typeKeyMid = (int) (typeKey << 32 >>> 48);
      int typeKeyLow = (int) (typeKey << 48 >>> 48);
      long notifyKey = key ^ 0x4c0bc87c93a4L;
      int notifyKeyHigh = (int) (notifyKey >>> 32);
      int notifyKeyMid = (int) (notifyKey << 32 >>> 48);
      int notifyKeyLow = (int) (notifyKey << 48 >>> 48);
      boolean isActive = getActive();
      Object title;
      titleResolved: {
        resolveTitle: {
          notifyInstead: {
            int showDialog;
            dialogDecision: {
              Object[] checkArgs = CodeWithMeReflection.args(checkKey);
              Method checkMethod = CodeWithMeReflection.method(-4084334919014415734L, key);
              try {
                showDialog = ((Boolean) checkMethod.invoke(policy, checkArgs)).booleanValue() ? 1 : 0;
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!isActive) {
                break dialogDecision;
              }
              if (showDialog == 0) {
                break notifyInstead;
              }
              title = licenseInfo;
              if (key < 0L) {
                break titleResolved;
              }
              if (!isActive) {
                break resolveTitle;
              }
              Object[] countArgs = CodeWithMeReflection.args(countKey);
              Method countMethod = CodeWithMeReflection.method(-4098235307572728042L, key);
              try {
                showDialog = (Integer) countMethod.invoke(title, countArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            if (key >= 0L) {
              if (showDialog < 0) {
                break notifyInstead;
              }
              showDialog = InProductNotificationDialog.enabled() ? 1 : 0;
            }
            if (showDialog == 0) {
              break notifyInstead;
            }
            Application application = ApplicationManager.getApplication();
            Object[] laterArgs = CodeWithMeReflection.args((Runnable) () -> {
              try {
                long lambdaKey = 29595525099452L;
                Object[] modeArgs = CodeWithMeReflection.args(lambdaKey ^ 0x783fa3cd884aL);
                Method modeMethod = CodeWithMeReflection.method(-5911974919285668414L, lambdaKey);
                int notificationsShowMode;
                try {
                  notificationsShowMode = (Integer) modeMethod.invoke(licenseInfo, modeArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] timeArgs = CodeWithMeReflection.noArgs();
                Method timeMethod = CodeWithMeReflection.method(-5875516150212909920L, lambdaKey);
                long time;
                try {
                  time = (Long) timeMethod.invoke(null, timeArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                InProductNotificationDialog dlg = new InProductNotificationDialog(null, notificationsShowMode, time);
                dlg.show();
                dlg.handleAction();
              } catch (Throwable t) {
                throw rethrow(t);
              }
            }, ModalityState.nonModal());
            Method laterMethod = CodeWithMeReflection.method(-4269532583311525646L, key);
            try {
              laterMethod.invoke(application, laterArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!isActive) {
              break notifyInstead;
            }
            return;
          }
          title = licenseInfo;
        }
        Object[] titleArgs = CodeWithMeReflection.args(titleKey);
        Method titleMethod = CodeWithMeReflection.method(-4097915000712654705L, key);
        Object titleSource = title;
        try {
          title = titleMethod.invoke(titleSource, titleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] contentArgs = CodeWithMeReflection.args(contentKey);
      Method contentMethod = CodeWithMeReflection.method(-4097993137426734181L, key);
      Object content;
      try {
        content = contentMethod.invoke(licenseInfo, contentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] statusArgs = CodeWithMeReflection.args(statusKeyHigh, (short) statusKeyMid, (char) statusKeyLow);
      Method statusMethod = CodeWithMeReflection.method(-4098095240408635861L, key);
      Object licenseStatus;
      try {
        licenseStatus = statusMethod.invoke(licenseInfo, statusArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] typeArgs = CodeWithMeReflection.args(typeKeyHigh, (short) typeKeyMid, (char) typeKeyLow);
      Method typeMethod = CodeWithMeReflection.method(-4097742076332939148L, key);
      Object notificationType;
      try {
        notificationType = typeMethod.invoke(licenseStatus, typeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] notifyArgs = CodeWithMeReflection.args(title, content, notifyKeyHigh, notificationType,
          (short) notifyKeyMid, (char) notifyKeyLow,
          (Function<Notification, Notification>) notification -> {
            try {
              long lambdaKey = 82749480343443L;
              long actionsKey = lambdaKey ^ 0x7fafec67d0fL;
              long actionKey = lambdaKey ^ 0x2c0234813681L;
              boolean notActive = isNotActive();
              Object[] actionsArgs = CodeWithMeReflection.args(actionsKey);
              Method actionsMethod = CodeWithMeReflection.method(-7650311326587514503L, lambdaKey);
              Object actions;
              try {
                actions = actionsMethod.invoke(licenseInfo, actionsArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] iteratorArgs = CodeWithMeReflection.noArgs();
              Method iteratorMethod = CodeWithMeReflection.method(-7583937465302108178L, lambdaKey);
              Iterator iterator;
              try {
                iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              while (true) {
                Object[] hasNextArgs = CodeWithMeReflection.noArgs();
                Method hasNextMethod = CodeWithMeReflection.method(-7583757579999965419L, lambdaKey);
                boolean hasNext;
                try {
                  hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!hasNext) {
                  break;
                }
                Object[] nextArgs = CodeWithMeReflection.noArgs();
                Method nextMethod = CodeWithMeReflection.method(-7583568419549285134L, lambdaKey);
                Object next;
                try {
                  next = nextMethod.invoke(iterator, nextArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                ActionDescriptor descriptor = (ActionDescriptor) next;
                Object[] actionArgs = CodeWithMeReflection.args(actionKey);
                Method actionMethod = CodeWithMeReflection.method(-7648404876933411082L, lambdaKey);
                NotificationAction action;
                try {
                  action = (NotificationAction) actionMethod.invoke(descriptor, actionArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Notification withAction = notification.addAction(action);
                if (notActive) {
                  return withAction;
                }
              }
              return notification;
            } catch (Throwable t) {
              throw rethrow(t);
            }
          });
      Method notifyMethod = CodeWithMeReflection.method(-4098041260749153894L, key);
      try {
        notifyMethod.invoke(null, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void notifyWithAction(@NlsContexts.NotificationTitle String title,
                                      @NlsContexts.NotificationContent String content,
                                      int keyHigh,
                                      NotificationType type,
                                      short keyMid,
                                      char keyLow,
                                      Function configure)
  {
    try {
      long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      Object[] showArgs = CodeWithMeReflection.args((ProjectAction) application -> {
        try {
          long lambdaKey = 59122648085313L;
          long expireKey = lambdaKey ^ 0x25872c99d222L;
          long notificationKey = lambdaKey ^ 0x51f74c138780L;
          // expire earlier notifications with the same type, title and content
          Object[] expireArgs = CodeWithMeReflection.args(expireKey, (Predicate<Notification>) other -> {
            try {
              long predicateKey = 20742768130557L;
              boolean isActive = getActive();
              Object[] typeArgs = CodeWithMeReflection.args(type, other.getType());
              Method typeEquals = CodeWithMeReflection.method(8680961455678473170L, predicateKey);
              boolean matches;
              try {
                matches = (Boolean) typeEquals.invoke(null, typeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (isActive) {
                if (!matches) {
                  return false;
                }
                Object[] titleArgs = CodeWithMeReflection.args(title, other.getTitle());
                Method titleEquals = CodeWithMeReflection.method(8680961455678473170L, predicateKey);
                try {
                  matches = (Boolean) titleEquals.invoke(null, titleArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              if (isActive) {
                if (!matches) {
                  return false;
                }
                Object[] contentArgs = CodeWithMeReflection.args(content, other.getContent());
                Method contentEquals = CodeWithMeReflection.method(8680961455678473170L, predicateKey);
                try {
                  matches = (Boolean) contentEquals.invoke(null, contentArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              return matches;
            } catch (Throwable t) {
              throw rethrow(t);
            }
          });
          Method expireMethod = CodeWithMeReflection.method(-1077736657376085288L, lambdaKey);
          try {
            expireMethod.invoke(null, expireArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] applyArgs = CodeWithMeReflection.args(new ExpirableNotification(title, content, type, notificationKey));
          Method applyMethod = CodeWithMeReflection.method(-961209637630338839L, lambdaKey);
          Object targetNotification;
          try {
            targetNotification = applyMethod.invoke(configure, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Notifications.Bus.notify((Notification) targetNotification);
        } catch (Throwable t) {
          throw rethrow(t);
        }
      }, key ^ 0x433d4adf0ed9L);
      Method showMethod = CodeWithMeReflection.method(6277979921044160894L, key);
      try {
        showMethod.invoke(null, showArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void expireNotifications(long key, Predicate filter) {
    try {
      boolean isActive = getActive();
      ExpirableNotification[] others = NotificationsManager.getNotificationsManager()
          .getNotificationsOfType(ExpirableNotification.class, null);
      int length = others.length;
      int i = 0;
      while (i < length) {
        ExpirableNotification other = others[i];
        if (key >= 0L && isActive) {
          Object[] testArgs = CodeWithMeReflection.args(other);
          Method testMethod = CodeWithMeReflection.method(2343582965715532852L, key);
          boolean matches;
          try {
            matches = (Boolean) testMethod.invoke(filter, testArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (matches) {
            other.expire();
          }
          i++;
        }
        if (!isActive) {
          break;
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void subscribeAndRun(Consumer action, Runnable runnable, long key) {
    try {
      Object[] subscribeArgs = CodeWithMeReflection.args(new ConsumerRunnable(action, runnable),
          key ^ 0x140d06ccf449L);
      Method subscribeMethod = CodeWithMeReflection.method(-5940377334911812626L, key);
      try {
        subscribeMethod.invoke(null, subscribeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void runWhenReady(@NotNull ProjectAction action, long key) {
    try {
      boolean isActive = getActive();
      if (key < 0L) {
        return;
      }
      if (isActive && action == null) {
        Object[] errorArgs = CodeWithMeReflection.args(0);
        Method errorMethod = CodeWithMeReflection.method(6511241615255950486L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      final ProjectAction _action = action;
      SwingUtilities.invokeLater(() -> {
        try {
          long lambdaKey = 76006469196058L;
          long scheduleKey = lambdaKey ^ 0x1aae70045c22L;
          int scheduleKeyHigh = (int) (scheduleKey >>> 32);
          int scheduleKeyMid = (int) (scheduleKey << 32 >>> 48);
          int scheduleKeyLow = (int) (scheduleKey << 48 >>> 48);
          long disposedKey = lambdaKey ^ 0x1d092993d63fL;
          boolean notActive = isNotActive();
          Application application = ApplicationManager.getApplication();
          boolean occurred;
          checked: {
            ready: {
              Application scheduledFor;
              retry: {
                notReady: {
                  scheduledFor = application;
                  if (notActive) {
                    break retry;
                  }
                  if (scheduledFor == null) {
                    break notReady;
                  }
                  occurred = LoadingState.APP_READY.isOccurred();
                  if (notActive) {
                    break checked;
                  }
                  if (!occurred) {
                    break notReady;
                  }
                  break ready;
                }
                scheduledFor = application;
              }
              // not ready yet: try again later, sooner once the application exists
              Object[] retryArgs = CodeWithMeReflection.args(scheduledFor == null ? 3000L : 100L,
                  scheduleKeyHigh, (Runnable) () -> {
                    try {
                      long retryKey = 35894404695991L;
                      Object[] againArgs = CodeWithMeReflection.args(_action, retryKey ^ 0x63e855809fa2L);
                      Method againMethod = CodeWithMeReflection.method(-4150914038072553467L, retryKey);
                      try {
                        againMethod.invoke(null, againArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                    } catch (Throwable t) {
                      throw rethrow(t);
                    }
                  }, (short) scheduleKeyMid, (char) scheduleKeyLow);
              Method retryMethod = CodeWithMeReflection.method(-2643556626232005380L, lambdaKey);
              try {
                retryMethod.invoke(null, retryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!notActive) {
                return;
              }
            }
            occurred = application.isDisposed();
          }
          if (occurred) {
            Object[] disposedArgs = CodeWithMeReflection.args(disposedKey);
            Method disposedMethod = CodeWithMeReflection.method(-2643346574825257591L, lambdaKey);
            try {
              disposedMethod.invoke(_action, disposedArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!notActive) {
              return;
            }
          }
          Object[] runArgs = CodeWithMeReflection.args(application);
          Method runMethod = CodeWithMeReflection.method(-2658474674318440860L, lambdaKey);
          try {
            runMethod.invoke(_action, runArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void runOnAppReady(@NotNull Runnable runnable, long key) {
    try {
      boolean isActive = getActive();
      if (key > 0L && runnable == null) {
        Object[] errorArgs = CodeWithMeReflection.args(1);
        Method errorMethod = CodeWithMeReflection.method(7166890850200481215L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      runNow: {
        scheduled: {
          LoadingState s = LoadingState.APP_READY;
          if (key <= 0L) {
            break scheduled;
          }
          if (s.isOccurred()) {
            Application application = ApplicationManager.getApplication();
            if (key <= 0L) {
              return;
            }
            if (application != null) {
              break runNow;
            }
          }
          ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
          Object[] scheduleArgs = CodeWithMeReflection.args((Runnable) () -> {
            try {
              long retryKey = 2506205945836L;
              Object[] againArgs = CodeWithMeReflection.args(runnable, retryKey ^ 0x3b8b631ebed0L);
              Method againMethod = CodeWithMeReflection.method(-2475012692147367782L, retryKey);
              try {
                againMethod.invoke(null, againArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable t) {
              throw rethrow(t);
            }
          }, 3000L, TimeUnit.MILLISECONDS);
          Method scheduleMethod = CodeWithMeReflection.method(6958059305876640505L, key);
          try {
            scheduleMethod.invoke(scheduler, scheduleArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        if (!isActive) {
          break runNow;
        }
        return;
      }
      ExecutorService executor = AppExecutorUtil.getAppExecutorService();
      Object[] executeArgs = CodeWithMeReflection.args(runnable);
      Method executeMethod = CodeWithMeReflection.method(6950939472418454497L, key);
      try {
        executeMethod.invoke(executor, executeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void runAfterStartup(@NotNull int delay, short unit, @NotNull Runnable runnable, char key) {
    try {
      long fullKey = (long) delay << 32 | (long) unit << 48 >>> 32 | (long) key << 48 >>> 48;
      long retryKey = fullKey ^ 0x30d032b6e4bdL;
      int retryKeyHigh = (int) (retryKey >>> 32);
      int retryKeyMid = (int) (retryKey << 32 >>> 48);
      int retryKeyLow = (int) (retryKey << 48 >>> 48);
      if (runnable == null) {
        Object[] errorArgs = CodeWithMeReflection.args(2);
        Method errorMethod = CodeWithMeReflection.method(7191333620655942918L, fullKey);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      done: {
        notStarted: {
          Application application;
          checked: {
            LoadingState s = LoadingState.APP_READY;
            if (delay <= 0) {
              break done;
            }
            if (!s.isOccurred()) {
              break notStarted;
            }
            application = ApplicationManager.getApplication();
            if (delay < 0) {
              break checked;
            }
            if (application == null) {
              break notStarted;
            }
            application = ApplicationManager.getApplication();
          }
          if (unit < 0) {
            if (application.isDisposed()) {
              runnable.run();
              return;
            }
          }
          application.getMessageBus().simpleConnect()
            .subscribe(AppLifecycleListener.TOPIC,
                       new StartupListener(runnable));
          return;
        }
        Object[] retryArgs = CodeWithMeReflection.args(3000L, retryKeyHigh, (Runnable) () -> {
          try {
            long lambdaKey = 28644771239979L;
            long againKey = lambdaKey ^ 0x7553814079aeL;
            Object[] againArgs = CodeWithMeReflection.args((int) (againKey >>> 32),
                (short) (int) (againKey << 32 >>> 48), runnable, (char) (int) (againKey << 48 >>> 48));
            Method againMethod = CodeWithMeReflection.method(1843080042957588627L, lambdaKey);
            try {
              againMethod.invoke(null, againArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable t) {
            throw rethrow(t);
          }
        }, (short) retryKeyMid, (char) retryKeyLow);
        Method retryMethod = CodeWithMeReflection.method(7191994890178073699L, fullKey);
        try {
          retryMethod.invoke(null, retryArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static boolean runOnEdt(Runnable command, long key) {
    try {
      long invokeKey = key ^ 0x7b468ab7ce87L;
      Object[] invokeArgs = CodeWithMeReflection.args((int) (invokeKey >>> 32), command, ModalityState.nonModal(),
          (short) (int) (invokeKey << 32 >>> 48), (char) (int) (invokeKey << 48 >>> 48));
      Method invokeMethod = CodeWithMeReflection.method(162666567742449496L, key);
      try {
        return (Boolean) invokeMethod.invoke(null, invokeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static boolean invokeInModality(int minReturn,
                                         @NotNull Runnable command,
                                         @NotNull ModalityState modalityState,
                                         short type,
                                         char key)
  {
    try {
      long tmp = (long)minReturn;
      tmp = tmp << 32 | (long)type << 48 >>> 32;
      tmp = tmp | (long)key << 48 >>> 48;
      long minReturnKey = tmp ^ 0x1d592193a9dcL;
      long resultKey = tmp ^ 0xd0ccbae5170L;
      if (modalityState == null) {
        Object[] errorArgs = CodeWithMeReflection.args(3);
        Method errorMethod = CodeWithMeReflection.method(-3497928549259361858L, tmp);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      final ResultHolder<Boolean> result = new ResultHolder<>(minReturnKey, Boolean.TRUE);
      EdtInvocationManager.invokeAndWaitIfNeeded(
          (Runnable)() -> {
            try {
              long lambdaKey = 30769301775724L;
              long setKey = lambdaKey ^ 0x57f20424e43bL;
              boolean b = getActive();
              final Application application = ApplicationManager.getApplication();
              if (!(application == null || ModalityState.current().accepts(modalityState))) {
                Object[] setArgs = CodeWithMeReflection.args(Boolean.FALSE, setKey);
                Method setMethod = CodeWithMeReflection.method(7440902524259590419L, lambdaKey);
                try {
                  setMethod.invoke(result, setArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (b) {
                  return;
                }
              }
              command.run();
            } catch (Throwable t) {
              throw rethrow(t);
            }
          }
      );
      Object[] getArgs = CodeWithMeReflection.args(resultKey);
      Method getMethod = CodeWithMeReflection.method(-3525739537749948254L, tmp);
      Object value;
      try {
        value = getMethod.invoke(result, getArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) value;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static void throwFormatted(int length) {
    long key1 = 58101398786874L;
    String format = decode(918800700 - 11780, 918800700 - 13956, (int) key1);
    Object[] args = new Object[3];
    switch (length) {
      case 3:
        args[0] = decode(918800700 - 11778, 918800700 + 4239, (int) key1);
        break;
      default:
        args[0] = decode(918800700 - 11777, -918800700 - 6545, (int) key1);
    }
    args[1] = decode(918800700 - 11799, 918800700 + 3666, (int) key1);
    switch (length) {
      case 1:
        args[2] = decode(918800700 - 11797, 918800700 - 14606, (int) key1);
        break;
      case 2:
        args[2] = decode(918800700 - 11798, 918800700 - 12973, (int) key1);
        break;
      case 3:
        args[2] = decode(918800700 - 11803, -918800700 - 13581, (int) key1);
        break;
      default:
        args[2] = decode(918800700 - 11800, 918800700 + 5270, (int) key1);
    }
    String message = String.format(format, args);
    throw new IllegalArgumentException(message);
  }

  public static void setActive(boolean active) {
    NotificationHelper.active = active;
  }

  public static boolean getActive() {
    return active;
  }


  public static boolean isNotActive() {
    return !getActive();
  }

  public static boolean isActive() {
    return getActive();
  }

  public static boolean getEnabled() {
    return getActive();
  }

  public static boolean getPassive() {
    return isNotActive();
  }

  private static String decode(int id, int seed, int key) {
      int index = (id ^ key ^ 0xffffc80f) & 0xffff;
      if (decodedStrings[index] == null) {
          char[] chars = strings[index].toCharArray();
          int selector = (chars[0] & 0xff);
          int offset = 0;
          switch (selector) {
              case 0: offset = 0xec; break;
              case 1: offset = 0x25; break;
              case 2: offset = 0xcf; break;
              case 3: offset = 0x68; break;
              case 4: offset = 0x3c; break;
              case 5: offset = 0x2b; break;
              case 6: offset = 0xe0; break;
              case 7: offset = 0x7a; break;
              case 8: offset = 0x09; break;
              case 9: offset = 0x73; break;
              case 10: offset = 0xea; break;
              case 11: offset = 0xa5; break;
              case 12: offset = 0xeb; break;
              case 13: offset = 0xc7; break;
              case 14: offset = 0x18; break;
              case 15: offset = 0x9b; break;
              case 16: offset = 0x14; break;
              case 17: offset = 0xa2; break;
              case 18: offset = 0x7c; break;
              case 19: offset = 0xbb; break;
              case 20: offset = 0x4e; break;
              case 21: offset = 0x98; break;
              case 22: offset = 0x45; break;
              case 23: offset = 0x50; break;
              case 24: offset = 0x74; break;
              case 25: offset = 0x2d; break;
              case 26: offset = 0xcb; break;
              case 27: offset = 0x43; break;
              case 28: offset = 0x35; break;
              case 29: offset = 0x23; break;
              case 30: offset = 0x11; break;
              case 31: offset = 0x01; break;
              case 32: offset = 0xe5; break;
              case 33: offset = 0xa9; break;
              case 34: offset = 0x15; break;
              case 35: offset = 0xa6; break;
              case 36: offset = 0x4f; break;
              case 37: offset = 0xd0; break;
              case 38: offset = 0x56; break;
              case 39: offset = 0xd4; break;
              case 40: offset = 0x9d; break;
              case 41: offset = 0xef; break;
              case 42: offset = 0x75; break;
              case 43: offset = 0x06; break;
              case 44: offset = 0x3d; break;
              case 45: offset = 0xd9; break;
              case 46: offset = 0x6d; break;
              case 47: offset = 0xc9; break;
              case 48: offset = 0xf2; break;
              case 49: offset = 0xf7; break;
              case 50: offset = 0x8a; break;
              case 51: offset = 0x38; break;
              case 52: offset = 0xd7; break;
              case 53: offset = 0x72; break;
              case 54: offset = 0x5c; break;
              case 55: offset = 0xa1; break;
              case 56: offset = 0x59; break;
              case 57: offset = 0x1b; break;
              case 58: offset = 0xb9; break;
              case 59: offset = 0x94; break;
              case 60: offset = 0xed; break;
              case 61: offset = 0x89; break;
              case 62: offset = 0x5e; break;
              case 63: offset = 0x64; break;
              case 64: offset = 0x26; break;
              case 65: offset = 0x46; break;
              case 66: offset = 0x1f; break;
              case 67: offset = 0x9e; break;
              case 68: offset = 0x92; break;
              case 69: offset = 0x7e; break;
              case 70: offset = 0xdb; break;
              case 71: offset = 0x8c; break;
              case 72: offset = 0x93; break;
              case 73: offset = 0x77; break;
              case 74: offset = 0x61; break;
              case 75: offset = 0xb4; break;
              case 76: offset = 0x30; break;
              case 77: offset = 0xc1; break;
              case 78: offset = 0x6b; break;
              case 79: offset = 0xfa; break;
              case 80: offset = 0x7f; break;
              case 81: offset = 0x1c; break;
              case 82: offset = 0xf9; break;
              case 83: offset = 0x36; break;
              case 84: offset = 0xae; break;
              case 85: offset = 0x20; break;
              case 86: offset = 0xc5; break;
              case 87: offset = 0x51; break;
              case 88: offset = 0xf1; break;
              case 89: offset = 0x57; break;
              case 90: offset = 0xfe; break;
              case 91: offset = 0x49; break;
              case 92: offset = 0x96; break;
              case 93: offset = 0xf6; break;
              case 94: offset = 0x39; break;
              case 95: offset = 0x8e; break;
              case 96: offset = 0x1e; break;
              case 97: offset = 0xb6; break;
              case 98: offset = 0xc0; break;
              case 99: offset = 0x0a; break;
              case 100: offset = 0x6c; break;
              case 101: offset = 0x4d; break;
              case 102: offset = 0xd5; break;
              case 103: offset = 0xaa; break;
              case 104: offset = 0x71; break;
              case 105: offset = 0xc8; break;
              case 106: offset = 0x65; break;
              case 107: offset = 0x07; break;
              case 108: offset = 0xd3; break;
              case 109: offset = 0xde; break;
              case 110: offset = 0x3a; break;
              case 111: offset = 0xf8; break;
              case 112: offset = 0xb0; break;
              case 113: offset = 0xda; break;
              case 114: offset = 0xba; break;
              case 115: offset = 0x42; break;
              case 116: offset = 0x02; break;
              case 117: offset = 0xca; break;
              case 118: offset = 0x05; break;
              case 119: offset = 0x4c; break;
              case 120: offset = 0x10; break;
              case 121: offset = 0x99; break;
              case 122: offset = 0xb5; break;
              case 123: offset = 0x84; break;
              case 124: offset = 0x63; break;
              case 125: offset = 0x58; break;
              case 126: offset = 0xf5; break;
              case 127: offset = 0xe1; break;
              case 128: offset = 0x76; break;
              case 129: offset = 0x16; break;
              case 130: offset = 0xc6; break;
              case 131: offset = 0x67; break;
              case 132: offset = 0x8b; break;
              case 133: offset = 0x9a; break;
              case 134: offset = 0x70; break;
              case 135: offset = 0x5d; break;
              case 136: offset = 0x95; break;
              case 137: offset = 0xdc; break;
              case 138: offset = 0xb3; break;
              case 139: offset = 0xaf; break;
              case 140: offset = 0x03; break;
              case 141: offset = 0x4b; break;
              case 142: offset = 0x2c; break;
              case 143: offset = 0xdf; break;
              case 144: offset = 0x91; break;
              case 145: offset = 0x21; break;
              case 146: offset = 0x24; break;
              case 147: offset = 0x47; break;
              case 148: offset = 0xcd; break;
              case 149: offset = 0x37; break;
              case 150: offset = 0x60; break;
              case 151: offset = 0x32; break;
              case 152: offset = 0x44; break;
              case 153: offset = 0x3f; break;
              case 154: offset = 0x82; break;
              case 155: offset = 0x1d; break;
              case 156: offset = 0x7d; break;
              case 157: offset = 0x6a; break;
              case 158: offset = 0x31; break;
              case 159: offset = 0x90; break;
              case 160: offset = 0x08; break;
              case 161: offset = 0x83; break;
              case 162: offset = 0x0e; break;
              case 163: offset = 0xb7; break;
              case 164: offset = 0x48; break;
              case 165: offset = 0xbd; break;
              case 166: offset = 0xac; break;
              case 167: offset = 0xee; break;
              case 168: offset = 0x40; break;
              case 169: offset = 0x1a; break;
              case 170: offset = 0xc3; break;
              case 171: offset = 0xa3; break;
              case 172: offset = 0xd2; break;
              case 173: offset = 0x0d; break;
              case 174: offset = 0xf4; break;
              case 175: offset = 0xe7; break;
              case 176: offset = 0xd6; break;
              case 177: offset = 0x81; break;
              case 178: offset = 0x17; break;
              case 179: offset = 0x55; break;
              case 180: offset = 0x85; break;
              case 181: offset = 0xd8; break;
              case 182: offset = 0xe6; break;
              case 183: offset = 0x27; break;
              case 184: offset = 0x28; break;
              case 185: offset = 0x69; break;
              case 186: offset = 0x2e; break;
              case 187: offset = 0x2f; break;
              case 188: offset = 0xe8; break;
              case 189: offset = 0xf3; break;
              case 190: offset = 0x97; break;
              case 191: offset = 0x13; break;
              case 192: offset = 0x29; break;
              case 193: offset = 0xc2; break;
              case 194: offset = 0xe4; break;
              case 195: offset = 0xfd; break;
              case 196: offset = 0x12; break;
              case 197: offset = 0x0f; break;
              case 198: offset = 0xff; break;
              case 199: offset = 0xe2; break;
              case 200: offset = 0x0c; break;
              case 201: offset = 0x4a; break;
              case 202: offset = 0x87; break;
              case 203: offset = 0x5b; break;
              case 204: offset = 0x3e; break;
              case 205: offset = 0x53; break;
              case 206: offset = 0x3b; break;
              case 207: offset = 0x66; break;
              case 208: offset = 0xce; break;
              case 209: offset = 0xad; break;
              case 210: offset = 0xab; break;
              case 211: offset = 0xbe; break;
              case 212: offset = 0xcc; break;
              case 213: offset = 0x62; break;
              case 214: offset = 0xb8; break;
              case 215: offset = 0x78; break;
              case 216: offset = 0xbf; break;
              case 217: offset = 0xfc; break;
              case 218: offset = 0x41; break;
              case 219: offset = 0x54; break;
              case 220: offset = 0xa0; break;
              case 221: offset = 0xb1; break;
              case 222: offset = 0x52; break;
              case 223: offset = 0x9c; break;
              case 224: offset = 0x80; break;
              case 225: offset = 0x6e; break;
              case 226: offset = 0x2a; break;
              case 227: offset = 0x33; break;
              case 228: offset = 0x8d; break;
              case 229: offset = 0x22; break;
              case 230: offset = 0xe9; break;
              case 231: offset = 0x79; break;
              case 232: offset = 0x5a; break;
              case 233: offset = 0xf0; break;
              case 234: offset = 0x9f; break;
              case 235: offset = 0xdd; break;
              case 236: offset = 0xbc; break;
              case 237: offset = 0x88; break;
              case 238: offset = 0xd1; break;
              case 239: offset = 0x8f; break;
              case 240: offset = 0x00; break;
              case 241: offset = 0x7b; break;
              case 242: offset = 0xa4; break;
              case 243: offset = 0xa8; break;
              case 244: offset = 0xc4; break;
              case 245: offset = 0xe3; break;
              case 246: offset = 0x86; break;
              case 247: offset = 0x6f; break;
              case 248: offset = 0x34; break;
              case 249: offset = 0x0b; break;
              case 250: offset = 0x04; break;
              case 251: offset = 0xfb; break;
              case 252: offset = 0x5f; break;
              case 253: offset = 0xa7; break;
              case 254: offset = 0x19; break;
              case 255: offset = 0xb2; break;
          }
          int mixed = seed ^ key;
          int low = (mixed & 0xff) - offset;
          if (low < 0) low += 256;
          int high = ((mixed & 0xffff) >>> 8) - offset;
          if (high < 0) high += 256;
          for (int i = 0; i < chars.length; i++) {
              if (i % 2 == 0) {
                  chars[i] ^= low;
                  low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
              } else {
                  chars[i] ^= high;
                  high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
              }
          }
          decodedStrings[index] = new String(chars).intern();
      }
      return decodedStrings[index];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
