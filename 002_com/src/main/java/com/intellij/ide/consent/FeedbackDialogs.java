/*
 * Shows consent and feedback dialogs and submits feedback, doing nearly every step through a
 * Method or Field that CodeWithMeReflection resolves from a numeric key together with a long code
 * argument. Most entry points first check their message or title for null, then derive per-call
 * keys by XORing the code with constants and pass those keys on, so each reflectively invoked
 * callee receives its own code. Dialog-producing paths hide the splash and call show once the
 * reflective step returns a DialogWrapper. Title and error texts come from the strings table,
 * decrypted lazily into cache by decryptString. Exceptions from invoked methods are unwrapped from
 * InvocationTargetException and rethrown unchecked via sneakyThrow.
 */
package com.intellij.ide.consent;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.ide.license.ClientModel;
import com.intellij.ide.license.ConnectionInfo;
import com.intellij.ide.license.ConsentFuture;
import com.intellij.ide.license.ConsentResult;
import com.intellij.ide.dialogs.ServiceRef;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Calls go through methods and fields that CodeWithMeReflection resolves from numeric keys.
public final class FeedbackDialogs {
  /**
   * Holds 16 rows of 16 values, so any index from 0 to 255 is valid. decryptString indexes it with
   * the low byte of an entry's first stored char. The value it reads is subtracted, modulo 256,
   * from both key bytes.
   */
  private static final int[] SEED_TABLE = {
    230, 226, 104, 40, 203, 133, 36, 206, 238, 158, 111, 211, 65, 23, 96, 235,
    169, 162, 83, 198, 245, 199, 188, 148, 138, 160, 88, 176, 97, 57, 59, 246,
    216, 161, 25, 153, 131, 66, 45, 110, 128, 72, 179, 233, 20, 19, 69, 39,
    43, 108, 8, 159, 157, 242, 225, 105, 34, 151, 168, 63, 184, 195, 70, 241,
    106, 113, 81, 164, 253, 51, 125, 32, 249, 0, 6, 13, 67, 21, 11, 234,
    183, 95, 144, 207, 139, 232, 219, 193, 135, 228, 71, 186, 4, 167, 27, 172,
    107, 10, 129, 17, 205, 76, 109, 2, 122, 239, 250, 155, 31, 48, 86, 44,
    82, 118, 197, 84, 103, 54, 77, 180, 16, 142, 112, 196, 214, 200, 173, 61,
    220, 55, 26, 255, 154, 94, 75, 98, 218, 15, 99, 18, 222, 50, 134, 146,
    93, 231, 12, 174, 143, 29, 243, 213, 190, 223, 163, 149, 137, 49, 14, 248,
    117, 208, 201, 22, 187, 221, 252, 237, 236, 100, 130, 202, 227, 254, 91, 217,
    171, 126, 145, 189, 124, 191, 37, 33, 1, 62, 114, 119, 87, 58, 85, 24,
    74, 175, 90, 192, 47, 68, 38, 53, 177, 92, 56, 152, 78, 127, 5, 132,
    210, 244, 178, 150, 102, 116, 204, 115, 165, 166, 35, 120, 251, 89, 182, 212,
    215, 60, 247, 9, 140, 80, 3, 136, 28, 156, 73, 194, 224, 141, 240, 147,
    42, 229, 121, 7, 79, 123, 181, 101, 64, 30, 209, 41, 52, 170, 46, 185
  };

  /**
   * Holds encoded entries in 15 slots filled by the static initialiser. decryptString reads a slot
   * by index and never modifies it, because it works on a copied char array.
   */
  private static final String[] strings;
  /**
   * Has the same 15 slots as strings. A null slot means that entry has not been decrypted yet.
   * Once filled, a slot is returned as is on every later call, whatever salt is then supplied.
   */
  private static final String[] cache;

  // Decodes the encrypted string table; the entries are decrypted further on demand by decryptString.
  static {
    // Each decoded chunk takes the next slot in order. A data segment holding more than 15 chunks
    // in total would overrun this array.
    String[] decoded = new String[15];
    int count = 0;
    String data = "";
    int dataLength = ""
      .length();
    // Only the first chunk's length comes from this constant. Each later length is read from the
    // char that directly follows the previous chunk in the data.
    int chunkLength = '\u0012';
    // Starts at -1 because the loop increments position before slicing. The first chunk therefore
    // begins at index 0.
    int position = -1;
    int seed = 12;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // Cycles through seven mask values by char index. Each char is XORed with seed ^ mask, so
        // with seed 12 the char at index 0 uses 12 ^ 112 = 124.
        switch (index % 7) {
          case 0:
            mask = 112;
            break;
          case 1:
            mask = 73;
            break;
          case 2:
            mask = 42;
            break;
          case 3:
            mask = 114;
            break;
          case 4:
            mask = 73;
            break;
          case 5:
            mask = 72;
            break;
          default:
            mask = 45;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      }
      while (index < chars.length);
      // Interning lets equal decoded strings share one instance across the program.
      decoded[count++] = new String(chars).intern();
      // After this step, position points at the length char of the next chunk. The increment at
      // the top of the loop then steps past it to the chunk's first char.
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // Runs a second pass over another data segment with its own first length and seed 59. The
      // flag stops the loop after that pass instead of restarting it.
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = ""
        .length();
      chunkLength = '\u0014';
      position = -1;
      seed = 59;
      lastPart = true;
    }
    strings = decoded;
    cache = new String[15];
  }

  /**
   * Rejects a null message, then calls a resolved static method with a derived key, clientConfig,
   * a value read from a resolved static field, and the message, in that order.
   */
  public static void showFeedbackPrompt(long code, @NotNull @NlsSafe ClientModel clientConfig, @NotNull @NlsSafe String message) {
    try {
      // The callee gets code XOR a fixed constant, not the caller's code. Each reflective hop
      // therefore resolves with its own key.
      long key = code ^ 0x645c458612bL;
      // The parameter is annotated @NotNull but is still checked at run time. The resolved error
      // method receives 0, and each entry point passes a different small integer here; the same
      // integers appear as cases in formatErrorMessage.
      if (message == null) {
        Object[] errorArguments = CodeWithMeReflection.args(0);
        Method errorMethod = CodeWithMeReflection.resolveMethod(5821205645464008788L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          // Unwrapping makes the caller see the invoked method's own exception instead of the
          // reflection wrapper. The outer catch then rethrows it.
          throw e.getTargetException();
        }
      }
      Object[] arguments = CodeWithMeReflection.args(key, clientConfig,
                                                     CodeWithMeReflection.resolveField(5822648092385499557L, code).get(null), message);
      Method method = CodeWithMeReflection.resolveMethod(5822866443991958305L, code);
      try {
        method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      // sneakyThrow never returns. Writing throw in front of it satisfies the compiler's flow
      // analysis.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Obtains a Consent reflectively. For a positive code, it turns that Consent, the message and a
   * derived key into a dialog, then hides the splash and shows the dialog.
   */
  public static void showConsentDialog(@NotNull @NlsSafe String message, long code) {
    try {
      long consentKey = code ^ 0x26d8c52463a2L;
      long dialogKey = code ^ 0x47ba8a6b5e8dL;
      if (message == null) {
        Object[] errorArguments = CodeWithMeReflection.args(1);
        Method errorMethod = CodeWithMeReflection.resolveMethod(-3450217837896337277L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The first resolved method receives only consentKey and returns the Consent that the dialog
      // step uses.
      Object[] arguments = CodeWithMeReflection.args(consentKey);
      Method method = CodeWithMeReflection.resolveMethod(-3451887593496553094L, code);
      Consent consent;
      try {
        consent = (Consent) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object value = consent;
      // Only a positive code takes this path. Here a null Consent ends the call quietly without
      // showing anything.
      if (code > 0L) {
        if (value == null) {
          return;
        }
        // The argument order is message, key, consent. That is the same shape as
        // createConsentDialog's parameters (title, code, consent).
        Object[] dialogArguments = CodeWithMeReflection.args(message, dialogKey, consent);
        Method dialogMethod = CodeWithMeReflection.resolveMethod(-3451809827662490259L, code);
        try {
          value = dialogMethod.invoke(null, dialogArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      DialogWrapper dialog = (DialogWrapper) value;
      // The splash is hidden before show() so it does not stay on screen alongside the dialog.
      SplashManagerKt.hideSplash();
      dialog.show();
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reads a value from a no-argument resolved method. It then passes that value last, after the
   * derived key, clientConfig and target, to a second resolved method.
   */
  public static void submitFeedback(ClientModel clientConfig, long code, ConsentTarget target) {
    try {
      long key = code ^ 0x5f7637bf9ce6L;
      Object[] versionArguments = CodeWithMeReflection.noArgs();
      Method versionMethod = CodeWithMeReflection.resolveMethod(-5980293665903688056L, code);
      Object version;
      try {
        version = versionMethod.invoke(null, versionArguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] arguments = CodeWithMeReflection.args(key, clientConfig, target, version);
      Method method = CodeWithMeReflection.resolveMethod(-5979756531455279380L, code);
      try {
        method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds a dialog from clientConfig, target, message and a derived key through one resolved
   * method. It then hides the splash and shows the dialog.
   */
  public static void showFeedbackDialog(long code, ClientModel clientConfig, @NotNull @NlsSafe ConsentTarget target,
                                        @NotNull @NlsSafe String message) {
    try {
      long key = code ^ 0x31a3ea68b27dL;
      if (message == null) {
        Object[] errorArguments = CodeWithMeReflection.args(2);
        Method errorMethod = CodeWithMeReflection.resolveMethod(3594459592496060799L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // These arguments have the same shape as createFeedbackDialog's parameter list
      // (clientConfig, target, message, code).
      Object[] arguments = CodeWithMeReflection.args(clientConfig, target, message, key);
      Method method = CodeWithMeReflection.resolveMethod(3595931704208965705L, code);
      DialogWrapper dialog;
      try {
        dialog = (DialogWrapper) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      SplashManagerKt.hideSplash();
      dialog.show();
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Receives its code split across an int, a short and a char, and rebuilds the 64-bit value
   * before any resolution takes place.
   */
  public static void sendFeedbackReport(int offset, State entrance, @Nullable boolean showDialog, short code1, char code2,
                                        @Nullable String title) {
    try {
      // Packs offset into the high 32 bits, code1 into bits 16 to 31 and code2 into bits 0 to 15.
      // For example, offset 1, code1 2 and code2 3 give 0x0000000100020003. The shift pair on
      // code1 keeps only its 16 bits, so a negative short such as -1 contributes 0xFFFF0000
      // instead of sign-extending into the offset bits.
      long code0 = (long) offset << 32 | (long) code1 << 48 >>> 32 | (long) code2 << 48 >>> 48;
      long key = code0 ^ 0x9345ec3aa8cL;
      Object[] versionArguments = CodeWithMeReflection.noArgs();
      Method versionMethod = CodeWithMeReflection.resolveMethod(8678121367558034407L, code0);
      Object version;
      try {
        version = versionMethod.invoke(null, versionArguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // version is passed last, after entrance, showDialog, title and the derived key.
      Object[] arguments = CodeWithMeReflection.args(entrance, showDialog, title, key, version);
      Method method = CodeWithMeReflection.resolveMethod(8677789350278934935L, code0);
      try {
        method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds a dialog from state, a static field value, title and a key. It then calls a resolved
   * method on the state instance itself before showing the dialog.
   */
  public static void openDialogWithData(State state, boolean showDialog, @Nullable String projectName,
                                        @NotNull @NlsSafe long code, @NotNull @NlsSafe String title) {
    try {
      long dialogKey = code ^ 0x68a64521cb7L;
      long stateKey = code ^ 0x268de0df5bceL;
      // Splits stateKey the opposite way to the packing in sendFeedbackReport: the high 32 bits,
      // then bits 16 to 31, then bits 0 to 15. For example, 0x0000000100020003 yields 1, 2 and 3,
      // which are passed as an int, a short and a char.
      int stateOffset = (int) (stateKey >>> 32);
      int stateSize = (int) (stateKey << 32 >>> 48);
      int stateNumber = (int) (stateKey << 48 >>> 48);
      if (title == null) {
        Object[] errorArguments = CodeWithMeReflection.args(3);
        Method errorMethod = CodeWithMeReflection.resolveMethod(-3249601900637980038L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] arguments = CodeWithMeReflection.args(state,
                                                     CodeWithMeReflection.resolveField(-3251431707804147858L, code).get(null),
                                                     title, dialogKey);
      Method method = CodeWithMeReflection.resolveMethod(-3249362163041250610L, code);
      DialogWrapper dialog;
      try {
        dialog = (DialogWrapper) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The state call happens after the dialog is created and before show(). Whatever it sets on
      // state is therefore in place when the dialog appears.
      Object[] stateArguments = CodeWithMeReflection.args(showDialog, projectName, stateOffset, (short) stateSize, (char) stateNumber);
      Method stateMethod = CodeWithMeReflection.resolveMethod(-3251204124688913129L, code);
      try {
        // This call is invoked on state rather than statically, so state must be non-null here.
        stateMethod.invoke(state, stateArguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      dialog.show();
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Invokes a resolved method on clientConfig to get a ConsentFuture. It wraps a read of that
   * future in a Supplier and hands the Supplier, with the application executor service, to a
   * resolved static method that returns the CompletableFuture.
   */
  public static CompletableFuture submitAsync(@Nullable String projectName, ClientModel clientConfig, ConnectionInfo joinInfo,
                                              long code, Map map) {
    try {
      Object[] arguments = CodeWithMeReflection.args(code ^ 0x64e3c0f66646L, projectName, joinInfo, map);
      Method method = CodeWithMeReflection.resolveMethod(6335959119849931444L, code);
      ConsentFuture future;
      try {
        future = (ConsentFuture) method.invoke(clientConfig, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] asyncArguments = CodeWithMeReflection.args((Supplier<ConsentResult>) () -> {
        try {
          // The lambda resolves with a fixed code, independent of the caller's code, because it
          // runs later on the executor.
          long resultKey = 93266465267064L;
          Object[] resultArguments = CodeWithMeReflection.noArgs();
          Method resultMethod = CodeWithMeReflection.resolveMethod(2075133155936794279L, resultKey);
          Object result;
          try {
            // The no-argument method is invoked on the captured future. Its result is cast to
            // ConsentResult and becomes the Supplier's value.
            result = resultMethod.invoke(future, resultArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return (ConsentResult) result;
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, AppExecutorUtil.getAppExecutorService());
      Method asyncMethod = CodeWithMeReflection.resolveMethod(6272654335546368543L, code);
      try {
        return (CompletableFuture) asyncMethod.invoke(null, asyncArguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rejects a null message, then delegates with showDialog fixed to true and projectName fixed to
   * null.
   */
  public static CompletableFuture startAsyncSubmit(ClientModel clientConfig, ConnectionInfo joinInfo, @NotNull @NlsSafe long code,
                                                   @NotNull @NlsSafe String message, Map map) {
    try {
      long key = code ^ 0x1513e052dbe7L;
      if (message == null) {
        Object[] errorArguments = CodeWithMeReflection.args(5);
        Method errorMethod = CodeWithMeReflection.resolveMethod(4316472997477028730L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The argument order (clientConfig, joinInfo, boolean, String, message, map, key) matches
      // scheduleOnEdt's parameter list.
      Object[] arguments = CodeWithMeReflection.args(clientConfig, joinInfo, true, null, message, map, key);
      Method method = CodeWithMeReflection.resolveMethod(4316345547453777530L, code);
      try {
        return (CompletableFuture) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns a new CompletableFuture at once and does the work later on the Swing event dispatch
   * thread. The future is completed only through the FutureHandler that wraps it. The null check
   * on message runs only for a positive code.
   */
  private static CompletableFuture scheduleOnEdt(ClientModel clientConfig, ConnectionInfo joinInfo, boolean showDialog,
                                                 @Nullable String projectName, @NotNull @NlsSafe String message, Map map, long code) {
    try {
      if (code > 0L && message == null) {
        Object[] errorArguments = CodeWithMeReflection.args(6);
        Method errorMethod = CodeWithMeReflection.resolveMethod(-2305803144644409187L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      CompletableFuture aFuture = new CompletableFuture<>();
      // An exception thrown inside this runnable surfaces on the event dispatch thread. The caller
      // has already received the future and does not see it.
      SwingUtilities.invokeLater(() -> {
        try {
          // Resolution inside the runnable uses a fixed workKey. The handler, attach and show keys
          // are all derived from workKey by XOR.
          long workKey = 140161893424409L;
          long handlerKey = workKey ^ 0x183a6e720f55L;
          // Splits handlerKey into high 32 bits, bits 16 to 31 and bits 0 to 15. These become
          // FutureHandler's int, short and char arguments, in the same packed form that
          // sendFeedbackReport rebuilds.
          int handlerOffset = (int) (handlerKey >>> 32);
          int handlerSize = (int) (handlerKey << 32 >>> 48);
          int handlerNumber = (int) (handlerKey << 48 >>> 48);
          long attachKey = workKey ^ 0x1f4c051e24d2L;
          long showKey = workKey ^ 0x2fbbfea68dc5L;
          // The ticket is created on the event dispatch thread. The handler is attached to it
          // before the show step receives it.
          TicketResult ticket = new TicketResult(clientConfig, joinInfo);
          Object[] attachArguments = CodeWithMeReflection.args(attachKey,
                                                               new FutureHandler(aFuture, handlerOffset, (short) handlerSize,
                                                                                 (char) handlerNumber));
          Method attachMethod = CodeWithMeReflection.resolveMethod(6659863442668683953L, workKey);
          try {
            attachMethod.invoke(ticket, attachArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] showArguments = CodeWithMeReflection.args(ticket, showDialog, projectName, showKey, message);
          Method showMethod = CodeWithMeReflection.resolveMethod(6855769323335456478L, workKey);
          try {
            showMethod.invoke(null, showArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      return aFuture;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the version name from the application info shadow instance.
   */
  private static @NlsSafe String appVersion() {
    return ApplicationInfoImpl.getShadowInstance().getVersionName();
  }

  /**
   * With a null token, returns true as soon as result is null, the value read from it is null, or
   * the text obtained through the ServiceRef step is null. Otherwise the answer is a Boolean from
   * a keyed method invoked on result.
   */
  private static boolean checkPendingConsent(ConsentResult result, long code) {
    try {
      long key = code ^ 0xeeecbd221a5L;
      String token = FlowGuard.token();
      Object value = result;
      if (token == null) {
        if (value == null) {
          return true;
        }
        Object[] arguments = CodeWithMeReflection.noArgs();
        Method method = CodeWithMeReflection.resolveMethod(7905447368735868762L, code);
        try {
          value = method.invoke(result, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The ServiceRef step runs only for a non-negative code. A negative code goes straight to
      // the text check with the value already obtained.
      if (code >= 0L) {
        if (token == null) {
          if (value == null) {
            return true;
          }
          // The first no-argument call on result is repeated here on the same object. Its value
          // replaces the one read above.
          Object target = result;
          if (code <= 0L) {
            return (Boolean) target;
          }
          Object[] arguments = CodeWithMeReflection.noArgs();
          Method method = CodeWithMeReflection.resolveMethod(7905447368735868762L, code);
          try {
            value = method.invoke(target, arguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // The value read from result is cast to ServiceRef. A second no-argument method on it
        // yields the text that is checked next.
        ServiceRef ref = (ServiceRef) value;
        Object[] arguments = CodeWithMeReflection.noArgs();
        Method method = CodeWithMeReflection.resolveMethod(7981171059561417452L, code);
        try {
          value = method.invoke(ref, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String text = (String) value;
      if (text == null) {
        return true;
      }
      Object target = result;
      // The final method is invoked on result with the derived key, and its Boolean return becomes
      // the answer.
      Object[] arguments = CodeWithMeReflection.args(key);
      Method method = CodeWithMeReflection.resolveMethod(7904415555639347747L, code);
      try {
        target = method.invoke(target, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) target;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Takes the list from the first component of the EAP feedback consent query and walks it through
   * an iterator obtained reflectively. It returns the element found, or null when the Boolean
   * check reports false.
   */
  static @Nullable Consent getEapConsent(long code) {
    try {
      String token = FlowGuard.token();
      List consents = (List) ConsentOptions.getInstance().getConsents(ConsentOptions.condEAPFeedbackConsent())
        .getFirst();
      Object[] arguments = CodeWithMeReflection.noArgs();
      Method method = CodeWithMeReflection.resolveMethod(-5705833585327888367L, code);
      Iterator iterator;
      try {
        iterator = (Iterator) method.invoke(consents, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object value = iterator;
      // The check step runs only for a non-negative code. On that path a false Boolean, for
      // example from an empty list, returns null before any element is read.
      if (code < 0L || token == null) {
        if (code >= 0L) {
          Object[] checkArguments = CodeWithMeReflection.noArgs();
          Method checkMethod = CodeWithMeReflection.resolveMethod(-5704533983553836799L, code);
          try {
            value = checkMethod.invoke(value, checkArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        boolean hasMore = (Boolean) value;
        if (!hasMore) {
          return null;
        }
        Object[] nextArguments = CodeWithMeReflection.noArgs();
        Method nextMethod = CodeWithMeReflection.resolveMethod(-5704450449501269274L, code);
        try {
          value = nextMethod.invoke(iterator, nextArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // On the check path this is the element read from the iterator. Only that one element is
      // read before returning.
      return (Consent) value;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Wraps clientConfig and a ConnectionInfo read from a resolved static field in a TicketResult.
   * It then asks a resolved method to build the dialog from the ticket, target, message and a
   * derived key.
   */
  private static DialogWrapper createFeedbackDialog(ClientModel clientConfig, ConsentTarget target, @NotNull @NlsSafe String message,
                                                    long code) {
    try {
      long key = code ^ 0x3a94d70a4dcfL;
      if (message == null) {
        Object[] errorArguments = CodeWithMeReflection.args(7);
        Method errorMethod = CodeWithMeReflection.resolveMethod(-8962404775613060350L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] arguments = CodeWithMeReflection.args(
        new TicketResult(clientConfig, (ConnectionInfo) CodeWithMeReflection.resolveField(-9219508622648080968L, code).get(null)),
        target, message, key);
      Method method = CodeWithMeReflection.resolveMethod(-8962217913301040202L, code);
      try {
        return (DialogWrapper) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Splits a derived key into offset, size and number. It passes them around a lazy Supplier of
   * DialogSupplier in buildDialog's parameter order (int, title, short, supplier, char).
   */
  private static DialogWrapper createSupplierDialog(State entrance, ConsentTarget target, @NotNull @NlsSafe String title, long code) {
    try {
      long key = code ^ 0x2a32d2c9a0ceL;
      int offset = (int) (key >>> 32);
      int size = (int) (key << 32 >>> 48);
      int number = (int) (key << 48 >>> 48);
      String token = FlowGuard.token();
      // The null check runs only when the token is null.
      if (token == null && title == null) {
        Object[] errorArguments = CodeWithMeReflection.args(8);
        Method errorMethod = CodeWithMeReflection.resolveMethod(-3580327877681617203L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The Supplier defers construction until it is invoked. The DialogSupplier then receives a
      // constant code formed by XORing two literals, not the caller's code.
      Supplier supplier = () -> new DialogSupplier(0x5398ff527bbL ^ 0x639092f5b512L, entrance, target, title);
      Object[] arguments = CodeWithMeReflection.args(offset, title, (short) size, supplier, (char) number);
      Method method = CodeWithMeReflection.resolveMethod(-3578932456906448720L, code);
      try {
        return (DialogWrapper) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same flow as createSupplierDialog, except that the Supplier creates a ConsentSupplier holding
   * the title, a constant code and the given Consent.
   */
  private static DialogWrapper createConsentDialog(@NotNull @NlsSafe String title, long code, Consent consent) {
    try {
      long key = code ^ 0x2e63e981e00dL;
      int offset = (int) (key >>> 32);
      int size = (int) (key << 32 >>> 48);
      int number = (int) (key << 48 >>> 48);
      String token = FlowGuard.token();
      if (token == null && title == null) {
        Object[] errorArguments = CodeWithMeReflection.args(9);
        Method errorMethod = CodeWithMeReflection.resolveMethod(-8173159682163890674L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Supplier supplier = () -> new ConsentSupplier(title, 0x6059e1f6f1f8L ^ 0x41859085143dL, consent);
      Object[] arguments = CodeWithMeReflection.args(offset, title, (short) size, supplier, (char) number);
      Method method = CodeWithMeReflection.resolveMethod(-8172318406357163917L, code);
      try {
        return (DialogWrapper) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Takes an already created dialog, fixes its size to 600 by 500, applies the theme background
   * and a localized title, disables resizing and attaches a WindowCloser.
   */
  private static DialogWrapper buildDialog(@NotNull @NlsSafe int offset, @NotNull @NlsSafe String title, short size,
                                           @NotNull Supplier builder, char number) {
    try {
      // Rebuilds the 64-bit code from its int, short and char parts using the same packing as
      // sendFeedbackReport, so the parts that createSupplierDialog split out come back as the
      // original key.
      long code = (long) offset << 32 | (long) size << 48 >>> 32 | (long) number << 48 >>> 48;
      String token = FlowGuard.token();
      // The null checks for title and builder pass 10 and 11 respectively, so each failure is
      // reported with its own index.
      if (title == null) {
        Object[] errorArguments = CodeWithMeReflection.args(10);
        Method errorMethod = CodeWithMeReflection.resolveMethod(7970866602022422019L, code);
        try {
          errorMethod.invoke(null, errorArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object value = builder;
      if (token == null) {
        if (value == null) {
          Object[] errorArguments = CodeWithMeReflection.args(11);
          Method errorMethod = CodeWithMeReflection.resolveMethod(7970866602022422019L, code);
          try {
            errorMethod.invoke(null, errorArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] arguments = CodeWithMeReflection.noArgs();
        Method method = CodeWithMeReflection.resolveMethod(7861459499395241292L, code);
        try {
          // With a null token, the dialog comes from a no-argument method invoked on the Supplier.
          value = method.invoke(builder, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      DialogWrapper dialog = (DialogWrapper) value;

      // Size, backgrounds and resizability are set before the title, all before the dialog is
      // returned to be shown.
      dialog.setSize(600, 500);
      dialog.getContentPanel().setBackground(JBColor.background());
      dialog.getRootPane().setBackground(JBColor.background());
      dialog.setResizable(false);
      // The bundle key is decrypted with (int) code, which is only the low 32 bits of the rebuilt
      // code. The caller's title fills the message's single argument.
      dialog.setTitle(IdeBundle.message(decryptString(-1276883940 + -(char) -64, -1277015010 - -(char) -8319, (int) code),
                                        new Object[]{title}));
      dialog.getWindow().addWindowListener(new WindowCloser(dialog));
      return dialog;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Invokes a resolved method on the future with a bound of 30000 milliseconds, that is 30
   * seconds, and casts the result to ConsentResult.
   */
  private static ConsentResult awaitFuture(ConsentFuture future) {
    try {
      long code = 104453328284876L;
      Object[] arguments = CodeWithMeReflection.args(30000L, TimeUnit.MILLISECONDS);
      Method method = CodeWithMeReflection.resolveMethod(3280707342132252247L, code);
      Object result;
      try {
        result = method.invoke(future, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (ConsentResult) result;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * With a null token, it asks a check method, shaped like checkPendingConsent(result, key),
   * whether the result is pending. If so, it schedules follow-up work with showDialog false.
   * Otherwise it hands result to a resolved method that returns a CompletableFuture.
   */
  private static CompletionStage chainFuture(ClientModel clientConfig, ConnectionInfo joinInfo, String projectName, Map filledFeForm,
                                             ConsentResult result) {
    try {
      long code = 17891439289190L;
      long checkKey = code ^ 0x1cbe02d54ce8L;
      long scheduleKey = code ^ 0x7c8fc3eec15dL;
      String token = FlowGuard.token();
      if (token == null) {
        Object[] checkArguments = CodeWithMeReflection.args(result, checkKey);
        Method checkMethod = CodeWithMeReflection.resolveMethod(2404104144231713928L, code);
        boolean pending;
        try {
          pending = (Boolean) checkMethod.invoke(null, checkArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (pending) {
          Object[] valueArguments = CodeWithMeReflection.noArgs();
          Method valueMethod = CodeWithMeReflection.resolveMethod(2403956764940895819L, code);
          Object value;
          try {
            value = valueMethod.invoke(result, valueArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // These arguments have the shape of scheduleOnEdt's parameters. The value read from
          // result fills the fourth, String, slot, and projectName fills the fifth.
          Object[] scheduleArguments = CodeWithMeReflection.args(clientConfig, joinInfo, false, value, projectName, filledFeForm,
                                                                 scheduleKey);
          Method scheduleMethod = CodeWithMeReflection.resolveMethod(2404030446224432320L, code);
          try {
            return (CompletableFuture) scheduleMethod.invoke(null, scheduleArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }
      // Reached when the token is non-null or the check reports not pending.
      Object[] arguments = CodeWithMeReflection.args(result);
      Method method = CodeWithMeReflection.resolveMethod(2403877340455722880L, code);
      try {
        return (CompletableFuture) method.invoke(null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Always ends by throwing IllegalArgumentException. The message is built from a decrypted format
   * string and three decrypted parts, all using the fixed key's low 32 bits.
   */
  private static void formatErrorMessage(int index) {
    long key = 43402337972589L;
    String token = FlowGuard.token();
    String format = decryptString(1693424400 + 13957, -1693424400 - 24189, (int) key);
    Object[] args = new Object[3];
    // The first part depends on whether index is 11. With a non-null token it stays null, and so
    // does the third part.
    if (token == null) {
      if (index == 11) {
        args[0] = decryptString(1693424400 + 13959, 1693424400 - 4476, (int) key);
      }
      else {
        args[0] = decryptString(1693424400 + 13958, -1693424400 - 22338, (int) key);
      }
    }
    args[1] = decryptString(1693424400 + 13952, 1693424400 - 6885, (int) key);
    if (token == null) {
      // Indices 7 and 8 share one text, as do 10 and 11. Any index not listed, including 0, uses
      // the default text.
      switch (index) {
        case 1:
          args[2] = decryptString(1693424400 + 13954, -1693424400 - -1909, (int) key);
          break;
        case 2:
          args[2] = decryptString(1693424400 + 13955, 1693424400 + 2845, (int) key);
          break;
        case 3:
          args[2] = decryptString(1693424400 + 13964, 1693424400 + 6623, (int) key);
          break;
        case 4:
          args[2] = decryptString(1693424400 + 13965, 1693424400 + 16351, (int) key);
          break;
        case 5:
          args[2] = decryptString(1693424400 + 13966, -1693424400 - 24417, (int) key);
          break;
        case 6:
          args[2] = decryptString(1693424400 + 13967, 1693424400 + 7097, (int) key);
          break;
        case 7:
        case 8:
          args[2] = decryptString(1693424400 + 13960, 1693424400 + 16972, (int) key);
          break;
        case 9:
          args[2] = decryptString(1693424400 + 13961, 1693424400 + 23421, (int) key);
          break;
        case 10:
        case 11:
          args[2] = decryptString(1693424400 + 13962, 1693424400 - 168, (int) key);
          break;
        default:
          args[2] = decryptString(1693424400 + 13953, -1693424400 - 12962, (int) key);
          break;
      }
    }
    String message = String.format(format, args);
    throw new IllegalArgumentException(message);
  }

  /**
   * Decrypts one entry on first use and caches it. Later calls with the same index return the
   * cached string.
   */
  private static String decryptString(int id, int salt, int key) {
    // Only the low 16 bits of id ^ key ^ 0x20f9 are used. The result must be below 15 to fall
    // inside strings and cache.
    int index = (id ^ key ^ 0x20f9) & 0xffff;
    if (cache[index] == null) {
      char[] chars = strings[index].toCharArray();
      // The seed is taken from the stored first char, read before the loop overwrites it. The
      // first char is still decrypted with the others.
      int seed = SEED_TABLE[chars[0] & 0xff];
      int mixed = salt ^ key;
      // Each key byte has the seed subtracted modulo 256. For example, a low byte of 16 with seed
      // 20 gives -4, which is corrected to 252.
      int evenKey = (mixed & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // Each key is rotated right by 3 within 8 bits and then XORed with the char just
          // decrypted. For example, 0x01 rotates to 0x20. Each output char therefore depends on
          // all earlier chars of the same parity.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      cache[index] = new String(chars).intern();
    }
    return cache[index];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased, so the cast performs no runtime check. The original throwable propagates
    // unchanged, and the declared RuntimeException is never actually returned.
    throw (T) thrown;
  }
}
