/*
 * Keeps the current license under periodic validation against a remote licensing service.
 * validateAsync queues one run at a time on the application executor and takes a key from the
 * current license. It then stops early, replays a cached rejection, or validates the key through
 * methods and fields resolved by ReflectionHelper. When validating, it verifies the response
 * signature and turns the response into an action. Every run ends by scheduling the next run, and
 * the delay depends on the outcome. State shared between runs is the cached rejection
 * (cachedResult) and the pending run (refreshFuture); decodeString supplies notification titles
 * from a lazily decoded static table.
 */
package com.G.Q.Q.activation;

import com.product.core.model.License;
import com.product.core.util.InstanceIds;
import com.product.ide.licensing.CertUtil;
import com.product.ide.licensing.CompletionCallback;
import com.product.ide.licensing.ConnectedHandler;
import com.product.ide.licensing.DescriptorBase;
import com.product.ide.licensing.HandlingException;
import com.product.ide.licensing.Messages2;
import com.G.Q.Q.listing.NotificationUtil;
import com.intellij.diagnostic.LoadingState;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.ls.responses.Action;
import com.jetbrains.ls.responses.ResponseCode;
import com.jetbrains.ls.responses.ValidateKeyResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * Also serves as a ConnectedHandler, so values delivered through handle become the current license
 * through the same setLicense path that refresh and reset use.
 */
public class LicenseChecker extends Delegate implements ConnectedHandler {
    /**
     * Persistent license storage taken from the descriptor: refresh reads it, reset clears it and
     * storeLicense writes to it.
     */
    private final RecordStore licenseStore;
    /**
     * Gates validation through isEnabled; after the service supplies a replacement key it is
     * invalidated and updated, and runWhenAppStarted uses it to report a rejection.
     */
    @NotNull final PluginLoadingTask appState;
    /**
     * Held for the whole of each validation run, including scheduling the next run, so two runs
     * never overlap even if validateAsync is called while a run is in progress.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Holds the last rejected license key (field G) with its message (field g). Volatile because
     * the validation run writes it, and so does the callback handed to runOnEdtIfNonModal, which
     * may run elsewhere.
     */
    private volatile com.jetbrains.G.g.GC<String, @NlsContexts.DetailedDescription String> cachedResult = null;
    /**
     * The pending scheduled run. Each validation run replaces it in its finally block, and
     * cancelRefresh cancels it and sets it to null.
     */
    private volatile ScheduledFuture<?> refreshFuture;
    /**
     * Computed once from the product code and passed as the last argument of the validation call.
     */
    private final long instanceId;

    /**
     * Durations in milliseconds, matching the TimeUnit.MILLISECONDS used when scheduling; for
     * example ONE_HOUR is 60 * 60 * 1000 = 3,600,000.
     */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = 60 * ONE_SECOND;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * Makes the given license current through the inherited setLicense; handle routes incoming
     * values here.
     */
    public void applyLicense(License license) {
        setLicense(license);
    }

    @Override
    public void refresh() {
        // An AssetRecord loaded from the store is not used as a license, so the current license
        // becomes null in that case.
        License license = licenseStore.load();
        setLicense(license instanceof AssetRecord ? null : license);
    }

    @Override
    public void reset() {
        // Clears the stored license first and then the in-memory one; runWhenAppStarted calls this
        // before reporting a rejection.
        licenseStore.clear();
        setLicense(null);
    }

    /**
     * The descriptor supplies both the record store and the product code used for instanceId.
     */
    public LicenseChecker(@NotNull PluginLoadingTask state, DescriptorBase context){
        super(context);
        this.appState = state;
        this.licenseStore = context.getRecordStore();
        // The XOR of the two literals is a fixed seed, so only the product code makes instanceId
        // differ between products.
        this.instanceId = InstanceIds.compute(0x69cb8561d8dL ^ 0x44f80f1b6347L, context.getProductCode());
    }

    @Override
    public void storeLicense(License license) throws HandlerException {
        // Called when the service returns a replacement key, before that license is made current.
        licenseStore.save(license);
    }

    public DescriptorBase getContext() {
        // Returns the descriptor held by Delegate.
        return descriptor;
    }

    /**
     * Returns at once. The work runs later on a pooled thread under the lock, and each run
     * schedules the next one, so a single call starts a self-renewing cycle until cancelRefresh
     * clears the pending run.
     */
    @Override
    public void validateAsync() {
        // withLock wraps the whole task, so unlocking also happens if the run throws.
        AppExecutorUtil.getAppExecutorService().execute(withLock(lock, () -> {
            try {
                // Every reflective method and field lookup below takes this value, and the other
                // keys are XORs of it with fixed literals.
                long reflectionKey = 57968931040683L;
                long validateKey = reflectionKey ^ 0x89e14f94417L;
                long extractSeed = reflectionKey ^ 0x736e653fe190L;
                // The seed's high 48 bits become the key and its low 16 bits the salt. For a seed
                // of 0x0001_0002_0003_0004 the key is 0x0001_0002_0003 and the salt is 0x0004; the
                // salt is later passed as a char.
                long extractKey = extractSeed >>> 16;
                int extractSalt = (int) (extractSeed << 48 >>> 48);
                long lookupSeed = reflectionKey ^ 0x1805bbb8a328L;
                // Split the same way as the extract seed: high 48 bits as the key, low 16 bits as
                // the salt.
                long lookupKey = lookupSeed >>> 16;
                int lookupSalt = (int) (lookupSeed << 48 >>> 48);
                long notifyKey = reflectionKey ^ 0x21e2b0e20f6dL;
                // Default delay before the next run is 24 hours, which is 86,400,000 ms; the
                // branches below may shorten it or take it from the response.
                long refreshInterval = 24 * ONE_HOUR;
                try {
                    // Even when disabled, the finally block still schedules the next run with the
                    // 24-hour default, so checking resumes if the state becomes enabled later.
                    if (!appState.isEnabled()) {
                        return;
                    }
                    License license = getLicense();
                    Entitlement entitlement = null;
                    // Entitlement licenses supply their key through a LicenseKeyVisitor over their
                    // details; any other license uses getKey, and a null license gives a null key.
                    if (license instanceof Entitlement) {
                        entitlement = ((Entitlement) license);
                    }
                    String key = entitlement != null
                            ? (String) entitlement.getDetails().accept(new LicenseKeyVisitor())
                            : license == null ? null : license.getKey();
                    // The volatile field is read once, so the comparison and the replayed message
                    // below come from the same pair.
                    com.jetbrains.G.g.GC<String, String> cache = cachedResult;
                    // Covers null, empty and whitespace-only keys: nothing is sent and the check
                    // repeats after one hour.
                    if (key == null || StringUtil.isEmptyOrSpaces(key)) {
                        this.cachedResult = null;
                        refreshInterval = ONE_HOUR;
                    } else if (cache != null && cache.G.equals(license.getKey())) {
                        // the same key was rejected before: report the stored message again
                        if (!runWhenAppStarted(cache.g)) {
                            // The message could not be delivered, because the application has not
                            // started or runOnEdtIfNonModal returned false, so the next attempt
                            // comes after 5 minutes instead of 24 hours.
                            refreshInterval = 5 * ONE_MINUTE;
                        }
                    } else {
                        // A different key is being checked, so any earlier rejection no longer
                        // applies.
                        this.cachedResult = null;
                        try {
                            // Only entitlements carry metadata; for other licenses an empty string
                            // is sent in its place.
                            String metadata = entitlement == null ? null
                                    : String.valueOf(entitlement.getDetails().accept(new LicenseDataVisitor()));
                            String serviceId = descriptor.getCertUtil().getServiceId();
                            // Argument order matters for the reflective call: service id, key,
                            // metadata, client info, validateKey, null and instanceId.
                            Object[] validateArgs = ReflectionHelper.args(serviceId, key, metadata != null ? metadata : "",
                                    descriptor.getClientInfo(), validateKey, null, instanceId);
                            // The target method is found from a numeric id and reflectionKey
                            // rather than by name, and it is invoked statically (null receiver).
                            Method validateMethod = ReflectionHelper.method(-1297872702184816203L, reflectionKey);
                            ValidateKeyResponse response;
                            try {
                                response = (ValidateKeyResponse) validateMethod.invoke(null, validateArgs);
                            } catch (InvocationTargetException e) {
                                // Unwrapping makes the real cause reach the outer catch, which
                                // swallows it, so a failed call only means the run ends and the
                                // next one is scheduled. The same unwrapping is repeated after
                                // every reflective invoke below.
                                throw e.getTargetException();
                            }

                            // checks the signature of the server response
                            boolean verified;
                            // Any exception here, including a null response or a failed cast, sets
                            // verified to false instead of ending the run.
                            try {
                                Object[] certificateArgs = ReflectionHelper.noArgs();
                                Method certificateMethod = ReflectionHelper.method(-1327058963936138884L, reflectionKey);
                                String certificate;
                                try {
                                    certificate = (String) certificateMethod.invoke(response, certificateArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // The extractKey and salt derived above are passed here with the
                                // response itself.
                                Object[] extractArgs = ReflectionHelper.args(extractKey, response, (char) extractSalt);
                                Method extractMethod = ReflectionHelper.method(-1327003707333476707L, reflectionKey);
                                String signedData;
                                try {
                                    signedData = (String) extractMethod.invoke(null, extractArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // A fixed provider constant is the receiver for the lookup that
                                // turns the certificate and signed data into a verifier.
                                com.jetbrains.G.g.Q provider = com.jetbrains.G.g.Q.A_2;
                                Object[] lookupArgs = ReflectionHelper.args(lookupKey, certificate, (char) lookupSalt, signedData);
                                Method lookupMethod = ReflectionHelper.method(-1297797918977600241L, reflectionKey);
                                com.jetbrains.G.g.GC parsed;
                                try {
                                    parsed = (com.jetbrains.G.g.GC) lookupMethod.invoke(provider, lookupArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // In the returned pair, g holds the verifier and G holds a byte
                                // array. That array is passed together with the UTF-8 bytes of
                                // signedData, and the Boolean result decides verified.
                                com.jetbrains.G.g.e verifier = (com.jetbrains.G.g.e) parsed.g;
                                Object[] verifyArgs = ReflectionHelper.args(signedData.getBytes(StandardCharsets.UTF_8),
                                        (byte[]) parsed.G);
                                Method verifyMethod = ReflectionHelper.method(-1297732285391400271L, reflectionKey);
                                try {
                                    verified = (Boolean) verifyMethod.invoke(verifier, verifyArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable e) {
                                verified = false;
                            }

                            Action action = null;
                            try {
                                // An unverified response gets the same action constant that the
                                // final step treats as a rejection, so its message is reported and
                                // cached.
                                if (!verified) {
                                    action = (Action) ReflectionHelper.field(-1297646739834716639L, reflectionKey).get(null);
                                } else {
                                    Object[] codeArgs = ReflectionHelper.noArgs();
                                    Method codeMethod = ReflectionHelper.method(-1327858084818464105L, reflectionKey);
                                    ResponseCode code;
                                    try {
                                        code = (ResponseCode) codeMethod.invoke(response, codeArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    // This response code maps to the neutral action, which in the
                                    // final step neither caches a message nor shows a warning; the
                                    // interval stays at 24 hours.
                                    if (code == (ResponseCode) ReflectionHelper.field(-1298127632496446216L, reflectionKey).get(null)) {
                                        action = (Action) ReflectionHelper.field(-1298024242207085817L, reflectionKey).get(null);
                                    } else {
                                        Object[] intervalArgs = ReflectionHelper.noArgs();
                                        Method intervalMethod = ReflectionHelper.method(-1326517568653123795L, reflectionKey);
                                        long interval;
                                        try {
                                            interval = (Long) intervalMethod.invoke(response, intervalArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        // Only a positive interval from the service replaces the
                                        // default; zero or a negative value keeps 24 hours.
                                        if (interval > 0L) {
                                            refreshInterval = interval;
                                        }
                                        Object[] statusArgs = ReflectionHelper.noArgs();
                                        Method statusMethod = ReflectionHelper.method(-1327858084818464105L, reflectionKey);
                                        ResponseCode status;
                                        try {
                                            status = (ResponseCode) statusMethod.invoke(response, statusArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        // For this status the requested action is kept only if it
                                        // is the warning action; anything else becomes neutral,
                                        // and the response may also carry a replacement key.
                                        if (status == (ResponseCode) ReflectionHelper.field(-1327743279089593655L, reflectionKey).get(null)) {
                                            Object[] actionArgs = ReflectionHelper.noArgs();
                                            Method actionMethod = ReflectionHelper.method(-1326406185451992808L, reflectionKey);
                                            Action requested;
                                            try {
                                                requested = (Action) actionMethod.invoke(response, actionArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            action = requested == (Action) ReflectionHelper.field(-1297981108516921296L, reflectionKey).get(null)
                                                    ? (Action) ReflectionHelper.field(-1297981108516921296L, reflectionKey).get(null)
                                                    : (Action) ReflectionHelper.field(-1298024242207085817L, reflectionKey).get(null);
                                            Object[] keyArgs = ReflectionHelper.noArgs();
                                            Method keyMethod = ReflectionHelper.method(-1297941042285699417L, reflectionKey);
                                            String newKey;
                                            try {
                                                newKey = (String) keyMethod.invoke(response, keyArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            // A replacement key is applied only for entitlements
                                            // and only when the key is non-empty; other licenses
                                            // keep their current key.
                                            if (newKey != null && !newKey.isEmpty() && entitlement != null) {
                                                UpdatedLicense updated = new UpdatedLicense(newKey, entitlement.getProperties(),
                                                        descriptor.getProductCode(), descriptor.getProductVersion());
                                                // The new license is saved first and then made
                                                // current. appState is invalidated and updated
                                                // afterwards, so it sees the new license.
                                                storeLicense(updated);
                                                setLicense(updated);
                                                appState.invalidate();
                                                appState.update();
                                                // Compares the ids of the old and new licenses;
                                                // notifyIfChanged ignores null or empty ids and
                                                // equal ones.
                                                notifyIfChanged(String.valueOf(entitlement.getDetails().accept(new LicenseIdVisitor())),
                                                        String.valueOf(updated.getDetails().accept(new LicenseIdVisitor())));
                                            }
                                        } else {
                                            Object[] actionArgs = ReflectionHelper.noArgs();
                                            Method actionMethod = ReflectionHelper.method(-1326406185451992808L, reflectionKey);
                                            try {
                                                action = (Action) actionMethod.invoke(response, actionArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            // For other statuses the service's own action is used,
                                            // except that a missing or neutral action is turned
                                            // into a rejection. An unrecognised status therefore
                                            // never passes silently.
                                            if (action == null
                                                    || action == (Action) ReflectionHelper.field(-1298024242207085817L, reflectionKey).get(null)) {
                                                action = (Action) ReflectionHelper.field(-1297646739834716639L, reflectionKey).get(null);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable failure) {
                                // On failure the message is handled exactly as on the normal path
                                // below, and the failure is then rethrown to the catch that ends
                                // the attempt.
                                Object[] messageArgs = ReflectionHelper.noArgs();
                                Method messageMethod = ReflectionHelper.method(-1328270929233432404L, reflectionKey);
                                String message;
                                try {
                                    message = (String) messageMethod.invoke(response, messageArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (!verified
                                        || action == (Action) ReflectionHelper.field(-1297646739834716639L, reflectionKey).get(null)) {
                                    if (!runWhenAppStarted(message)) {
                                        // Caching the key makes the next run replay this message
                                        // without calling the service again. The interval is
                                        // capped, so a 24-hour delay becomes 5 minutes (300,000
                                        // ms).
                                        this.cachedResult = new com.jetbrains.G.g.GC<>(license.getKey(), message);
                                        refreshInterval = Math.min(refreshInterval, 5 * ONE_MINUTE);
                                    }
                                } else if (action == (Action) ReflectionHelper.field(-1297981108516921296L, reflectionKey).get(null)
                                        && message != null) {
                                    // The trimmed message is only checked for blankness; the title
                                    // shown is a localized string from Messages2, and the
                                    // untrimmed message is the body.
                                    String title = message.trim();
                                    if (!title.isEmpty()) {
                                        title = Messages2.message(decodeString(242610570 - (char) -11322, 242610570 - (char) -16302,
                                                (int) reflectionKey));
                                        NotificationUtil.showNotification(title, message, NotificationType.WARNING, null);
                                    }
                                }
                                throw failure;
                            }

                            // Normal path: the message is read from the response whatever the
                            // action, and the action decides whether it is reported, cached, shown
                            // as a warning or dropped.
                            Object[] messageArgs = ReflectionHelper.noArgs();
                            Method messageMethod = ReflectionHelper.method(-1328270929233432404L, reflectionKey);
                            String message;
                            try {
                                message = (String) messageMethod.invoke(response, messageArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            if (!verified
                                    || action == (Action) ReflectionHelper.field(-1297646739834716639L, reflectionKey).get(null)) {
                                if (!runWhenAppStarted(message)) {
                                    // As in the failure path, the key is cached so the next run
                                    // replays the message, and the delay is at most 5 minutes.
                                    this.cachedResult = new com.jetbrains.G.g.GC<>(license.getKey(), message);
                                    refreshInterval = Math.min(refreshInterval, 5 * ONE_MINUTE);
                                }
                            } else if (action == (Action) ReflectionHelper.field(-1297981108516921296L, reflectionKey).get(null)
                                    && message != null) {
                                String title = message.trim();
                                if (!title.isEmpty()) {
                                    // Shows a warning with a localized title from Messages2; a
                                    // null or blank message produces no notification.
                                    title = Messages2.message(decodeString(242610570 - (char) -11325, -242610570 - -(char) -24994,
                                            (int) reflectionKey));
                                    NotificationUtil.showNotification(title, message, NotificationType.WARNING, null);
                                }
                            }
                        } catch (Throwable ignored) {
                            // a failed validation is retried by the next scheduled run
                        }
                    }

                    // Cancels an earlier pending run, for example one queued by a separate call,
                    // before the finally block installs the new one. cancel(false) does not
                    // interrupt a run already executing.
                    ScheduledFuture<?> refreshTask = refreshFuture;
                    if (refreshTask != null && !refreshTask.isDone()) {
                        refreshTask.cancel(false);
                    }
                } finally {
                    // the next check is always planned, also after a failure
                    refreshFuture = AppExecutorUtil.getAppScheduledExecutorService()
                            .schedule(this::validateAsync, refreshInterval, TimeUnit.MILLISECONDS);
                }
            } catch (Throwable undeclared) {
                // rethrow lets a checked Throwable leave Runnable.run unchanged and unwrapped,
                // because T is inferred as an unchecked type at this call.
                throw rethrow(undeclared);
            }
        }));
    }

    /**
     * Clears refreshFuture before cancelling, so a later call sees null and returns early. A run
     * already in progress still assigns a new future in its finally block.
     */
    @Override
    public void cancelRefresh() {
        // Copies the volatile field to a local, so the null check and the cancel act on the same
        // future.
        ScheduledFuture<?> future = refreshFuture;
        if (future == null) {
            return;
        }
        refreshFuture = null;
        future.cancel(false);
    }

    /**
     * Acquires the lock for the whole task and always releases it in finally, even when the task
     * throws.
     */
    private static Runnable withLock(final Lock lock, final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    task.run();
                } finally {
                    lock.unlock();
                }
            }
        };
    }

    /**
     * Returns true only when an Application exists, APP_STARTED has occurred and
     * runOnEdtIfNonModal returns true. On false the callers cache the message and retry sooner.
     */
    private boolean runWhenAppStarted(@NlsContexts.DetailedDescription String message) {
        long key = 0x6ee037e7ad2dL ^ 0x1b9b5202e3faL;
        boolean b = ApplicationManager.getApplication() != null;
        boolean started = b && LoadingState.APP_STARTED.isOccurred();
        // The callback clears the stored and current license and the cached rejection, invalidates
        // appState and reports the message to it through the descriptor's CertUtil.
        return started && NotificationUtil.runOnEdtIfNonModal(key, () -> {
            reset();
            cachedResult = null;
            appState.invalidate();
            appState.report(descriptor.getCertUtil(), CompletionCallback.DEFAULT, message);
        });
    }

    /**
     * Shows a notification only when both ids are non-null and non-empty and differ; the message
     * is formatted with the new id.
     */
    private void notifyIfChanged(String oldKey, @NlsSafe String newKey) {
        long key = 39492425449229L;
        if (oldKey == null) {
            return;
        }
        if (oldKey.isEmpty()) {
            return;
        }
        if (newKey == null) {
            return;
        }
        if (newKey.isEmpty()) {
            return;
        }
        if (!oldKey.equals(newKey)) {
            CertUtil cu = descriptor.getCertUtil();
            final String message = Messages2.message(
                    decodeString(-201192450 - -(char) -31902, -201192450 - -(char) -21581, (int) key), newKey);
            // The notification is built with this checker, the descriptor's CertUtil and the
            // formatted message, and handed to runOnEdt.
            NotificationUtil.runOnEdt(new PIDNotification(this, cu, message));
        }
    }

    @Override
    public void handle(Object value) throws HandlingException {
        // Any value that is not a License fails with a ClassCastException before reaching
        // applyLicense.
        applyLicense((License) value);
    }

    /**
     * The unchecked cast to T lets the compiler accept throwing any Throwable; the method never
     * returns, and its return type only allows callers to write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Seven table entries are built once in the static block; decryptedStrings caches
     * decodeString's result for each index.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        // Splits the data into segments, each preceded by a char giving its length, and XORs every
        // char with the part key and a mask that repeats every 7 positions.
        String[] table = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = 'D';
        int position = -1;
        int key = 116;
        boolean lastPart = false;
        while (true) {
            // Pre-incrementing skips the length char: on the first pass position goes from -1 to
            // 0, and with a length of 'D' (68) the segment covers positions 0 to 67.
            String segment = data.substring(++position, position + segmentLength);
            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask depends on the index modulo 7; for example index 8 gives 8 % 7 = 1,
                // mask 87, and with key 116 each char is XORed with 116 ^ 87 = 35.
                switch (index % 7) {
                    case 0: mask = 36; break;
                    case 1: mask = 87; break;
                    case 2: mask = 78; break;
                    case 3: mask = 102; break;
                    case 4: mask = 34; break;
                    case 5: mask = 44; break;
                    default: mask = 57; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // Moves position to the next length char; if that char is still inside the data, it
            // becomes the next segment's length.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the second part the table is complete; after the first, the loop restarts on
            // the second part with fresh position and length.
            if (lastPart) {
                break;
            }
            // the second part uses its own key
            data = "";
            dataLength = data.length();
            segmentLength = '\r';
            position = -1;
            // The second part uses key 27 instead of 116, and lastPart makes the next end of data
            // stop the loop.
            key = 27;
            lastPart = true;
        }
        encryptedStrings = table;
        // Starts empty and is filled one slot at a time by decodeString.
        decryptedStrings = new String[7];
    }

    /**
     * The low 16 bits of type ^ flags ^ 0xfffff06d pick the table slot, and operation ^ flags
     * seeds the char keys. The first result for a slot is kept, so later calls skip the work.
     */
    private static String decodeString(int type, int operation, int flags) {
        int index = (type ^ flags ^ 0xfffff06d) & 0xffff;
        if (decryptedStrings[index] == null) {
            char[] tuple = encryptedStrings[index].toCharArray();
            int sbox = 0;

            // The low byte of the entry's first char selects one of 256 substitution values, which
            // offsets both char keys.
            switch( ((int) tuple[0]) & 0xff ) {
                case 0: sbox = 0x8d; break;
                case 1: sbox = 0xf0; break;
                case 2: sbox = 0x9e; break;
                case 3: sbox = 0x2a; break;
                case 4: sbox = 0xf7; break;
                case 5: sbox = 0xef; break;
                case 6: sbox = 0xbb; break;
                case 7: sbox = 0xce; break;
                case 8: sbox = 0x96; break;
                case 9: sbox = 0xb4; break;
                case 10: sbox = 0x22; break;
                case 11: sbox = 0xd0; break;
                case 12: sbox = 0x9; break;
                case 13: sbox = 0xb5; break;
                case 14: sbox = 0x9b; break;
                case 15: sbox = 0x29; break;
                case 16: sbox = 0x18; break;
                case 17: sbox = 0x59; break;
                case 18: sbox = 0xd5; break;
                case 19: sbox = 0xe7; break;
                case 20: sbox = 0x41; break;
                case 21: sbox = 0x50; break;
                case 22: sbox = 0xf; break;
                case 23: sbox = 0x74; break;
                case 24: sbox = 0xd; break;
                case 25: sbox = 0xac; break;
                case 26: sbox = 0x60; break;
                case 27: sbox = 0x10; break;
                case 28: sbox = 0xbe; break;
                case 29: sbox = 0x9d; break;
                case 30: sbox = 0x1c; break;
                case 31: sbox = 0x73; break;
                case 32: sbox = 0x2f; break;
                case 33: sbox = 0x84; break;
                case 34: sbox = 0xa4; break;
                case 35: sbox = 0x83; break;
                case 36: sbox = 0xf9; break;
                case 37: sbox = 0x58; break;
                case 38: sbox = 0xc1; break;
                case 39: sbox = 0x4a; break;
                case 40: sbox = 0x14; break;
                case 41: sbox = 0x5; break;
                case 42: sbox = 0x6b; break;
                case 43: sbox = 0xff; break;
                case 44: sbox = 0x8a; break;
                case 45: sbox = 0x7b; break;
                case 46: sbox = 0xa9; break;
                case 47: sbox = 0xa; break;
                case 48: sbox = 0x23; break;
                case 49: sbox = 0x9a; break;
                case 50: sbox = 0x3f; break;
                case 51: sbox = 0x4; break;
                case 52: sbox = 0xe1; break;
                case 53: sbox = 0x68; break;
                case 54: sbox = 0x54; break;
                case 55: sbox = 0x61; break;
                case 56: sbox = 0x99; break;
                case 57: sbox = 0xc2; break;
                case 58: sbox = 0x37; break;
                case 59: sbox = 0xa6; break;
                case 60: sbox = 0xb; break;
                case 61: sbox = 0xb0; break;
                case 62: sbox = 0x28; break;
                case 63: sbox = 0x42; break;
                case 64: sbox = 0xf8; break;
                case 65: sbox = 0x13; break;
                case 66: sbox = 0x5c; break;
                case 67: sbox = 0x2; break;
                case 68: sbox = 0x85; break;
                case 69: sbox = 0x8c; break;
                case 70: sbox = 0x20; break;
                case 71: sbox = 0xa5; break;
                case 72: sbox = 0xad; break;
                case 73: sbox = 0xc7; break;
                case 74: sbox = 0x40; break;
                case 75: sbox = 0x91; break;
                case 76: sbox = 0xd2; break;
                case 77: sbox = 0x1; break;
                case 78: sbox = 0xc9; break;
                case 79: sbox = 0x66; break;
                case 80: sbox = 0x52; break;
                case 81: sbox = 0x6a; break;
                case 82: sbox = 0xb1; break;
                case 83: sbox = 0x69; break;
                case 84: sbox = 0x39; break;
                case 85: sbox = 0x16; break;
                case 86: sbox = 0x36; break;
                case 87: sbox = 0xf3; break;
                case 88: sbox = 0xa3; break;
                case 89: sbox = 0x1e; break;
                case 90: sbox = 0x51; break;
                case 91: sbox = 0x76; break;
                case 92: sbox = 0x1a; break;
                case 93: sbox = 0xbd; break;
                case 94: sbox = 0x3; break;
                case 95: sbox = 0x1f; break;
                case 96: sbox = 0x15; break;
                case 97: sbox = 0x67; break;
                case 98: sbox = 0x25; break;
                case 99: sbox = 0xa0; break;
                case 100: sbox = 0x97; break;
                case 101: sbox = 0xdc; break;
                case 102: sbox = 0xf1; break;
                case 103: sbox = 0xb6; break;
                case 104: sbox = 0x71; break;
                case 105: sbox = 0x75; break;
                case 106: sbox = 0xb8; break;
                case 107: sbox = 0x7; break;
                case 108: sbox = 0x87; break;
                case 109: sbox = 0xb2; break;
                case 110: sbox = 0x3b; break;
                case 111: sbox = 0x82; break;
                case 112: sbox = 0x8f; break;
                case 113: sbox = 0xeb; break;
                case 114: sbox = 0x7e; break;
                case 115: sbox = 0xea; break;
                case 116: sbox = 0x7a; break;
                case 117: sbox = 0xd8; break;
                case 118: sbox = 0x2b; break;
                case 119: sbox = 0x4c; break;
                case 120: sbox = 0xca; break;
                case 121: sbox = 0xe8; break;
                case 122: sbox = 0xe; break;
                case 123: sbox = 0x48; break;
                case 124: sbox = 0x44; break;
                case 125: sbox = 0x17; break;
                case 126: sbox = 0xba; break;
                case 127: sbox = 0xe4; break;
                case 128: sbox = 0x94; break;
                case 129: sbox = 0xf4; break;
                case 130: sbox = 0xbf; break;
                case 131: sbox = 0xa7; break;
                case 132: sbox = 0x64; break;
                case 133: sbox = 0x4f; break;
                case 134: sbox = 0xa8; break;
                case 135: sbox = 0x62; break;
                case 136: sbox = 0x5a; break;
                case 137: sbox = 0xaf; break;
                case 138: sbox = 0xc5; break;
                case 139: sbox = 0xe6; break;
                case 140: sbox = 0x2d; break;
                case 141: sbox = 0xe5; break;
                case 142: sbox = 0xf5; break;
                case 143: sbox = 0x90; break;
                case 144: sbox = 0x5b; break;
                case 145: sbox = 0xf2; break;
                case 146: sbox = 0x5d; break;
                case 147: sbox = 0xc8; break;
                case 148: sbox = 0x78; break;
                case 149: sbox = 0xd1; break;
                case 150: sbox = 0x8; break;
                case 151: sbox = 0x2c; break;
                case 152: sbox = 0x89; break;
                case 153: sbox = 0x47; break;
                case 154: sbox = 0x95; break;
                case 155: sbox = 0x56; break;
                case 156: sbox = 0xf6; break;
                case 157: sbox = 0x6; break;
                case 158: sbox = 0x21; break;
                case 159: sbox = 0xdf; break;
                case 160: sbox = 0xd3; break;
                case 161: sbox = 0x33; break;
                case 162: sbox = 0x26; break;
                case 163: sbox = 0x46; break;
                case 164: sbox = 0x19; break;
                case 165: sbox = 0x70; break;
                case 166: sbox = 0xed; break;
                case 167: sbox = 0x49; break;
                case 168: sbox = 0xcd; break;
                case 169: sbox = 0x7f; break;
                case 170: sbox = 0xa2; break;
                case 171: sbox = 0x86; break;
                case 172: sbox = 0x8b; break;
                case 173: sbox = 0x80; break;
                case 174: sbox = 0xe0; break;
                case 175: sbox = 0xc0; break;
                case 176: sbox = 0x4e; break;
                case 177: sbox = 0xc6; break;
                case 178: sbox = 0x63; break;
                case 179: sbox = 0x6e; break;
                case 180: sbox = 0x35; break;
                case 181: sbox = 0x27; break;
                case 182: sbox = 0xda; break;
                case 183: sbox = 0x92; break;
                case 184: sbox = 0xab; break;
                case 185: sbox = 0x4d; break;
                case 186: sbox = 0xee; break;
                case 187: sbox = 0x88; break;
                case 188: sbox = 0x55; break;
                case 189: sbox = 0xcc; break;
                case 190: sbox = 0x3a; break;
                case 191: sbox = 0x43; break;
                case 192: sbox = 0xdb; break;
                case 193: sbox = 0x12; break;
                case 194: sbox = 0x4b; break;
                case 195: sbox = 0x65; break;
                case 196: sbox = 0x45; break;
                case 197: sbox = 0x38; break;
                case 198: sbox = 0x77; break;
                case 199: sbox = 0xe3; break;
                case 200: sbox = 0x79; break;
                case 201: sbox = 0xd4; break;
                case 202: sbox = 0xaa; break;
                case 203: sbox = 0xdd; break;
                case 204: sbox = 0xd9; break;
                case 205: sbox = 0x9f; break;
                case 206: sbox = 0xbc; break;
                case 207: sbox = 0xde; break;
                case 208: sbox = 0x0; break;
                case 209: sbox = 0xec; break;
                case 210: sbox = 0xfc; break;
                case 211: sbox = 0x3c; break;
                case 212: sbox = 0x8e; break;
                case 213: sbox = 0x5f; break;
                case 214: sbox = 0xb3; break;
                case 215: sbox = 0x30; break;
                case 216: sbox = 0x57; break;
                case 217: sbox = 0x9c; break;
                case 218: sbox = 0xe9; break;
                case 219: sbox = 0xb7; break;
                case 220: sbox = 0xc3; break;
                case 221: sbox = 0xcf; break;
                case 222: sbox = 0x72; break;
                case 223: sbox = 0x6f; break;
                case 224: sbox = 0x31; break;
                case 225: sbox = 0x2e; break;
                case 226: sbox = 0x53; break;
                case 227: sbox = 0x7c; break;
                case 228: sbox = 0x5e; break;
                case 229: sbox = 0x24; break;
                case 230: sbox = 0xe2; break;
                case 231: sbox = 0xfd; break;
                case 232: sbox = 0xfe; break;
                case 233: sbox = 0xfb; break;
                case 234: sbox = 0x3e; break;
                case 235: sbox = 0x32; break;
                case 236: sbox = 0x11; break;
                case 237: sbox = 0xb9; break;
                case 238: sbox = 0x34; break;
                case 239: sbox = 0x98; break;
                case 240: sbox = 0x6c; break;
                case 241: sbox = 0xc; break;
                case 242: sbox = 0xfa; break;
                case 243: sbox = 0xcb; break;
                case 244: sbox = 0x1b; break;
                case 245: sbox = 0xd7; break;
                case 246: sbox = 0x81; break;
                case 247: sbox = 0x93; break;
                case 248: sbox = 0xa1; break;
                case 249: sbox = 0x6d; break;
                case 250: sbox = 0xc4; break;
                case 251: sbox = 0xae; break;
                case 252: sbox = 0x1d; break;
                case 253: sbox = 0x3d; break;
                case 254: sbox = 0x7d; break;
                default: sbox = 0xd6; break;
            }

            // k1 comes from the low byte of the seed and k2 from the next byte, each reduced by
            // sbox and brought back into 0..255. For example, low byte 0x10 with sbox 0x20 gives
            // 16 - 32 = -16, then 240.
            int seed = operation ^ flags;
            int k1 = (seed & 0xff) - sbox;
            if (k1 < 0) {
                k1 += 256;
            }
            int k2 = ((seed & 0xffff) >>> 8) - sbox;
            if (k2 < 0) {
                k2 += 256;
            }
            int k = 0;
            // Even positions use k1 and odd positions use k2. After each char its key is rotated
            // right by 3 within 8 bits and XORed with the decoded char, so each char affects the
            // key for the next char of the same parity.
            while (k < tuple.length) {
                int flow = k % 2;
                if (flow == 0) {
                    tuple[flow = k] = (char)(tuple[flow] ^ k1);
                    // Rotation example: k1 = 0x01 gives (0x01 >>> 3) | (0x01 << 5) = 0x20, and the
                    // following & 0xff keeps the result within 8 bits.
                    k1 = (k1 >>> 3) | (k1 << 5);
                    k1 = (k1 ^ tuple[k]) & 0xff;
                } else {
                    tuple[flow = k] = (char)(tuple[flow] ^ k2);
                    k2 = (k2 >>> 3) | (k2 << 5);
                    k2 = (k2 ^ tuple[k]) & 0xff;
                }
                k += 1;
            }
            // Interning and caching mean every later call with the same slot returns the same
            // String instance without decoding again.
            decryptedStrings[index] = new String(tuple).intern();
        }
        return decryptedStrings[index];
    }
}
