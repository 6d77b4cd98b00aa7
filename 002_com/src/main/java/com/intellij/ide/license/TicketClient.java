/*
 * Manages one license-server ticket. obtainTicket requests a ticket, verifies it and stores the
 * resulting BuildRecord; prolongLease renews the lease; releaseTicket and pingServer each send a
 * single server call; refreshTicket and checkTicket reload or act on a stored record. Most methods
 * XOR or split the caller's long key into sub-keys, pack them with the real arguments through
 * CodeWithMeReflection.args, and resolve the target with CodeWithMeReflection.method or field from
 * a numeric id plus that key. Most of them also end in a catch of Throwable that rethrows the same
 * object unchecked through rethrow, while pingServer turns any failure into false. Fixed message
 * text comes from decodeString, which decodes an entry of the static encodedStrings table on first
 * use and caches it in decodedStrings. Many branches test whether StringTable.entries() returned
 * null, or test the sign of the key, to choose between paths.
 */
package com.intellij.ide.license;

import com.intellij.account.events.AccountEvent;
import com.intellij.ide.agreement.AgreementHolder;
import com.intellij.ide.license.BuildInfoService;
import com.intellij.ide.license.Dispatcher;
import com.intellij.ide.license.EditableEntity;
import com.intellij.ide.license.LicenseCheckException;
import com.intellij.ide.license.ServiceMarker;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.io.NetUtils;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.codewithme.crypto.CipherProvider;
import com.jetbrains.codewithme.crypto.ConnectionException;
import com.jetbrains.codewithme.crypto.MalformedResponseException;
import com.jetbrains.codewithme.crypto.ResultWrapper;
import com.jetbrains.ls.responses.AbstractFloatingResponse;
import com.jetbrains.ls.responses.ObtainTicketResponse;
import com.jetbrains.ls.responses.PingResponse;
import com.jetbrains.ls.responses.ProlongTicketResponse;
import com.jetbrains.ls.responses.ReleaseTicketResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Controls the lifecycle of a remote licensing ticket for the IDE.
 */
public final class TicketClient extends ManagedEntity implements EditableEntity {
  /**
   * Set once in the constructor to the int returned by the static call that receives the account
   * object and the three parts of sessionKey.
   */
  private final int sessionId;
  /**
   * Set once in the constructor from the object returned by the call on buildInfoService with
   * registryKey; the cast to TicketRegistry throws ClassCastException if that call returns another
   * type.
   */
  private final TicketRegistry ticketRegistry;
  /**
   * Filled once by the static initializer with the transformed chunks, 24 slots in all;
   * decodeString only reads the raw entry at the slot it computes.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings and of the same length 24: a slot stays null until
   * decodeString first decodes that index, and after that the cached interned result is returned
   * directly.
   */
  private static final String[] decodedStrings;

  // Builds the encoded string table used by decodeString.
  static {
    // Holds up to 24 chunks, and count is the next free index, so a source yielding more than 24
    // chunks would overflow this array.
    String[] strings = new String[24];
    int count = 0;
    String source = "";
    int sourceLength = ""
      .length();
    // The first chunk is 24 characters long. Each later length is taken from the source character
    // that follows the previous chunk, so lengths and chunks alternate in the source.
    char chunkLength = '\u0018';
    int offset = -1;
    nextChunk:
    while (true) {
      int key = 115;
      // offset points at the length character, or at -1 before the first chunk, so incrementing it
      // makes the chunk start just after that character.
      offset++;
      String chunk = source.substring(offset, offset + chunkLength);
      // stage -1 marks the first pass; the switch below sends any value other than 0 through its
      // default branch.
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int remaining = charCount;
        char[] working = chars;
        int xorKey = key;
        int checkEnd;
        // A chunk of one character is transformed before the first end test, while a longer one is
        // tested first; either way each character is XORed once before the chunk counts as
        // complete.
        if (charCount <= 1) {
          checkEnd = 0;
        } else {
          checkEnd = 1;
        }
        while (true) {
          if (checkEnd != 0) {
            int limit = remaining;
            remaining = limit;
            // Reached once index has passed the last character: the transformed chunk is interned
            // and appended to strings.
            if (limit <= index) {
              String decoded = new String(working).intern();
              switch (currentStage) {
                case 0:
                  strings[count++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    break;
                  }
                  // encodedStrings is assigned only here, once the second source is exhausted.
                  // decodedStrings gets the same 24 slots so that decodeString can use one slot
                  // number for both arrays.
                  encodedStrings = strings;
                  decodedStrings = new String[24];
                  break nextChunk;
                default:
                  strings[count++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    continue nextChunk;
                  }
                  // When the first source runs out, the loop moves to a second source. Offset -1
                  // and length 22 mirror the start of the first pass, and stage 0 set below routes
                  // the chunks of this source through case 0.
                  source = "";
                  sourceLength = ""
                    .length();
                  chunkLength = '\u0016';
                  offset = -1;
                  break;
              }
              // The second source uses key 39, and from here on stage 0 selects the publishing
              // branch of the switch.
              key = 39;
              offset++;
              chunk = source.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            checkEnd = 0;
            continue;
          }
          int currentKey = xorKey;
          char[] target = working;
          int position = index;
          while (true) {
            char[] buffer = target;
            int slot = position;
            int keyCopy = currentKey;
            char original = target[position];
            int mask;
            // The mask cycles through seven constants by index % 7. For example, index 8 gives 8 %
            // 7 = 1 and mask 64, and with key 115 the character is XORed with 115 ^ 64 = 51.
            switch (index % 7) {
              case 0:
                mask = 63;
                break;
              case 1:
                mask = 64;
                break;
              case 2:
                mask = 96;
                break;
              case 3:
                mask = 20;
                break;
              case 4:
                mask = 94;
                break;
              case 5:
                mask = 126;
                break;
              default:
                mask = 102;
                break;
            }
            // Combining the pass key with the position mask means equal characters at different
            // positions are changed differently.
            buffer[slot] = (char) (original ^ (keyCopy ^ mask));
            index++;
            // xorKey is 115 or 39 here, so this break follows every character, and control returns
            // to the end test with checkEnd set.
            if (xorKey != 0) {
              checkEnd = 1;
              break;
            }
            currentKey = xorKey;
            target = working;
            position = xorKey;
          }
        }
      }
    }
  }

  /**
   * Passes the checked BuildInfoService, a key resolved by buildInfoService.resolveKey and three
   * parts of key ^ 0x53f4d6b4b523L to ManagedEntity. It then makes four reflective calls in a
   * fixed order: a call on buildInfoService returning an account object, a static call that turns
   * that object into sessionId, another call on buildInfoService that yields ticketRegistry, and a
   * static call that receives the agreement text. Both final fields are assigned before the
   * constructor returns; if any call throws, the exception leaves the constructor unchanged
   * through rethrow.
   */
  public TicketClient(@NotNull BuildInfoService buildInfoService,
                      StringTable stringTable,
                      long key) {
    // Java forbids statements before super(), so the null check runs inside the argument list.
    // Arguments are evaluated left to right, so requireBuildInfo throws before
    // buildInfoService.resolveKey could dereference null. The three casts split a 48-bit value:
    // for 0x123456789ABC, >>> 32 gives 0x1234, << 32 >>> 48 gives 0x5678 and << 48 >>> 48 gives
    // 0x9ABC.
    super(requireBuildInfo(buildInfoService),
          buildInfoService.resolveKey(key ^ 0x1f7b64e433cbL),
          (int)((key ^ 0x53f4d6b4b523L) >>> 32),
          (short)((key ^ 0x53f4d6b4b523L) << 32 >>> 48),
          (char)((key ^ 0x53f4d6b4b523L) << 48 >>> 48),
          stringTable);
    // Every sub-key is key XORed with its own constant. sessionKey and cookieKey are further split
    // into the same int, middle 16-bit and low 16-bit parts as in the super call, because the
    // callees take them as separate int, short and char arguments.
    long accountKey = key ^ 0x16480cf181eeL;
    long sessionKey = key ^ 0xe6724f89a16L;
    int sessionHigh = (int)(sessionKey >>> 32);
    int sessionMid = (int)(sessionKey << 32 >>> 48);
    int sessionLow = (int)(sessionKey << 48 >>> 48);
    long registryKey = key ^ 0x58dbaec1820eL;
    long cookieKey = key ^ 0x77de343323d8L;
    int cookieHigh = (int)(cookieKey >>> 32);
    int cookieMid = (int)(cookieKey << 32 >>> 48);
    int cookieLow = (int)(cookieKey << 48 >>> 48);
    try {
      // CodeWithMeReflection.args packs a call's arguments into an Object[].
      // CodeWithMeReflection.method resolves the Method to call from the numeric id together with
      // this constructor's key, and the same pair of calls precedes every reflective invocation in
      // this class.
      Object[] accountArgs = CodeWithMeReflection.args(accountKey);
      Method accountGetter = CodeWithMeReflection.method(4795926720078661155L, key);
      Object account;
      try {
        // Method.invoke wraps anything the callee throws in InvocationTargetException. Unwrapping
        // it here lets the outer catch, and therefore the caller, see the callee's original
        // exception; the same unwrap follows each invoke below.
        account = accountGetter.invoke(buildInfoService, accountArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The account object from the previous call is the first argument here, so the account call
      // must run before this one.
      Object[] sessionArgs = CodeWithMeReflection.args(account, sessionHigh, (short)sessionMid, (char)sessionLow);
      Method sessionFactory = CodeWithMeReflection.method(4712777011273033668L, key);
      int sessionValue;
      try {
        // A null receiver means the resolved method is static. The result is unboxed to int, so a
        // null return would raise NullPointerException.
        sessionValue = (Integer)sessionFactory.invoke(null, sessionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      this.sessionId = sessionValue;
      Object[] registryArgs = CodeWithMeReflection.args(registryKey);
      Method registryGetter = CodeWithMeReflection.method(4770328652790680401L, key);
      TicketRegistry registry;
      try {
        registry = (TicketRegistry)registryGetter.invoke(buildInfoService, registryArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      this.ticketRegistry = registry;
      // The agreement text is read from AgreementHolder at construction time and placed between
      // cookieHigh and cookieMid; this argument order must match the parameter order of the method
      // resolved below.
      Object[] cookieArgs = CodeWithMeReflection.args(cookieHigh, (String)AgreementHolder.instance().text(), (short)cookieMid,
                                                      (char)cookieLow);
      Method cookieSetter = CodeWithMeReflection.method(4852035486916162223L, key);
      try {
        cookieSetter.invoke(null, cookieArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Runs the argument check before the superclass constructor is called.
  private static BuildInfoService requireBuildInfo(BuildInfoService buildInfoService) {
    // raiseFormattedError ends by throwing on every path, so the return below is reached only with
    // a non-null service. Action id 0 falls into the default branches of raiseFormattedError's
    // switches.
    if (buildInfoService == null) {
      raiseFormattedError(0);
    }
    return buildInfoService;
  }

  /**
   * Makes one static call with key ^ 0x7a609adfcd25L and returns its String unchanged;
   * ClassCastException results if the callee returns another type.
   */
  @Override
  protected String describe(long key) {
    try {
      Object[] describeArgs = CodeWithMeReflection.args(key ^ 0x7a609adfcd25L);
      Method describer = CodeWithMeReflection.method(2135304461796543873L, key);
      try {
        return (String)describer.invoke(null, describeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Builds a description by formatting a value obtained from this object, with two fallbacks. With
   * StringTable.entries() null and a positive key, a non-null first result is returned. A null one
   * is replaced by a static fallback call, and if that is also null, a field of this is read,
   * queried with sourceKey and formatted the same way. With a non-null table the first formatted
   * text is returned as is, even when null. A key of zero or less skips the fallback call and goes
   * straight to the field-based source when the first result is null.
   */
  public String resolveDescription(long key) {
    try {
      long formatKey = key ^ 0x247483bc70a5L;
      int formatHigh = (int)(formatKey >>> 32);
      int formatMid = (int)(formatKey << 32 >>> 48);
      int formatLow = (int)(formatKey << 48 >>> 48);
      long fallbackKey = key ^ 0x2969726bd6a8L;
      long sourceKey = key ^ 0x11921fce9b5eL;
      // Only whether this array is null matters in this method; it is not indexed here.
      String[] table = StringTable.entries();
      Object[] noArguments = CodeWithMeReflection.noArgs();
      Method valueGetter = CodeWithMeReflection.method(-7100359855512739221L, key);
      Object value;
      try {
        // Invoked on this with no arguments; the formatter turns its result, which may be null,
        // into text.
        value = valueGetter.invoke(this, noArguments);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The formatter takes the three parts of formatKey followed by the value. The same method id
      // is used again at the last step, so both sources are formatted alike.
      Object[] formatArgs = CodeWithMeReflection.args(formatHigh, (short)formatMid, (char)formatLow, value);
      Method formatter = CodeWithMeReflection.method(-6982527106468778610L, key);
      String text;
      String[] tableRef;
      try {
        text = (String)formatter.invoke(null, formatArgs);
        tableRef = table;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String result;
      String[] currentTable;
      IllegalArgumentException failure;
      checked:
      {
        tableRead:
        {
          fallback:
          {
            IllegalArgumentException caught;
            try {
              result = text;
              currentTable = tableRef;
              // A key of zero or less jumps past the fallback and the table checks, straight to
              // the decision after the labelled blocks.
              if (key <= 0L) {
                break checked;
              }
              if (currentTable != null) {
                break tableRead;
              }
              // Reached only with a null table: a null text here triggers the static fallback
              // call.
              if (result == null) {
                break fallback;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException rethrown) {
                caught = rethrown;
                throw passThrough(caught);
              }
            }
            try {
              // The first formatted text is non-null at this point and is returned without any
              // fallback.
              return text;
            } catch (IllegalArgumentException e) {
              caught = e;
            }
            throw passThrough(caught);
          }
          // Static fallback call with fallbackKey; its result overwrites both text and result
          // before control drops to the final decision.
          Object[] fallbackArgs = CodeWithMeReflection.args(fallbackKey);
          Method fallbackGetter = CodeWithMeReflection.method(-6918808062216682285L, key);
          try {
            text = (String)fallbackGetter.invoke(null, fallbackArgs);
            result = text;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        try {
          currentTable = tableRef;
        } catch (IllegalArgumentException e) {
          failure = e;
          throw passThrough(failure);
        }
      }
      // Final choice: a non-null table returns result unchanged; otherwise any non-null text wins.
      // Only when the text is still null does the field-based source below run.
      try {
        if (currentTable != null) {
          return result;
        }
        if (result != null) {
          return text;
        }
      } catch (IllegalArgumentException e) {
        failure = e;
        throw passThrough(failure);
      }
      // Last resort: reads the field identified by this id on this object, calls the method found
      // by the next id on that value with sourceKey, and formats the outcome with the same three
      // formatKey parts.
      Object source = CodeWithMeReflection.field(-6979155430624777778L, key).get(this);
      Object[] sourceArgs = CodeWithMeReflection.args(sourceKey);
      Method sourceGetter = CodeWithMeReflection.method(-6978895956263392455L, key);
      Object sourceValue;
      try {
        sourceValue = sourceGetter.invoke(source, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] sourceFormatArgs = CodeWithMeReflection.args(formatHigh, (short)formatMid, (char)formatLow, sourceValue);
      Method sourceFormatter = CodeWithMeReflection.method(-6982527106468778610L, key);
      try {
        result = (String)sourceFormatter.invoke(null, sourceFormatArgs);
        return result;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Finds the current BuildRecord and saves it back, renewing it first when a static check asks
   * for that. The record comes from a static lookup; with a null table and no match, it is read
   * from an object held in a field of this instead. When no record is found, the method returns
   * without saving. If renewal is needed and the record is not already valid, a token read from
   * the record is passed to a method on this to get a new record, which is saved in place of the
   * old one; a LicenseCheckException during renewal leads to the old record being saved.
   */
  @Override
  public void refreshTicket(long key) {
    try {
      long recordKey = key ^ 0x3f609e5ee17cL;
      long lookupKey = key ^ 0x39e204d6fe87L;
      long storedKey = key ^ 0x79bf3fbac8aL;
      long modeKey = key ^ 0x41ad54f47b6aL;
      long validityKey = key ^ 0x668346ec4166L;
      long tokenKey = key ^ 0x61f8b39456c6L;
      long obtainKey = key ^ 0x542cee873708L;
      long saveKey = key ^ 0x764a06696d47L;
      String[] table = StringTable.entries();
      // A static call with recordKey supplies the object that the lookup below searches.
      Object[] sourceArgs = CodeWithMeReflection.args(recordKey);
      Method sourceGetter = CodeWithMeReflection.method(-6327730441729969401L, key);
      Object source;
      try {
        source = sourceGetter.invoke(null, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] lookupArgs = CodeWithMeReflection.args(source, lookupKey);
      Method lookup = CodeWithMeReflection.method(-6312741055252413957L, key);
      BuildRecord record;
      String[] tableRef;
      try {
        record = (BuildRecord)lookup.invoke(null, lookupArgs);
        tableRef = table;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      BuildRecord current;
      resolved:
      {
        loaded:
        {
          try {
            if (false) {
              throw (LicenseCheckException)null;
            }
            current = record;
            // A non-null table takes the looked-up record as final even if it is null. With a null
            // table, a null record falls through to the stored copy.
            if (tableRef != null) {
              break resolved;
            }
            if (current != null) {
              break loaded;
            }
          } catch (LicenseCheckException e) {
            throw passThrough(e);
          }
          // Fallback source: the field with this id on this object holds the store, and the getter
          // resolved next returns the stored record for storedKey.
          Object store = CodeWithMeReflection.field(-6273205227941650918L, key).get(this);
          Object[] storedArgs = CodeWithMeReflection.args(storedKey);
          Method storedGetter = CodeWithMeReflection.method(-6272972138232701715L, key);
          try {
            record = (BuildRecord)storedGetter.invoke(store, storedArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        current = record;
      }
      // No record from either source means there is nothing to refresh or save, so the method ends
      // without any call.
      if (current == null) {
        return;
      }
      Object[] modeArgs = CodeWithMeReflection.args(modeKey);
      Method modeCheck = CodeWithMeReflection.method(-6126202819796116224L, key);
      boolean refreshNeeded;
      try {
        // A static check with modeKey decides whether renewal is attempted; when it is false,
        // control skips to the plain save at the end.
        refreshNeeded = (Boolean)modeCheck.invoke(null, modeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      LicenseCheckException failure;
      if (refreshNeeded) {
        try {
          BuildRecord refreshed;
          refreshDone:
          {
            TicketClient client;
            Object token;
            tokenReady:
            {
              readToken:
              {
                checkValidity:
                {
                  LicenseCheckException caught;
                  try {
                    client = this;
                    token = tableRef;
                    if (key < 0L) {
                      break tokenReady;
                    }
                    if (token != null) {
                      break readToken;
                    }
                    try {
                      // Validity is asked of the object held in a field of this, not of the
                      // record. A true answer keeps the current record and only saves it.
                      Object validator = CodeWithMeReflection.field(-6253678498390583779L, key)
                        .get(client);
                      Object[] validityArgs = CodeWithMeReflection.args(validityKey);
                      Method validityCheck = CodeWithMeReflection.method(-6147664668766669765L,
                                                                         key);
                      boolean valid;
                      try {
                        valid = (Boolean)validityCheck.invoke(validator, validityArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      if (valid) {
                        refreshed = record;
                        break refreshDone;
                      }
                      break checkValidity;
                    } catch (LicenseCheckException e) {
                      caught = e;
                    }
                  } catch (LicenseCheckException e) {
                    try {
                      throw passThrough(e);
                    } catch (LicenseCheckException rethrown) {
                      caught = rethrown;
                    }
                  }
                  throw passThrough(caught);
                }
                client = this;
              }
              // The renewal token is read from the old record with tokenKey. It is then handed,
              // with obtainKey and a null third argument, to a method invoked on this.
              BuildRecord stale = record;
              Object[] tokenArgs = CodeWithMeReflection.args(tokenKey);
              Method tokenGetter = CodeWithMeReflection.method(-6255254567651842390L, key);
              try {
                token = tokenGetter.invoke(stale, tokenArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            Object[] obtainArgs = CodeWithMeReflection.args(token, obtainKey, null);
            Method obtainer = CodeWithMeReflection.method(-6265576086901544305L, key);
            TicketClient target = client;
            try {
              // The returned object must be a BuildRecord, since it replaces the saved record.
              refreshed = (BuildRecord)obtainer.invoke(target, obtainArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // The same saver id is used on every path: it is invoked on this with saveKey and the
          // record to keep.
          Object[] saveArgs = CodeWithMeReflection.args(saveKey, refreshed);
          Method saver = CodeWithMeReflection.method(-6147452947358539358L, key);
          try {
            saver.invoke(this, saveArgs);
            return;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (LicenseCheckException checkError) {
          // A failed renewal still saves the old record, so the stored state stays in place when
          // obtaining a new one throws.
          try {
            Object[] saveArgs = CodeWithMeReflection.args(saveKey, record);
            Method saver = CodeWithMeReflection.method(-6147452947358539358L, key);
            try {
              saver.invoke(this, saveArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // With a negative key or a null table the method ends here. Otherwise it continues to
            // the save below, which stores the same old record.
            if (key < 0L || tableRef == null) {
              return;
            }
          } catch (LicenseCheckException rethrown) {
            failure = rethrown;
            throw passThrough(failure);
          }
        }
      }
      // Reached when no renewal was needed, or after a failed renewal with a non-negative key and
      // a non-null table. A LicenseCheckException from this save is rethrown.
      try {
        Object[] saveArgs = CodeWithMeReflection.args(saveKey, record);
        Method saver = CodeWithMeReflection.method(-6147452947358539358L, key);
        try {
          saver.invoke(this, saveArgs);
          return;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (LicenseCheckException e) {
        failure = e;
      }
      throw passThrough(failure);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Takes the current BuildRecord of this object and reads an assignment token and a fingerprint
   * from it. It pushes them through three update calls on this. Then, with a null table and a
   * token present, it resets a helper held in a field and notifies a handler with the token. With
   * a null table and no record, the token and fingerprint stay null but the three updates still
   * run; the method then returns before the reset and notify steps.
   */
  @Override
  public void checkTicket(int keyHigh, short keyMid, char keyLow) {
    try {
      // Reassembles the key from its parts: keyHigh fills bits 63..32, keyMid bits 31..16 and
      // keyLow bits 15..0. The << 48 >>> 32 on keyMid drops its sign extension, so keyHigh 1,
      // keyMid -1 (0xFFFF) and keyLow 3 give 0x00000001FFFF0003.
      long key = (long)keyHigh << 32 | (long)keyMid << 48 >>> 32 | (long)keyLow << 48 >>> 48;
      long tokenKey = key ^ 0x2a8d42d57c5cL;
      long fingerprintKey = key ^ 0x579cf2cf6b97L;
      int fingerprintHigh = (int)(fingerprintKey >>> 32);
      int fingerprintMid = (int)(fingerprintKey << 32 >>> 48);
      int fingerprintLow = (int)(fingerprintKey << 48 >>> 48);
      long cookieKey = key ^ 0x80d28ffa9b7L;
      long encryptionKey = key ^ 0x1b239727a70aL;
      long exportKey = key ^ 0x3d3ff72847ddL;
      long resetKey = key ^ 0x565fd188d29eL;
      long handlerKey = key ^ 0x1f034e1f0172L;
      long notifyKey = key ^ 0x69f18fd60b84L;
      int notifyHigh = (int)(notifyKey >>> 32);
      int notifyMid = (int)(notifyKey << 32 >>> 48);
      int notifyLow = (int)(notifyKey << 48 >>> 48);
      String[] table = StringTable.entries();
      Object[] noArguments = CodeWithMeReflection.noArgs();
      Method recordGetter = CodeWithMeReflection.method(-9207564183299932379L, key);
      BuildRecord buildRecord;
      String assignmentToken;
      String[] tableRef;
      String userFingerprint;
      try {
        // The record is fetched from this with no arguments. Token and fingerprint start as null
        // so the later steps can run even when the record is missing.
        buildRecord = (BuildRecord)recordGetter.invoke(this, noArguments);
        assignmentToken = null;
        tableRef = table;
        userFingerprint = null;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      idsRead:
      {
        BuildRecord current;
        Object[] tokenArgs;
        tokenArgsReady:
        {
          try {
            current = buildRecord;
            tokenArgs = tableRef;
            if (keyHigh < 0) {
              break tokenArgsReady;
            }
            if (tokenArgs == null) {
              // With a null table and no record, both reads are skipped, and assignmentToken and
              // userFingerprint stay null.
              if (current == null) {
                break idsRead;
              }
              current = buildRecord;
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
          tokenArgs = CodeWithMeReflection.args(tokenKey);
        }
        Method tokenGetter = CodeWithMeReflection.method(-8959185329030837200L, key);
        BuildRecord tokenSource = current;
        Object[] tokenCallArgs = tokenArgs;
        String token;
        try {
          token = (String)tokenGetter.invoke(tokenSource, tokenCallArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The token read from the record feeds the cookie update and, later, the notification.
        assignmentToken = token;
        Object[] fingerprintArgs = CodeWithMeReflection.args(fingerprintHigh, (short)fingerprintMid, (char)fingerprintLow);
        Method fingerprintGetter = CodeWithMeReflection.method(-8959102549542319124L, key);
        try {
          // The fingerprint getter is invoked on buildRecord with the three parts of
          // fingerprintKey.
          userFingerprint = (String)fingerprintGetter.invoke(buildRecord, fingerprintArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object handler;
      handlerReady:
      {
        loadHandler:
        {
          IllegalArgumentException failure;
          try {
            // These three updates run in this order on this object whether or not a record was
            // found; the token and fingerprint, which may be null, are passed to the first one.
            Object[] cookieArgs = CodeWithMeReflection.args(assignmentToken, cookieKey, userFingerprint);
            Method cookieUpdate = CodeWithMeReflection.method(-9055393298306028087L, key);
            try {
              cookieUpdate.invoke(this, cookieArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] encryptionArgs = CodeWithMeReflection.args(encryptionKey);
            Method encryptionUpdate = CodeWithMeReflection.method(-8957844387106342150L, key);
            try {
              encryptionUpdate.invoke(this, encryptionArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] exportArgs = CodeWithMeReflection.args(exportKey, null);
            Method metadataUpdate = CodeWithMeReflection.method(-9208287387505587400L, key);
            try {
              metadataUpdate.invoke(this, exportArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            handler = tableRef;
            if (keyHigh <= 0) {
              break handlerReady;
            }
            if (handler != null) {
              break loadHandler;
            }
            // With a null table and no token there is nothing to announce, so the method returns
            // right after the updates.
            if (assignmentToken == null) {
              return;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            // Before notifying, the object held in a field of this is reset with resetKey. In this
            // method the reset runs only on the null-table path with a token.
            Object resetTarget = CodeWithMeReflection.field(-9049048449971178368L, key).get(this);
            Object[] resetArgs = CodeWithMeReflection.args(resetKey);
            Method reset = CodeWithMeReflection.method(-9004550440325576202L, key);
            try {
              reset.invoke(resetTarget, resetArgs);
              break loadHandler;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        // The receiver of the notification is looked up through another field of this, using
        // handlerKey.
        Object handlerSource = CodeWithMeReflection.field(-8958728384365495161L, key).get(this);
        Object[] handlerArgs = CodeWithMeReflection.args(handlerKey);
        Method handlerGetter = CodeWithMeReflection.method(-9200727565714148602L, key);
        try {
          handler = handlerGetter.invoke(handlerSource, handlerArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The notification carries the token and the three parts of notifyKey, in that argument
      // order.
      Object[] notifyArgs = CodeWithMeReflection.args(assignmentToken, notifyHigh, (short)notifyMid, (char)notifyLow);
      Method notifier = CodeWithMeReflection.method(-9054731549039563673L, key);
      Object receiver = handler;
      try {
        notifier.invoke(receiver, notifyArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Forwards the event and a derived eventKey to a method of the object held in a field of this.
   * Any failure, including a LoadException from the callee, leaves unchanged through rethrow.
   */
  @Override
  public void handleEvent(long key, AccountEvent eventData) throws LoadException {
    try {
      long eventKey = key ^ 0x54214c718269L;
      Object target = CodeWithMeReflection.field(-7755635507297901899L, key).get(this);
      Object[] eventArgs = CodeWithMeReflection.args(eventData, eventKey);
      Method handler = CodeWithMeReflection.method(-7693108181298841757L, key);
      try {
        handler.invoke(target, eventArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Renews the lease of buildRecord and returns one of several TicketResult constants read from
   * static fields. It reads the token, makes a static cookie update, and checks whether the record
   * is leased; if not, it returns the skipped result. Otherwise it sends the prolong request
   * through a service with a TicketCallback and a response filter, then classifies the response.
   * An accepted response is verified against its signature, updates and stores the record, and
   * yields the prolonged result. Other codes yield the offline or rejected results;
   * ConnectionException or FloatingRequestException yields the failed result; any other Throwable
   * is logged and yields another constant.
   */
  @Override
  @NotNull
  protected TicketResult prolongLease(BuildRecord buildRecord, long key) {
    try {
      long tokenKey = key ^ 0x77beda7dc4e8L;
      long cookieKey = key ^ 0x61d4ebd64521L;
      long checkKey = key ^ 0x2b6b9c34feb8L;
      int checkHigh = (int)(checkKey >>> 32);
      int checkMid = (int)(checkKey << 32 >>> 48);
      int checkLow = (int)(checkKey << 48 >>> 48);
      long callbackKey = key ^ 0x6e1ab06ff568L;
      long serviceKey = key ^ 0x4230d6b7b9c6L;
      long prolongKey = key ^ 0x74b98adabac2L;
      long messageKey = key ^ 0x377e81e2d6e3L;
      int messageHigh = (int)(messageKey >>> 32);
      int messageMid = (int)(messageKey << 32 >>> 48);
      int messageLow = (int)(messageKey << 48 >>> 48);
      long verifyKey = key ^ 0x222a3fe1de2bL;
      long updateKey = key ^ 0x47fa003cdceeL;
      long describeKey = key ^ 0xaaf6a67d323L;
      int describeHigh = (int)(describeKey >>> 32);
      int describeMid = (int)(describeKey << 32 >>> 48);
      int describeLow = (int)(describeKey << 48 >>> 48);
      String[] table = StringTable.entries();
      Object[] tokenArgs = CodeWithMeReflection.args(tokenKey);
      Method tokenGetter = CodeWithMeReflection.method(4260063688650749060L, key);
      String assignmentToken;
      String[] tableRef;
      try {
        // The token is read from buildRecord with tokenKey and reused in the cookie update, the
        // callback, the request and the log text.
        assignmentToken = (String)tokenGetter.invoke(buildRecord, tokenArgs);
        tableRef = table;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      TicketResult skippedResult;
      skipped:
      {
        TicketResult offlineResult;
        offline:
        {
          TicketResult rejectedResult;
          rejected:
          {
            TicketResult prolongedResult;
            try {
              Object[] cookieArgs = CodeWithMeReflection.args(cookieKey, assignmentToken);
              Method cookieUpdate = CodeWithMeReflection.method(4259241326827120246L, key);
              try {
                // Static update with cookieKey and the token, made before any lease check.
                cookieUpdate.invoke(null, cookieArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] checkArgs = CodeWithMeReflection.args(checkHigh, (short)checkMid, (char)checkLow);
              Method leaseCheck = CodeWithMeReflection.method(4093224514502253998L, key);
              boolean leased;
              try {
                // The lease check runs on the record itself with the three parts of checkKey.
                leased = (Boolean)leaseCheck.invoke(buildRecord, checkArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // A record that is not leased is not sent to the server: the constant from this
              // static field is returned through the skipped exit.
              if (!leased) {
                skippedResult = (TicketResult)CodeWithMeReflection.field(4179630603990386542L, key).get(null);
                break skipped;
              }
              Object[] filterArgs = CodeWithMeReflection.noArgs();
              Method filterFactory = CodeWithMeReflection.method(4241372854080800534L, key);
              ResponseFilter filter;
              try {
                // The filter comes from a static factory with no arguments. It is passed both to
                // the request and to the offline check below.
                filter = (ResponseFilter)filterFactory.invoke(null, filterArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              ResponseFilter licenseServerFilter = filter;
              // The callback holds this client, callbackKey, the token and the record. A boolean
              // field of it is read after the request to decide on offline handling.
              TicketCallback callback = new TicketCallback(this, callbackKey, assignmentToken, buildRecord);
              Object provider = CodeWithMeReflection.field(4258275271910081587L, key).get(this);
              Object[] serviceArgs = CodeWithMeReflection.args(serviceKey);
              Method serviceGetter = CodeWithMeReflection.method(4099452367372422066L, key);
              Object service;
              try {
                service = serviceGetter.invoke(provider, serviceArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] prolongArgs = CodeWithMeReflection.args(assignmentToken, prolongKey, callback, licenseServerFilter);
              Method prolonger = CodeWithMeReflection.method(4241321250709361588L, key);
              Object prolongResult;
              try {
                // The prolong call runs on the service object returned for serviceKey by the
                // provider held in a field of this; its result is cast to ProlongTicketResponse.
                prolongResult = prolonger.invoke(service, prolongArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              ProlongTicketResponse licenseServerResponse = (ProlongTicketResponse)prolongResult;
              ProlongTicketResponse messageSource;
              Object[] messageArgs;
              messageReady:
              {
                readMessage:
                {
                  accepted:
                  {
                    checkCode:
                    {
                      boolean offlineAllowed;
                      filtered:
                      {
                        ConnectionException thirdFailure;
                        failed:
                        {
                          ConnectionException secondFailure;
                          retried:
                          {
                            ConnectionException firstFailure;
                            try {
                              messageSource = licenseServerResponse;
                              messageArgs = tableRef;
                              if (key < 0L) {
                                break messageReady;
                              }
                              if (messageArgs != null) {
                                break readMessage;
                              }
                              try {
                                // Any code other than the one in this static field is not a
                                // success. The callback flag and the filter decide whether it
                                // counts as offline; otherwise the code is mapped to a rejected
                                // result.
                                if (messageSource.getResponseCode()
                                    != (ResponseCode)CodeWithMeReflection.field(4081204229483114976L, key).get(null)) {
                                  try {
                                    // getBoolean reads the primitive boolean field that the
                                    // callback holds after the request.
                                    offlineAllowed = CodeWithMeReflection.field(4241476257807081869L, key)
                                      .getBoolean(callback);
                                    if (tableRef == null) {
                                      try {
                                        if (offlineAllowed) {
                                          Object[] filterCheckArgs = CodeWithMeReflection.args(licenseServerResponse, null);
                                          Method filterCheck = CodeWithMeReflection.method(4086145634367096035L, key);
                                          try {
                                            // With the flag set, the filter is asked again about
                                            // the response, with a null error. True means the
                                            // offline result; false falls through to the code
                                            // mapping.
                                            offlineAllowed = (Boolean)filterCheck.invoke(licenseServerFilter, filterCheckArgs);
                                            break filtered;
                                          } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                          }
                                        }
                                        break checkCode;
                                      } catch (ConnectionException e) {
                                        thirdFailure = e;
                                        break failed;
                                      }
                                    }
                                    break filtered;
                                  } catch (ConnectionException e) {
                                    secondFailure = e;
                                    break retried;
                                  }
                                }
                                break accepted;
                              } catch (ConnectionException e) {
                                firstFailure = e;
                              }
                            } catch (ConnectionException e) {
                              try {
                                throw passThrough(e);
                              } catch (ConnectionException rethrown) {
                                firstFailure = rethrown;
                              }
                            }
                            // Each caught ConnectionException is rethrown unchanged. Because this
                            // code sits inside the try opened above, it ends in the
                            // ConnectionException handler that returns the failed result.
                            try {
                              throw passThrough(firstFailure);
                            } catch (ConnectionException e) {
                              secondFailure = e;
                            }
                          }
                          try {
                            throw passThrough(secondFailure);
                          } catch (ConnectionException e) {
                            thirdFailure = e;
                          }
                        }
                        throw passThrough(thirdFailure);
                      }
                      // Offline result. The same static field id is also used for one rejected
                      // code and for the result of the generic-failure handler.
                      if (offlineAllowed) {
                        offlineResult = (TicketResult)CodeWithMeReflection.field(4179901501606778814L, key)
                          .get(null);
                        break offline;
                      }
                    }
                    Object responseCode;
                    codeResolved:
                    {
                      try {
                        if (false) {
                          throw (ConnectionException)null;
                        }
                        responseCode = licenseServerResponse.getResponseCode();
                        if (key <= 0L) {
                          break codeResolved;
                        }
                        // For a positive key, the code held in this static field maps to the same
                        // constant as the offline result. Every other code maps to the constant
                        // also used for an unleased record.
                        if (responseCode
                            == (ResponseCode)CodeWithMeReflection.field(4313991714037756766L, key).get(null)) {
                          rejectedResult = (TicketResult)CodeWithMeReflection.field(4179901501606778814L, key)
                            .get(null);
                          break rejected;
                        }
                      } catch (ConnectionException e) {
                        throw passThrough(e);
                      }
                      responseCode = CodeWithMeReflection.field(4179630603990386542L, key).get(null);
                    }
                    rejectedResult = (TicketResult)responseCode;
                    break rejected;
                  }
                  messageSource = licenseServerResponse;
                }
                messageArgs = CodeWithMeReflection.noArgs();
              }
              // Accepted path: the response's message is read first and then serves as the
              // signature.
              Method messageGetter = CodeWithMeReflection.method(4101125615716694853L, key);
              ProlongTicketResponse messageResponse = messageSource;
              Object[] messageCallArgs = messageArgs;
              String message;
              try {
                message = (String)messageGetter.invoke(messageResponse, messageCallArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              String ticketData;
              String signature;
              try {
                Object[] dataArgs = CodeWithMeReflection.args(messageHigh, (short)messageMid, licenseServerResponse, (char)messageLow);
                Method dataGetter = CodeWithMeReflection.method(4101314487476857555L, key);
                try {
                  // The data to verify comes from a static call taking the messageKey parts, with
                  // the response placed between the short and the char.
                  ticketData = (String)dataGetter.invoke(null, dataArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                signature = message;
                if (tableRef == null) {
                  // With a null table, a missing signature becomes an empty string before
                  // verification.
                  signature = signature == null ? "" : message;
                }
              } catch (ConnectionException e) {
                throw passThrough(e);
              }
              // Verification takes verifyKey, the data, the signature and a one-element array
              // holding the provider from a static field. If it throws, the exception goes to one
              // of the handlers below, and the record update is not reached.
              CipherProvider[] providers = {(CipherProvider)CodeWithMeReflection.field(4213834237997515735L, key).get(null)};
              String verifiedSignature = signature;
              Object[] verifyArgs = CodeWithMeReflection.args(verifyKey, ticketData, verifiedSignature, providers);
              Method verifier = CodeWithMeReflection.method(4101186372588055693L, key);
              try {
                verifier.invoke(null, verifyArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] leaseArgs = CodeWithMeReflection.noArgs();
              Method leaseGetter = CodeWithMeReflection.method(4241471252721396849L, key);
              Object lease;
              try {
                // Only after verification is the lease taken from the response and written into
                // buildRecord with updateKey.
                lease = leaseGetter.invoke(licenseServerResponse, leaseArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] updateArgs = CodeWithMeReflection.args(lease, updateKey);
              Method updater = CodeWithMeReflection.method(4242228473540902455L, key);
              try {
                updater.invoke(buildRecord, updateArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object registrySource = CodeWithMeReflection.field(4258613413516290019L, key).get(this);
              Object[] registryArgs = CodeWithMeReflection.noArgs();
              Method registryGetter = CodeWithMeReflection.method(4073916628028113500L, key);
              Object registry;
              try {
                registry = registryGetter.invoke(registrySource, registryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // The updated record is stored through the registry returned by an object held in a
              // field of this.
              Object[] storeArgs = CodeWithMeReflection.args(buildRecord);
              Method storer = CodeWithMeReflection.method(4073815994225416048L, key);
              try {
                storer.invoke(registry, storeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // Prolonged result; it is returned only after the record has been updated and
              // stored.
              prolongedResult = (TicketResult)CodeWithMeReflection.field(4179832414944758546L, key).get(null);
            } catch (ConnectionException | FloatingRequestException error) {
              try {
                TicketResult failedResult = (TicketResult)CodeWithMeReflection.field(4179477345542051982L, key).get(null);
                // The report call takes a small integer naming the exit: 1 skipped, 2 offline, 3
                // rejected, 4 prolonged, 5 this handler, 6 the generic handler. It runs only when
                // the chosen constant is null and the key passes that exit's sign test.
                if (key >= 0L && failedResult == null) {
                  Object[] reportArgs = CodeWithMeReflection.args(5);
                  Method reporter = CodeWithMeReflection.method(4241754070841843993L, key);
                  try {
                    reporter.invoke(null, reportArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
                return failedResult;
              } catch (ConnectionException e) {
                throw passThrough(e);
              }
            } catch (Throwable error) {
              // Any other failure is logged at info level. The text is three decoded fragments
              // around the record description and the token, then the exception class name and,
              // when present, its message.
              StringBuilder builder = new StringBuilder();
              StringBuilder prefixed = builder.append(decodeString(2007074910 + 24342, 2007074910 + 7641, (int)key));
              Object[] describeArgs = CodeWithMeReflection.args(describeHigh, (short)describeMid, (char)describeLow);
              Method describer = CodeWithMeReflection.method(4259985789386191704L, key);
              String description;
              try {
                description = (String)describer.invoke(buildRecord, describeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              prefixed.append(description).append(decodeString(2007074910 + 24343, -2007074910 - 10450, (int)key)).append(assignmentToken)
                .append(decodeString(2007074910 + 24344, -2007074910 - 18488, (int)key));
              builder.append(error.getClass().getName());
              String message = error.getMessage();
              Object result;
              ConnectionException failure;
              resultReady:
              {
                logged:
                {
                  Object logger;
                  loggerReady:
                  {
                    messageAppended:
                    {
                      ConnectionException caught;
                      try {
                        if (false) {
                          throw (ConnectionException)null;
                        }
                        result = tableRef;
                        if (key <= 0L) {
                          break resultReady;
                        }
                        // A non-null table skips logging and goes straight to the result constant.
                        if (result != null) {
                          break logged;
                        }
                        logger = message;
                        if (key <= 0L) {
                          break loggerReady;
                        }
                        // A null message leaves out the separator and the message text, but the
                        // line is still logged.
                        if (logger == null) {
                          break messageAppended;
                        }
                      } catch (ConnectionException e) {
                        try {
                          throw passThrough(e);
                        } catch (ConnectionException rethrown) {
                          caught = rethrown;
                          throw passThrough(caught);
                        }
                      }
                      try {
                        if (false) {
                          throw (ConnectionException)null;
                        }
                        // The separator and message are appended after the class name, so the
                        // logged line reads description, token, class, message.
                        builder.append(decodeString(2007074910 + 24345, 2007074910 + 7154, (int)key))
                          .append(message);
                        break messageAppended;
                      } catch (ConnectionException e) {
                        caught = e;
                      }
                      throw passThrough(caught);
                    }
                    // The logger comes from a static field and is used only on this path of the
                    // method.
                    logger = CodeWithMeReflection.field(4259331542469776219L, key).get(null);
                  }
                  ((Logger)logger).info(builder.toString());
                }
                try {
                  if (false) {
                    throw (ConnectionException)null;
                  }
                  // This static field id is the same one used for the offline result.
                  result = CodeWithMeReflection.field(4179901501606778814L, key).get(null);
                } catch (ConnectionException e) {
                  failure = e;
                  throw passThrough(failure);
                }
              }
              try {
                TicketResult fallback = (TicketResult)result;
                if (key > 0L && fallback == null) {
                  Object[] reportArgs = CodeWithMeReflection.args(6);
                  Method reporter = CodeWithMeReflection.method(4241754070841843993L, key);
                  try {
                    reporter.invoke(null, reportArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
                return fallback;
              } catch (ConnectionException e) {
                failure = e;
              }
              throw passThrough(failure);
            }
            // Reached only from the accepted path, after the record was updated and stored.
            if (key >= 0L && prolongedResult == null) {
              Object[] reportArgs = CodeWithMeReflection.args(4);
              Method reporter = CodeWithMeReflection.method(4241754070841843993L, key);
              try {
                reporter.invoke(null, reportArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            return prolongedResult;
          }
          try {
            // Both rejected mappings end here.
            if (key > 0L && rejectedResult == null) {
              Object[] reportArgs = CodeWithMeReflection.args(3);
              Method reporter = CodeWithMeReflection.method(4241754070841843993L, key);
              try {
                reporter.invoke(null, reportArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            return rejectedResult;
          } catch (ConnectionException e) {
            throw passThrough(e);
          }
        }
        if (key >= 0L && offlineResult == null) {
          Object[] reportArgs = CodeWithMeReflection.args(2);
          Method reporter = CodeWithMeReflection.method(4241754070841843993L, key);
          try {
            reporter.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return offlineResult;
      }
      if (key > 0L && skippedResult == null) {
        Object[] reportArgs = CodeWithMeReflection.args(1);
        Method reporter = CodeWithMeReflection.method(4241754070841843993L, key);
        try {
          reporter.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return skippedResult;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Sends a release request for assignmentToken with reason. It returns true only if the server's
   * response code equals the value in a static field. With a null table and a positive key, a null
   * token, a null reason or an empty reason skips the request and returns false. A failure during
   * the request or the response check is logged at info level with the reason, the token and the
   * error message, and false is returned.
   */
  @Override
  protected boolean releaseTicket(String assignmentToken, long key, String reason) {
    try {
      long serviceKey = key ^ 0x170e66e0a8c5L;
      long releaseKey = key ^ 0x21873a8dabc1L;
      String[] table = StringTable.entries();
      Throwable failure;
      failed:
      {
        skipped:
        {
          Object value;
          try {
            value = assignmentToken;
            // With a null table the token is checked for null first; value then switches to reason
            // for the next checks.
            if (table == null) {
              if (value == null) {
                break skipped;
              }
              value = reason;
            }
          } catch (Throwable e) {
            throw passThrough(e);
          }
          Throwable checkFailure;
          checkFailed:
          {
            String[] currentTable;
            tableRead:
            {
              try {
                currentTable = table;
                // A key of zero or less skips the second null check and goes on to the empty test.
                if (key <= 0L) {
                  break tableRead;
                }
                if (currentTable == null) {
                  if (value == null) {
                    break skipped;
                  }
                  value = reason;
                }
              } catch (Throwable e) {
                throw passThrough(e);
              }
              try {
                currentTable = table;
              } catch (Throwable e) {
                checkFailure = e;
                break checkFailed;
              }
            }
            Throwable releaseFailure;
            releaseFailed:
            {
              released:
              {
                try {
                  if (currentTable != null) {
                    break released;
                  }
                  try {
                    // An empty reason is treated like a missing one: no request is sent, and false
                    // is returned at the skipped exit.
                    if (((String)value).isEmpty()) {
                      break skipped;
                    }
                  } catch (Throwable e) {
                    failure = e;
                    break failed;
                  }
                } catch (Throwable e) {
                  checkFailure = e;
                  break checkFailed;
                }
                try {
                  // The service is obtained for serviceKey from the provider held in a field of
                  // this, as in the other server calls.
                  Object provider = CodeWithMeReflection.field(3034084688195015984L, key).get(this);
                  Object[] serviceArgs = CodeWithMeReflection.args(serviceKey);
                  Method serviceGetter = CodeWithMeReflection.method(3019517366150699697L, key);
                  Object service;
                  try {
                    service = serviceGetter.invoke(provider, serviceArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  // The server call is built as a lambda so the executor can run it with the
                  // headers it supplies. It captures assignmentToken and reason, which are not
                  // reassigned in this method, and uses its own fixed key for lookups.
                  ServerCall call = (headers, retry) -> {
                    long lambdaKey = 106223243134502L;
                    long dataKey = lambdaKey ^ 0x2da7df9694c8L;
                    long requestKey = lambdaKey ^ 0x2cdabe8109c1L;
                    Object[] dataArgs = CodeWithMeReflection.args(dataKey);
                    Method dataGetter = CodeWithMeReflection.method(-8934136790463135294L, lambdaKey);
                    Object requestData;
                    try {
                      // Request data comes from a method on this with dataKey and is fetched each
                      // time the call runs.
                      requestData = dataGetter.invoke(this, dataArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] releaseArgs = CodeWithMeReflection.args(assignmentToken, requestKey, reason, requestData, headers);
                    Method releaser = CodeWithMeReflection.method(-8807413822231579693L, lambdaKey);
                    try {
                      return (ReleaseTicketResponse)releaser.invoke(null, releaseArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                  };
                  // A static factory builds the timeout argument from 1000L.
                  Object[] timeoutArgs = CodeWithMeReflection.args(1000L);
                  Method timeoutFactory = CodeWithMeReflection.method(3162553961879627333L, key);
                  Object timeout;
                  try {
                    timeout = timeoutFactory.invoke(null, timeoutArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] callArgs = CodeWithMeReflection.args(assignmentToken, releaseKey, call, timeout);
                  Method executor = CodeWithMeReflection.method(3161357656817386167L, key);
                  try {
                    // The executor on the service receives the token, releaseKey, the call and the
                    // timeout. Its result replaces value and is cast to ReleaseTicketResponse
                    // below.
                    value = executor.invoke(service, callArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (Throwable e) {
                  releaseFailure = e;
                  break releaseFailed;
                }
              }
              try {
                ReleaseTicketResponse licenseServerResponse = (ReleaseTicketResponse)value;
                try {
                  // Any Throwable from the request or from this comparison ends in the logging
                  // branch below instead of propagating.
                  return licenseServerResponse.getResponseCode()
                         == (ResponseCode)CodeWithMeReflection.field(2999411237768306915L, key).get(null);
                } catch (Throwable e) {
                  throw passThrough(e);
                }
              } catch (Throwable e) {
                releaseFailure = e;
              }
            }
            // The log line joins three decoded fragments with the reason, the token and the
            // failure message; the method then reports the failure as false instead of throwing.
            Logger licenseLogger = (Logger)CodeWithMeReflection.field(3035279115504583256L, key).get(null);
            String errorMessage = releaseFailure.getMessage();
            licenseLogger.info(decodeString(-940165110 - -(char)-16791, -940165110 - -(char)-31488, (int)key) + reason
                               + decodeString(-940165110 - -(char)-16792, 940165110 - (char)-16912, (int)key) + assignmentToken
                               + decodeString(-940165110 - -(char)-16790, -940165110 - -32073, (int)key) + errorMessage);
            return false;
          }
          try {
            throw passThrough(checkFailure);
          } catch (Throwable e) {
            failure = e;
            break failed;
          }
        }
        try {
          // Skipped exit: nothing was sent.
          return false;
        } catch (Throwable e) {
          failure = e;
        }
      }
      throw passThrough(failure);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Asks the server about assignmentToken and returns true only when the ping response code equals
   * the value in a static field. Every Throwable, including one from the initial check, becomes a
   * false result, so callers cannot tell a failed ping from a negative answer.
   */
  public boolean pingServer(long key, String assignmentToken) {
    long checkKey = key ^ 0x218d7138e284L;
    long serviceKey = key ^ 0x2694c591e63L;
    long pingKey = key ^ 0x34e010341d67L;
    try {
      try {
        Object[] checkArgs = CodeWithMeReflection.args(checkKey, assignmentToken);
        Method check = CodeWithMeReflection.method(-7152106320129228333L, key);
        try {
          // A static check with checkKey and the token runs before any service lookup; if it
          // throws, the ping is not sent.
          check.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object provider = CodeWithMeReflection.field(-7152509411667647594L, key).get(this);
        Object[] serviceArgs = CodeWithMeReflection.args(serviceKey);
        Method serviceGetter = CodeWithMeReflection.method(-6971169334698660841L, key);
        Object service;
        try {
          service = serviceGetter.invoke(provider, serviceArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Same shape as the release call: a fixed lambda key, request data from a method on this,
        // and a static request method that receives requestKey, the token, that data and the
        // headers.
        ServerCall call = (headers, retry) -> {
          long lambdaKey = 50788172719837L;
          long dataKey = lambdaKey ^ 0x630ad3c47433L;
          long requestKey = lambdaKey ^ 0x20c3918c28d7L;
          Object[] dataArgs = CodeWithMeReflection.args(dataKey);
          Method dataGetter = CodeWithMeReflection.method(7275810670864539961L, lambdaKey);
          Object requestData;
          try {
            requestData = dataGetter.invoke(this, dataArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] pingArgs = CodeWithMeReflection.args(requestKey, assignmentToken, requestData, headers);
          Method pinger = CodeWithMeReflection.method(7295407435257697093L, lambdaKey);
          try {
            return (PingResponse)pinger.invoke(null, pingArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        };
        // The timeout argument is built from 1000L by a static factory, as in releaseTicket.
        Object[] timeoutArgs = CodeWithMeReflection.args(1000L);
        Method timeoutFactory = CodeWithMeReflection.method(-7114082718544080669L, key);
        Object timeout;
        try {
          timeout = timeoutFactory.invoke(null, timeoutArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] callArgs = CodeWithMeReflection.args(assignmentToken, pingKey, call, timeout);
        Method executor = CodeWithMeReflection.method(-7099516424976698351L, key);
        Object response;
        try {
          response = executor.invoke(service, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // A null response, or any exception here, is caught below and turned into false.
        return ((PingResponse)response).getResponseCode()
               == (ResponseCode)CodeWithMeReflection.field(-6987869432671955387L, key).get(null);
      } catch (Throwable e) {
        throw passThrough(e);
      }
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Obtains a new ticket from the licensing server.
   */
  @Override
  @NotNull
  protected BuildRecord obtainTicket(int keyHigh, String costumeName, short keyMid, char keyLow, Consumer callback)
    throws TicketException, ServerTicketException, ProtocolException, TicketStateException {
    // A static check of costumeName comes first. Then one obtain call on the service runs the
    // request lambda and judges results with the filter lambda. An accepted response is verified
    // against its signature, becomes a new BuildRecord, and is stored in the registry and
    // returned. Other responses raise TicketException or ServerTicketException; the
    // ServerTicketException handler sends a follow-up request and throws a refined
    // ServerTicketException or a ProtocolException. Other failures become ProtocolException or
    // TicketStateException, with messages built from decoded fragments.
    try {
      // Same reassembly as in checkTicket: keyHigh, keyMid and keyLow form bits 63..32, 31..16 and
      // 15..0 of key.
      long key = (long)keyHigh << 32 | (long)keyMid << 48 >>> 32 | (long)keyLow << 48 >>> 48;
      long checkKey = key ^ 0x49a3567634fL;
      long serviceKey = key ^ 0x277e08069fa8L;
      long obtainKey = key ^ 0x11f7546b9cacL;
      long messageKey = key ^ 0x52305f53f08dL;
      int messageHigh = (int)(messageKey >>> 32);
      int messageMid = (int)(messageKey << 32 >>> 48);
      int messageLow = (int)(messageKey << 48 >>> 48);
      long verifyKey = key ^ 0x4764e150f845L;
      long recordKey = key ^ 0x5f9cd24f6aceL;
      long agreementKey = key ^ 0x3579ba15e6dcL;
      int agreementHigh = (int)(agreementKey >>> 32);
      int agreementMid = (int)(agreementKey << 32 >>> 48);
      int agreementLow = (int)(agreementKey << 48 >>> 48);
      long licenseIdKey = key ^ 0x245d8061d2efL;
      long requestSourceKey = key ^ 0x894534a157aL;
      long requestKey = key ^ 0x32a01a3d91b0L;
      int requestHigh = (int)(requestKey >>> 32);
      int requestMid = (int)(requestKey << 32 >>> 48);
      int requestLow = (int)(requestKey << 48 >>> 48);
      long detailsKey = key ^ 0x79692ec24c4L;
      int detailsHigh = (int)(detailsKey >>> 32);
      int detailsMid = (int)(detailsKey << 32 >>> 48);
      int detailsLow = (int)(detailsKey << 48 >>> 48);
      long fallbackKey = key ^ 0x412b95535445L;
      long evaluationKey = key ^ 0x25b7d1d52279L;
      long dispatcherKey = key ^ 0x4e35ff63a15fL;
      long targetKey = key ^ 0x3bbab09ed013L;
      long addressKey = key ^ 0x468fcb52e231L;
      long formatKey = key ^ 0x642a8a988ed5L;
      // Most branches below test this array only for null.
      String[] table = StringTable.entries();
      BuildRecord buildRecord;
      obtained:
      {
        try {
          Object[] checkArgs = CodeWithMeReflection.args(checkKey, costumeName);
          Method check = CodeWithMeReflection.method(2122805269577629720L, key);
          try {
            // costumeName is checked by a static call before any request is made.
            check.invoke(null, checkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The provider is read from the field with this id on this object. The
          // ServerTicketException and malformed-response handlers read the same field again.
          Object provider = CodeWithMeReflection.field(2122896930357305949L, key).get(this);
          Object[] serviceArgs = CodeWithMeReflection.args(serviceKey);
          Method serviceGetter = CodeWithMeReflection.method(2200654361933065692L, key);
          Object service;
          try {
            service = serviceGetter.invoke(provider, serviceArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The obtain call receives costumeName, obtainKey, a ServerCall that performs the
          // request, and a ResponseFilter that judges each result.
          Object[] obtainArgs = CodeWithMeReflection.args(costumeName, obtainKey,
            (ServerCall<ResultWrapper>)(headers, retry) -> {
              // Runs inside the service call with the headers the caller supplies, and uses its
              // own fixed key instead of the method's key.
              long lambdaKey = 1399730750105L;
              long hashKey = lambdaKey ^ 0x4c7e3f4e5077L;
              long timeoutKey = lambdaKey ^ 0x6d60f1b98b21L;
              long partsKey = lambdaKey ^ 0x697edca3d27fL;
              int partHigh = (int)(partsKey >>> 32);
              int partMid = (int)(partsKey << 32 >>> 48);
              int partLow = (int)(partsKey << 48 >>> 48);
              ObtainTicketResponse ticketResponse;
              boolean withHeaders;
              try {
                Object[] hashArgs = CodeWithMeReflection.args(hashKey);
                Method hashGetter = CodeWithMeReflection.method(4664867426442839421L, lambdaKey);
                Object hwHash;
                try {
                  hwHash = hashGetter.invoke(this, hashArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] timeoutArgs = CodeWithMeReflection.args(timeoutKey);
                Method timeoutGetter = CodeWithMeReflection.method(4718562877518224225L, lambdaKey);
                int defaultTimeout;
                try {
                  defaultTimeout = (Integer)timeoutGetter.invoke(this, timeoutArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                // The request arguments interleave costumeName and the three parts of partsKey
                // with the hash value, the default timeout, an int field of this, a false flag and
                // the headers; the order must match the static request method.
                Object[] ticketArgs = CodeWithMeReflection.args(costumeName, partHigh, hwHash, defaultTimeout,
                                                                CodeWithMeReflection.field(4718614821060188847L, lambdaKey).getInt(this),
                                                                (short)partMid, false, (char)partLow, headers);
                Method ticketRequest = CodeWithMeReflection.method(4718090812267384870L, lambdaKey);
                try {
                  ticketResponse = (ObtainTicketResponse)ticketRequest.invoke(null, ticketArgs);
                  // withHeaders records whether headers were supplied for this attempt and is
                  // carried in the ResultWrapper next to the response.
                  withHeaders = headers != null;
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (Throwable lambdaError) {
                throw passThrough(lambdaError);
              }
              return new ResultWrapper<>(ticketResponse, withHeaders);
            }, (ResponseFilter<ResultWrapper>)(result, error) -> {
              try {
                // The filter lambda gets a filter from a static factory on each call and applies
                // it to the response taken out of the result.
                long lambdaKey = 25894567943167L;
                String[] lambdaTable = StringTable.entries();
                ResponseFilter filter;
                AbstractFloatingResponse floatingResponse;
                unwrapped:
                {
                  Object candidate;
                  extracted:
                  {
                    IllegalArgumentException failure;
                    try {
                      Object[] filterArgs = CodeWithMeReflection.noArgs();
                      Method filterFactory = CodeWithMeReflection.method(1738969977158936040L, lambdaKey);
                      try {
                        filter = (ResponseFilter)filterFactory.invoke(null, filterArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      candidate = result;
                      if (lambdaTable != null) {
                        break extracted;
                      }
                      // A null result is tested as a null response, with the error passed along.
                      if (candidate == null) {
                        floatingResponse = null;
                        break unwrapped;
                      }
                    } catch (IllegalArgumentException e) {
                      try {
                        throw passThrough(e);
                      } catch (IllegalArgumentException rethrown) {
                        failure = rethrown;
                        throw passThrough(failure);
                      }
                    }
                    try {
                      // The response is read from a field of the ResultWrapper before being cast
                      // to AbstractFloatingResponse.
                      candidate = CodeWithMeReflection.field(1895425228950680464L, lambdaKey)
                        .get(result);
                      break extracted;
                    } catch (IllegalArgumentException e) {
                      failure = e;
                    }
                    throw passThrough(failure);
                  }
                  floatingResponse = (AbstractFloatingResponse)candidate;
                }
                Object[] testArgs = CodeWithMeReflection.args(floatingResponse, error);
                Method tester = CodeWithMeReflection.method(1894478422909838877L, lambdaKey);
                try {
                  // The filter's verdict, unboxed from Boolean, is returned as this lambda's
                  // answer.
                  return (Boolean)tester.invoke(filter, testArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (Throwable undeclared) {
                throw rethrow(undeclared);
              }
            });
          Method obtainer = CodeWithMeReflection.method(2067810262520034778L, key);
          Object obtainResult;
          try {
            // The obtain call runs on the service and yields a ResultWrapper; the response and a
            // flag are then read from two of its fields.
            obtainResult = obtainer.invoke(service, obtainArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          ResultWrapper wrapper = (ResultWrapper)obtainResult;
          ObtainTicketResponse ticketResponse = (ObtainTicketResponse)CodeWithMeReflection.field(2224197271522785024L,
                                                                                                 key).get(wrapper);
          // Boolean.TRUE.equals reads a null field as false, so evaluation is false unless the
          // field holds TRUE.
          boolean evaluation = Boolean.TRUE.equals(CodeWithMeReflection.field(2222595921377880358L, key)
                                                     .get(wrapper));
          rejected:
          {
            ObtainTicketResponse detailsSource;
            Object[] detailsArgs;
            detailsReady:
            {
              readDetails:
              {
                ResponseCode responseCode;
                ResponseCode expectedCode;
                compareCode:
                {
                  notAccepted:
                  {
                    try {
                      if (false) {
                        throw (TicketException)null;
                      }
                      // Success is detected by comparing the response code by identity with the
                      // code held in a static field.
                      responseCode = ticketResponse.getResponseCode();
                      expectedCode = (ResponseCode)CodeWithMeReflection.field(2219497061799729038L,
                                                                              key).get(null);
                      // A non-null table skips the success path and goes to the later comparison,
                      // which uses this same expected code, so a matching code leads to the detail
                      // reads instead of a new record.
                      if (table != null) {
                        break compareCode;
                      }
                      if (responseCode != expectedCode) {
                        break notAccepted;
                      }
                    } catch (TicketException e) {
                      throw passThrough(e);
                    }
                    Object[] signatureArgs = CodeWithMeReflection.noArgs();
                    Method signatureGetter = CodeWithMeReflection.method(2198958702440832299L, key);
                    String signature;
                    try {
                      // Signature first, then data: the data comes from a static call with the
                      // messageKey parts and the response, and the pair is checked by the verifier
                      // before any ticket value is read.
                      signature = (String)signatureGetter.invoke(ticketResponse, signatureArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    String ticketData;
                    String checkedSignature;
                    try {
                      Object[] dataArgs = CodeWithMeReflection.args(messageHigh, (short)messageMid, ticketResponse,
                                                                    (char)messageLow);
                      Method dataGetter = CodeWithMeReflection.method(2199074405064740029L, key);
                      try {
                        ticketData = (String)dataGetter.invoke(null, dataArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      checkedSignature = signature;
                      if (table == null) {
                        // With a null table, a missing signature is verified as an empty string.
                        checkedSignature = checkedSignature == null ? "" : signature;
                      }
                    } catch (TicketException e) {
                      throw passThrough(e);
                    }
                    CipherProvider[] providers = {(CipherProvider)CodeWithMeReflection.field(2023504534638798265L,
                                                                                             key).get(null)};
                    String verifiedSignature = checkedSignature;
                    Object[] verifyArgs = CodeWithMeReflection.args(verifyKey, ticketData, verifiedSignature, providers);
                    Method verifier = CodeWithMeReflection.method(2198937528029514467L, key);
                    try {
                      // If verification throws, no record is created, and the exception goes to
                      // the matching handler below.
                      verifier.invoke(null, verifyArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] ticketIdArgs = CodeWithMeReflection.noArgs();
                    Method ticketIdGetter = CodeWithMeReflection.method(2067159708851940360L, key);
                    Object ticketId;
                    try {
                      // Ticket id, expiration time, bearer token and extra data are read from the
                      // verified response in this order and passed, with costumeName and
                      // recordKey, to a factory method on this.
                      ticketId = ticketIdGetter.invoke(ticketResponse, ticketIdArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] expirationArgs = CodeWithMeReflection.noArgs();
                    Method expirationGetter = CodeWithMeReflection.method(2067233174251184081L, key);
                    long expirationTime;
                    try {
                      // Expiration is unboxed from Long, so a null value raises
                      // NullPointerException, which the final Throwable handler turns into a
                      // ProtocolException.
                      expirationTime = (Long)expirationGetter.invoke(ticketResponse, expirationArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] bearerArgs = CodeWithMeReflection.noArgs();
                    Method bearerGetter = CodeWithMeReflection.method(2067960297293629983L, key);
                    Object bearerToken;
                    try {
                      bearerToken = bearerGetter.invoke(ticketResponse, bearerArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] extraArgs = CodeWithMeReflection.noArgs();
                    Method extraGetter = CodeWithMeReflection.method(2067318641382035378L, key);
                    Object extraData;
                    try {
                      extraData = extraGetter.invoke(ticketResponse, extraArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] recordArgs = CodeWithMeReflection.args(costumeName, recordKey, ticketId, expirationTime, bearerToken,
                                                                    extraData);
                    Method recordFactory = CodeWithMeReflection.method(2122867735938739316L, key);
                    BuildRecord created;
                    try {
                      created = (BuildRecord)recordFactory.invoke(this, recordArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    buildRecord = created;
                    Object registrySource = CodeWithMeReflection.field(2123384659431326093L, key)
                      .get(this);
                    Object[] registryArgs = CodeWithMeReflection.noArgs();
                    Method registryGetter = CodeWithMeReflection.method(2226767062479234098L, key);
                    Object registry;
                    try {
                      registry = registryGetter.invoke(registrySource, registryArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] storeArgs = CodeWithMeReflection.args(buildRecord);
                    Method storer = CodeWithMeReflection.method(2226888585929126174L, key);
                    try {
                      // The new record is stored in the registry before the method returns it;
                      // break obtained is the only way out of the try that does not throw.
                      storer.invoke(registry, storeArgs);
                      break obtained;
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                  }
                  try {
                    if (false) {
                      throw (TicketException)null;
                    }
                    detailsSource = ticketResponse;
                    detailsArgs = table;
                    // A char is never below '\0', so this test is true only when keyLow is 0.
                    if (keyLow <= '\0') {
                      break detailsReady;
                    }
                    if (detailsArgs != null) {
                      break readDetails;
                    }
                    // With a null table, a second code from another static field decides between
                    // reading the details and throwing the plain TicketException.
                    responseCode = detailsSource.getResponseCode();
                    expectedCode = (ResponseCode)CodeWithMeReflection.field(2197978324963597060L,
                                                                            key).get(null);
                  } catch (TicketException e) {
                    throw passThrough(e);
                  }
                }
                // A code that differs from the expected one leaves the details unread and ends at
                // the TicketException that carries the response message.
                if (responseCode != expectedCode) {
                  break rejected;
                }
                detailsSource = ticketResponse;
              }
              detailsArgs = CodeWithMeReflection.noArgs();
            }
            Method agreementGetter = CodeWithMeReflection.method(2067410925262107166L, key);
            ObtainTicketResponse agreementSource = detailsSource;
            Object[] agreementArgs = detailsArgs;
            String agreement;
            try {
              // Agreement text, license id and request source are read from the response. With a
              // null table, a ServerTicketException is built only when all three are non-null.
              agreement = (String)agreementGetter.invoke(agreementSource, agreementArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String agreementText = agreement;
            Object[] licenseIdArgs = CodeWithMeReflection.noArgs();
            Method licenseIdGetter = CodeWithMeReflection.method(2057914029614351905L, key);
            String licenseIdValue;
            try {
              licenseIdValue = (String)licenseIdGetter.invoke(ticketResponse, licenseIdArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String licenseId = licenseIdValue;
            Object[] requestSourceArgs = CodeWithMeReflection.noArgs();
            Method requestSourceGetter = CodeWithMeReflection.method(2057995190255901758L, key);
            String requestSource;
            try {
              requestSource = (String)requestSourceGetter.invoke(ticketResponse, requestSourceArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            String present;
            detailsChecked:
            {
              String[] currentTable;
              TicketException failure;
              secondCheck:
              {
                try {
                  if (false) {
                    throw (TicketException)null;
                  }
                  present = agreementText;
                  currentTable = table;
                  // A negative keyMid skips the agreement check and goes to the keyLow test.
                  if (keyMid < 0) {
                    break secondCheck;
                  }
                  if (currentTable == null) {
                    // Null agreement text leads to the rejection exit, which throws
                    // TicketException.
                    if (present == null) {
                      break rejected;
                    }
                    present = licenseId;
                  }
                } catch (TicketException e) {
                  throw passThrough(e);
                }
                try {
                  if (false) {
                    throw (TicketException)null;
                  }
                  if (keyLow <= '\0') {
                    break detailsChecked;
                  }
                  currentTable = table;
                } catch (TicketException e) {
                  failure = e;
                  throw passThrough(failure);
                }
              }
              try {
                if (false) {
                  throw (TicketException)null;
                }
                if (currentTable != null) {
                  break detailsChecked;
                }
                // A null license id also rejects; otherwise the request source decides below.
                if (present == null) {
                  break rejected;
                }
                present = requestSource;
                break detailsChecked;
              } catch (TicketException e) {
                failure = e;
              }
              throw passThrough(failure);
            }
            try {
              if (false) {
                throw (TicketException)null;
              }
              if (present != null) {
                // Thrown inside the try, this is caught by the ServerTicketException handler
                // below. Java allows that catch after the TicketException catch only if
                // ServerTicketException is not a subclass of TicketException, so the first handler
                // does not take it.
                throw new ServerTicketException(ticketResponse.getMessage(), agreementText, requestSource, licenseId, evaluation);
              }
            } catch (TicketException e) {
              throw passThrough(e);
            }
          }
          // Every rejection that does not qualify for ServerTicketException ends here, with the
          // response's message.
          throw new TicketException(ticketResponse.getMessage());
        } catch (TicketException licenseException) {
          // A TicketException from anywhere in the try is replaced by a new one with only its
          // message, so the original stack trace and cause are not kept.
          throw new TicketException(licenseException.getMessage());
        } catch (ServerTicketException serverError) {
          // Fetches the service again and reads the agreement text, license id and request source
          // back from the exception. It then sends a follow-up request whose result decides
          // between a refined ServerTicketException and a ProtocolException. Exceptions thrown in
          // this handler are not caught by the sibling handlers; they reach the outer catch, which
          // rethrows them unchanged.
          Object provider = CodeWithMeReflection.field(2122896930357305949L, key).get(this);
          Object[] serviceArgs = CodeWithMeReflection.args(serviceKey);
          Method serviceGetter = CodeWithMeReflection.method(2200654361933065692L, key);
          Object service;
          try {
            service = serviceGetter.invoke(provider, serviceArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] agreementArgs = CodeWithMeReflection.args(agreementHigh, (short)agreementMid, (char)agreementLow);
          Method agreementGetter = CodeWithMeReflection.method(2121933390007158472L, key);
          Object agreementText;
          try {
            agreementText = agreementGetter.invoke(serverError, agreementArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] licenseIdArgs = CodeWithMeReflection.args(licenseIdKey);
          Method licenseIdGetter = CodeWithMeReflection.method(2058028713390129278L, key);
          Object licenseId;
          try {
            licenseId = licenseIdGetter.invoke(serverError, licenseIdArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] requestSourceArgs = CodeWithMeReflection.args(requestSourceKey);
          Method requestSourceGetter = CodeWithMeReflection.method(2058082260323426577L, key);
          Object requestSource;
          try {
            requestSource = requestSourceGetter.invoke(serverError, requestSourceArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          short requestShort = (short)requestMid;
          Object handler = CodeWithMeReflection.field(2223318134419422216L, key).get(null);
          Object[] contextArgs = CodeWithMeReflection.noArgs();
          Method contextFactory = CodeWithMeReflection.method(2171997621465567177L, key);
          Object context;
          try {
            context = contextFactory.invoke(null, contextArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The follow-up request receives costumeName, the three values from the exception, a
          // true flag, nulls in two places, the requestKey parts, the caller's callback, a handler
          // from a static field and a context from a static factory, in exactly this order.
          Object[] requestArgs = CodeWithMeReflection.args(costumeName, agreementText, licenseId, requestSource, true, null,
                                                           requestHigh, requestShort, null, callback, handler, (char)requestLow, context);
          Method floatingRequest = CodeWithMeReflection.method(2030528686459232121L, key);
          ResponseWrapper requestData;
          try {
            requestData = (ResponseWrapper)floatingRequest.invoke(service, requestArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          String errorText;
          String checkedError;
          errorResolved:
          {
            ResponseWrapper errorSource;
            Object[] errorArgs;
            errorArgsReady:
            {
              fallback:
              {
                noDetails:
                {
                  try {
                    errorSource = requestData;
                    errorArgs = table;
                    if (keyMid <= 0) {
                      break errorArgsReady;
                    }
                    if (errorArgs != null) {
                      break fallback;
                    }
                    Object[] failedArgs = CodeWithMeReflection.noArgs();
                    Method failedCheck = CodeWithMeReflection.method(2084438196079449232L, key);
                    ResponseWrapper checkedWrapper = errorSource;
                    boolean requestFailed;
                    try {
                      // If the wrapper reports no failure, the error text comes from the fallback
                      // getter with fallbackKey.
                      requestFailed = (Boolean)failedCheck.invoke(checkedWrapper, failedArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    if (!requestFailed) {
                      break noDetails;
                    }
                  } catch (TicketException e) {
                    throw passThrough(e);
                  }
                  Object[] detailsArgs = CodeWithMeReflection.args(detailsHigh, (short)detailsMid, (char)detailsLow);
                  Method detailsGetter = CodeWithMeReflection.method(2084294916021621973L, key);
                  Object details;
                  try {
                    // On failure, the details object is fetched with the detailsKey parts and its
                    // text is read; a null text also falls back to the getter with fallbackKey.
                    details = detailsGetter.invoke(requestData, detailsArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] textArgs = CodeWithMeReflection.noArgs();
                  Method textGetter = CodeWithMeReflection.method(2113770070814374466L, key);
                  try {
                    errorText = (String)textGetter.invoke(details, textArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  TicketException failure;
                  try {
                    if (false) {
                      throw (TicketException)null;
                    }
                    checkedError = errorText;
                    // A char is never below '\0', so whether errorText is taken as final here
                    // depends only on the table being non-null.
                    if (keyLow < '\0' || table != null) {
                      break errorResolved;
                    }
                    if (checkedError == null) {
                      break noDetails;
                    }
                  } catch (TicketException e) {
                    try {
                      throw passThrough(e);
                    } catch (TicketException rethrown) {
                      failure = rethrown;
                      throw passThrough(failure);
                    }
                  }
                  try {
                    if (false) {
                      throw (TicketException)null;
                    }
                    // A failed request with a non-null detail text ends the call with a
                    // ProtocolException carrying that text.
                    throw new ProtocolException(errorText);
                  } catch (TicketException e) {
                    failure = e;
                  }
                  throw passThrough(failure);
                }
                errorSource = requestData;
              }
              errorArgs = CodeWithMeReflection.args(fallbackKey);
            }
            Method errorGetter = CodeWithMeReflection.method(2057630799288383432L, key);
            ResponseWrapper errorReceiver = errorSource;
            Object[] errorCallArgs = errorArgs;
            try {
              errorText = (String)errorGetter.invoke(errorReceiver, errorCallArgs);
              checkedError = errorText;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          try {
            // A non-null error text takes the place the agreement text had in a new
            // ServerTicketException. The message, request source, license id and constraint flag
            // are taken from the original exception.
            if (checkedError != null) {
              String message = serverError.getMessage();
              String agreement = errorText;
              Object[] sourceArgs = CodeWithMeReflection.args(requestSourceKey);
              Method sourceGetter = CodeWithMeReflection.method(2058082260323426577L, key);
              String requestSourceText;
              try {
                requestSourceText = (String)sourceGetter.invoke(serverError, sourceArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] idArgs = CodeWithMeReflection.args(licenseIdKey);
              Method idGetter = CodeWithMeReflection.method(2058028713390129278L, key);
              String licenseIdText;
              try {
                licenseIdText = (String)idGetter.invoke(serverError, idArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] evaluationArgs = CodeWithMeReflection.args(evaluationKey);
              Method evaluationCheck = CodeWithMeReflection.method(2121988448757768211L, key);
              boolean isConstrained;
              try {
                isConstrained = (Boolean)evaluationCheck.invoke(serverError, evaluationArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new ServerTicketException(message, agreement, requestSourceText, licenseIdText, isConstrained);
            }
          } catch (TicketException e) {
            throw passThrough(e);
          }
          // Without an error text, the server's original message is reported as a
          // ProtocolException.
          throw new ProtocolException(serverError.getMessage());
        } catch (ErrorResponse errorResponse) {
          // An ErrorResponse is reported as a ProtocolException with the text read from it.
          Object[] textArgs = CodeWithMeReflection.noArgs();
          Method textGetter = CodeWithMeReflection.method(2057672875628369102L, key);
          String text;
          try {
            text = (String)textGetter.invoke(errorResponse, textArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          throw new ProtocolException(text);
        } catch (MalformedResponseException malformed) {
          // A malformed response produces a ProtocolException. Its message names the server
          // address when the dispatcher can resolve one, and is a fixed decoded text otherwise.
          int messageIndex = -1458546960 - -27180;
          Object provider = CodeWithMeReflection.field(2122896930357305949L, key).get(this);
          Object[] dispatcherArgs = CodeWithMeReflection.args(dispatcherKey);
          Method dispatcherGetter = CodeWithMeReflection.method(2163381458367721795L, key);
          Dispatcher dispatcher;
          try {
            dispatcher = (Dispatcher)dispatcherGetter.invoke(provider, dispatcherArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Dispatcher resolvedDispatcher = dispatcher;
          // The decoded string is discarded; the call only fills the matching slot of
          // decodedStrings.
          decodeString(messageIndex, 1458546960 - 19932, (int)key);
          String address;
          addressResolved:
          {
            Dispatcher current;
            Object target;
            targetReady:
            {
              try {
                if (false) {
                  throw (TicketException)null;
                }
                current = resolvedDispatcher;
                target = table;
                if (keyMid < 0) {
                  break targetReady;
                }
                // With a null table and no dispatcher, address is null and the fixed message is
                // used.
                if (target == null) {
                  if (current == null) {
                    address = null;
                    break addressResolved;
                  }
                  current = resolvedDispatcher;
                }
              } catch (TicketException e) {
                throw passThrough(e);
              }
              Object registry = CodeWithMeReflection.field(2123384659431326093L, key).get(this);
              Object[] targetArgs = CodeWithMeReflection.args(targetKey);
              Method targetGetter = CodeWithMeReflection.method(2222277245042569193L, key);
              try {
                // The target passed to the dispatcher comes from the registry object held in a
                // field of this, with targetKey.
                target = targetGetter.invoke(registry, targetArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            // The third argument tells the dispatcher whether that registry object is a
            // ServiceMarker.
            Object[] addressArgs = CodeWithMeReflection.args(target, addressKey,
                                                             CodeWithMeReflection.field(2123384659431326093L, key).get(this) instanceof ServiceMarker);
            Method addressGetter = CodeWithMeReflection.method(2162876309737939183L, key);
            Dispatcher addressSource = current;
            try {
              address = (String)addressGetter.invoke(addressSource, addressArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          String serverAddress = address;
          String message;
          messageBuilt:
          {
            try {
              if (false) {
                throw (TicketException)null;
              }
              if (serverAddress == null) {
                message = decodeString(-1458546960 - -27181, 1458546960 - 11392, (int)key);
                break messageBuilt;
              }
            } catch (TicketException e) {
              throw passThrough(e);
            }
            // The address plus a decoded suffix, and a second decoded string, are formatted by a
            // static method; the result is then wrapped in a decoded prefix and suffix.
            Object[] formatArgs = CodeWithMeReflection.args(formatKey,
                                                            serverAddress + decodeString(-1458546960 - -27170, -1458546960 - -(char)-25758, (int)key),
                                                            decodeString(-1458546960 - -27171, 1458546960 - (char)-29869, (int)key));
            Method formatter = CodeWithMeReflection.method(2067702047632341469L, key);
            String formatted;
            try {
              formatted = (String)formatter.invoke(null, formatArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            message = decodeString(-1458546960 - -27168, 1458546960 - 18221, (int)key) + formatted
                      + decodeString(-1458546960 - -27169, 1458546960 - (char)-31406, (int)key);
          }
          throw new ProtocolException(message);
        } catch (ConnectionException connectionError) {
          // A ConnectionException becomes a TicketStateException, using its message when one
          // exists and the no-argument constructor otherwise.
          String message = connectionError.getMessage();
          TicketStateException stateError;
          built:
          {
            try {
              if (false) {
                throw (TicketException)null;
              }
              if (message != null) {
                stateError = new TicketStateException(message);
                break built;
              }
            } catch (TicketException e) {
              throw passThrough(e);
            }
            stateError = new TicketStateException();
          }
          throw stateError;
        } catch (IOException ioException) {
          // The solution text comes from NetUtils and becomes the second constructor argument; the
          // IOException is attached as the cause.
          String networkErrorSolutionMessage = NetUtils.INSTANCE.getNetworkErrorSolutionMessage(ioException, false);
          String reason;
          described:
          {
            try {
              if (false) {
                throw (TicketException)null;
              }
              // For an unknown host only its message follows a decoded prefix; other I/O errors
              // use toString, which also names the exception class.
              if (ioException instanceof UnknownHostException) {
                String message = ioException.getMessage();
                reason = decodeString(-1458546960 - -27174, 1458546960 - 23217, (int)key) + message;
                break described;
              }
            } catch (TicketException e) {
              throw passThrough(e);
            }
            reason = ioException.toString();
          }
          // initCause returns Throwable, so the cast restores the ProtocolException type for the
          // throw.
          throw (ProtocolException)new ProtocolException(decodeString(-1458546960 - -27175, 1458546960 - 14751, (int)key) + costumeName
                                                         + decodeString(-1458546960 - -27172, -1458546960 - -23042, (int)key) + reason,
                                                         networkErrorSolutionMessage)
            .initCause(ioException);
        } catch (Throwable throwable) {
          // Any remaining failure becomes a ProtocolException naming costumeName and the failure
          // message, with the exception's class name as the second argument.
          String message = throwable.getMessage();
          throw new ProtocolException(decodeString(-1458546960 - -27173, 1458546960 - 32574, (int)key) + costumeName
                                      + decodeString(-1458546960 - -27177, -1458546960 - -11086, (int)key) + message,
                                      throwable.getClass().getName());
        }
      }
      // buildRecord is assigned only on the success path, the one way out of the obtained block
      // without throwing, so it is definitely assigned here. A null record with a non-negative
      // keyMid triggers the report call with code 7 before returning.
      if (keyMid >= 0 && buildRecord == null) {
        Object[] reportArgs = CodeWithMeReflection.args(7);
        Method reporter = CodeWithMeReflection.method(2068235885042288503L, key);
        try {
          reporter.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return buildRecord;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Returns a ResponseFilter. With a null table, it accepts a response only when the response is
   * present, its code differs from the one in a static field, and three String getters on it
   * return non-null values; the first two results are checked for null, and the third decides.
   * With a non-null table, only the first getter's result decides.
   */
  private static <R extends AbstractFloatingResponse> ResponseFilter<R> successPredicate() {
    return (response, error) -> {
      try {
        long key = 13604767792670L;
        String[] table = StringTable.entries();
        AbstractFloatingResponse current;
        try {
          current = response;
          // A null response is rejected before any getter is called.
          if (table == null) {
            if (current == null) {
              return false;
            }
            current = response;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        codeChecked:
        {
          IllegalArgumentException failure;
          try {
            if (table != null) {
              break codeChecked;
            }
            // A response carrying the code from this static field is rejected.
            if (current.getResponseCode()
                == (ResponseCode)CodeWithMeReflection.field(-19087978447079681L, key).get(null)) {
              return false;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            current = response;
            break codeChecked;
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        String value;
        firstRead:
        {
          IllegalArgumentException failure;
          try {
            Object[] noArguments = CodeWithMeReflection.noArgs();
            // The first getter is invoked on current, which refers to the same object as response.
            Method getter = CodeWithMeReflection.method(-161575378489142417L, key);
            AbstractFloatingResponse receiver = current;
            try {
              value = (String)getter.invoke(receiver, noArguments);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (table != null) {
              break firstRead;
            }
            if (value == null) {
              return false;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            Object[] noArguments = CodeWithMeReflection.noArgs();
            // The second getter's result replaces value and is null-checked in the next block.
            Method getter = CodeWithMeReflection.method(-144609226004486320L, key);
            try {
              value = (String)getter.invoke(response, noArguments);
              break firstRead;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        secondRead:
        {
          IllegalArgumentException failure;
          try {
            if (table != null) {
              break secondRead;
            }
            if (value == null) {
              return false;
            }
          } catch (IllegalArgumentException e) {
            try {
              throw passThrough(e);
            } catch (IllegalArgumentException rethrown) {
              failure = rethrown;
              throw passThrough(failure);
            }
          }
          try {
            Object[] noArguments = CodeWithMeReflection.noArgs();
            // The third getter's result alone decides the final answer.
            Method getter = CodeWithMeReflection.method(-144567104448971441L, key);
            try {
              value = (String)getter.invoke(response, noArguments);
              break secondRead;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            failure = e;
          }
          throw passThrough(failure);
        }
        try {
          if (value != null) {
            return true;
          }
          return false;
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
      } catch (Throwable undeclared) {
        throw rethrow(undeclared);
      }
    };
  }

  // Builds a formatted message for the given check code and throws it.
  private static void raiseFormattedError(int actionId) {
    // With a null table, the action id picks every piece. Ids 1 to 7 use one pattern with two
    // parameters and throw IllegalStateException; any other id uses a second pattern with three
    // parameters and throws IllegalArgumentException. Every parameter is a decoded string.
    try {
      long seed = 10329377536002L;
      String[] table = StringTable.entries();
      String errorMessage;
      patternChosen:
      {
        try {
          // Pattern choice: ids 1 to 7 share one pattern string, and every other id, including 0
          // from requireBuildInfo, uses the other.
          switch (actionId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              break;
            default:
              errorMessage = decodeString(18874080 - (char)-10119, 18874080 - (char)-20599, (int)seed);
              break patternChosen;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        errorMessage = decodeString(18874080 - (char)-10118, 18874080 - (char)-24566, (int)seed);
      }
      int paramCount;
      countChosen:
      {
        IllegalArgumentException failure;
        try {
          // With a null table, ids 1 to 7 get two parameter slots and other ids get three,
          // matching the number of values filled below.
          paramCount = actionId;
          if (table != null) {
            break countChosen;
          }
          switch (paramCount) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              paramCount = 2;
              break countChosen;
            default:
              break;
          }
        } catch (IllegalArgumentException e) {
          try {
            throw passThrough(e);
          } catch (IllegalArgumentException rethrown) {
            failure = rethrown;
            throw passThrough(failure);
          }
        }
        try {
          paramCount = 3;
          break countChosen;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      Object[] params;
      firstFilled:
      {
        IllegalArgumentException failure;
        knownFirst:
        {
          IllegalArgumentException caught;
          firstFailed:
          {
            try {
              params = new Object[paramCount];
              if (table != null) {
                break firstFilled;
              }
              switch (actionId) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                  break knownFirst;
                default:
                  break;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException rethrown) {
                caught = rethrown;
                break firstFailed;
              }
            }
            try {
              try {
                params[0] = decodeString(18874080 - (char)-10117, -18874080 - -(char)-6207, (int)seed);
                if (table != null) {
                  break knownFirst;
                }
                break firstFilled;
              } catch (IllegalArgumentException e) {
                caught = e;
              }
            } catch (IllegalArgumentException e) {
              failure = e;
              throw passThrough(failure);
            }
          }
          try {
            throw passThrough(caught);
          } catch (IllegalArgumentException e) {
            failure = e;
            throw passThrough(failure);
          }
        }
        try {
          params[0] = decodeString(18874080 - (char)-10116, 18874080 - (char)-29303, (int)seed);
          break firstFilled;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      secondFilled:
      {
        IllegalArgumentException failure;
        lastCode:
        {
          IllegalArgumentException caught;
          secondFailed:
          {
            try {
              // Second parameter: ids 1 to 6 share one string, id 7 has its own, and other ids use
              // a third.
              switch (actionId) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                  break;
                case 7:
                  break lastCode;
                default:
                  params[1] = decodeString(18874080 - (char)-10115, -18874080 - -(char)-32198, (int)seed);
                  if (table != null) {
                    break;
                  }
                  break secondFilled;
              }
            } catch (IllegalArgumentException e) {
              try {
                throw passThrough(e);
              } catch (IllegalArgumentException rethrown) {
                caught = rethrown;
                break secondFailed;
              }
            }
            try {
              try {
                params[1] = decodeString(18874080 - (char)-10114, 18874080 - (char)-12092, (int)seed);
                if (table != null) {
                  break lastCode;
                }
                break secondFilled;
              } catch (IllegalArgumentException e) {
                caught = e;
              }
            } catch (IllegalArgumentException e) {
              failure = e;
              throw passThrough(failure);
            }
          }
          try {
            throw passThrough(caught);
          } catch (IllegalArgumentException e) {
            failure = e;
            throw passThrough(failure);
          }
        }
        try {
          params[1] = decodeString(18874080 - (char)-10113, 18874080 - (char)-8985, (int)seed);
          break secondFilled;
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      }
      try {
        switch (actionId) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            break;
          default:
            // Only unknown ids get a third parameter, which fills the third slot allocated for
            // them.
            params[2] = decodeString(18874080 - (char)-10112, 18874080 - (char)-14806, (int)seed);
            break;
        }
      } catch (IllegalArgumentException e) {
        try {
          throw passThrough(e);
        } catch (IllegalArgumentException rethrown) {
          throw passThrough(rethrown);
        }
      }
      RuntimeException error;
      created:
      {
        String formattedMessage;
        try {
          // String.format fills the pattern with params. Ids 1 to 7 then get an
          // IllegalStateException and all other ids an IllegalArgumentException.
          formattedMessage = String.format(errorMessage, params);
          switch (actionId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              break;
            default:
              error = new IllegalArgumentException(formattedMessage);
              break created;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        error = new IllegalStateException(formattedMessage);
      }
      // The method does not return normally: the built exception is thrown here, and any failure
      // while building it leaves through rethrow.
      throw error;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Returns its argument unchanged; callers write throw passThrough(e) so the same exception
   * object continues outward.
   */
  private static Throwable passThrough(Throwable t) {
    return t;
  }

  // Decodes an entry of the string table and caches the result.
  private static String decodeString(final int index, final int key, final int seed) {
    // Only the low 16 bits of index ^ seed ^ 0xFFFFDE75 are kept, and the result must be below 24
    // to index the tables. For example, when the low 16 bits of index ^ seed are 0xDE74, the slot
    // is 1.
    final int slot = (index ^ seed ^ 0xFFFFDE75) & 0xFFFF;
    // Decoding happens once per slot. The cache is keyed by slot alone, so a later call landing on
    // the same slot receives the first result whatever its key.
    if (TicketClient.decodedStrings[slot] == null) {
      final char[] charArray = TicketClient.encodedStrings[slot].toCharArray();
      int shift;
      // The low byte of the first encoded character selects a base value from a fixed 256-way
      // switch; that base is subtracted from both starting keys.
      switch (charArray[0] & 0xFF) {
        case 0: {
          shift = 17;
          break;
        }
        case 1: {
          shift = 123;
          break;
        }
        case 2: {
          shift = 1;
          break;
        }
        case 3: {
          shift = 170;
          break;
        }
        case 4: {
          shift = 202;
          break;
        }
        case 5: {
          shift = 110;
          break;
        }
        case 6: {
          shift = 14;
          break;
        }
        case 7: {
          shift = 106;
          break;
        }
        case 8: {
          shift = 221;
          break;
        }
        case 9: {
          shift = 149;
          break;
        }
        case 10: {
          shift = 33;
          break;
        }
        case 11: {
          shift = 217;
          break;
        }
        case 12: {
          shift = 8;
          break;
        }
        case 13: {
          shift = 133;
          break;
        }
        case 14: {
          shift = 235;
          break;
        }
        case 15: {
          shift = 44;
          break;
        }
        case 16: {
          shift = 192;
          break;
        }
        case 17: {
          shift = 20;
          break;
        }
        case 18: {
          shift = 66;
          break;
        }
        case 19: {
          shift = 246;
          break;
        }
        case 20: {
          shift = 52;
          break;
        }
        case 21: {
          shift = 194;
          break;
        }
        case 22: {
          shift = 220;
          break;
        }
        case 23: {
          shift = 195;
          break;
        }
        case 24: {
          shift = 164;
          break;
        }
        case 25: {
          shift = 79;
          break;
        }
        case 26: {
          shift = 249;
          break;
        }
        case 27: {
          shift = 223;
          break;
        }
        case 28: {
          shift = 210;
          break;
        }
        case 29: {
          shift = 65;
          break;
        }
        case 30: {
          shift = 102;
          break;
        }
        case 31: {
          shift = 154;
          break;
        }
        case 32: {
          shift = 55;
          break;
        }
        case 33: {
          shift = 54;
          break;
        }
        case 34: {
          shift = 2;
          break;
        }
        case 35: {
          shift = 215;
          break;
        }
        case 36: {
          shift = 90;
          break;
        }
        case 37: {
          shift = 76;
          break;
        }
        case 38: {
          shift = 4;
          break;
        }
        case 39: {
          shift = 211;
          break;
        }
        case 40: {
          shift = 172;
          break;
        }
        case 41: {
          shift = 155;
          break;
        }
        case 42: {
          shift = 151;
          break;
        }
        case 43: {
          shift = 93;
          break;
        }
        case 44: {
          shift = 18;
          break;
        }
        case 45: {
          shift = 152;
          break;
        }
        case 46: {
          shift = 73;
          break;
        }
        case 47: {
          shift = 39;
          break;
        }
        case 48: {
          shift = 214;
          break;
        }
        case 49: {
          shift = 35;
          break;
        }
        case 50: {
          shift = 128;
          break;
        }
        case 51: {
          shift = 147;
          break;
        }
        case 52: {
          shift = 15;
          break;
        }
        case 53: {
          shift = 59;
          break;
        }
        case 54: {
          shift = 203;
          break;
        }
        case 55: {
          shift = 75;
          break;
        }
        case 56: {
          shift = 254;
          break;
        }
        case 57: {
          shift = 141;
          break;
        }
        case 58: {
          shift = 71;
          break;
        }
        case 59: {
          shift = 144;
          break;
        }
        case 60: {
          shift = 80;
          break;
        }
        case 61: {
          shift = 137;
          break;
        }
        case 62: {
          shift = 160;
          break;
        }
        case 63: {
          shift = 205;
          break;
        }
        case 64: {
          shift = 27;
          break;
        }
        case 65: {
          shift = 22;
          break;
        }
        case 66: {
          shift = 91;
          break;
        }
        case 67: {
          shift = 16;
          break;
        }
        case 68: {
          shift = 47;
          break;
        }
        case 69: {
          shift = 105;
          break;
        }
        case 70: {
          shift = 31;
          break;
        }
        case 71: {
          shift = 77;
          break;
        }
        case 72: {
          shift = 193;
          break;
        }
        case 73: {
          shift = 251;
          break;
        }
        case 74: {
          shift = 62;
          break;
        }
        case 75: {
          shift = 230;
          break;
        }
        case 76: {
          shift = 82;
          break;
        }
        case 77: {
          shift = 232;
          break;
        }
        case 78: {
          shift = 104;
          break;
        }
        case 79: {
          shift = 188;
          break;
        }
        case 80: {
          shift = 81;
          break;
        }
        case 81: {
          shift = 38;
          break;
        }
        case 82: {
          shift = 28;
          break;
        }
        case 83: {
          shift = 84;
          break;
        }
        case 84: {
          shift = 43;
          break;
        }
        case 85: {
          shift = 100;
          break;
        }
        case 86: {
          shift = 240;
          break;
        }
        case 87: {
          shift = 121;
          break;
        }
        case 88: {
          shift = 168;
          break;
        }
        case 89: {
          shift = 97;
          break;
        }
        case 90: {
          shift = 190;
          break;
        }
        case 91: {
          shift = 159;
          break;
        }
        case 92: {
          shift = 209;
          break;
        }
        case 93: {
          shift = 245;
          break;
        }
        case 94: {
          shift = 95;
          break;
        }
        case 95: {
          shift = 122;
          break;
        }
        case 96: {
          shift = 236;
          break;
        }
        case 97: {
          shift = 114;
          break;
        }
        case 98: {
          shift = 185;
          break;
        }
        case 99: {
          shift = 98;
          break;
        }
        case 100: {
          shift = 181;
          break;
        }
        case 101: {
          shift = 0;
          break;
        }
        case 102: {
          shift = 224;
          break;
        }
        case 103: {
          shift = 182;
          break;
        }
        case 104: {
          shift = 161;
          break;
        }
        case 105: {
          shift = 21;
          break;
        }
        case 106: {
          shift = 135;
          break;
        }
        case 107: {
          shift = 7;
          break;
        }
        case 108: {
          shift = 145;
          break;
        }
        case 109: {
          shift = 213;
          break;
        }
        case 110: {
          shift = 248;
          break;
        }
        case 111: {
          shift = 74;
          break;
        }
        case 112: {
          shift = 225;
          break;
        }
        case 113: {
          shift = 212;
          break;
        }
        case 114: {
          shift = 48;
          break;
        }
        case 115: {
          shift = 107;
          break;
        }
        case 116: {
          shift = 169;
          break;
        }
        case 117: {
          shift = 25;
          break;
        }
        case 118: {
          shift = 158;
          break;
        }
        case 119: {
          shift = 134;
          break;
        }
        case 120: {
          shift = 184;
          break;
        }
        case 121: {
          shift = 139;
          break;
        }
        case 122: {
          shift = 222;
          break;
        }
        case 123: {
          shift = 229;
          break;
        }
        case 124: {
          shift = 175;
          break;
        }
        case 125: {
          shift = 37;
          break;
        }
        case 126: {
          shift = 142;
          break;
        }
        case 127: {
          shift = 150;
          break;
        }
        case 128: {
          shift = 228;
          break;
        }
        case 129: {
          shift = 247;
          break;
        }
        case 130: {
          shift = 233;
          break;
        }
        case 131: {
          shift = 11;
          break;
        }
        case 132: {
          shift = 204;
          break;
        }
        case 133: {
          shift = 115;
          break;
        }
        case 134: {
          shift = 13;
          break;
        }
        case 135: {
          shift = 173;
          break;
        }
        case 136: {
          shift = 86;
          break;
        }
        case 137: {
          shift = 132;
          break;
        }
        case 138: {
          shift = 146;
          break;
        }
        case 139: {
          shift = 63;
          break;
        }
        case 140: {
          shift = 6;
          break;
        }
        case 141: {
          shift = 94;
          break;
        }
        case 142: {
          shift = 162;
          break;
        }
        case 143: {
          shift = 92;
          break;
        }
        case 144: {
          shift = 108;
          break;
        }
        case 145: {
          shift = 34;
          break;
        }
        case 146: {
          shift = 148;
          break;
        }
        case 147: {
          shift = 117;
          break;
        }
        case 148: {
          shift = 85;
          break;
        }
        case 149: {
          shift = 103;
          break;
        }
        case 150: {
          shift = 238;
          break;
        }
        case 151: {
          shift = 171;
          break;
        }
        case 152: {
          shift = 99;
          break;
        }
        case 153: {
          shift = 89;
          break;
        }
        case 154: {
          shift = 51;
          break;
        }
        case 155: {
          shift = 176;
          break;
        }
        case 156: {
          shift = 58;
          break;
        }
        case 157: {
          shift = 69;
          break;
        }
        case 158: {
          shift = 19;
          break;
        }
        case 159: {
          shift = 138;
          break;
        }
        case 160: {
          shift = 231;
          break;
        }
        case 161: {
          shift = 250;
          break;
        }
        case 162: {
          shift = 129;
          break;
        }
        case 163: {
          shift = 255;
          break;
        }
        case 164: {
          shift = 177;
          break;
        }
        case 165: {
          shift = 46;
          break;
        }
        case 166: {
          shift = 42;
          break;
        }
        case 167: {
          shift = 167;
          break;
        }
        case 168: {
          shift = 87;
          break;
        }
        case 169: {
          shift = 183;
          break;
        }
        case 170: {
          shift = 36;
          break;
        }
        case 171: {
          shift = 163;
          break;
        }
        case 172: {
          shift = 206;
          break;
        }
        case 173: {
          shift = 208;
          break;
        }
        case 174: {
          shift = 242;
          break;
        }
        case 175: {
          shift = 244;
          break;
        }
        case 176: {
          shift = 153;
          break;
        }
        case 177: {
          shift = 3;
          break;
        }
        case 178: {
          shift = 26;
          break;
        }
        case 179: {
          shift = 199;
          break;
        }
        case 180: {
          shift = 57;
          break;
        }
        case 181: {
          shift = 156;
          break;
        }
        case 182: {
          shift = 127;
          break;
        }
        case 183: {
          shift = 201;
          break;
        }
        case 184: {
          shift = 131;
          break;
        }
        case 185: {
          shift = 88;
          break;
        }
        case 186: {
          shift = 178;
          break;
        }
        case 187: {
          shift = 130;
          break;
        }
        case 188: {
          shift = 50;
          break;
        }
        case 189: {
          shift = 5;
          break;
        }
        case 190: {
          shift = 216;
          break;
        }
        case 191: {
          shift = 56;
          break;
        }
        case 192: {
          shift = 53;
          break;
        }
        case 193: {
          shift = 32;
          break;
        }
        case 194: {
          shift = 140;
          break;
        }
        case 195: {
          shift = 61;
          break;
        }
        case 196: {
          shift = 136;
          break;
        }
        case 197: {
          shift = 60;
          break;
        }
        case 198: {
          shift = 253;
          break;
        }
        case 199: {
          shift = 241;
          break;
        }
        case 200: {
          shift = 101;
          break;
        }
        case 201: {
          shift = 252;
          break;
        }
        case 202: {
          shift = 29;
          break;
        }
        case 203: {
          shift = 120;
          break;
        }
        case 204: {
          shift = 125;
          break;
        }
        case 205: {
          shift = 200;
          break;
        }
        case 206: {
          shift = 70;
          break;
        }
        case 207: {
          shift = 207;
          break;
        }
        case 208: {
          shift = 109;
          break;
        }
        case 209: {
          shift = 189;
          break;
        }
        case 210: {
          shift = 179;
          break;
        }
        case 211: {
          shift = 45;
          break;
        }
        case 212: {
          shift = 30;
          break;
        }
        case 213: {
          shift = 166;
          break;
        }
        case 214: {
          shift = 23;
          break;
        }
        case 215: {
          shift = 174;
          break;
        }
        case 216: {
          shift = 96;
          break;
        }
        case 217: {
          shift = 12;
          break;
        }
        case 218: {
          shift = 186;
          break;
        }
        case 219: {
          shift = 237;
          break;
        }
        case 220: {
          shift = 116;
          break;
        }
        case 221: {
          shift = 157;
          break;
        }
        case 222: {
          shift = 78;
          break;
        }
        case 223: {
          shift = 118;
          break;
        }
        case 224: {
          shift = 10;
          break;
        }
        case 225: {
          shift = 64;
          break;
        }
        case 226: {
          shift = 41;
          break;
        }
        case 227: {
          shift = 165;
          break;
        }
        case 228: {
          shift = 124;
          break;
        }
        case 229: {
          shift = 226;
          break;
        }
        case 230: {
          shift = 119;
          break;
        }
        case 231: {
          shift = 113;
          break;
        }
        case 232: {
          shift = 9;
          break;
        }
        case 233: {
          shift = 218;
          break;
        }
        case 234: {
          shift = 234;
          break;
        }
        case 235: {
          shift = 180;
          break;
        }
        case 236: {
          shift = 72;
          break;
        }
        case 237: {
          shift = 239;
          break;
        }
        case 238: {
          shift = 49;
          break;
        }
        case 239: {
          shift = 40;
          break;
        }
        case 240: {
          shift = 83;
          break;
        }
        case 241: {
          shift = 196;
          break;
        }
        case 242: {
          shift = 111;
          break;
        }
        case 243: {
          shift = 191;
          break;
        }
        case 244: {
          shift = 227;
          break;
        }
        case 245: {
          shift = 143;
          break;
        }
        case 246: {
          shift = 67;
          break;
        }
        case 247: {
          shift = 112;
          break;
        }
        case 248: {
          shift = 197;
          break;
        }
        case 249: {
          shift = 187;
          break;
        }
        case 250: {
          shift = 24;
          break;
        }
        case 251: {
          shift = 198;
          break;
        }
        case 252: {
          shift = 219;
          break;
        }
        case 253: {
          shift = 126;
          break;
        }
        case 254: {
          shift = 243;
          break;
        }
        default: {
          shift = 68;
          break;
        }
      }
      final int base = shift;
      // Even positions start from the low byte of key ^ seed minus the base, wrapped into 0..255:
      // a low byte of 10 with base 17 gives -7, which becomes 249.
      int evenKey = ((key ^ seed) & 0xFF) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Odd positions start from bits 8 to 15 of key ^ seed minus the same base, wrapped the same
      // way.
      int oddKey = (((key ^ seed) & 0xFFFF) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Characters alternate between the two keys. Only their low byte can change, because each
      // key stays within 0..255.
      for (int i = 0; i < charArray.length; ++i) {
        if (i % 2 == 0) {
          charArray[i] ^= (char)evenKey;
          // The next key mixes the just-decoded character with the old key rotated right by 3
          // within 8 bits; for example, key 0x01 rotates to 0x20. Because each key depends on the
          // previous output, characters must be processed strictly in order.
          evenKey = ((charArray[i] ^ (evenKey >>> 3 | evenKey << 5)) & 0xFF);
        }
        else {
          charArray[i] ^= (char)oddKey;
          oddKey = ((charArray[i] ^ (oddKey >>> 3 | oddKey << 5)) & 0xFF);
        }
      }
      // The decoded text is interned before caching, so equal strings share one instance.
      TicketClient.decodedStrings[slot] = new String(charArray).intern();
    }
    return TicketClient.decodedStrings[slot];
  }

  /**
   * Throws t itself. The unchecked cast to T, inferred as an unchecked type at the call sites,
   * lets checked exceptions escape without wrapping. It never returns; the RuntimeException return
   * type lets callers write throw rethrow(t), so the compiler treats the path as ended.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t;}
}
