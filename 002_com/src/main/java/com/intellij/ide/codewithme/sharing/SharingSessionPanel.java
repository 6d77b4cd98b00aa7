/*
 * Builds a session-sharing panel. The constructor checks its arguments, creates a RemoteBrowser
 * and stores it, then runs populateLinks, which sets a series of properties and link items built
 * from the session entries' primary and secondary URLs. refresh reads two options, picks an
 * initial item list and updates state. Then, while holding the lock of a SessionRegistry read from
 * a field, it starts a connection and registers a callback that records either the
 * ClientConnection or the error. Nearly every field read and method call goes through
 * ReflectiveAccess, chosen by a numeric id plus a long key, and each call unwraps
 * InvocationTargetException so the target's own exception propagates. Strings come from
 * decryptString, and the constructor, populateLinks, refresh and its callback all end in rethrow.
 */
package com.intellij.ide.codeWithMe.sharing;

import com.intellij.cwm.client.ClientConnection;
import com.intellij.icons.AllIcons;
import com.intellij.ide.codeWithMe.SessionData;
import com.intellij.ide.codeWithMe.presence.PresenceModel;
import com.intellij.ide.dialogs.RemoteBrowser;
import com.intellij.ide.codeWithMe.session.SessionChannel;
import com.intellij.ide.codeWithMe.session.SessionEntry;
import com.intellij.ide.codeWithMe.session.SessionRegistry;
import com.jetbrains.codeWithMe.model.ReflectiveAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Every long key here is handed to ReflectiveAccess together with a numeric id. The constructor
 * derives its keys from its three packed primitive arguments, while refresh and its callback start
 * from fixed constants. Changing any constant or XOR mask therefore changes the values those
 * lookups receive.
 */
public class SharingSessionPanel extends AbstractSharingPanel implements ConnectionSettings {
  @NotNull
  private final Executor sessionExecutor;
  @NotNull
  private RemoteBrowser session;
  /**
   * Table read by decryptString, indexed by the low 16 bits it computes. It is assigned once, at
   * the very end of the static initializer, and is never written again in the shown code.
   */
  private static final String[] encryptedStrings;
  /**
   * Lazily filled cache parallel to encryptedStrings, created with 12 slots. A slot stays null
   * until decryptString first decodes that index, and is reused on every later call.
   */
  private static final String[] decryptedStrings;

  // Decodes the string table used by decryptString.
  static {
    // Twelve slots, matching the cache allocated when decoding finishes. count is the next free
    // slot and grows by one per decoded chunk, so the two sources together must yield at most
    // twelve chunks.
    String[] decoded = new String[12];
    int count = 0;
    String encoded = "";
    // The loop compares the read position with this length to decide whether another chunk follows
    // in the current source.
    int encodedLength = ""
        .length();
    // Length of the first chunk of the first source. Each later chunk's length is the character
    // stored right after the previous chunk, so the source interleaves length characters with
    // chunk bodies.
    char chunkLength = '\u0019';
    // Starts one before the first character because the loop pre-increments position to skip over
    // the length character before taking each substring.
    int position = -1;
    // Outer loop: one iteration per chunk of the first source, with seed reset to 31 and mode
    // reset to -1 each time it is entered from the top.
    chunks: while (true) {
      int seed = 31;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      // mode -1 marks the first source and takes the default branch of the switch below. mode 0
      // marks the second source and takes case 0.
      int mode = -1;
      while (true) {
        int currentMode = mode;
        int previousMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int offset = 0;
        int limit = charCount;
        char[] buffer = chars;
        int chunkSeed = seed;
        int pending;
        // Length only decides whether the end test runs before the first XOR. For a single
        // character the XOR runs first and the test then finds offset equal to limit, so each
        // character is still transformed exactly once.
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            int currentLimit = limit;
            char[] currentBuffer = buffer;
            int currentSeed = chunkSeed;
            limit = currentLimit;
            // Once offset has reached the chunk length, every character has been transformed and
            // the buffer becomes the next table entry, interned so equal entries share one
            // instance.
            if (currentLimit <= offset) {
              String value = new String(buffer).intern();
              int finalLimit = limit;
              switch (currentMode) {
                // Second source: store the entry and, if characters remain, read the next length
                // and fall through to the setup below with seed 94. Otherwise publish both arrays
                // and leave the initializer.
                case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    break;
                  }
                  encryptedStrings = decoded;
                  decryptedStrings = new String[12];
                  break chunks;
                // First source: store the entry and continue with its next chunk. When it is
                // exhausted, switch to the second source with an initial chunk length of 24 and
                // restart position at -1.
                default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    continue chunks;
                  }
                  encoded = "";
                  encodedLength = ""
                      .length();
                  chunkLength = '\u0018';
                  position = -1;
                  break;
              }
              // Seed for every second-source chunk. Breaking out of the inner loop returns to the
              // mode loop, which re-reads mode 0 and this seed before transforming the new chunk.
              seed = 94;
              position++;
              chunk = encoded.substring(position, position + chunkLength);
              mode = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int stepSeed = chunkSeed;
          char[] stepBuffer = buffer;
          int stepIndex = offset;
          while (true) {
            char[] targetBuffer = stepBuffer;
            int targetIndex = stepIndex;
            int keySeed = stepSeed;
            char original = stepBuffer[stepIndex];
            int salt;
            // The salt cycles through seven values by the character's offset inside the chunk, not
            // its position in the whole source. For example, offset 9 gives 9 % 7 = 2 and salt 70.
            switch (offset % 7) {
              case 0:
                salt = 42;
                break;
              case 1:
                salt = 24;
                break;
              case 2:
                salt = 70;
                break;
              case 3:
                salt = 1;
                break;
              case 4:
                salt = 108;
                break;
              case 5:
                salt = 23;
                break;
              default:
                salt = 32;
                break;
            }
            // Each character is XORed with seed ^ salt. Example: with seed 31 at offset 0, 31 ^ 42
            // = 0b011111 ^ 0b101010 = 0b110101 = 53, so that character is XORed with 53.
            targetBuffer[targetIndex] = (char) (original ^ (keySeed ^ salt));
            offset++;
            // With a nonzero seed the loop leaves after one character and goes back to the end
            // test, so characters are processed one per pass.
            if (chunkSeed != 0) {
              pending = 1;
              break;
            }
            stepSeed = chunkSeed;
            stepBuffer = buffer;
            stepIndex = chunkSeed;
          }
        }
      }
    }
  }

  /**
   * The int, short and char parameters are packed into one 64-bit key. Example: selectedSlot 1,
   * clientId 2 and hostColor 3 give 0x0000000100020003, with the slot in the high 32 bits,
   * clientId in bits 16 to 31 and hostColor in the low 16 bits.
   */
  public SharingSessionPanel(@NotNull final int selectedSlot, @NotNull SessionData data, @NotNull final short clientId,
                             @NotNull SessionRegistry sessions, @NotNull PresenceModel presence, final char hostColor,
                             @NotNull Executor executor, @NotNull SessionChannel channel) {
    // The superclass receives the packed key XOR 0x541653864139, split the same way. For the
    // example key, high 0x5416 ^ 0x1 = 0x5417 and low 0x53864139 ^ 0x00020003 = 0x5384413A, so
    // super gets int 0x5417, short 0x5384 and char 0x413A.
    super((int) ((((long) selectedSlot << 32 | (long) clientId << 48 >>> 32 | (long) hostColor << 48 >>> 48) ^ 0x541653864139L) >>> 32), data, sessions,
          (short) ((((long) selectedSlot << 32 | (long) clientId << 48 >>> 32 | (long) hostColor << 48 >>> 48) ^ 0x541653864139L) << 32 >>> 48),
          (char) ((((long) selectedSlot << 32 | (long) clientId << 48 >>> 32 | (long) hostColor << 48 >>> 48) ^ 0x541653864139L) << 48 >>> 48), presence, channel);
    // Same packing as in the super call. The shifts with << 48 >>> keep exactly 16 bits of
    // clientId and of hostColor, so sign extension of a negative short cannot spill into the slot
    // bits.
    long key = (long) selectedSlot << 32 | (long) clientId << 48 >>> 32 | (long) hostColor << 48 >>> 48;
    long superKey = key ^ 0x541653864139L;
    int superKeyHigh = (int) (superKey >>> 32);
    int superKeyMiddle = (int) (superKey << 32 >>> 48);
    int superKeyLow = (int) (superKey << 48 >>> 48);
    // Two further keys are derived from the packed key. browserKey goes to the RemoteBrowser
    // constructor, and linksKey is the single argument of the reflective call at the end.
    long browserKey = key ^ 0x506d136b1ebdL;
    long linksKey = key ^ 0x2ec998d82460L;
    // These checks run after the superclass constructor has already received data, sessions,
    // presence and channel. Each index 0 to 4 names one parameter for reportNullArgument, which
    // always throws IllegalArgumentException, so construction stops at the first null found in
    // this order.
    if (data == null) {
      reportNullArgument(0);
    }
    if (sessions == null) {
      reportNullArgument(1);
    }
    if (presence == null) {
      reportNullArgument(2);
    }
    if (executor == null) {
      reportNullArgument(3);
    }
    if (channel == null) {
      reportNullArgument(4);
    }
    // Any Throwable from the body, including the unwrapped target exceptions below, leaves through
    // rethrow without being wrapped or declared.
    try {
      sessionExecutor = executor;
      // The browser is built from the presence model, the sessions registry and the session data,
      // and is then stored through a field that ReflectiveAccess resolves from an id and the
      // packed key.
      RemoteBrowser browser = new RemoteBrowser(presence, browserKey, sessions, data);
      // Members are resolved reflectively by key.
      ReflectiveAccess.field(4481690182926742237L, key).set(this, browser);
      Object[] populateArgs = ReflectiveAccess.args(linksKey);
      Method populate = ReflectiveAccess.method(4481921678830703458L, key);
      try {
        // Runs a method resolved with the packed key, passing linksKey. It must come after the
        // browser is stored, so anything that method reads through fields of this is already in
        // place.
        populate.invoke(this, populateArgs);
        return;
      } catch (InvocationTargetException e) {
        // Unwrapping means callers see the invoked method's own exception rather than the
        // reflection wrapper. The same pattern follows every reflective invoke in this class.
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Receives linksKey from the constructor and fills the panel's link properties. It first resets
   * one property to false, then adds two link items that share the joined primary URLs. Next it
   * sets a flag to false and clears another property. Depending on primaryState, the sign of key
   * and an optional check, it may enable the flag and add a third item built from the secondary
   * URLs.
   */
  private void populateLinks(long key) {
    try {
      // Each sub-key is key XOR a fixed mask. itemKey is passed with every property setter call,
      // messageKey with every title lookup and linkKey to every ExternalLinkItem.
      long itemKey = key ^ 0x4b0bb78cdfdL;
      long entriesKey = key ^ 0x40dbd04864d6L;
      long messageKey = key ^ 0x7aa1ad2a097eL;
      long linkKey = key ^ 0x490e6ab3f193L;
      long checkKey = key ^ 0x2e992a795146L;
      // Read once and kept in showExtra, so later changes to primaryState during this call do not
      // affect which branch is taken.
      boolean active = RemoteProxyBase.primaryState();
      // The three-argument setter resolved by id 1774454893321134177L is used for every property
      // write here. Its arguments are a key read from a static field, itemKey and the new value.
      Object[] resetArgs = ReflectiveAccess.args(ReflectiveAccess.field(1897308788421377949L, key)
          .get(null), itemKey, Boolean.valueOf(false));
      Method resetSetter = ReflectiveAccess.method(1774454893321134177L, key);
      try {
        resetSetter.invoke(this, resetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean showExtra = active;
      // The entry collection is read from the object held in a field of this. It passes through
      // three reflective calls: a static factory, a mapping call given a SessionEntry to String
      // function, and a final call whose result is cast to String.
      Object entriesOwner = ReflectiveAccess.field(1991478223642230508L, key).get(this);
      Object[] entriesArgs = ReflectiveAccess.args(entriesKey);
      Method entriesGetter = ReflectiveAccess.method(1897402765978723025L, key);
      Object entries;
      try {
        entries = entriesGetter.invoke(entriesOwner, entriesArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] streamArgs = ReflectiveAccess.args(entries);
      Method streamFactory = ReflectiveAccess.method(1760672784435122023L, key);
      Object entryStream;
      try {
        entryStream = streamFactory.invoke(null, streamArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Each entry contributes its getPrimaryUrl value. The third link repeats the whole chain
      // with getSecondaryUrl instead.
      Object[] mapArgs = ReflectiveAccess.args((Function<SessionEntry, String>) SessionEntry::getPrimaryUrl);
      Method mapper = ReflectiveAccess.method(1760760994226724362L, key);
      Object urlStream;
      try {
        urlStream = mapper.invoke(entryStream, mapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] joinArgs = ReflectiveAccess.args("");
      Method joiner = ReflectiveAccess.method(1972458719437878514L, key);
      Object joinedUrls;
      try {
        joinedUrls = joiner.invoke(urlStream, joinArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      String primaryUrls = (String) joinedUrls;
      // Leaving this block with break links goes straight to adding the third item. Returning
      // inside it ends the method with only the first two items added.
      links: {
        IllegalArgumentException failure;
        try {
          Object firstKey = ReflectiveAccess.field(1896913786411399497L, key).get(null);
          // The title is looked up by a static method taking a string from decryptString,
          // messageKey and an empty argument array. Its result is cast to String and becomes the
          // link's title.
          Object[] firstTitleArgs = ReflectiveAccess.args(decryptString(-1903791750 - -13727, -1903791750 - -28649,
              (int) key), messageKey, new Object[0]);
          Method firstTitleLookup = ReflectiveAccess.method(1776186972866429226L, key);
          String firstTitle;
          try {
            firstTitle = (String) firstTitleLookup.invoke(null, firstTitleArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] firstLinkArgs = ReflectiveAccess.args(firstKey, itemKey,
              new ExternalLinkItem(firstTitle, AllIcons.Ide.External_link_arrow, primaryUrls, linkKey));
          Method firstLinkSetter = ReflectiveAccess.method(1774454893321134177L, key);
          try {
            firstLinkSetter.invoke(this, firstLinkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object secondKey = ReflectiveAccess.field(1896934661682031923L, key).get(null);
          Object[] secondTitleArgs = ReflectiveAccess.args(decryptString(-1903791750 - -13726, -1903791750 - -19633,
              (int) key), messageKey, new Object[0]);
          Method secondTitleLookup = ReflectiveAccess.method(1776186972866429226L, key);
          String secondTitle;
          try {
            secondTitle = (String) secondTitleLookup.invoke(null, secondTitleArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] secondLinkArgs = ReflectiveAccess.args(secondKey, itemKey,
              new ExternalLinkItem(secondTitle, AllIcons.Ide.External_link_arrow, primaryUrls, linkKey));
          Method secondLinkSetter = ReflectiveAccess.method(1774454893321134177L, key);
          try {
            secondLinkSetter.invoke(this, secondLinkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The flag written false here is the one written true below when the extra branch is
          // taken, so its final value shows whether that branch ran.
          Object[] flagArgs = ReflectiveAccess.args(ReflectiveAccess.field(1897044101343441159L,
              key).get(null), itemKey, Boolean.valueOf(false));
          Method flagSetter = ReflectiveAccess.method(1774454893321134177L, key);
          try {
            flagSetter.invoke(this, flagArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // This clears the property with null. The third item is later stored under the same
          // static key, so after a full run that property holds the third item rather than null.
          Object[] clearArgs = ReflectiveAccess.args(ReflectiveAccess.field(1897090843221414170L,
              key).get(null), itemKey, null);
          Method clearSetter = ReflectiveAccess.method(1774454893321134177L, key);
          try {
            clearSetter.invoke(this, clearArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          boolean extraEnabled = showExtra;
          // Cases: with key above zero and showExtra false, the third item is added without
          // enabling the flag. With key above zero and showExtra true, the static check decides.
          // With key zero or below, showExtra decides directly. A false result returns with no
          // third item.
          if (key > 0L) {
            if (!extraEnabled) {
              break links;
            }
            Object[] checkArgs = ReflectiveAccess.args(checkKey);
            Method check = ReflectiveAccess.method(1766963794234170477L, key);
            try {
              extraEnabled = (Boolean) check.invoke(null, checkArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          if (!extraEnabled) {
            return;
          }
        } catch (IllegalArgumentException caught) {
          try {
            throw passThrough(caught);
          } catch (IllegalArgumentException rethrown) {
            failure = rethrown;
            throw passThrough(failure);
          }
        }
        // Reached only when extraEnabled is true. The flag is set to true before the third item is
        // added.
        try {
          Object[] enableArgs = ReflectiveAccess.args(ReflectiveAccess.field(1897044101343441159L,
              key).get(null), itemKey, Boolean.valueOf(true));
          Method enableSetter = ReflectiveAccess.method(1774454893321134177L, key);
          try {
            enableSetter.invoke(this, enableArgs);
            break links;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (IllegalArgumentException caught) {
          failure = caught;
        }
        throw passThrough(failure);
      }
      // Third item: a new title, the same icon and linkKey, and URLs joined from each entry's
      // getSecondaryUrl. The entries are fetched again rather than reused from the first pass.
      Object thirdKey = ReflectiveAccess.field(1897090843221414170L, key).get(null);
      Object[] thirdTitleArgs = ReflectiveAccess.args(decryptString(-1903791750 - -13729, -1903791750 - -18019, (int) key),
          messageKey, new Object[0]);
      Method thirdTitleLookup = ReflectiveAccess.method(1776186972866429226L, key);
      String thirdTitle;
      try {
        thirdTitle = (String) thirdTitleLookup.invoke(null, thirdTitleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Icon icon = AllIcons.Ide.External_link_arrow;
      Object secondaryOwner = ReflectiveAccess.field(1991478223642230508L, key).get(this);
      Object[] secondaryEntriesArgs = ReflectiveAccess.args(entriesKey);
      Method secondaryEntriesGetter = ReflectiveAccess.method(1897402765978723025L, key);
      Object secondaryEntries;
      try {
        secondaryEntries = secondaryEntriesGetter.invoke(secondaryOwner, secondaryEntriesArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondaryStreamArgs = ReflectiveAccess.args(secondaryEntries);
      Method secondaryStreamFactory = ReflectiveAccess.method(1760672784435122023L, key);
      Object secondaryStream;
      try {
        secondaryStream = secondaryStreamFactory.invoke(null, secondaryStreamArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondaryMapArgs = ReflectiveAccess.args((Function<SessionEntry, String>) SessionEntry::getSecondaryUrl);
      Method secondaryMapper = ReflectiveAccess.method(1760760994226724362L, key);
      Object secondaryUrlStream;
      try {
        secondaryUrlStream = secondaryMapper.invoke(secondaryStream, secondaryMapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondaryJoinArgs = ReflectiveAccess.args("");
      Method secondaryJoiner = ReflectiveAccess.method(1972458719437878514L, key);
      Object secondaryUrls;
      try {
        secondaryUrls = secondaryJoiner.invoke(secondaryUrlStream, secondaryJoinArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The joined secondary URLs are cast to String only here. A non-String result would throw
      // ClassCastException, which rethrow passes on unchanged.
      Object[] thirdLinkArgs = ReflectiveAccess.args(thirdKey, itemKey,
          new ExternalLinkItem(thirdTitle, icon, (String) secondaryUrls, linkKey));
      Method thirdLinkSetter = ReflectiveAccess.method(1774454893321134177L, key);
      try {
        thirdLinkSetter.invoke(this, thirdLinkArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Unlike the constructor, refresh starts from a fixed key. It reads an option to pick an initial
   * list, forwards a second option to a static state updater and writes a default value into a
   * property. It then starts a connection while holding a SessionRegistry lock and attaches a
   * completion callback.
   */
  @Override
  public void refresh() {
    try {
      long key = 65838199229687L;
      // Masks derive four keys. optionKey goes to both option reads, stateKey to the state update,
      // itemKey to the property write and connectKey to the connect call.
      long optionKey = key ^ 0x6d3c0f57e193L;
      long stateKey = key ^ 0x37944ad7ee6dL;
      long itemKey = key ^ 0x15beec7b98f5L;
      long connectKey = key ^ 0x65cf6fe01b02L;
      List initialItems;
      resolve: {
        try {
          // The option getter is an instance method called with optionKey and a key read from a
          // static field. Its result is unboxed by the if below, so a null Boolean would throw
          // NullPointerException.
          Object[] optionArgs = ReflectiveAccess.args(optionKey,
              ReflectiveAccess.field(5718596553012570773L, key).get(null));
          Method optionGetter = ReflectiveAccess.method(5581104247627520535L, key);
          Object optionValue;
          try {
            optionValue = optionGetter.invoke(this, optionArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if ((Boolean) optionValue) {
            // When the option is true, the list comes from a static factory given one decoded
            // string. Otherwise the no-argument factory below supplies it.
            Object[] listArgs = ReflectiveAccess.args(decryptString(-645519750 - 13416, 645519750 + 31062,
                (int) key));
            Method listFactory = ReflectiveAccess.method(5585012563174053020L, key);
            try {
              initialItems = (List) listFactory.invoke(null, listArgs);
              break resolve;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        Object[] emptyArgs = ReflectiveAccess.noArgs();
        Method emptyFactory = ReflectiveAccess.method(5581906780345359102L, key);
        try {
          initialItems = (List) emptyFactory.invoke(null, emptyArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      List items = initialItems;
      // The same option getter is read with a second static key, and its Boolean is passed
      // unchanged, together with stateKey, to a static updater.
      Object[] stateOptionArgs = ReflectiveAccess.args(optionKey,
          ReflectiveAccess.field(5718364818936701967L, key).get(null));
      Method stateOptionGetter = ReflectiveAccess.method(5581104247627520535L, key);
      Object stateOption;
      try {
        stateOption = stateOptionGetter.invoke(this, stateOptionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] stateArgs = ReflectiveAccess.args(stateKey, (Boolean) stateOption);
      Method stateUpdater = ReflectiveAccess.method(5576572432085357382L, key);
      try {
        stateUpdater.invoke(null, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The property write uses a fresh value from a static no-argument factory, stored under a
      // key read from a static field.
      Object itemField = ReflectiveAccess.field(5668912365905875363L, key).get(null);
      Object[] defaultArgs = ReflectiveAccess.noArgs();
      Method defaultFactory = ReflectiveAccess.method(5662627285626497669L, key);
      Object defaultValue;
      try {
        defaultValue = defaultFactory.invoke(null, defaultArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] itemArgs = ReflectiveAccess.args(itemField, itemKey, defaultValue);
      Method itemSetter = ReflectiveAccess.method(5595775711477462377L, key);
      try {
        itemSetter.invoke(this, itemArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The lock is the SessionRegistry object held in a field of this. Any other code
      // synchronizing on that registry is serialized with the connect call and the callback
      // registration. The callback itself runs outside this block, whenever the pending result
      // completes.
      synchronized ((SessionRegistry) ReflectiveAccess.field(5668686038250138596L, key).get(this)) {
        Object connector = ReflectiveAccess.field(5717907683230565301L, key).get(this);
        // The connect method on the object from another field takes the chosen list and
        // connectKey. It returns the object on which the callback is then registered.
        Object[] connectArgs = ReflectiveAccess.args(items, connectKey);
        Method connectMethod = ReflectiveAccess.method(5717986653543951939L, key);
        Object pendingResult;
        try {
          pendingResult = connectMethod.invoke(connector, connectArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Completion callback. It receives either a connection or a non-null error, and writes
        // result properties on this panel using its own fixed key.
        Object[] callbackArgs = ReflectiveAccess.args((BiConsumer<ClientConnection, Throwable>) (connection, error) -> {
          try {
            long completionKey = 114524486955243L;
            long statusKey = completionKey ^ 0x3c1117dc27beL;
            // The status key is split like the constructor's packed key: high 32 bits as int, bits
            // 16 to 31 as short and low 16 bits as char. These three values become the status
            // setter's arguments.
            int statusHigh = (int) (statusKey >>> 32);
            int statusMiddle = (int) (statusKey << 32 >>> 48);
            int statusLow = (int) (statusKey << 48 >>> 48);
            long resultKey = completionKey ^ 0x4677055d24e9L;
            long clearKey = completionKey ^ 0x52e2f6dc3bL;
            long errorKey = completionKey ^ 0x5f73fece03daL;
            // When secondaryState is true, the callback skips straight to the error branch,
            // whatever the connection or error values are.
            boolean inverted = RemoteProxyBase.secondaryState();
            reportError: {
              IllegalArgumentException failure;
              clearResult: {
                IllegalArgumentException pending;
                rethrowPending: {
                  try {
                    if (inverted) {
                      break reportError;
                    }
                    // With a non-null error, control goes to the block that first stores a wrapped
                    // null as the result and then continues to the error branch.
                    if (error != null) {
                      break clearResult;
                    }
                  } catch (IllegalArgumentException caught) {
                    try {
                      throw passThrough(caught);
                    } catch (IllegalArgumentException rethrown) {
                      pending = rethrown;
                      break rethrowPending;
                    }
                  }
                  try {
                    try {
                      // Success path, in order: set the status with the three key parts, store the
                      // wrapped connection as the result, and clear the error property with null.
                      // It then returns.
                      Object[] statusArgs = ReflectiveAccess.args(ReflectiveAccess.field(-968894674634072949L,
                          completionKey).get(null), statusHigh, (short) statusMiddle, (char) statusLow);
                      Method statusSetter = ReflectiveAccess.method(-968300058027438772L,
                          completionKey);
                      try {
                        statusSetter.invoke(this, statusArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      Object resultField = ReflectiveAccess.field(-959172115091345985L, completionKey)
                          .get(null);
                      Object[] wrapArgs = ReflectiveAccess.args(connection);
                      Method wrapper = ReflectiveAccess.method(-957226715780210320L,
                          completionKey);
                      Object wrapped;
                      try {
                        wrapped = wrapper.invoke(null, wrapArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      Object[] resultArgs = ReflectiveAccess.args(resultField, resultKey, wrapped);
                      Method resultSetter = ReflectiveAccess.method(-1030088921876674187L,
                          completionKey);
                      try {
                        resultSetter.invoke(this, resultArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      Object[] clearArgs = ReflectiveAccess.args(ReflectiveAccess.field(-969887961695549486L,
                          completionKey).get(null), clearKey, null);
                      Method clearSetter = ReflectiveAccess.method(-968758358566119916L,
                          completionKey);
                      try {
                        clearSetter.invoke(this, clearArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      if (inverted) {
                        break clearResult;
                      }
                      return;
                    } catch (IllegalArgumentException caught) {
                      pending = caught;
                    }
                  } catch (IllegalArgumentException caught) {
                    failure = caught;
                    throw passThrough(failure);
                  }
                }
                // Any IllegalArgumentException caught in the success path arrives here as pending
                // and is rethrown as the same instance.
                try {
                  throw passThrough(pending);
                } catch (IllegalArgumentException rethrown) {
                  failure = rethrown;
                  throw passThrough(failure);
                }
              }
              // The result property is reset to a wrapped null before the error is recorded, so a
              // failure does not leave an earlier connection in place.
              try {
                Object resultField = ReflectiveAccess.field(-959172115091345985L, completionKey).get(null);
                Object[] wrapArgs = ReflectiveAccess.args(null);
                Method wrapper = ReflectiveAccess.method(-957226715780210320L, completionKey);
                Object wrapped;
                try {
                  wrapped = wrapper.invoke(null, wrapArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Object[] resultArgs = ReflectiveAccess.args(resultField, resultKey, wrapped);
                Method resultSetter = ReflectiveAccess.method(-1030088921876674187L, completionKey);
                try {
                  resultSetter.invoke(this, resultArgs);
                  break reportError;
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (IllegalArgumentException caught) {
                failure = caught;
              }
              throw passThrough(failure);
            }
            // The error is wrapped by a static method together with errorKey and stored with
            // resultKey. It goes under the static key that the success path clears with null.
            Object errorField = ReflectiveAccess.field(-969887961695549486L, completionKey).get(null);
            Object[] errorArgs = ReflectiveAccess.args(errorKey, error);
            Method errorWrapper = ReflectiveAccess.method(-968357640270290105L, completionKey);
            Object wrappedError;
            try {
              wrappedError = errorWrapper.invoke(null, errorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] errorResultArgs = ReflectiveAccess.args(errorField, resultKey, wrappedError);
            Method errorSetter = ReflectiveAccess.method(-1030088921876674187L, completionKey);
            try {
              errorSetter.invoke(this, errorResultArgs);
              return;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        }, ReflectiveAccess.field(5718025920749396098L, key).get(this));
        Method callbackRegistrar = ReflectiveAccess.method(5662163893783126906L, key);
        try {
          callbackRegistrar.invoke(pendingResult, callbackArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Always throws IllegalArgumentException and never returns. The message comes from a decoded
   * format string with three arguments. The first argument depends on index, and the other two are
   * fixed decoded strings.
   */
  private static void reportNullArgument(int index) {
    long key = 138173986732528L;
    boolean inverted = RemoteProxyBase.secondaryState();
    String format;
    Object[] formatArgs;
    done: {
      IllegalArgumentException finalError;
      parameterFour: {
        IllegalArgumentException fourthError;
        failureThree: {
          parameterThree: {
            IllegalArgumentException thirdError;
            failureTwo: {
              parameterTwo: {
                IllegalArgumentException secondError;
                failureOne: {
                  parameterOne: {
                    IllegalArgumentException firstError;
                    failureZero: {
                      try {
                        // The format and the three-slot argument array are prepared before index
                        // is examined, so every case shares them.
                        format = decryptString(-593878170 - -(char) -23636, 593878170 - (char) -22043, (int) key);
                        formatArgs = new Object[3];
                        // When secondaryState is true, no slot is filled before formatting and
                        // slot 0 stays null, which String.format prints as null.
                        if (inverted) {
                          break done;
                        }
                        // Each case jumps past the nested blocks to the assignment for that
                        // parameter. Index 0 and any value outside 1 to 4 fall through to the
                        // first assignment.
                        switch (index) {
                          case 1:
                            break parameterOne;
                          case 2:
                            break parameterTwo;
                          case 3:
                            break parameterThree;
                          case 4:
                            break parameterFour;
                          default:
                            break;
                        }
                      } catch (IllegalArgumentException caught) {
                        try {
                          throw passThrough(caught);
                        } catch (IllegalArgumentException rethrown) {
                          firstError = rethrown;
                          break failureZero;
                        }
                      }
                      try {
                        try {
                          // Index 0, the first null check in the constructor, gets this text. Each
                          // later assignment serves the next index, up to index 4.
                          formatArgs[0] = decryptString(-593878170 - -(char) -23635, 593878170 - 31084, (int) key);
                          if (inverted) {
                            break parameterOne;
                          }
                          break done;
                        } catch (IllegalArgumentException caught) {
                          firstError = caught;
                        }
                      } catch (IllegalArgumentException caught) {
                        secondError = caught;
                        break failureOne;
                      }
                    }
                    try {
                      throw passThrough(firstError);
                    } catch (IllegalArgumentException rethrown) {
                      secondError = rethrown;
                      break failureOne;
                    }
                  }
                  try {
                    try {
                      formatArgs[0] = decryptString(-593878170 - -(char) -23638, -593878170 - -(char) -20605, (int) key);
                      if (inverted) {
                        break parameterTwo;
                      }
                      break done;
                    } catch (IllegalArgumentException caught) {
                      secondError = caught;
                    }
                  } catch (IllegalArgumentException caught) {
                    thirdError = caught;
                    break failureTwo;
                  }
                }
                try {
                  throw passThrough(secondError);
                } catch (IllegalArgumentException rethrown) {
                  thirdError = rethrown;
                  break failureTwo;
                }
              }
              try {
                try {
                  formatArgs[0] = decryptString(-593878170 - -(char) -23637, -593878170 - -(char) -20154, (int) key);
                  if (inverted) {
                    break parameterThree;
                  }
                  break done;
                } catch (IllegalArgumentException caught) {
                  thirdError = caught;
                }
              } catch (IllegalArgumentException caught) {
                fourthError = caught;
                break failureThree;
              }
            }
            try {
              throw passThrough(thirdError);
            } catch (IllegalArgumentException rethrown) {
              fourthError = rethrown;
              break failureThree;
            }
          }
          try {
            try {
              formatArgs[0] = decryptString(-593878170 - -(char) -23624, 593878170 - (char) -22301, (int) key);
              if (inverted) {
                break parameterFour;
              }
              break done;
            } catch (IllegalArgumentException caught) {
              fourthError = caught;
            }
          } catch (IllegalArgumentException caught) {
            finalError = caught;
            throw passThrough(finalError);
          }
        }
        try {
          throw passThrough(fourthError);
        } catch (IllegalArgumentException rethrown) {
          finalError = rethrown;
          throw passThrough(finalError);
        }
      }
      try {
        formatArgs[0] = decryptString(-593878170 - -(char) -23623, 593878170 - (char) -30104, (int) key);
        break done;
      } catch (IllegalArgumentException caught) {
        finalError = caught;
      }
      throw passThrough(finalError);
    }
    // Slots 1 and 2 are filled for every index, after the chosen slot 0.
    formatArgs[1] = decryptString(-593878170 - -(char) -23626, -593878170 - -(char) -15014, (int) key);
    formatArgs[2] = decryptString(-593878170 - -(char) -23625, 593878170 - (char) -15161, (int) key);
    // String.format fills the format's placeholders from formatArgs. The exception carries only
    // this message and no cause.
    String message = String.format(format, formatArgs);
    throw new IllegalArgumentException(message);
  }

  /**
   * Returns its argument unchanged. Each throw passThrough(e) therefore rethrows the same instance
   * with its original stack trace.
   */
  private static IllegalArgumentException passThrough(IllegalArgumentException e) {
    return e;
  }

  // Decodes and caches the string table entry selected by id and key.
  private static String decryptString(int id, int salt, int key) {
    // Only the low 16 bits of id ^ key ^ 0xffffbee6 are kept. The result must fall inside the
    // 12-slot tables, or the array access throws ArrayIndexOutOfBoundsException.
    int index = (id ^ key ^ 0xffffbee6) & 0xffff;
    // The first call for an index decodes it and every later call returns the cached, interned
    // string. The salt and key of later calls are then ignored for that index.
    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int shift;
      // The low byte of the entry's first character picks a base value from this table, with one
      // case for each of the 256 byte values.
      switch (chars[0] & 0xff) {
        case 0:
          shift = 118;
          break;
        case 1:
          shift = 142;
          break;
        case 2:
          shift = 209;
          break;
        case 3:
          shift = 94;
          break;
        case 4:
          shift = 152;
          break;
        case 5:
          shift = 1;
          break;
        case 6:
          shift = 15;
          break;
        case 7:
          shift = 193;
          break;
        case 8:
          shift = 127;
          break;
        case 9:
          shift = 19;
          break;
        case 10:
          shift = 126;
          break;
        case 11:
          shift = 169;
          break;
        case 12:
          shift = 181;
          break;
        case 13:
          shift = 97;
          break;
        case 14:
          shift = 114;
          break;
        case 15:
          shift = 91;
          break;
        case 16:
          shift = 219;
          break;
        case 17:
          shift = 51;
          break;
        case 18:
          shift = 38;
          break;
        case 19:
          shift = 10;
          break;
        case 20:
          shift = 171;
          break;
        case 21:
          shift = 186;
          break;
        case 22:
          shift = 163;
          break;
        case 23:
          shift = 251;
          break;
        case 24:
          shift = 29;
          break;
        case 25:
          shift = 57;
          break;
        case 26:
          shift = 156;
          break;
        case 27:
          shift = 254;
          break;
        case 28:
          shift = 164;
          break;
        case 29:
          shift = 102;
          break;
        case 30:
          shift = 41;
          break;
        case 31:
          shift = 125;
          break;
        case 32:
          shift = 56;
          break;
        case 33:
          shift = 132;
          break;
        case 34:
          shift = 151;
          break;
        case 35:
          shift = 63;
          break;
        case 36:
          shift = 190;
          break;
        case 37:
          shift = 253;
          break;
        case 38:
          shift = 18;
          break;
        case 39:
          shift = 119;
          break;
        case 40:
          shift = 242;
          break;
        case 41:
          shift = 220;
          break;
        case 42:
          shift = 208;
          break;
        case 43:
          shift = 110;
          break;
        case 44:
          shift = 131;
          break;
        case 45:
          shift = 33;
          break;
        case 46:
          shift = 195;
          break;
        case 47:
          shift = 58;
          break;
        case 48:
          shift = 149;
          break;
        case 49:
          shift = 172;
          break;
        case 50:
          shift = 239;
          break;
        case 51:
          shift = 123;
          break;
        case 52:
          shift = 16;
          break;
        case 53:
          shift = 207;
          break;
        case 54:
          shift = 88;
          break;
        case 55:
          shift = 120;
          break;
        case 56:
          shift = 106;
          break;
        case 57:
          shift = 241;
          break;
        case 58:
          shift = 189;
          break;
        case 59:
          shift = 197;
          break;
        case 60:
          shift = 179;
          break;
        case 61:
          shift = 205;
          break;
        case 62:
          shift = 249;
          break;
        case 63:
          shift = 47;
          break;
        case 64:
          shift = 148;
          break;
        case 65:
          shift = 202;
          break;
        case 66:
          shift = 60;
          break;
        case 67:
          shift = 229;
          break;
        case 68:
          shift = 250;
          break;
        case 69:
          shift = 136;
          break;
        case 70:
          shift = 11;
          break;
        case 71:
          shift = 13;
          break;
        case 72:
          shift = 2;
          break;
        case 73:
          shift = 116;
          break;
        case 74:
          shift = 225;
          break;
        case 75:
          shift = 246;
          break;
        case 76:
          shift = 69;
          break;
        case 77:
          shift = 232;
          break;
        case 78:
          shift = 159;
          break;
        case 79:
          shift = 26;
          break;
        case 80:
          shift = 122;
          break;
        case 81:
          shift = 218;
          break;
        case 82:
          shift = 12;
          break;
        case 83:
          shift = 64;
          break;
        case 84:
          shift = 144;
          break;
        case 85:
          shift = 213;
          break;
        case 86:
          shift = 77;
          break;
        case 87:
          shift = 81;
          break;
        case 88:
          shift = 101;
          break;
        case 89:
          shift = 45;
          break;
        case 90:
          shift = 178;
          break;
        case 91:
          shift = 212;
          break;
        case 92:
          shift = 188;
          break;
        case 93:
          shift = 34;
          break;
        case 94:
          shift = 40;
          break;
        case 95:
          shift = 73;
          break;
        case 96:
          shift = 98;
          break;
        case 97:
          shift = 223;
          break;
        case 98:
          shift = 206;
          break;
        case 99:
          shift = 49;
          break;
        case 100:
          shift = 21;
          break;
        case 101:
          shift = 17;
          break;
        case 102:
          shift = 124;
          break;
        case 103:
          shift = 236;
          break;
        case 104:
          shift = 157;
          break;
        case 105:
          shift = 166;
          break;
        case 106:
          shift = 92;
          break;
        case 107:
          shift = 7;
          break;
        case 108:
          shift = 85;
          break;
        case 109:
          shift = 145;
          break;
        case 110:
          shift = 221;
          break;
        case 111:
          shift = 31;
          break;
        case 112:
          shift = 137;
          break;
        case 113:
          shift = 67;
          break;
        case 114:
          shift = 203;
          break;
        case 115:
          shift = 113;
          break;
        case 116:
          shift = 72;
          break;
        case 117:
          shift = 217;
          break;
        case 118:
          shift = 46;
          break;
        case 119:
          shift = 177;
          break;
        case 120:
          shift = 255;
          break;
        case 121:
          shift = 37;
          break;
        case 122:
          shift = 104;
          break;
        case 123:
          shift = 95;
          break;
        case 124:
          shift = 87;
          break;
        case 125:
          shift = 192;
          break;
        case 126:
          shift = 235;
          break;
        case 127:
          shift = 107;
          break;
        case 128:
          shift = 14;
          break;
        case 129:
          shift = 44;
          break;
        case 130:
          shift = 103;
          break;
        case 131:
          shift = 128;
          break;
        case 132:
          shift = 99;
          break;
        case 133:
          shift = 80;
          break;
        case 134:
          shift = 100;
          break;
        case 135:
          shift = 185;
          break;
        case 136:
          shift = 184;
          break;
        case 137:
          shift = 89;
          break;
        case 138:
          shift = 228;
          break;
        case 139:
          shift = 93;
          break;
        case 140:
          shift = 75;
          break;
        case 141:
          shift = 226;
          break;
        case 142:
          shift = 191;
          break;
        case 143:
          shift = 252;
          break;
        case 144:
          shift = 65;
          break;
        case 145:
          shift = 82;
          break;
        case 146:
          shift = 23;
          break;
        case 147:
          shift = 204;
          break;
        case 148:
          shift = 200;
          break;
        case 149:
          shift = 150;
          break;
        case 150:
          shift = 8;
          break;
        case 151:
          shift = 55;
          break;
        case 152:
          shift = 5;
          break;
        case 153:
          shift = 83;
          break;
        case 154:
          shift = 141;
          break;
        case 155:
          shift = 71;
          break;
        case 156:
          shift = 247;
          break;
        case 157:
          shift = 76;
          break;
        case 158:
          shift = 28;
          break;
        case 159:
          shift = 105;
          break;
        case 160:
          shift = 199;
          break;
        case 161:
          shift = 154;
          break;
        case 162:
          shift = 108;
          break;
        case 163:
          shift = 4;
          break;
        case 164:
          shift = 216;
          break;
        case 165:
          shift = 109;
          break;
        case 166:
          shift = 187;
          break;
        case 167:
          shift = 96;
          break;
        case 168:
          shift = 20;
          break;
        case 169:
          shift = 66;
          break;
        case 170:
          shift = 201;
          break;
        case 171:
          shift = 143;
          break;
        case 172:
          shift = 167;
          break;
        case 173:
          shift = 176;
          break;
        case 174:
          shift = 230;
          break;
        case 175:
          shift = 183;
          break;
        case 176:
          shift = 43;
          break;
        case 177:
          shift = 138;
          break;
        case 178:
          shift = 244;
          break;
        case 179:
          shift = 0;
          break;
        case 180:
          shift = 52;
          break;
        case 181:
          shift = 42;
          break;
        case 182:
          shift = 182;
          break;
        case 183:
          shift = 6;
          break;
        case 184:
          shift = 111;
          break;
        case 185:
          shift = 210;
          break;
        case 186:
          shift = 240;
          break;
        case 187:
          shift = 162;
          break;
        case 188:
          shift = 140;
          break;
        case 189:
          shift = 215;
          break;
        case 190:
          shift = 68;
          break;
        case 191:
          shift = 70;
          break;
        case 192:
          shift = 22;
          break;
        case 193:
          shift = 139;
          break;
        case 194:
          shift = 155;
          break;
        case 195:
          shift = 153;
          break;
        case 196:
          shift = 35;
          break;
        case 197:
          shift = 61;
          break;
        case 198:
          shift = 112;
          break;
        case 199:
          shift = 134;
          break;
        case 200:
          shift = 48;
          break;
        case 201:
          shift = 237;
          break;
        case 202:
          shift = 173;
          break;
        case 203:
          shift = 25;
          break;
        case 204:
          shift = 129;
          break;
        case 205:
          shift = 84;
          break;
        case 206:
          shift = 165;
          break;
        case 207:
          shift = 160;
          break;
        case 208:
          shift = 24;
          break;
        case 209:
          shift = 234;
          break;
        case 210:
          shift = 53;
          break;
        case 211:
          shift = 121;
          break;
        case 212:
          shift = 158;
          break;
        case 213:
          shift = 3;
          break;
        case 214:
          shift = 222;
          break;
        case 215:
          shift = 233;
          break;
        case 216:
          shift = 130;
          break;
        case 217:
          shift = 62;
          break;
        case 218:
          shift = 231;
          break;
        case 219:
          shift = 170;
          break;
        case 220:
          shift = 174;
          break;
        case 221:
          shift = 27;
          break;
        case 222:
          shift = 32;
          break;
        case 223:
          shift = 135;
          break;
        case 224:
          shift = 36;
          break;
        case 225:
          shift = 238;
          break;
        case 226:
          shift = 243;
          break;
        case 227:
          shift = 115;
          break;
        case 228:
          shift = 180;
          break;
        case 229:
          shift = 78;
          break;
        case 230:
          shift = 214;
          break;
        case 231:
          shift = 211;
          break;
        case 232:
          shift = 54;
          break;
        case 233:
          shift = 30;
          break;
        case 234:
          shift = 39;
          break;
        case 235:
          shift = 79;
          break;
        case 236:
          shift = 194;
          break;
        case 237:
          shift = 175;
          break;
        case 238:
          shift = 168;
          break;
        case 239:
          shift = 146;
          break;
        case 240:
          shift = 227;
          break;
        case 241:
          shift = 196;
          break;
        case 242:
          shift = 147;
          break;
        case 243:
          shift = 86;
          break;
        case 244:
          shift = 248;
          break;
        case 245:
          shift = 90;
          break;
        case 246:
          shift = 9;
          break;
        case 247:
          shift = 50;
          break;
        case 248:
          shift = 224;
          break;
        case 249:
          shift = 117;
          break;
        case 250:
          shift = 198;
          break;
        case 251:
          shift = 133;
          break;
        case 252:
          shift = 245;
          break;
        case 253:
          shift = 74;
          break;
        case 254:
          shift = 161;
          break;
        default:
          shift = 59;
          break;
      }
      int base = shift;
      int mixed;
      // Both starting keys subtract the base modulo 256. Example: if the low byte of salt ^ key is
      // 0x10 and the base is 0x20, 0x10 - 0x20 = -16 and adding 256 gives 240.
      int evenKey = ((mixed = salt ^ key) & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The odd key takes bits 8 to 15 of salt ^ key, so only the low 16 bits of salt ^ key affect
      // decoding.
      int oddKey = ((mixed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys. Each key advances from the character
      // just decoded at its own positions, so decoding must go strictly from first to last.
      for (int position = 0; position < chars.length; position++) {
        int parity = position % 2;
        int at = position;
        char current = chars[at];
        if (parity == 0) {
          chars[at] = (char) (current ^ evenKey);
          // (k >>> 3 | k << 5) & 0xff rotates the 8-bit key right by 3. Example: k = 0x01 becomes
          // 0x20, which is then XORed with the decoded character and masked back to 8 bits.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[at] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      // Interning makes equal decoded strings share one instance, and the cache keeps it for every
      // later lookup of this index.
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }

  /**
   * T is inferred as RuntimeException at each call site and the cast is unchecked, so any
   * Throwable, checked or not, is thrown without being wrapped. The RuntimeException return type
   * only lets callers write throw rethrow(...), and the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
