/*
 * Builds a step panel that shows a header above a column of action buttons, centred in the
 * available space, and redraws both parts whenever the client model sends new values. createPanel
 * makes a root panel, gets two components from reflective calls on this instance, and stacks them
 * in a GroupLayout with stretchable gaps on every side. Each sub-panel registers a Consumer on the
 * model. When the Consumer fires, it clears its panel, installs a fresh GroupLayout, adds labels
 * or buttons, and then revalidates and repaints. Reflective lookups receive long keys built by
 * XORing a caller-supplied key with fixed constants. String constants come from a static table
 * that decodeString turns into text on first use and then caches.
 */
package com.intellij.ide.codewithme.ui;

import com.intellij.ide.codeWithMe.sharing.ClientModel;
import com.intellij.ide.codeWithMe.sharing.ListItem;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class ButtonListPanel extends BaseStep<ClientModel> {
  /**
   * Table of encoded strings filled by the static initializer; decodeString reads it by index, so
   * valid indexes are 0 to 9.
   */
  private static final String[] ENCODED;
  /**
   * Cache that parallels ENCODED; a null slot means that entry has not been decoded yet.
   */
  private static final String[] DECODED;

  // Loads the encoded string table; each entry is decoded lazily by decodeString.
  static {
    // The loop runs two passes over chunked data; each chunk becomes one string stored at the next
    // free slot of this 10-entry array.
    String[] decoded = new String[10];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    // The first chunk of each pass has a fixed length; every later chunk takes its length from the
    // char just after the previous chunk.
    char chunkLength = '\u0015';
    // Starts at -1 because the loop increments before reading: the first chunk starts at 0, and
    // later increments step past the length char.
    int position = -1;
    int key = 122;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the chunk, so chars 0, 7, 14 and
        // so on share a mask.
        switch (index % 7) {
          case 0:
            mask = 35;
            break;
          case 1:
            mask = 28;
            break;
          case 2:
            mask = 80;
            break;
          case 3:
            mask = 14;
            break;
          case 4:
            mask = 33;
            break;
          case 5:
            mask = 106;
            break;
          default:
            mask = 88;
            break;
        }
        // Each char is XORed with key ^ mask; for example, with key 122 and mask 35, the combined
        // value is 89.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // Moves to the length char that follows the chunk; if it is still inside the data, it
      // becomes the next chunk length and the loop reads another chunk.
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // The first pass ends by setting secondPart and restarting with new data, a new first chunk
      // length and a new key; the second pass ends the loop.
      if (secondPart) {
        break;
      }
      secondPart = true;
      data = "";
      dataLength = ""
          .length();
      chunkLength = '\u0012';
      position = -1;
      key = 53;
    }
    // The decoded chunks become the encoded table; DECODED starts empty with the same 10 slots.
    ENCODED = decoded;
    DECODED = new String[10];
  }

  /**
   * Passes the key to BaseStep after XORing it with a constant, so BaseStep never sees the raw
   * caller value.
   */
  ButtonListPanel(@NotNull ClientModel model, long key) {
    super(model, key ^ 0x17ea5dc25024L);
  }

  /**
   * Always returns true; this step itself never blocks going on.
   */
  @Override
  protected boolean canProceed() {
    return true;
  }

  @Override
  @NotNull
  JPanel createPanel(int high, short middle, char low) {
    try {
      // Builds a 64-bit key from three parts: high fills bits 32-63, middle fills bits 16-31 and
      // low fills bits 0-15. The shift pair on middle discards its sign extension, so high=1,
      // middle=-1, low=3 gives 0x00000001FFFF0003.
      long key = (long) high << 32 | (long) middle << 48 >>> 32 | (long) low << 48 >>> 48;
      // Each reflective call gets its own argument key, derived by XORing the combined key with a
      // different constant.
      long panelKey = key ^ 0x1df6a069d276L;
      long headerKey = key ^ 0x4eca3c469860L;
      long buttonsKey = key ^ 0xfeec2105adeL;
      // Members are resolved reflectively from numeric ids.
      Object[] panelArgs = CodeWithMeReflection.args(panelKey);
      // The method is found by a numeric id plus the key and is invoked with a null receiver, so
      // it must be static; the result is cast to JBPanel.
      Method panelMethod = CodeWithMeReflection.findMethod(-3567038603076291960L, key);
      JBPanel panel;
      try {
        panel = (JBPanel) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException ex) {
        // Unwraps the reflective wrapper so the outer catch rethrows the exception raised inside
        // the called method.
        throw ex.getTargetException();
      }
      // The layout is set on the panel before any group is filled, since GroupLayout is bound to
      // the container passed to its constructor.
      GroupLayout layout = new GroupLayout(panel);
      panel.setLayout(layout);
      GroupLayout.SequentialGroup horizontal = layout.createSequentialGroup();
      GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
      layout.setHorizontalGroup(horizontal);
      layout.setVerticalGroup(vertical);
      Object[] headerArgs = CodeWithMeReflection.args(headerKey);
      Method headerMethod = CodeWithMeReflection.findMethod(-3534711004118461840L, key);
      JComponent header;
      try {
        // These two components are obtained by invoking on this instance, unlike the root panel,
        // which comes from a static call.
        header = (JComponent) headerMethod.invoke(this, headerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] buttonsArgs = CodeWithMeReflection.args(buttonsKey);
      Method buttonsMethod = CodeWithMeReflection.findMethod(-3534543141356575320L, key);
      JComponent buttons;
      try {
        buttons = (JComponent) buttonsMethod.invoke(this, buttonsArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      // The 0/0/32767 gaps stretch without limit on both sides, so the centre-aligned group of
      // header and buttons stays horizontally centred however wide the panel is.
      horizontal.addGap(0, 0, 32767)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(header)
          .addComponent(buttons)).addGap(0, 0, 32767);
      // Vertically: a stretchable gap, the header, 40 scaled pixels, the buttons, 14 scaled
      // pixels, then another stretchable gap, so the whole block is centred with a fixed space
      // between its parts.
      vertical.addGap(0, 0, 32767).addComponent(header).addGap(JBUI.scale(40)).addComponent(buttons)
          .addGap(JBUI.scale(14)).addGap(0, 0, 32767);
      return panel;
    } catch (Throwable thrown) {
      // Any Throwable, checked or not, leaves this method unchanged through sneakyThrow and is not
      // wrapped.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns 0 whatever key is given.
   */
  @Override
  int getOrder(long key) {
    return 0;
  }

  @NotNull
  private JComponent createHeaderPanel(long key) {
    try {
      // Both keys derive from the method argument; the Consumer below uses its own fixed local key
      // instead.
      long panelKey = key ^ 0x533c9c2f4a16L;
      long listenerKey = key ^ 0x130742ac5f4dL;
      Object[] panelArgs = CodeWithMeReflection.args(panelKey);
      Method panelMethod = CodeWithMeReflection.findMethod(6205709048777452264L, key);
      JBPanel panel;
      try {
        // Created empty; its content appears only when the model first delivers a title to the
        // Consumer.
        panel = (JBPanel) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      // The model is read from a field of this instance through reflection, and the listener
      // target comes from a static field (get(null)).
      ClientModel model = (ClientModel) CodeWithMeReflection.findField(6204706013384790302L, key).get(this);
      // Rebuilds the header each time a new title is delivered.
      Object[] listenerArgs = CodeWithMeReflection.args(listenerKey,
          CodeWithMeReflection.findField(6203918849650919498L, key).get(null),
          (Consumer<String>) title -> {
        try {
          // Fixed key used for every reflective lookup inside the Consumer, independent of the key
          // given to createHeaderPanel.
          long localKey = 39249898168665L;
          long messageKey = localKey ^ 0x73fc486ff1d8L;
          // Clearing and replacing the layout makes each delivery a full rebuild, so earlier
          // labels never pile up.
          panel.removeAll();
          GroupLayout layout = new GroupLayout(panel);
          panel.setLayout(layout);
          GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
          int flag = Flags.state();
          GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
          layout.setHorizontalGroup(horizontal);
          layout.setVerticalGroup(vertical);
          // When Flags.state() is non-zero, the Consumer returns after clearing the panel, with
          // nothing added and no revalidate or repaint.
          if (flag != 0) {
            return;
          }
          // A null title leaves the panel empty but still revalidated and repainted, so the header
          // collapses.
          if (title != null) {
            // The application icon is loaded at size 48, scaled for the panel's screen context.
            JLabel iconLabel = new JLabel(AppUIUtil.loadApplicationIcon(ScaleContext.create(panel), 48));
            JLabel titleLabel = new JLabel(title);
            // The message text comes from a static reflective call whose arguments include a
            // string from decodeString, a derived key and an empty Object array.
            Object[] messageArgs = CodeWithMeReflection.args(decodeString(-1807979580 - -10089,
                -1807979580 - -21494, (int) localKey), messageKey, new Object[0]);
            Method messageMethod = CodeWithMeReflection.findMethod(-2305770468270622324L, localKey);
            String message;
            try {
              message = (String) messageMethod.invoke(null, messageArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            JLabel messageLabel = new JLabel(message);
            // The title is the only bold label, set larger than the regular font through
            // biggerOn(17).
            titleLabel.setFont(JBFont.regular().biggerOn(17.0F).asBold());
            // All three labels share one centre-aligned parallel group, so they line up on a
            // common vertical axis.
            horizontal.addComponent(iconLabel).addComponent(titleLabel).addComponent(messageLabel);
            // Top to bottom: an 8-pixel gap, icon, 14, title, 6, message; every gap is passed
            // through JBUI.scale for HiDPI.
            vertical.addGap(JBUI.scale(8)).addComponent(iconLabel).addGap(JBUI.scale(14)).addComponent(titleLabel)
                .addGap(JBUI.scale(6)).addComponent(messageLabel);
          }
          panel.revalidate();
          panel.repaint();
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method listenMethod = CodeWithMeReflection.findMethod(6210543491976013898L, key);
      try {
        // Registers the Consumer on the model; the listener key, the static field value and the
        // Consumer go in as the call's arguments.
        listenMethod.invoke(model, listenerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      // Returned before any title arrives; callers get a panel whose content is filled in later.
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private JComponent createButtonsPanel(long key) {
    try {
      long panelKey = key ^ 0x1218627988a8L;
      long listenerKey = key ^ 0x5223bcfa9df3L;
      Object[] panelArgs = CodeWithMeReflection.args(panelKey);
      Method panelMethod = CodeWithMeReflection.findMethod(-7736803020774021034L, key);
      JBPanel panel;
      try {
        panel = (JBPanel) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      // As in the header, the model comes from a reflective field read on this, and the listener
      // target comes from a static field.
      ClientModel model = (ClientModel) CodeWithMeReflection.findField(-7735554570950995040L, key).get(this);
      // Rebuilds one button per item each time a new item list is delivered.
      Object[] listenerArgs = CodeWithMeReflection.args(listenerKey,
          CodeWithMeReflection.findField(-7731792816003397251L, key).get(null),
          (Consumer<List>) list -> {
        try {
          // Fixed key shared by every reflective lookup in this Consumer; each per-call key is
          // this value XORed with its own constant.
          long localKey = 14052713519777L;
          long textKey = localKey ^ 0x56eb2df6e726L;
          long detailsKey = localKey ^ 0x5d74d93e2f77L;
          long buttonKey = localKey ^ 0x1eabb845081aL;
          long firstButtonKey = localKey ^ 0x58f71968f4afL;
          long firstButtonSetupKey = localKey ^ 0x797c6c6bde58L;
          long extraButtonKey = localKey ^ 0x67d035f7f3afL;
          // Each new list fully replaces the previous buttons and layout, so stale buttons never
          // stay behind.
          panel.removeAll();
          GroupLayout layout = new GroupLayout(panel);
          panel.setLayout(layout);
          GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
          int flag = Flags.state();
          GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
          layout.setHorizontalGroup(horizontal);
          layout.setVerticalGroup(vertical);
          // Gathers this round's buttons so they can be width-linked at the end; it stays empty
          // when the list is null.
          ArrayList buttons = new ArrayList<>();
          // A non-zero Flags.state() ends the Consumer after clearing, with no buttons, no width
          // linking and no repaint.
          if (flag != 0) {
            return;
          }
          if (list != null) {
            int index = 0;
            while (true) {
              // The size is read again through reflection on every pass, and the loop ends once
              // index reaches it.
              Object[] sizeArgs = CodeWithMeReflection.noArgs();
              Method sizeMethod = CodeWithMeReflection.findMethod(6627098941813508261L, localKey);
              int size;
              try {
                size = (Integer) sizeMethod.invoke(list, sizeArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              if (index >= size) {
                break;
              }
              Object[] getArgs = CodeWithMeReflection.args(index);
              Method getMethod = CodeWithMeReflection.findMethod(6628562380754227654L, localKey);
              Object element;
              try {
                element = getMethod.invoke(list, getArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              // Each element must be a ListItem, or the cast throws ClassCastException, which
              // sneakyThrow passes on.
              ListItem item = (ListItem) element;
              // The button's text and details strings are each read from the item by a reflective
              // call that takes a derived key.
              Object[] textArgs = CodeWithMeReflection.args(textKey);
              Method textMethod = CodeWithMeReflection.findMethod(6363025615285189472L, localKey);
              String text;
              try {
                text = (String) textMethod.invoke(item, textArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              Object[] detailsArgs = CodeWithMeReflection.args(detailsKey);
              Method detailsMethod = CodeWithMeReflection.findMethod(6363160851807840800L, localKey);
              String details;
              try {
                details = (String) detailsMethod.invoke(item, detailsArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              Object[] itemArgs = CodeWithMeReflection.args(item);
              Method itemMethod = CodeWithMeReflection.findMethod(6400142489685127128L, localKey);
              try {
                // Static call made with the item before its button is built; its result is not
                // used.
                itemMethod.invoke(null, itemArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              // The Supplier calls item.perform() only when invoked, so nothing is performed while
              // the button is being built.
              Object[] buttonArgs = CodeWithMeReflection.args(buttonKey, text, details,
                  (Supplier<CompletionStage>) () -> item.perform());
              Method buttonMethod = CodeWithMeReflection.findMethod(6363172696282461303L, localKey);
              JButton button;
              try {
                button = (JButton) buttonMethod.invoke(this, buttonArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              // Only the first button, at index 0, gets the two extra setup calls; later buttons
              // skip them.
              if (index == 0) {
                Object[] firstArgs = CodeWithMeReflection.args(firstButtonKey, button);
                Method firstMethod = CodeWithMeReflection.findMethod(6374202009993657080L, localKey);
                try {
                  firstMethod.invoke(this, firstArgs);
                } catch (InvocationTargetException ex) {
                  throw ex.getTargetException();
                }
                Object[] setupArgs = CodeWithMeReflection.args(button, firstButtonSetupKey);
                Method setupMethod = CodeWithMeReflection.findMethod(6374089427185092126L, localKey);
                try {
                  setupMethod.invoke(this, setupArgs);
                } catch (InvocationTargetException ex) {
                  throw ex.getTargetException();
                }
              }
              Object[] addArgs = CodeWithMeReflection.args(button);
              Method addMethod = CodeWithMeReflection.findMethod(6405686790279066647L, localKey);
              try {
                // Passes the button to a reflective call on the buttons list, whose contents are
                // later turned into the array for linkSize.
                addMethod.invoke(buttons, addArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              // Each button is held to 286 by 46 scaled pixels as its preferred and maximum size;
              // -1 keeps the default minimum.
              int width = JBUI.scale(286);
              int height = JBUI.scale(46);
              horizontal.addComponent(button, -1, width, width);
              vertical.addComponent(button, -1, height, height);
              Object[] countArgs = CodeWithMeReflection.noArgs();
              Method countMethod = CodeWithMeReflection.findMethod(6627098941813508261L, localKey);
              int count;
              try {
                count = (Integer) countMethod.invoke(list, countArgs);
              } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              // The list size is read again so that the 6-pixel gap goes only between buttons:
              // with 3 items, gaps follow index 0 and 1 but not 2.
              if (index < count - 1) {
                vertical.addGap(JBUI.scale(6));
              }
              index++;
            }
            // After the loop, a 24-pixel gap and an extra button from a static call are added,
            // then 8 pixels; this happens even when the list is empty but not null.
            vertical.addGap(JBUI.scale(24));
            Object[] extraArgs = CodeWithMeReflection.args(extraButtonKey);
            Method extraMethod = CodeWithMeReflection.findMethod(6345544479538982327L, localKey);
            JButton extraButton;
            try {
              extraButton = (JButton) extraMethod.invoke(null, extraArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            horizontal.addComponent(extraButton);
            vertical.addComponent(extraButton);
            vertical.addGap(JBUI.scale(8));
          }
          // A zero-length JButton array is passed as the argument of a reflective call on buttons;
          // the result is cast to Component[] for linkSize.
          Object[] toArrayArgs = CodeWithMeReflection.args(new JButton[0]);
          Method toArrayMethod = CodeWithMeReflection.findMethod(6363289032169271901L, localKey);
          Object linked;
          try {
            linked = toArrayMethod.invoke(buttons, toArrayArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
          // Axis 0 is SwingConstants.HORIZONTAL, so all item buttons share one width; the extra
          // button is not in the array and keeps its own width.
          layout.linkSize(0, (Component[]) linked);
          panel.revalidate();
          panel.repaint();
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method listenMethod = CodeWithMeReflection.findMethod(-7742240528937325836L, key);
      try {
        listenMethod.invoke(model, listenerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      // Returned empty; buttons appear only after the model first delivers a list.
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the cached string at an index derived from first and seed, decoding it once on first
   * request; the masked index must fall in 0 to 9, the table size.
   */
  private static String decodeString(int first, int second, int seed) {
    // Only the low 16 bits of first ^ seed ^ 0x7274 are kept, so the result is never negative.
    int index = (first ^ seed ^ 0x7274) & 0xffff;
    if (DECODED[index] == null) {
      char[] chars = ENCODED[index].toCharArray();
      int shift;
      // The low byte of the first encoded char picks a substitution value; every case maps a byte
      // 0 to 255 to a distinct value, so shift also lies in 0 to 255.
      switch (chars[0] & 0xff) {
        case 0: shift = 33; break;
        case 1: shift = 249; break;
        case 2: shift = 200; break;
        case 3: shift = 198; break;
        case 4: shift = 254; break;
        case 5: shift = 161; break;
        case 6: shift = 220; break;
        case 7: shift = 17; break;
        case 8: shift = 23; break;
        case 9: shift = 132; break;
        case 10: shift = 129; break;
        case 11: shift = 11; break;
        case 12: shift = 185; break;
        case 13: shift = 166; break;
        case 14: shift = 164; break;
        case 15: shift = 217; break;
        case 16: shift = 113; break;
        case 17: shift = 255; break;
        case 18: shift = 115; break;
        case 19: shift = 55; break;
        case 20: shift = 177; break;
        case 21: shift = 44; break;
        case 22: shift = 152; break;
        case 23: shift = 227; break;
        case 24: shift = 75; break;
        case 25: shift = 42; break;
        case 26: shift = 101; break;
        case 27: shift = 176; break;
        case 28: shift = 8; break;
        case 29: shift = 159; break;
        case 30: shift = 183; break;
        case 31: shift = 49; break;
        case 32: shift = 47; break;
        case 33: shift = 252; break;
        case 34: shift = 158; break;
        case 35: shift = 14; break;
        case 36: shift = 182; break;
        case 37: shift = 32; break;
        case 38: shift = 30; break;
        case 39: shift = 107; break;
        case 40: shift = 94; break;
        case 41: shift = 156; break;
        case 42: shift = 114; break;
        case 43: shift = 214; break;
        case 44: shift = 245; break;
        case 45: shift = 10; break;
        case 46: shift = 102; break;
        case 47: shift = 80; break;
        case 48: shift = 246; break;
        case 49: shift = 191; break;
        case 50: shift = 18; break;
        case 51: shift = 155; break;
        case 52: shift = 171; break;
        case 53: shift = 142; break;
        case 54: shift = 211; break;
        case 55: shift = 141; break;
        case 56: shift = 160; break;
        case 57: shift = 134; break;
        case 58: shift = 1; break;
        case 59: shift = 96; break;
        case 60: shift = 224; break;
        case 61: shift = 150; break;
        case 62: shift = 38; break;
        case 63: shift = 7; break;
        case 64: shift = 106; break;
        case 65: shift = 250; break;
        case 66: shift = 2; break;
        case 67: shift = 189; break;
        case 68: shift = 140; break;
        case 69: shift = 173; break;
        case 70: shift = 6; break;
        case 71: shift = 195; break;
        case 72: shift = 184; break;
        case 73: shift = 125; break;
        case 74: shift = 24; break;
        case 75: shift = 219; break;
        case 76: shift = 130; break;
        case 77: shift = 104; break;
        case 78: shift = 167; break;
        case 79: shift = 153; break;
        case 80: shift = 237; break;
        case 81: shift = 233; break;
        case 82: shift = 5; break;
        case 83: shift = 31; break;
        case 84: shift = 212; break;
        case 85: shift = 162; break;
        case 86: shift = 138; break;
        case 87: shift = 88; break;
        case 88: shift = 204; break;
        case 89: shift = 39; break;
        case 90: shift = 20; break;
        case 91: shift = 151; break;
        case 92: shift = 236; break;
        case 93: shift = 117; break;
        case 94: shift = 27; break;
        case 95: shift = 34; break;
        case 96: shift = 45; break;
        case 97: shift = 15; break;
        case 98: shift = 91; break;
        case 99: shift = 93; break;
        case 100: shift = 46; break;
        case 101: shift = 147; break;
        case 102: shift = 4; break;
        case 103: shift = 154; break;
        case 104: shift = 9; break;
        case 105: shift = 194; break;
        case 106: shift = 172; break;
        case 107: shift = 216; break;
        case 108: shift = 179; break;
        case 109: shift = 201; break;
        case 110: shift = 253; break;
        case 111: shift = 215; break;
        case 112: shift = 119; break;
        case 113: shift = 112; break;
        case 114: shift = 218; break;
        case 115: shift = 68; break;
        case 116: shift = 98; break;
        case 117: shift = 35; break;
        case 118: shift = 243; break;
        case 119: shift = 81; break;
        case 120: shift = 57; break;
        case 121: shift = 199; break;
        case 122: shift = 108; break;
        case 123: shift = 120; break;
        case 124: shift = 41; break;
        case 125: shift = 228; break;
        case 126: shift = 22; break;
        case 127: shift = 174; break;
        case 128: shift = 126; break;
        case 129: shift = 208; break;
        case 130: shift = 131; break;
        case 131: shift = 29; break;
        case 132: shift = 86; break;
        case 133: shift = 206; break;
        case 134: shift = 77; break;
        case 135: shift = 144; break;
        case 136: shift = 52; break;
        case 137: shift = 135; break;
        case 138: shift = 118; break;
        case 139: shift = 12; break;
        case 140: shift = 223; break;
        case 141: shift = 175; break;
        case 142: shift = 71; break;
        case 143: shift = 197; break;
        case 144: shift = 99; break;
        case 145: shift = 124; break;
        case 146: shift = 248; break;
        case 147: shift = 169; break;
        case 148: shift = 143; break;
        case 149: shift = 239; break;
        case 150: shift = 230; break;
        case 151: shift = 37; break;
        case 152: shift = 202; break;
        case 153: shift = 25; break;
        case 154: shift = 193; break;
        case 155: shift = 97; break;
        case 156: shift = 188; break;
        case 157: shift = 58; break;
        case 158: shift = 51; break;
        case 159: shift = 241; break;
        case 160: shift = 110; break;
        case 161: shift = 40; break;
        case 162: shift = 123; break;
        case 163: shift = 36; break;
        case 164: shift = 26; break;
        case 165: shift = 73; break;
        case 166: shift = 111; break;
        case 167: shift = 209; break;
        case 168: shift = 181; break;
        case 169: shift = 157; break;
        case 170: shift = 70; break;
        case 171: shift = 19; break;
        case 172: shift = 28; break;
        case 173: shift = 163; break;
        case 174: shift = 203; break;
        case 175: shift = 109; break;
        case 176: shift = 207; break;
        case 177: shift = 53; break;
        case 178: shift = 146; break;
        case 179: shift = 180; break;
        case 180: shift = 85; break;
        case 181: shift = 63; break;
        case 182: shift = 196; break;
        case 183: shift = 60; break;
        case 184: shift = 76; break;
        case 185: shift = 178; break;
        case 186: shift = 192; break;
        case 187: shift = 61; break;
        case 188: shift = 148; break;
        case 189: shift = 213; break;
        case 190: shift = 13; break;
        case 191: shift = 226; break;
        case 192: shift = 229; break;
        case 193: shift = 136; break;
        case 194: shift = 56; break;
        case 195: shift = 186; break;
        case 196: shift = 240; break;
        case 197: shift = 225; break;
        case 198: shift = 232; break;
        case 199: shift = 84; break;
        case 200: shift = 133; break;
        case 201: shift = 187; break;
        case 202: shift = 235; break;
        case 203: shift = 72; break;
        case 204: shift = 90; break;
        case 205: shift = 48; break;
        case 206: shift = 82; break;
        case 207: shift = 222; break;
        case 208: shift = 127; break;
        case 209: shift = 168; break;
        case 210: shift = 95; break;
        case 211: shift = 247; break;
        case 212: shift = 103; break;
        case 213: shift = 205; break;
        case 214: shift = 190; break;
        case 215: shift = 137; break;
        case 216: shift = 139; break;
        case 217: shift = 50; break;
        case 218: shift = 3; break;
        case 219: shift = 251; break;
        case 220: shift = 165; break;
        case 221: shift = 62; break;
        case 222: shift = 234; break;
        case 223: shift = 116; break;
        case 224: shift = 231; break;
        case 225: shift = 0; break;
        case 226: shift = 105; break;
        case 227: shift = 43; break;
        case 228: shift = 67; break;
        case 229: shift = 170; break;
        case 230: shift = 122; break;
        case 231: shift = 221; break;
        case 232: shift = 59; break;
        case 233: shift = 89; break;
        case 234: shift = 69; break;
        case 235: shift = 83; break;
        case 236: shift = 145; break;
        case 237: shift = 78; break;
        case 238: shift = 149; break;
        case 239: shift = 21; break;
        case 240: shift = 79; break;
        case 241: shift = 242; break;
        case 242: shift = 64; break;
        case 243: shift = 66; break;
        case 244: shift = 54; break;
        case 245: shift = 87; break;
        case 246: shift = 121; break;
        case 247: shift = 65; break;
        case 248: shift = 74; break;
        case 249: shift = 244; break;
        case 250: shift = 92; break;
        case 251: shift = 238; break;
        case 252: shift = 16; break;
        case 253: shift = 128; break;
        case 254: shift = 100; break;
        default: shift = 210; break;
      }
      // The low byte of second ^ seed seeds even positions, and the next byte seeds odd positions;
      // shift is subtracted from each.
      int mixed = second ^ seed;
      int evenKey = (mixed & 0xff) - shift;
      // Keeps the key in 0 to 255: a low byte of 16 minus shift 33 gives -17, which becomes 239.
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions form two independent streams, each with its own running key.
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          // The next key is the current key rotated right by 3 within 8 bits, XORed with the char
          // just decoded; for example, key 1 rotates to 32. Each output char therefore depends on
          // every earlier char in the same stream.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      // Interning and caching make repeated calls with the same index return the same String
      // instance without decoding again.
      DECODED[index] = new String(chars).intern();
    }
    return DECODED[index];
  }

  /**
   * T is inferred as RuntimeException at each call site, so the unchecked cast lets checked
   * exceptions leave without a throws clause. The method never returns normally; the declared
   * return type lets callers write throw sneakyThrow(x) so Java's flow analysis treats the path as
   * ended.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
