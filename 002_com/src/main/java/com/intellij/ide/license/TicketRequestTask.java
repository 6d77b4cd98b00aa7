/*
 * Handles the outcome of a license ticket request for a client model. It reads the recorded
 * problem from errorRef, may try to fetch a fresh ticket from serverUrl, and turns the problem
 * into a message. It then either involves the user (storing, applying or reporting the ticket) or
 * passes the ticket's id and name to the owner's update call. Members of the owner, of tickets and
 * of helpers are reached through CodeWithMeReflection lookups by numeric identifier, and most of
 * those calls also take a derived key argument. The two Ref fields are shared with the code that
 * built the task: perform reads errorRef, and it both writes and reads back newLicenseRef. Strings
 * passed to the message lookup come from a table that the static initializer unpacks once and
 * decodeString decodes on first use.
 */
package com.intellij.ide.license;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.util.Ref;

import com.intellij.ide.license.LicenseFacade;
import com.intellij.ide.license.LicenseInfo;
import com.intellij.ide.dialogs.ProjectAction;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.codewithme.crypto.ResultWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Predicate;

class TicketRequestTask implements ProjectAction {
  /**
   * The client model whose fields and methods perform reaches reflectively; it is the receiver of
   * the fetch, store, apply, notification check and update calls.
   */
  final ClientModelBase owner;
  /**
   * Holds the TicketProblem recorded before the task runs, or null when there was none; perform
   * only reads it and chooses the message by the problem's runtime type.
   */
  final Ref errorRef;
  /**
   * When true and the problem is retryable or detailed, perform first tries to fetch a new ticket
   * from serverUrl before building a message.
   */
  final boolean allowOldTicketReuse;
  final String serverUrl;
  /**
   * Written by perform with the fetch result, which may be null, and read back right after; when
   * the fetch is skipped, the ticket the caller left here is the one that gets stored, applied or
   * updated.
   */
  final Ref newLicenseRef;

  TicketRequestTask(ClientModelBase owner,
                    Ref errorRef,
                    boolean allowOldTicketReuse,
                    String serverUrl,
                    Ref newLicenseRef) {
    this.owner = owner;
    this.errorRef = errorRef;
    this.allowOldTicketReuse = allowOldTicketReuse;
    this.serverUrl = serverUrl;
    this.newLicenseRef = newLicenseRef;
  }

  @Override
  public void perform(Application app) {
    try {
      // keys that the called members take as an extra argument
      long key = 123555426459113L;
      // Each derived key is the base key XORed with its own constant, so changing the base key
      // changes every derived key together.
      long fetchKey = key ^ 0x4d13466bd1f0L;
      long describeKey = key ^ 0x20bca1eda5bdL;
      // Some called members take their key split into an int, a short and a char: the bits from 32
      // up, bits 16 to 31, and the low 16 bits. For example 0x123456789ABC splits into 0x1234,
      // 0x5678 and 0x9ABC.
      int describeKeyHigh = (int) (describeKey >>> 32);
      int describeKeyMiddle = (int) (describeKey << 32 >>> 48);
      int describeKeyLow = (int) (describeKey << 48 >>> 48);
      long bundleKey = key ^ 0x2011a11ecd68L;
      long detailKey = key ^ 0x5a3d91b7245aL;
      int detailKeyHigh = (int) (detailKey >>> 32);
      int detailKeyMiddle = (int) (detailKey << 32 >>> 48);
      int detailKeyLow = (int) (detailKey << 48 >>> 48);
      long combineKey = key ^ 0x786919c5bc2fL;
      long checkKey = key ^ 0x7a8d01637d4cL;
      long storeKey = key ^ 0x6a069a931b81L;
      long notifierKey = key ^ 0x15fbdeed1fdeL;
      long applyKey = key ^ 0x7f7c616e40dL;
      long notifyKey = key ^ 0x6fc8e3102c4dL;
      long expireKey = key ^ 0x601dc1bbfc8aL;
      long facadeKey = key ^ 0x730779cae034L;
      long infoKey = key ^ 0x54fe9b3c1295L;
      long showKey = key ^ 0x66431711c5d9L;
      long idKey = key ^ 0x7db42f6e2000L;
      long nameKey = key ^ 0xa59f7437cbL;
      int nameKeyHigh = (int) (nameKey >>> 32);
      int nameKeyMiddle = (int) (nameKey << 32 >>> 48);
      int nameKeyLow = (int) (nameKey << 48 >>> 48);
      long updateKey = key ^ 0x5f344544f5ebL;

      // Passes false to the setActive call on the object held in one of the owner's fields; this
      // happens before any outcome is examined, so it takes effect even if a later step throws.
      Object stateHolder = CodeWithMeReflection.field(-2309112357998928519L, key).get(owner);
      Object[] stateArgs = CodeWithMeReflection.args(false);
      Method setActive = CodeWithMeReflection.method(-2551798241496014246L, key);
      try {
        setActive.invoke(stateHolder, stateArgs);
      }
      catch (InvocationTargetException e) {
        // Unwraps the reflective wrapper so the callee's own exception propagates; outer catch
        // clauses, such as the TicketRequestException handler around the fetch, depend on this
        // unwrapping.
        throw e.getTargetException();
      }

      // Null when no problem was recorded; a null or unmatched problem type leaves error null
      // through all the branches below.
      TicketProblem outcome = (TicketProblem) errorRef.get();

      String error = null;
      // Only retryable and detailed problems trigger a new fetch, and only when reuse is allowed;
      // unavailable and rejected problems go straight to message building.
      if (allowOldTicketReuse && (outcome instanceof RetryableTicketProblem || outcome instanceof DetailedTicketProblem)) {
        ExitAction newTicket = null;
        String fetchError = null;
        try {
          Object[] fetchArgs = CodeWithMeReflection.args(fetchKey, serverUrl);
          Method fetchTicket = CodeWithMeReflection.method(-2308109791591429566L, key);
          try {
            newTicket = (ExitAction) fetchTicket.invoke(owner, fetchArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (TicketRequestException e) {
          Object[] noArgs = CodeWithMeReflection.noArgs();
          Method describeFailure = CodeWithMeReflection.method(-2417161045784774842L, key);
          try {
            fetchError = (String) describeFailure.invoke(e, noArgs);
          }
          catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
        }
        catch (TicketResponseException e) {
          // Response failures keep their plain exception message.
          fetchError = e.getMessage();
        }

        // Overwrites the reference even with null, so a failed fetch discards any ticket the
        // caller had put there.
        newLicenseRef.set(newTicket);

        // Only a retryable problem with a failed fetch gets its message here; a detailed problem
        // falls through to the detailed branch, which ignores fetchError, and a successful
        // retryable fetch is described below with no error text.
        if (newTicket == null && outcome instanceof RetryableTicketProblem) {
          Object[] describeArgs = CodeWithMeReflection.args(outcome, describeKeyHigh, (short) describeKeyMiddle,
                                                            (char) describeKeyLow, fetchError);
          Method describeProblem = CodeWithMeReflection.method(-2308207036239231199L, key);
          try {
            error = (String) describeProblem.invoke(null, describeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      // Reached when no message was built above: the fetch was skipped, the fetch succeeded, or
      // the problem is detailed.
      if (error == null) {
        // Uses the same describing call as the fetch path, but with null in place of the fetch
        // error text.
        if (outcome instanceof RetryableTicketProblem) {
          Object[] describeArgs = CodeWithMeReflection.args(outcome, describeKeyHigh, (short) describeKeyMiddle,
                                                            (char) describeKeyLow, null);
          Method describeProblem = CodeWithMeReflection.method(-2308207036239231199L, key);
          try {
            error = (String) describeProblem.invoke(null, describeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        else if (outcome instanceof UnavailableTicketProblem) {
          // The extra text comes from the message lookup applied to a decoded table string and an
          // empty argument array; it is then passed as the last argument of the describing call.
          Object[] bundleArgs = CodeWithMeReflection.args(decodeString(2102231730 + 22419, 2102231730 + 23377, (int) key),
                                                          bundleKey, new Object[0]);
          Method message = CodeWithMeReflection.method(-2544513911678991044L, key);
          Object text;
          try {
            text = message.invoke(null, bundleArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] describeArgs = CodeWithMeReflection.args(outcome, describeKeyHigh, (short) describeKeyMiddle,
                                                            (char) describeKeyLow, text);
          Method describeProblem = CodeWithMeReflection.method(-2308207036239231199L, key);
          try {
            error = (String) describeProblem.invoke(null, describeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        else if (outcome instanceof RejectedTicketProblem) {
          // Follows the same steps as the unavailable case, with a different table string.
          Object[] bundleArgs = CodeWithMeReflection.args(decodeString(2102231730 + 22418, 2102231730 + 17046, (int) key),
                                                          bundleKey, new Object[0]);
          Method message = CodeWithMeReflection.method(-2544513911678991044L, key);
          Object text;
          try {
            text = message.invoke(null, bundleArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] describeArgs = CodeWithMeReflection.args(outcome, describeKeyHigh, (short) describeKeyMiddle,
                                                            (char) describeKeyLow, text);
          Method describeProblem = CodeWithMeReflection.method(-2308207036239231199L, key);
          try {
            error = (String) describeProblem.invoke(null, describeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        else if (outcome instanceof DetailedTicketProblem) {
          // The message joins the exception's own message with a detail that a keyed call reads
          // from the problem object.
          DetailedTicketProblem detailed = (DetailedTicketProblem) outcome;
          String message = detailed.getMessage();
          Object[] detailArgs = CodeWithMeReflection.args(detailKeyHigh, (short) detailKeyMiddle, (char) detailKeyLow);
          Method getDetail = CodeWithMeReflection.method(-2308956375846747058L, key);
          Object detail;
          try {
            detail = getDetail.invoke(detailed, detailArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] combineArgs = CodeWithMeReflection.args(message, detail, combineKey);
          Method combine = CodeWithMeReflection.method(-2416443034947748052L, key);
          try {
            error = (String) combine.invoke(null, combineArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      // Read back after the write above, so this is the fresh ticket when the fetch ran and the
      // caller's value otherwise; it may be null.
      ExitAction ticket = (ExitAction) newLicenseRef.get();

      Object[] checkArgs = CodeWithMeReflection.args(checkKey);
      // The owner decides whether the user is involved. When it returns true, the method ends
      // inside that branch and the id and name update at the end is skipped.
      Method needsNotification = CodeWithMeReflection.method(-2416193925744473201L, key);
      boolean notifyUser;
      try {
        notifyUser = (Boolean) needsNotification.invoke(owner, checkArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (notifyUser) {
        // Stores the ticket on the owner even when it is null.
        Object[] storeArgs = CodeWithMeReflection.args(storeKey, ticket);
        Method storeTicket = CodeWithMeReflection.method(-2564307054596565148L, key);
        try {
          storeTicket.invoke(owner, storeArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // Resets the notifier held in the owner before anything new is shown.
        Object notifier = CodeWithMeReflection.field(-2310235804605865765L, key).get(owner);
        Object[] notifierArgs = CodeWithMeReflection.args(notifierKey);
        Method resetNotifier = CodeWithMeReflection.method(-2591691102317707019L, key);
        try {
          resetNotifier.invoke(notifier, notifierArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // This title is shared by the error notification, the expiry filter and the wrapper handed
        // to the notifier.
        Object[] titleArgs = CodeWithMeReflection.args(decodeString(2102231730 + 22421, -2102231730 - 26287, (int) key),
                                                       bundleKey, new Object[0]);
        Method message = CodeWithMeReflection.method(-2544513911678991044L, key);
        String title;
        try {
          title = (String) message.invoke(null, titleArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // With a ticket in hand, it is applied first; then a message, if any, is shown as an ERROR
        // notification.
        if (ticket != null) {
          Object[] applyArgs = CodeWithMeReflection.args(ticket, applyKey);
          Method applyTicket = CodeWithMeReflection.method(-2320917720113621495L, key);
          try {
            applyTicket.invoke(owner, applyArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          NotificationType type = NotificationType.ERROR;
          // A detailed problem with a ticket shows nothing here, even though a message was built
          // for it.
          if (error != null && !(outcome instanceof DetailedTicketProblem)) {
            Object[] notifyArgs = CodeWithMeReflection.args(notifyKey, title, error, type);
            Method showNotification = CodeWithMeReflection.method(-2375297030425249283L, key);
            try {
              showNotification.invoke(null, notifyArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          else if (outcome == null) {
            // drops earlier notifications of the same kind and title
            Object[] expireArgs = CodeWithMeReflection.args(expireKey,
                                                            (Predicate<Notification>) notification -> matchesNotification(type, title, notification));
            // Runs only when no problem was recorded; a problem with no message, or a detailed
            // one, leads to neither showing nor expiring.
            Method expireNotifications = CodeWithMeReflection.method(-2331921626732669840L, key);
            try {
              expireNotifications.invoke(null, expireArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }
        else {
          boolean handled = false;
          // Without a ticket, a LicenseFacade in the owner's field first gets a chance to handle
          // the missing ticket; any other value in that field goes straight to the notifier.
          if (CodeWithMeReflection.field(-2309880017262623989L, key).get(owner) instanceof LicenseFacade) {
            LicenseFacade facade = (LicenseFacade) CodeWithMeReflection.field(-2309880017262623989L, key).get(owner);
            Object[] facadeArgs = CodeWithMeReflection.args(facadeKey);
            Method handleMissingTicket = CodeWithMeReflection.method(-2416275574535078358L, key);
            try {
              handled = (Boolean) handleMissingTicket.invoke(facade, facadeArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }

          if (!handled) {
            // The notifier receives the application, license info read from the same field's
            // object, and a title and message pair.
            LicenseNotifier licenseNotifier = (LicenseNotifier) CodeWithMeReflection.field(-2310235804605865765L, key).get(owner);
            Object facade = CodeWithMeReflection.field(-2309880017262623989L, key).get(owner);
            Object[] infoArgs = CodeWithMeReflection.args(infoKey);
            Method getInfo = CodeWithMeReflection.method(-2571148406922613393L, key);
            LicenseInfo info;
            try {
              info = (LicenseInfo) getInfo.invoke(facade, infoArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // The pair is built only when a message exists; otherwise the notifier gets null.
            ResultWrapper decret = error != null ? new ResultWrapper<>(title, error) : null;

            Object[] showArgs = CodeWithMeReflection.args(app, info, showKey, decret);
            Method show = CodeWithMeReflection.method(-2312521979755218525L, key);
            try {
              show.invoke(licenseNotifier, showArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }
        // Ends here whether or not a ticket existed, so the update below runs only when the owner
        // declined notification.
        return;
      }

      // With no notification wanted and no ticket, there is nothing to update.
      if (ticket == null) {
        return;
      }

      // Reads the ticket's id and keyed name and passes both to the owner's update call, with
      // updateKey between them.
      Object[] idArgs = CodeWithMeReflection.args(idKey);
      Method getId = CodeWithMeReflection.method(-2308443009147826068L, key);
      Object id;
      try {
        id = getId.invoke(ticket, idArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] nameArgs = CodeWithMeReflection.args(nameKeyHigh, (short) nameKeyMiddle, (char) nameKeyLow);
      Method getName = CodeWithMeReflection.method(-2308507625286756432L, key);
      Object name;
      try {
        name = getName.invoke(ticket, nameArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] updateArgs = CodeWithMeReflection.args(id, updateKey, name);
      Method update = CodeWithMeReflection.method(-2320209606384863240L, key);
      try {
        update.invoke(owner, updateArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      // Every failure, including exceptions unwrapped from reflective calls, is rethrown unchanged
      // through sneakyThrow, so perform need not declare checked exceptions.
      throw sneakyThrow(t);
    }
  }

  /**
   * Filter used when expiring notifications. A notification matches only if its type equals the
   * given type and a static comparison of service against its title returns true; the type check
   * comes first, so titles are compared only for notifications of the same type.
   */
  private static boolean matchesNotification(NotificationType type, String service,
                                             Notification notification) {
    try {
      long key = 116104251498840L;
      if (type != notification.getType()) {
        return false;
      }
      Object[] args = CodeWithMeReflection.args(service, notification.getTitle());
      Method sameTitle = CodeWithMeReflection.method(-2243492769539859593L, key);
      try {
        return (Boolean) sameTitle.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void reset(long tag) {
    try {
      long idKey = tag ^ 0x55c2d928f2ccL;
      long nameKey = tag ^ 0x28d36932e507L;
      int nameKeyHigh = (int) (nameKey >>> 32);
      int nameKeyMiddle = (int) (nameKey << 32 >>> 48);
      int nameKeyLow = (int) (nameKey << 48 >>> 48);
      long updateKey = tag ^ 0x7742b3022727L;

      // A two-step field read: an object taken from this, then the state holder taken from that
      // object.
      Object outer = CodeWithMeReflection.field(916946412583316132L, tag).get(this);
      Object stateHolder = CodeWithMeReflection.field(952593774314557365L, tag).get(outer);
      Object[] stateArgs = CodeWithMeReflection.args(false);
      Method setActive = CodeWithMeReflection.method(1034167041909534870L, tag);
      try {
        setActive.invoke(stateHolder, stateArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The Ref is itself read through a reflective field lookup; the ticket it holds may be null.
      ExitAction ticket = (ExitAction) ((Ref) CodeWithMeReflection.field(917404207812833353L, tag).get(this)).get();

      Object target = ticket;
      // With a positive tag, a null ticket ends the call and the update goes to the object read
      // from this; otherwise the update is invoked on the ticket itself.
      if (tag > 0L) {
        if (target == null) {
          return;
        }
        target = CodeWithMeReflection.field(916946412583316132L, tag).get(this);
      }
      // The id and name are read from the ticket in both cases.
      Object[] idArgs = CodeWithMeReflection.args(idKey);
      Method getId = CodeWithMeReflection.method(953332822297559712L, tag);
      Object id;
      try {
        id = getId.invoke(ticket, idArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] nameArgs = CodeWithMeReflection.args(nameKeyHigh, (short) nameKeyMiddle, (char) nameKeyLow);
      Method getName = CodeWithMeReflection.method(953251280967845244L, tag);
      Object name;
      try {
        name = getName.invoke(ticket, nameArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] updateArgs = CodeWithMeReflection.args(id, updateKey, name);
      Method update = CodeWithMeReflection.method(936992612626064692L, tag);
      try {
        update.invoke(target, updateArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * strings holds the entries left by the static initializer; stringCache holds the decoded forms,
   * filled by decodeString at the same index.
   */
  private static final String[] strings;
  private static final String[] stringCache;

  // unpacks the encoded string table
  static {
    // Room for three entries; stringCache has the same size, so decodeString must compute an index
    // between 0 and 2.
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk length is the char 'P' (80); each later length is the character stored right
    // after the previous chunk.
    int chunkLength = 'P';
    int start = -1;
    while (true) {
      start++;
      // start is advanced by one before each chunk, which skips the length character read at the
      // end of the previous round.
      char[] chars = packed.substring(start, start + chunkLength).toCharArray();
      int position = 0;
      boolean checked = chars.length > 1;
      while (!checked || position < chars.length) {
        checked = true;
        // Each character is XORed with 72 XOR a value chosen by its position modulo 7, so the mask
        // repeats every seven characters.
        chars[position] = (char) (chars[position] ^ (72 ^ switch (position % 7) {
          case 0 -> 35;
          case 1 -> 56;
          case 2 -> 36;
          case 3 -> 28;
          case 4 -> 118;
          case 5 -> 1;
          default -> 28;
        }));
        position++;
      }
      decoded[count++] = new String(chars).intern();
      // Stops once the next chunk would start at or past the end of the packed text.
      if ((start += chunkLength) < packedLength) {
        chunkLength = packed.charAt(start);
        continue;
      }
      break;
    }
    strings = decoded;
    stringCache = new String[3];
  }

  // decodes a table entry on first use and caches it
  private static String decodeString(int n_start, int n_end, int n_key) {
    // The index is n_start XOR n_key XOR a fixed mask, keeping the low 16 bits; the result must be
    // a valid index into strings.
    int ptr = (n_start ^ n_key ^ 0x7ac) & 0xFFFF;
    // An entry is decoded only on its first request; later calls return the cached string.
    if (stringCache[ptr] == null) {
      char[] chars = strings[ptr].toCharArray();
      // The low byte of the entry's first character selects an offset from the table below; the
      // value 255 falls to the default case.
      int x = chars[ 0 ] & 0xff;
      int offset = 0;
      switch (x) {
        case  0 : offset = 8; break;
        case  1 : offset = 221; break;
        case  2 : offset = 14; break;
        case  3 : offset = 96; break;
        case  4 : offset = 200; break;
        case  5 : offset = 170; break;
        case  6 : offset = 159; break;
        case  7 : offset = 111; break;
        case  8 : offset = 139; break;
        case  9 : offset = 164; break;
        case  10 : offset = 73; break;
        case  11 : offset = 255; break;
        case  12 : offset = 177; break;
        case  13 : offset = 72; break;
        case  14 : offset = 4; break;
        case  15 : offset = 235; break;
        case  16 : offset = 88; break;
        case  17 : offset = 188; break;
        case  18 : offset = 173; break;
        case  19 : offset = 249; break;
        case  20 : offset = 244; break;
        case  21 : offset = 90; break;
        case  22 : offset = 165; break;
        case  23 : offset = 169; break;
        case  24 : offset = 76; break;
        case  25 : offset = 236; break;
        case  26 : offset = 203; break;
        case  27 : offset = 71; break;
        case  28 : offset = 47; break;
        case  29 : offset = 32; break;
        case  30 : offset = 3; break;
        case  31 : offset = 108; break;
        case  32 : offset = 103; break;
        case  33 : offset = 54; break;
        case  34 : offset = 147; break;
        case  35 : offset = 125; break;
        case  36 : offset = 82; break;
        case  37 : offset = 214; break;
        case  38 : offset = 113; break;
        case  39 : offset = 44; break;
        case  40 : offset = 109; break;
        case  41 : offset = 42; break;
        case  42 : offset = 24; break;
        case  43 : offset = 80; break;
        case  44 : offset = 101; break;
        case  45 : offset = 226; break;
        case  46 : offset = 106; break;
        case  47 : offset = 1; break;
        case  48 : offset = 86; break;
        case  49 : offset = 141; break;
        case  50 : offset = 18; break;
        case  51 : offset = 114; break;
        case  52 : offset = 195; break;
        case  53 : offset = 123; break;
        case  54 : offset = 6; break;
        case  55 : offset = 100; break;
        case  56 : offset = 254; break;
        case  57 : offset = 178; break;
        case  58 : offset = 161; break;
        case  59 : offset = 166; break;
        case  60 : offset = 135; break;
        case  61 : offset = 136; break;
        case  62 : offset = 243; break;
        case  63 : offset = 55; break;
        case  64 : offset = 15; break;
        case  65 : offset = 202; break;
        case  66 : offset = 190; break;
        case  67 : offset = 207; break;
        case  68 : offset = 201; break;
        case  69 : offset = 238; break;
        case  70 : offset = 217; break;
        case  71 : offset = 37; break;
        case  72 : offset = 215; break;
        case  73 : offset = 122; break;
        case  74 : offset = 85; break;
        case  75 : offset = 13; break;
        case  76 : offset = 120; break;
        case  77 : offset = 36; break;
        case  78 : offset = 45; break;
        case  79 : offset = 116; break;
        case  80 : offset = 157; break;
        case  81 : offset = 98; break;
        case  82 : offset = 64; break;
        case  83 : offset = 189; break;
        case  84 : offset = 247; break;
        case  85 : offset = 124; break;
        case  86 : offset = 162; break;
        case  87 : offset = 163; break;
        case  88 : offset = 209; break;
        case  89 : offset = 77; break;
        case  90 : offset = 180; break;
        case  91 : offset = 176; break;
        case  92 : offset = 38; break;
        case  93 : offset = 199; break;
        case  94 : offset = 61; break;
        case  95 : offset = 150; break;
        case  96 : offset = 144; break;
        case  97 : offset = 65; break;
        case  98 : offset = 117; break;
        case  99 : offset = 92; break;
        case  100 : offset = 25; break;
        case  101 : offset = 237; break;
        case  102 : offset = 197; break;
        case  103 : offset = 95; break;
        case  104 : offset = 50; break;
        case  105 : offset = 0; break;
        case  106 : offset = 70; break;
        case  107 : offset = 167; break;
        case  108 : offset = 21; break;
        case  109 : offset = 31; break;
        case  110 : offset = 211; break;
        case  111 : offset = 228; break;
        case  112 : offset = 227; break;
        case  113 : offset = 182; break;
        case  114 : offset = 79; break;
        case  115 : offset = 229; break;
        case  116 : offset = 216; break;
        case  117 : offset = 40; break;
        case  118 : offset = 59; break;
        case  119 : offset = 174; break;
        case  120 : offset = 119; break;
        case  121 : offset = 112; break;
        case  122 : offset = 58; break;
        case  123 : offset = 16; break;
        case  124 : offset = 118; break;
        case  125 : offset = 223; break;
        case  126 : offset = 105; break;
        case  127 : offset = 224; break;
        case  128 : offset = 33; break;
        case  129 : offset = 83; break;
        case  130 : offset = 39; break;
        case  131 : offset = 198; break;
        case  132 : offset = 130; break;
        case  133 : offset = 35; break;
        case  134 : offset = 196; break;
        case  135 : offset = 75; break;
        case  136 : offset = 99; break;
        case  137 : offset = 30; break;
        case  138 : offset = 7; break;
        case  139 : offset = 233; break;
        case  140 : offset = 17; break;
        case  141 : offset = 127; break;
        case  142 : offset = 87; break;
        case  143 : offset = 149; break;
        case  144 : offset = 78; break;
        case  145 : offset = 133; break;
        case  146 : offset = 192; break;
        case  147 : offset = 151; break;
        case  148 : offset = 191; break;
        case  149 : offset = 172; break;
        case  150 : offset = 246; break;
        case  151 : offset = 60; break;
        case  152 : offset = 160; break;
        case  153 : offset = 89; break;
        case  154 : offset = 142; break;
        case  155 : offset = 104; break;
        case  156 : offset = 185; break;
        case  157 : offset = 222; break;
        case  158 : offset = 2; break;
        case  159 : offset = 205; break;
        case  160 : offset = 234; break;
        case  161 : offset = 250; break;
        case  162 : offset = 248; break;
        case  163 : offset = 22; break;
        case  164 : offset = 128; break;
        case  165 : offset = 11; break;
        case  166 : offset = 148; break;
        case  167 : offset = 93; break;
        case  168 : offset = 194; break;
        case  169 : offset = 67; break;
        case  170 : offset = 140; break;
        case  171 : offset = 183; break;
        case  172 : offset = 66; break;
        case  173 : offset = 186; break;
        case  174 : offset = 240; break;
        case  175 : offset = 193; break;
        case  176 : offset = 107; break;
        case  177 : offset = 121; break;
        case  178 : offset = 187; break;
        case  179 : offset = 110; break;
        case  180 : offset = 153; break;
        case  181 : offset = 9; break;
        case  182 : offset = 239; break;
        case  183 : offset = 63; break;
        case  184 : offset = 181; break;
        case  185 : offset = 34; break;
        case  186 : offset = 12; break;
        case  187 : offset = 126; break;
        case  188 : offset = 253; break;
        case  189 : offset = 220; break;
        case  190 : offset = 51; break;
        case  191 : offset = 26; break;
        case  192 : offset = 137; break;
        case  193 : offset = 242; break;
        case  194 : offset = 91; break;
        case  195 : offset = 184; break;
        case  196 : offset = 41; break;
        case  197 : offset = 132; break;
        case  198 : offset = 46; break;
        case  199 : offset = 218; break;
        case  200 : offset = 81; break;
        case  201 : offset = 28; break;
        case  202 : offset = 225; break;
        case  203 : offset = 74; break;
        case  204 : offset = 20; break;
        case  205 : offset = 84; break;
        case  206 : offset = 146; break;
        case  207 : offset = 245; break;
        case  208 : offset = 10; break;
        case  209 : offset = 241; break;
        case  210 : offset = 213; break;
        case  211 : offset = 27; break;
        case  212 : offset = 152; break;
        case  213 : offset = 179; break;
        case  214 : offset = 19; break;
        case  215 : offset = 154; break;
        case  216 : offset = 49; break;
        case  217 : offset = 232; break;
        case  218 : offset = 56; break;
        case  219 : offset = 168; break;
        case  220 : offset = 158; break;
        case  221 : offset = 62; break;
        case  222 : offset = 219; break;
        case  223 : offset = 175; break;
        case  224 : offset = 53; break;
        case  225 : offset = 134; break;
        case  226 : offset = 208; break;
        case  227 : offset = 115; break;
        case  228 : offset = 29; break;
        case  229 : offset = 129; break;
        case  230 : offset = 138; break;
        case  231 : offset = 48; break;
        case  232 : offset = 52; break;
        case  233 : offset = 206; break;
        case  234 : offset = 94; break;
        case  235 : offset = 251; break;
        case  236 : offset = 204; break;
        case  237 : offset = 143; break;
        case  238 : offset = 57; break;
        case  239 : offset = 155; break;
        case  240 : offset = 69; break;
        case  241 : offset = 210; break;
        case  242 : offset = 43; break;
        case  243 : offset = 212; break;
        case  244 : offset = 23; break;
        case  245 : offset = 5; break;
        case  246 : offset = 68; break;
        case  247 : offset = 231; break;
        case  248 : offset = 145; break;
        case  249 : offset = 102; break;
        case  250 : offset = 156; break;
        case  251 : offset = 97; break;
        case  252 : offset = 252; break;
        case  253 : offset = 131; break;
        case  254 : offset = 230; break;
        default : offset = 171; break;
      }
      // n_end XOR n_key gives two 8-bit seeds, the low byte for even positions and the second byte
      // for odd ones, each reduced by the offset modulo 256. For example, a low byte of 5 with
      // offset 8 gives -3, which is corrected to 253.
      int key = n_end ^ n_key;
      int skip = (key & 0xFF) - offset;
      if (skip < 0) {
        skip += 256;
      }
      int skey = ((key & 0xFFFF) >>> 8) - offset;
      if (skey < 0) {
        skey += 256;
      }

      // Each character is XORed with the running key for its parity. That key is then rotated
      // right by 3 within 8 bits and XORed with the decoded character, so each output depends on
      // all earlier ones of the same parity. For example, 0x10 rotates to 0x02 before that XOR.
      for (int i = 0; i < chars.length; ++i) {
        int i2 = i % 2;
        if (i2 == 0) {
          chars[i] = (char) (chars[i] ^ skip);
          skip = (skip >>> 3 | skip << 5) ^ chars[i];
          skip = skip & 0xFF;
        } else {
          chars[i] = (char) (chars[i] ^ skey);
          skey = (skey >>> 3 | skey << 5) ^ chars[i];
          skey = skey & 0xFF;
        }
      }
      // Interned and cached, so repeated calls return the same instance.
      stringCache[ptr] = new String(chars).intern();
    }
    return stringCache[ptr];
  }

  // rethrows checked exceptions from the reflective calls without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the throwable leaves unchanged and a checked
    // exception passes without a throws clause. The RuntimeException return type lets callers
    // write throw sneakyThrow(t), so the compiler sees that path end. The method never returns
    // normally.
    throw (T) thrown;
  }
}
