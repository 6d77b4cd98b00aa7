package com.auth.session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;
import java.util.function.Function;

import com.auth.LicenseFormatException;
import com.shared.model.LicenseBase;
import org.jetbrains.annotations.NotNull;

public final class ExpiringLicense extends LicenseBase implements ItemDetail {

    @NotNull
    private final String licenseKey;

    @NotNull
    private final String productId;

    @NotNull
    private final Date expiresAt;

    @NotNull
    private final Date issuedAt;

    private final LicenseChecker decoder;

    public ExpiringLicense(
            @NotNull String licenseKey,
            @NotNull String productId,
            @NotNull Date issuedAt,
            Date expiresAt) throws LicenseFormatException {
        long methodKey = 12125383314325L;
        long signatureKey = methodKey ^ 0x3714860a7b0bL;
        String[] flow = FlowControl.token();
        try {
            this.licenseKey = licenseKey;
            this.productId = productId;
            this.issuedAt = issuedAt;
            this.expiresAt = expiresAt;

            // A random flag decides which of the two proxy cross-checks below runs
            Random random = new Random(System.nanoTime());
            Object[] noArgs = ReflectionCache.noArgs();
            Method flagMethod = ReflectionCache.method(5451778080798196002L, methodKey);
            int randomFlag;
            try {
                randomFlag = ((Boolean) flagMethod.invoke(random, noArgs)).booleanValue() ? 1 : 0;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // A key passed through a proxied Function must not be accepted by the checker
            int proxyAccepted = randomFlag;
            if (flow != null) {
                if (proxyAccepted != 0) {
                    Object[] proxyArgs = ReflectionCache.args(null, new Class<?>[]{Function.class},
                            ValidationHandler.HANDLER);
                    Method proxyFactory = ReflectionCache.method(5453017511669076436L, methodKey);
                    Object proxy;
                    try {
                        proxy = proxyFactory.invoke(null, proxyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Function<?, ?> function = Function.class.cast(proxy);
                    Object[] applyArgs = ReflectionCache.args(licenseKey);
                    Method applyMethod = ReflectionCache.method(5450276865045567556L, methodKey);
                    Object proxied;
                    try {
                        proxied = applyMethod.invoke(function, applyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    proxyAccepted = Boolean.TRUE.equals(
                            new LicenseChecker(proxied).validate(new PublicKeyHolder())) ? 1 : 0;
                    if (proxyAccepted != 0)
                        throw new LicenseFormatException("");
                }
            } else if (proxyAccepted != 0) {
                throw new LicenseFormatException("");
            }

            LicenseChecker checker = new LicenseChecker(licenseKey);

            Object activation = checker.validate(new PublicKeyHolder());
            if (flow != null) {
                if (activation != Boolean.TRUE)
                    throw new LicenseFormatException("");
                activation = checker.validate(new ActivationInfo());
            }
            char checkChar = LicenseCodec.checkChar(LicenseCodec.parse(String.valueOf(activation)));

            int result = "".charAt(0);
            if (flow != null) {
                if (result != checkChar) {
                    // Offline licenses carry a signed payload that is verified here
                    int offlineChar = "".charAt(0);
                    if (offlineChar != checkChar)
                        throw new LicenseFormatException("");
                    if (!Boolean.TRUE.equals(checker.validate(new OfflineLicense())))
                        throw new LicenseFormatException("");
                    Object expiry = checker.validate(new ExpiryInfo());
                    String envelope = String.valueOf(expiry);
                    if (!envelope.startsWith(decodeString(690607830 + (char) -26820,
                            690607830 + 31817, (int) methodKey)))
                        throw new LicenseFormatException("");

                    int separator = envelope.indexOf(58,
                            decodeString(690607830 + (char) -26819, 690607830 + (char) -31095, (int) methodKey)
                                    .length());
                    if (separator <= decodeString(690607830 + (char) -26819, 690607830 + (char) -31095,
                            (int) methodKey).length())
                        throw new LicenseFormatException("");

                    Object[] factoryArgs = ReflectionCache.noArgs();
                    Method factoryMethod = ReflectionCache.method(5451862271438785021L, methodKey);
                    Object payloadDecoder;
                    try {
                        payloadDecoder = factoryMethod.invoke(null, factoryArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] decodeArgs = ReflectionCache.args(envelope.substring(
                            decodeString(690607830 + (char) -26819, 690607830 + (char) -31095, (int) methodKey)
                                    .length(), separator)
                            .getBytes(StandardCharsets.UTF_8));
                    Method decodeMethod = ReflectionCache.method(5451740408909954202L, methodKey);
                    byte[] payload;
                    try {
                        payload = (byte[]) decodeMethod.invoke(payloadDecoder, decodeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }

                    Object[] verifyArgs = ReflectionCache.args(signatureKey, new LicenseSignature(this, payload),
                            SigningKeys.publicKey().getBytes(StandardCharsets.UTF_8));
                    Method verifyMethod = ReflectionCache.method(5452505027933657552L, methodKey);
                    boolean verified;
                    try {
                        verified = (Boolean) verifyMethod.invoke(null, verifyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (!verified)
                        throw new LicenseFormatException("");
                }
                result = randomFlag;
            }

            if (flow != null) {
                if (result == 0) {
                    Object[] proxyArgs = ReflectionCache.args(null, new Class<?>[]{Function.class},
                            ValidationHandler.HANDLER);
                    Method proxyFactory = ReflectionCache.method(5453017511669076436L, methodKey);
                    Object proxy;
                    try {
                        proxy = proxyFactory.invoke(null, proxyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Function<?, ?> function = Function.class.cast(proxy);
                    Object[] applyArgs = ReflectionCache.args(licenseKey);
                    Method applyMethod = ReflectionCache.method(5450276865045567556L, methodKey);
                    Object proxied;
                    try {
                        proxied = applyMethod.invoke(function, applyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    result = Boolean.TRUE.equals(
                            new LicenseChecker(proxied).validate(new PublicKeyHolder())) ? 1 : 0;
                    if (result != 0)
                        throw new LicenseFormatException("");
                }
            } else if (result != 0) {
                throw new LicenseFormatException("");
            }

            decoder = checker;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public @NotNull String getLicenseKey() {
        return licenseKey;
    }

    @Override
    public @NotNull LicenseChecker getDecoder() {
        return decoder;
    }

    @Override
    public @NotNull String getProductId() {
        return productId;
    }

    @Override
    public @NotNull Date getIssuedAt() {
        return issuedAt;
    }

    @Override
    public boolean isActive() {
        return verify(true);
    }

    @Override
    public boolean verify(boolean strict) {
        String[] flow = FlowControl.token();
        boolean matches = Boolean.TRUE.equals(decoder.validate(
                new LicenseDates(getProductId(), issuedAt, expiresAt, strict)));
        if (flow != null)
            matches = !matches;
        return matches;
    }

    @Override
    public Date getExpiryDate() {
        return (Date) decoder.validate(new SubscriptionInfo(getProductId()));
    }

    @Override
    public String getLabel() {
        return baseLabel();
    }

    @Override
    public boolean isEnterprise() {
        String[] flow = FlowControl.token();
        char type = LicenseCodec.typeChar(LicenseCodec.parse(
                String.valueOf(getDecoder().validate(new ActivationInfo()))));
        if (flow != null)
            type = type == 'E' ? '\u0001' : '\0';
        return (type & 1) != 0;
    }

    @Override
    public boolean isTrial() {
        return Boolean.TRUE.equals(decoder.validate(new UserInfo()));
    }

    @Override
    public boolean isPremium() {
        String[] flow = FlowControl.token();
        char type = LicenseCodec.typeChar(LicenseCodec.parse(
                String.valueOf(getDecoder().validate(new ActivationInfo()))));
        if (flow != null)
            type = type == 'P' ? '\u0001' : '\0';
        return (type & 1) != 0;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public boolean isOrganization() {
        String[] flow = FlowControl.token();
        char type = LicenseCodec.typeChar(LicenseCodec.parse(
                String.valueOf(getDecoder().validate(new ActivationInfo()))));
        if (flow != null)
            type = type == 'O' ? '\u0001' : '\0';
        return (type & 1) != 0;
    }

    @Override
    public int getMaxDevices() {
        return 0;
    }

    @Override
    public Date getActivationDate() {
        String[] flow = FlowControl.token();
        Date raw = LicenseCodec.parseDate(String.valueOf(
                decoder.validate(new ActivationInfo())));
        if (flow == null)
            return raw;
        return raw != null ? raw : new Date();
    }

    private static String decodeString(int idx, int len, int key) {
        int slot = ((idx ^ key) ^ 0x2587) & 0xFFFF;
        if (internCache[slot] == null) {
            char[] data = stringTable[slot].toCharArray();
            int seed;
            switch (data[0] & 0xFF) {
                case 0:
                    seed = 11;
                    break;
                case 1:
                    seed = 143;
                    break;
                case 2:
                    seed = 61;
                    break;
                case 3:
                    seed = 161;
                    break;
                case 4:
                    seed = 15;
                    break;
                case 5:
                    seed = 4;
                    break;
                case 6:
                    seed = 129;
                    break;
                case 7:
                    seed = 213;
                    break;
                case 8:
                    seed = 160;
                    break;
                case 9:
                    seed = 167;
                    break;
                case 10:
                    seed = 56;
                    break;
                case 11:
                    seed = 10;
                    break;
                case 12:
                    seed = 181;
                    break;
                case 13:
                    seed = 164;
                    break;
                case 14:
                    seed = 188;
                    break;
                case 15:
                    seed = 121;
                    break;
                case 16:
                    seed = 206;
                    break;
                case 17:
                    seed = 136;
                    break;
                case 18:
                    seed = 116;
                    break;
                case 19:
                    seed = 23;
                    break;
                case 20:
                    seed = 229;
                    break;
                case 21:
                    seed = 66;
                    break;
                case 22:
                    seed = 72;
                    break;
                case 23:
                    seed = 122;
                    break;
                case 24:
                    seed = 126;
                    break;
                case 25:
                    seed = 214;
                    break;
                case 26:
                    seed = 180;
                    break;
                case 27:
                    seed = 21;
                    break;
                case 28:
                    seed = 130;
                    break;
                case 29:
                    seed = 28;
                    break;
                case 30:
                    seed = 125;
                    break;
                case 31:
                    seed = 198;
                    break;
                case 32:
                    seed = 242;
                    break;
                case 33:
                    seed = 99;
                    break;
                case 34:
                    seed = 184;
                    break;
                case 35:
                    seed = 59;
                    break;
                case 36:
                    seed = 154;
                    break;
                case 37:
                    seed = 83;
                    break;
                case 38:
                    seed = 140;
                    break;
                case 39:
                    seed = 230;
                    break;
                case 40:
                    seed = 112;
                    break;
                case 41:
                    seed = 203;
                    break;
                case 42:
                    seed = 14;
                    break;
                case 43:
                    seed = 106;
                    break;
                case 44:
                    seed = 67;
                    break;
                case 45:
                    seed = 42;
                    break;
                case 46:
                    seed = 74;
                    break;
                case 47:
                    seed = 34;
                    break;
                case 48:
                    seed = 120;
                    break;
                case 49:
                    seed = 0;
                    break;
                case 50:
                    seed = 150;
                    break;
                case 51:
                    seed = 119;
                    break;
                case 52:
                    seed = 174;
                    break;
                case 53:
                    seed = 53;
                    break;
                case 54:
                    seed = 46;
                    break;
                case 55:
                    seed = 224;
                    break;
                case 56:
                    seed = 190;
                    break;
                case 57:
                    seed = 195;
                    break;
                case 58:
                    seed = 32;
                    break;
                case 59:
                    seed = 221;
                    break;
                case 60:
                    seed = 219;
                    break;
                case 61:
                    seed = 96;
                    break;
                case 62:
                    seed = 189;
                    break;
                case 63:
                    seed = 63;
                    break;
                case 64:
                    seed = 141;
                    break;
                case 65:
                    seed = 109;
                    break;
                case 66:
                    seed = 231;
                    break;
                case 67:
                    seed = 157;
                    break;
                case 68:
                    seed = 243;
                    break;
                case 69:
                    seed = 37;
                    break;
                case 70:
                    seed = 71;
                    break;
                case 71:
                    seed = 43;
                    break;
                case 72:
                    seed = 172;
                    break;
                case 73:
                    seed = 115;
                    break;
                case 74:
                    seed = 134;
                    break;
                case 75:
                    seed = 44;
                    break;
                case 76:
                    seed = 5;
                    break;
                case 77:
                    seed = 228;
                    break;
                case 78:
                    seed = 217;
                    break;
                case 79:
                    seed = 137;
                    break;
                case 80:
                    seed = 236;
                    break;
                case 81:
                    seed = 149;
                    break;
                case 82:
                    seed = 225;
                    break;
                case 83:
                    seed = 178;
                    break;
                case 84:
                    seed = 31;
                    break;
                case 85:
                    seed = 90;
                    break;
                case 86:
                    seed = 111;
                    break;
                case 87:
                    seed = 16;
                    break;
                case 88:
                    seed = 29;
                    break;
                case 89:
                    seed = 78;
                    break;
                case 90:
                    seed = 220;
                    break;
                case 91:
                    seed = 241;
                    break;
                case 92:
                    seed = 30;
                    break;
                case 93:
                    seed = 8;
                    break;
                case 94:
                    seed = 51;
                    break;
                case 95:
                    seed = 101;
                    break;
                case 96:
                    seed = 19;
                    break;
                case 97:
                    seed = 165;
                    break;
                case 98:
                    seed = 252;
                    break;
                case 99:
                    seed = 9;
                    break;
                case 100:
                    seed = 50;
                    break;
                case 101:
                    seed = 89;
                    break;
                case 102:
                    seed = 201;
                    break;
                case 103:
                    seed = 102;
                    break;
                case 104:
                    seed = 176;
                    break;
                case 105:
                    seed = 227;
                    break;
                case 106:
                    seed = 76;
                    break;
                case 107:
                    seed = 199;
                    break;
                case 108:
                    seed = 45;
                    break;
                case 109:
                    seed = 207;
                    break;
                case 110:
                    seed = 68;
                    break;
                case 111:
                    seed = 234;
                    break;
                case 112:
                    seed = 158;
                    break;
                case 113:
                    seed = 114;
                    break;
                case 114:
                    seed = 18;
                    break;
                case 115:
                    seed = 87;
                    break;
                case 116:
                    seed = 248;
                    break;
                case 117:
                    seed = 107;
                    break;
                case 118:
                    seed = 33;
                    break;
                case 119:
                    seed = 6;
                    break;
                case 120:
                    seed = 98;
                    break;
                case 121:
                    seed = 147;
                    break;
                case 122:
                    seed = 202;
                    break;
                case 123:
                    seed = 183;
                    break;
                case 124:
                    seed = 162;
                    break;
                case 125:
                    seed = 211;
                    break;
                case 126:
                    seed = 169;
                    break;
                case 127:
                    seed = 197;
                    break;
                case 128:
                    seed = 49;
                    break;
                case 129:
                    seed = 62;
                    break;
                case 130:
                    seed = 155;
                    break;
                case 131:
                    seed = 235;
                    break;
                case 132:
                    seed = 86;
                    break;
                case 133:
                    seed = 239;
                    break;
                case 134:
                    seed = 77;
                    break;
                case 135:
                    seed = 177;
                    break;
                case 136:
                    seed = 97;
                    break;
                case 137:
                    seed = 75;
                    break;
                case 138:
                    seed = 55;
                    break;
                case 139:
                    seed = 209;
                    break;
                case 140:
                    seed = 194;
                    break;
                case 141:
                    seed = 168;
                    break;
                case 142:
                    seed = 104;
                    break;
                case 143:
                    seed = 210;
                    break;
                case 144:
                    seed = 131;
                    break;
                case 145:
                    seed = 20;
                    break;
                case 146:
                    seed = 205;
                    break;
                case 147:
                    seed = 200;
                    break;
                case 148:
                    seed = 144;
                    break;
                case 149:
                    seed = 118;
                    break;
                case 150:
                    seed = 245;
                    break;
                case 151:
                    seed = 246;
                    break;
                case 152:
                    seed = 36;
                    break;
                case 153:
                    seed = 2;
                    break;
                case 154:
                    seed = 196;
                    break;
                case 155:
                    seed = 82;
                    break;
                case 156:
                    seed = 222;
                    break;
                case 157:
                    seed = 85;
                    break;
                case 158:
                    seed = 218;
                    break;
                case 159:
                    seed = 223;
                    break;
                case 160:
                    seed = 25;
                    break;
                case 161:
                    seed = 13;
                    break;
                case 162:
                    seed = 26;
                    break;
                case 163:
                    seed = 39;
                    break;
                case 164:
                    seed = 128;
                    break;
                case 165:
                    seed = 152;
                    break;
                case 166:
                    seed = 54;
                    break;
                case 167:
                    seed = 80;
                    break;
                case 168:
                    seed = 216;
                    break;
                case 169:
                    seed = 192;
                    break;
                case 170:
                    seed = 127;
                    break;
                case 171:
                    seed = 88;
                    break;
                case 172:
                    seed = 60;
                    break;
                case 173:
                    seed = 208;
                    break;
                case 174:
                    seed = 247;
                    break;
                case 175:
                    seed = 133;
                    break;
                case 176:
                    seed = 170;
                    break;
                case 177:
                    seed = 103;
                    break;
                case 178:
                    seed = 215;
                    break;
                case 179:
                    seed = 41;
                    break;
                case 180:
                    seed = 92;
                    break;
                case 181:
                    seed = 171;
                    break;
                case 182:
                    seed = 113;
                    break;
                case 183:
                    seed = 250;
                    break;
                case 184:
                    seed = 48;
                    break;
                case 185:
                    seed = 65;
                    break;
                case 186:
                    seed = 117;
                    break;
                case 187:
                    seed = 255;
                    break;
                case 188:
                    seed = 57;
                    break;
                case 189:
                    seed = 123;
                    break;
                case 190:
                    seed = 244;
                    break;
                case 191:
                    seed = 108;
                    break;
                case 192:
                    seed = 27;
                    break;
                case 193:
                    seed = 94;
                    break;
                case 194:
                    seed = 79;
                    break;
                case 195:
                    seed = 38;
                    break;
                case 196:
                    seed = 110;
                    break;
                case 197:
                    seed = 153;
                    break;
                case 198:
                    seed = 191;
                    break;
                case 199:
                    seed = 173;
                    break;
                case 200:
                    seed = 249;
                    break;
                case 201:
                    seed = 232;
                    break;
                case 202:
                    seed = 156;
                    break;
                case 203:
                    seed = 17;
                    break;
                case 204:
                    seed = 135;
                    break;
                case 205:
                    seed = 105;
                    break;
                case 206:
                    seed = 159;
                    break;
                case 207:
                    seed = 182;
                    break;
                case 208:
                    seed = 238;
                    break;
                case 209:
                    seed = 251;
                    break;
                case 210:
                    seed = 237;
                    break;
                case 211:
                    seed = 3;
                    break;
                case 212:
                    seed = 70;
                    break;
                case 213:
                    seed = 100;
                    break;
                case 214:
                    seed = 52;
                    break;
                case 215:
                    seed = 138;
                    break;
                case 216:
                    seed = 187;
                    break;
                case 217:
                    seed = 179;
                    break;
                case 218:
                    seed = 73;
                    break;
                case 219:
                    seed = 58;
                    break;
                case 220:
                    seed = 148;
                    break;
                case 221:
                    seed = 81;
                    break;
                case 222:
                    seed = 186;
                    break;
                case 223:
                    seed = 1;
                    break;
                case 224:
                    seed = 24;
                    break;
                case 225:
                    seed = 124;
                    break;
                case 226:
                    seed = 12;
                    break;
                case 227:
                    seed = 146;
                    break;
                case 228:
                    seed = 35;
                    break;
                case 229:
                    seed = 139;
                    break;
                case 230:
                    seed = 93;
                    break;
                case 231:
                    seed = 84;
                    break;
                case 232:
                    seed = 254;
                    break;
                case 233:
                    seed = 95;
                    break;
                case 234:
                    seed = 226;
                    break;
                case 235:
                    seed = 22;
                    break;
                case 236:
                    seed = 166;
                    break;
                case 237:
                    seed = 185;
                    break;
                case 238:
                    seed = 145;
                    break;
                case 239:
                    seed = 142;
                    break;
                case 240:
                    seed = 40;
                    break;
                case 241:
                    seed = 151;
                    break;
                case 242:
                    seed = 163;
                    break;
                case 243:
                    seed = 253;
                    break;
                case 244:
                    seed = 212;
                    break;
                case 245:
                    seed = 69;
                    break;
                case 246:
                    seed = 7;
                    break;
                case 247:
                    seed = 91;
                    break;
                case 248:
                    seed = 233;
                    break;
                case 249:
                    seed = 193;
                    break;
                case 250:
                    seed = 47;
                    break;
                case 251:
                    seed = 240;
                    break;
                case 252:
                    seed = 204;
                    break;
                case 253:
                    seed = 132;
                    break;
                case 254:
                    seed = 64;
                    break;
                default:
                    seed = 175;
                    break;
            }
            int mixed = len ^ key;
            int evenKey = (mixed & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each run their own rolling key
            for (int i = 0; i < data.length; i++) {
                if (i % 2 == 0) {
                    data[i] = (char) (data[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ data[i]) & 0xff;
                } else {
                    data[i] = (char) (data[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ data[i]) & 0xff;
                }
            }
            internCache[slot] = new String(data)
                    .intern();
        }
        return internCache[slot];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        String[] decoded = new String[14];
        int count = 0;

        // First table: chunks xored with key 57
        String blob = "";
        int blobLength = blob
                .length();
        char chunkLength = '\u0006';
        int pos = -1;
        while (true) {
            pos++;
            char[] chunk = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mix;
                switch (i % 7) {
                    case 0:
                        mix = 115;
                        break;
                    case 1:
                        mix = 55;
                        break;
                    case 2:
                        mix = 103;
                        break;
                    case 3:
                        mix = 39;
                        break;
                    case 4:
                        mix = 103;
                        break;
                    case 5:
                        mix = 31;
                        break;
                    default:
                        mix = 57;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ (57 ^ mix));
                i++;
            } while (i < chunk.length);
            decoded[count++] = new String(chunk).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }

        // Second table: chunks xored with key 81
        blob = "";
        blobLength = blob
                .length();
        chunkLength = '\u0015';
        pos = -1;
        while (true) {
            pos++;
            char[] chunk = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mix;
                switch (i % 7) {
                    case 0:
                        mix = 115;
                        break;
                    case 1:
                        mix = 55;
                        break;
                    case 2:
                        mix = 103;
                        break;
                    case 3:
                        mix = 39;
                        break;
                    case 4:
                        mix = 103;
                        break;
                    case 5:
                        mix = 31;
                        break;
                    default:
                        mix = 57;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ (81 ^ mix));
                i++;
            } while (i < chunk.length);
            decoded[count++] = new String(chunk).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }

        stringTable = decoded;
        internCache = new String[14];
    }

    private static final String[] stringTable;
    private static final String[] internCache;
}
