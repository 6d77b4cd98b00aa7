/*
 * Shows IDE balloon notifications, optionally built from an XML payload that carries a level and
 * link actions, and schedules work around application startup and the Swing event thread.
 * Iterator, list and executor calls go through ReflectionHelper.findMethod lookups keyed by long
 * constants, and literal strings come from a table that decryptString decodes on demand and
 * caches. The static flag, set to 2 by the initializer, chooses between branches in most methods,
 * and getStatusCode maps it to 0 or 83. A notification passes from showNotificationWithAction
 * through parseNotification and showNotification to runOnEdt, which queues it with
 * SwingUtilities.invokeLater.
 */
package com.G.Q.Q.listing;

import com.G.Q.Q.activation.ActionLink2;
import com.G.Q.Q.activation.NotificationLevel;
import com.G.Q.Q.activation.NotificationModel;
import com.G.Q.Q.activation.ReflectionHelper;
import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.G.g.Gd;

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

/**
 * All members shown are static and keep no state besides the flag and the two string tables, so
 * callers use the class directly without an instance.
 */
public final class NotificationUtil {

    // Switches between alternate code paths; set to 2 when the class is initialised.
    private static int flag;

    /**
     * Holds nineteen entries filled by the static initializer; decryptString reads them by a slot
     * it derives from its arguments.
     */
    private static final String[] encodedStrings;
    /**
     * Parallel cache for encodedStrings: a slot stays null until decryptString first decodes it,
     * and later calls return the cached value.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table from length-prefixed chunks of two packed strings.
    static {
        // The nineteen slots match decodedStrings, and count advances once for each chunk read.
        String[] results = new String[19];
        int count = 0;
        // Set before any other method can run, so every later getFlag call sees a nonzero value
        // unless setFlag is called again.
        setFlag(2);
        String data = "";
        int dataLength = "".length();
        // The first chunk has a fixed length; each later chunk's length is read from the character
        // just before it.
        int chunkLength = 11;
        // Starts at -1 because the loop increments position before reading, which skips the length
        // character in front of each chunk.
        int position = -1;
        // XOR base for the first packed string; the second pass switches it to 92.
        int key = 103;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // The per-character mask repeats with period 7 over the chunk's index, so
                // character 7 reuses the mask of character 0.
                switch (charIndex % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                // Each character is XORed with key ^ mask; applying the same XOR again gives back
                // the packed form.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            results[count++] = new String(chars).intern();
            // position now points at the length character of the next chunk, and the loop's
            // increment steps past it.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop ends only after the second packed string has been read, which lastPart
            // marks.
            if (lastPart) {
                break;
            }
            // Resets position, length and key so the same loop reads the second packed string.
            data = "";
            dataLength = "".length();
            chunkLength = '\'';
            position = -1;
            key = 92;
            lastPart = true;
        }

        encodedStrings = results;
        // Left empty so that decryptString fills entries lazily.
        decodedStrings = new String[19];
    }

    /**
     * Installs forward and backward focus traversal keys on the text area, each built from a
     * decoded key stroke description and passed through the same reflectively found static method.
     */
    public static void applyFocusTraversalKeys(long seed, char salt, JTextArea textArea) {
        try {
            // Packs seed into the upper 48 bits and salt into the low 16 bits; for example seed 1
            // and salt 2 give 0x10002.
            long key = (seed << 16) | (((long) salt << 48) >>> 48);
            // The key stroke is wrapped as the only argument of the static call made below.
            Object[] forwardArgs = ReflectionHelper.args(KeyStroke.getKeyStroke(decryptString(-1213577130 - -(char) -8396, -1213577130 - -(char) -8267, (int) key)));
            Method forwardMethod = ReflectionHelper.findMethod(-2907441627128688160L, key);
            Object forwardResult;
            try {
                // The null target marks a static call, and the result is cast to the Set the Swing
                // call needs.
                forwardResult = forwardMethod.invoke(null, forwardArgs);
            } catch (InvocationTargetException ex) {
                // Unwraps the reflective wrapper so callers see the callee's own exception.
                throw ex.getTargetException();
            }
            Set forwardKeys = (Set) forwardResult;
            // Identifier 0 is the forward traversal set in KeyboardFocusManager.
            textArea.setFocusTraversalKeys(0, forwardKeys);
            Object[] backwardArgs = ReflectionHelper.args(KeyStroke.getKeyStroke(decryptString(-1213577130 - -(char) -8395, 1213577130 - (char) -5090, (int) key)));
            Method backwardMethod = ReflectionHelper.findMethod(-2907441627128688160L, key);
            Object backwardResult;
            try {
                backwardResult = backwardMethod.invoke(null, backwardArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
            Set backwardKeys = (Set) backwardResult;
            // Identifier 1 is the backward traversal set.
            textArea.setFocusTraversalKeys(1, backwardKeys);
        } catch (Throwable t) {
            // Passes any Throwable on unchanged without declaring checked exceptions.
            throw rethrow(t);
        }
    }

    /**
     * Shows a notification whose title, text, level and link actions come from the content string
     * when it parses as the expected XML, and otherwise shows title and content as given.
     */
    public static void showNotificationWithAction(
            @NlsContexts.NotificationTitle long seed,
            @NlsContexts.NotificationTitle @NlsContexts.NotificationContent String title,
            @NlsContexts.NotificationContent String content,
            NotificationType type
    ) {
        // The XOR constant turns the caller's seed into the key that selects string table slots
        // inside parseNotification.
        long key = seed ^ 0x7218C4FE13B1L;
        // Is 0 whenever the flag is nonzero, which holds after class initialisation.
        int statusCode = getStatusCode();
        // Is null when the root element does not match, a required child is missing, or parsing
        // throws.
        NotificationModel model = parseNotification(key, title, content);
        // With the flag nonzero, statusCode is 0, so this branch runs only when parsing produced a
        // model.
        if (model != null || statusCode != 0) {
            NotificationLevel level = model.getLevel();
            // Prefers the level given in the XML and falls back to the caller's type when the XML
            // had no recognised level.
            NotificationType notificationType = statusCode != 0 || level != null ? level.toNotificationType() : type;
            // The customizer adds one action for each parsed link and returns the notification to
            // display.
            showNotification(model.getTitle(), model.getContent(), notificationType, notification -> {
                try {
                    // Fixed seed for the reflective iterator lookups inside this lambda.
                    long lambdaSeed = 3873907722882L;
                    int lambdaStatus = getStatusCode();

                    // The actions collection is walked with reflectively found iterator, hasNext
                    // and next calls.
                    Collection<?> actions = model.getActions();
                    Object[] iteratorArgs = ReflectionHelper.noArgs();
                    Method iteratorMethod = ReflectionHelper.findMethod(-3842485264992691014L, lambdaSeed);
                    Iterator<?> iterator;
                    try {
                        iterator = (Iterator<?>) iteratorMethod.invoke(actions, iteratorArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                    while (true) {
                        Object[] hasNextArgs = ReflectionHelper.noArgs();
                        Method hasNextMethod = ReflectionHelper.findMethod(-3842348848411639934L, lambdaSeed);
                        boolean hasNext;
                        try {
                            hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                        if (!hasNext) {
                            break;
                        }
                        Object[] nextArgs = ReflectionHelper.noArgs();
                        Method nextMethod = ReflectionHelper.findMethod(-3842289186600642341L, lambdaSeed);
                        Object next;
                        try {
                            next = nextMethod.invoke(iterator, nextArgs);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                        ActionLink2 link = (ActionLink2) next;
                        // The action's text is supplied lazily, and clicking it opens the link URL
                        // in the system browser.
                        Notification updated = notification.addAction(NotificationAction.createSimple(() -> link.getText(), () -> BrowserUtil.browse(link.getUrl())));
                        // Only when the status is nonzero does the loop stop after the first added
                        // action.
                        if (lambdaStatus != 0) {
                            return updated;
                        }
                    }

                    return notification;
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
        } else {
            // The identity customizer shows the raw title and content with no actions.
            showNotification(title, content, type, notification -> notification);
        }
    }

    /**
     * Returns a model built from the XML root element, or null when the root name differs, a
     * required child is absent, or any Throwable occurs.
     */
    private static NotificationModel parseNotification(
            @NlsContexts.NotificationTitle long key,
            @NlsContexts.NotificationTitle String title,
            String xml
    ) {
        // Read once so that every branch in this call sees the same flag value.
        @NlsSafe int currentFlag = getFlag();

        try {
            // Inspect alert container element.
            Element root = JDOMUtil.load(xml);
            // The root name must equal a decoded constant for the payload to count as a
            // notification.
            String rootName = root.getName();
            if (decryptString(2053735830 - (char) -31623, 2053735830 - 8384, (int) key).equals(rootName)) {
                // Children are looked up in the root's own namespace, so a payload with a
                // different namespace finds no children.
                Namespace namespace = root.getNamespace();

                // This first child is required: when the flag is nonzero its absence makes the
                // method return null.
                String primaryText = root.getChildText(decryptString(2053735830 - (char) -31622, 2053735830 - 5494, (int) key), namespace);
                // Starts as the primary text, so with the flag zero both fields carry the same
                // value.
                String bodyText = primaryText;
                if (currentFlag != 0) {
                    if (primaryText == null) {
                        return null;
                    }
                    // The second child is optional here and may leave bodyText null.
                    bodyText = root.getChildText(decryptString(2053735830 - (char) -31621, 2053735830 - 8808, (int) key), namespace);
                }

                // Inspect alert level string.
                String levelText = root.getChildText(decryptString(2053735830 - (char) -31620, 2053735830 - 20809, (int) key), namespace);
                // Stays null when the level text is missing or matches none of the three decoded
                // values, which makes the caller fall back to its own type.
                NotificationLevel level = null;
                if (currentFlag != 0) {
                    // The comparisons are made on the decoded constants, so a null levelText
                    // simply matches none of them.
                    if (decryptString(2053735830 - (char) -31619, 2053735830 - 18355, (int) key).equals(levelText)) {
                        level = NotificationLevel.ERR;
                    } else if (decryptString(2053735830 - (char) -31618, -2053735830 - -26669, (int) key).equals(levelText)) {
                        level = NotificationLevel.WARN;
                    } else if (decryptString(2053735830 - (char) -31617, -2053735830 - -6444, (int) key).equals(levelText)) {
                        level = NotificationLevel.INFO;
                    }
                }

                // Inspect alert action links list.
                Element actionsElement = root.getChild(decryptString(2053735830 - (char) -31616, -2053735830 - -27368, (int) key), namespace);
                List<ActionLink2> actions;
                // The labelled block lets each path leave with the actions list already assigned.
                collect:
                {
                    // When the actions element is present, its matching children are walked, and
                    // each kept entry needs both a text and a URL.
                    if (actionsElement != null) {
                        actions = new ArrayList<>();
                        List<Element> children = actionsElement.getChildren(decryptString(2053735830 - (char) -31615, -2053735830 - -24178, (int) key), namespace);
                        Object[] iteratorArgs = ReflectionHelper.noArgs();
                        // The list's iterator is obtained by a reflective no-argument call on the
                        // child list.
                        Method iteratorMethod = ReflectionHelper.findMethod(-1060919610282307379L, key);
                        Iterator<?> iterator;
                        try {
                            iterator = (Iterator<?>) iteratorMethod.invoke(children, iteratorArgs);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                        while (true) {
                            Object[] hasNextArgs = ReflectionHelper.noArgs();
                            Method hasNextMethod = ReflectionHelper.findMethod(-1055996449219099529L, key);
                            boolean hasNext;
                            try {
                                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                            } catch (InvocationTargetException ex) {
                                throw ex.getTargetException();
                            }
                            if (!hasNext) {
                                break;
                            }
                            Object[] nextArgs = ReflectionHelper.noArgs();
                            Method nextMethod = ReflectionHelper.findMethod(-1056069301008981202L, key);
                            Object next;
                            try {
                                next = nextMethod.invoke(iterator, nextArgs);
                            } catch (InvocationTargetException ex) {
                                throw ex.getTargetException();
                            }
                            // Each child of the actions element is read as one link definition.
                            Element actionElement = (Element) next;
                            // Data must not be null.
                            String linkText = actionElement.getChildText(decryptString(2053735830 - (char) -31614, -2053735830 - -9656, (int) key), namespace);
                            // With the flag zero, the loop leaves at the first child and the
                            // empty-list step below is skipped.
                            if (currentFlag == 0) {
                                break collect;
                            }
                            // A child without text is skipped, not treated as an error.
                            if (linkText == null) {
                                continue;
                            }
                            String url = actionElement.getChildText(decryptString(2053735830 - (char) -31613, 2053735830 - 8041, (int) key), namespace);
                            // A child without a URL is also skipped silently.
                            if (url != null) {
                                // Each text and URL pair is wrapped in an ActionLinkEntry and
                                // added to the list through a reflective one-argument call.
                                Object[] addArgs = ReflectionHelper.args(new ActionLinkEntry(linkText, url));
                                Method addMethod = ReflectionHelper.findMethod(-1055596652839520426L, key);
                                try {
                                    addMethod.invoke(actions, addArgs);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }
                            }
                        }
                        // With the flag nonzero, the collected list is kept; otherwise control
                        // falls through to the empty-list step.
                        if (currentFlag != 0) {
                            break collect;
                        }
                    }
                    // When there is no actions element, the list comes from a static no-argument
                    // method, so the model never holds a null list.
                    Object[] emptyArgs = ReflectionHelper.noArgs();
                    Method emptyListMethod = ReflectionHelper.findMethod(-1055316808941314435L, key);
                    try {
                        actions = (List<ActionLink2>) emptyListMethod.invoke(null, emptyArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                }
                // The caller's title is passed along with the parsed texts, the level and the
                // links.
                return new NotificationContent(level, bodyText, title, primaryText, actions);
            } else {
                return null;
            }

        } catch (Throwable t) {
            // Malformed XML or any other failure yields null, and the caller then shows the raw
            // text.
            return null;
        }
    }

    /**
     * Can be called from any thread because the display work is queued onto the event thread.
     */
    public static void showNotification(
            @NlsContexts.NotificationTitle String title,
            @NlsContexts.NotificationContent String content,
            NotificationType type,
            Function<? super Notification, ? extends Notification> customizer
    ) {
        // Packs the customizer and texts into a request object that runOnEdt can queue.
        NotificationRequest request = new NotificationRequest(customizer, title, content, type);
        runOnEdt(request);
    }

    /**
     * Like showNotification, wraps the consumer and fallback in a task and queues it on the event
     * thread.
     */
    public static void showPendingNotification(
            Consumer<? super Account> consumer,
            Runnable fallback
    ) {
        PendingNotification pending = new PendingNotification(consumer, fallback);
        runOnEdt(pending);
    }

    /**
     * Queues the task on the Swing event thread and returns at once, so the task never runs before
     * this call returns.
     */
    public static void runOnEdt(@NotNull EdtTask task) {
        // Checks despite the annotation, because the annotation alone does not stop a null at
        // runtime; argument index 0 selects the message for this method.
        if (task == null) {
            throwArgumentError(0);
        }

        // EdtRunnable adapts the task to the Runnable that invokeLater takes.
        SwingUtilities.invokeLater(new EdtRunnable(task));
    }

    /**
     * Submits the runnable to the application executor once the application has started, and until
     * then retries every three seconds.
     */
    public static void runWhenReady(@NotNull long seed, @NotNull Runnable runnable, char salt) {
        try {
            // Same packing as in applyFocusTraversalKeys: seed in the upper 48 bits, salt in the
            // low 16.
            long key = (seed << 16) | (((long) salt << 48) >>> 48);
            int currentFlag = getFlag();

            // Argument index 1 selects the message that names this method's parameter.
            if (runnable == null) {
                throwArgumentError(1);
            }
            // Not ready means either the startup state has not been reached yet or no Application
            // instance exists.
            if (!LoadingState.APP_STARTED.isOccurred() || ApplicationManager.getApplication() == null) {
                ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
                // The arguments match schedule(Runnable, long, TimeUnit): the retry runs once
                // after 3000 milliseconds.
                Object[] scheduleArgs = ReflectionHelper.args((Runnable) () -> {
                    long retrySeed = 0x41230d40753cL ^ 0x5d01a993a479L;
                    // Splits one constant into seed and salt; because the constant fits in 48
                    // bits, the retry call rebuilds exactly the same key from the two parts.
                    runWhenReady(retrySeed >>> 16, runnable, (char) (int) (retrySeed << 48 >>> 48));
                }, 3000L, TimeUnit.MILLISECONDS);
                Method scheduleMethod = ReflectionHelper.findMethod(-3386352407148027670L, key);
                try {
                    scheduleMethod.invoke(scheduler, scheduleArgs);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
                // With the flag nonzero, scheduling the retry is all this call does; with it zero,
                // the runnable is also submitted now.
                if (currentFlag != 0) {
                    return;
                }
            }
            // The runnable runs on a pooled thread, never on the caller's thread.
            ExecutorService executor = AppExecutorUtil.getAppExecutorService();
            Object[] executeArgs = ReflectionHelper.args(runnable);
            Method executeMethod = ReflectionHelper.findMethod(-3354429926478999378L, key);
            try {
                executeMethod.invoke(executor, executeArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs the runnable once the application start event fires, or at once when the application is
     * already disposed, and polls every three seconds while startup has not been reached.
     */
    public static void runWhenAppStarted(
            @NotNull Runnable runnable,
            long seed
    ) {
        try {
            // Null-check the parameter "runnable".
            int currentFlag = getFlag();
            // Argument index 2 selects the message for this method.
            if (runnable == null) {
                throwArgumentError(2);
            }

            if (LoadingState.APP_STARTED.isOccurred()) {
                Application application = ApplicationManager.getApplication();
                // With the flag nonzero, an Application instance is required; otherwise control
                // falls through to the retry schedule.
                if (currentFlag == 0 || application != null) {
                    if (currentFlag != 0) {
                        application = ApplicationManager.getApplication();
                        // A disposed application will not publish further lifecycle events, so the
                        // runnable runs directly on the calling thread.
                        if (application.isDisposed()) {
                            // Run the method.
                            runnable.run();
                            return;
                        }
                    }
                    // A fresh message bus connection is opened, and the AppStartListener receives
                    // the runnable to run on the lifecycle event.
                    application
                            .getMessageBus()
                            .connect()
                            .subscribe(AppLifecycleListener.TOPIC, new AppStartListener(runnable));
                    return;
                }
            }

            // Schedule the method.
            ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
            // Reschedules this same method after 3000 milliseconds with a seed derived from two
            // XOR'd constants.
            Object[] scheduleArgs = ReflectionHelper.args((Runnable) () -> runWhenAppStarted(runnable, 0x6c94bc9e96feL ^ 0x7485164ae998L), 3000L, TimeUnit.MILLISECONDS);
            // The scheduler method is found with the caller's seed, not with a fixed one.
            Method scheduleMethod = ReflectionHelper.findMethod(9160961963338010313L, seed);
            try {
                scheduleMethod.invoke(scheduler, scheduleArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs the runnable on the event thread only when the current modality state is non-modal or
     * no Application exists, and returns whether it ran.
     */
    public static boolean runOnEdtIfNonModal(
            long seed,
            Runnable runnable
    ) {
        try {
            // The result starts as TRUE, so the return value is TRUE unless the modal branch below
            // changes it.
            Gd<Boolean> result = new Gd<>(Boolean.TRUE);
            // Blocks until the lambda finishes, and runs it directly when already on the event
            // thread.
            EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
                try {
                    // Fixed seed for the reflective lookups inside this lambda.
                    long lambdaSeed = 129163722734089L;

                    int currentFlag = getFlag();
                    Application application = ApplicationManager.getApplication();
                    // Without an Application there is no modality to check, so the runnable runs
                    // and the result stays TRUE.
                    if (application != null) {
                        ModalityState nonModal = ModalityState.NON_MODAL;
                        Object[] stateArgs = ReflectionHelper.noArgs();
                        // The current modality state is read from the application through a
                        // reflective no-argument call.
                        Method stateMethod = ReflectionHelper.findMethod(-5022543481813422444L, lambdaSeed);
                        ModalityState current;
                        try {
                            current = (ModalityState) stateMethod.invoke(application, stateArgs);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                        // Compares with equals, so any state other than NON_MODAL counts as modal.
                        if (!nonModal.equals(current)) {
                            // Records FALSE through a reflective one-argument call on the result
                            // object.
                            Object[] setArgs = ReflectionHelper.args(Boolean.FALSE);
                            Method setMethod = ReflectionHelper.findMethod(-5022590839496695215L, lambdaSeed);
                            try {
                                setMethod.invoke(result, setArgs);
                            } catch (InvocationTargetException ex) {
                                throw ex.getTargetException();
                            }
                            // With the flag nonzero, the runnable is skipped in a modal state;
                            // with it zero, it runs anyway.
                            if (currentFlag != 0) {
                                return;
                            }
                        }
                    }
                    runnable.run();
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            Object[] getArgs = ReflectionHelper.noArgs();
            // Reads the recorded value back after the event-thread work has finished.
            Method getMethod = ReflectionHelper.findMethod(5662039323908853769L, seed);
            Object value;
            try {
                value = getMethod.invoke(result, getArgs);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
            // The cast follows from the Boolean values stored above.
            return (Boolean) value;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Always throws IllegalArgumentException, with a message formatted from decoded parts that
     * name the offending argument.
     */
    private static void throwArgumentError(int argument) {
        long seed = 32539683627419L;
        int currentFlag = getFlag();

        // The decoded format string takes three arguments.
        String format = decryptString(-1011336120 + -(char) -5558, 1011336120 + (char) -14852, (int) seed);
        Object[] formatArgs = new Object[3];
        formatArgs[0] = decryptString(-1011336120 + -(char) -5557, 1011467190 - (char) -2626, (int) seed);
        formatArgs[1] = decryptString(-1011336120 + -(char) -5556, -1011336120 + -(char) -17192, (int) seed);
        // With the flag zero, the third format argument stays null.
        if (currentFlag != 0) {
            // Index 1 stands for runWhenReady, 2 for runWhenAppStarted, and any other value,
            // including 0 from runOnEdt, takes the default entry.
            formatArgs[2] = switch (argument) {
                case 1 -> decryptString(-1011336120 + -(char) -5530, 1011467190 - (char) -12436, (int) seed);
                case 2 -> decryptString(-1011336120 + -(char) -5529, 1011336120 + (char) -17168, (int) seed);
                default -> decryptString(-1011336120 + -(char) -5531, -1011336120 + -(char) -4760, (int) seed);
            };
        }

        String message = String.format(format, formatArgs);
        throw new IllegalArgumentException(message);
    }

    /**
     * Public, so any caller can change which branch every flag-reading method takes.
     */
    public static void setFlag(int value) {
        flag = value;
    }

    public static int getFlag() {
        return flag;
    }

    // Decodes an entry of the string table and caches the result.
    private static String decryptString(int slot, int mask, int seed) {
        // XORs slot, seed and a fixed mask and keeps the low 16 bits; the result must land in 0 to
        // 18 to index the tables.
        int position = (slot ^ seed ^ 0xFFFFF068) & 65535;
        String cached = decodedStrings[position];
        if (cached != null) {
            return cached;
        }
        // Works on a copy of the table entry, so encodedStrings stays unchanged.
        char[] chars = encodedStrings[position].toCharArray();
        int shift;
        // The low byte of the first character picks an offset from a fixed 256-entry table; any
        // value outside 0 to 254 takes the default.
        switch (chars[0] & 255) {
            case 1 -> shift = 52;
            case 2 -> shift = 171;
            case 3 -> shift = 85;
            case 4 -> shift = 64;
            case 5 -> shift = 77;
            case 6 -> shift = 143;
            case 7 -> shift = 23;
            case 8 -> shift = 251;
            case 9 -> shift = 226;
            case 10 -> shift = 211;
            case 11 -> shift = 69;
            case 12 -> shift = 147;
            case 13 -> shift = 157;
            case 14 -> shift = 110;
            case 15 -> shift = 95;
            case 16 -> shift = 33;
            case 17 -> shift = 103;
            case 18 -> shift = 199;
            case 19 -> shift = 232;
            case 20 -> shift = 75;
            case 21 -> shift = 195;
            case 22 -> shift = 148;
            case 23 -> shift = 204;
            case 24 -> shift = 173;
            case 25 -> shift = 242;
            case 26 -> shift = 252;
            case 27 -> shift = 174;
            case 28 -> shift = 187;
            case 29 -> shift = 164;
            case 30 -> shift = 222;
            case 31 -> shift = 241;
            case 32 -> shift = 138;
            case 33 -> shift = 102;
            case 34 -> shift = 11;
            case 35 -> shift = 22;
            case 36 -> shift = 186;
            case 37 -> shift = 146;
            case 38 -> shift = 191;
            case 39 -> shift = 213;
            case 40 -> shift = 212;
            case 41 -> shift = 218;
            case 42 -> shift = 175;
            case 43 -> shift = 79;
            case 44 -> shift = 118;
            case 45 -> shift = 36;
            case 46 -> shift = 209;
            case 47 -> shift = 246;
            case 48 -> shift = 32;
            case 49 -> shift = 59;
            case 50 -> shift = 65;
            case 51 -> shift = 223;
            case 52 -> shift = 91;
            case 53 -> shift = 207;
            case 54 -> shift = 130;
            case 55 -> shift = 86;
            case 56 -> shift = 225;
            case 57 -> shift = 237;
            case 58 -> shift = 137;
            case 59 -> shift = 192;
            case 60 -> shift = 217;
            case 61 -> shift = 233;
            case 62 -> shift = 14;
            case 63 -> shift = 39;
            case 64 -> shift = 200;
            case 65 -> shift = 248;
            case 66 -> shift = 67;
            case 67 -> shift = 139;
            case 68 -> shift = 181;
            case 69 -> shift = 243;
            case 70 -> shift = 43;
            case 71 -> shift = 46;
            case 72 -> shift = 15;
            case 73 -> shift = 83;
            case 74 -> shift = 116;
            case 75 -> shift = 149;
            case 76 -> shift = 42;
            case 77 -> shift = 127;
            case 78 -> shift = 10;
            case 79 -> shift = 4;
            case 80 -> shift = 97;
            case 81 -> shift = 140;
            case 82 -> shift = 71;
            case 83 -> shift = 158;
            case 84 -> shift = 198;
            case 85 -> shift = 163;
            case 86 -> shift = 34;
            case 87 -> shift = 155;
            case 88 -> shift = 160;
            case 89 -> shift = 66;
            case 90 -> shift = 99;
            case 91 -> shift = 142;
            case 92 -> shift = 244;
            case 93 -> shift = 113;
            case 94 -> shift = 169;
            case 95 -> shift = 183;
            case 96 -> shift = 104;
            case 97 -> shift = 38;
            case 98 -> shift = 60;
            case 99 -> shift = 35;
            case 100 -> shift = 234;
            case 101 -> shift = 92;
            case 102 -> shift = 172;
            case 103 -> shift = 108;
            case 104 -> shift = 201;
            case 105 -> shift = 18;
            case 106 -> shift = 154;
            case 107 -> shift = 189;
            case 108 -> shift = 0;
            case 109 -> shift = 47;
            case 110 -> shift = 37;
            case 111 -> shift = 6;
            case 112 -> shift = 89;
            case 113 -> shift = 80;
            case 114 -> shift = 24;
            case 115 -> shift = 93;
            case 116 -> shift = 94;
            case 117 -> shift = 70;
            case 118 -> shift = 49;
            case 119 -> shift = 17;
            case 120 -> shift = 227;
            case 121 -> shift = 178;
            case 122 -> shift = 124;
            case 123 -> shift = 45;
            case 124 -> shift = 224;
            case 125 -> shift = 254;
            case 126 -> shift = 125;
            case 127 -> shift = 56;
            case 128 -> shift = 253;
            case 129 -> shift = 208;
            case 130 -> shift = 63;
            case 131 -> shift = 51;
            case 132 -> shift = 105;
            case 133 -> shift = 13;
            case 134 -> shift = 26;
            case 135 -> shift = 31;
            case 136 -> shift = 19;
            case 137 -> shift = 136;
            case 138 -> shift = 72;
            case 139 -> shift = 230;
            case 140 -> shift = 170;
            case 141 -> shift = 114;
            case 142 -> shift = 88;
            case 143 -> shift = 240;
            case 144 -> shift = 44;
            case 145 -> shift = 247;
            case 146 -> shift = 53;
            case 147 -> shift = 202;
            case 148 -> shift = 90;
            case 149 -> shift = 76;
            case 150 -> shift = 214;
            case 151 -> shift = 115;
            case 152 -> shift = 131;
            case 153 -> shift = 87;
            case 154 -> shift = 153;
            case 155 -> shift = 50;
            case 156 -> shift = 81;
            case 157 -> shift = 177;
            case 158 -> shift = 165;
            case 159 -> shift = 107;
            case 160 -> shift = 55;
            case 161 -> shift = 12;
            case 162 -> shift = 111;
            case 163 -> shift = 245;
            case 164 -> shift = 41;
            case 165 -> shift = 194;
            case 166 -> shift = 61;
            case 167 -> shift = 167;
            case 168 -> shift = 8;
            case 169 -> shift = 210;
            case 170 -> shift = 221;
            case 171 -> shift = 121;
            case 172 -> shift = 96;
            case 173 -> shift = 135;
            case 174 -> shift = 133;
            case 175 -> shift = 150;
            case 176 -> shift = 21;
            case 177 -> shift = 1;
            case 178 -> shift = 123;
            case 179 -> shift = 3;
            case 180 -> shift = 184;
            case 181 -> shift = 29;
            case 182 -> shift = 185;
            case 183 -> shift = 84;
            case 184 -> shift = 106;
            case 185 -> shift = 176;
            case 186 -> shift = 120;
            case 187 -> shift = 48;
            case 188 -> shift = 151;
            case 189 -> shift = 238;
            case 190 -> shift = 16;
            case 191 -> shift = 100;
            case 192 -> shift = 161;
            case 193 -> shift = 78;
            case 194 -> shift = 179;
            case 195 -> shift = 196;
            case 196 -> shift = 73;
            case 197 -> shift = 101;
            case 198 -> shift = 126;
            case 199 -> shift = 188;
            case 200 -> shift = 30;
            case 201 -> shift = 74;
            case 202 -> shift = 235;
            case 203 -> shift = 255;
            case 204 -> shift = 27;
            case 205 -> shift = 229;
            case 206 -> shift = 98;
            case 207 -> shift = 239;
            case 208 -> shift = 82;
            case 209 -> shift = 159;
            case 210 -> shift = 197;
            case 211 -> shift = 190;
            case 212 -> shift = 117;
            case 213 -> shift = 68;
            case 214 -> shift = 228;
            case 215 -> shift = 129;
            case 216 -> shift = 205;
            case 217 -> shift = 162;
            case 218 -> shift = 112;
            case 219 -> shift = 119;
            case 220 -> shift = 145;
            case 221 -> shift = 166;
            case 222 -> shift = 128;
            case 223 -> shift = 231;
            case 224 -> shift = 156;
            case 225 -> shift = 144;
            case 226 -> shift = 180;
            case 227 -> shift = 220;
            case 228 -> shift = 5;
            case 229 -> shift = 25;
            case 230 -> shift = 7;
            case 231 -> shift = 203;
            case 232 -> shift = 182;
            case 233 -> shift = 193;
            case 234 -> shift = 152;
            case 235 -> shift = 57;
            case 236 -> shift = 20;
            case 237 -> shift = 215;
            case 238 -> shift = 109;
            case 239 -> shift = 249;
            case 240 -> shift = 250;
            case 241 -> shift = 122;
            case 242 -> shift = 54;
            case 243 -> shift = 219;
            case 244 -> shift = 40;
            case 245 -> shift = 2;
            case 246 -> shift = 206;
            case 247 -> shift = 132;
            case 248 -> shift = 58;
            case 249 -> shift = 216;
            case 250 -> shift = 168;
            case 251 -> shift = 134;
            case 252 -> shift = 9;
            case 253 -> shift = 141;
            case 254 -> shift = 28;
            case 0 -> shift = 236;
            default -> shift = 62;
        };
        int offset = shift;

        // The low byte of mask ^ seed starts the key for even-index characters.
        int evenKey = (mask ^ seed) & 255;
        // The second byte starts the key for odd-index characters.
        int oddKey = ((mask ^ seed) & 65535) >>> 8;

        // Subtracting the offset wraps into 0 to 255; for example 10 minus 52 gives -42, and
        // adding 256 makes it 214.
        evenKey -= offset;
        if (evenKey < 0) {
            evenKey += 256;
        }

        oddKey -= offset;
        if (oddKey < 0) {
            oddKey += 256;
        }
        // Even and odd positions use separate running keys, so each character depends on earlier
        // characters of the same parity.
        for (int charIndex = 0; charIndex < chars.length; charIndex++) {
            if (charIndex % 2 == 0) {
                // The XOR is applied first, so the key update below uses the decoded character.
                chars[charIndex] = (char) (chars[charIndex] ^ evenKey);

                // Rotates the 8-bit key right by 3; for example 1 becomes 32, since 1 >>> 3 is 0
                // and 1 << 5 is 32.
                evenKey = (evenKey >>> 3 | evenKey << 5) & 255;
                evenKey ^= chars[charIndex];
                evenKey &= 255;
            } else {
                chars[charIndex] = (char) (chars[charIndex] ^ oddKey);

                oddKey = (oddKey >>> 3 | oddKey << 5) & 255;
                oddKey ^= chars[charIndex];
                oddKey &= 255;
            }
        }
        // Interning lets comparisons with equals on the same decoded text match across calls, and
        // later calls reuse the cached copy.
        decodedStrings[position] = new String(chars).intern();
        return decodedStrings[position];
    }

    /**
     * Returns 83 when the flag is zero and 0 otherwise; with the initializer's value of 2 it
     * returns 0.
     */
    public static int getStatusCode() {
        int currentFlag = getFlag();
        if (currentFlag == 0) {
            return 83;
        }
        return 0;
    }

    private static Throwable unwrapThrowable(Throwable throwable) {
        return throwable;
    }

    /**
     * Throws the given Throwable unchanged, checked or not, without a throws clause at the call
     * site; the generic cast is erased at runtime, so it never fails.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The declared RuntimeException return type lets callers write throw rethrow(t), so their
        // code path ends in a throw; the method never actually returns.
        throw (T) throwable;
    }

}
