/*
 * Builds the Swing panel for a connection-settings step: an HTML summary, a hyperlink status row,
 * a card with one checkbox row (plus a linked one when a value read from settings is non-null) and
 * a footer card whose button row holds a button running settings.submit(), a second button and a
 * spinner label driven by feedback. Most helper, factory and property calls resolve a Method or
 * Field through CodeWithMeReflection from a long id and a key, invoke it and unwrap
 * InvocationTargetException; outer catches pass failures on through rethrow. Each method derives
 * sub-keys from its key by XOR with fixed constants. Texts come from decryptString, which decodes
 * static-table entries lazily and caches them.
 */
package com.intellij.ide.codewithme.ui;

import com.intellij.ide.codewithme.CodeWithMeBundle;
import com.intellij.ide.dialogs.PropertyHyperlink;
import com.intellij.ide.codeWithMe.sharing.ConnectionSettings;
import com.intellij.ide.codeWithMe.sharing.ConnectionValue;
import com.intellij.ide.codewithme.connection.model.Feedback;
import com.intellij.ide.codewithme.connection.model.StepModel;
import com.intellij.ide.ui.laf.darcula.ui.DarculaCheckBoxUI;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StyleSheetUtil;
import com.intellij.util.ui.SwingHelper;

import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

/**
 * Step panel over a ConnectionSettings value; the constructor hands BaseStep the settings, a
 * message text and a key derived from the split key arguments, and createPanel builds the
 * component tree from them.
 */
class ConnectionSettingsPanel extends BaseStep<ConnectionSettings> {
  /**
   * Filled once by the static initializer with 33 interned strings; decryptString reads an entry
   * only the first time its slot is asked for and decodes a char-array copy of it, so the entries
   * here are never reassigned.
   */
  private static final String[] strings;
  /**
   * Parallel to strings with the same length 33; a null slot means not yet decoded, and
   * decryptString stores each decoded, interned result here so later calls for the same slot skip
   * the work.
   */
  private static final String[] stringCache;

  static {
    // Room for exactly 33 entries, matching stringCache; count is the next free slot and grows by
    // one per decoded chunk.
    String[] decoded = new String[33];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u001b';
    // Starts at -1 because the loop increments it before slicing, so the first chunk begins at 0;
    // for later chunks the same increment steps over the length character that precedes them.
    int position = -1;
    // Per-block value combined with the cyclic mask; the second block switches it to 9.
    int key = 79;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      // the first character is always decoded before the length is checked
      do {
        int mask;
        // The mask cycles with period 7 over positions in the chunk, so indices 0, 7 and 14 use
        // 25, indices 1 and 8 use 81, and so on; the cycle restarts at index 0 for each chunk.
        switch (index % 7) {
          case 0:
            mask = 25;
            break;
          case 1:
            mask = 81;
            break;
          case 2:
            mask = 33;
            break;
          case 3:
            mask = 45;
            break;
          case 4:
            mask = 113;
            break;
          case 5:
            mask = 75;
            break;
          default:
            mask = 1;
            break;
        }
        // Each character is XORed with key ^ mask; with key 79 that is 79 ^ 25 = 86 at index 0 and
        // 79 ^ 81 = 30 at index 1, and applying the same XOR again restores the input.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Interning makes equal decoded strings share one instance; the order of slots filled here
      // is the order that decryptString's cache index refers to.
      decoded[count++] = new String(chars).intern();
      // Moves past the chunk; if data remains, the character there is the next chunk's length and
      // the next pass's increment steps over it.
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // Running out of the second block ends the loop; running out of the first resets position,
      // the chunk length (19) and the key (9) and marks the next block as the last one.
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0013';
      position = -1;
      key = 9;
      lastBlock = true;
    }
    strings = decoded;
    // Empty cache of the same size; decryptString fills it one slot at a time.
    stringCache = new String[33];
  }

  /**
   * The three key parts are reassembled by toKey at each use; the same long appears XORed with two
   * different constants, once for the message lookup and once as the key passed to BaseStep.
   */
  ConnectionSettingsPanel(int keyHigh, short keyMid, char keyLow, @NotNull ConnectionSettings settings) {
    // Arguments to super are evaluated left to right, so checkSettings throws on a null settings
    // before the message lookup runs; decryptString receives (int) of the key, which keeps the
    // keyLow and keyMid bits and drops keyHigh.
    super(checkSettings(settings),
          CodeWithMeBundle.message(decryptString(128186460 + (char) -2518, -128186460 + -(char) -22735,
                                                 (int) toKey(keyHigh, keyMid, keyLow)),
                                   toKey(keyHigh, keyMid, keyLow) ^ 0x4681dbf7ec50L, new Object[0]),
          toKey(keyHigh, keyMid, keyLow) ^ 0x4d1a7b2acd06L);
  }

  /**
   * A static helper so the null check can run inside the super(...) call, before any instance
   * state exists; checkOption(0) never returns normally, so a value that reaches the return is
   * always non-null.
   */
  private static @NotNull ConnectionSettings checkSettings(ConnectionSettings settings) {
    if (settings == null) checkOption(0);
    return settings;
  }

  // Joins the split key parameters into one 48-bit key
  private static long toKey(int high, short middle, char low) {
    // high fills bits 32 and up, middle bits 16-31 and low bits 0-15; shifting left by 48 first
    // strips the sign bits of a negative short. Example: high 1, middle 2, low 3 give
    // 0x1_0002_0003, while a negative high sign-extends and makes the whole key negative.
    return (long) high << 32 | (long) middle << 48 >>> 32 | (long) low << 48 >>> 48;
  }

  /**
   * Lays out four rows in a GridBagLayout panel: the HTML summary across the full line, the status
   * row, the options card and the footer card, which takes the spare height. The button row and
   * the options content are built first because the cards wrap them; the primary button is created
   * before the layout panel because that panel binds the button's enabled state.
   */
  @Override
  @NotNull
  JPanel createPanel(int keyHigh, short keyMid, char keyLow) {
    try {
      // Same packing as toKey; every sub-key below is this value XORed with its own constant, so
      // changing any key part changes every derived key at once.
      long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long panelKey = key ^ 0x72efaeea5d50L;
      long messageKey = key ^ 0x243d3eacdc83L;
      long primaryButtonKey = key ^ 0x58b1877cc429L;
      long listenerKey = key ^ 0x5dcd7eeac72dL;
      long secondButtonKey = key ^ 0x3482b24b8647L;
      long buttonBarKey = key ^ 0x3603210e99e2L;
      long buttonRowKey = key ^ 0x797c866e12d9L;
      // Splits buttonRowKey into the int, short and char parts that createButtonRow takes: bits 32
      // and up, bits 16-31 and bits 0-15, the reverse of the packing above.
      int buttonRowKeyHigh = (int) (buttonRowKey >>> 32);
      int buttonRowKeyMid = (int) (buttonRowKey << 32 >>> 48);
      int buttonRowKeyLow = (int) (buttonRowKey << 48 >>> 48);
      long layoutPanelKey = key ^ 0x7a589a69d33aL;
      long optionsCardKey = key ^ 0x717f7645acfL;
      long statusRowKey = key ^ 0x952626ba6eL;
      long footerCardKey = key ^ 0x69371f57b31eL;

      // The panel comes from a reflective factory given a fresh GridBagLayout, so the gridbag
      // constraints added at the end of this method apply to it.
      Object[] panelArgs = CodeWithMeReflection.arguments(panelKey, new GridBagLayout());
      Method panelMethod = CodeWithMeReflection.method(-3568253458520573942L, key);
      JBPanel panel;
      try {
        panel = (JBPanel) panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException e) {
        // Unwrapping hands the invoked method's own exception to the outer catch instead of the
        // reflection wrapper; every reflective call in this class repeats this pattern.
        throw e.getTargetException();
      }
      // Fill 1 and anchor 18 are GridBagConstraints.BOTH and NORTHWEST, and weightx 1.0 lets every
      // row stretch horizontally; each bag.nextLine().next() below starts a new row with these
      // defaults.
      GridBag bag = new GridBag().setDefaultFill(1).setDefaultAnchor(18).setDefaultWeightX(1.0);

      // Message lookups here pass a decoded string, messageKey and an empty argument array, the
      // same argument shape as the CodeWithMeBundle.message call in the constructor; one method id
      // serves all four texts in this method.
      Object[] buttonTextArgs = CodeWithMeReflection.arguments(
        decryptString(-486531840 - 16044, -486531840 - 22002, (int) key), messageKey, new Object[0]);
      Method buttonTextMethod = CodeWithMeReflection.method(-3649298640194267945L, key);
      Object buttonText;
      try {
        buttonText = buttonTextMethod.invoke(null, buttonTextArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Read from this through a reflective field; the same field id is read several times below
      // and its value is cast both to ConnectionSettings and to StepModel, so the stored object
      // must be of both types.
      ConnectionSettings settings =
        (ConnectionSettings) CodeWithMeReflection.field(-3568040623774545538L, key).get(this);
      // Passes the settings to a reflectively resolved static method before any component uses
      // them.
      Object[] settingsCheckArgs = CodeWithMeReflection.arguments(settings);
      Method settingsCheckMethod = CodeWithMeReflection.method(-3570607818575677061L, key);
      try {
        settingsCheckMethod.invoke(null, settingsCheckArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The button's action runs settings.submit(); the lambda captures the settings read above,
      // so it keeps that object even if the field is later read again.
      Object[] primaryButtonArgs =
        CodeWithMeReflection.arguments(primaryButtonKey, buttonText, (Runnable) () -> settings.submit());
      Method primaryButtonMethod = CodeWithMeReflection.method(-3542268086279399418L, key);
      JButton primaryButton;
      try {
        primaryButton = (JButton) primaryButtonMethod.invoke(this, primaryButtonArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Both style sheets are added to the default sheet before the editor kit is built from it,
      // and the kit is installed before setText, so the summary HTML is parsed and styled with
      // them.
      JEditorPane editor = new SwingHelper.HtmlViewerBuilder().create();
      StyleSheet defaultSheet = StyleSheetUtil.getDefaultStyleSheet();
      defaultSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decryptString(-486531840 - 16041, -486531840 - 8809,
                                                                             (int) key)));
      defaultSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decryptString(-486531840 - 16042, 486531840 + 19089,
                                                                             (int) key)));
      editor.setEditorKit(new HTMLEditorKitBuilder().withStyleSheet(defaultSheet).build());

      Object[] summaryArgs = CodeWithMeReflection.arguments(
        decryptString(-486531840 - 16047, 486531840 + 31337, (int) key), messageKey, new Object[0]);
      Method summaryMethod = CodeWithMeReflection.method(-3649298640194267945L, key);
      String summary;
      try {
        summary = (String) summaryMethod.invoke(null, summaryArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      editor.setText(summary);

      Object[] labelTextArgs = CodeWithMeReflection.arguments(
        decryptString(-486531840 - 16048, -486531840 - 18404, (int) key), messageKey, new Object[0]);
      Method labelTextMethod = CodeWithMeReflection.method(-3649298640194267945L, key);
      String labelText;
      try {
        labelText = (String) labelTextMethod.invoke(null, labelTextArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // LEADING places the animated icon before the text; the label starts hidden, only the
      // feedback listener below shows it, and the scaled top border of 14 spaces it from the
      // button bar stacked above it.
      JLabel statusLabel = new JLabel(labelText, AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
      statusLabel.setBorder(
        JBUI.Borders.emptyTop(14));
      statusLabel.setVisible(false);

      ConnectionSettings listenedSettings =
        (ConnectionSettings) CodeWithMeReflection.field(-3568040623774545538L, key).get(this);
      // Registers a Feedback consumer by invoking a reflective method on the settings object
      // itself; the lambda uses its own fixed key and does not depend on this method's key.
      Object[] listenerArgs = CodeWithMeReflection.arguments(listenerKey,
        CodeWithMeReflection.field(-3577746720502181546L, key).get(null),
        (Consumer<Feedback>) feedback -> {
          try {
            long feedbackKey = 98105679389890L;
            long visibilityKey = feedbackKey ^ 0x7ce37e5bc476L;
            // When Flags.current() is 0 the boolean is always read from feedback; otherwise a null
            // feedback skips the read. Example: a nonzero flag with a null feedback leaves visible
            // false and hides the label.
            int flag = Flags.current();
            boolean visible = false;
            if (flag == 0 || feedback != null) {
              Object[] visibilityArgs = CodeWithMeReflection.arguments(visibilityKey);
              Method visibilityMethod = CodeWithMeReflection.method(-6440458529115629107L, feedbackKey);
              try {
                visible = (Boolean) visibilityMethod.invoke(feedback, visibilityArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            // Each callback sets visibility explicitly, so a false result hides a label shown by
            // an earlier callback.
            statusLabel.setVisible(visible);
          } catch (Throwable t) {
            throw rethrow(t);
          }
        });
      Method listenerMethod = CodeWithMeReflection.method(-3580354365520695254L, key);
      try {
        listenerMethod.invoke(listenedSettings, listenerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Exactly two buttons, the primary one first; this array order is what the button bar
      // factory receives.
      JComponent[] buttons = new JComponent[2];
      buttons[0] = primaryButton;
      Object[] secondButtonArgs = CodeWithMeReflection.arguments(secondButtonKey);
      Method secondButtonMethod = CodeWithMeReflection.method(-3543443744862399363L, key);
      JButton secondButton;
      try {
        secondButton = (JButton) secondButtonMethod.invoke(this, secondButtonArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      buttons[1] = secondButton;

      Object[] buttonBarArgs = CodeWithMeReflection.arguments(buttonBarKey, buttons);
      Method buttonBarMethod = CodeWithMeReflection.method(-3543298216956650264L, key);
      Object buttonBar;
      try {
        buttonBar = buttonBarMethod.invoke(null, buttonBarArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Argument order int, component, short, component, char matches createButtonRow's
      // parameters, with the key split into its three parts.
      Object[] buttonRowArgs = CodeWithMeReflection.arguments(buttonRowKeyHigh, buttonBar, (short) buttonRowKeyMid,
                                                              statusLabel, (char) buttonRowKeyLow);
      Method buttonRowMethod = CodeWithMeReflection.method(-3477437798867496409L, key);
      JPanel buttonRow;
      try {
        buttonRow = (JPanel) buttonRowMethod.invoke(null, buttonRowArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // stepContext and stepModel are read from this for the options card; stepModel comes from
      // the same field as the settings.
      Object stepContext = CodeWithMeReflection.field(-3568767263339835194L, key).get(this);
      StepModel stepModel = (StepModel) CodeWithMeReflection.field(-3568040623774545538L, key).get(this);
      JBPanel contentPanel = new JBPanel();
      // Arguments settings, primary button and a long match createLayoutPanel's parameters; the
      // options content binds the primary button's enabled state.
      Object[] layoutPanelArgs = CodeWithMeReflection.arguments(
        (ConnectionSettings) CodeWithMeReflection.field(-3568040623774545538L, key).get(this), primaryButton,
        layoutPanelKey);
      Method layoutPanelMethod = CodeWithMeReflection.method(-3476081671495717298L, key);
      Object layoutPanel;
      try {
        layoutPanel = layoutPanelMethod.invoke(this, layoutPanelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The options card wraps contentPanel and the layout panel built just above, together with
      // the step context and model.
      Object[] optionsCardArgs = CodeWithMeReflection.arguments(stepContext, optionsCardKey, stepModel, contentPanel,
                                                                layoutPanel, null, null, false);
      Method optionsCardMethod = CodeWithMeReflection.method(-3480248075701355831L, key);
      CardPanel optionsCard;
      try {
        optionsCard = (CardPanel) optionsCardMethod.invoke(null, optionsCardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Row one: coverLine makes the summary span the whole grid row.
      panel.add(editor, bag.nextLine().next().coverLine());
      // Arguments settings and a long match createStatusRow's parameters.
      Object[] statusRowArgs = CodeWithMeReflection.arguments(
        (ConnectionSettings) CodeWithMeReflection.field(-3568040623774545538L, key).get(this), statusRowKey);
      Method statusRowMethod = CodeWithMeReflection.method(-3476184444688921543L, key);
      JComponent statusRow;
      try {
        statusRow = (JComponent) statusRowMethod.invoke(null, statusRowArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Rows two and three keep the defaults: full-width fill, northwest anchor and no share of
      // extra height.
      panel.add(statusRow, bag.nextLine().next());
      panel.add(optionsCard, bag.nextLine().next());

      StepModel footerModel = (StepModel) CodeWithMeReflection.field(-3568040623774545538L, key).get(this);
      Object[] footerTitleArgs = CodeWithMeReflection.arguments(
        decryptString(-486531840 - 16045, -486531840 + -(char) -28869, (int) key), messageKey, new Object[0]);
      Method footerTitleMethod = CodeWithMeReflection.method(-3649298640194267945L, key);
      Object footerTitle;
      try {
        footerTitle = footerTitleMethod.invoke(null, footerTitleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The footer card gets the settings read as StepModel, the button row and the footer title
      // text, with the same null and false values that appear in the options card call.
      Object[] footerCardArgs =
        CodeWithMeReflection.arguments(footerModel, buttonRow, footerTitle, null, false, footerCardKey);
      Method footerCardMethod = CodeWithMeReflection.method(-3567278013263098226L, key);
      CardPanel footerCard;
      try {
        footerCard = (CardPanel) footerCardMethod.invoke(this, footerCardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Last row: a top inset of 16 separates it from the options card, and weighty 1.0 makes it
      // the only row given extra vertical space, so the rows above stay packed at the top.
      panel.add(footerCard, bag.nextLine().next().coverLine().insetTop(16).weighty(1.0));

      if (keyHigh >= 0 && panel == null) {
        // Index 1, like 4 and 8, is one of the values that checkOption turns into
        // IllegalStateException; the other indices become IllegalArgumentException.
        Object[] reportArgs = CodeWithMeReflection.arguments(1);
        Method reportMethod = CodeWithMeReflection.method(-3475973578003034947L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return panel;
    } catch (Throwable t) {
      // Any failure, checked or not, leaves through rethrow unchanged, so callers see the original
      // exception type.
      throw rethrow(t);
    }
  }

  /**
   * Stacks the button bar above the status label in a GroupLayout panel, both left-aligned, with a
   * stretchable gap below so they stay at the top. The key arrives split into three parts and is
   * rejoined exactly as in createPanel.
   */
  @NotNull
  private static JPanel createButtonRow(int keyHigh, @NotNull JComponent buttonBar, short keyMid,
                                        @NotNull JComponent statusLabel, char keyLow) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long panelKey = key ^ 0x648a2607c0afL;
      // With flag 0, a null buttonBar is reported with index 3; otherwise a null buttonBar is
      // reported with 2 and a null statusLabel with 3.
      int flag = Flags.current();
      Object checked;
      if (flag == 0) {
        checked = buttonBar;
      } else {
        if (buttonBar == null) {
          Object[] reportArgs = CodeWithMeReflection.arguments(2);
          Method reportMethod = CodeWithMeReflection.method(-2514234487339852188L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        checked = statusLabel;
      }
      if (checked == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(3);
        Method reportMethod = CodeWithMeReflection.method(-2514234487339852188L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] panelArgs = CodeWithMeReflection.arguments(panelKey);
      Method panelMethod = CodeWithMeReflection.method(-2547299926142476207L, key);
      Object created;
      try {
        created = panelMethod.invoke(null, panelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      JBPanel panel = (JBPanel) created;
      // GroupLayout is bound to this panel at construction, so it must be installed on this same
      // panel; using it with another container fails.
      GroupLayout layout = new GroupLayout(panel);
      panel.setLayout(layout);

      GroupLayout.ParallelGroup hG = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
      GroupLayout.SequentialGroup vG = layout.createSequentialGroup();

      // Groups are set before they are filled; GroupLayout keeps the group objects, so components
      // added to them afterwards still count.
      layout.setHorizontalGroup(hG);
      layout.setVerticalGroup(vG);

      // Each component must appear in both the horizontal and the vertical group, or GroupLayout
      // fails when it lays out the panel.
      hG.addComponent(buttonBar)
        .addComponent(statusLabel);

      // The trailing gap (minimum 0, preferred 0, maximum Short.MAX_VALUE) absorbs any extra
      // height, keeping both components at their preferred heights at the top.
      vG.addComponent(buttonBar)
        .addComponent(statusLabel)
        .addGap(0, 0, Short.MAX_VALUE);

      if (keyHigh > 0 && panel == null) {
        // Index 4 marks a null result, one of the cases checkOption turns into
        // IllegalStateException.
        Object[] reportArgs = CodeWithMeReflection.arguments(4);
        Method reportMethod = CodeWithMeReflection.method(-2514234487339852188L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return panel;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Wraps a ConnectionValue read from settings in a PropertyHyperlink; the value comes from a
   * reflective getter on settings given a sub-key and a static field value, and a null settings is
   * reported with index 5 first.
   */
  @NotNull
  private static JComponent createStatusRow(@NotNull ConnectionSettings settings, long key) {
    try {
      long valueKey = key ^ 0x223bedf4db08L;
      long linkKey = key ^ 0x64b896d11f5dL;
      if (settings == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(5);
        Method reportMethod = CodeWithMeReflection.method(8479395085884782291L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] valueArgs = CodeWithMeReflection.arguments(valueKey,
        CodeWithMeReflection.field(8484903745589073626L, key).get(null));
      Method valueMethod = CodeWithMeReflection.method(8375657407203756492L, key);
      Object value;
      try {
        value = valueMethod.invoke(settings, valueArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The cast requires the getter to return a ConnectionValue or null; linkKey is passed on to
      // the hyperlink.
      return new PropertyHyperlink((ConnectionValue) value, linkKey);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Builds the options content: a GroupLayout panel whose button enabled state follows a settings
   * property, one checkbox row from addCheckBoxRow and, for a non-negative key and a non-null
   * second ConnectionValue read from settings, a linked checkbox from addLinkCheckBox. Both
   * helpers append to the same horizontal and vertical groups, so rows appear in the order they
   * are added.
   */
  @NotNull
  private JComponent createLayoutPanel(@NotNull ConnectionSettings settings, @NotNull JButton button, long key) {
    try {
      long panelKey = key ^ 0x67ae3a00014cL;
      long enabledKey = key ^ 0x2795e4831417L;
      long checkBoxRowKey = key ^ 0x6fa734434fe5L;
      long dirLinkKey = key ^ 0x58f651bbb25cL;
      long linkCheckBoxKey = key ^ 0x326aaab74416L;
      if (settings == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(6);
        Method reportMethod = CodeWithMeReflection.method(2087601127009132423L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object created = button;
      // A non-negative key checks the button for null (index 7) and creates the panel through the
      // reflective factory.
      if (key >= 0L) {
        if (button == null) {
          Object[] reportArgs = CodeWithMeReflection.arguments(7);
          Method reportMethod = CodeWithMeReflection.method(2087601127009132423L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] panelArgs = CodeWithMeReflection.arguments(panelKey);
        Method panelMethod = CodeWithMeReflection.method(2109143757027926450L, key);
        try {
          created = panelMethod.invoke(null, panelArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      JBPanel panel = (JBPanel) created;
      GroupLayout layout = new GroupLayout(panel);
      GroupLayout.ParallelGroup hG = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
      GroupLayout.SequentialGroup vG = layout.createSequentialGroup();
      layout.setHorizontalGroup(hG);
      layout.setVerticalGroup(vG);
      // Installed after the groups are attached; the layout was bound to this panel in its
      // constructor.
      panel.setLayout(layout);

      // Keeps the button's enabled state in step with a boolean settings property: the consumer
      // receives each value and calls setEnabled.
      Object[] enabledArgs = CodeWithMeReflection.arguments(enabledKey,
        CodeWithMeReflection.field(2059196774370392410L, key).get(null),
        (Consumer<Boolean>) enabled -> button.setEnabled(enabled));
      Method enabledMethod = CodeWithMeReflection.method(2119643962237477648L, key);
      try {
        enabledMethod.invoke(settings, enabledArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Argument order key, settings, layout, hG, vG matches addCheckBoxRow; this row is added
      // before the optional linked one, so it appears first.
      Object[] checkBoxRowArgs = CodeWithMeReflection.arguments(checkBoxRowKey, settings, layout, hG, vG);
      Method checkBoxRowMethod = CodeWithMeReflection.method(2087740435087257658L, key);
      try {
        checkBoxRowMethod.invoke(this, checkBoxRowArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] dirLinkArgs = CodeWithMeReflection.arguments(dirLinkKey,
        CodeWithMeReflection.field(2059542328887269341L, key).get(null));
      Method dirLinkMethod = CodeWithMeReflection.method(2118990648545681560L, key);
      Object dirLinkValue;
      try {
        dirLinkValue = dirLinkMethod.invoke(settings, dirLinkArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      ConnectionValue dirLink = (ConnectionValue) dirLinkValue;
      // The linked checkbox row is added only for a non-negative key and a non-null value;
      // otherwise the panel holds just the first row. The argument order matches addLinkCheckBox.
      if (key >= 0L && dirLink != null) {
        Object[] linkCheckBoxArgs = CodeWithMeReflection.arguments(settings, layout, linkCheckBoxKey, hG, vG, dirLink);
        Method linkCheckBoxMethod = CodeWithMeReflection.method(2087796711852447099L, key);
        try {
          linkCheckBoxMethod.invoke(null, linkCheckBoxArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (key >= 0L && panel == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(8);
        Method reportMethod = CodeWithMeReflection.method(2087601127009132423L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      return panel;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Appends one row to the caller's GroupLayout: a checkbox with a hyperlink beside it and, under
   * them, a hint text indented to line up with the checkbox label. The checkbox mirrors a boolean
   * settings property both ways: a consumer pushes property values into it and an action listener
   * writes user clicks back.
   */
  private void addCheckBoxRow(long key,
                              @NotNull ConnectionSettings settings,
                              @NotNull GroupLayout layout,
                              @NotNull GroupLayout.ParallelGroup hG,
                              @NotNull GroupLayout.SequentialGroup vG) {
    try {
      long messageKey = key ^ 0x31c29086405cL;
      long checkBoxKey = key ^ 0x32d723a773f6L;
      long selectionKey = key ^ 0x4832d0c05bf2L;
      long styleKey = key ^ 0x1437c641d424L;
      long hintPaneKey = key ^ 0x5a140541a1d9L;
      long valueKey = key ^ 0x375165f8fdb9L;
      long linkKey = key ^ 0x71d21edd39ecL;
      long offsetKey = key ^ 0x4d60e0f9026dL;
      // Nulls are reported with indices 9 to 12, one per parameter in the order settings, layout,
      // hG, vG; the layout and hG checks run only for a positive key and the vG check only for a
      // non-negative one.
      if (settings == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(9);
        Method reportMethod = CodeWithMeReflection.method(5989164687644086370L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key > 0L && layout == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(10);
        Method reportMethod = CodeWithMeReflection.method(5989164687644086370L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key > 0L && hG == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(11);
        Method reportMethod = CodeWithMeReflection.method(5989164687644086370L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object labelValue = vG;
      // With a non-negative key, vG is checked (index 12) and the checkbox label is fetched as a
      // message text with messageKey.
      if (key >= 0L) {
        if (vG == null) {
          Object[] reportArgs = CodeWithMeReflection.arguments(12);
          Method reportMethod = CodeWithMeReflection.method(5989164687644086370L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] labelArgs = CodeWithMeReflection.arguments(
          decryptString(1289073450 - 28829, -1289073450 - -(char) -25689, (int) key), messageKey, new Object[0]);
        Method labelMethod = CodeWithMeReflection.method(5873823967664211976L, key);
        try {
          labelValue = labelMethod.invoke(null, labelArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String checkBoxLabel = (String) labelValue;

      Object[] checkBoxArgs = CodeWithMeReflection.arguments(checkBoxLabel + "", checkBoxKey);
      Method checkBoxMethod = CodeWithMeReflection.method(5910283789892409657L, key);
      JCheckBox created;
      try {
        created = (JCheckBox) checkBoxMethod.invoke(null, checkBoxArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      JCheckBox checkBox = created;
      // hintIndex, hintSeed and hintKey are fixed before the listeners are wired and used later
      // for the hint text's decryptString call.
      int hintIndex = 1289073450 - 28840;
      // Property-to-checkbox direction: each boolean the settings deliver is applied with
      // setSelected, which fires no ActionEvent, so it does not trigger the listener below and
      // cannot loop.
      Object[] selectionArgs = CodeWithMeReflection.arguments(selectionKey,
        CodeWithMeReflection.field(6014226526901991103L, key).get(null),
        (Consumer<Boolean>) selected -> checkBox.setSelected(selected));
      Method selectionMethod = CodeWithMeReflection.method(5948994881043311861L, key);
      try {
        selectionMethod.invoke(settings, selectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      int hintSeed = 1289073450 - 29220;
      int hintKey = (int) key;
      // Checkbox-to-property direction: only user actions fire it, and it writes isSelected() back
      // to settings through a reflective setter whose key is fixed in the lambda, independent of
      // this method's key.
      checkBox.addActionListener(event -> {
        try {
          long actionKey = 103730383871660L;
          Object[] updateArgs = CodeWithMeReflection.arguments(
            CodeWithMeReflection.field(-2519784940103337778L, actionKey).get(null), actionKey ^ 0x700856af0aaeL,
            Boolean.valueOf(checkBox.isSelected()));
          Method updateMethod = CodeWithMeReflection.method(-2522143797590233097L, actionKey);
          try {
            updateMethod.invoke(settings, updateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });

      // Applies a style to the checkbox through a reflective instance method; this runs before
      // getCheckBoxTextOffset reads the checkbox's UI below.
      Object[] styleArgs = CodeWithMeReflection.arguments(checkBox, styleKey);
      Method styleMethod = CodeWithMeReflection.method(5911323999456644194L, key);
      try {
        styleMethod.invoke(this, styleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The hint text goes through the same message method id as the label lookup above, with the
      // same messageKey.
      Object[] hintArgs = CodeWithMeReflection.arguments(decryptString(hintIndex, hintSeed, hintKey), messageKey,
                                                         new Object[0]);
      Method hintMethod = CodeWithMeReflection.method(5873823967664211976L, key);
      Object hint;
      try {
        hint = hintMethod.invoke(null, hintArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The hint is rendered in an editor pane built with the medium font;
      // BrowserHyperlinkListener opens links clicked in it in the browser.
      Object[] hintPaneArgs = CodeWithMeReflection.arguments(hintPaneKey, hint, JBFont.medium());
      Method hintPaneMethod = CodeWithMeReflection.method(5909944099354416939L, key);
      JEditorPane text;
      try {
        text = (JEditorPane) hintPaneMethod.invoke(null, hintPaneArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      text.addHyperlinkListener(new BrowserHyperlinkListener());

      // The hyperlink beside the checkbox shows a ConnectionValue read from settings through a
      // reflective getter with a static field value as its argument.
      Object[] valueArgs = CodeWithMeReflection.arguments(valueKey,
        CodeWithMeReflection.field(6012603904016163857L, key).get(null));
      Method valueMethod = CodeWithMeReflection.method(5948486977227845501L, key);
      Object value;
      try {
        value = valueMethod.invoke(settings, valueArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      PropertyHyperlink link = new PropertyHyperlink((ConnectionValue) value, linkKey);

      // ParallelGroup.addGroup returns the group itself, so rowGroup is hG, and the hint group
      // below becomes a sibling of the checkbox-and-link sequence rather than a child of it.
      GroupLayout.ParallelGroup rowGroup =
        hG.addGroup(layout.createSequentialGroup().addComponent(checkBox).addComponent(link));
      GroupLayout.SequentialGroup textGroup = layout.createSequentialGroup();
      Object[] offsetArgs = CodeWithMeReflection.arguments(offsetKey, checkBox);
      Method offsetMethod = CodeWithMeReflection.method(5989115790234060247L, key);
      int offset;
      try {
        offset = (Integer) offsetMethod.invoke(null, offsetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The gap is the scaled checkbox text offset minus the pane's left inset, so the hint's text
      // starts under the checkbox label. Example: offset 28 at scale 1.0 and a left inset of 3
      // give a gap of 25.
      rowGroup.addGroup(textGroup.addGap(JBUI.scale(offset) - text.getInsets().left).addComponent(text));
      // Vertically: a scaled gap of 14 above the row, checkbox and link aligned on their
      // baselines, a scaled gap of 1, then the hint.
      vG.addGap(JBUI.scale(14)).addGroup(
        layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox).addComponent(link)
      ).addGap(JBUI.scale(1)).addComponent(text);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * With a nonzero Flags.current(), returns how far the checkbox text sits from its left edge: a
   * DarculaCheckBoxUI reports the x of its text rectangle and any other UI gives the fixed 28.
   * addCheckBoxRow scales this with JBUI.scale to indent the hint.
   */
  private static int getCheckBoxTextOffset(long key, @NotNull JCheckBox c) {
    try {
      int flag = Flags.current();
      if (flag != 0 && c == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(13);
        Method reportMethod = CodeWithMeReflection.method(5868336471339946511L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      ButtonUI ui = c.getUI();
      // The UI is read once and tested with instanceof, so the later cast to DarculaCheckBoxUI
      // cannot fail.
      int isDarcula = ui instanceof DarculaCheckBoxUI ? 1 : 0;
      if (flag == 0) {
        return isDarcula;
      }
      if (isDarcula == 0) {
        return 28;
      }
      return ((DarculaCheckBoxUI) ui).getTextRect(c).x;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Appends a second checkbox row: a checkbox beside a hyperlink for the given ConnectionValue,
   * aligned on baselines a scaled 3 pixels below the previous row. It binds to a boolean settings
   * property both ways, like addCheckBoxRow, but has no hint text.
   */
  private static void addLinkCheckBox(@NotNull ConnectionSettings settings,
                                      @NotNull GroupLayout layout,
                                      long key,
                                      @NotNull GroupLayout.ParallelGroup hG,
                                      @NotNull GroupLayout.SequentialGroup vG,
                                      @NotNull ConnectionValue link) {
    try {
      long messageKey = key ^ 0x6c0f0e724bafL;
      long checkBoxKey = key ^ 0x6f1abd537805L;
      long selectionKey = key ^ 0x15ff4e345001L;
      long linkKey = key ^ 0x2c1f8029321fL;
      // Nulls are reported with indices 14 to 18 in parameter order settings, layout, hG, vG,
      // link; the layout, hG and vG checks need a non-negative key, and link is checked only for a
      // positive key.
      if (settings == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(14);
        Method reportMethod = CodeWithMeReflection.method(6408222325390629777L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key >= 0L && layout == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(15);
        Method reportMethod = CodeWithMeReflection.method(6408222325390629777L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key >= 0L && hG == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(16);
        Method reportMethod = CodeWithMeReflection.method(6408222325390629777L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      if (key >= 0L && vG == null) {
        Object[] reportArgs = CodeWithMeReflection.arguments(17);
        Method reportMethod = CodeWithMeReflection.method(6408222325390629777L, key);
        try {
          reportMethod.invoke(null, reportArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object labelValue = link;
      // For a positive key, the checkbox label is a message text looked up with messageKey.
      if (key > 0L) {
        if (link == null) {
          Object[] reportArgs = CodeWithMeReflection.arguments(18);
          Method reportMethod = CodeWithMeReflection.method(6408222325390629777L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] labelArgs = CodeWithMeReflection.arguments(
          decryptString(-769511970 + -(char) -7058, -769511970 + -(char) -500, (int) key), messageKey, new Object[0]);
        Method labelMethod = CodeWithMeReflection.method(6518782384953426939L, key);
        try {
          labelValue = labelMethod.invoke(null, labelArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String checkBoxLabel = (String) labelValue;

      Object[] checkBoxArgs = CodeWithMeReflection.arguments(checkBoxLabel + "", checkBoxKey);
      Method checkBoxMethod = CodeWithMeReflection.method(6482604040889651914L, key);
      JCheckBox created;
      try {
        created = (JCheckBox) checkBoxMethod.invoke(null, checkBoxArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      JCheckBox checkBox = created;
      // setSelected from the property fires no ActionEvent, so the listener below reacts only to
      // user clicks.
      Object[] selectionArgs = CodeWithMeReflection.arguments(selectionKey,
        CodeWithMeReflection.field(6377854779825796054L, key).get(null),
        (Consumer<Boolean>) selected -> checkBox.setSelected(selected));
      Method selectionMethod = CodeWithMeReflection.method(6448115209713231622L, key);
      try {
        selectionMethod.invoke(settings, selectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Writes the new selection back to settings through a reflective setter whose key is fixed
      // inside the lambda.
      checkBox.addActionListener(event -> {
        try {
          long actionKey = 67476762784893L;
          Object[] updateArgs = CodeWithMeReflection.arguments(
            CodeWithMeReflection.field(-589496291599082363L, actionKey).get(null), actionKey ^ 0x13016278207fL,
            Boolean.valueOf(checkBox.isSelected()));
          Method updateMethod = CodeWithMeReflection.method(-707372330225318618L, actionKey);
          try {
            updateMethod.invoke(settings, updateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      // Unlike addCheckBoxRow, the link value comes from the caller rather than from a settings
      // getter.
      PropertyHyperlink hyperlink = new PropertyHyperlink(link, linkKey);
      // The checkbox and hyperlink sit side by side in a sequence added to the shared horizontal
      // group, and the vertical group receives them as one baseline row.
      hG.addGroup(layout.createSequentialGroup().addComponent(checkBox).addComponent(hyperlink));
      vG.addGap(JBUI.scale(3)).addGroup(
        layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox).addComponent(hyperlink));
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Reports a violated @NotNull contract of a parameter or a return value
  private static void checkOption(int index) {
    // Never returns normally: it formats a message and throws. With a nonzero Flags.current(),
    // indices 1, 4 and 8 use one format with two arguments and end in IllegalStateException, while
    // every other index uses another format with three arguments and ends in
    // IllegalArgumentException. The fixed key feeds each decryptString call.
    long key = 126650408212238L;
    int flag = Flags.current();
    String format;
    // The format is chosen by the same 1, 4, 8 grouping that later picks the exception type.
    switch (index) {
      case 1:
      case 4:
      case 8:
        format = decryptString(412608360 - 25110, 412608360 + 5804, (int) key);
        break;
      default:
        format = decryptString(412608360 - 25109, -412608360 - -15267, (int) key);
        break;
    }

    int size;
    // With a nonzero flag the array holds 2 entries for indices 1, 4 and 8 and 3 for the rest,
    // matching the number of slots the switches below fill.
    if (flag == 0) {
      size = index;
    } else {
      switch (index) {
        case 1:
        case 4:
        case 8:
          size = 2;
          break;
        default:
          size = 3;
          break;
      }
    }

    Object[] args = new Object[size];
    // args[0] picks a text per index; indices that share a case (10 and 15, 11 and 16, 12 and 17)
    // get the same text, and 0, 5, 6, 9 and 14 take the default.
    if (flag != 0) {
      switch (index) {
        case 1:
        case 4:
        case 8:
          args[0] = decryptString(412608360 - 25108, 412608360 - 14399, (int) key);
          break;
        case 2:
          args[0] = decryptString(412608360 - 25105, -412608360 - -7345, (int) key);
          break;
        case 3:
          args[0] = decryptString(412608360 - 25106, -412608360 - -7188, (int) key);
          break;
        case 7:
          args[0] = decryptString(412608360 - 25119, 412608360 + 3842, (int) key);
          break;
        case 10:
        case 15:
          args[0] = decryptString(412608360 - 25120, 412608360 - 7770, (int) key);
          break;
        case 11:
        case 16:
          args[0] = decryptString(412608360 - 25117, 412608360 - 23885, (int) key);
          break;
        case 12:
        case 17:
          args[0] = decryptString(412608360 - 25118, 412608360 - 4639, (int) key);
          break;
        case 13:
          args[0] = decryptString(412608360 - 25115, -412608360 - -7737, (int) key);
          break;
        case 18:
          args[0] = decryptString(412608360 - 25116, -412608360 - 741, (int) key);
          break;
        default:
          args[0] = decryptString(412608360 - 25107, 412608360 - 9485, (int) key);
          break;
      }
    }

    // while the flag is clear, each case falls through to the next one
    switch (index) {
      default:
        // Indices 1, 4 and 8 each take their own text here and every other index takes the
        // default. Example with a nonzero flag: index 5 sets args[1] in the default branch and
        // stops.
        args[1] = decryptString(412608360 - 25113, 412608360 - 11503, (int) key);
        if (flag != 0) break;
      case 1:
        args[1] = decryptString(412608360 - 25114, -412608360 - -1081, (int) key);
        if (flag != 0) break;
      case 4:
        args[1] = decryptString(412608360 - 25127, 412608360 + 5041, (int) key);
        if (flag != 0) break;
      case 8:
        args[1] = decryptString(412608360 - 25128, 412608360 + 5959, (int) key);
    }

    // args[2] groups indices into ranges; 1, 4 and 8 break before writing it, which keeps the
    // two-element array in bounds. Example with a nonzero flag: index 0 takes the default text, 13
    // its own case and 14 to 18 share the last one.
    switch (index) {
      default:
        args[2] = decryptString(412608360 - 25125, 412608360 + 187, (int) key);
        if (flag != 0) break;
      case 1:
      case 4:
      case 8:
        if (flag != 0) break;
      case 2:
      case 3:
        args[2] = decryptString(412608360 - 25126, -412608360 - -10153, (int) key);
        if (flag != 0) break;
      case 5:
        args[2] = decryptString(412608360 - 25123, -412608360 - -6757, (int) key);
        if (flag != 0) break;
      case 6:
      case 7:
        args[2] = decryptString(412608360 - 25124, 412608360 - 12183, (int) key);
        if (flag != 0) break;
      case 9:
      case 10:
      case 11:
      case 12:
        args[2] = decryptString(412608360 - 25121, 412608360 - 20193, (int) key);
        if (flag != 0) break;
      case 13:
        args[2] = decryptString(412608360 - 25122, -412608360 - -24042, (int) key);
        if (flag != 0) break;
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
        args[2] = decryptString(412608360 - 25071, -412608360 - -12380, (int) key);
    }

    // String.format fills the chosen format with the collected texts, and the exception carries
    // the result as its message.
    String message = String.format(format, args);
    RuntimeException exception;
    // Example: checkSettings passes 0, which with a nonzero flag uses the default format, three
    // arguments and IllegalArgumentException.
    switch (index) {
      case 1:
      case 4:
      case 8:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
        break;
    }
    throw exception;
  }

  /**
   * Returns the table entry selected by index and key, decoded on first use and cached. Only the
   * low 16 bits of index, seed and key matter, because every use below masks with 255 or 65535;
   * for a key packed like toKey, that is just the keyLow part.
   */
  private static String decryptString(int index, int seed, int key) {
    // The slot comes from XORing the low 16 bits of index, key and 4695 (0x1257), and must land in
    // 0-32. Example: index bits 0x1250 and key bits 0x0005 give 0x1255, and 0x1255 ^ 0x1257 = 2.
    int cacheIdx = (index ^ key ^ 4695) & 65535;
    // The cache is keyed by slot alone, so after the first call, the seed and key of later calls
    // for the same slot no longer affect the result.
    if (stringCache[cacheIdx] == null) {
      char[] chars = strings[cacheIdx].toCharArray();
      int xorKey;
      // The low byte of the stored first character picks a value from a fixed 256-entry table,
      // with the default covering 255; the pick happens before that character itself is decoded.
      switch (chars[0] & 255) {
        case 0:
          xorKey = 103;
          break;
        case 1:
          xorKey = 137;
          break;
        case 2:
          xorKey = 163;
          break;
        case 3:
          xorKey = 135;
          break;
        case 4:
          xorKey = 45;
          break;
        case 5:
          xorKey = 57;
          break;
        case 6:
          xorKey = 65;
          break;
        case 7:
          xorKey = 39;
          break;
        case 8:
          xorKey = 51;
          break;
        case 9:
          xorKey = 142;
          break;
        case 10:
          xorKey = 249;
          break;
        case 11:
          xorKey = 136;
          break;
        case 12:
          xorKey = 28;
          break;
        case 13:
          xorKey = 187;
          break;
        case 14:
          xorKey = 203;
          break;
        case 15:
          xorKey = 138;
          break;
        case 16:
          xorKey = 224;
          break;
        case 17:
          xorKey = 238;
          break;
        case 18:
          xorKey = 14;
          break;
        case 19:
          xorKey = 140;
          break;
        case 20:
          xorKey = 104;
          break;
        case 21:
          xorKey = 118;
          break;
        case 22:
          xorKey = 206;
          break;
        case 23:
          xorKey = 235;
          break;
        case 24:
          xorKey = 184;
          break;
        case 25:
          xorKey = 7;
          break;
        case 26:
          xorKey = 43;
          break;
        case 27:
          xorKey = 26;
          break;
        case 28:
          xorKey = 145;
          break;
        case 29:
          xorKey = 241;
          break;
        case 30:
          xorKey = 133;
          break;
        case 31:
          xorKey = 60;
          break;
        case 32:
          xorKey = 86;
          break;
        case 33:
          xorKey = 186;
          break;
        case 34:
          xorKey = 29;
          break;
        case 35:
          xorKey = 112;
          break;
        case 36:
          xorKey = 123;
          break;
        case 37:
          xorKey = 252;
          break;
        case 38:
          xorKey = 214;
          break;
        case 39:
          xorKey = 32;
          break;
        case 40:
          xorKey = 20;
          break;
        case 41:
          xorKey = 193;
          break;
        case 42:
          xorKey = 207;
          break;
        case 43:
          xorKey = 30;
          break;
        case 44:
          xorKey = 76;
          break;
        case 45:
          xorKey = 131;
          break;
        case 46:
          xorKey = 167;
          break;
        case 47:
          xorKey = 212;
          break;
        case 48:
          xorKey = 101;
          break;
        case 49:
          xorKey = 18;
          break;
        case 50:
          xorKey = 240;
          break;
        case 51:
          xorKey = 251;
          break;
        case 52:
          xorKey = 111;
          break;
        case 53:
          xorKey = 181;
          break;
        case 54:
          xorKey = 254;
          break;
        case 55:
          xorKey = 24;
          break;
        case 56:
          xorKey = 25;
          break;
        case 57:
          xorKey = 27;
          break;
        case 58:
          xorKey = 89;
          break;
        case 59:
          xorKey = 109;
          break;
        case 60:
          xorKey = 8;
          break;
        case 61:
          xorKey = 94;
          break;
        case 62:
          xorKey = 115;
          break;
        case 63:
          xorKey = 155;
          break;
        case 64:
          xorKey = 85;
          break;
        case 65:
          xorKey = 213;
          break;
        case 66:
          xorKey = 77;
          break;
        case 67:
          xorKey = 31;
          break;
        case 68:
          xorKey = 175;
          break;
        case 69:
          xorKey = 156;
          break;
        case 70:
          xorKey = 102;
          break;
        case 71:
          xorKey = 34;
          break;
        case 72:
          xorKey = 48;
          break;
        case 73:
          xorKey = 99;
          break;
        case 74:
          xorKey = 189;
          break;
        case 75:
          xorKey = 157;
          break;
        case 76:
          xorKey = 231;
          break;
        case 77:
          xorKey = 66;
          break;
        case 78:
          xorKey = 12;
          break;
        case 79:
          xorKey = 205;
          break;
        case 80:
          xorKey = 151;
          break;
        case 81:
          xorKey = 80;
          break;
        case 82:
          xorKey = 23;
          break;
        case 83:
          xorKey = 128;
          break;
        case 84:
          xorKey = 50;
          break;
        case 85:
          xorKey = 169;
          break;
        case 86:
          xorKey = 185;
          break;
        case 87:
          xorKey = 253;
          break;
        case 88:
          xorKey = 106;
          break;
        case 89:
          xorKey = 227;
          break;
        case 90:
          xorKey = 188;
          break;
        case 91:
          xorKey = 105;
          break;
        case 92:
          xorKey = 247;
          break;
        case 93:
          xorKey = 120;
          break;
        case 94:
          xorKey = 82;
          break;
        case 95:
          xorKey = 21;
          break;
        case 96:
          xorKey = 196;
          break;
        case 97:
          xorKey = 58;
          break;
        case 98:
          xorKey = 177;
          break;
        case 99:
          xorKey = 108;
          break;
        case 100:
          xorKey = 174;
          break;
        case 101:
          xorKey = 122;
          break;
        case 102:
          xorKey = 197;
          break;
        case 103:
          xorKey = 161;
          break;
        case 104:
          xorKey = 119;
          break;
        case 105:
          xorKey = 199;
          break;
        case 106:
          xorKey = 180;
          break;
        case 107:
          xorKey = 11;
          break;
        case 108:
          xorKey = 221;
          break;
        case 109:
          xorKey = 239;
          break;
        case 110:
          xorKey = 70;
          break;
        case 111:
          xorKey = 229;
          break;
        case 112:
          xorKey = 73;
          break;
        case 113:
          xorKey = 3;
          break;
        case 114:
          xorKey = 107;
          break;
        case 115:
          xorKey = 159;
          break;
        case 116:
          xorKey = 170;
          break;
        case 117:
          xorKey = 9;
          break;
        case 118:
          xorKey = 211;
          break;
        case 119:
          xorKey = 244;
          break;
        case 120:
          xorKey = 236;
          break;
        case 121:
          xorKey = 228;
          break;
        case 122:
          xorKey = 67;
          break;
        case 123:
          xorKey = 97;
          break;
        case 124:
          xorKey = 33;
          break;
        case 125:
          xorKey = 1;
          break;
        case 126:
          xorKey = 255;
          break;
        case 127:
          xorKey = 248;
          break;
        case 128:
          xorKey = 250;
          break;
        case 129:
          xorKey = 166;
          break;
        case 130:
          xorKey = 173;
          break;
        case 131:
          xorKey = 192;
          break;
        case 132:
          xorKey = 127;
          break;
        case 133:
          xorKey = 75;
          break;
        case 134:
          xorKey = 15;
          break;
        case 135:
          xorKey = 88;
          break;
        case 136:
          xorKey = 17;
          break;
        case 137:
          xorKey = 4;
          break;
        case 138:
          xorKey = 74;
          break;
        case 139:
          xorKey = 190;
          break;
        case 140:
          xorKey = 44;
          break;
        case 141:
          xorKey = 233;
          break;
        case 142:
          xorKey = 84;
          break;
        case 143:
          xorKey = 217;
          break;
        case 144:
          xorKey = 56;
          break;
        case 145:
          xorKey = 153;
          break;
        case 146:
          xorKey = 79;
          break;
        case 147:
          xorKey = 237;
          break;
        case 148:
          xorKey = 172;
          break;
        case 149:
          xorKey = 113;
          break;
        case 150:
          xorKey = 149;
          break;
        case 151:
          xorKey = 220;
          break;
        case 152:
          xorKey = 96;
          break;
        case 153:
          xorKey = 98;
          break;
        case 154:
          xorKey = 208;
          break;
        case 155:
          xorKey = 110;
          break;
        case 156:
          xorKey = 154;
          break;
        case 157:
          xorKey = 71;
          break;
        case 158:
          xorKey = 64;
          break;
        case 159:
          xorKey = 6;
          break;
        case 160:
          xorKey = 68;
          break;
        case 161:
          xorKey = 182;
          break;
        case 162:
          xorKey = 194;
          break;
        case 163:
          xorKey = 178;
          break;
        case 164:
          xorKey = 87;
          break;
        case 165:
          xorKey = 55;
          break;
        case 166:
          xorKey = 0;
          break;
        case 167:
          xorKey = 218;
          break;
        case 168:
          xorKey = 59;
          break;
        case 169:
          xorKey = 246;
          break;
        case 170:
          xorKey = 19;
          break;
        case 171:
          xorKey = 52;
          break;
        case 172:
          xorKey = 210;
          break;
        case 173:
          xorKey = 36;
          break;
        case 174:
          xorKey = 191;
          break;
        case 175:
          xorKey = 49;
          break;
        case 176:
          xorKey = 2;
          break;
        case 177:
          xorKey = 216;
          break;
        case 178:
          xorKey = 72;
          break;
        case 179:
          xorKey = 245;
          break;
        case 180:
          xorKey = 46;
          break;
        case 181:
          xorKey = 152;
          break;
        case 182:
          xorKey = 40;
          break;
        case 183:
          xorKey = 83;
          break;
        case 184:
          xorKey = 176;
          break;
        case 185:
          xorKey = 78;
          break;
        case 186:
          xorKey = 183;
          break;
        case 187:
          xorKey = 100;
          break;
        case 188:
          xorKey = 165;
          break;
        case 189:
          xorKey = 81;
          break;
        case 190:
          xorKey = 158;
          break;
        case 191:
          xorKey = 54;
          break;
        case 192:
          xorKey = 225;
          break;
        case 193:
          xorKey = 13;
          break;
        case 194:
          xorKey = 147;
          break;
        case 195:
          xorKey = 215;
          break;
        case 196:
          xorKey = 160;
          break;
        case 197:
          xorKey = 234;
          break;
        case 198:
          xorKey = 69;
          break;
        case 199:
          xorKey = 16;
          break;
        case 200:
          xorKey = 209;
          break;
        case 201:
          xorKey = 204;
          break;
        case 202:
          xorKey = 129;
          break;
        case 203:
          xorKey = 42;
          break;
        case 204:
          xorKey = 242;
          break;
        case 205:
          xorKey = 164;
          break;
        case 206:
          xorKey = 223;
          break;
        case 207:
          xorKey = 116;
          break;
        case 208:
          xorKey = 195;
          break;
        case 209:
          xorKey = 179;
          break;
        case 210:
          xorKey = 5;
          break;
        case 211:
          xorKey = 125;
          break;
        case 212:
          xorKey = 121;
          break;
        case 213:
          xorKey = 200;
          break;
        case 214:
          xorKey = 62;
          break;
        case 215:
          xorKey = 93;
          break;
        case 216:
          xorKey = 232;
          break;
        case 217:
          xorKey = 130;
          break;
        case 218:
          xorKey = 132;
          break;
        case 219:
          xorKey = 37;
          break;
        case 220:
          xorKey = 144;
          break;
        case 221:
          xorKey = 63;
          break;
        case 222:
          xorKey = 168;
          break;
        case 223:
          xorKey = 47;
          break;
        case 224:
          xorKey = 117;
          break;
        case 225:
          xorKey = 126;
          break;
        case 226:
          xorKey = 230;
          break;
        case 227:
          xorKey = 38;
          break;
        case 228:
          xorKey = 171;
          break;
        case 229:
          xorKey = 222;
          break;
        case 230:
          xorKey = 92;
          break;
        case 231:
          xorKey = 41;
          break;
        case 232:
          xorKey = 219;
          break;
        case 233:
          xorKey = 141;
          break;
        case 234:
          xorKey = 10;
          break;
        case 235:
          xorKey = 162;
          break;
        case 236:
          xorKey = 146;
          break;
        case 237:
          xorKey = 91;
          break;
        case 238:
          xorKey = 90;
          break;
        case 239:
          xorKey = 150;
          break;
        case 240:
          xorKey = 226;
          break;
        case 241:
          xorKey = 148;
          break;
        case 242:
          xorKey = 124;
          break;
        case 243:
          xorKey = 134;
          break;
        case 244:
          xorKey = 202;
          break;
        case 245:
          xorKey = 61;
          break;
        case 246:
          xorKey = 53;
          break;
        case 247:
          xorKey = 201;
          break;
        case 248:
          xorKey = 198;
          break;
        case 249:
          xorKey = 143;
          break;
        case 250:
          xorKey = 22;
          break;
        case 251:
          xorKey = 35;
          break;
        case 252:
          xorKey = 95;
          break;
        case 253:
          xorKey = 243;
          break;
        case 254:
          xorKey = 114;
          break;
        default:
          xorKey = 139;
          break;
      }
      // k1 is the low byte of seed ^ key minus the table value, wrapped into 0-255. Example: seed
      // ^ key = 0x1234 and table value 0x50 give 0x34 - 0x50 = -28, plus 256 = 228.
      int k1 = ((seed ^ key) & 255) - xorKey;
      if (k1 < 0) {
        k1 += 256;
      }
      // k2 does the same with the second byte: in the same example 0x12 - 0x50 = -62, plus 256 =
      // 194.
      int k2 = (((seed ^ key) & 65535) >>> 8) - xorKey;
      if (k2 < 0) {
        k2 += 256;
      }
      // Even positions use k1 and odd positions k2; after each character its key is rotated right
      // by 3 within 8 bits and XORed with the character just decoded, so each output depends on
      // every earlier one at the same parity.
      for (int i = 0; i < chars.length; ++i) {
        if (i % 2 == 0) {
          chars[i] ^= k1;
          // Example: k1 = 228 (0b11100100) rotates to 0b10011100 = 156; if the decoded character
          // is 0x41, the next k1 is 156 ^ 0x41 = 0xDD = 221.
          k1 = (((k1 >>> 3) | (k1 << 5)) ^ chars[i]) & 255;
        }
        else {
          chars[i] ^= k2;
          k2 = (((k2 >>> 3) | (k2 << 5)) ^ chars[i]) & 255;
        }
      }
      // Interned and stored, so every later call for this slot returns the same instance.
      stringCache[cacheIdx] = new String(chars).intern();
    }
    return stringCache[cacheIdx];
  }

  // Throws any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so nothing is converted and the original throwable
    // propagates with its type and stack trace; the RuntimeException return type lets callers
    // write throw rethrow(t), and the method itself never returns.
    throw (T) thrown;
  }
}
