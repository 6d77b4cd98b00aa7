/*
 * Forwards the ComponentItem operations of a wrapped model to objects and methods that
 * CodeWithMeReflection resolves by numeric id together with the caller's long key k_. These
 * operations are set, get, the four subscribe overloads and the info-holder and event lookups.
 * Each reflective call unwraps InvocationTargetException, so the callee's own exception reaches
 * the caller, and rethrow lets checked throwables pass without being declared. A static enabled
 * flag, false once the class is loaded, steers getActionEvent, fail and the branch chain in
 * eventDataOf. The message text for fail comes from decode, which unpacks entries of the encoded
 * table on first use and caches them.
 */
package com.intellij.ide.codeWithMe.sharing.model.proxy;

import com.intellij.ide.codeWithMe.sharing.ComponentItem;
import com.intellij.ide.codeWithMe.sharing.ConnectionSettings;
import com.intellij.ide.codeWithMe.sharing.DialogModel;
import com.intellij.ide.codeWithMe.sharing.Environment;
import com.intellij.ide.codeWithMe.sharing.model.FeatureFlags;
import com.intellij.ide.codeWithMe.sharing.model.LocalModel;
import com.intellij.ide.codeWithMe.sharing.ClientModel;
import com.intellij.ide.codeWithMe.sharing.DialogWindow;
import com.intellij.ide.codeWithMe.sharing.SettingsModel;
import com.intellij.ide.codeWithMe.sharing.Subscription;
import com.intellij.ide.dialogs.ApplicationInfoHolder;
import com.intellij.ide.eventlog.EventData;
import com.intellij.ide.eventlog.EventGroup;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the model; the static fields enabled, encoded and cache are shared by every
 * instance and every subclass.
 */
public abstract class RemoteProxyBase<M extends ComponentItem> implements ComponentItem {
  /**
   * Assigned once in the constructor; none of the shown methods read it by name, they reach their
   * targets through reflected fields of this.
   */
  protected final M model;

  protected RemoteProxyBase(M model) {
    this.model = model;
  }

  @Nullable
  protected ActionEvent getActionEvent(long _k) {
    // Off the event dispatch thread getCurrentEvent yields null, and both branches then return
    // null.
    AWTEvent event = EventQueue.getCurrentEvent();
    // While the flag is off, only an ActionEvent is returned; the _k argument is never read.
    if (isEnabled() || event instanceof ActionEvent) {
      return (ActionEvent) event;
    }
    else {
      return null;
    }
  }

  @Override
  @NotNull
  public ApplicationInfoHolder getInfoHolder(long k_) {
    try {
      // XOR with zero leaves k equal to k_; k goes into the argument array while k_ selects the
      // reflected field and method.
      long k = k_ ^ 0L;

      try {
        // The target is read from a reflected field of this, and the method is then invoked on
        // that target rather than on the proxy.
        Object target = CodeWithMeReflection.field(3308732508390565085L, k_).get(this);
        Object[] arguments = CodeWithMeReflection.args(k);
        Method method = CodeWithMeReflection.method(3031912313333201250L, k_);
        ApplicationInfoHolder holder;
        try {
          holder = (ApplicationInfoHolder) method.invoke(target, arguments);
        }
        catch (InvocationTargetException e) {
          // Unwrapping here means callers see the invoked method's own exception; the outer catch
          // passes it on unchanged through rethrow.
          throw e.getTargetException();
        }
        // A negative key or a non-null holder returns at once; only a non-negative key with a null
        // holder reaches the failure call.
        if (k_ < 0L || holder != null) {
          return holder;
        }
        else {
          Object[] failArguments = CodeWithMeReflection.args(0);
          Method failMethod = CodeWithMeReflection.method(3247613028089450952L, k_);
          try {
            // The failure method is static, so it is invoked with a null receiver and the argument
            // 0; if it returns normally, the method returns null.
            failMethod.invoke((Object)null, failArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return null;
        }
      }
      catch (IllegalStateException e) {
        // wrap hands back the same object, so the exception is rethrown as is and then reaches the
        // outer catch, which passes it to rethrow.
        throw wrap(e);
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  protected EventGroup getEventGroup(long k_) {
    try {
      // Unlike the forwarding methods, the key passed on here is k_ XOR a constant, so the invoked
      // method receives a value different from k_.
      long k = k_ ^ 0x26902f76779L;

      try {
        // A static int array indexed by the holder's ordinal; its entries map each holder constant
        // to a case number in the switch below.
        int[] switchMap = (int[]) CodeWithMeReflection.field(5361701541072930278L, k_).get((Object)null);
        Object[] arguments = CodeWithMeReflection.args(k);
        Method method = CodeWithMeReflection.method(5362456044473927578L, k_);
        ApplicationInfoHolder holder;
        try {
          // Invoked on this, not on a field value, so the holder comes from this proxy's own
          // reflected method.
          holder = (ApplicationInfoHolder) method.invoke(this, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        EventGroup eventData;
        // Entry 1 or 2 selects which static EventGroup field is returned; any other entry,
        // including 0 for an unmapped ordinal, throws IncompatibleClassChangeError.
        switch (switchMap[holder.ordinal()]) {
          case 1:
            eventData = (EventGroup)CodeWithMeReflection.field(5504355664814670057L, k_).get((Object)null);
            break;
          case 2:
            eventData = (EventGroup)CodeWithMeReflection.field(5714129397897213366L, k_).get((Object)null);
            break;
          default:
            throw new IncompatibleClassChangeError();
        }

        if (k_ < 0L || eventData != null) {
          return eventData;
        }
        else {
          // The failure call passes 1 here where getInfoHolder passes 0, so the static failure
          // method can tell the two callers apart.
          Object[] failArguments = CodeWithMeReflection.args(1);
          Method failMethod = CodeWithMeReflection.method(5361769271741691569L, k_);
          try {
            failMethod.invoke((Object)null, failArguments);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return null;
        }
      }
      catch (IllegalStateException e) {
        throw wrap(e);
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Nullable
  public EventData getEventData(long k_) {
    try {
      // The argument list holds a value read from a reflected field of this, followed by k_ XOR a
      // constant; the static method is invoked with a null receiver.
      Object[] arguments = CodeWithMeReflection.args(CodeWithMeReflection.field(-693659643458748568L, k_).get(this), k_ ^ 0x595f40c82f92L);
      Method method = CodeWithMeReflection.method(-697143486727836130L, k_);
      try {
        return (EventData) method.invoke((Object)null, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Nullable
  protected static EventData eventDataOf(@Nullable ComponentItem context, long k_) {
    try {
      // k goes to the reflected per-context lookup, while k2, equal to k_, goes to the final
      // resolve call.
      long k = k_ ^ 0x22f44d8a70ffL;
      long k2 = k_ ^ 0L;
      // Read once, so a concurrent setEnabled call does not change which branches this call takes.
      boolean disabled = isDisabled();

      try {
        // each step only runs while the key and the flag take their usual values
        boolean matched;
        // With the flag on, matched only tests LocalModel, every guarded block below is skipped,
        // and a LocalModel context reaches the final lookup at the end while any other context
        // returns null.
        if (disabled) {
          if (context instanceof LocalModel) {
            return (EventData)CodeWithMeReflection.field(-2526326789198294212L, k_).get((Object)null);
          }
          // With the flag off and k_ > 0, the chain tests LocalModel, ConnectionSettings,
          // SettingsModel, ClientModel, DialogWindow, FeatureFlags and DialogModel in that order;
          // each miss sets matched for the next type.
          matched = context instanceof ConnectionSettings;
        }
        else {
          matched = context instanceof LocalModel;
        }
        // Example with the flag off and k_ = 5: a SettingsModel context misses LocalModel and
        // ConnectionSettings, matches in the k_ > 0 block, and gets the static field read there.
        if (k_ >= 0L && disabled) {
          if (matched) {
            return (EventData)CodeWithMeReflection.field(-2524542646582173770L, k_).get((Object)null);
          }
          matched = context instanceof SettingsModel;
        }
        // With k_ == 0 this block is skipped, so a SettingsModel match carries over to the next
        // block and returns that block's field instead.
        if (k_ > 0L && disabled) {
          if (matched) {
            return (EventData)CodeWithMeReflection.field(-2524462189657357201L, k_).get((Object)null);
          }
          matched = context instanceof ClientModel;
        }
        if (k_ >= 0L && disabled) {
          if (matched) {
            return (EventData)CodeWithMeReflection.field(-2360248469412406565L, k_).get((Object)null);
          }
          matched = context instanceof DialogWindow;
        }
        if (k_ >= 0L && disabled) {
          if (matched) {
            // The context is asked, through a reflected instance method, for a related item chosen
            // by a static field; that item and k2 are then handed to a reflected static method
            // whose result is returned.
            Object[] arguments = CodeWithMeReflection.args(k, CodeWithMeReflection.field(-2311885590245459429L, k_).get(null));
            Method method = CodeWithMeReflection.method(-2320672369418345925L, k_);
            Object inner;
            try {
              inner = method.invoke(context, arguments);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // The inner result must be a ComponentItem, otherwise the cast throws
            // ClassCastException, which the outer catch passes on through rethrow.
            Object[] innerArguments = CodeWithMeReflection.args((ComponentItem) inner, k2);
            Method resolve = CodeWithMeReflection.method(-2755808324504780404L, k_);
            try {
              return (EventData) resolve.invoke(null, innerArguments);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          matched = context instanceof FeatureFlags;
        }
        if (disabled) {
          if (matched) {
            Object[] arguments = CodeWithMeReflection.args(k, CodeWithMeReflection.field(-2354618144934235100L, k_).get(null));
            Method method = CodeWithMeReflection.method(-2320672369418345925L, k_);
            Object inner;
            try {
              inner = method.invoke(context, arguments);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] innerArguments = CodeWithMeReflection.args((ComponentItem) inner, k2);
            Method resolve = CodeWithMeReflection.method(-2755808324504780404L, k_);
            try {
              return (EventData) resolve.invoke(null, innerArguments);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          if (k_ < 0L) {
            return (EventData) (Object) context;
          }
          matched = context instanceof DialogModel;
        }
        // A null context fails every instanceof test, so it always ends here with null.
        if (!matched) {
          return null;
        }
        // Same two-step lookup as the DialogWindow and FeatureFlags cases, but with its own static
        // selector field.
        Object[] arguments = CodeWithMeReflection.args(k, CodeWithMeReflection.field(-2311144602397179183L, k_).get(null));
        Method method = CodeWithMeReflection.method(-2320672369418345925L, k_);
        Object inner;
        try {
          inner = method.invoke(context, arguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] innerArguments = CodeWithMeReflection.args((ComponentItem) inner, k2);
        Method resolve = CodeWithMeReflection.method(-2755808324504780404L, k_);
        try {
          return (EventData) resolve.invoke(null, innerArguments);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      catch (IllegalStateException e) {
        throw wrap(e);
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void set(Environment environment, long k_, Object value) {
    try {
      long k = k_ ^ 0L;

      // Each forwarding method reads its target and method from ids specific to its own operation.
      Object target = CodeWithMeReflection.field(-3434941312385427101L, k_).get(this);
      // Argument order follows the interface signature, with k_ replaced by k, which equals it.
      Object[] arguments = CodeWithMeReflection.args(environment, k, value);
      Method method = CodeWithMeReflection.method(-3003342827191868071L, k_);
      try {
        method.invoke(target, arguments);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public Object get(long k_, Environment environment) {
    try {
      long k = k_ ^ 0L;

      Object target = CodeWithMeReflection.field(-6254695513663234043L, k_).get(this);
      // The target's return value is handed back unchanged, and any exception it throws reaches
      // the caller through rethrow.
      Object[] arguments = CodeWithMeReflection.args(k, environment);
      Method method = CodeWithMeReflection.method(-5821902855832137020L, k_);
      try {
        Object object = method.invoke(target, arguments);

        return (Object)object;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public Subscription subscribe(Environment environment1, Environment environment2, long k_, Function function) {
    try {
      long k = k_ ^ 0L;

      Object target = CodeWithMeReflection.field(539485933334957643L, k_).get(this);
      // Both environments, the key and the function are forwarded in their original positions; the
      // Subscription comes from the target as is.
      Object[] arguments = CodeWithMeReflection.args(environment1, environment2, k, function);
      Method method = CodeWithMeReflection.method(541646430676645617L, k_);
      try {
        Subscription subscription = (Subscription)method.invoke(target, arguments);

        return subscription;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public Subscription subscribe(Environment environment1, Environment environment2, long k_, Environment environment3, BiFunction biFunction) {
    try {
      long k = k_ ^ 0L;

      Object target = CodeWithMeReflection.field(2357818667011877263L, k_).get(this);
      // Same forwarding as the four-argument overload, with the extra environment and the
      // BiFunction kept in their original positions.
      Object[] arguments = CodeWithMeReflection.args(environment1, environment2, k, environment3, biFunction);
      Method method = CodeWithMeReflection.method(2324058723831878459L, k_);
      try {
        Subscription subscription = (Subscription)method.invoke(target, arguments);

        return subscription;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public Subscription subscribe(long k_, Environment environment, Consumer consumer) {
    try {
      long k = k_ ^ 0L;

      Object target = CodeWithMeReflection.field(1115103742122198606L, k_).get(this);
      // The key comes first in this overload, and the argument array keeps that order.
      Object[] arguments = CodeWithMeReflection.args(k, environment, consumer);
      Method method = CodeWithMeReflection.method(683803194625914631L, k_);
      try {
        Subscription subscription = (Subscription)method.invoke(target, arguments);

        return subscription;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // the key arrives split into an int, a short and a char
  @Override
  public Subscription subscribe(
    int keyHigh, Environment environment1, Environment environment2, Consumer consumer, short keyMiddle, char keyLow
  ) {
    try {
      // The short is sign-extended, but shifting left 48 and then right 32 unsigned keeps only its
      // 16 bits, now in bits 16 to 31; the char fills bits 0 to 15. Example: keyHigh 1, keyMiddle
      // -1, keyLow 3 gives 0x00000001FFFF0003.
      long k_ = (long)keyHigh << 32L | ((long)keyMiddle << 48L) >>> 32L | ((long)keyLow << 48L) >>> 48L;
      long k = k_ ^ 0L;

      Object target = CodeWithMeReflection.field(3497776372265335229L, k_).get(this);
      // The key is split back into the same three pieces, because k equals k_: bits 32 to 63, bits
      // 16 to 31 and bits 0 to 15, so the target gets the caller's original values.
      Object[] arguments = CodeWithMeReflection.args(
              (int)(k >>> 32L), environment1, environment2, consumer, (short)((int)(k << 32L >>> 48L)), (char)((int)(k << 48L >>> 48L))
      );
      Method method = CodeWithMeReflection.method(3938078344536168699L, k_);
      try {
        Subscription subscription = (Subscription)method.invoke(target, arguments);
        return subscription;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Never returns normally: it always ends by throwing an IllegalStateException built from a
   * decoded template.
   */
  private static void fail(int arg) {
    try {
      // Only the low 32 bits of this constant reach decode, through the int cast.
      long _k = 18019017634876L;
      // Each table entry is picked by the first argument, combined with _k in decode; the second
      // argument, also combined with _k, seeds the per-entry key.
      String template = decode(1629855450 - 32312, 1629855450 - 32213, (int) _k);
      Object[] args = new Object[2];
      args[0] = decode(1629855450 - 32311, 1629855450 - 30006, (int) _k);
      // The second format argument is set only while the flag is off, and it depends on whether
      // arg is 1.
      if (!isEnabled()) switch (arg) {
        case 1:
          args[1] = decode(1629855450 - 32313, 1629855450 - 13893, (int) _k);
          break;
        default:
          args[1] = decode(1629855450 - 32314, 1629855450 - 29612, (int) _k);
          break;
      }
      final String message = String.format(template, args);
      throw new IllegalStateException(message);
    } catch (IllegalStateException e) {
      // wrap returns its argument, so the IllegalStateException from the line above propagates
      // unchanged.
      throw wrap(e);
    }
  }

  /**
   * A process-wide flag with no per-instance copy; the static initializer sets it to false before
   * any other code can read it.
   */
  public static void setEnabled(boolean value) {
    enabled = value;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Plain negation of isEnabled; eventDataOf reads the flag through this method.
   */
  public static boolean isDisabled() {
    try {
      return !isEnabled();
    } catch (IllegalStateException e) {
      throw wrap(e);
    }
  }

  /**
   * Identity function: throw wrap(e) rethrows the same exception object, stack trace included.
   */
  private static java.lang.IllegalStateException wrap(java.lang.IllegalStateException e) {
    return e;
  }

  private static String decode(int number1, int number2, int _k) {
    // The index must fall in 0 to 3, because encoded and cache each hold four entries; any other
    // value throws ArrayIndexOutOfBoundsException.
    int _i = (number1 ^ _k ^ 0x149e) & 0xFFFF;
    // Each entry is unpacked at most once per cache slot; later calls return the cached interned
    // string.
    if (cache[_i] == null) {
      char[] chars = encoded[_i].toCharArray();
      int i;
      // The low byte of the first char selects a starting value from this table; values 0 to 254
      // have their own cases, and 255 falls to the default.
      switch (chars[0] & 0xff) {
        case 0:
          i = 183;
          break;
        case 1:
          i = 164;
          break;
        case 2:
          i = 172;
          break;
        case 3:
          i = 149;
          break;
        case 4:
          i = 173;
          break;
        case 5:
          i = 169;
          break;
        case 6:
          i = 60;
          break;
        case 7:
          i = 146;
          break;
        case 8:
          i = 177;
          break;
        case 9:
          i = 192;
          break;
        case 10:
          i = 181;
          break;
        case 11:
          i = 244;
          break;
        case 12:
          i = 82;
          break;
        case 13:
          i = 226;
          break;
        case 14:
          i = 202;
          break;
        case 15:
          i = 187;
          break;
        case 16:
          i = 27;
          break;
        case 17:
          i = 200;
          break;
        case 18:
          i = 32;
          break;
        case 19:
          i = 179;
          break;
        case 20:
          i = 56;
          break;
        case 21:
          i = 239;
          break;
        case 22:
          i = 71;
          break;
        case 23:
          i = 154;
          break;
        case 24:
          i = 41;
          break;
        case 25:
          i = 44;
          break;
        case 26:
          i = 224;
          break;
        case 27:
          i = 105;
          break;
        case 28:
          i = 201;
          break;
        case 29:
          i = 143;
          break;
        case 30:
          i = 97;
          break;
        case 31:
          i = 76;
          break;
        case 32:
          i = 85;
          break;
        case 33:
          i = 189;
          break;
        case 34:
          i = 0;
          break;
        case 35:
          i = 248;
          break;
        case 36:
          i = 205;
          break;
        case 37:
          i = 127;
          break;
        case 38:
          i = 24;
          break;
        case 39:
          i = 74;
          break;
        case 40:
          i = 209;
          break;
        case 41:
          i = 57;
          break;
        case 42:
          i = 215;
          break;
        case 43:
          i = 243;
          break;
        case 44:
          i = 93;
          break;
        case 45:
          i = 128;
          break;
        case 46:
          i = 240;
          break;
        case 47:
          i = 92;
          break;
        case 48:
          i = 16;
          break;
        case 49:
          i = 48;
          break;
        case 50:
          i = 232;
          break;
        case 51:
          i = 73;
          break;
        case 52:
          i = 145;
          break;
        case 53:
          i = 10;
          break;
        case 54:
          i = 203;
          break;
        case 55:
          i = 69;
          break;
        case 56:
          i = 114;
          break;
        case 57:
          i = 22;
          break;
        case 58:
          i = 75;
          break;
        case 59:
          i = 141;
          break;
        case 60:
          i = 153;
          break;
        case 61:
          i = 185;
          break;
        case 62:
          i = 39;
          break;
        case 63:
          i = 218;
          break;
        case 64:
          i = 126;
          break;
        case 65:
          i = 175;
          break;
        case 66:
          i = 21;
          break;
        case 67:
          i = 120;
          break;
        case 68:
          i = 250;
          break;
        case 69:
          i = 214;
          break;
        case 70:
          i = 96;
          break;
        case 71:
          i = 129;
          break;
        case 72:
          i = 110;
          break;
        case 73:
          i = 246;
          break;
        case 74:
          i = 51;
          break;
        case 75:
          i = 89;
          break;
        case 76:
          i = 252;
          break;
        case 77:
          i = 113;
          break;
        case 78:
          i = 77;
          break;
        case 79:
          i = 50;
          break;
        case 80:
          i = 42;
          break;
        case 81:
          i = 33;
          break;
        case 82:
          i = 11;
          break;
        case 83:
          i = 207;
          break;
        case 84:
          i = 237;
          break;
        case 85:
          i = 29;
          break;
        case 86:
          i = 116;
          break;
        case 87:
          i = 84;
          break;
        case 88:
          i = 242;
          break;
        case 89:
          i = 15;
          break;
        case 90:
          i = 25;
          break;
        case 91:
          i = 180;
          break;
        case 92:
          i = 178;
          break;
        case 93:
          i = 253;
          break;
        case 94:
          i = 36;
          break;
        case 95:
          i = 195;
          break;
        case 96:
          i = 117;
          break;
        case 97:
          i = 255;
          break;
        case 98:
          i = 43;
          break;
        case 99:
          i = 99;
          break;
        case 100:
          i = 88;
          break;
        case 101:
          i = 28;
          break;
        case 102:
          i = 193;
          break;
        case 103:
          i = 155;
          break;
        case 104:
          i = 1;
          break;
        case 105:
          i = 3;
          break;
        case 106:
          i = 49;
          break;
        case 107:
          i = 58;
          break;
        case 108:
          i = 159;
          break;
        case 109:
          i = 212;
          break;
        case 110:
          i = 217;
          break;
        case 111:
          i = 144;
          break;
        case 112:
          i = 31;
          break;
        case 113:
          i = 227;
          break;
        case 114:
          i = 204;
          break;
        case 115:
          i = 174;
          break;
        case 116:
          i = 137;
          break;
        case 117:
          i = 176;
          break;
        case 118:
          i = 91;
          break;
        case 119:
          i = 221;
          break;
        case 120:
          i = 228;
          break;
        case 121:
          i = 13;
          break;
        case 122:
          i = 67;
          break;
        case 123:
          i = 23;
          break;
        case 124:
          i = 184;
          break;
        case 125:
          i = 150;
          break;
        case 126:
          i = 61;
          break;
        case 127:
          i = 98;
          break;
        case 128:
          i = 86;
          break;
        case 129:
          i = 54;
          break;
        case 130:
          i = 45;
          break;
        case 131:
          i = 9;
          break;
        case 132:
          i = 225;
          break;
        case 133:
          i = 94;
          break;
        case 134:
          i = 197;
          break;
        case 135:
          i = 7;
          break;
        case 136:
          i = 158;
          break;
        case 137:
          i = 156;
          break;
        case 138:
          i = 104;
          break;
        case 139:
          i = 119;
          break;
        case 140:
          i = 130;
          break;
        case 141:
          i = 231;
          break;
        case 142:
          i = 124;
          break;
        case 143:
          i = 20;
          break;
        case 144:
          i = 79;
          break;
        case 145:
          i = 118;
          break;
        case 146:
          i = 157;
          break;
        case 147:
          i = 229;
          break;
        case 148:
          i = 167;
          break;
        case 149:
          i = 108;
          break;
        case 150:
          i = 132;
          break;
        case 151:
          i = 188;
          break;
        case 152:
          i = 106;
          break;
        case 153:
          i = 230;
          break;
        case 154:
          i = 161;
          break;
        case 155:
          i = 199;
          break;
        case 156:
          i = 131;
          break;
        case 157:
          i = 18;
          break;
        case 158:
          i = 194;
          break;
        case 159:
          i = 2;
          break;
        case 160:
          i = 90;
          break;
        case 161:
          i = 247;
          break;
        case 162:
          i = 100;
          break;
        case 163:
          i = 170;
          break;
        case 164:
          i = 249;
          break;
        case 165:
          i = 30;
          break;
        case 166:
          i = 37;
          break;
        case 167:
          i = 68;
          break;
        case 168:
          i = 47;
          break;
        case 169:
          i = 235;
          break;
        case 170:
          i = 198;
          break;
        case 171:
          i = 8;
          break;
        case 172:
          i = 64;
          break;
        case 173:
          i = 171;
          break;
        case 174:
          i = 220;
          break;
        case 175:
          i = 213;
          break;
        case 176:
          i = 14;
          break;
        case 177:
          i = 223;
          break;
        case 178:
          i = 138;
          break;
        case 179:
          i = 70;
          break;
        case 180:
          i = 107;
          break;
        case 181:
          i = 136;
          break;
        case 182:
          i = 148;
          break;
        case 183:
          i = 80;
          break;
        case 184:
          i = 109;
          break;
        case 185:
          i = 233;
          break;
        case 186:
          i = 165;
          break;
        case 187:
          i = 123;
          break;
        case 188:
          i = 254;
          break;
        case 189:
          i = 142;
          break;
        case 190:
          i = 160;
          break;
        case 191:
          i = 111;
          break;
        case 192:
          i = 83;
          break;
        case 193:
          i = 4;
          break;
        case 194:
          i = 103;
          break;
        case 195:
          i = 12;
          break;
        case 196:
          i = 6;
          break;
        case 197:
          i = 139;
          break;
        case 198:
          i = 38;
          break;
        case 199:
          i = 219;
          break;
        case 200:
          i = 140;
          break;
        case 201:
          i = 65;
          break;
        case 202:
          i = 208;
          break;
        case 203:
          i = 115;
          break;
        case 204:
          i = 87;
          break;
        case 205:
          i = 236;
          break;
        case 206:
          i = 162;
          break;
        case 207:
          i = 121;
          break;
        case 208:
          i = 238;
          break;
        case 209:
          i = 163;
          break;
        case 210:
          i = 166;
          break;
        case 211:
          i = 122;
          break;
        case 212:
          i = 168;
          break;
        case 213:
          i = 191;
          break;
        case 214:
          i = 102;
          break;
        case 215:
          i = 5;
          break;
        case 216:
          i = 234;
          break;
        case 217:
          i = 81;
          break;
        case 218:
          i = 35;
          break;
        case 219:
          i = 182;
          break;
        case 220:
          i = 55;
          break;
        case 221:
          i = 59;
          break;
        case 222:
          i = 151;
          break;
        case 223:
          i = 66;
          break;
        case 224:
          i = 40;
          break;
        case 225:
          i = 78;
          break;
        case 226:
          i = 46;
          break;
        case 227:
          i = 245;
          break;
        case 228:
          i = 152;
          break;
        case 229:
          i = 72;
          break;
        case 230:
          i = 133;
          break;
        case 231:
          i = 186;
          break;
        case 232:
          i = 196;
          break;
        case 233:
          i = 135;
          break;
        case 234:
          i = 211;
          break;
        case 235:
          i = 210;
          break;
        case 236:
          i = 190;
          break;
        case 237:
          i = 216;
          break;
        case 238:
          i = 53;
          break;
        case 239:
          i = 112;
          break;
        case 240:
          i = 17;
          break;
        case 241:
          i = 63;
          break;
        case 242:
          i = 26;
          break;
        case 243:
          i = 52;
          break;
        case 244:
          i = 125;
          break;
        case 245:
          i = 101;
          break;
        case 246:
          i = 251;
          break;
        case 247:
          i = 34;
          break;
        case 248:
          i = 19;
          break;
        case 249:
          i = 206;
          break;
        case 250:
          i = 241;
          break;
        case 251:
          i = 147;
          break;
        case 252:
          i = 134;
          break;
        case 253:
          i = 95;
          break;
        case 254:
          i = 62;
          break;
        default:
          i = 222;
          break;
      }
      // Both rolling keys start from total minus the table value, wrapped into 0 to 255. Example:
      // if total's low byte is 10 and the table gives 20, k1 is 10 - 20 + 256 = 246.
      int total = number2 ^ _k;
      // k1 is taken from bits 0 to 7 of total, and k2 from bits 8 to 15.
      int k1 = (total & 0xff) - i;
      if (k1 < 0) {
        k1 += 256;
      }
      int k2 = ((total & 0xFFFF) >>> 8) - i;
      if (k2 < 0) {
        k2 += 256;
      }
      // even and odd positions each use their own rolling key
      for (i = 0; i < chars.length; i++) {
        // The loop reuses i as its counter; the table value it held is no longer needed once k1
        // and k2 are set.
        if (i % 2 == 0) {
          chars[i] ^= k1;
          // The key is rotated right by 3 within 8 bits and mixed with the char just restored.
          // Example: k1 = 1 rotates to 32, then is XORed with that char and masked to a byte.
          k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] ^= k2;
          k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interning lets equal decoded texts share one instance; the slot is filled only after the
      // whole array has been processed.
      cache[_i] = new String(chars).intern();
    }
    return cache[_i];
  }

  // throws a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so any throwable, checked or not, leaves as is; the
    // RuntimeException return type lets callers write throw rethrow(t) to end a method.
    throw (T) thrown;
  }

  /**
   * Defaults to false and is set to false again explicitly in the static initializer.
   */
  private static boolean enabled;
  /**
   * Filled only by the static initializer; decode indexes it with the same index it uses for
   * cache.
   */
  private static final String[] encoded;
  /**
   * Parallel to encoded and the same length; a null slot means that entry has not been decoded
   * yet.
   */
  private static final String[] cache;

  static {
    // At most four entries fit; the two chunks together must not hold more than that.
    String[] decoded = new String[4];
    int count = 0;
    // two packed chunks of length-prefixed entries, each chunk with its own salt
    String packed = "";
    int packedLength = "".length();
    // Sets the flag before any method can run, so every later read starts from false.
    setEnabled(false);
    // The first entry's length is given here; each later length is the char that follows the
    // previous entry.
    char entryLength = '*';
    int pos = -1;
    int salt = 119;
    boolean lastChunk = false;
    while (true) {
      // The increment skips past the length char, or on the first pass moves from -1 to 0.
      pos++;
      char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
      int j = 0;
      // A do-while runs at least once, so each entry needs a length of at least one char.
      do {
        int mask;
        // Masks repeat every seven positions. Example: position 8 gives 8 % 7 = 1, so mask 94, and
        // that char is XORed with salt ^ 94.
        switch (j % 7) {
          case 0:
            mask = 5;
            break;
          case 1:
            mask = 94;
            break;
          case 2:
            mask = 73;
            break;
          case 3:
            mask = 25;
            break;
          case 4:
            mask = 4;
            break;
          case 5:
            mask = 114;
            break;
          default:
            mask = 54;
            break;
        }
        chars[j] = (char) (chars[j] ^ (salt ^ mask));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      // If more text follows, the char at the new position is the next entry's length, and the
      // loop continues within the same chunk.
      if ((pos += entryLength) < packedLength) {
        entryLength = packed.charAt(pos);
        continue;
      }
      // Once the second chunk is used up, decoding stops; otherwise the state below switches to
      // the second chunk with its own salt and first length.
      if (lastChunk) {
        break;
      }
      packed = "";
      packedLength = "".length();
      entryLength = '\t';
      pos = -1;
      salt = 14;
      lastChunk = true;
    }
    // The decoded entries become the source table, and cache starts with four empty slots for
    // decode to fill.
    encoded = decoded;
    cache = new String[4];
  }
}
