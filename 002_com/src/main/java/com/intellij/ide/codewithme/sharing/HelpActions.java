/*
 * Builds the actions, labels and browser links for a help dialog tied to a code sharing session,
 * and runs a background lookup whose result is applied on the Swing event thread. Almost every
 * step runs through `CodeWithMeReflection.method` or `CodeWithMeReflection.field`, selected by a
 * numeric id plus a `long` key, and invoked through `call`. Each public method receives that key
 * and XORs it with constants to get the keys for its inner calls. `runInBackground` packages a
 * producer callable, a success consumer and an error consumer, then hands them to a static
 * scheduler. The callable resolves a `ResultPair`; the success consumer applies it; the error
 * consumer chooses an `ErrorPage` and reports it through `notifyListeners`. Labels and logger
 * names come from `decryptString`, which reads the tables built by the static initializer.
 */
package com.intellij.ide.codeWithMe.sharing;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.license.AccountInfo;
import com.intellij.ide.license.BrowserException;
import com.intellij.ide.license.ProductInfo;
import com.intellij.ide.license.SessionComponent;
import com.intellij.ide.license.UrlBuilder;
import com.intellij.ide.license.ClientModel;
import com.intellij.ide.license.config.ConfigRequest;
import com.intellij.ide.license.config.ConfigValue;
import com.intellij.ide.license.ConfigurableProvider;
import com.intellij.ide.license.ConnectionInfo;
import com.intellij.ide.license.RemoteConfigStore;
import com.intellij.ide.license.config.RequestKind;
import com.intellij.ide.license.consent.ConnectionMode;
import com.intellij.ide.consent.ControllerImpl;
import com.intellij.ide.consent.PresenterState;
import com.intellij.ide.dialogs.BrowserHelper;
import com.intellij.ide.dialogs.ServiceRef;
import com.intellij.ide.dialogs.SessionContext;
import com.intellij.ide.eventlog.ErrorPage;
import com.intellij.ide.eventlog.EventLogBridge;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.config.RemoteConfig;
import com.intellij.util.net.HttpConfigurable;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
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

/**
 * Holds the session context, the presenter controller built in the constructor, an event log
 * bridge and a callback. All of these are final and are assigned once in the constructor.
 * Key-taking members either receive one `long` or the same value split into an `int`, a `short`
 * and a `char`.
 */
public class HelpActions {
    /**
     * Assigned as the last step of the static initializer, because its category name comes from
     * `decryptString`, which needs both string tables in place.
     */
    private static final Logger log;
    /**
     * Starts empty. `notifyListeners` calls each element, in list order, with the message text.
     */
    private final List<Consumer<String>> listeners = new ArrayList<>();
    @NotNull
    private final SessionContext host;
    @NotNull
    private final PresenterState controller;
    @NotNull
    private final EventLogBridge handler;
    @NotNull
    private final Runnable callback;
    @Nullable
    private BrowserHelper helper;
    /**
     * Filled by the static initializer with one entry per chunk. `decryptString` indexes it by
     * slot.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as `encodedStrings` and indexed by the same slot. Each entry is filled on first
     * request and reused after that.
     */
    private static final String[] decodedStrings;

    static {
        // Room for 20 chunks across both blobs; `count` advances once per chunk, so a twenty-first
        // chunk would index past the end.
        String[] table = new String[20];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Only the first chunk's length is fixed here. Each later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 24;
        // Starts at -1 so that the increment at the top of the loop makes the first chunk begin at
        // 0. On later passes the increment skips over the length character.
        int index = -1;
        // First blob's key; the second blob switches to 23. The key is combined with the
        // per-position mask below.
        int key = 90;
        boolean secondBlob = false;
        // Two blobs of length-prefixed chunks, each chunk masked with the blob key and a 7-entry cycle.
        while (true) {
            index++;
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                // The mask cycles through seven values by position modulo 7. For example, position
                // 8 gives 8 % 7 = 1, so mask 42, and with key 90 the character is XORed with 90 ^
                // 42 = 112.
                switch (position % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                // XOR is its own inverse, so applying the same key ^ mask again would restore the
                // stored character.
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            // Interned so that equal strings produced from different chunks share one instance.
            table[count++] = new String(chars).intern();
            // Moves `index` to just past this chunk. If more data remains, the character there
            // becomes the next chunk length and the loop continues.
            if ((index += chunkLength) < blobLength) {
                chunkLength = blob.charAt(index);
                continue;
            }
            // Reached when a blob is used up. The first time, the loop switches to the second
            // blob; the second time, it ends.
            if (secondBlob) {
                break;
            }
            // Resets the cursor, the first chunk length (15) and the key (23) for the second blob.
            // `count` is not reset, so its entries follow those of the first blob in `table`.
            secondBlob = true;
            blob = "";
            blobLength = blob.length();
            chunkLength = 15;
            index = -1;
            key = 23;
        }
        encodedStrings = table;
        decodedStrings = new String[20];
        // The logger's category comes from slot data, so this line has to stay after both
        // `encodedStrings` and `decodedStrings` are assigned.
        log = Logger.getInstance(decryptString(1561174770 + 15283, 1561174770 - 1274, (int) 37403309003569L));
    }

    /**
     * Derives `modelKey` from `key` and fetches a client model by calling a resolved method on
     * `host`. It builds the controller from that model plus a static `ConnectionInfo` value, then
     * stores `callback` and `handler`. Any failure, including a failed member lookup, is rethrown
     * unwrapped through `rethrow`.
     */
    public HelpActions(@NotNull SessionContext host, @NotNull long key, @NotNull EventLogBridge handler, @NotNull Runnable callback) {
        try {
            long modelKey = key ^ 0x26ecae118bcaL;
            this.host = host;
            // The resolved method is invoked with `host` as its target, so it is an instance call
            // on the session context. It receives the derived `modelKey`, not the raw key.
            ClientModel model = (ClientModel) call(CodeWithMeReflection.method(-5712370184323925459L, key), host,
                    CodeWithMeReflection.args(modelKey));
            // The `ConnectionInfo` is read with `get(null)`, that is, from a static member.
            this.controller = new ControllerImpl(model,
                    (ConnectionInfo) CodeWithMeReflection.field(-5712753370093317055L, key).get(null));
            this.callback = callback;
            this.handler = handler;
        } catch (Throwable thrown) {
            // Every method here ends with this pattern. `rethrow` never returns normally, and
            // writing `throw` in front lets the compiler treat the block as exiting.
            throw rethrow(thrown);
        }
    }

    @Nullable
    public BrowserHelper getHelper(long key) {
        try {
            return (BrowserHelper) CodeWithMeReflection.field(4781732359621877653L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @NlsSafe
    @NotNull
    public String getFullApplicationName(int keyHigh, short keyMid, char keyLow) {
        return ApplicationInfoImpl.getShadowInstance().getFullApplicationName();
    }

    @NotNull
    public String getVersionName(long key) {
        return ApplicationInfoImpl.getShadowInstance().getVersionName();
    }

    /**
     * Returns the dialog's action list. Normally this holds a `LinkAction` and a `ReportAction`,
     * both labelled through one resolved static lookup. When `DebugDetection.isEnabled()` is true,
     * a non-null account whose resolved flag is true makes the method mark the connection action
     * and return a list built from an empty array. If the flag is false or the account is null,
     * the proceed action is marked instead. When `DebugDetection.isEnabled()` is false, neither
     * action is marked.
     */
    public List createActions(int keyHigh, short keyMid, char keyLow) {
        try {
            // Rebuilds a 48-bit key from its parts: `keyHigh` fills bits 32 and up, `keyMid`'s low
            // 16 bits land in bits 16 to 31, and `keyLow` fills bits 0 to 15. For example, 0x1234,
            // 0x5678 and 0x9ABC give 0x123456789ABC. Because the shifts mask the result, a
            // negative `short` such as (short) 0x8001 still yields 0x8001 in that field.
            long key = (long) keyMid << 48 >>> 32 | (long) keyHigh << 32 | (long) keyLow << 48 >>> 48;
            long bundleKey = key ^ 0x4680d75d6805L;
            long versionKey = key ^ 0x47f14d231afcL;
            long accountKey = key ^ 0x155122c0d287L;
            // This is the reverse of the rebuild: >>> 32 takes the high part, << 32 >>> 48 takes
            // bits 16 to 31, and << 48 >>> 48 takes bits 0 to 15. For 0x123456789ABC these give
            // 0x1234, 0x5678 and 0x9ABC.
            int accountKeyHigh = (int) (accountKey >>> 32);
            int accountKeyMid = (int) (accountKey << 32 >>> 48);
            int accountKeyLow = (int) (accountKey << 48 >>> 48);
            long flagKey = key ^ 0x2860965c0d74L;
            int flagKeyHigh = (int) (flagKey >>> 32);
            int flagKeyMid = (int) (flagKey << 32 >>> 48);
            int flagKeyLow = (int) (flagKey << 48 >>> 48);

            // The label lookup gets a string from `decryptString`, the derived `bundleKey` and an
            // argument array. The array is empty here because the label takes no placeholders.
            String proceedLabel = (String) call(CodeWithMeReflection.method(8781302964600315985L, key), null,
                    CodeWithMeReflection.args(decryptString(-185464050 - 5621, 185464050 + 14090, (int) key), bundleKey,
                            new Object[0]));
            AbstractAction proceedAction = new LinkAction(this, proceedLabel);

            String reportLabel = (String) call(CodeWithMeReflection.method(8781302964600315985L, key), null,
                    CodeWithMeReflection.args(decryptString(-185464050 - 5622, -185464050 - 27550, (int) key), bundleKey,
                            new Object[0]));
            ReportAction reportAction = new ReportAction(this, reportLabel);

            // Read once, up front, and used later to pick the branch. The branch does not call it
            // again.
            boolean enabled = DebugDetection.isEnabled();

            // The connection label uses the same lookup as the other labels, but it passes the
            // version string, fetched through a resolved method on this instance, as its single
            // argument.
            String connectionFormat = decryptString(-185464050 - 5619, 185464050 + (char) -31311, (int) key);
            String version = (String) call(CodeWithMeReflection.method(8801942847298198647L, key), this,
                    CodeWithMeReflection.args(versionKey));
            String connectionLabel = (String) call(CodeWithMeReflection.method(8781302964600315985L, key), null,
                    CodeWithMeReflection.args(connectionFormat, bundleKey, new Object[]{version}));
            AbstractAction connectionAction = new ConnectionAction(this, connectionLabel);

            // The account comes from an object read off this instance, using a key split into
            // three parts. It may be null, and the branch below checks for that.
            Object state = CodeWithMeReflection.field(8802056061616619570L, key).get(this);
            AccountInfo account = (AccountInfo) call(CodeWithMeReflection.method(8784425715345095186L, key), state,
                    CodeWithMeReflection.args(accountKeyHigh, (short) accountKeyMid, (char) accountKeyLow));

            if (enabled) {
                if (account != null) {
                    boolean flagged = ((Boolean) call(CodeWithMeReflection.method(8719866825198131058L, key), account,
                            CodeWithMeReflection.args(flagKeyHigh, (short) flagKeyMid, (char) flagKeyLow))).booleanValue();
                    if (flagged) {
                        // Sets a property on the connection action using a key name from
                        // `decryptString`. This action is then not part of the list returned on
                        // this path.
                        connectionAction.putValue(decryptString(-185464050 - 5620, -185464050 - 8616, (int) key), true);
                        // The list is built by a resolved static method from an empty `Action`
                        // array.
                        return (List) call(CodeWithMeReflection.method(8840743176252618391L, key), null,
                                CodeWithMeReflection.args(new Action[]{}));
                    }
                }
                // Runs whenever the flagged early return above was not taken, whether the account
                // was null or its flag was false.
                proceedAction.putValue(decryptString(-185464050 - 5617, 185464050 + 7776, (int) key), true);
            }

            // Order matters: index 0 is the proceed action and index 1 is the report action.
            Action[] actions = new Action[2];
            actions[0] = proceedAction;
            actions[1] = reportAction;
            return (List) call(CodeWithMeReflection.method(8840743176252618391L, key), null,
                    CodeWithMeReflection.args(actions));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Records an event through the event log object first, so the event is recorded even if
     * building the URL fails later. It then gets a factory, a `UrlBuilder` and a target object,
     * builds the URL with a false flag and opens it with `BrowserUtil.browse`.
     */
    public void openInBrowser(long key) {
        try {
            long eventKey = key ^ 0x1e5e318278ecL;
            long factoryKey = key ^ 0x6cb5a0ec44deL;
            long builderKey = key ^ 0xb7cfb4c948bL;
            long helperKey = key ^ 0x59cd7b0e80b8L;
            int helperKeyHigh = (int) (helperKey >>> 32);
            int helperKeyMid = (int) (helperKey << 32 >>> 48);
            int helperKeyLow = (int) (helperKey << 48 >>> 48);
            long urlKey = key ^ 0x3c6cf7dd7e5L;

            Object eventLog = CodeWithMeReflection.field(2890743879358342651L, key).get(this);
            // The event call gets a static value, the derived `eventKey` and a second static
            // value, in that order.
            call(CodeWithMeReflection.method(2890516531986574278L, key), eventLog,
                    CodeWithMeReflection.args(CodeWithMeReflection.field(2890547384391918743L, key).get(null), eventKey,
                            CodeWithMeReflection.field(2890916230081048059L, key).get(null)));

            Object factory = call(CodeWithMeReflection.method(3157570706542733030L, key), null,
                    CodeWithMeReflection.args(factoryKey));
            UrlBuilder urlBuilder = (UrlBuilder) call(CodeWithMeReflection.method(3157474896339240087L, key), factory,
                    CodeWithMeReflection.args(builderKey));

            Object helperOwner = CodeWithMeReflection.field(2889168863356113421L, key).get(this);
            Object target = call(CodeWithMeReflection.method(3159205015596116013L, key), helperOwner,
                    CodeWithMeReflection.args(helperKeyHigh, (short) helperKeyMid, (char) helperKeyLow));

            // The third argument is the literal false; the target object comes from the helper
            // owner read just above.
            String url = (String) call(CodeWithMeReflection.method(3157113233847260475L, key), urlBuilder,
                    CodeWithMeReflection.args(target, urlKey, false));
            BrowserUtil.browse(url);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Starts the lookup. It calls a progress method with a split key, runs `before` on the calling
     * thread, then passes a callable, a success consumer, `taskKey` and an error consumer to a
     * resolved static method. Those four arguments match the order of `executeInBackground`'s
     * parameters. `after` runs on the path that applies a non-null config and on the error path,
     * but only if nothing earlier in those paths throws.
     */
    public void runInBackground(long key, Runnable before, Runnable after) {
        try {
            long progressKey = key ^ 0x582e72c06e24L;
            int progressKeyHigh = (int) (progressKey >>> 32);
            int progressKeyMid = (int) (progressKey << 32 >>> 48);
            int progressKeyLow = (int) (progressKey << 48 >>> 48);
            long taskKey = key ^ 0x75d1b6844dd7L;

            Object progress = CodeWithMeReflection.field(-2752564027260726230L, key).get(this);
            call(CodeWithMeReflection.method(-2752334642118238765L, key), progress,
                    CodeWithMeReflection.args(progressKeyHigh, (short) progressKeyMid, (char) progressKeyLow));

            // Runs before the task is scheduled, so anything it sets up is visible before the
            // callable starts.
            before.run();

            Object[] taskArgs = CodeWithMeReflection.args((Callable<ResultPair>) () -> {
                try {
                    // The lambdas use fixed keys of their own rather than the `key` passed to
                    // `runInBackground`.
                    long lambdaKey = 33117253629321L;
                    long resolveKey = lambdaKey ^ 0xd50a0b3d94fL;
                    // The callable's result comes from a resolved method on this instance, called
                    // with a key split into `int`, `short` and `char` parts, the same signature
                    // shape as `resolveInfo`.
                    return (ResultPair) call(CodeWithMeReflection.method(8584395024104032138L, lambdaKey), this,
                            CodeWithMeReflection.args((int) (resolveKey >>> 32), (short) (int) (resolveKey << 32 >>> 48),
                                    (char) (int) (resolveKey << 48 >>> 48)));
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }, (Consumer<ResultPair>) result -> {
                try {
                    // Applies a produced `ResultPair`. With no config, it logs and notifies.
                    // Otherwise it fetches a store from an owner object, applies the result's
                    // payload to it, runs a `Runnable` read from this instance, calls a reporting
                    // method and finally a finishing method.
                    long lambdaKey = 1038320350670L;
                    long messageKey = lambdaKey ^ 0x50bf1ce4254fL;
                    long notifyKey = lambdaKey ^ 0x13bd303f12d8L;
                    int notifyKeyHigh = (int) (notifyKey >>> 32);
                    int notifyKeyMid = (int) (notifyKey << 32 >>> 48);
                    int notifyKeyLow = (int) (notifyKey << 48 >>> 48);
                    long storeKey = lambdaKey ^ 0x36ee9799fcdL;
                    int storeKeyHigh = (int) (storeKey >>> 32);
                    int storeKeyMid = (int) (storeKey << 32 >>> 48);
                    int storeKeyLow = (int) (storeKey << 48 >>> 48);
                    long applyKey = lambdaKey ^ 0x6929cc933759L;
                    long reportKey = lambdaKey ^ 0x7769ba647cc8L;
                    long finishKey = lambdaKey ^ 0x47e5e9fbf985L;
                    int finishKeyHigh = (int) (finishKey >>> 32);
                    int finishKeyMid = (int) (finishKey << 32 >>> 48);
                    int finishKeyLow = (int) (finishKey << 48 >>> 48);
                    // When `DebugDetection.isActive()` is true, the consumer returns here, before
                    // the `try` whose `finally` runs `after`.
                    boolean skip = DebugDetection.isActive();
                    if (skip) {
                        return;
                    }

                    // Checks the config slot of the result. A null config takes the logging and
                    // notification path and returns without reaching the `finally` below.
                    if ((RemoteConfig) CodeWithMeReflection.field(3993240698274010253L, lambdaKey).get(result) == null) {
                        ((Logger) CodeWithMeReflection.field(3993118381704076684L, lambdaKey).get(null))
                                .error(decryptString(1061667000 + (char) -2148, -1061667000 + -(char) -11184, (int) lambdaKey));
                        // The user-facing message is built with an empty argument array and
                        // passed, together with a static page value, to the notification method.
                        Object message = call(CodeWithMeReflection.method(3789606164970302747L, lambdaKey), null,
                                CodeWithMeReflection.args(decryptString(1061667000 + (char) -2141,
                                        -1061798070 - -(char) -9848, (int) lambdaKey), messageKey, new Object[0]));
                        call(CodeWithMeReflection.method(3993147036332624506L, lambdaKey), this,
                                CodeWithMeReflection.args(notifyKeyHigh, (short) notifyKeyMid, (char) notifyKeyLow, message,
                                        CodeWithMeReflection.field(3993010295846933669L, lambdaKey).get(null)));
                        return;
                    }

                    try {
                        // The same field handle is read three times: once for the apply target,
                        // once to fetch the store and once for the finishing call.
                        Object owner = CodeWithMeReflection.field(3993911552750308728L, lambdaKey).get(this);
                        Object storeOwner = CodeWithMeReflection.field(3993911552750308728L, lambdaKey).get(this);
                        Object store = call(CodeWithMeReflection.method(3792763825188124504L, lambdaKey), storeOwner,
                                CodeWithMeReflection.args(storeKeyHigh, (short) storeKeyMid, (char) storeKeyLow));
                        // The apply step receives the store, the derived `applyKey` and a second
                        // value read from the result.
                        call(CodeWithMeReflection.method(3765453648779932350L, lambdaKey), owner,
                                CodeWithMeReflection.args(store, applyKey,
                                        CodeWithMeReflection.field(3993296092786264094L, lambdaKey).get(result)));
                        ((Runnable) CodeWithMeReflection.field(3993366153916375301L, lambdaKey).get(this)).run();
                        // Runs only after the apply step and the `Runnable` have both returned, so
                        // a failure in either skips the reporting and finishing calls.
                        call(CodeWithMeReflection.method(3993427764804336192L, lambdaKey), this,
                                CodeWithMeReflection.args(reportKey));
                        Object finisher = CodeWithMeReflection.field(3993911552750308728L, lambdaKey).get(this);
                        // The finishing call's first argument is the literal false, followed by a
                        // key split into three parts.
                        call(CodeWithMeReflection.method(3986839405590131871L, lambdaKey), finisher,
                                CodeWithMeReflection.args(false, finishKeyHigh, (short) finishKeyMid, (char) finishKeyLow));
                    } catch (Exception exception) {
                        ((Logger) CodeWithMeReflection.field(3993118381704076684L, lambdaKey).get(null)).error(exception);
                        // Any `Exception` from the apply sequence is logged and its message is
                        // forwarded to the listeners with the same static page used for the
                        // null-config case.
                        call(CodeWithMeReflection.method(3993147036332624506L, lambdaKey), this,
                                CodeWithMeReflection.args(notifyKeyHigh, (short) notifyKeyMid, (char) notifyKeyLow,
                                        exception.getMessage(),
                                        CodeWithMeReflection.field(3993010295846933669L, lambdaKey).get(null)));
                    } finally {
                        // Runs after both the success path and the exception path of the inner
                        // `try`.
                        after.run();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }, taskKey, (Consumer<Exception>) exception -> {
                try {
                    // Handles a failed lookup. It logs the exception, chooses the message and the
                    // `ErrorPage`, notifies, and then runs `after`. If the notification throws,
                    // `after` is not reached.
                    long lambdaKey = 92645181906147L;
                    long pageMessageKey = lambdaKey ^ 0x51cfbdc819eaL;
                    long notifyKey = lambdaKey ^ 0x470e53a07bf5L;
                    int notifyKeyHigh = (int) (notifyKey >>> 32);
                    int notifyKeyMid = (int) (notifyKey << 32 >>> 48);
                    int notifyKeyLow = (int) (notifyKey << 48 >>> 48);
                    // Read before logging and then used to choose between two ways of classifying
                    // the exception.
                    boolean flag = DebugDetection.isActive();
                    ((Logger) CodeWithMeReflection.field(6793465296437032097L, lambdaKey).get(null)).error(exception);
                    String errorMessage = exception.getMessage();

                    boolean missingData;
                    // With the flag set, the classification tests for `BrowserException` and the
                    // message stays as `getMessage()`.
                    if (flag) {
                        missingData = exception instanceof BrowserException;
                    } else {
                        if (exception instanceof BrowserException) {
                            BrowserException browserException = (BrowserException) exception;
                            // For a `BrowserException`, the page message replaces `getMessage()`
                            // only when it is non-empty. The resolved method is called a second
                            // time to get the value that is assigned.
                            String pageMessage = (String) call(CodeWithMeReflection.method(6755355379178961041L, lambdaKey),
                                    browserException, CodeWithMeReflection.args(pageMessageKey));
                            if (!StringUtil.isEmpty(pageMessage)) {
                                errorMessage = (String) call(CodeWithMeReflection.method(6755355379178961041L, lambdaKey),
                                        browserException, CodeWithMeReflection.args(pageMessageKey));
                            }
                        }
                        // On this branch, only a `MissingDataException`, which `resolveInfo`
                        // throws when no provider or store is found, selects the missing-data
                        // page.
                        missingData = exception instanceof MissingDataException;
                    }

                    ErrorPage page;
                    // One of two static `ErrorPage` values, chosen by the classification above.
                    if (missingData) {
                        page = (ErrorPage) CodeWithMeReflection.field(6793007771196575214L, lambdaKey).get(null);
                    } else {
                        page = (ErrorPage) CodeWithMeReflection.field(6793487649927626120L, lambdaKey).get(null);
                    }
                    call(CodeWithMeReflection.method(6793634553364603735L, lambdaKey), this,
                            CodeWithMeReflection.args(notifyKeyHigh, (short) notifyKeyMid, (char) notifyKeyLow, errorMessage,
                                    page));
                    after.run();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            });
            // Invokes the resolved static scheduler with a null target and the four prepared
            // arguments.
            call(CodeWithMeReflection.method(-2755538122125625365L, key), null, taskArgs);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a report URL from the product's build number, an account URL, a settings value and a
     * split key, then opens it. When `DebugDetection.isEnabled()` is true and no URL is produced,
     * it returns without opening anything.
     */
    private void openReportPage(long key) {
        try {
            long productKey = key ^ 0x417f88ff2763L;
            long buildKey = key ^ 0x2501372df3cdL;
            long buildNumberKey = key ^ 0xad645763a44L;
            long accountKey = key ^ 0x7407531de305L;
            int accountKeyHigh = (int) (accountKey >>> 32);
            int accountKeyMid = (int) (accountKey << 32 >>> 48);
            int accountKeyLow = (int) (accountKey << 48 >>> 48);
            long accountUrlKey = key ^ 0x5766e6533120L;
            long settingsKey = key ^ 0x5ca3e5b7051L;
            long settingsValueKey = key ^ 0x2d377ff66ce1L;
            long pageKey = key ^ 0x26b6d35ff736L;
            long pageBuilderKey = key ^ 0x6f3f7d1a8b0eL;
            long reportKey = key ^ 0x2a0611549a62L;
            int reportKeyHigh = (int) (reportKey >>> 32);
            int reportKeyMid = (int) (reportKey << 32 >>> 48);
            int reportKeyLow = (int) (reportKey << 48 >>> 48);

            ProductInfo product = (ProductInfo) call(CodeWithMeReflection.method(5218788071716930907L, key), null,
                    CodeWithMeReflection.args(productKey));
            boolean enabled = DebugDetection.isEnabled();
            Object build = call(CodeWithMeReflection.method(5238153319383522389L, key), product,
                    CodeWithMeReflection.args(buildKey));
            int buildNumber = (Integer) call(CodeWithMeReflection.method(5225042203738282825L, key), build,
                    CodeWithMeReflection.args(buildNumberKey));
            // The build number is passed to the page builder as decimal text; for example, 231
            // becomes "231".
            String buildText = Integer.toString(buildNumber);

            Object state = CodeWithMeReflection.field(5450848738461790640L, key).get(this);
            AccountInfo account = (AccountInfo) call(CodeWithMeReflection.method(5218244746718104464L, key), state,
                    CodeWithMeReflection.args(accountKeyHigh, (short) accountKeyMid, (char) accountKeyLow));

            Object accountValue = account;
            // The account URL is looked up only when `key` is positive; otherwise `accountValue`
            // keeps the account reference. With `enabled` set and no account, the value becomes
            // null so that the URL is built without an account.
            if (key > 0L) {
                if (enabled && account == null) {
                    accountValue = null;
                } else {
                    accountValue = call(CodeWithMeReflection.method(5224939144648895981L, key), account,
                            CodeWithMeReflection.args(accountUrlKey));
                }
            }
            String accountUrl = (String) accountValue;

            // The settings value is read in two steps: a settings object from an owner on this
            // instance, then a string from that object.
            Object settingsOwner = CodeWithMeReflection.field(5450803093520592764L, key).get(this);
            Object settings = call(CodeWithMeReflection.method(5212950142732307372L, key), settingsOwner,
                    CodeWithMeReflection.args(settingsKey));
            String settingsValue = (String) call(CodeWithMeReflection.method(5418801495651139969L, key), settings,
                    CodeWithMeReflection.args(settingsValueKey));

            Object page = call(CodeWithMeReflection.method(5218747804030134058L, key), product,
                    CodeWithMeReflection.args(pageKey));
            Object pageBuilder = call(CodeWithMeReflection.method(5218859168336015713L, key), page,
                    CodeWithMeReflection.args(pageBuilderKey));
            // The builder's parameters mix types in a fixed order: account URL, key high part, key
            // middle part as `short`, build text, key low part as `char`, settings value.
            String url = (String) call(CodeWithMeReflection.method(5225235353938417522L, key), pageBuilder,
                    CodeWithMeReflection.args(accountUrl, reportKeyHigh, (short) reportKeyMid, buildText, (char) reportKeyLow,
                            settingsValue));

            // The null check applies only when `enabled` is set. Otherwise the URL goes straight
            // to `BrowserUtil.browse`.
            if (enabled && url == null) {
                return;
            }
            BrowserUtil.browse(url);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Records an event with a static value through the event log object, then opens the proxy
     * settings editor anchored on `component`.
     */
    public void configureProxy(long key, JComponent component) {
        try {
            long eventKey = key ^ 0x6827e3589d9dL;
            Object eventLog = CodeWithMeReflection.field(5548128204305039640L, key).get(this);
            call(CodeWithMeReflection.method(5548240302959195911L, key), eventLog,
                    CodeWithMeReflection.args(eventKey, CodeWithMeReflection.field(5547973508496687220L, key).get(null)));
            HttpConfigurable.editConfigurable(component);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Hands `consumer` to a resolved method on an object read from this instance. What is
     * delivered to it, and when, is decided by that method.
     */
    public void collectInfo(long key, Consumer consumer) {
        try {
            Object owner = CodeWithMeReflection.field(-7759633197193539416L, key).get(this);
            call(CodeWithMeReflection.method(-7518547002237354517L, key), owner, CodeWithMeReflection.args(consumer));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Produces the pair that the success consumer applies. If the flag is not set and the
     * session's mode equals a static `ConnectionMode`, the pair is a configured provider plus its
     * `ConfigValue`. In every other case it is a `RemoteConfigStore` plus a `RemoteConfig`. A
     * missing provider or store ends the call with `MissingDataException`, and the error consumer
     * shows that case on its own page.
     */
    private ResultPair resolveInfo(int keyHigh, short keyMid, char keyLow) throws BrowserException {
        try {
            long key = (long) keyMid << 48 >>> 32 | (long) keyHigh << 32 | (long) keyLow << 48 >>> 48;
            long modeKey = key ^ 0x420df4c9aeb2L;
            long providerKey = key ^ 0x7991b4b2043dL;
            long messageKey = key ^ 0x4300cac3bc47L;
            long missingKey = key ^ 0x6e7c2c82c8a8L;
            long serviceKey = key ^ 0x611c52189591L;
            long requestKey = key ^ 0x9f5fe5be3f8L;
            long configureKey = key ^ 0x6d7b770da70eL;
            long valueKey = key ^ 0x5aef1e5625b3L;
            int valueKeyHigh = (int) (valueKey >>> 32);
            int valueKeyMid = (int) (valueKey << 32 >>> 48);
            int valueKeyLow = (int) (valueKey << 48 >>> 48);
            long storeKey = key ^ 0x1891d5b088c4L;
            long loadKey = key ^ 0x1d1d8a4a2166L;
            long applyKey = key ^ 0x416e1a1478c1L;
            boolean flag = DebugDetection.isActive();

            // The provider branch is tried only when the flag is clear and the mode matches.
            if (!flag) {
                Object session = CodeWithMeReflection.field(-5880222962272515396L, key).get(this);
                ConnectionMode mode = (ConnectionMode) call(CodeWithMeReflection.method(-5962164931380695584L, key), session,
                        CodeWithMeReflection.args(modeKey));
                if (mode == (ConnectionMode) CodeWithMeReflection.field(-5941482665074827712L, key).get(null)) {
                    // The provider lookup gets `providerKey` and a value read from this instance;
                    // its parameter shape matches `findProcessor(long, SessionContext)`.
                    ConfigurableProvider provider = (ConfigurableProvider) call(
                            CodeWithMeReflection.method(-5880111010751575126L, key), null,
                            CodeWithMeReflection.args(providerKey,
                                    CodeWithMeReflection.field(-5880246621326453648L, key).get(this)));
                    // A null provider means no matching component was found. The message is built
                    // from a `decryptString` key with no arguments.
                    if (provider == null) {
                        String message = (String) call(CodeWithMeReflection.method(-5935901516429200365L, key), null,
                                CodeWithMeReflection.args(decryptString(-378530160 + -(char) -2766,
                                        -378661230 - -(char) -5149, (int) key), messageKey, new Object[0]));
                        throw new MissingDataException(message, missingKey);
                    }
                    Object serviceOwner = CodeWithMeReflection.field(-5880222962272515396L, key).get(this);
                    ServiceRef service = (ServiceRef) call(CodeWithMeReflection.method(-5937861558148108692L, key),
                            serviceOwner, CodeWithMeReflection.args(serviceKey));
                    RequestKind kind = (RequestKind) CodeWithMeReflection.field(-5961109555574182639L, key).get(null);
                    List list = (List) call(CodeWithMeReflection.method(-5960582228038731057L, key), null,
                            CodeWithMeReflection.noArgs());
                    // Configures the provider with a new `ConfigRequest` made from the service, a
                    // static request kind, `requestKey` and a list from a no-argument static call.
                    // The value is read only after this call returns.
                    call(CodeWithMeReflection.method(-5959792124997531679L, key), provider,
                            CodeWithMeReflection.args(new ConfigRequest(service, kind, requestKey, list), configureKey));
                    ConfigValue value = (ConfigValue) call(CodeWithMeReflection.method(-5961464921952902335L, key), provider,
                            CodeWithMeReflection.args(valueKeyHigh, (short) valueKeyMid, (char) valueKeyLow));
                    return new ResultPair(provider, value);
                }
            }

            // Reached when the flag is set or the mode does not match. Uses the same value read
            // from this instance as the provider lookup.
            RemoteConfigStore store = (RemoteConfigStore) call(CodeWithMeReflection.method(-5880062601412476437L, key), null,
                    CodeWithMeReflection.args(storeKey, CodeWithMeReflection.field(-5880246621326453648L, key).get(this)));

            Object value = store;
            // `keyHigh >= 0` means bit 47 of the rebuilt key is clear. When it is set, the store
            // itself is cast to `RemoteConfig`.
            if (keyHigh >= 0) {
                if (!flag) {
                    // With the flag clear, a null store is reported as missing data. Otherwise the
                    // store loads a value and applies it to itself before the config is read.
                    if (store == null) {
                        String message = (String) call(CodeWithMeReflection.method(-5935901516429200365L, key), null,
                                CodeWithMeReflection.args(decryptString(-378530160 + -(char) -2765,
                                        -378530160 + -(char) -17707, (int) key), messageKey, new Object[0]));
                        throw new MissingDataException(message, missingKey);
                    }
                    Object loaded = call(CodeWithMeReflection.method(-5958452318236506904L, key), store,
                            CodeWithMeReflection.args(loadKey));
                    call(CodeWithMeReflection.method(-5931054560244186372L, key), store,
                            CodeWithMeReflection.args(loaded, applyKey));
                    value = store;
                }
                // Reads the config with a no-argument call on the store. This also runs when the
                // flag is set and the load and apply steps were skipped.
                value = call(CodeWithMeReflection.method(-5961162002144659486L, key), value, CodeWithMeReflection.noArgs());
            }
            RemoteConfig config = (RemoteConfig) value;
            // The store always goes into the first slot, even when it is null.
            return new ResultPair(store, config);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Passes `page` to an owner object first, then calls every consumer in a list read from this
     * instance with `message`. If one consumer throws, the ones after it in the list are not
     * called.
     */
    private void notifyListeners(int keyHigh, short keyMid, char keyLow, String message, ErrorPage page) {
        try {
            long key = (long) keyMid << 48 >>> 32 | (long) keyHigh << 32 | (long) keyLow << 48 >>> 48;
            long pageKey = key ^ 0x220e7ca9324bL;
            Object pageOwner = CodeWithMeReflection.field(2715869727359625302L, key).get(this);
            call(CodeWithMeReflection.method(2719723323816986318L, key), pageOwner, CodeWithMeReflection.args(page, pageKey));
            ((List) CodeWithMeReflection.field(2716796993271161164L, key).get(this))
                    .forEach((Consumer<Consumer>) consumer -> {
                        // Each consumer is invoked through a resolved method with a fixed key and
                        // the message as its single argument.
                        try {
                            long lambdaKey = 129857436206272L;
                            call(CodeWithMeReflection.method(5025830732696305079L, lambdaKey), consumer,
                                    CodeWithMeReflection.args(message));
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    });
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Looks up a component type on `host`, fetches the matching components and then runs a
     * resolved chain. The chain keeps elements that are `ConfigurableProvider`s, casts them, takes
     * the first and calls a final method with null. `resolveInfo` treats a null result as the
     * not-found case.
     */
    private static ConfigurableProvider findProcessor(long key, SessionContext host) {
        try {
            long componentKey = key ^ 0x69408bec02f8L;
            int componentKeyHigh = (int) (componentKey >>> 32);
            int componentKeyMid = (int) (componentKey << 32 >>> 48);
            int componentKeyLow = (int) (componentKey << 48 >>> 48);
            long listKey = key ^ 0x3e01abdd7f5eL;
            // The component type is fetched with a key split into three parts, and then used as
            // the second argument of the list lookup.
            Object componentType = call(CodeWithMeReflection.method(-6226243300578317715L, key), host,
                    CodeWithMeReflection.args(componentKeyHigh, (short) componentKeyMid, (char) componentKeyLow));
            Object components = call(CodeWithMeReflection.method(-6219967499866199087L, key), host,
                    CodeWithMeReflection.args(listKey, componentType));
            Object stream = call(CodeWithMeReflection.method(-6125568807419100609L, key), components,
                    CodeWithMeReflection.noArgs());
            // The predicate uses `instanceof`, so null components and other component types are
            // dropped before the cast in the next step.
            Object filtered = call(CodeWithMeReflection.method(-6125635712512093971L, key), stream,
                    CodeWithMeReflection.args((Predicate<SessionComponent>) component -> component instanceof ConfigurableProvider));
            Object mapped = call(CodeWithMeReflection.method(-6268322565559097907L, key), filtered,
                    CodeWithMeReflection.args((Function<SessionComponent, ConfigurableProvider>) component -> (ConfigurableProvider) component));
            Object first = call(CodeWithMeReflection.method(-6171900211171926721L, key), mapped,
                    CodeWithMeReflection.noArgs());
            // Null is passed as the final argument, which is the value returned when no element
            // remains.
            Object provider = call(CodeWithMeReflection.method(-6171104728912706058L, key), first,
                    CodeWithMeReflection.args(null));
            return (ConfigurableProvider) provider;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same lookup chain as `findProcessor`, with different member ids and derived keys, keeping
     * only `RemoteConfigStore` components. `resolveInfo` treats a null result as no store.
     */
    private static RemoteConfigStore findStore(long key, SessionContext host) {
        try {
            long componentKey = key ^ 0x840eaee8e01L;
            int componentKeyHigh = (int) (componentKey >>> 32);
            int componentKeyMid = (int) (componentKey << 32 >>> 48);
            int componentKeyLow = (int) (componentKey << 48 >>> 48);
            long listKey = key ^ 0x5f01cadff3a7L;
            Object componentType = call(CodeWithMeReflection.method(2697253431921157780L, key), host,
                    CodeWithMeReflection.args(componentKeyHigh, (short) componentKeyMid, (char) componentKeyLow));
            Object components = call(CodeWithMeReflection.method(2690722123374307112L, key), host,
                    CodeWithMeReflection.args(listKey, componentType));
            Object stream = call(CodeWithMeReflection.method(2739590037167460038L, key), components,
                    CodeWithMeReflection.noArgs());
            Object filtered = call(CodeWithMeReflection.method(2739384593609628692L, key), stream,
                    CodeWithMeReflection.args((Predicate<SessionComponent>) component -> component instanceof RemoteConfigStore));
            Object mapped = call(CodeWithMeReflection.method(2736799710123288884L, key), filtered,
                    CodeWithMeReflection.args((Function<SessionComponent, RemoteConfigStore>) component -> (RemoteConfigStore) component));
            Object first = call(CodeWithMeReflection.method(2783330625928745414L, key), mapped,
                    CodeWithMeReflection.noArgs());
            Object store = call(CodeWithMeReflection.method(2783987568649062671L, key), first,
                    CodeWithMeReflection.args(null));
            return (RemoteConfigStore) store;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Wraps `callable` in a `Runnable` and submits it through a resolved method on the current
     * `Application`. Both outcomes are sent back with `SwingUtilities.invokeLater`, so `onSuccess`
     * and `onError` run on the Swing event thread.
     */
    private static void executeInBackground(Callable callable, Consumer onSuccess, long key, Consumer onError) {
        try {
            Application application = ApplicationManager.getApplication();
            Object[] taskArgs = CodeWithMeReflection.args((Runnable) () -> {
                try {
                    long lambdaKey = 130685373359621L;
                    try {
                        // The callable is invoked through a resolved no-argument method; anything
                        // it throws arrives unwrapped because `call` unwraps it.
                        Object result = call(CodeWithMeReflection.method(-6580388992653792605L, lambdaKey), callable,
                                CodeWithMeReflection.noArgs());
                        // The success callback is queued only when the callable returned normally.
                        // An exception thrown inside the callback propagates on the event thread.
                        SwingUtilities.invokeLater(() -> {
                            try {
                                long successKey = 84854941676258L;
                                call(CodeWithMeReflection.method(-892436915731166315L, successKey), onSuccess,
                                        CodeWithMeReflection.args(result));
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        });
                    } catch (Exception exception) {
                        // Only `Exception` subtypes go to `onError`; any other `Throwable` falls
                        // through to the outer handler and is rethrown on the worker thread.
                        SwingUtilities.invokeLater(() -> {
                            try {
                                long errorKey = 116233965259445L;
                                call(CodeWithMeReflection.method(-3762113447618923582L, errorKey), onError,
                                        CodeWithMeReflection.args(exception));
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        });
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            });
            // The runnable is the only argument passed to the scheduling method on `application`.
            call(CodeWithMeReflection.method(-7773305923840354144L, key), application, taskArgs);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Invokes a resolved member and surfaces the original exception instead of the reflection wrapper.
    private static Object call(Method method, Object target, Object[] arguments) throws Throwable {
        // `IllegalAccessException` and argument errors from `invoke` are not caught here and
        // propagate as they are.
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException exception) {
            // Rethrows the cause that the target itself threw, so callers see the same exception
            // type that a direct call would have raised.
            throw exception.getTargetException();
        }
    }

    /**
     * Returns the string for a slot and caches it. The slot is (`index` ^ `key` ^ 0xffff8d9d)
     * masked to 16 bits and must fall in 0 to 19, or the array access throws. On first use, two
     * 8-bit masks are derived from `seed` ^ `key` and an offset chosen by the stored string's
     * first character. Even and odd positions are then unmasked in turn.
     */
    private static String decryptString(int index, int seed, int key) {
        int slot = (index ^ key ^ 0xffff8d9d) & 0xffff;
        // The cached value is returned on later calls, so the unmasking runs at most once per slot
        // as long as the cache is not cleared.
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int offset;
            // Selects the offset from the low byte of the stored first character, using a fixed
            // table of 256 cases; values from 255 up fall to the default.
            switch (chars[0] & 0xff) {
                case 0: offset = 19; break;
                case 1: offset = 59; break;
                case 2: offset = 146; break;
                case 3: offset = 90; break;
                case 4: offset = 206; break;
                case 5: offset = 117; break;
                case 6: offset = 93; break;
                case 7: offset = 9; break;
                case 8: offset = 210; break;
                case 9: offset = 180; break;
                case 10: offset = 155; break;
                case 11: offset = 25; break;
                case 12: offset = 244; break;
                case 13: offset = 105; break;
                case 14: offset = 145; break;
                case 15: offset = 201; break;
                case 16: offset = 75; break;
                case 17: offset = 29; break;
                case 18: offset = 91; break;
                case 19: offset = 197; break;
                case 20: offset = 17; break;
                case 21: offset = 189; break;
                case 22: offset = 92; break;
                case 23: offset = 151; break;
                case 24: offset = 148; break;
                case 25: offset = 30; break;
                case 26: offset = 129; break;
                case 27: offset = 202; break;
                case 28: offset = 152; break;
                case 29: offset = 99; break;
                case 30: offset = 186; break;
                case 31: offset = 168; break;
                case 32: offset = 203; break;
                case 33: offset = 137; break;
                case 34: offset = 28; break;
                case 35: offset = 88; break;
                case 36: offset = 26; break;
                case 37: offset = 118; break;
                case 38: offset = 14; break;
                case 39: offset = 121; break;
                case 40: offset = 211; break;
                case 41: offset = 96; break;
                case 42: offset = 209; break;
                case 43: offset = 249; break;
                case 44: offset = 199; break;
                case 45: offset = 188; break;
                case 46: offset = 162; break;
                case 47: offset = 176; break;
                case 48: offset = 177; break;
                case 49: offset = 13; break;
                case 50: offset = 22; break;
                case 51: offset = 185; break;
                case 52: offset = 82; break;
                case 53: offset = 52; break;
                case 54: offset = 65; break;
                case 55: offset = 191; break;
                case 56: offset = 60; break;
                case 57: offset = 54; break;
                case 58: offset = 236; break;
                case 59: offset = 130; break;
                case 60: offset = 97; break;
                case 61: offset = 205; break;
                case 62: offset = 172; break;
                case 63: offset = 86; break;
                case 64: offset = 61; break;
                case 65: offset = 53; break;
                case 66: offset = 143; break;
                case 67: offset = 42; break;
                case 68: offset = 8; break;
                case 69: offset = 11; break;
                case 70: offset = 157; break;
                case 71: offset = 4; break;
                case 72: offset = 103; break;
                case 73: offset = 111; break;
                case 74: offset = 184; break;
                case 75: offset = 23; break;
                case 76: offset = 136; break;
                case 77: offset = 149; break;
                case 78: offset = 247; break;
                case 79: offset = 76; break;
                case 80: offset = 138; break;
                case 81: offset = 166; break;
                case 82: offset = 15; break;
                case 83: offset = 204; break;
                case 84: offset = 165; break;
                case 85: offset = 140; break;
                case 86: offset = 64; break;
                case 87: offset = 135; break;
                case 88: offset = 178; break;
                case 89: offset = 79; break;
                case 90: offset = 133; break;
                case 91: offset = 6; break;
                case 92: offset = 237; break;
                case 93: offset = 252; break;
                case 94: offset = 216; break;
                case 95: offset = 89; break;
                case 96: offset = 69; break;
                case 97: offset = 62; break;
                case 98: offset = 154; break;
                case 99: offset = 56; break;
                case 100: offset = 31; break;
                case 101: offset = 230; break;
                case 102: offset = 84; break;
                case 103: offset = 156; break;
                case 104: offset = 85; break;
                case 105: offset = 254; break;
                case 106: offset = 40; break;
                case 107: offset = 127; break;
                case 108: offset = 21; break;
                case 109: offset = 3; break;
                case 110: offset = 20; break;
                case 111: offset = 150; break;
                case 112: offset = 125; break;
                case 113: offset = 161; break;
                case 114: offset = 106; break;
                case 115: offset = 245; break;
                case 116: offset = 7; break;
                case 117: offset = 95; break;
                case 118: offset = 49; break;
                case 119: offset = 147; break;
                case 120: offset = 160; break;
                case 121: offset = 208; break;
                case 122: offset = 223; break;
                case 123: offset = 83; break;
                case 124: offset = 39; break;
                case 125: offset = 57; break;
                case 126: offset = 104; break;
                case 127: offset = 44; break;
                case 128: offset = 0; break;
                case 129: offset = 120; break;
                case 130: offset = 174; break;
                case 131: offset = 214; break;
                case 132: offset = 98; break;
                case 133: offset = 167; break;
                case 134: offset = 87; break;
                case 135: offset = 109; break;
                case 136: offset = 73; break;
                case 137: offset = 58; break;
                case 138: offset = 128; break;
                case 139: offset = 241; break;
                case 140: offset = 215; break;
                case 141: offset = 33; break;
                case 142: offset = 131; break;
                case 143: offset = 200; break;
                case 144: offset = 225; break;
                case 145: offset = 5; break;
                case 146: offset = 183; break;
                case 147: offset = 187; break;
                case 148: offset = 94; break;
                case 149: offset = 173; break;
                case 150: offset = 251; break;
                case 151: offset = 213; break;
                case 152: offset = 34; break;
                case 153: offset = 253; break;
                case 154: offset = 234; break;
                case 155: offset = 222; break;
                case 156: offset = 159; break;
                case 157: offset = 242; break;
                case 158: offset = 72; break;
                case 159: offset = 119; break;
                case 160: offset = 207; break;
                case 161: offset = 45; break;
                case 162: offset = 102; break;
                case 163: offset = 233; break;
                case 164: offset = 55; break;
                case 165: offset = 192; break;
                case 166: offset = 220; break;
                case 167: offset = 12; break;
                case 168: offset = 240; break;
                case 169: offset = 66; break;
                case 170: offset = 78; break;
                case 171: offset = 219; break;
                case 172: offset = 227; break;
                case 173: offset = 238; break;
                case 174: offset = 169; break;
                case 175: offset = 24; break;
                case 176: offset = 112; break;
                case 177: offset = 48; break;
                case 178: offset = 38; break;
                case 179: offset = 41; break;
                case 180: offset = 217; break;
                case 181: offset = 255; break;
                case 182: offset = 108; break;
                case 183: offset = 243; break;
                case 184: offset = 175; break;
                case 185: offset = 139; break;
                case 186: offset = 212; break;
                case 187: offset = 224; break;
                case 188: offset = 35; break;
                case 189: offset = 163; break;
                case 190: offset = 113; break;
                case 191: offset = 122; break;
                case 192: offset = 101; break;
                case 193: offset = 50; break;
                case 194: offset = 43; break;
                case 195: offset = 170; break;
                case 196: offset = 68; break;
                case 197: offset = 1; break;
                case 198: offset = 132; break;
                case 199: offset = 2; break;
                case 200: offset = 124; break;
                case 201: offset = 16; break;
                case 202: offset = 27; break;
                case 203: offset = 126; break;
                case 204: offset = 63; break;
                case 205: offset = 190; break;
                case 206: offset = 114; break;
                case 207: offset = 134; break;
                case 208: offset = 123; break;
                case 209: offset = 141; break;
                case 210: offset = 107; break;
                case 211: offset = 81; break;
                case 212: offset = 142; break;
                case 213: offset = 77; break;
                case 214: offset = 51; break;
                case 215: offset = 116; break;
                case 216: offset = 194; break;
                case 217: offset = 158; break;
                case 218: offset = 80; break;
                case 219: offset = 229; break;
                case 220: offset = 10; break;
                case 221: offset = 71; break;
                case 222: offset = 218; break;
                case 223: offset = 232; break;
                case 224: offset = 179; break;
                case 225: offset = 67; break;
                case 226: offset = 36; break;
                case 227: offset = 246; break;
                case 228: offset = 74; break;
                case 229: offset = 100; break;
                case 230: offset = 47; break;
                case 231: offset = 115; break;
                case 232: offset = 37; break;
                case 233: offset = 32; break;
                case 234: offset = 70; break;
                case 235: offset = 198; break;
                case 236: offset = 153; break;
                case 237: offset = 196; break;
                case 238: offset = 235; break;
                case 239: offset = 226; break;
                case 240: offset = 110; break;
                case 241: offset = 248; break;
                case 242: offset = 164; break;
                case 243: offset = 228; break;
                case 244: offset = 182; break;
                case 245: offset = 171; break;
                case 246: offset = 46; break;
                case 247: offset = 239; break;
                case 248: offset = 193; break;
                case 249: offset = 231; break;
                case 250: offset = 144; break;
                case 251: offset = 221; break;
                case 252: offset = 195; break;
                case 253: offset = 250; break;
                case 254: offset = 18; break;
                default: offset = 181; break;
            }
            // The even mask comes from the low byte of `mixed` and the odd mask from the second
            // byte. Bits above 16 do not affect either mask.
            int mixed = seed ^ key;
            // Subtraction wraps into 0 to 255. For example, a low byte of 16 with offset 19 gives
            // 16 - 19 = -3, which becomes 253.
            int evenMask = (mixed & 0xff) - offset;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((mixed & 0xffff) >>> 8) - offset;
            if (oddMask < 0) {
                oddMask += 256;
            }
            // Even and odd positions each use a rolling mask fed by the decoded character.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenMask);
                    // Rotates the 8-bit mask right by 3 and mixes in the character just unmasked.
                    // For example, mask 1 rotates to 32; if the unmasked character is 5, the next
                    // even mask is 32 ^ 5 = 37.
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned before caching, so repeated requests for one slot return the same instance.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    /**
     * Throws `thrown` without wrapping it. The unchecked cast to `T` is erased at runtime, so
     * checked exceptions pass through undeclared. The `RuntimeException` return type exists only
     * so that callers can write `throw rethrow(...)`; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
