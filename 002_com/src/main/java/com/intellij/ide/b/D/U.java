/*
 * Produces display strings for an element of type com.intellij.G.I.D and an entry of type
 * com.intellij.ide.b.k, as an implementation of c. Most steps are reflective calls: a Method comes
 * from g.d with a constant and the caller's seed, its arguments come from g.a, and
 * InvocationTargetException is unwrapped so the invoked method's own exception reaches rethrow,
 * which throws it on unchecked. The keys passed to those calls are the seed XORed with per-call
 * constants, and some methods take the seed split into int, short and char parts and rebuild it.
 * Message patterns come from decryptString, which decodes entries of a table the static block
 * builds once at class load and caches each result. The sign of the seed and the booleans from
 * GH.r() and GH.G() choose among the branches.
 */
package com.intellij.ide.b.D;

import com.intellij.ide.license.Gq;
import com.intellij.ide.license.b;
import com.intellij.ide.license.bF;
import com.intellij.ide.license.bd;
import com.intellij.ide.license.bh;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.codeWithMe.model.g;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class U implements c {
  private final @NotNull GY context;
  /**
   * Encoded strings built by the static block; decryptString decodes an entry only the first time
   * its slot is asked for.
   */
  private static final String[] decodedStrings;
  /**
   * Holds decoded strings at the same slot index as decodedStrings, and a null entry means that
   * slot has not been decoded yet. It is created with 32 entries, so any slot decryptString
   * computes must be below 32.
   */
  private static final String[] decodedCache;

  // Builds the string table that decryptString reads from.
  static {
    // Room for 32 entries; tableIndex counts how many chunks have been stored so far and is the
    // next free position.
    String[] table = new String[32];
    int tableIndex = 0;
    String source = "";
    int sourceLength = "".length();
    // Length of the first chunk only; each later length is read from the source itself, right
    // after the chunk before it.
    char shift = '\u0018';
    // Starts at -1 because pos is incremented before each substring, so the first chunk begins at
    // index 0.
    int pos = -1;
    label:
    while (true) {
      // Chunks from the first source are masked with key 54 and chunks from the second source with
      // key 77, which is set below.
      int key = 54;
      pos++;
      String chunk = source.substring(pos, pos + shift);
      // -1 marks a chunk from the first source and 0 a chunk from the second, so the switch below
      // knows which source to continue or to finish.
      int stage = -1;
      while (true) {
        char[] cs = chunk.toCharArray();
        int index = 0;
        // every char is masked with the chunk key and a value that repeats every seven chars
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 51;
              break;
            case 1:
              mask = 114;
              break;
            case 2:
              mask = 20;
              break;
            case 3:
              mask = 124;
              break;
            case 4:
              mask = 65;
              break;
            case 5:
              mask = 60;
              break;
            default:
              mask = 36;
              break;
          }
          // The mask depends only on the char's position within the chunk. Example: at index 9, 9
          // % 7 is 2, so the mask is 20, and with key 54 the char is XORed with 54 ^ 20 = 34.
          cs[index] = (char)(cs[index] ^ (key ^ mask));
          index++;
        } while (index < cs.length);

        // Interned so equal decoded strings share one instance.
        String decoded = new String(cs).intern();
        switch (stage) {
          case 0:
            table[tableIndex++] = decoded;
            // A chunk of length n starting at p ends at p + n. The char at p + n holds the next
            // chunk's length, and the pos++ below makes the next chunk start at p + n + 1.
            // Breaking out of the switch, rather than the outer loop, keeps key 77 and stage 0 for
            // that chunk.
            if ((pos += shift) < sourceLength) {
              shift = source.charAt(pos);
              break;
            }

            // Reached only after the last chunk of the second source. The fields are assigned
            // here, during class initialization, so they are set before any decryptString call can
            // read them.
            decodedStrings = table;
            decodedCache = new String[32];
            break label;
          // First-source case: after this source's last chunk the code moves on to the second
          // source instead of finishing.
          default:
            table[tableIndex++] = decoded;
            if ((pos += shift) < sourceLength) {
              shift = source.charAt(pos);
              // continue label restarts the outer loop, which resets the key to 54 and the stage
              // to -1 for the next chunk of the first source.
              continue label;
            }

            // The first source is used up. Loading the second source with a first length of 12 and
            // pos -1 lets the code after the switch read its first chunk from index 0.
            source = "";
            sourceLength = "".length();
            shift = '\f';
            pos = -1;
            break;
        }

        // Both paths that stay in the inner loop come here, so the chunk read next is always
        // masked with key 77 and handled as a second-source chunk.
        key = 77;
        pos++;
        chunk = source.substring(pos, pos + shift);
        stage = 0;
      }
    }
  }

  public U(@NotNull long seed, @NotNull GY context) {
    this.context = context;
  }

  /**
   * With a positive seed, the value returned by g.c(...).get(this) is the target and the entry is
   * the only argument of a Method from g.d, and that call's result is returned. With a zero or
   * negative seed no call is made and the entry itself is cast to String.
   */
  @Override
  public @NlsSafe @NotNull String G(@NotNull com.intellij.ide.b.k entry, long seed) {
    try {
      Object result = entry;
      if (seed > 0L) {
        Object delegate = g.c(-2130791046934376791L, seed).get(this);
        Object[] args = g.a(entry);
        Method method = g.d(-2067089333421830383L, seed);
        try {
          result = method.invoke(delegate, args);
        }
        catch (InvocationTargetException e) {
          // Unwraps the reflective wrapper so callers see the exception the invoked method threw;
          // the outer catch then passes it on through rethrow unchanged.
          throw e.getTargetException();
        }
      }
      return (String)result;
    }
    catch (Throwable t) {
      // rethrow never returns normally. The throw here only lets the compiler see that the method
      // cannot fall through.
      throw rethrow(t);
    }
  }

  /**
   * Runs up to three boolean checks, each invoked on this with the element and its own key, and
   * turns the outcome into a message or null. The seed's sign decides which checks may run and how
   * a result maps to a table entry. Every message is produced by a static method that receives the
   * decoded pattern, messageKey and an empty parameter array.
   */
  @Override
  public @Nullable String b(@NotNull long seed, @NotNull com.intellij.G.I.D element) {
    try {
      long firstCheckKey = seed ^ 0x6fc145560037L;
      long secondCheckKey = seed ^ 0x5a218896b96cL;
      long messageKey = seed ^ 0xdd629ee851L;
      long thirdCheckKey = seed ^ 0x13e324216b6dL;
      // When GH.r() is true the second and third checks never run, and the first check's result
      // alone decides through messageId below.
      boolean skipChecks = GH.r();

      Object[] firstArgs = g.a(element, firstCheckKey);
      Method firstMethod = g.d(-308028402939470319L, seed);
      boolean matched;
      try {
        matched = (Boolean)firstMethod.invoke(this, firstArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      boolean useFirstMessage = false;
      // Example: with seed 10, checks not skipped and a false first check, the second check runs.
      // If it returns true, the next block sets useFirstMessage, so the third check never runs.
      if (seed >= 0L && !skipChecks) {
        if (matched) {
          useFirstMessage = true;
        }
        else {
          Object[] secondArgs = g.a(element, secondCheckKey);
          Method secondMethod = g.d(-307849204572885742L, seed);
          try {
            matched = (Boolean)secondMethod.invoke(this, secondArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }
      // With a negative seed the block above is skipped, so the second check never runs and a
      // failed first check goes straight to the third.
      if (!useFirstMessage && !skipChecks) {
        if (matched) {
          useFirstMessage = true;
        }
        else {
          Object[] thirdArgs = g.a(element, thirdCheckKey);
          Method thirdMethod = g.d(-307888770354542901L, seed);
          try {
            matched = (Boolean)thirdMethod.invoke(this, thirdArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      // useFirstMessage takes precedence over the later paths, and its message always comes from
      // one fixed table entry.
      if (useFirstMessage) {
        Object[] args = g.a(decryptString(1093779150 + (char)-21195, -1093779150 - 24223, (int)seed), messageKey,
                            new Object[0]);
        Method method = g.d(-465785179205165051L, seed);
        try {
          // Invoked with null as the target, so the resolved Method must be static.
          return (String)method.invoke(null, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // Reached only when no check set useFirstMessage. With a positive seed, a false result gives
      // null and a true one picks a fixed table entry. With a zero or negative seed, matched picks
      // keySeed 1 or 0 directly.
      int messageId = matched ? 1 : 0;
      if (seed > 0L) {
        if (!matched) {
          return null;
        }
        messageId = 1093779150 + (char)-21196;
      }
      Object[] args = g.a(decryptString(messageId, -1093779150 - 26412, (int)seed), messageKey, new Object[0]);
      Method method = g.d(-465785179205165051L, seed);
      try {
        return (String)method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Returns the Boolean from a method invoked on the element itself, with one key derived from the
   * seed. The result is unboxed, so the invoked method must return a non-null Boolean.
   */
  protected boolean checkFlag(@NotNull com.intellij.G.I.D element, long seed) {
    try {
      long flagKey = seed ^ 0x6ffa620a4477L;
      Object[] args = g.a(flagKey);
      Method method = g.d(-369589638477037819L, seed);
      try {
        return (Boolean)method.invoke(element, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Same shape as checkFlag, but with its own key constant and Method constant, and the call is
   * still made on the element.
   */
  protected boolean isVisible(@NotNull com.intellij.G.I.D element, long seed) {
    try {
      long flagKey = seed ^ 0x16884ec9be6cL;
      Object[] args = g.a(flagKey);
      Method method = g.d(4865586441794410381L, seed);
      try {
        return (Boolean)method.invoke(element, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Looks up a value on the element's properties and reports whether it is Boolean.TRUE. For
   * anything other than a Gq, it returns false when GH.r() is false.
   */
  protected boolean isEditable(@NotNull com.intellij.G.I.D element, long seed) {
    try {
      long propertiesKey = seed ^ 0x6f2c36499fL;
      long valueKey = seed ^ 0x31f46c17adc7L;
      boolean skipTypeCheck = GH.r();
      // When GH.r() is true the instanceof test is skipped. The element must then be a Gq, or the
      // cast throws ClassCastException, which rethrow passes on.
      if (skipTypeCheck || element instanceof Gq) {
        Gq gq = (Gq)element;
        Boolean expected = Boolean.TRUE;
        Object[] propertiesArgs = g.a(propertiesKey);
        Method propertiesMethod = g.d(-7864248565642275252L, seed);
        Object properties;
        try {
          properties = propertiesMethod.invoke(gq, propertiesArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // A fresh com.intellij.ide.license.U, a class other than this one, is the query passed
        // with valueKey to the lookup on the properties object.
        Object[] valueArgs = g.a(new com.intellij.ide.license.U(), valueKey);
        Method valueMethod = g.d(-7863443414312223034L, seed);
        Object value;
        try {
          value = valueMethod.invoke(properties, valueArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Calling equals on Boolean.TRUE makes a null or non-Boolean value give false instead of
        // an exception.
        return expected.equals(value);
      }
      return false;
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Builds a text for the element and formats it into a message pattern from the string table. For
   * a Gq it joins two values read from its properties object; otherwise it takes a String from the
   * element. With a zero or negative seed the pattern is returned without any formatting.
   */
  @Override
  public @NlsSafe @NotNull String G(@NotNull com.intellij.G.I.D element, long seed) {
    try {
      long propertiesKey = seed ^ 0x69cd81cdb9f3L;
      long valueKey = seed ^ 0x5856c1ec5dabL;
      long nameKey = seed ^ 0x5a0440aab462L;
      long messageKey = seed ^ 0x7a9ceb447350L;
      boolean normal = GH.G();

      String text;
      // The two-part text is built only when the seed is positive, GH.G() is true and the element
      // is a Gq; otherwise the element's own text is used.
      if (seed > 0L && normal && element instanceof Gq) {
        Gq gq = (Gq)element;
        Object[] propertiesArgs = g.a(propertiesKey);
        Method propertiesMethod = g.d(7111458939547395616L, seed);
        bF properties;
        try {
          properties = (bF)propertiesMethod.invoke(gq, propertiesArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Both lookups use the same Method constant and valueKey and differ only in the query
        // object: bh for the secondary value, b for the primary one.
        Object[] secondaryArgs = g.a(new bh(), valueKey);
        Method secondaryMethod = g.d(7112035117881822890L, seed);
        Object secondaryValue;
        try {
          secondaryValue = secondaryMethod.invoke(properties, secondaryArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // String.valueOf turns a null result into "null", so the empty test below is true only
        // when the lookup yields an empty string.
        String secondary = String.valueOf(secondaryValue);
        Object[] primaryArgs = g.a(new b(), valueKey);
        Method primaryMethod = g.d(7112035117881822890L, seed);
        Object primaryValue;
        try {
          primaryValue = primaryMethod.invoke(properties, primaryArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        String primary = String.valueOf(primaryValue);
        String suffix;
        if (StringUtil.isEmpty(secondary)) {
          suffix = "";
        }
        else {
          // The separator comes from the string table. Example: primary "A" and secondary "B" give
          // "A" followed by the separator and "B", while an empty secondary leaves just "A".
          suffix = decryptString(-924305640 - -(char)-16408, 924305640 - (char)-30531, (int)seed) + secondary;
        }
        text = primary + suffix;
      }
      else {
        // With a zero or negative seed no call is made and the element itself is cast to String.
        Object value = element;
        if (seed > 0L) {
          Object[] nameArgs = g.a(nameKey);
          Method nameMethod = g.d(7112307059068772811L, seed);
          try {
            value = nameMethod.invoke(element, nameArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        text = (String)value;
      }

      String result = decryptString(-924305640 - -(char)-16407, 924305640 - (char)-31892, (int)seed);
      // Return the pattern as decoded, with no text put into it.
      if (seed <= 0L) {
        return result;
      }
      // With GH.G() false the pattern is returned unformatted, even for a positive seed.
      if (normal) {
        // The text is the single message parameter, and the Method is invoked statically with a
        // null target.
        Object[] args = g.a(result, messageKey, new Object[]{text});
        Method method = g.d(7100004636161948420L, seed);
        try {
          result = (String)method.invoke(null, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return result;
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Reads a start date and an end date for the element through reflective calls on this, compares
   * them, and maps the outcome to one of the table's messages. Missing dates can end the method
   * early with null, depending on the seed and GH.r().
   */
  @Override
  public @NlsSafe @Nullable String D(@NotNull long seed, @NotNull com.intellij.G.I.D element) {
    try {
      long startKey = seed ^ 0x41e9ce018558L;
      long endKey = seed ^ 0x52c323b25fa8L;
      // Splits endKey into its top 32 bits, bits 16 to 31 and its bottom 16 bits. This is the same
      // int, short, char split that getDateAt reassembles into one long.
      int endKeyHigh = (int)(endKey >>> 32);
      int endKeyMid = (int)(endKey << 32 >>> 48);
      int endKeyLow = (int)(endKey << 48 >>> 48);
      long messageKey = seed ^ 0x13bd87402099L;
      boolean skipChecks = GH.r();

      Object[] startArgs = g.a(startKey, element);
      Method startMethod = g.d(3706764926698402220L, seed);
      Date start;
      try {
        start = (Date)startMethod.invoke(this, startArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] endArgs = g.a(element, endKeyHigh, (short)endKeyMid, (char)endKeyLow);
      Method endMethod = g.d(3707008471125793260L, seed);
      Date end;
      try {
        end = (Date)endMethod.invoke(this, endArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // value starts as start and is replaced step by step, so which object the comparison below
      // runs on depends on the seed and on GH.r().
      Object value = start;
      // Example: with seed 7, checks on, and start and end both set, value becomes end and then
      // the current time, and the comparison runs on the current time with end. A missing start or
      // end gives null.
      if (seed > 0L && !skipChecks) {
        if (value == null) {
          return null;
        }
        value = end;
      }
      // With a zero or negative seed only start is tested for null here, and value then becomes
      // the current time.
      if (!skipChecks) {
        if (value == null) {
          return null;
        }
        value = new Date();
      }
      // The comparison is invoked on whatever value holds, with end as its argument. With checks
      // skipped, value is still start.
      Object[] compareArgs = g.a(end);
      Method compareMethod = g.d(3565149363173719591L, seed);
      try {
        value = compareMethod.invoke(value, compareArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The comparison's result is unboxed, so that method must return a non-null Boolean.
      boolean matched = (Boolean)value;
      int messageId = matched ? 1 : 0;
      // With a non-negative seed, a true result picks one fixed table entry and a false one picks
      // another. With a negative seed, matched picks keySeed 1 or 0.
      if (seed >= 0L) {
        if (matched) {
          Object[] args = g.a(decryptString(-1528014060 - -18875, -1528014060 - -18787, (int)seed), messageKey,
                              new Object[]{});
          Method method = g.d(3549155055737989325L, seed);
          try {
            return (String)method.invoke(null, args);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        messageId = -1528014060 - -18874;
      }
      Object[] args = g.a(decryptString(messageId, 1528014060 - 16847, (int)seed), messageKey, new Object[]{});
      Method method = g.d(3549155055737989325L, seed);
      try {
        return (String)method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Splits the derived key into int, short and char parts and passes them to a method invoked on
   * the element. Its result is returned as a Date and may be null.
   */
  protected @Nullable Date getDate(@NotNull long seed, @NotNull com.intellij.G.I.D element) {
    try {
      long dateKey = seed ^ 0x5215b57e7ae9L;
      // Example: a key of 0x0000000100020003 splits into high 1, mid 2 and low 3, because shifting
      // left 32 and then right 48 isolates bits 16 to 31.
      int dateKeyHigh = (int)(dateKey >>> 32);
      int dateKeyMid = (int)(dateKey << 32 >>> 48);
      int dateKeyLow = (int)(dateKey << 48 >>> 48);
      Object[] args = g.a(dateKeyHigh, (short)dateKeyMid, (char)dateKeyLow);
      Method method = g.d(-5466710940521257678L, seed);
      try {
        return (Date)method.invoke(element, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Reads a date from a Gq element's properties object, keyed by a query built from the element's
   * id. Returns null for a non-Gq element when GH.G() is true.
   */
  protected @Nullable Date getDateAt(@NotNull com.intellij.G.I.D element, int seedHigh, short seedMid, char seedLow) {
    try {
      // the three parts together form the 64-bit seed
      long seed = (long)seedHigh << 32 | (long)seedMid << 48 >>> 32 | (long)seedLow << 48 >>> 48;
      long propertiesKey = seed ^ 0x522fce7bb592L;
      long idKey = seed ^ 0x63a6806f83eaL;
      long queryKey = seed ^ 0x70ca4d52d660L;
      long valueKey = seed ^ 0x63b48e5a51caL;
      boolean normal = GH.G();

      // With GH.G() false the cast below runs for any element, so a non-Gq element then throws
      // ClassCastException.
      if (normal && !(element instanceof Gq)) {
        return null;
      }
      Gq gq = (Gq)element;
      Object[] propertiesArgs = g.a(propertiesKey);
      Method propertiesMethod = g.d(7985376749804956225L, seed);
      bF properties;
      try {
        properties = (bF)propertiesMethod.invoke(gq, propertiesArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] idArgs = g.a(idKey);
      Method idMethod = g.d(7985637516863741246L, seed);
      String id;
      try {
        id = (String)idMethod.invoke(gq, idArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The query is built from queryKey and the id just read from the element, so the date found
      // depends on that element's id.
      Object[] valueArgs = g.a(new com.intellij.ide.b.b.r(queryKey, id), valueKey);
      Method valueMethod = g.d(7985512848308896459L, seed);
      Object value;
      try {
        value = valueMethod.invoke(properties, valueArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A null lookup result stays null through the cast.
      return (Date)value;
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Rebuilds the seed from its three parts and returns the String from a method invoked on the
   * element with one derived key.
   */
  @Override
  public @NlsSafe @Nullable String r(@NotNull int seedHigh, @NotNull com.intellij.G.I.D element, short seedMid, char seedLow) {
    try {
      // Example: seedHigh 1, seedMid (short)-1 and seedLow 2 give 0x00000001FFFF0002. Shifting
      // left 48 and then right unsigned keeps only 16 bits of each short or char, so a negative
      // seedMid does not spread sign bits into the top half.
      long seed = (long)seedHigh << 32 | (long)seedMid << 48 >>> 32 | (long)seedLow << 48 >>> 48;
      long textKey = seed ^ 0x7e7b1224be3bL;
      Object[] args = g.a(textKey);
      Method method = g.d(-2404046378460614651L, seed);
      try {
        return (String)method.invoke(element, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Reads one value from a Gq element's properties and formats it into a message. Depending on the
   * seed's sign and GH.G(), that value is either a parameter of a table pattern or the pattern
   * itself.
   */
  @Override
  public @NlsSafe @Nullable String a(@NotNull com.intellij.G.I.D element, long seed) {
    try {
      long propertiesKey = seed ^ 0xa7f546d7febL;
      long valueKey = seed ^ 0x3be4144c9bb3L;
      long messageKey = seed ^ 0x192e3ee4b548L;
      boolean normal = GH.G();

      String text = null;
      // With GH.G() false the instanceof test is skipped, so the element must be a Gq or the cast
      // throws ClassCastException.
      if (!normal || element instanceof Gq) {
        Gq gq = (Gq)element;
        Object[] propertiesArgs = g.a(propertiesKey);
        Method propertiesMethod = g.d(-6581842042184310728L, seed);
        bF properties;
        try {
          properties = (bF)propertiesMethod.invoke(gq, propertiesArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] valueArgs = g.a(new bd(), valueKey);
        Method valueMethod = g.d(-6581054344797108046L, seed);
        Object value;
        try {
          value = valueMethod.invoke(properties, valueArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        String valueText;
        // A null value is kept as null only when GH.G() is true; otherwise toString is called on
        // it.
        if (normal && value == null) {
          valueText = null;
        }
        else {
          valueText = value.toString();
        }
        // The value becomes text when the seed is negative or GH.G() is true. With a non-negative
        // seed and GH.G() false, text stays null.
        if (seed < 0L || normal) {
          text = valueText;
        }
      }

      // Example: with seed 5, GH.G() true and value "X", text is "X", the pattern is replaced by a
      // table entry, and "X" becomes its single parameter. With seed -5 and GH.G() true, "X" is
      // both the pattern and its parameter.
      String pattern = text;
      int paramCount = normal ? 1 : 0;
      if (seed >= 0L) {
        if (normal) {
          if (text == null) {
            // With GH.G() true and a non-negative seed, a missing value gives null instead of a
            // message.
            return null;
          }
          pattern = decryptString(491250360 + 20068, 491250360 + (char)-29230, (int)seed);
        }
        paramCount = 1;
      }
      // Every non-negative seed forces one parameter slot. Only a negative seed with GH.G() false
      // leaves paramCount at 0.
      Object[] params = new Object[paramCount];
      params[0] = text;
      Object[] args = g.a(pattern, messageKey, params);
      Method method = g.d(-6588718788077683428L, seed);
      try {
        return (String)method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Gates on a boolean for the element and, when it holds, runs a chain of three reflective calls
   * on the entry before returning a fixed message from the table. Returns null when the gate is
   * false.
   */
  @Override
  public @Nullable String G(@NotNull int seedHigh, @NotNull com.intellij.G.I.D element,
                            @NotNull com.intellij.ide.b.k entry, short seedMid, char seedLow) {
    try {
      // Same reassembly as in r: the int holds the top 32 bits, the short bits 16 to 31 and the
      // char the bottom 16 bits.
      long seed = (long)seedHigh << 32 | (long)seedMid << 48 >>> 32 | (long)seedLow << 48 >>> 48;
      long enabledKey = seed ^ 0x5b9674eda27eL;
      long serviceKey = seed ^ 0x67c3b09a8da7L;
      long formatterKey = seed ^ 0xaeb3a5df2L;
      long formatKey = seed ^ 0x8b0df0b1e9cL;
      long messageKey = seed ^ 0x16a9ee5f343L;

      Object value = entry;
      // seedLow holds the seed's low 16 bits. When they are zero no check runs, and the entry
      // itself is unboxed as a Boolean below, so it must be one.
      if (seedLow > '\0') {
        Object[] enabledArgs = g.a(element, enabledKey);
        Method enabledMethod = g.d(-2258470067791399424L, seed);
        try {
          value = enabledMethod.invoke(this, enabledArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // A false value gives null below without calling any of the three methods.
      if ((Boolean)value) {
        Object[] serviceArgs = g.a(serviceKey);
        Method serviceMethod = g.d(-2114164434499899489L, seed);
        Object service;
        try {
          // Invoked with a null target, so this Method is static and receives only serviceKey.
          service = serviceMethod.invoke(null, serviceArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] formatterArgs = g.a(formatterKey);
        Method formatterMethod = g.d(-2114279743314113042L, seed);
        Object formatter;
        try {
          // The formatter is obtained from the service object returned just above, so these calls
          // must run in this order.
          formatter = formatterMethod.invoke(service, formatterArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] formatArgs = g.a(entry, formatKey, false);
        Method formatMethod = g.d(-2114058819803784126L, seed);
        // the formatted text is not passed to the message below
        String formatted;
        try {
          formatted = (String)formatMethod.invoke(formatter, formatArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The message uses one fixed table entry and an empty parameter array, whatever the entry
        // is.
        Object[] messageArgs = g.a(decryptString(-1119206730 + -(char)-13408, 1119206730 + (char)-3588, (int)seed),
                                   messageKey, new Object[]{});
        Method messageMethod = g.d(-2118042647515972841L, seed);
        try {
          return (String)messageMethod.invoke(null, messageArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return null;
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Decodes an entry of the string table on first use and caches it.
  private static String decryptString(int keySeed, int cipher, int salt) {
    // The slot depends on keySeed, salt and a fixed mask, and only its low 16 bits are kept; it
    // must land inside the 32-entry arrays. Callers pass (int)seed as salt, so the same keySeed
    // selects a different slot under a different seed.
    int slot = (keySeed ^ salt ^ 0xFFFF94D3) & 0xFFFF;
    // Decoding runs once per slot, and later calls return the cached interned string.
    if (decodedCache[slot] == null) {
      char[] cs = decodedStrings[slot].toCharArray();
      int shiftKey;
      // The low byte of the first encoded char picks shiftKey from a fixed 256-way table. Values 0
      // to 254 have their own cases and 255 falls to the default.
      switch (cs[0] & 0xFF) {
        case 0:
          shiftKey = 252;
          break;
        case 1:
          shiftKey = 109;
          break;
        case 2:
          shiftKey = 171;
          break;
        case 3:
          shiftKey = 122;
          break;
        case 4:
          shiftKey = 189;
          break;
        case 5:
          shiftKey = 66;
          break;
        case 6:
          shiftKey = 18;
          break;
        case 7:
          shiftKey = 235;
          break;
        case 8:
          shiftKey = 194;
          break;
        case 9:
          shiftKey = 144;
          break;
        case 10:
          shiftKey = 225;
          break;
        case 11:
          shiftKey = 211;
          break;
        case 12:
          shiftKey = 51;
          break;
        case 13:
          shiftKey = 185;
          break;
        case 14:
          shiftKey = 157;
          break;
        case 15:
          shiftKey = 16;
          break;
        case 16:
          shiftKey = 87;
          break;
        case 17:
          shiftKey = 75;
          break;
        case 18:
          shiftKey = 47;
          break;
        case 19:
          shiftKey = 250;
          break;
        case 20:
          shiftKey = 15;
          break;
        case 21:
          shiftKey = 197;
          break;
        case 22:
          shiftKey = 99;
          break;
        case 23:
          shiftKey = 152;
          break;
        case 24:
          shiftKey = 97;
          break;
        case 25:
          shiftKey = 52;
          break;
        case 26:
          shiftKey = 249;
          break;
        case 27:
          shiftKey = 42;
          break;
        case 28:
          shiftKey = 190;
          break;
        case 29:
          shiftKey = 136;
          break;
        case 30:
          shiftKey = 50;
          break;
        case 31:
          shiftKey = 128;
          break;
        case 32:
          shiftKey = 251;
          break;
        case 33:
          shiftKey = 73;
          break;
        case 34:
          shiftKey = 90;
          break;
        case 35:
          shiftKey = 29;
          break;
        case 36:
          shiftKey = 106;
          break;
        case 37:
          shiftKey = 17;
          break;
        case 38:
          shiftKey = 228;
          break;
        case 39:
          shiftKey = 174;
          break;
        case 40:
          shiftKey = 31;
          break;
        case 41:
          shiftKey = 111;
          break;
        case 42:
          shiftKey = 160;
          break;
        case 43:
          shiftKey = 233;
          break;
        case 44:
          shiftKey = 199;
          break;
        case 45:
          shiftKey = 163;
          break;
        case 46:
          shiftKey = 165;
          break;
        case 47:
          shiftKey = 210;
          break;
        case 48:
          shiftKey = 248;
          break;
        case 49:
          shiftKey = 27;
          break;
        case 50:
          shiftKey = 45;
          break;
        case 51:
          shiftKey = 78;
          break;
        case 52:
          shiftKey = 110;
          break;
        case 53:
          shiftKey = 118;
          break;
        case 54:
          shiftKey = 101;
          break;
        case 55:
          shiftKey = 193;
          break;
        case 56:
          shiftKey = 188;
          break;
        case 57:
          shiftKey = 230;
          break;
        case 58:
          shiftKey = 187;
          break;
        case 59:
          shiftKey = 2;
          break;
        case 60:
          shiftKey = 216;
          break;
        case 61:
          shiftKey = 132;
          break;
        case 62:
          shiftKey = 74;
          break;
        case 63:
          shiftKey = 62;
          break;
        case 64:
          shiftKey = 100;
          break;
        case 65:
          shiftKey = 86;
          break;
        case 66:
          shiftKey = 33;
          break;
        case 67:
          shiftKey = 238;
          break;
        case 68:
          shiftKey = 176;
          break;
        case 69:
          shiftKey = 41;
          break;
        case 70:
          shiftKey = 43;
          break;
        case 71:
          shiftKey = 155;
          break;
        case 72:
          shiftKey = 212;
          break;
        case 73:
          shiftKey = 114;
          break;
        case 74:
          shiftKey = 113;
          break;
        case 75:
          shiftKey = 243;
          break;
        case 76:
          shiftKey = 158;
          break;
        case 77:
          shiftKey = 13;
          break;
        case 78:
          shiftKey = 247;
          break;
        case 79:
          shiftKey = 175;
          break;
        case 80:
          shiftKey = 36;
          break;
        case 81:
          shiftKey = 219;
          break;
        case 82:
          shiftKey = 1;
          break;
        case 83:
          shiftKey = 120;
          break;
        case 84:
          shiftKey = 207;
          break;
        case 85:
          shiftKey = 147;
          break;
        case 86:
          shiftKey = 123;
          break;
        case 87:
          shiftKey = 240;
          break;
        case 88:
          shiftKey = 239;
          break;
        case 89:
          shiftKey = 107;
          break;
        case 90:
          shiftKey = 94;
          break;
        case 91:
          shiftKey = 121;
          break;
        case 92:
          shiftKey = 186;
          break;
        case 93:
          shiftKey = 215;
          break;
        case 94:
          shiftKey = 37;
          break;
        case 95:
          shiftKey = 183;
          break;
        case 96:
          shiftKey = 181;
          break;
        case 97:
          shiftKey = 44;
          break;
        case 98:
          shiftKey = 223;
          break;
        case 99:
          shiftKey = 166;
          break;
        case 100:
          shiftKey = 255;
          break;
        case 101:
          shiftKey = 8;
          break;
        case 102:
          shiftKey = 79;
          break;
        case 103:
          shiftKey = 58;
          break;
        case 104:
          shiftKey = 242;
          break;
        case 105:
          shiftKey = 191;
          break;
        case 106:
          shiftKey = 178;
          break;
        case 107:
          shiftKey = 11;
          break;
        case 108:
          shiftKey = 108;
          break;
        case 109:
          shiftKey = 4;
          break;
        case 110:
          shiftKey = 112;
          break;
        case 111:
          shiftKey = 81;
          break;
        case 112:
          shiftKey = 224;
          break;
        case 113:
          shiftKey = 205;
          break;
        case 114:
          shiftKey = 182;
          break;
        case 115:
          shiftKey = 28;
          break;
        case 116:
          shiftKey = 71;
          break;
        case 117:
          shiftKey = 6;
          break;
        case 118:
          shiftKey = 98;
          break;
        case 119:
          shiftKey = 206;
          break;
        case 120:
          shiftKey = 70;
          break;
        case 121:
          shiftKey = 148;
          break;
        case 122:
          shiftKey = 53;
          break;
        case 123:
          shiftKey = 162;
          break;
        case 124:
          shiftKey = 69;
          break;
        case 125:
          shiftKey = 3;
          break;
        case 126:
          shiftKey = 236;
          break;
        case 127:
          shiftKey = 137;
          break;
        case 128:
          shiftKey = 46;
          break;
        case 129:
          shiftKey = 151;
          break;
        case 130:
          shiftKey = 5;
          break;
        case 131:
          shiftKey = 200;
          break;
        case 132:
          shiftKey = 135;
          break;
        case 133:
          shiftKey = 159;
          break;
        case 134:
          shiftKey = 153;
          break;
        case 135:
          shiftKey = 139;
          break;
        case 136:
          shiftKey = 23;
          break;
        case 137:
          shiftKey = 105;
          break;
        case 138:
          shiftKey = 208;
          break;
        case 139:
          shiftKey = 254;
          break;
        case 140:
          shiftKey = 202;
          break;
        case 141:
          shiftKey = 169;
          break;
        case 142:
          shiftKey = 129;
          break;
        case 143:
          shiftKey = 177;
          break;
        case 144:
          shiftKey = 232;
          break;
        case 145:
          shiftKey = 124;
          break;
        case 146:
          shiftKey = 179;
          break;
        case 147:
          shiftKey = 196;
          break;
        case 148:
          shiftKey = 64;
          break;
        case 149:
          shiftKey = 49;
          break;
        case 150:
          shiftKey = 198;
          break;
        case 151:
          shiftKey = 192;
          break;
        case 152:
          shiftKey = 77;
          break;
        case 153:
          shiftKey = 19;
          break;
        case 154:
          shiftKey = 76;
          break;
        case 155:
          shiftKey = 32;
          break;
        case 156:
          shiftKey = 20;
          break;
        case 157:
          shiftKey = 89;
          break;
        case 158:
          shiftKey = 150;
          break;
        case 159:
          shiftKey = 246;
          break;
        case 160:
          shiftKey = 59;
          break;
        case 161:
          shiftKey = 204;
          break;
        case 162:
          shiftKey = 92;
          break;
        case 163:
          shiftKey = 34;
          break;
        case 164:
          shiftKey = 214;
          break;
        case 165:
          shiftKey = 156;
          break;
        case 166:
          shiftKey = 119;
          break;
        case 167:
          shiftKey = 14;
          break;
        case 168:
          shiftKey = 237;
          break;
        case 169:
          shiftKey = 125;
          break;
        case 170:
          shiftKey = 220;
          break;
        case 171:
          shiftKey = 245;
          break;
        case 172:
          shiftKey = 209;
          break;
        case 173:
          shiftKey = 146;
          break;
        case 174:
          shiftKey = 21;
          break;
        case 175:
          shiftKey = 63;
          break;
        case 176:
          shiftKey = 149;
          break;
        case 177:
          shiftKey = 72;
          break;
        case 178:
          shiftKey = 231;
          break;
        case 179:
          shiftKey = 222;
          break;
        case 180:
          shiftKey = 48;
          break;
        case 181:
          shiftKey = 68;
          break;
        case 182:
          shiftKey = 93;
          break;
        case 183:
          shiftKey = 12;
          break;
        case 184:
          shiftKey = 180;
          break;
        case 185:
          shiftKey = 104;
          break;
        case 186:
          shiftKey = 167;
          break;
        case 187:
          shiftKey = 91;
          break;
        case 188:
          shiftKey = 82;
          break;
        case 189:
          shiftKey = 88;
          break;
        case 190:
          shiftKey = 67;
          break;
        case 191:
          shiftKey = 85;
          break;
        case 192:
          shiftKey = 56;
          break;
        case 193:
          shiftKey = 10;
          break;
        case 194:
          shiftKey = 96;
          break;
        case 195:
          shiftKey = 7;
          break;
        case 196:
          shiftKey = 60;
          break;
        case 197:
          shiftKey = 22;
          break;
        case 198:
          shiftKey = 241;
          break;
        case 199:
          shiftKey = 9;
          break;
        case 200:
          shiftKey = 54;
          break;
        case 201:
          shiftKey = 164;
          break;
        case 202:
          shiftKey = 168;
          break;
        case 203:
          shiftKey = 213;
          break;
        case 204:
          shiftKey = 103;
          break;
        case 205:
          shiftKey = 134;
          break;
        case 206:
          shiftKey = 218;
          break;
        case 207:
          shiftKey = 195;
          break;
        case 208:
          shiftKey = 142;
          break;
        case 209:
          shiftKey = 126;
          break;
        case 210:
          shiftKey = 133;
          break;
        case 211:
          shiftKey = 116;
          break;
        case 212:
          shiftKey = 173;
          break;
        case 213:
          shiftKey = 0;
          break;
        case 214:
          shiftKey = 229;
          break;
        case 215:
          shiftKey = 226;
          break;
        case 216:
          shiftKey = 172;
          break;
        case 217:
          shiftKey = 102;
          break;
        case 218:
          shiftKey = 95;
          break;
        case 219:
          shiftKey = 170;
          break;
        case 220:
          shiftKey = 39;
          break;
        case 221:
          shiftKey = 38;
          break;
        case 222:
          shiftKey = 143;
          break;
        case 223:
          shiftKey = 184;
          break;
        case 224:
          shiftKey = 25;
          break;
        case 225:
          shiftKey = 115;
          break;
        case 226:
          shiftKey = 57;
          break;
        case 227:
          shiftKey = 35;
          break;
        case 228:
          shiftKey = 138;
          break;
        case 229:
          shiftKey = 55;
          break;
        case 230:
          shiftKey = 83;
          break;
        case 231:
          shiftKey = 26;
          break;
        case 232:
          shiftKey = 117;
          break;
        case 233:
          shiftKey = 253;
          break;
        case 234:
          shiftKey = 154;
          break;
        case 235:
          shiftKey = 65;
          break;
        case 236:
          shiftKey = 80;
          break;
        case 237:
          shiftKey = 24;
          break;
        case 238:
          shiftKey = 244;
          break;
        case 239:
          shiftKey = 145;
          break;
        case 240:
          shiftKey = 201;
          break;
        case 241:
          shiftKey = 221;
          break;
        case 242:
          shiftKey = 217;
          break;
        case 243:
          shiftKey = 203;
          break;
        case 244:
          shiftKey = 40;
          break;
        case 245:
          shiftKey = 127;
          break;
        case 246:
          shiftKey = 84;
          break;
        case 247:
          shiftKey = 161;
          break;
        case 248:
          shiftKey = 61;
          break;
        case 249:
          shiftKey = 130;
          break;
        case 250:
          shiftKey = 227;
          break;
        case 251:
          shiftKey = 131;
          break;
        case 252:
          shiftKey = 30;
          break;
        case 253:
          shiftKey = 140;
          break;
        case 254:
          shiftKey = 141;
          break;
        default:
          shiftKey = 234;
      }

      int keyA0 = shiftKey;
      int mixed;
      // keyA is the low byte of cipher ^ salt minus shiftKey, wrapped into 0 to 255. Example: a
      // low byte of 16 with shiftKey 252 gives 16 - 252 = -236, and adding 256 gives 20.
      int keyA = ((mixed = cipher ^ salt) & 0xFF) - keyA0;
      if (keyA < 0) {
        keyA += 256;
      }

      // keyB does the same with bits 8 to 15 of cipher ^ salt, against the same shiftKey.
      int keyB = ((mixed & 0xFFFF) >>> 8) - keyA0;
      if (keyB < 0) {
        keyB += 256;
      }

      // Even positions use keyA and odd ones keyB, so the two keys advance independently of each
      // other.
      for (int idx = 0; idx < cs.length; idx++) {
        int parity = idx % 2;
        int idx1 = idx;
        char ch = cs[idx1];
        if (parity == 0) {
          cs[idx1] = (char)(ch ^ keyA);
          // After each use the key is rotated right by 3 within 8 bits and XORed with the char
          // just decoded, so each output char affects the next key. Example: keyA 20 rotates to
          // 130, since 20 >>> 3 is 2, 20 << 5 is 640 and 642 & 0xFF is 130, before the XOR.
          keyA = ((keyA >>> 3 | keyA << 5) ^ cs[idx]) & 0xFF;
        } else {
          cs[idx1] = (char)(ch ^ keyB);
          keyB = ((keyB >>> 3 | keyB << 5) ^ cs[idx]) & 0xFF;
        }
      }

      // Interned and stored, so later calls for this slot skip decoding.
      decodedCache[slot] = new String(cs).intern();
    }

    return decodedCache[slot];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // At call sites T is inferred as RuntimeException, so checked exceptions need no throws
    // clause. The cast is erased at run time, and the original throwable is thrown unchanged.
    throw (T)thrown;
  }
}
