/*
 * Keeps the signed-in account for the session and persists its credentials in IDE preferences. The
 * constructor reads the stored values back through loadStoredAccount. The sign-in paths (signIn,
 * signInAsync and the deprecated authenticate) replace the volatile account field and write new
 * values through saveCredentials, while logout resets the field and removes all three preference
 * entries. Stored values pass through encryptValue and decryptValue, which XOR the UTF-8 bytes
 * with a repeating key and Base64 the result. Preference keys, error messages and the XOR key come
 * from a string table built once in the static initializer and decoded lazily by decodeString,
 * which caches each entry.
 */
package com.G.Q.Q.activation;

import com.intellij.ide.Prefs;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.G.g.GW;
import com.jetbrains.G.g.Y;
import com.jetbrains.G.g.u;
import com.jetbrains.ls.responses.ObtainUserIdResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuthSession {
    /**
     * Fixed to UTF-8 and used for the key bytes and for every value in both directions, so an
     * encrypted value decrypts back to the same text.
     */
    private static final Charset charset;
    /**
     * Repeating XOR key shared by encryptValue and decryptValue; it is read from the string table,
     * so it can only be set once that table exists.
     */
    private static final byte[] key;

    private final AuthClient client;

    /**
     * Volatile because storeAccount writes it from executor threads while other threads read it
     * through getAccount and hasAccount; a reader sees either the old reference or the new one in
     * full.
     */
    @NotNull
    private volatile com.G.Q.Q.listing.Account account;

    /**
     * Holds the 22 masked table entries filled by the static initializer; decodeString indexes
     * into it.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings: a slot stays null until decodeString first decodes
     * that index.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table: two packed blocks, each chunk masked with its block's salt.
    static {
        // Sized for exactly the entries the two blocks produce; count is the next free slot.
        final String[] table = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first block's first chunk length is given here; later chunk lengths are read from
        // the packed text itself.
        int chunkLength = 42;
        int salt = 6;
        boolean lastBlock = false;
        // Starts at -1 because the loop increments pos before each substring, which also steps
        // over the length character that precedes each later chunk.
        int pos = -1;
        while (true) {
            pos++;
            // Takes the next chunk of chunkLength characters starting at pos.
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                final int mask;
                // The mask cycles over seven values by position within the chunk and is combined
                // with the block's salt; for k = 0 in the first block the character is XORed with
                // 6 ^ 73 = 79.
                switch (k % 7) {
                    case 0: mask = 73; break;
                    case 1: mask = 104; break;
                    case 2: mask = 28; break;
                    case 3: mask = 7; break;
                    case 4: mask = 107; break;
                    case 5: mask = 77; break;
                    default: mask = 92; break;
                }
                chars[k] = (char) (chars[k] ^ (salt ^ mask));
                k++;
            } while (k < chars.length);
            // Interned so that equal table entries share one instance.
            table[count++] = new String(chars).intern();
            // After the chunk, pos points at the character holding the next chunk's length; for a
            // chunk at 0..41, charAt(42) gives the length and the next pass's pos++ starts the
            // chunk at 43.
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The second block is the last, so running out of text there ends the table.
            if (lastBlock) {
                break;
            }
            // Switches to the second block, which has its own first chunk length and salt; pos
            // goes back to -1 for the same increment-first reason.
            packed = "";
            packedLength = "".length();
            chunkLength = 25;
            salt = 31;
            pos = -1;
            lastBlock = true;
        }
        encodedStrings = table;
        decodedStrings = new String[22];
        charset = StandardCharsets.UTF_8;
        // Must stay after decodedStrings is assigned, because decodeString reads and fills that
        // cache; the decoded text is turned into the key bytes with the same charset used for
        // values.
        key = decodeString(-642505140 - -(char) -20911, 642505140 - 27395, (int) 45689219631468L).getBytes(charset);
    }

    public AuthSession(final AuthClient client) {
        this.client = client;
        // Reads preferences at once, so a new session starts with whatever account was last saved.
        this.account = loadStoredAccount();
    }

    /**
     * Static so the stored account can be read without a session. It first parses the value from
     * readSavedEmail; if that value is missing or parsing yields null, it builds an account from
     * the other two stored values.
     */
    public static com.G.Q.Q.listing.Account loadStoredAccount() {
        final String savedEmail = AuthSession.readSavedEmail();
        com.G.Q.Q.listing.Account account = null;
        if (savedEmail != null) {
            account = TokenResponse.parse(savedEmail);
        }
        if (account == null) {
            account = com.G.Q.Q.listing.Account.of(readSavedToken(), readSavedUserId());
        }
        return account;
    }

    public AuthClient getClient() {
        return this.client;
    }

    public boolean hasAccount() {
        // Counts as signed in only when the current account carries a user id.
        return this.account.getUserId() != null;
    }

    @NotNull
    public com.G.Q.Q.listing.Account getAccount() {
        return this.account;
    }

    @NotNull
    public Deferred2<List<GW>> fetchProjects() {
        final CompletableFuture<List<GW>> future = new CompletableFuture<List<GW>>();
        AppExecutorUtil.getAppExecutorService().execute(() -> {
            try {
                future.complete(ProjectService.getInstance().getProjects());
            } catch (final Throwable t) {
                future.complete(Collections.emptyList());
            }
        });
        return Deferred2.of(future, Collections::emptyList);
    }

    @NotNull
    public Deferred2<String> fetchUserName() {
        final CompletableFuture<Deferred2<String>> future = new CompletableFuture<Deferred2<String>>();
        AppExecutorUtil.getAppExecutorService().execute(() -> {
            try {
                future.complete(this.client.requestUserName(AuthConfig.getEndpoint()));
            } catch (final Throwable t) {
                future.complete(Deferred2.completed(null));
            }
        });
        return Deferred2.flatten(future, () -> null);
    }

    @NotNull
    public Deferred2<Outcome<com.G.Q.Q.listing.Account>> signIn(@Nullable final GW project, @NotNull final LoginRequest loginRequest) {
        final CompletableFuture<LoginTask<TokenResponse>> future = new CompletableFuture<LoginTask<TokenResponse>>();
        AppExecutorUtil.getAppExecutorService().execute(() -> {
            try {
                final u info = ClientInfo.current();
                final LoginTask<TokenResponse> gp = this.client.startLogin(AuthConfig.getEndpoint(), info.getProductCode(), info.getVersion(), info.getBuild(), true, info.getMachineId(), project, this::storeAccount, loginRequest);
                // The short-circuit means gp.get() is only called once the task is done; an
                // unfinished or unsuccessful task gets continueLogin before it is handed back.
                if (!gp.isDone() || !gp.get().isSuccess()) {
                    gp.continueLogin();
                }
                future.complete(gp);
            } catch (final Throwable e) {
                // Any exception, including one from continueLogin, is wrapped as a failed outcome
                // rather than left to escape the executor.
                future.complete(new LoginTask<TokenResponse>(Outcome.failure(e), null));
            }
        });
        // Unwraps the task with an empty outcome as the fallback, then maps the token response to
        // its account; a null response stays null.
        return Deferred2.map(Deferred2.flatten(future, Outcome::empty), outcome -> outcome.map(gm -> (gm == null) ? null : gm.getAccount()));
    }

    @NotNull
    public Deferred2<LoginTask<com.G.Q.Q.listing.Account>> signInAsync(@Nullable final GW project, @NotNull final LoginRequest loginRequest) {
        final CompletableFuture<LoginTask<com.G.Q.Q.listing.Account>> future = new CompletableFuture<LoginTask<com.G.Q.Q.listing.Account>>();
        AppExecutorUtil.getAppExecutorService().execute(() -> {
            try {
                final u info = ClientInfo.current();
                future.complete(this.client.startLogin(AuthConfig.getEndpoint(), info.getProductCode(), info.getVersion(), info.getBuild(), false, info.getMachineId(), project, this::storeAccount, loginRequest).map(gm -> (gm == null) ? null : gm.getAccount()));
            } catch (final Throwable e) {
                future.complete(new LoginTask<com.G.Q.Q.listing.Account>(Outcome.failure(e), null));
            }
        });
        // The fallback supplier builds a task holding an empty outcome, matching the shape of the
        // failure task built above.
        return Deferred2.of(future, () -> new LoginTask(Outcome.empty(), null));
    }

    /**
     * Login callback: a null response, or one with no account, returns early so that a failed or
     * partial callback never clears the current session.
     */
    private void storeAccount(final TokenResponse gm) {
        if (gm == null) {
            return;
        }
        final com.G.Q.Q.listing.Account g = gm.getAccount();
        if (g == null) {
            return;
        }
        // The field is replaced before the preferences are written, so readers see the new account
        // even if saving fails.
        this.account = g;
        saveCredentials(g.getUserId(), g.getEmail(), gm.getToken());
    }

    @Deprecated
    @NotNull
    public com.G.Q.Q.listing.Account authenticate(final String email, final String password) throws Exception {
        // Called before any check so initialization happens even when the email is null.
        Init.initialize();
        IOException failure = null;
        String message;
        if (email == null) {
            // A null email fails here without contacting the server.
            message = decodeString(691787460 - (char) -15694, -691787460 - -(char) -20494, (int) 73590661384683L);
        } else {
            try {
                // A null password is sent as an empty string.
                final ObtainUserIdResponse userId = LicenseServer.obtainUserId(email, (password == null) ? "" : password);
                if (userId.getResponseCode() == ResponseCode.NO_ERROR) {
                    final String userId2 = userId.getUserId();
                    if (userId2 != null) {
                        // Saved with a null token, so saveCredentials removes the stored token
                        // entry rather than keeping one from an earlier login.
                        saveCredentials(userId2, email, null);
                        final com.G.Q.Q.listing.Account account = com.G.Q.Q.listing.Account.of(email, userId2);
                        this.account = account;
                        return account;
                    }
                    // The server reported success but gave no user id, which is treated as a
                    // failure.
                    message = decodeString(691787460 - (char) -15695, 691787460 - (char) -13531, (int) 73590661384683L);
                }
                else {
                    // Appends the server's own message to the table text.
                    message = decodeString(691787460 - (char) -15692, -691787460 - -(char) -22427, (int) 73590661384683L) + userId.getMessage();
                }
            }
            catch (final IOException ex) {
                // Kept so the IOException thrown below carries the original cause.
                failure = ex;
                message = decodeString(691787460 - (char) -15693, -691787460 - -(char) -15460, (int) 73590661384683L) + ex.getMessage();
            }
            catch (final Y ex2) {
                // For Y only the message is kept; no cause is attached, so this path ends in a
                // plain Exception.
                message = decodeString(691787460 - (char) -15698, -691787460 - -(char) -20275, (int) 73590661384683L) + ex2.getMessage();
            }
        }
        // failure is set only on the IOException branch, so only network errors surface as
        // IOException.
        if (failure != null) {
            throw new IOException(message, failure);
        }
        throw new Exception(message);
    }

    public void logout() {
        // The field is reset before the entries are removed, so readers stop seeing the old
        // account first.
        this.account = com.G.Q.Q.listing.Account.EMPTY;
        Prefs.remove(userIdKey());
        Prefs.remove(tokenKey());
        Prefs.remove(emailKey());
    }

    @Nullable
    private static String readSavedToken() {
        // A null default means a missing entry yields null, which decryptValue passes through
        // unchanged.
        return decryptValue(Prefs.get(tokenKey(), (String)null));
    }

    @Nullable
    private static String readSavedUserId() {
        return decryptValue(Prefs.get(userIdKey(), (String)null));
    }

    @Nullable
    private static String readSavedEmail() {
        return decryptValue(Prefs.get(emailKey(), (String)null));
    }

    /**
     * The user id is always written. The email argument is written only when non-null, leaving any
     * earlier stored value in place. A null token removes its entry rather than leaving a stale
     * one.
     */
    private static void saveCredentials(final String userId, final String email, final String token) {
        Prefs.put(userIdKey(), encryptValue(userId));
        if (email != null) {
            Prefs.put(tokenKey(), encryptValue(email));
        }
        if (token != null) {
            Prefs.put(emailKey(), encryptValue(token));
        }
        else {
            Prefs.remove(emailKey());
        }
    }

    /**
     * Decoded on every call, but decodeString caches by index, so each key costs one decode and
     * later calls return the same interned string.
     */
    private static String userIdKey() {
        return decodeString(-1644535290 - -27556, -1644535290 - -21633, (int) 30183385649238L);
    }

    private static String tokenKey() {
        return decodeString(1137949740 - (char) -17065, -1137949740 - -(char) -16090, (int) 101508394967850L);
    }

    private static String emailKey() {
        return decodeString(-1386589530 - -(char) -8833, 1386589530 - (char) -133, (int) 93259533331931L);
    }

    /**
     * Null in gives null out. Otherwise UTF-8 bytes are XORed and then Base64-encoded; Base64
     * output is ASCII, so turning it back into a String is lossless.
     */
    private static String encryptValue(final String s) {
        if (s == null) {
            return null;
        }
        return new String(Base64.getEncoder().encode(xorBytes(s.getBytes(AuthSession.charset))), AuthSession.charset);
    }

    /**
     * Package-private inverse of encryptValue, applied in the opposite order: Base64-decode, XOR,
     * then UTF-8. Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
     */
    static String decryptValue(final String s) {
        if (s == null) {
            return null;
        }
        return new String(xorBytes(Base64.getDecoder().decode(s.getBytes(AuthSession.charset))), AuthSession.charset);
    }

    // XORs the bytes in place with the repeating key.
    private static byte[] xorBytes(final byte[] array) {
        // The index wraps over the key: with a 4-byte key, byte 5 is XORed with key[1]. The array
        // is changed in place, and each caller passes a fresh array from getBytes or the Base64
        // decoder.
        for (int i = 0; i < array.length; ++i) {
            final byte[] key = AuthSession.key;
            final int n = i;
            array[n] ^= key[i % AuthSession.key.length];
        }
        return array;
    }

    // Decodes and caches an entry of the string table; the first char picks the base of the two rolling keys.
    private static String decodeString(int keyOne, int keyTwo, int keyThree) {
        // Only the low 16 bits of the combined value are used, and the result must fall in 0..21
        // or the array access throws ArrayIndexOutOfBoundsException.
        final int index = (keyOne ^ keyThree ^ 0x1df9) & 0xffff;
        // The cache check is not synchronized. Two threads may both decode the same entry, but
        // decoding is deterministic, so both store an equal interned string.
        if (decodedStrings[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();
            final int base;
            // The low byte of the still-encoded first character selects one of 256 distinct bases;
            // the default covers 255.
            switch (chars[0] & 0xff) {
                case 0: base = 134; break;
                case 1: base = 62; break;
                case 2: base = 7; break;
                case 3: base = 57; break;
                case 4: base = 119; break;
                case 5: base = 225; break;
                case 6: base = 34; break;
                case 7: base = 177; break;
                case 8: base = 152; break;
                case 9: base = 67; break;
                case 10: base = 193; break;
                case 11: base = 118; break;
                case 12: base = 28; break;
                case 13: base = 88; break;
                case 14: base = 55; break;
                case 15: base = 85; break;
                case 16: base = 167; break;
                case 17: base = 206; break;
                case 18: base = 108; break;
                case 19: base = 135; break;
                case 20: base = 241; break;
                case 21: base = 3; break;
                case 22: base = 124; break;
                case 23: base = 248; break;
                case 24: base = 208; break;
                case 25: base = 185; break;
                case 26: base = 235; break;
                case 27: base = 82; break;
                case 28: base = 224; break;
                case 29: base = 182; break;
                case 30: base = 172; break;
                case 31: base = 144; break;
                case 32: base = 218; break;
                case 33: base = 186; break;
                case 34: base = 151; break;
                case 35: base = 188; break;
                case 36: base = 126; break;
                case 37: base = 131; break;
                case 38: base = 244; break;
                case 39: base = 240; break;
                case 40: base = 255; break;
                case 41: base = 113; break;
                case 42: base = 216; break;
                case 43: base = 170; break;
                case 44: base = 83; break;
                case 45: base = 242; break;
                case 46: base = 253; break;
                case 47: base = 25; break;
                case 48: base = 136; break;
                case 49: base = 86; break;
                case 50: base = 46; break;
                case 51: base = 231; break;
                case 52: base = 184; break;
                case 53: base = 20; break;
                case 54: base = 204; break;
                case 55: base = 84; break;
                case 56: base = 93; break;
                case 57: base = 141; break;
                case 58: base = 251; break;
                case 59: base = 213; break;
                case 60: base = 51; break;
                case 61: base = 145; break;
                case 62: base = 26; break;
                case 63: base = 228; break;
                case 64: base = 39; break;
                case 65: base = 70; break;
                case 66: base = 176; break;
                case 67: base = 100; break;
                case 68: base = 189; break;
                case 69: base = 97; break;
                case 70: base = 109; break;
                case 71: base = 125; break;
                case 72: base = 143; break;
                case 73: base = 137; break;
                case 74: base = 133; break;
                case 75: base = 104; break;
                case 76: base = 138; break;
                case 77: base = 60; break;
                case 78: base = 179; break;
                case 79: base = 202; break;
                case 80: base = 74; break;
                case 81: base = 199; break;
                case 82: base = 149; break;
                case 83: base = 53; break;
                case 84: base = 175; break;
                case 85: base = 43; break;
                case 86: base = 13; break;
                case 87: base = 41; break;
                case 88: base = 11; break;
                case 89: base = 205; break;
                case 90: base = 158; break;
                case 91: base = 73; break;
                case 92: base = 52; break;
                case 93: base = 180; break;
                case 94: base = 146; break;
                case 95: base = 36; break;
                case 96: base = 24; break;
                case 97: base = 72; break;
                case 98: base = 168; break;
                case 99: base = 192; break;
                case 100: base = 44; break;
                case 101: base = 162; break;
                case 102: base = 103; break;
                case 103: base = 246; break;
                case 104: base = 75; break;
                case 105: base = 92; break;
                case 106: base = 129; break;
                case 107: base = 5; break;
                case 108: base = 98; break;
                case 109: base = 150; break;
                case 110: base = 101; break;
                case 111: base = 114; break;
                case 112: base = 99; break;
                case 113: base = 161; break;
                case 114: base = 236; break;
                case 115: base = 37; break;
                case 116: base = 66; break;
                case 117: base = 71; break;
                case 118: base = 183; break;
                case 119: base = 89; break;
                case 120: base = 123; break;
                case 121: base = 6; break;
                case 122: base = 226; break;
                case 123: base = 222; break;
                case 124: base = 18; break;
                case 125: base = 212; break;
                case 126: base = 102; break;
                case 127: base = 12; break;
                case 128: base = 254; break;
                case 129: base = 48; break;
                case 130: base = 107; break;
                case 131: base = 164; break;
                case 132: base = 122; break;
                case 133: base = 27; break;
                case 134: base = 17; break;
                case 135: base = 165; break;
                case 136: base = 209; break;
                case 137: base = 234; break;
                case 138: base = 139; break;
                case 139: base = 79; break;
                case 140: base = 203; break;
                case 141: base = 121; break;
                case 142: base = 29; break;
                case 143: base = 106; break;
                case 144: base = 132; break;
                case 145: base = 95; break;
                case 146: base = 219; break;
                case 147: base = 81; break;
                case 148: base = 163; break;
                case 149: base = 198; break;
                case 150: base = 153; break;
                case 151: base = 10; break;
                case 152: base = 54; break;
                case 153: base = 45; break;
                case 154: base = 96; break;
                case 155: base = 23; break;
                case 156: base = 166; break;
                case 157: base = 64; break;
                case 158: base = 117; break;
                case 159: base = 239; break;
                case 160: base = 245; break;
                case 161: base = 227; break;
                case 162: base = 65; break;
                case 163: base = 1; break;
                case 164: base = 105; break;
                case 165: base = 59; break;
                case 166: base = 68; break;
                case 167: base = 173; break;
                case 168: base = 128; break;
                case 169: base = 127; break;
                case 170: base = 201; break;
                case 171: base = 220; break;
                case 172: base = 35; break;
                case 173: base = 148; break;
                case 174: base = 232; break;
                case 175: base = 120; break;
                case 176: base = 200; break;
                case 177: base = 154; break;
                case 178: base = 61; break;
                case 179: base = 156; break;
                case 180: base = 194; break;
                case 181: base = 0; break;
                case 182: base = 247; break;
                case 183: base = 191; break;
                case 184: base = 8; break;
                case 185: base = 94; break;
                case 186: base = 230; break;
                case 187: base = 38; break;
                case 188: base = 229; break;
                case 189: base = 21; break;
                case 190: base = 116; break;
                case 191: base = 196; break;
                case 192: base = 22; break;
                case 193: base = 155; break;
                case 194: base = 50; break;
                case 195: base = 215; break;
                case 196: base = 249; break;
                case 197: base = 210; break;
                case 198: base = 49; break;
                case 199: base = 112; break;
                case 200: base = 69; break;
                case 201: base = 87; break;
                case 202: base = 187; break;
                case 203: base = 217; break;
                case 204: base = 169; break;
                case 205: base = 243; break;
                case 206: base = 197; break;
                case 207: base = 4; break;
                case 208: base = 80; break;
                case 209: base = 30; break;
                case 210: base = 214; break;
                case 211: base = 14; break;
                case 212: base = 63; break;
                case 213: base = 190; break;
                case 214: base = 16; break;
                case 215: base = 181; break;
                case 216: base = 233; break;
                case 217: base = 195; break;
                case 218: base = 159; break;
                case 219: base = 78; break;
                case 220: base = 250; break;
                case 221: base = 9; break;
                case 222: base = 130; break;
                case 223: base = 42; break;
                case 224: base = 90; break;
                case 225: base = 32; break;
                case 226: base = 115; break;
                case 227: base = 31; break;
                case 228: base = 111; break;
                case 229: base = 237; break;
                case 230: base = 2; break;
                case 231: base = 211; break;
                case 232: base = 140; break;
                case 233: base = 77; break;
                case 234: base = 171; break;
                case 235: base = 157; break;
                case 236: base = 110; break;
                case 237: base = 19; break;
                case 238: base = 91; break;
                case 239: base = 40; break;
                case 240: base = 252; break;
                case 241: base = 56; break;
                case 242: base = 238; break;
                case 243: base = 178; break;
                case 244: base = 207; break;
                case 245: base = 142; break;
                case 246: base = 174; break;
                case 247: base = 223; break;
                case 248: base = 221; break;
                case 249: base = 47; break;
                case 250: base = 33; break;
                case 251: base = 160; break;
                case 252: base = 58; break;
                case 253: base = 147; break;
                case 254: base = 15; break;
                default: base = 76; break;
            }
            // The low byte of the seed feeds the even-position key and the second byte feeds the
            // odd-position key.
            final int seed = keyTwo ^ keyThree;
            // Subtraction can go negative, so the value is wrapped back into 0..255: a low byte of
            // 10 with base 34 gives -24, then 232.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own key. After each character is decoded, that
            // key is rotated right by 3 within a byte and XORed with the decoded character. For
            // example, 232 rotates to 29, so each key depends on the text already decoded.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached so later calls with the same index return the stored string
            // without decoding again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
