/*
 * Builds a confirmation dialog on DialogWrapper in which the title, both panels, the button
 * actions and the close handling are each carried out by reflective calls on Method objects
 * returned by g.d for fixed long keys. Each InvocationTargetException is unwrapped and its cause
 * is rethrown unchanged through sneakyThrow. The constructor sets the title and stores the session
 * model, context and controller before a reflective call on this, and init then registers
 * updateOkText as a Boolean listener and hides the Cancel button. The south panel is rebuilt from
 * a component made by createInnerPanel, a strut and the right-hand buttons, while OK, Cancel and
 * the inner panel's action each pass 0 or 1 with a key into a reflective call on this. Strings
 * come from a small XOR-coded table that the static block fills and decodeHint decodes lazily into
 * a cache.
 */
package com.intellij.ide.dialogs;

import com.intellij.ide.codeWithMe.sharing.DialogModel;
import com.intellij.ide.codewithme.ui.ButtonPanelFactory;
import com.intellij.ide.eventlog.ActionState;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBBox;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.jetbrains.codeWithMe.model.g;

/**
 * Disables the cancel action and hides its button. Every overridden hook wraps its body in a catch
 * of Throwable and rethrows through sneakyThrow, so checked exceptions from the reflective calls
 * reach callers without being declared.
 */
public class ConfirmationDialog extends DialogWrapper {
  /**
   * Session model passed to both constructors; it is stored only after the title has been
   * computed, and the title code does not read it.
   */
  private final DialogModel session;
  /**
   * Session context; the long-key constructor also hands it to the DefaultController it builds, so
   * the field and the controller share one context object.
   */
  private final SessionContext context;
  /**
   * Controller supplied by the caller, or a DefaultController built from a separate XOR of the key
   * when the long-key constructor is used.
   */
  private final Controller presenter;
  /**
   * Coded strings produced by the static initializer, twelve entries indexed by decodeHint.
   */
  private static final String[] encodedHints;
  /**
   * Cache parallel to encodedHints with the same twelve slots; a slot stays null until decodeHint
   * first decodes that entry, after which the stored result is returned directly.
   */
  private static final String[] decodedHints;

  // Unpacks the XOR-encoded string table that decodeHint reads from.
  static {
    // Twelve slots, the same size as the cache, so any decodeHint index must fall in 0 to 11.
    String[] decoded = new String[12];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Each chunk is preceded by a char holding its length; the first length is given here, and
    // later ones are read from the packed data at offset.
    char chunkLength = '\u001c';
    int offset = -1;
    outer:
    while (true) {
      // The first pass uses base key 36; the second pass switches to 17 at the section change
      // below.
      int xorKey = 36;
      // offset sits on the length char, so stepping past it makes the substring start at the
      // chunk's first coded char.
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int section = -1;
      while (true) {
        int currentSection = section;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int pos = 0;
        int limit = charCount;
        char[] buffer = chars;
        int key = xorKey;
        int pending;
        // Chunks longer than one char begin with the length check; shorter ones go straight to the
        // XOR step.
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            if (limit <= pos) {
              // When pos reaches the chunk length the buffer is fully decoded and is interned, so
              // equal strings share one instance.
              String value = new String(buffer).intern();
              // section is -1 while the first packed string is read and 0 for the second; each
              // branch stores the value and moves offset past the chunk to the next length char.
              switch (currentSection) {
                case 0:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  // End of the second packed string: the table is published, a cache of the same
                  // size is allocated, and all loops are left.
                  encodedHints = decoded;
                  decodedHints = new String[12];
                  break outer;
                // First pass: if data remains, the next length is read and the outer loop
                // restarts, which resets the base key to 36.
                default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue outer;
                  }
                  // First packed string exhausted: the code switches to the second one, whose
                  // first chunk length is 16, and restarts from offset -1.
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u0010';
                  offset = -1;
                  break;
              }
              // Reached after the switch when more chunks follow; key 17 and section 0 are set
              // before the chunk is cut, and the break returns to the per-chunk loop with the new
              // section.
              xorKey = 17;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              section = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int seed = key;
          char[] target = buffer;
          int index = pos;
          while (true) {
            char original = target[index];
            int mask;
            // The mask cycles with the position in the chunk modulo 7, so chars seven places apart
            // use the same mask.
            switch (pos % 7) {
              case 0:
                mask = 70;
                break;
              case 1:
                mask = 80;
                break;
              case 2:
                mask = 126;
                break;
              case 3:
                mask = 77;
                break;
              case 4:
                mask = 8;
                break;
              case 5:
                mask = 117;
                break;
              default:
                mask = 114;
                break;
            }
            // Each char is XORed in place with the base key combined with its positional mask.
            target[index] = (char) (original ^ (seed ^ mask));
            pos++;
            // A non-zero key hands control back to the length check after each char.
            if (key != 0) {
              pending = 1;
              break;
            }
            seed = key;
            target = buffer;
            index = key;
          }
        }
      }
    }
  }

  /**
   * Splits the XORed key into an int holding bits 32 and up, a short holding bits 16 to 31 and a
   * char holding bits 0 to 15, which the main constructor reassembles; for a masked value of
   * 0x000100020003 the parts are 1, 2 and 3.
   */
  ConfirmationDialog(long key, DialogModel session, SessionContext context) {
    this(session, context, (int) ((key ^ 0x61641a7034d2L) >>> 32),
         (short) (int) ((key ^ 0x61641a7034d2L) << 32 >>> 48),
         new DefaultController(key ^ 0x463d651fafbL, context),
         (char) (int) ((key ^ 0x61641a7034d2L) << 48 >>> 48));
  }

  ConfirmationDialog(DialogModel session, SessionContext context, int keyHigh, short keyMiddle,
                     Controller presenter, char keyLow) {
    // Passes true to DialogWrapper's boolean constructor before any field is set.
    super(true);
    // Rebuilds the long: the int is shifted into the top half, and the short and the char are each
    // shifted left 48 and then right unsigned, so their sign bits drop and only 16 bits land at
    // bits 16 to 31 and 0 to 15; parts 1, 2 and 3 give 0x000100020003 again.
    long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    // titleKey depends only on key, and the title arguments use decodeHint with the low int of key
    // as its codedId.
    long titleKey = key ^ 0x338fce34a626L;
    try {
      Object[] titleArgs = g.a(decodeHint(308800920 - 6368, 308800920 + 2536, (int) key), titleKey,
                               new Object[0]);
      Method titleMethod = g.d(-5188708027267551630L, key);
      String title;
      try {
        // Static invoke with a null receiver; an exception from the target arrives wrapped, is
        // rethrown as itself, and then leaves through sneakyThrow in the outer catch.
        title = (String) titleMethod.invoke(null, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      setTitle(title);

      // The fields are assigned before the reflective call on this below, so that call sees a
      // fully set-up instance.
      this.session = session;
      this.context = context;
      this.presenter = presenter;
      // The cancel action is disabled here and its button is hidden later in init, so Cancel
      // cannot be triggered from the button row.
      getCancelAction().setEnabled(false);
      Object[] initArgs = g.d();
      Method initMethod = g.d(-5410259472988010619L, key);
      try {
        // Invoked on this with an empty argument array; the constructor returns as soon as the
        // call succeeds.
        initMethod.invoke(this, initArgs);
        return;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds the UI through super.init() first, then registers updateOkText and hides the Cancel
   * button; the button lookup relies on the components that super.init() creates.
   */
  @Override
  protected void init() {
    try {
      long key = 9142761144940L;
      // listenerKey is the only key passed into the registration call; key itself selects the
      // objects and the Method.
      long listenerKey = key ^ 0x21ee2b12c943L;
      super.init();

      Object target = g.c(-4602403307461629585L, key).get(this);
      // this::updateOkText is passed as a Consumer<Boolean>, so each Boolean delivered later
      // resets the OK button text.
      Object[] args = g.a(listenerKey, g.c(-4601596345692796378L, key).get(null),
                          (Consumer<Boolean>) this::updateOkText);
      Method method = g.d(-4594099811968958908L, key);
      try {
        method.invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      getButton(getCancelAction()).setVisible(false);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Runs a static reflective call with a three-part key and a value from this instance before
   * super.show(), so that call completes before the dialog is displayed.
   */
  @Override
  public void show() {
    try {
      long key = 70705007229108L;
      long packedKey = key ^ 0x5049662c62efL;
      // Same split as in the constructor: the top int, middle short and low char of packedKey.
      Object[] args = g.a((int) (packedKey >>> 32), (short) (int) (packedKey << 32 >>> 48),
                          (char) (int) (packedKey << 48 >>> 48), g.c(-361902411603458751L, key).get(this));
      Method method = g.d(-367995425630996111L, key);
      try {
        method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      super.show();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returning null leaves the content pane without a border; the south panel receives
   * createDefaultBorder() in createSouthPanel.
   */
  @Override
  protected @Nullable Border createContentPaneBorder() {
    return null;
  }

  /**
   * Cancel does not call the superclass; it makes a reflective call on this with 1 and a key, the
   * same int as DialogWrapper.CANCEL_EXIT_CODE.
   */
  @Override
  public void doCancelAction() {
    try {
      long key = 682019815056L;
      Object[] args = g.a(1, key ^ 0xd2d334f98d2L);
      Method method = g.d(8990063699727276105L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * OK likewise bypasses the superclass and passes 0, the value of DialogWrapper.OK_EXIT_CODE,
   * together with its own key.
   */
  @Override
  protected void doOKAction() {
    try {
      long key = 131232461475459L;
      Object[] args = g.a(0, key ^ 0x7ae908fc28c1L);
      Method method = g.d(-3688333154884294566L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Hands three values read from this instance and a derived key to a static builder, and returns
   * its result cast to JPanel.
   */
  @Override
  protected @Nullable JComponent createCenterPanel() {
    try {
      long key = 73987062320519L;
      Object[] args = g.a(g.c(5749884552616879748L, key).get(this), g.c(5749197492554264690L, key).get(this),
                          g.c(5752732402455956594L, key).get(this), key ^ 0x342462e64b16L);
      Method method = g.d(5752708576799891826L, key);
      try {
        return (JPanel) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * With NotificationHelper.isActive() true, this checks the button lists for null, lets the
   * superclass build the panel, and collects the left component, a 20 pixel strut and every
   * right-hand button into a horizontal box. It then empties the panel and adds an OnboardingPanel
   * and that box under two decoded constraint strings.
   */
  @Override
  protected @NotNull JPanel createSouthPanel(@NotNull List<? extends JButton> leftButtons,
                                             @NotNull List<? extends JButton> rightButtons, boolean showHelpOnLeft
  ) {
    try {
      long key = 137017823516893L;
      long innerKey = key ^ 0x6e1f95cc8f4bL;
      // innerKey is split into int, short and char the same way as the constructor's key, for the
      // reflective call on this that yields the left component.
      int innerHigh = (int) (innerKey >>> 32);
      int innerMiddle = (int) (innerKey << 32 >>> 48);
      int innerLow = (int) (innerKey << 48 >>> 48);
      long panelKey = key ^ 0x37f5e7cbbb61L;
      // active gates both the leftButtons check and whether the loop below keeps going after the
      // first button.
      boolean active = NotificationHelper.isActive();
      // Null arguments are reported through throwFormatted with the parameter index.
      List<? extends JButton> checkedButtons = leftButtons;
      if (active) {
        if (checkedButtons == null) {
          Object[] reportArgs = g.a(0);
          Method reportMethod = g.d(-2697584751510677549L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // After the leftButtons check, the same variable points at rightButtons, so the next check
        // reports it with index 1.
        checkedButtons = rightButtons;
      }
      if (checkedButtons == null) {
        Object[] reportArgs = g.a(1);
        Method reportMethod = g.d(-2697584751510677549L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The superclass panel is built first and later emptied with removeAll, so only the panel
      // object and its layout manager are kept.
      JPanel panel = super.createSouthPanel(leftButtons, rightButtons, showHelpOnLeft);
      JBBox box = JBBox.createHorizontalBox();
      // Reflective call on this with the split innerKey; its result is cast to JComponent and
      // placed first in the box.
      Object[] innerArgs = g.a(innerHigh, (short) innerMiddle, (char) innerLow);
      Method innerMethod = g.d(-2697608513422836672L, key);
      JComponent leftPanel;
      try {
        leftPanel = (JComponent) innerMethod.invoke(this, innerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      box.add(leftPanel);
      // Fixed 20 pixel gap between the left component and the right-hand buttons.
      box.add(Box.createHorizontalStrut(20));
      Object[] iteratorArgs = g.d();
      Method iteratorMethod = g.d(-2771260288285621941L, key);
      Iterator<?> iterator;
      try {
        // The iterator is taken from rightButtons through a reflective call with no arguments, and
        // hasNext and next are reflective as well; their Method objects are fetched again on each
        // pass.
        iterator = (Iterator<?>) iteratorMethod.invoke(rightButtons, iteratorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      while (true) {
        Object[] hasNextArgs = g.d();
        Method hasNextMethod = g.d(-2769956255110905765L, key);
        boolean hasNext;
        try {
          hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (hasNext) {
          Object[] nextArgs = g.d();
          Method nextMethod = g.d(-2769723199339381828L, key);
          Object next;
          try {
            next = nextMethod.invoke(iterator, nextArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          JButton button = (JButton) next;
          box.add(button);
          // When active is false the loop stops after the first button, which also skips the
          // rebuild below.
          if (!active) {
            break;
          }
          continue;
        }
        // Reached once the iterator is exhausted; the panel is cleared so that the superclass's
        // content is replaced by the box built above.
        panel.removeAll();
        // The OnboardingPanel gets a DialogModel read from this instance and panelKey, and each
        // component is added under a constraint string from decodeHint.
        panel.add(new OnboardingPanel((DialogModel) g.c(-2697218163881298978L, key).get(this), panelKey),
                  decodeHint(-223212210 - -(char) -21131, 223212210 - 32267, (int) key)
        );
        panel.add(box, decodeHint(-223212210 - -(char) -21134, 223212210 - (char) -12734, (int) key));
        panel.setBorder(createDefaultBorder());
        break;
      }
      // A null panel is reported with index 2, the index that throwFormatted turns into an
      // IllegalStateException rather than an IllegalArgumentException.
      if (panel == null) {
        Object[] reportArgs = g.a(2);
        Method reportMethod = g.d(-2697584751510677549L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds the left component. It gets an ActionHandler from an object held by this dialog and
   * registers createRunnable with it as a Supplier<Runnable>. It then asks a static factory for a
   * ButtonPanelFactory around that handler, registers initFooter on it as a Runnable, and returns
   * it; the JComponent return type shows the factory is a Swing component.
   */
  private JComponent createInnerPanel(int keyHigh, short keyMiddle, char keyLow) {
    try {
      // Reassembles the key from its three parts exactly as the constructor does; four XORs of it
      // feed the four reflective calls.
      long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long handlerKey = key ^ 0x445f4e53faf2L;
      long listenerKey = key ^ 0x62bcc0767955L;
      long panelKey = key ^ 0x58ed9f024f1L;
      long footerKey = key ^ 0x3945c8c50ef4L;
      Object handlerOwner = g.c(6186503609028656277L, key).get(this);
      Object[] handlerArgs = g.a(handlerKey, g.c(6180955990365434499L, key).get(null));
      Method handlerMethod = g.d(6180687382658476086L, key);
      Object handlerResult;
      try {
        handlerResult = handlerMethod.invoke(handlerOwner, handlerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The cast is unchecked, so a result of another type fails here with ClassCastException.
      ActionHandler actionHandler = (ActionHandler) handlerResult;
      Object[] listenerArgs = g.a(listenerKey, g.c(6180998275057112265L, key).get(null),
                                  (Supplier<Runnable>) this::createRunnable);
      Method listenerMethod = g.d(6181097312755693406L, key);
      try {
        listenerMethod.invoke(actionHandler, listenerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] panelArgs = g.a(panelKey, actionHandler);
      Method panelMethod = g.d(6181190074722466490L, key);
      ButtonPanelFactory buttonPanel;
      try {
        buttonPanel = (ButtonPanelFactory) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // initFooter is not called here; it is handed to the button panel as a Runnable.
      Object[] footerArgs = g.a((Runnable) this::initFooter, footerKey);
      Method footerMethod = g.d(6180066115586274067L, key);
      try {
        footerMethod.invoke(buttonPanel, footerArgs);
        // The return sits inside the try, so the panel is returned only after the footer
        // registration has succeeded.
        return buttonPanel;
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Closes the dialog with exitCode after optional confirmation and recording; all five sub-keys
   * are derived from the key the caller supplies.
   */
  private void closeDialog(int exitCode, long key) {
    try {
      long stateKey = key ^ 0x5b6ed1ee4b26L;
      long confirmKey = key ^ 0x56f9774b5bd0L;
      long recordKey = key ^ 0xf928108bedaL;
      long notifyKey = key ^ 0x6ae2a8617f3eL;
      long finishKey = key ^ 0x184297b81336L;
      int finishHigh = (int) (finishKey >>> 32);
      int finishMiddle = (int) (finishKey << 32 >>> 48);
      int finishLow = (int) (finishKey << 48 >>> 48);
      // When isNotActive() is true, every check is skipped and the action is recorded.
      boolean skipChecks = NotificationHelper.isNotActive();
      boolean record;
      if (skipChecks) {
        record = true;
      } else {
        Object state = g.c(-2013391123154825919L, key).get(this);
        Object[] stateArgs = g.a(stateKey, g.c(-2013710038124007928L, key).get(null));
        Method stateMethod = g.d(-2012500607953970718L, key);
        Object stateResult;
        try {
          stateResult = stateMethod.invoke(state, stateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // A true state query records the action without asking for confirmation.
        if ((Boolean) stateResult) {
          record = true;
        } else {
          // Otherwise the user is asked through a static call that receives the context and the
          // root pane; a false answer returns early and leaves the dialog open.
          Object[] confirmArgs = g.a(confirmKey, g.c(-2014219191697941577L, key).get(this), getRootPane());
          Method confirmMethod = g.d(-2012444882644053105L, key);
          boolean confirmed;
          try {
            confirmed = (Boolean) confirmMethod.invoke(null, confirmArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!confirmed) {
            return;
          }
          // The context is read again after the confirmation call rather than reused.
          SessionContext currentContext = (SessionContext) g.c(-2014219191697941577L, key).get(this);
          // record starts false on this branch, so here the action is recorded only when the
          // context flag is true.
          record = false;
          // The flag query and the notify fallback run only for positive keys; with a zero or
          // negative key nothing is recorded on this branch.
          if (key > 0L) {
            Object[] flagArgs = g.d();
            Method flagMethod = g.d(-2013805846938167898L, key);
            boolean contextFlag;
            try {
              contextFlag = (Boolean) flagMethod.invoke(currentContext, flagArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (contextFlag) {
              record = true;
            } else {
              // A false flag sends a notification with the context and a static value instead of
              // recording.
              currentContext = (SessionContext) g.c(-2014219191697941577L, key).get(this);
              Object[] notifyArgs = g.a(notifyKey, currentContext, g.c(-1744069188094714575L, key).get(null));
              Method notifyMethod = g.d(-2013847030022985987L, key);
              try {
                notifyMethod.invoke(null, notifyArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
          }
        }
      }
      // Recording first turns a static value into an ActionState through the same state object
      // queried above, then logs it with the context and another static value.
      if (record) {
        Object recordContext = g.c(-2014219191697941577L, key).get(this);
        Object recordTarget = g.c(-1744069188094714575L, key).get(null);
        Object recordState = g.c(-2013391123154825919L, key).get(this);
        Object[] actionArgs = g.a(stateKey, g.c(-2012357435874781980L, key).get(null));
        Method actionMethod = g.d(-2012500607953970718L, key);
        Object actionState;
        try {
          actionState = actionMethod.invoke(recordState, actionArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] recordArgs = g.a(recordKey, recordContext, recordTarget, (ActionState) actionState);
        Method recordMethod = g.d(-2013908488989088613L, key);
        try {
          recordMethod.invoke(null, recordArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // The finishing call runs on every path that gets past the confirmation, whether or not the
      // action was recorded, and always before close.
      Object[] finishArgs = g.a(finishHigh, (short) finishMiddle, (char) finishLow,
                                g.c(-2014219191697941577L, key).get(this));
      Method finishMethod = g.d(-2013970613139550871L, key);
      try {
        finishMethod.invoke(null, finishArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // DialogWrapper.close(int) ends the dialog with the exit code passed in.
      this.close(exitCode);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reached through the Runnable registered in createInnerPanel. It fetches a source object, a
   * static constant and a value derived from this instance, then applies the constant and the
   * value to the source together with a split key.
   */
  private void initFooter() {
    try {
      long key = 10560135157049L;
      long sourceKey = key ^ 0x3590507464cL;
      int sourceHigh = (int) (sourceKey >>> 32);
      int sourceMiddle = (int) (sourceKey << 32 >>> 48);
      int sourceLow = (int) (sourceKey << 48 >>> 48);
      long valueKey = key ^ 0x5eeeba3cb137L;
      long applyKey = key ^ 0x38ab15bf9b65L;
      int applyHigh = (int) (applyKey >>> 32);
      int applyMiddle = (int) (applyKey << 32 >>> 48);
      int applyLow = (int) (applyKey << 48 >>> 48);
      // sourceKey and applyKey are split into int, short and char like the constructor's key,
      // while valueKey stays a long.
      Object[] sourceArgs = g.a(sourceHigh, (short) sourceMiddle, (char) sourceLow);
      Method sourceMethod = g.d(-3120833234003218653L, key);
      Object source;
      try {
        source = sourceMethod.invoke(null, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Read from a static location with a null receiver, unlike the value below, which depends on
      // this instance.
      Object constant = g.c(-3120758726149001654L, key).get(null);
      Object[] valueArgs = g.a(valueKey, g.c(-2921152420929618374L, key).get(this));
      Method valueMethod = g.d(-2920734193793254591L, key);
      Object value;
      try {
        value = valueMethod.invoke(null, valueArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] applyArgs = g.a(constant, value, applyHigh, (short) applyMiddle, (char) applyLow);
      Method applyMethod = g.d(-2920711225971842966L, key);
      try {
        applyMethod.invoke(source, applyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Supplier target registered in createInnerPanel: each Runnable it hands out runs runAction on
   * this dialog.
   */
  private Runnable createRunnable() {
    return this::runAction;
  }

  /**
   * Same shape as doOKAction, a reflective call on this with 0 and a key, so the inner panel's
   * action takes the same route as OK but with its own key.
   */
  private void runAction() {
    try {
      long key = 12711322479729L;
      Object[] args = g.a(0, key ^ 0x63c6d1f8a33L);
      Method method = g.d(7935927882712402600L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Listener registered in init; it picks the OK button text from the flag and applies it with
   * setOKButtonText. A null Boolean fails with NullPointerException on unboxing.
   */
  private void updateOkText(Boolean visible) {
    try {
      long key = 67361124000014L;
      long textKey = key ^ 0x6d0d678d318fL;
      long packedKey = key ^ 0x2a5e7fc22bcfL;
      int packedHigh = (int) (packedKey >>> 32);
      int packedMiddle = (int) (packedKey << 32 >>> 48);
      int packedLow = (int) (packedKey << 48 >>> 48);
      String text;
      // True: the text comes from a static call that takes a decoded string, a key and an empty
      // varargs array.
      if (visible) {
        Object[] args = g.a(decodeHint(-1143061470 - 272, -1143061470 - 14874, (int) key), textKey,
                            new Object[0]);
        Method method = g.d(2330435824157882843L, key);
        try {
          text = (String) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else {
        // False: the text comes from a static call whose arguments mix the split key with a value
        // read from this instance.
        Object[] args = g.a(packedHigh, (short) packedMiddle, g.c(2540099052659023099L, key).get(this),
                            (char) packedLow);
        Method method = g.d(2541128682830364469L, key);
        try {
          text = (String) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // Both branches end here, so the OK button text is replaced on every notification.
      setOKButtonText(text);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds a message from a decoded format string and decoded arguments and then throws:
   * IllegalStateException for index 2 and IllegalArgumentException for any other index.
   */
  private static void throwFormatted(int index) {
    long key = 29761459622692L;
    boolean skipChecks = NotificationHelper.isNotActive();
    String format;
    // Index 2 has its own format string, and every other index shares one.
    if (index == 2) {
      format = decodeHint(1631297220 - (char) -21114, -1631297220 - -(char) -17329, (int) key);
    } else {
      format = decodeHint(1631297220 - (char) -21115, 1631297220 - (char) -22737, (int) key);
    }
    // When isNotActive() is false, index 2 gets a two-argument array and every other index a
    // three-argument one, matching the slots filled below.
    int argCount;
    if (skipChecks) {
      argCount = index;
    } else if (index == 2) {
      argCount = 2;
    } else {
      argCount = 3;
    }
    Object[] args =
        new Object[argCount];
    // The first argument depends on index: 1 and 2 each have their own string, and any other index
    // takes the default.
    if (!skipChecks) {
      switch (index) {
        case 1:
          args[0] = decodeHint(1631297220 - (char) -21112, -1631297220 - -(char) -9041, (int) key);
          break;
        case 2:
          args[0] = decodeHint(1631297220 - (char) -21103, -1631297220 - -(char) -14238, (int) key);
          break;
        default:
          args[0] = decodeHint(1631297220 - (char) -21113, 1631297220 - (char) -23984, (int) key);
          break;
      }
    }
    // Index 2 gets a different second argument and no third one, which fits its shorter array.
    if (index == 2) {
      args[1] = decodeHint(1631297220 - (char) -21101, 1631297220 - (char) -11084, (int) key);
    } else {
      args[1] = decodeHint(1631297220 - (char) -21102, 1631297220 - (char) -16203, (int) key);
      if (skipChecks) {
        args[1] = decodeHint(1631297220 - (char) -21101, 1631297220 - (char) -11084, (int) key);
      }
    }
    if (index != 2) {
      args[2] = decodeHint(1631297220 - (char) -21100, 1631297220 - (char) -24309, (int) key);
    }
    String message =
        String.format(format, args);
    // Only unchecked exceptions are thrown, so the method needs no throws clause.
    throw index == 2 ? new IllegalStateException(message) : new IllegalArgumentException(message);
  }

  // Decodes an entry of the string table once and caches the result.
  private static String decodeHint(int hintType, int responseId, int codedId) {
    // The cache slot index comes from hintType, codedId and a fixed constant, kept to 16 bits; it
    // must land in 0 to 11 or the array access throws.
    int xorKey = (hintType ^ codedId ^ 0x621f) & 0xFFFF;
    if (decodedHints[xorKey] == null) {
      // toCharArray returns a new array, so decoding never alters the entry held in encodedHints.
      char[] hintChars = encodedHints[xorKey].toCharArray();
      int firstXorKey;
      // The low byte of the first coded char picks a starting value from a 256-way table; the
      // default branch covers 255, the only byte value without its own case.
      switch (hintChars[0] & 0xFF) {
        case 0:
          firstXorKey = 152;
          break;
        case 1:
          firstXorKey = 0;
          break;
        case 2:
          firstXorKey = 246;
          break;
        case 3:
          firstXorKey = 225;
          break;
        case 4:
          firstXorKey = 153;
          break;
        case 5:
          firstXorKey = 206;
          break;
        case 6:
          firstXorKey = 101;
          break;
        case 7:
          firstXorKey = 196;
          break;
        case 8:
          firstXorKey = 159;
          break;
        case 9:
          firstXorKey = 146;
          break;
        case 10:
          firstXorKey = 44;
          break;
        case 11:
          firstXorKey = 57;
          break;
        case 12:
          firstXorKey = 189;
          break;
        case 13:
          firstXorKey = 80;
          break;
        case 14:
          firstXorKey = 33;
          break;
        case 15:
          firstXorKey = 216;
          break;
        case 16:
          firstXorKey = 239;
          break;
        case 17:
          firstXorKey = 1;
          break;
        case 18:
          firstXorKey = 236;
          break;
        case 19:
          firstXorKey = 178;
          break;
        case 20:
          firstXorKey = 77;
          break;
        case 21:
          firstXorKey = 224;
          break;
        case 22:
          firstXorKey = 191;
          break;
        case 23:
          firstXorKey = 102;
          break;
        case 24:
          firstXorKey = 14;
          break;
        case 25:
          firstXorKey = 227;
          break;
        case 26:
          firstXorKey = 3;
          break;
        case 27:
          firstXorKey = 2;
          break;
        case 28:
          firstXorKey = 228;
          break;
        case 29:
          firstXorKey = 214;
          break;
        case 30:
          firstXorKey = 113;
          break;
        case 31:
          firstXorKey = 51;
          break;
        case 32:
          firstXorKey = 176;
          break;
        case 33:
          firstXorKey = 232;
          break;
        case 34:
          firstXorKey = 173;
          break;
        case 35:
          firstXorKey = 140;
          break;
        case 36:
          firstXorKey = 83;
          break;
        case 37:
          firstXorKey = 41;
          break;
        case 38:
          firstXorKey = 142;
          break;
        case 39:
          firstXorKey = 64;
          break;
        case 40:
          firstXorKey = 212;
          break;
        case 41:
          firstXorKey = 50;
          break;
        case 42:
          firstXorKey = 78;
          break;
        case 43:
          firstXorKey = 107;
          break;
        case 44:
          firstXorKey = 237;
          break;
        case 45:
          firstXorKey = 62;
          break;
        case 46:
          firstXorKey = 132;
          break;
        case 47:
          firstXorKey = 90;
          break;
        case 48:
          firstXorKey = 162;
          break;
        case 49:
          firstXorKey = 23;
          break;
        case 50:
          firstXorKey = 229;
          break;
        case 51:
          firstXorKey = 205;
          break;
        case 52:
          firstXorKey = 217;
          break;
        case 53:
          firstXorKey = 166;
          break;
        case 54:
          firstXorKey = 167;
          break;
        case 55:
          firstXorKey = 163;
          break;
        case 56:
          firstXorKey = 30;
          break;
        case 57:
          firstXorKey = 120;
          break;
        case 58:
          firstXorKey = 126;
          break;
        case 59:
          firstXorKey = 55;
          break;
        case 60:
          firstXorKey = 164;
          break;
        case 61:
          firstXorKey = 12;
          break;
        case 62:
          firstXorKey = 45;
          break;
        case 63:
          firstXorKey = 38;
          break;
        case 64:
          firstXorKey = 208;
          break;
        case 65:
          firstXorKey = 115;
          break;
        case 66:
          firstXorKey = 135;
          break;
        case 67:
          firstXorKey = 220;
          break;
        case 68:
          firstXorKey = 209;
          break;
        case 69:
          firstXorKey = 87;
          break;
        case 70:
          firstXorKey = 84;
          break;
        case 71:
          firstXorKey = 121;
          break;
        case 72:
          firstXorKey = 86;
          break;
        case 73:
          firstXorKey = 171;
          break;
        case 74:
          firstXorKey = 221;
          break;
        case 75:
          firstXorKey = 42;
          break;
        case 76:
          firstXorKey = 96;
          break;
        case 77:
          firstXorKey = 125;
          break;
        case 78:
          firstXorKey = 49;
          break;
        case 79:
          firstXorKey = 7;
          break;
        case 80:
          firstXorKey = 170;
          break;
        case 81:
          firstXorKey = 211;
          break;
        case 82:
          firstXorKey = 241;
          break;
        case 83:
          firstXorKey = 200;
          break;
        case 84:
          firstXorKey = 131;
          break;
        case 85:
          firstXorKey = 223;
          break;
        case 86:
          firstXorKey = 254;
          break;
        case 87:
          firstXorKey = 92;
          break;
        case 88:
          firstXorKey = 11;
          break;
        case 89:
          firstXorKey = 233;
          break;
        case 90:
          firstXorKey = 111;
          break;
        case 91:
          firstXorKey = 151;
          break;
        case 92:
          firstXorKey = 172;
          break;
        case 93:
          firstXorKey = 21;
          break;
        case 94:
          firstXorKey = 247;
          break;
        case 95:
          firstXorKey = 255;
          break;
        case 96:
          firstXorKey = 199;
          break;
        case 97:
          firstXorKey = 150;
          break;
        case 98:
          firstXorKey = 156;
          break;
        case 99:
          firstXorKey = 240;
          break;
        case 100:
          firstXorKey = 74;
          break;
        case 101:
          firstXorKey = 18;
          break;
        case 102:
          firstXorKey = 25;
          break;
        case 103:
          firstXorKey = 6;
          break;
        case 104:
          firstXorKey = 182;
          break;
        case 105:
          firstXorKey = 40;
          break;
        case 106:
          firstXorKey = 110;
          break;
        case 107:
          firstXorKey = 91;
          break;
        case 108:
          firstXorKey = 157;
          break;
        case 109:
          firstXorKey = 4;
          break;
        case 110:
          firstXorKey = 36;
          break;
        case 111:
          firstXorKey = 186;
          break;
        case 112:
          firstXorKey = 75;
          break;
        case 113:
          firstXorKey = 168;
          break;
        case 114:
          firstXorKey = 31;
          break;
        case 115:
          firstXorKey = 108;
          break;
        case 116:
          firstXorKey = 219;
          break;
        case 117:
          firstXorKey = 19;
          break;
        case 118:
          firstXorKey = 180;
          break;
        case 119:
          firstXorKey = 250;
          break;
        case 120:
          firstXorKey = 59;
          break;
        case 121:
          firstXorKey = 226;
          break;
        case 122:
          firstXorKey = 129;
          break;
        case 123:
          firstXorKey = 116;
          break;
        case 124:
          firstXorKey = 248;
          break;
        case 125:
          firstXorKey = 235;
          break;
        case 126:
          firstXorKey = 123;
          break;
        case 127:
          firstXorKey = 58;
          break;
        case 128:
          firstXorKey = 106;
          break;
        case 129:
          firstXorKey = 95;
          break;
        case 130:
          firstXorKey = 193;
          break;
        case 131:
          firstXorKey = 213;
          break;
        case 132:
          firstXorKey = 192;
          break;
        case 133:
          firstXorKey = 215;
          break;
        case 134:
          firstXorKey = 210;
          break;
        case 135:
          firstXorKey = 144;
          break;
        case 136:
          firstXorKey = 94;
          break;
        case 137:
          firstXorKey = 29;
          break;
        case 138:
          firstXorKey = 127;
          break;
        case 139:
          firstXorKey = 85;
          break;
        case 140:
          firstXorKey = 24;
          break;
        case 141:
          firstXorKey = 89;
          break;
        case 142:
          firstXorKey = 43;
          break;
        case 143:
          firstXorKey = 16;
          break;
        case 144:
          firstXorKey = 181;
          break;
        case 145:
          firstXorKey = 79;
          break;
        case 146:
          firstXorKey = 69;
          break;
        case 147:
          firstXorKey = 119;
          break;
        case 148:
          firstXorKey = 28;
          break;
        case 149:
          firstXorKey = 234;
          break;
        case 150:
          firstXorKey = 54;
          break;
        case 151:
          firstXorKey = 56;
          break;
        case 152:
          firstXorKey = 9;
          break;
        case 153:
          firstXorKey = 52;
          break;
        case 154:
          firstXorKey = 39;
          break;
        case 155:
          firstXorKey = 60;
          break;
        case 156:
          firstXorKey = 204;
          break;
        case 157:
          firstXorKey = 136;
          break;
        case 158:
          firstXorKey = 68;
          break;
        case 159:
          firstXorKey = 46;
          break;
        case 160:
          firstXorKey = 184;
          break;
        case 161:
          firstXorKey = 103;
          break;
        case 162:
          firstXorKey = 47;
          break;
        case 163:
          firstXorKey = 118;
          break;
        case 164:
          firstXorKey = 253;
          break;
        case 165:
          firstXorKey = 17;
          break;
        case 166:
          firstXorKey = 145;
          break;
        case 167:
          firstXorKey = 88;
          break;
        case 168:
          firstXorKey = 137;
          break;
        case 169:
          firstXorKey = 34;
          break;
        case 170:
          firstXorKey = 65;
          break;
        case 171:
          firstXorKey = 175;
          break;
        case 172:
          firstXorKey = 70;
          break;
        case 173:
          firstXorKey = 188;
          break;
        case 174:
          firstXorKey = 27;
          break;
        case 175:
          firstXorKey = 252;
          break;
        case 176:
          firstXorKey = 243;
          break;
        case 177:
          firstXorKey = 97;
          break;
        case 178:
          firstXorKey = 245;
          break;
        case 179:
          firstXorKey = 143;
          break;
        case 180:
          firstXorKey = 112;
          break;
        case 181:
          firstXorKey = 197;
          break;
        case 182:
          firstXorKey = 124;
          break;
        case 183:
          firstXorKey = 190;
          break;
        case 184:
          firstXorKey = 26;
          break;
        case 185:
          firstXorKey = 155;
          break;
        case 186:
          firstXorKey = 138;
          break;
        case 187:
          firstXorKey = 122;
          break;
        case 188:
          firstXorKey = 73;
          break;
        case 189:
          firstXorKey = 53;
          break;
        case 190:
          firstXorKey = 93;
          break;
        case 191:
          firstXorKey = 198;
          break;
        case 192:
          firstXorKey = 100;
          break;
        case 193:
          firstXorKey = 187;
          break;
        case 194:
          firstXorKey = 32;
          break;
        case 195:
          firstXorKey = 238;
          break;
        case 196:
          firstXorKey = 35;
          break;
        case 197:
          firstXorKey = 109;
          break;
        case 198:
          firstXorKey = 195;
          break;
        case 199:
          firstXorKey = 179;
          break;
        case 200:
          firstXorKey = 242;
          break;
        case 201:
          firstXorKey = 185;
          break;
        case 202:
          firstXorKey = 15;
          break;
        case 203:
          firstXorKey = 154;
          break;
        case 204:
          firstXorKey = 139;
          break;
        case 205:
          firstXorKey = 82;
          break;
        case 206:
          firstXorKey = 117;
          break;
        case 207:
          firstXorKey = 5;
          break;
        case 208:
          firstXorKey = 249;
          break;
        case 209:
          firstXorKey = 8;
          break;
        case 210:
          firstXorKey = 22;
          break;
        case 211:
          firstXorKey = 183;
          break;
        case 212:
          firstXorKey = 67;
          break;
        case 213:
          firstXorKey = 201;
          break;
        case 214:
          firstXorKey = 149;
          break;
        case 215:
          firstXorKey = 161;
          break;
        case 216:
          firstXorKey = 37;
          break;
        case 217:
          firstXorKey = 10;
          break;
        case 218:
          firstXorKey = 194;
          break;
        case 219:
          firstXorKey = 177;
          break;
        case 220:
          firstXorKey = 130;
          break;
        case 221:
          firstXorKey = 158;
          break;
        case 222:
          firstXorKey = 98;
          break;
        case 223:
          firstXorKey = 105;
          break;
        case 224:
          firstXorKey = 63;
          break;
        case 225:
          firstXorKey = 114;
          break;
        case 226:
          firstXorKey = 71;
          break;
        case 227:
          firstXorKey = 251;
          break;
        case 228:
          firstXorKey = 207;
          break;
        case 229:
          firstXorKey = 13;
          break;
        case 230:
          firstXorKey = 133;
          break;
        case 231:
          firstXorKey = 218;
          break;
        case 232:
          firstXorKey = 20;
          break;
        case 233:
          firstXorKey = 61;
          break;
        case 234:
          firstXorKey = 244;
          break;
        case 235:
          firstXorKey = 72;
          break;
        case 236:
          firstXorKey = 128;
          break;
        case 237:
          firstXorKey = 230;
          break;
        case 238:
          firstXorKey = 99;
          break;
        case 239:
          firstXorKey = 76;
          break;
        case 240:
          firstXorKey = 231;
          break;
        case 241:
          firstXorKey = 134;
          break;
        case 242:
          firstXorKey = 48;
          break;
        case 243:
          firstXorKey = 160;
          break;
        case 244:
          firstXorKey = 169;
          break;
        case 245:
          firstXorKey = 202;
          break;
        case 246:
          firstXorKey = 81;
          break;
        case 247:
          firstXorKey = 222;
          break;
        case 248:
          firstXorKey = 203;
          break;
        case 249:
          firstXorKey = 174;
          break;
        case 250:
          firstXorKey = 148;
          break;
        case 251:
          firstXorKey = 66;
          break;
        case 252:
          firstXorKey = 165;
          break;
        case 253:
          firstXorKey = 141;
          break;
        case 254:
          firstXorKey = 147;
          break;
        default:
          firstXorKey = 0x68;
          break;
      }
      // Both running keys come from responseId XOR codedId, one from its low byte and one from the
      // byte above it.
      int combined = responseId ^ codedId;
      // Subtracting firstXorKey wraps modulo 256: a low byte of 10 with firstXorKey 30 gives -20,
      // which is corrected to 236.
      int xorKey1_part1 = (combined & 0xFF) - firstXorKey;
      if (xorKey1_part1 < 0) {
        xorKey1_part1 += 256;
      }
      int xorKey1_part2 = ((combined & 0xFFFF) >>> 8) - firstXorKey;
      if (xorKey1_part2 < 0) {
        xorKey1_part2 += 256;
      }
      // Even positions use the low-byte key and odd positions the high-byte key, so the two
      // interleaved streams evolve separately.
      for (int i = 0; i < hintChars.length; i++) {
        if (i % 2 == 0) {
          hintChars[i] = (char) (hintChars[i] ^ xorKey1_part1);
          // The key is rotated right by 3 within 8 bits and then XORed with the char just decoded,
          // so each output char shapes the key for the next char in its stream; for example, 0x01
          // rotates to 0x20.
          xorKey1_part1 = ((xorKey1_part1 >>> 3 | xorKey1_part1 << 5) ^ hintChars[i]) & 0xFF;
        } else {
          hintChars[i] = (char) (hintChars[i] ^ xorKey1_part2);
          xorKey1_part2 = ((xorKey1_part2 >>> 3 | xorKey1_part2 << 5) ^ hintChars[i]) & 0xFF;
        }
      }
      // The string is interned before caching, so every caller gets the same String instance for a
      // slot.
      decodedHints[xorKey] = new String(hintChars).intern();
    }
    return decodedHints[xorKey];
  }

  /**
   * Rethrows any Throwable unchecked. The cast to T is erased, so checked exceptions pass without
   * a throws clause, and the RuntimeException return type lets callers write throw sneakyThrow(e)
   * so the compiler treats that path as ending.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
