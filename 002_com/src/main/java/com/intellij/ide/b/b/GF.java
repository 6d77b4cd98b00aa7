package com.intellij.ide.b.b;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.ui.LicensingFacade;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;

public class GF extends GW {
    private final com.intellij.ide.b.W W;
    private final com.intellij.ide.b.j j;
    private final com.intellij.ide.b.f d;
    private final BiConsumer<? super Project, Boolean> V;
    private final BiConsumer<? super Project, ? super LicensingFacade> X;
    private final Future<? extends Project> h;
    private final com.intellij.ide.b.k Z;
    private final String o;
    private final File k;
    private final Collection<com.intellij.ide.runtime.F> J;
    private final String Q;
    private volatile boolean i;
    private static final String[] f;
    private static final String[] l;

    // Unpacks the encoded string table into f; l caches the decoded entries.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0015';
        int offset = -1;
        chunks: while (true) {
            int seed = 102;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int unusedStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] buffer = chars;
                int mask = seed;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int maskCopy = mask;
                        limit = limitCopy;
                        if (limitCopy <= position) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    f = decoded;
                                    l = new String[13];
                                    break chunks;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue chunks;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0006';
                                    offset = -1;
                                    break;
                            }
                            seed = 104;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int currentMask = mask;
                    char[] target = buffer;
                    int targetIndex = position;
                    while (true) {
                        char[] output = target;
                        int outputIndex = targetIndex;
                        int outputMask = currentMask;
                        char ch = target[targetIndex];
                        int rotation;
                        switch (position % 7) {
                            case 0:
                                rotation = 38;
                                break;
                            case 1:
                                rotation = 126;
                                break;
                            case 2:
                                rotation = 14;
                                break;
                            case 3:
                                rotation = 10;
                                break;
                            case 4:
                                rotation = 113;
                                break;
                            case 5:
                                rotation = 125;
                                break;
                            default:
                                rotation = 34;
                                break;
                        }
                        output[outputIndex] = (char) (ch ^ (outputMask ^ rotation));
                        position++;
                        if (mask != 0) {
                            pending = 1;
                            break;
                        }
                        currentMask = mask;
                        target = buffer;
                        targetIndex = mask;
                    }
                }
            }
        }
    }

    public GF(com.intellij.ide.b.k licenseState, int sessionId, String licenseCode, Collection items, long localId,
            String clientName, Future pendingProject, BiConsumer onStart, @NotNull BiConsumer onLicensed,
            @NotNull File cacheDir) {
        super(new t(() -> null), localId ^ 0x5e9982f6768fL);
        long superKey = localId ^ 0x5e9982f6768fL;
        long connectorKey = localId ^ 0x258f3f50f15L;
        long holderKey = localId ^ 0x646177424f73L;
        long nameKey = localId ^ 0x6dce7ccd5992L;
        long configKey = localId ^ 0x4e8243a08cL;
        long sourceKey = localId ^ 0x12e00ee11621L;
        if (cacheDir == null) {
            r(0);
        }
        try {
            com.jetbrains.codeWithMe.model.g.c(3670894421606037908L, localId).setBoolean(this, true);
            Z = licenseState;
            Q = clientName;
            Object[] itemsArgs = com.jetbrains.codeWithMe.model.g.a(items);
            Method itemsMethod = com.jetbrains.codeWithMe.model.g.d(3572083281235963912L, localId);
            Collection copiedItems;
            try {
                copiedItems = (Collection) itemsMethod.invoke(null, itemsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            J = copiedItems;
            this.h = pendingProject;
            this.o = licenseCode;
            k = cacheDir;
            j = new C(licenseState, connectorKey, licenseCode, sessionId);
            W = new com.intellij.ide.b.W(licenseState, holderKey);
            Object[] nameArgs = com.jetbrains.codeWithMe.model.g.a(nameKey);
            Method nameMethod = com.jetbrains.codeWithMe.model.g.d(3533670205302977778L, localId);
            String name;
            try {
                name = (String) nameMethod.invoke(licenseState, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            d = new com.intellij.ide.b.D.GL(new com.intellij.ide.runtime.I(name, configKey), sourceKey);
            V = onStart;
            X = onLicensed;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    protected boolean y(long key) {
        try {
            return com.jetbrains.codeWithMe.model.g.c(-7295336152258850396L, key).getBoolean(this);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public com.intellij.ide.b.f G_5(long key) {
        try {
            return (com.intellij.ide.b.f) com.jetbrains.codeWithMe.model.g.c(-4847851281709307044L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @NotNull
    public com.intellij.ide.b.W G_4(long key) {
        try {
            try {
                com.intellij.ide.b.W holder = (com.intellij.ide.b.W) com.jetbrains.codeWithMe.model.g.c(
                        -5883986323324112210L, key).get(this);
                if (key >= 0L && holder == null) {
                    Object[] args = com.jetbrains.codeWithMe.model.g.a(1);
                    Method method = com.jetbrains.codeWithMe.model.g.d(-5883416034905415282L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return holder;
            } catch (IllegalArgumentException e) {
                throw b(e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public String G_7(long key) {
        try {
            Object[] args = com.jetbrains.codeWithMe.model.g.a(c(1392749820 - (char) -31372, -1392749820 - -32076,
                    (int) key), key ^ 0x379c8f501ee6L,
                    new Object[]{});
            Method method = com.jetbrains.codeWithMe.model.g.d(1098321513915569842L, key);
            try {
                return (String) method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @NotNull
    public com.intellij.ide.b.j G_9(long key) {
        try {
            try {
                com.intellij.ide.b.j value = (com.intellij.ide.b.j) com.jetbrains.codeWithMe.model.g.c(
                        -5169450043851601878L, key).get(this);
                if (key > 0L && value == null) {
                    Object[] args = com.jetbrains.codeWithMe.model.g.a(2);
                    Method method = com.jetbrains.codeWithMe.model.g.d(-5166291326149314662L, key);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return value;
            } catch (IllegalArgumentException e) {
                throw b(e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    protected final boolean F_2(int i, short s, char c) {
        return false;
    }

    @Override
    public void G(@NotNull com.intellij.ide.b.J feedback, long localId) {
        try {
            long iterableKey = localId ^ 0x5307d65a4797L;
            long packedKey = localId ^ 0x76855f4f3dadL;
            int keyHigh = (int) (packedKey >>> 32);
            int keyMiddle = (int) (packedKey << 32 >>> 48);
            int keyLow = (int) (packedKey << 48 >>> 48);
            long notifyKey = localId ^ 0x3ffe3bd4dd0L;
            long delayKey = localId ^ 0xc9b7e3a21aaL;
            long scheduleKey = localId ^ 0x5bfc0003f96L;
            long resolveKey = localId ^ 0x759b1f815bcfL;
            long startKey = localId ^ 0x629e4b759446L;
            String[] flowGuard = GW.G_19();
            Throwable failure;
            failed: {
                com.intellij.ide.b.J target;
                checked: {
                    nullChecked: {
                        IllegalArgumentException pending;
                        try {
                            target = feedback;
                            if (flowGuard != null) {
                                break checked;
                            }
                            try {
                                if (target == null) {
                                    Object[] args = com.jetbrains.codeWithMe.model.g.a(3);
                                    Method method = com.jetbrains.codeWithMe.model.g.d(5611438139125907976L, localId);
                                    try {
                                        method.invoke(null, args);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                }
                                break nullChecked;
                            } catch (IllegalArgumentException e) {
                                pending = e;
                            }
                        } catch (IllegalArgumentException e) {
                            try {
                                throw b(e);
                            } catch (IllegalArgumentException rethrown) {
                                pending = rethrown;
                            }
                        }
                        throw b(pending);
                    }
                    try {
                        target = feedback;
                    } catch (Throwable assignFailure) {
                        failure = assignFailure;
                        break failed;
                    }
                }
                try {
                    Object[] args = com.jetbrains.codeWithMe.model.g.d();
                    Method method = com.jetbrains.codeWithMe.model.g.d(5659845687949123759L, localId);
                    com.intellij.ide.b.J attached = target;
                    try {
                        method.invoke(attached, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable attachFailure) {
                    failure = attachFailure;
                    break failed;
                }
                Object[] registerArgs = com.jetbrains.codeWithMe.model.g.a(iterableKey, (Iterable<Object>) () -> {
                    try {
                        long iteratorKey = 40301988769849L;
                        Object store = com.jetbrains.codeWithMe.model.g.c(8268121633224173068L, iteratorKey).get(this);
                        Object[] itemsArgs = com.jetbrains.codeWithMe.model.g.d();
                        Method itemsMethod = com.jetbrains.codeWithMe.model.g.d(8172378470920015940L, iteratorKey);
                        Object storedItems;
                        try {
                            storedItems = itemsMethod.invoke(store, itemsArgs);
                        } catch (InvocationTargetException itemsFailure) {
                            throw itemsFailure.getTargetException();
                        }
                        Object[] mapArgs = com.jetbrains.codeWithMe.model.g.a(storedItems,
                                (Function<com.intellij.ide.runtime.F, b6>) item -> {
                            try {
                                long handleKey = 110857723411807L;
                                long packedHandleKey = handleKey ^ 0x6ee7cad9ed0dL;
                                return new b6(this, item, handleKey ^ 0x3c32ab510a78L,
                                        new com.intellij.ide.runtime.B((int) (packedHandleKey >>> 32), item,
                                        (short) (int) (packedHandleKey << 32 >>> 48),
                                        (char) (int) (packedHandleKey << 48 >>> 48),
                                        (String) com.jetbrains.codeWithMe.model.g.c(9211768492000679429L, handleKey)
                                                .get(this),
                                        (File) com.jetbrains.codeWithMe.model.g.c(9211732525819329450L, handleKey)
                                                .get(this)));
                            } catch (Throwable handleFailure) {
                                throw rethrow$(handleFailure);
                            }
                        });
                        Method mapMethod = com.jetbrains.codeWithMe.model.g.d(8206749019688232018L, iteratorKey);
                        try {
                            return (Iterator) mapMethod.invoke(null, mapArgs);
                        } catch (InvocationTargetException mapFailure) {
                            throw mapFailure.getTargetException();
                        }
                    } catch (Throwable iterationFailure) {
                        throw rethrow$(iterationFailure);
                    }
                });
                Method registerMethod = com.jetbrains.codeWithMe.model.g.d(5665670257700981918L, localId);
                try {
                    registerMethod.invoke(this, registerArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] collectArgs = com.jetbrains.codeWithMe.model.g.a(keyHigh, (short) keyMiddle, (char) keyLow,
                        true, null);
                Method collectMethod = com.jetbrains.codeWithMe.model.g.d(5659397923050702534L, localId);
                Collection collection;
                try {
                    collection = (Collection) collectMethod.invoke(this, collectArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object current;
                InvocationTargetException invocationFailure;
                resolved: {
                    selected: {
                        IllegalArgumentException scheduleFailure;
                        scheduleFailed: {
                            scheduling: {
                                IllegalArgumentException checkFailure;
                                try {
                                    com.jetbrains.codeWithMe.model.g.c(5659760563138898662L, localId)
                                            .setBoolean(this, true);
                                    current = collection;
                                    if (localId < 0L) {
                                        break resolved;
                                    }
                                    if (flowGuard != null) {
                                        break selected;
                                    }
                                    try {
                                        Object[] emptyArgs = com.jetbrains.codeWithMe.model.g.d();
                                        Method emptyMethod = com.jetbrains.codeWithMe.model.g.d(5665067013026740223L,
                                                localId);
                                        Object candidates = current;
                                        boolean booleanValue;
                                        try {
                                            booleanValue = (Boolean) emptyMethod.invoke(candidates, emptyArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        if (booleanValue) {
                                            try {
                                                Object[] notifyArgs = com.jetbrains.codeWithMe.model.g.a(notifyKey,
                                                        com.jetbrains.codeWithMe.model.g.c(5662892334048290800L, localId)
                                                        .get(null));
                                                Method notifyMethod = com.jetbrains.codeWithMe.model.g.d(
                                                        5665764562812283371L, localId);
                                                try {
                                                    notifyMethod.invoke(this, notifyArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                if (flowGuard == null) {
                                                    return;
                                                }
                                            } catch (IllegalArgumentException e) {
                                                scheduleFailure = e;
                                                break scheduleFailed;
                                            }
                                        }
                                        break scheduling;
                                    } catch (IllegalArgumentException e) {
                                        checkFailure = e;
                                    }
                                } catch (IllegalArgumentException e) {
                                    try {
                                        throw b(e);
                                    } catch (IllegalArgumentException rethrown) {
                                        checkFailure = rethrown;
                                    }
                                }
                                try {
                                    throw b(checkFailure);
                                } catch (IllegalArgumentException e) {
                                    scheduleFailure = e;
                                    break scheduleFailed;
                                }
                            }
                            try {
                                Object scheduler = com.jetbrains.codeWithMe.model.g.c(5659443997981038359L, localId)
                                        .get(this);
                                Object[] delayArgs = com.jetbrains.codeWithMe.model.g.a(delayKey);
                                Method delayMethod = com.jetbrains.codeWithMe.model.g.d(5659511285858700421L, localId);
                                long longValue;
                                try {
                                    longValue = (Long) delayMethod.invoke(null, delayArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] scheduleArgs = com.jetbrains.codeWithMe.model.g.a(Math.min(Math.max(5000L,
                                        longValue), 900000L), this, scheduleKey);
                                Method scheduleMethod = com.jetbrains.codeWithMe.model.g.d(5684811311651535742L,
                                        localId);
                                try {
                                    scheduleMethod.invoke(scheduler, scheduleArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] iteratorArgs = com.jetbrains.codeWithMe.model.g.d();
                                Method iteratorMethod = com.jetbrains.codeWithMe.model.g.d(5623334562557259556L,
                                        localId);
                                Object iterator;
                                try {
                                    iterator = iteratorMethod.invoke(collection, iteratorArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] nextArgs = com.jetbrains.codeWithMe.model.g.d();
                                Method nextMethod = com.jetbrains.codeWithMe.model.g.d(5623774654283263032L, localId);
                                try {
                                    current = (Object) nextMethod.invoke(iterator, nextArgs);
                                    break selected;
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (IllegalArgumentException e) {
                                scheduleFailure = e;
                            }
                        }
                        throw b(scheduleFailure);
                    }
                    b6 handle = (b6) current;
                    Object[] resolveArgs = com.jetbrains.codeWithMe.model.g.a(resolveKey);
                    Method resolveMethod = com.jetbrains.codeWithMe.model.g.d(5662976358901263648L, localId);
                    try {
                        current = resolveMethod.invoke(handle, resolveArgs);
                    } catch (InvocationTargetException e) {
                        invocationFailure = e;
                        throw invocationFailure.getTargetException();
                    }
                }
                com.intellij.ide.b.k resolvedState;
                try {
                    if (false) {
                        throw (InvocationTargetException) null;
                    }
                    resolvedState = (com.intellij.ide.b.k) current;
                } catch (InvocationTargetException e) {
                    invocationFailure = e;
                    throw invocationFailure.getTargetException();
                }
                Object[] startArgs = com.jetbrains.codeWithMe.model.g.a(startKey,
                        com.jetbrains.codeWithMe.model.g.c(5610989067792946488L, localId).get(this),
                        (com.intellij.ide.b.D.Gu) application -> {
                    try {
                        long startLambdaKey = 17273653721579L;
                        Object[] lambdaArgs = com.jetbrains.codeWithMe.model.g.a(application, resolvedState,
                                startLambdaKey ^ 0x19a9bfa261dbL, null);
                        Method lambdaMethod = com.jetbrains.codeWithMe.model.g.d(8929013431006895521L, startLambdaKey);
                        try {
                            lambdaMethod.invoke(this, lambdaArgs);
                            return;
                        } catch (InvocationTargetException lambdaFailure) {
                            throw lambdaFailure.getTargetException();
                        }
                    } catch (Throwable startFailure) {
                        throw rethrow$(startFailure);
                    }
                });
                Method startMethod = com.jetbrains.codeWithMe.model.g.d(5570246612365246873L, localId);
                try {
                    startMethod.invoke(null, startArgs);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Object[] registerArgs = com.jetbrains.codeWithMe.model.g.a(iterableKey, (Iterable<Object>) () -> {
                try {
                    long iteratorKey = 40301988769849L;
                    Object store = com.jetbrains.codeWithMe.model.g.c(8268121633224173068L, iteratorKey).get(this);
                    Object[] itemsArgs = com.jetbrains.codeWithMe.model.g.d();
                    Method itemsMethod = com.jetbrains.codeWithMe.model.g.d(8172378470920015940L, iteratorKey);
                    Object storedItems;
                    try {
                        storedItems = itemsMethod.invoke(store, itemsArgs);
                    } catch (InvocationTargetException itemsFailure) {
                        throw itemsFailure.getTargetException();
                    }
                    Object[] mapArgs = com.jetbrains.codeWithMe.model.g.a(storedItems,
                            (Function<com.intellij.ide.runtime.F, b6>) item -> {
                        try {
                            long handleKey = 110857723411807L;
                            long packedHandleKey = handleKey ^ 0x6ee7cad9ed0dL;
                            return new b6(this, item, handleKey ^ 0x3c32ab510a78L,
                                    new com.intellij.ide.runtime.B((int) (packedHandleKey >>> 32), item,
                                    (short) (int) (packedHandleKey << 32 >>> 48),
                                    (char) (int) (packedHandleKey << 48 >>> 48),
                                    (String) com.jetbrains.codeWithMe.model.g.c(9211768492000679429L, handleKey)
                                            .get(this),
                                    (File) com.jetbrains.codeWithMe.model.g.c(9211732525819329450L, handleKey)
                                            .get(this)));
                        } catch (Throwable handleFailure) {
                            throw rethrow$(handleFailure);
                        }
                    });
                    Method mapMethod = com.jetbrains.codeWithMe.model.g.d(8206749019688232018L, iteratorKey);
                    try {
                        return (Iterator) mapMethod.invoke(null, mapArgs);
                    } catch (InvocationTargetException mapFailure) {
                        throw mapFailure.getTargetException();
                    }
                } catch (Throwable iterationFailure) {
                    throw rethrow$(iterationFailure);
                }
            });
            Method registerMethod = com.jetbrains.codeWithMe.model.g.d(5665670257700981918L, localId);
            try {
                registerMethod.invoke(this, registerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] collectArgs = com.jetbrains.codeWithMe.model.g.a(keyHigh, (short) keyMiddle, (char) keyLow, true,
                    null);
            Method collectMethod = com.jetbrains.codeWithMe.model.g.d(5659397923050702534L, localId);
            Collection collection;
            try {
                collection = (Collection) collectMethod.invoke(this, collectArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            finished: {
                Object current;
                InvocationTargetException invocationFailure;
                resolved: {
                    selected: {
                        IllegalArgumentException scheduleFailure;
                        scheduling: {
                            IllegalArgumentException checkFailure;
                            checkFailed: {
                                try {
                                    com.jetbrains.codeWithMe.model.g.c(5659760563138898662L, localId)
                                            .setBoolean(this, true);
                                    current = collection;
                                    if (localId < 0L) {
                                        break resolved;
                                    }
                                    if (flowGuard != null) {
                                        break selected;
                                    }
                                    Object[] emptyArgs = com.jetbrains.codeWithMe.model.g.d();
                                    Method emptyMethod = com.jetbrains.codeWithMe.model.g.d(5665067013026740223L,
                                            localId);
                                    Object candidates = current;
                                    boolean booleanValue;
                                    try {
                                        booleanValue = (Boolean) emptyMethod.invoke(candidates, emptyArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    if (!booleanValue) {
                                        break scheduling;
                                    }
                                } catch (IllegalArgumentException e) {
                                    try {
                                        throw b(e);
                                    } catch (IllegalArgumentException rethrown) {
                                        checkFailure = rethrown;
                                        break checkFailed;
                                    }
                                }
                                try {
                                    try {
                                        Object[] notifyArgs = com.jetbrains.codeWithMe.model.g.a(notifyKey,
                                                com.jetbrains.codeWithMe.model.g.c(5662892334048290800L, localId)
                                                .get(null));
                                        Method notifyMethod = com.jetbrains.codeWithMe.model.g.d(5665764562812283371L,
                                                localId);
                                        try {
                                            notifyMethod.invoke(this, notifyArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        if (flowGuard != null) {
                                            break scheduling;
                                        }
                                        break finished;
                                    } catch (IllegalArgumentException e) {
                                        checkFailure = e;
                                    }
                                } catch (IllegalArgumentException e) {
                                    scheduleFailure = e;
                                    throw b(scheduleFailure);
                                }
                            }
                            try {
                                throw b(checkFailure);
                            } catch (IllegalArgumentException e) {
                                scheduleFailure = e;
                                throw b(scheduleFailure);
                            }
                        }
                        try {
                            Object scheduler = com.jetbrains.codeWithMe.model.g.c(5659443997981038359L, localId)
                                    .get(this);
                            Object[] delayArgs = com.jetbrains.codeWithMe.model.g.a(delayKey);
                            Method delayMethod = com.jetbrains.codeWithMe.model.g.d(5659511285858700421L, localId);
                            long longValue;
                            try {
                                longValue = (Long) delayMethod.invoke(null, delayArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] scheduleArgs = com.jetbrains.codeWithMe.model.g.a(Math.min(Math.max(5000L,
                                    longValue), 900000L), this, scheduleKey);
                            Method scheduleMethod = com.jetbrains.codeWithMe.model.g.d(5684811311651535742L, localId);
                            try {
                                scheduleMethod.invoke(scheduler, scheduleArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] iteratorArgs = com.jetbrains.codeWithMe.model.g.d();
                            Method iteratorMethod = com.jetbrains.codeWithMe.model.g.d(5623334562557259556L, localId);
                            Object iterator;
                            try {
                                iterator = iteratorMethod.invoke(collection, iteratorArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] nextArgs = com.jetbrains.codeWithMe.model.g.d();
                            Method nextMethod = com.jetbrains.codeWithMe.model.g.d(5623774654283263032L, localId);
                            try {
                                current = (Object) nextMethod.invoke(iterator, nextArgs);
                                break selected;
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (IllegalArgumentException e) {
                            scheduleFailure = e;
                        }
                        throw b(scheduleFailure);
                    }
                    b6 handle = (b6) current;
                    Object[] resolveArgs = com.jetbrains.codeWithMe.model.g.a(resolveKey);
                    Method resolveMethod = com.jetbrains.codeWithMe.model.g.d(5662976358901263648L, localId);
                    try {
                        current = resolveMethod.invoke(handle, resolveArgs);
                    } catch (InvocationTargetException e) {
                        invocationFailure = e;
                        throw invocationFailure.getTargetException();
                    }
                }
                com.intellij.ide.b.k resolvedState;
                try {
                    if (false) {
                        throw (InvocationTargetException) null;
                    }
                    resolvedState = (com.intellij.ide.b.k) current;
                } catch (InvocationTargetException e) {
                    invocationFailure = e;
                    throw invocationFailure.getTargetException();
                }
                Object[] startArgs = com.jetbrains.codeWithMe.model.g.a(startKey,
                        com.jetbrains.codeWithMe.model.g.c(5610989067792946488L, localId).get(this),
                        (com.intellij.ide.b.D.Gu) application -> {
                    try {
                        long startLambdaKey = 17273653721579L;
                        Object[] lambdaArgs = com.jetbrains.codeWithMe.model.g.a(application, resolvedState,
                                startLambdaKey ^ 0x19a9bfa261dbL, null);
                        Method lambdaMethod = com.jetbrains.codeWithMe.model.g.d(8929013431006895521L, startLambdaKey);
                        try {
                            lambdaMethod.invoke(this, lambdaArgs);
                            return;
                        } catch (InvocationTargetException lambdaFailure) {
                            throw lambdaFailure.getTargetException();
                        }
                    } catch (Throwable startFailure) {
                        throw rethrow$(startFailure);
                    }
                });
                Method startMethod = com.jetbrains.codeWithMe.model.g.d(5570246612365246873L, localId);
                try {
                    startMethod.invoke(null, startArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    protected final void D_3(long key) {
        try {
            long packedKey = key ^ 0x1244662f4a06L;
            Object[] args = com.jetbrains.codeWithMe.model.g.a((int) (packedKey >>> 32),
                    (short) (int) (packedKey << 32 >>> 48), (char) (int) (packedKey << 48 >>> 48), false);
            Method method = com.jetbrains.codeWithMe.model.g.d(4987495980682892516L, key);
            try {
                method.invoke(this, args);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    protected final void r_3(long key) {
        try {
            long packedKey = key ^ 0x1fce4051c18eL;
            Object[] args = com.jetbrains.codeWithMe.model.g.a((int) (packedKey >>> 32),
                    (short) (int) (packedKey << 32 >>> 48), (char) (int) (packedKey << 48 >>> 48), true);
            Method method = com.jetbrains.codeWithMe.model.g.d(-3549073308295864468L, key);
            try {
                method.invoke(this, args);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private void G(int keyHigh, short keyMiddle, char keyLow, boolean dialog) {
        long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        String[] flowGuard = GW.G_19();
        try {
            Object future = com.jetbrains.codeWithMe.model.g.c(1098703420201916377L, key).get(this);
            Object[] getArgs = com.jetbrains.codeWithMe.model.g.a(10L, TimeUnit.MILLISECONDS);
            Method getMethod = com.jetbrains.codeWithMe.model.g.d(882671564316512617L, key);
            Object result;
            try {
                result = getMethod.invoke(future, getArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Project project = (Project) result;
            Project checkedProject;
            try {
                checkedProject = project;
                if (flowGuard == null) {
                    if (checkedProject == null) {
                        return;
                    }
                    checkedProject = project;
                }
            } catch (Throwable e) {
                throw b(e);
            }
            if (!checkedProject.isDisposed()) {
                Application application = ApplicationManager.getApplication();
                Application target;
                Object[] invokeArgs;
                prepared: {
                    try {
                        target = application;
                        invokeArgs = flowGuard;
                        if (keyMiddle < 0) {
                            break prepared;
                        }
                        if (invokeArgs == null) {
                            if (target == null) {
                                return;
                            }
                            target = application;
                        }
                    } catch (Throwable e) {
                        throw b(e);
                    }
                    invokeArgs = com.jetbrains.codeWithMe.model.g.a((Runnable) () -> {
                        try {
                            long notifyKey = 20193464919796L;
                            try {
                                if (!project.isDisposed()) {
                                    Object consumer = com.jetbrains.codeWithMe.model.g.c(-6594268897615852377L,
                                            notifyKey).get(this);
                                    Object[] acceptArgs = com.jetbrains.codeWithMe.model.g.a(project,
                                            Boolean.valueOf(dialog));
                                    Method acceptMethod = com.jetbrains.codeWithMe.model.g.d(-6379842307818316049L,
                                            notifyKey);
                                    try {
                                        acceptMethod.invoke(consumer, acceptArgs);
                                    } catch (InvocationTargetException acceptFailure) {
                                        throw acceptFailure.getTargetException();
                                    }
                                }
                                return;
                            } catch (IllegalArgumentException argumentFailure) {
                                throw b(argumentFailure);
                            }
                        } catch (Throwable runFailure) {
                            throw rethrow$(runFailure);
                        }
                    }, ModalityState.nonModal());
                }
                Method invokeMethod = com.jetbrains.codeWithMe.model.g.d(896111125001498658L, key);
                Application receiver = target;
                Object[] args = invokeArgs;
                try {
                    invokeMethod.invoke(receiver, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        } catch (Throwable e) {}
    }

    @Override
    @NotNull
    public Deferred G_10(long key) {
        try {
            long superKey = key ^ 0L;
            long asyncKey = key ^ 0x4334ff9c05adL;
            String[] flowGuard = GW.G_19();
            Deferred deferred = super.G_10(superKey);
            String[] guardCopy = flowGuard;
            IllegalArgumentException failure;
            IllegalArgumentException finalFailure;
            failed: {
                unchanged: {
                    boolean booleanValue;
                    evaluated: {
                        IllegalArgumentException checkFailure;
                        try {
                            Object future = com.jetbrains.codeWithMe.model.g.c(-4562010353044187050L, key).get(this);
                            Object[] doneArgs = com.jetbrains.codeWithMe.model.g.d();
                            Method doneMethod = com.jetbrains.codeWithMe.model.g.d(-4350990910607548910L, key);
                            try {
                                booleanValue = (Boolean) doneMethod.invoke(future, doneArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            if (guardCopy != null) {
                                break evaluated;
                            }
                            if (!booleanValue) {
                                break unchanged;
                            }
                        } catch (IllegalArgumentException e) {
                            try {
                                throw b(e);
                            } catch (IllegalArgumentException rethrown) {
                                checkFailure = rethrown;
                                throw b(checkFailure);
                            }
                        }
                        try {
                            Object future = com.jetbrains.codeWithMe.model.g.c(-4562010353044187050L, key).get(this);
                            Object[] stateArgs = com.jetbrains.codeWithMe.model.g.d();
                            Method stateMethod = com.jetbrains.codeWithMe.model.g.d(-4602190510539609751L, key);
                            try {
                                booleanValue = (Boolean) stateMethod.invoke(future, stateArgs);
                                break evaluated;
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (IllegalArgumentException e) {
                            checkFailure = e;
                        }
                        throw b(checkFailure);
                    }
                    try {
                        if (booleanValue) {
                            break unchanged;
                        }
                    } catch (IllegalArgumentException e) {
                        failure = e;
                        break failed;
                    }
                    try {
                        Object[] asyncArgs = com.jetbrains.codeWithMe.model.g.a(GlobalScope.INSTANCE, asyncKey, deferred,
                                (Function<Object, Object>) value -> {
                            try {
                                long listenerKey = 87761809805196L;
                                String[] lambdaGuard = GW.G_19();
                                Object current;
                                notified: {
                                    try {
                                        current = value;
                                        if (lambdaGuard != null) {
                                            return current;
                                        }
                                        if (!(current instanceof LicensingFacade)) {
                                            break notified;
                                        }
                                    } catch (Throwable typeFailure) {
                                        throw b(typeFailure);
                                    }
                                    try {
                                        Object projectFuture = com.jetbrains.codeWithMe.model.g.c(-8283437255444736531L,
                                                listenerKey).get(this);
                                        Object[] getArgs = com.jetbrains.codeWithMe.model.g.d();
                                        Method getMethod = com.jetbrains.codeWithMe.model.g.d(-8243557618268923552L,
                                                listenerKey);
                                        Object resolved;
                                        try {
                                            resolved = getMethod.invoke(projectFuture, getArgs);
                                        } catch (InvocationTargetException getFailure) {
                                            throw getFailure.getTargetException();
                                        }
                                        Project project = (Project) resolved;
                                        Application application = ApplicationManager.getApplication();
                                        Object[] laterArgs = com.jetbrains.codeWithMe.model.g.a((Runnable) () -> {
                                            try {
                                                long consumerKey = 34967447429835L;
                                                Object consumer = com.jetbrains.codeWithMe.model.g.c(
                                                        6936429288696975456L, consumerKey).get(this);
                                                Object[] acceptArgs = com.jetbrains.codeWithMe.model.g.a(project,
                                                        (LicensingFacade) value);
                                                Method acceptMethod = com.jetbrains.codeWithMe.model.g.d(
                                                        7154305188134574800L, consumerKey);
                                                try {
                                                    acceptMethod.invoke(consumer, acceptArgs);
                                                    return;
                                                } catch (InvocationTargetException acceptFailure) {
                                                    throw acceptFailure.getTargetException();
                                                }
                                            } catch (Throwable runFailure) {
                                                throw rethrow$(runFailure);
                                            }
                                        }, ModalityState.any());
                                        Method laterMethod = com.jetbrains.codeWithMe.model.g.d(-8188791971022376426L,
                                                listenerKey);
                                        try {
                                            laterMethod.invoke(application, laterArgs);
                                        } catch (InvocationTargetException laterFailure) {
                                            throw laterFailure.getTargetException();
                                        }
                                    } catch (Throwable ignored) {}
                                }
                                current = value;
                                return current;
                            } catch (Throwable valueFailure) {
                                throw rethrow$(valueFailure);
                            }
                        });
                        Method asyncMethod = com.jetbrains.codeWithMe.model.g.d(-4602576299312881189L, key);
                        Deferred chained;
                        try {
                            chained = (Deferred) asyncMethod.invoke(null, asyncArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (key > 0L && chained == null) {
                            Object[] errorArgs = com.jetbrains.codeWithMe.model.g.a(5);
                            Method errorMethod = com.jetbrains.codeWithMe.model.g.d(-4561704054502305946L, key);
                            try {
                                errorMethod.invoke(null, errorArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        return chained;
                    } catch (IllegalArgumentException e) {
                        throw b(e);
                    }
                }
                try {
                    try {
                        if (deferred != null) {
                            return deferred;
                        }
                    } catch (IllegalArgumentException e) {
                        failure = e;
                        break failed;
                    }
                    Object[] errorArgs = com.jetbrains.codeWithMe.model.g.a(4);
                    Method errorMethod = com.jetbrains.codeWithMe.model.g.d(-4561704054502305946L, key);
                    try {
                        errorMethod.invoke(null, errorArgs);
                        return deferred;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (IllegalArgumentException e) {
                    finalFailure = e;
                    throw b(finalFailure);
                }
            }
            try {
                throw b(failure);
            } catch (IllegalArgumentException e) {
                finalFailure = e;
            }
            throw b(finalFailure);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    protected void I(int level, short code, char sessionId) {
        try {
            long key = (long) level << 32 | (long) code << 48 >>> 32 | (long) sessionId << 48 >>> 48;
            long releaseKey = key ^ 0x25592862b296L;
            long superKey = key ^ 0L;
            int superHigh = (int) (superKey >>> 32);
            int superMiddle = (int) (superKey << 32 >>> 48);
            int superLow = (int) (superKey << 48 >>> 48);
            try {
                com.jetbrains.codeWithMe.model.g.c(-2816824318640483443L, key).setBoolean(this, false);
                Object[] args = com.jetbrains.codeWithMe.model.g.a(releaseKey,
                        com.jetbrains.codeWithMe.model.g.c(-2612484586590177242L, key).get(this));
                Method method = com.jetbrains.codeWithMe.model.g.d(-2623029779667230299L, key);
                try {
                    method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } finally {
                super.I(superHigh, (short) superMiddle, (char) superLow);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Builds and throws the exception for a violated not-null contract.
    private static void r(int i) {
        try {
            long key = 7326644167920L;
            String[] flowGuard = GW.G_19();
            String format;
            chosen: {
                try {
                    switch (i) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            break;
                        default:
                            format = c(-570023430 - 21725, -570023430 - 15840, (int) key);
                            break chosen;
                    }
                } catch (IllegalArgumentException e) {
                    throw b(e);
                }
                format = c(-570023430 - 21726, 570023430 + 31853, (int) key);
            }
            int argCount;
            counted: {
                IllegalArgumentException failure;
                try {
                    argCount = i;
                    if (flowGuard != null) {
                        break counted;
                    }
                    switch (argCount) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            argCount = 2;
                            break counted;
                        default:
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    try {
                        throw b(e);
                    } catch (IllegalArgumentException rethrown) {
                        failure = rethrown;
                        throw b(failure);
                    }
                }
                try {
                    argCount = 3;
                    break counted;
                } catch (IllegalArgumentException e) {
                    failure = e;
                }
                throw b(failure);
            }
            Object[] args;
            firstFilled: {
                IllegalArgumentException failure;
                thirdCase: {
                    IllegalArgumentException pending;
                    pendingFailed: {
                        groupCase: {
                            IllegalArgumentException switchFailure;
                            switchFailed: {
                                try {
                                    args = new Object[argCount];
                                    if (flowGuard != null) {
                                        break firstFilled;
                                    }
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 4:
                                        case 5:
                                            break groupCase;
                                        case 3:
                                            break thirdCase;
                                        default:
                                            break;
                                    }
                                } catch (IllegalArgumentException e) {
                                    try {
                                        throw b(e);
                                    } catch (IllegalArgumentException rethrown) {
                                        switchFailure = rethrown;
                                        break switchFailed;
                                    }
                                }
                                try {
                                    try {
                                        args[0] = c(-570023430 - 21727, 570023430 + 18808, (int) key);
                                        if (flowGuard != null) {
                                            break groupCase;
                                        }
                                        break firstFilled;
                                    } catch (IllegalArgumentException e) {
                                        switchFailure = e;
                                    }
                                } catch (IllegalArgumentException e) {
                                    pending = e;
                                    break pendingFailed;
                                }
                            }
                            try {
                                throw b(switchFailure);
                            } catch (IllegalArgumentException e) {
                                pending = e;
                                break pendingFailed;
                            }
                        }
                        try {
                            try {
                                args[0] = c(-570023430 - 21728, -570023430 - 31934, (int) key);
                                if (flowGuard != null) {
                                    break thirdCase;
                                }
                                break firstFilled;
                            } catch (IllegalArgumentException e) {
                                pending = e;
                            }
                        } catch (IllegalArgumentException e) {
                            failure = e;
                            throw b(failure);
                        }
                    }
                    try {
                        throw b(pending);
                    } catch (IllegalArgumentException e) {
                        failure = e;
                        throw b(failure);
                    }
                }
                try {
                    args[0] = c(-570023430 - 21729, -570023430 - 18482, (int) key);
                    break firstFilled;
                } catch (IllegalArgumentException e) {
                    failure = e;
                }
                throw b(failure);
            }
            secondFilled: {
                IllegalArgumentException failure;
                laterCase: {
                    IllegalArgumentException pending;
                    pendingFailed: {
                        secondCase: {
                            IllegalArgumentException switchFailure;
                            switchFailed: {
                                try {
                                    switch (i) {
                                        case 1:
                                            break;
                                        case 2:
                                            break secondCase;
                                        case 4:
                                        case 5:
                                            break laterCase;
                                        default:
                                            args[1] = c(-570023430 - 21730, -570023430 + -(char) -27014, (int) key);
                                            if (flowGuard != null) {
                                                break;
                                            }
                                            break secondFilled;
                                    }
                                } catch (IllegalArgumentException e) {
                                    try {
                                        throw b(e);
                                    } catch (IllegalArgumentException rethrown) {
                                        switchFailure = rethrown;
                                        break switchFailed;
                                    }
                                }
                                try {
                                    try {
                                        args[1] = c(-570023430 - 21731, 570023430 + (char) -24335, (int) key);
                                        if (flowGuard != null) {
                                            break secondCase;
                                        }
                                        break secondFilled;
                                    } catch (IllegalArgumentException e) {
                                        switchFailure = e;
                                    }
                                } catch (IllegalArgumentException e) {
                                    pending = e;
                                    break pendingFailed;
                                }
                            }
                            try {
                                throw b(switchFailure);
                            } catch (IllegalArgumentException e) {
                                pending = e;
                                break pendingFailed;
                            }
                        }
                        try {
                            try {
                                args[1] = c(-570023430 - 21732, -570023430 - 17070, (int) key);
                                if (flowGuard != null) {
                                    break laterCase;
                                }
                                break secondFilled;
                            } catch (IllegalArgumentException e) {
                                pending = e;
                            }
                        } catch (IllegalArgumentException e) {
                            failure = e;
                            throw b(failure);
                        }
                    }
                    try {
                        throw b(pending);
                    } catch (IllegalArgumentException e) {
                        failure = e;
                        throw b(failure);
                    }
                }
                try {
                    args[1] = c(-570023430 - 21733, 570023430 + 29292, (int) key);
                    break secondFilled;
                } catch (IllegalArgumentException e) {
                    failure = e;
                }
                throw b(failure);
            }
            thirdFilled: {
                IllegalArgumentException failure;
                fixedCase: {
                    IllegalArgumentException pending;
                    pendingFailed: {
                        try {
                            switch (i) {
                                case 1:
                                case 2:
                                case 4:
                                case 5:
                                    break;
                                case 3:
                                    break fixedCase;
                                default:
                                    args[2] = c(-570023430 - 21734, 570023430 + (char) -28877, (int) key);
                                    if (flowGuard != null) {
                                        break;
                                    }
                                    break thirdFilled;
                            }
                        } catch (IllegalArgumentException e) {
                            try {
                                throw b(e);
                            } catch (IllegalArgumentException rethrown) {
                                pending = rethrown;
                                break pendingFailed;
                            }
                        }
                        try {
                            try {
                                if (flowGuard != null) {
                                    break fixedCase;
                                }
                                break thirdFilled;
                            } catch (IllegalArgumentException e) {
                                pending = e;
                            }
                        } catch (IllegalArgumentException e) {
                            failure = e;
                            throw b(failure);
                        }
                    }
                    try {
                        throw b(pending);
                    } catch (IllegalArgumentException e) {
                        failure = e;
                        throw b(failure);
                    }
                }
                try {
                    args[2] = c(-570023430 - 21735, -570023430 - 13077, (int) key);
                    break thirdFilled;
                } catch (IllegalArgumentException e) {
                    failure = e;
                }
                throw b(failure);
            }
            RuntimeException exception;
            built: {
                String message;
                try {
                    message = String.format(format, args);
                    switch (i) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            break;
                        default:
                            exception = new IllegalArgumentException(message);
                            break built;
                    }
                } catch (IllegalArgumentException e) {
                    throw b(e);
                }
                exception = new IllegalStateException(message);
            }
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Returns the given throwable unchanged.
    private static Throwable b(Throwable e) {
        return e;
    }

    // Decodes an entry of the string table once and caches it in l.
    private static String c(int index, int seed, int key) {
        int slot = (index ^ key ^ 0x29ef) & 0xffff;
        if (l[slot] == null) {
            char[] chars = f[slot].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0:
                    shift = 118;
                    break;
                case 1:
                    shift = 41;
                    break;
                case 2:
                    shift = 63;
                    break;
                case 3:
                    shift = 90;
                    break;
                case 4:
                    shift = 151;
                    break;
                case 5:
                    shift = 135;
                    break;
                case 6:
                    shift = 48;
                    break;
                case 7:
                    shift = 243;
                    break;
                case 8:
                    shift = 177;
                    break;
                case 9:
                    shift = 10;
                    break;
                case 10:
                    shift = 245;
                    break;
                case 11:
                    shift = 43;
                    break;
                case 12:
                    shift = 165;
                    break;
                case 13:
                    shift = 122;
                    break;
                case 14:
                    shift = 75;
                    break;
                case 15:
                    shift = 222;
                    break;
                case 16:
                    shift = 202;
                    break;
                case 17:
                    shift = 145;
                    break;
                case 18:
                    shift = 96;
                    break;
                case 19:
                    shift = 29;
                    break;
                case 20:
                    shift = 211;
                    break;
                case 21:
                    shift = 155;
                    break;
                case 22:
                    shift = 148;
                    break;
                case 23:
                    shift = 27;
                    break;
                case 24:
                    shift = 157;
                    break;
                case 25:
                    shift = 250;
                    break;
                case 26:
                    shift = 197;
                    break;
                case 27:
                    shift = 255;
                    break;
                case 28:
                    shift = 72;
                    break;
                case 29:
                    shift = 13;
                    break;
                case 30:
                    shift = 5;
                    break;
                case 31:
                    shift = 183;
                    break;
                case 32:
                    shift = 68;
                    break;
                case 33:
                    shift = 244;
                    break;
                case 34:
                    shift = 80;
                    break;
                case 35:
                    shift = 125;
                    break;
                case 36:
                    shift = 67;
                    break;
                case 37:
                    shift = 214;
                    break;
                case 38:
                    shift = 246;
                    break;
                case 39:
                    shift = 149;
                    break;
                case 40:
                    shift = 77;
                    break;
                case 41:
                    shift = 242;
                    break;
                case 42:
                    shift = 216;
                    break;
                case 43:
                    shift = 110;
                    break;
                case 44:
                    shift = 254;
                    break;
                case 45:
                    shift = 208;
                    break;
                case 46:
                    shift = 24;
                    break;
                case 47:
                    shift = 247;
                    break;
                case 48:
                    shift = 21;
                    break;
                case 49:
                    shift = 95;
                    break;
                case 50:
                    shift = 188;
                    break;
                case 51:
                    shift = 179;
                    break;
                case 52:
                    shift = 231;
                    break;
                case 53:
                    shift = 131;
                    break;
                case 54:
                    shift = 138;
                    break;
                case 55:
                    shift = 98;
                    break;
                case 56:
                    shift = 173;
                    break;
                case 57:
                    shift = 85;
                    break;
                case 58:
                    shift = 6;
                    break;
                case 59:
                    shift = 229;
                    break;
                case 60:
                    shift = 121;
                    break;
                case 61:
                    shift = 3;
                    break;
                case 62:
                    shift = 209;
                    break;
                case 63:
                    shift = 146;
                    break;
                case 64:
                    shift = 35;
                    break;
                case 65:
                    shift = 97;
                    break;
                case 66:
                    shift = 18;
                    break;
                case 67:
                    shift = 112;
                    break;
                case 68:
                    shift = 66;
                    break;
                case 69:
                    shift = 54;
                    break;
                case 70:
                    shift = 182;
                    break;
                case 71:
                    shift = 228;
                    break;
                case 72:
                    shift = 28;
                    break;
                case 73:
                    shift = 16;
                    break;
                case 74:
                    shift = 163;
                    break;
                case 75:
                    shift = 128;
                    break;
                case 76:
                    shift = 53;
                    break;
                case 77:
                    shift = 141;
                    break;
                case 78:
                    shift = 82;
                    break;
                case 79:
                    shift = 19;
                    break;
                case 80:
                    shift = 144;
                    break;
                case 81:
                    shift = 25;
                    break;
                case 82:
                    shift = 108;
                    break;
                case 83:
                    shift = 81;
                    break;
                case 84:
                    shift = 185;
                    break;
                case 85:
                    shift = 58;
                    break;
                case 86:
                    shift = 55;
                    break;
                case 87:
                    shift = 252;
                    break;
                case 88:
                    shift = 20;
                    break;
                case 89:
                    shift = 162;
                    break;
                case 90:
                    shift = 117;
                    break;
                case 91:
                    shift = 49;
                    break;
                case 92:
                    shift = 203;
                    break;
                case 93:
                    shift = 241;
                    break;
                case 94:
                    shift = 251;
                    break;
                case 95:
                    shift = 64;
                    break;
                case 96:
                    shift = 224;
                    break;
                case 97:
                    shift = 0;
                    break;
                case 98:
                    shift = 136;
                    break;
                case 99:
                    shift = 113;
                    break;
                case 100:
                    shift = 42;
                    break;
                case 101:
                    shift = 239;
                    break;
                case 102:
                    shift = 88;
                    break;
                case 103:
                    shift = 213;
                    break;
                case 104:
                    shift = 76;
                    break;
                case 105:
                    shift = 147;
                    break;
                case 106:
                    shift = 101;
                    break;
                case 107:
                    shift = 172;
                    break;
                case 108:
                    shift = 159;
                    break;
                case 109:
                    shift = 215;
                    break;
                case 110:
                    shift = 174;
                    break;
                case 111:
                    shift = 170;
                    break;
                case 112:
                    shift = 106;
                    break;
                case 113:
                    shift = 205;
                    break;
                case 114:
                    shift = 153;
                    break;
                case 115:
                    shift = 199;
                    break;
                case 116:
                    shift = 61;
                    break;
                case 117:
                    shift = 83;
                    break;
                case 118:
                    shift = 50;
                    break;
                case 119:
                    shift = 226;
                    break;
                case 120:
                    shift = 4;
                    break;
                case 121:
                    shift = 193;
                    break;
                case 122:
                    shift = 104;
                    break;
                case 123:
                    shift = 51;
                    break;
                case 124:
                    shift = 56;
                    break;
                case 125:
                    shift = 218;
                    break;
                case 126:
                    shift = 180;
                    break;
                case 127:
                    shift = 105;
                    break;
                case 128:
                    shift = 230;
                    break;
                case 129:
                    shift = 142;
                    break;
                case 130:
                    shift = 154;
                    break;
                case 131:
                    shift = 161;
                    break;
                case 132:
                    shift = 46;
                    break;
                case 133:
                    shift = 176;
                    break;
                case 134:
                    shift = 223;
                    break;
                case 135:
                    shift = 33;
                    break;
                case 136:
                    shift = 139;
                    break;
                case 137:
                    shift = 109;
                    break;
                case 138:
                    shift = 26;
                    break;
                case 139:
                    shift = 194;
                    break;
                case 140:
                    shift = 127;
                    break;
                case 141:
                    shift = 22;
                    break;
                case 142:
                    shift = 74;
                    break;
                case 143:
                    shift = 249;
                    break;
                case 144:
                    shift = 52;
                    break;
                case 145:
                    shift = 178;
                    break;
                case 146:
                    shift = 238;
                    break;
                case 147:
                    shift = 132;
                    break;
                case 148:
                    shift = 236;
                    break;
                case 149:
                    shift = 168;
                    break;
                case 150:
                    shift = 189;
                    break;
                case 151:
                    shift = 190;
                    break;
                case 152:
                    shift = 140;
                    break;
                case 153:
                    shift = 219;
                    break;
                case 154:
                    shift = 169;
                    break;
                case 155:
                    shift = 32;
                    break;
                case 156:
                    shift = 167;
                    break;
                case 157:
                    shift = 89;
                    break;
                case 158:
                    shift = 39;
                    break;
                case 159:
                    shift = 187;
                    break;
                case 160:
                    shift = 44;
                    break;
                case 161:
                    shift = 134;
                    break;
                case 162:
                    shift = 150;
                    break;
                case 163:
                    shift = 164;
                    break;
                case 164:
                    shift = 116;
                    break;
                case 165:
                    shift = 30;
                    break;
                case 166:
                    shift = 195;
                    break;
                case 167:
                    shift = 78;
                    break;
                case 168:
                    shift = 70;
                    break;
                case 169:
                    shift = 120;
                    break;
                case 170:
                    shift = 119;
                    break;
                case 171:
                    shift = 115;
                    break;
                case 172:
                    shift = 1;
                    break;
                case 173:
                    shift = 221;
                    break;
                case 174:
                    shift = 198;
                    break;
                case 175:
                    shift = 186;
                    break;
                case 176:
                    shift = 196;
                    break;
                case 177:
                    shift = 166;
                    break;
                case 178:
                    shift = 234;
                    break;
                case 179:
                    shift = 201;
                    break;
                case 180:
                    shift = 34;
                    break;
                case 181:
                    shift = 7;
                    break;
                case 182:
                    shift = 71;
                    break;
                case 183:
                    shift = 111;
                    break;
                case 184:
                    shift = 47;
                    break;
                case 185:
                    shift = 192;
                    break;
                case 186:
                    shift = 59;
                    break;
                case 187:
                    shift = 137;
                    break;
                case 188:
                    shift = 100;
                    break;
                case 189:
                    shift = 92;
                    break;
                case 190:
                    shift = 126;
                    break;
                case 191:
                    shift = 37;
                    break;
                case 192:
                    shift = 217;
                    break;
                case 193:
                    shift = 143;
                    break;
                case 194:
                    shift = 181;
                    break;
                case 195:
                    shift = 184;
                    break;
                case 196:
                    shift = 8;
                    break;
                case 197:
                    shift = 91;
                    break;
                case 198:
                    shift = 207;
                    break;
                case 199:
                    shift = 204;
                    break;
                case 200:
                    shift = 123;
                    break;
                case 201:
                    shift = 69;
                    break;
                case 202:
                    shift = 38;
                    break;
                case 203:
                    shift = 200;
                    break;
                case 204:
                    shift = 235;
                    break;
                case 205:
                    shift = 212;
                    break;
                case 206:
                    shift = 133;
                    break;
                case 207:
                    shift = 240;
                    break;
                case 208:
                    shift = 86;
                    break;
                case 209:
                    shift = 60;
                    break;
                case 210:
                    shift = 114;
                    break;
                case 211:
                    shift = 87;
                    break;
                case 212:
                    shift = 227;
                    break;
                case 213:
                    shift = 171;
                    break;
                case 214:
                    shift = 84;
                    break;
                case 215:
                    shift = 12;
                    break;
                case 216:
                    shift = 9;
                    break;
                case 217:
                    shift = 225;
                    break;
                case 218:
                    shift = 17;
                    break;
                case 219:
                    shift = 102;
                    break;
                case 220:
                    shift = 130;
                    break;
                case 221:
                    shift = 14;
                    break;
                case 222:
                    shift = 175;
                    break;
                case 223:
                    shift = 23;
                    break;
                case 224:
                    shift = 206;
                    break;
                case 225:
                    shift = 93;
                    break;
                case 226:
                    shift = 248;
                    break;
                case 227:
                    shift = 191;
                    break;
                case 228:
                    shift = 103;
                    break;
                case 229:
                    shift = 210;
                    break;
                case 230:
                    shift = 99;
                    break;
                case 231:
                    shift = 65;
                    break;
                case 232:
                    shift = 152;
                    break;
                case 233:
                    shift = 62;
                    break;
                case 234:
                    shift = 79;
                    break;
                case 235:
                    shift = 160;
                    break;
                case 236:
                    shift = 220;
                    break;
                case 237:
                    shift = 36;
                    break;
                case 238:
                    shift = 124;
                    break;
                case 239:
                    shift = 233;
                    break;
                case 240:
                    shift = 253;
                    break;
                case 241:
                    shift = 107;
                    break;
                case 242:
                    shift = 11;
                    break;
                case 243:
                    shift = 94;
                    break;
                case 244:
                    shift = 232;
                    break;
                case 245:
                    shift = 31;
                    break;
                case 246:
                    shift = 156;
                    break;
                case 247:
                    shift = 158;
                    break;
                case 248:
                    shift = 129;
                    break;
                case 249:
                    shift = 73;
                    break;
                case 250:
                    shift = 2;
                    break;
                case 251:
                    shift = 15;
                    break;
                case 252:
                    shift = 57;
                    break;
                case 253:
                    shift = 45;
                    break;
                case 254:
                    shift = 237;
                    break;
                default:
                    shift = 40;
                    break;
            }
            int base = shift;
            int mixed;
            int evenKey = ((mixed = seed ^ key) & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                int parity = position % 2;
                int current = position;
                char ch = chars[current];
                if (parity == 0) {
                    chars[current] = (char) (ch ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[current] = (char) (ch ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            l[slot] = new String(chars).intern();
        }
        return l[slot];
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
