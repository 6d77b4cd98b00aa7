/*
 * Reacts to plugin loads and unloads by mapping the plugin's id through a looked-up static method
 * and passing the result, with a split key, to an instance method whose arguments match
 * scheduleSync. scheduleSync checks objects held in fields and may pass publishPluginIds as a
 * Runnable to a static scheduler. publishPluginIds snapshots and empties a shared set under its
 * lock and passes the snapshot to a method whose arguments match applyRemoteIds. That method
 * claims a flag, checks readiness and state, applies the ids to the owner and may reschedule.
 * Member calls go through CodeWithMeReflection lookups keyed by a numeric id and a seed.
 */
package com.intellij.ide.license;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * The platform calls this DynamicPluginListener when plugins are loaded or unloaded at runtime.
 * Each instance is bound to one owning StringTable, given at construction. Fields and methods are
 * reached through findField and findMethod lookups rather than by direct reference.
 */
public class PluginSyncListener implements DynamicPluginListener {
  /**
   * Both AtomicBoolean flags start false. Code here reaches fields only through findField with a
   * numeric id, so which object a given lookup returns depends on that id and seed.
   */
  private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
  private final AtomicBoolean syncingFlag = new AtomicBoolean(false);
  /**
   * Final, so it is assigned exactly once, in the constructor, to whatever the looked-up static
   * method returns for a fresh HashSet.
   */
  private final Set<PluginId> syncedPluginIds;

  @Override
  public void pluginLoaded(@NotNull IdeaPluginDescriptor pluginDescriptor) {
    // The whole body sits in one try so that any Throwable, checked or not, leaves through
    // sneakyThrow even though the interface method declares no exceptions.
    try {
      // The fixed seed feeds every findMethod lookup in this method, and XOR with the constant
      // gives the key that is split and passed on.
      long seed = 48510849385121L;
      long derived = seed ^ 0x61c27dcb4faeL;
      // Splits the 64-bit derived key into bits 32 to 63, bits 16 to 31 and bits 0 to 15. For
      // 0x0000123456789ABC this gives keyHigh 0x1234, keyMid 0x5678 and keyLow 0x9ABC.
      // scheduleSync rebuilds the same 64-bit value from these three parts.
      int keyHigh = (int) (derived >>> 32);
      int keyMid = (int) (derived << 32 >>> 48);
      int keyLow = (int) (derived << 48 >>> 48);
      // For a null descriptor a static method is called with argument 0; if that call returns
      // normally, execution continues to the lines below.
      if (pluginDescriptor == null) {
        Object[] args = CodeWithMeReflection.toArgs(0);
        Method method = CodeWithMeReflection.findMethod(36008102561857626L, seed);
        try {
          method.invoke(null, args);
        } catch (InvocationTargetException e) {
          // Unwraps the reflection wrapper so the caller sees the exception the invoked method
          // itself threw. Every invoke in this class is followed by the same unwrapping.
          throw e.getTargetException();
        }
      }
      // The plugin id goes through a static method, and its result is kept as an opaque Object and
      // handed straight to the next call.
      Object[] idArgs = CodeWithMeReflection.toArgs(pluginDescriptor.getPluginId());
      Method idMethod = CodeWithMeReflection.findMethod(39633136055473710L, seed);
      Object ids;
      try {
        ids = idMethod.invoke(null, idArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The key travels as int, short and char, in the same order and with the same types as
      // scheduleSync's parameters, together with the looked-up value.
      Object[] syncArgs = CodeWithMeReflection.toArgs(keyHigh, (short) keyMid, ids, (char) keyLow);
      Method syncMethod = CodeWithMeReflection.findMethod(40313410463902716L, seed);
      try {
        // Invoked on this, so the target is an instance method of this listener.
        syncMethod.invoke(this, syncArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      // sneakyThrow rethrows the Throwable unchanged, so callers receive the same exception
      // object, including checked ones.
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Same path as pluginLoaded with its own seed and lookup ids. isUpdate is not passed to any of
   * the calls below.
   */
  @Override
  public void pluginUnloaded(@NotNull IdeaPluginDescriptor pluginDescriptor, boolean isUpdate) {
    try {
      // The seed differs from pluginLoaded, so both the lookups and the key passed to the
      // scheduling method differ as well.
      long seed = 11742101491617L;
      long derived = seed ^ 0x477159f082aeL;
      int keyHigh = (int) (derived >>> 32);
      int keyMid = (int) (derived << 32 >>> 48);
      int keyLow = (int) (derived << 48 >>> 48);
      if (pluginDescriptor == null) {
        // The null-descriptor branch passes 1 here, where pluginLoaded passes 0.
        Object[] args = CodeWithMeReflection.toArgs(1);
        Method method = CodeWithMeReflection.findMethod(-3638966091909722790L, seed);
        try {
          method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] idArgs = CodeWithMeReflection.toArgs(pluginDescriptor.getPluginId());
      Method idMethod = CodeWithMeReflection.findMethod(-3635275078053127378L, seed);
      Object ids;
      try {
        ids = idMethod.invoke(null, idArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] syncArgs = CodeWithMeReflection.toArgs(keyHigh, (short) keyMid, ids, (char) keyLow);
      Method syncMethod = CodeWithMeReflection.findMethod(-3634652949044959492L, seed);
      try {
        syncMethod.invoke(this, syncArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Rebuilds the caller's key, asks a holder object about remoteIds, and then either returns or
   * looks up a long value and passes it, with publishPluginIds and a second split key, to a static
   * scheduler. The key must arrive exactly as split by the callers, or every findField and
   * findMethod lookup receives a different seed.
   */
  void scheduleSync(int keyHigh, short keyMid, Set<PluginId> remoteIds, char keyLow) {
    try {
      // Reassembly of the caller's split. Shifting keyMid left by 48 and then unsigned right by 32
      // drops its sign extension: a short 0x9678 widens to 0xFFFFFFFFFFFF9678 but ends up as
      // 0x0000000096780000. The char keyLow is already unsigned.
      long seed = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      // targetSeed goes to the value lookup below, and callbackSeed is split again for the
      // scheduler, using the same three-part layout as the callers.
      long targetSeed = seed ^ 0x4d8dc0e8c405L;
      long callbackSeed = seed ^ 0x125260a5c837L;
      int callbackHigh = (int) (callbackSeed >>> 32);
      int callbackMid = (int) (callbackSeed << 32 >>> 48);
      int callbackLow = (int) (callbackSeed << 48 >>> 48);
      // Whether guard is null decides several branches below: the early return, the keyMid test
      // and whether the flag object is consulted.
      String[] guard = StringTable.loadStrings();
      // A field of this is read, and a method on it is called with remoteIds; its Boolean result
      // becomes result.
      Object holder = CodeWithMeReflection.findField(5751787182725939335L, seed).get(this);
      Object[] holderArgs = CodeWithMeReflection.toArgs(remoteIds);
      Method holderMethod = CodeWithMeReflection.findMethod(5751684322496071166L, seed);
      boolean result;
      try {
        result = (Boolean) holderMethod.invoke(holder, holderArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // With a null guard, a false result ends the call before any flag is touched or anything is
      // scheduled.
      if (guard == null && !result) {
        return;
      }
      Object target;
      Object[] args;
      // With a null guard and a positive keyMid, the value method is invoked on this with null
      // arguments, which Method.invoke treats as no arguments.
      if (guard == null && keyMid > 0) {
        target = this;
        args = guard;
      } else {
        // With a non-null guard, result alone decides whether to stop. With a null guard, the
        // answer comes from a method on a flag field called with true, and a true answer returns
        // without scheduling.
        boolean busy = result;
        if (guard == null) {
          Object flag = CodeWithMeReflection.findField(5751892709057522065L, seed).get(this);
          Object[] flagArgs = CodeWithMeReflection.toArgs(true);
          Method flagMethod = CodeWithMeReflection.findMethod(5529415342102245671L, seed);
          try {
            busy = (Boolean) flagMethod.invoke(flag, flagArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        if (busy) {
          return;
        }
        // The value comes from an object held in a field, called with the ids and targetSeed. This
        // argument shape matches applyRemoteIds.
        target = CodeWithMeReflection.findField(5751968304956124518L, seed).get(this);
        args = CodeWithMeReflection.toArgs(remoteIds, targetSeed);
      }
      Method valueMethod = CodeWithMeReflection.findMethod(5751829081202134704L, seed);
      long value;
      try {
        // Unboxing to long throws a NullPointerException if the looked-up method returns null.
        value = (Long) valueMethod.invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The Runnable is a method reference bound to this listener, so the scheduler runs
      // publishPluginIds on this same instance. The callback key is split into int, short and char
      // like the other keys.
      Object[] scheduleArgs = CodeWithMeReflection.toArgs(value, callbackHigh, (Runnable) this::publishPluginIds,
          (short) callbackMid, (char) callbackLow);
      Method scheduleMethod = CodeWithMeReflection.findMethod(5712037386354833641L, seed);
      try {
        // The static scheduler receives the long value first. How it uses that value is set by
        // whatever method the lookup returns.
        scheduleMethod.invoke(null, scheduleArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Applies a set of ids to the owner when it is not busy, is ready and is in the matching state;
   * otherwise it may call the scheduling path again with the same ids. The flag claimed with true
   * is released with false only in the branch that found it free, on both the normal and the
   * exceptional path.
   */
  private void applyRemoteIds(Set<PluginId> ids, long seed) {
    try {
      // Three keys come from the incoming seed: one for the readiness check, one for the apply
      // call, and one split for rescheduling.
      long readySeed = seed ^ 0x7058e0df0a4dL;
      long applySeed = seed ^ 0x3bcdd96ba912L;
      long rescheduleSeed = seed ^ 0x1c72023559a8L;
      int rescheduleHigh = (int) (rescheduleSeed >>> 32);
      int rescheduleMid = (int) (rescheduleSeed << 32 >>> 48);
      int rescheduleLow = (int) (rescheduleSeed << 48 >>> 48);
      String[] guard = StringTable.loadStrings();
      Object[] emptyArgs = CodeWithMeReflection.emptyArgs();
      // A no-argument method on ids returns the Boolean held in empty. With a null guard, a true
      // answer returns at once without touching the flag.
      Method emptyMethod = CodeWithMeReflection.findMethod(1541917697203838924L, seed);
      boolean empty;
      try {
        empty = (Boolean) emptyMethod.invoke(ids, emptyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (guard == null && empty) {
        return;
      }
      // reschedule starts from empty and is overwritten by each branch below before it is read.
      boolean reschedule = empty;
      try {
        Object flag = CodeWithMeReflection.findField(1620125092272881885L, seed).get(this);
        Object[] flagArgs = CodeWithMeReflection.toArgs(true);
        // The flag is called with true, and the answer is held in busy. Only a false answer leads
        // into the apply branch, which is also the only branch that later resets the flag to
        // false.
        Method flagMethod = CodeWithMeReflection.findMethod(1518963799563708559L, seed);
        boolean busy;
        try {
          busy = (Boolean) flagMethod.invoke(flag, flagArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // A non-null guard or a busy flag skips the apply step, and reschedule then equals busy.
        if (guard != null || busy) {
          reschedule = busy;
        } else {
          // release starts true so the flag is reset after the work unless the apply step clears
          // it.
          boolean release = true;
          try {
            Object[] readyArgs = CodeWithMeReflection.toArgs(readySeed);
            Method readyMethod = CodeWithMeReflection.findMethod(1620029197416045857L, seed);
            boolean ready;
            try {
              // A static method given readySeed decides whether ids can be applied now. A false
              // answer sets reschedule instead.
              ready = (Boolean) readyMethod.invoke(null, readyArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (ready) {
              StringTable owner = (StringTable) CodeWithMeReflection.findField(1619893716770780366L, seed).get(this);
              // If the state check below is skipped or fails, applyArgs keeps the guard value
              // rather than ids and applySeed.
              Object[] applyArgs = guard;
              boolean stateMatches = true;
              // The state check runs only for a non-negative seed. For a negative seed,
              // stateMatches stays true and the apply call gets applyArgs from guard.
              if (seed >= 0L) {
                Object holder = CodeWithMeReflection.findField(1539529351628942336L, seed).get(owner);
                Object[] stateArgs = CodeWithMeReflection.emptyArgs();
                Method stateMethod = CodeWithMeReflection.findMethod(1517637718548762989L, seed);
                Object state;
                try {
                  state = stateMethod.invoke(holder, stateArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                // Reference comparison: the state must be the same object as the static
                // PluginSyncState field, not merely equal to it.
                stateMatches = state == (PluginSyncState) CodeWithMeReflection.findField(1539631751202919663L, seed).get(null);
                if (stateMatches) {
                  // The owner is read again from the same field before the apply call.
                  owner = (StringTable) CodeWithMeReflection.findField(1619893716770780366L, seed).get(this);
                  applyArgs = CodeWithMeReflection.toArgs(ids, applySeed);
                }
              }
              if (stateMatches) {
                Method applyMethod = CodeWithMeReflection.findMethod(1620050828768754470L, seed);
                try {
                  applyMethod.invoke(owner, applyArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                // With a seed of zero or less, the flag is left set after a successful apply.
                if (seed <= 0L) {
                  release = false;
                }
              } else {
                // A state mismatch marks the ids for rescheduling, but the flag is still released
                // below.
                reschedule = true;
              }
            } else {
              reschedule = true;
            }
          } catch (Throwable throwable1) {
            Object releaseFlag = CodeWithMeReflection.findField(1620125092272881885L, seed).get(this);
            Object[] releaseArgs = CodeWithMeReflection.toArgs(false);
            Method releaseMethod = CodeWithMeReflection.findMethod(1574026715165371156L, seed);
            try {
              releaseMethod.invoke(releaseFlag, releaseArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            throw throwable1;
          }
          if (release) {
            Object releaseFlag = CodeWithMeReflection.findField(1620125092272881885L, seed).get(this);
            Object[] releaseArgs = CodeWithMeReflection.toArgs(false);
            Method releaseMethod = CodeWithMeReflection.findMethod(1574026715165371156L, seed);
            try {
              releaseMethod.invoke(releaseFlag, releaseArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }
      } catch (Throwable throwable1) {
        // On an exception from the flag handling, rescheduling happens for a seed of zero or more,
        // before the exception is rethrown.
        if (seed >= 0L && reschedule) {
          // The reschedule key is packed as int, short and char around ids, the same layout as
          // scheduleSync's parameters.
          Object[] rescheduleArgs = CodeWithMeReflection.toArgs(rescheduleHigh, (short) rescheduleMid, ids, (char) rescheduleLow);
          Method rescheduleMethod = CodeWithMeReflection.findMethod(1623905441570143738L, seed);
          try {
            rescheduleMethod.invoke(this, rescheduleArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        throw throwable1;
      }
      // On the normal path, rescheduling requires a strictly positive seed, so a zero seed does
      // not reschedule here.
      if (seed > 0L && reschedule) {
        Object[] rescheduleArgs = CodeWithMeReflection.toArgs(rescheduleHigh, (short) rescheduleMid, ids, (char) rescheduleLow);
        Method rescheduleMethod = CodeWithMeReflection.findMethod(1623905441570143738L, seed);
        try {
          rescheduleMethod.invoke(this, rescheduleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * The Runnable handed to the scheduler. It clears a flag, takes a snapshot of the pending set
   * and empties it, then passes the snapshot on for applying.
   */
  private void publishPluginIds() {
    try {
      // A fixed seed, so the keys here do not depend on the key scheduleSync received.
      long seed = 17321679232493L;
      long applySeed = seed ^ 0x5e6fb485894aL;
      // The flag field is called with false before the pending set is read.
      Object flag = CodeWithMeReflection.findField(-6975915379541886605L, seed).get(this);
      Object[] flagArgs = CodeWithMeReflection.toArgs(false);
      Method flagMethod = CodeWithMeReflection.findMethod(-7164577631496723874L, seed);
      try {
        flagMethod.invoke(flag, flagArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      HashSet set;
      // Locks the set object itself, so the copy and the clear happen as one step for any code
      // that locks the same set. An id added after the copy is either captured in it or remains
      // pending.
      synchronized ((Set) CodeWithMeReflection.findField(-6976020940149321627L, seed).get(this)) {
        // The copy is made before the clear, so the snapshot keeps every entry the set held at
        // that moment.
        set = new HashSet<>((Set) CodeWithMeReflection.findField(-6976020940149321627L, seed).get(this));
        Object pending = CodeWithMeReflection.findField(-6976020940149321627L, seed).get(this);
        Object[] clearArgs = CodeWithMeReflection.emptyArgs();
        Method clearMethod = CodeWithMeReflection.findMethod(-6975191281154784480L, seed);
        try {
          clearMethod.invoke(pending, clearArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The snapshot is applied outside the lock, with a key whose argument shape matches
      // applyRemoteIds' Set and long parameters.
      Object[] applyArgs = CodeWithMeReflection.toArgs(set, applySeed);
      Method applyMethod = CodeWithMeReflection.findMethod(-6975107241934445631L, seed);
      try {
        applyMethod.invoke(this, applyArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }


  /**
   * The seed passed here keys the single lookup that produces the shared set, and the owner is
   * stored for later field lookups.
   */
  protected PluginSyncListener(StringTable owner, long seed) {
    try {
      // stringTable is assigned first; it is final, so this is its only assignment.
      this.stringTable = owner;
      // A new empty HashSet is passed through a static method, and whatever Set comes back is
      // stored as syncedPluginIds.
      Object[] args = CodeWithMeReflection.toArgs(new HashSet());
      Method method = CodeWithMeReflection.findMethod(-6716950342323379118L, seed);
      Set set;
      try {
        set = (Set) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      this.syncedPluginIds = set;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }
  /**
   * The owner given at construction. Package-private, so code in the same package can read it
   * directly.
   */
  final StringTable stringTable;

  /**
   * Builds a three-part message from the string table and throws IllegalArgumentException. It
   * never returns normally.
   */
  private static void throwBadIndex(int index) {
    long seed = 56030746725700L;
    // Only a null guard fills args[2]. Otherwise args[2] stays null, and String.format renders it
    // as "null".
    String[] guard = StringTable.loadStrings();
    // Each call passes a slot index and key bits as arithmetic on char casts, and the low int of
    // the seed is used as the decoding seed.
    String format = decodeString(1396681920 - (char) -3856, 1396681920 - (char) -20073, (int) seed);
    Object[] args = new Object[3];
    args[0] = decodeString(1396681920 - (char) -3857, -1396550850 + -(char) -9894, (int) seed);
    args[1] = decodeString(1396681920 - (char) -3858, -1396681920 - -(char) -21230, (int) seed);
    if (guard == null) {
      // An index of 1 selects a different third message part than every other index.
      if (index == 1) {
        args[2] = decodeString(1396681920 - (char) -3860, -1396681920 - -(char) -12499, (int) seed);
      } else {
        args[2] = decodeString(1396681920 - (char) -3859, -1396550850 + -(char) -3984, (int) seed);
      }
    }
    // String.format places the three parts into the decoded format string.
    throw new IllegalArgumentException(String.format(format, args));
  }

  // Decodes an entry of the string table on first use and caches it
  private static String decodeString(int encodedIndex, int keyBits, int seed) {
    // The slot is the low 16 bits of the two XORs, and it must fall within 0 to 4 because both
    // string arrays have five entries.
    int slot = (encodedIndex ^ seed ^ 0xFFFFF694) & 0xFFFF;
    // Decodes on first request only; later calls return the cached string.
    if (PluginSyncListener.decryptedStrings[slot] == null) {
      char[] array = encryptedStrings[slot].toCharArray();
      // Only the low byte of the first encoded char is used to pick the base value from the
      // switch. Values 0 to 254 have explicit cases, and 255 takes the default.
      int first = array[0] & 0xFF;
      int base;
      switch (first) {
        default:
          base = 221;
          break;
        case 0:
          base = 162;
          break;
        case 1:
          base = 124;
          break;
        case 2:
          base = 36;
          break;
        case 3:
          base = 125;
          break;
        case 4:
          base = 1;
          break;
        case 5:
          base = 182;
          break;
        case 6:
          base = 84;
          break;
        case 7:
          base = 96;
          break;
        case 8:
          base = 160;
          break;
        case 9:
          base = 248;
          break;
        case 10:
          base = 112;
          break;
        case 11:
          base = 42;
          break;
        case 12:
          base = 230;
          break;
        case 13:
          base = 44;
          break;
        case 14:
          base = 194;
          break;
        case 15:
          base = 170;
          break;
        case 16:
          base = 123;
          break;
        case 17:
          base = 146;
          break;
        case 18:
          base = 57;
          break;
        case 19:
          base = 49;
          break;
        case 20:
          base = 88;
          break;
        case 21:
          base = 204;
          break;
        case 22:
          base = 188;
          break;
        case 23:
          base = 50;
          break;
        case 24:
          base = 21;
          break;
        case 25:
          base = 54;
          break;
        case 26:
          base = 117;
          break;
        case 27:
          base = 215;
          break;
        case 28:
          base = 85;
          break;
        case 29:
          base = 199;
          break;
        case 30:
          base = 249;
          break;
        case 31:
          base = 192;
          break;
        case 32:
          base = 82;
          break;
        case 33:
          base = 76;
          break;
        case 34:
          base = 198;
          break;
        case 35:
          base = 223;
          break;
        case 36:
          base = 209;
          break;
        case 37:
          base = 226;
          break;
        case 38:
          base = 126;
          break;
        case 39:
          base = 191;
          break;
        case 40:
          base = 138;
          break;
        case 41:
          base = 111;
          break;
        case 42:
          base = 172;
          break;
        case 43:
          base = 149;
          break;
        case 44:
          base = 133;
          break;
        case 45:
          base = 120;
          break;
        case 46:
          base = 157;
          break;
        case 47:
          base = 250;
          break;
        case 48:
          base = 40;
          break;
        case 49:
          base = 193;
          break;
        case 50:
          base = 91;
          break;
        case 51:
          base = 45;
          break;
        case 52:
          base = 184;
          break;
        case 53:
          base = 203;
          break;
        case 54:
          base = 53;
          break;
        case 55:
          base = 68;
          break;
        case 56:
          base = 244;
          break;
        case 57:
          base = 163;
          break;
        case 58:
          base = 229;
          break;
        case 59:
          base = 245;
          break;
        case 60:
          base = 10;
          break;
        case 61:
          base = 59;
          break;
        case 62:
          base = 202;
          break;
        case 63:
          base = 80;
          break;
        case 64:
          base = 95;
          break;
        case 65:
          base = 235;
          break;
        case 66:
          base = 154;
          break;
        case 67:
          base = 33;
          break;
        case 68:
          base = 183;
          break;
        case 69:
          base = 179;
          break;
        case 70:
          base = 233;
          break;
        case 71:
          base = 232;
          break;
        case 72:
          base = 185;
          break;
        case 73:
          base = 195;
          break;
        case 74:
          base = 98;
          break;
        case 75:
          base = 108;
          break;
        case 76:
          base = 127;
          break;
        case 77:
          base = 144;
          break;
        case 78:
          base = 74;
          break;
        case 79:
          base = 35;
          break;
        case 80:
          base = 69;
          break;
        case 81:
          base = 231;
          break;
        case 82:
          base = 173;
          break;
        case 83:
          base = 116;
          break;
        case 84:
          base = 220;
          break;
        case 85:
          base = 147;
          break;
        case 86:
          base = 39;
          break;
        case 87:
          base = 201;
          break;
        case 88:
          base = 225;
          break;
        case 89:
          base = 2;
          break;
        case 90:
          base = 7;
          break;
        case 91:
          base = 103;
          break;
        case 92:
          base = 151;
          break;
        case 93:
          base = 236;
          break;
        case 94:
          base = 139;
          break;
        case 95:
          base = 161;
          break;
        case 96:
          base = 141;
          break;
        case 97:
          base = 224;
          break;
        case 98:
          base = 237;
          break;
        case 99:
          base = 131;
          break;
        case 100:
          base = 20;
          break;
        case 101:
          base = 122;
          break;
        case 102:
          base = 16;
          break;
        case 103:
          base = 13;
          break;
        case 104:
          base = 48;
          break;
        case 105:
          base = 63;
          break;
        case 106:
          base = 28;
          break;
        case 107:
          base = 130;
          break;
        case 108:
          base = 113;
          break;
        case 109:
          base = 150;
          break;
        case 110:
          base = 115;
          break;
        case 111:
          base = 14;
          break;
        case 112:
          base = 205;
          break;
        case 113:
          base = 5;
          break;
        case 114:
          base = 166;
          break;
        case 115:
          base = 66;
          break;
        case 116:
          base = 99;
          break;
        case 117:
          base = 187;
          break;
        case 118:
          base = 255;
          break;
        case 119:
          base = 110;
          break;
        case 120:
          base = 145;
          break;
        case 121:
          base = 46;
          break;
        case 122:
          base = 247;
          break;
        case 123:
          base = 190;
          break;
        case 124:
          base = 197;
          break;
        case 125:
          base = 77;
          break;
        case 126:
          base = 34;
          break;
        case 127:
          base = 132;
          break;
        case 128:
          base = 119;
          break;
        case 129:
          base = 218;
          break;
        case 130:
          base = 61;
          break;
        case 131:
          base = 30;
          break;
        case 132:
          base = 136;
          break;
        case 133:
          base = 65;
          break;
        case 134:
          base = 106;
          break;
        case 135:
          base = 140;
          break;
        case 136:
          base = 62;
          break;
        case 137:
          base = 174;
          break;
        case 138:
          base = 189;
          break;
        case 139:
          base = 89;
          break;
        case 140:
          base = 24;
          break;
        case 141:
          base = 252;
          break;
        case 142:
          base = 83;
          break;
        case 143:
          base = 158;
          break;
        case 144:
          base = 55;
          break;
        case 145:
          base = 164;
          break;
        case 146:
          base = 90;
          break;
        case 147:
          base = 31;
          break;
        case 148:
          base = 92;
          break;
        case 149:
          base = 4;
          break;
        case 150:
          base = 254;
          break;
        case 151:
          base = 0;
          break;
        case 152:
          base = 216;
          break;
        case 153:
          base = 214;
          break;
        case 154:
          base = 167;
          break;
        case 155:
          base = 26;
          break;
        case 156:
          base = 153;
          break;
        case 157:
          base = 243;
          break;
        case 158:
          base = 41;
          break;
        case 159:
          base = 70;
          break;
        case 160:
          base = 239;
          break;
        case 161:
          base = 251;
          break;
        case 162:
          base = 107;
          break;
        case 163:
          base = 148;
          break;
        case 164:
          base = 175;
          break;
        case 165:
          base = 60;
          break;
        case 166:
          base = 23;
          break;
        case 167:
          base = 135;
          break;
        case 168:
          base = 211;
          break;
        case 169:
          base = 32;
          break;
        case 170:
          base = 43;
          break;
        case 171:
          base = 143;
          break;
        case 172:
          base = 253;
          break;
        case 173:
          base = 71;
          break;
        case 174:
          base = 3;
          break;
        case 175:
          base = 210;
          break;
        case 176:
          base = 17;
          break;
        case 177:
          base = 12;
          break;
        case 178:
          base = 196;
          break;
        case 179:
          base = 234;
          break;
        case 180:
          base = 93;
          break;
        case 181:
          base = 8;
          break;
        case 182:
          base = 121;
          break;
        case 183:
          base = 67;
          break;
        case 184:
          base = 165;
          break;
        case 185:
          base = 78;
          break;
        case 186:
          base = 11;
          break;
        case 187:
          base = 75;
          break;
        case 188:
          base = 79;
          break;
        case 189:
          base = 97;
          break;
        case 190:
          base = 129;
          break;
        case 191:
          base = 64;
          break;
        case 192:
          base = 180;
          break;
        case 193:
          base = 156;
          break;
        case 194:
          base = 212;
          break;
        case 195:
          base = 73;
          break;
        case 196:
          base = 47;
          break;
        case 197:
          base = 56;
          break;
        case 198:
          base = 207;
          break;
        case 199:
          base = 181;
          break;
        case 200:
          base = 102;
          break;
        case 201:
          base = 51;
          break;
        case 202:
          base = 104;
          break;
        case 203:
          base = 246;
          break;
        case 204:
          base = 58;
          break;
        case 205:
          base = 15;
          break;
        case 206:
          base = 177;
          break;
        case 207:
          base = 186;
          break;
        case 208:
          base = 128;
          break;
        case 209:
          base = 22;
          break;
        case 210:
          base = 94;
          break;
        case 211:
          base = 105;
          break;
        case 212:
          base = 219;
          break;
        case 213:
          base = 238;
          break;
        case 214:
          base = 228;
          break;
        case 215:
          base = 213;
          break;
        case 216:
          base = 18;
          break;
        case 217:
          base = 86;
          break;
        case 218:
          base = 27;
          break;
        case 219:
          base = 240;
          break;
        case 220:
          base = 114;
          break;
        case 221:
          base = 37;
          break;
        case 222:
          base = 242;
          break;
        case 223:
          base = 29;
          break;
        case 224:
          base = 109;
          break;
        case 225:
          base = 52;
          break;
        case 226:
          base = 222;
          break;
        case 227:
          base = 159;
          break;
        case 228:
          base = 137;
          break;
        case 229:
          base = 19;
          break;
        case 230:
          base = 6;
          break;
        case 231:
          base = 208;
          break;
        case 232:
          base = 9;
          break;
        case 233:
          base = 101;
          break;
        case 234:
          base = 155;
          break;
        case 235:
          base = 142;
          break;
        case 236:
          base = 72;
          break;
        case 237:
          base = 178;
          break;
        case 238:
          base = 81;
          break;
        case 239:
          base = 25;
          break;
        case 240:
          base = 217;
          break;
        case 241:
          base = 171;
          break;
        case 242:
          base = 38;
          break;
        case 243:
          base = 134;
          break;
        case 244:
          base = 176;
          break;
        case 245:
          base = 206;
          break;
        case 246:
          base = 169;
          break;
        case 247:
          base = 87;
          break;
        case 248:
          base = 100;
          break;
        case 249:
          base = 241;
          break;
        case 250:
          base = 168;
          break;
        case 251:
          base = 152;
          break;
        case 252:
          base = 227;
          break;
        case 253:
          base = 118;
          break;
        case 254:
          base = 200;
          break;
      }
      // The two low bytes of keyBits XOR seed give the two starting keys, each reduced by base and
      // brought back into 0 to 255 by adding 256 when negative.
      int combined = keyBits ^ seed;
      int key1 = (combined & 0xFF) - base;
      if (key1 < 0)
        key1 += 256; 
      int key2 = ((combined & 0xFFFF) >>> 8) - base;
      if (key2 < 0)
        key2 += 256; 
      int i = 0;
      // Even positions are decoded with key1 and odd positions with key2. Each key then evolves
      // independently from the char just decoded.
      while (i < array.length) {
        switch (i % 2) {
          case 0:
            array[i] = (char)(array[i] ^ key1);
            // An 8-bit rotate right by 3, mixed with the decoded char, then masked to one byte.
            // For key 9 (00001001), shifting right by 3 gives 1 and shifting left by 5 gives 288;
            // OR and mask give 33 (00100001), before the XOR.
            key1 = (key1 >>> 3 | key1 << 5) ^ array[i];
            key1 &= 0xFF;
            break;
          default:
            array[i] = (char)(array[i] ^ key2);
            key2 = (key2 >>> 3 | key2 << 5) ^ array[i];
            key2 &= 0xFF;
            break;
        } 
        i++;
      } 
      // Interning means equal decoded strings share one instance, and the cache keeps it for later
      // calls with the same slot.
      PluginSyncListener.decryptedStrings[slot] = (new String(array)).intern();
    } 
    return PluginSyncListener.decryptedStrings[slot];
  }

  /**
   * Filled once by the static block with five chunks; decodeString reads them by slot.
   */
  private static final String[] encryptedStrings;

  /**
   * Same length as encryptedStrings; an entry stays null until decodeString fills that slot.
   */
  private static final String[] decryptedStrings;

  /**
   * The unchecked cast to T is erased, so the Throwable passes through unchanged while callers
   * need no throws clause. The RuntimeException return type exists only so callers can write throw
   * and end the path.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T {
    throw (T)paramThrowable;
  }

  // Unpacks the string table: two packed blocks of length-prefixed chunks, each chunk masked with the block key
  static {
    // Both blocks together must not yield more than five chunks, or the next store overflows the
    // array.
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    // The first chunk's length comes from this initial char value. Each later length is the char
    // stored right after the previous chunk.
    char chunkLength = '>';
    int position = -1;
    int chunkKey = 111;
    boolean secondBlock = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int cycle;
        // The mask cycles through seven values by index modulo 7, so index 8 uses the same value
        // as index 1.
        switch (index % 7) {
          case 0:
            cycle = 11;
            break;
          case 1:
            cycle = 53;
            break;
          case 2:
            cycle = 27;
            break;
          case 3:
            cycle = 12;
            break;
          case 4:
            cycle = 75;
            break;
          case 5:
            cycle = 72;
            break;
          default:
            cycle = 80;
            break;
        }
        // Each char is XORed with the block key combined with the cycle value. Applying the same
        // mask again restores the char.
        chars[index] = (char) (chars[index] ^ (chunkKey ^ cycle));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // This advances to the char just past the chunk. Inside the block, that char holds the next
      // chunk length.
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // The second pass ends the loop; after the first pass, the block state is reset for the
      // second packed block.
      if (secondBlock) {
        break;
      }
      packed = "";
      packedLength = ""
          .length();
      // The second block has its own starting length and key. position is reset to -1, as for the
      // first block.
      chunkLength = '\f';
      position = -1;
      chunkKey = 21;
      secondBlock = true;
    }
    encryptedStrings = decoded;
    // The cache starts empty, matching encryptedStrings slot for slot.
    decryptedStrings = new String[5];
  }
}
