/*
 * Runs an exit confirmation for a session. confirmAndExit builds a confirmation dialog and asks a
 * session manager whether to confirm. It may then show a modal progress window, pass the user's
 * choice on to participants, or show an error before closing the dialog. Most calls go through
 * ReflectiveCalls: resolve yields a Method, args builds its arguments, and each
 * InvocationTargetException is unwrapped so the callee's own exception propagates. A long key is
 * XORed with a constant for each call, and some results are split into int, short and char parts.
 * FeatureFlags is read once per method and selects between two branches.
 */
package com.intellij.ide.dialogs;

import com.intellij.client.access.AccessLevel;
import com.intellij.ide.session.Participant;
import com.intellij.ide.session.ParticipantInfo;
import com.intellij.ide.session.SessionManager;
import com.intellij.ide.eventlog.EventFilter;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.ReflectiveCalls;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Marked for removal. The only instance method is confirmAndExit, which implements ExitHandler.
 * The other members are static helpers that each take a session and/or a long key, plus string and
 * exception utilities.
 */
@Deprecated(since = "2024.3", forRemoval = true)
public class ExitDialogs implements ExitHandler {
  /**
   * Holds the nine entries filled by the static initializer. decodeString reads them by index.
   */
  private static final String[] encryptedStrings;
  /**
   * Cache with the same indices as encryptedStrings. Each entry stays null until decodeString
   * first decodes that index.
   */
  private static final String[] decodedStrings;

  // Decrypts the string table in two passes, each made of length-prefixed chunks
  static {
    // count advances once per chunk across both passes, so the two passes together must yield at
    // most nine chunks.
    String[] strings = new String[9];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first chunk has no length character before it, so its length is given here. Each later
    // length is read from the character that follows the previous chunk.
    char chunkLength = '\u0015';
    // Starting at -1 makes the increment at the top of the loop land on 0 for the first chunk. For
    // later chunks, the increment steps past the length character just read.
    int position = -1;
    // The first pass uses key 66; the second pass switches to 17.
    int key = 66;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int salt;
        // The salt repeats every seven positions within a chunk, and each character is XORed with
        // key ^ salt. For example, position 0 in the first pass uses 66 ^ 121 = 59, and position 8
        // uses salt 34 again.
        switch (index % 7) {
          case 0: salt = 121; break;
          case 1: salt = 34; break;
          case 2: salt = 47; break;
          case 3: salt = 76; break;
          case 4: salt = 10; break;
          case 5: salt = 49; break;
          default: salt = 127; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ salt));
        index++;
      } while (index < chars.length);
      // Interning makes equal decoded strings share one instance.
      strings[count++] = new String(chars).intern();
      // Moves past the chunk. If data remains, the next character gives the next chunk's length,
      // and the loop top skips over it.
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // Ends the loop after the second pass has consumed its data.
      if (lastPart) {
        break;
      }
      // Resets position, length and key for the second pass and marks it as the last.
      data = "";
      dataLength = "".length();
      chunkLength = '\u0013';
      position = -1;
      key = 17;
      lastPart = true;
    }
    encryptedStrings = strings;
    // Kept the same length as encryptedStrings so one index addresses both arrays.
    decodedStrings = new String[9];
  }

  /**
   * Runs the exit confirmation. It assembles the key from its three parameters, obtains a session
   * manager and a confirmation dialog, then decides between returning early, running the progress
   * window and forwarding the choice, or showing an error. The paths that get past the early
   * checks end by closing the dialog. Checked throwables from invoked methods escape through
   * rethrow, because no throws clause is declared.
   */
  @Override
  public void confirmAndExit(int status, Session session, short exitCodeTimeout, char finishProgressBarTimeout) {
    try {
      // The three parts form one 48-bit key from which every call key is derived
      long key = (long) status << 32 | (long) exitCodeTimeout << 48 >>> 32 | (long) finishProgressBarTimeout << 48 >>> 48;
      // Worked example: status 1, exitCodeTimeout 2 and finishProgressBarTimeout 3 give key
      // 0x1_0002_0003. Each per-call key below is that value XORed with its own constant.
      long managerKey = key ^ 0x61d1e11461f4L;
      long dialogKey = key ^ 0x132438cbb705L;
      long checkKey = key ^ 0x5da6b463e5d8L;
      long closeKey = key ^ 0x1e2ad4528486L;
      // Splits a key into bits 32-63, bits 16-31 and bits 0-15. For 0x1234_5678_9ABC the parts are
      // 0x1234, 0x5678 and 0x9ABC. Mid and low are later cast to short and char, so each keeps
      // exactly 16 bits.
      int closeHigh = (int) (closeKey >>> 32);
      int closeMid = (int) (closeKey << 32 >>> 48);
      int closeLow = (int) (closeKey << 48 >>> 48);
      long fallbackKey = key ^ 0x4d2fa973e822L;
      long windowKey = key ^ 0x55b178b083a6L;
      long showKey = key ^ 0x6379f14393b8L;
      long skipKey = key ^ 0x60c208521ad3L;
      long choiceKey = key ^ 0x1e25383421e1L;
      int choiceHigh = (int) (choiceKey >>> 32);
      int choiceMid = (int) (choiceKey << 32 >>> 48);
      int choiceLow = (int) (choiceKey << 48 >>> 48);
      long participantKey = key ^ 0x54a93af6a592L;
      int participantHigh = (int) (participantKey >>> 32);
      int participantMid = (int) (participantKey << 32 >>> 48);
      int participantLow = (int) (participantKey << 48 >>> 48);
      long notifyKey = key ^ 0x27d897f2ac1bL;
      long messageKey = key ^ 0x372f439b4eb4L;
      int messageHigh = (int) (messageKey >>> 32);
      int messageMid = (int) (messageKey << 32 >>> 48);
      int messageLow = (int) (messageKey << 48 >>> 48);
      long errorKey = key ^ 0x7ea31159bf82L;
      int errorHigh = (int) (errorKey >>> 32);
      int errorMid = (int) (errorKey << 32 >>> 48);
      int errorLow = (int) (errorKey << 48 >>> 48);

      Object[] managerArgs = ReflectiveCalls.args(managerKey);
      Method managerMethod = ReflectiveCalls.resolve(1079734401770750924L, key);
      SessionManager manager;
      try {
        // Called with a null receiver, so the resolved method is static. Its result is the manager
        // that is queried below.
        manager = (SessionManager) managerMethod.invoke(null, managerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Read once so that every branch of this call sees the same flag value.
      boolean isFrameExitConfirmationPatchEnabled = FeatureFlags.isSet();
      Object[] dialogArgs = ReflectiveCalls.args(dialogKey, session);
      Method dialogMethod = ReflectiveCalls.resolve(878591092021180771L, key);
      ConfirmDialog dialog;
      try {
        dialog = (ConfirmDialog) dialogMethod.invoke(null, dialogArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      boolean confirmed;
      try {
        Object[] checkArgs = ReflectiveCalls.args(checkKey);
        Method checkMethod = ReflectiveCalls.resolve(1013627313192882309L, key);
        try {
          // The manager is queried with no arguments other than its key, and the result decides
          // whether the confirmation path runs.
          confirmed = (Boolean) checkMethod.invoke(manager, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // With the flag off, a positive answer closes the dialog and returns at once. A negative
        // answer is replaced by the fallback call's result. With the flag on, the manager's answer
        // stands.
        if (!isFrameExitConfirmationPatchEnabled) {
          if (confirmed) {
            Object[] closeArgs = ReflectiveCalls.args(closeHigh, (short) closeMid, (char) closeLow);
            Method closeMethod = ReflectiveCalls.resolve(878535232507295947L, key);
            try {
              closeMethod.invoke(dialog, closeArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            return;
          }
          Object[] fallbackArgs = ReflectiveCalls.args(fallbackKey);
          Method fallbackMethod = ReflectiveCalls.resolve(939269397349136906L, key);
          try {
            confirmed = (Boolean) fallbackMethod.invoke(null, fallbackArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalStateException e) {
        // passThrough returns the same exception, so it is rethrown unchanged.
        throw passThrough(e);
      }

      if (confirmed) {
        Object[] windowArgs = ReflectiveCalls.args(session, windowKey);
        Method windowMethod = ReflectiveCalls.resolve(878733211431770073L, key);
        ExitProgressDialog dialogWindow;
        try {
          // The window is created with the session and its own key, then shown before the exit
          // decision is made.
          dialogWindow = (ExitProgressDialog) windowMethod.invoke(null, windowArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        try {
          Object[] showArgs = ReflectiveCalls.args(showKey);
          Method showMethod = ReflectiveCalls.resolve(878624486393426337L, key);
          try {
            showMethod.invoke(dialogWindow, showArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] exitArgs = ReflectiveCalls.args(session, skipKey);
          Method exitMethod = ReflectiveCalls.resolve(878311279963345421L, key);
          boolean needExit;
          try {
            // This call is made with the same arguments later in the method, where it decides
            // whether the error dialog appears.
            needExit = (Boolean) exitMethod.invoke(null, exitArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          boolean proceed;
          // Worked cases. For status <= 0, with the flag off, the method proceeds only if needExit
          // is true; with the flag on, only if it is false. For status > 0, the flag forces
          // proceeding. Otherwise needExit stops it, and for example an exit code of 3 also stops
          // it.
          if (status <= 0) {
            proceed = needExit != isFrameExitConfirmationPatchEnabled;
          } else if (isFrameExitConfirmationPatchEnabled) {
            proceed = true;
          } else if (needExit) {
            proceed = false;
          } else {
            proceed = dialogWindow.getExitCode() != 3;
          }
          if (!proceed) {
            return;
          }
        } catch (IllegalStateException e) {
          throw passThrough(e);
        }

        Object[] choiceArgs = ReflectiveCalls.args(choiceHigh, (short) choiceMid, (char) choiceLow);
        Method choiceMethod = ReflectiveCalls.resolve(878207774936615245L, key);
        ExitChoice choice;
        try {
          // The choice is read from the window after it has been shown. It is null-checked before
          // being forwarded.
          choice = (ExitChoice) choiceMethod.invoke(dialogWindow, choiceArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Forwarding and the dialog close here happen only for a positive exitCodeTimeout with the
        // flag off. With the flag on, control falls through to the participant check below.
        if (exitCodeTimeout > 0 && !isFrameExitConfirmationPatchEnabled) {
          try {
            // A null choice skips forwarding, but the dialog is still closed afterwards.
            if (choice != null) {
              Object[] participantArgs = ReflectiveCalls.args(participantHigh, (short) participantMid, (char) participantLow);
              Method participantMethod = ReflectiveCalls.resolve(1080245286947065095L, key);
              Object participantValue;
              try {
                participantValue = participantMethod.invoke(session, participantArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] wrapArgs = ReflectiveCalls.args(participantValue);
              Method wrapMethod = ReflectiveCalls.resolve(1009183761674606857L, key);
              Object wrapped;
              try {
                wrapped = wrapMethod.invoke(null, wrapArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // Turns each Participant into an ExitTarget through a call on the dialog. The lambda
              // uses its own fixed key and wraps every throwable via rethrow, because
              // Function.apply declares no checked exceptions.
              Object[] mapArgs = ReflectiveCalls.args((Function<Participant, ExitTarget>) member -> {
                try {
                  long lambdaKey = 132577175679993L;
                  Object[] callArgs = ReflectiveCalls.args(lambdaKey ^ 0x773a89a3577aL, member);
                  Method callMethod = ReflectiveCalls.resolve(3483714035160969213L, lambdaKey);
                  try {
                    return (ExitTarget) callMethod.invoke(dialog, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (Throwable t) {
                  throw rethrow(t);
                }
              });
              Method mapMethod = ReflectiveCalls.resolve(1009095569584310372L, key);
              Object mapped;
              try {
                mapped = mapMethod.invoke(wrapped, mapArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // Passes the captured choice to each ExitTarget produced by the mapping step.
              Object[] consumerArgs = ReflectiveCalls.args((Consumer<ExitTarget>) target -> {
                try {
                  long lambdaKey = 82611761513088L;
                  Object[] callArgs = ReflectiveCalls.args(lambdaKey ^ 0x64fc5f6e822fL, choice);
                  Method callMethod = ReflectiveCalls.resolve(81616247907619309L, lambdaKey);
                  try {
                    callMethod.invoke(target, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (Throwable t) {
                  throw rethrow(t);
                }
              });
              Method consumerMethod = ReflectiveCalls.resolve(1009302962097361738L, key);
              try {
                consumerMethod.invoke(mapped, consumerArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
          } catch (IllegalStateException e) {
            throw passThrough(e);
          }
          Object[] closeArgs = ReflectiveCalls.args(closeHigh, (short) closeMid, (char) closeLow);
          Method closeMethod = ReflectiveCalls.resolve(878535232507295947L, key);
          try {
            closeMethod.invoke(dialog, closeArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // With the flag off, the confirmed path ends here. With the flag on, it goes on to the
        // participant check and the final close.
        if (!isFrameExitConfirmationPatchEnabled) return;
      }

      // Reached when confirmation was refused, or when it was accepted with the flag on. The same
      // participant lookup as in the forwarding step is repeated here.
      Object[] memberArgs = ReflectiveCalls.args(participantHigh, (short) participantMid, (char) participantLow);
      Method memberMethod = ReflectiveCalls.resolve(1080245286947065095L, key);
      Participant participant;
      try {
        participant = (Participant) memberMethod.invoke(session, memberArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean showError;
      try {
        Object[] skipArgs = ReflectiveCalls.args(session, skipKey);
        Method skipMethod = ReflectiveCalls.resolve(878311279963345421L, key);
        boolean skip;
        try {
          skip = (Boolean) skipMethod.invoke(null, skipArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // With the flag on, the skip result alone decides showError. With the flag off, a skip
        // suppresses the error, and otherwise the notify call on the participant decides.
        if (isFrameExitConfirmationPatchEnabled) {
          showError = skip;
        } else if (skip) {
          showError = false;
        } else {
          Object[] notifyArgs = ReflectiveCalls.args(participant, notifyKey);
          Method notifyMethod = ReflectiveCalls.resolve(939184588659488479L, key);
          try {
            showError = (Boolean) notifyMethod.invoke(null, notifyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
      if (showError) {
        Object[] messageArgs = ReflectiveCalls.args(messageHigh, (short) messageMid, (char) messageLow, participant);
        Method messageMethod = ReflectiveCalls.resolve(1077018805507300605L, key);
        String message;
        try {
          message = (String) messageMethod.invoke(session, messageArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The error dialog gets the message built for this participant and the three parts of
        // errorKey. It is shown before the dialog is closed below.
        new ErrorDialog(errorHigh, message, (short) errorMid, (char) errorLow).show();
      }

      // Closes the dialog with the same split key as the earlier closes.
      Object[] closeArgs = ReflectiveCalls.args(closeHigh, (short) closeMid, (char) closeLow);
      Method closeMethod = ReflectiveCalls.resolve(878535232507295947L, key);
      try {
        closeMethod.invoke(dialog, closeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Produces a boolean through a chain of calls. It looks up a participant in the session, wraps
   * it, maps it to a ParticipantInfo, then to an AccessLevel, then to a Boolean. The last call is
   * given false as its default. The three mapping steps resolve the same method id and differ only
   * in the function passed.
   */
  private static boolean canExit(Session session, long key) {
    try {
      long participantKey = key ^ 0x346b32a4bf41L;
      Object[] lookupArgs = ReflectiveCalls.args((int) (participantKey >>> 32), (short) (int) (participantKey << 32 >>> 48),
          (char) (int) (participantKey << 48 >>> 48));
      Method lookupMethod = ReflectiveCalls.resolve(1454290630222485460L, key);
      Object participant;
      try {
        participant = lookupMethod.invoke(session, lookupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] wrapArgs = ReflectiveCalls.args(participant);
      Method wrapMethod = ReflectiveCalls.resolve(1500322694999507930L, key);
      Object wrapped;
      try {
        wrapped = wrapMethod.invoke(null, wrapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Asks the session for the participant's info, using a key split into three parts that is
      // derived from the lambda's own fixed key.
      Object[] infoArgs = ReflectiveCalls.args((Function<Participant, ParticipantInfo>) member -> {
        try {
          long lambdaKey = 112831477137732L;
          long callKey = lambdaKey ^ 0x4a930c5c57f7L;
          Object[] callArgs = ReflectiveCalls.args((int) (callKey >>> 32),
              (short) (int) (callKey << 32 >>> 48), (char) (int) (callKey << 48 >>> 48), member);
          Method callMethod = ReflectiveCalls.resolve(4666980023523856614L, lambdaKey);
          try {
            return (ParticipantInfo) callMethod.invoke(session, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Method infoMethod = ReflectiveCalls.resolve(1500375772964868791L, key);
      Object infos;
      try {
        infos = infoMethod.invoke(wrapped, infoArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Reads the access level from each info. The lambda has its own key, so it does not depend
      // on canExit's key.
      Object[] levelArgs = ReflectiveCalls.args((Function<ParticipantInfo, AccessLevel>) info -> {
        try {
          long lambdaKey = 14892472940202L;
          Object[] callArgs = ReflectiveCalls.args(lambdaKey ^ 0x174fee5fd86cL);
          Method callMethod = ReflectiveCalls.resolve(3975421213674982583L, lambdaKey);
          try {
            return (AccessLevel) callMethod.invoke(info, callArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Method levelMethod = ReflectiveCalls.resolve(1500375772964868791L, key);
      Object levels;
      try {
        levels = levelMethod.invoke(infos, levelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Queries the level, then inverts the answer when the flag is not set. With the flag set,
      // the raw answer is used.
      Object[] allowedArgs = ReflectiveCalls.args((Function<AccessLevel, Boolean>) level -> {
        try {
          long lambdaKey = 39855358605675L;
          long callKey = lambdaKey ^ 0x708591511aafL;
          int callHigh = (int) (callKey >>> 32);
          int callMid = (int) (callKey << 32 >>> 48);
          int callLow = (int) (callKey << 48 >>> 48);
          boolean isSet = FeatureFlags.isSet();
          boolean allowed;
          try {
            Object[] callArgs = ReflectiveCalls.args(callHigh, (short) callMid, (char) callLow);
            Method callMethod = ReflectiveCalls.resolve(-569820866894860271L, lambdaKey);
            try {
              allowed = (Boolean) callMethod.invoke(level, callArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!isSet) {
              allowed = !allowed;
            }
          } catch (IllegalStateException e) {
            throw passThrough(e);
          }
          return allowed;
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Method allowedMethod = ReflectiveCalls.resolve(1500375772964868791L, key);
      Object results;
      try {
        results = allowedMethod.invoke(levels, allowedArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] defaultArgs = ReflectiveCalls.args(Boolean.valueOf(false));
      Method defaultMethod = ReflectiveCalls.resolve(1721089578349393999L, key);
      Object result;
      try {
        // false is passed as the fallback. The Boolean returned by this call is unboxed as the
        // method's result.
        result = defaultMethod.invoke(results, defaultArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) result;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Packs first so that getSize reflects the laid-out contents. The width is then raised to at
   * least 670 while the packed height is kept: a packed width of 500 becomes 670, and 900 stays
   * 900. The window is modal and cannot be resized.
   */
  private static ExitProgressDialog createWindow(Session session, long key) {
    var window = new ExitProgressDialog(session, key ^ 0x1ac507537125L);
    window.pack();

    var preferredSize = window.getSize();
    window.setSize(Math.max(670, preferredSize.width), preferredSize.height);
    window.setModal(true);

    window.setResizable(false);
    return window;
  }

  @NotNull
  private static ConfirmDialog createDialog(long key, Session session) {
    try {
      long dialogKey = key ^ 0x522cbebc920dL;
      long titleKey = key ^ 0x145cf7a0a815L;
      var isFrameExitConfirmationPatchEnabled = FeatureFlags.isEnabled();
      var dialog = new ConfirmDialog(dialogKey, session);
      dialog.setModal(true);
      // The table index depends on the low 32 bits of key, which are passed as pos.
      Object[] titleArgs = ReflectiveCalls.args(decodeString(-737399820 - -17282, 737399820 - 21316, (int) key), titleKey,
          new Object[0]);
      Method titleMethod = ReflectiveCalls.resolve(-5058344640643866559L, key);
      String title;
      try {
        title = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      dialog.setTitle(title);
      dialog.pack();
      // Read after pack so that it reflects the dialog's laid-out contents.
      var preferredSize = dialog.getPreferredSize();

      try {
        preferredSize.width = Math.max(JBUI.scale(800), preferredSize.width);
        preferredSize.height = Math.max(JBUI.scale(540), preferredSize.height);
        if (key <= 0L) {
          return dialog;
        }
        if (isFrameExitConfirmationPatchEnabled) {
          dialog.setSize(preferredSize.width, preferredSize.height);
          dialog.getWindow().setMinimumSize(new JBDimension(800, 540));
          return dialog;
        }
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
      Object[] reportArgs = ReflectiveCalls.args(preferredSize.width);
      Method reportMethod = ReflectiveCalls.resolve(-4968696314104567870L, key);
      try {
        reportMethod.invoke(null, reportArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return dialog;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Nls
  @NotNull
  static String getTitleText(Session session, long key) {
    try {
      long textKey = key ^ 0x12e2181bfe9fL;
      int textHigh = (int) (textKey >>> 32);
      int textMid = (int) (textKey << 32 >>> 48);
      int textLow = (int) (textKey << 48 >>> 48);
      try {
        Object[] textArgs = ReflectiveCalls.args(textHigh, (short) textMid, session, (char) textLow);
        Method textMethod = ReflectiveCalls.resolve(-714981974393935259L, key);
        String text;
        try {
          text = (String) textMethod.invoke(null, textArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // A null result is reported before it is returned
        if (key >= 0L && text == null) {
          Object[] reportArgs = ReflectiveCalls.args(1);
          Method reportMethod = ReflectiveCalls.resolve(-593941978287871224L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return text;
      } catch (IllegalStateException e) {
        throw passThrough(e);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Shows a two-button message dialog whose message, title, yes label and no label all come from
   * decoded table strings. The four strings are resolved through the same method id and the same
   * textKey. The result is true only when the dialog returns text equal to the yes label.
   */
  private static boolean showExitPrompt(Component component, long key) {
    try {
      long textKey = key ^ 0x5e89a789cd1bL;
      String productName = ApplicationNamesInfo.getInstance().getFullProductName();
      Object[] messageArgs = ReflectiveCalls.args(decodeString(-2077983780 - -(char) -29027, 2077983780 - (char) -13499,
          (int) key), textKey, new Object[0]);
      Method messageMethod = ReflectiveCalls.resolve(-2539066415571106481L, key);
      String message;
      try {
        message = (String) messageMethod.invoke(null, messageArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] titleArgs = ReflectiveCalls.args(decodeString(-2077983780 - -(char) -29026,
          -2077983780 - -(char) -19317, (int) key), textKey, new Object[]{});
      Method titleMethod = ReflectiveCalls.resolve(-2539066415571106481L, key);
      String title;
      try {
        title = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] yesArgs = ReflectiveCalls.args(decodeString(-2077983780 - -(char) -29025,
          -2077983780 - -(char) -3782, (int) key), textKey, new Object[0]);
      Method yesMethod = ReflectiveCalls.resolve(-2539066415571106481L, key);
      String yesText;
      try {
        yesText = (String) yesMethod.invoke(null, yesArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] noArgs = ReflectiveCalls.args(decodeString(-2077983780 - -(char) -29024, 2077983780 - (char) -5524,
          (int) key), textKey, new Object[0]);
      Method noMethod = ReflectiveCalls.resolve(-2539066415571106481L, key);
      String noText;
      try {
        noText = (String) noMethod.invoke(null, noArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      MessageDialogBuilder.Message msg = new MessageDialogBuilder.Message(title, message);
      // The no button is listed before the yes button. The returned button text is compared with
      // yesText below.
      String res = msg.buttons(noText, yesText).show(null, component);
      return yesText.equals(res);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Returns the result of a static call that gets the session and the three 16/16/32-bit parts of
   * its own derived key.
   */
  static EventFilter getExitState(long key, Session session) {
    try {
      long stateKey = key ^ 0x605270d5fc55L;
      Object[] stateArgs = ReflectiveCalls.args((int) (stateKey >>> 32), (short) (int) (stateKey << 32 >>> 48),
          (char) (int) (stateKey << 48 >>> 48), session);
      Method stateMethod = ReflectiveCalls.resolve(5926290575009675632L, key);
      try {
        return (EventFilter) stateMethod.invoke(null, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Forwards the session to a static call keyed like getExitState but with a different constant.
   */
  static void closeSession(long key, Session session) {
    try {
      long closeKey = key ^ 0x3734a11ac0c9L;
      Object[] closeArgs = ReflectiveCalls.args((int) (closeKey >>> 32), (short) (int) (closeKey << 32 >>> 48),
          (char) (int) (closeKey << 48 >>> 48), session);
      Method closeMethod = ReflectiveCalls.resolve(6395948619978840919L, key);
      try {
        closeMethod.invoke(null, closeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Forwards the session to a static call built in the same way as closeSession, with its own
   * constant and method id.
   */
  static void disposeSession(Session session, long key) {
    try {
      long disposeKey = key ^ 0x1df842544ab1L;
      Object[] disposeArgs = ReflectiveCalls.args((int) (disposeKey >>> 32), (short) (int) (disposeKey << 32 >>> 48),
          (char) (int) (disposeKey << 48 >>> 48), session);
      Method disposeMethod = ReflectiveCalls.resolve(-4788463440612977426L, key);
      try {
        disposeMethod.invoke(null, disposeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Builds a message from a decoded format string and two arguments, then always throws an
   * IllegalStateException with it. It uses a fixed key, not a caller's key.
   */
  private static void throwIllegalState(int index) {
    long key = 101943636898848L;
    boolean isSet = FeatureFlags.isSet();
    String format;
    Object[] formatArgs;
    try {
      format = decodeString(1706793540 + (char) -13949, -1706793540 + -(char) -22145, (int) key);
      formatArgs = new Object[2];
      formatArgs[0] = decodeString(1706793540 + (char) -13952, 1706793540 + (char) -11499, (int) key);
      // Only when the flag is not set is the second argument filled, chosen by whether index is 1.
      // Otherwise the slot stays null, which String.format renders as the text null.
      if (!isSet) {
        if (index == 1) {
          formatArgs[1] = decodeString(1706793540 + (char) -13946, -1706793540 + -(char) -21374, (int) key);
        } else {
          formatArgs[1] = decodeString(1706793540 + (char) -13951, -1706793540 + -(char) -19142, (int) key);
        }
      }
    } catch (IllegalStateException e) {
      throw passThrough(e);
    }
    String m = String.format(format, formatArgs);
    throw new IllegalStateException(m);
  }

  /**
   * Returns its argument unchanged, so catch blocks can write throw passThrough(e) and rethrow the
   * same exception.
   */
  private static IllegalStateException passThrough(IllegalStateException e) {
    return e;
  }

  // Decrypts a table entry on first use and caches it
  private static String decodeString(int keyA, int keyB, int pos) {
    // Keeps the low 16 bits, so i falls in 0-65535. Only values below nine address the table; any
    // larger value throws ArrayIndexOutOfBoundsException.
    int i = (keyA ^ pos ^ 0xffffd7e2) & 0xFFFF;
    if (decodedStrings[i] == null) {
      char[] chars = encryptedStrings[i].toCharArray();
      int v;
      // The low byte of the first stored character selects a seed between 0 and 255. That first
      // character is then decoded along with the rest.
      switch (chars[0] & 0xff) {
        case 0: v = 27; break;
        case 1: v = 142; break;
        case 2: v = 43; break;
        case 3: v = 49; break;
        case 4: v = 210; break;
        case 5: v = 3; break;
        case 6: v = 227; break;
        case 7: v = 21; break;
        case 8: v = 123; break;
        case 9: v = 152; break;
        case 10: v = 163; break;
        case 11: v = 170; break;
        case 12: v = 45; break;
        case 13: v = 200; break;
        case 14: v = 182; break;
        case 15: v = 234; break;
        case 16: v = 23; break;
        case 17: v = 199; break;
        case 18: v = 197; break;
        case 19: v = 248; break;
        case 20: v = 137; break;
        case 21: v = 243; break;
        case 22: v = 207; break;
        case 23: v = 38; break;
        case 24: v = 139; break;
        case 25: v = 62; break;
        case 26: v = 17; break;
        case 27: v = 52; break;
        case 28: v = 113; break;
        case 29: v = 231; break;
        case 30: v = 168; break;
        case 31: v = 184; break;
        case 32: v = 8; break;
        case 33: v = 126; break;
        case 34: v = 125; break;
        case 35: v = 161; break;
        case 36: v = 176; break;
        case 37: v = 99; break;
        case 38: v = 196; break;
        case 39: v = 230; break;
        case 40: v = 136; break;
        case 41: v = 97; break;
        case 42: v = 144; break;
        case 43: v = 37; break;
        case 44: v = 92; break;
        case 45: v = 165; break;
        case 46: v = 213; break;
        case 47: v = 70; break;
        case 48: v = 36; break;
        case 49: v = 153; break;
        case 50: v = 215; break;
        case 51: v = 198; break;
        case 52: v = 84; break;
        case 53: v = 76; break;
        case 54: v = 87; break;
        case 55: v = 40; break;
        case 56: v = 118; break;
        case 57: v = 14; break;
        case 58: v = 13; break;
        case 59: v = 158; break;
        case 60: v = 55; break;
        case 61: v = 160; break;
        case 62: v = 167; break;
        case 63: v = 177; break;
        case 64: v = 217; break;
        case 65: v = 190; break;
        case 66: v = 58; break;
        case 67: v = 237; break;
        case 68: v = 180; break;
        case 69: v = 239; break;
        case 70: v = 201; break;
        case 71: v = 226; break;
        case 72: v = 90; break;
        case 73: v = 111; break;
        case 74: v = 129; break;
        case 75: v = 249; break;
        case 76: v = 253; break;
        case 77: v = 254; break;
        case 78: v = 223; break;
        case 79: v = 77; break;
        case 80: v = 174; break;
        case 81: v = 238; break;
        case 82: v = 164; break;
        case 83: v = 127; break;
        case 84: v = 96; break;
        case 85: v = 156; break;
        case 86: v = 75; break;
        case 87: v = 157; break;
        case 88: v = 18; break;
        case 89: v = 232; break;
        case 90: v = 186; break;
        case 91: v = 1; break;
        case 92: v = 81; break;
        case 93: v = 71; break;
        case 94: v = 120; break;
        case 95: v = 216; break;
        case 96: v = 222; break;
        case 97: v = 251; break;
        case 98: v = 66; break;
        case 99: v = 147; break;
        case 100: v = 117; break;
        case 101: v = 78; break;
        case 102: v = 252; break;
        case 103: v = 25; break;
        case 104: v = 5; break;
        case 105: v = 219; break;
        case 106: v = 124; break;
        case 107: v = 83; break;
        case 108: v = 203; break;
        case 109: v = 255; break;
        case 110: v = 192; break;
        case 111: v = 33; break;
        case 112: v = 236; break;
        case 113: v = 221; break;
        case 114: v = 54; break;
        case 115: v = 143; break;
        case 116: v = 2; break;
        case 117: v = 246; break;
        case 118: v = 107; break;
        case 119: v = 151; break;
        case 120: v = 133; break;
        case 121: v = 134; break;
        case 122: v = 209; break;
        case 123: v = 0; break;
        case 124: v = 188; break;
        case 125: v = 28; break;
        case 126: v = 247; break;
        case 127: v = 35; break;
        case 128: v = 194; break;
        case 129: v = 103; break;
        case 130: v = 166; break;
        case 131: v = 51; break;
        case 132: v = 218; break;
        case 133: v = 169; break;
        case 134: v = 60; break;
        case 135: v = 179; break;
        case 136: v = 7; break;
        case 137: v = 94; break;
        case 138: v = 131; break;
        case 139: v = 48; break;
        case 140: v = 229; break;
        case 141: v = 202; break;
        case 142: v = 150; break;
        case 143: v = 89; break;
        case 144: v = 104; break;
        case 145: v = 47; break;
        case 146: v = 31; break;
        case 147: v = 235; break;
        case 148: v = 29; break;
        case 149: v = 181; break;
        case 150: v = 173; break;
        case 151: v = 224; break;
        case 152: v = 241; break;
        case 153: v = 79; break;
        case 154: v = 189; break;
        case 155: v = 11; break;
        case 156: v = 148; break;
        case 157: v = 191; break;
        case 158: v = 245; break;
        case 159: v = 26; break;
        case 160: v = 141; break;
        case 161: v = 44; break;
        case 162: v = 10; break;
        case 163: v = 108; break;
        case 164: v = 100; break;
        case 165: v = 42; break;
        case 166: v = 50; break;
        case 167: v = 19; break;
        case 168: v = 110; break;
        case 169: v = 57; break;
        case 170: v = 41; break;
        case 171: v = 12; break;
        case 172: v = 175; break;
        case 173: v = 4; break;
        case 174: v = 91; break;
        case 175: v = 250; break;
        case 176: v = 116; break;
        case 177: v = 22; break;
        case 178: v = 135; break;
        case 179: v = 68; break;
        case 180: v = 172; break;
        case 181: v = 98; break;
        case 182: v = 112; break;
        case 183: v = 193; break;
        case 184: v = 154; break;
        case 185: v = 73; break;
        case 186: v = 6; break;
        case 187: v = 162; break;
        case 188: v = 115; break;
        case 189: v = 187; break;
        case 190: v = 178; break;
        case 191: v = 145; break;
        case 192: v = 208; break;
        case 193: v = 130; break;
        case 194: v = 204; break;
        case 195: v = 206; break;
        case 196: v = 82; break;
        case 197: v = 39; break;
        case 198: v = 88; break;
        case 199: v = 155; break;
        case 200: v = 34; break;
        case 201: v = 106; break;
        case 202: v = 101; break;
        case 203: v = 233; break;
        case 204: v = 46; break;
        case 205: v = 225; break;
        case 206: v = 69; break;
        case 207: v = 195; break;
        case 208: v = 59; break;
        case 209: v = 149; break;
        case 210: v = 171; break;
        case 211: v = 121; break;
        case 212: v = 114; break;
        case 213: v = 20; break;
        case 214: v = 86; break;
        case 215: v = 74; break;
        case 216: v = 242; break;
        case 217: v = 16; break;
        case 218: v = 56; break;
        case 219: v = 220; break;
        case 220: v = 9; break;
        case 221: v = 211; break;
        case 222: v = 85; break;
        case 223: v = 138; break;
        case 224: v = 64; break;
        case 225: v = 63; break;
        case 226: v = 212; break;
        case 227: v = 105; break;
        case 228: v = 140; break;
        case 229: v = 24; break;
        case 230: v = 119; break;
        case 231: v = 15; break;
        case 232: v = 67; break;
        case 233: v = 53; break;
        case 234: v = 128; break;
        case 235: v = 72; break;
        case 236: v = 65; break;
        case 237: v = 102; break;
        case 238: v = 214; break;
        case 239: v = 109; break;
        case 240: v = 185; break;
        case 241: v = 95; break;
        case 242: v = 205; break;
        case 243: v = 30; break;
        case 244: v = 132; break;
        case 245: v = 122; break;
        case 246: v = 93; break;
        case 247: v = 61; break;
        case 248: v = 240; break;
        case 249: v = 146; break;
        case 250: v = 80; break;
        case 251: v = 244; break;
        case 252: v = 32; break;
        case 253: v = 183; break;
        case 254: v = 228; break;
        default: v = 159; break;
      }

      int s = v;
      // Subtracts the seed from the low byte of keyB ^ pos and wraps the result into 0-255. For
      // example, a low byte of 10 with seed 27 gives -17, which becomes 239.
      int k1 = ((keyB ^ pos) & 0xFF) - s;
      if (k1 < 0) {
        k1 += 256;
      }

      // Does the same for bits 8-15 of keyB ^ pos, giving the key used at odd positions.
      int k2 = (((keyB ^ pos) & 0xFFFF) >>> 8) - s;
      if (k2 < 0) {
        k2 += 256;
      }

      // Even positions use k1 and odd positions use k2. After each character, its key becomes the
      // decoded character XORed with the key rotated left by five bits within a byte. For example,
      // k1 = 1 rotates to 32, and a decoded 65 makes the next k1 equal to 65 ^ 32 = 97.
      for (int k = 0; k < chars.length; k++) {
        if (k % 2 == 0) {
          char c = chars[k];
          chars[k] = (char)(c ^ k1);
          k1 = (chars[k] ^ ((k1 << 5) | (k1 >>> 3))) & 0xFF;
        }
        else {
          char c = chars[k];
          chars[k] = (char)(c ^ k2);
          k2 = (chars[k] ^ ((k2 << 5) | (k2 >>> 3))) & 0xFF;
        }
      }
      // The cache is keyed only by i. Later calls that reach the same index return this string,
      // whatever keyB they pass.
      decodedStrings[i] = new String(chars).intern();
    }
    return decodedStrings[i];
  }

  /**
   * T is inferred as an unchecked type at each call site, and the cast is erased, so the original
   * throwable is thrown as it is. The method never returns. Its return type only lets callers
   * write throw rethrow(t), so that Java's flow rules treat the statement as ending the path.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
