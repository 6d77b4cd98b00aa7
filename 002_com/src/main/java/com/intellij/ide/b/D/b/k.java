/*
 * Configures each new instance through a fixed sequence of reflective calls on itself, each method
 * found by a numeric id and a key packed from nodeId, handlerId and resultId. Those calls receive
 * static values, per-kind keys derived by XOR, and callbacks: a combiner that prefers a non-null
 * new value and writes a boolean, two listeners, and three mapping functions, one of them this::G.
 * The constructor keeps the session in D and passes the node to one of the calls. The remaining
 * methods resolve values through a session, compare a node read from this with an owner, move a
 * value between two slots, and apply an action state after an optional check. Every reflective
 * call unwraps InvocationTargetException, and each method sends any Throwable out through rethrow
 * unchecked.
 */
package com.intellij.ide.b.D.b;

import com.intellij.ide.b.D.GJ;
import com.intellij.ide.b.D.GY;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract, so only subclasses are built, and all of them pass through the constructor below. The
 * constructor's reflective calls and the helper methods are invoked on the subclass instance
 * through this.
 */
public abstract class k extends i {

    /**
     * Holds the session given to the constructor, set before any reflective call runs.
     */
    protected final GY D;
    private boolean a_2;

    /**
     * The three id parameters are packed into one 64-bit key and are not stored themselves. The
     * node is handed to a single reflective call. The session is stored in D and also captured by
     * the name-mapping callback.
     */
    protected k(@NotNull com.intellij.ide.b.k node, int nodeId, short handlerId, @NotNull GY session, char resultId,
            @NotNull GJ param) {
        // The key is built inline here because the super call must come first; it is built again
        // below. Example: nodeId 1, handlerId 2, resultId 3 gives 0x1_0002_0003. The shifts keep
        // only the low 16 bits of handlerId, so handlerId -1 fills bits 16 to 31 with 0xFFFF
        // without sign-extending into nodeId's bits. resultId is an unsigned char and needs no
        // masking.
        super(((long) nodeId << 32 | (long) handlerId << 48 >>> 32 | (long) resultId << 48 >>> 48) ^ 0x73d70ca2911eL,
                param);
        // The three key parts form one lookup key for the reflective calls below.
        long key = (long) nodeId << 32 | (long) handlerId << 48 >>> 32 | (long) resultId << 48 >>> 48;
        // Each call kind gets its own key by XOR with a fixed constant. clearKey is used twice,
        // bindKey and mapKey three times each, listenKey twice and combineKey once.
        long clearKey = key ^ 0x7160869d1f86L;
        long bindKey = key ^ 0x37456136e754L;
        long combineKey = key ^ 0x33c3efc217b8L;
        long listenKey = key ^ 0x30a437223879L;
        long mapKey = key ^ 0x37cf2a05307cL;
        try {
            // Assigned before the first reflective call, so anything those calls run on this
            // during construction already sees the session.
            D = session;
            // Two calls share the same method id and clearKey and differ only in the static value
            // passed first. Each passes null as its last argument, and they run in this order.
            Object[] firstClearArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3546361763381265519L, key).get(null), clearKey, null);
            Method firstClearMethod = com.jetbrains.codeWithMe.model.g.d(3545237073324807593L, key);
            try {
                firstClearMethod.invoke(this, firstClearArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] secondClearArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3547231356408759721L, key).get(null), clearKey, null);
            // The method is looked up again with the same id and key as above instead of reusing
            // the earlier Method.
            Method secondClearMethod = com.jetbrains.codeWithMe.model.g.d(3545237073324807593L, key);
            try {
                secondClearMethod.invoke(this, secondClearArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // First of three calls through the same method id with bindKey. This one and the later
            // one pass null, and the third one passes the node.
            Object[] valueClearArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3534695539872704469L, key).get(null), bindKey, null);
            Method valueClearMethod = com.jetbrains.codeWithMe.model.g.d(3605433485827902152L, key);
            try {
                valueClearMethod.invoke(this, valueClearArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The combiner passed here receives a previous and a next value and chooses which one
            // is kept. It is registered after the three calls above and before any listener is
            // attached.
            Object[] combineArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3547097000014155180L, key).get(null),
                    com.jetbrains.codeWithMe.model.g.c(3547231356408759721L, key).get(null), combineKey,
                    com.jetbrains.codeWithMe.model.g.c(3546361763381265519L, key).get(null),
                    (BiFunction<r, r, r>) (previous, next) -> {
                        try {
                            long lambdaKey = 134615727504038L;
                            // When a.b() returns true, next is returned as is, even if null, and
                            // the boolean on this is left untouched.
                            boolean bypass = a.b();
                            if (bypass) {
                                return next;
                            }
                            // A non-null next wins and sets the boolean on this to true. A null
                            // next keeps previous and sets the boolean to false, so the flag shows
                            // whether the latest value came from next.
                            if (next != null) {
                                com.jetbrains.codeWithMe.model.g.c(8739515324560559096L, lambdaKey).setBoolean(this,
                                        true);
                                return next;
                            }
                            com.jetbrains.codeWithMe.model.g.c(8739515324560559096L, lambdaKey).setBoolean(this, false);
                            return previous;
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    });
            Method combineMethod = com.jetbrains.codeWithMe.model.g.d(3539972712997499160L, key);
            try {
                combineMethod.invoke(this, combineArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Registers a Consumer on a static value. It does nothing for non-null values and
            // reacts only when the value is null.
            Object[] listenArgs = com.jetbrains.codeWithMe.model.g.a(listenKey,
                    com.jetbrains.codeWithMe.model.g.c(3547097000014155180L, key).get(null), (Consumer<r>) value -> {
                        try {
                            long lambdaKey = 119853773373324L;
                            long callKey = lambdaKey ^ 0x57b8c3c135cL;
                            if (value != null) {
                                return;
                            }
                            a state;
                            // A boolean read from this instance selects which of two static values
                            // is passed on. Both are read as static values and cast to a before
                            // the call.
                            if (com.jetbrains.codeWithMe.model.g.c(4351296982708096722L, lambdaKey).getBoolean(this)) {
                                state = (a) com.jetbrains.codeWithMe.model.g.c(4462294415615936693L, lambdaKey)
                                        .get(null);
                            } else {
                                state = (a) com.jetbrains.codeWithMe.model.g.c(4458625224895498611L, lambdaKey)
                                        .get(null);
                            }
                            // callKey is derived from the lambda's own constant, not from the
                            // constructor's key, so this call does not depend on the ids given to
                            // the constructor.
                            Object[] stateArgs = com.jetbrains.codeWithMe.model.g.a(state, callKey, null);
                            Method stateMethod = com.jetbrains.codeWithMe.model.g.d(4461169811794368883L, lambdaKey);
                            try {
                                stateMethod.invoke(this, stateArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    });
            Method listenMethod = com.jetbrains.codeWithMe.model.g.d(3616363396826555877L, key);
            try {
                listenMethod.invoke(this, listenArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The first of three mapping registrations through the same method id with mapKey.
            // Each passes two static values and a Function; this one maps a node to a g through
            // this::G.
            Object[] mapArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3534524410300919298L, key).get(null),
                    com.jetbrains.codeWithMe.model.g.c(3544958418042604250L, key).get(null), mapKey,
                    (Function<com.intellij.ide.b.k, g>) this::G);
            Method mapMethod = com.jetbrains.codeWithMe.model.g.d(3540406685852153337L, key);
            try {
                mapMethod.invoke(this, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Second call with bindKey, again with a null last argument. It follows the first
            // mapping and precedes the listener that uses the same static value as that mapping.
            Object[] otherClearArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3545021889524167190L, key).get(null), bindKey, null);
            Method otherClearMethod = com.jetbrains.codeWithMe.model.g.d(3605433485827902152L, key);
            try {
                otherClearMethod.invoke(this, otherClearArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Listener on the first mapping's target static value. Its callback may end by
            // invoking a method on this with a static value and null.
            Object[] delegateListenArgs = com.jetbrains.codeWithMe.model.g.a(listenKey,
                    com.jetbrains.codeWithMe.model.g.c(3534524410300919298L, key).get(null), (Consumer<g>) delegate -> {
                        try {
                            long lambdaKey = 140069601389926L;
                            long checkKey = lambdaKey ^ 0x5abd02a5cdd2L;
                            long valueKey = lambdaKey ^ 0x7828c0fdc58aL;
                            long resetKey = lambdaKey ^ 0x513bb4d47964L;
                            // When a.G() returns false, current stays the delegate itself, so only
                            // a null delegate prevents the final call.
                            boolean enabled = a.G();
                            Object current = delegate;
                            if (enabled) {
                                Object[] checkArgs = com.jetbrains.codeWithMe.model.g.a(checkKey);
                                Method checkMethod = com.jetbrains.codeWithMe.model.g.d(-5820124849022726039L,
                                        lambdaKey);
                                boolean done;
                                try {
                                    // With a.G() true, a true result from this boolean method on
                                    // the delegate ends the callback early. Otherwise current
                                    // becomes the value another method returns for the same
                                    // delegate, and a null there also skips the final call.
                                    done = (Boolean) checkMethod.invoke(current, checkArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (done) {
                                    return;
                                }
                                Object[] valueArgs = com.jetbrains.codeWithMe.model.g.a(valueKey);
                                Method valueMethod = com.jetbrains.codeWithMe.model.g.d(-5819428462463738022L,
                                        lambdaKey);
                                try {
                                    current = valueMethod.invoke(delegate, valueArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                            // Runs only for a non-null current, passing a static value, resetKey
                            // and null to a method on this.
                            if (current != null) {
                                Object[] resetArgs = com.jetbrains.codeWithMe.model.g.a(
                                        com.jetbrains.codeWithMe.model.g.c(-5836079220787188698L, lambdaKey).get(null),
                                        resetKey, null);
                                Method resetMethod = com.jetbrains.codeWithMe.model.g.d(-6036665345896311560L,
                                        lambdaKey);
                                try {
                                    resetMethod.invoke(this, resetArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    });
            Method delegateListenMethod = com.jetbrains.codeWithMe.model.g.d(3616363396826555877L, key);
            try {
                delegateListenMethod.invoke(this, delegateListenArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Maps each item to a Runnable. A null item maps to null instead of a Runnable.
            Object[] runnableMapArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3528994974094047304L, key).get(null),
                    com.jetbrains.codeWithMe.model.g.c(3545021889524167190L, key).get(null), mapKey,
                    (Function<com.intellij.G.I.D, Runnable>) item -> {
                        long lambdaKey = 2653913451517L;
                        // The Runnable looks up and invokes its method on this only when run, not
                        // when the mapping is made. Its arguments are built from runKey alone.
                        return item != null ? (() -> {
                            try {
                                long runKey = 81118583779940L;
                                Object[] runArgs = com.jetbrains.codeWithMe.model.g.a(runKey ^ 0x403c00405772L);
                                Method runMethod = com.jetbrains.codeWithMe.model.g.d(-1041610032445613102L, runKey);
                                try {
                                    runMethod.invoke(this, runArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        }) : null;
                    });
            Method runnableMapMethod = com.jetbrains.codeWithMe.model.g.d(3540406685852153337L, key);
            try {
                runnableMapMethod.invoke(this, runnableMapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The only place the node argument is used: it goes in as the value of the third
            // bindKey call. This call follows both mappings and the listener above that use the
            // same static value.
            Object[] nodeBindArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3544958418042604250L, key).get(null), bindKey, node);
            Method nodeBindMethod = com.jetbrains.codeWithMe.model.g.d(3605433485827902152L, key);
            try {
                nodeBindMethod.invoke(this, nodeBindArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The last mapping turns an owner node into a String. It calls a static method with a
            // key derived from the lambda constant, the owner, and the session captured from the
            // constructor parameter.
            Object[] nameMapArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(3543379567970709374L, key).get(null),
                    com.jetbrains.codeWithMe.model.g.c(3544958418042604250L, key).get(null), mapKey,
                    (Function<com.intellij.ide.b.k, String>) owner -> {
                        try {
                            long lambdaKey = 63576235830294L;
                            // The session here is the constructor parameter captured by the
                            // lambda, not read back from D.
                            Object[] nameArgs = com.jetbrains.codeWithMe.model.g.a(lambdaKey ^ 0x31a2648ded10L, owner,
                                    session);
                            Method nameMethod = com.jetbrains.codeWithMe.model.g.d(-1154932973916032577L, lambdaKey);
                            try {
                                return (String) nameMethod.invoke(null, nameArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }
                    });
            Method nameMapMethod = com.jetbrains.codeWithMe.model.g.d(3540406685852153337L, key);
            try {
                nameMapMethod.invoke(this, nameMapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves a value for the node with a fixed key. It reads a session from a field of this,
     * passes the three unpacked key parts, the node and that session to a static method, then
     * wraps the result with a second static call into a g.
     */
    protected final g<com.intellij.G.I.D> G(@NotNull com.intellij.ide.b.k node) {
        try {
            long key = 4665939121129L;
            long innerKey = key ^ 0xae789762907L;
            // Unpacking reverses the constructor's packing: bits 32 to 63 give keyHigh, bits 16 to
            // 31 give keyMiddle and bits 0 to 15 give keyLow. For example 0x1_0002_0003 gives 1, 2
            // and 3. Casting keyMiddle 0xFFFF to short yields -1 again.
            int keyHigh = (int) (innerKey >>> 32);
            int keyMiddle = (int) (innerKey << 32 >>> 48);
            int keyLow = (int) (innerKey << 48 >>> 48);
            GY session = (GY) com.jetbrains.codeWithMe.model.g.c(-3335750922910092038L, key).get(this);
            Object[] resolveArgs = com.jetbrains.codeWithMe.model.g.a(keyHigh, (short) keyMiddle, (char) keyLow, node,
                    session);
            Method resolveMethod = com.jetbrains.codeWithMe.model.g.d(-3354450025177034610L, key);
            Object found;
            try {
                found = resolveMethod.invoke(null, resolveArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Whatever the first call returned, null included, goes straight into the wrapping
            // call unchecked.
            Object[] wrapArgs = com.jetbrains.codeWithMe.model.g.a(found);
            Method wrapMethod = com.jetbrains.codeWithMe.model.g.d(-3335668375118413198L, key);
            try {
                return (g) wrapMethod.invoke(null, wrapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Packs the three ids into a key in the same way as the constructor. When a.G() returns true,
     * it looks up entries on the session for the node, wraps them, maps each entry to a D, and
     * returns what the final call yields.
     */
    @Nullable
    public static com.intellij.G.I.D G(int nodeId, short handlerId, char resultId, @NotNull com.intellij.ide.b.k node,
            @NotNull GY session) {
        try {
            long key = (long) nodeId << 32 | (long) handlerId << 48 >>> 32 | (long) resultId << 48 >>> 48;
            long innerKey = key ^ 0x22d47a93ec5dL;
            int keyHigh = (int) (innerKey >>> 32);
            int keyMiddle = (int) (innerKey << 32 >>> 48);
            int keyLow = (int) (innerKey << 48 >>> 48);
            // Every reflective call below is skipped when a.G() returns false.
            boolean enabled = a.G();
            Object result = session;
            if (enabled) {
                Object[] lookupArgs = com.jetbrains.codeWithMe.model.g.a(keyHigh, (short) keyMiddle, (char) keyLow,
                        node);
                Method lookupMethod = com.jetbrains.codeWithMe.model.g.d(-329297282598671540L, key);
                Object found;
                try {
                    // Invoked on the session instance with the unpacked key parts and the node.
                    // The wrap, map and final calls that follow each act on the previous call's
                    // result.
                    found = lookupMethod.invoke(session, lookupArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] wrapArgs = com.jetbrains.codeWithMe.model.g.a(found);
                Method wrapMethod = com.jetbrains.codeWithMe.model.g.d(-324806012460602250L, key);
                Object wrapped;
                try {
                    wrapped = wrapMethod.invoke(null, wrapArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The mapping function calls one no-argument method on each entry and casts its
                // result to D.
                Object[] mapArgs = com.jetbrains.codeWithMe.model.g.a(
                        (Function<com.intellij.ide.b.W, com.intellij.G.I.D>) entry -> {
                            try {
                                long lambdaKey = 77866605801729L;
                                Object[] entryArgs = com.jetbrains.codeWithMe.model.g.a(lambdaKey ^ 0x5c1539b01fc7L);
                                Method entryMethod = com.jetbrains.codeWithMe.model.g.d(-1116677352856122596L,
                                        lambdaKey);
                                try {
                                    return (com.intellij.G.I.D) entryMethod.invoke(entry, entryArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        });
                Method mapMethod = com.jetbrains.codeWithMe.model.g.d(-324717681387979493L, key);
                Object mapped;
                try {
                    mapped = mapMethod.invoke(wrapped, mapArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The final call is invoked on the mapped value with an argument array built from
                // null, and its return value becomes the method's result.
                Object[] fallbackArgs = com.jetbrains.codeWithMe.model.g.a(null);
                Method fallbackMethod = com.jetbrains.codeWithMe.model.g.d(-554311126572296221L, key);
                try {
                    result = fallbackMethod.invoke(mapped, fallbackArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            return (com.intellij.G.I.D) result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A positive extension invokes a method on the session with the node and returns the result as
     * a String; zero or a negative extension makes no reflective call.
     */
    protected static String G(long extension, com.intellij.ide.b.@NotNull k node, @NotNull GY session) {
        try {
            Object result = session;
            if (extension > 0L) {
                Object[] nameArgs = com.jetbrains.codeWithMe.model.g.a(node);
                Method nameMethod = com.jetbrains.codeWithMe.model.g.d(239086639131422480L, extension);
                try {
                    result = nameMethod.invoke(session, nameArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            return (String) result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads a value from this, converts it with a static call, then invokes the same store method
     * twice: first with the converted value under one static object, then with null under the
     * static object the value was read with. Reading must come first, since the second store call
     * passes null for the slot the value came from.
     */
    private void X(long extension) {
        try {
            long readKey = extension ^ 0x5f27cd330872L;
            long storeKey = extension ^ 0x27a52e1f7114L;
            // Both static objects are read before any call is made, and the one used for reading
            // is fetched again for the final null store.
            Object target = com.jetbrains.codeWithMe.model.g.c(-6391390890035283902L, extension).get(null);
            Object[] readArgs = com.jetbrains.codeWithMe.model.g.a(readKey,
                    com.jetbrains.codeWithMe.model.g.c(-6380929694992440234L, extension).get(null));
            Method readMethod = com.jetbrains.codeWithMe.model.g.d(-6587320785677323274L, extension);
            Object value;
            try {
                value = readMethod.invoke(this, readArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] convertArgs = com.jetbrains.codeWithMe.model.g.a((com.intellij.G.I.D) value);
            Method convertMethod = com.jetbrains.codeWithMe.model.g.d(-6392192759013673843L, extension);
            Object converted;
            try {
                converted = convertMethod.invoke(null, convertArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] storeArgs = com.jetbrains.codeWithMe.model.g.a(target, storeKey, converted);
            Method storeMethod = com.jetbrains.codeWithMe.model.g.d(-6608748472491598712L, extension);
            try {
                storeMethod.invoke(this, storeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] clearArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(-6380929694992440234L, extension).get(null), storeKey, null);
            Method clearMethod = com.jetbrains.codeWithMe.model.g.d(-6608748472491598712L, extension);
            try {
                clearMethod.invoke(this, clearArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the current node from this and an owner node from an object held in a field of this,
     * and returns whether they are equal. If the current node is null, equals throws
     * NullPointerException, which leaves through rethrow.
     */
    boolean b(long extension) {
        try {
            long readKey = extension ^ 0x19bb03a868a6L;
            long ownerKey = extension ^ 0x4cf9034b6fc1L;
            // ownerKey is split into 32, 16 and 16 bits in the same way as in G above. The middle
            // and low parts are passed as a short and a char.
            int keyHigh = (int) (ownerKey >>> 32);
            int keyMiddle = (int) (ownerKey << 32 >>> 48);
            int keyLow = (int) (ownerKey << 48 >>> 48);
            Object[] readArgs = com.jetbrains.codeWithMe.model.g.a(readKey,
                    com.jetbrains.codeWithMe.model.g.c(-4060436403316114354L, extension).get(null));
            Method readMethod = com.jetbrains.codeWithMe.model.g.d(-4305049571559697630L, extension);
            Object value;
            try {
                value = readMethod.invoke(this, readArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            com.intellij.ide.b.k current = (com.intellij.ide.b.k) value;
            Object source = com.jetbrains.codeWithMe.model.g.c(-4062735674218765615L, extension).get(this);
            Object[] ownerArgs = com.jetbrains.codeWithMe.model.g.a(keyHigh, (short) keyMiddle, (char) keyLow);
            Method ownerMethod = com.jetbrains.codeWithMe.model.g.d(-4274244743183415468L, extension);
            com.intellij.ide.b.k owner;
            try {
                owner = (com.intellij.ide.b.k) ownerMethod.invoke(source, ownerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return current.equals(owner);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Packs requestId, timeoutSec and timeoutOutst into a key in the same way as the constructor.
     * It applies actionState to this through a reflective call, unless requestId is negative or an
     * enabled readiness check fails.
     */
    void G(@NotNull com.intellij.ide.eventlog.B actionState, int requestId, short timeoutSec, char timeoutOutst) {
        try {
            long key = (long) requestId << 32 | (long) timeoutSec << 48 >>> 32 | (long) timeoutOutst << 48 >>> 48;
            long checkKey = key ^ 0x1b5ff2051297L;
            long applyKey = key ^ 0x7a6612810357L;
            boolean enabled = a.G();
            // A negative requestId returns before any reflective call. a.G() has still been
            // evaluated on the line above.
            if (requestId < 0) {
                return;
            }
            // The readiness check runs only when a.G() returned true. A false result stops here,
            // so actionState is not applied.
            if (enabled) {
                Object[] checkArgs = com.jetbrains.codeWithMe.model.g.a(checkKey);
                Method checkMethod = com.jetbrains.codeWithMe.model.g.d(-3084820375632899793L, key);
                boolean ready;
                try {
                    ready = (Boolean) checkMethod.invoke(this, checkArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (!ready) {
                    return;
                }
            }
            // actionState goes in as the last argument, after a static value and applyKey.
            Object[] applyArgs = com.jetbrains.codeWithMe.model.g.a(
                    com.jetbrains.codeWithMe.model.g.c(-3096802980333984269L, key).get(null), applyKey, actionState);
            Method applyMethod = com.jetbrains.codeWithMe.model.g.d(-3023499177747943733L, key);
            try {
                applyMethod.invoke(this, applyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked throwables pass through
        // without a throws clause. This method never returns normally; its RuntimeException return
        // type only lets callers write throw rethrow(thrown), so the compiler treats that path as
        // ending.
        throw (T) thrown;
    }
}
