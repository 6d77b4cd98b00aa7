/*
 * Builds and shows modal dialogs for EAP feedback, for EAP feedback consent and for manual login.
 * The public show methods take an app version or read it from ApplicationInfoImpl, build the
 * dialog through createManualLoginDialogWithPresenter or createConsentDialog, and both of those
 * end in createDialog, which sets the size, colours, title and a close listener. Most methods take
 * a long key and pass it on xored with a constant of their own, and decodeString uses such keys to
 * pick and unmask entries of a string table that the static initializer builds. Each null in a
 * @NotNull string parameter goes to throwFormattedError with a case number. loadFeedbackAsync and
 * chainFeedbackResult turn a login response into a future, which finishes after the manual login
 * dialog whenever a login is still needed.
 */
package com.app.task.ui;

import com.g.B.B.plugin.ui.UserInfo;
import com.auth.session.AuthManager;
import com.auth.session.BuildChannel;
import com.auth.session.DelayedResult;
import com.auth.session.FeedbackResponse;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EapFeedbackDialogs {

  public static void showEapFeedbackDialog(AuthManager authManager, @NotNull @NlsSafe String appVersion, long key) {
    // The annotation alone does not stop a null here, so this explicit check raises the
    // IllegalArgumentException (case 0) before any dialog is built.
    if (appVersion == null) throwFormattedError(0);
    // The EAP entry point differs from showFeedbackDialogForContext only in using the fixed
    // EAPContext and a version string supplied by the caller.
    showFeedbackDialogWithContext(authManager, key ^ 0x436cc84fb126L, FeedbackContext.EAPContext, appVersion);
  }

  public static void showConsentDialog(@NotNull @NlsSafe String agreement, long key) {
    if (agreement == null) throwFormattedError(1);
    // The dialog is skipped silently when no EAP feedback consent is registered, so callers get no
    // error in that case.
    var consent = fetchConsent();
    if (consent == null) return;
    var dialog = createConsentDialog(agreement, key ^ 0x4c4ff600ca23L, consent);
    // The splash screen is hidden before the modal dialog is shown, so that the dialog is not left
    // behind the splash window.
    SplashManagerKt.hideSplash();
    dialog.show();
  }

  public static void showFeedbackDialogForContext(AuthManager authManager, long key, FeedbackContext context) {
    // The version comes from the application info, so this overload needs no version argument and
    // cannot reach the null check in the next method through its own argument.
    var appVersionName = getAppVersion();
    showFeedbackDialogWithContext(authManager, key ^ 0x3ba593a7563eL, context, appVersionName);
  }

  public static void showFeedbackDialogWithContext(AuthManager authManager, long key, FeedbackContext context, @NotNull @NlsSafe String appVersionName) {
    if (appVersionName == null) throwFormattedError(2);
    // The dialog always gets a ConsentPresenter bound to BuildChannel.EAP, through
    // createDialogForContext.
    var dialog = createDialogForContext(authManager, key ^ 0x5b35ac76de59L, context, appVersionName);
    SplashManagerKt.hideSplash();
    dialog.show();
  }

  public static void showManualLoginDialog(char keyHigh, FeedbackPresenter presenter, short keyMiddle, int keyLow, boolean displayNoProductFound, @Nullable String error) {
    // Rebuilds one 64-bit key from three parts: keyHigh fills bits 48 to 63, keyMiddle is moved to
    // the top and then shifted down logically into bits 32 to 47, and keyLow is zero-extended into
    // bits 0 to 31. For example keyHigh 1, keyMiddle 2 and keyLow 3 give 0x0001000200000003, and a
    // negative keyLow such as -1 adds only 0xFFFFFFFF, because of the shift pair.
    long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    showManualLoginDialog(presenter, displayNoProductFound, error, key ^ 0x352db0e16474L, getAppVersion());
  }

  public static void showManualLoginDialog(FeedbackPresenter presenter, boolean displayNoProductFound, @Nullable String error, long key, @NotNull @NlsSafe String appVersionName) {
    if (appVersionName == null) throwFormattedError(3);
    // The presenter is supplied by the caller rather than created here, so the callback that is
    // set on it, for example in loadFeedbackAsync, stays attached to the dialog.
    var dialog = createManualLoginDialogWithPresenter(presenter, key ^ 0x3e60e6b44b91L, FeedbackContext.ManualLoginContext, appVersionName);
    // The presenter state is set after the dialog is built but before show(), so that the dialog
    // opens already showing the no-product flag and the error text. Unlike the other show paths,
    // this one does not hide the splash screen.
    presenter.updateState(displayNoProductFound, key ^ 0x40e312806d1aL, error);
    dialog.show();
  }

  private static CompletableFuture<FeedbackResponse<UserInfo>> loadFeedbackAsync(AuthManager authManager, BuildChannel buildChannel, boolean displayNoProductFound, @Nullable String error, @NotNull @NlsSafe String appVersionName) {
    if (appVersionName == null) throwFormattedError(6);
    // The future is returned at once, and it completes only through the FutureCallback set on the
    // presenter below, so its result depends on how the dialog ends.
    var finalFuture = new CompletableFuture<FeedbackResponse<UserInfo>>();
    // Presenter creation and the dialog are moved onto the Swing event thread with invokeLater, so
    // this method may be called from any thread and does not block.
    SwingUtilities.invokeLater(() -> {
      long key = 122231189005077L;
      FeedbackPresenter presenter = new ConsentPresenter(authManager, buildChannel);

      // The callback has to be set before showManualLoginDialog, because show() on a modal dialog
      // does not return until the dialog is closed.
      presenter.setCallback(key ^ 0x45daddaa33c9L, new FutureCallback(finalFuture));
      showManualLoginDialog(presenter, displayNoProductFound, error, key ^ 0x40c30f80de15L, appVersionName);
    });
    return finalFuture;
  }

  @NlsSafe
  private static String getAppVersion() {
    return ApplicationInfoImpl.getShadowInstance().getVersionName();
  }

  private static boolean needsManualLogin(FeedbackResponse<UserInfo> response) {
    // The checks run left to right, so a null response or null data stops the chain before any
    // later getter would be called on a null value. A response that is present but has
    // isLoginRequired() also counts as needing manual login.
    return response == null || response.getData() == null || response.getData().getValue() == null
           || response.isLoginRequired();
  }

  // Returns the first EAP feedback consent, if there is one.
  @Nullable
  static Consent fetchConsent() {
    var consentOptions = ConsentOptions.getInstance();
    // getConsents returns a pair, and only its first element, the list of consents, is used here.
    var consentUpdate = consentOptions.getConsents(ConsentOptions.condEAPFeedbackConsent());
    var consentsList = consentUpdate.getFirst();
    var iterator = consentsList.iterator();
    if (!iterator.hasNext()) {
      return null;
    }
    return iterator.next();
  }

  private static DialogWrapper createDialogForContext(AuthManager authManager, long key, FeedbackContext context, @NotNull @NlsSafe String appVersionName) {
    if (appVersionName == null) throwFormattedError(7);
    // Feedback and EAP dialogs both use a fresh presenter on the EAP channel, whatever the context
    // value is.
    var presenter = new ConsentPresenter(authManager, BuildChannel.EAP);
    return createManualLoginDialogWithPresenter(presenter, key ^ 0x7e31fc96f064L, context, appVersionName);
  }

  private static DialogWrapper createManualLoginDialogWithPresenter(FeedbackPresenter presenter, long key, FeedbackContext context, @NotNull @NlsSafe String appVersionName) {
    if (appVersionName == null) throwFormattedError(8);
    // The dialog is built lazily inside a supplier, so createDialog can construct it and then
    // style it in a single place.
    Supplier<DialogWrapper> dialogFactory = () -> {
      // The dialog key is a fixed constant that does not depend on the key parameter.
      long dialogKey = 0x7b19d2e40b0dL ^ 0x614ccf9d6f3cL;
      // The key is split again into the same three pieces that the first showManualLoginDialog
      // overload packs: the top 16 bits as a char, bits 32 to 47 as a short (shift left by 16,
      // then logical right by 48), and the low 32 bits as an int.
      return new ManualLoginDialog((char) (dialogKey >>> 48), presenter, context, (short) (dialogKey << 16 >>> 48), (int) dialogKey, appVersionName);
    };
    return createDialog(key ^ 0x42428d809683L, appVersionName, dialogFactory);
  }

  private static DialogWrapper createConsentDialog(@NotNull @NlsSafe String agreementText, long key, Consent consent) {
    if (agreementText == null) throwFormattedError(9);
    // The consent dialog gets a fixed key of its own, and the agreement text is passed both to the
    // dialog and, through createDialog, as the title argument.
    Supplier<DialogWrapper> wrapperSupplier = () -> new ConsentDialogWrapper(0x6df7db20ff25L ^ 0xcdeae10b7c4L, agreementText, consent);
    // The second argument is named appVersionName in createDialog, but on this path it carries the
    // agreement text.
    return createDialog(key ^ 0x4ae9afa9d5dL, agreementText, wrapperSupplier);
  }

  private static DialogWrapper createDialog(long key, @NotNull @NlsSafe String appVersionName, @NotNull Supplier<DialogWrapper> dialogWrapperFactory) {
    if (appVersionName == null) throwFormattedError(10);
    if (dialogWrapperFactory == null) throwFormattedError(11);
    // The supplier is called exactly once, so every call to createDialog creates a new dialog
    // instance.
    DialogWrapper proxy = dialogWrapperFactory.get();
    // The dialog is fixed at 600 by 500 and made non-resizable, and both the content panel and the
    // root pane get the theme background so that they match.
    proxy.setSize(600, 500);
    proxy.getContentPanel().setBackground(JBColor.background());
    proxy.getRootPane().setBackground(JBColor.background());
    proxy.setResizable(false);
    // The title is an IdeBundle message whose key is read from the string table with the caller's
    // key, and the second argument fills the message's parameter.
    proxy.setTitle(IdeBundle.message(decodeString(1311617490 - 4899, 1311617490 + 16012, (int) key), appVersionName));
    // A DialogCloseListener is attached to the window of each dialog built here, so closing the
    // window reaches that listener.
    proxy.getWindow().addWindowListener(new DialogCloseListener(proxy));
    return proxy;
  }

  private static FeedbackResponse awaitResult(DelayedResult delayedResult) {
    // Waits at most 30 seconds, since 30 times 1000 milliseconds is 30000, and casts the raw
    // result to FeedbackResponse.
    return (FeedbackResponse) delayedResult.get(30L * 1000, TimeUnit.MILLISECONDS);
  }

  private static CompletionStage chainFeedbackResult(AuthManager authManager, BuildChannel buildChannel, String appVersionName, FeedbackResponse response) {
    CompletableFuture result;
    // A response that needs manual login is replaced by the future from loadFeedbackAsync, with
    // the no-product flag off and the response's error message passed in. Any other response is
    // wrapped as an already completed future, so callers can chain both cases in the same way.
    if (needsManualLogin((FeedbackResponse<UserInfo>) response)) {
      result = loadFeedbackAsync(authManager, buildChannel, false, response.getErrorMessage(), appVersionName);
    } else {
      result = CompletableFuture.completedFuture(response);
    }
    return result;
  }

  /**
   * Always ends in an IllegalArgumentException. The message is a format string from the table,
   * filled with three arguments chosen by the case number n that each caller passes.
   */
  private static void throwFormattedError(int n) {
    long key = 75045070218977L;
    // All lookups in this method use the same local key, so the strings do not depend on any
    // caller's key.
    String format = decodeString(-893373120 - -(char) -23779, -893373120 - -(char) -32658, (int) key);
    Object[] args = new Object[3];
    switch (n) {
      // The first argument has two variants: case 11, the null supplier in createDialog, gets its
      // own string, and every other case shares one.
      case 11:
        args[0] = decodeString(-893373120 - -(char) -23777, -893373120 - -(char) -17920, (int) key);
        break;
      default:
        args[0] = decodeString(-893373120 - -(char) -23778, 893373120 - (char) -27917, (int) key);
    }

    // The second argument is the same for every case.
    args[1] = decodeString(-893373120 - -(char) -23784, 893373120 - 24340, (int) key);
    // The third argument depends on n. Cases 7 and 8 share a string, as do cases 10 and 11, and 0
    // and any other unlisted value fall to the default.
    switch (n) {
      case 1:
        args[2] = decodeString(-893373120 - -(char) -23782, -893373120 - -(char) -32420, (int) key);
        break;
      case 2:
        args[2] = decodeString(-893373120 - -(char) -23781, -893373120 - -(char) -17761, (int) key);
        break;
      case 3:
        args[2] = decodeString(-893373120 - -(char) -23788, -893373120 - -(char) -23430, (int) key);
        break;
      case 4:
        args[2] = decodeString(-893373120 - -(char) -23787, -893373120 - -(char) -18989, (int) key);
        break;
      case 5:
        args[2] = decodeString(-893373120 - -(char) -23786, 893373120 - 32306, (int) key);
        break;
      case 6:
        args[2] = decodeString(-893373120 - -(char) -23785, 893373120 - 23180, (int) key);
        break;
      case 7:
      case 8:
        args[2] = decodeString(-893373120 - -(char) -23792, 893373120 - (char) -19444, (int) key);
        break;
      case 9:
        args[2] = decodeString(-893373120 - -(char) -23791, -893373120 - -(char) -30513, (int) key);
        break;
      case 10:
      case 11:
        args[2] = decodeString(-893373120 - -(char) -23790, 893373120 - (char) -28060, (int) key);
        break;
      default:
        args[2] = decodeString(-893373120 - -(char) -23783, -893373120 - -(char) -17915, (int) key);
    }

    // The message is formatted before throwing, so a format string that does not match the three
    // arguments would fail inside String.format instead.
    String formatted = String.format(format, args);
    throw new IllegalArgumentException(formatted);
  }

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  private static String decodeString(int index, int seed, int key) {
    // Only the low 16 bits of index xor key xor 0x7ebd choose the slot, so different index and key
    // pairs that agree in those bits read the same entry.
    int slot = (index ^ key ^ 0x7ebd) & 0xffff;
    // Each slot is decoded once and then served from decodedStrings, so the seed and key given on
    // a later call for the same slot have no effect.
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      // The low byte of the first encoded char selects a shift from this 256-entry switch, and any
      // byte above 254 takes the default.
      switch (chars[0] & 0xff) {
        case 0: shift = 150; break;
        case 1: shift = 214; break;
        case 2: shift = 161; break;
        case 3: shift = 129; break;
        case 4: shift = 21; break;
        case 5: shift = 249; break;
        case 6: shift = 158; break;
        case 7: shift = 65; break;
        case 8: shift = 108; break;
        case 9: shift = 209; break;
        case 10: shift = 74; break;
        case 11: shift = 232; break;
        case 12: shift = 254; break;
        case 13: shift = 231; break;
        case 14: shift = 40; break;
        case 15: shift = 120; break;
        case 16: shift = 81; break;
        case 17: shift = 235; break;
        case 18: shift = 82; break;
        case 19: shift = 238; break;
        case 20: shift = 198; break;
        case 21: shift = 188; break;
        case 22: shift = 39; break;
        case 23: shift = 245; break;
        case 24: shift = 123; break;
        case 25: shift = 247; break;
        case 26: shift = 184; break;
        case 27: shift = 228; break;
        case 28: shift = 12; break;
        case 29: shift = 145; break;
        case 30: shift = 37; break;
        case 31: shift = 75; break;
        case 32: shift = 148; break;
        case 33: shift = 193; break;
        case 34: shift = 48; break;
        case 35: shift = 224; break;
        case 36: shift = 207; break;
        case 37: shift = 3; break;
        case 38: shift = 210; break;
        case 39: shift = 13; break;
        case 40: shift = 45; break;
        case 41: shift = 154; break;
        case 42: shift = 194; break;
        case 43: shift = 31; break;
        case 44: shift = 139; break;
        case 45: shift = 243; break;
        case 46: shift = 35; break;
        case 47: shift = 185; break;
        case 48: shift = 59; break;
        case 49: shift = 211; break;
        case 50: shift = 96; break;
        case 51: shift = 70; break;
        case 52: shift = 200; break;
        case 53: shift = 142; break;
        case 54: shift = 155; break;
        case 55: shift = 253; break;
        case 56: shift = 5; break;
        case 57: shift = 222; break;
        case 58: shift = 227; break;
        case 59: shift = 66; break;
        case 60: shift = 10; break;
        case 61: shift = 196; break;
        case 62: shift = 57; break;
        case 63: shift = 162; break;
        case 64: shift = 223; break;
        case 65: shift = 131; break;
        case 66: shift = 86; break;
        case 67: shift = 63; break;
        case 68: shift = 79; break;
        case 69: shift = 156; break;
        case 70: shift = 127; break;
        case 71: shift = 88; break;
        case 72: shift = 56; break;
        case 73: shift = 149; break;
        case 74: shift = 180; break;
        case 75: shift = 166; break;
        case 76: shift = 121; break;
        case 77: shift = 160; break;
        case 78: shift = 229; break;
        case 79: shift = 2; break;
        case 80: shift = 226; break;
        case 81: shift = 47; break;
        case 82: shift = 20; break;
        case 83: shift = 97; break;
        case 84: shift = 215; break;
        case 85: shift = 80; break;
        case 86: shift = 98; break;
        case 87: shift = 25; break;
        case 88: shift = 113; break;
        case 89: shift = 95; break;
        case 90: shift = 68; break;
        case 91: shift = 137; break;
        case 92: shift = 165; break;
        case 93: shift = 205; break;
        case 94: shift = 178; break;
        case 95: shift = 29; break;
        case 96: shift = 78; break;
        case 97: shift = 202; break;
        case 98: shift = 182; break;
        case 99: shift = 58; break;
        case 100: shift = 241; break;
        case 101: shift = 85; break;
        case 102: shift = 151; break;
        case 103: shift = 11; break;
        case 104: shift = 130; break;
        case 105: shift = 26; break;
        case 106: shift = 110; break;
        case 107: shift = 173; break;
        case 108: shift = 28; break;
        case 109: shift = 60; break;
        case 110: shift = 49; break;
        case 111: shift = 122; break;
        case 112: shift = 248; break;
        case 113: shift = 171; break;
        case 114: shift = 55; break;
        case 115: shift = 153; break;
        case 116: shift = 255; break;
        case 117: shift = 240; break;
        case 118: shift = 1; break;
        case 119: shift = 236; break;
        case 120: shift = 114; break;
        case 121: shift = 237; break;
        case 122: shift = 212; break;
        case 123: shift = 230; break;
        case 124: shift = 89; break;
        case 125: shift = 16; break;
        case 126: shift = 0; break;
        case 127: shift = 4; break;
        case 128: shift = 144; break;
        case 129: shift = 19; break;
        case 130: shift = 195; break;
        case 131: shift = 93; break;
        case 132: shift = 187; break;
        case 133: shift = 8; break;
        case 134: shift = 190; break;
        case 135: shift = 87; break;
        case 136: shift = 244; break;
        case 137: shift = 32; break;
        case 138: shift = 69; break;
        case 139: shift = 174; break;
        case 140: shift = 51; break;
        case 141: shift = 23; break;
        case 142: shift = 157; break;
        case 143: shift = 50; break;
        case 144: shift = 136; break;
        case 145: shift = 168; break;
        case 146: shift = 100; break;
        case 147: shift = 105; break;
        case 148: shift = 103; break;
        case 149: shift = 44; break;
        case 150: shift = 208; break;
        case 151: shift = 206; break;
        case 152: shift = 61; break;
        case 153: shift = 176; break;
        case 154: shift = 73; break;
        case 155: shift = 18; break;
        case 156: shift = 117; break;
        case 157: shift = 115; break;
        case 158: shift = 54; break;
        case 159: shift = 83; break;
        case 160: shift = 104; break;
        case 161: shift = 152; break;
        case 162: shift = 219; break;
        case 163: shift = 36; break;
        case 164: shift = 9; break;
        case 165: shift = 76; break;
        case 166: shift = 33; break;
        case 167: shift = 177; break;
        case 168: shift = 216; break;
        case 169: shift = 107; break;
        case 170: shift = 138; break;
        case 171: shift = 167; break;
        case 172: shift = 77; break;
        case 173: shift = 147; break;
        case 174: shift = 234; break;
        case 175: shift = 191; break;
        case 176: shift = 53; break;
        case 177: shift = 6; break;
        case 178: shift = 101; break;
        case 179: shift = 118; break;
        case 180: shift = 179; break;
        case 181: shift = 159; break;
        case 182: shift = 192; break;
        case 183: shift = 186; break;
        case 184: shift = 143; break;
        case 185: shift = 132; break;
        case 186: shift = 119; break;
        case 187: shift = 242; break;
        case 188: shift = 7; break;
        case 189: shift = 72; break;
        case 190: shift = 146; break;
        case 191: shift = 71; break;
        case 192: shift = 140; break;
        case 193: shift = 201; break;
        case 194: shift = 213; break;
        case 195: shift = 43; break;
        case 196: shift = 203; break;
        case 197: shift = 30; break;
        case 198: shift = 109; break;
        case 199: shift = 164; break;
        case 200: shift = 170; break;
        case 201: shift = 163; break;
        case 202: shift = 251; break;
        case 203: shift = 112; break;
        case 204: shift = 84; break;
        case 205: shift = 99; break;
        case 206: shift = 128; break;
        case 207: shift = 91; break;
        case 208: shift = 175; break;
        case 209: shift = 14; break;
        case 210: shift = 252; break;
        case 211: shift = 189; break;
        case 212: shift = 225; break;
        case 213: shift = 124; break;
        case 214: shift = 183; break;
        case 215: shift = 250; break;
        case 216: shift = 34; break;
        case 217: shift = 125; break;
        case 218: shift = 126; break;
        case 219: shift = 199; break;
        case 220: shift = 197; break;
        case 221: shift = 204; break;
        case 222: shift = 92; break;
        case 223: shift = 169; break;
        case 224: shift = 38; break;
        case 225: shift = 111; break;
        case 226: shift = 246; break;
        case 227: shift = 17; break;
        case 228: shift = 181; break;
        case 229: shift = 233; break;
        case 230: shift = 135; break;
        case 231: shift = 94; break;
        case 232: shift = 15; break;
        case 233: shift = 141; break;
        case 234: shift = 239; break;
        case 235: shift = 172; break;
        case 236: shift = 90; break;
        case 237: shift = 220; break;
        case 238: shift = 27; break;
        case 239: shift = 41; break;
        case 240: shift = 22; break;
        case 241: shift = 67; break;
        case 242: shift = 218; break;
        case 243: shift = 134; break;
        case 244: shift = 64; break;
        case 245: shift = 133; break;
        case 246: shift = 62; break;
        case 247: shift = 106; break;
        case 248: shift = 102; break;
        case 249: shift = 217; break;
        case 250: shift = 52; break;
        case 251: shift = 221; break;
        case 252: shift = 46; break;
        case 253: shift = 42; break;
        case 254: shift = 116; break;
        default: shift = 24; break;
      }

      // Both starting masks come from seed xor key minus the shift, wrapped into 0 to 255. For
      // example, with mixed 0x1234 and shift 64, the even mask is 0x34 - 64 = -12 + 256 = 244, and
      // the odd mask is 0x12 - 64 = -46 + 256 = 210.
      int mixed = seed ^ key;
      int evenMask = (mixed & 0xff) - shift;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mixed & 0xffff) >>> 8) - shift;
      if (oddMask < 0) {
        oddMask += 256;
      }

      // Even and odd positions each use their own rolling mask.
      for (int pos = 0; pos < chars.length; pos++) {
        if (pos % 2 == 0) {
          chars[pos] = (char) (chars[pos] ^ evenMask);
          // After each char is unmasked, its mask is rotated right by 3 within 8 bits and xored
          // with the decoded char, so each position depends on every earlier one of the same
          // parity.
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char) (chars[pos] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[pos]) & 0xff;
        }
      }

      // The decoded text is interned and cached, and the first char, which chose the shift, is
      // unmasked and kept as part of the result like every other char.
      decodedStrings[slot] = new String(chars).intern();
    }

    return decodedStrings[slot];
  }

  // Unpacks the string table: two packed parts of length-prefixed chunks, each chunk xor-masked.
  static {
    // The table holds 15 entries, and decodedStrings is created with the same length at the end,
    // so the two arrays share slot numbers.
    String[] strings = new String[15];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk's length is fixed here, and later lengths are read from the packed text
    // itself.
    int chunkLength = '\u0012';
    // Offset starts at -1 because the loop increments it first. On later rounds that increment
    // steps past the length char that was just read.
    int offset = -1;
    int seed = 32;
    boolean lastPart = false;
    while (true) {
      offset++;
      char[] chunk = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        // Each char is xored with the part's seed and with one of seven masks that repeat by
        // position modulo 7.
        switch (pos % 7) {
          case 0:
            mask = 47;
            break;
          case 1:
            mask = 69;
            break;
          case 2:
            mask = 102;
            break;
          case 3:
            mask = 124;
            break;
          case 4:
            mask = 73;
            break;
          case 5:
            mask = 95;
            break;
          default:
            mask = 84;
            break;
        }
        chunk[pos] = (char) (chunk[pos] ^ (seed ^ mask));
        pos++;
      } while (pos < chunk.length);
      strings[count++] = new String(chunk).intern();

      // If unread text is left after the chunk, the char at the new offset gives the next chunk's
      // length.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      // When the second part runs out, the loop ends. When the first part does, the variables are
      // reset for the second part with its own starting length and seed.
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0014';
      offset = -1;
      seed = 53;
      lastPart = true;
    }

    // Only the still-masked strings are stored here, and decodeString unmasks them on demand, one
    // slot at a time.
    encodedStrings = strings;
    decodedStrings = new String[15];
  }
}
