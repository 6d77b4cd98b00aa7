/*
 * Keeps the signed-in account in memory and in IDE preferences, restoring it in the constructor
 * and rewriting it whenever it changes. Stored values are XORed with a key taken from the string
 * table built in the static initializer, then passed through an encoder or decoder reached by
 * reflection; the preference names come from the same table. Account listing, user-id lookup and
 * sign-in each run on the application executor and hand their outcome to a CompletableFuture,
 * which is wrapped in a DelayedResult together with a supplier. Sign-in tokens come back through
 * applyResult into setAccount, which persists the account and notifies AuthService when that
 * service is loaded.
 */
package com.auth.session;

import com.intellij.ide.Prefs;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.g.B.Z;
import com.jetbrains.g.B.g2;
import com.jetbrains.g.B.z;
import com.jetbrains.ls.responses.ObtainUserIdResponse;
import com.jetbrains.ls.responses.ResponseCode;
import com.plugin.auth.client.AuthService;
import com.g.B.B.plugin.ui.UserInfo;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuthManager {
  /**
   * UTF-8 is used for every conversion between strings and bytes here: the XOR key, encrypt and
   * decrypt.
   */
  private static final Charset charset;
  /**
   * Applied by xorWithKey, which indexes it modulo its length, so it has to hold at least one
   * byte.
   */
  private static final byte[] xorKey;
  private final AuthRepository repository;
  /**
   * Volatile so that an account set by a background authorization task through applyResult is seen
   * by other threads. It stays non-null because setAccount ignores null and logout assigns
   * UserInfo.EMPTY.
   */
  private volatile @NotNull UserInfo account;
  /**
   * The 22 entries unpacked by the static initializer, read by decodeString by index.
   */
  private static final String[] encodedStrings;
  /**
   * Lazily filled cache at the same indexes as encodedStrings; a null slot means the entry has not
   * been decoded yet.
   */
  private static final String[] decodedStrings;

  // Unpacks the encoded string table; each chunk is followed by the length of the next one.
  static {
    // Only the low 32 bits reach decodeString, through the int cast when xorKey is decoded.
    long seed = 19350883915564L;
    // Both packed parts together must yield no more than these 22 slots, or the store at count
    // overflows.
    String[] strings = new String[22];
    int count = 0;
    String packed = "";
    int packedLength = ""
            .length();
    // A char is used for its numeric value as the length of the first chunk; later lengths are
    // read from the packed text itself.
    char chunkLength = '*';
    // Starts at -1 because the loop increments before each substring. The first chunk therefore
    // begins at 0, and each later increment steps over the length char that sits between chunks.
    int position = -1;
    // Combined with the seven-value mask cycle below; each packed part has its own key.
    int chunkKey = 32;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // The mask repeats every seven characters, chosen by the position inside the chunk, not
        // inside the whole packed text.
        int mask = switch (index % 7) {
          case 0 -> 117;
          case 1 -> 27;
          case 2 -> 70;
          case 3 -> 90;
          case 4 -> 36;
          case 5 -> 30;
          default -> 115;
        };
        chunk[index] = (char) (chunk[index] ^ (chunkKey ^ mask));
        index++;
      } while (index < chunk.length);
      strings[count++] = new String(chunk).intern();
      // Moves to the length char after the chunk. If the text goes on, the next chunk length is
      // read there and the loop repeats; otherwise the current part is finished.
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // lastPart is set only when switching to the second part, so the loop ends after exactly two
      // parts.
      if (lastPart) {
        break;
      }
      // The second part restarts the same scheme with its own text, first length and chunk key.
      packed = "";
      packedLength = ""
              .length();
      chunkLength = '\u0019';
      position = -1;
      chunkKey = 92;
      lastPart = true;
    }
    // These assignments must come before the xorKey line, since decodeString reads both arrays and
    // the key bytes are converted with charset.
    encodedStrings = strings;
    decodedStrings = new String[22];
    charset = StandardCharsets.UTF_8;
    xorKey = decodeString(-2056226160 - 27713, -2056226160 - 31353, (int) seed).getBytes(charset);
  }

  /**
   * The account is restored at once, so hasAccount and getAccount reflect the stored preferences
   * from construction on.
   */
  public AuthManager(AuthRepository repository) {
    this.repository = repository;
    this.account = restoreAccount();
  }

  /**
   * Prefers the account parsed from the stored token. With no token, or when parsing yields null,
   * it builds one from the stored email and user id, either of which may be null.
   */
  public static UserInfo restoreAccount() {
    var token = loadToken();
    var storedAccount = token != null ? AuthToken.parseAccount(token) : null;
    return storedAccount != null ? storedAccount : UserInfo.create(loadEmail(), loadUserId());
  }

  public AuthRepository getRepository() {
    return repository;
  }

  /**
   * Only the user id decides this; an account without a token still counts.
   */
  public boolean hasAccount() {
    return account.getUserId() != null;
  }

  public @NotNull UserInfo getAccount() {
    return account;
  }

  /**
   * The background task gets a source object from a static call with a derived key, calls a no-arg
   * method on it, and passes the result to the future. Any Throwable instead passes the result of
   * another static no-arg call. The task is handed to the executor by reflection as well, and the
   * returned DelayedResult pairs the future with a supplier that makes a further static call.
   */
  public @NotNull DelayedResult<List<z>> loadAccountList() {
    try {
      long key = 10247684177609L;
      CompletableFuture<List<z>> future = new CompletableFuture<>();
      ExecutorService executor = AppExecutorUtil.getAppExecutorService();
      Object[] taskArgs = ReflectiveCalls.args((Runnable) () -> {
        try {
          long lambdaKey = 21546824846322L;
          // Derived from lambdaKey by XOR and passed as the call argument, while lambdaKey itself
          // goes to every method lookup in this task.
          long callKey = lambdaKey ^ 0x6f96113b2a69L;
          try {
            Object source = invoke(null, ReflectiveCalls.args(callKey),
                    ReflectiveCalls.method(5451658366303687475L, lambdaKey));
            Object list = invoke(source, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(5451696810260956275L, lambdaKey));
            invoke(future, ReflectiveCalls.args(list), ReflectiveCalls.method(5460001260766185242L, lambdaKey));
          } catch (Throwable error) {
            Object fallback = invoke(null, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(5453958160532587301L, lambdaKey));
            invoke(future, ReflectiveCalls.args(fallback), ReflectiveCalls.method(5460001260766185242L, lambdaKey));
          }
        } catch (Throwable t) {
          // Lets checked exceptions from the reflective calls leave the Runnable unchanged instead
          // of being wrapped.
          throw sneakyThrow(t);
        }
      });
      invoke(executor, taskArgs, ReflectiveCalls.method(4539557078545614031L, key));

      return DelayedResult.of(future, () -> {
        try {
          long fallbackKey = 91586160641954L;
          return (List) invoke(null, ReflectiveCalls.noArgs(),
                  ReflectiveCalls.method(5179169087164927861L, fallbackKey));
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * With no token, an already completed null result is returned and no task is submitted.
   * Otherwise the task gets an address from a static call and passes repository.requestUserId's
   * DelayedResult to the future; on any Throwable it passes a completed null result instead.
   */
  public @NotNull DelayedResult<String> fetchUserId() {
    try {
      long key = 27810098954400L;
      // Read once before submitting, so a later account change does not alter the token used by
      // this request.
      var secretKey = account.getToken();
      if (secretKey == null) {
        return DelayedResult.completed(null);
      }

      CompletableFuture<DelayedResult<String>> future = new CompletableFuture<>();
      ExecutorService executor = AppExecutorUtil.getAppExecutorService();
      Object[] taskArgs = ReflectiveCalls.args((Runnable) () -> {
        try {
          long lambdaKey = 11514971605302L;
          long callKey = lambdaKey ^ 0x153a3cd757d1L;
          try {
            String address = (String) invoke(null, ReflectiveCalls.args(callKey),
                    ReflectiveCalls.method(-3932578598580027088L, lambdaKey));
            invoke(future, ReflectiveCalls.args(this.repository.requestUserId(address, secretKey)),
                    ReflectiveCalls.method(-3962662076350282274L, lambdaKey));
          } catch (Throwable error) {
            invoke(future, ReflectiveCalls.args(DelayedResult.completed(null)),
                    ReflectiveCalls.method(-3962662076350282274L, lambdaKey));
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      invoke(executor, taskArgs, ReflectiveCalls.method(-4569272329689843034L, key));

      // The future holds a DelayedResult, so it is flattened into a single level, with a supplier
      // of null.
      return DelayedResult.flatten(future, () -> null);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * The task obtains a settings object and a base address through static calls, reads the client
   * id, two redirect addresses and a namespace from the settings, and calls authorize with the
   * flag true. Passing applyResult as the callback means a token delivered by the repository also
   * becomes the current account.
   */
  public @NotNull DelayedResult<FeedbackResponse<UserInfo>> signInAsync(@Nullable z target,
                                                                        @NotNull BuildChannel channel) {
    try {
      long key = 83869353907116L;
      CompletableFuture<Provider<AuthToken>> future = new CompletableFuture<>();
      ExecutorService executor = AppExecutorUtil.getAppExecutorService();
      Object[] taskArgs = ReflectiveCalls.args((Runnable) () -> {
        try {
          long lambdaKey = 117276561697491L;
          // Both keys are derived from lambdaKey by XOR; the settings lookup and the address
          // lookup each get their own argument.
          long settingsKey = lambdaKey ^ 0x16a740208b48L;
          long addressKey = lambdaKey ^ 0x75eaa6d17434L;
          try {
            g2 settings = (g2) invoke(null, ReflectiveCalls.args(settingsKey),
                    ReflectiveCalls.method(-1546608964890070510L, lambdaKey));
            String baseUrl = (String) invoke(null, ReflectiveCalls.args(addressKey),
                    ReflectiveCalls.method(-1546480382208924971L, lambdaKey));
            String clientId = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(-1546520846781070397L, lambdaKey));
            String redirectAddrJb = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(-1546904539831735092L, lambdaKey));
            String redirectAddrWeb = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(-1546946220630082674L, lambdaKey));
            String namespace = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(-1546736803066987724L, lambdaKey));
            Provider<AuthToken> task = this.repository.authorize(
                    baseUrl,
                    clientId,
                    redirectAddrJb,
                    redirectAddrWeb,
                    true,
                    namespace,
                    target,
                    this::applyResult,
                    channel);
            // start the task unless it has already finished successfully
            if (!task.isDone() || !task.get().isSuccess()) {
              task.start();
            }
            ((Boolean) invoke(future, ReflectiveCalls.args(task),
                    ReflectiveCalls.method(-1520902728862341573L, lambdaKey))).booleanValue();
          } catch (Throwable error) {
            // A failure becomes a Provider holding a failure response, so the caller gets the
            // error through the normal result instead of an exception from this method.
            invoke(future, ReflectiveCalls.args(new Provider<>(FeedbackResponse.failure(error), null)),
                    ReflectiveCalls.method(-1520902728862341573L, lambdaKey));
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      invoke(executor, taskArgs, ReflectiveCalls.method(1412716354574576042L, key));

      // Flattened with FeedbackResponse::empty as the supplier, then mapped so a token becomes its
      // account while a null token stays null.
      var provider = DelayedResult.flatten(
              future,
              FeedbackResponse::empty
      );
      return DelayedResult.map(
              provider,
              response -> response.map(
                      token -> token != null ? token.toAccount() : null
              )
      );
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds the same authorize call as signInAsync but with the flag false, and never starts the
   * task here. The token is mapped to a UserInfo before the Provider is handed to the future;
   * failures become a Provider with a failure response.
   */
  public @NotNull DelayedResult<Provider<UserInfo>> fetchTokenAsync(@Nullable z target,
                                                                    @NotNull BuildChannel channel) {
    try {
      long key = 87176951110123L;
      CompletableFuture<Provider<UserInfo>> future = new CompletableFuture<>();
      ExecutorService executor = AppExecutorUtil.getAppExecutorService();
      Object[] taskArgs = ReflectiveCalls.args((Runnable) () -> {
        try {
          long lambdaKey = 23555046784308L;
          long settingsKey = lambdaKey ^ 0x696285de5cafL;
          long addressKey = lambdaKey ^ 0xa2f632fa3d3L;
          try {
            g2 settings = (g2) invoke(null, ReflectiveCalls.args(settingsKey),
                    ReflectiveCalls.method(4426520095521777141L, lambdaKey));
            String baseUrl = (String) invoke(null, ReflectiveCalls.args(addressKey),
                    ReflectiveCalls.method(4426672901716800818L, lambdaKey));
            String clientId = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(4426713794644677668L, lambdaKey));
            String redirectAddrJb = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(4426815514502576939L, lambdaKey));
            String redirectAddrWeb = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(4426857418102353001L, lambdaKey));
            String namespace = (String) invoke(settings, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(4426929407333362899L, lambdaKey));
            Provider<UserInfo> userInfoTask =
                    this.repository.authorize(
                            baseUrl,
                            clientId,
                            redirectAddrJb,
                            redirectAddrWeb,
                            false,
                            namespace,
                            target,
                            this::applyResult,
                            channel
                    ).map(token -> token == null ? null : token.toAccount());
            invoke(future, ReflectiveCalls.args(userInfoTask),
                    ReflectiveCalls.method(4396591597135999452L, lambdaKey));
          } catch (Throwable error) {
            invoke(future, ReflectiveCalls.args(new Provider<>(FeedbackResponse.failure(error), null)),
                    ReflectiveCalls.method(4396591597135999452L, lambdaKey));
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      invoke(executor, taskArgs, ReflectiveCalls.method(1863919616627401709L, key));

      // The supplier gives a Provider with an empty response and no task.
      return DelayedResult.of(future, () -> new Provider<>(FeedbackResponse.empty(), null));
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * A null token leaves the current account as it is.
   */
  private void applyResult(AuthToken g) {
    if (g != null) {
      var result = g.toAccount();
      this.setAccount(result);
    }
  }

  /**
   * Null is ignored, which keeps the account field non-null. Credentials are written before
   * AuthService is notified, so its handler sees the new values already stored; the service is
   * reached only when loaded and getInstance returns non-null.
   */
  public void setAccount(UserInfo account) {
    if (account == null) {
      return;
    }

    this.account = account;
    storeCredentials(account.getUserId(), account.getEmail(), account.getToken());
    if (AuthService.isLoaded()) {
      var service = AuthService.getInstance();
      if (service == null) {
        return;
      }
      service.onAccountChanged();
    }
  }

  /**
   * Every path that does not return throws: IOException when the request failed with one, kept as
   * the cause, and a plain Exception in all other cases, each carrying a message built from a
   * table prefix.
   */
  @Deprecated(forRemoval = true)
  public @NotNull UserInfo obtainAccount(String apiKey, String orgId) throws Exception {
    try {
      long key = 136959026707684L;
      long callKey = key ^ 0x3be4d2b86906L;
      // Runs before any argument is checked, so it applies even when apiKey is null.
      Guard.check();
      IOException finalErr = null;
      String errMsg;

      try {
        if (apiKey == null) {
          errMsg = decodeString(-1109507550 + -(char) -9069, -1109638620 - -(char) -7202, (int) key);
        } else {
          // A null organization id is sent as an empty string instead of being passed on as null.
          if (orgId == null) {
            orgId = "";
          }

          ObtainUserIdResponse response = (ObtainUserIdResponse) invoke(null,
                  ReflectiveCalls.args(apiKey, orgId, callKey),
                  ReflectiveCalls.method(-4848042701879083593L, key));
          // The response code is compared by identity with a static field fetched by reflection.
          // Only a match leads on to reading the user id.
          if (response.getResponseCode()
                  == (ResponseCode) ReflectiveCalls.field(-4853650707099464751L, key).get(null)) {
            String userId = (String) invoke(response, ReflectiveCalls.noArgs(),
                    ReflectiveCalls.method(-4848067599945605014L, key));
            if (userId != null) {
              // The API key is the first argument to UserInfo.create here, where restoreAccount
              // passes the stored email.
              UserInfo userInfo = UserInfo.create(apiKey, userId);
              setAccount(userInfo);
              return userInfo;
            }
            errMsg = decodeString(-1109507550 + -(char) -9068, 1109638620 - (char) -13371, (int) key);
          } else {
            // The server message is appended to a fixed prefix from the string table.
            errMsg = response.getMessage();
            errMsg = decodeString(-1109507550 + -(char) -9067, -1109638620 - -(char) -11377, (int) key) + errMsg;
          }
        }
      } catch (IOException exception) {
        finalErr = exception;
        errMsg = exception.getMessage();
        errMsg = decodeString(-1109507550 + -(char) -9066, -1109638620 - -(char) -14866, (int) key) + errMsg;
      } catch (Z apiException) {
        errMsg = apiException.getMessage();
        errMsg = decodeString(-1109507550 + -(char) -9065, 1109507550 + (char) -10736, (int) key) + errMsg;
      }

      // finalErr is set only in the IOException branch, which decides the exception type thrown.
      if (finalErr != null) {
        throw new IOException(errMsg, finalErr);
      } else {
        throw new Exception(errMsg);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public void logout() {
    // The token is read before the field is cleared so the repository can still log out that
    // token.
    var secretKey = account.getToken();
    account = UserInfo.EMPTY;
    Prefs.remove(userIdKey());
    Prefs.remove(emailKey());
    Prefs.remove(tokenKey());
    repository.logout(secretKey);
  }

  /**
   * decrypt returns null for a missing preference, so absent entries read as null.
   */
  private static @Nullable String loadEmail() {
    return decrypt(Prefs.get(emailKey(), null));
  }

  private static @Nullable String loadUserId() {
    return decrypt(Prefs.get(userIdKey(), null));
  }

  private static @Nullable String loadToken() {
    return decrypt(Prefs.get(tokenKey(), null));
  }

  /**
   * The user id is always written. A null email leaves the earlier stored email in place, while a
   * null token removes the stored one, so restoreAccount cannot parse a stale token.
   */
  private static void storeCredentials(String userId, String email, String key) {
    Prefs.put(userIdKey(), encrypt(userId));
    if (email != null) {
      Prefs.put(emailKey(), encrypt(email));
    }
    if (key != null) {
      Prefs.put(tokenKey(), encrypt(key));
    } else {
      Prefs.remove(tokenKey());
    }
  }

  /**
   * Each key name is a string-table entry, decoded once and then served from the cache.
   */
  private static String userIdKey() {
    return decodeString(-1035846210 - -(char) -5556, -1035846210 - -(char) -7051, (int) 124988879073636L);
  }

  private static String emailKey() {
    return decodeString(-2059109700 + -(char) -22111, -2059109700 + -(char) -12697, (int) 74399482644598L);
  }

  private static String tokenKey() {
    return decodeString(809226180 + 6323, -809226180 - -10761, (int) 57349889077531L);
  }

  /**
   * XORs first and encodes second; decrypt undoes these in reverse order. Mutating in place is
   * harmless because String.getBytes returns a new array.
   */
  private static String encrypt(String str) {
    try {
      long key = 60093978808347L;
      if (str == null) {
        return null;
      }
      Object encoder = invoke(null, ReflectiveCalls.noArgs(), ReflectiveCalls.method(-8050188136875481848L, key));
      byte[] encoded = (byte[]) invoke(encoder, ReflectiveCalls.args(xorWithKey(str.getBytes(charset))),
              ReflectiveCalls.method(-8050279934988106726L, key));
      return new String(encoded, charset);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Decodes first and XORs second, the exact reverse of encrypt, so decrypt(encrypt(s)) gives s
   * back.
   */
  static String decrypt(String encryptedStr) {
    try {
      long key = 88509529041634L;
      if (encryptedStr == null) {
        return null;
      }
      Object decoder = invoke(null, ReflectiveCalls.noArgs(), ReflectiveCalls.method(-6144694791215518935L, key));
      byte[] decoded = (byte[]) invoke(decoder, ReflectiveCalls.args(encryptedStr.getBytes(charset)),
              ReflectiveCalls.method(-6134146247682187795L, key));
      return new String(xorWithKey(decoded), charset);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // XORs the data in place with the repeating key.
  private static byte[] xorWithKey(byte[] data) {
    // XOR is its own inverse, so the same call both scrambles and restores. With a three-byte key,
    // byte 4 uses key[1], because 4 % 3 = 1.
    byte[] key = xorKey;
    for (int i = 0; i < data.length; i++) {
      data[i] ^= key[i % key.length];
    }
    return data;
  }

  // Calls a method looked up by id and rethrows whatever the method itself threw.
  private static Object invoke(Object target, Object[] args, Method method) throws Throwable {
    try {
      // Exceptions from reflection itself, such as an access failure, pass through unchanged; only
      // InvocationTargetException is unwrapped.
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  // Decodes an entry of the string table once and caches it.
  private static String decodeString(int constantA, int constantB, int seedValue) {
    // Only the low 16 bits are kept, and the result must fall within the 22 table entries.
    int idx = (constantA ^ seedValue ^ 0xffffd96b) & 0xFFFF;
    if (decodedStrings[idx] == null) {
      char[] data = encodedStrings[idx].toCharArray();
      int magicNumber;

      // The low byte of the entry's first char selects one of 256 values from a fixed substitution
      // table. The first char is itself decoded by the loop below.
      magicNumber = switch (data[0] & 0xFF) {
        case 0 -> 0xc0;
        case 1 -> 0x29;
        case 2 -> 0x97;
        case 3 -> 0xc2;
        case 4 -> 0xf6;
        case 5 -> 0xb1;
        case 6 -> 0x20;
        case 7 -> 0x23;
        case 8 -> 0x22;
        case 9 -> 0x47;
        case 10 -> 0x61;
        case 11 -> 0x5c;
        case 12 -> 0xfe;
        case 13 -> 0xa3;
        case 14 -> 0x0c;
        case 15 -> 0xf4;
        case 16 -> 0xf9;
        case 17 -> 0xeb;
        case 18 -> 0xa9;
        case 19 -> 0x21;
        case 20 -> 0x71;
        case 21 -> 0xf8;
        case 22 -> 0x51;
        case 23 -> 0x3c;
        case 24 -> 0x52;
        case 25 -> 0xc4;
        case 26 -> 0x8c;
        case 27 -> 0x1d;
        case 28 -> 0x44;
        case 29 -> 0x64;
        case 30 -> 0x72;
        case 31 -> 0x3a;
        case 32 -> 0x07;
        case 33 -> 0xc3;
        case 34 -> 0x89;
        case 35 -> 0xc8;
        case 36 -> 0xff;
        case 37 -> 0xfa;
        case 38 -> 0x8e;
        case 39 -> 0x15;
        case 40 -> 0xcb;
        case 41 -> 0x0d;
        case 42 -> 0x98;
        case 43 -> 0x6a;
        case 44 -> 0x42;
        case 45 -> 0x0b;
        case 46 -> 0x5b;
        case 47 -> 0xf7;
        case 48 -> 0x73;
        case 49 -> 0x93;
        case 50 -> 0x30;
        case 51 -> 0x7c;
        case 52 -> 0x2b;
        case 53 -> 0x62;
        case 54 -> 0x59;
        case 55 -> 0xcd;
        case 56 -> 0x8f;
        case 57 -> 0xe6;
        case 58 -> 0xda;
        case 59 -> 0x09;
        case 60 -> 0xe7;
        case 61 -> 0xfc;
        case 62 -> 0xd3;
        case 63 -> 0xca;
        case 64 -> 0x19;
        case 65 -> 0xaf;
        case 66 -> 0x4c;
        case 67 -> 0xcf;
        case 68 -> 0xf2;
        case 69 -> 0x80;
        case 70 -> 0xd6;
        case 71 -> 0x63;
        case 72 -> 0xfb;
        case 73 -> 0x08;
        case 74 -> 0x26;
        case 75 -> 0xc7;
        case 76 -> 0x36;
        case 77 -> 0xb4;
        case 78 -> 0xf1;
        case 79 -> 0xe1;
        case 80 -> 0x76;
        case 81 -> 0x43;
        case 82 -> 0x96;
        case 83 -> 0xbf;
        case 84 -> 0x8d;
        case 85 -> 0xc5;
        case 86 -> 0x5a;
        case 87 -> 0x84;
        case 88 -> 0x3f;
        case 89 -> 0x87;
        case 90 -> 0xd7;
        case 91 -> 0x78;
        case 92 -> 0x5e;
        case 93 -> 0xbe;
        case 94 -> 0x4b;
        case 95 -> 0x74;
        case 96 -> 0x1e;
        case 97 -> 0x24;
        case 98 -> 0xf5;
        case 99 -> 0xdc;
        case 100 -> 0x6f;
        case 101 -> 0x35;
        case 102 -> 0x7d;
        case 103 -> 0xec;
        case 104 -> 0x17;
        case 105 -> 0x65;
        case 106 -> 0xac;
        case 107 -> 0xbd;
        case 108 -> 0x60;
        case 109 -> 0x2a;
        case 110 -> 0xa7;
        case 111 -> 0xdb;
        case 112 -> 0x68;
        case 113 -> 0xa8;
        case 114 -> 0xd9;
        case 115 -> 0x2e;
        case 116 -> 0x7f;
        case 117 -> 0xed;
        case 118 -> 0x4f;
        case 119 -> 0x9b;
        case 120 -> 0xe3;
        case 121 -> 0xa2;
        case 122 -> 0x6c;
        case 123 -> 0xf3;
        case 124 -> 0x3b;
        case 125 -> 0x39;
        case 126 -> 0xee;
        case 127 -> 0x12;
        case 128 -> 0x13;
        case 129 -> 0x33;
        case 130 -> 0xe5;
        case 131 -> 0x6d;
        case 132 -> 0x91;
        case 133 -> 0xf0;
        case 134 -> 0xb2;
        case 135 -> 0x9c;
        case 136 -> 0x82;
        case 137 -> 0x54;
        case 138 -> 0x25;
        case 139 -> 0xe2;
        case 140 -> 0xb9;
        case 141 -> 0xc6;
        case 142 -> 0xd1;
        case 143 -> 0xb5;
        case 144 -> 0xc9;
        case 145 -> 0xef;
        case 146 -> 0x69;
        case 147 -> 0x2f;
        case 148 -> 0xdf;
        case 149 -> 0x00;
        case 150 -> 0xce;
        case 151 -> 0x86;
        case 152 -> 0x77;
        case 153 -> 0x83;
        case 154 -> 0x66;
        case 155 -> 0x4a;
        case 156 -> 0x49;
        case 157 -> 0x75;
        case 158 -> 0x31;
        case 159 -> 0x06;
        case 160 -> 0xb6;
        case 161 -> 0x46;
        case 162 -> 0xe0;
        case 163 -> 0x9f;
        case 164 -> 0xea;
        case 165 -> 0x16;
        case 166 -> 0x85;
        case 167 -> 0x5d;
        case 168 -> 0xd4;
        case 169 -> 0x88;
        case 170 -> 0x94;
        case 171 -> 0x01;
        case 172 -> 0xd2;
        case 173 -> 0xe9;
        case 174 -> 0x90;
        case 175 -> 0x81;
        case 176 -> 0x0a;
        case 177 -> 0x1b;
        case 178 -> 0x50;
        case 179 -> 0x04;
        case 180 -> 0x9e;
        case 181 -> 0x8a;
        case 182 -> 0xa4;
        case 183 -> 0xd8;
        case 184 -> 0xaa;
        case 185 -> 0x99;
        case 186 -> 0x6b;
        case 187 -> 0xb7;
        case 188 -> 0xd0;
        case 189 -> 0x56;
        case 190 -> 0x2c;
        case 191 -> 0xb0;
        case 192 -> 0x1a;
        case 193 -> 0x1c;
        case 194 -> 0x95;
        case 195 -> 0x92;
        case 196 -> 0xb8;
        case 197 -> 0x02;
        case 198 -> 0x37;
        case 199 -> 0xdd;
        case 200 -> 0x7a;
        case 201 -> 0x9d;
        case 202 -> 0xa0;
        case 203 -> 0x14;
        case 204 -> 0x40;
        case 205 -> 0xbc;
        case 206 -> 0x10;
        case 207 -> 0x05;
        case 208 -> 0x18;
        case 209 -> 0xae;
        case 210 -> 0x27;
        case 211 -> 0x70;
        case 212 -> 0xd5;
        case 213 -> 0x57;
        case 214 -> 0x6e;
        case 215 -> 0x11;
        case 216 -> 0x9a;
        case 217 -> 0x1f;
        case 218 -> 0x4e;
        case 219 -> 0xb3;
        case 220 -> 0xba;
        case 221 -> 0x5f;
        case 222 -> 0x58;
        case 223 -> 0x34;
        case 224 -> 0xfd;
        case 225 -> 0x55;
        case 226 -> 0x53;
        case 227 -> 0xab;
        case 228 -> 0x4d;
        case 229 -> 0xe8;
        case 230 -> 0x3d;
        case 231 -> 0x03;
        case 232 -> 0x79;
        case 233 -> 0xbb;
        case 234 -> 0x2d;
        case 235 -> 0x38;
        case 236 -> 0xa5;
        case 237 -> 0x7e;
        case 238 -> 0xcc;
        case 239 -> 0x41;
        case 240 -> 0xa6;
        case 241 -> 0x45;
        case 242 -> 0x0f;
        case 243 -> 0xc1;
        case 244 -> 0xad;
        case 245 -> 0x32;
        case 246 -> 0xa1;
        case 247 -> 0x28;
        case 248 -> 0x7b;
        case 249 -> 0xe4;
        case 250 -> 0x0e;
        case 251 -> 0x3e;
        case 252 -> 0x8b;
        case 253 -> 0x67;
        case 254 -> 0xde;
        default -> 0x48;
      };

      // The two states come from the low byte and the second byte of this mix, each minus the
      // table value and kept in 0..255. For example, a mix of 0x1234 with a table value of 0x40
      // gives state1 = 0x34 - 0x40 = -12, so 244, and state2 = 0x12 - 0x40 = -46, so 210.
      int mixed = constantB ^ seedValue;
      int prngState1 = (mixed & 0xFF) - magicNumber;
      if (prngState1 < 0) {
        prngState1 += 256;
      }
      int prngState2 = ((mixed & 0xFFFF) >>> 8) - magicNumber;
      if (prngState2 < 0) {
        prngState2 += 256;
      }
      // Even positions use state1 and odd ones state2. After each char, its state is rotated left
      // by five bits within a byte and XORed with the decoded char: 0x81 rotates to 0x30. Each
      // output therefore depends on every earlier char of the same parity.
      for (int i = 0; i < data.length; i++) {
        if (i % 2 == 0) {
          data[i] = (char) (data[i] ^ prngState1);
          prngState1 = (prngState1 << 5 | prngState1 >>> 3) ^ data[i];
          prngState1 &= 0xFF;
        } else {
          data[i] = (char) (data[i] ^ prngState2);
          prngState2 = (prngState2 << 5 | prngState2 >>> 3) ^ data[i];
          prngState2 &= 0xFF;
        }
      }
      // Interning matches the strings unpacked by the static initializer; the cached value is
      // returned on every later call.
      decodedStrings[idx] = new String(data).intern();
    }
    return decodedStrings[idx];
  }

  /**
   * T is inferred as RuntimeException at each call site, so checked exceptions are thrown without
   * being declared. The return type only lets callers write throw sneakyThrow(t); the method never
   * returns.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
