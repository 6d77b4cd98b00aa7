/*
 * A modal, IDE-wide dialog with a consent panel in the center and, in the south area, an extra
 * panel and a gray status label; the OK button text and state change over time, while Cancel is
 * disabled and hidden. Most fields and methods are reached by reflection: CodeWithMeReflection
 * resolves a member from a numeric id plus a long key, invoke calls it, and any throwable leaves
 * through sneakyThrow. Display strings come from a table that the static initializer builds once
 * and decodeString decodes lazily, caching each entry. The constructor must run before anything
 * else, since its init() call is what triggers the create* overrides below.
 */
package com.intellij.ide.dialogs;

import com.intellij.ide.consent.ConsentPanel;
import com.intellij.ide.core.Node2;
import com.intellij.ide.core.events.QuotaErrorEvent;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.ui.JBUI;

import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.awt.AWTEvent;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ALL")
final class ConsentDialog extends DialogWrapper implements DialogCallbacks {
  private final ConsentPanel centerPanel;
  private final SessionContext handler;
  private final JLabel statusLabel;
  private boolean accepted;
  private boolean consented;
  /**
   * Filled once by the static initializer with exactly eight entries; slot i pairs with
   * decodedStrings[i].
   */
  private static final String[] encodedStrings;
  /**
   * Cache of decoded entries, null until decodeString fills a slot.
   */
  private static final String[] decodedStrings;

  // Builds the encoded string table from its packed, position-masked blocks.
  static {
    // The table size is fixed at eight; a ninth chunk would overflow this array.
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first block is read in chunks of twelve chars ('\f'); the second block switches to
    // eighteen.
    char chunkLength = '\f';
    // Starts at -1 because the loop increments before reading, so the first chunk begins at offset
    // 0.
    int position = -1;
    int salt = 11;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // The mask cycles with period seven and is combined with the block's salt. For example,
        // the first char of a chunk in the first block is XORed with 11 ^ 28 = 23, and in the
        // second block with 47 ^ 28 = 51.
        int mask = switch (index % 7) {
          case 0 -> 28;
          case 1 -> 85;
          case 2 -> 45;
          case 3 -> 94;
          case 4 -> 34;
          case 5 -> 21;
          default -> 127;
        };
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      } while (index < chars.length);
      // Each decoded chunk is interned and stored in the next free slot of the table.
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      // Inside a block, the char that follows a chunk gives the length of the next chunk.
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // The second block ends the loop; reaching the end of the first block resets the state below
      // and goes on.
      if (lastBlock)
        break;
      data = "";
      dataLength = "".length();
      chunkLength = '\u0012';
      position = -1;
      salt = 47;
      lastBlock = true;
    }
    encodedStrings = decoded;
    decodedStrings = new String[8];
  }

  ConsentDialog(long key, SessionContext acceptor) {
    super(null, true, IdeModalityType.IDE);
    try {
      // The derived key is split in the ConsentPanel call below into the high 32 bits (int), bits
      // 16 to 31 (short) and the low 16 bits (char), the same three-part form that the callback
      // methods rebuild into one long.
      long panelKey = key ^ 0x250668501a23L;
      // Snapshot of the helper's state; several later branches depend on it.
      boolean active = NotificationHelper.getActive();
      // Two boolean fields are set before any other step, because the button-text choice below
      // reads the first of them.
      CodeWithMeReflection.field(2970993660361183434L, key).setBoolean(this, true);
      CodeWithMeReflection.field(2971040688797466521L, key).setBoolean(this, false);
      this.statusLabel = new JLabel();
      ((JLabel) CodeWithMeReflection.field(2971122755574830164L, key).get(this)).setForeground(JBColor.GRAY);
      this.handler = acceptor;
      // The panel receives the acceptor and this dialog, along with the split key.
      this.centerPanel = new ConsentPanel((int) (panelKey >>> 32), acceptor, (short) (panelKey << 32 >>> 48), this, (char) (panelKey << 48 >>> 48));
      ((ConsentPanel) CodeWithMeReflection.field(2971245702409647897L, key).get(this)).setBorder(JBUI.Borders.customLine(JBColor.border(), 0, 0, 1, 0));
      String text;
      // The OK text comes either from a decoded table entry or from a value stored in a field,
      // depending on the snapshot and the first boolean.
      if (active && CodeWithMeReflection.field(2970993660361183434L, key).getBoolean(this))
        text = (String) invoke(CodeWithMeReflection.method(3152647788246299212L, key), null, CodeWithMeReflection.args(
              decodeString(1790022990 - (char) -8657, -1790022990 - -(char) -11123, (int) key), key ^ 0x4670491c3a18L, new Object[0]));
      else
        text = (String) invoke(CodeWithMeReflection.method(2970811166866180132L, key), null, CodeWithMeReflection.args(
              CodeWithMeReflection.field(2970687560430156895L, key).get(this), key ^ 0x13c14948dec7L));
      setOKButtonText(text);
      // The cancel action is disabled before init() builds the buttons; its button exists only
      // after init(), so it can be hidden only afterwards.
      getCancelAction().setEnabled(false);
      init();
      getButton(getCancelAction()).setVisible(false);
      // Ties the panel's disposal to the dialog's lifetime.
      Disposer.register(getDisposable(), ((ConsentPanel) CodeWithMeReflection.field(2971245702409647897L, key).get(this)));
    } catch (Throwable thrown) {
      // sneakyThrow never returns; the throw only satisfies the compiler.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds a link labelled with a decoded entry; clicking it runs openProxySettings.
   */
  private JComponent createHelpLink(long key) {
    try {
      String text = (String) invoke(CodeWithMeReflection.method(4267839413002855094L, key), null, CodeWithMeReflection.args(
            decodeString(546692970 - 14214, 546692970 - 10200, (int) key), key ^ 0x5b5003392ae2L, new Object[0]));
      return new ActionLink(text, this::openProxySettings);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reads a field and calls a method on that object with a key-derived value and the builder,
   * returning the ExitAction it produces.
   */
  ExitAction createExitAction(long key, Node2 builder) {
    try {
      Object panel = CodeWithMeReflection.field(7431473375275530499L, key).get(this);
      return (ExitAction) invoke(CodeWithMeReflection.method(7433173036772935996L, key), panel,
            CodeWithMeReflection.args(key ^ 0x7eb5b4cf0c4cL, builder));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    try {
      // A fixed key; focusKey is split into int, short and char parts for the panel call.
      long key = 83360592515277L;
      long focusKey = key ^ 0x267e0f9dcae3L;
      boolean active = NotificationHelper.getActive();
      Object panel = CodeWithMeReflection.field(6012201973078953293L, key).get(this);
      JComponent component = (JComponent) invoke(CodeWithMeReflection.method(6010127439699949147L, key), panel,
            CodeWithMeReflection.args((int) (focusKey >>> 32), (short) (focusKey << 32 >>> 48), (char) (focusKey << 48 >>> 48)));
      // When the helper is inactive, the panel's answer is returned even if it is null; otherwise
      // a null answer falls back to the DialogWrapper default.
      if (!active)
        return component;
      return component != null ? component : super.getPreferredFocusedComponent();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  protected JComponent createCenterPanel() {
    try {
      // init() calls this method; it returns the panel that the constructor stored.
      return (ConsentPanel) CodeWithMeReflection.field(4870623566596939189L, 4757958639669L).get(this);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  protected @Nullable Border createContentPaneBorder() {
    // No border around the content pane; createSouthPanel puts the default border back on the
    // button row only.
    return null;
  }

  @Override
  protected JComponent createSouthPanel() {
    JComponent component = super.createSouthPanel();
    component.setBorder(createDefaultBorder());
    return component;
  }

  @Override
  protected void createDefaultActions() {
    super.createDefaultActions();
    // Runs after the superclass has set up the actions, turning off automatic size adjustment.
    setAutoAdjustable(false);
  }

  @Override
  protected @NotNull ActionListener createCancelAction() {
    // Cancel triggered by key or action goes to onCancelEvent instead of the default handling.
    return this::onCancelEvent;
  }

  @Override
  public void doCancelAction(AWTEvent source) {
    try {
      long key = 92189659184657L;
      // While the helper is inactive, every cancel request is ignored.
      if (NotificationHelper.isNotActive())
        return;
      // Only a WINDOW_CLOSING event takes the reflective path; any other event gets the standard
      // cancel.
      if (!(source instanceof WindowEvent) || source.getID() != WindowEvent.WINDOW_CLOSING) {
        super.doCancelAction(source);
        return;
      }
      invoke(CodeWithMeReflection.method(4446409187899744116L, key), this, CodeWithMeReflection.noArgs());
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void doCancelAction() {
    try {
      // Delegates to a no-argument method on this dialog, resolved with a fixed key.
      invoke(CodeWithMeReflection.method(-4467104931156729663L, 41756295872932L), this, CodeWithMeReflection.noArgs());
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  protected void doOKAction() {
    try {
      long key = 125170289243080L;
      long eventKey = key ^ 0x7b14c6bde0bdL;
      long resultKey = key ^ 0x36c353ecbf83L;
      boolean inactive = NotificationHelper.isNotActive();
      // This local shadows the accepted field; it starts from a boolean field and, when active and
      // false, is recomputed from the content pane.
      boolean accepted = CodeWithMeReflection.field(8100411226937051547L, key).getBoolean(this);
      if (!inactive && !accepted) {
        accepted = (Boolean) invoke(CodeWithMeReflection.method(8100822011618443063L, key), null,
              CodeWithMeReflection.args(getContentPane(), key ^ 0x7f10017aae52L));
      }
      // Without acceptance the dialog stays open and the finally block below is not reached.
      if (!accepted)
        return;
      try {
        QuotaErrorEvent event = (QuotaErrorEvent) invoke(CodeWithMeReflection.method(8233119947496851922L, key), null,
              CodeWithMeReflection.args((int) (eventKey >>> 32), (short) (eventKey << 32 >>> 48), (char) (eventKey << 48 >>> 48)));
        // One of two static calls records the outcome: the four-argument form is used when active
        // and the boolean is set, the three-argument form otherwise.
        if (!inactive && CodeWithMeReflection.field(8100411226937051547L, key).getBoolean(this))
          invoke(CodeWithMeReflection.method(8180600168648470801L, key), null, CodeWithMeReflection.args(
                key ^ 0x73f6036b2b50L, CodeWithMeReflection.field(8100682090421626126L, key).get(this),
                CodeWithMeReflection.field(8233053135821244603L, key).get(null), null));
        else
          invoke(CodeWithMeReflection.method(8180538787259134839L, key), null, CodeWithMeReflection.args(
                key ^ 0x16862a02eab4L, CodeWithMeReflection.field(8100682090421626126L, key).get(this),
                CodeWithMeReflection.field(8233053135821244603L, key).get(null)));
        invoke(CodeWithMeReflection.method(8100744013143082196L, key), null, CodeWithMeReflection.args(
              CodeWithMeReflection.field(8100682090421626126L, key).get(this), key ^ 0x79de578fcc0dL));
        invoke(CodeWithMeReflection.method(8221239449763448171L, key), event, CodeWithMeReflection.args(
              key ^ 0x4c12a14a4019L));
        // Closes the dialog with the OK exit code, after the event and follow-up calls have run.
        super.doOKAction();
      } finally {
        // Runs even when a call above throws, so the context is always told the result once
        // acceptance has passed.
        SessionContext context = (SessionContext) CodeWithMeReflection.field(8100682090421626126L, key).get(this);
        boolean result = CodeWithMeReflection.field(8100411226937051547L, key).getBoolean(this);
        // When active the reported value is inverted; for example, a true field reports false.
        if (!inactive)
          result = !result;
        invoke(CodeWithMeReflection.method(8165703931610919577L, key), context, CodeWithMeReflection.args(
              result, (int) (resultKey >>> 32), (short) (resultKey << 32 >>> 48), (char) (resultKey << 48 >>> 48)));
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void showAfterSplash(int pic, short pixel, char attrs) {
    try {
      // Rebuilds the long from its parts. The shifts through bit 48 discard the sign extension of
      // a negative short, so parts 0x1234, 0x5678 and 0x9ABC give 0x123456789ABC.
      long key = (long) pic << 32 | (long) pixel << 48 >>> 32 | (long) attrs << 48 >>> 48;
      // The splash is hidden first so it cannot cover the modal dialog.
      SplashManagerKt.hideSplashBeforeShow(this.getWindow());
      invoke(CodeWithMeReflection.method(-8596802104689711078L, key), null, CodeWithMeReflection.args(
            key ^ 0x6e2f4a8ad185L, CodeWithMeReflection.field(-8596140533720949295L, key).get(this)));
      // The dialog is modal, so this call returns only after it closes.
      show();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void setOkEnabled(int pic, boolean pixel, short attrs, char color) {
    try {
      long key = (long) pic << 32 | (long) attrs << 48 >>> 32 | (long) color << 48 >>> 48;
      boolean active = NotificationHelper.getActive();
      // The flag is stored even when the helper is inactive; the steps after the return only run
      // when it is active.
      CodeWithMeReflection.field(-1769025573526446462L, key).setBoolean(this, pixel);
      if (!active)
        return;
      if (!pixel)
        CodeWithMeReflection.field(-1768929900005494319L, key).setBoolean(this, true);
      invoke(CodeWithMeReflection.method(-1768439166919468613L, key), this, CodeWithMeReflection.args(
            key ^ 0x1409ec876287L));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void updateOkButtonText(long key) {
    try {
      boolean inactive = NotificationHelper.isNotActive();
      String text;
      if (!inactive && CodeWithMeReflection.field(-8794337561702515707L, key).getBoolean(this)) {
        boolean alternateText = CodeWithMeReflection.field(-8794285798198504618L, key).getBoolean(this);
        int id;
        int mask;
        // The table entry depends on the key's sign and the alternate flag. For a positive key
        // with the flag set, id = -1364452398 and mask = -1364435953. For a positive key without
        // it, id = -1364452397 and mask = 1364430103. A key of zero or less uses id 0 or 1 with
        // that same mask.
        if (key > 0L && alternateText) {
          id = -1364438700 - 13698;
          mask = -1364438700 - -2747;
        } else {
          id = key <= 0L ? (alternateText ? 1 : 0) : -1364438700 - 13697;
          mask = 1364438700 - 8597;
        }
        text = (String) invoke(CodeWithMeReflection.method(-8714643266629542269L, key), null, CodeWithMeReflection.args(
              decodeString(id, mask, (int) key), key ^ 0x6c1a8d0096d7L, new Object[0]));
      } else {
        text = (String) invoke(CodeWithMeReflection.method(-8794022165544557333L, key), null, CodeWithMeReflection.args(
              CodeWithMeReflection.field(-8794075478265638768L, key).get(this), key ^ 0x39ab8d547208L));
      }
      setOKButtonText(text);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void setStatusText(@Nullable int pic, short pixel, @Nullable String attrs, char root) {
    try {
      long key = (long) pic << 32 | (long) pixel << 48 >>> 32 | (long) root << 48 >>> 48;
      boolean inactive = NotificationHelper.isNotActive();
      JLabel label = (JLabel) CodeWithMeReflection.field(-2907770660726248758L, key).get(this);
      // When active, a null text becomes an empty string; when inactive, it is passed on
      // unchanged.
      label.setText(!inactive && attrs == null ? "" : attrs);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public JButton getOKButton() {
    return this.getButton(getOKAction());
  }

  @Override
  protected @NotNull JPanel createSouthAdditionalPanel() {
    try {
      long key = 72834140724022L;
      boolean inactive = NotificationHelper.isNotActive();
      JPanel panel = new JPanel(new FlowLayout());
      // The first component comes from a reflective call on this dialog with a derived key.
      panel.add((JComponent) invoke(CodeWithMeReflection.method(-2840969490355845735L, key), this, CodeWithMeReflection.args(
            key ^ 0x4920da7fe155L)));
      // When inactive, a static call with 20 replaces the spacing, and the status label is left
      // out.
      if (inactive) {
        invoke(CodeWithMeReflection.method(-2841149073258273790L, key), null, CodeWithMeReflection.args(20));
        return panel;
      }
      // A 20-pixel strut separates the first component from the status label.
      panel.add(Box.createHorizontalStrut(20));
      panel.add((JLabel) CodeWithMeReflection.field(-2840407527562877445L, key).get(this));
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void onCancelEvent(ActionEvent event) {
    try {
      // Uses the same reflective dispatch as doCancelAction(), with its own fixed key.
      invoke(CodeWithMeReflection.method(7540412564864060004L, 122077427428097L), this, CodeWithMeReflection.noArgs());
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void openProxySettings(ActionEvent event) {
    try {
      long key = 21503421930732L;
      long containerKey = key ^ 0x194d1bcecf99L;
      // A container is obtained from a static call with the split key and is then given a static
      // field value before the settings open.
      Object container = invoke(CodeWithMeReflection.method(6729935445306156790L, key), null, CodeWithMeReflection.args(
            (int) (containerKey >>> 32), (short) (containerKey << 32 >>> 48), (char) (containerKey << 48 >>> 48)));
      invoke(CodeWithMeReflection.method(6794546448342214067L, key), container, CodeWithMeReflection.args(
            key ^ 0x34f1e66f8f29L, CodeWithMeReflection.field(6730009986782046111L, key).get(null)));
      // Opens the HTTP proxy settings, parented to this dialog's content panel.
      HttpConfigurable.editConfigurable(this.getContentPanel());
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Never returns normally: it always builds a message from decoded entries and throws
   * IllegalStateException.
   */
  private static void failFormatted(int code) {
    long key = 26820795007554L;
    boolean inactive = NotificationHelper.isNotActive();
    String format = decodeString(1275704310 + 27594, -1275704310 + -(char) -29532, (int) key);
    Object[] formatArgs = new Object[2];
    formatArgs[0] = decodeString(1275704310 + 27595, -1275704310 - 25326, (int) key);
    // When inactive, the second format argument stays null.
    if (!inactive) {
      switch (code) {
        case 1 -> formatArgs[1] = decodeString(1275704310 + 27597, -1275704310 + -(char) -31997, (int) key);
        default -> formatArgs[1] = decodeString(1275704310 + 27596, -1275704310 + -(char) -27493, (int) key);
      }
    }
    String message = String.format(format, formatArgs);
    throw new IllegalStateException(message);
  }

  // Decodes and caches one entry of the string table.
  private static String decodeString(int id, int mask, int seed) {
    // Only the low 16 bits of id ^ seed ^ 0xffff9d86 are used, and the result must fall within 0
    // to 7, the table size.
    int index = (id ^ seed ^ 0xffff9d86) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      // The offset is picked by the low byte of the entry's first char.
      int offset = switch (chars[0] & 0xff) {
        case 0 -> 132; case 1 -> 152; case 2 -> 56; case 3 -> 205; case 4 -> 63; case 5 -> 48; case 6 -> 106; case 7 -> 191;
        case 8 -> 139; case 9 -> 94; case 10 -> 221; case 11 -> 177; case 12 -> 198; case 13 -> 209; case 14 -> 181; case 15 -> 117;
        case 16 -> 114; case 17 -> 163; case 18 -> 65; case 19 -> 180; case 20 -> 64; case 21 -> 239; case 22 -> 97; case 23 -> 155;
        case 24 -> 227; case 25 -> 19; case 26 -> 135; case 27 -> 119; case 28 -> 66; case 29 -> 22; case 30 -> 141; case 31 -> 145;
        case 32 -> 77; case 33 -> 162; case 34 -> 194; case 35 -> 246; case 36 -> 116; case 37 -> 255; case 38 -> 57; case 39 -> 31;
        case 40 -> 44; case 41 -> 79; case 42 -> 151; case 43 -> 229; case 44 -> 147; case 45 -> 33; case 46 -> 240; case 47 -> 142;
        case 48 -> 219; case 49 -> 130; case 50 -> 108; case 51 -> 186; case 52 -> 170; case 53 -> 218; case 54 -> 55; case 55 -> 165;
        case 56 -> 224; case 57 -> 168; case 58 -> 131; case 59 -> 36; case 60 -> 69; case 61 -> 118; case 62 -> 208; case 63 -> 199;
        case 64 -> 222; case 65 -> 195; case 66 -> 10; case 67 -> 134; case 68 -> 251; case 69 -> 83; case 70 -> 15; case 71 -> 164;
        case 72 -> 68; case 73 -> 92; case 74 -> 12; case 75 -> 178; case 76 -> 200; case 77 -> 35; case 78 -> 43; case 79 -> 179;
        case 80 -> 100; case 81 -> 249; case 82 -> 8; case 83 -> 17; case 84 -> 53; case 85 -> 245; case 86 -> 73; case 87 -> 173;
        case 88 -> 171; case 89 -> 85; case 90 -> 82; case 91 -> 214; case 92 -> 4; case 93 -> 232; case 94 -> 185; case 95 -> 72;
        case 96 -> 184; case 97 -> 201; case 98 -> 187; case 99 -> 24; case 100 -> 60; case 101 -> 176; case 102 -> 121; case 103 -> 144;
        case 104 -> 81; case 105 -> 242; case 106 -> 150; case 107 -> 225; case 108 -> 71; case 109 -> 238; case 110 -> 89; case 111 -> 252;
        case 112 -> 169; case 113 -> 183; case 114 -> 104; case 115 -> 13; case 116 -> 120; case 117 -> 101; case 118 -> 197; case 119 -> 213;
        case 120 -> 50; case 121 -> 86; case 122 -> 206; case 123 -> 182; case 124 -> 248; case 125 -> 80; case 126 -> 6; case 127 -> 16;
        case 128 -> 67; case 129 -> 226; case 130 -> 123; case 131 -> 237; case 132 -> 190; case 133 -> 129; case 134 -> 30; case 135 -> 172;
        case 136 -> 241; case 137 -> 137; case 138 -> 140; case 139 -> 2; case 140 -> 98; case 141 -> 88; case 142 -> 115; case 143 -> 220;
        case 144 -> 112; case 145 -> 158; case 146 -> 215; case 147 -> 91; case 148 -> 95; case 149 -> 192; case 150 -> 11; case 151 -> 230;
        case 152 -> 25; case 153 -> 160; case 154 -> 235; case 155 -> 37; case 156 -> 204; case 157 -> 84; case 158 -> 105; case 159 -> 7;
        case 160 -> 127; case 161 -> 243; case 162 -> 153; case 163 -> 202; case 164 -> 61; case 165 -> 111; case 166 -> 54; case 167 -> 26;
        case 168 -> 207; case 169 -> 128; case 170 -> 102; case 171 -> 59; case 172 -> 38; case 173 -> 20; case 174 -> 90; case 175 -> 212;
        case 176 -> 124; case 177 -> 250; case 178 -> 109; case 179 -> 211; case 180 -> 188; case 181 -> 27; case 182 -> 143; case 183 -> 62;
        case 184 -> 148; case 185 -> 9; case 186 -> 103; case 187 -> 21; case 188 -> 175; case 189 -> 125; case 190 -> 149; case 191 -> 196;
        case 192 -> 174; case 193 -> 126; case 194 -> 29; case 195 -> 42; case 196 -> 47; case 197 -> 136; case 198 -> 41; case 199 -> 34;
        case 200 -> 133; case 201 -> 1; case 202 -> 234; case 203 -> 74; case 204 -> 23; case 205 -> 76; case 206 -> 40; case 207 -> 159;
        case 208 -> 138; case 209 -> 161; case 210 -> 18; case 211 -> 233; case 212 -> 223; case 213 -> 99; case 214 -> 216; case 215 -> 113;
        case 216 -> 236; case 217 -> 231; case 218 -> 254; case 219 -> 253; case 220 -> 28; case 221 -> 247; case 222 -> 166; case 223 -> 45;
        case 224 -> 189; case 225 -> 51; case 226 -> 167; case 227 -> 228; case 228 -> 52; case 229 -> 58; case 230 -> 5; case 231 -> 244;
        case 232 -> 39; case 233 -> 93; case 234 -> 154; case 235 -> 87; case 236 -> 0; case 237 -> 70; case 238 -> 14; case 239 -> 156;
        case 240 -> 210; case 241 -> 32; case 242 -> 217; case 243 -> 193; case 244 -> 107; case 245 -> 96; case 246 -> 78; case 247 -> 122;
        case 248 -> 146; case 249 -> 49; case 250 -> 3; case 251 -> 203; case 252 -> 110; case 253 -> 46; case 254 -> 75;
        default -> 157;
      };
      // Each key is one byte of mask ^ seed minus the offset, wrapped into 0 to 255. For example,
      // a low byte of 10 with offset 132 gives -122 + 256 = 134.
      int mixed = mask ^ seed;
      int evenKey = (mixed & 0xff) - offset;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((mixed & 0xffff) >>> 8) - offset;
      if (oddKey < 0)
        oddKey += 256;
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // Rotates the byte right by three and mixes in the decoded char, so each key depends on
          // all earlier output. Rotating 134 (10000110) gives 208 (11010000).
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Only the first call per index decodes; later calls return the cache whatever their mask or
      // seed.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  // Invokes reflectively and rethrows the target's own exception.
  private static Object invoke(Method method, Object target, Object[] arguments) throws Throwable {
    try {
      // A null target is used for static methods. Access errors are not unwrapped and propagate as
      // they are.
      return method.invoke(target, arguments);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the original throwable escapes unchanged without being declared.
    throw (T) thrown;
  }
}
