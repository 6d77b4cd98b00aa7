/*
 * Holds up to four optional handlers picked by type out of a collection that the session model
 * returns, and offers asynchronous operations built on them. Most public operations follow one
 * pattern: read an activity flag from NotificationHelper, check that the needed handler field is
 * non-null, and then pass a ThrowableComputable plus a derived long key to a method that returns a
 * CompletableFuture; a missing handler is logged and answered with a future carrying
 * UnavailableException. Members are reached through CodeWithMeReflection using numeric keys XORed
 * with each caller's key argument, so which member runs depends on those numbers staying in step.
 * Log texts come from decode, which reads the table the static initializer builds into
 * encodedStrings and caches results in cs. Reflective failures are unwrapped to their target
 * exception and rethrown unchecked through rethrow.
 */
package com.intellij.ide.dialogs;

import com.intellij.account.model.Element2;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.core.AbortException;
import com.intellij.ide.core.BrowserException;
import com.intellij.ide.core.Item;
import com.intellij.ide.core.Node2;
import com.intellij.ide.core.PendingResult;
import com.intellij.ide.core.RequestException;
import com.intellij.ide.core.consent.ConnectionInitConfig;
import com.intellij.ide.consent.PresenterState;
import com.intellij.ide.license.BuildRecord;
import com.intellij.ide.license.ComponentFactory;
import com.intellij.ide.license.ConfigurableProvider;
import com.intellij.ide.license.ConnectionParams;
import com.intellij.ide.license.EntryMarker;
import com.intellij.ide.license.FlagProbe;
import com.intellij.ide.license.LicenseApi;
import com.intellij.ide.license.LicensedAsset;
import com.intellij.ide.core.license.PageRequest;
import com.intellij.ide.core.license.PageResponse;
import com.intellij.ide.license.RemoteConfigStore;
import com.intellij.ide.license.TicketClient;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every instance field is final and set once in the constructor, so the handler set cannot change
 * after construction; operations that need a missing handler report it on each call instead of
 * failing at construction.
 */
public class RemoteBrowser {

    /**
     * Assigned as the last step of the static initializer, after the string tables are ready.
     */
    private static final Logger LOG;

    /**
     * Taken from AppExecutorUtil.getAppExecutorService() in the constructor, so instances share
     * the application's pooled executor rather than owning threads.
     */
    private final @NotNull ExecutorService executor;
    /**
     * Stored as given; the constructor rejects null through reportInvalidArgument with index 0
     * before this assignment runs.
     */
    private final @NotNull PresenterState serviceProvider;
    /**
     * The object the constructor queries, through a keyed method, for the collection of handlers;
     * checked for null with index 1.
     */
    private final @NotNull SessionContext model;
    /**
     * Passed together with the derived key as arguments to the model query in the constructor;
     * checked for null with index 2.
     */
    private final @NotNull Node2 context;

    /**
     * First element of the constructor's handler collection that is a ConfigurableProvider, or
     * null if there is none; ensureSession and fetchPage check a ConfigurableProvider-typed field
     * before scheduling work.
     */
    private final @Nullable ConfigurableProvider pageHandler;
    /**
     * First RemoteConfigStore in the handler collection, or null; submitRequest, startBatch,
     * handleResult and collectItems each check a RemoteConfigStore-typed field and log plus fail
     * when it is absent.
     */
    private final @Nullable RemoteConfigStore sessionHandler;
    /**
     * First TicketClient in the handler collection, or null; openWithCallback checks a
     * TicketClient-typed field before it schedules its request.
     */
    private final @Nullable TicketClient urlHandler;
    /**
     * First EntryMarker in the handler collection, or null; fetchResult checks an
     * EntryMarker-typed field before it schedules work.
     */
    private final @Nullable EntryMarker requestHandler;

    /**
     * Eighteen encoded entries produced by the static initializer; decode reads one slot, never
     * changes this array, and writes its result to cs.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings with the same length; a null slot means decode has not yet
     * produced that entry, and a filled slot is returned as is on later calls.
     */
    private static final String[] cs;

    // Builds the encoded string table and the logger.
    static {
        // Eighteen slots, matching cs; count is the index of the next slot to fill and rises by
        // one per decoded chunk.
        String[] decoded = new String[18];
        int count = 0;
        // The source text is walked in chunks, each preceded by one char whose numeric value gives
        // the chunk length; chunkLength starts as that kind of length char.
        String data = "";
        int length = ""
                .length();
        // A char is used as an integer here, so its code point, not its glyph, is the length of
        // the first chunk.
        char chunkLength = '0';
        int position = -1;
        chunks:
        while (true) {
            // The first source uses this salt; after the first source is used up the code switches
            // to a second source, a fixed chunk length and a different salt.
            int salt = 100;
            // Moves past the length char so the substring starts at the first data char of the
            // chunk.
            position++;
            String chunk = data.substring(position, position + chunkLength);
            // Minus one marks the first source; the switch below uses it to decide whether to
            // continue through the same source or to move on to the second one.
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] target = chars;
                int step = salt;
                int checkFinished;
                // A chunk of zero or one char goes straight to the XOR step without the
                // end-of-chunk test first; longer chunks test first, which gives the same result
                // because index starts at zero.
                if (charCount <= 1) {
                    checkFinished = 0;
                } else {
                    checkFinished = 1;
                }
                // Alternates between an end test and one XOR step, driven by checkFinished, until
                // index reaches the chunk length.
                while (true) {
                    if (checkFinished != 0) {
                        if (limit <= index) {
                            // The transformed chars are interned so equal entries share one String
                            // instance.
                            String value = new String(target).intern();
                            // The case depends on which source the chunk came from; for pass 0,
                            // running out of data ends the whole loop through the chunks label.
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = value;
                                    // Moves position to the next length char; if it lies inside
                                    // the data, its value becomes the next chunk length.
                                    if ((position += chunkLength) < length) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    break chunks;
                                default:
                                    // On the first source, each finished chunk either leads
                                    // straight to the next chunk through continue, or, at the end
                                    // of the data, falls through to set up the second source.
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < length) {
                                        chunkLength = data.charAt(position);
                                        continue chunks;
                                    }
                                    // Resets position to minus one so the increment below lands on
                                    // index zero of the new source, and fixes the chunk length at
                                    // sixteen.
                                    data = "";
                                    length = ""
                                            .length();
                                    chunkLength = '\u0010';
                                    position = -1;
                                    break;
                            }
                            // Second-source chunks are processed with this salt and pass 0, which
                            // makes the switch above end the loop once that source is used up.
                            salt = 23;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkFinished = 0;
                        continue;
                    }
                    // Local copies of the buffer, index and salt; the inner loop runs once per
                    // char because step is non-zero for both salts used here.
                    int xorSalt = step;
                    char[] buffer = target;
                    int at = index;
                    while (true) {
                        char[] out = buffer;
                        int outIndex = at;
                        int saltValue = xorSalt;
                        char current = buffer[at];
                        int mask;
                        // The mask cycles with the char position modulo seven, so chars seven
                        // places apart share a mask, and the mask is then combined with the salt.
                        switch (index % 7) {
                            case 0:
                                mask = 101;
                                break;
                            case 1:
                                mask = 22;
                                break;
                            case 2:
                                mask = 59;
                                break;
                            case 3:
                                mask = 1;
                                break;
                            case 4:
                                mask = 58;
                                break;
                            case 5:
                                mask = 26;
                                break;
                            default:
                                mask = 62;
                                break;
                        }
                        // Each char is replaced in place by itself XOR (salt XOR mask); applying
                        // the same operation again would restore it, since XOR is its own inverse.
                        out[outIndex] = (char) (current ^ (saltValue ^ mask));
                        index++;
                        // With a non-zero step the loop hands control back to the end test after
                        // one char; the assignments below it are reached only when step is zero.
                        if (step != 0) {
                            checkFinished = 1;
                            break;
                        }
                        xorSalt = step;
                        buffer = target;
                        at = step;
                    }
                }
            }
        }
        // The decoded table is published only after the loop ends, so encodedStrings is never seen
        // half filled.
        encodedStrings = decoded;
        // The cache starts empty, and decode fills its slots on first use.
        cs = new String[18];
        LOG = Logger.getInstance(RemoteBrowser.class);
    }

    /**
     * The long parameter is a numeric key, not a flag: it both derives derivedKey and selects the
     * method that is called on model.
     */
    public RemoteBrowser(
            @NotNull PresenterState serviceProvider,
            @NotNull long areModalDialogsEnabled,
            @NotNull SessionContext model,
            @NotNull Node2 context
    ) {
        try {
            // XORing with a fixed constant gives the key passed to the model query; a different
            // caller key yields a different derived key.
            long derivedKey = areModalDialogsEnabled ^ 0x95f335f487L;
            // Each null argument is reported with its position (0, 1 or 2); reportInvalidArgument
            // throws, so the assignments that follow run only when all three arguments are
            // present.
            if (serviceProvider == null) {
                reportInvalidArgument(0);
            }
            if (model == null) {
                reportInvalidArgument(1);
            }
            if (context == null) {
                reportInvalidArgument(2);
            }
            // The shared application executor is stored before the handler lookup; it does not
            // depend on the handlers.
            this.executor = AppExecutorUtil.getAppExecutorService();
            this.serviceProvider = serviceProvider;
            this.model = model;
            this.context = context;
            // Packs derivedKey and context as the arguments of the keyed method that is invoked on
            // model.
            Object[] args = CodeWithMeReflection.args(derivedKey, context);
            Method method = CodeWithMeReflection.method(2483456020964745224L, areModalDialogsEnabled);
            Collection collection;
            try {
                // The call must return a Collection; any other type fails at this cast, and a null
                // result would fail later in ContainerUtil.find.
                collection = (Collection) method.invoke(model, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the caller sees the exception the model method
                // threw, not InvocationTargetException.
                throw e.getTargetException();
            }
            // Each handler below is the first element of its exact type; if the collection holds
            // two of the same type, the later one is ignored, and a missing type leaves the field
            // null.
            Collection handlers = collection;
            this.pageHandler = (ConfigurableProvider) ContainerUtil.find(handlers,
                    item -> ((Item) item) instanceof ConfigurableProvider);
            this.sessionHandler = (RemoteConfigStore) ContainerUtil.find(handlers,
                    item -> ((Item) item) instanceof RemoteConfigStore);
            this.urlHandler = (TicketClient) ContainerUtil.find(handlers,
                    item -> ((Item) item) instanceof TicketClient);
            this.requestHandler = (EntryMarker) ContainerUtil.find(handlers,
                    item -> ((Item) item) instanceof EntryMarker);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Checks that a RemoteConfigStore-typed handler exists and that the nodes accept a keyed call,
     * compares a connection state with a fixed value, and then schedules submission of a
     * ConnectionParams built from nodes. Each refusal is returned as an already-failed future
     * instead of a thrown exception.
     */
    public CompletableFuture submitRequest(List nodes, long id) {
        try {
            // Five separate keys come from the same id, one for each later reflective call
            // (message text, state read, service reference, parameters and scheduling), so
            // changing one constant affects only that step.
            long messageKey = id ^ 0xe6095c94774L;
            long stateKey = id ^ 0xf6dabc35581L;
            long refKey = id ^ 0x2c7c0d126ea2L;
            long paramsKey = id ^ 0x4495a15118cbL;
            long asyncKey = id ^ 0x2f76ed353c39L;
            // When the flag is false, control jumps straight to the unavailable block at the end,
            // which returns a future failed with UnavailableException.
            boolean active = NotificationHelper.getActive();
            unavailable:
            {
                InvocationTargetException invocationFailure;
                IllegalStateException stateFailure;
                invocationFailed:
                {
                    Object result;
                    checkResult:
                    {
                        handlerFound:
                        {
                            IllegalStateException failure;
                            try {
                                if (!active) {
                                    break unavailable;
                                }
                                // Reads a RemoteConfigStore-typed field of this through a keyed
                                // accessor; the value decides whether the request may go on.
                                result = (RemoteConfigStore) CodeWithMeReflection.field(6133153423172971932L, id).get(this);
                                if (id < 0L) {
                                    break checkResult;
                                }
                                // A present handler skips the logging branch and continues to the
                                // keyed call on nodes.
                                if (result != null) {
                                    break handlerFound;
                                }
                            } catch (IllegalStateException e) {
                                try {
                                    throw unwrap(e);
                                } catch (IllegalStateException rethrown) {
                                    failure = rethrown;
                                    throw unwrap(failure);
                                }
                            }
                            // With no handler the error is logged through a static Logger field
                            // read by key, with a decoded message, and the request ends as
                            // unavailable.
                            try {
                                ((Logger) CodeWithMeReflection.field(6133067534786774378L, id).get(null))
                                        .error(new IllegalStateException(decode(1234810470 + (char) -23044,
                                        -1234810470 + -(char) -29375, (int) id)));
                                break unavailable;
                            } catch (IllegalStateException e) {
                                failure = e;
                            }
                            throw unwrap(failure);
                        }
                        try {
                            // The nodes list receives a keyed call with one decoded string
                            // argument; its result is treated below as a Boolean that says whether
                            // the request is accepted.
                            Object[] args = CodeWithMeReflection.args(decode(1234810470 + (char) -23043,
                                    -1234810470 + -(char) -16434, (int) id));
                            Method method = CodeWithMeReflection.method(6149802713031632809L, id);
                            try {
                                result = method.invoke(nodes, args);
                            } catch (InvocationTargetException e) {
                                invocationFailure = e;
                                break invocationFailed;
                            }
                        } catch (IllegalStateException e) {
                            stateFailure = e;
                            throw unwrap(stateFailure);
                        }
                    }
                    try {
                        boolean accepted;
                        try {
                            if (false) {
                                throw (InvocationTargetException) null;
                            }
                            // Unboxing a null result here would throw NullPointerException, so the
                            // keyed call on nodes is expected to return a non-null Boolean.
                            accepted = (Boolean) result;
                        } catch (InvocationTargetException e) {
                            invocationFailure = e;
                            break invocationFailed;
                        }
                        // A refused request builds a message through a static keyed method
                        // (decoded text, messageKey and no extra arguments) and returns a future
                        // already failed with IllegalStateException.
                        if (!accepted) {
                            Object[] args = CodeWithMeReflection.args(decode(1234810470 + (char) -23046,
                                    -1234810470 + -(char) -16096, (int) id), messageKey, new Object[0]);
                            Method method = CodeWithMeReflection.method(6245433188223684384L, id);
                            String message;
                            try {
                                message = (String) method.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // The failed future is created by a static keyed method that takes the
                            // exception, so no work reaches the executor.
                            Object[] failArgs = CodeWithMeReflection.args(new IllegalStateException(message));
                            Method failMethod = CodeWithMeReflection.method(6162947233019647739L, id);
                            try {
                                return (CompletableFuture) failMethod.invoke(null, failArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    } catch (IllegalStateException e) {
                        stateFailure = e;
                        throw unwrap(stateFailure);
                    }
                    try {
                        // Reads the handler field again and asks it, with stateKey, for a
                        // ConnectionInitConfig.
                        Object provider = CodeWithMeReflection.field(6133325412891854558L, id).get(this);
                        Object[] args = CodeWithMeReflection.args(stateKey);
                        Method method = CodeWithMeReflection.method(6228882858422425299L, id);
                        ConnectionInitConfig state;
                        try {
                            state = (ConnectionInitConfig) method.invoke(provider, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The check uses reference identity against a static ConnectionInitConfig
                        // field; any other instance, even an equal one, takes the failure branch
                        // and returns a failed future with its own decoded message.
                        if (state != (ConnectionInitConfig) CodeWithMeReflection.field(6248974961828439411L, id)
                                .get(null)) {
                            Object[] messageArgs = CodeWithMeReflection.args(decode(1234810470 + (char) -23045,
                                    1234810470 + 22893, (int) id), messageKey, new Object[0]);
                            Method messageMethod = CodeWithMeReflection.method(6245433188223684384L, id);
                            String message;
                            try {
                                message = (String) messageMethod.invoke(null, messageArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] failArgs = CodeWithMeReflection.args(new IllegalStateException(message));
                            Method failMethod = CodeWithMeReflection.method(6162947233019647739L, id);
                            try {
                                return (CompletableFuture) failMethod.invoke(null, failArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    } catch (IllegalStateException e) {
                        throw unwrap(e);
                    }
                    // Only once both checks pass does the code fetch a ServiceRef from the
                    // handler, using refKey.
                    Object provider = CodeWithMeReflection.field(6133325412891854558L, id).get(this);
                    Object[] refArgs = CodeWithMeReflection.args(refKey);
                    Method refMethod = CodeWithMeReflection.method(6245146052574877023L, id);
                    ServiceRef ref;
                    try {
                        ref = (ServiceRef) refMethod.invoke(provider, refArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Bundles the service reference, a static ComponentFactory field, paramsKey
                    // and the caller's nodes; the lambda below captures these params, so they are
                    // fixed before scheduling.
                    ConnectionParams params = new ConnectionParams(ref,
                            (ComponentFactory) CodeWithMeReflection.field(6230634033863589894L, id)
                            .get(null), paramsKey, nodes);
                    // Runs later on the executor: it submits params to a field of this and then
                    // resolves an Element2 through a keyed method on this whose arguments have the
                    // same shape as resolveTarget's.
                    Object[] asyncArgs = CodeWithMeReflection.args((ThrowableComputable) () -> {
                        long lambdaKey = 70421557860594L;
                        long submitKey = lambdaKey ^ 0x3e392a6dd33aL;
                        long resolveKey = lambdaKey ^ 0x5419a9e2807eL;
                        // Splits the 64-bit key into an int (bits 32 to 63), a short (bits 16 to
                        // 31) and a char (bits 0 to 15); for example 0x123456789ABC gives 0x1234,
                        // 0x5678 and 0x9ABC, and fetchPage and resolveTarget reassemble keys from
                        // parts like these.
                        int keyHigh = (int) (resolveKey >>> 32);
                        int keyMid = (int) (resolveKey << 32 >>> 48);
                        int keyLow = (int) (resolveKey << 48 >>> 48);
                        Object target = CodeWithMeReflection.field(-2730790332699991397L, lambdaKey).get(this);
                        Object[] submitArgs = CodeWithMeReflection.args(params, submitKey);
                        Method submitMethod = CodeWithMeReflection.method(-2774564948687555627L, lambdaKey);
                        try {
                            submitMethod.invoke(target, submitArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] resolveArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-2730790332699991397L,
                                lambdaKey).get(this), keyHigh, (short) keyMid, (char) keyLow);
                        Method resolveMethod = CodeWithMeReflection.method(-2730431027289077283L, lambdaKey);
                        try {
                            return (Element2) resolveMethod.invoke(this, resolveArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }, asyncKey);
                    // The scheduling method is invoked on this with the computable and asyncKey,
                    // matching runAsync's parameter shape, and its CompletableFuture is returned
                    // as this method's result.
                    Method asyncMethod = CodeWithMeReflection.method(6133227265147053634L, id);
                    try {
                        return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // Reached when the keyed call on nodes fails: the wrapped cause is thrown, and an
                // IllegalStateException cause is passed through unwrap, which returns it
                // unchanged.
                try {
                    throw invocationFailure.getTargetException();
                } catch (IllegalStateException e) {
                    stateFailure = e;
                }
                throw unwrap(stateFailure);
            }
            // The inactive path and the missing-handler path both end here, returning a future
            // failed with a new UnavailableException.
            Object[] args = CodeWithMeReflection.args(new UnavailableException());
            Method method = CodeWithMeReflection.method(6162947233019647739L, id);
            try {
                return (CompletableFuture) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Schedules a job that starts a session object from a handler, applies it back to the same
     * handler, resolves an Element2 and runs a finishing call on this, in that order. The
     * CompletableFuture completes with the resolved element.
     */
    public CompletableFuture ensureSession(long key) {
        try {
            // The only key derived from the argument here; the lambda derives its own keys from a
            // fixed constant, so they do not depend on the caller's key.
            long asyncKey = key ^ 0x616c6abb191dL;
            boolean active = NotificationHelper.getActive();
            RemoteBrowser owner;
            checked:
            {
                handlerFound:
                {
                    IllegalStateException failure;
                    try {
                        // owner is always this; the labeled blocks only decide whether the handler
                        // check and its logging run first.
                        owner = this;
                        if (!active) {
                            break checked;
                        }
                        // A non-null ConfigurableProvider-typed field lets scheduling go ahead; a
                        // null one is logged and answered with a future failed with
                        // UnavailableException.
                        if ((ConfigurableProvider) CodeWithMeReflection.field(8086378855513280385L, key).get(owner) != null) {
                            break handlerFound;
                        }
                    } catch (IllegalStateException e) {
                        try {
                            throw unwrap(e);
                        } catch (IllegalStateException rethrown) {
                            failure = rethrown;
                            throw unwrap(failure);
                        }
                    }
                    try {
                        ((Logger) CodeWithMeReflection.field(8086572083741220942L, key).get(null))
                                .error(new IllegalStateException(decode(-837537300 - -18262, -837537300 - -6000, (int) key)));
                        Object[] args = CodeWithMeReflection.args(new UnavailableException());
                        Method method = CodeWithMeReflection.method(8116438437526172639L, key);
                        try {
                            return (CompletableFuture) method.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalStateException e) {
                        failure = e;
                    }
                    throw unwrap(failure);
                }
                // Reached after a successful handler check; the inactive path reaches the same
                // scheduling code with owner already set, skipping the check.
                owner = this;
            }
            Object[] args = CodeWithMeReflection.args((ThrowableComputable) () -> {
                long lambdaKey = 110021396071293L;
                // Four keys derived from one fixed constant drive, in order: the start call, the
                // apply call, the resolve step (split into three parts) and the finish call.
                long startKey = lambdaKey ^ 0x6a43c6e18eddL;
                long applyKey = lambdaKey ^ 0x363056bfd77aL;
                long resolveKey = lambdaKey ^ 0x7005b8295bf1L;
                int keyHigh = (int) (resolveKey >>> 32);
                int keyMid = (int) (resolveKey << 32 >>> 48);
                int keyLow = (int) (resolveKey << 48 >>> 48);
                long finishKey = lambdaKey ^ 0x1c745db43fc7L;
                // target and source are two reads of the same keyed field; the start result taken
                // from source is handed to target, so the handler is both producer and consumer.
                Object target = CodeWithMeReflection.field(113965055975243309L, lambdaKey).get(this);
                Object source = CodeWithMeReflection.field(113965055975243309L, lambdaKey).get(this);
                Object[] startArgs = CodeWithMeReflection.args(startKey);
                Method startMethod = CodeWithMeReflection.method(212835153846905683L, lambdaKey);
                Object started;
                try {
                    // The start call must finish before apply, because apply receives its return
                    // value.
                    started = startMethod.invoke(source, startArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] applyArgs = CodeWithMeReflection.args(started, applyKey);
                Method applyMethod = CodeWithMeReflection.method(147455588111281479L, lambdaKey);
                try {
                    applyMethod.invoke(target, applyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // Resolution re-reads the same field and passes the split resolve key, with the
                // same argument shape as resolveTarget.
                Object[] resolveArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(113965055975243309L,
                        lambdaKey).get(this), keyHigh, (short) keyMid, (char) keyLow);
                Method resolveMethod = CodeWithMeReflection.method(113904381261320786L, lambdaKey);
                Element2 resolved;
                try {
                    resolved = (Element2) resolveMethod.invoke(this, resolveArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Element2 element = resolved;
                // The finishing call runs after resolution but before the element is returned, so
                // a failure in it fails the future even though an element was already resolved.
                Object[] finishArgs = CodeWithMeReflection.args(finishKey,
                        CodeWithMeReflection.field(113965055975243309L, lambdaKey).get(this));
                Method finishMethod = CodeWithMeReflection.method(114765633937238654L, lambdaKey);
                try {
                    finishMethod.invoke(this, finishArgs);
                    return element;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }, asyncKey);
            // The scheduling method is resolved from the caller's key and invoked on this, with
            // the same argument shape as runAsync.
            Method method = CodeWithMeReflection.method(8086731728218653542L, key);
            RemoteBrowser caller = owner;
            try {
                return (CompletableFuture) method.invoke(caller, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Turns the given provider into a sequence of Element2 values, keeps the LicenseApi ones whose
     * probed state equals Boolean.TRUE, and opens a browser URL for each one kept. The steps are
     * chained: a static call produces the sequence, and keyed map, filter and for-each methods
     * follow on each intermediate object.
     */
    private void browseResults(long key, ConfigurableProvider provider) {
        try {
            Object[] args = CodeWithMeReflection.args(provider);
            Method method = CodeWithMeReflection.method(4407467242141395490L, key);
            Object stream;
            try {
                // The static keyed method receives the provider alone; its result is the object
                // that the keyed map method is then invoked on.
                stream = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Each handler in the sequence is mapped by a no-argument keyed getter to an Element2;
            // the lambda uses a fixed key and does not depend on this method's key.
            Object[] mapArgs = CodeWithMeReflection.args((Function<ConfigurableProvider, Element2>) handler -> {
                try {
                    long lambdaKey = 5046607657112L;
                    Object[] noArgs = CodeWithMeReflection.emptyArgs();
                    Method getter = CodeWithMeReflection.method(-5108307490348637252L, lambdaKey);
                    try {
                        return (Element2) getter.invoke(handler, noArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            });
            Method mapMethod = CodeWithMeReflection.method(4407379444667874127L, key);
            Object mapped;
            try {
                mapped = mapMethod.invoke(stream, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Keeps an element only when it is a LicenseApi and its state, probed with a new
            // FlagProbe, equals Boolean.TRUE; a null or non-Boolean flag makes Boolean.TRUE.equals
            // return false, so the element is dropped.
            Object[] filterArgs = CodeWithMeReflection.args((Predicate<Element2>) element -> {
                try {
                    long lambdaKey = 30297108592573L;
                    long stateKey = lambdaKey ^ 0x5891aebfed9fL;
                    long probeKey = lambdaKey ^ 0x690aee9e09c7L;
                    boolean inactive = NotificationHelper.isNotActive();
                    boolean equals;
                    rejected:
                    {
                        Element2 candidate;
                        isLicenseApi:
                        {
                            IllegalStateException failure;
                            try {
                                candidate = element;
                                if (inactive) {
                                    break isLicenseApi;
                                }
                                // When active, a non-LicenseApi element goes straight to the
                                // rejected exit and yields false without any reflective call.
                                if (!(candidate instanceof LicenseApi)) {
                                    break rejected;
                                }
                            } catch (IllegalStateException e) {
                                try {
                                    throw unwrap(e);
                                } catch (IllegalStateException rethrown) {
                                    failure = rethrown;
                                    throw unwrap(failure);
                                }
                            }
                            try {
                                candidate = element;
                                break isLicenseApi;
                            } catch (IllegalStateException e) {
                                failure = e;
                            }
                            throw unwrap(failure);
                        }
                        LicenseApi api = (LicenseApi) candidate;
                        try {
                            Boolean expected = Boolean.TRUE;
                            Object[] stateArgs = CodeWithMeReflection.args(stateKey);
                            Method stateMethod = CodeWithMeReflection.method(3953258212291899980L, lambdaKey);
                            Object state;
                            try {
                                // The state comes from a keyed call on the LicenseApi with
                                // stateKey; the probe is then run on that state with a fresh
                                // FlagProbe and probeKey.
                                state = stateMethod.invoke(api, stateArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] probeArgs = CodeWithMeReflection.args(new FlagProbe(), probeKey);
                            Method probeMethod = CodeWithMeReflection.method(3953939599843220166L, lambdaKey);
                            Object flag;
                            try {
                                flag = probeMethod.invoke(state, probeArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // Comparing Boolean.TRUE with flag, rather than unboxing flag, avoids
                            // a NullPointerException when the probe returns null.
                            equals = expected.equals(flag);
                            if (inactive) {
                                return equals;
                            }
                            // When active, a match returns true at once; a mismatch leaves the
                            // blocks and reaches the false result below.
                            if (equals) {
                                return true;
                            }
                        } catch (IllegalStateException e) {
                            throw unwrap(e);
                        }
                    }
                    equals = false;
                    return equals;
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            });
            Method filterMethod = CodeWithMeReflection.method(4407488775150672264L, key);
            Object filtered;
            try {
                filtered = filterMethod.invoke(mapped, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // For each kept element, builds a URL from the provider's port and a session host and
            // opens it; note that it reads the enclosing provider, not the element passed in.
            Object[] browseArgs = CodeWithMeReflection.args((Consumer<Element2>) element -> {
                try {
                    long lambdaKey = 69163019637637L;
                    // Seven keys come from one fixed constant, one for each step of building the
                    // URL: port holder, port value, host, service, builder, URL factory and format
                    // (the last split into three parts).
                    long portKey = lambdaKey ^ 0x6d2c0d253786L;
                    long valueKey = lambdaKey ^ 0x43a97a92e0c7L;
                    long hostKey = lambdaKey ^ 0x1e19d9b7eba3L;
                    long serviceKey = lambdaKey ^ 0x800b71bfde0L;
                    long builderKey = lambdaKey ^ 0x6fc9ecbb2db5L;
                    long urlKey = lambdaKey ^ 0x264042fe518dL;
                    long formatKey = lambdaKey ^ 0x63792eb040e1L;
                    int keyHigh = (int) (formatKey >>> 32);
                    int keyMid = (int) (formatKey << 32 >>> 48);
                    int keyLow = (int) (formatKey << 48 >>> 48);
                    boolean active = NotificationHelper.getActive();
                    Object[] portArgs = CodeWithMeReflection.args(portKey);
                    Method portMethod = CodeWithMeReflection.method(-7926281294747343201L, lambdaKey);
                    Object portHolder;
                    try {
                        portHolder = portMethod.invoke(provider, portArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] valueArgs = CodeWithMeReflection.args(valueKey);
                    Method valueMethod = CodeWithMeReflection.method(-7926232761732808246L, lambdaKey);
                    int portNumber;
                    try {
                        // The port arrives as an Integer from a keyed call on the port holder;
                        // unboxing a null here would throw NullPointerException.
                        portNumber = (Integer) valueMethod.invoke(portHolder, valueArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Renders the port in decimal, for example 8080 becomes "8080", because the
                    // format call takes it as a string.
                    String port = Integer.toString(portNumber);
                    boolean checkUrl = active;
                    // The host string comes from a keyed call on a field of this, not from the
                    // element or the provider.
                    Object session = CodeWithMeReflection.field(-7966974728158168322L, lambdaKey).get(this);
                    Object[] hostArgs = CodeWithMeReflection.args(hostKey);
                    Method hostMethod = CodeWithMeReflection.method(-7925773463024797842L, lambdaKey);
                    String hostValue;
                    try {
                        hostValue = (String) hostMethod.invoke(session, hostArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    String host = hostValue;
                    Object[] serviceArgs = CodeWithMeReflection.args(serviceKey);
                    Method serviceMethod = CodeWithMeReflection.method(-7858898555470143528L, lambdaKey);
                    Object service;
                    try {
                        // A static keyed call yields a service, the service yields a builder, and
                        // the builder yields the URL factory; each step needs the result of the
                        // one before it.
                        service = serviceMethod.invoke(null, serviceArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] builderArgs = CodeWithMeReflection.args(builderKey);
                    Method builderMethod = CodeWithMeReflection.method(-7858783525289050711L, lambdaKey);
                    Object builder;
                    try {
                        builder = builderMethod.invoke(service, builderArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] urlArgs = CodeWithMeReflection.args(urlKey);
                    Method urlMethod = CodeWithMeReflection.method(-7859250031850574878L, lambdaKey);
                    Object urlFactory;
                    try {
                        urlFactory = urlMethod.invoke(builder, urlArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The format call receives the host, the split format key, the port string and
                    // a trailing null, and its String result is the URL to open.
                    Object[] formatArgs = CodeWithMeReflection.args(host, keyHigh, (short) keyMid, port, (char) keyLow, null);
                    Method formatMethod = CodeWithMeReflection.method(-7926182917717684751L, lambdaKey);
                    String url;
                    try {
                        url = (String) formatMethod.invoke(urlFactory, formatArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    String urlString;
                    try {
                        urlString = url;
                        // When active, a null URL ends this element's work without opening
                        // anything; other elements in the sequence are still processed.
                        if (checkUrl) {
                            if (urlString == null) {
                                return;
                            }
                            urlString = url;
                        }
                    } catch (IllegalStateException e) {
                        throw unwrap(e);
                    }
                    // BrowserUtil.browse hands the URL to the platform browser; its failures leave
                    // the lambda through rethrow.
                    BrowserUtil.browse(urlString);
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            });
            // Nothing happens before this call: map and filter are only set up above, and the
            // keyed for-each invoked on the filtered object runs the browse lambda.
            Method forEachMethod = CodeWithMeReflection.method(4407595633664794721L, key);
            try {
                forEachMethod.invoke(filtered, browseArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Checks for the RemoteConfigStore-typed handler, builds a ConnectionParams from its service
     * reference and the given nodes, and schedules a job that submits those params and resolves an
     * Element2. The argument order differs from submitRequest (id first), and there is no
     * acceptance or state check.
     */
    public CompletableFuture startBatch(long id, List nodes) {
        try {
            long refKey = id ^ 0x219f9a63270aL;
            long paramsKey = id ^ 0x497636205163L;
            long asyncKey = id ^ 0x22957a447591L;
            // When inactive, control jumps straight to the unavailable block, so no handler check
            // runs and the result is a future failed with UnavailableException.
            boolean active = NotificationHelper.getActive();
            unavailable:
            {
                handlerFound:
                {
                    IllegalStateException failure;
                    try {
                        if (!active) {
                            break unavailable;
                        }
                        // A present handler skips the logging branch; a missing one is logged and
                        // then also ends in the unavailable block.
                        if ((RemoteConfigStore) CodeWithMeReflection.field(2068660109072098356L, id).get(this) != null) {
                            break handlerFound;
                        }
                    } catch (IllegalStateException e) {
                        try {
                            throw unwrap(e);
                        } catch (IllegalStateException rethrown) {
                            failure = rethrown;
                            throw unwrap(failure);
                        }
                    }
                    try {
                        ((Logger) CodeWithMeReflection.field(2068565711911062722L, id).get(null))
                                .error(new IllegalStateException(decode(-555081450 - -(char) -2888,
                                -554950380 + -(char) -1212, (int) id)));
                        break unavailable;
                    } catch (IllegalStateException e) {
                        failure = e;
                    }
                    throw unwrap(failure);
                }
                // Reads the handler field and asks it, with refKey, for the ServiceRef that goes
                // into the params.
                Object provider = CodeWithMeReflection.field(2068840065349111670L, id).get(this);
                Object[] args = CodeWithMeReflection.args(refKey);
                Method method = CodeWithMeReflection.method(2234694559715679479L, id);
                ServiceRef ref;
                try {
                    ref = (ServiceRef) method.invoke(provider, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The params are built in the calling thread before scheduling, so a failure in
                // the ServiceRef or factory lookup is thrown to the caller instead of failing the
                // future.
                ConnectionParams params = new ConnectionParams(ref,
                        (ComponentFactory) CodeWithMeReflection.field(2296452022430064522L, id).get(null),
                        paramsKey, nodes);
                // The scheduled job submits the prebuilt params through a keyed method on a field
                // of this, then resolves the result with the split key, with the same argument
                // shape as resolveTarget.
                Object[] asyncArgs = CodeWithMeReflection.args((ThrowableComputable) () -> {
                    long lambdaKey = 29473721167929L;
                    long submitKey = lambdaKey ^ 0x64fb03333bf1L;
                    long resolveKey = lambdaKey ^ 0xedb80bc68b5L;
                    int keyHigh = (int) (resolveKey >>> 32);
                    int keyMid = (int) (resolveKey << 32 >>> 48);
                    int keyLow = (int) (resolveKey << 48 >>> 48);
                    Object target = CodeWithMeReflection.field(3661728223035017808L, lambdaKey).get(this);
                    Object[] submitArgs = CodeWithMeReflection.args(params, submitKey);
                    Method submitMethod = CodeWithMeReflection.method(3581937454420368158L, lambdaKey);
                    try {
                        submitMethod.invoke(target, submitArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] resolveArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(3661728223035017808L,
                            lambdaKey).get(this), keyHigh, (short) keyMid, (char) keyLow);
                    Method resolveMethod = CodeWithMeReflection.method(3661661450551959830L, lambdaKey);
                    try {
                        return (Element2) resolveMethod.invoke(this, resolveArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }, asyncKey);
                // Invoked on this with the computable and asyncKey, matching runAsync, and its
                // future is returned directly.
                Method asyncMethod = CodeWithMeReflection.method(2068722676350185450L, id);
                try {
                    return (CompletableFuture) asyncMethod.invoke(this, asyncArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // Reached when inactive or when the handler is missing: returns a future failed with
            // UnavailableException.
            Object[] args = CodeWithMeReflection.args(new UnavailableException());
            Method method = CodeWithMeReflection.method(2030879583144615763L, id);
            try {
                return (CompletableFuture) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Stores the given LicensedAsset through a handler on the executor and returns a future for
     * the LicensedAsset that is then resolved. A null content is reported before any other step,
     * using index 3.
     */
    public CompletableFuture handleResult(@NotNull long area, @NotNull LicensedAsset content) {
        try {
            long asyncKey = area ^ 0x6de86bd52ef1L;
            boolean active = NotificationHelper.getActive();
            try {
                // A null content calls a static keyed method with 3, the same kind of parameter
                // index that reportInvalidArgument takes; that argument is checked before any
                // handler check.
                if (content == null) {
                    Object[] args = CodeWithMeReflection.args(3);
                    Method method = CodeWithMeReflection.method(5176433506163020664L, area);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalStateException e) {
                throw unwrap(e);
            }
            Object result;
            InvocationTargetException invocationFailure;
            done:
            {
                schedule:
                {
                    handlerFound:
                    {
                        IllegalStateException failure;
                        try {
                            result = this;
                            // A non-positive area skips both the check and the scheduling; result
                            // then still refers to this when it is cast to CompletableFuture at
                            // the end.
                            if (area <= 0L) {
                                break done;
                            }
                            // When inactive, scheduling happens without checking the handler.
                            if (!active) {
                                break schedule;
                            }
                            // A present RemoteConfigStore-typed handler lets scheduling go ahead;
                            // a missing one is logged with a decoded message and answered with a
                            // future failed with UnavailableException.
                            if ((RemoteConfigStore) CodeWithMeReflection.field(5176065429907586900L, area).get(result) != null) {
                                break handlerFound;
                            }
                        } catch (IllegalStateException e) {
                            try {
                                throw unwrap(e);
                            } catch (IllegalStateException rethrown) {
                                failure = rethrown;
                                throw unwrap(failure);
                            }
                        }
                        try {
                            ((Logger) CodeWithMeReflection.field(5176125755151767458L, area).get(null))
                                    .error(new IllegalStateException(decode(-814075770 - -7720, -814075770 - -20010, (int) area)));
                            Object[] args = CodeWithMeReflection.args(new UnavailableException());
                            Method method = CodeWithMeReflection.method(5138445845514732595L, area);
                            try {
                                return (CompletableFuture) method.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (IllegalStateException e) {
                            failure = e;
                        }
                        throw unwrap(failure);
                    }
                    result = this;
                }
                // On the executor: hands content with storeKey to a keyed method on a field, then
                // resolves an Element2-like result with the split key and casts it to
                // LicensedAsset.
                Object[] args = CodeWithMeReflection.args((ThrowableComputable) () -> {
                    long lambdaKey = 118307742545912L;
                    long storeKey = lambdaKey ^ 0x71c04d293190L;
                    long resolveKey = lambdaKey ^ 0x7f8c48e5af74L;
                    int keyHigh = (int) (resolveKey >>> 32);
                    int keyMid = (int) (resolveKey << 32 >>> 48);
                    int keyLow = (int) (resolveKey << 48 >>> 48);
                    Object target = CodeWithMeReflection.field(-788020822112498287L, lambdaKey).get(this);
                    // The store call comes before resolution, so the resolved value reflects the
                    // content just stored.
                    Object[] storeArgs = CodeWithMeReflection.args(storeKey, content);
                    Method storeMethod = CodeWithMeReflection.method(-674005950900691755L, lambdaKey);
                    try {
                        storeMethod.invoke(target, storeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] resolveArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-788020822112498287L,
                            lambdaKey).get(this), keyHigh, (short) keyMid, (char) keyLow);
                    Method resolveMethod = CodeWithMeReflection.method(-787667145222920489L, lambdaKey);
                    Object resolved;
                    try {
                        resolved = resolveMethod.invoke(this, resolveArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    return (LicensedAsset) resolved;
                }, asyncKey);
                // The scheduling method is invoked on result, which is this on every path that
                // reaches here, and its return value replaces result.
                Method method = CodeWithMeReflection.method(5176284334515336330L, area);
                Object target = result;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    invocationFailure = e;
                    throw invocationFailure.getTargetException();
                }
            }
            try {
                if (false) {
                    throw (InvocationTargetException) null;
                }
                // On the scheduled path result now holds the future from the scheduling call.
                return (CompletableFuture) result;
            } catch (InvocationTargetException e) {
                invocationFailure = e;
            }
            throw invocationFailure.getTargetException();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Opens the trimmed content in a browser-like field and waits, up to a fixed 5000 ms, for a
     * load step unless the current element is already a LicenseApi with a TRUE flag, then resolves
     * an Element2. The three leading parts rebuild the 64-bit key that every reflective lookup
     * here uses.
     */
    public CompletableFuture fetchPage(@NotNull int keyHigh, short keyMid, @NotNull String content, char keyLow) {
        try {
            // Reassembles the key from its parts: keyHigh fills bits 32 to 63, keyMid bits 16 to
            // 31 and keyLow bits 0 to 15; the shifts discard sign extension, so keyHigh 0x1234,
            // keyMid 0x5678 and keyLow 0x9ABC give 0x123456789ABC.
            long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
            long asyncKey = key ^ 0x24247fcb7433L;
            boolean active = NotificationHelper.getActive();
            try {
                // A null content triggers the static keyed call with index 4 before anything else
                // runs.
                if (content == null) {
                    Object[] args = CodeWithMeReflection.args(4);
                    Method method = CodeWithMeReflection.method(2095347095934896570L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalStateException e) {
                throw unwrap(e);
            }
            Object result;
            InvocationTargetException invocationFailure;
            done:
            {
                schedule:
                {
                    handlerFound:
                    {
                        IllegalStateException failure;
                        try {
                            result = this;
                            // A positive keyMid skips both the check and the scheduling, so the
                            // sign of the middle key part changes the control flow.
                            if (keyMid > 0) {
                                break done;
                            }
                            if (!active) {
                                break schedule;
                            }
                            // Needs the ConfigurableProvider-typed field; without it the call is
                            // logged and returns a future failed with UnavailableException.
                            if ((ConfigurableProvider) CodeWithMeReflection.field(2096095712242115247L, key).get(result) != null) {
                                break handlerFound;
                            }
                        } catch (IllegalStateException e) {
                            try {
                                throw unwrap(e);
                            } catch (IllegalStateException rethrown) {
                                failure = rethrown;
                                throw unwrap(failure);
                            }
                        }
                        try {
                            ((Logger) CodeWithMeReflection.field(2096147721228127584L, key).get(null))
                                    .error(new IllegalStateException(decode(-614194020 - 4144, -614194020 - 42, (int) key)));
                            Object[] args = CodeWithMeReflection.args(new UnavailableException());
                            Method method = CodeWithMeReflection.method(2129398371849510641L, key);
                            try {
                                return (CompletableFuture) method.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (IllegalStateException e) {
                            failure = e;
                        }
                        throw unwrap(failure);
                    }
                    result = this;
                }
                Object[] args = CodeWithMeReflection.args((ThrowableComputable) () -> {
                    long lambdaKey = 33429979885799L;
                    // Five keys come from one fixed constant: open, state, probe, wait and
                    // resolve, with the resolve key split into three parts.
                    long openKey = lambdaKey ^ 0x4c478a97a4e0L;
                    long stateKey = lambdaKey ^ 0x5d7830c9aac5L;
                    long probeKey = lambdaKey ^ 0x6ce370e84e9dL;
                    long waitKey = lambdaKey ^ 0x6f3f22bc1b2bL;
                    long resolveKey = lambdaKey ^ 0xa726401286bL;
                    int resolveHigh = (int) (resolveKey >>> 32);
                    int resolveMid = (int) (resolveKey << 32 >>> 48);
                    int resolveLow = (int) (resolveKey << 48 >>> 48);
                    boolean inactive = NotificationHelper.isNotActive();
                    Object browser = CodeWithMeReflection.field(8218674503104744887L, lambdaKey).get(this);
                    // The content is trimmed before it is opened, so leading or trailing
                    // whitespace from the caller never reaches the open call.
                    Object[] openArgs = CodeWithMeReflection.args(content.trim(), openKey);
                    Method openMethod = CodeWithMeReflection.method(8183502750025031389L, lambdaKey);
                    boolean skipChecks;
                    BrowserException pending;
                    try {
                        openMethod.invoke(browser, openArgs);
                        skipChecks = inactive;
                        pending = null;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    loaded:
                    {
                        try {
                            // After opening, the current element is read from the same field;
                            // whether it is already in the TRUE state decides whether waiting is
                            // needed.
                            Object current = CodeWithMeReflection.field(8218674503104744887L, lambdaKey).get(this);
                            Object[] noArgs = CodeWithMeReflection.emptyArgs();
                            Method currentMethod = CodeWithMeReflection.method(8170866281585552323L, lambdaKey);
                            Element2 element;
                            try {
                                element = (Element2) currentMethod.invoke(current, noArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object outcome;
                            finished:
                            {
                                Throwable failure;
                                failed:
                                {
                                    waitForLoad:
                                    {
                                        try {
                                            outcome = element;
                                            if (skipChecks) {
                                                break finished;
                                            }
                                            // An element that is not a LicenseApi goes straight to
                                            // the wait step.
                                            if (!(outcome instanceof LicenseApi)) {
                                                break waitForLoad;
                                            }
                                        } catch (Throwable e) {
                                            throw unwrap(e);
                                        }
                                        LicenseApi api = (LicenseApi) element;
                                        try {
                                            outcome = Boolean.TRUE;
                                            if (skipChecks) {
                                                break finished;
                                            }
                                            try {
                                                Object[] stateArgs = CodeWithMeReflection.args(stateKey);
                                                Method stateMethod = CodeWithMeReflection.method(8180452889013761302L,
                                                        lambdaKey);
                                                Object state;
                                                try {
                                                    state = stateMethod.invoke(api, stateArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                Object[] probeArgs = CodeWithMeReflection.args(new FlagProbe(),
                                                        probeKey);
                                                Method probeMethod = CodeWithMeReflection.method(8180000337285291420L,
                                                        lambdaKey);
                                                Object flag;
                                                try {
                                                    flag = probeMethod.invoke(state, probeArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                // A LicenseApi whose probed flag equals TRUE jumps
                                                // to loaded, leaving pending null, so no waiting
                                                // happens and resolution follows at once.
                                                if (((Boolean) outcome).equals(flag)) {
                                                    break loaded;
                                                }
                                            } catch (Throwable e) {
                                                failure = e;
                                                break failed;
                                            }
                                        } catch (Throwable e) {
                                            try {
                                                throw unwrap(e);
                                            } catch (Throwable rethrown) {
                                                failure = rethrown;
                                                break failed;
                                            }
                                        }
                                    }
                                    try {
                                        // The wait job calls a keyed load method on a field and
                                        // returns null on success, or returns the BrowserException
                                        // it caught instead of throwing it, so the exception
                                        // reaches the code below as a value.
                                        Object[] waitArgs = CodeWithMeReflection.args((ThrowableComputable) () -> {
                                            long innerKey = 137467586260500L;
                                            long loadKey = innerKey ^ 0x32f7cc66d8e4L;
                                            try {
                                                Object loader = CodeWithMeReflection.field(-5981348152863059132L,
                                                        innerKey).get(this);
                                                Object[] loadArgs = CodeWithMeReflection.args(loadKey);
                                                Method loadMethod = CodeWithMeReflection.method(-5980897428618663317L,
                                                        innerKey);
                                                try {
                                                    loadMethod.invoke(loader, loadArgs);
                                                    return null;
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                            } catch (BrowserException loadFailure) {
                                                // Only BrowserException is turned into a return
                                                // value; any other exception from loading fails the
                                                // inner future.
                                                return loadFailure;
                                            }
                                        }, waitKey);
                                        Method waitMethod = CodeWithMeReflection.method(8219027513248940368L, lambdaKey);
                                        Object future;
                                        try {
                                            future = waitMethod.invoke(this, waitArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        // The wait on the inner future is bounded by 5000 ms; its
                                        // result becomes outcome, which is a BrowserException or
                                        // null.
                                        Object[] timeoutArgs = CodeWithMeReflection.args(5000L, TimeUnit.MILLISECONDS);
                                        Method timeoutMethod = CodeWithMeReflection.method(8218610714501569611L, lambdaKey);
                                        try {
                                            outcome = timeoutMethod.invoke(future, timeoutArgs);
                                            break finished;
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                    } catch (Throwable e) {
                                        failure = e;
                                    }
                                }
                                throw unwrap(failure);
                            }
                            // The load result is kept in pending; a failure thrown anywhere in the
                            // loaded block, including a timed-out or failed wait, is caught by the
                            // empty handler below and leaves pending unchanged.
                            pending = (BrowserException) outcome;
                        } catch (Throwable e) {
                        }
                    }
                    BrowserException loadError;
                    rethrowError:
                    {
                        try {
                            loadError = pending;
                            if (skipChecks) {
                                break rethrowError;
                            }
                            // A BrowserException recorded by the load step is thrown from the job,
                            // so the outer future fails with it.
                            if (loadError != null) {
                                loadError = pending;
                                break rethrowError;
                            }
                        } catch (Throwable e) {
                            throw unwrap(e);
                        }
                        // With no recorded load error, the page's current element is resolved with
                        // the split resolve key and becomes the job's result.
                        Object[] resolveArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(8218674503104744887L,
                                lambdaKey).get(this), resolveHigh, (short) resolveMid, (char) resolveLow);
                        Method resolveMethod = CodeWithMeReflection.method(8218736278445318600L, lambdaKey);
                        try {
                            return (Element2) resolveMethod.invoke(this, resolveArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    throw loadError;
                }, asyncKey);
                // Schedules the job through a keyed method invoked on this, with the job and
                // asyncKey as arguments.
                Method method = CodeWithMeReflection.method(2096305647756439112L, key);
                Object target = result;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    invocationFailure = e;
                    throw invocationFailure.getTargetException();
                }
            }
            try {
                if (false) {
                    throw (InvocationTargetException) null;
                }
                return (CompletableFuture) result;
            } catch (InvocationTargetException e) {
                invocationFailure = e;
            }
            throw invocationFailure.getTargetException();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Schedules a job that saves the store's current asset, submits connection params built from a
     * service reference, collects the resulting list and then puts the saved asset back. The
     * future completes with that list.
     */
    public CompletableFuture collectItems(int keyHigh, short keyMid, char keyLow) {
        try {
            long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
            long asyncKey = key ^ 0x66e17b60d3c4L;
            // Here the inverted flag is read, so inactivity, not activity, skips the handler
            // check.
            boolean inactive = NotificationHelper.isNotActive();
            RemoteBrowser owner;
            checked:
            {
                handlerFound:
                {
                    IllegalStateException failure;
                    try {
                        owner = this;
                        if (inactive) {
                            break checked;
                        }
                        // Requires the RemoteConfigStore-typed field; without it the call is
                        // logged and answered with a future failed with UnavailableException.
                        if ((RemoteConfigStore) CodeWithMeReflection.field(-4980946979742301599L, key).get(owner) != null) {
                            break handlerFound;
                        }
                    } catch (IllegalStateException e) {
                        try {
                            throw unwrap(e);
                        } catch (IllegalStateException rethrown) {
                            failure = rethrown;
                            throw unwrap(failure);
                        }
                    }
                    try {
                        ((Logger) CodeWithMeReflection.field(-4980908645267559785L, key).get(null))
                                .error(new IllegalStateException(decode(-540008400 - 27797, -540008400 + -(char) -25429,
                                (int) key)));
                        Object[] args = CodeWithMeReflection.args(new UnavailableException());
                        Method method = CodeWithMeReflection.method(-5009579156614596346L, key);
                        try {
                            return (CompletableFuture) method.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalStateException e) {
                        failure = e;
                    }
                    throw unwrap(failure);
                }
                owner = this;
            }
            Object[] args = CodeWithMeReflection.args((ThrowableComputable) () -> {
                long lambdaKey = 18232410612246L;
                // The current-asset lookup takes its key as three parts, while the other steps
                // take whole keys derived from the same constant.
                long currentKey = lambdaKey ^ 0x5934189d2b63L;
                int currentHigh = (int) (currentKey >>> 32);
                int currentMid = (int) (currentKey << 32 >>> 48);
                int currentLow = (int) (currentKey << 48 >>> 48);
                long refKey = lambdaKey ^ 0x62c754d39b41L;
                long paramsKey = lambdaKey ^ 0x68fd8f54802cL;
                long submitKey = lambdaKey ^ 0x6ea071c6a9deL;
                long collectKey = lambdaKey ^ 0x4626d3564472L;
                long restoreKey = lambdaKey ^ 0xaccf785647eL;
                Object store = CodeWithMeReflection.field(-6846007787022722945L, lambdaKey).get(this);
                Object[] currentArgs = CodeWithMeReflection.args(currentHigh, (short) currentMid, (char) currentLow);
                Method currentMethod = CodeWithMeReflection.method(-6659525436835320431L, lambdaKey);
                LicensedAsset asset;
                try {
                    asset = (LicensedAsset) currentMethod.invoke(store, currentArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The asset that was current is kept so it can be handed back to the store once
                // collection ends.
                LicensedAsset previous = asset;
                Object submitTarget = CodeWithMeReflection.field(-6846007787022722945L, lambdaKey).get(this);
                Object provider = CodeWithMeReflection.field(-6845827345622076611L, lambdaKey).get(this);
                Object[] refArgs = CodeWithMeReflection.args(refKey);
                Method refMethod = CodeWithMeReflection.method(-6680956437282594628L, lambdaKey);
                ServiceRef ref;
                try {
                    ref = (ServiceRef) refMethod.invoke(provider, refArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // This ConnectionParams is built from paramsKey and the ServiceRef alone, unlike
                // submitRequest and startBatch, which also pass a factory and nodes.
                Object[] submitArgs = CodeWithMeReflection.args(new ConnectionParams(paramsKey, ref), submitKey);
                Method submitMethod = CodeWithMeReflection.method(-6657846953485727439L, lambdaKey);
                try {
                    // Submission must come before collection, because the collect call reads what
                    // the store holds after the submit.
                    submitMethod.invoke(submitTarget, submitArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object collectTarget = CodeWithMeReflection.field(-6846007787022722945L, lambdaKey).get(this);
                Object[] collectArgs = CodeWithMeReflection.args(collectKey);
                Method collectMethod = CodeWithMeReflection.method(-6683203783228100576L, lambdaKey);
                List list;
                try {
                    list = (List) collectMethod.invoke(collectTarget, collectArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                List collected = list;
                Object restoreTarget = CodeWithMeReflection.field(-6846007787022722945L, lambdaKey).get(this);
                // The saved asset is put back after the list is read; if submit or collect throws,
                // this step is not reached.
                Object[] restoreArgs = CodeWithMeReflection.args(restoreKey, previous);
                Method restoreMethod = CodeWithMeReflection.method(-6680236671113574085L, lambdaKey);
                try {
                    restoreMethod.invoke(restoreTarget, restoreArgs);
                    return collected;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }, asyncKey);
            Method method = CodeWithMeReflection.method(-4980752333634713153L, key);
            RemoteBrowser caller = owner;
            try {
                return (CompletableFuture) method.invoke(caller, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Resets a client, opens a PageRequest for content whose response callback may run code, and
     * resolves a BuildRecord, all on the executor. On a RequestException it may run a cleanup step
     * and then rethrows; any other failure always runs cleanup before it is rethrown.
     */
    public CompletableFuture openWithCallback(@NotNull String content, @Nullable Runnable code, long major) {
        try {
            long asyncKey = major ^ 0x5b3308d99f07L;
            boolean inactive = NotificationHelper.isNotActive();
            try {
                // A null content triggers the static keyed call with index 5 before any other
                // work.
                if (content == null) {
                    Object[] args = CodeWithMeReflection.args(5);
                    Method method = CodeWithMeReflection.method(-711476371657170290L, major);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalStateException e) {
                throw unwrap(e);
            }
            Object result;
            InvocationTargetException invocationFailure;
            done:
            {
                schedule:
                {
                    handlerFound:
                    {
                        IllegalStateException failure;
                        try {
                            result = this;
                            // A non-positive major skips the check and the scheduling.
                            if (major <= 0L) {
                                break done;
                            }
                            if (inactive) {
                                break schedule;
                            }
                            // Requires the TicketClient-typed field; a missing handler is logged
                            // and answered with a future failed with UnavailableException.
                            if ((TicketClient) CodeWithMeReflection.field(-711505476469919004L, major).get(result) != null) {
                                break handlerFound;
                            }
                        } catch (IllegalStateException e) {
                            try {
                                throw unwrap(e);
                            } catch (IllegalStateException rethrown) {
                                failure = rethrown;
                                throw unwrap(failure);
                            }
                        }
                        try {
                            ((Logger) CodeWithMeReflection.field(-710587803483838892L, major).get(null))
                                    .error(new IllegalStateException(decode(-1401531510 - -(char) -21554,
                                    -1401531510 - -31676, (int) major)));
                            Object[] args = CodeWithMeReflection.args(new UnavailableException());
                            Method method = CodeWithMeReflection.method(-668402331423836731L, major);
                            try {
                                return (CompletableFuture) method.invoke(null, args);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (IllegalStateException e) {
                            failure = e;
                        }
                        throw unwrap(failure);
                    }
                    result = this;
                }
                Object[] args = CodeWithMeReflection.args((ThrowableComputable) () -> {
                    long lambdaKey = 128295182611448L;
                    // Keys from one fixed constant: reset, request, open (three parts), resolve
                    // (three parts), retry check, message and cleanup.
                    long resetKey = lambdaKey ^ 0x6e1dd2d059baL;
                    long requestKey = lambdaKey ^ 0x91ce772b7bcL;
                    long openKey = lambdaKey ^ 0x3df6f9328289L;
                    int openHigh = (int) (openKey >>> 32);
                    int openMid = (int) (openKey << 32 >>> 48);
                    int openLow = (int) (openKey << 48 >>> 48);
                    long resolveKey = lambdaKey ^ 0x60baeedb6b74L;
                    int resolveHigh = (int) (resolveKey >>> 32);
                    int resolveMid = (int) (resolveKey << 32 >>> 48);
                    int resolveLow = (int) (resolveKey << 48 >>> 48);
                    long retryKey = lambdaKey ^ 0xa6d758011b8L;
                    long messageKey = lambdaKey ^ 0x13c1d0b659b1L;
                    long cleanupKey = lambdaKey ^ 0x18bced7e98d7L;
                    boolean lambdaInactive = NotificationHelper.isNotActive();
                    try {
                        Object client = CodeWithMeReflection.field(3536283714235151831L, lambdaKey).get(this);
                        Object[] resetArgs = CodeWithMeReflection.args(resetKey);
                        Method resetMethod = CodeWithMeReflection.method(3635851001800342159L, lambdaKey);
                        try {
                            // The client is reset before opening, so the open call starts from the
                            // state the reset leaves.
                            resetMethod.invoke(client, resetArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object opener = CodeWithMeReflection.field(3536283714235151831L, lambdaKey).get(this);
                        Object[] openArgs = CodeWithMeReflection.args(openHigh, (short) openMid, (char) openLow,
                                new PageRequest(content, (Consumer<PageResponse>) response -> {
                            try {
                                long callbackKey = 134721410496622L;
                                boolean active = NotificationHelper.getActive();
                                Runnable callback;
                                run:
                                {
                                    IllegalStateException failure;
                                    try {
                                        // A null response ends the callback without running code.
                                        if (response == null) {
                                            return;
                                        }
                                        callback = code;
                                        if (!active) {
                                            break run;
                                        }
                                    } catch (IllegalStateException e) {
                                        try {
                                            throw unwrap(e);
                                        } catch (IllegalStateException rethrown) {
                                            failure = rethrown;
                                            throw unwrap(failure);
                                        }
                                    }
                                    try {
                                        // When active, a null code ends the callback quietly, so
                                        // the caller may pass no callback.
                                        if (callback == null) {
                                            return;
                                        }
                                        callback = code;
                                        break run;
                                    } catch (IllegalStateException e) {
                                        failure = e;
                                    }
                                    throw unwrap(failure);
                                }
                                // The caller's Runnable runs only after a non-null response; any
                                // exception it throws leaves the consumer through rethrow.
                                callback.run();
                            } catch (Throwable undeclared) {
                                throw rethrow(undeclared);
                            }
                        }, requestKey));
                        Method openMethod = CodeWithMeReflection.method(3636035154233881389L, lambdaKey);
                        try {
                            openMethod.invoke(opener, openArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] resolveArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(3536283714235151831L,
                                lambdaKey).get(this), resolveHigh, (short) resolveMid, (char) resolveLow);
                        Method resolveMethod = CodeWithMeReflection.method(3535813689615786711L, lambdaKey);
                        Object resolved;
                        try {
                            resolved = resolveMethod.invoke(this, resolveArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The resolved value is cast to BuildRecord, which is the job's result
                        // when opening succeeds.
                        return (BuildRecord) resolved;
                    } catch (RequestException requestError) {
                        RequestException toThrow;
                        propagate:
                        {
                            cleanup:
                            {
                                RequestException failure;
                                cleanupNeeded:
                                {
                                    checkMessage:
                                    {
                                        RequestException checkFailure;
                                        try {
                                            toThrow = requestError;
                                            // When inactive, the retry and message checks are
                                            // skipped and the original exception is rethrown
                                            // without cleanup.
                                            if (lambdaInactive) {
                                                break checkMessage;
                                            }
                                            Object[] retryArgs = CodeWithMeReflection.args(retryKey);
                                            Method retryMethod = CodeWithMeReflection.method(3640701500620789666L,
                                                    lambdaKey);
                                            RequestException target = toThrow;
                                            boolean retryable;
                                            try {
                                                retryable = (Boolean) retryMethod.invoke(target, retryArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            // A retryable exception jumps straight to the cleanup
                                            // call, and the exception is then rethrown.
                                            if (retryable) {
                                                break cleanupNeeded;
                                            }
                                        } catch (RequestException e) {
                                            try {
                                                throw unwrap(e);
                                            } catch (RequestException rethrown) {
                                                checkFailure = rethrown;
                                                throw unwrap(checkFailure);
                                            }
                                        }
                                        try {
                                            if (false) {
                                                throw (RequestException) null;
                                            }
                                            toThrow = requestError;
                                            break checkMessage;
                                        } catch (RequestException e) {
                                            checkFailure = e;
                                        }
                                        throw unwrap(checkFailure);
                                    }
                                    try {
                                        if (lambdaInactive) {
                                            break propagate;
                                        }
                                        Object[] messageArgs = CodeWithMeReflection.args(messageKey);
                                        Method messageMethod = CodeWithMeReflection.method(3640636505592322256L, lambdaKey);
                                        RequestException target = toThrow;
                                        String message;
                                        try {
                                            message = (String) messageMethod.invoke(target, messageArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        // A non-retryable exception with a non-null message skips
                                        // cleanup; one with a null message falls through to
                                        // cleanup. In every case the original RequestException is
                                        // what gets thrown.
                                        if (message != null) {
                                            break cleanup;
                                        }
                                    } catch (RequestException e) {
                                        try {
                                            throw unwrap(e);
                                        } catch (RequestException rethrown) {
                                            failure = rethrown;
                                            throw unwrap(failure);
                                        }
                                    }
                                }
                                try {
                                    // The cleanup call uses the same client field that was reset
                                    // and opened above.
                                    Object client = CodeWithMeReflection.field(3536283714235151831L, lambdaKey).get(this);
                                    Object[] cleanupArgs = CodeWithMeReflection.args(cleanupKey);
                                    Method cleanupMethod = CodeWithMeReflection.method(3640872034372022471L, lambdaKey);
                                    try {
                                        cleanupMethod.invoke(client, cleanupArgs);
                                        break cleanup;
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (RequestException e) {
                                    failure = e;
                                }
                                throw unwrap(failure);
                            }
                            toThrow = requestError;
                        }
                        // The exception thrown here does not pass through the catch of Throwable
                        // below, since a catch clause never handles exceptions thrown by another
                        // catch clause of the same try.
                        throw toThrow;
                    } catch (Throwable e) {
                        // Any failure other than RequestException runs cleanup without conditions
                        // and is then rethrown unchanged.
                        Object client = CodeWithMeReflection.field(3536283714235151831L, lambdaKey).get(this);
                        Object[] cleanupArgs = CodeWithMeReflection.args(cleanupKey);
                        Method cleanupMethod = CodeWithMeReflection.method(3640872034372022471L, lambdaKey);
                        try {
                            cleanupMethod.invoke(client, cleanupArgs);
                        } catch (InvocationTargetException inner) {
                            throw inner.getTargetException();
                        }
                        throw e;
                    }
                }, asyncKey);
                // Schedules through a keyed method invoked on this; result becomes the returned
                // future.
                Method method = CodeWithMeReflection.method(-710462674500582020L, major);
                Object target = result;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    invocationFailure = e;
                    throw invocationFailure.getTargetException();
                }
            }
            try {
                if (false) {
                    throw (InvocationTargetException) null;
                }
                return (CompletableFuture) result;
            } catch (InvocationTargetException e) {
                invocationFailure = e;
            }
            throw invocationFailure.getTargetException();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Requires the EntryMarker-typed handler and then schedules a job whose only step is resolving
     * an Element2 from a field with a fixed split key.
     */
    public CompletableFuture fetchResult(long drive) {
        try {
            long asyncKey = drive ^ 0x76db90e012ebL;
            boolean active = NotificationHelper.getActive();
            RemoteBrowser owner;
            checked:
            {
                handlerFound:
                {
                    IllegalStateException failure;
                    try {
                        owner = this;
                        if (!active) {
                            break checked;
                        }
                        // A missing EntryMarker is logged with a decoded message and answered with
                        // a future failed with UnavailableException.
                        if ((EntryMarker) CodeWithMeReflection.field(8920669323845244377L, drive).get(owner) != null) {
                            break handlerFound;
                        }
                    } catch (IllegalStateException e) {
                        try {
                            throw unwrap(e);
                        } catch (IllegalStateException rethrown) {
                            failure = rethrown;
                            throw unwrap(failure);
                        }
                    }
                    try {
                        ((Logger) CodeWithMeReflection.field(8921439275403668408L, drive).get(null))
                                .error(new IllegalStateException(decode(877644720 - 22779, 877644720 - (char) -20549,
                                (int) drive)));
                        Object[] args = CodeWithMeReflection.args(new UnavailableException());
                        Method method = CodeWithMeReflection.method(8887139690680547369L, drive);
                        try {
                            return (CompletableFuture) method.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalStateException e) {
                        failure = e;
                    }
                    throw unwrap(failure);
                }
                owner = this;
            }
            // The job does no submission; it only resolves, passing the three key parts inline,
            // with the same argument shape as resolveTarget.
            Object[] args = CodeWithMeReflection.args((ThrowableComputable) () -> {
                long lambdaKey = 1276882104752L;
                long resolveKey = lambdaKey ^ 0x153cae08e93cL;
                Object[] resolveArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-5522657970593145522L,
                        lambdaKey).get(this), (int) (resolveKey >>> 32), (short) (int) (resolveKey << 32 >>> 48),
                        (char) (int) (resolveKey << 48 >>> 48));
                Method resolveMethod = CodeWithMeReflection.method(-5523156593034616673L, lambdaKey);
                try {
                    return (Element2) resolveMethod.invoke(this, resolveArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }, asyncKey);
            Method method = CodeWithMeReflection.method(8921560624811575440L, drive);
            RemoteBrowser caller = owner;
            try {
                return (CompletableFuture) method.invoke(caller, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Registers req with a registry field under a key, looks up the PendingResult for that
     * registration and returns its value as an Element2, or null when no result is pending.
     * Scheduled jobs in this class call a keyed method of the same shape with a field of this as
     * req.
     */
    @Nullable
    private Element2 resolveTarget(Item req, int respPort, short respStatus, char respProq) throws Exception {
        try {
            // Rebuilds the 64-bit key from its three parts in the same way as fetchPage, then
            // derives the register, lookup and value keys from it.
            long key = (long) respPort << 32 | (long) respStatus << 48 >>> 32 | (long) respProq << 48 >>> 48;
            long registerKey = key ^ 0x7dcdee365a1bL;
            long lookupKey = key ^ 0x38184e534e3fL;
            int lookupHigh = (int) (lookupKey >>> 32);
            int lookupMid = (int) (lookupKey << 32 >>> 48);
            int lookupLow = (int) (lookupKey << 48 >>> 48);
            long valueKey = key ^ 0xed160c2b64aL;
            boolean inactive = NotificationHelper.isNotActive();
            Object registry = CodeWithMeReflection.field(6513977631834251868L, key).get(this);
            // Registration passes another field of this, registerKey and req; it must come first
            // because the lookup below reads the registry it has just updated.
            Object[] registerArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(6514092101074678263L, key)
                    .get(this), registerKey, req);
            Method registerMethod = CodeWithMeReflection.method(6414111858895921148L, key);
            try {
                registerMethod.invoke(registry, registerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object lookupTarget = CodeWithMeReflection.field(6513977631834251868L, key).get(this);
            // The lookup passes the split lookup key and the same second field, so it matches the
            // registration made above.
            Object[] lookupArgs = CodeWithMeReflection.args(lookupHigh, (short) lookupMid, (char) lookupLow,
                    CodeWithMeReflection.field(6514092101074678263L, key).get(this));
            Method lookupMethod = CodeWithMeReflection.method(6416506942959962414L, key);
            PendingResult pending;
            boolean skipCheck;
            try {
                pending = (PendingResult) lookupMethod.invoke(lookupTarget, lookupArgs);
                skipCheck = inactive;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object result;
            InvocationTargetException invocationFailure;
            done:
            {
                fetch:
                {
                    present:
                    {
                        Exception failure;
                        try {
                            result = pending;
                            if (respProq < '\0') {
                                break done;
                            }
                            if (skipCheck) {
                                break fetch;
                            }
                            // When active, a null PendingResult returns null; callers such as the
                            // scheduled jobs then complete their futures with null.
                            if (result != null) {
                                break present;
                            }
                        } catch (Exception e) {
                            try {
                                throw unwrap(e);
                            } catch (Exception rethrown) {
                                failure = rethrown;
                                throw unwrap(failure);
                            }
                        }
                        try {
                            return null;
                        } catch (Exception e) {
                            failure = e;
                        }
                        throw unwrap(failure);
                    }
                    result = pending;
                }
                // A present result is read through a keyed value method with valueKey, and the
                // value is cast to Element2.
                Object[] valueArgs = CodeWithMeReflection.args(valueKey);
                Method valueMethod = CodeWithMeReflection.method(6416944582633398929L, key);
                Object target = result;
                try {
                    result = valueMethod.invoke(target, valueArgs);
                } catch (InvocationTargetException e) {
                    invocationFailure = e;
                    throw invocationFailure.getTargetException();
                }
            }
            try {
                if (false) {
                    throw (InvocationTargetException) null;
                }
                return (Element2) result;
            } catch (InvocationTargetException e) {
                invocationFailure = e;
            }
            throw invocationFailure.getTargetException();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Creates a CompletableFuture, submits a Runnable to an executor field that computes callback
     * and settles the future with the value or the failure, and returns the future at once, before
     * the callback has run. The long argument is used only to select the executor field and the
     * submit method.
     */
    private CompletableFuture runAsync(ThrowableComputable callback, long timeout) {
        try {
            CompletableFuture future = new CompletableFuture<>();
            // The executor comes from a keyed field of this.
            Object executorRef = CodeWithMeReflection.field(7576849325607047997L, timeout).get(this);
            Object[] args = CodeWithMeReflection.args((Runnable) () -> {
                try {
                    long lambdaKey = 96959044332054L;
                    long abortKey = lambdaKey ^ 0x5420f1483e49L;
                    try {
                        // callback.compute() runs on the executor thread; its value is passed to a
                        // keyed method on future.
                        Object[] completeArgs = CodeWithMeReflection.args(callback.compute());
                        Method completeMethod = CodeWithMeReflection.method(3137293073015089031L, lambdaKey);
                        try {
                            completeMethod.invoke(future, completeArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (AbortException abort) {
                        Object target = CodeWithMeReflection.field(2954067746753936189L, lambdaKey).get(this);
                        Object[] abortArgs = CodeWithMeReflection.args(abortKey);
                        Method abortMethod = CodeWithMeReflection.method(3143371679871516014L, lambdaKey);
                        try {
                            abortMethod.invoke(target, abortArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] failArgs = CodeWithMeReflection.args(abort);
                        Method failMethod = CodeWithMeReflection.method(2954193583799789702L, lambdaKey);
                        try {
                            failMethod.invoke(future, failArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable e) {
                        Object[] failArgs = CodeWithMeReflection.args(e);
                        Method failMethod = CodeWithMeReflection.method(2954193583799789702L, lambdaKey);
                        try {
                            failMethod.invoke(future, failArgs);
                        } catch (InvocationTargetException inner) {
                            throw inner.getTargetException();
                        }
                    }
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            });
            // Submission happens on the calling thread; if it throws, no future is returned and
            // the failure leaves through rethrow.
            Method method = CodeWithMeReflection.method(7676097540563677457L, timeout);
            try {
                method.invoke(executorRef, args);
                return future;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Builds the message for a null argument at the given parameter index and throws it.
    private static void reportInvalidArgument(int i) {
        try {
            // The fixed key feeds every decode call here, so the decoded slots depend only on the
            // literal arguments below.
            long key = 83262332401639L;
            boolean active = NotificationHelper.getActive();
            String format;
            Object[] formatArgs;
            namesReady:
            {
                IllegalStateException caseFiveError;
                caseFive:
                {
                    IllegalStateException caseFourError;
                    caseFourFailed:
                    {
                        caseFour:
                        {
                            IllegalStateException caseThreeError;
                            caseThreeFailed:
                            {
                                caseThree:
                                {
                                    IllegalStateException caseTwoError;
                                    caseTwoFailed:
                                    {
                                        caseTwo:
                                        {
                                            IllegalStateException caseOneError;
                                            caseOneFailed:
                                            {
                                                caseOne:
                                                {
                                                    IllegalStateException defaultError;
                                                    defaultFailed:
                                                    {
                                                        try {
                                                            // The format string and formatArgs are filled first;
                                                            // formatArgs has three slots, and String.format
                                                            // below fills the format's placeholders from them.
                                                            format = decode(96467520 - (char) -566, -96336450 + -(char) -15476,
                                                                    (int) key);
                                                            formatArgs = new Object[3];
                                                            if (!active) {
                                                                break namesReady;
                                                            }
                                                            // Picks formatArgs[0] by index: the default case (0
                                                            // and any other value) and cases 1 to 5 each lead to
                                                            // a different decoded entry; for example a null
                                                            // model in the constructor passes 1 and reaches the
                                                            // caseOne slot.
                                                            switch (i) {
                                                                case 1:
                                                                    break caseOne;
                                                                case 2:
                                                                    break caseTwo;
                                                                case 3:
                                                                    break caseThree;
                                                                case 4:
                                                                    break caseFour;
                                                                case 5:
                                                                    break caseFive;
                                                                default:
                                                                    break;
                                                            }
                                                        } catch (IllegalStateException e) {
                                                            try {
                                                                throw unwrap(e);
                                                            } catch (IllegalStateException rethrown) {
                                                                defaultError = rethrown;
                                                                break defaultFailed;
                                                            }
                                                        }
                                                        try {
                                                            try {
                                                                // The entry for the default case; when active,
                                                                // control then jumps to namesReady without touching
                                                                // the later case blocks.
                                                                formatArgs[0] = decode(96467520 - (char) -567,
                                                                        -96336450 + -(char) -6892, (int) key);
                                                                if (!active) {
                                                                    break caseOne;
                                                                }
                                                                break namesReady;
                                                            } catch (IllegalStateException e) {
                                                                defaultError = e;
                                                            }
                                                        } catch (IllegalStateException e) {
                                                            caseOneError = e;
                                                            break caseOneFailed;
                                                        }
                                                    }
                                                    try {
                                                        throw unwrap(defaultError);
                                                    } catch (IllegalStateException e) {
                                                        caseOneError = e;
                                                        break caseOneFailed;
                                                    }
                                                }
                                                try {
                                                    try {
                                                        // Reached by breaking out of caseOne; it sets the
                                                        // entry for index 1 and then leaves for namesReady.
                                                        formatArgs[0] = decode(96467520 - (char) -568, -96336450 + -(char) -14277,
                                                                (int) key);
                                                        if (!active) {
                                                            break caseTwo;
                                                        }
                                                        break namesReady;
                                                    } catch (IllegalStateException e) {
                                                        caseOneError = e;
                                                    }
                                                } catch (IllegalStateException e) {
                                                    caseTwoError = e;
                                                    break caseTwoFailed;
                                                }
                                            }
                                            try {
                                                throw unwrap(caseOneError);
                                            } catch (IllegalStateException e) {
                                                caseTwoError = e;
                                                break caseTwoFailed;
                                            }
                                        }
                                        try {
                                            try {
                                                // The entry for index 2, reached by breaking out of
                                                // caseTwo.
                                                formatArgs[0] = decode(96467520 - (char) -569, -96336450 + -(char) -3300, (int) key);
                                                if (!active) {
                                                    break caseThree;
                                                }
                                                break namesReady;
                                            } catch (IllegalStateException e) {
                                                caseTwoError = e;
                                            }
                                        } catch (IllegalStateException e) {
                                            caseThreeError = e;
                                            break caseThreeFailed;
                                        }
                                    }
                                    try {
                                        throw unwrap(caseTwoError);
                                    } catch (IllegalStateException e) {
                                        caseThreeError = e;
                                        break caseThreeFailed;
                                    }
                                }
                                try {
                                    try {
                                        // The entry for index 3, reached by breaking out of
                                        // caseThree; handleResult uses this index for a null
                                        // content.
                                        formatArgs[0] = decode(96467520 - (char) -570, -96336450 + -(char) -20706, (int) key);
                                        if (!active) {
                                            break caseFour;
                                        }
                                        break namesReady;
                                    } catch (IllegalStateException e) {
                                        caseThreeError = e;
                                    }
                                } catch (IllegalStateException e) {
                                    caseFourError = e;
                                    break caseFourFailed;
                                }
                            }
                            try {
                                throw unwrap(caseThreeError);
                            } catch (IllegalStateException e) {
                                caseFourError = e;
                                break caseFourFailed;
                            }
                        }
                        try {
                            try {
                                // The entry for index 4, reached by breaking out of caseFour;
                                // fetchPage uses this index.
                                formatArgs[0] = decode(96467520 - (char) -571, 96336450 + (char) -14054, (int) key);
                                if (!active) {
                                    break caseFive;
                                }
                                break namesReady;
                            } catch (IllegalStateException e) {
                                caseFourError = e;
                            }
                        } catch (IllegalStateException e) {
                            caseFiveError = e;
                            throw unwrap(caseFiveError);
                        }
                    }
                    try {
                        throw unwrap(caseFourError);
                    } catch (IllegalStateException e) {
                        caseFiveError = e;
                        throw unwrap(caseFiveError);
                    }
                }
                try {
                    // The entry for index 5, reached by breaking out of caseFive; openWithCallback
                    // uses this index.
                    formatArgs[0] = decode(96467520 - (char) -572, 96336450 + (char) -10758, (int) key);
                    break namesReady;
                } catch (IllegalStateException e) {
                    caseFiveError = e;
                }
                throw unwrap(caseFiveError);
            }
            detailsReady:
            {
                IllegalStateException detailFiveError;
                detailFive:
                {
                    IllegalStateException detailFourError;
                    detailFourFailed:
                    {
                        detailFour:
                        {
                            IllegalStateException detailThreeError;
                            detailThreeFailed:
                            {
                                detailThree:
                                {
                                    IllegalStateException detailDefaultError;
                                    detailDefaultFailed:
                                    {
                                        try {
                                            // formatArgs[1] is the same decoded entry for every
                                            // index.
                                            formatArgs[1] = decode(96467520 - (char) -573, 96336450 + (char) -16291, (int) key);
                                            if (!active) {
                                                break detailsReady;
                                            }
                                            // Picks formatArgs[2]: indices 3, 4 and 5 each have
                                            // their own entry and all others share the default
                                            // one, so indices 0, 1 and 2 differ only in
                                            // formatArgs[0].
                                            switch (i) {
                                                case 3:
                                                    break detailThree;
                                                case 4:
                                                    break detailFour;
                                                case 5:
                                                    break detailFive;
                                                default:
                                                    break;
                                            }
                                        } catch (IllegalStateException e) {
                                            try {
                                                throw unwrap(e);
                                            } catch (IllegalStateException rethrown) {
                                                detailDefaultError = rethrown;
                                                break detailDefaultFailed;
                                            }
                                        }
                                        try {
                                            try {
                                                // The default third argument, used for indices 0, 1
                                                // and 2 and any value outside 3 to 5.
                                                formatArgs[2] = decode(96467520 - (char) -574, -96336450 + -(char) -5064, (int) key);
                                                if (!active) {
                                                    break detailThree;
                                                }
                                                break detailsReady;
                                            } catch (IllegalStateException e) {
                                                detailDefaultError = e;
                                            }
                                        } catch (IllegalStateException e) {
                                            detailThreeError = e;
                                            break detailThreeFailed;
                                        }
                                    }
                                    try {
                                        throw unwrap(detailDefaultError);
                                    } catch (IllegalStateException e) {
                                        detailThreeError = e;
                                        break detailThreeFailed;
                                    }
                                }
                                try {
                                    try {
                                        // The third argument for index 3.
                                        formatArgs[2] = decode(96467520 - (char) -575, 96336450 + (char) -9310, (int) key);
                                        if (!active) {
                                            break detailFour;
                                        }
                                        break detailsReady;
                                    } catch (IllegalStateException e) {
                                        detailThreeError = e;
                                    }
                                } catch (IllegalStateException e) {
                                    detailFourError = e;
                                    break detailFourFailed;
                                }
                            }
                            try {
                                throw unwrap(detailThreeError);
                            } catch (IllegalStateException e) {
                                detailFourError = e;
                                break detailFourFailed;
                            }
                        }
                        try {
                            try {
                                // The third argument for index 4.
                                formatArgs[2] = decode(96467520 - (char) -544, -96336450 + -(char) -18159, (int) key);
                                if (!active) {
                                    break detailFive;
                                }
                                break detailsReady;
                            } catch (IllegalStateException e) {
                                detailFourError = e;
                            }
                        } catch (IllegalStateException e) {
                            detailFiveError = e;
                            throw unwrap(detailFiveError);
                        }
                    }
                    try {
                        throw unwrap(detailFourError);
                    } catch (IllegalStateException e) {
                        detailFiveError = e;
                        throw unwrap(detailFiveError);
                    }
                }
                try {
                    // The third argument for index 5.
                    formatArgs[2] = decode(96467520 - (char) -545, -96336450 + -(char) -6589, (int) key);
                    break detailsReady;
                } catch (IllegalStateException e) {
                    detailFiveError = e;
                }
                throw unwrap(detailFiveError);
            }
            // String.format fills the decoded pattern with the three chosen arguments; the method
            // never returns normally, because the exception is thrown just after.
            String message = String.format(format, formatArgs);
            throw new IllegalArgumentException(message);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns its argument unchanged, so throw unwrap(e) throws e itself with its stack trace and
     * type intact.
     */
    private static Throwable unwrap(Throwable throwable) {
        return throwable;
    }

    // Decodes the string in the slot picked by the arguments and caches it.
    private static String decode(int encoder, int seed, int offset) {
        int index = (encoder ^ offset ^ 0xb97) & 0xffff;
        if (cs[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The low byte of the entry's first char selects the base value from a fixed 256-entry
            // table, and that base offsets both running keys below.
            switch (chars[0] & 0xff) {
                case 0:
                    shift = 239;
                    break;
                case 1:
                    shift = 49;
                    break;
                case 2:
                    shift = 35;
                    break;
                case 3:
                    shift = 26;
                    break;
                case 4:
                    shift = 192;
                    break;
                case 5:
                    shift = 85;
                    break;
                case 6:
                    shift = 86;
                    break;
                case 7:
                    shift = 222;
                    break;
                case 8:
                    shift = 128;
                    break;
                case 9:
                    shift = 92;
                    break;
                case 10:
                    shift = 98;
                    break;
                case 11:
                    shift = 46;
                    break;
                case 12:
                    shift = 99;
                    break;
                case 13:
                    shift = 80;
                    break;
                case 14:
                    shift = 27;
                    break;
                case 15:
                    shift = 228;
                    break;
                case 16:
                    shift = 108;
                    break;
                case 17:
                    shift = 96;
                    break;
                case 18:
                    shift = 218;
                    break;
                case 19:
                    shift = 232;
                    break;
                case 20:
                    shift = 100;
                    break;
                case 21:
                    shift = 58;
                    break;
                case 22:
                    shift = 127;
                    break;
                case 23:
                    shift = 87;
                    break;
                case 24:
                    shift = 11;
                    break;
                case 25:
                    shift = 169;
                    break;
                case 26:
                    shift = 170;
                    break;
                case 27:
                    shift = 137;
                    break;
                case 28:
                    shift = 95;
                    break;
                case 29:
                    shift = 45;
                    break;
                case 30:
                    shift = 47;
                    break;
                case 31:
                    shift = 160;
                    break;
                case 32:
                    shift = 34;
                    break;
                case 33:
                    shift = 233;
                    break;
                case 34:
                    shift = 195;
                    break;
                case 35:
                    shift = 4;
                    break;
                case 36:
                    shift = 116;
                    break;
                case 37:
                    shift = 22;
                    break;
                case 38:
                    shift = 94;
                    break;
                case 39:
                    shift = 155;
                    break;
                case 40:
                    shift = 103;
                    break;
                case 41:
                    shift = 28;
                    break;
                case 42:
                    shift = 121;
                    break;
                case 43:
                    shift = 185;
                    break;
                case 44:
                    shift = 154;
                    break;
                case 45:
                    shift = 71;
                    break;
                case 46:
                    shift = 146;
                    break;
                case 47:
                    shift = 194;
                    break;
                case 48:
                    shift = 148;
                    break;
                case 49:
                    shift = 190;
                    break;
                case 50:
                    shift = 1;
                    break;
                case 51:
                    shift = 81;
                    break;
                case 52:
                    shift = 207;
                    break;
                case 53:
                    shift = 143;
                    break;
                case 54:
                    shift = 9;
                    break;
                case 55:
                    shift = 242;
                    break;
                case 56:
                    shift = 20;
                    break;
                case 57:
                    shift = 75;
                    break;
                case 58:
                    shift = 219;
                    break;
                case 59:
                    shift = 90;
                    break;
                case 60:
                    shift = 193;
                    break;
                case 61:
                    shift = 168;
                    break;
                case 62:
                    shift = 62;
                    break;
                case 63:
                    shift = 250;
                    break;
                case 64:
                    shift = 18;
                    break;
                case 65:
                    shift = 246;
                    break;
                case 66:
                    shift = 74;
                    break;
                case 67:
                    shift = 162;
                    break;
                case 68:
                    shift = 40;
                    break;
                case 69:
                    shift = 226;
                    break;
                case 70:
                    shift = 83;
                    break;
                case 71:
                    shift = 188;
                    break;
                case 72:
                    shift = 51;
                    break;
                case 73:
                    shift = 204;
                    break;
                case 74:
                    shift = 161;
                    break;
                case 75:
                    shift = 238;
                    break;
                case 76:
                    shift = 176;
                    break;
                case 77:
                    shift = 61;
                    break;
                case 78:
                    shift = 158;
                    break;
                case 79:
                    shift = 174;
                    break;
                case 80:
                    shift = 113;
                    break;
                case 81:
                    shift = 172;
                    break;
                case 82:
                    shift = 63;
                    break;
                case 83:
                    shift = 5;
                    break;
                case 84:
                    shift = 136;
                    break;
                case 85:
                    shift = 79;
                    break;
                case 86:
                    shift = 23;
                    break;
                case 87:
                    shift = 0;
                    break;
                case 88:
                    shift = 3;
                    break;
                case 89:
                    shift = 235;
                    break;
                case 90:
                    shift = 32;
                    break;
                case 91:
                    shift = 24;
                    break;
                case 92:
                    shift = 133;
                    break;
                case 93:
                    shift = 248;
                    break;
                case 94:
                    shift = 114;
                    break;
                case 95:
                    shift = 189;
                    break;
                case 96:
                    shift = 84;
                    break;
                case 97:
                    shift = 125;
                    break;
                case 98:
                    shift = 234;
                    break;
                case 99:
                    shift = 42;
                    break;
                case 100:
                    shift = 37;
                    break;
                case 101:
                    shift = 105;
                    break;
                case 102:
                    shift = 57;
                    break;
                case 103:
                    shift = 93;
                    break;
                case 104:
                    shift = 164;
                    break;
                case 105:
                    shift = 73;
                    break;
                case 106:
                    shift = 43;
                    break;
                case 107:
                    shift = 135;
                    break;
                case 108:
                    shift = 60;
                    break;
                case 109:
                    shift = 76;
                    break;
                case 110:
                    shift = 178;
                    break;
                case 111:
                    shift = 142;
                    break;
                case 112:
                    shift = 191;
                    break;
                case 113:
                    shift = 91;
                    break;
                case 114:
                    shift = 254;
                    break;
                case 115:
                    shift = 31;
                    break;
                case 116:
                    shift = 236;
                    break;
                case 117:
                    shift = 210;
                    break;
                case 118:
                    shift = 145;
                    break;
                case 119:
                    shift = 229;
                    break;
                case 120:
                    shift = 55;
                    break;
                case 121:
                    shift = 138;
                    break;
                case 122:
                    shift = 208;
                    break;
                case 123:
                    shift = 252;
                    break;
                case 124:
                    shift = 251;
                    break;
                case 125:
                    shift = 243;
                    break;
                case 126:
                    shift = 52;
                    break;
                case 127:
                    shift = 151;
                    break;
                case 128:
                    shift = 33;
                    break;
                case 129:
                    shift = 119;
                    break;
                case 130:
                    shift = 120;
                    break;
                case 131:
                    shift = 240;
                    break;
                case 132:
                    shift = 220;
                    break;
                case 133:
                    shift = 196;
                    break;
                case 134:
                    shift = 177;
                    break;
                case 135:
                    shift = 89;
                    break;
                case 136:
                    shift = 17;
                    break;
                case 137:
                    shift = 12;
                    break;
                case 138:
                    shift = 2;
                    break;
                case 139:
                    shift = 29;
                    break;
                case 140:
                    shift = 159;
                    break;
                case 141:
                    shift = 77;
                    break;
                case 142:
                    shift = 247;
                    break;
                case 143:
                    shift = 180;
                    break;
                case 144:
                    shift = 6;
                    break;
                case 145:
                    shift = 115;
                    break;
                case 146:
                    shift = 16;
                    break;
                case 147:
                    shift = 82;
                    break;
                case 148:
                    shift = 212;
                    break;
                case 149:
                    shift = 140;
                    break;
                case 150:
                    shift = 237;
                    break;
                case 151:
                    shift = 72;
                    break;
                case 152:
                    shift = 187;
                    break;
                case 153:
                    shift = 249;
                    break;
                case 154:
                    shift = 38;
                    break;
                case 155:
                    shift = 184;
                    break;
                case 156:
                    shift = 183;
                    break;
                case 157:
                    shift = 211;
                    break;
                case 158:
                    shift = 223;
                    break;
                case 159:
                    shift = 78;
                    break;
                case 160:
                    shift = 201;
                    break;
                case 161:
                    shift = 13;
                    break;
                case 162:
                    shift = 102;
                    break;
                case 163:
                    shift = 30;
                    break;
                case 164:
                    shift = 244;
                    break;
                case 165:
                    shift = 39;
                    break;
                case 166:
                    shift = 147;
                    break;
                case 167:
                    shift = 132;
                    break;
                case 168:
                    shift = 69;
                    break;
                case 169:
                    shift = 56;
                    break;
                case 170:
                    shift = 50;
                    break;
                case 171:
                    shift = 118;
                    break;
                case 172:
                    shift = 215;
                    break;
                case 173:
                    shift = 48;
                    break;
                case 174:
                    shift = 230;
                    break;
                case 175:
                    shift = 245;
                    break;
                case 176:
                    shift = 104;
                    break;
                case 177:
                    shift = 141;
                    break;
                case 178:
                    shift = 198;
                    break;
                case 179:
                    shift = 173;
                    break;
                case 180:
                    shift = 134;
                    break;
                case 181:
                    shift = 179;
                    break;
                case 182:
                    shift = 21;
                    break;
                case 183:
                    shift = 88;
                    break;
                case 184:
                    shift = 206;
                    break;
                case 185:
                    shift = 221;
                    break;
                case 186:
                    shift = 107;
                    break;
                case 187:
                    shift = 205;
                    break;
                case 188:
                    shift = 110;
                    break;
                case 189:
                    shift = 126;
                    break;
                case 190:
                    shift = 64;
                    break;
                case 191:
                    shift = 70;
                    break;
                case 192:
                    shift = 167;
                    break;
                case 193:
                    shift = 10;
                    break;
                case 194:
                    shift = 25;
                    break;
                case 195:
                    shift = 186;
                    break;
                case 196:
                    shift = 139;
                    break;
                case 197:
                    shift = 253;
                    break;
                case 198:
                    shift = 231;
                    break;
                case 199:
                    shift = 203;
                    break;
                case 200:
                    shift = 213;
                    break;
                case 201:
                    shift = 124;
                    break;
                case 202:
                    shift = 165;
                    break;
                case 203:
                    shift = 129;
                    break;
                case 204:
                    shift = 66;
                    break;
                case 205:
                    shift = 106;
                    break;
                case 206:
                    shift = 67;
                    break;
                case 207:
                    shift = 157;
                    break;
                case 208:
                    shift = 65;
                    break;
                case 209:
                    shift = 171;
                    break;
                case 210:
                    shift = 216;
                    break;
                case 211:
                    shift = 217;
                    break;
                case 212:
                    shift = 156;
                    break;
                case 213:
                    shift = 7;
                    break;
                case 214:
                    shift = 111;
                    break;
                case 215:
                    shift = 152;
                    break;
                case 216:
                    shift = 200;
                    break;
                case 217:
                    shift = 181;
                    break;
                case 218:
                    shift = 150;
                    break;
                case 219:
                    shift = 144;
                    break;
                case 220:
                    shift = 97;
                    break;
                case 221:
                    shift = 255;
                    break;
                case 222:
                    shift = 54;
                    break;
                case 223:
                    shift = 117;
                    break;
                case 224:
                    shift = 14;
                    break;
                case 225:
                    shift = 202;
                    break;
                case 226:
                    shift = 8;
                    break;
                case 227:
                    shift = 224;
                    break;
                case 228:
                    shift = 41;
                    break;
                case 229:
                    shift = 44;
                    break;
                case 230:
                    shift = 36;
                    break;
                case 231:
                    shift = 131;
                    break;
                case 232:
                    shift = 163;
                    break;
                case 233:
                    shift = 123;
                    break;
                case 234:
                    shift = 130;
                    break;
                case 235:
                    shift = 122;
                    break;
                case 236:
                    shift = 19;
                    break;
                case 237:
                    shift = 15;
                    break;
                case 238:
                    shift = 197;
                    break;
                case 239:
                    shift = 153;
                    break;
                case 240:
                    shift = 101;
                    break;
                case 241:
                    shift = 225;
                    break;
                case 242:
                    shift = 59;
                    break;
                case 243:
                    shift = 149;
                    break;
                case 244:
                    shift = 109;
                    break;
                case 245:
                    shift = 182;
                    break;
                case 246:
                    shift = 175;
                    break;
                case 247:
                    shift = 53;
                    break;
                case 248:
                    shift = 209;
                    break;
                case 249:
                    shift = 199;
                    break;
                case 250:
                    shift = 166;
                    break;
                case 251:
                    shift = 214;
                    break;
                case 252:
                    shift = 68;
                    break;
                case 253:
                    shift = 112;
                    break;
                case 254:
                    shift = 241;
                    break;
                default:
                    shift = 227;
                    break;
            }
            int base = shift;
            int combined;
            // The starting key for even positions is the low byte of (seed XOR offset) minus the
            // base, wrapped into 0 to 255; for example a byte of 16 with a base of 40 gives -24,
            // which becomes 232.
            int even = ((combined = seed ^ offset) & 0xff) - base;
            if (even < 0) {
                even += 256;
            }
            // The starting key for odd positions comes the same way from bits 8 to 15 of the same
            // combined value.
            int odd = ((combined & 0xffff) >>> 8) - base;
            if (odd < 0) {
                odd += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                // Even and odd positions keep separate running keys, so a change at one position
                // affects later chars of the same parity only.
                int parity = i % 2;
                int position = i;
                char c = chars[position];
                if (parity == 0) {
                    // After each XOR the key is rotated right by three within eight bits and mixed
                    // with the char just decoded; for example a key of 1 becomes 32 before that
                    // XOR.
                    chars[position] = (char) (c ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[position] = (char) (c ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            // The decoded String is interned and cached, so repeated lookups of one slot return
            // the same instance.
            cs[index] = new String(chars).intern();
        }
        return cs[index];
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
