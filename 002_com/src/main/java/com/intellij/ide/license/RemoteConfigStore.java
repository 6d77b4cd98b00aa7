package com.intellij.ide.license;

import com.intellij.ide.Prefs;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.ls.responses.EncodedAsset;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.ide.license.BrowserException;
import com.intellij.ide.license.BuildInfoService;
import com.intellij.ide.license.EditableEntity;
import com.intellij.ide.license.Node2;
import com.intellij.ide.dialogs.ServiceRef;
import com.intellij.licensing.model.Element2;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.crypto.errors.CryptoException;

public class RemoteConfigStore extends RemoteBase implements EditableEntity {

    private static final Logger LOG;
    private static final long ttlHours;
    private static final long ttlDays;
    private final AtomicReference<LicensedAsset> currentConfig = new AtomicReference<>(null);
    private final long clientId;
    private final ResourceStrings context;
    private final TicketRegistry storage;
    private final AtomicBoolean firstLoad = new AtomicBoolean(true);
    @NotNull
    private final RefreshScheduler refresher;
    private volatile ScheduledFuture<?> refreshTask;
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    private volatile List<LicensedAsset> entries;
    private volatile boolean stale;
    private volatile long lastSync;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the encoded string table, then initialises the logger and the time constants.
    static {
        try {
            long seed = 2964290690628L;
            String[] table = new String[28];
            int count = 0;
            String source = "";
            int sourceLength = ""
                    .length();
            char chunkLength = '7';
            int offset = -1;
            decode: while (true) {
                int mask = 120;
                offset++;
                String chunk = source.substring(offset, offset + chunkLength);
                int mode = -1;
                while (true) {
                    int currentMode = mode;
                    int initialMode = mode;
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    int limit = charCount;
                    char[] buffer = chars;
                    int currentMask = mask;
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
                            int maskCopy = currentMask;
                            limit = limitCopy;
                            if (limitCopy <= index) {
                                String value = new String(buffer).intern();
                                int limitValue = limit;
                                switch (currentMode) {
                                    case 0:
                                        {
                                            table[count++] = value;
                                            if ((offset += chunkLength) < sourceLength) {
                                                chunkLength = source.charAt(offset);
                                                break;
                                            }
                                            encodedStrings = table;
                                            decodedStrings = new String[28];
                                            LOG = Logger.getInstance(decodeString(763220610 + (char) -30474, -763220610 - 18693,
                                                    (int) seed));
                                            TimeUnit hours = TimeUnit.HOURS;
                                            Object[] hourArgs = CodeWithMeReflection.args(1L);
                                            Method hourMethod = CodeWithMeReflection.method(6882987622146030015L, seed);
                                            long hourValue;
                                            try {
                                                hourValue = (Long) hourMethod.invoke(hours, hourArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            ttlHours = hourValue;
                                            TimeUnit days = TimeUnit.DAYS;
                                            Object[] dayArgs = CodeWithMeReflection.args(2L);
                                            Method dayMethod = CodeWithMeReflection.method(6882987622146030015L,
                                                    seed);
                                            long dayValue;
                                            try {
                                                dayValue = (Long) dayMethod.invoke(days, dayArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            ttlDays = dayValue;
                                            break decode;
                                        }
                                    default:
                                        table[count++] = value;
                                        if ((offset += chunkLength) < sourceLength) {
                                            chunkLength = source.charAt(offset);
                                            continue decode;
                                        }
                                        source = "";
                                        sourceLength = ""
                                                .length();
                                        chunkLength = '\u0006';
                                        offset = -1;
                                        break;
                                }
                                mask = 122;
                                offset++;
                                chunk = source.substring(offset, offset + chunkLength);
                                mode = 0;
                                break;
                            }
                            pending = 0;
                            continue;
                        }
                        int xorMask = currentMask;
                        char[] target = buffer;
                        int position = index;
                        while (true) {
                            char[] targetChars = target;
                            int slot = position;
                            int maskValue = xorMask;
                            char original = target[position];
                            int salt;
                            switch (index % 7) {
                                case 0:
                                    salt = 126;
                                    break;
                                case 1:
                                    salt = 62;
                                    break;
                                case 2:
                                    salt = 106;
                                    break;
                                case 3:
                                    salt = 74;
                                    break;
                                case 4:
                                    salt = 86;
                                    break;
                                case 5:
                                    salt = 89;
                                    break;
                                default:
                                    salt = 81;
                                    break;
                            }
                            targetChars[slot] = (char) (original ^ (maskValue ^ salt));
                            index++;
                            if (currentMask != 0) {
                                pending = 1;
                                break;
                            }
                            xorMask = currentMask;
                            target = buffer;
                            position = currentMask;
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public RemoteConfigStore(@NotNull BuildInfoService info, ResourceStrings strings, long key) {
        super(info, key ^ 0x393fcddb5575L);
        long nameKey = key ^ 0xda5bf383236L;
        long idKey = key ^ 0x158a973129ceL;
        int idKeyHigh = (int) (idKey >>> 32);
        int idKeyMid = (int) (idKey << 32 >>> 48);
        int idKeyLow = (int) (idKey << 48 >>> 48);
        long storageKey = key ^ 0x43361d0831d6L;
        long schedulerKey = key ^ 0x6109413f25f0L;
        try {
            Object[] initialArgs = CodeWithMeReflection.noArgs();
            Method initialMethod = CodeWithMeReflection.method(-950074126072617640L, key);
            Object initial;
            try {
                initial = initialMethod.invoke(null, initialArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            CodeWithMeReflection.field(-1017147346169359526L, key).set(this, initial);
            CodeWithMeReflection.field(-1015128452991829727L, key).setBoolean(this, false);
            CodeWithMeReflection.field(-1014886147161948864L, key).setLong(this, -1L);
            this.context = strings;
            Object[] nameArgs = CodeWithMeReflection.args(nameKey);
            Method nameMethod = CodeWithMeReflection.method(-1056492013070944773L, key);
            Object name;
            try {
                name = nameMethod.invoke(info, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] idArgs = CodeWithMeReflection.args(name, idKeyHigh, (short) idKeyMid, (char) idKeyLow);
            Method idMethod = CodeWithMeReflection.method(-954976059621125092L, key);
            int id;
            try {
                id = (Integer) idMethod.invoke(null, idArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            this.clientId = id;
            Object[] storageArgs = CodeWithMeReflection.args(storageKey);
            Method storageMethod = CodeWithMeReflection.method(-1014568517254678391L, key);
            TicketRegistry registry;
            try {
                registry = (TicketRegistry) storageMethod.invoke(info, storageArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            this.storage = registry;
            this.refresher = new RefreshScheduler(strings, info, schedulerKey);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @NotNull
    private String resolveName(long key) {
        try {
            long sourceKey = key ^ 0x7fa9b76793f4L;
            long nameKey = key ^ 0x7bf6cd9624aeL;
            try {
                Object holder = CodeWithMeReflection.field(6814090323725271658L, key).get(this);
                Object[] sourceArgs = CodeWithMeReflection.args(sourceKey);
                Method sourceMethod = CodeWithMeReflection.method(6714965391926062094L, key);
                Object source;
                try {
                    source = sourceMethod.invoke(holder, sourceArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] nameArgs = CodeWithMeReflection.args(nameKey);
                Method nameMethod = CodeWithMeReflection.method(6704904267310938211L, key);
                String name;
                try {
                    name = (String) nameMethod.invoke(source, nameArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                return name;
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void applyResult(long magic, Element2 element) throws LoadException {
        try {
            long storeKey = magic ^ 0x54214c718269L;
            Object target = CodeWithMeReflection.field(-7694701546778358618L, magic).get(this);
            Object[] storeArgs = CodeWithMeReflection.args(element, storeKey);
            Method storeMethod = CodeWithMeReflection.method(-7693108181298841757L, magic);
            try {
                storeMethod.invoke(target, storeArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void fetchAndStore(ConnectionParams params, long magic) throws BrowserException {
        try {
            long lookupKey = magic ^ 0x5ead87ba95dcL;
            long applyKey = magic ^ 0x646c8643cda0L;
            Element2 element2 = null;
            try {
                Object[] lookupArgs = CodeWithMeReflection.args(lookupKey, params);
                Method lookupMethod = CodeWithMeReflection.method(681332281051379482L, magic);
                try {
                    element2 = (Element2) lookupMethod.invoke(this, lookupArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } finally {
                Object[] applyArgs = CodeWithMeReflection.args(applyKey, element2);
                Method applyMethod = CodeWithMeReflection.method(762628430834065637L, magic);
                try {
                    applyMethod.invoke(this, applyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Nullable
    private Element2 lookup(@NotNull long key, @NotNull ConnectionParams params) throws BrowserException {
        try {
            long requestKey = key ^ 0x3078aa3727fL;
            int requestKeyHigh = (int) (requestKey >>> 32);
            int requestKeyMid = (int) (requestKey << 32 >>> 48);
            int requestKeyLow = (int) (requestKey << 48 >>> 48);
            long kindKey = key ^ 0x5131d391a1c2L;
            long formatKey = key ^ 0x70d63a748e95L;
            long serverKey = key ^ 0x28aa853f43fbL;
            long serverNameKey = key ^ 0x2f7d578bf7dL;
            int serverNameKeyHigh = (int) (serverNameKey >>> 32);
            int serverNameKeyMid = (int) (serverNameKey << 32 >>> 48);
            int serverNameKeyLow = (int) (serverNameKey << 48 >>> 48);
            long errorKey = key ^ 0x3a10557ff8fL;
            long syncKey = key ^ 0x749ffcdc9fadL;
            int syncKeyHigh = (int) (syncKey >>> 32);
            int syncKeyMid = (int) (syncKey << 32 >>> 48);
            int syncKeyLow = (int) (syncKey << 48 >>> 48);
            long timesKey = key ^ 0x5a0613efd419L;
            String[] guard = ResourceStrings.guardTokens();
            Object[] connectArgs = CodeWithMeReflection.noArgs();
            Method connectMethod = CodeWithMeReflection.method(-6947380915512702947L, key);
            Object connection;
            try {
                connection = connectMethod.invoke(null, connectArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            CodeWithMeReflection.field(-7158747994253722081L, key).set(this, connection);
            Object service = CodeWithMeReflection.field(-7158586671372682383L, key).get(this);
            Object[] requestArgs = CodeWithMeReflection.args(requestKeyHigh, (short) requestKeyMid, (char) requestKeyLow, params);
            Method requestMethod = CodeWithMeReflection.method(-7158505089656124761L, key);
            LookupResponse response;
            try {
                response = (LookupResponse) requestMethod.invoke(service, requestArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            LookupResponse lookupResult = response;
            Object[] listArgs = CodeWithMeReflection.noArgs();
            Method listMethod = CodeWithMeReflection.method(-7160665224318246766L, key);
            List list;
            try {
                list = (List) listMethod.invoke(lookupResult, listArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object found;
            done: {
                int status;
                checkSize: {
                    handleEmpty: {
                        BrowserException caughtFailure;
                        BrowserException finalFailure;
                        failed: {
                            try {
                                Object[] emptyArgs = CodeWithMeReflection.noArgs();
                                Method emptyMethod = CodeWithMeReflection.method(-6969663823326641401L, key);
                                try {
                                    status = ((Boolean) emptyMethod.invoke(list, emptyArgs)).booleanValue() ? 1 : 0;
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (guard != null) {
                                    break checkSize;
                                }
                                if (status == 0) {
                                    break handleEmpty;
                                }
                            } catch (BrowserException caught) {
                                try {
                                    throw unwrap(caught);
                                } catch (BrowserException thrown) {
                                    caughtFailure = thrown;
                                    break failed;
                                }
                            }
                            String template;
                            message: {
                                int kindIndex;
                                customMessage: {
                                    firstKind: {
                                        secondKind: {
                                            try {
                                                try {
                                                    int[] kindMap = (int[]) CodeWithMeReflection.field(-7160613157516701701L,
                                                            key).get(null);
                                                    Object[] kindArgs = CodeWithMeReflection.args(kindKey);
                                                    Method kindMethod = CodeWithMeReflection.method(-6924401353573087826L,
                                                            key);
                                                    RequestKind kind;
                                                    try {
                                                        kind = (RequestKind) kindMethod.invoke(params, kindArgs);
                                                    } catch (InvocationTargetException e) {
                                                        throw e.getTargetException();
                                                    }
                                                    kindIndex = kindMap[kind.ordinal()];
                                                    if (key < 0L) {
                                                        break customMessage;
                                                    }
                                                    switch (kindIndex) {
                                                        case 1:
                                                            break firstKind;
                                                        case 2:
                                                            break secondKind;
                                                        case 3:
                                                            kindIndex = -433579560 - 32416;
                                                            break customMessage;
                                                        default:
                                                            break;
                                                    }
                                                } catch (BrowserException caught) {
                                                    caughtFailure = caught;
                                                    break failed;
                                                }
                                                throw new IncompatibleClassChangeError();
                                            } catch (BrowserException caught) {
                                                finalFailure = caught;
                                                throw unwrap(finalFailure);
                                            }
                                        }
                                        template = decodeString(-433579560 - 32413, 433579560 + 30879, (int) key);
                                        break message;
                                    }
                                    template = decodeString(-433579560 - 32414, 433579560 + 20983, (int) key);
                                    break message;
                                }
                                template = decodeString(kindIndex, -433579560 + -(char) -30832, (int) key);
                            }
                            String messageTemplate = template;
                            Object[] titleArgs = CodeWithMeReflection.args(decodeString(-433579560 - 32415, -433579560 - 14982,
                                    (int) key), formatKey, new Object[0]);
                            Method titleMethod = CodeWithMeReflection.method(-6967839571459455295L, key);
                            String title;
                            try {
                                title = (String) titleMethod.invoke(null, titleArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] detailValues = new Object[1];
                            Object[] serverArgs = CodeWithMeReflection.args(serverKey);
                            Method serverMethod = CodeWithMeReflection.method(-6924292718712033932L, key);
                            Object server;
                            try {
                                server = serverMethod.invoke(params, serverArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] serverNameArgs = CodeWithMeReflection.args(serverNameKeyHigh, (short) serverNameKeyMid,
                                    (char) serverNameKeyLow);
                            Method serverNameMethod = CodeWithMeReflection.method(-6969078817014998769L, key);
                            String serverName;
                            try {
                                serverName = (String) serverNameMethod.invoke(server, serverNameArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            detailValues[0] = serverName;
                            Object[] detailArgs = CodeWithMeReflection.args(messageTemplate, formatKey, detailValues);
                            Method detailMethod = CodeWithMeReflection.method(-6967839571459455295L, key);
                            String detail;
                            try {
                                detail = (String) detailMethod.invoke(null, detailArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            throw new BrowserException(title, detail, errorKey);
                        }
                        try {
                            throw unwrap(caughtFailure);
                        } catch (BrowserException caught) {
                            finalFailure = caught;
                        }
                        throw unwrap(finalFailure);
                    }
                    try {
                        Object[] storeArgs = CodeWithMeReflection.args(list);
                        Method storeMethod = CodeWithMeReflection.method(-7169219769213564723L, key);
                        Object stored;
                        try {
                            stored = storeMethod.invoke(null, storeArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        CodeWithMeReflection.field(-7158747994253722081L, key).set(this, stored);
                        Object[] syncArgs = CodeWithMeReflection.noArgs();
                        Method syncMethod = CodeWithMeReflection.method(-7160527733367536222L, key);
                        long syncTime;
                        try {
                            syncTime = (Long) syncMethod.invoke(lookupResult, syncArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] syncStoreArgs = CodeWithMeReflection.args(syncKeyHigh, syncTime, (short) syncKeyMid, (char) syncKeyLow);
                        Method syncStoreMethod = CodeWithMeReflection.method(-7160488119945778949L, key);
                        try {
                            syncStoreMethod.invoke(this, syncStoreArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] firstTimeArgs = CodeWithMeReflection.noArgs();
                        Method firstTimeMethod = CodeWithMeReflection.method(-7160416271788554101L, key);
                        long firstTime;
                        try {
                            firstTime = (Long) firstTimeMethod.invoke(lookupResult, firstTimeArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] secondTimeArgs = CodeWithMeReflection.noArgs();
                        Method secondTimeMethod = CodeWithMeReflection.method(-7160317787289175558L, key);
                        long secondTime;
                        try {
                            secondTime = (Long) secondTimeMethod.invoke(lookupResult, secondTimeArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] timesArgs = CodeWithMeReflection.args(firstTime, secondTime, timesKey);
                        Method timesMethod = CodeWithMeReflection.method(-7160275589976040516L, key);
                        try {
                            timesMethod.invoke(this, timesArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        found = list;
                        Object[] sizeArgs = guard;
                        if (key > 0L) {
                            if (sizeArgs != null) {
                                break done;
                            }
                            sizeArgs = CodeWithMeReflection.noArgs();
                        }
                        Method sizeMethod = CodeWithMeReflection.method(-6967909478566884336L, key);
                        Object sizeTarget = found;
                        Object[] sizeCallArgs = sizeArgs;
                        try {
                            status = (Integer) sizeMethod.invoke(sizeTarget, sizeCallArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (BrowserException caught) {
                        throw unwrap(caught);
                    }
                }
                try {
                    if (status != 1) {
                        return null;
                    }
                    Object[] firstArgs = CodeWithMeReflection.args(0);
                    Method firstMethod = CodeWithMeReflection.method(-6969234650232826509L, key);
                    try {
                        found = firstMethod.invoke(list, firstArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (BrowserException caught) {
                    throw unwrap(caught);
                }
            }
            return (Element2) found;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    static LicensedAsset create(String id, String lang, Node2 config, Date created, Date until, long pattern, EncodedAsset product)
            throws BrowserException, CryptoException {
        try {
            long nameKey = pattern ^ 0xf3789a72143L;
            long factoryKey = pattern ^ 0x47f8749a03daL;
            int factoryKeyHigh = (int) (factoryKey >>> 32);
            int factoryKeyMid = (int) (factoryKey << 32 >>> 48);
            int factoryKeyLow = (int) (factoryKey << 48 >>> 48);
            Object[] nameArgs = CodeWithMeReflection.args(nameKey);
            Method nameMethod = CodeWithMeReflection.method(6404662006940482958L, pattern);
            Object name;
            try {
                name = nameMethod.invoke(config, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] factoryArgs = CodeWithMeReflection.args(id, factoryKeyHigh, lang, (short) factoryKeyMid, (char) factoryKeyLow,
                    name, created, until, product);
            Method factoryMethod = CodeWithMeReflection.method(6380046461162307033L, pattern);
            try {
                return (LicensedAsset) factoryMethod.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void refresh(long key) {
        try {
            long latestKey = key ^ 0x6667b352cabL;
            long enabledKey = key ^ 0x668346ec4166L;
            long settingsKey = key ^ 0x762f76f7019cL;
            int settingsKeyHigh = (int) (settingsKey >>> 32);
            int settingsKeyMid = (int) (settingsKey << 32 >>> 48);
            int settingsKeyLow = (int) (settingsKey << 48 >>> 48);
            long flagKey = key ^ 0x443dd1c1617eL;
            int flagKeyHigh = (int) (flagKey >>> 32);
            int flagKeyMid = (int) (flagKey << 32 >>> 48);
            int flagKeyLow = (int) (flagKey << 48 >>> 48);
            long idKey = key ^ 0x48b207c66453L;
            long nameKey = key ^ 0x186eb6076a48L;
            long productKey = key ^ 0x3dd0998e3e8cL;
            int productKeyHigh = (int) (productKey >>> 32);
            int productKeyMid = (int) (productKey << 32 >>> 48);
            int productKeyLow = (int) (productKey << 48 >>> 48);
            long defaultKey = key ^ 0x6d88c9fb7bd2L;
            long serverKey = key ^ 0x196370621853L;
            int serverKeyHigh = (int) (serverKey >>> 32);
            int serverKeyMid = (int) (serverKey << 32 >>> 48);
            int serverKeyLow = (int) (serverKey << 48 >>> 48);
            long checkKey = key ^ 0x3643ffcd2a70L;
            long versionKey = key ^ 0x176fb67fdcebL;
            long metadataKey = key ^ 0x2f0c576d710dL;
            long readKey = key ^ 0x1e97174c9555L;
            long queryKey = key ^ 0x4e7cd2e88a46L;
            int queryKeyHigh = (int) (queryKey >>> 32);
            int queryKeyMid = (int) (queryKey << 32 >>> 48);
            int queryKeyLow = (int) (queryKey << 48 >>> 48);
            long fetchKey = key ^ 0x71a93595f6b2L;
            long selectKey = key ^ 0x6b8de5703cafL;
            long applyKey = key ^ 0x764a06696d47L;
            String[] guard = ResourceStrings.guardTokens();
            Object latestHolder = CodeWithMeReflection.field(-6225797418566242295L, key).get(this);
            Object[] latestArgs = CodeWithMeReflection.args(latestKey);
            Method latestMethod = CodeWithMeReflection.method(-6225939240007547198L, key);
            Element2 latest;
            String[] guardCopy;
            try {
                latest = (Element2) latestMethod.invoke(latestHolder, latestArgs);
                guardCopy = guard;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Throwable outerError;
            outerFailure: {
                Throwable middleError;
                middleFailure: {
                    boolean enabled;
                    String[] guardState;
                    checkEnabled: {
                        assignGuard: {
                            Throwable checkError;
                            checkFailure: {
                                queryEnabled: {
                                    Element2 current;
                                    try {
                                        current = latest;
                                        if (key >= 0L && guardCopy == null) {
                                            if (current == null) {
                                                break queryEnabled;
                                            }
                                            current = latest;
                                        }
                                    } catch (Throwable caught) {
                                        throw unwrap(caught);
                                    }
                                    try {
                                        enabled = current instanceof LicensedAsset;
                                        guardState = guardCopy;
                                        if (key < 0L) {
                                            break checkEnabled;
                                        }
                                        if (guardState != null) {
                                            break assignGuard;
                                        }
                                        try {
                                            if (!enabled) {
                                                return;
                                            }
                                        } catch (Throwable caught) {
                                            checkError = caught;
                                            break checkFailure;
                                        }
                                    } catch (Throwable caught) {
                                        try {
                                            throw unwrap(caught);
                                        } catch (Throwable rethrown) {
                                            checkError = rethrown;
                                            break checkFailure;
                                        }
                                    }
                                }
                                try {
                                    Object settings = CodeWithMeReflection.field(-6226098304475074791L, key).get(this);
                                    Object[] enabledArgs = CodeWithMeReflection.args(enabledKey);
                                    Method enabledMethod = CodeWithMeReflection.method(-6147664668766669765L, key);
                                    try {
                                        enabled = (Boolean) enabledMethod.invoke(settings, enabledArgs);
                                        break assignGuard;
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable caught) {
                                    checkError = caught;
                                }
                            }
                            throw unwrap(checkError);
                        }
                        try {
                            guardState = guardCopy;
                        } catch (Throwable caught) {
                            middleError = caught;
                            break middleFailure;
                        }
                    }
                    resolveAsset: {
                        try {
                            if (guardState == null) {
                                try {
                                    if (!enabled) {
                                        break resolveAsset;
                                    }
                                    Object settings = CodeWithMeReflection.field(-6226098304475074791L, key).get(this);
                                    Object[] settingsArgs = CodeWithMeReflection.args(settingsKeyHigh, (short) settingsKeyMid,
                                            (char) settingsKeyLow);
                                    Method settingsMethod = CodeWithMeReflection.method(-6131684840762775902L, key);
                                    Object options;
                                    try {
                                        options = settingsMethod.invoke(settings, settingsArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    Object[] flagArgs = CodeWithMeReflection.args(flagKeyHigh, (short) flagKeyMid, (char) flagKeyLow);
                                    Method flagMethod = CodeWithMeReflection.method(-6131777360063175906L, key);
                                    try {
                                        enabled = (Boolean) flagMethod.invoke(options, flagArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable caught) {
                                    outerError = caught;
                                    break outerFailure;
                                }
                            }
                        } catch (Throwable caught) {
                            middleError = caught;
                            break middleFailure;
                        }
                        if (!enabled) {
                            return;
                        }
                    }
                    LicensedAsset asset = (LicensedAsset) latest;
                    assetReady: {
                        LicensedAsset candidate;
                        assetCreated: {
                            Throwable createError;
                            try {
                                candidate = asset;
                                if (guardCopy != null) {
                                    break assetCreated;
                                }
                                try {
                                    if (candidate == null) {
                                        Object idSource = CodeWithMeReflection.field(-6253331575464544819L, key)
                                                .get(this);
                                        Object[] idArgs = CodeWithMeReflection.args(idKey);
                                        Method idMethod = CodeWithMeReflection.method(-6154328964762788951L, key);
                                        Object id;
                                        try {
                                            id = idMethod.invoke(idSource, idArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        Object nameSource = CodeWithMeReflection.field(-6253331575464544819L, key)
                                                .get(this);
                                        Object[] nameArgs = CodeWithMeReflection.args(nameKey);
                                        Method nameMethod = CodeWithMeReflection.method(-6257606720141316731L, key);
                                        Object name;
                                        try {
                                            name = nameMethod.invoke(nameSource, nameArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        Object productSource = CodeWithMeReflection.field(-6253331575464544819L, key)
                                                .get(this);
                                        Object[] productArgs = CodeWithMeReflection.args(productKeyHigh, (short) productKeyMid,
                                                (char) productKeyLow);
                                        Method productMethod = CodeWithMeReflection.method(-6225674031589902432L, key);
                                        Object product;
                                        try {
                                            product = productMethod.invoke(productSource, productArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        Object[] defaultArgs = CodeWithMeReflection.args(defaultKey, id, name, product);
                                        Method defaultMethod = CodeWithMeReflection.method(-6226185739055762674L, key);
                                        try {
                                            candidate = (LicensedAsset) defaultMethod.invoke(null, defaultArgs);
                                            break assetCreated;
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                    }
                                    break assetReady;
                                } catch (Throwable caught) {
                                    createError = caught;
                                }
                            } catch (Throwable caught) {
                                try {
                                    throw unwrap(caught);
                                } catch (Throwable rethrown) {
                                    createError = rethrown;
                                }
                            }
                            throw unwrap(createError);
                        }
                        asset = candidate;
                    }
                    RemoteConfigStore target;
                    Object[] applyArgs;
                    applyAsset: {
                        applyWithGuard: {
                            skipUpdate: {
                                try {
                                    target = this;
                                    applyArgs = guardCopy;
                                    if (key <= 0L) {
                                        break applyAsset;
                                    }
                                    if (applyArgs != null) {
                                        break applyWithGuard;
                                    }
                                    Object firstLoadFlag = CodeWithMeReflection.field(-6225962445584507024L, key).get(target);
                                    Object[] firstLoadArgs = CodeWithMeReflection.args(false);
                                    Method firstLoadMethod = CodeWithMeReflection.method(-6152959176988977401L, key);
                                    boolean wasFirstLoad;
                                    try {
                                        wasFirstLoad = (Boolean) firstLoadMethod.invoke(firstLoadFlag, firstLoadArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    if (!wasFirstLoad) {
                                        break skipUpdate;
                                    }
                                } catch (Throwable caught) {
                                    throw unwrap(caught);
                                }
                                Object settings = CodeWithMeReflection.field(-6226098304475074791L, key).get(this);
                                Object[] settingsArgs = CodeWithMeReflection.args(settingsKeyHigh, (short) settingsKeyMid,
                                        (char) settingsKeyLow);
                                Method settingsMethod = CodeWithMeReflection.method(-6131684840762775902L, key);
                                Object options;
                                try {
                                    options = settingsMethod.invoke(settings, settingsArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] serverArgs = CodeWithMeReflection.args(serverKeyHigh, (short) serverKeyMid, (char) serverKeyLow);
                                Method serverMethod = CodeWithMeReflection.method(-6169067590330903132L, key);
                                ServiceRef serverRef;
                                try {
                                    serverRef = (ServiceRef) serverMethod.invoke(options, serverArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                ServiceRef server = serverRef;
                                Object[] serverIdArgs = CodeWithMeReflection.noArgs();
                                Method serverIdMethod = CodeWithMeReflection.method(-6168893401685455283L, key);
                                String serverId;
                                try {
                                    serverId = (String) serverIdMethod.invoke(server, serverIdArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Throwable updateError;
                                updateFailed: {
                                    String metadata;
                                    metadataResolved: {
                                        LicensedAsset typed;
                                        readMetadata: {
                                            boolean matched;
                                            checkMetadata: {
                                                Throwable typeError;
                                                typeCheckFailed: {
                                                    String[] typeGuard;
                                                    checkType: {
                                                        loadGuard: {
                                                            loadAsset: {
                                                                Throwable innermostError;
                                                                innermostFailure: {
                                                                    Throwable innerError;
                                                                    innerFailure: {
                                                                        Throwable nestedError;
                                                                        nestedFailure: {
                                                                            Throwable firstError;
                                                                            try {
                                                                                typed = asset;
                                                                                typeGuard = guardCopy;
                                                                                if (key < 0L) {
                                                                                    break checkType;
                                                                                }
                                                                                if (typeGuard != null) {
                                                                                    break loadGuard;
                                                                                }
                                                                                try {
                                                                                    if (typed != null) {
                                                                                        try {
                                                                                            LicensedAsset checked = asset;
                                                                                            Object[] checkArgs = CodeWithMeReflection.args(checkKey,
                                                                                                    false);
                                                                                            Method checkMethod = CodeWithMeReflection.method(-6226065759905464940L,
                                                                                                    key);
                                                                                            try {
                                                                                                matched = (Boolean) checkMethod.invoke(checked, checkArgs);
                                                                                            } catch (InvocationTargetException e) {
                                                                                                throw e.getTargetException();
                                                                                            }
                                                                                            if (guardCopy == null) {
                                                                                                try {
                                                                                                    if (!matched) {
                                                                                                        try {
                                                                                                            LicensedAsset versioned = asset;
                                                                                                            Object[] versionArgs = CodeWithMeReflection.args(versionKey);
                                                                                                            Method versionMethod = CodeWithMeReflection.method(-6138174166823363150L,
                                                                                                                    key);
                                                                                                            Object version;
                                                                                                            try {
                                                                                                                version = versionMethod.invoke(versioned, versionArgs);
                                                                                                            } catch (InvocationTargetException e) {
                                                                                                                throw e.getTargetException();
                                                                                                            }
                                                                                                            Object[] compareArgs = CodeWithMeReflection.args(version,
                                                                                                                    serverId);
                                                                                                            Method compareMethod = CodeWithMeReflection.method(-6148954194134560512L,
                                                                                                                    key);
                                                                                                            try {
                                                                                                                matched = (Boolean) compareMethod.invoke(null,
                                                                                                                        compareArgs);
                                                                                                            } catch (InvocationTargetException e) {
                                                                                                                throw e.getTargetException();
                                                                                                            }
                                                                                                            if (guardCopy == null) {
                                                                                                                if (!matched) {
                                                                                                                    break loadAsset;
                                                                                                                }
                                                                                                                break skipUpdate;
                                                                                                            }
                                                                                                            break checkMetadata;
                                                                                                        } catch (Throwable caught) {
                                                                                                            innermostError = caught;
                                                                                                            break innermostFailure;
                                                                                                        }
                                                                                                    }
                                                                                                    break loadAsset;
                                                                                                } catch (Throwable caught) {
                                                                                                    innerError = caught;
                                                                                                    break innerFailure;
                                                                                                }
                                                                                            }
                                                                                            break checkMetadata;
                                                                                        } catch (Throwable caught) {
                                                                                            nestedError = caught;
                                                                                            break nestedFailure;
                                                                                        }
                                                                                    }
                                                                                    break loadAsset;
                                                                                } catch (Throwable caught) {
                                                                                    firstError = caught;
                                                                                }
                                                                            } catch (Throwable caught) {
                                                                                try {
                                                                                    throw unwrap(caught);
                                                                                } catch (Throwable rethrown) {
                                                                                    firstError = rethrown;
                                                                                }
                                                                            }
                                                                            try {
                                                                                throw unwrap(firstError);
                                                                            } catch (Throwable rethrown) {
                                                                                nestedError = rethrown;
                                                                            }
                                                                        }
                                                                        try {
                                                                            throw unwrap(nestedError);
                                                                        } catch (Throwable rethrown) {
                                                                            innerError = rethrown;
                                                                        }
                                                                    }
                                                                    try {
                                                                        throw unwrap(innerError);
                                                                    } catch (Throwable rethrown) {
                                                                        innermostError = rethrown;
                                                                    }
                                                                }
                                                                throw unwrap(innermostError);
                                                            }
                                                            try {
                                                                typed = asset;
                                                            } catch (Throwable caught) {
                                                                updateError = caught;
                                                                break updateFailed;
                                                            }
                                                        }
                                                        try {
                                                            try {
                                                                typeGuard = guardCopy;
                                                            } catch (Throwable caught) {
                                                                typeError = caught;
                                                                break typeCheckFailed;
                                                            }
                                                        } catch (Throwable caught) {
                                                            updateError = caught;
                                                            break updateFailed;
                                                        }
                                                    }
                                                    try {
                                                        try {
                                                            if (typeGuard == null) {
                                                                matched = typed instanceof MetadataAsset;
                                                                break checkMetadata;
                                                            }
                                                            break readMetadata;
                                                        } catch (Throwable caught) {
                                                            typeError = caught;
                                                        }
                                                    } catch (Throwable caught) {
                                                        updateError = caught;
                                                        break updateFailed;
                                                    }
                                                }
                                                try {
                                                    throw unwrap(typeError);
                                                } catch (Throwable rethrown) {
                                                    updateError = rethrown;
                                                    break updateFailed;
                                                }
                                            }
                                            try {
                                                if (!matched) {
                                                    metadata = null;
                                                    break metadataResolved;
                                                }
                                                typed = asset;
                                            } catch (Throwable caught) {
                                                updateError = caught;
                                                break updateFailed;
                                            }
                                        }
                                        try {
                                            MetadataAsset metadataAsset = (MetadataAsset) typed;
                                            Object[] metadataArgs = CodeWithMeReflection.args(metadataKey);
                                            Method metadataMethod = CodeWithMeReflection.method(-6174790249082818850L,
                                                    key);
                                            Object fields;
                                            try {
                                                fields = metadataMethod.invoke(metadataAsset, metadataArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            Object[] readArgs = CodeWithMeReflection.args(new FieldReader(), readKey);
                                            Method readMethod = CodeWithMeReflection.method(-6175208578478782892L,
                                                    key);
                                            Object value;
                                            try {
                                                value = readMethod.invoke(fields, readArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            metadata = (String) value;
                                        } catch (Throwable caught) {
                                            updateError = caught;
                                            break updateFailed;
                                        }
                                    }
                                    Predicate predicate;
                                    filterReady: {
                                        Throwable filterError;
                                        filterFailed: {
                                            acceptAll: {
                                                Throwable guardError;
                                                filterGuardFailed: {
                                                    String trimmedMetadata;
                                                    String candidateValue;
                                                    String[] filterGuard;
                                                    checkEmpty: {
                                                        try {
                                                            String raw = metadata;
                                                            String cleaned;
                                                            trimmed: {
                                                                Throwable trimError;
                                                                try {
                                                                    cleaned = raw;
                                                                    if (guardCopy != null) {
                                                                        break trimmed;
                                                                    }
                                                                } catch (Throwable caught) {
                                                                    try {
                                                                        throw unwrap(caught);
                                                                    } catch (Throwable rethrown) {
                                                                        trimError = rethrown;
                                                                        throw unwrap(trimError);
                                                                    }
                                                                }
                                                                try {
                                                                    cleaned = cleaned != null ? raw.trim() : null;
                                                                    break trimmed;
                                                                } catch (Throwable caught) {
                                                                    trimError = caught;
                                                                }
                                                                throw unwrap(trimError);
                                                            }
                                                            trimmedMetadata = cleaned;
                                                            try {
                                                                candidateValue = trimmedMetadata;
                                                                filterGuard = guardCopy;
                                                                if (key <= 0L) {
                                                                    break checkEmpty;
                                                                }
                                                                if (filterGuard == null) {
                                                                    if (candidateValue == null) {
                                                                        break acceptAll;
                                                                    }
                                                                    candidateValue = trimmedMetadata;
                                                                }
                                                            } catch (Throwable caught) {
                                                                throw unwrap(caught);
                                                            }
                                                        } catch (Throwable caught) {
                                                            updateError = caught;
                                                            break updateFailed;
                                                        }
                                                        try {
                                                            try {
                                                                filterGuard = guardCopy;
                                                            } catch (Throwable caught) {
                                                                guardError = caught;
                                                                break filterGuardFailed;
                                                            }
                                                        } catch (Throwable caught) {
                                                            updateError = caught;
                                                            break updateFailed;
                                                        }
                                                    }
                                                    try {
                                                        try {
                                                            if (filterGuard == null) {
                                                                try {
                                                                    if (candidateValue.isEmpty()) {
                                                                        break acceptAll;
                                                                    }
                                                                } catch (Throwable caught) {
                                                                    filterError = caught;
                                                                    break filterFailed;
                                                                }
                                                                candidateValue = trimmedMetadata;
                                                            }
                                                        } catch (Throwable caught) {
                                                            guardError = caught;
                                                            break filterGuardFailed;
                                                        }
                                                        final String expected = candidateValue;
                                                        predicate = (Predicate<LicensedAsset>) entry -> {
                                                            try {
                                                                long lambdaKey = 104869487329504L;
                                                                long entryMetadataKey = lambdaKey ^ 0x1c7f62509ac2L;
                                                                long entryReadKey = lambdaKey ^ 0x2de422717e9aL;
                                                                String[] lambdaGuard = ResourceStrings.guardTokens();
                                                                IllegalArgumentException firstFailure;
                                                                IllegalArgumentException secondFailure;
                                                                compare: {
                                                                    boolean result;
                                                                    try {
                                                                        result = entry instanceof MetadataAsset;
                                                                        if (lambdaGuard != null) {
                                                                            return result;
                                                                        }
                                                                        if (!result) {
                                                                            result = true;
                                                                            return result;
                                                                        }
                                                                    } catch (IllegalArgumentException caught) {
                                                                        try {
                                                                            throw unwrap(caught);
                                                                        } catch (IllegalArgumentException rethrown) {
                                                                            firstFailure = rethrown;
                                                                            break compare;
                                                                        }
                                                                    }
                                                                    try {
                                                                        try {
                                                                            MetadataAsset entryAsset = (MetadataAsset) entry;
                                                                            Object[] entryMetadataArgs = CodeWithMeReflection.args(entryMetadataKey);
                                                                            Method entryMetadataMethod = CodeWithMeReflection.method(4720211702327706897L,
                                                                                    lambdaKey);
                                                                            Object entryFields;
                                                                            try {
                                                                                entryFields = entryMetadataMethod.invoke(entryAsset, entryMetadataArgs);
                                                                            } catch (InvocationTargetException e) {
                                                                                throw e.getTargetException();
                                                                            }
                                                                            Object[] entryReadArgs = CodeWithMeReflection.args(new FieldReader(),
                                                                                    entryReadKey);
                                                                            Method entryReadMethod = CodeWithMeReflection.method(4720462837505207707L,
                                                                                    lambdaKey);
                                                                            Object entryValue;
                                                                            try {
                                                                                entryValue = entryReadMethod.invoke(entryFields, entryReadArgs);
                                                                            } catch (InvocationTargetException e) {
                                                                                throw e.getTargetException();
                                                                            }
                                                                            result = expected.equalsIgnoreCase(String.valueOf(entryValue)
                                                                                    .trim());
                                                                            if (lambdaGuard != null) {
                                                                                return result;
                                                                            }
                                                                        } catch (IllegalArgumentException caught) {
                                                                            firstFailure = caught;
                                                                            break compare;
                                                                        }
                                                                        if (result) {
                                                                            result = true;
                                                                            return result;
                                                                        }
                                                                        return false;
                                                                    } catch (IllegalArgumentException caught) {
                                                                        secondFailure = caught;
                                                                        throw unwrap(secondFailure);
                                                                    }
                                                                }
                                                                try {
                                                                    throw unwrap(firstFailure);
                                                                } catch (IllegalArgumentException rethrown) {
                                                                    secondFailure = rethrown;
                                                                }
                                                                throw unwrap(secondFailure);
                                                            } catch (Throwable undeclared) {
                                                                throw rethrow(undeclared);
                                                            }
                                                        };
                                                        break filterReady;
                                                    } catch (Throwable caught) {
                                                        updateError = caught;
                                                        break updateFailed;
                                                    }
                                                }
                                                try {
                                                    try {
                                                        throw unwrap(guardError);
                                                    } catch (Throwable rethrown) {
                                                        filterError = rethrown;
                                                        break filterFailed;
                                                    }
                                                } catch (Throwable caught) {
                                                    updateError = caught;
                                                    break updateFailed;
                                                }
                                            }
                                            try {
                                                try {
                                                    predicate = (Predicate<LicensedAsset>) entry -> true;
                                                    break filterReady;
                                                } catch (Throwable caught) {
                                                    filterError = caught;
                                                }
                                            } catch (Throwable caught) {
                                                updateError = caught;
                                                break updateFailed;
                                            }
                                        }
                                        try {
                                            throw unwrap(filterError);
                                        } catch (Throwable rethrown) {
                                            updateError = rethrown;
                                            break updateFailed;
                                        }
                                    }
                                    Predicate baseFilter;
                                    List candidates;
                                    listReady: {
                                        try {
                                            baseFilter = predicate;
                                            Object store;
                                            queryStore: {
                                                try {
                                                    store = serverId;
                                                    if (key <= 0L) {
                                                        break queryStore;
                                                    }
                                                    if (store == null) {
                                                        Object[] emptyArgs = CodeWithMeReflection.noArgs();
                                                        Method emptyMethod = CodeWithMeReflection.method(-6147768261093507802L,
                                                                key);
                                                        try {
                                                            candidates = (List) emptyMethod.invoke(null, emptyArgs);
                                                            break listReady;
                                                        } catch (InvocationTargetException e) {
                                                            throw e.getTargetException();
                                                        }
                                                    }
                                                } catch (Throwable caught) {
                                                    throw unwrap(caught);
                                                }
                                                store = CodeWithMeReflection.field(-6224858887235039670L, key)
                                                        .get(this);
                                            }
                                            Object[] queryArgs = CodeWithMeReflection.args(queryKeyHigh, (short) queryKeyMid,
                                                    (char) queryKeyLow);
                                            Method queryMethod = CodeWithMeReflection.method(-6164417205219939276L,
                                                    key);
                                            Object query;
                                            try {
                                                query = queryMethod.invoke(server, queryArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            Object kind = CodeWithMeReflection.field(-6137875836870774160L, key)
                                                    .get(null);
                                            Object[] extraArgs = CodeWithMeReflection.noArgs();
                                            Method extraMethod = CodeWithMeReflection.method(-6147768261093507802L,
                                                    key);
                                            Object extra;
                                            try {
                                                extra = extraMethod.invoke(null, extraArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            Object[] fetchArgs = CodeWithMeReflection.args(query, serverId, kind, extra, fetchKey);
                                            Method fetchMethod = CodeWithMeReflection.method(-6134563064773949702L,
                                                    key);
                                            Object storeTarget = store;
                                            Object fetched;
                                            try {
                                                fetched = fetchMethod.invoke(storeTarget, fetchArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            Object[] resultArgs = CodeWithMeReflection.noArgs();
                                            Method resultMethod = CodeWithMeReflection.method(-6225249698369464919L,
                                                    key);
                                            try {
                                                candidates = (List) resultMethod.invoke(fetched, resultArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                        } catch (Throwable caught) {
                                            updateError = caught;
                                            break updateFailed;
                                        }
                                    }
                                    List fetchedList;
                                    Predicate filter;
                                    predicateReady: {
                                        Throwable predicateError;
                                        predicateFailed: {
                                            usePlainFilter: {
                                                LicensedAsset selected;
                                                Object[] selectedArgs;
                                                checkSelected: {
                                                    try {
                                                        fetchedList = candidates;
                                                        try {
                                                            selected = asset;
                                                            selectedArgs = guardCopy;
                                                            if (key <= 0L) {
                                                                break checkSelected;
                                                            }
                                                            if (selectedArgs == null) {
                                                                if (selected == null) {
                                                                    break usePlainFilter;
                                                                }
                                                                selected = asset;
                                                            }
                                                        } catch (Throwable caught) {
                                                            throw unwrap(caught);
                                                        }
                                                    } catch (Throwable caught) {
                                                        updateError = caught;
                                                        break updateFailed;
                                                    }
                                                    try {
                                                        try {
                                                            selectedArgs = CodeWithMeReflection.args(checkKey, true);
                                                        } catch (Throwable caught) {
                                                            predicateError = caught;
                                                            break predicateFailed;
                                                        }
                                                    } catch (Throwable caught) {
                                                        updateError = caught;
                                                        break updateFailed;
                                                    }
                                                }
                                                try {
                                                    try {
                                                        Method selectedMethod = CodeWithMeReflection.method(-6226065759905464940L,
                                                                key);
                                                        LicensedAsset checkedAsset = selected;
                                                        Object[] checkedArgs = selectedArgs;
                                                        boolean accepted;
                                                        try {
                                                            accepted = (Boolean) selectedMethod.invoke(checkedAsset, checkedArgs);
                                                        } catch (InvocationTargetException e) {
                                                            throw e.getTargetException();
                                                        }
                                                        if (accepted) {
                                                            break usePlainFilter;
                                                        }
                                                    } catch (Throwable caught) {
                                                        predicateError = caught;
                                                        break predicateFailed;
                                                    }
                                                    filter = (Predicate<LicensedAsset>) entry -> {
                                                        try {
                                                            long lambdaKey = 140711670430903L;
                                                            long entryCheckKey = lambdaKey ^ 0x25a9e35b3de8L;
                                                            String[] lambdaGuard = ResourceStrings.guardTokens();
                                                            boolean entryAccepted;
                                                            rejected: {
                                                                evaluated: {
                                                                    IllegalArgumentException failure;
                                                                    try {
                                                                        Object[] entryArgs = CodeWithMeReflection.args(entryCheckKey,
                                                                                false);
                                                                        Method entryMethod = CodeWithMeReflection.method(-4755658511918388724L,
                                                                                lambdaKey);
                                                                        try {
                                                                            entryAccepted = (Boolean) entryMethod.invoke(entry,
                                                                                    entryArgs);
                                                                        } catch (InvocationTargetException e) {
                                                                            throw e.getTargetException();
                                                                        }
                                                                        if (lambdaGuard != null) {
                                                                            break evaluated;
                                                                        }
                                                                        if (entryAccepted) {
                                                                            break rejected;
                                                                        }
                                                                    } catch (IllegalArgumentException caught) {
                                                                        try {
                                                                            throw unwrap(caught);
                                                                        } catch (IllegalArgumentException rethrown) {
                                                                            failure = rethrown;
                                                                            throw unwrap(failure);
                                                                        }
                                                                    }
                                                                    try {
                                                                        Object[] testArgs = CodeWithMeReflection.args(entry);
                                                                        Method testMethod = CodeWithMeReflection.method(-4804641576947621408L,
                                                                                lambdaKey);
                                                                        try {
                                                                            entryAccepted = (Boolean) testMethod.invoke(baseFilter,
                                                                                    testArgs);
                                                                            break evaluated;
                                                                        } catch (InvocationTargetException e) {
                                                                            throw e.getTargetException();
                                                                        }
                                                                    } catch (IllegalArgumentException caught) {
                                                                        failure = caught;
                                                                    }
                                                                    throw unwrap(failure);
                                                                }
                                                                try {
                                                                    if (lambdaGuard != null) {
                                                                        return entryAccepted;
                                                                    }
                                                                    if (entryAccepted) {
                                                                        return true;
                                                                    }
                                                                } catch (IllegalArgumentException failure) {
                                                                    throw unwrap(failure);
                                                                }
                                                            }
                                                            entryAccepted = false;
                                                            return entryAccepted;
                                                        } catch (Throwable undeclared) {
                                                            throw rethrow(undeclared);
                                                        }
                                                    };
                                                    break predicateReady;
                                                } catch (Throwable caught) {
                                                    updateError = caught;
                                                    break updateFailed;
                                                }
                                            }
                                            try {
                                                try {
                                                    filter = baseFilter;
                                                    break predicateReady;
                                                } catch (Throwable caught) {
                                                    predicateError = caught;
                                                }
                                            } catch (Throwable caught) {
                                                updateError = caught;
                                                break updateFailed;
                                            }
                                        }
                                        try {
                                            throw unwrap(predicateError);
                                        } catch (Throwable rethrown) {
                                            updateError = rethrown;
                                            break updateFailed;
                                        }
                                    }
                                    Throwable selectError;
                                    selectFailed: {
                                        try {
                                            Predicate activeFilter = filter;
                                            Object[] requireArgs = CodeWithMeReflection.args(activeFilter);
                                            Method requireMethod = CodeWithMeReflection.method(-6242060021919113642L,
                                                    key);
                                            try {
                                                requireMethod.invoke(null, requireArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            List matches = ContainerUtil.filter(fetchedList, given -> activeFilter.test(given));
                                            LicensedAsset chosen;
                                            candidateReady: {
                                                Object single;
                                                singleCandidate: {
                                                    try {
                                                        single = matches;
                                                        Object[] sizeArgs = guardCopy;
                                                        if (key > 0L) {
                                                            if (sizeArgs != null) {
                                                                break singleCandidate;
                                                            }
                                                            try {
                                                                sizeArgs = CodeWithMeReflection.noArgs();
                                                            } catch (Throwable caught) {
                                                                selectError = caught;
                                                                break selectFailed;
                                                            }
                                                        }
                                                        try {
                                                            Method sizeMethod = CodeWithMeReflection.method(-6163651404802967253L,
                                                                    key);
                                                            Object sizeTarget = single;
                                                            Object[] sizeCallArgs = sizeArgs;
                                                            int size;
                                                            try {
                                                                size = (Integer) sizeMethod.invoke(sizeTarget, sizeCallArgs);
                                                            } catch (InvocationTargetException e) {
                                                                throw e.getTargetException();
                                                            }
                                                            if (size != 1) {
                                                                chosen = null;
                                                                break candidateReady;
                                                            }
                                                            Object[] firstArgs = CodeWithMeReflection.args(0);
                                                            Method firstMethod = CodeWithMeReflection.method(-6164580674904301496L,
                                                                    key);
                                                            try {
                                                                single = firstMethod.invoke(matches, firstArgs);
                                                            } catch (InvocationTargetException e) {
                                                                throw e.getTargetException();
                                                            }
                                                        } catch (Throwable caught) {
                                                            selectError = caught;
                                                            break selectFailed;
                                                        }
                                                    } catch (Throwable caught) {
                                                        try {
                                                            throw unwrap(caught);
                                                        } catch (Throwable rethrown) {
                                                            selectError = rethrown;
                                                            break selectFailed;
                                                        }
                                                    }
                                                }
                                                chosen = (LicensedAsset) single;
                                            }
                                            LicensedAsset match = chosen;
                                            if (key > 0L && match != null) {
                                                asset = match;
                                                Object[] selectArgs = CodeWithMeReflection.args(selectKey, match);
                                                Method selectMethod = CodeWithMeReflection.method(-6226404289850822042L,
                                                        key);
                                                try {
                                                    selectMethod.invoke(this, selectArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                            }
                                            break skipUpdate;
                                        } catch (Throwable caught) {
                                            updateError = caught;
                                            break updateFailed;
                                        }
                                    }
                                    try {
                                        throw unwrap(selectError);
                                    } catch (Throwable rethrown) {
                                        updateError = rethrown;
                                    }
                                }
                                ((Logger) CodeWithMeReflection.field(-6226456940109772523L, key).get(null))
                                        .info(updateError.getMessage());
                            }
                            target = this;
                        }
                        applyArgs = CodeWithMeReflection.args(applyKey, asset);
                    }
                    Method applyMethod = CodeWithMeReflection.method(-6164736696835325950L, key);
                    RemoteConfigStore applyTarget = target;
                    Object[] applyCallArgs = applyArgs;
                    try {
                        applyMethod.invoke(applyTarget, applyCallArgs);
                        return;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                try {
                    throw unwrap(middleError);
                } catch (Throwable rethrown) {
                    outerError = rethrown;
                }
            }
            throw unwrap(outerError);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void invalidate(int keyHigh, short keyMid, char keyLow) {
        try {
            long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
            long stateKey = key ^ 0x3c7f6874ec9L;
            long applyKey = key ^ 0x22955cb570d9L;
            long resetKey = key ^ 0x3d3ff72847ddL;
            Object flag = CodeWithMeReflection.field(-9006430345548892694L, key).get(this);
            Object[] flagArgs = CodeWithMeReflection.args(false);
            Method flagMethod = CodeWithMeReflection.method(-9166401676820431354L, key);
            try {
                flagMethod.invoke(flag, flagArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object holder = CodeWithMeReflection.field(-8958223271343251625L, key).get(this);
            Object[] stateArgs = CodeWithMeReflection.args(stateKey);
            Method stateMethod = CodeWithMeReflection.method(-9219672059680149197L, key);
            Object state;
            try {
                state = stateMethod.invoke(holder, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] applyArgs = CodeWithMeReflection.args(state, applyKey);
            Method applyMethod = CodeWithMeReflection.method(-9003144985732271410L, key);
            try {
                applyMethod.invoke(this, applyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] resetArgs = CodeWithMeReflection.args(resetKey, null);
            Method resetMethod = CodeWithMeReflection.method(-9157999649170003304L, key);
            try {
                resetMethod.invoke(this, resetArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Nullable
    public static LicensedAsset loadCached(long rawKey, Node2 authorization, Date mutex, Date context) {
        try {
            long prefKey = rawKey ^ 0x1fad635b4b21L;
            long nameKey = rawKey ^ 0x2165b4cca8dbL;
            long createKey = rawKey ^ 0x2e523d6b8998L;
            String[] guard = ResourceStrings.guardTokens();
            try {
                Object[] prefArgs = CodeWithMeReflection.args(prefKey, authorization);
                Method prefMethod = CodeWithMeReflection.method(-3294604362513676613L, rawKey);
                String prefName;
                try {
                    prefName = (String) prefMethod.invoke(null, prefArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                byte[] byteArray = Prefs.getByteArray(prefName, null);
                if (byteArray != null) {
                    Properties properties = new Properties();
                    Object[] loadArgs = CodeWithMeReflection.args(new InflaterInputStream(new ByteArrayInputStream(byteArray)));
                    Method loadMethod = CodeWithMeReflection.method(-3294536265378949767L, rawKey);
                    try {
                        loadMethod.invoke(properties, loadArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] storedArgs = CodeWithMeReflection.args(decodeString(676059060 + (char) -477,
                            -676190130 - -(char) -9766, (int) rawKey), null);
                    Method storedMethod = CodeWithMeReflection.method(-3295239501272728357L, rawKey);
                    String stored;
                    try {
                        stored = (String) storedMethod.invoke(properties, storedArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    String version;
                    versionRead: {
                        versionFound: {
                            try {
                                version = stored;
                                if (guard != null) {
                                    break versionRead;
                                }
                                if (version != null) {
                                    break versionFound;
                                }
                            } catch (Throwable caught) {
                                throw unwrap(caught);
                            }
                            Logger logger = (Logger) CodeWithMeReflection.field(-3295152861888466233L, rawKey)
                                    .get(null);
                            Object[] nameArgs = CodeWithMeReflection.args(nameKey);
                            Method nameMethod = CodeWithMeReflection.method(-3352436811823893482L, rawKey);
                            String name;
                            try {
                                name = (String) nameMethod.invoke(authorization, nameArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            logger.info(decodeString(676059060 + (char) -478, 676059060 + (char) -6198, (int) rawKey) + name
                                    + decodeString(676059060 + (char) -479, 676059060 + (char) -17227, (int) rawKey));
                            return null;
                        }
                        Object[] versionArgs = CodeWithMeReflection.args(decodeString(676059060 + (char) -480,
                                676059060 + (char) -7208, (int) rawKey), null);
                        Method versionMethod = CodeWithMeReflection.method(-3295239501272728357L, rawKey);
                        try {
                            version = (String) versionMethod.invoke(properties, versionArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    String cachedVersion = version;
                    Object result;
                    created: {
                        createAsset: {
                            checkVersion: {
                                try {
                                    result = cachedVersion;
                                    if (rawKey <= 0L) {
                                        break created;
                                    }
                                    if (guard != null) {
                                        break createAsset;
                                    }
                                    if (result != null) {
                                        break checkVersion;
                                    }
                                } catch (Throwable caught) {
                                    throw unwrap(caught);
                                }
                                Logger logger = (Logger) CodeWithMeReflection.field(-3295152861888466233L, rawKey)
                                        .get(null);
                                Object[] nameArgs = CodeWithMeReflection.args(nameKey);
                                Method nameMethod = CodeWithMeReflection.method(-3352436811823893482L, rawKey);
                                String name;
                                try {
                                    name = (String) nameMethod.invoke(authorization, nameArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                logger.info(decodeString(676059060 + (char) -473, -676190130 - -(char) -10227, (int) rawKey) + name
                                        + decodeString(676059060 + (char) -474, -676190130 - -(char) -10236, (int) rawKey));
                                return null;
                            }
                            Object[] valueArgs = CodeWithMeReflection.args(decodeString(676059060 + (char) -475,
                                    -676059060 + -(char) -11343, (int) rawKey), null);
                            Method valueMethod = CodeWithMeReflection.method(-3295239501272728357L, rawKey);
                            try {
                                result = (String) valueMethod.invoke(properties, valueArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        Object[] createArgs = CodeWithMeReflection.args(result, stored, authorization, mutex, context, createKey,
                                new EncodedAsset(cachedVersion));
                        Method createMethod = CodeWithMeReflection.method(-3294482249885745672L, rawKey);
                        try {
                            result = createMethod.invoke(null, createArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    return (LicensedAsset) result;
                }
                return null;
            } catch (Throwable e) {
                Logger logger = (Logger) CodeWithMeReflection.field(-3295152861888466233L, rawKey).get(null);
                Object[] nameArgs = CodeWithMeReflection.args(nameKey);
                Method nameMethod = CodeWithMeReflection.method(-3352436811823893482L, rawKey);
                String name;
                try {
                    name = (String) nameMethod.invoke(authorization, nameArgs);
                } catch (InvocationTargetException e1) {
                    throw e1.getTargetException();
                }
                String message = e.getMessage();
                logger.info(decodeString(676059060 + (char) -476, 676059060 + (char) -5864, (int) rawKey) + name
                        + decodeString(676059060 + (char) -469, -676059060 + -(char) -4763, (int) rawKey) + message);
                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private synchronized long readLongPref(long intValue) {
        try {
            long nameKey = intValue ^ 0x19dcc75525cL;
            long prefKey = intValue ^ 0x4e81f9f7747eL;
            int prefKeyHigh = (int) (prefKey >>> 32);
            int prefKeyMid = (int) (prefKey << 32 >>> 48);
            int prefKeyLow = (int) (prefKey << 48 >>> 48);
            Object info = CodeWithMeReflection.field(-6973545573710265406L, intValue).get(this);
            Object[] nameArgs = CodeWithMeReflection.args(nameKey);
            Method nameMethod = CodeWithMeReflection.method(-7162932024995893850L, intValue);
            Object name;
            try {
                name = nameMethod.invoke(info, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] prefArgs = CodeWithMeReflection.args(prefKeyHigh, name, (short) prefKeyMid, (char) prefKeyLow);
            Method prefMethod = CodeWithMeReflection.method(-6945747347840466908L, intValue);
            String prefName;
            try {
                prefName = (String) prefMethod.invoke(null, prefArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return Prefs.getLong(prefName, 0L);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private synchronized long readLongPrefOrDefault(long keyX) {
        try {
            long nameKey = keyX ^ 0x402624ba5d59L;
            long prefKey = keyX ^ 0x5b52af5b64bdL;
            Object info = CodeWithMeReflection.field(-8053073281687778105L, keyX).get(this);
            Object[] nameArgs = CodeWithMeReflection.args(nameKey);
            Method nameMethod = CodeWithMeReflection.method(-7809972938704772445L, keyX);
            Object name;
            try {
                name = nameMethod.invoke(info, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] prefArgs = CodeWithMeReflection.args(prefKey, name);
            Method prefMethod = CodeWithMeReflection.method(-8025833525965582347L, keyX);
            String prefName;
            try {
                prefName = (String) prefMethod.invoke(null, prefArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return Prefs.getLong(prefName, CodeWithMeReflection.field(-8026411558439230316L, keyX).getLong(null));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private synchronized long readTimestamp(long intType) {
        try {
            long nameKey = intType ^ 0x69bfe8d84668L;
            long prefKey = intType ^ 0x2f60b730c53L;
            Object info = CodeWithMeReflection.field(-8427196848201164810L, intType).get(this);
            Object[] nameArgs = CodeWithMeReflection.args(nameKey);
            Method nameMethod = CodeWithMeReflection.method(-8598410297382487662L, intType);
            Object name;
            try {
                name = nameMethod.invoke(info, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] prefArgs = CodeWithMeReflection.args(name, prefKey);
            Method prefMethod = CodeWithMeReflection.method(-8383333737848269695L, intType);
            String prefName;
            try {
                prefName = (String) prefMethod.invoke(null, prefArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return Prefs.getLong(prefName, -1L);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private synchronized void writeTimestamp(long valueX, long type, long key) {
        try {
            long nameKey = key ^ 0x5e3f13b98571L;
            long valueKey = key ^ 0x454b9858bc95L;
            long typeKey = key ^ 0x3576f012cf4aL;
            String[] guard = ResourceStrings.guardTokens();
            Object prefName;
            removeKey: {
                long argument;
                IllegalArgumentException failure;
                resolveTypeKey: {
                    storeType: {
                        IllegalArgumentException storeFailure;
                        storeFailed: {
                            try {
                                Object info = CodeWithMeReflection.field(5194236541941863663L, key).get(this);
                                Object[] nameArgs = CodeWithMeReflection.args(nameKey);
                                Method nameMethod = CodeWithMeReflection.method(5455399448372148875L, key);
                                Object name;
                                try {
                                    name = nameMethod.invoke(info, nameArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                Object[] valueArgs = CodeWithMeReflection.args(valueKey, name);
                                Method valueMethod = CodeWithMeReflection.method(5239547803266799581L, key);
                                try {
                                    prefName = (String) valueMethod.invoke(null, valueArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (guard != null) {
                                    break removeKey;
                                }
                                argument = valueX;
                                if (key <= 0L) {
                                    break resolveTypeKey;
                                }
                                Prefs.putLong((String) prefName, argument);
                                if (type <= 0L) {
                                    break storeType;
                                }
                            } catch (IllegalArgumentException caught) {
                                try {
                                    throw unwrap(caught);
                                } catch (IllegalArgumentException rethrown) {
                                    storeFailure = rethrown;
                                    break storeFailed;
                                }
                            }
                            try {
                                try {
                                    Object info = CodeWithMeReflection.field(5194236541941863663L, key).get(this);
                                    Object[] nameArgs = CodeWithMeReflection.args(nameKey);
                                    Method nameMethod = CodeWithMeReflection.method(5455399448372148875L, key);
                                    Object name;
                                    try {
                                        name = nameMethod.invoke(info, nameArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    Object[] typeArgs = CodeWithMeReflection.args(name, typeKey);
                                    Method typeMethod = CodeWithMeReflection.method(5238071063117584280L, key);
                                    String typeName;
                                    try {
                                        typeName = (String) typeMethod.invoke(null, typeArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    Prefs.putLong(typeName, type);
                                    if (guard != null) {
                                        break storeType;
                                    }
                                    return;
                                } catch (IllegalArgumentException caught) {
                                    storeFailure = caught;
                                }
                            } catch (IllegalArgumentException caught) {
                                failure = caught;
                                throw unwrap(failure);
                            }
                        }
                        try {
                            throw unwrap(storeFailure);
                        } catch (IllegalArgumentException rethrown) {
                            failure = rethrown;
                            throw unwrap(failure);
                        }
                    }
                    try {
                        prefName = CodeWithMeReflection.field(5194236541941863663L, key).get(this);
                        argument = nameKey;
                    } catch (IllegalArgumentException caught) {
                        failure = caught;
                        throw unwrap(failure);
                    }
                }
                try {
                    Object[] nameArgs = CodeWithMeReflection.args(argument);
                    Method nameMethod = CodeWithMeReflection.method(5455399448372148875L, key);
                    Object info = prefName;
                    Object name;
                    try {
                        name = nameMethod.invoke(info, nameArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] typeArgs = CodeWithMeReflection.args(name, typeKey);
                    Method typeMethod = CodeWithMeReflection.method(5238071063117584280L, key);
                    try {
                        prefName = (String) typeMethod.invoke(null, typeArgs);
                        break removeKey;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (IllegalArgumentException caught) {
                    failure = caught;
                }
                throw unwrap(failure);
            }
            Prefs.remove((String) prefName);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private synchronized void storeLongPref(int keyHigh, long value, short keyMid, char keyLow) {
        try {
            long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
            long nameKey = key ^ 0x70a6fc8acec5L;
            long prefKey = key ^ 0x3fbac908e8e7L;
            int prefKeyHigh = (int) (prefKey >>> 32);
            int prefKeyMid = (int) (prefKey << 32 >>> 48);
            int prefKeyLow = (int) (prefKey << 48 >>> 48);
            Object info = CodeWithMeReflection.field(261644205242130267L, key).get(this);
            Object[] nameArgs = CodeWithMeReflection.args(nameKey);
            Method nameMethod = CodeWithMeReflection.method(376570303099199L, key);
            Object name;
            try {
                name = nameMethod.invoke(info, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] prefArgs = CodeWithMeReflection.args(prefKeyHigh, name, (short) prefKeyMid, (char) prefKeyLow);
            Method prefMethod = CodeWithMeReflection.method(216962976247454909L, key);
            String prefName;
            try {
                prefName = (String) prefMethod.invoke(null, prefArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.putLong(prefName, value);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void clearPrefs(Node2 authorization, long intItemId) {
        try {
            long prefixKey = intItemId ^ 0x6e4e9fb01832L;
            int prefixKeyHigh = (int) (prefixKey >>> 32);
            int prefixKeyMid = (int) (prefixKey << 32 >>> 48);
            int prefixKeyLow = (int) (prefixKey << 48 >>> 48);
            long entryKey = intItemId ^ 0x1bc507546ab0L;
            long suffixKey = intItemId ^ 0x3a2621d307f4L;
            long resetKey = intItemId ^ 0x74ca8d3da247L;
            Object[] prefixArgs = CodeWithMeReflection.args(prefixKeyHigh, authorization, (short) prefixKeyMid, (char) prefixKeyLow);
            Method prefixMethod = CodeWithMeReflection.method(-876056396857283480L, intItemId);
            String prefixName;
            try {
                prefixName = (String) prefixMethod.invoke(null, prefixArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.remove(prefixName);
            Object[] entryArgs = CodeWithMeReflection.args(entryKey, authorization);
            Method entryMethod = CodeWithMeReflection.method(-876457406834104534L, intItemId);
            String entryName;
            try {
                entryName = (String) entryMethod.invoke(null, entryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.remove(entryName);
            Object[] suffixArgs = CodeWithMeReflection.args(suffixKey, authorization);
            Method suffixMethod = CodeWithMeReflection.method(-875981348631810884L, intItemId);
            String suffixName;
            try {
                suffixName = (String) suffixMethod.invoke(null, suffixArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.remove(suffixName);
            Object holder = CodeWithMeReflection.field(-875123451895682486L, intItemId).get(this);
            Object[] resetArgs = CodeWithMeReflection.args(resetKey);
            Method resetMethod = CodeWithMeReflection.method(-878118912213124817L, intItemId);
            try {
                resetMethod.invoke(holder, resetArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static String buildPrefKey(long byteArray, Node2 arrayType) {
        try {
            Object[] nameArgs = CodeWithMeReflection.args(byteArray ^ 0x3ec8d797e3faL);
            Method nameMethod = CodeWithMeReflection.method(-7324858683029946569L, byteArray);
            String name;
            try {
                name = (String) nameMethod.invoke(arrayType, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return decodeString(1259844840 - 5609, 1259844840 - 11748, (int) byteArray) + name;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static String buildKeyPrefix(int keyX, Node2 arrayType, short intType, char varName) {
        try {
            long key = (long) keyX << 32 | (long) intType << 48 >>> 32 | (long) varName << 48 >>> 48;
            Object[] prefixArgs = CodeWithMeReflection.args(key ^ 0x758b98e47282L, arrayType);
            Method prefixMethod = CodeWithMeReflection.method(-1448930997275672808L, key);
            String prefix;
            try {
                prefix = (String) prefixMethod.invoke(null, prefixArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return prefix + decodeString(-738972660 - 16270, 738972660 + 16916, (int) key);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static String buildKeySuffix(long byteX, Node2 intValue) {
        try {
            Object[] prefixArgs = CodeWithMeReflection.args(byteX ^ 0x21e326876d44L, intValue);
            Method prefixMethod = CodeWithMeReflection.method(-855111599219302178L, byteX);
            String prefix;
            try {
                prefix = (String) prefixMethod.invoke(null, prefixArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return prefix + decodeString(1838256750 - (char) -24907, 1838256750 - (char) -4314, (int) byteX);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static String buildLegacyKey(Node2 npe, long byteArray) {
        try {
            Object[] prefixArgs = CodeWithMeReflection.args(byteArray ^ 0x51de4ecd1e9bL, npe);
            Method prefixMethod = CodeWithMeReflection.method(-8647622966579965183L, byteArray);
            String prefix;
            try {
                prefix = (String) prefixMethod.invoke(null, prefixArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return prefix + decodeString(98171430 + (char) -31149, -98171430 + -(char) -25291, (int) byteArray);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public LicensedAsset getCurrentConfig(int keyX, short arrayType, char intType) {
        try {
            long id = (long) keyX << 32 | (long) arrayType << 48 >>> 32 | (long) intType << 48 >>> 48;
            Object holder = CodeWithMeReflection.field(-8376539517546581789L, id).get(this);
            Object[] getArgs = CodeWithMeReflection.noArgs();
            Method getMethod = CodeWithMeReflection.method(-8584525572747572033L, id);
            Object current;
            try {
                current = getMethod.invoke(holder, getArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (LicensedAsset) current;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void updateFrom(long intValue, Element2 element) {
        try {
            long refreshKey = intValue ^ 0x760e8300e8d2L;
            String[] guard = ResourceStrings.guardTokens();
            RemoteConfigStore target;
            scheduleRefresh: {
                IllegalArgumentException failure;
                try {
                    target = this;
                    if (guard != null) {
                        break scheduleRefresh;
                    }
                    Object holder = CodeWithMeReflection.field(-4261005269883584514L, intValue).get(target);
                    Object[] setArgs = CodeWithMeReflection.args((LicensedAsset) element);
                    Method setMethod = CodeWithMeReflection.method(-4065643945732558313L, intValue);
                    try {
                        setMethod.invoke(holder, setArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (element != null) {
                        return;
                    }
                } catch (IllegalArgumentException caught) {
                    try {
                        throw unwrap(caught);
                    } catch (IllegalArgumentException rethrown) {
                        failure = rethrown;
                        throw unwrap(failure);
                    }
                }
                try {
                    target = this;
                    break scheduleRefresh;
                } catch (IllegalArgumentException caught) {
                    failure = caught;
                }
                throw unwrap(failure);
            }
            Object[] refreshArgs = CodeWithMeReflection.args(refreshKey);
            Method refreshMethod = CodeWithMeReflection.method(-4260904350162614677L, intValue);
            RemoteConfigStore refreshTarget = target;
            try {
                refreshMethod.invoke(refreshTarget, refreshArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public List getEntries(long key) {
        try {
            return (List) CodeWithMeReflection.field(-1956969569178548625L, key).get(this);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void onChanged(int keyX, int intValue) {
        try {
            long key = (long) keyX << 32 | (long) intValue << 32 >>> 32;
            Object[] changeArgs = CodeWithMeReflection.args(key ^ 0x372cb00ccf8dL);
            Method changeMethod = CodeWithMeReflection.method(-2053224493284318924L, key);
            try {
                changeMethod.invoke(this, changeArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void cancelRefresh(long keyX) {
        try {
            String[] guard = ResourceStrings.guardTokens();
            ScheduledFuture future = (ScheduledFuture) CodeWithMeReflection.field(3171610804281015210L, keyX)
                    .get(this);
            String[] guardCopy = guard;
            ScheduledFuture pending;
            Object[] cancelArgs;
            cancel: {
                clear: {
                    IllegalArgumentException failure;
                    try {
                        pending = future;
                        cancelArgs = guardCopy;
                        if (keyX <= 0L) {
                            break cancel;
                        }
                        if (cancelArgs != null) {
                            break clear;
                        }
                        if (pending == null) {
                            return;
                        }
                    } catch (IllegalArgumentException caught) {
                        try {
                            throw unwrap(caught);
                        } catch (IllegalArgumentException rethrown) {
                            failure = rethrown;
                            throw unwrap(failure);
                        }
                    }
                    try {
                        CodeWithMeReflection.field(3171610804281015210L, keyX).set(this, null);
                        pending = future;
                        break clear;
                    } catch (IllegalArgumentException caught) {
                        failure = caught;
                    }
                    throw unwrap(failure);
                }
                cancelArgs = CodeWithMeReflection.args(true);
            }
            Method cancelMethod = CodeWithMeReflection.method(3422393374217668537L, keyX);
            ScheduledFuture cancelTarget = pending;
            Object[] cancelCallArgs = cancelArgs;
            try {
                cancelMethod.invoke(cancelTarget, cancelCallArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void setEnabled(long keyX, boolean enabled) {
        try {
            long readKey = keyX ^ 0x5da7f6649cb5L;
            long scheduleKey = keyX ^ 0x3f1701d4ec65L;
            long startKey = keyX ^ 0x2cb552853297L;
            String[] guard = ResourceStrings.guardTokens();
            IllegalArgumentException failure;
            schedule: {
                scheduled: {
                    IllegalArgumentException enableFailure;
                    try {
                        if (guard != null) {
                            break scheduled;
                        }
                        if (!enabled) {
                            break schedule;
                        }
                    } catch (IllegalArgumentException caught) {
                        try {
                            throw unwrap(caught);
                        } catch (IllegalArgumentException rethrown) {
                            enableFailure = rethrown;
                            throw unwrap(enableFailure);
                        }
                    }
                    try {
                        Object[] readArgs = CodeWithMeReflection.args(readKey);
                        Method readMethod = CodeWithMeReflection.method(877395752654777465L, keyX);
                        long stored;
                        try {
                            stored = (Long) readMethod.invoke(this, readArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] nextArgs = CodeWithMeReflection.args(1L, stored, scheduleKey);
                        Method nextMethod = CodeWithMeReflection.method(876367374089653853L, keyX);
                        try {
                            nextMethod.invoke(this, nextArgs);
                            break scheduled;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalArgumentException caught) {
                        enableFailure = caught;
                    }
                    throw unwrap(enableFailure);
                }
                try {
                    if (guard == null) {
                        return;
                    }
                } catch (IllegalArgumentException caught) {
                    failure = caught;
                    throw unwrap(failure);
                }
            }
            try {
                Object[] readArgs = CodeWithMeReflection.args(readKey);
                Method readMethod = CodeWithMeReflection.method(877395752654777465L, keyX);
                long stored;
                try {
                    stored = (Long) readMethod.invoke(this, readArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] startArgs = CodeWithMeReflection.longArgs(stored, startKey);
                Method startMethod = CodeWithMeReflection.method(876114246417739590L, keyX);
                try {
                    startMethod.invoke(this, startArgs);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } catch (IllegalArgumentException caught) {
                failure = caught;
            }
            throw unwrap(failure);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void scheduleNext(long interval, long key) {
        try {
            long startKey = key ^ 0x13a25351def2L;
            String[] guard = ResourceStrings.guardTokens();
            long delay;
            computed: {
                useOverride: {
                    long resolved;
                    resolvedDelay: {
                        int sign;
                        compare: {
                            Throwable failure;
                            failed: {
                                Throwable stateFailure;
                                try {
                                    sign = CodeWithMeReflection.field(4521585719506204279L, key).getBoolean(this)
                                            ? 1 : 0;
                                    if (guard != null) {
                                        break compare;
                                    }
                                    try {
                                        if (sign != 0) {
                                            try {
                                                resolved = interval;
                                                if (guard == null) {
                                                    sign = resolved < 0L ? -1 : resolved == 0L ? 0 : 1;
                                                    break compare;
                                                }
                                                break resolvedDelay;
                                            } catch (Throwable caught) {
                                                failure = caught;
                                                break failed;
                                            }
                                        }
                                        break useOverride;
                                    } catch (Throwable caught) {
                                        stateFailure = caught;
                                    }
                                } catch (Throwable caught) {
                                    try {
                                        throw unwrap(caught);
                                    } catch (Throwable rethrown) {
                                        stateFailure = rethrown;
                                    }
                                }
                                try {
                                    throw unwrap(stateFailure);
                                } catch (Throwable rethrown) {
                                    failure = rethrown;
                                }
                            }
                            throw unwrap(failure);
                        }
                        resolved = sign <= 0 ? CodeWithMeReflection.field(4521055629577702070L, key).getLong(null) : interval;
                    }
                    delay = resolved;
                    if (key <= 0L) {
                        return;
                    }
                    if (guard == null) {
                        break computed;
                    }
                }
                TimeUnit unit = TimeUnit.MINUTES;
                Object[] minuteArgs = CodeWithMeReflection.args(5L);
                Method minuteMethod = CodeWithMeReflection.method(4451350702080973820L, key);
                long limit;
                try {
                    limit = (Long) minuteMethod.invoke(unit, minuteArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                try {
                    Object[] propertyArgs = CodeWithMeReflection.args(decodeString(1714002390 + (char) -24734,
                            1714002390 + (char) -24344, (int) key));
                    Method propertyMethod = CodeWithMeReflection.method(4465686171284168090L, key);
                    String property;
                    try {
                        property = (String) propertyMethod.invoke(null, propertyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    limit = Math.min(Long.parseLong(property), limit);
                } catch (Throwable ignored) {
                    // A missing or malformed override keeps the default limit.
                }
                delay = limit;
            }
            Object[] startArgs = CodeWithMeReflection.args(delay, interval, startKey);
            Method startMethod = CodeWithMeReflection.method(4521147620816469194L, key);
            try {
                startMethod.invoke(this, startArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void startRefresh(long keyX, long period, long intItemId) {
        try {
            long cancelKey = intItemId ^ 0x6a6051a5cc4fL;
            String[] guard = ResourceStrings.guardTokens();
            Object[] cancelArgs = CodeWithMeReflection.args(cancelKey);
            Method cancelMethod = CodeWithMeReflection.method(-2286941857663343882L, intItemId);
            String[] guardCopy;
            try {
                cancelMethod.invoke(this, cancelArgs);
                guardCopy = guard;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ScheduledExecutorService appScheduledExecutorService;
            Runnable runnable;
            long interval;
            scheduled: {
                IllegalArgumentException failure;
                try {
                    appScheduledExecutorService = AppExecutorUtil.getAppScheduledExecutorService();
                    runnable = () -> {
                        long taskKey = 73505975592546L;
                        long latestKey = taskKey ^ 0xb7b7956ef17L;
                        int latestKeyHigh = (int) (latestKey >>> 32);
                        int latestKeyMid = (int) (latestKey << 32 >>> 48);
                        int latestKeyLow = (int) (latestKey << 48 >>> 48);
                        long retryKey = taskKey ^ 0x574f17ba5a65L;
                        String[] taskGuard = ResourceStrings.guardTokens();
                        try {
                            Object[] latestArgs = CodeWithMeReflection.args(latestKeyHigh, (short) latestKeyMid, (char) latestKeyLow);
                            Method latestMethod = CodeWithMeReflection.method(7485209808032459237L, taskKey);
                            LicensedAsset latest;
                            try {
                                latest = (LicensedAsset) latestMethod.invoke(this, latestArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            LicensedAsset current = latest;
                            if (current != null) {
                                Application application = ApplicationManager.getApplication();
                                Throwable taskFailure;
                                retry: {
                                    Application app;
                                    try {
                                        app = application;
                                        if (taskGuard == null) {
                                            if (app == null) {
                                                break retry;
                                            }
                                            app = application;
                                        }
                                    } catch (Throwable caught) {
                                        throw unwrap(caught);
                                    }
                                    try {
                                        Object[] laterArgs = CodeWithMeReflection.args((Runnable) () -> {
                                            try {
                                                long connectKey = 119059303642071L;
                                                long taskCtorKey = connectKey ^ 0x6d4505c9788cL;
                                                long launchKey = connectKey ^ 0x6833a1a0216L;
                                                ConnectionTask connectionTask = new ConnectionTask(taskCtorKey, this, current, period);
                                                Object[] launchArgs = CodeWithMeReflection.args(launchKey);
                                                Method launchMethod = CodeWithMeReflection.method(3560690853205495038L,
                                                        connectKey);
                                                try {
                                                    launchMethod.invoke(connectionTask, launchArgs);
                                                    return;
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                            } catch (Throwable undeclared) {
                                                throw rethrow(undeclared);
                                            }
                                        });
                                        Method laterMethod = CodeWithMeReflection.method(7260039596665776255L, taskKey);
                                        Application laterTarget = app;
                                        try {
                                            laterMethod.invoke(laterTarget, laterArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        if (taskGuard == null) {
                                            return;
                                        }
                                    } catch (Throwable caught) {
                                        taskFailure = caught;
                                        throw unwrap(taskFailure);
                                    }
                                }
                                try {
                                    Object[] retryArgs = CodeWithMeReflection.longArgs(period, retryKey);
                                    Method retryMethod = CodeWithMeReflection.method(7267383429960566708L, taskKey);
                                    try {
                                        retryMethod.invoke(this, retryArgs);
                                        return;
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable caught) {
                                    taskFailure = caught;
                                }
                                throw unwrap(taskFailure);
                            }
                        } catch (Throwable ignored) {
                            // Failures of a scheduled run are dropped.
                        }
                    };
                    interval = period;
                    if (guardCopy != null) {
                        break scheduled;
                    }
                } catch (IllegalArgumentException caught) {
                    try {
                        throw unwrap(caught);
                    } catch (IllegalArgumentException rethrown) {
                        failure = rethrown;
                        throw unwrap(failure);
                    }
                }
                try {
                    interval = interval <= 0L ? CodeWithMeReflection.field(-2284425044919348156L, intItemId).getLong(null) : period;
                    break scheduled;
                } catch (IllegalArgumentException caught) {
                    failure = caught;
                }
                throw unwrap(failure);
            }
            Object[] scheduleArgs = CodeWithMeReflection.args(runnable, keyX, interval, TimeUnit.MILLISECONDS);
            Method scheduleMethod = CodeWithMeReflection.method(-2247270515179988398L, intItemId);
            Object task;
            try {
                task = scheduleMethod.invoke(appScheduledExecutorService, scheduleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            CodeWithMeReflection.field(-2284247120501262363L, intItemId).set(this, task);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public Element2 getLatest() {
        try {
            long key = 89135711295800L;
            long currentKey = key ^ 0x18b08eae104dL;
            Object[] currentArgs = CodeWithMeReflection.args((int) (currentKey >>> 32), (short) (int) (currentKey << 32 >>> 48),
                    (char) (int) (currentKey << 48 >>> 48));
            Method currentMethod = CodeWithMeReflection.method(-7441392018968570177L, key);
            try {
                return (LicensedAsset) currentMethod.invoke(this, currentArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void load(Object request) throws BrowserException {
        try {
            long key = 11247264882452L;
            Object[] fetchArgs = CodeWithMeReflection.args((ConnectionParams) request, key ^ 0x740fd4a754dcL);
            Method fetchMethod = CodeWithMeReflection.method(6816349596259775539L, key);
            try {
                fetchMethod.invoke(this, fetchArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static Throwable unwrap(Throwable var0) {
        return var0;
    }

    // Decodes one entry of the encoded string table and caches the result.
    private static String decodeString(int index, int salt, int seed) {
        int slot = (index ^ seed ^ 0x52e) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0:
                    shift = 136;
                    break;
                case 1:
                    shift = 141;
                    break;
                case 2:
                    shift = 182;
                    break;
                case 3:
                    shift = 24;
                    break;
                case 4:
                    shift = 213;
                    break;
                case 5:
                    shift = 120;
                    break;
                case 6:
                    shift = 97;
                    break;
                case 7:
                    shift = 80;
                    break;
                case 8:
                    shift = 0;
                    break;
                case 9:
                    shift = 212;
                    break;
                case 10:
                    shift = 175;
                    break;
                case 11:
                    shift = 21;
                    break;
                case 12:
                    shift = 78;
                    break;
                case 13:
                    shift = 102;
                    break;
                case 14:
                    shift = 107;
                    break;
                case 15:
                    shift = 58;
                    break;
                case 16:
                    shift = 230;
                    break;
                case 17:
                    shift = 226;
                    break;
                case 18:
                    shift = 143;
                    break;
                case 19:
                    shift = 48;
                    break;
                case 20:
                    shift = 122;
                    break;
                case 21:
                    shift = 207;
                    break;
                case 22:
                    shift = 130;
                    break;
                case 23:
                    shift = 25;
                    break;
                case 24:
                    shift = 248;
                    break;
                case 25:
                    shift = 202;
                    break;
                case 26:
                    shift = 170;
                    break;
                case 27:
                    shift = 180;
                    break;
                case 28:
                    shift = 158;
                    break;
                case 29:
                    shift = 151;
                    break;
                case 30:
                    shift = 198;
                    break;
                case 31:
                    shift = 49;
                    break;
                case 32:
                    shift = 191;
                    break;
                case 33:
                    shift = 155;
                    break;
                case 34:
                    shift = 51;
                    break;
                case 35:
                    shift = 90;
                    break;
                case 36:
                    shift = 115;
                    break;
                case 37:
                    shift = 85;
                    break;
                case 38:
                    shift = 241;
                    break;
                case 39:
                    shift = 153;
                    break;
                case 40:
                    shift = 135;
                    break;
                case 41:
                    shift = 64;
                    break;
                case 42:
                    shift = 75;
                    break;
                case 43:
                    shift = 8;
                    break;
                case 44:
                    shift = 84;
                    break;
                case 45:
                    shift = 56;
                    break;
                case 46:
                    shift = 119;
                    break;
                case 47:
                    shift = 146;
                    break;
                case 48:
                    shift = 4;
                    break;
                case 49:
                    shift = 210;
                    break;
                case 50:
                    shift = 240;
                    break;
                case 51:
                    shift = 6;
                    break;
                case 52:
                    shift = 118;
                    break;
                case 53:
                    shift = 94;
                    break;
                case 54:
                    shift = 218;
                    break;
                case 55:
                    shift = 95;
                    break;
                case 56:
                    shift = 74;
                    break;
                case 57:
                    shift = 177;
                    break;
                case 58:
                    shift = 77;
                    break;
                case 59:
                    shift = 178;
                    break;
                case 60:
                    shift = 28;
                    break;
                case 61:
                    shift = 211;
                    break;
                case 62:
                    shift = 222;
                    break;
                case 63:
                    shift = 206;
                    break;
                case 64:
                    shift = 184;
                    break;
                case 65:
                    shift = 231;
                    break;
                case 66:
                    shift = 224;
                    break;
                case 67:
                    shift = 195;
                    break;
                case 68:
                    shift = 43;
                    break;
                case 69:
                    shift = 165;
                    break;
                case 70:
                    shift = 152;
                    break;
                case 71:
                    shift = 41;
                    break;
                case 72:
                    shift = 247;
                    break;
                case 73:
                    shift = 186;
                    break;
                case 74:
                    shift = 187;
                    break;
                case 75:
                    shift = 65;
                    break;
                case 76:
                    shift = 18;
                    break;
                case 77:
                    shift = 98;
                    break;
                case 78:
                    shift = 54;
                    break;
                case 79:
                    shift = 23;
                    break;
                case 80:
                    shift = 5;
                    break;
                case 81:
                    shift = 200;
                    break;
                case 82:
                    shift = 194;
                    break;
                case 83:
                    shift = 16;
                    break;
                case 84:
                    shift = 38;
                    break;
                case 85:
                    shift = 96;
                    break;
                case 86:
                    shift = 69;
                    break;
                case 87:
                    shift = 46;
                    break;
                case 88:
                    shift = 106;
                    break;
                case 89:
                    shift = 216;
                    break;
                case 90:
                    shift = 113;
                    break;
                case 91:
                    shift = 35;
                    break;
                case 92:
                    shift = 108;
                    break;
                case 93:
                    shift = 173;
                    break;
                case 94:
                    shift = 79;
                    break;
                case 95:
                    shift = 131;
                    break;
                case 96:
                    shift = 14;
                    break;
                case 97:
                    shift = 36;
                    break;
                case 98:
                    shift = 252;
                    break;
                case 99:
                    shift = 12;
                    break;
                case 100:
                    shift = 33;
                    break;
                case 101:
                    shift = 137;
                    break;
                case 102:
                    shift = 147;
                    break;
                case 103:
                    shift = 127;
                    break;
                case 104:
                    shift = 150;
                    break;
                case 105:
                    shift = 199;
                    break;
                case 106:
                    shift = 133;
                    break;
                case 107:
                    shift = 149;
                    break;
                case 108:
                    shift = 114;
                    break;
                case 109:
                    shift = 235;
                    break;
                case 110:
                    shift = 109;
                    break;
                case 111:
                    shift = 60;
                    break;
                case 112:
                    shift = 37;
                    break;
                case 113:
                    shift = 72;
                    break;
                case 114:
                    shift = 13;
                    break;
                case 115:
                    shift = 139;
                    break;
                case 116:
                    shift = 144;
                    break;
                case 117:
                    shift = 71;
                    break;
                case 118:
                    shift = 128;
                    break;
                case 119:
                    shift = 121;
                    break;
                case 120:
                    shift = 7;
                    break;
                case 121:
                    shift = 172;
                    break;
                case 122:
                    shift = 239;
                    break;
                case 123:
                    shift = 132;
                    break;
                case 124:
                    shift = 100;
                    break;
                case 125:
                    shift = 138;
                    break;
                case 126:
                    shift = 203;
                    break;
                case 127:
                    shift = 209;
                    break;
                case 128:
                    shift = 55;
                    break;
                case 129:
                    shift = 225;
                    break;
                case 130:
                    shift = 10;
                    break;
                case 131:
                    shift = 1;
                    break;
                case 132:
                    shift = 250;
                    break;
                case 133:
                    shift = 67;
                    break;
                case 134:
                    shift = 117;
                    break;
                case 135:
                    shift = 157;
                    break;
                case 136:
                    shift = 192;
                    break;
                case 137:
                    shift = 148;
                    break;
                case 138:
                    shift = 61;
                    break;
                case 139:
                    shift = 112;
                    break;
                case 140:
                    shift = 233;
                    break;
                case 141:
                    shift = 20;
                    break;
                case 142:
                    shift = 169;
                    break;
                case 143:
                    shift = 237;
                    break;
                case 144:
                    shift = 242;
                    break;
                case 145:
                    shift = 15;
                    break;
                case 146:
                    shift = 189;
                    break;
                case 147:
                    shift = 254;
                    break;
                case 148:
                    shift = 134;
                    break;
                case 149:
                    shift = 116;
                    break;
                case 150:
                    shift = 29;
                    break;
                case 151:
                    shift = 31;
                    break;
                case 152:
                    shift = 185;
                    break;
                case 153:
                    shift = 87;
                    break;
                case 154:
                    shift = 244;
                    break;
                case 155:
                    shift = 91;
                    break;
                case 156:
                    shift = 17;
                    break;
                case 157:
                    shift = 44;
                    break;
                case 158:
                    shift = 76;
                    break;
                case 159:
                    shift = 196;
                    break;
                case 160:
                    shift = 70;
                    break;
                case 161:
                    shift = 238;
                    break;
                case 162:
                    shift = 129;
                    break;
                case 163:
                    shift = 81;
                    break;
                case 164:
                    shift = 214;
                    break;
                case 165:
                    shift = 66;
                    break;
                case 166:
                    shift = 39;
                    break;
                case 167:
                    shift = 227;
                    break;
                case 168:
                    shift = 232;
                    break;
                case 169:
                    shift = 99;
                    break;
                case 170:
                    shift = 246;
                    break;
                case 171:
                    shift = 156;
                    break;
                case 172:
                    shift = 93;
                    break;
                case 173:
                    shift = 188;
                    break;
                case 174:
                    shift = 251;
                    break;
                case 175:
                    shift = 221;
                    break;
                case 176:
                    shift = 105;
                    break;
                case 177:
                    shift = 26;
                    break;
                case 178:
                    shift = 176;
                    break;
                case 179:
                    shift = 205;
                    break;
                case 180:
                    shift = 167;
                    break;
                case 181:
                    shift = 160;
                    break;
                case 182:
                    shift = 27;
                    break;
                case 183:
                    shift = 163;
                    break;
                case 184:
                    shift = 183;
                    break;
                case 185:
                    shift = 104;
                    break;
                case 186:
                    shift = 50;
                    break;
                case 187:
                    shift = 168;
                    break;
                case 188:
                    shift = 126;
                    break;
                case 189:
                    shift = 92;
                    break;
                case 190:
                    shift = 40;
                    break;
                case 191:
                    shift = 159;
                    break;
                case 192:
                    shift = 229;
                    break;
                case 193:
                    shift = 11;
                    break;
                case 194:
                    shift = 63;
                    break;
                case 195:
                    shift = 89;
                    break;
                case 196:
                    shift = 52;
                    break;
                case 197:
                    shift = 179;
                    break;
                case 198:
                    shift = 101;
                    break;
                case 199:
                    shift = 2;
                    break;
                case 200:
                    shift = 249;
                    break;
                case 201:
                    shift = 243;
                    break;
                case 202:
                    shift = 30;
                    break;
                case 203:
                    shift = 9;
                    break;
                case 204:
                    shift = 125;
                    break;
                case 205:
                    shift = 228;
                    break;
                case 206:
                    shift = 190;
                    break;
                case 207:
                    shift = 123;
                    break;
                case 208:
                    shift = 208;
                    break;
                case 209:
                    shift = 197;
                    break;
                case 210:
                    shift = 22;
                    break;
                case 211:
                    shift = 82;
                    break;
                case 212:
                    shift = 62;
                    break;
                case 213:
                    shift = 45;
                    break;
                case 214:
                    shift = 220;
                    break;
                case 215:
                    shift = 253;
                    break;
                case 216:
                    shift = 162;
                    break;
                case 217:
                    shift = 161;
                    break;
                case 218:
                    shift = 42;
                    break;
                case 219:
                    shift = 154;
                    break;
                case 220:
                    shift = 245;
                    break;
                case 221:
                    shift = 217;
                    break;
                case 222:
                    shift = 53;
                    break;
                case 223:
                    shift = 166;
                    break;
                case 224:
                    shift = 219;
                    break;
                case 225:
                    shift = 3;
                    break;
                case 226:
                    shift = 171;
                    break;
                case 227:
                    shift = 103;
                    break;
                case 228:
                    shift = 193;
                    break;
                case 229:
                    shift = 47;
                    break;
                case 230:
                    shift = 34;
                    break;
                case 231:
                    shift = 223;
                    break;
                case 232:
                    shift = 111;
                    break;
                case 233:
                    shift = 110;
                    break;
                case 234:
                    shift = 73;
                    break;
                case 235:
                    shift = 57;
                    break;
                case 236:
                    shift = 32;
                    break;
                case 237:
                    shift = 181;
                    break;
                case 238:
                    shift = 88;
                    break;
                case 239:
                    shift = 174;
                    break;
                case 240:
                    shift = 145;
                    break;
                case 241:
                    shift = 164;
                    break;
                case 242:
                    shift = 142;
                    break;
                case 243:
                    shift = 215;
                    break;
                case 244:
                    shift = 68;
                    break;
                case 245:
                    shift = 86;
                    break;
                case 246:
                    shift = 204;
                    break;
                case 247:
                    shift = 124;
                    break;
                case 248:
                    shift = 201;
                    break;
                case 249:
                    shift = 236;
                    break;
                case 250:
                    shift = 59;
                    break;
                case 251:
                    shift = 83;
                    break;
                case 252:
                    shift = 140;
                    break;
                case 253:
                    shift = 19;
                    break;
                case 254:
                    shift = 255;
                    break;
                default:
                    shift = 234;
                    break;
            }
            int offset = shift;
            int mixed;
            int evenKey = ((mixed = salt ^ seed) & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                int parity = position % 2;
                int charIndex = position;
                char original = chars[charIndex];
                if (parity == 0) {
                    chars[charIndex] = (char) (original ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[charIndex] = (char) (original ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable var0) throws T {
        throw (T) var0;
    }
}
