/*
 * Loads and checks licenses for enabled IDE plugins that carry a product code, then either
 * releases their handles and schedules a recheck, or reports the first failing product. startAsync
 * drives the sequence: processPlugins builds one LicenseEntryHandler per plugin and tries each
 * entry's handles for a license. selectEntries then lends shared entitlement licenses to uncovered
 * entries and collects required entries whose checks fail. Finally loadEntries runs the callback
 * or an error is shown. The entries list, the exiting flag and the busy flag are shared by these
 * steps and by the error paths, which may exit or restart the IDE through shutdown.
 */
package com.G.Q.Q.activation;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.future.FutureKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.jetbrains.G.g.GC;
import com.product.account.licenses.License;
import com.product.ide.licensing.CompletionCallback;
import com.product.ide.licensing.Delegate;
import com.product.ide.licensing.Handle;
import com.product.ide.licensing.Messages2;
import com.product.ide.licensing.PluginBase;
import com.product.ide.licensing.ProjectScope;
import com.product.ide.licensing.catalog.Candidate;
import com.product.ide.licensing.listing.LoadTaskRunner;
import com.G.Q.Q.listing.NotificationUtil;
import com.G.Q.Q.listing.SelectionState;

public abstract class PluginLoadingTask extends PluginBase {
    /**
     * Created in the static initializer from an entry of the string table. The order of the
     * initializer matters: decodedStrings must be assigned before the first decodeString call, or
     * the cache lookup would hit a null array.
     */
    protected static final Logger LOG;
    /**
     * Used to queue this task again after fixed delays (one minute, fifteen minutes or twenty
     * minutes, depending on the caller) and to decide whether a failed check becomes DEFERRED
     * instead of FAILED.
     */
    protected final LazyValue scheduler;
    /**
     * Filled by processPlugins, which appends without clearing. Every other method reads it in
     * insertion order, which decides which shared license an entry gets and which failure is
     * reported first.
     */
    protected final List<LicenseEntryHandler> entries = new ArrayList<>();
    /**
     * Set by shutdown before the exit is queued. runWithGuard reads it from a later event-dispatch
     * task, so an error reported after an exit request calls exitApplication again rather than
     * starting a load task.
     */
    private volatile boolean exiting = false;
    /**
     * Acts as a gate for error display. showLoadError's getAndSet lets only the caller that finds
     * it false queue a notifier, and later callers only log. runWithGuard sets it during a load
     * task and clears it afterwards, which reopens the gate.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Session whose client getRoot returns; unloadRoot unloads that client.
     */
    private final AuthSession context;
    // Hash codes of product codes whose plugins are skipped when the IDE marks them essential.
    private static final Set<Integer> excludedProductCodes;
    /**
     * Static and only read or written through getFlowKeys and setFlowKeys; the initializer resets
     * it to null first.
     */
    private static int[] flowKeys;
    /**
     * Packed table of 32 slots, filled once by the two decodeSegments calls; decodeString indexes
     * into it.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache parallel to encodedStrings; a slot stays null until decodeString first
     * asks for it.
     */
    private static final String[] decodedStrings;

    static {
        // Only the low 32 bits of this key are used; they become the third argument of every
        // decodeString call in this block.
        long key = 56024075233334L;
        setFlowKeys(null);
        String[] strings = new String[32];
        // decodeSegments returns the next free slot, so the second call continues filling the same
        // array after the first call's entries.
        int count = decodeSegments("", 2, 70, strings, 0);
        decodeSegments("", 7, 57, strings, count);
        encodedStrings = strings;
        decodedStrings = new String[32];
        LOG = Logger.getInstance(decodeString(-521789670 - 13329, 521789670 + 23948, (int) key));
        String[] productCodes = {decodeString(-521789670 - 13330, 521789670 + 29858, (int) key),
                decodeString(-521789670 - 13327, -521789670 - 11716, (int) key),
                decodeString(-521789670 - 13328, 521789670 + 9756, (int) key),
                decodeString(-521789670 - 13317, -521789670 - 20073, (int) key),
                decodeString(-521789670 - 13318, -521789670 + -(char) -26281, (int) key),
                decodeString(-521789670 - 13315, 521789670 + 12451, (int) key),
                decodeString(-521789670 - 13316, 521789670 + 24890, (int) key)};
        // Sized for the product codes plus slack; HashSet rounds the capacity up to a power of
        // two, so the codes are added without a rehash.
        Set<Integer> codes = new HashSet<>(productCodes.length + 2, 0.95F);
        for (String code : productCodes) {
            // Only hash codes are stored, so any product code with an equal hashCode is treated as
            // a member of this set.
            codes.add(code.hashCode());
        }
        excludedProductCodes = Collections.unmodifiableSet(codes);
    }

    protected PluginLoadingTask(LazyValue scheduler, AuthSession context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    /**
     * Always true here; subclasses may override it, since it is protected and not final.
     */
    protected boolean isActive() {
        return true;
    }

    protected void unloadRoot() {
        getRoot().unload();
    }

    protected void exitApplication() {
        this.shutdown(false);
    }

    protected void restartApplication() {
        this.shutdown(true);
    }

    // Exits or restarts the IDE; without an application the JVM is stopped directly.
    private void shutdown(boolean restart) {
        // Must precede the queued exit so that guarded error handling already running or queued
        // sees the exit request.
        this.exiting = true;
        Application application = ApplicationManager.getApplication();
        if (application == null) {
            // Without an application object there is no event thread to queue the exit on, so the
            // process ends at once with status 7.
            System.exit(7);
            return;
        }
        // Queued with NON_MODAL, so the exit waits until no modal dialog is open; the third
        // argument passes the restart choice through.
        application.invokeLater(() -> ((ApplicationEx) application).exit(true, true, restart), ModalityState.NON_MODAL);
    }

    public void scheduleTimeout() {
        // 60000 ms is one minute.
        this.scheduler.schedule(60000L, this);
    }

    @Override
    @NotNull
    public final Iterable<ProjectScope> getEntries() {
        // An empty list yields the shared empty list; otherwise the returned Iterable streams the
        // current entries anew on each iterator() call, so it reflects entries added later.
        if (this.entries.isEmpty()) {
            return Collections.emptyList();
        }
        return () -> entries.stream()
                .map(entry -> new ProjectScope(entry.getProduct(), entry.getActiveHandle(), true,
                        entry.getCandidate().isOptional()))
                .iterator();
    }

    @Override
    @NotNull
    public Job startAsync(@NotNull CompletionCallback callback) {
        // Two keys are derived from one long. For a flowKey of 0x123456789ABC, keyHigh is
        // 0x12345678 (shift right by 16) and keyLow is 0x9ABC (the low 16 bits, kept by shifting
        // left then right by 48).
        long key = 24591077009248L;
        long flowKey = key ^ 0x7add89538024L;
        long keyHigh = flowKey >>> 16;
        int keyLow = (int) (flowKey << 48 >>> 48);
        CompletionCallback loadCallback = new GuardedCallback(this, callback);
        // In async mode the same steps run in a continuation of the plugin-list future. The
        // returned deferred completes only after loadEntries has run inside that continuation.
        if (isAsyncMode(keyHigh, (char) keyLow)) {
            return FutureKt.asDeferred(PluginManagerCore.getEnabledPluginRawList().thenAccept(plugins -> {
                this.processPlugins(plugins);
                checkCompatibility(this.selectEntries(true, null));
                // Set after selection and before loading, in both branches.
                initialized = true;
                this.loadEntries(loadCallback);
            }));
        }

        try {
            // In the synchronous branch the wrapped callback runs first. The finally block still
            // processes plugins and checks licenses if it throws.
            loadCallback.run();
        } finally {
            this.processPlugins(fetchEnabledPlugins());
            // Holds only required, licensed entries whose check did not pass.
            Collection<LicenseEntryHandler> failed = this.selectEntries(true, null);
            initialized = true;
            // With no failures, the entries load with a no-op callback, because the real callback
            // has already run.
            if (failed.isEmpty()) {
                this.loadEntries(CompletionCallback.NONE);
            } else {
                // 900000 ms is fifteen minutes. Only the first failing entry's product is
                // reported, on the event thread.
                this.scheduler.schedule(900000L, this);
                Delegate product = failed.iterator().next().getProduct();
                NotificationUtil.runOnEdt(application -> this.showLoadError(application, product, null));
            }
        }

        return CompletableDeferredKt.CompletableDeferred(null);
    }

    protected static List<? extends IdeaPluginDescriptor> fetchEnabledPlugins() {
        try {
            // Blocks until the plugin list is ready. Any throwable, including interruption or a
            // failed future, falls back to the plugins already loaded.
            return PluginManagerCore.getEnabledPluginRawList().get();
        } catch (Throwable e) {
            return PluginManagerCore.getLoadedPlugins();
        }
    }

    /**
     * Works in two passes. It adds handlers for qualifying plugins, then gives each handler
     * without a license the first license one of its handles yields. It returns FAILED if any
     * entry is left without one.
     */
    protected Status processPlugins(List<? extends IdeaPluginDescriptor> plugins) {
        ApplicationInfoEx applicationInfo = null;
        for (IdeaPluginDescriptor plugin : plugins) {
            // Disabled plugins and plugins without a product code get no entry.
            if (!plugin.isEnabled() || plugin.getProductCode() == null) {
                continue;
            }
            // For a listed product code the plugin is skipped only when the IDE marks it
            // essential. The application info is fetched at most once per call, and only if such a
            // plugin appears.
            if (excludedProductCodes.contains(plugin.getProductCode().hashCode())) {
                if (applicationInfo == null) {
                    applicationInfo = ApplicationInfoImpl.getShadowInstance();
                }
                if (applicationInfo.isEssentialPlugin(plugin.getPluginId())) {
                    continue;
                }
            }
            this.entries.add(new LicenseEntryHandler(this, Candidate.of(plugin), null));
        }

        // Entries that already hold a license are skipped, so rerunning this pass does not reload
        // their handles.
        Status result = Status.OK;
        for (LicenseEntryHandler entry : this.entries) {
            if (entry.getLicense() != null) {
                continue;
            }
            License accepted = null;
            // Handles are tried in order and loading stops at the first one that yields a license.
            // Later handles of that entry are not loaded.
            for (Handle<?> handle : entry.getHandles()) {
                handle.load();
                accepted = handle.getLicense();
                if (accepted != null) {
                    entry.activate(handle, false);
                    break;
                }
            }
            if (accepted == null) {
                result = Status.FAILED;
            }
        }
        return result;
    }

    /**
     * With checkedOnly, it first lets entries pick up licenses from a RecordFactory handle or from
     * shared entitlements. It then returns every licensed, non-optional entry whose active handle
     * fails checkEntry with the given predicate. A null predicate accepts any license.
     */
    protected Collection<LicenseEntryHandler> selectEntries(boolean checkedOnly, Predicate<? super License> predicate) {
        if (this.entries.isEmpty()) {
            return Collections.emptyList();
        }

        if (checkedOnly) {
            List<LicenseEntryHandler> unlicensed = new ArrayList<>();
            List<License> shared = new ArrayList<>();
            // The account's license joins the shared pool first, so it is offered to unlicensed
            // entries before any entitlement held by a plugin entry.
            License baseLicense = getAccount().getLicense();
            if (baseLicense instanceof Entitlement) {
                shared.add(baseLicense);
            }

            for (LicenseEntryHandler entry : this.entries) {
                // Candidates that are not licensed are ignored here and in the final pass.
                if (!entry.getCandidate().isLicensed()) {
                    continue;
                }
                License license = entry.getLicense();
                if (license == null) {
                    RecordFactory factory = entry.getHandle(RecordFactory.class);
                    if (factory != null) {
                        license = factory.getLicense();
                    }
                    // An expired factory license does not activate the factory, and the entry
                    // waits for a shared license instead.
                    if (license != null && !license.isExpired()) {
                        entry.activate(factory, true);
                    } else {
                        unlicensed.add(entry);
                    }
                }
                if (license instanceof Entitlement) {
                    shared.add(license);
                }
            }

            // Entries without a usable license of their own may take one of the shared licenses.
            for (LicenseEntryHandler entry : unlicensed) {
                // The first shared license that tryAddEntry accepts wins. For example, with pool
                // [account, A's entitlement], an entry covered by both takes the account license.
                for (License license : shared) {
                    if (this.tryAddEntry(entry, license)) {
                        break;
                    }
                }
            }
        }

        // This pass runs whether or not checkedOnly was set.
        List<LicenseEntryHandler> result = new ArrayList<>();
        for (LicenseEntryHandler entry : this.entries) {
            if (!entry.getCandidate().isLicensed()) {
                continue;
            }
            Handle<?> handle = entry.getActiveHandle();
            // An entry with no active handle counts as FAILED without calling the handle.
            Status status = handle == null ? Status.FAILED : this.checkEntry(entry, handle, predicate);
            if (!status.isAcceptable() && !entry.getCandidate().isOptional()) {
                result.add(entry);
            }
        }
        return result;
    }

    @NotNull
    protected Status checkEntry(LicenseEntryHandler entry, Handle<?> handle, Predicate<? super License> predicate) {
        long key = 68178359486133L;
        License license = null;
        try {
            license = handle.getLicense();
            if (license == null || predicate != null && !predicate.test(license)) {
                return Status.FAILED;
            }
            // Reached only when a license exists and passes the predicate; an exception from
            // accept is mapped by the catches below.
            handle.accept();
            return Status.OK;
        } catch (LicenseCheckException e) {
            LOG.info(entry.getDisplayName() + decodeString(-48626970 - 32096, 48626970 + 16829, (int) key) + e.getMessage());
            // Check and server failures become DEFERRED when the scheduler allows a retry for this
            // product and license. Invalid and denied licenses are always FAILED.
            return this.scheduler.shouldRetry(entry.getProductCode(), license) ? Status.DEFERRED : Status.FAILED;
        } catch (InvalidLicenseException e) {
            LOG.info(entry.getDisplayName() + decodeString(-48626970 - 32095, 48626970 + 9237, (int) key) + e.getMessage());
            return Status.FAILED;
        } catch (LicenseServerException e) {
            LOG.info(entry.getDisplayName() + decodeString(-48626970 - 32098, 48626970 + 25086, (int) key) + e.getMessage());
            return this.scheduler.shouldRetry(entry.getProductCode(), license) ? Status.DEFERRED : Status.FAILED;
        } catch (LicenseDeniedException e) {
            LOG.info(entry.getDisplayName() + decodeString(-48626970 - 32097, 48626970 + 15491, (int) key) + e.getMessage());
            return Status.FAILED;
        }
    }

    /**
     * Succeeds only for an Entitlement whose filter explicitly evaluates to TRUE for the entry's
     * product code. The handle of the matching kind must still have no license. Any other license
     * type, a null filter or a null result returns false.
     */
    private boolean tryAddEntry(@NotNull LicenseEntryHandler entry, @NotNull License license) {
        if (license instanceof Entitlement) {
            RecordFilter filter = ((Entitlement) license).getFilter();
            if (filter != null && Boolean.TRUE.equals(filter.evaluate(new ProductCodeQuery(entry.getProductCode())))) {
                if (license instanceof SubscriptionLicense) {
                    RecordFactory factory = entry.getHandle(RecordFactory.class);
                    if (factory != null && factory.getLicense() == null) {
                        SubscriptionLicense subscription = (SubscriptionLicense) license;
                        // Builds a per-product subscription that copies key, holder and dates from
                        // the shared one. It replaces the product code with the entry's and passes
                        // the entry's build twice.
                        factory.setLicense(new SubscriptionLicense(subscription.getKey(), subscription.getHolder(),
                                entry.getProductCode(), entry.getBuild(), entry.getBuild(),
                                subscription.getStartDate(), subscription.getEndDate()));
                        entry.activate(factory, true);
                        return true;
                    }
                } else if (license instanceof DelegatedLicense) {
                    LicenseChecker checker = entry.getHandle(LicenseChecker.class);
                    if (checker != null && checker.getLicense() == null) {
                        DelegatedLicense delegated = (DelegatedLicense) license;
                        // Same pattern for delegated licenses: it keeps the source and binds the
                        // copy to the entry's product code and build.
                        checker.setLicense(new DelegatedLicense(delegated.getSource(), entry.getProductCode(),
                                entry.getBuild(), entry.getBuild()));
                        entry.activate(checker, true);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final AuthClient getRoot() {
        return this.context.getClient();
    }

    public final AuthSession getContext() {
        return this.context;
    }

    @Override
    public boolean hasEntries() {
        return !this.entries.isEmpty();
    }

    /**
     * In async mode it first waits for the status future and ignores its failure, then runs the
     * callback. The finally block releases every active handle and reschedules this task after
     * 1200000 ms (twenty minutes), even if the callback throws.
     */
    protected void loadEntries(CompletionCallback callback) {
        long key = 17492792323762L;
        long flowKey = key ^ 0x6368dc9749f6L;
        long keyHigh = flowKey >>> 16;
        int keyLow = (int) (flowKey << 48 >>> 48);
        CompletableFuture<?> status = this.getStatus();

        try {
            if (isAsyncMode(keyHigh, (char) keyLow)) {
                try {
                    status.join();
                } catch (Throwable ignored) {
                    // Failures while waiting are ignored; the callback runs either way.
                }
            }
            callback.run();
        } finally {
            // Assigning elements of entries to ListenerHub compiles only because
            // LicenseEntryHandler is a ListenerHub.
            for (ListenerHub listener : this.entries) {
                Handle<?> handle = listener.getActiveHandle();
                if (handle != null) {
                    handle.release();
                }
            }

            this.scheduler.schedule(1200000L, this);
        }
    }

    final void showLoadError(Application application, Delegate product,
            @Nullable GC<@NlsContexts.NotificationTitle String, @NlsContexts.NotificationContent String> notification) {
        long key = 17838219312443L;
        // The notification's g field is what reaches the notifier; a null notification yields
        // null.
        String detail = notification == null ? null : notification.g;
        // Only the caller that flips busy from false to true queues the notifier. While busy stays
        // set, further errors are only logged, with the title, a separator and the same g text.
        if (!this.busy.getAndSet(true)) {
            application.invokeLater(new LoadErrorNotifier(this, product, detail, application), ModalityState.NON_MODAL);
        } else {
            String title = notification == null ? null : notification.G;
            // A missing or empty title falls back to a fixed message from Messages2.
            if (title == null || title.isEmpty()) {
                title = Messages2.message(decodeString(-1220130630 - 2734, -1220130630 - 18455, (int) key));
            }

            String message = detail != null
                    ? title + decodeString(-1220130630 - 2733, 1220130630 + 12102, (int) key) + detail
                    : title;
            logError(product, message);
        }
    }

    /**
     * Logs the error right away, then asks NotificationUtil to run the guarded block on the event
     * thread when no modal dialog blocks it. Its boolean result is returned unchanged.
     */
    protected final boolean runWithGuard(Delegate product, CompletionCallback callback,
            @Nullable @NlsContexts.DetailedDescription String details) {
        long key = 0x19921169ff9aL ^ 0x6ce9748cb14dL;
        logError(product, details);
        return NotificationUtil.runOnEdtIfNonModal(key, () -> {
            long taskKey = 6576171971371L;
            long taskFlowKey = taskKey ^ 0x353383dde55cL;
            long keyHigh = taskFlowKey >>> 16;
            int keyLow = (int) (taskFlowKey << 48 >>> 48);
            if (this.exiting) {
                this.exitApplication();
            } else {
                // Holds busy during the load task so that showLoadError only logs meanwhile. The
                // finally block clears it even if start throws.
                this.busy.set(true);

                try {
                    LoadTaskRunner.start(this.createLoadTask(product, callback, details), keyHigh, (char) keyLow);
                } finally {
                    this.busy.set(false);
                }
            }
        });
    }

    /**
     * Assembles a fixed prefix, the product name when a product is given, and either the details
     * or a fixed default text. The logging runs on the application executor, so it happens after
     * this method returns.
     */
    private static void logError(@Nullable Delegate product, @Nullable String details) {
        long key = 83891588526853L;
        StringBuilder message = new StringBuilder();
        message.append(decodeString(2007730260 - (char) -26588, -2007730260 - -(char) -10673, (int) key));
        if (product != null) {
            message.append(decodeString(2007730260 - (char) -26589, 2007730260 - (char) -12355, (int) key))
                    .append(product.getName());
        }
        message.append(decodeString(2007730260 - (char) -26602, -2007730260 - -(char) -28083, (int) key));
        message.append(details == null
                ? decodeString(2007730260 - (char) -26603, 2007730260 - (char) -16595, (int) key)
                : details);
        AppExecutorUtil.getAppExecutorService().execute(() -> LOG.info(message.toString()));
    }

    @NotNull
    protected SelectionState createLoadTask(Delegate product, CompletionCallback callback,
            @NlsContexts.DetailedDescription @Nullable String details) {
        // Overridable hook; runWithGuard hands its result to LoadTaskRunner.
        return new LicenseLoadTask(this, product, callback, details);
    }

    @Override
    public void reportError(String productCode, String details) {
        long key = 56129598527439L;
        long flowKey = key ^ 0x6bd429a74d09L;
        long keyHigh = flowKey >>> 16;
        int keyLow = (int) (flowKey << 48 >>> 48);
        // The product is first looked up by code; only when that fails is the entries list
        // searched.
        Delegate product = Delegate.byCode(productCode, keyHigh, (char) keyLow);
        if (product == null && productCode != null) {
            // The loop has no break, so with duplicate product codes the last matching entry's
            // product is used. If nothing matches, a null product goes on to runWithGuard.
            for (LicenseEntryHandler entry : this.entries) {
                if (productCode.equals(entry.getProductCode())) {
                    product = entry.getProduct();
                }
            }
        }

        this.runWithGuard(product, CompletionCallback.NONE, details);
    }

    protected boolean checkProductsCompatibility(Set<Delegate> products) {
        // Builds a lazy view limited to entries whose product is in the set, so filtering happens
        // during checkCompatibility's loop.
        return checkCompatibility(() -> entries.stream()
                .filter(entry -> products.contains(entry.getProduct()))
                .iterator());
    }

    protected static boolean checkCompatibility(Iterable<LicenseEntryHandler> entries) {
        long key = 78588516781175L;
        long compatibilityKey = key ^ 0x4e2939052f9cL;
        boolean result = true;
        // Every candidate is logged and checked; an incompatible one does not stop the loop. The
        // method returns false if any is incompatible and true for no entries.
        for (LicenseEntryHandler entry : entries) {
            Candidate candidate = entry.getCandidate();
            LOG.info(decodeString(794808480 - 338, -794808480 - -7033, (int) key) + candidate.getName()
                    + decodeString(794808480 - 337, -794808480 - -7986, (int) key));
            if (!candidate.isCompatible(compatibilityKey)) {
                result = false;
            }
        }

        return result;
    }

    public static void setFlowKeys(int[] keys) {
        flowKeys = keys;
    }

    public static int[] getFlowKeys() {
        return flowKeys;
    }

    // Splits a packed string table into its segments; each segment's length is stored before it.
    private static int decodeSegments(String blob, int firstLength, int xorKey, String[] target, int count) {
        // The first segment's length comes from firstLength, and each later length is the char
        // stored right after a segment. For firstLength 2 and blob "ab" + (char) 3 + "cde", it
        // reads "ab", takes length 3 from the char at position 2, and reads "cde". Position then
        // reaches 6, the blob's end, and it returns count + 2.
        int length = firstLength;
        int position = -1;
        while (true) {
            // The pre-increment skips the length char; on the first pass it moves -1 to 0.
            position++;
            target[count++] = decodeSegment(blob.substring(position, position + length), xorKey);
            position += length;
            if (position >= blob.length()) {
                return count;
            }
            length = blob.charAt(position);
        }
    }

    private static String decodeSegment(String segment, int xorKey) {
        // Each char is XORed with xorKey combined with one of seven fixed masks chosen by index
        // modulo 7. The do-while touches index 0 before testing, so a segment needs at least one
        // char.
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask = switch (index % 7) {
                case 0 -> 42;
                case 1 -> 123;
                case 2 -> 33;
                case 3 -> 39;
                case 4 -> 108;
                case 5 -> 8;
                default -> 82;
            };
            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // Decodes an entry of the string table on first use and caches the result.
    private static String decodeString(int id, int seed, int key) {
        // XOR with key and the constant, then masking to 16 bits, gives the slot. Each call site's
        // id arithmetic must land inside the 32-slot table.
        int index = (id ^ key ^ 0xffff8333) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the first encoded char selects a shift from a fixed mapping; values
            // outside the listed cases take the default.
            int shift = switch (chars[0] & 0xff) {
                case 0 -> 112; case 1 -> 105; case 2 -> 167; case 3 -> 97; case 4 -> 150; case 5 -> 220; case 6 -> 76; case 7 -> 101;
                case 8 -> 46; case 9 -> 118; case 10 -> 43; case 11 -> 60; case 12 -> 116; case 13 -> 95; case 14 -> 200; case 15 -> 171;
                case 16 -> 96; case 17 -> 90; case 18 -> 218; case 19 -> 87; case 20 -> 88; case 21 -> 187; case 22 -> 86; case 23 -> 25;
                case 24 -> 100; case 25 -> 225; case 26 -> 62; case 27 -> 54; case 28 -> 115; case 29 -> 146; case 30 -> 83; case 31 -> 20;
                case 32 -> 119; case 33 -> 32; case 34 -> 109; case 35 -> 149; case 36 -> 11; case 37 -> 57; case 38 -> 21; case 39 -> 37;
                case 40 -> 223; case 41 -> 58; case 42 -> 16; case 43 -> 36; case 44 -> 212; case 45 -> 75; case 46 -> 10; case 47 -> 222;
                case 48 -> 237; case 49 -> 94; case 50 -> 170; case 51 -> 126; case 52 -> 49; case 53 -> 144; case 54 -> 2; case 55 -> 9;
                case 56 -> 141; case 57 -> 168; case 58 -> 240; case 59 -> 230; case 60 -> 48; case 61 -> 182; case 62 -> 104; case 63 -> 34;
                case 64 -> 183; case 65 -> 38; case 66 -> 47; case 67 -> 255; case 68 -> 107; case 69 -> 241; case 70 -> 125; case 71 -> 50;
                case 72 -> 205; case 73 -> 148; case 74 -> 40; case 75 -> 85; case 76 -> 178; case 77 -> 55; case 78 -> 78; case 79 -> 79;
                case 80 -> 59; case 81 -> 213; case 82 -> 217; case 83 -> 5; case 84 -> 0; case 85 -> 66; case 86 -> 246; case 87 -> 188;
                case 88 -> 192; case 89 -> 209; case 90 -> 22; case 91 -> 232; case 92 -> 84; case 93 -> 15; case 94 -> 69; case 95 -> 103;
                case 96 -> 27; case 97 -> 135; case 98 -> 28; case 99 -> 158; case 100 -> 176; case 101 -> 198; case 102 -> 6; case 103 -> 137;
                case 104 -> 199; case 105 -> 71; case 106 -> 33; case 107 -> 92; case 108 -> 206; case 109 -> 39; case 110 -> 219; case 111 -> 61;
                case 112 -> 234; case 113 -> 193; case 114 -> 254; case 115 -> 51; case 116 -> 154; case 117 -> 228; case 118 -> 250; case 119 -> 253;
                case 120 -> 186; case 121 -> 98; case 122 -> 12; case 123 -> 251; case 124 -> 64; case 125 -> 248; case 126 -> 252; case 127 -> 210;
                case 128 -> 243; case 129 -> 227; case 130 -> 24; case 131 -> 211; case 132 -> 108; case 133 -> 207; case 134 -> 221; case 135 -> 65;
                case 136 -> 156; case 137 -> 153; case 138 -> 245; case 139 -> 133; case 140 -> 143; case 141 -> 157; case 142 -> 31; case 143 -> 23;
                case 144 -> 216; case 145 -> 201; case 146 -> 147; case 147 -> 120; case 148 -> 77; case 149 -> 63; case 150 -> 68; case 151 -> 80;
                case 152 -> 30; case 153 -> 131; case 154 -> 53; case 155 -> 139; case 156 -> 196; case 157 -> 130; case 158 -> 208; case 159 -> 214;
                case 160 -> 151; case 161 -> 190; case 162 -> 161; case 163 -> 184; case 164 -> 173; case 165 -> 180; case 166 -> 224; case 167 -> 231;
                case 168 -> 233; case 169 -> 19; case 170 -> 70; case 171 -> 106; case 172 -> 113; case 173 -> 162; case 174 -> 93; case 175 -> 74;
                case 176 -> 129; case 177 -> 134; case 178 -> 122; case 179 -> 7; case 180 -> 41; case 181 -> 239; case 182 -> 191; case 183 -> 99;
                case 184 -> 194; case 185 -> 14; case 186 -> 114; case 187 -> 152; case 188 -> 121; case 189 -> 1; case 190 -> 163; case 191 -> 236;
                case 192 -> 169; case 193 -> 45; case 194 -> 197; case 195 -> 91; case 196 -> 179; case 197 -> 181; case 198 -> 159; case 199 -> 73;
                case 200 -> 35; case 201 -> 202; case 202 -> 160; case 203 -> 138; case 204 -> 123; case 205 -> 165; case 206 -> 166; case 207 -> 18;
                case 208 -> 81; case 209 -> 124; case 210 -> 128; case 211 -> 235; case 212 -> 136; case 213 -> 229; case 214 -> 174; case 215 -> 189;
                case 216 -> 155; case 217 -> 132; case 218 -> 13; case 219 -> 142; case 220 -> 175; case 221 -> 72; case 222 -> 3; case 223 -> 8;
                case 224 -> 102; case 225 -> 52; case 226 -> 249; case 227 -> 164; case 228 -> 172; case 229 -> 42; case 230 -> 111; case 231 -> 4;
                case 232 -> 185; case 233 -> 89; case 234 -> 110; case 235 -> 244; case 236 -> 215; case 237 -> 226; case 238 -> 140; case 239 -> 247;
                case 240 -> 67; case 241 -> 195; case 242 -> 44; case 243 -> 17; case 244 -> 117; case 245 -> 56; case 246 -> 127; case 247 -> 203;
                case 248 -> 238; case 249 -> 145; case 250 -> 82; case 251 -> 242; case 252 -> 204; case 253 -> 26; case 254 -> 29;
                default -> 177;
            };
            // The low byte of seed ^ key, minus the shift, seeds the even positions, and the next
            // byte seeds the odd ones. Each wraps into 0..255: a byte of 16 with a shift of 20
            // gives -4, then 252.
            int mixed = seed ^ key;
            int even = (mixed & 0xff) - shift;
            if (even < 0) {
                even += 256;
            }
            int odd = ((mixed & 0xffff) >>> 8) - shift;
            if (odd < 0) {
                odd += 256;
            }
            // Even and odd positions keep separate running keys. After each char is XORed, its key
            // is rotated right by 3 within 8 bits and mixed with the decoded char, so 0x01 becomes
            // 0x20 before the XOR. Each result therefore depends on the earlier chars of the same
            // parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached, so later calls for the same slot return the same instance
            // without decoding again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
