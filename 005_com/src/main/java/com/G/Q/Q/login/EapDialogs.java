/*
 * Shows the EAP, consent and manual-login dialogs and offers an asynchronous login whose Account
 * outcome arrives through a future. Public entry points take a 48-bit key split into a long and a
 * char. Each one repacks the key, XORs it with a fixed constant and passes the split halves on, so
 * every step derives its own key from the one before. Every dialog ends in buildDialog, which
 * styles the DialogWrapper made by a supplier. Its title comes from a bundle message whose key is
 * produced by decrypt, which reads the table filled by the static initializer and caches each
 * decoded entry.
 */
package com.G.Q.Q.login;

import com.G.Q.Q.activation.AuthSession;
import com.G.Q.Q.activation.Deferred2;
import com.G.Q.Q.activation.LoginRequest;
import com.G.Q.Q.activation.Outcome;
import com.G.Q.Q.listing.Account;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.ide.ui.laf.LafManagerImpl;
import com.intellij.idea.SplashManagerKt;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.ui.JBColor;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EapDialogs {

  /**
   * Holds up to 16 encoded strings unpacked by the static initializer; decrypt picks an entry by
   * index.
   */
  private static final String[] ENCRYPTED_STRINGS;
  /**
   * Lazily filled cache parallel to ENCRYPTED_STRINGS; a null slot means that entry has not been
   * decoded yet.
   */
  private static final String[] DECRYPTED_STRINGS;

  // Substitution table used to derive the per-string seed in decrypt()
  private static final int[] SUBSTITUTION = {
    175, 43, 146, 18, 241, 137, 102, 57, 232, 84, 223, 53, 171, 234, 113, 180,
    207, 70, 131, 58, 45, 33, 62, 179, 148, 68, 216, 41, 182, 119, 25, 9,
    22, 193, 246, 78, 97, 83, 110, 112, 75, 24, 247, 7, 139, 55, 65, 67,
    20, 213, 133, 29, 208, 19, 219, 134, 44, 196, 101, 76, 249, 38, 201, 200,
    27, 5, 13, 6, 248, 143, 254, 93, 66, 178, 173, 106, 185, 225, 190, 79,
    61, 158, 186, 60, 154, 56, 209, 3, 126, 198, 16, 233, 136, 169, 157, 191,
    153, 244, 103, 147, 21, 40, 28, 96, 52, 255, 192, 92, 156, 163, 120, 35,
    140, 183, 132, 152, 224, 108, 168, 59, 245, 130, 51, 199, 149, 242, 89, 250,
    194, 206, 73, 63, 117, 218, 71, 91, 1, 229, 127, 142, 243, 87, 237, 46,
    251, 217, 228, 0, 215, 98, 203, 144, 238, 23, 202, 118, 176, 159, 204, 211,
    104, 85, 151, 121, 11, 170, 37, 181, 17, 138, 94, 177, 128, 161, 100, 239,
    77, 124, 226, 141, 4, 205, 64, 235, 253, 74, 197, 165, 135, 8, 222, 26,
    189, 214, 167, 107, 164, 34, 221, 111, 123, 172, 230, 184, 220, 82, 122, 69,
    160, 210, 31, 187, 125, 32, 212, 115, 114, 12, 99, 236, 86, 47, 188, 195,
    72, 36, 80, 81, 49, 150, 155, 48, 129, 227, 162, 15, 109, 252, 166, 10,
    30, 105, 90, 231, 54, 39, 145, 88, 240, 116, 174, 2, 14, 42, 50, 95
  };

  static {
    // Unpacks the length-prefixed string table; each blob uses its own xor seed
    String[] table = new String[16];
    int count = 0;
    String[] blobs = {"", ""};
    // Length of the first record in each blob; each later record's length is the single char
    // stored just before that record.
    char[] firstLengths = {'\u0012', '\f'};
    int[] seeds = {34, 112};
    // Seven-entry mask cycled by character position within a record and combined with the blob's
    // seed.
    int[] mask = {110, 100, 36, 35, 108, 10, 52};
    for (int part = 0; part < blobs.length; part++) {
      String blob = blobs[part];
      int length = firstLengths[part];
      int pos = 0;
      while (true) {
        char[] chars = blob.substring(pos, pos + length).toCharArray();
        int j = 0;
        do {
          // For the first blob and j = 8 the mask index is 1, so the char is XORed with 34 ^ 100,
          // which is 70.
          chars[j] = (char) (chars[j] ^ (seeds[part] ^ mask[j % 7]));
          j++;
        } while (j < chars.length);
        // count keeps running across blobs, so the second blob's strings follow the first blob's
        // in the table.
        table[count++] = new String(chars).intern();
        pos += length;
        // When the position reaches the blob's end, this blob is done; otherwise the next char
        // gives the following record's length and is then skipped.
        if (pos >= blob.length()) {
          break;
        }
        length = blob.charAt(pos);
        pos++;
      }
    }
    ENCRYPTED_STRINGS = table;
    DECRYPTED_STRINGS = new String[16];
  }

  /**
   * Always uses LoginContext.EAPContext for the given session.
   */
  public static void showEapDialog(long key, @NotNull @NlsSafe AuthSession session, @NotNull @NlsSafe String version,
                                   char keyPart) {
    // The key is split over a long and a char and repacked for the next call
    long packed = (key << 16 | (long) keyPart << 48 >>> 48) ^ 0x177eee6f7930L;
    // With key = 1 and keyPart = 2 the combined value is 0x10002 before the XOR; the bits above 16
    // become nextKey and the low 16 bits become nextPart.
    long nextKey = packed >>> 16;
    int nextPart = (int) (packed << 48 >>> 48);
    showWrappedDialog(session, LoginContext.EAPContext, version, nextKey, (char) nextPart);
  }

  /**
   * Shows the consent dialog only when ConsentOptions yields a matching consent; otherwise nothing
   * is shown and the splash stays as it is.
   */
  public static void showConsentDialog(long key, @NotNull @NlsSafe String version, char keyPart) {
    long packed = key << 16 | (long) keyPart << 48 >>> 48;
    // Two constants give the consent lookup and the dialog title separate keys derived from the
    // same packed value.
    long consentKey = packed ^ 0x496cf94c69b9L;
    long dialogKey = packed ^ 0x18e5fc1671dbL;
    Consent consent = getConsent(consentKey);
    if (consent != null) {
      DialogWrapper dialog = createConsentDialog(version, consent, dialogKey);
      SplashManagerKt.hideSplash();
      dialog.show();
    }
  }

  /**
   * Takes an already packed key and uses the running IDE's version name as the dialog version.
   */
  public static void showContextDialog(AuthSession session, long key, LoginContext context) {
    long packed = key ^ 0x75c49c31bc1fL;
    showWrappedDialog(session, context, getVersion(), packed >>> 16, (char) (int) (packed << 48 >>> 48));
  }

  public static void showWrappedDialog(AuthSession session, LoginContext context, @NotNull @NlsSafe String version,
                                       long key, char keyPart) {
    long packed = (key << 16 | (long) keyPart << 48 >>> 48) ^ 0xf9ccfbb5aa4L;
    long nextKey = packed >>> 16;
    int nextPart = (int) (packed << 48 >>> 48);
    // The splash is hidden only after the dialog has been built, just before it is shown.
    DialogWrapper dialog = createDialog(nextKey, (char) nextPart, session, context, version);
    SplashManagerKt.hideSplash();
    dialog.show();
  }

  public static void showLoginDialog(long key, char keyPart, @Nullable Listeners listeners, boolean flag,
                                     @Nullable String hint) {
    showLoginDialog(listeners, flag, (key << 16 | (long) keyPart << 48 >>> 48) ^ 0x5d4b07729dc8L, hint, getVersion());
  }

  public static void showLoginDialog(Listeners listeners, boolean flag, long key, @Nullable String hint,
                                     @NotNull @NlsSafe String version) {
    // The dialog key and the listener key come from the same packed key through different
    // constants, and each is split into upper bits and a low 16-bit char.
    long dialogPacked = key ^ 0x16f2c6ce2da5L;
    long dialogKey = dialogPacked >>> 16;
    int dialogPart = (int) (dialogPacked << 48 >>> 48);
    long listenerPacked = key ^ 0x2cbc4b1b3369L;
    long listenerKey = listenerPacked >>> 16;
    int listenerPart = (int) (listenerPacked << 48 >>> 48);
    DialogWrapper dialog = createAuthDialog(listeners, dialogKey, LoginContext.ManualLoginContext, version,
                                            (char) dialogPart);
    // Listeners are configured after the dialog has been created and before it is shown.
    listeners.configure(flag, listenerKey, (char) listenerPart, hint);
    dialog.show();
  }

  /**
   * Returns at once. Listener registration and the dialog run later on the Swing event thread, and
   * the future is handed to a LoginFutureCallback registered on a new listener source.
   */
  private static CompletableFuture<Outcome<Account>> loginAsync(AuthSession session, LoginRequest request,
                                                                boolean flag, @Nullable String hint,
                                                                @NotNull @NlsSafe String version) {
    CompletableFuture<Outcome<Account>> future = new CompletableFuture<>();
    SwingUtilities.invokeLater(() -> {
      // Fixed seed; both keys are constant XORs of it, so every call uses the same pair.
      long seed = 7473534237509L;
      long listenerKey = seed ^ 0x7100cb1fefb1L;
      long dialogKey = seed ^ 0x7d822cdca36fL;
      Listeners listeners = new ListenerSource(session, request);
      listeners.addListener(new LoginFutureCallback(future), listenerKey);
      showLoginDialog(listeners, flag, dialogKey, hint, version);
    });
    return future;
  }

  @NlsSafe
  private static String getVersion() {
    return ApplicationInfoImpl.getShadowInstance().getVersionName();
  }

  /**
   * Login is needed when there is no outcome, no account, no token, or the outcome asks for login.
   * The short-circuit order means each getter runs only on a non-null value.
   */
  private static boolean needsLogin(Outcome<Account> result) {
    return result == null
           || result.getAccount() == null
           || result.getAccount().getToken() == null
           || result.isLoginRequired();
  }

  @Nullable
  static Consent getConsent(long key) {
    // Takes the first list of the pair returned for the EAP feedback condition and returns its
    // first consent, or null when that list is empty.
    List<Consent> consents = ConsentOptions.getInstance().getConsents(ConsentOptions.condEAPFeedbackConsent()).getFirst();
    Iterator<Consent> iterator = consents.iterator();
    if (!iterator.hasNext()) {
      return null;
    }
    return iterator.next();
  }

  private static DialogWrapper createDialog(long key, char keyPart, @NotNull @NlsSafe AuthSession session,
                                            LoginContext context, @NotNull @NlsSafe String version) {
    long packed = (key << 16 | (long) keyPart << 48 >>> 48) ^ 0x7184b59f874aL;
    long nextKey = packed >>> 16;
    int nextPart = (int) (packed << 48 >>> 48);
    // Always wraps the session with LoginRequest.EAP, whatever context is passed.
    return createAuthDialog(new ListenerSource(session, LoginRequest.EAP), nextKey, context, version, (char) nextPart);
  }

  private static DialogWrapper createAuthDialog(Listeners listeners, long key, @NotNull LoginContext context,
                                                @NotNull @NlsSafe String version, char keyPart) {
    // Only the title key depends on the caller's key; the supplier's key is a constant XOR of two
    // literals.
    long titleKey = (key << 16 | (long) keyPart << 48 >>> 48) ^ 0x1469e7c869bL;
    return buildDialog(titleKey, version,
                       () -> new ConsentWrapperSupplier(listeners, 0x269a2641337cL ^ 0x1629f4c1ee9L, context, version));
  }

  private static DialogWrapper createConsentDialog(@NotNull @NlsSafe String version, Consent consent, long key) {
    long titleKey = key ^ 0x6424777c4c8aL;
    return buildDialog(titleKey, version,
                       () -> new ConsentDialogSupplier(0x3ffa5e985dddL ^ 0x42dd62a0e82L, version, consent));
  }

  private static DialogWrapper buildDialog(long key, @NotNull @NlsSafe String version, @NotNull Supplier supplier) {
    // macOS fonts go into the UI defaults before the supplier runs, so the dialog is constructed
    // after that change.
    if (SystemInfoRt.isMac) {
      LafManagerImpl.installMacOSXFonts(UIManager.getDefaults());
    }
    DialogWrapper dialog = (DialogWrapper) supplier.get();
    dialog.setSize(600, 500);
    dialog.getContentPanel().setBackground(JBColor.background());
    dialog.getRootPane().setBackground(JBColor.background());
    dialog.setResizable(false);
    // The bundle key comes from decrypt using the low 32 bits of key, and version fills the
    // message's parameter.
    dialog.setTitle(IdeBundle.message(decrypt(1697880780 + (char) -8017, 1697880780 + (char) -17728, (int) key),
                                      version));
    dialog.getWindow().addWindowListener(new DialogWindowListener(dialog));
    return dialog;
  }

  private static void hideDialog(JDialog dialog) {
    dialog.setVisible(false);
  }

  private static Outcome getResult(Deferred2 pending) {
    // Waits on the pending value for at most 30000 ms.
    return (Outcome) pending.get(30000L, TimeUnit.MILLISECONDS);
  }

  private static CompletionStage startLogin(AuthSession session, LoginRequest request, String version,
                                            Outcome result) {
    // Starts a login with the outcome's login hint when needsLogin says so; otherwise returns an
    // already completed stage holding the given outcome.
    if (needsLogin(result)) {
      return loginAsync(session, request, false, result.getLoginHint(), version);
    }
    return CompletableFuture.completedFuture(result);
  }

  /**
   * Decodes a table entry once and caches it, so later calls for the same index return the cached
   * interned string.
   */
  private static String decrypt(int indexKey, int seedKey, int key) {
    // The index is kept to 16 bits, and it must fall inside the 16-entry tables.
    int index = (indexKey ^ key ^ 0x86f) & 0xffff;
    if (DECRYPTED_STRINGS[index] == null) {
      char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
      // The starting offset depends on the low byte of the first encoded char, mapped through
      // SUBSTITUTION.
      int base = SUBSTITUTION[chars[0] & 0xff];
      int seed = seedKey ^ key;
      int even = (seed & 0xff) - base;
      // The subtraction wraps modulo 256: a seed low byte of 10 and a base of 20 give even = -10 +
      // 256 = 246.
      if (even < 0) {
        even += 256;
      }
      // Odd positions start from the seed's second byte instead of its low byte.
      int odd = ((seed & 0xffff) >>> 8) - base;
      if (odd < 0) {
        odd += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ even);
          // Each running key is rotated right by 3 bits within a byte and XORed with the char just
          // decoded, so every position depends on all earlier positions of the same parity.
          even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ odd);
          odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
        }
      }
      DECRYPTED_STRINGS[index] = new String(chars).intern();
    }
    return DECRYPTED_STRINGS[index];
  }
}
