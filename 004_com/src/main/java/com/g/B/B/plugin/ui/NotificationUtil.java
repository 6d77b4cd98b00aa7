package com.g.B.B.plugin.ui;

import com.auth.client.core.AsyncUtil;
import com.auth.session.ActionSpec;
import com.auth.session.Notification2;
import com.auth.session.NotificationLevel;
import com.auth.client.core.session.ReflectionHelper;
import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsConfiguration;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.g.B.S;

import java.awt.AWTKeyStroke;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public final class NotificationUtil {
    private static final String[] encodedStrings = decodeAllStrings();
    private static final String[] decodedCache = new String[21];

    @SuppressWarnings("unchecked")
    public static void setFocusTraversalKeys(JTextArea area, long seed) {
        try {
            // the key set factory is resolved at runtime
            Object[] forwardArgs = ReflectionHelper.argsOf(KeyStroke.getKeyStroke(decodeString(1696045800 - 11188, 1696045800 - (char) -32225, (int) seed)));
            Method forwardFactory = ReflectionHelper.resolveMethod(-5936858210736083837L, seed);
            Set<AWTKeyStroke> defaultForwardKeys;
            try {
                defaultForwardKeys = (Set<AWTKeyStroke>) forwardFactory.invoke(null, forwardArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            area.setFocusTraversalKeys(0, defaultForwardKeys);

            Object[] backwardArgs = ReflectionHelper.argsOf(KeyStroke.getKeyStroke(decodeString(1696045800 - 11187, -1696045800 - -14421, (int) seed)));
            Method backwardFactory = ReflectionHelper.resolveMethod(-5936858210736083837L, seed);
            Set<AWTKeyStroke> defaultBackwardKeys;
            try {
                defaultBackwardKeys = (Set<AWTKeyStroke>) backwardFactory.invoke(null, backwardArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            area.setFocusTraversalKeys(1, defaultBackwardKeys);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    public static void notifyWithId(@NlsContexts.NotificationTitle String key,
                                    @NlsContexts.NotificationContent String content,
                                    NotificationType type, long seed) {
        long derived = seed ^ 0x4d0f16674e7fL;
        char keyHigh = (char) (derived >>> 48);
        short keyMid = (short) (derived << 16 >>> 48);
        int keyLow = (int) (derived << 32 >>> 32);

        final Notification2 parsed = parseNotification(keyHigh, keyMid, key, keyLow, content);

        if (parsed == null) {
            notifyWithActions(key, content, type, notification -> notification);
            return;
        }

        final NotificationLevel notificationLevel = parsed.getLevel();
        final String notificationTitle = parsed.getTitle();
        final String notificationContent = parsed.getContent();
        final NotificationType notificationType;
        if (notificationLevel != null) {
            notificationType = notificationLevel.toNotificationType();
        } else {
            notificationType = type;
        }

        notifyWithActions(notificationTitle, notificationContent, notificationType, notification -> {
            try {
                long actionsSeed = 17329885900137L;
                Collection<?> actions = parsed.getActions();
                Object[] iteratorArgs = ReflectionHelper.noArgs();
                Method iteratorMethod = ReflectionHelper.resolveMethod(7879952871193305250L, actionsSeed);
                Iterator<?> iterator;
                try {
                    iterator = (Iterator<?>) iteratorMethod.invoke(actions, iteratorArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                while (true) {
                    Object[] hasNextArgs = ReflectionHelper.noArgs();
                    Method hasNextMethod = ReflectionHelper.resolveMethod(7879355105637187902L, actionsSeed);
                    boolean hasNext;
                    try {
                        hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (!hasNext) {
                        break;
                    }
                    Object[] nextArgs = ReflectionHelper.noArgs();
                    Method nextMethod = ReflectionHelper.resolveMethod(7879400151395515557L, actionsSeed);
                    Object next;
                    try {
                        next = nextMethod.invoke(iterator, nextArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    ActionSpec spec = (ActionSpec) next;
                    notification.addAction(NotificationAction.createSimple(spec::getLabel,
                            () -> BrowserUtil.browse(spec.getUrl())));
                }
                return notification;
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        });
    }

    private static Notification2 parseNotification(@NlsContexts.NotificationTitle char keyHigh, short keyMid, @NlsContexts.NotificationTitle String key, int keyLow, String content) {
        @NlsSafe long seed = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;

        try {
            final Element root = JDOMUtil.load(content);
            if (!decodeString(2111275560 + 32457, -2111275560 + -(char) -10709, (int) seed).equals(root.getName())) return null;
            final Namespace namespace = root.getNamespace();

            final String id = root.getChildText(decodeString(2111275560 + 32456, -2111275560 + -(char) -20926, (int) seed), namespace);
            if (id == null) return null;
            final String title = root.getChildText(decodeString(2111275560 + 32463, -2111275560 + -(char) -2602, (int) seed), namespace);

            @SuppressWarnings({"HardCodedStringLiteral"})
            final String type = root.getChildText(decodeString(2111275560 + 32462, 2111275560 + (char) -12878, (int) seed), namespace);
            final NotificationLevel level;
            if (decodeString(2111275560 + 32461, 2111275560 + (char) -21776, (int) seed).equals(type)) level = NotificationLevel.ERR;
            else if (decodeString(2111275560 + 32460, -2111275560 + -(char) -14947, (int) seed).equals(type)) level = NotificationLevel.WARN;
            else if (decodeString(2111275560 + 32467, 2111275560 + (char) -7743, (int) seed).equals(type)) level = NotificationLevel.INFO;
            else level = null;

            final List<NameValue> actions;
            final Element actionsEl = root.getChild(decodeString(2111275560 + 32466, -2111275560 + -(char) -17727, (int) seed), namespace);
            if (actionsEl != null) {
                actions = new ArrayList<>();
                List<Element> children = actionsEl.getChildren(decodeString(2111275560 + 32465, -2111275560 + -(char) -24571, (int) seed), namespace);
                Object[] iteratorArgs = ReflectionHelper.noArgs();
                Method iteratorMethod = ReflectionHelper.resolveMethod(-4456706128219137394L, seed);
                Iterator<?> iterator;
                try {
                    iterator = (Iterator<?>) iteratorMethod.invoke(children, iteratorArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                while (true) {
                    Object[] hasNextArgs = ReflectionHelper.noArgs();
                    Method hasNextMethod = ReflectionHelper.resolveMethod(-4457628699440910780L, seed);
                    boolean hasNext;
                    try {
                        hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (!hasNext) {
                        break;
                    }
                    Object[] nextArgs = ReflectionHelper.noArgs();
                    Method nextMethod = ReflectionHelper.resolveMethod(-4457713327623105569L, seed);
                    Object next;
                    try {
                        next = nextMethod.invoke(iterator, nextArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    final Element actionEl = (Element) next;
                    final String kind = actionEl.getChildText(decodeString(2111275560 + 32464, 2111275560 + (char) -23282, (int) seed), namespace);
                    if (kind == null) continue;
                    final String url = actionEl.getChildText(decodeString(2111275560 + 32471, 2111275560 + (char) -20317, (int) seed), namespace);
                    if (url != null) {
                        Object[] addArgs = ReflectionHelper.argsOf(new NameValue(kind, url));
                        Method addMethod = ReflectionHelper.resolveMethod(-4444515764181343784L, seed);
                        try {
                            addMethod.invoke(actions, addArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                }
            } else {
                // fallback list is obtained from a runtime-resolved factory
                Object[] emptyArgs = ReflectionHelper.noArgs();
                Method emptyListMethod = ReflectionHelper.resolveMethod(-4444767239529051452L, seed);
                try {
                    actions = (List<NameValue>) emptyListMethod.invoke(null, emptyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            return new ParsedNotification(level, title, key, id, actions);
        }
        catch (Throwable t) {
            return null;
        }
    }

    public static void notifyWithActions(@NlsContexts.NotificationTitle String key,
                                         @NlsContexts.NotificationContent String content,
                                         NotificationType type,
                                         Function<? super Notification, ? extends Notification> updater) {
        runWhenAppReady(application -> {
            try {
                long seed = 73394928836600L;

                final String groupId = decodeString(1767347880 - (char) -1645, -1767347880 - -(char) -18869, (int) seed);

                NotificationsConfiguration.getNotificationsConfiguration()
                        .register(decodeString(1767347880 - (char) -1646, -1767216810 + -(char) -535, (int) seed), NotificationDisplayType.STICKY_BALLOON);

                Object[] applyArgs = ReflectionHelper.argsOf(
                        new GroupedNotification(decodeString(1767347880 - (char) -1646, -1767216810 + -(char) -535, (int) seed), key, content, type, groupId));
                Method applyMethod = ReflectionHelper.resolveMethod(6903468649761279017L, seed);
                Object notification;
                try {
                    notification = applyMethod.invoke(updater, applyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }

                Notifications.Bus.notify((Notification) notification);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        });
    }

    public static void runWithConsumer(Consumer<? super UserInfo> consumer, Runnable runnable) {
        runWhenAppReady(new ConsumerRunnable(consumer, runnable));
    }

    public static void runWhenAppReady(@NotNull AppTask task) {
        SwingUtilities.invokeLater(() -> {
            long seed = 0x46a1aed197dbL ^ 0x20bf96ae4395L;

            final Application application = ApplicationManager.getApplication();
            if (application == null || !LoadingState.APP_READY.isOccurred()) {
                // retry later, sooner once the application exists
                AsyncUtil.scheduleRunnable(application == null ? 3000L : 100L, () -> runWhenAppReady(task), seed);
                return;
            }

            if (application.isDisposed()) task.run();
            else task.run(application);
        });
    }

    public static void scheduleRunnable(@NotNull long seed, @NotNull Runnable runnable) {
        try {
            if (!LoadingState.APP_READY.isOccurred() || ApplicationManager.getApplication() == null) {
                ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
                Object[] scheduleArgs = ReflectionHelper.argsOf((Runnable) () -> scheduleRunnable(0x4caa3d29d0a3L ^ 0x47e558fd74aeL, runnable), 3000L,
                        TimeUnit.MILLISECONDS);
                Method scheduleMethod = ReflectionHelper.resolveMethod(-6611371046180359644L, seed);
                try {
                    scheduleMethod.invoke(scheduler, scheduleArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                return;
            }

            ExecutorService executor = AppExecutorUtil.getAppExecutorService();
            Object[] runArgs = ReflectionHelper.argsOf(runnable);
            Method runMethod = ReflectionHelper.resolveMethod(-6612483811104662005L, seed);
            try {
                runMethod.invoke(executor, runArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void runWhenReady(@NotNull char keyHigh, short keyMid, @NotNull Runnable runnable, int keyLow) {
        long seed = ((long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32) ^ 0x337ffcef3f6cL;

        if (!LoadingState.APP_READY.isOccurred() || ApplicationManager.getApplication() == null) {
            AsyncUtil.scheduleRunnable(3000L, () -> {
                long retrySeed = 0xafa94c1a53eL ^ 0x5f9b50514e1cL;
                runWhenReady((char) (retrySeed >>> 48), (short) (retrySeed << 16 >>> 48), runnable, (int) (retrySeed << 32 >>> 32));
            }, seed);
            return;
        }
        final Application application = ApplicationManager.getApplication();
        if (application.isDisposed()) runnable.run();
        else {
            application.getMessageBus().simpleConnect()
                    .subscribe(AppLifecycleListener.TOPIC, new LifecycleListener(runnable));
        }
    }

    public static boolean runAndWaitOnEdt(char keyHigh, short keyMid, Runnable runnable, int keyLow) {
        try {
            long seed = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;

            final S<Boolean> wrapped = new S<>(Boolean.TRUE);
            EdtInvocationManager.invokeAndWaitIfNeeded((Runnable) () -> {
                try {
                    long edtSeed = 1890595852754L;

                    final Application app = ApplicationManager.getApplication();
                    if (app != null && ModalityState.current().dominates(ModalityState.nonModal())) {
                        // a modal dialog is showing: report that the runnable was not run
                        Object[] setArgs = ReflectionHelper.argsOf(Boolean.FALSE);
                        Method setMethod = ReflectionHelper.resolveMethod(5880159972576304900L, edtSeed);
                        try {
                            setMethod.invoke(wrapped, setArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } else {
                        runnable.run();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });

            Object[] getArgs = ReflectionHelper.noArgs();
            Method getMethod = ReflectionHelper.resolveMethod(-1506168970730903689L, seed);
            Object value;
            try {
                value = getMethod.invoke(wrapped, getArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (Boolean) value;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static String[] decodeAllStrings() {
        String[] buffer = new String[21];
        int index = 0;
        String data = "";
        int len = "".length();
        char partLength = '\u000b';
        int offset = -1;
        int key = 67;
        boolean secondBlock = false;
        while (true) {
            char[] part = data.substring(++offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: {
                        mask = 95;
                    }
                    break;
                    case 1: {
                        mask = 5;
                    }
                    break;
                    case 2: {
                        mask = 22;
                    }
                    break;
                    case 3: {
                        mask = 26;
                    }
                    break;
                    case 4: {
                        mask = 24;
                    }
                    break;
                    case 5: {
                        mask = 101;
                    }
                    break;
                    default: {
                        mask = 109;
                    }
                }
                part[pos] = (char) (part[pos] ^ (key ^ mask));
                pos++;
            } while (pos < part.length);
            buffer[index++] = new String(part).intern();
            // each part is followed by the length of the next one
            if ((offset += partLength) < len) {
                partLength = data.charAt(offset);
                continue;
            }
            if (secondBlock) {
                return buffer;
            }
            data = "";
            len = "".length();
            partLength = '\'';
            offset = -1;
            key = 109;
            secondBlock = true;
        }
    }

    private static String decodeString(int i, int ext, int seedA) {
        int idx = (i ^ seedA ^ 0xFFFFC2E0) & 0xFFFF;
        if (decodedCache[idx] == null) {
            String sample = encodedStrings[idx];
            char[] data = sample.toCharArray();
            int base;
            switch (data[0] & 0xFF) {
                case 0: {
                    base = 80;
                }
                break;
                case 1: {
                    base = 14;
                }
                break;
                case 2: {
                    base = 160;
                }
                break;
                case 3: {
                    base = 99;
                }
                break;
                case 4: {
                    base = 154;
                }
                break;
                case 5: {
                    base = 78;
                }
                break;
                case 6: {
                    base = 62;
                }
                break;
                case 7: {
                    base = 104;
                }
                break;
                case 8: {
                    base = 84;
                }
                break;
                case 9: {
                    base = 241;
                }
                break;
                case 10: {
                    base = 250;
                }
                break;
                case 11: {
                    base = 139;
                }
                break;
                case 12: {
                    base = 48;
                }
                break;
                case 13: {
                    base = 197;
                }
                break;
                case 14: {
                    base = 223;
                }
                break;
                case 15: {
                    base = 108;
                }
                break;
                case 16: {
                    base = 166;
                }
                break;
                case 17: {
                    base = 153;
                }
                break;
                case 18: {
                    base = 161;
                }
                break;
                case 19: {
                    base = 87;
                }
                break;
                case 20: {
                    base = 106;
                }
                break;
                case 21: {
                    base = 38;
                }
                break;
                case 22: {
                    base = 173;
                }
                break;
                case 23: {
                    base = 20;
                }
                break;
                case 24: {
                    base = 66;
                }
                break;
                case 25: {
                    base = 198;
                }
                break;
                case 26: {
                    base = 155;
                }
                break;
                case 27: {
                    base = 235;
                }
                break;
                case 28: {
                    base = 100;
                }
                break;
                case 29: {
                    base = 96;
                }
                break;
                case 30: {
                    base = 85;
                }
                break;
                case 31: {
                    base = 221;
                }
                break;
                case 32: {
                    base = 64;
                }
                break;
                case 33: {
                    base = 196;
                }
                break;
                case 34: {
                    base = 252;
                }
                break;
                case 35: {
                    base = 17;
                }
                break;
                case 36: {
                    base = 45;
                }
                break;
                case 37: {
                    base = 192;
                }
                break;
                case 38: {
                    base = 159;
                }
                break;
                case 39: {
                    base = 95;
                }
                break;
                case 40: {
                    base = 113;
                }
                break;
                case 41: {
                    base = 72;
                }
                break;
                case 42: {
                    base = 169;
                }
                break;
                case 43: {
                    base = 55;
                }
                break;
                case 44: {
                    base = 214;
                }
                break;
                case 45: {
                    base = 11;
                }
                break;
                case 46: {
                    base = 0;
                }
                break;
                case 47: {
                    base = 57;
                }
                break;
                case 48: {
                    base = 129;
                }
                break;
                case 49: {
                    base = 32;
                }
                break;
                case 50: {
                    base = 190;
                }
                break;
                case 51: {
                    base = 249;
                }
                break;
                case 52: {
                    base = 172;
                }
                break;
                case 53: {
                    base = 228;
                }
                break;
                case 54: {
                    base = 101;
                }
                break;
                case 55: {
                    base = 145;
                }
                break;
                case 56: {
                    base = 220;
                }
                break;
                case 57: {
                    base = 227;
                }
                break;
                case 58: {
                    base = 233;
                }
                break;
                case 59: {
                    base = 232;
                }
                break;
                case 60: {
                    base = 88;
                }
                break;
                case 61: {
                    base = 97;
                }
                break;
                case 62: {
                    base = 111;
                }
                break;
                case 63: {
                    base = 142;
                }
                break;
                case 64: {
                    base = 118;
                }
                break;
                case 65: {
                    base = 10;
                }
                break;
                case 66: {
                    base = 52;
                }
                break;
                case 67: {
                    base = 68;
                }
                break;
                case 68: {
                    base = 56;
                }
                break;
                case 69: {
                    base = 213;
                }
                break;
                case 70: {
                    base = 60;
                }
                break;
                case 71: {
                    base = 102;
                }
                break;
                case 72: {
                    base = 81;
                }
                break;
                case 73: {
                    base = 231;
                }
                break;
                case 74: {
                    base = 35;
                }
                break;
                case 75: {
                    base = 217;
                }
                break;
                case 76: {
                    base = 2;
                }
                break;
                case 77: {
                    base = 218;
                }
                break;
                case 78: {
                    base = 43;
                }
                break;
                case 79: {
                    base = 115;
                }
                break;
                case 80: {
                    base = 212;
                }
                break;
                case 81: {
                    base = 167;
                }
                break;
                case 82: {
                    base = 37;
                }
                break;
                case 83: {
                    base = 242;
                }
                break;
                case 84: {
                    base = 112;
                }
                break;
                case 85: {
                    base = 39;
                }
                break;
                case 86: {
                    base = 210;
                }
                break;
                case 87: {
                    base = 209;
                }
                break;
                case 88: {
                    base = 25;
                }
                break;
                case 89: {
                    base = 133;
                }
                break;
                case 90: {
                    base = 184;
                }
                break;
                case 91: {
                    base = 238;
                }
                break;
                case 92: {
                    base = 208;
                }
                break;
                case 93: {
                    base = 132;
                }
                break;
                case 94: {
                    base = 236;
                }
                break;
                case 95: {
                    base = 248;
                }
                break;
                case 96: {
                    base = 105;
                }
                break;
                case 97: {
                    base = 176;
                }
                break;
                case 98: {
                    base = 29;
                }
                break;
                case 99: {
                    base = 195;
                }
                break;
                case 100: {
                    base = 237;
                }
                break;
                case 101: {
                    base = 119;
                }
                break;
                case 102: {
                    base = 239;
                }
                break;
                case 103: {
                    base = 28;
                }
                break;
                case 104: {
                    base = 9;
                }
                break;
                case 105: {
                    base = 135;
                }
                break;
                case 106: {
                    base = 4;
                }
                break;
                case 107: {
                    base = 226;
                }
                break;
                case 108: {
                    base = 30;
                }
                break;
                case 109: {
                    base = 130;
                }
                break;
                case 110: {
                    base = 247;
                }
                break;
                case 111: {
                    base = 51;
                }
                break;
                case 112: {
                    base = 163;
                }
                break;
                case 113: {
                    base = 73;
                }
                break;
                case 114: {
                    base = 174;
                }
                break;
                case 115: {
                    base = 181;
                }
                break;
                case 116: {
                    base = 178;
                }
                break;
                case 117: {
                    base = 18;
                }
                break;
                case 118: {
                    base = 79;
                }
                break;
                case 119: {
                    base = 194;
                }
                break;
                case 120: {
                    base = 222;
                }
                break;
                case 121: {
                    base = 179;
                }
                break;
                case 122: {
                    base = 245;
                }
                break;
                case 123: {
                    base = 107;
                }
                break;
                case 124: {
                    base = 230;
                }
                break;
                case 125: {
                    base = 27;
                }
                break;
                case 126: {
                    base = 91;
                }
                break;
                case 127: {
                    base = 126;
                }
                break;
                case 128: {
                    base = 202;
                }
                break;
                case 129: {
                    base = 152;
                }
                break;
                case 130: {
                    base = 134;
                }
                break;
                case 131: {
                    base = 50;
                }
                break;
                case 132: {
                    base = 186;
                }
                break;
                case 133: {
                    base = 201;
                }
                break;
                case 134: {
                    base = 141;
                }
                break;
                case 135: {
                    base = 206;
                }
                break;
                case 136: {
                    base = 59;
                }
                break;
                case 137: {
                    base = 140;
                }
                break;
                case 138: {
                    base = 22;
                }
                break;
                case 139: {
                    base = 124;
                }
                break;
                case 140: {
                    base = 128;
                }
                break;
                case 141: {
                    base = 191;
                }
                break;
                case 142: {
                    base = 33;
                }
                break;
                case 143: {
                    base = 120;
                }
                break;
                case 144: {
                    base = 61;
                }
                break;
                case 145: {
                    base = 182;
                }
                break;
                case 146: {
                    base = 244;
                }
                break;
                case 147: {
                    base = 253;
                }
                break;
                case 148: {
                    base = 12;
                }
                break;
                case 149: {
                    base = 199;
                }
                break;
                case 150: {
                    base = 86;
                }
                break;
                case 151: {
                    base = 183;
                }
                break;
                case 152: {
                    base = 127;
                }
                break;
                case 153: {
                    base = 40;
                }
                break;
                case 154: {
                    base = 98;
                }
                break;
                case 155: {
                    base = 243;
                }
                break;
                case 156: {
                    base = 92;
                }
                break;
                case 157: {
                    base = 200;
                }
                break;
                case 158: {
                    base = 164;
                }
                break;
                case 159: {
                    base = 204;
                }
                break;
                case 160: {
                    base = 42;
                }
                break;
                case 161: {
                    base = 36;
                }
                break;
                case 162: {
                    base = 131;
                }
                break;
                case 163: {
                    base = 225;
                }
                break;
                case 164: {
                    base = 15;
                }
                break;
                case 165: {
                    base = 205;
                }
                break;
                case 166: {
                    base = 47;
                }
                break;
                case 167: {
                    base = 215;
                }
                break;
                case 168: {
                    base = 3;
                }
                break;
                case 169: {
                    base = 65;
                }
                break;
                case 170: {
                    base = 175;
                }
                break;
                case 171: {
                    base = 211;
                }
                break;
                case 172: {
                    base = 157;
                }
                break;
                case 173: {
                    base = 71;
                }
                break;
                case 174: {
                    base = 116;
                }
                break;
                case 175: {
                    base = 82;
                }
                break;
                case 176: {
                    base = 16;
                }
                break;
                case 177: {
                    base = 165;
                }
                break;
                case 178: {
                    base = 49;
                }
                break;
                case 179: {
                    base = 121;
                }
                break;
                case 180: {
                    base = 189;
                }
                break;
                case 181: {
                    base = 170;
                }
                break;
                case 182: {
                    base = 147;
                }
                break;
                case 183: {
                    base = 122;
                }
                break;
                case 184: {
                    base = 70;
                }
                break;
                case 185: {
                    base = 151;
                }
                break;
                case 186: {
                    base = 219;
                }
                break;
                case 187: {
                    base = 143;
                }
                break;
                case 188: {
                    base = 89;
                }
                break;
                case 189: {
                    base = 207;
                }
                break;
                case 190: {
                    base = 137;
                }
                break;
                case 191: {
                    base = 103;
                }
                break;
                case 192: {
                    base = 54;
                }
                break;
                case 193: {
                    base = 1;
                }
                break;
                case 194: {
                    base = 171;
                }
                break;
                case 195: {
                    base = 21;
                }
                break;
                case 196: {
                    base = 254;
                }
                break;
                case 197: {
                    base = 177;
                }
                break;
                case 198: {
                    base = 76;
                }
                break;
                case 199: {
                    base = 74;
                }
                break;
                case 200: {
                    base = 229;
                }
                break;
                case 201: {
                    base = 67;
                }
                break;
                case 202: {
                    base = 23;
                }
                break;
                case 203: {
                    base = 75;
                }
                break;
                case 204: {
                    base = 8;
                }
                break;
                case 205: {
                    base = 203;
                }
                break;
                case 206: {
                    base = 63;
                }
                break;
                case 207: {
                    base = 138;
                }
                break;
                case 208: {
                    base = 188;
                }
                break;
                case 209: {
                    base = 240;
                }
                break;
                case 210: {
                    base = 77;
                }
                break;
                case 211: {
                    base = 24;
                }
                break;
                case 212: {
                    base = 125;
                }
                break;
                case 213: {
                    base = 136;
                }
                break;
                case 214: {
                    base = 110;
                }
                break;
                case 215: {
                    base = 180;
                }
                break;
                case 216: {
                    base = 6;
                }
                break;
                case 217: {
                    base = 5;
                }
                break;
                case 218: {
                    base = 251;
                }
                break;
                case 219: {
                    base = 7;
                }
                break;
                case 220: {
                    base = 69;
                }
                break;
                case 221: {
                    base = 44;
                }
                break;
                case 222: {
                    base = 41;
                }
                break;
                case 223: {
                    base = 156;
                }
                break;
                case 224: {
                    base = 150;
                }
                break;
                case 225: {
                    base = 224;
                }
                break;
                case 226: {
                    base = 149;
                }
                break;
                case 227: {
                    base = 123;
                }
                break;
                case 228: {
                    base = 146;
                }
                break;
                case 229: {
                    base = 13;
                }
                break;
                case 230: {
                    base = 185;
                }
                break;
                case 231: {
                    base = 34;
                }
                break;
                case 232: {
                    base = 94;
                }
                break;
                case 233: {
                    base = 117;
                }
                break;
                case 234: {
                    base = 46;
                }
                break;
                case 235: {
                    base = 144;
                }
                break;
                case 236: {
                    base = 93;
                }
                break;
                case 237: {
                    base = 114;
                }
                break;
                case 238: {
                    base = 83;
                }
                break;
                case 239: {
                    base = 31;
                }
                break;
                case 240: {
                    base = 58;
                }
                break;
                case 241: {
                    base = 193;
                }
                break;
                case 242: {
                    base = 90;
                }
                break;
                case 243: {
                    base = 168;
                }
                break;
                case 244: {
                    base = 187;
                }
                break;
                case 245: {
                    base = 158;
                }
                break;
                case 246: {
                    base = 234;
                }
                break;
                case 247: {
                    base = 53;
                }
                break;
                case 248: {
                    base = 26;
                }
                break;
                case 249: {
                    base = 109;
                }
                break;
                case 250: {
                    base = 246;
                }
                break;
                case 251: {
                    base = 19;
                }
                break;
                case 252: {
                    base = 216;
                }
                break;
                case 253: {
                    base = 162;
                }
                break;
                case 254: {
                    base = 255;
                }
                break;
                default: {
                    base = 148;
                }
            }
            int mix = ext ^ seedA;

            int offA = (mix & 0xFF) - base;
            if (offA < 0) offA += 256;
            int offB = ((mix & 0xFFFF) >>> 8) - base;
            if (offB < 0) offB += 256;
            for (i = 0; i < data.length; i++) {
                if (i % 2 == 0) {
                    data[i] = (char) (data[i] ^ offA);
                    offA = (((offA >>> 3) | (offA << 5)) ^ data[i]) & 0xFF;
                } else {
                    data[i] = (char) (data[i] ^ offB);
                    offB = (((offB >>> 3) | (offB << 5)) ^ data[i]) & 0xFF;
                }
            }
            decodedCache[idx] = new String(data).intern();
        }

        return decodedCache[idx];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
