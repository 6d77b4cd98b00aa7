package com.jetbrains.certs;

import com.intellij.account.common.errors.ReflectionException;
import com.intellij.ide.context.AppContext;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.codewithme.crypto.ResultWrapper;
import com.jetbrains.security.crypto.VerifiedCertificate;
import com.jetbrains.security.crypto.engine.provider.rsa.params.NumberValue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class CertificateChainVerifier {

    private final ResultWrapper store;
    private static AppContext[] guard;
    private static final String[] strings;
    private static final String[] interned;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[8];
        AppContext[] initialGuard = new AppContext[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        setGuard(initialGuard);
        int offset = -1;
        decoding: while (true) {
            int seed = 70;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seedValue = seed;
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
                        int seedCopy = seedValue;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String decodedString = new String(buffer).intern();
                            int limitAlias = limit;
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = decodedString;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    interned = new String[8];
                                    break decoding;
                                default:
                                    decoded[count++] = decodedString;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue decoding;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = 'P';
                                    offset = -1;
                                    break;
                            }
                            seed = 10;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int xorSeed = seedValue;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetChars = target;
                        int charIndex = position;
                        int seedAtIndex = xorSeed;
                        char original = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 39;
                                break;
                            case 1:
                                mask = 78;
                                break;
                            case 2:
                                mask = 18;
                                break;
                            case 3:
                                mask = 27;
                                break;
                            case 4:
                                mask = 109;
                                break;
                            case 5:
                                mask = 100;
                                break;
                            default:
                                mask = 69;
                                break;
                        }
                        targetChars[charIndex] = (char) (original ^ (seedAtIndex ^ mask));
                        index++;
                        if (seedValue != 0) {
                            pending = 1;
                            break;
                        }
                        xorSeed = seedValue;
                        target = buffer;
                        position = seedValue;
                    }
                }
            }
        }
    }

    public CertificateChainVerifier(ResultWrapper store) {
        this.store = store;
    }

    @NotNull
    protected Object parseCertificate(long key) throws Exception {
        try {
            Object[] typeArgs = CodeWithMeReflection.args(lookupString(-1190115600 - 32761, -1190115600 + -(char) -21909, (int) key));
            Method createFactory = CodeWithMeReflection.method(-4871680518253928017L, key);
            Object factory;
            try {
                factory = createFactory.invoke(null, typeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object storeData = CodeWithMeReflection.field(-4871033116145630625L, key).get(this);
            Object[] certificateArgs = CodeWithMeReflection.args(new ByteArrayInputStream((byte[]) CodeWithMeReflection.field(-4704417640609573013L, key).get(storeData)));
            Method readCertificate = CodeWithMeReflection.method(-4871544574798416862L, key);
            try {
                return (Certificate) readCertificate.invoke(factory, certificateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @NotNull
    public final Object verifyChain(byte[] certificateBytes, long key, Collection intermediates, boolean skipCertificateDate) throws Exception {
        try {
            long rootKey = key ^ 0x5edcd445e500L;
            long algorithmKey = key ^ 0x2d517c33f381L;
            long parametersKey = key ^ 0x52ca1f3921c9L;
            int parametersHigh = (int) (parametersKey >>> 32);
            int parametersMiddle = (int) (parametersKey << 32 >>> 48);
            int parametersLow = (int) (parametersKey << 48 >>> 48);
            long signatureKey = key ^ 0x5bf639223e9fL;
            long resultKey = key ^ 0x167f2ba8c238L;
            AppContext[] currentGuard = getGuard();
            Object[] typeArgs = CodeWithMeReflection.args(lookupString(1833538230 + (char) -28352, 1833538230 + (char) -28073, (int) key));
            Method createFactory = CodeWithMeReflection.method(6441289574475711663L, key);
            CertificateFactory factory;
            try {
                factory = (CertificateFactory) createFactory.invoke(null, typeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            CertificateFactory certificateFactory = factory;
            AppContext[] guardRef = currentGuard;
            Object storeData = CodeWithMeReflection.field(6442051737975793503L, key).get(this);
            Object[] crlArgs = CodeWithMeReflection.args(new ByteArrayInputStream((byte[]) CodeWithMeReflection.field(6607628775432694861L, key).get(storeData)));
            Method readCrls = CodeWithMeReflection.method(6441375335140462225L, key);
            Collection crls;
            try {
                crls = (Collection) readCrls.invoke(certificateFactory, crlArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Collection revocationLists = crls;
            Object[] certificateArgs = CodeWithMeReflection.args(new ByteArrayInputStream(certificateBytes));
            Method readCertificate = CodeWithMeReflection.method(6441434831441973538L, key);
            Object generated;
            try {
                generated = readCertificate.invoke(certificateFactory, certificateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            X509Certificate certificate = (X509Certificate) generated;
            Set certificates = new HashSet<>();
            certificates.add(certificate);
            boolean verified = false;
            int failureCode = 0;
            try {
                Object[] rootArgs = CodeWithMeReflection.args(rootKey);
                Method loadRoot = CodeWithMeReflection.method(6442126753848502561L, key);
                Object root;
                try {
                    root = loadRoot.invoke(this, rootArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                X509Certificate rootCertificate = (X509Certificate) root;
                X509CertSelector selector = new X509CertSelector();
                Object[] selectorArgs = CodeWithMeReflection.args(certificate);
                Method configureSelector = CodeWithMeReflection.method(6441491336516401809L, key);
                try {
                    configureSelector.invoke(selector, selectorArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                PKIXBuilderParameters parameters = new PKIXBuilderParameters(Collections.singleton(new TrustAnchor(rootCertificate,
                        null)), selector);
                dateConfigured: {
                    PKIXBuilderParameters target;
                    Object dateValue;
                    applyDate: {
                        readDate: {
                            Exception failure;
                            try {
                                target = parameters;
                                dateValue = guardRef;
                                if (key < 0L) {
                                    break applyDate;
                                }
                                if (dateValue == null) {
                                    break readDate;
                                }
                                try {
                                    Object[] revocationArgs = CodeWithMeReflection.args(false);
                                    Method setRevocation = CodeWithMeReflection.method(6441596874291081304L, key);
                                    PKIXBuilderParameters revocationTarget = target;
                                    try {
                                        setRevocation.invoke(revocationTarget, revocationArgs);
                                    } catch (InvocationTargetException ite) {
                                        throw ite.getTargetException();
                                    }
                                    if (!skipCertificateDate) {
                                        target = parameters;
                                        break readDate;
                                    }
                                    break dateConfigured;
                                } catch (Exception caught) {
                                    failure = caught;
                                }
                            } catch (Exception caught) {
                                try {
                                    throw wrapException(caught);
                                } catch (Exception rethrown) {
                                    failure = rethrown;
                                }
                            }
                            throw wrapException(failure);
                        }
                        Object[] dateArgs = CodeWithMeReflection.noArgs();
                        Method readCertificateDate = CodeWithMeReflection.method(6418357265676266725L, key);
                        try {
                            dateValue = readCertificateDate.invoke(certificate, dateArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    Object[] setDateArgs = CodeWithMeReflection.args(dateValue);
                    Method setDate = CodeWithMeReflection.method(6441631148940813982L, key);
                    PKIXBuilderParameters dateTarget = target;
                    try {
                        setDate.invoke(dateTarget, setDateArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                Iterator intermediateIterator = intermediates.iterator();
                intermediatesLoop: while (true) {
                    Object builder;
                    builderReady: {
                        storeAdded: {
                            if (intermediateIterator.hasNext()) {
                                byte[] intermediateBytes = (byte[]) intermediateIterator.next();
                                do {
                                    try {
                                        Object[] intermediateArgs = CodeWithMeReflection.args(new ByteArrayInputStream(intermediateBytes));
                                        Method readIntermediate = CodeWithMeReflection.method(6441434831441973538L, key);
                                        Certificate intermediate;
                                        try {
                                            intermediate = (Certificate) readIntermediate.invoke(certificateFactory, intermediateArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        certificates.add(intermediate);
                                        builder = guardRef;
                                        if (key <= 0L) {
                                            break builderReady;
                                        }
                                        if (builder == null) {
                                            break storeAdded;
                                        }
                                        if (guardRef != null) {
                                            continue intermediatesLoop;
                                        }
                                    } catch (Exception e) {
                                        throw wrapException(e);
                                    }
                                } while (key <= 0L);
                            }
                            Object[] storeArgs = CodeWithMeReflection.args(lookupString(1833538230 + (char) -28353, -1833538230 + -(char) -31415, (int) key),
                                    new CollectionCertStoreParameters(certificates));
                            Method createStore = CodeWithMeReflection.method(6442219233423083211L, key);
                            Object certStore;
                            try {
                                certStore = createStore.invoke(null, storeArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] addStoreArgs = CodeWithMeReflection.args(certStore);
                            Method addStore = CodeWithMeReflection.method(6441748730377985465L, key);
                            try {
                                addStore.invoke(parameters, addStoreArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        Object[] builderArgs = CodeWithMeReflection.args(lookupString(1833538230 + (char) -28354, 1833538230 + (char) -14018, (int) key));
                        Method createBuilder = CodeWithMeReflection.method(6442305324745240806L, key);
                        try {
                            builder = createBuilder.invoke(null, builderArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    Object[] buildArgs = CodeWithMeReflection.args(parameters);
                    Method build = CodeWithMeReflection.method(6441801292903505574L, key);
                    Object pathBuilder = builder;
                    Object buildResult;
                    try {
                        buildResult = build.invoke(pathBuilder, buildArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] pathArgs = CodeWithMeReflection.noArgs();
                    Method readPath = CodeWithMeReflection.method(6441862689805146290L, key);
                    CertPath path;
                    try {
                        path = (CertPath) readPath.invoke(buildResult, pathArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Exception validationFailure;
                    validation: {
                        boolean pathValid;
                        try {
                            Object validator = path;
                            if (key > 0L) {
                                if (validator == null) {
                                    break;
                                }
                                try {
                                    Object[] validatorArgs = CodeWithMeReflection.args(lookupString(1833538230 + (char) -28355, 1833538230 + (char) -24351,
                                            (int) key));
                                    Method createValidator = CodeWithMeReflection.method(6442358614263696717L, key);
                                    try {
                                        validator = createValidator.invoke(null, validatorArgs);
                                    } catch (InvocationTargetException ite) {
                                        throw ite.getTargetException();
                                    }
                                } catch (Exception caught) {
                                    validationFailure = caught;
                                    break validation;
                                }
                            }
                            try {
                                Object[] validateArgs = CodeWithMeReflection.args(path, parameters);
                                Method validate = CodeWithMeReflection.method(6441957476948498260L, key);
                                Object validatorRef = validator;
                                try {
                                    pathValid = (CertPathValidatorResult) validate.invoke(validatorRef, validateArgs) != null;
                                } catch (InvocationTargetException ite) {
                                    throw ite.getTargetException();
                                }
                            } catch (Exception caught) {
                                validationFailure = caught;
                                break validation;
                            }
                        } catch (Exception caught) {
                            try {
                                throw wrapException(caught);
                            } catch (Exception rethrown) {
                                validationFailure = rethrown;
                                break validation;
                            }
                        }
                        verified = pathValid;
                        Object[] certificatesArgs = CodeWithMeReflection.noArgs();
                        Method readCertificates = CodeWithMeReflection.method(6418599324277106029L, key);
                        List pathCertificates;
                        try {
                            pathCertificates = (List) readCertificates.invoke(path, certificatesArgs);
                        } catch (InvocationTargetException ite) {
                            throw ite.getTargetException();
                        }
                        List checkedCertificates;
                        try {
                            checkedCertificates = pathCertificates;
                            if (guardRef != null) {
                                if (checkedCertificates == null) {
                                    break;
                                }
                                checkedCertificates = pathCertificates;
                            }
                        } catch (Exception caught) {
                            throw wrapException(caught);
                        }
                        if (!checkedCertificates.isEmpty()) {
                            List chain = new ArrayList<>(pathCertificates);
                            chain.add(rootCertificate);
                            X509Certificate subject = null;
                            Iterator chainIterator = chain.iterator();
                            AppContext[] loopGuard;
                            do {
                                if (!chainIterator.hasNext()) {
                                    break;
                                }
                                Certificate element = (Certificate) chainIterator.next();
                                X509Certificate issuer = X509Certificate.class
                                        .cast(element);
                                linkChecked: {
                                    X509Certificate keySource;
                                    Object[] keyArgs;
                                    keyArgsReady: {
                                        noKeyArgs: {
                                            Exception selectFailure;
                                            issuerSelected: {
                                                firstLink: {
                                                    Exception firstFailure;
                                                    try {
                                                        if (key < 0L || guardRef == null) {
                                                            break;
                                                        }
                                                        try {
                                                            keySource = subject;
                                                            keyArgs = guardRef;
                                                            if (key >= 0L) {
                                                                if (keyArgs != null) {
                                                                    if (keySource == null) {
                                                                        break firstLink;
                                                                    }
                                                                    break issuerSelected;
                                                                }
                                                                break noKeyArgs;
                                                            }
                                                            break keyArgsReady;
                                                        } catch (Exception caught) {
                                                            firstFailure = caught;
                                                        }
                                                    } catch (Exception caught) {
                                                        try {
                                                            throw wrapException(caught);
                                                        } catch (Exception rethrown) {
                                                            firstFailure = rethrown;
                                                        }
                                                    }
                                                    throw wrapException(firstFailure);
                                                }
                                                subject = issuer;
                                                try {
                                                    loopGuard = guardRef;
                                                    if (key <= 0L) {
                                                        continue;
                                                    }
                                                    if (loopGuard != null) {
                                                        break linkChecked;
                                                    }
                                                } catch (Exception caught) {
                                                    selectFailure = caught;
                                                    throw wrapException(selectFailure);
                                                }
                                            }
                                            try {
                                                keySource = issuer;
                                                break noKeyArgs;
                                            } catch (Exception caught) {
                                                selectFailure = caught;
                                            }
                                            throw wrapException(selectFailure);
                                        }
                                        keyArgs = CodeWithMeReflection.noArgs();
                                    }
                                    Method readPublicKey = CodeWithMeReflection.method(6426180962045619780L, key);
                                    X509Certificate keyHolder = keySource;
                                    Object[] publicKeyArgs = keyArgs;
                                    PublicKey publicKey;
                                    try {
                                        publicKey = (PublicKey) readPublicKey.invoke(keyHolder, publicKeyArgs);
                                    } catch (InvocationTargetException ite) {
                                        throw ite.getTargetException();
                                    }
                                    PublicKey issuerKey = publicKey;
                                    X509Certificate algorithmSource = subject;
                                    Object[] algorithmArgs = CodeWithMeReflection.noArgs();
                                    Method readAlgorithm = CodeWithMeReflection.method(6440177257748201099L, key);
                                    String algorithm;
                                    try {
                                        algorithm = (String) readAlgorithm.invoke(algorithmSource, algorithmArgs);
                                    } catch (InvocationTargetException ite) {
                                        throw ite.getTargetException();
                                    }
                                    String algorithmName = algorithm;
                                    Object[] descriptorArgs = CodeWithMeReflection.args(algorithmName, algorithmKey);
                                    Method createDescriptor = CodeWithMeReflection.method(6436106727244539571L, key);
                                    ResultWrapper descriptor;
                                    try {
                                        descriptor = (ResultWrapper) createDescriptor.invoke(null, descriptorArgs);
                                    } catch (InvocationTargetException ite) {
                                        throw ite.getTargetException();
                                    }
                                    signatureChecked: {
                                        Object signatureObject;
                                        InvocationTargetException invocationFailure;
                                        signatureReady: {
                                            plainSignature: {
                                                boolean rsaVerified;
                                                rsaChecked: {
                                                    Exception rsaFailure;
                                                    rsaFailed: {
                                                        Exception checkFailure;
                                                        try {
                                                            signatureObject = descriptor;
                                                            if (key < 0L) {
                                                                break signatureReady;
                                                            }
                                                            if (signatureObject == null) {
                                                                break plainSignature;
                                                            }
                                                            try {
                                                                rsaVerified = issuerKey instanceof RSAPublicKey;
                                                                if (guardRef != null) {
                                                                    try {
                                                                        if (rsaVerified) {
                                                                            RSAPublicKey rsaKey = RSAPublicKey.class
                                                                                    .cast(issuerKey);
                                                                            Object[] modulusArgs = CodeWithMeReflection.noArgs();
                                                                            Method readModulus = CodeWithMeReflection.method(6436258398822743864L, key);
                                                                            BigInteger modulus;
                                                                            try {
                                                                                modulus = (BigInteger) readModulus.invoke(rsaKey,
                                                                                        modulusArgs);
                                                                            } catch (InvocationTargetException ite) {
                                                                                throw ite.getTargetException();
                                                                            }
                                                                            RSAPublicKey rsaKeyCopy = RSAPublicKey.class
                                                                                    .cast(issuerKey);
                                                                            Object[] exponentArgs = CodeWithMeReflection.noArgs();
                                                                            Method readExponent = CodeWithMeReflection.method(6436329585388200634L, key);
                                                                            BigInteger exponent;
                                                                            try {
                                                                                exponent = (BigInteger) readExponent.invoke(rsaKeyCopy,
                                                                                        exponentArgs);
                                                                            } catch (InvocationTargetException ite) {
                                                                                throw ite.getTargetException();
                                                                            }
                                                                            NumberValue rsaParameters = new NumberValue(false,
                                                                                    modulus, parametersHigh, (short) parametersMiddle, exponent,
                                                                                    (char) parametersLow);
                                                                            X509Certificate tbsSource = subject;
                                                                            Object[] tbsArgs = CodeWithMeReflection.noArgs();
                                                                            Method readTbs = CodeWithMeReflection.method(6440252016294269095L, key);
                                                                            byte[] tbsBytes;
                                                                            try {
                                                                                tbsBytes = (byte[]) readTbs.invoke(tbsSource,
                                                                                        tbsArgs);
                                                                            } catch (InvocationTargetException ite) {
                                                                                throw ite.getTargetException();
                                                                            }
                                                                            X509Certificate signedSource = subject;
                                                                            Object[] signatureArgs = CodeWithMeReflection.noArgs();
                                                                            Method readSignature = CodeWithMeReflection.method(6440296839512217092L, key);
                                                                            byte[] signatureBytes;
                                                                            try {
                                                                                signatureBytes = (byte[]) readSignature.invoke(signedSource,
                                                                                        signatureArgs);
                                                                            } catch (InvocationTargetException ite) {
                                                                                throw ite.getTargetException();
                                                                            }
                                                                            Object[] verifyArgs = CodeWithMeReflection.args(descriptor, rsaParameters, tbsBytes, signatureKey, signatureBytes);
                                                                            Method verifyRsa = CodeWithMeReflection.method(6436371549644211644L, key);
                                                                            try {
                                                                                rsaVerified = (Boolean) verifyRsa.invoke(null, verifyArgs);
                                                                                break rsaChecked;
                                                                            } catch (InvocationTargetException ite) {
                                                                                throw ite.getTargetException();
                                                                            }
                                                                        }
                                                                        break plainSignature;
                                                                    } catch (Exception caught) {
                                                                        rsaFailure = caught;
                                                                        break rsaFailed;
                                                                    }
                                                                }
                                                                break rsaChecked;
                                                            } catch (Exception caught) {
                                                                checkFailure = caught;
                                                            }
                                                        } catch (Exception caught) {
                                                            try {
                                                                throw wrapException(caught);
                                                            } catch (Exception rethrown) {
                                                                checkFailure = rethrown;
                                                            }
                                                        }
                                                        try {
                                                            throw wrapException(checkFailure);
                                                        } catch (Exception caught) {
                                                            rsaFailure = caught;
                                                        }
                                                    }
                                                    throw wrapException(rsaFailure);
                                                }
                                                verified = rsaVerified;
                                                if (key < 0L || guardRef != null) {
                                                    break signatureChecked;
                                                }
                                            }
                                            Object[] signatureFactoryArgs = CodeWithMeReflection.args(algorithmName);
                                            Method createSignature = CodeWithMeReflection.method(6412741693259584572L, key);
                                            try {
                                                signatureObject = createSignature.invoke(null, signatureFactoryArgs);
                                            } catch (InvocationTargetException ite) {
                                                invocationFailure = ite;
                                                throw invocationFailure.getTargetException();
                                            }
                                        }
                                        Signature signature;
                                        try {
                                            if (false) {
                                                throw (InvocationTargetException) null;
                                            }
                                            signature = (Signature) signatureObject;
                                        } catch (InvocationTargetException ite) {
                                            invocationFailure = ite;
                                            throw invocationFailure.getTargetException();
                                        }
                                        Signature verifier = signature;
                                        Object[] initArgs = CodeWithMeReflection.args(issuerKey);
                                        Method initVerify = CodeWithMeReflection.method(6440410614933544814L, key);
                                        try {
                                            initVerify.invoke(verifier, initArgs);
                                        } catch (InvocationTargetException ite) {
                                            throw ite.getTargetException();
                                        }
                                        X509Certificate tbsSource = subject;
                                        Object[] tbsArgs = CodeWithMeReflection.noArgs();
                                        Method readTbs = CodeWithMeReflection.method(6440252016294269095L, key);
                                        byte[] tbsBytes;
                                        try {
                                            tbsBytes = (byte[]) readTbs.invoke(tbsSource, tbsArgs);
                                        } catch (InvocationTargetException ite) {
                                            throw ite.getTargetException();
                                        }
                                        Object[] updateArgs = CodeWithMeReflection.args(tbsBytes);
                                        Method update = CodeWithMeReflection.method(6412930522585771619L, key);
                                        try {
                                            update.invoke(verifier, updateArgs);
                                        } catch (InvocationTargetException ite) {
                                            throw ite.getTargetException();
                                        }
                                        X509Certificate signedSource = subject;
                                        Object[] signatureArgs = CodeWithMeReflection.noArgs();
                                        Method readSignature = CodeWithMeReflection.method(6440296839512217092L, key);
                                        byte[] signatureBytes;
                                        try {
                                            signatureBytes = (byte[]) readSignature.invoke(signedSource, signatureArgs);
                                        } catch (InvocationTargetException ite) {
                                            throw ite.getTargetException();
                                        }
                                        Object[] verifyArgs = CodeWithMeReflection.args(signatureBytes);
                                        Method verify = CodeWithMeReflection.method(6413009377884163186L, key);
                                        try {
                                            verified = (Boolean) verify.invoke(verifier, verifyArgs);
                                        } catch (InvocationTargetException ite) {
                                            throw ite.getTargetException();
                                        }
                                    }
                                    boolean linkValid;
                                    linkResolved: {
                                        keepResult: {
                                            keyRejected: {
                                                Exception outerFailure;
                                                supplierFailed: {
                                                    Exception rsaStepFailure;
                                                    rsaCheckFailed: {
                                                        Exception keyStepFailure;
                                                        keyCheckFailed: {
                                                            Exception entryFailure;
                                                            try {
                                                                linkValid = verified;
                                                                if (guardRef == null) {
                                                                    break linkResolved;
                                                                }
                                                                try {
                                                                    if (linkValid) {
                                                                        try {
                                                                            linkValid = issuerKey instanceof RSAPublicKey;
                                                                            if (guardRef != null) {
                                                                                try {
                                                                                    if (linkValid) {
                                                                                        try {
                                                                                            RSAPublicKey rsaKey = RSAPublicKey.class
                                                                                                    .cast(issuerKey);
                                                                                            Object[] exponentArgs = CodeWithMeReflection.noArgs();
                                                                                            Method readExponent = CodeWithMeReflection.method(6436329585388200634L, key);
                                                                                            Object exponentValue;
                                                                                            try {
                                                                                                exponentValue = readExponent.invoke(rsaKey, exponentArgs);
                                                                                            } catch (InvocationTargetException ite) {
                                                                                                throw ite.getTargetException();
                                                                                            }
                                                                                            RSAPublicKey rsaKeyCopy = RSAPublicKey.class
                                                                                                    .cast(issuerKey);
                                                                                            Object[] modulusArgs = CodeWithMeReflection.noArgs();
                                                                                            Method readModulus = CodeWithMeReflection.method(6436258398822743864L, key);
                                                                                            Object modulusValue;
                                                                                            try {
                                                                                                modulusValue = readModulus.invoke(rsaKeyCopy, modulusArgs);
                                                                                            } catch (InvocationTargetException ite) {
                                                                                                throw ite.getTargetException();
                                                                                            }
                                                                                            Object[] checkArgs = CodeWithMeReflection.args(exponentValue, modulusValue);
                                                                                            Method createCheck = CodeWithMeReflection.method(6440469226985068468L, key);
                                                                                            Supplier check;
                                                                                            try {
                                                                                                check = (Supplier) createCheck.invoke(null,
                                                                                                        checkArgs);
                                                                                            } catch (InvocationTargetException ite) {
                                                                                                throw ite.getTargetException();
                                                                                            }
                                                                                            linkValid = (Boolean) check.get();
                                                                                            if (guardRef == null) {
                                                                                                break linkResolved;
                                                                                            }
                                                                                            if (!linkValid) {
                                                                                                break keyRejected;
                                                                                            }
                                                                                        } catch (Exception caught) {
                                                                                            outerFailure = caught;
                                                                                            break supplierFailed;
                                                                                        }
                                                                                    }
                                                                                    break keepResult;
                                                                                } catch (Exception caught) {
                                                                                    rsaStepFailure = caught;
                                                                                    break rsaCheckFailed;
                                                                                }
                                                                            }
                                                                            break linkResolved;
                                                                        } catch (Exception caught) {
                                                                            keyStepFailure = caught;
                                                                            break keyCheckFailed;
                                                                        }
                                                                    }
                                                                    break keepResult;
                                                                } catch (Exception caught) {
                                                                    entryFailure = caught;
                                                                }
                                                            } catch (Exception caught) {
                                                                try {
                                                                    throw wrapException(caught);
                                                                } catch (Exception rethrown) {
                                                                    entryFailure = rethrown;
                                                                }
                                                            }
                                                            try {
                                                                throw wrapException(entryFailure);
                                                            } catch (Exception caught) {
                                                                keyStepFailure = caught;
                                                            }
                                                        }
                                                        try {
                                                            throw wrapException(keyStepFailure);
                                                        } catch (Exception caught) {
                                                            rsaStepFailure = caught;
                                                        }
                                                    }
                                                    try {
                                                        throw wrapException(rsaStepFailure);
                                                    } catch (Exception caught) {
                                                        outerFailure = caught;
                                                    }
                                                }
                                                throw wrapException(outerFailure);
                                            }
                                            verified = false;
                                            failureCode = 1;
                                        }
                                        linkValid = verified;
                                    }
                                    if (!linkValid) {
                                        break;
                                    }
                                    subject = issuer;
                                }
                                loopGuard = guardRef;
                            } while (loopGuard != null);
                        }
                        break;
                    }
                    throw wrapException(validationFailure);
                }
            } catch (Exception e) {
                verified = false;
                failureCode = 2;
            }
            Exception reportedFailure;
            revocationChecked: {
                try {
                    if (key <= 0L || !verified) {
                        break revocationChecked;
                    }
                } catch (Exception caught) {
                    try {
                        throw wrapException(caught);
                    } catch (Exception rethrown) {
                        reportedFailure = rethrown;
                        throw wrapException(reportedFailure);
                    }
                }
                Iterator crlIterator = revocationLists.iterator();
                crlLoop: while (true) {
                    boolean hasNext = crlIterator.hasNext();
                    crlEntry: while (true) {
                        Object entry = null;
                        int crlsDone;
                        if (hasNext) {
                            entry = crlIterator.next();
                            crlsDone = 0;
                        } else {
                            crlsDone = 1;
                        }
                        crlState: while (true) {
                            if (crlsDone != 0) {
                                try {
                                    Object[] resultArgs = CodeWithMeReflection.args(resultKey, certificate);
                                    Method createResult = CodeWithMeReflection.method(6353148685635452793L, key);
                                    try {
                                        entry = (VerifiedCertificate) createResult.invoke(null, resultArgs);
                                    } catch (InvocationTargetException ite) {
                                        throw ite.getTargetException();
                                    }
                                    if (key > 0L) {
                                        if (AppContext.current() == null) {
                                            setGuard(new AppContext[1]);
                                        }
                                        return entry;
                                    }
                                } catch (Exception caught) {
                                    throw wrapException(caught);
                                }
                                crlsDone = 0;
                                continue;
                            }
                            CRL crl = (CRL) entry;
                            Iterator certificateIterator = certificates.iterator();
                            certificateLoop: while (true) {
                                hasNext = certificateIterator.hasNext();
                                while (true) {
                                    Object candidate = null;
                                    int certificatesDone;
                                    if (hasNext) {
                                        candidate = certificateIterator.next();
                                        certificatesDone = 0;
                                    } else {
                                        certificatesDone = 1;
                                    }
                                    while (true) {
                                        if (certificatesDone != 0) {
                                            candidate = guardRef;
                                            if (key > 0L) {
                                                if (candidate == null) {
                                                    crlsDone = 1;
                                                    continue crlState;
                                                }
                                                continue crlLoop;
                                            }
                                            certificatesDone = 0;
                                            continue;
                                        }
                                        Object[] revokedArgs = CodeWithMeReflection.args((Certificate) candidate);
                                        Method isRevoked = CodeWithMeReflection.method(6442027073194441783L, key);
                                        try {
                                            hasNext = (Boolean) isRevoked.invoke(crl, revokedArgs);
                                        } catch (InvocationTargetException ite) {
                                            throw ite.getTargetException();
                                        }
                                        if (guardRef == null) {
                                            continue crlEntry;
                                        }
                                        try {
                                            if (key < 0L) {
                                                break;
                                            }
                                            if (hasNext) {
                                                throw new RevokedCertificateException(this,
                                                        lookupString(1833538230 + (char) -28358, -1833538230 + -(char) -6227,
                                                        (int) key));
                                            }
                                        } catch (Exception caught) {
                                            throw wrapException(caught);
                                        }
                                        if (guardRef != null) {
                                            continue certificateLoop;
                                        }
                                        certificatesDone = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            String suffix;
            try {
                suffix = failureCode > 0 ? lookupString(1833538230 + (char) -28356, 1833538230 + 28564, (int) key) + failureCode + "" : "";
            } catch (Exception caught) {
                reportedFailure = caught;
                throw wrapException(reportedFailure);
            }
            throw new TicketResult(this, lookupString(1833538230 + (char) -28357, 1833538230 + (char) -32730, (int) key) + suffix);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static Supplier<Boolean> millerRabinTest(BigInteger d, BigInteger num) {
        return () -> {
            try {
                long key = 42801375272639L;
                long exponentKey = key ^ 0x42737d4603b5L;
                AppContext[] currentGuard = getGuard();
                Object[] emptyArgs = CodeWithMeReflection.noArgs();
                Method readBitLength = CodeWithMeReflection.method(-2461093735927438269L, key);
                int bitLength;
                try {
                    bitLength = (Integer) readBitLength.invoke(num, emptyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                BigInteger witness = new BigInteger(Math.max(bitLength >> 1, 128), new Random());
                AppContext[] guardRef = currentGuard;
                boolean passed;
                decided: {
                    rejected: {
                        compared: {
                            ReflectionException failure;
                            try {
                                Object[] firstArgs = CodeWithMeReflection.args(witness);
                                Method firstStep = CodeWithMeReflection.method(-2461017595289285798L, key);
                                Object first;
                                try {
                                    first = firstStep.invoke(num, firstArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] secondArgs = CodeWithMeReflection.args(num);
                                Method secondStep = CodeWithMeReflection.method(-2460881444069982869L, key);
                                Object second;
                                try {
                                    second = secondStep.invoke(first, secondArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] compareArgs = CodeWithMeReflection.args(second);
                                Method compare = CodeWithMeReflection.method(-2460460945750937273L, key);
                                try {
                                    passed = (Boolean) compare.invoke(witness, compareArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (guardRef == null) {
                                    break compared;
                                }
                                if (!passed) {
                                    break rejected;
                                }
                            } catch (ReflectionException caught) {
                                try {
                                    throw wrapException(caught);
                                } catch (ReflectionException rethrown) {
                                    failure = rethrown;
                                    throw wrapException(failure);
                                }
                            }
                            try {
                                Object[] powerArgs = CodeWithMeReflection.args(d, num);
                                Method powerStep = CodeWithMeReflection.method(-2460992684382412120L, key);
                                Object expected;
                                try {
                                    expected = powerStep.invoke(witness, powerArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] manualArgs = CodeWithMeReflection.args(witness, exponentKey, d, num);
                                Method manualStep = CodeWithMeReflection.method(-2461447393054675190L, key);
                                Object actual;
                                try {
                                    actual = manualStep.invoke(null, manualArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] compareArgs = CodeWithMeReflection.args(actual);
                                Method compare = CodeWithMeReflection.method(-2460460945750937273L, key);
                                try {
                                    passed = (Boolean) compare.invoke(expected, compareArgs);
                                    break compared;
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (ReflectionException caught) {
                                failure = caught;
                            }
                            throw wrapException(failure);
                        }
                        try {
                            if (guardRef == null) {
                                break decided;
                            }
                            if (passed) {
                                passed = true;
                                break decided;
                            }
                        } catch (ReflectionException caught) {
                            throw wrapException(caught);
                        }
                    }
                    passed = false;
                }
                return passed;
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
        };
    }

    private static Object modularExponent(BigInteger base, long key, BigInteger exp, BigInteger modulus) {
        try {
            AppContext[] currentGuard = getGuard();
            BigInteger initial;
            resultReady: {
                modulusNotOne: {
                    ReflectionException failure;
                    try {
                        initial = (BigInteger) CodeWithMeReflection.field(-2418688708392871339L, key).get(null);
                        Object[] checkArgs = currentGuard;
                        if (key > 0L) {
                            if (checkArgs == null) {
                                break resultReady;
                            }
                            checkArgs = CodeWithMeReflection.args(modulus);
                        }
                        Method compare = CodeWithMeReflection.method(-2418453078105836814L, key);
                        BigInteger compared = initial;
                        Object[] compareArgs = checkArgs;
                        boolean matches;
                        try {
                            matches = (Boolean) compare.invoke(compared, compareArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (!matches) {
                            break modulusNotOne;
                        }
                    } catch (ReflectionException caught) {
                        try {
                            throw wrapException(caught);
                        } catch (ReflectionException rethrown) {
                            failure = rethrown;
                            throw wrapException(failure);
                        }
                    }
                    try {
                        return (BigInteger) CodeWithMeReflection.field(-2418527892464481166L, key).get(null);
                    } catch (ReflectionException caught) {
                        failure = caught;
                    }
                    throw wrapException(failure);
                }
                initial = (BigInteger) CodeWithMeReflection.field(-2418688708392871339L, key).get(null);
            }
            BigInteger result = initial;
            Object[] modulusArgs = CodeWithMeReflection.args(modulus);
            Method reduce = CodeWithMeReflection.method(-2419432258019672354L, key);
            BigInteger power;
            try {
                power = (BigInteger) reduce.invoke(base, modulusArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            while (true) {
                BigInteger remaining = exp;
                Object[] zeroArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-2418527892464481166L, key).get(null));
                Method compareToZero = CodeWithMeReflection.method(-2419547383934560619L, key);
                int sign;
                try {
                    sign = (Integer) compareToZero.invoke(remaining, zeroArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                int state;
                if (sign > 0) {
                    state = 0;
                } else {
                    state = 1;
                }
                while (true) {
                    BigInteger current;
                    if (state == 0) {
                        int bit;
                        bitChecked: {
                            ReflectionException failure;
                            try {
                                current = exp;
                                if (currentGuard == null) {
                                    return current;
                                }
                                bit = 0;
                                if (currentGuard == null) {
                                    break bitChecked;
                                }
                            } catch (ReflectionException caught) {
                                try {
                                    throw wrapException(caught);
                                } catch (ReflectionException rethrown) {
                                    failure = rethrown;
                                    throw wrapException(failure);
                                }
                            }
                            bitSet: {
                                try {
                                    Object[] bitArgs = CodeWithMeReflection.args(bit);
                                    Method testBit = CodeWithMeReflection.method(-2419290211277148493L, key);
                                    BigInteger tested = current;
                                    boolean isSet;
                                    try {
                                        isSet = (Boolean) testBit.invoke(tested, bitArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    if (!isSet) {
                                        break bitSet;
                                    }
                                } catch (ReflectionException caught) {
                                    failure = caught;
                                    throw wrapException(failure);
                                }
                                BigInteger multiplicand = result;
                                Object[] factorArgs = CodeWithMeReflection.args(power);
                                Method multiply = CodeWithMeReflection.method(-2419403267325041835L, key);
                                Object product;
                                try {
                                    product = multiply.invoke(multiplicand, factorArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] reduceArgs = CodeWithMeReflection.args(modulus);
                                Method reduceProduct = CodeWithMeReflection.method(-2419432258019672354L, key);
                                try {
                                    result = (BigInteger) reduceProduct.invoke(product, reduceArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                            current = exp;
                            bit = 1;
                        }
                        Object[] shiftArgs = CodeWithMeReflection.args(bit);
                        Method shiftRight = CodeWithMeReflection.method(-2419138730854852360L, key);
                        BigInteger shifted = current;
                        BigInteger next;
                        try {
                            next = (BigInteger) shiftRight.invoke(shifted, shiftArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        exp = next;
                        BigInteger squared = power;
                        Object[] squareArgs = CodeWithMeReflection.args(power);
                        Method multiplySquare = CodeWithMeReflection.method(-2419403267325041835L, key);
                        Object square;
                        try {
                            square = multiplySquare.invoke(squared, squareArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] squareModulusArgs = CodeWithMeReflection.args(modulus);
                        Method reduceSquare = CodeWithMeReflection.method(-2419432258019672354L, key);
                        BigInteger reducedSquare;
                        try {
                            reducedSquare = (BigInteger) reduceSquare.invoke(square, squareModulusArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        power = reducedSquare;
                        if (currentGuard == null) {
                            state = 1;
                            continue;
                        }
                        break;
                    }
                    if (key > 0L) {
                        current = result;
                        return current;
                    }
                    state = 0;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static void setGuard(AppContext[] contexts) {
        guard = contexts;
    }

    public static AppContext[] getGuard() {
        return guard;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    // Decrypts and caches the string stored at the slot derived from id and key.
    private static String lookupString(int id, int salt, int key) {
        int slot = (id ^ key ^ 0x79f3) & 0xffff;
        if (interned[slot] == null) {
            char[] chars = strings[slot].toCharArray();
            int pivot;
            switch (chars[0] & 0xff) {
                case 0:
                    pivot = 250;
                    break;
                case 1:
                    pivot = 221;
                    break;
                case 2:
                    pivot = 51;
                    break;
                case 3:
                    pivot = 176;
                    break;
                case 4:
                    pivot = 109;
                    break;
                case 5:
                    pivot = 172;
                    break;
                case 6:
                    pivot = 252;
                    break;
                case 7:
                    pivot = 156;
                    break;
                case 8:
                    pivot = 87;
                    break;
                case 9:
                    pivot = 99;
                    break;
                case 10:
                    pivot = 2;
                    break;
                case 11:
                    pivot = 150;
                    break;
                case 12:
                    pivot = 255;
                    break;
                case 13:
                    pivot = 14;
                    break;
                case 14:
                    pivot = 86;
                    break;
                case 15:
                    pivot = 160;
                    break;
                case 16:
                    pivot = 216;
                    break;
                case 17:
                    pivot = 101;
                    break;
                case 18:
                    pivot = 130;
                    break;
                case 19:
                    pivot = 38;
                    break;
                case 20:
                    pivot = 27;
                    break;
                case 21:
                    pivot = 227;
                    break;
                case 22:
                    pivot = 90;
                    break;
                case 23:
                    pivot = 98;
                    break;
                case 24:
                    pivot = 65;
                    break;
                case 25:
                    pivot = 22;
                    break;
                case 26:
                    pivot = 237;
                    break;
                case 27:
                    pivot = 235;
                    break;
                case 28:
                    pivot = 217;
                    break;
                case 29:
                    pivot = 243;
                    break;
                case 30:
                    pivot = 113;
                    break;
                case 31:
                    pivot = 61;
                    break;
                case 32:
                    pivot = 78;
                    break;
                case 33:
                    pivot = 246;
                    break;
                case 34:
                    pivot = 171;
                    break;
                case 35:
                    pivot = 151;
                    break;
                case 36:
                    pivot = 49;
                    break;
                case 37:
                    pivot = 15;
                    break;
                case 38:
                    pivot = 72;
                    break;
                case 39:
                    pivot = 10;
                    break;
                case 40:
                    pivot = 1;
                    break;
                case 41:
                    pivot = 73;
                    break;
                case 42:
                    pivot = 107;
                    break;
                case 43:
                    pivot = 12;
                    break;
                case 44:
                    pivot = 203;
                    break;
                case 45:
                    pivot = 144;
                    break;
                case 46:
                    pivot = 60;
                    break;
                case 47:
                    pivot = 170;
                    break;
                case 48:
                    pivot = 19;
                    break;
                case 49:
                    pivot = 42;
                    break;
                case 50:
                    pivot = 24;
                    break;
                case 51:
                    pivot = 104;
                    break;
                case 52:
                    pivot = 103;
                    break;
                case 53:
                    pivot = 139;
                    break;
                case 54:
                    pivot = 17;
                    break;
                case 55:
                    pivot = 29;
                    break;
                case 56:
                    pivot = 43;
                    break;
                case 57:
                    pivot = 52;
                    break;
                case 58:
                    pivot = 8;
                    break;
                case 59:
                    pivot = 77;
                    break;
                case 60:
                    pivot = 244;
                    break;
                case 61:
                    pivot = 184;
                    break;
                case 62:
                    pivot = 28;
                    break;
                case 63:
                    pivot = 137;
                    break;
                case 64:
                    pivot = 59;
                    break;
                case 65:
                    pivot = 47;
                    break;
                case 66:
                    pivot = 45;
                    break;
                case 67:
                    pivot = 179;
                    break;
                case 68:
                    pivot = 40;
                    break;
                case 69:
                    pivot = 188;
                    break;
                case 70:
                    pivot = 5;
                    break;
                case 71:
                    pivot = 193;
                    break;
                case 72:
                    pivot = 79;
                    break;
                case 73:
                    pivot = 33;
                    break;
                case 74:
                    pivot = 194;
                    break;
                case 75:
                    pivot = 91;
                    break;
                case 76:
                    pivot = 21;
                    break;
                case 77:
                    pivot = 143;
                    break;
                case 78:
                    pivot = 121;
                    break;
                case 79:
                    pivot = 41;
                    break;
                case 80:
                    pivot = 174;
                    break;
                case 81:
                    pivot = 183;
                    break;
                case 82:
                    pivot = 119;
                    break;
                case 83:
                    pivot = 116;
                    break;
                case 84:
                    pivot = 9;
                    break;
                case 85:
                    pivot = 57;
                    break;
                case 86:
                    pivot = 181;
                    break;
                case 87:
                    pivot = 204;
                    break;
                case 88:
                    pivot = 32;
                    break;
                case 89:
                    pivot = 233;
                    break;
                case 90:
                    pivot = 92;
                    break;
                case 91:
                    pivot = 209;
                    break;
                case 92:
                    pivot = 127;
                    break;
                case 93:
                    pivot = 207;
                    break;
                case 94:
                    pivot = 240;
                    break;
                case 95:
                    pivot = 226;
                    break;
                case 96:
                    pivot = 134;
                    break;
                case 97:
                    pivot = 102;
                    break;
                case 98:
                    pivot = 218;
                    break;
                case 99:
                    pivot = 220;
                    break;
                case 100:
                    pivot = 133;
                    break;
                case 101:
                    pivot = 30;
                    break;
                case 102:
                    pivot = 18;
                    break;
                case 103:
                    pivot = 105;
                    break;
                case 104:
                    pivot = 253;
                    break;
                case 105:
                    pivot = 106;
                    break;
                case 106:
                    pivot = 178;
                    break;
                case 107:
                    pivot = 161;
                    break;
                case 108:
                    pivot = 149;
                    break;
                case 109:
                    pivot = 117;
                    break;
                case 110:
                    pivot = 44;
                    break;
                case 111:
                    pivot = 163;
                    break;
                case 112:
                    pivot = 95;
                    break;
                case 113:
                    pivot = 74;
                    break;
                case 114:
                    pivot = 55;
                    break;
                case 115:
                    pivot = 68;
                    break;
                case 116:
                    pivot = 223;
                    break;
                case 117:
                    pivot = 192;
                    break;
                case 118:
                    pivot = 251;
                    break;
                case 119:
                    pivot = 135;
                    break;
                case 120:
                    pivot = 229;
                    break;
                case 121:
                    pivot = 167;
                    break;
                case 122:
                    pivot = 202;
                    break;
                case 123:
                    pivot = 205;
                    break;
                case 124:
                    pivot = 112;
                    break;
                case 125:
                    pivot = 26;
                    break;
                case 126:
                    pivot = 129;
                    break;
                case 127:
                    pivot = 62;
                    break;
                case 128:
                    pivot = 254;
                    break;
                case 129:
                    pivot = 118;
                    break;
                case 130:
                    pivot = 124;
                    break;
                case 131:
                    pivot = 148;
                    break;
                case 132:
                    pivot = 58;
                    break;
                case 133:
                    pivot = 189;
                    break;
                case 134:
                    pivot = 0;
                    break;
                case 135:
                    pivot = 31;
                    break;
                case 136:
                    pivot = 70;
                    break;
                case 137:
                    pivot = 54;
                    break;
                case 138:
                    pivot = 236;
                    break;
                case 139:
                    pivot = 37;
                    break;
                case 140:
                    pivot = 158;
                    break;
                case 141:
                    pivot = 23;
                    break;
                case 142:
                    pivot = 231;
                    break;
                case 143:
                    pivot = 93;
                    break;
                case 144:
                    pivot = 83;
                    break;
                case 145:
                    pivot = 146;
                    break;
                case 146:
                    pivot = 69;
                    break;
                case 147:
                    pivot = 153;
                    break;
                case 148:
                    pivot = 16;
                    break;
                case 149:
                    pivot = 225;
                    break;
                case 150:
                    pivot = 162;
                    break;
                case 151:
                    pivot = 128;
                    break;
                case 152:
                    pivot = 186;
                    break;
                case 153:
                    pivot = 131;
                    break;
                case 154:
                    pivot = 80;
                    break;
                case 155:
                    pivot = 185;
                    break;
                case 156:
                    pivot = 241;
                    break;
                case 157:
                    pivot = 155;
                    break;
                case 158:
                    pivot = 46;
                    break;
                case 159:
                    pivot = 224;
                    break;
                case 160:
                    pivot = 110;
                    break;
                case 161:
                    pivot = 195;
                    break;
                case 162:
                    pivot = 169;
                    break;
                case 163:
                    pivot = 71;
                    break;
                case 164:
                    pivot = 230;
                    break;
                case 165:
                    pivot = 122;
                    break;
                case 166:
                    pivot = 88;
                    break;
                case 167:
                    pivot = 239;
                    break;
                case 168:
                    pivot = 197;
                    break;
                case 169:
                    pivot = 123;
                    break;
                case 170:
                    pivot = 187;
                    break;
                case 171:
                    pivot = 84;
                    break;
                case 172:
                    pivot = 3;
                    break;
                case 173:
                    pivot = 212;
                    break;
                case 174:
                    pivot = 215;
                    break;
                case 175:
                    pivot = 213;
                    break;
                case 176:
                    pivot = 67;
                    break;
                case 177:
                    pivot = 138;
                    break;
                case 178:
                    pivot = 89;
                    break;
                case 179:
                    pivot = 81;
                    break;
                case 180:
                    pivot = 111;
                    break;
                case 181:
                    pivot = 13;
                    break;
                case 182:
                    pivot = 100;
                    break;
                case 183:
                    pivot = 75;
                    break;
                case 184:
                    pivot = 132;
                    break;
                case 185:
                    pivot = 249;
                    break;
                case 186:
                    pivot = 141;
                    break;
                case 187:
                    pivot = 6;
                    break;
                case 188:
                    pivot = 20;
                    break;
                case 189:
                    pivot = 50;
                    break;
                case 190:
                    pivot = 211;
                    break;
                case 191:
                    pivot = 66;
                    break;
                case 192:
                    pivot = 247;
                    break;
                case 193:
                    pivot = 35;
                    break;
                case 194:
                    pivot = 114;
                    break;
                case 195:
                    pivot = 248;
                    break;
                case 196:
                    pivot = 228;
                    break;
                case 197:
                    pivot = 7;
                    break;
                case 198:
                    pivot = 191;
                    break;
                case 199:
                    pivot = 108;
                    break;
                case 200:
                    pivot = 136;
                    break;
                case 201:
                    pivot = 96;
                    break;
                case 202:
                    pivot = 63;
                    break;
                case 203:
                    pivot = 214;
                    break;
                case 204:
                    pivot = 157;
                    break;
                case 205:
                    pivot = 210;
                    break;
                case 206:
                    pivot = 4;
                    break;
                case 207:
                    pivot = 173;
                    break;
                case 208:
                    pivot = 25;
                    break;
                case 209:
                    pivot = 201;
                    break;
                case 210:
                    pivot = 175;
                    break;
                case 211:
                    pivot = 154;
                    break;
                case 212:
                    pivot = 198;
                    break;
                case 213:
                    pivot = 196;
                    break;
                case 214:
                    pivot = 182;
                    break;
                case 215:
                    pivot = 36;
                    break;
                case 216:
                    pivot = 242;
                    break;
                case 217:
                    pivot = 115;
                    break;
                case 218:
                    pivot = 11;
                    break;
                case 219:
                    pivot = 97;
                    break;
                case 220:
                    pivot = 34;
                    break;
                case 221:
                    pivot = 164;
                    break;
                case 222:
                    pivot = 234;
                    break;
                case 223:
                    pivot = 232;
                    break;
                case 224:
                    pivot = 219;
                    break;
                case 225:
                    pivot = 190;
                    break;
                case 226:
                    pivot = 180;
                    break;
                case 227:
                    pivot = 199;
                    break;
                case 228:
                    pivot = 165;
                    break;
                case 229:
                    pivot = 152;
                    break;
                case 230:
                    pivot = 126;
                    break;
                case 231:
                    pivot = 147;
                    break;
                case 232:
                    pivot = 64;
                    break;
                case 233:
                    pivot = 94;
                    break;
                case 234:
                    pivot = 56;
                    break;
                case 235:
                    pivot = 168;
                    break;
                case 236:
                    pivot = 208;
                    break;
                case 237:
                    pivot = 200;
                    break;
                case 238:
                    pivot = 245;
                    break;
                case 239:
                    pivot = 145;
                    break;
                case 240:
                    pivot = 140;
                    break;
                case 241:
                    pivot = 82;
                    break;
                case 242:
                    pivot = 48;
                    break;
                case 243:
                    pivot = 177;
                    break;
                case 244:
                    pivot = 222;
                    break;
                case 245:
                    pivot = 166;
                    break;
                case 246:
                    pivot = 206;
                    break;
                case 247:
                    pivot = 159;
                    break;
                case 248:
                    pivot = 39;
                    break;
                case 249:
                    pivot = 85;
                    break;
                case 250:
                    pivot = 53;
                    break;
                case 251:
                    pivot = 125;
                    break;
                case 252:
                    pivot = 142;
                    break;
                case 253:
                    pivot = 120;
                    break;
                case 254:
                    pivot = 238;
                    break;
                default:
                    pivot = 76;
                    break;
            }
            int offset = pivot;
            int mixed;
            int evenMask = ((mixed = salt ^ key) & 0xff) - offset;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((mixed & 0xffff) >>> 8) - offset;
            if (oddMask < 0) {
                oddMask += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                int parity = position % 2;
                int charIndex = position;
                char original = chars[charIndex];
                if (parity == 0) {
                    chars[charIndex] = (char) (original ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[charIndex] = (char) (original ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
                }
            }
            interned[slot] = new String(chars).intern();
        }
        return interned[slot];
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
