/*
 * Builds a session model over a list of component items, and almost every step resolves a method
 * or field through CodeWithMeReflection from a numeric id plus the long pong and then invokes it.
 * The constructor checks the list, stores a grouped map in handlers and a CollabSession in root,
 * attaches the node and session, and registers consumers that pass item events and bridge events
 * between this object and the items. Helpers get keys made from pong by XOR with a constant,
 * either as a long or split into int, short and char parts that they put back together. Any
 * exception thrown by a reflected call is unwrapped and rethrown with its own type through
 * sneakyThrow. Error messages come from decode, which fills a 21-slot string cache lazily.
 */
package com.intellij.ide.codeWithMe.sharing;

import com.intellij.ide.session.Node2;
import com.intellij.ide.session.events.ItemEvent;
import com.intellij.ide.session.model.BridgeEvent;
import com.intellij.ide.session.model.BridgeKind;
import com.intellij.ide.dialogs.BrowserHelper;
import com.intellij.ide.dialogs.SessionContext;
import com.intellij.ide.session.state.CompletionState;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Extends RemoteBridgeBase, whose constructor gets the node and the session plus a key split from
 * pong, and implements FeatureFlags; the work of this class itself is done in the constructor and
 * in the private helpers below.
 */
public class ModelSession extends RemoteBridgeBase implements FeatureFlags {

  /**
   * Assigned once, in the constructor, from the value returned by the lookup call on the items; a
   * returned value of any other type fails the cast to CollabSession there, so construction stops
   * before listeners are registered.
   */
  private final CollabSession root;
  /**
   * Holds the map returned by the grouping call during construction; the assignment stores that
   * same map object, so changes made later through the map are seen here too.
   */
  private final Map<BrowserHelper, ComponentItem> handlers;

  private boolean initialized;

  /**
   * pong is the only seed for every key and reflective id below, so all lookups depend on it
   * together. A check that fails, a failed cast or a failed call aborts construction before
   * handlers and root are assigned.
   */
  public ModelSession(@NotNull Node2 node,
                      @NotNull SessionContext session,
                      @NotNull long pong,
                      @NotNull List<ComponentItem> items) throws IllegalAccessException {
    // Each part comes from pong ^ constant: bits 32–63 as an int, bits 16–31 as a short and bits
    // 0–15 as a char. For a derived value 0x0000_1234_5678_9ABC these are 0x1234, 0x5678 and
    // 0x9ABC. The last argument is a static field read by reflection and cast to BridgeKind.
    super(node,
          (int) ((pong ^ 0x11d86c72dda2L) >>> 32),
          (short) (int) ((pong ^ 0x11d86c72dda2L) << 32 >>> 48),
          session,
          (char) (int) ((pong ^ 0x11d86c72dda2L) << 48 >>> 48),
          (BridgeKind) CodeWithMeReflection.field(-1396532121595353514L, pong).get(null));

    // each nested call receives its key split into int, short and char parts
    long validateKey = pong ^ 0x323aaa7774e6L;
    // Shifting right by 32 keeps only the high word. The <<32 then >>>48 pair isolates bits 16–31
    // as 0–65535, and the later (short) cast may make that negative without losing a bit, because
    // the receiver rebuilds the key with unsigned shifts.
    int validateHigh = (int) (validateKey >>> 32);
    int validateMid = (int) (validateKey << 32 >>> 48);
    int validateLow = (int) (validateKey << 48 >>> 48);
    long groupKey = pong ^ 0x209cc156c7dbL;
    int groupHigh = (int) (groupKey >>> 32);
    int groupMid = (int) (groupKey << 32 >>> 48);
    int groupLow = (int) (groupKey << 48 >>> 48);
    long findKey = pong ^ 0x574a8d5bfaf8L;
    // findKey stays a long because the lookup it feeds takes its key as a single long, unlike the
    // three split keys above.
    long attachKey = pong ^ 0x6cae92cb12fL;
    int attachHigh = (int) (attachKey >>> 32);
    int attachMid = (int) (attachKey << 32 >>> 48);
    int attachLow = (int) (attachKey << 48 >>> 48);
    // listenerKey and itemListenerKey are built with the same constant, so they are equal; one
    // goes to the two registrations on this, the other to the registration on each item.
    long listenerKey = pong ^ 0x217c5b50e5dbL;
    long itemListenerKey = pong ^ 0x217c5b50e5dbL;
    // isEnabled is read once here, and the item loop below works from this snapshot, not from
    // fresh reads.
    boolean enabled = RemoteProxyBase.isEnabled();

    try {
      // A boolean field reached by reflection is cleared before validation, so its state is known
      // whatever the base constructor did.
      CodeWithMeReflection.field(-1404853356699535425L, pong).setBoolean(this, false);

      Object[] validateArgs = CodeWithMeReflection.args(items, validateHigh, (short) validateMid, (char) validateLow);
      Method validateMethod = CodeWithMeReflection.method(-1404835054760939586L, pong);
      // InvocationTargetException only wraps what the invoked method threw; rethrowing its target
      // keeps the original exception type, and the outer catch lets it leave the constructor
      // unchecked. Every reflected call below uses the same pattern.
      try {
        validateMethod.invoke(this, validateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Arguments are packed as int, short, list, char, the parameter order groupByType declares;
      // the three key parts come from groupKey and are rebuilt from these parts.
      Object[] groupArgs = CodeWithMeReflection.args(groupHigh, (short) groupMid, items, (char) groupLow);
      Method groupMethod = CodeWithMeReflection.method(-1404744503340023923L, pong);
      Map grouped;
      try {
        grouped = (Map) groupMethod.invoke(this, groupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The returned map is stored as is, not copied, so handlers and the map the call built are
      // one object.
      handlers = grouped;

      // Arguments are packed as list, long, class, the shape findFirstOf takes, with CollabSession
      // as the class to match.
      Object[] findArgs = CodeWithMeReflection.args(items, findKey, CollabSession.class);
      Method findMethod = CodeWithMeReflection.method(-1404682435309695027L, pong);
      Object found;
      try {
        found = findMethod.invoke(this, findArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The supplier creates an IllegalStateException but does not throw it; it is handed to a
      // call made on the lookup result, so building the message only happens if that call invokes
      // the supplier.
      Object[] orElseArgs = CodeWithMeReflection.args((Supplier<IllegalStateException>) () -> {
        long lambdaKey = 127114746101038L;
        String text = String.valueOf(node);
        // (int) lambdaKey keeps only the low 32 bits of the local long; the two decode calls
        // surround String.valueOf(node), which gives "null" for a null node instead of failing.
        return new IllegalStateException(decode(-894028470 - -27713, -894028470 - -(char) -25857, (int) lambdaKey) + text
                                         + decode(-894028470 - -27711, 894028470 - (char) -14335, (int) lambdaKey));
      });
      Method orElseMethod = CodeWithMeReflection.method(-1404575171306647493L, pong);
      Object rootValue;
      try {
        // This call is made on the lookup result, not on this, so the receiver is whatever object
        // the lookup returned.
        rootValue = orElseMethod.invoke(found, orElseArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      root = (CollabSession) rootValue;

      // Arguments are packed as int, Node2, SessionContext, short, char, the parameter order
      // attachNodes declares, with the key parts taken from attachKey.
      Object[] attachArgs = CodeWithMeReflection.args(attachHigh, node, session, (short) attachMid, (char) attachLow);
      Method attachMethod = CodeWithMeReflection.method(-1404525306438312973L, pong);
      try {
        attachMethod.invoke(this, attachArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Registers a Consumer<ComponentItem> that, for each child it receives, calls a reflected
      // method on this with the child and lambdaKey ^ constant, the item-and-long shape handleNode
      // takes.
      Object[] handleArgs = CodeWithMeReflection.args(listenerKey,
          CodeWithMeReflection.field(-1404464678030265922L, pong).get(null), (Consumer<ComponentItem>) child -> {
        try {
          long lambdaKey = 26822498581451L;
          Object[] itemArgs = CodeWithMeReflection.args(child, lambdaKey ^ 0x56ac22ef763L);
          Method itemMethod = CodeWithMeReflection.method(-454255937561873624L, lambdaKey);
          try {
            itemMethod.invoke(this, itemArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          // Consumer.accept cannot declare checked exceptions, so sneakyThrow lets any Throwable
          // from the reflected call leave the lambda with its own type.
          throw sneakyThrow(t);
        }
      });
      // The same method id is used for the bridge-event registration further down; with the same
      // pong both registrations go through one method and differ only in the static field value
      // and the consumer passed.
      Method handleMethod = CodeWithMeReflection.method(-1185020092163770297L, pong);
      try {
        handleMethod.invoke(this, handleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] iteratorArgs = CodeWithMeReflection.noArgs();
      Method iteratorMethod = CodeWithMeReflection.method(-1178829106278434974L, pong);
      Iterator iterator;
      try {
        // The iterator is obtained by a reflected call on the items list itself, so the loop walks
        // the list given to the constructor.
        iterator = (Iterator) iteratorMethod.invoke(items, iteratorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // For every item the loop gets from the iterator, it attaches one ItemEvent consumer that
      // routes the item's events back to this object.
      while (true) {
        Object[] hasNextArgs = CodeWithMeReflection.noArgs();
        Method hasNextMethod = CodeWithMeReflection.method(-1178158418649057678L, pong);
        boolean hasNext;
        try {
          hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!hasNext) {
          break;
        }
        Object[] nextArgs = CodeWithMeReflection.noArgs();
        Method nextMethod = CodeWithMeReflection.method(-1178109993337975403L, pong);
        Object next;
        try {
          next = nextMethod.invoke(iterator, nextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        ComponentItem item = (ComponentItem) next;

        Object[] showArgs = CodeWithMeReflection.args(itemListenerKey,
            CodeWithMeReflection.field(-1394797691139564462L, pong).get(null), (Consumer<ItemEvent>) event -> {
          try {
            long lambdaKey = 81344752554070L;
            Object[] eventArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-7924382772510711056L, lambdaKey).get(null),
                                                           lambdaKey ^ 0x67a447154454L, event);
            Method eventMethod = CodeWithMeReflection.method(-7995786794766325304L, lambdaKey);
            try {
              eventMethod.invoke(this, eventArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable t) {
            throw sneakyThrow(t);
          }
        });
        Method showMethod = CodeWithMeReflection.method(-1394292766621265188L, pong);
        try {
          // The registration is made on the item, so the item holds this consumer and calls it
          // with its own events.
          showMethod.invoke(item, showArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        // With enabled false the first item ends the loop. For pong above zero the constructor
        // returns at once, so the bridge-event forwarding below is never registered; for pong of
        // zero or below it breaks out and still registers it. With enabled true every item is
        // visited.
        if (!enabled) {
          if (pong > 0L) {
            return;
          }
          break;
        }
      }

      // The forwarding consumer walks the constructor's items list on each BridgeEvent it gets and
      // passes the event, a static field value and a key derived from lambdaKey to each child
      // through a reflected call.
      Object[] forwardArgs = CodeWithMeReflection.args(listenerKey,
          CodeWithMeReflection.field(-1394654663559197727L, pong).get(null),
          (Consumer<BridgeEvent>) event -> items.forEach((Consumer<ComponentItem>) child -> {
        try {
          long lambdaKey = 93492453504024L;
          Object[] eventArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-699908161858350835L, lambdaKey).get(null),
                                                         lambdaKey ^ 0x7b58227b201aL, event);
          Method eventMethod = CodeWithMeReflection.method(-699323736532597437L, lambdaKey);
          try {
            // The receiver here is the child, so each item handles the event itself; an exception
            // from one child stops delivery to the children after it.
            eventMethod.invoke(child, eventArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }));
      Method forwardMethod = CodeWithMeReflection.method(-1185020092163770297L, pong);
      try {
        forwardMethod.invoke(this, forwardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Rebuilds its long key from the three parts, then checks the list content under rules chosen by
   * the sign of keyHigh, the value of keyMid and the enabled flag. Any broken rule ends in an
   * IllegalStateException whose message includes the node's text.
   */
  private void validateList(@NotNull List<ComponentItem> items, int keyHigh, short keyMid, char keyLow) {
    try {
      // Reverses the constructor's split: keyHigh fills bits 32–63, keyMid is moved into bits
      // 16–31 by <<48 then >>>32, which also clears its sign extension, and keyLow fills bits
      // 0–15. Parts 0x1234, (short) 0x5678 and 0x9ABC rebuild 0x0000_1234_5678_9ABC.
      long pong = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long nodeKey = pong ^ 0x6c25441f3776L;
      boolean enabled = RemoteProxyBase.isEnabled();

      Object found = items;
      if (enabled) {
        // The node lookup runs only when enabled is true, and its result is used only for the text
        // of the error messages.
        Object[] nodeArgs = CodeWithMeReflection.args(nodeKey, CodeWithMeReflection.field(-7460746024589433954L, pong).get(null));
        Method nodeMethod = CodeWithMeReflection.method(-7236983717031588622L, pong);
        try {
          found = nodeMethod.invoke(this, nodeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Node2 node = (Node2) found;

      Object[] emptyArgs = CodeWithMeReflection.noArgs();
      Method emptyMethod = CodeWithMeReflection.method(-7259558724674746623L, pong);
      boolean matched;
      try {
        // matched first holds the Boolean result of a no-argument call on the list; the blocks
        // below may replace it with containment checks.
        matched = (Boolean) emptyMethod.invoke(items, emptyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // With keyHigh ≥ 0 and enabled, a true result from that call is an error. Otherwise matched
      // becomes whether any item is a CollabSession; ContainerUtil.exists returns true on the
      // first element that matches and false for an empty list.
      if (keyHigh >= 0 && enabled) {
        if (matched) {
          String text = String.valueOf(node);
          throw new IllegalStateException(decode(-1832096460 - -(char) -9857, 1832096460 - (char) -20677, (int) pong) + text
                                          + decode(-1832096460 - -(char) -9858, -1832096460 - -(char) -10256, (int) pong));
        }
        matched = ContainerUtil.exists(items, item -> item instanceof CollabSession);
      }

      // keyHigh < 0 or keyMid > 0 adds one more rule: the current matched must be true, then
      // matched becomes whether any item is a WindowHolder. With keyHigh 5 and keyMid 3, the list
      // must fail the first call, hold a CollabSession and hold a WindowHolder. With keyHigh
      // negative, the first call's result itself must be true.
      if ((keyHigh < 0 || keyMid > 0) && enabled) {
        if (!matched) {
          String text = String.valueOf(node);
          throw new IllegalStateException(decode(-1832096460 - -(char) -9859, -1832096460 - -(char) -18801, (int) pong) + text
                                          + decode(-1832096460 - -(char) -9860, 1832096460 - (char) -12038, (int) pong));
        }
        matched = ContainerUtil.exists(items, item -> item instanceof WindowHolder);
      }

      // This final check always runs. With enabled false both blocks are skipped, so the first
      // call's result alone decides whether validation throws.
      if (!matched) {
        String text = String.valueOf(node);
        throw new IllegalStateException(decode(-1832096460 - -(char) -9853, -1832096460 - -(char) -13759, (int) pong) + text
                                        + decode(-1832096460 - -(char) -9854, -1832096460 - -(char) -15038, (int) pong));
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Rebuilds its key, registers an item resolver when keyHigh ≥ 0, registers type lists, and, when
   * node is the session's own node, links each item of a source in both directions through update
   * consumers.
   */
  private void attachNodes(@NotNull int keyHigh,
                           @NotNull Node2 node,
                           @NotNull SessionContext session,
                           short keyMid,
                           char keyLow) {
    try {
      // Same reassembly as in validateList; the eight keys below are this value XORed with fixed
      // constants, and updateKey equals itemUpdateKey.
      long pong = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long resolverKey = pong ^ 0x24d16a9c7b35L;
      long typeKey = pong ^ 0x2057e4688bd9L;
      long nodeKey = pong ^ 0x4a556b6f5f47L;
      long idKey = pong ^ 0x1d5c00b8eb4dL;
      long selectKey = pong ^ 0x73bb3d3232f0L;
      long itemsKey = pong ^ 0x39dad5c46c7fL;
      long updateKey = pong ^ 0x27b6b27c54f4L;
      long itemUpdateKey = pong ^ 0x27b6b27c54f4L;
      // This snapshot controls the item loop at the end; the resolver lambda reads isSuspended
      // again each time it runs.
      boolean suspended = RemoteProxyBase.isSuspended();

      // The resolver is registered only for a non-negative keyHigh; it maps an ItemInfo and a
      // BrowserHelper to a ComponentItem when called.
      if (keyHigh >= 0) {
        Object[] resolverArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(6750139497406562449L, pong).get(null),
            CodeWithMeReflection.field(6737438007826088591L, pong).get(null), resolverKey,
            CodeWithMeReflection.field(6749814844920989508L, pong).get(null),
            (BiFunction<ItemInfo, BrowserHelper, ComponentItem>) (info, helper) -> {
          try {
            long lambdaKey = 130339403814359L;
            long parentKey = lambdaKey ^ 0x71c7bff53d3bL;
            // Read on each call, so the branch below follows the suspension state at the time of
            // resolution, not at registration.
            boolean lambdaSuspended = RemoteProxyBase.isSuspended();
            Object[] parentArgs = CodeWithMeReflection.args(parentKey);
            Method parentMethod = CodeWithMeReflection.method(6308475770453223403L, lambdaKey);
            Object resolved;
            try {
              resolved = parentMethod.invoke(info, parentArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // When not suspended, a non-null parent result makes the resolver return a
            // CollabSession read from a field of this; a null result falls back to a lookup by
            // helper on an object read from another field. When suspended, the parent result
            // itself is cast and returned.
            if (!lambdaSuspended) {
              if (resolved != null) {
                return (CollabSession) CodeWithMeReflection.field(6318307197011613509L, lambdaKey).get(this);
              }
              Object owner = CodeWithMeReflection.field(6314296265664881027L, lambdaKey).get(this);
              Object[] lookupArgs = CodeWithMeReflection.args(helper);
              Method lookupMethod = CodeWithMeReflection.method(6088720386998080196L, lambdaKey);
              try {
                resolved = lookupMethod.invoke(owner, lookupArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            return (ComponentItem) resolved;
          } catch (Throwable t) {
            throw sneakyThrow(t);
          }
        });
        Method resolverMethod = CodeWithMeReflection.method(6750215792640712085L, pong);
        try {
          resolverMethod.invoke(this, resolverArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Object typeSource = CodeWithMeReflection.field(6749887010467245250L, pong).get(null);
      Object typeOwner = CodeWithMeReflection.field(6749939802884533135L, pong).get(this);
      Object[] keySetArgs = CodeWithMeReflection.noArgs();
      Method keySetMethod = CodeWithMeReflection.method(6791316844585559438L, pong);
      Set types;
      try {
        // The set comes from a no-argument call on a field of this; copying it into a new
        // ArrayList gives the next call a fixed list that later changes to that set do not affect.
        types = (Set) keySetMethod.invoke(typeOwner, keySetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] typeArgs = CodeWithMeReflection.args(typeSource, typeKey, new ArrayList(types));
      Method typeMethod = CodeWithMeReflection.method(6810574814345717317L, pong);
      try {
        typeMethod.invoke(this, typeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Uses the same method id as the previous call, this time with two static field values, so
      // two registrations go through one reflected method.
      Object[] defaultTypeArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(6749814844920989508L, pong).get(null),
          typeKey, CodeWithMeReflection.field(6809576509292471117L, pong).get(null));
      Method defaultTypeMethod = CodeWithMeReflection.method(6810574814345717317L, pong);
      try {
        defaultTypeMethod.invoke(this, defaultTypeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] nodeArgs = CodeWithMeReflection.args(nodeKey);
      Method nodeMethod = CodeWithMeReflection.method(6744684303527604391L, pong);
      Node2 sessionNode;
      try {
        sessionNode = (Node2) nodeMethod.invoke(session, nodeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Uses == identity, not equals: the linking below runs only when the passed node is the very
      // object the session returns; otherwise the method ends here.
      if (node == sessionNode) {
        Object[] idArgs = CodeWithMeReflection.args(idKey);
        Method idMethod = CodeWithMeReflection.method(6746093038888618973L, pong);
        String id;
        try {
          id = (String) idMethod.invoke(session, idArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        Object source = id;
        // Strictly positive keyHigh, unlike the ≥ 0 test above, so a keyHigh of 0 registers the
        // resolver but skips this block.
        if (keyHigh > 0) {
          // A null id skips the selection call, but the item source is still fetched.
          if (source != null) {
            Object[] selectArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(6752966279327476004L, pong).get(null),
                id, selectKey, new LookupOption[0]);
            Method selectMethod = CodeWithMeReflection.method(6753926970154894670L, pong);
            try {
              selectMethod.invoke(this, selectArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          Object[] itemsArgs = CodeWithMeReflection.args(itemsKey);
          Method itemsMethod = CodeWithMeReflection.method(6750045709858137679L, pong);
          try {
            source = itemsMethod.invoke(this, itemsArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        Object[] iteratorArgs = CodeWithMeReflection.noArgs();
        Method iteratorMethod = CodeWithMeReflection.method(6813088507692402253L, pong);
        Iterator iterator;
        try {
          iterator = (Iterator) iteratorMethod.invoke(source, iteratorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // do/while: when suspended is true only the first item is linked before the loop exits;
        // otherwise it runs until the iterator has no next element, at which point the method
        // returns.
        do {
          Object[] hasNextArgs = CodeWithMeReflection.noArgs();
          Method hasNextMethod = CodeWithMeReflection.method(6812065950639441757L, pong);
          boolean hasNext;
          try {
            hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!hasNext) {
            return;
          }
          Object[] nextArgs = CodeWithMeReflection.noArgs();
          Method nextMethod = CodeWithMeReflection.method(6812123216369958074L, pong);
          Object next;
          try {
            next = nextMethod.invoke(iterator, nextArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          ComponentItem item = (ComponentItem) next;

          // The first consumer is registered on this and forwards each update to the current item,
          // which the lambda captures; the second is registered on the item and forwards its
          // updates to this, so updates flow both ways.
          Object[] updateArgs = CodeWithMeReflection.args(updateKey,
              CodeWithMeReflection.field(6752966279327476004L, pong).get(null), (Consumer<ItemUpdate>) update -> {
            try {
              long lambdaKey = 31895186669141L;
              Object[] updateEventArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(8951264930899511466L, lambdaKey).get(null),
                                                                   lambdaKey ^ 0x335de744aa57L, update);
              Method updateEventMethod = CodeWithMeReflection.method(8937051244129046286L, lambdaKey);
              try {
                updateEventMethod.invoke(item, updateEventArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable t) {
              throw sneakyThrow(t);
            }
          });
          Method updateMethod = CodeWithMeReflection.method(6819276994393147752L, pong);
          try {
            updateMethod.invoke(this, updateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          Object[] itemUpdateArgs = CodeWithMeReflection.args(itemUpdateKey,
              CodeWithMeReflection.field(6752966279327476004L, pong).get(null), (Consumer<ItemUpdate>) update -> {
            try {
              long lambdaKey = 116331600227741L;
              Object[] updateEventArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(3454609222121888610L, lambdaKey).get(null),
                                                                   lambdaKey ^ 0x479245b4f99fL, update);
              Method updateEventMethod = CodeWithMeReflection.method(3225248516537324547L, lambdaKey);
              try {
                updateEventMethod.invoke(this, updateEventArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable t) {
              throw sneakyThrow(t);
            }
          });
          Method itemUpdateMethod = CodeWithMeReflection.method(6740055581765673971L, pong);
          try {
            itemUpdateMethod.invoke(item, itemUpdateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } while (!suspended);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private List<ComponentItem> collectItems(long pong) {
    try {
      // The same field id is read here and again for the values below, so the size and the values
      // come from one source.
      Object owner = CodeWithMeReflection.field(3590393262310393840L, pong).get(this);
      Object[] sizeArgs = CodeWithMeReflection.noArgs();
      Method sizeMethod = CodeWithMeReflection.method(3579768658920040233L, pong);
      int size;
      try {
        size = (Integer) sizeMethod.invoke(owner, sizeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Capacity size + 1 fits the one leading element plus every value, so the list does not grow
      // while it is filled.
      List<ComponentItem> collected = new ArrayList<ComponentItem>(size + 1);

      // The leading element is a field value of this, added before the values, so it is always at
      // index 0.
      Object[] addArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(3592856221068800310L, pong).get(this));
      Method addMethod = CodeWithMeReflection.method(3594058489517612306L, pong);
      try {
        addMethod.invoke(collected, addArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object valuesOwner = CodeWithMeReflection.field(3590393262310393840L, pong).get(this);
      Object[] valuesArgs = CodeWithMeReflection.noArgs();
      Method valuesMethod = CodeWithMeReflection.method(3620756352358746618L, pong);
      Object values;
      try {
        values = valuesMethod.invoke(valuesOwner, valuesArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // addAll appends the values in the order their collection returns them, after the leading
      // element.
      Object[] addAllArgs = CodeWithMeReflection.args(values);
      Method addAllMethod = CodeWithMeReflection.method(3592930633706533631L, pong);
      try {
        addAllMethod.invoke(collected, addAllArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return collected;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Looks up a node and does nothing when suspended or when no node is found; otherwise it derives
   * a selection from the node and passes it, a static target and selectionKey to a reflected
   * method on this.
   */
  @Override
  public void refresh(long pong) {
    try {
      long nodeKey = pong ^ 0x685d696b66f9L;
      long selectionKey = pong ^ 0x10df8a471f9fL;
      boolean suspended = RemoteProxyBase.isSuspended();

      Object[] nodeArgs = CodeWithMeReflection.args(nodeKey, CodeWithMeReflection.field(-3893045781799357935L, pong).get(null));
      Method nodeMethod = CodeWithMeReflection.method(-3882641780679664259L, pong);
      Object found;
      try {
        found = nodeMethod.invoke(this, nodeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Node2 node = (Node2) found;
      // suspended was read before the lookup, yet the lookup runs anyway; the early return only
      // skips the selection and refresh calls.
      if (suspended || node == null) {
        return;
      }

      Object target = CodeWithMeReflection.field(-3907434923956431159L, pong).get(null);
      Object[] selectedArgs = CodeWithMeReflection.args(node);
      Method selectedMethod = CodeWithMeReflection.method(-3898437590645297234L, pong);
      Object selected;
      try {
        selected = selectedMethod.invoke(this, selectedArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] refreshArgs = CodeWithMeReflection.args(target, selectionKey, selected);
      Method refreshMethod = CodeWithMeReflection.method(-3836445393178856957L, pong);
      try {
        refreshMethod.invoke(this, refreshArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Finishes a WindowHolder item at most once: it checks a once-flag, the item's kind, a
   * completion test and a list condition, and only if all pass calls finish on the holder and sets
   * the flag.
   */
  private void handleNode(ComponentItem item, long pong) {
    try {
      long lookupKey = pong ^ 0x4bd2f27ca1ccL;
      long doneKey = pong ^ 0x5cfc6638f6a4L;
      long checkKey = pong ^ 0x38d6a7216c1cL;
      long listKey = pong ^ 0x1a4365796444L;
      long finishKey = pong ^ 0x776ed0102522L;
      boolean suspended = RemoteProxyBase.isSuspended();

      // The same field id is written true at the end of this method, so once one holder is
      // finished, later unsuspended calls return at the next check.
      boolean ready = CodeWithMeReflection.field(1070977779081434595L, pong).getBoolean(this);
      if (!suspended) {
        if (ready) {
          return;
        }
        // When not suspended, only a WindowHolder item goes on. When suspended, the flag value
        // alone decides and the item type is not checked before the cast.
        ready = item instanceof WindowHolder;
      }
      if (!ready) {
        return;
      }
      WindowHolder holder = (WindowHolder) item;

      Object[] kindArgs = CodeWithMeReflection.args(lookupKey, CodeWithMeReflection.field(1078572781378241170L, pong).get(null));
      Method kindMethod = CodeWithMeReflection.method(1078675745984197384L, pong);
      Object kind;
      try {
        kind = kindMethod.invoke(item, kindArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Compared by identity with a static ItemHandler field value; any other kind, including
      // null, stops processing.
      if (kind != (ItemHandler) CodeWithMeReflection.field(1077728230251479960L, pong).get(null)) {
        return;
      }

      Object found = holder;
      if (!suspended) {
        // The null receiver means a static method; the arguments are a long and the holder, the
        // shape isDone takes.
        Object[] doneArgs = CodeWithMeReflection.args(doneKey, found);
        Method doneMethod = CodeWithMeReflection.method(1067409033736360121L, pong);
        boolean done;
        try {
          done = (Boolean) doneMethod.invoke(null, doneArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!done) {
          return;
        }
        Object[] infoArgs = CodeWithMeReflection.args(lookupKey, CodeWithMeReflection.field(1065168958701071606L, pong).get(null));
        Method infoMethod = CodeWithMeReflection.method(1078675745984197384L, pong);
        try {
          found = infoMethod.invoke(item, infoArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      ItemInfo info = (ItemInfo) found;

      Object value = info;
      // Runs only for pong above zero and not suspended: a true check ends the method, otherwise
      // value becomes the list result, which may be null.
      if (pong > 0L && !suspended) {
        Object[] checkArgs = CodeWithMeReflection.args(checkKey);
        Method checkMethod = CodeWithMeReflection.method(1077663382076076455L, pong);
        boolean checked;
        try {
          checked = (Boolean) checkMethod.invoke(value, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (checked) {
          return;
        }
        Object[] listArgs = CodeWithMeReflection.args(listKey);
        Method listMethod = CodeWithMeReflection.method(1077308978058870420L, pong);
        try {
          value = listMethod.invoke(info, listArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // a missing list counts like a positive check of the list
      boolean finish;
      // When pong is zero or below and not suspended, value is still the info object, so a
      // non-null info leads to the else branch, where the list is fetched and tested.
      if (!suspended && value == null) {
        finish = true;
      } else {
        if (!suspended) {
          // The list is fetched again, so the value tested is the current one, not the one read in
          // the block above.
          Object[] listArgs = CodeWithMeReflection.args(listKey);
          Method listMethod = CodeWithMeReflection.method(1077308978058870420L, pong);
          try {
            value = listMethod.invoke(info, listArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        List list = (List) value;
        Object[] listCheckArgs = CodeWithMeReflection.noArgs();
        Method listCheckMethod = CodeWithMeReflection.method(1007392597105119675L, pong);
        try {
          finish = (Boolean) listCheckMethod.invoke(list, listCheckArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (!finish) {
        return;
      }

      // The flag is set only after the finish call returns; an exception from finish leaves it
      // false, so a later call can try again.
      Object[] finishArgs = CodeWithMeReflection.args(finishKey);
      Method finishMethod = CodeWithMeReflection.method(1070221062634931295L, pong);
      try {
        finishMethod.invoke(holder, finishArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      CodeWithMeReflection.field(1070977779081434595L, pong).setBoolean(this, true);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns true only when the state taken from the source's info is the CompletionState constant;
   * a null info with pong above zero, or a true check, gives false.
   */
  private static boolean isDone(@NotNull long pong, @NotNull ItemSource source) {
    try {
      long infoKey = pong ^ 0x172e94445768L;
      long checkKey = pong ^ 0x642ac1199ab8L;
      long stateKey = pong ^ 0x46bf034192e0L;
      boolean enabled = RemoteProxyBase.isEnabled();

      Object found = source;
      if (enabled) {
        Object[] infoArgs = CodeWithMeReflection.args(infoKey, CodeWithMeReflection.field(-548300176491098572L, pong).get(null));
        Method infoMethod = CodeWithMeReflection.method(-550453881951271508L, pong);
        try {
          found = infoMethod.invoke(source, infoArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      ItemInfo info = (ItemInfo) found;

      Object value = info;
      // This early false applies only for pong above zero; with pong zero or below a null info
      // reaches the check call below.
      if (pong > 0L && enabled && value == null) {
        return false;
      }
      if (enabled) {
        Object[] checkArgs = CodeWithMeReflection.args(checkKey);
        Method checkMethod = CodeWithMeReflection.method(-553663622057834749L, pong);
        boolean checked;
        try {
          checked = (Boolean) checkMethod.invoke(value, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (checked) {
          return false;
        }
        Object[] stateArgs = CodeWithMeReflection.args(stateKey);
        Method stateMethod = CodeWithMeReflection.method(-551970012862003152L, pong);
        try {
          value = stateMethod.invoke(info, stateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // Identity comparison with a static CompletionState field value, so a value equal by equals
      // but not the same object does not count.
      return value == (CompletionState) CodeWithMeReflection.field(-341765307415951222L, pong).get(null);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds an ordered map with up to three entries from the first HandlerItem, WindowHolder and
   * ScreenItem in the list, each put under a key read from a static field.
   */
  private Map<BrowserHelper, ComponentItem> groupByType(@NotNull int keyHigh,
                                                        short keyMid,
                                                        @NotNull List<ComponentItem> items,
                                                        char keyLow) {
    try {
      long pong = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long findKey = pong ^ 0x77d64c0d3d23L;
      // A LinkedHashMap keeps insertion order, so iteration gives the handler entry, then the
      // holder, then the screen item; a later put with an equal key replaces the earlier value but
      // keeps its place.
      Map<BrowserHelper, ComponentItem> grouped = new LinkedHashMap<>();

      // findKey is the same for all three lookups; only the class argument changes, in the
      // list-key-class shape findFirstOf takes.
      Object[] handlerArgs = CodeWithMeReflection.args(items, findKey, HandlerItem.class);
      Method handlerMethod = CodeWithMeReflection.method(3124003186565990422L, pong);
      Object handlerItem;
      try {
        handlerItem = handlerMethod.invoke(this, handlerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Each consumer writes into the local map grouped, which the method returns; its put takes a
      // static field value as key and the item as value.
      Object[] handlerPutArgs = CodeWithMeReflection.args((Consumer<ComponentItem>) item -> {
        try {
          long lambdaKey = 103512038546473L;
          Object[] putArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-7101491783166388007L, lambdaKey).get(null), item);
          Method putMethod = CodeWithMeReflection.method(-7082450197731931891L, lambdaKey);
          try {
            putMethod.invoke(grouped, putArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      // All three presence calls use this one method id, each on a different lookup result with
      // its own consumer.
      Method handlerPresentMethod = CodeWithMeReflection.method(2936273128096740852L, pong);
      try {
        handlerPresentMethod.invoke(handlerItem, handlerPutArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] holderArgs = CodeWithMeReflection.args(items, findKey, WindowHolder.class);
      Method holderMethod = CodeWithMeReflection.method(3124003186565990422L, pong);
      Object holderItem;
      try {
        holderItem = holderMethod.invoke(this, holderArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] holderPutArgs = CodeWithMeReflection.args((Consumer<ComponentItem>) item -> {
        try {
          long lambdaKey = 9809814473263L;
          Object[] putArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(-3786261587609749831L, lambdaKey).get(null), item);
          Method putMethod = CodeWithMeReflection.method(-3769438288553484533L, lambdaKey);
          try {
            putMethod.invoke(grouped, putArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      Method holderPresentMethod = CodeWithMeReflection.method(2936273128096740852L, pong);
      try {
        holderPresentMethod.invoke(holderItem, holderPutArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] screenArgs = CodeWithMeReflection.args(items, findKey, ScreenItem.class);
      Method screenMethod = CodeWithMeReflection.method(3124003186565990422L, pong);
      Object screenItem;
      try {
        screenItem = screenMethod.invoke(this, screenArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] screenPutArgs = CodeWithMeReflection.args((Consumer<ComponentItem>) item -> {
        try {
          long lambdaKey = 106056647793859L;
          Object[] putArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(6744372994171038628L, lambdaKey).get(null), item);
          Method putMethod = CodeWithMeReflection.method(6727299497972713959L, lambdaKey);
          try {
            putMethod.invoke(grouped, putArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      Method screenPresentMethod = CodeWithMeReflection.method(2936273128096740852L, pong);
      try {
        screenPresentMethod.invoke(screenItem, screenPutArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return grouped;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * isAssignableFrom also accepts subclasses and implementations of aClass, and ContainerUtil.find
   * returns the first matching item or null, so list order decides ties. The item or null is
   * passed to a static method resolved by id, whose result is cast to Optional.
   */
  private Optional findFirstOf(List<ComponentItem> items, long pong, Class aClass) {
    try {
      Object[] ofArgs = CodeWithMeReflection.args(ContainerUtil.find(items, item -> aClass.isAssignableFrom(item.getClass())));
      Method ofMethod = CodeWithMeReflection.method(1557225083789050516L, pong);
      try {
        return (Optional) ofMethod.invoke(null, ofArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Caches results: the index is (i ^ i3 ^ constant) masked to 16 bits, and a slot is computed on
   * its first request only, then returned from decodedStrings2. Callers must pass arguments whose
   * index falls within the 21 slots.
   */
  private static String decode(int i, int i2, int i3) {
    int index = (i ^ i3 ^ 0xffffdca1) & 0xffff;
    if (decodedStrings2[index] == null) {
      char[] chars = ModelSession.encodedStrings2[index].toCharArray();
      // The low byte of the first encoded char selects a key through the switch; each of the 256
      // byte values has its own case.
      int key = chars[0];
      switch (key & 0xff) {
        case 0:
          key = 75;
          break;
        case 1:
          key = 21;
          break;
        case 2:
          key = 185;
          break;
        case 3:
          key = 56;
          break;
        case 4:
          key = 192;
          break;
        case 5:
          key = 141;
          break;
        case 6:
          key = 177;
          break;
        case 7:
          key = 178;
          break;
        case 8:
          key = 77;
          break;
        case 9:
          key = 61;
          break;
        case 10:
          key = 144;
          break;
        case 11:
          key = 112;
          break;
        case 12:
          key = 121;
          break;
        case 13:
          key = 198;
          break;
        case 14:
          key = 41;
          break;
        case 15:
          key = 171;
          break;
        case 16:
          key = 142;
          break;
        case 17:
          key = 117;
          break;
        case 18:
          key = 247;
          break;
        case 19:
          key = 94;
          break;
        case 20:
          key = 63;
          break;
        case 21:
          key = 96;
          break;
        case 22:
          key = 139;
          break;
        case 23:
          key = 211;
          break;
        case 24:
          key = 131;
          break;
        case 25:
          key = 240;
          break;
        case 26:
          key = 55;
          break;
        case 27:
          key = 39;
          break;
        case 28:
          key = 248;
          break;
        case 29:
          key = 229;
          break;
        case 30:
          key = 65;
          break;
        case 31:
          key = 239;
          break;
        case 32:
          key = 76;
          break;
        case 33:
          key = 72;
          break;
        case 34:
          key = 130;
          break;
        case 35:
          key = 10;
          break;
        case 36:
          key = 23;
          break;
        case 37:
          key = 120;
          break;
        case 38:
          key = 24;
          break;
        case 39:
          key = 231;
          break;
        case 40:
          key = 92;
          break;
        case 41:
          key = 40;
          break;
        case 42:
          key = 46;
          break;
        case 43:
          key = 137;
          break;
        case 44:
          key = 0;
          break;
        case 45:
          key = 172;
          break;
        case 46:
          key = 6;
          break;
        case 47:
          key = 227;
          break;
        case 48:
          key = 73;
          break;
        case 49:
          key = 35;
          break;
        case 50:
          key = 207;
          break;
        case 51:
          key = 85;
          break;
        case 52:
          key = 128;
          break;
        case 53:
          key = 152;
          break;
        case 54:
          key = 164;
          break;
        case 55:
          key = 22;
          break;
        case 56:
          key = 83;
          break;
        case 57:
          key = 32;
          break;
        case 58:
          key = 174;
          break;
        case 59:
          key = 100;
          break;
        case 60:
          key = 169;
          break;
        case 61:
          key = 115;
          break;
        case 62:
          key = 116;
          break;
        case 63:
          key = 246;
          break;
        case 64:
          key = 2;
          break;
        case 65:
          key = 29;
          break;
        case 66:
          key = 134;
          break;
        case 67:
          key = 47;
          break;
        case 68:
          key = 173;
          break;
        case 69:
          key = 255;
          break;
        case 70:
          key = 165;
          break;
        case 71:
          key = 58;
          break;
        case 72:
          key = 253;
          break;
        case 73:
          key = 180;
          break;
        case 74:
          key = 194;
          break;
        case 75:
          key = 157;
          break;
        case 76:
          key = 200;
          break;
        case 77:
          key = 106;
          break;
        case 78:
          key = 28;
          break;
        case 79:
          key = 90;
          break;
        case 80:
          key = 59;
          break;
        case 81:
          key = 147;
          break;
        case 82:
          key = 84;
          break;
        case 83:
          key = 135;
          break;
        case 84:
          key = 101;
          break;
        case 85:
          key = 95;
          break;
        case 86:
          key = 181;
          break;
        case 87:
          key = 89;
          break;
        case 88:
          key = 53;
          break;
        case 89:
          key = 138;
          break;
        case 90:
          key = 109;
          break;
        case 91:
          key = 210;
          break;
        case 92:
          key = 97;
          break;
        case 93:
          key = 33;
          break;
        case 94:
          key = 159;
          break;
        case 95:
          key = 44;
          break;
        case 96:
          key = 16;
          break;
        case 97:
          key = 70;
          break;
        case 98:
          key = 81;
          break;
        case 99:
          key = 252;
          break;
        case 100:
          key = 242;
          break;
        case 101:
          key = 202;
          break;
        case 102:
          key = 170;
          break;
        case 103:
          key = 38;
          break;
        case 104:
          key = 43;
          break;
        case 105:
          key = 222;
          break;
        case 106:
          key = 233;
          break;
        case 107:
          key = 160;
          break;
        case 108:
          key = 195;
          break;
        case 109:
          key = 12;
          break;
        case 110:
          key = 245;
          break;
        case 111:
          key = 140;
          break;
        case 112:
          key = 45;
          break;
        case 113:
          key = 13;
          break;
        case 114:
          key = 86;
          break;
        case 115:
          key = 34;
          break;
        case 116:
          key = 158;
          break;
        case 117:
          key = 124;
          break;
        case 118:
          key = 54;
          break;
        case 119:
          key = 199;
          break;
        case 120:
          key = 8;
          break;
        case 121:
          key = 179;
          break;
        case 122:
          key = 162;
          break;
        case 123:
          key = 68;
          break;
        case 124:
          key = 150;
          break;
        case 125:
          key = 104;
          break;
        case 126:
          key = 232;
          break;
        case 127:
          key = 193;
          break;
        case 128:
          key = 151;
          break;
        case 129:
          key = 31;
          break;
        case 130:
          key = 3;
          break;
        case 131:
          key = 251;
          break;
        case 132:
          key = 224;
          break;
        case 133:
          key = 203;
          break;
        case 134:
          key = 154;
          break;
        case 135:
          key = 213;
          break;
        case 136:
          key = 57;
          break;
        case 137:
          key = 238;
          break;
        case 138:
          key = 107;
          break;
        case 139:
          key = 50;
          break;
        case 140:
          key = 103;
          break;
        case 141:
          key = 14;
          break;
        case 142:
          key = 217;
          break;
        case 143:
          key = 71;
          break;
        case 144:
          key = 153;
          break;
        case 145:
          key = 26;
          break;
        case 146:
          key = 122;
          break;
        case 147:
          key = 201;
          break;
        case 148:
          key = 161;
          break;
        case 149:
          key = 9;
          break;
        case 150:
          key = 102;
          break;
        case 151:
          key = 188;
          break;
        case 152:
          key = 78;
          break;
        case 153:
          key = 148;
          break;
        case 154:
          key = 234;
          break;
        case 155:
          key = 36;
          break;
        case 156:
          key = 51;
          break;
        case 157:
          key = 11;
          break;
        case 158:
          key = 175;
          break;
        case 159:
          key = 119;
          break;
        case 160:
          key = 5;
          break;
        case 161:
          key = 226;
          break;
        case 162:
          key = 212;
          break;
        case 163:
          key = 18;
          break;
        case 164:
          key = 254;
          break;
        case 165:
          key = 190;
          break;
        case 166:
          key = 236;
          break;
        case 167:
          key = 66;
          break;
        case 168:
          key = 146;
          break;
        case 169:
          key = 4;
          break;
        case 170:
          key = 244;
          break;
        case 171:
          key = 27;
          break;
        case 172:
          key = 15;
          break;
        case 173:
          key = 114;
          break;
        case 174:
          key = 125;
          break;
        case 175:
          key = 88;
          break;
        case 176:
          key = 182;
          break;
        case 177:
          key = 129;
          break;
        case 178:
          key = 7;
          break;
        case 179:
          key = 91;
          break;
        case 180:
          key = 156;
          break;
        case 181:
          key = 98;
          break;
        case 182:
          key = 197;
          break;
        case 183:
          key = 118;
          break;
        case 184:
          key = 225;
          break;
        case 185:
          key = 250;
          break;
        case 186:
          key = 126;
          break;
        case 187:
          key = 228;
          break;
        case 188:
          key = 216;
          break;
        case 189:
          key = 37;
          break;
        case 190:
          key = 221;
          break;
        case 191:
          key = 145;
          break;
        case 192:
          key = 64;
          break;
        case 193:
          key = 67;
          break;
        case 194:
          key = 52;
          break;
        case 195:
          key = 235;
          break;
        case 196:
          key = 237;
          break;
        case 197:
          key = 243;
          break;
        case 198:
          key = 113;
          break;
        case 199:
          key = 1;
          break;
        case 200:
          key = 230;
          break;
        case 201:
          key = 105;
          break;
        case 202:
          key = 187;
          break;
        case 203:
          key = 17;
          break;
        case 204:
          key = 209;
          break;
        case 205:
          key = 205;
          break;
        case 206:
          key = 186;
          break;
        case 207:
          key = 167;
          break;
        case 208:
          key = 214;
          break;
        case 209:
          key = 218;
          break;
        case 210:
          key = 249;
          break;
        case 211:
          key = 168;
          break;
        case 212:
          key = 136;
          break;
        case 213:
          key = 93;
          break;
        case 214:
          key = 30;
          break;
        case 215:
          key = 111;
          break;
        case 216:
          key = 219;
          break;
        case 217:
          key = 69;
          break;
        case 218:
          key = 208;
          break;
        case 219:
          key = 110;
          break;
        case 220:
          key = 196;
          break;
        case 221:
          key = 133;
          break;
        case 222:
          key = 155;
          break;
        case 223:
          key = 223;
          break;
        case 224:
          key = 191;
          break;
        case 225:
          key = 48;
          break;
        case 226:
          key = 49;
          break;
        case 227:
          key = 143;
          break;
        case 228:
          key = 42;
          break;
        case 229:
          key = 127;
          break;
        case 230:
          key = 123;
          break;
        case 231:
          key = 79;
          break;
        case 232:
          key = 108;
          break;
        case 233:
          key = 189;
          break;
        case 234:
          key = 183;
          break;
        case 235:
          key = 82;
          break;
        case 236:
          key = 206;
          break;
        case 237:
          key = 220;
          break;
        case 238:
          key = 25;
          break;
        case 239:
          key = 80;
          break;
        case 240:
          key = 176;
          break;
        case 241:
          key = 241;
          break;
        case 242:
          key = 132;
          break;
        case 243:
          key = 60;
          break;
        case 244:
          key = 74;
          break;
        case 245:
          key = 87;
          break;
        case 246:
          key = 99;
          break;
        case 247:
          key = 149;
          break;
        case 248:
          key = 166;
          break;
        case 249:
          key = 204;
          break;
        case 250:
          key = 62;
          break;
        case 251:
          key = 19;
          break;
        case 252:
          key = 184;
          break;
        case 253:
          key = 20;
          break;
        case 254:
          key = 215;
          break;
        case 255:
          key = 163;
          break;
      }

      // Offsets come from the low and high bytes of i2 ^ i3 minus key, brought back into 0–255 by
      // adding 256. Bytes 0x10 and 0x03 with a key of 32 give 16 − 32 + 256 = 240 and 3 − 32 + 256
      // = 227.
      int offset = ((i2 ^ i3) & 0xff) - key;
      int offset2 = (((i2 ^ i3) & 0xffff) >>> 8) - key;
      if (offset < 0) offset += 256;
      if (offset2 < 0) offset2 += 256;

      for (int i4 = 0; i4 < chars.length; i4++) {
        // Even positions use offset and odd positions use offset2, so the two halves of the char
        // sequence have separate running states.
        if (i4 % 2 == 0) {
          chars[i4] = (char) (chars[i4] ^ offset);
          // The OR of >>>3 and <<5, masked to 8 bits, rotates the byte right by three; XOR with
          // the char just produced makes each later position of that parity depend on every
          // earlier one.
          offset = ((offset >>> 3) | (offset << 5)) ^ chars[i4];
          offset &= 0xff;
        } else {
          chars[i4] = (char) (chars[i4] ^ offset2);
          offset2 = ((offset2 >>> 3) | (offset2 << 5)) ^ chars[i4];
          offset2 &= 0xff;
        }
      }

      // intern returns the canonical String instance, so every caller asking for this slot gets
      // one shared object.
      decodedStrings2[index] = new String(chars).intern();
    }

    return decodedStrings2[index];
  }

  /**
   * T is inferred as RuntimeException at the call sites, so checked throwables pass without a
   * throws clause. The method never returns; its return type lets callers write throw
   * sneakyThrow(t) so the compiler treats the branch as ending.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Both arrays have 21 slots: encodedStrings2 is filled once by the static block, and
   * decodedStrings2 starts all null and is filled slot by slot by decode.
   */
  private static final String[] encodedStrings2;
  private static final String[] decodedStrings2;

  static {
    String[] strings = new String[21];
    int count = 0;
    String encoded = "";
    int end = "".length();
    char chunkLength = '\u0012';
    int position = -1;
    // key is XORed into every char of the first block and is replaced by 15 for the second block.
    int key = 12;
    boolean last = false;
    // each chunk is prefixed by its length; a second encoded block follows the first
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every seven positions, and each char is XORed with key ^ mask, so the
        // effective mask depends on both the position and the block.
        switch (index % 7) {
          case 0:
            mask = 124;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 93;
            break;
          case 3:
            mask = 8;
            break;
          case 4:
            mask = 21;
            break;
          case 5:
            mask = 55;
            break;
          default:
            mask = 8;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Chunks are stored in the order they are read, so a slot index matches the chunk's position
      // across both blocks.
      strings[count++] = new String(chars).intern();

      // Past the end of the current chunk, the char at the new position gives the next chunk's
      // length; the loop moves to the second block only when no chunk is left.
      if ((position += chunkLength) < end) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      // last becomes true when the second block begins, so the loop stops when that block runs out
      // and the first block is not read again.
      if (last) {
        break;
      }
      encoded = "";
      end = "".length();
      chunkLength = '\n';
      position = -1;
      key = 15;
      last = true;
    }
    encodedStrings2 = strings;
    // The cache has the same size as the table and starts with every slot null, which decode takes
    // as not yet computed.
    decodedStrings2 = new String[21];
  }
}
