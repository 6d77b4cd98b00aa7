package com.intellij.ide.license;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

import com.intellij.common.data.DataObject;
import com.intellij.ide.license.BrowserException;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

public final class LicenseValidator extends DataObject implements com.intellij.account.model.LicenseEntry {
    @NotNull
    private final String licenseKey;
    @NotNull
    private final String licensee;
    @NotNull
    private final Date issueDate;
    @NotNull
    private final Date expiryDate;
    private final Model validator;
    private static final String[] stringTable;
    private static final String[] stringCache;

    // Unpacks the encrypted string table; entries are decrypted lazily by decodeString
    static {
        String[] decoded = new String[14];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0006';
        int position = -1;
        outer: while (true) {
            int salt = 48;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int offset = 0;
                int currentSalt = salt;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (charCount <= offset) {
                            String value = new String(chars).intern();
                            switch (currentPass) {
                                case 0:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    stringTable = decoded;
                                    stringCache = new String[14];
                                    break outer;
                                default:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0015';
                                    position = -1;
                                    break;
                            }
                            salt = 26;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int key = currentSalt;
                    int at = offset;
                    while (true) {
                        char current = chars[at];
                        int mask;
                        switch (offset % 7) {
                            case 0:
                                mask = 96;
                                break;
                            case 1:
                                mask = 85;
                                break;
                            case 2:
                                mask = 69;
                                break;
                            case 3:
                                mask = 11;
                                break;
                            case 4:
                                mask = 69;
                                break;
                            case 5:
                                mask = 18;
                                break;
                            default:
                                mask = 68;
                                break;
                        }
                        chars[at] = (char) (current ^ (key ^ mask));
                        offset++;
                        if (currentSalt != 0) {
                            ready = 1;
                            break;
                        }
                        key = currentSalt;
                        at = currentSalt;
                    }
                }
            }
        }
    }

    public LicenseValidator(@NotNull String licenseKey, @NotNull String licensee, @NotNull long seed, @NotNull Date expiryDate, Date issueDate)
            throws BrowserException {
        long modelSeed = seed ^ 0x462a60ecb173L;
        long querySeed = seed ^ 0x5bdb3215ef19L;
        long errorSeed = seed ^ 0x3770093b4e9L;
        long parseSeed = seed ^ 0x38e7d6601062L;
        long charSeed = seed ^ 0x2fa71c56d3adL;
        int charSeedHigh = (int) (charSeed >>> 32);
        int charSeedMid = (int) (charSeed << 32 >>> 48);
        int charSeedLow = (int) (charSeed << 48 >>> 48);
        long signatureSeed = seed ^ 0x5dcca09b18e9L;
        int signatureSeedHigh = (int) (signatureSeed >>> 32);
        int signatureSeedMid = (int) (signatureSeed << 32 >>> 48);
        int signatureSeedLow = (int) (signatureSeed << 48 >>> 48);
        long keyTextSeed = seed ^ 0x2b12c2d7db4aL;
        int keyTextSeedHigh = (int) (keyTextSeed >>> 32);
        int keyTextSeedMid = (int) (keyTextSeed << 32 >>> 48);
        int keyTextSeedLow = (int) (keyTextSeed << 48 >>> 48);
        long verifySeed = seed ^ 0x5866a6354b0fL;
        String[] flags = ResourceStrings.getTable();
        if (licenseKey == null) {
            raiseFailure(0);
        }
        if (licensee == null) {
            raiseFailure(1);
        }
        if (expiryDate == null) {
            raiseFailure(2);
        }
        try {
            this.licenseKey = licenseKey;
            this.licensee = licensee;
            this.expiryDate = expiryDate;
            this.issueDate = issueDate;
            Object[] seedArgs = CodeWithMeReflection.noArgs();
            Method seedMethod = CodeWithMeReflection.findMethod(-3403539553751682555L, seed);
            long randomSeed;
            try {
                randomSeed = (Long) seedMethod.invoke(null, seedArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Random random = new Random(randomSeed);
            Object[] coinArgs = CodeWithMeReflection.noArgs();
            Method coinMethod = CodeWithMeReflection.findMethod(-3302187662845260339L, seed);
            int coinFlip;
            try {
                coinFlip = ((Boolean) coinMethod.invoke(random, coinArgs)).booleanValue() ? 1 : 0;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            precheck: {
                int rejected;
                decide: {
                    BrowserException failure;
                    try {
                        if (false) {
                            throw (BrowserException) null;
                        }
                        rejected = coinFlip;
                        if (seed < 0L || flags != null) {
                            break decide;
                        }
                        if (rejected == 0) {
                            break precheck;
                        }
                    } catch (BrowserException caught) {
                        try {
                            throw passThrough(caught);
                        } catch (BrowserException rethrown) {
                            failure = rethrown;
                            throw passThrough(failure);
                        }
                    }
                    try {
                        Boolean expected = Boolean.TRUE;
                        Class functionClass = Function.class;
                        Object[] factoryArgs = CodeWithMeReflection.packArgs(null, new Class[]{},
                                CodeWithMeReflection.findField(-3302112613683381455L, seed).get(null));
                        Method factoryMethod = CodeWithMeReflection.findMethod(-3174823376831056890L, seed);
                        Object created;
                        try {
                            created = factoryMethod.invoke(null, factoryArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Function function = (Function) functionClass.cast(created);
                        Object[] applyArgs = CodeWithMeReflection.packArgs(licenseKey);
                        Method applyMethod = CodeWithMeReflection.findMethod(-3419634581989639477L, seed);
                        Object converted;
                        try {
                            converted = applyMethod.invoke(function, applyArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Model convertedModel = new Model(converted, modelSeed);
                        Object[] checksumArgs = CodeWithMeReflection.packArgs(new ChecksumSource(), querySeed);
                        Method queryMethod = CodeWithMeReflection.findMethod(-3458476648527381480L, seed);
                        Object checksumResult;
                        try {
                            checksumResult = queryMethod.invoke(convertedModel, checksumArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        rejected = expected.equals(checksumResult) ? 1 : 0;
                        break decide;
                    } catch (BrowserException caught) {
                        failure = caught;
                    }
                    throw passThrough(failure);
                }
                try {
                    if (rejected != 0) {
                        throw new BrowserException("", errorSeed);
                    }
                } catch (BrowserException caught) {
                    throw passThrough(caught);
                }
            }
            Model model = new Model(licenseKey, modelSeed);
            Object result;
            resolved: {
                checked: {
                    BrowserException failure;
                    try {
                        Object[] checksumArgs = CodeWithMeReflection.packArgs(new ChecksumSource(), querySeed);
                        Method queryMethod = CodeWithMeReflection.findMethod(-3458476648527381480L, seed);
                        try {
                            result = queryMethod.invoke(model, checksumArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (flags != null) {
                            break resolved;
                        }
                        if (result == Boolean.TRUE) {
                            break checked;
                        }
                    } catch (BrowserException caught) {
                        try {
                            throw passThrough(caught);
                        } catch (BrowserException rethrown) {
                            failure = rethrown;
                            throw passThrough(failure);
                        }
                    }
                    try {
                        throw new BrowserException("", errorSeed);
                    } catch (BrowserException caught) {
                        failure = caught;
                    }
                    throw passThrough(failure);
                }
                Object[] textArgs = CodeWithMeReflection.packArgs(new TextSource(), querySeed);
                Method queryMethod = CodeWithMeReflection.findMethod(-3458476648527381480L, seed);
                try {
                    result = queryMethod.invoke(model, textArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Object[] parseArgs = CodeWithMeReflection.packArgs(parseSeed, String.valueOf(result));
            Method parseMethod = CodeWithMeReflection.findMethod(-3197943584615406486L, seed);
            Object parsed;
            try {
                parsed = parseMethod.invoke(null, parseArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] charArgs = CodeWithMeReflection.packArgs(charSeedHigh, (short) charSeedMid, parsed, (char) charSeedLow);
            Method charMethod = CodeWithMeReflection.findMethod(-3302050305719013505L, seed);
            char expectedChar;
            try {
                expectedChar = (Character) charMethod.invoke(null, charArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            done: {
                int outcome;
                evaluate: {
                    BrowserException pending;
                    BrowserException thrown;
                    failure: {
                        String[] currentFlags;
                        flagCheck: {
                            coinCheck: {
                                accepted: {
                                    BrowserException innerError;
                                    BrowserException innerRethrown;
                                    innerFailure: {
                                        BrowserException outerError;
                                        outerFailure: {
                                            BrowserException firstError;
                                            firstFailure: {
                                                try {
                                                    if (false) {
                                                        throw (BrowserException) null;
                                                    }
                                                    outcome = "".charAt(0);
                                                    currentFlags = flags;
                                                    if (seed < 0L) {
                                                        break flagCheck;
                                                    }
                                                    if (currentFlags != null) {
                                                        break coinCheck;
                                                    }
                                                    if (outcome == expectedChar) {
                                                        break accepted;
                                                    }
                                                } catch (BrowserException caught) {
                                                    try {
                                                        throw passThrough(caught);
                                                    } catch (BrowserException rethrown) {
                                                        firstError = rethrown;
                                                        break firstFailure;
                                                    }
                                                }
                                                BrowserException rejectError;
                                                rejected: {
                                                    Object marker;
                                                    payloadReady: {
                                                        int markerFlag;
                                                        markerCheck: {
                                                            try {
                                                                if (false) {
                                                                    throw (BrowserException) null;
                                                                }
                                                                try {
                                                                    if (false) {
                                                                        throw (BrowserException) null;
                                                                    }
                                                                    markerFlag = "".charAt(0);
                                                                    if (seed < 0L || flags != null) {
                                                                        break markerCheck;
                                                                    }
                                                                } catch (BrowserException caught) {
                                                                    firstError = caught;
                                                                    break firstFailure;
                                                                }
                                                                if (markerFlag != expectedChar) {
                                                                    break rejected;
                                                                }
                                                            } catch (BrowserException caught) {
                                                                outerError = caught;
                                                                break outerFailure;
                                                            }
                                                            try {
                                                                try {
                                                                    if (false) {
                                                                        throw (BrowserException) null;
                                                                    }
                                                                    marker = Boolean.TRUE;
                                                                    if (flags != null) {
                                                                        break payloadReady;
                                                                    }
                                                                } catch (BrowserException caught) {
                                                                    innerError = caught;
                                                                    break innerFailure;
                                                                }
                                                                Object[] probeArgs = CodeWithMeReflection.packArgs(new FlagProbe(),
                                                                        querySeed);
                                                                Method probeMethod = CodeWithMeReflection.findMethod(-3458476648527381480L,
                                                                        seed);
                                                                Object probed;
                                                                try {
                                                                    probed = probeMethod.invoke(model, probeArgs);
                                                                } catch (InvocationTargetException e) {
                                                                    throw e.getTargetException();
                                                                }
                                                                markerFlag = ((Boolean) marker).equals(probed) ? 1 : 0;
                                                            } catch (BrowserException caught) {
                                                                innerRethrown = caught;
                                                                throw passThrough(innerRethrown);
                                                            }
                                                        }
                                                        try {
                                                            if (markerFlag == 0) {
                                                                break rejected;
                                                            }
                                                            Object[] markerArgs = CodeWithMeReflection.packArgs(new ResultMarker(),
                                                                    querySeed);
                                                            Method markerMethod = CodeWithMeReflection.findMethod(-3458476648527381480L,
                                                                    seed);
                                                            try {
                                                                marker = markerMethod.invoke(model, markerArgs);
                                                            } catch (InvocationTargetException e) {
                                                                throw e.getTargetException();
                                                            }
                                                        } catch (BrowserException caught) {
                                                            throw passThrough(caught);
                                                        }
                                                    }
                                                    String payload = String.valueOf(marker);
                                                    int separator;
                                                    prefixFound: {
                                                        hasPrefix: {
                                                            BrowserException prefixError;
                                                            try {
                                                                if (false) {
                                                                    throw (BrowserException) null;
                                                                }
                                                                separator = payload.startsWith(decodeString(-991020270 - -20958,
                                                                        -991020270 - -(char) -22863, (int) seed)) ? 1 : 0;
                                                                if (flags != null) {
                                                                    break prefixFound;
                                                                }
                                                                if (separator != 0) {
                                                                    break hasPrefix;
                                                                }
                                                            } catch (BrowserException caught) {
                                                                try {
                                                                    throw passThrough(caught);
                                                                } catch (BrowserException rethrown) {
                                                                    prefixError = rethrown;
                                                                    throw passThrough(prefixError);
                                                                }
                                                            }
                                                            try {
                                                                throw new BrowserException("", errorSeed);
                                                            } catch (BrowserException caught) {
                                                                prefixError = caught;
                                                            }
                                                            throw passThrough(prefixError);
                                                        }
                                                        separator = payload.indexOf(58,
                                                                decodeString(-991020270 - -20959, -991020270 - -32113, (int) seed)
                                                                .length());
                                                    }
                                                    int end = separator;
                                                    try {
                                                        if (end <= decodeString(-991020270 - -20959, -991020270 - -32113, (int) seed)
                                                                .length()) {
                                                            throw new BrowserException("", errorSeed);
                                                        }
                                                    } catch (BrowserException caught) {
                                                        throw passThrough(caught);
                                                    }
                                                    Object[] decoderArgs = CodeWithMeReflection.noArgs();
                                                    Method decoderMethod = CodeWithMeReflection.findMethod(-3300274187609333708L,
                                                            seed);
                                                    Object decoder;
                                                    try {
                                                        decoder = decoderMethod.invoke(null, decoderArgs);
                                                    } catch (InvocationTargetException e) {
                                                        throw e.getTargetException();
                                                    }
                                                    Object[] decodeArgs = CodeWithMeReflection.packArgs(payload.substring(decodeString(-991020270
                                                            - -20959, -991020270 - -32113, (int) seed).length(), end)
                                                            .getBytes(StandardCharsets.UTF_8));
                                                    Method decodeMethod = CodeWithMeReflection.findMethod(-3399131842647325254L,
                                                            seed);
                                                    byte[] signature;
                                                    try {
                                                        signature = (byte[]) decodeMethod.invoke(decoder, decodeArgs);
                                                    } catch (InvocationTargetException e) {
                                                        throw e.getTargetException();
                                                    }
                                                    SignatureCheck check = new SignatureCheck(signatureSeedHigh, this, (short) signatureSeedMid, signature, (char) signatureSeedLow);
                                                    Object[] keyTextArgs = CodeWithMeReflection.packArgs(keyTextSeedHigh, (short) keyTextSeedMid,
                                                            (char) keyTextSeedLow);
                                                    Method keyTextMethod = CodeWithMeReflection.findMethod(-3300220850880127747L,
                                                            seed);
                                                    String keyText;
                                                    try {
                                                        keyText = (String) keyTextMethod.invoke(null, keyTextArgs);
                                                    } catch (InvocationTargetException e) {
                                                        throw e.getTargetException();
                                                    }
                                                    Object[] verifyArgs = CodeWithMeReflection.packArgs(check, verifySeed,
                                                            keyText.getBytes(StandardCharsets.UTF_8));
                                                    Method verifyMethod = CodeWithMeReflection.findMethod(-3300139056485656837L,
                                                            seed);
                                                    boolean valid;
                                                    try {
                                                        valid = (Boolean) verifyMethod.invoke(null, verifyArgs);
                                                    } catch (InvocationTargetException e) {
                                                        throw e.getTargetException();
                                                    }
                                                    try {
                                                        if (seed > 0L && !valid) {
                                                            throw new BrowserException("", errorSeed);
                                                        }
                                                    } catch (BrowserException caught) {
                                                        throw passThrough(caught);
                                                    }
                                                    try {
                                                        if (false) {
                                                            throw (BrowserException) null;
                                                        }
                                                        if (flags == null) {
                                                            break accepted;
                                                        }
                                                    } catch (BrowserException caught) {
                                                        rejectError = caught;
                                                        throw passThrough(rejectError);
                                                    }
                                                }
                                                try {
                                                    throw new BrowserException("", errorSeed);
                                                } catch (BrowserException caught) {
                                                    rejectError = caught;
                                                }
                                                throw passThrough(rejectError);
                                            }
                                            try {
                                                throw passThrough(firstError);
                                            } catch (BrowserException caught) {
                                                outerError = caught;
                                            }
                                        }
                                        try {
                                            throw passThrough(outerError);
                                        } catch (BrowserException caught) {
                                            innerError = caught;
                                        }
                                    }
                                    try {
                                        throw passThrough(innerError);
                                    } catch (BrowserException caught) {
                                        innerRethrown = caught;
                                    }
                                    throw passThrough(innerRethrown);
                                }
                                outcome = coinFlip;
                            }
                            try {
                                if (false) {
                                    throw (BrowserException) null;
                                }
                                if (seed < 0L) {
                                    break evaluate;
                                }
                                currentFlags = flags;
                            } catch (BrowserException caught) {
                                pending = caught;
                                break failure;
                            }
                        }
                        try {
                            if (false) {
                                throw (BrowserException) null;
                            }
                            if (currentFlags != null) {
                                break evaluate;
                            }
                            if (outcome != 0) {
                                break done;
                            }
                        } catch (BrowserException caught) {
                            pending = caught;
                            break failure;
                        }
                        try {
                            Boolean expected = Boolean.TRUE;
                            Class functionClass = Function.class;
                            Object[] factoryArgs = CodeWithMeReflection.packArgs(null, new Class[]{},
                                    CodeWithMeReflection.findField(-3302112613683381455L, seed).get(null));
                            Method factoryMethod = CodeWithMeReflection.findMethod(-3174823376831056890L, seed);
                            Object created;
                            try {
                                created = factoryMethod.invoke(null, factoryArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Function function = (Function) functionClass.cast(created);
                            Object[] applyArgs = CodeWithMeReflection.packArgs(licenseKey);
                            Method applyMethod = CodeWithMeReflection.findMethod(-3419634581989639477L, seed);
                            Object converted;
                            try {
                                converted = applyMethod.invoke(function, applyArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Model convertedModel = new Model(converted, modelSeed);
                            Object[] checksumArgs = CodeWithMeReflection.packArgs(new ChecksumSource(), querySeed);
                            Method queryMethod = CodeWithMeReflection.findMethod(-3458476648527381480L, seed);
                            Object checksumResult;
                            try {
                                checksumResult = queryMethod.invoke(convertedModel, checksumArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            outcome = expected.equals(checksumResult) ? 1 : 0;
                            break evaluate;
                        } catch (BrowserException caught) {
                            thrown = caught;
                            throw passThrough(thrown);
                        }
                    }
                    try {
                        throw passThrough(pending);
                    } catch (BrowserException caught) {
                        thrown = caught;
                    }
                    throw passThrough(thrown);
                }
                try {
                    if (outcome != 0) {
                        throw new BrowserException("", errorSeed);
                    }
                } catch (BrowserException caught) {
                    throw passThrough(caught);
                }
            }
            this.validator = model;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @NotNull
    public String getLicenseKey(long seed) {
        try {
            try {
                String value = (String) CodeWithMeReflection.findField(-6324109298663414122L, seed).get(this);
                if (seed >= 0L && value == null) {
                    Object[] args = CodeWithMeReflection.packArgs(3);
                    Method method = CodeWithMeReflection.findMethod(-6323999299351935973L, seed);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return value;
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @NotNull
    public Model getModel(long seed) {
        try {
            try {
                Model value = (Model) CodeWithMeReflection.findField(-2778003634698184906L, seed).get(this);
                if (seed > 0L && value == null) {
                    Object[] args = CodeWithMeReflection.packArgs(4);
                    Method method = CodeWithMeReflection.findMethod(-2778470790018927273L, seed);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return value;
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @NotNull
    public String getLicensee(long seed) {
        try {
            try {
                String value = (String) CodeWithMeReflection.findField(-1222578242097278840L, seed).get(this);
                if (seed > 0L && value == null) {
                    Object[] args = CodeWithMeReflection.packArgs(5);
                    Method method = CodeWithMeReflection.findMethod(-1222496397764639953L, seed);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return value;
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @NotNull
    public Date getExpiryDate(long seed) {
        try {
            try {
                Date date = (Date) CodeWithMeReflection.findField(-4027590357899447117L, seed).get(this);
                if (seed > 0L && date == null) {
                    Object[] args = CodeWithMeReflection.packArgs(6);
                    Method method = CodeWithMeReflection.findMethod(-4028262612264197057L, seed);
                    try {
                        method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return date;
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isActive(int high, short mid, char low) {
        try {
            long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
            Object[] args = CodeWithMeReflection.packArgs(seed ^ 0xeea0356629bL, true);
            Method method = CodeWithMeReflection.findMethod(-2263243799419817970L, seed);
            try {
                return (Boolean) method.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean verifyState(long seed, boolean enabled) {
        try {
            long keySeed = seed ^ 0x28c6e6b46d05L;
            long stateSeed = seed ^ 0x6d0d91ecdeefL;
            long querySeed = seed ^ 0x28d4e881bf25L;
            String[] flags = ResourceStrings.getTable();
            try {
                Boolean expected = Boolean.TRUE;
                Object target = CodeWithMeReflection.findField(-9074870733658502069L, seed).get(this);
                Object[] keyArgs = CodeWithMeReflection.packArgs(keySeed);
                Method keyMethod = CodeWithMeReflection.findMethod(-9075274967161933097L, seed);
                String key;
                try {
                    key = (String) keyMethod.invoke(this, keyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] queryArgs = CodeWithMeReflection.packArgs(new StateQuery(key,
                        (Date) CodeWithMeReflection.findField(-9075217992393736538L, seed).get(this),
                        (Date) CodeWithMeReflection.findField(-9075051912646798447L, seed).get(this), stateSeed, enabled), querySeed);
                Method queryMethod = CodeWithMeReflection.findMethod(-9206071496166937564L, seed);
                Object result;
                try {
                    result = queryMethod.invoke(target, queryArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                boolean equals = expected.equals(result);
                if (flags == null) {
                    equals = !equals;
                }
                return equals;
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Date parseDate(int high, short mid, char low) {
        try {
            long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
            long keySeed = seed ^ 0x2299d8a223f3L;
            long dateSeed = seed ^ 0x22ba53ae7304L;
            long querySeed = seed ^ 0x228bd697f1d3L;
            Object target = CodeWithMeReflection.findField(-3676732277663726915L, seed).get(this);
            Object[] keyArgs = CodeWithMeReflection.packArgs(keySeed);
            Method keyMethod = CodeWithMeReflection.findMethod(-3677136460097045471L, seed);
            String key;
            try {
                key = (String) keyMethod.invoke(this, keyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] queryArgs = CodeWithMeReflection.packArgs(new DateQuery(dateSeed, key), querySeed);
            Method queryMethod = CodeWithMeReflection.findMethod(-3545603258342399278L, seed);
            Object result;
            try {
                result = queryMethod.invoke(target, queryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (Date) result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getVersion(long seed) {
        try {
            Object[] args = CodeWithMeReflection.packArgs(seed ^ 0x375b6629eb41L);
            Method method = CodeWithMeReflection.findMethod(-3107417981694786213L, seed);
            try {
                return (String) method.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private char computeChecksum(long seed) {
        try {
            long modelSeed = seed ^ 0xd3e67ad6182L;
            long querySeed = seed ^ 0x3ca5278c85daL;
            long parseSeed = seed ^ 0x5f99c3f97aa1L;
            long charSeed = seed ^ 0x787c89c98dbbL;
            Object[] modelArgs = CodeWithMeReflection.packArgs(modelSeed);
            Method modelMethod = CodeWithMeReflection.findMethod(-5120154013196453764L, seed);
            Object model;
            try {
                model = modelMethod.invoke(this, modelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] textArgs = CodeWithMeReflection.packArgs(new TextSource(), querySeed);
            Method queryMethod = CodeWithMeReflection.findMethod(-4989316921450834213L, seed);
            Object text;
            try {
                text = queryMethod.invoke(model, textArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] parseArgs = CodeWithMeReflection.packArgs(parseSeed, String.valueOf(text));
            Method parseMethod = CodeWithMeReflection.findMethod(-5089639055350886743L, seed);
            Object parsed;
            try {
                parsed = parseMethod.invoke(null, parseArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] charArgs = CodeWithMeReflection.packArgs(parsed, charSeed);
            Method charMethod = CodeWithMeReflection.findMethod(-5089745667301036041L, seed);
            try {
                return (Character) charMethod.invoke(null, charArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isTrial(long seed) {
        try {
            long typeSeed = seed ^ 0x1e8948e60730L;
            String[] flags = ResourceStrings.getTable();
            try {
                Object[] args = CodeWithMeReflection.packArgs(typeSeed);
                Method method = CodeWithMeReflection.findMethod(-4628584260687088079L, seed);
                char type;
                try {
                    type = (Character) method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (flags == null) {
                    type = type == 'E' ? '\u0001' : '\0';
                }
                return (type & 1) != 0;
            } catch (IllegalArgumentException e) {
                try {
                    throw passThrough(e);
                } catch (IllegalArgumentException rethrown) {
                    throw passThrough(rethrown);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isPerpetual(long seed) {
        try {
            long typeSeed = seed ^ 0x521ba9e54470L;
            String[] flags = ResourceStrings.getTable();
            try {
                Object[] args = CodeWithMeReflection.packArgs(typeSeed);
                Method method = CodeWithMeReflection.findMethod(-251150783141415567L, seed);
                char type;
                try {
                    type = (Character) method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (flags == null) {
                    type = type == 'F' ? '\u0001' : '\0';
                }
                return (type & 1) != 0;
            } catch (IllegalArgumentException e) {
                try {
                    throw passThrough(e);
                } catch (IllegalArgumentException rethrown) {
                    throw passThrough(rethrown);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isSupported(int high, short mid, char low) {
        try {
            long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
            long querySeed = seed ^ 0x16df1f637521L;
            Boolean expected = Boolean.TRUE;
            Object target = CodeWithMeReflection.findField(5191431209368979023L, seed).get(this);
            Object[] args = CodeWithMeReflection.packArgs(new SupportQuery(), querySeed);
            Method method = CodeWithMeReflection.findMethod(5348386073254569504L, seed);
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return expected.equals(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isExpired(long seed) {
        try {
            long typeSeed = seed ^ 0x692fb89d3c2cL;
            String[] flags = ResourceStrings.getTable();
            try {
                Object[] args = CodeWithMeReflection.packArgs(typeSeed);
                Method method = CodeWithMeReflection.findMethod(-8872231429749928659L, seed);
                char type;
                try {
                    type = (Character) method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (flags == null) {
                    type = type == 'P' ? '\u0001' : '\0';
                }
                return (type & 1) != 0;
            } catch (IllegalArgumentException e) {
                try {
                    throw passThrough(e);
                } catch (IllegalArgumentException rethrown) {
                    throw passThrough(rethrown);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isOffline(long seed) {
        try {
            long typeSeed = seed ^ 0x1137e41ce6a5L;
            String[] flags = ResourceStrings.getTable();
            try {
                Object[] args = CodeWithMeReflection.packArgs(typeSeed);
                Method method = CodeWithMeReflection.findMethod(6797894044181780388L, seed);
                char type;
                try {
                    type = (Character) method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (flags == null) {
                    type = type == 'L' ? '\u0001' : '\0';
                }
                return (type & 1) != 0;
            } catch (IllegalArgumentException e) {
                try {
                    throw passThrough(e);
                } catch (IllegalArgumentException rethrown) {
                    throw passThrough(rethrown);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isRegistered(int high, short mid, char low) {
        try {
            long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
            long typeSeed = seed ^ 0x3c156cc56609L;
            String[] flags = ResourceStrings.getTable();
            try {
                Object[] args = CodeWithMeReflection.packArgs(typeSeed);
                Method method = CodeWithMeReflection.findMethod(-2379354435640142072L, seed);
                char type;
                try {
                    type = (Character) method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (flags == null) {
                    type = type == 'O' ? '\u0001' : '\0';
                }
                return (type & 1) != 0;
            } catch (IllegalArgumentException e) {
                try {
                    throw passThrough(e);
                } catch (IllegalArgumentException rethrown) {
                    throw passThrough(rethrown);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public int getSeatCount(long seed) {
        return 0;
    }

    @Override
    public Date resolveDate(long seed) {
        try {
            long querySeed = seed ^ 0x4c62453f6724L;
            long parseSeed = seed ^ 0x2597fcbbcd28L;
            int parseSeedHigh = (int) (parseSeed >>> 32);
            int parseSeedMid = (int) (parseSeed << 32 >>> 48);
            int parseSeedLow = (int) (parseSeed << 48 >>> 48);
            String[] flags = ResourceStrings.getTable();
            Object target = CodeWithMeReflection.findField(6489389716751553610L, seed).get(this);
            Object[] textArgs = CodeWithMeReflection.packArgs(new TextSource(), querySeed);
            Method queryMethod = CodeWithMeReflection.findMethod(6357977074835141669L, seed);
            Object text;
            try {
                text = queryMethod.invoke(target, textArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] parseArgs = CodeWithMeReflection.packArgs(parseSeedHigh, (short) parseSeedMid, String.valueOf(text), (char) parseSeedLow);
            Method parseMethod = CodeWithMeReflection.findMethod(6488609914547070024L, seed);
            Date date;
            String[] currentFlags;
            try {
                date = (Date) parseMethod.invoke(null, parseArgs);
                currentFlags = flags;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Date result;
            try {
                result = date;
                if (currentFlags != null) {
                    return result;
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            result = result != null ? date : new Date();
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds and throws the error for a null argument (0-2) or a null return value (3-6)
    private static void raiseFailure(int index) {
        try {
            long seed = 105949289510557L;
            String[] flags = ResourceStrings.getTable();
            String format;
            formatChosen: {
                try {
                    switch (index) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            break;
                        default:
                            format = decodeString(1036239420 - 5936, 1036239420 - 744, (int) seed);
                            break formatChosen;
                    }
                } catch (IllegalArgumentException e) {
                    throw passThrough(e);
                }
                format = decodeString(1036239420 - 5935, -1036239420 - -1738, (int) seed);
            }
            int size;
            sizeChosen: {
                IllegalArgumentException error;
                try {
                    size = index;
                    if (flags != null) {
                        break sizeChosen;
                    }
                    switch (size) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            size = 2;
                            break sizeChosen;
                        default:
                            break;
                    }
                } catch (IllegalArgumentException caught) {
                    try {
                        throw passThrough(caught);
                    } catch (IllegalArgumentException rethrown) {
                        error = rethrown;
                        throw passThrough(error);
                    }
                }
                try {
                    size = 3;
                    break sizeChosen;
                } catch (IllegalArgumentException caught) {
                    error = caught;
                }
                throw passThrough(error);
            }
            Object[] formatArgs;
            firstArgSet: {
                IllegalArgumentException error;
                returnCase: {
                    IllegalArgumentException earlier;
                    paramTwoFailed: {
                        paramTwo: {
                            IllegalArgumentException previous;
                            paramOneFailed: {
                                paramOne: {
                                    IllegalArgumentException first;
                                    defaultFailed: {
                                        try {
                                            formatArgs = new Object[size];
                                            if (flags != null) {
                                                break firstArgSet;
                                            }
                                            switch (index) {
                                                case 1:
                                                    break paramOne;
                                                case 2:
                                                    break paramTwo;
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6:
                                                    break returnCase;
                                                default:
                                                    break;
                                            }
                                        } catch (IllegalArgumentException caught) {
                                            try {
                                                throw passThrough(caught);
                                            } catch (IllegalArgumentException rethrown) {
                                                first = rethrown;
                                                break defaultFailed;
                                            }
                                        }
                                        try {
                                            try {
                                                formatArgs[0] = decodeString(1036239420 - 5938, -1036239420 - 1370, (int) seed);
                                                if (flags != null) {
                                                    break paramOne;
                                                }
                                                break firstArgSet;
                                            } catch (IllegalArgumentException caught) {
                                                first = caught;
                                            }
                                        } catch (IllegalArgumentException caught) {
                                            previous = caught;
                                            break paramOneFailed;
                                        }
                                    }
                                    try {
                                        throw passThrough(first);
                                    } catch (IllegalArgumentException caught) {
                                        previous = caught;
                                        break paramOneFailed;
                                    }
                                }
                                try {
                                    try {
                                        formatArgs[0] = decodeString(1036239420 - 5937, -1036239420 - -14087, (int) seed);
                                        if (flags != null) {
                                            break paramTwo;
                                        }
                                        break firstArgSet;
                                    } catch (IllegalArgumentException caught) {
                                        previous = caught;
                                    }
                                } catch (IllegalArgumentException caught) {
                                    earlier = caught;
                                    break paramTwoFailed;
                                }
                            }
                            try {
                                throw passThrough(previous);
                            } catch (IllegalArgumentException caught) {
                                earlier = caught;
                                break paramTwoFailed;
                            }
                        }
                        try {
                            try {
                                formatArgs[0] = decodeString(1036239420 - 5940, -1036239420 - -15099, (int) seed);
                                if (flags != null) {
                                    break returnCase;
                                }
                                break firstArgSet;
                            } catch (IllegalArgumentException caught) {
                                earlier = caught;
                            }
                        } catch (IllegalArgumentException caught) {
                            error = caught;
                            throw passThrough(error);
                        }
                    }
                    try {
                        throw passThrough(earlier);
                    } catch (IllegalArgumentException caught) {
                        error = caught;
                        throw passThrough(error);
                    }
                }
                try {
                    formatArgs[0] = decodeString(1036239420 - 5939, -1036239420 - -5348, (int) seed);
                    break firstArgSet;
                } catch (IllegalArgumentException caught) {
                    error = caught;
                }
                throw passThrough(error);
            }
            secondArgSet: {
                IllegalArgumentException error;
                sixthCase: {
                    IllegalArgumentException earlier;
                    fifthCaseFailed: {
                        fifthCase: {
                            IllegalArgumentException previous;
                            fourthCaseFailed: {
                                fourthCase: {
                                    IllegalArgumentException first;
                                    thirdCaseFailed: {
                                        try {
                                            switch (index) {
                                                case 3:
                                                    break;
                                                case 4:
                                                    break fourthCase;
                                                case 5:
                                                    break fifthCase;
                                                case 6:
                                                    break sixthCase;
                                                default:
                                                    formatArgs[1] = decodeString(1036239420 - 5942, 1036239420 - 6865, (int) seed);
                                                    if (flags != null) {
                                                        break;
                                                    }
                                                    break secondArgSet;
                                            }
                                        } catch (IllegalArgumentException caught) {
                                            try {
                                                throw passThrough(caught);
                                            } catch (IllegalArgumentException rethrown) {
                                                first = rethrown;
                                                break thirdCaseFailed;
                                            }
                                        }
                                        try {
                                            try {
                                                formatArgs[1] = decodeString(1036239420 - 5941, -1036239420 - 6786, (int) seed);
                                                if (flags != null) {
                                                    break fourthCase;
                                                }
                                                break secondArgSet;
                                            } catch (IllegalArgumentException caught) {
                                                first = caught;
                                            }
                                        } catch (IllegalArgumentException caught) {
                                            previous = caught;
                                            break fourthCaseFailed;
                                        }
                                    }
                                    try {
                                        throw passThrough(first);
                                    } catch (IllegalArgumentException caught) {
                                        previous = caught;
                                        break fourthCaseFailed;
                                    }
                                }
                                try {
                                    try {
                                        formatArgs[1] = decodeString(1036239420 - 5944, 1036239420 + 4020, (int) seed);
                                        if (flags != null) {
                                            break fifthCase;
                                        }
                                        break secondArgSet;
                                    } catch (IllegalArgumentException caught) {
                                        previous = caught;
                                    }
                                } catch (IllegalArgumentException caught) {
                                    earlier = caught;
                                    break fifthCaseFailed;
                                }
                            }
                            try {
                                throw passThrough(previous);
                            } catch (IllegalArgumentException caught) {
                                earlier = caught;
                                break fifthCaseFailed;
                            }
                        }
                        try {
                            try {
                                formatArgs[1] = decodeString(1036239420 - 5943, -1036239420 - -430, (int) seed);
                                if (flags != null) {
                                    break sixthCase;
                                }
                                break secondArgSet;
                            } catch (IllegalArgumentException caught) {
                                earlier = caught;
                            }
                        } catch (IllegalArgumentException caught) {
                            error = caught;
                            throw passThrough(error);
                        }
                    }
                    try {
                        throw passThrough(earlier);
                    } catch (IllegalArgumentException caught) {
                        error = caught;
                        throw passThrough(error);
                    }
                }
                try {
                    formatArgs[1] = decodeString(1036239420 - 5946, 1036239420 - 8921, (int) seed);
                    break secondArgSet;
                } catch (IllegalArgumentException caught) {
                    error = caught;
                }
                throw passThrough(error);
            }
            try {
                switch (index) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        break;
                    default:
                        formatArgs[2] = decodeString(1036239420 - 5945, -1036239420 - -6506, (int) seed);
                        break;
                }
            } catch (IllegalArgumentException caught) {
                try {
                    throw passThrough(caught);
                } catch (IllegalArgumentException rethrown) {
                    throw passThrough(rethrown);
                }
            }
            RuntimeException exception;
            created: {
                String message;
                try {
                    message = String.format(format, formatArgs);
                    switch (index) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            break;
                        default:
                            exception = new IllegalArgumentException(message);
                            break created;
                    }
                } catch (IllegalArgumentException caught) {
                    throw passThrough(caught);
                }
                exception = new IllegalStateException(message);
            }
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Exception passThrough(Exception ex) {
        return ex;
    }

    // Decrypts the table entry selected by id and caches the result
    private static String decodeString(int id, int key, int seed) {
        int slot = (id ^ seed ^ 0x5d93) & 0xffff;
        if (stringCache[slot] == null) {
            char[] chars = stringTable[slot].toCharArray();
            int initialKey;
            switch (chars[0] & 0xff) {
                case 0: {
                    initialKey = 24;
                    break;
                }
                case 1: {
                    initialKey = 83;
                    break;
                }
                case 2: {
                    initialKey = 142;
                    break;
                }
                case 3: {
                    initialKey = 199;
                    break;
                }
                case 4: {
                    initialKey = 216;
                    break;
                }
                case 5: {
                    initialKey = 5;
                    break;
                }
                case 6: {
                    initialKey = 188;
                    break;
                }
                case 7: {
                    initialKey = 121;
                    break;
                }
                case 8: {
                    initialKey = 130;
                    break;
                }
                case 9: {
                    initialKey = 41;
                    break;
                }
                case 10: {
                    initialKey = 43;
                    break;
                }
                case 11: {
                    initialKey = 7;
                    break;
                }
                case 12: {
                    initialKey = 155;
                    break;
                }
                case 13: {
                    initialKey = 46;
                    break;
                }
                case 14: {
                    initialKey = 88;
                    break;
                }
                case 15: {
                    initialKey = 99;
                    break;
                }
                case 16: {
                    initialKey = 243;
                    break;
                }
                case 17: {
                    initialKey = 14;
                    break;
                }
                case 18: {
                    initialKey = 107;
                    break;
                }
                case 19: {
                    initialKey = 184;
                    break;
                }
                case 20: {
                    initialKey = 157;
                    break;
                }
                case 21: {
                    initialKey = 8;
                    break;
                }
                case 22: {
                    initialKey = 253;
                    break;
                }
                case 23: {
                    initialKey = 92;
                    break;
                }
                case 24: {
                    initialKey = 118;
                    break;
                }
                case 25: {
                    initialKey = 64;
                    break;
                }
                case 26: {
                    initialKey = 174;
                    break;
                }
                case 27: {
                    initialKey = 85;
                    break;
                }
                case 28: {
                    initialKey = 60;
                    break;
                }
                case 29: {
                    initialKey = 62;
                    break;
                }
                case 30: {
                    initialKey = 220;
                    break;
                }
                case 31: {
                    initialKey = 210;
                    break;
                }
                case 32: {
                    initialKey = 79;
                    break;
                }
                case 33: {
                    initialKey = 205;
                    break;
                }
                case 34: {
                    initialKey = 33;
                    break;
                }
                case 35: {
                    initialKey = 11;
                    break;
                }
                case 36: {
                    initialKey = 87;
                    break;
                }
                case 37: {
                    initialKey = 103;
                    break;
                }
                case 38: {
                    initialKey = 244;
                    break;
                }
                case 39: {
                    initialKey = 3;
                    break;
                }
                case 40: {
                    initialKey = 223;
                    break;
                }
                case 41: {
                    initialKey = 204;
                    break;
                }
                case 42: {
                    initialKey = 176;
                    break;
                }
                case 43: {
                    initialKey = 143;
                    break;
                }
                case 44: {
                    initialKey = 110;
                    break;
                }
                case 45: {
                    initialKey = 149;
                    break;
                }
                case 46: {
                    initialKey = 22;
                    break;
                }
                case 47: {
                    initialKey = 168;
                    break;
                }
                case 48: {
                    initialKey = 193;
                    break;
                }
                case 49: {
                    initialKey = 249;
                    break;
                }
                case 50: {
                    initialKey = 200;
                    break;
                }
                case 51: {
                    initialKey = 21;
                    break;
                }
                case 52: {
                    initialKey = 129;
                    break;
                }
                case 53: {
                    initialKey = 206;
                    break;
                }
                case 54: {
                    initialKey = 162;
                    break;
                }
                case 55: {
                    initialKey = 77;
                    break;
                }
                case 56: {
                    initialKey = 116;
                    break;
                }
                case 57: {
                    initialKey = 221;
                    break;
                }
                case 58: {
                    initialKey = 181;
                    break;
                }
                case 59: {
                    initialKey = 225;
                    break;
                }
                case 60: {
                    initialKey = 203;
                    break;
                }
                case 61: {
                    initialKey = 196;
                    break;
                }
                case 62: {
                    initialKey = 44;
                    break;
                }
                case 63: {
                    initialKey = 15;
                    break;
                }
                case 64: {
                    initialKey = 175;
                    break;
                }
                case 65: {
                    initialKey = 190;
                    break;
                }
                case 66: {
                    initialKey = 202;
                    break;
                }
                case 67: {
                    initialKey = 49;
                    break;
                }
                case 68: {
                    initialKey = 233;
                    break;
                }
                case 69: {
                    initialKey = 4;
                    break;
                }
                case 70: {
                    initialKey = 75;
                    break;
                }
                case 71: {
                    initialKey = 94;
                    break;
                }
                case 72: {
                    initialKey = 78;
                    break;
                }
                case 73: {
                    initialKey = 169;
                    break;
                }
                case 74: {
                    initialKey = 26;
                    break;
                }
                case 75: {
                    initialKey = 215;
                    break;
                }
                case 76: {
                    initialKey = 197;
                    break;
                }
                case 77: {
                    initialKey = 65;
                    break;
                }
                case 78: {
                    initialKey = 194;
                    break;
                }
                case 79: {
                    initialKey = 255;
                    break;
                }
                case 80: {
                    initialKey = 138;
                    break;
                }
                case 81: {
                    initialKey = 242;
                    break;
                }
                case 82: {
                    initialKey = 18;
                    break;
                }
                case 83: {
                    initialKey = 158;
                    break;
                }
                case 84: {
                    initialKey = 192;
                    break;
                }
                case 85: {
                    initialKey = 114;
                    break;
                }
                case 86: {
                    initialKey = 0;
                    break;
                }
                case 87: {
                    initialKey = 153;
                    break;
                }
                case 88: {
                    initialKey = 152;
                    break;
                }
                case 89: {
                    initialKey = 148;
                    break;
                }
                case 90: {
                    initialKey = 177;
                    break;
                }
                case 91: {
                    initialKey = 217;
                    break;
                }
                case 92: {
                    initialKey = 115;
                    break;
                }
                case 93: {
                    initialKey = 212;
                    break;
                }
                case 94: {
                    initialKey = 252;
                    break;
                }
                case 95: {
                    initialKey = 213;
                    break;
                }
                case 96: {
                    initialKey = 117;
                    break;
                }
                case 97: {
                    initialKey = 248;
                    break;
                }
                case 98: {
                    initialKey = 246;
                    break;
                }
                case 99: {
                    initialKey = 134;
                    break;
                }
                case 100: {
                    initialKey = 119;
                    break;
                }
                case 101: {
                    initialKey = 111;
                    break;
                }
                case 102: {
                    initialKey = 47;
                    break;
                }
                case 103: {
                    initialKey = 113;
                    break;
                }
                case 104: {
                    initialKey = 61;
                    break;
                }
                case 105: {
                    initialKey = 90;
                    break;
                }
                case 106: {
                    initialKey = 144;
                    break;
                }
                case 107: {
                    initialKey = 139;
                    break;
                }
                case 108: {
                    initialKey = 231;
                    break;
                }
                case 109: {
                    initialKey = 180;
                    break;
                }
                case 110: {
                    initialKey = 218;
                    break;
                }
                case 111: {
                    initialKey = 211;
                    break;
                }
                case 112: {
                    initialKey = 42;
                    break;
                }
                case 113: {
                    initialKey = 122;
                    break;
                }
                case 114: {
                    initialKey = 69;
                    break;
                }
                case 115: {
                    initialKey = 25;
                    break;
                }
                case 116: {
                    initialKey = 151;
                    break;
                }
                case 117: {
                    initialKey = 30;
                    break;
                }
                case 118: {
                    initialKey = 120;
                    break;
                }
                case 119: {
                    initialKey = 108;
                    break;
                }
                case 120: {
                    initialKey = 40;
                    break;
                }
                case 121: {
                    initialKey = 201;
                    break;
                }
                case 122: {
                    initialKey = 82;
                    break;
                }
                case 123: {
                    initialKey = 171;
                    break;
                }
                case 124: {
                    initialKey = 235;
                    break;
                }
                case 125: {
                    initialKey = 161;
                    break;
                }
                case 126: {
                    initialKey = 160;
                    break;
                }
                case 127: {
                    initialKey = 127;
                    break;
                }
                case 128: {
                    initialKey = 48;
                    break;
                }
                case 129: {
                    initialKey = 147;
                    break;
                }
                case 130: {
                    initialKey = 191;
                    break;
                }
                case 131: {
                    initialKey = 104;
                    break;
                }
                case 132: {
                    initialKey = 232;
                    break;
                }
                case 133: {
                    initialKey = 198;
                    break;
                }
                case 134: {
                    initialKey = 182;
                    break;
                }
                case 135: {
                    initialKey = 95;
                    break;
                }
                case 136: {
                    initialKey = 146;
                    break;
                }
                case 137: {
                    initialKey = 93;
                    break;
                }
                case 138: {
                    initialKey = 84;
                    break;
                }
                case 139: {
                    initialKey = 36;
                    break;
                }
                case 140: {
                    initialKey = 245;
                    break;
                }
                case 141: {
                    initialKey = 45;
                    break;
                }
                case 142: {
                    initialKey = 102;
                    break;
                }
                case 143: {
                    initialKey = 100;
                    break;
                }
                case 144: {
                    initialKey = 208;
                    break;
                }
                case 145: {
                    initialKey = 70;
                    break;
                }
                case 146: {
                    initialKey = 123;
                    break;
                }
                case 147: {
                    initialKey = 250;
                    break;
                }
                case 148: {
                    initialKey = 91;
                    break;
                }
                case 149: {
                    initialKey = 20;
                    break;
                }
                case 150: {
                    initialKey = 163;
                    break;
                }
                case 151: {
                    initialKey = 50;
                    break;
                }
                case 152: {
                    initialKey = 219;
                    break;
                }
                case 153: {
                    initialKey = 240;
                    break;
                }
                case 154: {
                    initialKey = 126;
                    break;
                }
                case 155: {
                    initialKey = 2;
                    break;
                }
                case 156: {
                    initialKey = 226;
                    break;
                }
                case 157: {
                    initialKey = 71;
                    break;
                }
                case 158: {
                    initialKey = 63;
                    break;
                }
                case 159: {
                    initialKey = 137;
                    break;
                }
                case 160: {
                    initialKey = 10;
                    break;
                }
                case 161: {
                    initialKey = 187;
                    break;
                }
                case 162: {
                    initialKey = 131;
                    break;
                }
                case 163: {
                    initialKey = 105;
                    break;
                }
                case 164: {
                    initialKey = 74;
                    break;
                }
                case 165: {
                    initialKey = 173;
                    break;
                }
                case 166: {
                    initialKey = 141;
                    break;
                }
                case 167: {
                    initialKey = 96;
                    break;
                }
                case 168: {
                    initialKey = 72;
                    break;
                }
                case 169: {
                    initialKey = 29;
                    break;
                }
                case 170: {
                    initialKey = 189;
                    break;
                }
                case 171: {
                    initialKey = 97;
                    break;
                }
                case 172: {
                    initialKey = 164;
                    break;
                }
                case 173: {
                    initialKey = 214;
                    break;
                }
                case 174: {
                    initialKey = 106;
                    break;
                }
                case 175: {
                    initialKey = 133;
                    break;
                }
                case 176: {
                    initialKey = 237;
                    break;
                }
                case 177: {
                    initialKey = 6;
                    break;
                }
                case 178: {
                    initialKey = 37;
                    break;
                }
                case 179: {
                    initialKey = 55;
                    break;
                }
                case 180: {
                    initialKey = 53;
                    break;
                }
                case 181: {
                    initialKey = 228;
                    break;
                }
                case 182: {
                    initialKey = 159;
                    break;
                }
                case 183: {
                    initialKey = 89;
                    break;
                }
                case 184: {
                    initialKey = 132;
                    break;
                }
                case 185: {
                    initialKey = 27;
                    break;
                }
                case 186: {
                    initialKey = 13;
                    break;
                }
                case 187: {
                    initialKey = 98;
                    break;
                }
                case 188: {
                    initialKey = 57;
                    break;
                }
                case 189: {
                    initialKey = 167;
                    break;
                }
                case 190: {
                    initialKey = 81;
                    break;
                }
                case 191: {
                    initialKey = 254;
                    break;
                }
                case 192: {
                    initialKey = 28;
                    break;
                }
                case 193: {
                    initialKey = 251;
                    break;
                }
                case 194: {
                    initialKey = 224;
                    break;
                }
                case 195: {
                    initialKey = 101;
                    break;
                }
                case 196: {
                    initialKey = 234;
                    break;
                }
                case 197: {
                    initialKey = 76;
                    break;
                }
                case 198: {
                    initialKey = 128;
                    break;
                }
                case 199: {
                    initialKey = 207;
                    break;
                }
                case 200: {
                    initialKey = 238;
                    break;
                }
                case 201: {
                    initialKey = 109;
                    break;
                }
                case 202: {
                    initialKey = 19;
                    break;
                }
                case 203: {
                    initialKey = 23;
                    break;
                }
                case 204: {
                    initialKey = 222;
                    break;
                }
                case 205: {
                    initialKey = 209;
                    break;
                }
                case 206: {
                    initialKey = 51;
                    break;
                }
                case 207: {
                    initialKey = 9;
                    break;
                }
                case 208: {
                    initialKey = 66;
                    break;
                }
                case 209: {
                    initialKey = 35;
                    break;
                }
                case 210: {
                    initialKey = 17;
                    break;
                }
                case 211: {
                    initialKey = 154;
                    break;
                }
                case 212: {
                    initialKey = 186;
                    break;
                }
                case 213: {
                    initialKey = 241;
                    break;
                }
                case 214: {
                    initialKey = 156;
                    break;
                }
                case 215: {
                    initialKey = 135;
                    break;
                }
                case 216: {
                    initialKey = 179;
                    break;
                }
                case 217: {
                    initialKey = 165;
                    break;
                }
                case 218: {
                    initialKey = 80;
                    break;
                }
                case 219: {
                    initialKey = 125;
                    break;
                }
                case 220: {
                    initialKey = 1;
                    break;
                }
                case 221: {
                    initialKey = 195;
                    break;
                }
                case 222: {
                    initialKey = 68;
                    break;
                }
                case 223: {
                    initialKey = 172;
                    break;
                }
                case 224: {
                    initialKey = 185;
                    break;
                }
                case 225: {
                    initialKey = 136;
                    break;
                }
                case 226: {
                    initialKey = 12;
                    break;
                }
                case 227: {
                    initialKey = 39;
                    break;
                }
                case 228: {
                    initialKey = 32;
                    break;
                }
                case 229: {
                    initialKey = 229;
                    break;
                }
                case 230: {
                    initialKey = 247;
                    break;
                }
                case 231: {
                    initialKey = 38;
                    break;
                }
                case 232: {
                    initialKey = 16;
                    break;
                }
                case 233: {
                    initialKey = 183;
                    break;
                }
                case 234: {
                    initialKey = 67;
                    break;
                }
                case 235: {
                    initialKey = 166;
                    break;
                }
                case 236: {
                    initialKey = 56;
                    break;
                }
                case 237: {
                    initialKey = 54;
                    break;
                }
                case 238: {
                    initialKey = 145;
                    break;
                }
                case 239: {
                    initialKey = 140;
                    break;
                }
                case 240: {
                    initialKey = 52;
                    break;
                }
                case 241: {
                    initialKey = 230;
                    break;
                }
                case 242: {
                    initialKey = 170;
                    break;
                }
                case 243: {
                    initialKey = 58;
                    break;
                }
                case 244: {
                    initialKey = 239;
                    break;
                }
                case 245: {
                    initialKey = 112;
                    break;
                }
                case 246: {
                    initialKey = 178;
                    break;
                }
                case 247: {
                    initialKey = 150;
                    break;
                }
                case 248: {
                    initialKey = 34;
                    break;
                }
                case 249: {
                    initialKey = 227;
                    break;
                }
                case 250: {
                    initialKey = 124;
                    break;
                }
                case 251: {
                    initialKey = 236;
                    break;
                }
                case 252: {
                    initialKey = 73;
                    break;
                }
                case 253: {
                    initialKey = 31;
                    break;
                }
                case 254: {
                    initialKey = 86;
                    break;
                }
                default: {
                    initialKey = 59;
                    break;
                }
            }
            int mixed;
            int evenKey = ((mixed = key ^ seed) & 0xff) - initialKey;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - initialKey;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                char current = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (current ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            stringCache[slot] = new String(chars).intern();
        }
        return stringCache[slot];
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
