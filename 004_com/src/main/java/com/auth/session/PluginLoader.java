package com.auth.session;

import com.auth.license.value.LicenseValue;
import com.auth.plugin.core.ActionCallback;
import com.auth.plugin.core.AsyncUtil;
import com.auth.plugin.core.AuthService;
import com.auth.plugin.core.Disposable2;
import com.auth.plugin.core.Fields;
import com.auth.plugin.core.MessageBundle;
import com.auth.plugin.core.PluginInfo;
import com.auth.plugin.core.item.LicensedItem;
import com.g.B.B.plugin.ui.LicenseContext;
import com.g.B.B.plugin.ui.LicenseDialogs;
import com.auth.plugin.core.ui.PluginUtil;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginSet;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Deferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PluginLoader extends AuthService {
	protected static final Logger logger;
	private static final Set<Integer> productCodeHashes;
	private static AuthService[] pluginInstances;
	private static final String[] encryptedStrings;
	private static final String[] decryptedStrings;
	protected final List<PluginEntry> plugins;
	protected final Scheduler scheduler;
	private final LoaderContext context;
	private final AtomicBoolean loading;
	private volatile boolean initialized;

	static {
		long key = 13406907989272L;
		String[] table = new String[27];
		setPlugins(new AuthService[1]);
		int count = 0;
		// encoded string table, decoded at class load
		String blob = "";
		int blobLength = blob.length();
		char partLength = '\u0002';
		int charKey = 116;
		boolean lastBlob = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0: mask = 56; break;
					case 1: mask = 36; break;
					case 2: mask = 110; break;
					case 3: mask = 78; break;
					case 4: mask = 37; break;
					case 5: mask = 70; break;
					default: mask = 9; break;
				}
				chars[n] = (char) (chars[n] ^ (charKey ^ mask));
				n++;
			} while (n < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += partLength) < blobLength) {
				partLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			// the second block uses its own part length and key
			blob = "";
			blobLength = blob.length();
			partLength = '\u0018';
			pos = -1;
			charKey = 5;
			lastBlob = true;
		}
		encryptedStrings = table;
		decryptedStrings = new String[27];

		logger = Logger.getInstance(decrypt(1979943420 - 18723, 1979943420 - 19623, (int) key));

		String[] plist = {decrypt(1979943420 - 18722, 1979943420 - 3288, (int) key)};
		HashSet<Integer> hashes = new HashSet<>(plist.length + 2, 0.95F);
		for (String pId : plist) {
			hashes.add(pId.hashCode());
		}
		productCodeHashes = (Set<Integer>) invokeResolved(null, -196630397941789287L, key, Invoker.packArgs(hashes));
	}

	protected PluginLoader(final Scheduler scheduler, final LoaderContext context) {
		this.plugins = new ArrayList<PluginEntry>();
		this.initialized = false;
		this.loading = new AtomicBoolean(false);
		this.scheduler = scheduler;
		this.context = context;
	}

	protected boolean isAutoReloadable() {
		return true;
	}

	protected void reset() {
		getStateStore().clear();
	}

	protected void load() {
		startLoading(false);
	}

	protected void loadAsync() {
		startLoading(true);
	}

	private void startLoading(final boolean b) {
		long key = 8103336011115L;
		final CompletableDeferred b2 = StartupUtil.isInitialStart;
		if (b2 != null && !b2.isCompleted()) {
			b2.complete(false);
		}
		initialized = true;

		final Application application = ApplicationManager.getApplication();
		if (application == null) {
			invokeResolved(null, -1918774234435320203L, key, Invoker.packArgs(7));
			return;
		}
		Object[] args = Invoker.packArgs((Runnable) () -> {
			long lambdaKey = 120153760796043L;
			invokeResolved(application, 997263167994890713L, lambdaKey, Invoker.packArgs(true, true, b, 7));
		}, ModalityState.nonModal());
		invokeResolved(application, -1919452026559564748L, key, args);
	}

	public void scheduleRetry() {
		this.scheduler.schedule(60000L, this);
	}

	@Override
	@NotNull
	public final Iterable<PluginInfo> getPluginInfos() {
		long key = 54747227566348L;
		if (this.plugins.isEmpty()) {
			return (List<PluginInfo>) invokeResolved(null, 3552909505152498139L, key, Invoker.emptyArgs());
		}
		return () -> {
			long lambdaKey = 81529000237670L;
			Object source = invokeResolved(plugins, 1897028571785839355L, lambdaKey, Invoker.emptyArgs());
			Object[] args = Invoker.packArgs(source, (Function<PluginEntry, PluginInfo>) l -> new PluginInfo(l.getFields(),
					l.getSelectedSource(), true, l.getItem().isOptional()));
			return (Iterator<PluginInfo>) invokeResolved(null, 1891130269263113224L, lambdaKey, args);
		};
	}

	@Override
	public void startPlugins(@NotNull final ActionCallback cb) {
		long key = 136355916062420L;
		long headlessKey = key ^ 0x7cccf5fafa77L;
		long asyncKey = key ^ 0x2622eaa987efL;
		final ActionCallback at = new CallbackWrapper(this, cb);

		if (isHeadless(headlessKey)) {
			AsyncUtil.onPluginSet(cb.getScope(), asyncKey, (Consumer<PluginSet>) pluginSet -> {
				this.filterPlugins(pluginSet.enabledPlugins);
				checkAll(this.collectPlugins(true, null));
				this.loaded = true;
				this.startPluginLoading(at);
			});
			return;
		}
		try {
			at.run();
		} finally {
			this.filterPlugins(getEnabledPlugins());
			final Collection<PluginEntry> col = this.collectPlugins(true, null);
			this.loaded = true;
			if (col.isEmpty()) {
				this.startPluginLoading(ActionCallback.EMPTY);
			} else {
				this.scheduler.schedule(Math.min(Math.max(5000L, getReloadInterval()), 900000L), this);
				final Fields f = col.iterator().next().getFields();
				PluginUtil.withApplication(application -> initializeApplication(application, f, null));
			}
		}
	}

	protected static List<? extends IdeaPluginDescriptor> getEnabledPlugins() {
		long key = 107589189155043L;
		try {
			CompletableFuture enabledPluginRawList = PluginManagerCore.INSTANCE.getEnabledPluginRawList();
			return (List<? extends IdeaPluginDescriptor>) invokeResolved(enabledPluginRawList, -5134581034648742194L, key,
					Invoker.emptyArgs());
		} catch (Throwable r) {
			return (List<? extends IdeaPluginDescriptor>) invokeResolved(null, -5142784983071281100L, key, Invoker.emptyArgs());
		}
	}

	protected LoadResult filterPlugins(final List<? extends IdeaPluginDescriptor> list) {
		ApplicationInfoEx applicationInfoEx = null;

		for (IdeaPluginDescriptor ideaPluginDescriptor : list) {
			if (!ideaPluginDescriptor.isEnabled()) {
				continue;
			}
			if (ideaPluginDescriptor.getProductCode() == null) {
				continue;
			}
			if (productCodeHashes.contains(ideaPluginDescriptor.getProductCode().hashCode())) {
				if (applicationInfoEx == null) {
					applicationInfoEx = ApplicationInfoImpl.getShadowInstance();
				}
				if (applicationInfoEx.isEssentialPlugin(ideaPluginDescriptor.getPluginId())) {
					continue;
				}
			}
			File configDir = new File(PathManager.getConfigPath());
			this.plugins.add(new PluginEntry(this, LicensedItem.of(ideaPluginDescriptor), null, configDir));
		}

		LoadResult loadResult = LoadResult.OK;
		for (PluginEntry l : plugins) {
			if (l.getLicense() != null) {
				continue;
			}
			LicenseValue licenseValue = null;
			Iterator<?> it2 = l.getSources().iterator();
			while (it2.hasNext()) {
				Disposable2<?> disposable2 = (Disposable2<?>) it2.next();
				disposable2.refresh();
				licenseValue = disposable2.getLicense();
				if (licenseValue != null) {
					l.select(disposable2, false);
					break;
				}
			}
			if (licenseValue == null) {
				loadResult = LoadResult.FAILED;
			}
		}
		return loadResult;
	}

	protected Collection<PluginEntry> collectPlugins(final boolean b, final Predicate<? super LicenseValue> predicate) {
		long key = 4164200154812L;
		if (this.plugins.isEmpty()) {
			return (List<PluginEntry>) invokeResolved(null, -4107764043784139157L, key, Invoker.emptyArgs());
		}
		if (b) {
			// first try to activate licensed plugins that have no usable license yet
			List<PluginEntry> candidates = new ArrayList<>();
			List<LicenseValue> activeLicenseValues = new ArrayList<>();
			final LicenseValue licenseValue = this.getLicenseManager().getCurrentLicense();
			if (licenseValue instanceof ItemDetail) {
				activeLicenseValues.add(licenseValue);
			}
			for (PluginEntry l : plugins) {
				if (!l.getItem().isLicensed()) {
					continue;
				}
				LicenseValue value = l.getLicense();
				if (value == null) {
					LicenseBuilder licenseBuilder = l.findSource(LicenseBuilder.class);
					if (licenseBuilder != null) {
						value = licenseBuilder.getLicense();
					}
					if (value == null || value.isExpired()) {
						candidates.add(l);
					} else {
						l.select(licenseBuilder, true);
					}
				}
				if (value instanceof ItemDetail) {
					activeLicenseValues.add(value);
				}
			}
			for (PluginEntry candidate : candidates) {
				for (LicenseValue active : activeLicenseValues) {
					if (activatePlugin(candidate, active)) {
						break;
					}
				}
			}
		}

		final List<PluginEntry> c = new ArrayList<>();
		for (PluginEntry l : plugins) {
			if (!l.getItem().isLicensed()) {
				continue;
			}
			Disposable2<?> disposable2 = l.getSelectedSource();
			LoadResult loadResult = disposable2 == null ? LoadResult.FAILED : resolvePlugin(l, disposable2, predicate);
			if (loadResult.isOk() || l.getItem().isOptional()) {
				continue;
			}
			c.add(l);
		}
		return c;
	}

	@NotNull
	protected LoadResult resolvePlugin(final PluginEntry l, final Disposable2<?> disposable2,
			final Predicate<? super LicenseValue> predicate) {
		long key = 95915636465933L;
		LicenseValue licenseValue = null;
		try {
			licenseValue = disposable2.getLicense();
			if (licenseValue == null) {
				return LoadResult.FAILED;
			}
			if (predicate != null && !predicate.test(licenseValue)) {
				return LoadResult.FAILED;
			}
			disposable2.validate();
		} catch (LicenseCheckException e) {
			logger.info(l.getDisplayName() + decrypt(-426763920 + -(char) -849, -426763920 + -(char) -13726, (int) key)
					+ e.getMessage());
			return this.scheduler.scheduleCheck(l.getId(), licenseValue) ? LoadResult.SCHEDULED : LoadResult.FAILED;
		} catch (LicenseLoadException m) {
			logger.info(l.getDisplayName() + decrypt(-426763920 + -(char) -848, 426763920 + (char) -22389, (int) key)
					+ m.getMessage());
			return LoadResult.FAILED;
		} catch (LicenseStateException r) {
			logger.info(l.getDisplayName() + decrypt(-426763920 + -(char) -851, -426894990 - -(char) -792, (int) key)
					+ r.getMessage());
			return this.scheduler.scheduleCheck(l.getId(), licenseValue) ? LoadResult.SCHEDULED : LoadResult.FAILED;
		} catch (StringTable q) {
			logger.info(l.getDisplayName() + decrypt(-426763920 + -(char) -850, 426894990 - (char) -2371, (int) key)
					+ q.getMessage());
			return LoadResult.FAILED;
		}
		return LoadResult.OK;
	}

	private boolean activatePlugin(@NotNull final PluginEntry l, @NotNull final LicenseValue licenseValue) {
		if (!(licenseValue instanceof ItemDetail)) {
			return false;
		}
		final LicenseRule rule = ((ItemDetail) licenseValue).getRule();
		if (rule == null) {
			return false;
		}
		if (!Boolean.TRUE.equals(rule.evaluate(new LicensePart(l.getId())))) {
			return false;
		}
		if (licenseValue instanceof KeyLicense) {
			LicenseBuilder licenseBuilder = l.findSource(LicenseBuilder.class);
			if (licenseBuilder == null || licenseBuilder.getLicense() != null) {
				return false;
			}
			final KeyLicense c2 = (KeyLicense) licenseValue;
			licenseBuilder.setLicense(new KeyLicense(c2.getCode(), c2.getHolder(), l.getId(), l.getLocation(), l.getLocation(),
					c2.getStart(), c2.getEnd()));
			l.select(licenseBuilder, true);
			return true;
		}
		if (licenseValue instanceof ServerLicense) {
			final ServerLicenseSource bl = l.findSource(ServerLicenseSource.class);
			if (bl == null || bl.getLicense() != null) {
				return false;
			}
			final ServerLicense be = (ServerLicense) licenseValue;
			bl.setLicense(new ServerLicense(be.getToken(), l.getId(), l.getLocation(), l.getLocation()));
			l.select(bl, true);
			return true;
		}
		return false;
	}

	public final StateStore getStateStore() {
		return this.context.getStateStore();
	}

	public final LoaderContext getContext() {
		return this.context;
	}

	@Override
	public boolean hasPlugins() {
		return !this.plugins.isEmpty();
	}

	protected void startPluginLoading(@NotNull final ActionCallback cb) {
		long key = 56112389269222L;
		long headlessKey = key ^ 0x33c78f0dc245L;
		long awaitKey = key ^ 0x516a02ac4920L;
		Deferred b = this.getReadyDeferred();

		try {
			if (isHeadless(headlessKey)) {
				try {
					AsyncUtil.await(awaitKey, b);
				} catch (Throwable e) {
					logger.info(e);
				}
			}
			cb.run();
		} finally {
			final CompletableDeferred b2 = StartupUtil.isInitialStart;
			if (b2 != null) {
				b2.complete(true);
			}

			Iterator<PluginEntry> it = this.plugins.iterator();
			while (it.hasNext()) {
				Disposable2<?> disposable = ((PluginEntry) it.next()).getSelectedSource();
				if (disposable != null) {
					disposable.update(false);
				}
			}
			this.scheduler.schedule(Math.min(Math.max(5000L, getReloadInterval()), 1200000L), this);
		}
	}

	final void initializeApplication(final Application application, final Fields fields,
			@Nullable final com.jetbrains.g.B.a<@NlsContexts.NotificationTitle String, @NlsContexts.NotificationContent String> httpResponse) {
		long key = 99390355494321L;
		String s = null;
		if (httpResponse != null) {
			s = (String) httpResponse.B;
		}
		String b = s;
		boolean alreadyLoading = (Boolean) invokeResolved(this.loading, 6161493391067938294L, key, Invoker.packArgs(true));
		if (!alreadyLoading) {
			invokeResolved(application, 6162861314506015982L, key,
					Invoker.packArgs(new ErrorNotificationTask(this, fields, b, application), ModalityState.nonModal()));
			return;
		}

		String a = null;
		if (httpResponse != null) {
			a = (String) httpResponse.g;
		}
		String localizedMessage = a;
		if (localizedMessage == null || localizedMessage.isEmpty()) {
			localizedMessage = MessageBundle.message(decrypt(-517333290 - -(char) -13917, 517333290 - 29349, (int) key));
		}
		String message = b != null
				? localizedMessage + decrypt(-517333290 - -(char) -13918, -517333290 - -(char) -21412, (int) key) + b
				: localizedMessage;
		appendLog(fields, message);
	}

	protected final boolean tryRun(final Fields f, final ActionCallback actionCallback,
			@Nullable @NlsContexts.DetailedDescription final String s) {
		long key = 95253374684594L;
		long headlessKey = key ^ 0x566ec785a911L;
		long edtKey = key ^ 0x3eb47df326e3L;
		int high = (int) (edtKey >>> 48);
		int middle = (int) (edtKey << 16 >>> 48);
		int low = (int) (edtKey << 32 >>> 32);
		appendLog(f, s);
		if (isHeadless(headlessKey)) {
			this.load();
			return false;
		}
		return PluginUtil.runAndWaitOnEdt((char) high, (short) middle, () -> {
			try {
				long lambdaKey = 3773539747953L;
				long dialogKey = lambdaKey ^ 0x34c2b3ffa26dL;
				if (this.initialized) {
					this.load();
					return;
				}
				invokeResolved(this.loading, 595235618708172680L, lambdaKey, Invoker.packArgs(true));
				try {
					LicenseDialogs.runLicenseCheck(dialogKey, this.createTask(f, actionCallback, s));
				} finally {
					invokeResolved(this.loading, 595235618708172680L, lambdaKey, Invoker.packArgs(false));
				}
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
		}, low);
	}

	private static void appendLog(@Nullable final Fields fields, @Nullable final String s) {
		long key = 51447616903599L;
		long headlessKey = key ^ 0x2e05b4e47d0cL;
		final StringBuilder sb = new StringBuilder();
		sb.append(decrypt(1796314350 + 3959, 1796314350 + 12169, (int) key));
		if (fields != null) {
			sb.append(decrypt(1796314350 + 3958, -1796314350 - 22976, (int) key)).append(fields.getName());
		}
		sb.append(decrypt(1796314350 + 3965, -1796314350 - -2837, (int) key));
		sb.append(s == null ? decrypt(1796314350 + 3964, 1796314350 + 9688, (int) key) : s);

		if (isHeadless(headlessKey)) {
			logger.info(sb.toString());
			return;
		}
		final ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
		invokeResolved(appExecutorService, 1844673231952241577L, key,
				Invoker.packArgs((Runnable) () -> logger.info(sb.toString())));
	}

	@NotNull
	protected LicenseContext createTask(final Fields fields, final ActionCallback callback,
			@NlsContexts.DetailedDescription @Nullable final String s) {
		return new PluginLicenseContext(this, fields, callback, s);
	}

	@Override
	public void updateStatus(final String s, final String detailedDescription, final boolean b) {
		long key = 85492017324364L;
		long lookupKey = key ^ 0x2b7e91622372L;
		int high = (int) (lookupKey >>> 48);
		int middle = (int) (lookupKey << 16 >>> 48);
		int low = (int) (lookupKey << 32 >>> 32);

		if (b) {
			final Iterator<PluginEntry> iterator = this.plugins.iterator();
			while (iterator.hasNext()) {
				final PluginEntry stateHolder = (PluginEntry) iterator.next();
				if (s != null && !s.equals(stateHolder.getId())) {
					continue;
				}
				final Disposable2<?> disposable2 = stateHolder.getSelectedSource();
				if (disposable2 == null) {
					continue;
				}
				disposable2.update(true);
			}
			return;
		}

		Fields f = Fields.fromId((char) high, s, (short) middle, low);
		if (f == null && s != null) {
			for (PluginEntry l : plugins) {
				if (s.equals(l.getId())) {
					f = l.getFields();
				}
			}
		}

		this.tryRun(f, ActionCallback.EMPTY, detailedDescription);
	}

	protected boolean removeIncompatible(final Set<Fields> fields) {
		return checkAll(() -> {
			long key = 12609820364406L;
			Object source = invokeResolved(plugins, 1027902904642295531L, key, Invoker.emptyArgs());
			Object[] args = Invoker.packArgs(source, (Predicate<PluginEntry>) l -> fields.contains(l.getFields()));
			return (Iterator<PluginEntry>) invokeResolved(null, 1024241530910164496L, key, args);
		});
	}

	protected static boolean checkAll(final Iterable<PluginEntry> iterable) {
		long key = 46557529861026L;
		long checkKey = key ^ 0x64b43cfcb1bdL;
		boolean b = true;
		Iterator<PluginEntry> it = iterable.iterator();
		while (it.hasNext()) {
			final LicensedItem licensedItem = it.next().getItem();
			logger.info(decrypt(-84409080 - -(char) -11940, 84409080 - (char) -7961, (int) key) + licensedItem.getName()
					+ decrypt(-84409080 - -(char) -11939, 84409080 - (char) -9287, (int) key));
			if (!licensedItem.check(checkKey)) {
				b = false;
			}
		}
		return b;
	}

	protected static long getReloadInterval() {
		long key = 41801843315446L;
		try {
			String str = System.getProperty(decrypt(1073332230 + 28464, 1073332230 + (char) -27283, (int) key), null);
			if (str == null) {
				return 1800000L;
			}
			return Long.parseLong(str);
		} catch (Throwable e) {
			// an unreadable value falls back to the default interval
		}
		return 1800000L;
	}

	public static void setPlugins(final AuthService[] g) {
		pluginInstances = g;
	}

	public static AuthService[] getPlugins() {
		return pluginInstances;
	}

	/** Resolves the method registered under the given id and invokes it, rethrowing whatever it throws. */
	private static Object invokeResolved(Object target, long methodId, long key, Object[] args) {
		try {
			Method method = Invoker.resolveMethod(methodId, key);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw sneakyThrow(e.getTargetException());
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/** Decodes an entry of the encoded string table and caches the result. */
	private static String decrypt(int index, int seed, int key) {
		int slot = (index ^ key ^ 0xffffbdcc) & 0xffff;
		if (decryptedStrings[slot] == null) {
			char[] chars = encryptedStrings[slot].toCharArray();
			int offset;
			switch (chars[0] & 0xff) {
				case 0: offset = 131; break;
				case 1: offset = 61; break;
				case 2: offset = 77; break;
				case 3: offset = 59; break;
				case 4: offset = 97; break;
				case 5: offset = 24; break;
				case 6: offset = 218; break;
				case 7: offset = 161; break;
				case 8: offset = 239; break;
				case 9: offset = 78; break;
				case 10: offset = 79; break;
				case 11: offset = 210; break;
				case 12: offset = 201; break;
				case 13: offset = 90; break;
				case 14: offset = 8; break;
				case 15: offset = 87; break;
				case 16: offset = 81; break;
				case 17: offset = 138; break;
				case 18: offset = 51; break;
				case 19: offset = 245; break;
				case 20: offset = 173; break;
				case 21: offset = 227; break;
				case 22: offset = 48; break;
				case 23: offset = 165; break;
				case 24: offset = 208; break;
				case 25: offset = 3; break;
				case 26: offset = 109; break;
				case 27: offset = 167; break;
				case 28: offset = 246; break;
				case 29: offset = 169; break;
				case 30: offset = 230; break;
				case 31: offset = 101; break;
				case 32: offset = 41; break;
				case 33: offset = 92; break;
				case 34: offset = 7; break;
				case 35: offset = 209; break;
				case 36: offset = 102; break;
				case 37: offset = 64; break;
				case 38: offset = 56; break;
				case 39: offset = 73; break;
				case 40: offset = 240; break;
				case 41: offset = 65; break;
				case 42: offset = 183; break;
				case 43: offset = 188; break;
				case 44: offset = 100; break;
				case 45: offset = 234; break;
				case 46: offset = 1; break;
				case 47: offset = 9; break;
				case 48: offset = 85; break;
				case 49: offset = 224; break;
				case 50: offset = 93; break;
				case 51: offset = 60; break;
				case 52: offset = 34; break;
				case 53: offset = 192; break;
				case 54: offset = 132; break;
				case 55: offset = 53; break;
				case 56: offset = 21; break;
				case 57: offset = 247; break;
				case 58: offset = 38; break;
				case 59: offset = 54; break;
				case 60: offset = 223; break;
				case 61: offset = 153; break;
				case 62: offset = 127; break;
				case 63: offset = 148; break;
				case 64: offset = 111; break;
				case 65: offset = 164; break;
				case 66: offset = 182; break;
				case 67: offset = 160; break;
				case 68: offset = 198; break;
				case 69: offset = 29; break;
				case 70: offset = 146; break;
				case 71: offset = 58; break;
				case 72: offset = 142; break;
				case 73: offset = 5; break;
				case 74: offset = 145; break;
				case 75: offset = 248; break;
				case 76: offset = 137; break;
				case 77: offset = 36; break;
				case 78: offset = 220; break;
				case 79: offset = 215; break;
				case 80: offset = 178; break;
				case 81: offset = 91; break;
				case 82: offset = 44; break;
				case 83: offset = 74; break;
				case 84: offset = 110; break;
				case 85: offset = 84; break;
				case 86: offset = 129; break;
				case 87: offset = 217; break;
				case 88: offset = 213; break;
				case 89: offset = 193; break;
				case 90: offset = 30; break;
				case 91: offset = 124; break;
				case 92: offset = 140; break;
				case 93: offset = 86; break;
				case 94: offset = 225; break;
				case 95: offset = 112; break;
				case 96: offset = 242; break;
				case 97: offset = 253; break;
				case 98: offset = 251; break;
				case 99: offset = 107; break;
				case 100: offset = 40; break;
				case 101: offset = 23; break;
				case 102: offset = 244; break;
				case 103: offset = 136; break;
				case 104: offset = 50; break;
				case 105: offset = 235; break;
				case 106: offset = 170; break;
				case 107: offset = 156; break;
				case 108: offset = 118; break;
				case 109: offset = 154; break;
				case 110: offset = 255; break;
				case 111: offset = 147; break;
				case 112: offset = 237; break;
				case 113: offset = 149; break;
				case 114: offset = 238; break;
				case 115: offset = 70; break;
				case 116: offset = 15; break;
				case 117: offset = 25; break;
				case 118: offset = 190; break;
				case 119: offset = 243; break;
				case 120: offset = 99; break;
				case 121: offset = 10; break;
				case 122: offset = 229; break;
				case 123: offset = 158; break;
				case 124: offset = 150; break;
				case 125: offset = 181; break;
				case 126: offset = 222; break;
				case 127: offset = 151; break;
				case 128: offset = 252; break;
				case 129: offset = 221; break;
				case 130: offset = 203; break;
				case 131: offset = 180; break;
				case 132: offset = 206; break;
				case 133: offset = 141; break;
				case 134: offset = 135; break;
				case 135: offset = 80; break;
				case 136: offset = 128; break;
				case 137: offset = 139; break;
				case 138: offset = 88; break;
				case 139: offset = 27; break;
				case 140: offset = 115; break;
				case 141: offset = 216; break;
				case 142: offset = 13; break;
				case 143: offset = 166; break;
				case 144: offset = 69; break;
				case 145: offset = 83; break;
				case 146: offset = 184; break;
				case 147: offset = 143; break;
				case 148: offset = 71; break;
				case 149: offset = 6; break;
				case 150: offset = 89; break;
				case 151: offset = 96; break;
				case 152: offset = 250; break;
				case 153: offset = 214; break;
				case 154: offset = 175; break;
				case 155: offset = 75; break;
				case 156: offset = 47; break;
				case 157: offset = 236; break;
				case 158: offset = 126; break;
				case 159: offset = 186; break;
				case 160: offset = 66; break;
				case 161: offset = 95; break;
				case 162: offset = 125; break;
				case 163: offset = 155; break;
				case 164: offset = 28; break;
				case 165: offset = 122; break;
				case 166: offset = 254; break;
				case 167: offset = 57; break;
				case 168: offset = 189; break;
				case 169: offset = 168; break;
				case 170: offset = 162; break;
				case 171: offset = 231; break;
				case 172: offset = 11; break;
				case 173: offset = 197; break;
				case 174: offset = 12; break;
				case 175: offset = 62; break;
				case 176: offset = 120; break;
				case 177: offset = 219; break;
				case 178: offset = 176; break;
				case 179: offset = 123; break;
				case 180: offset = 205; break;
				case 181: offset = 114; break;
				case 182: offset = 103; break;
				case 183: offset = 163; break;
				case 184: offset = 4; break;
				case 185: offset = 35; break;
				case 186: offset = 72; break;
				case 187: offset = 174; break;
				case 188: offset = 22; break;
				case 189: offset = 121; break;
				case 190: offset = 26; break;
				case 191: offset = 133; break;
				case 192: offset = 46; break;
				case 193: offset = 199; break;
				case 194: offset = 18; break;
				case 195: offset = 117; break;
				case 196: offset = 52; break;
				case 197: offset = 63; break;
				case 198: offset = 185; break;
				case 199: offset = 196; break;
				case 200: offset = 232; break;
				case 201: offset = 39; break;
				case 202: offset = 172; break;
				case 203: offset = 76; break;
				case 204: offset = 49; break;
				case 205: offset = 241; break;
				case 206: offset = 32; break;
				case 207: offset = 130; break;
				case 208: offset = 105; break;
				case 209: offset = 226; break;
				case 210: offset = 116; break;
				case 211: offset = 82; break;
				case 212: offset = 195; break;
				case 213: offset = 45; break;
				case 214: offset = 191; break;
				case 215: offset = 20; break;
				case 216: offset = 0; break;
				case 217: offset = 104; break;
				case 218: offset = 157; break;
				case 219: offset = 177; break;
				case 220: offset = 228; break;
				case 221: offset = 119; break;
				case 222: offset = 94; break;
				case 223: offset = 159; break;
				case 224: offset = 37; break;
				case 225: offset = 212; break;
				case 226: offset = 68; break;
				case 227: offset = 14; break;
				case 228: offset = 211; break;
				case 229: offset = 233; break;
				case 230: offset = 171; break;
				case 231: offset = 19; break;
				case 232: offset = 2; break;
				case 233: offset = 249; break;
				case 234: offset = 200; break;
				case 235: offset = 134; break;
				case 236: offset = 204; break;
				case 237: offset = 152; break;
				case 238: offset = 108; break;
				case 239: offset = 179; break;
				case 240: offset = 43; break;
				case 241: offset = 98; break;
				case 242: offset = 31; break;
				case 243: offset = 194; break;
				case 244: offset = 67; break;
				case 245: offset = 42; break;
				case 246: offset = 55; break;
				case 247: offset = 17; break;
				case 248: offset = 187; break;
				case 249: offset = 16; break;
				case 250: offset = 106; break;
				case 251: offset = 33; break;
				case 252: offset = 144; break;
				case 253: offset = 207; break;
				case 254: offset = 202; break;
				default: offset = 113; break;
			}
			int mixed = seed ^ key;
			int evenKey = (mixed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((mixed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int n = 0; n < chars.length; n++) {
				if (n % 2 == 0) {
					chars[n] = (char) (chars[n] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xff;
				} else {
					chars[n] = (char) (chars[n] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xff;
				}
			}
			decryptedStrings[slot] = new String(chars).intern();
		}
		return decryptedStrings[slot];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
