/*
 * Builds a Swing panel that can hold a tips check box, an opt-in check box, and a collapsible
 * explanation pane with a link row above it, then lets callers read back what the user chose. The
 * constructor packs its int, short and char arguments into one 48-bit key. It derives sub-keys
 * from that key by XOR, resolves fields and methods through MemberLookup by key, and invokes them
 * reflectively. It then uses NotificationHelper.isActive, a node comparison and application info
 * to decide whether to add anything. Display strings come from a table decoded once at class load
 * and then unmasked and cached on demand by decrypt. Checked exceptions from all of this are
 * rethrown unchecked through sneakyThrow.
 */
package com.intellij.ide.dialogs;

import com.intellij.icons.AllIcons;
import com.intellij.ide.subscription.Node2;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBBox;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.codeWithMe.model.MemberLookup;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubscriptionTipsPanel extends JPanel {
  /**
   * Always created in the constructor, even when the panel returns early and the box is never
   * added, so the final field is always assigned.
   */
  private final JCheckBox tipsCheckBox;
  /**
   * Labelled with a message whose single parameter is text obtained from the session context for
   * the node passed to the constructor.
   */
  private final JCheckBox optInCheckBox;
  private boolean selected;
  private boolean enabled;
  private boolean initialized;
  /**
   * Holds Runnables; the expand toggle in the constructor runs every Runnable in a list field it
   * resolves by key.
   */
  private final List<Runnable> listeners;
  /**
   * Filled once by the static initializer with 11 entries; decrypt indexes it by the low 16 bits
   * of id XOR key XOR 0x395b.
   */
  private static final String[] encryptedStrings;
  /**
   * Per-index cache for decrypt; an entry stays null until first requested, and is then the
   * interned result.
   */
  private static final String[] decryptedStrings;

  // Decodes the string table: segments are length-prefixed and masked per character
  static {
    // Two passes over length-prefixed data fill these 11 slots in order; count is the next free
    // slot.
    String[] decoded = new String[11];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first segment length is given here; every later length is the data character read at the
    // slot just past the previous segment.
    char segmentLength = '\u0015';
    int seed = 121;
    boolean lastPass = false;
    // Starts at -1 so the increment at the top of the loop lands on 0 in the first round, and on
    // the character after each length prefix in later rounds.
    int position = -1;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        // The mask cycles with period 7 over the character index and is XORed with the pass seed,
        // so equal characters at different positions decode differently.
        switch (index % 7) {
          case 0:
            mask = 73;
            break;
          case 1:
            mask = 1;
            break;
          case 2:
            mask = 2;
            break;
          case 3:
            mask = 55;
            break;
          case 4:
            mask = 14;
            break;
          case 5:
            mask = 84;
            break;
          default:
            mask = 101;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
      }
      // Interned so that equal decoded strings share one instance.
      decoded[count++] = new String(chars).intern();
      // Steps past the segment just read; if data remains, the character there is the next
      // segment's length.
      if ((position += segmentLength) < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }
      // After the first source runs out, a second pass runs with its own data, seed and starting
      // length; lastPass stops the loop once that second source is also used up.
      if (lastPass) {
        break;
      }
      data = "";
      dataLength = data.length();
      segmentLength = '\u0016';
      position = -1;
      seed = 94;
      lastPass = true;
    }
    encryptedStrings = decoded;
    // Same size as the decoded table, so every index decrypt can compute within the table also has
    // a cache slot.
    decryptedStrings = new String[11];
  }

  @NotNull
  private static JBColor getNamedColor(long key) {
    try {
      // Looks up a named UI color whose name comes from the string table. The fallback uses an RGB
      // int in the light theme and DarculaColors.BLUE in the dark theme.
      JBColor color = JBColor.namedColor(decrypt(526377120 + 25187, -526377120 - 18151, (int) key),
                                         new JBColor(new Color(2388147), DarculaColors.BLUE));
      // This check only runs when key is positive. If the lookup yields null, a static method
      // resolved by key is invoked with the argument 0.
      if (key > 0L && color == null) {
        Object[] failArgs = MemberLookup.args(0);
        Method failMethod = MemberLookup.method(8702882478364357312L, key);
        try {
          failMethod.invoke(null, failArgs);
        }
        catch (InvocationTargetException e) {
          // Unwraps the reflective wrapper so that the callee's own exception propagates instead
          // of InvocationTargetException; every reflective call in this class follows this
          // pattern.
          throw e.getTargetException();
        }
      }
      return color;
    }
    catch (Throwable thrown) {
      // Rethrows any Throwable, checked ones included, without a throws clause.
      throw sneakyThrow(thrown);
    }
  }

  SubscriptionTipsPanel(int keyHigh, SessionContext sessionContext, Node2 node, short keyMid, char keyLow) {
    super(new GridBagLayout());
    // Packs keyHigh into bits 32 to 63, keyMid into bits 16 to 31 and keyLow into bits 0 to 15.
    // For keyHigh=1, keyMid=2 and keyLow=3 the result is 0x100020003. The shift left by 48
    // followed by the unsigned shift right strips sign extension, so keyMid=-1 contributes only
    // 0xFFFF0000.
    long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    long describeKey = key ^ 0x6cbe14b9952aL;
    // Splits the derived key back into the same int, short and char form the constructor takes,
    // because the reflected method expects that form. Bits 32 to 63 go to the high part, bits 16
    // to 31 to the middle and bits 0 to 15 to the low part.
    int describeKeyHigh = (int) (describeKey >>> 32);
    int describeKeyMid = (int) (describeKey << 32 >>> 48);
    int describeKeyLow = (int) (describeKey << 48 >>> 48);
    long messageKey = key ^ 0x5ce99849c48eL;
    long currentNodeKey = key ^ 0xf386dd47e0cL;
    int currentNodeKeyHigh = (int) (currentNodeKey >>> 32);
    int currentNodeKeyMid = (int) (currentNodeKey << 32 >>> 48);
    int currentNodeKeyLow = (int) (currentNodeKey << 48 >>> 48);
    long appInfoKey = key ^ 0x15a60df6625cL;
    long optInKey = key ^ 0x6c146d6d1f6cL;
    long paneKey = key ^ 0x33e9b3329ddfL;
    long expandLabelKey = key ^ 0x4617ab3bc479L;
    // Read once and reused for every branch below, so a change during construction does not affect
    // this panel.
    boolean active = NotificationHelper.isActive();
    try {
      // fields and methods are resolved through the member lookup table by key
      MemberLookup.field(-2985271830910295293L, key).setBoolean(this, false);
      MemberLookup.field(-2985198866080623491L, key).setBoolean(this, false);
      MemberLookup.field(-2984837810388792360L, key).setBoolean(this, false);
      listeners = new ArrayList<>();
      String optInTemplate = decrypt(1142668260 - (char) -12657, -1142537190 + -(char) -5769, (int) key);
      Object[] messageParams = new Object[1];
      // The session context supplies a string for the given node, which becomes the only format
      // argument of the opt-in label.
      Object[] describeArgs = MemberLookup.args(describeKeyHigh, (short) describeKeyMid, (char) describeKeyLow, node);
      Method describeMethod = MemberLookup.method(-3068062450494519453L, key);
      String nodeText;
      try {
        nodeText = (String) describeMethod.invoke(sessionContext, describeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      messageParams[0] = nodeText;
      // A static method resolved by key formats the template with messageKey and the parameters;
      // the tips label below goes through the same method with an empty parameter array.
      Object[] optInMessageArgs = MemberLookup.args(optInTemplate, messageKey, messageParams);
      Method optInMessageMethod = MemberLookup.method(-3074147735457067814L, key);
      String optInText;
      try {
        optInText = (String) optInMessageMethod.invoke(null, optInMessageArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      optInCheckBox = new JCheckBox(optInText);
      Object[] tipsMessageArgs = MemberLookup.args(decrypt(1142668260 - (char) -12658, 1142668260 - (char) -1667,
                                                           (int) key), messageKey, new Object[0]);
      Method tipsMessageMethod = MemberLookup.method(-3074147735457067814L, key);
      String tipsText;
      try {
        tipsText = (String) tipsMessageMethod.invoke(null, tipsMessageArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      tipsCheckBox = new JCheckBox(tipsText);

      // Stays true unless the active and eligible branch reads subscription tip availability from
      // the application info.
      boolean showTipsCheckBox = true;
      Object[] currentNodeArgs = MemberLookup.args(currentNodeKeyHigh, (short) currentNodeKeyMid, (char) currentNodeKeyLow);
      Method currentNodeMethod = MemberLookup.method(-3070444717450209639L, key);
      Node2 currentNode;
      try {
        currentNode = (Node2) currentNodeMethod.invoke(sessionContext, currentNodeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The panel is eligible when the given node equals the node the session context currently
      // reports. equals is called on node, so node must not be null.
      boolean eligible = node.equals(currentNode);
      // When inactive, an ineligible panel returns here with no components added; otherwise a
      // boolean field is set true and layout continues.
      if (!active) {
        if (!eligible) {
          return;
        }
        MemberLookup.field(-2984837810388792360L, key).setBoolean(this, true);
      }
      else if (eligible) {
        Object[] appInfoArgs = MemberLookup.args(appInfoKey);
        Method appInfoMethod = MemberLookup.method(-2985115933265731906L, key);
        ApplicationInfoEx appInfo;
        try {
          appInfo = (ApplicationInfoEx) appInfoMethod.invoke(null, appInfoArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // For a positive keyMid, a missing subscription form id ends construction with an empty
        // panel, and tip availability then decides whether the tips box is shown.
        if (keyMid > 0) {
          if (appInfo.getSubscriptionFormId() == null) {
            return;
          }
          showTipsCheckBox = appInfo.areSubscriptionTipsAvailable();
        }
        if (keyLow >= '\0') {
          MemberLookup.field(-2984837810388792360L, key).setBoolean(this, true);
        }
      }
      else {
        // When active but not eligible, the session context is asked again about this node, and
        // its boolean answer replaces eligible.
        Object[] optInArgs = MemberLookup.args(node, optInKey);
        Method optInMethod = MemberLookup.method(-2984771182231505569L, key);
        try {
          eligible = (Boolean) optInMethod.invoke(sessionContext, optInArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!eligible) {
          return;
        }
        MemberLookup.field(-2984837810388792360L, key).setBoolean(this, true);
      }

      // Each row anchors north-west, takes full width and fills horizontally, so every nextLine
      // row stretches across the panel.
      final GridBag gb = new GridBag().setDefaultAnchor(GridBagConstraints.NORTHWEST).setDefaultWeightX(1.0)
        .setDefaultFill(GridBagConstraints.HORIZONTAL);
      // This is the id passed to decrypt for the explanation text. It is 1 when active and 0
      // otherwise, and it is replaced with another id whenever keyHigh is non-negative.
      int explanationTextId = active ? 1 : 0;
      if (keyHigh >= 0) {
        // Check boxes are added only when active. The tips box, if shown, gets a 15 pixel bottom
        // inset before the opt-in box, and a boolean field is set true after each add.
        if (active) {
          if (showTipsCheckBox) {
            this.add((JCheckBox) MemberLookup.field(-2985093344542589519L, key).get(this), gb.nextLine().insetBottom(15));
            MemberLookup.field(-2985271830910295293L, key).setBoolean(this, true);
          }
          this.add((JCheckBox) MemberLookup.field(-2985554526901134170L, key).get(this), gb.nextLine());
          MemberLookup.field(-2985198866080623491L, key).setBoolean(this, true);
        }
        explanationTextId = 1142668260 - (char) -12659;
      }
      Object[] explanationMessageArgs = MemberLookup.args(decrypt(explanationTextId, 1142537190 + (char) -5402, (int) key),
                                                          messageKey, new Object[0]);
      Method explanationMessageMethod = MemberLookup.method(-3074147735457067814L, key);
      Object explanationText;
      try {
        explanationText = explanationMessageMethod.invoke(null, explanationMessageArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // A static method resolved by key wraps the message in a JEditorPane. The same method later
      // builds the link row pane.
      Object[] explanationPaneArgs = MemberLookup.args(explanationText, paneKey);
      Method explanationPaneMethod = MemberLookup.method(-2985491528878953296L, key);
      final JEditorPane selectedExplanation;
      try {
        selectedExplanation = (JEditorPane) explanationPaneMethod.invoke(null, explanationPaneArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Links in the explanation go to the browser listener. The pane starts hidden and only the
      // expand toggle shows it.
      selectedExplanation.addHyperlinkListener(new BrowserHyperlinkListener());
      selectedExplanation.setVisible(false);
      // A mutable holder is needed because the lambda and the TicketRegistry listener both capture
      // it and must see each other's changes.
      final AtomicBoolean expanded = new AtomicBoolean(false);
      Object[] moreMessageArgs = MemberLookup.args(decrypt(1142668260 - (char) -12652, 1142537190 + (char) -3630,
                                                           (int) key), messageKey, new Object[0]);
      Method moreMessageMethod = MemberLookup.method(-3074147735457067814L, key);
      Object moreText;
      try {
        moreText = moreMessageMethod.invoke(null, moreMessageArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] morePaneArgs = MemberLookup.args(moreText, paneKey);
      Method morePaneMethod = MemberLookup.method(-2985491528878953296L, key);
      final JEditorPane moreExplanation;
      try {
        moreExplanation = (JEditorPane) morePaneMethod.invoke(null, morePaneArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // TicketRegistry receives the same expanded flag and hidden pane as the arrow toggle, so
      // both act on shared state.
      moreExplanation.addHyperlinkListener(new TicketRegistry(this, expanded, selectedExplanation));
      moreExplanation.setFont(JBUI.Fonts.smallFont());
      // Arguments for a static method resolved by key that builds the ExpandLabel: a null first
      // argument, the down-arrow icon, a key, and the toggle to run.
      Object[] expandLabelArgs = MemberLookup.args(null, AllIcons.General.ArrowDown, expandLabelKey, (Runnable) () -> {
        try {
          // The lambda uses its own fixed key rather than one derived from the constructor
          // arguments.
          long lambdaKey = 16712633081651L;
          boolean inverted = NotificationHelper.isNotActive();
          Object[] getArgs = MemberLookup.noArgs();
          Method getMethod = MemberLookup.method(-2411496926285128536L, lambdaKey);
          boolean newValue;
          try {
            // Reads the flag through a no-argument method resolved by key and invoked on the
            // AtomicBoolean.
            newValue = (Boolean) getMethod.invoke(expanded, getArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The value is negated only when isNotActive returns false. In that case a false flag is
          // stored as true, and the pane is shown.
          if (!inverted) {
            newValue = !newValue;
          }
          Object[] setArgs = MemberLookup.args(newValue);
          Method setMethod = MemberLookup.method(-2428479887272910720L, lambdaKey);
          try {
            setMethod.invoke(expanded, setArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] visibleArgs = MemberLookup.noArgs();
          Method visibleMethod = MemberLookup.method(-2411496926285128536L, lambdaKey);
          boolean visible;
          try {
            // Re-reads the flag after storing it, so visibility follows the stored value rather
            // than the local copy.
            visible = (Boolean) visibleMethod.invoke(expanded, visibleArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          selectedExplanation.setVisible(visible);
          ((List) MemberLookup.field(-2472664760669571982L, lambdaKey).get(this))
            .forEach((Consumer<Runnable>) Runnable::run);
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method expandLabelMethod = MemberLookup.method(-2985434287698036175L, key);
      final ExpandLabel expandLabel;
      try {
        expandLabel = (ExpandLabel) expandLabelMethod.invoke(null, expandLabelArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The arrow label and the link pane sit side by side in one row, with the hidden explanation
      // pane on the next row below.
      final Box rightBox = JBBox.createHorizontalBox();
      rightBox.add(expandLabel);
      rightBox.add(moreExplanation);
      this.add(rightBox, gb.nextLine().insetTop(15));
      this.add(selectedExplanation, gb.nextLine().insetTop(10));
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the stored boolean field as is when key is zero or negative, when inactive, or when
   * that field is false. Only otherwise does it consult the check box. For example, key=0 returns
   * the field's value even if the box is unchecked.
   */
  boolean isTipsSelected(long key) {
    try {
      boolean isOptedIn = NotificationHelper.isActive();
      boolean shown = MemberLookup.field(8252608249746818838L, key).getBoolean(this);
      if (key <= 0L || !isOptedIn || !shown) {
        return shown;
      }
      return ((JCheckBox) MemberLookup.field(8252803468501539236L, key).get(this)).isSelected();
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Follows the same rule as isTipsSelected but reads another field and another box. A field value
   * of false is returned without looking at the box.
   */
  boolean isOptInSelected(long key) {
    try {
      boolean isEduEditor = NotificationHelper.isActive();
      boolean shown = MemberLookup.field(4843075008599163353L, key).getBoolean(this);
      if (key <= 0L || !isEduEditor || !shown) {
        return shown;
      }
      return ((JCheckBox) MemberLookup.field(4842868803945761026L, key).get(this)).isSelected();
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Resolves a field by key and invokes a method, also resolved by key, on that field's value with
   * the listener as its only argument.
   */
  void addListener(Runnable listener, long key) {
    try {
      Object target = MemberLookup.field(1112126427247290034L, key).get(this);
      Object[] addArgs = MemberLookup.args(listener);
      Method addMethod = MemberLookup.method(912443462021605098L, key);
      try {
        addMethod.invoke(target, addArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Nullable
  List getTips(int keyHigh, short keyMid, char keyLow) {
    try {
      // Packs the three arguments into a 48-bit key in the same way as the constructor.
      long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long firstKey = key ^ 0x2e677c365ff4L;
      long secondKey = key ^ 0x5876d7496e45L;
      final boolean isEduEditor = NotificationHelper.isActive();

      if (!MemberLookup.field(3274855631926587449L, key).getBoolean(this)) {
        return null;
      }

      final ArrayList list = new ArrayList<>();
      Object[] firstArgs = MemberLookup.args(firstKey);
      Method firstMethod = MemberLookup.method(3343204760105775400L, key);
      boolean isTipsSelected;
      try {
        // The first answer decides the first entry. When keyHigh is negative or the panel is
        // inactive, this same answer also decides the last entry.
        isTipsSelected = (Boolean) firstMethod.invoke(this, firstArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // When keyHigh is non-negative and the panel is active, a true first answer adds one string,
      // and the second query then replaces the flag. For example, if the first answer is true and
      // the second false, the list holds one entry.
      if (keyHigh >= 0 && isEduEditor) {
        if (isTipsSelected) {
          Object[] addArgs = MemberLookup.args(decrypt(-2077328430 - 25890, -2077328430 - 23317, (int) key));
          Method addMethod = MemberLookup.method(3365533035536827639L, key);
          try {
            addMethod.invoke(list, addArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] secondArgs = MemberLookup.args(secondKey);
        Method secondMethod = MemberLookup.method(3343230064230724164L, key);
        try {
          isTipsSelected = (Boolean) secondMethod.invoke(this, secondArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // When inactive, or when the deciding flag is false, the list is returned without the second
      // string and may be empty.
      if (!isEduEditor || !isTipsSelected) {
        return list;
      }
      Object[] addArgs = MemberLookup.args(decrypt(-2077328430 - 25887, 2077328430 + 9535, (int) key));
      Method addMethod = MemberLookup.method(3365533035536827639L, key);
      try {
        ((Boolean) addMethod.invoke(list, addArgs)).booleanValue();
        return list;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds an HTML viewer whose content has a style tag, followed by the given text inside a body
   * element, with everything wrapped in an html element.
   */
  private static JEditorPane createHtmlPane(@NlsContexts.DetailedDescription String text, long key) {
    try {
      long colorKey = key ^ 0x33cfe8483388L;
      JEditorPane htmlViewer = new SwingHelper.HtmlViewerBuilder().create();
      HtmlBuilder htmlBuilder = new HtmlBuilder();
      HtmlChunk.Element styleTag = HtmlChunk.tag(decrypt(-148371240 - -26548, -148371240 - -12176, (int) key));
      JBFont font = JBUI.Fonts.smallFont();
      Color labelDisabledForeground = UIUtil.getLabelDisabledForeground();
      Object[] colorArgs = MemberLookup.args(colorKey);
      // The link color comes from a static method resolved by key and called with the derived
      // color key.
      Method colorMethod = MemberLookup.method(5426624603974308570L, key);
      JBColor linkColor;
      try {
        linkColor = (JBColor) colorMethod.invoke(null, colorArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The CSS declaration uses the small font, the disabled label foreground for text, and the
      // resolved link color.
      htmlBuilder.append(styleTag.addRaw(UIUtil.getCssFontDeclaration(font, labelDisabledForeground, linkColor, null)));
      // The text is appended as raw HTML, so any markup it contains, links included, is rendered.
      htmlBuilder.append(HtmlChunk.raw(text).wrapWith(HtmlChunk.body()));
      htmlViewer.setText(htmlBuilder.wrapWith(HtmlChunk.html()).toString());
      return htmlViewer;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static ApplicationInfoEx getAppInfo(long key) {
    // Prefers the running application's info; with no application it falls back to the shadow
    // instance, unless isNotActive is true. In that case null is returned.
    boolean isNotActive = NotificationHelper.isNotActive();
    ApplicationInfo app = null;
    if (ApplicationManager.getApplication() != null) {
      app = ApplicationInfo.getInstance();
    }
    if (!isNotActive && app == null) {
      app = ApplicationInfoImpl.getShadowInstance();
    }
    return (ApplicationInfoEx) app;
  }

  private static void fail(int code) {
    long key = 76895571158389L;
    // Formats a message template from the string table with two more table strings, and always
    // throws IllegalStateException with the result.
    String message = String.format(decrypt(-1523295540 - 16038, 1523295540 + 4757, (int) key),
                                   decrypt(-1523295540 - 16037, 1523295540 - 2196, (int) key),
                                   decrypt(-1523295540 - 16040, 1523295540 + 11236, (int) key));
    throw new IllegalStateException(message);
  }

  private static String decrypt(int id, int salt, int key) {
    // Only the low 16 bits are kept, and the result must be below 11 or the table lookup below
    // throws ArrayIndexOutOfBoundsException.
    int index = (id ^ key ^ 0x395b) & 0xffff;
    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int shift;
      // The low byte of the stored first character picks a shift from a fixed table of 256
      // entries, which is read before any character is unmasked.
      switch (chars[0] & 0xff) {
        case 0: shift = 37; break;
        case 1: shift = 236; break;
        case 2: shift = 170; break;
        case 3: shift = 174; break;
        case 4: shift = 112; break;
        case 5: shift = 86; break;
        case 6: shift = 184; break;
        case 7: shift = 169; break;
        case 8: shift = 193; break;
        case 9: shift = 8; break;
        case 10: shift = 120; break;
        case 11: shift = 115; break;
        case 12: shift = 137; break;
        case 13: shift = 199; break;
        case 14: shift = 102; break;
        case 15: shift = 17; break;
        case 16: shift = 82; break;
        case 17: shift = 6; break;
        case 18: shift = 80; break;
        case 19: shift = 33; break;
        case 20: shift = 185; break;
        case 21: shift = 109; break;
        case 22: shift = 91; break;
        case 23: shift = 110; break;
        case 24: shift = 221; break;
        case 25: shift = 104; break;
        case 26: shift = 50; break;
        case 27: shift = 42; break;
        case 28: shift = 13; break;
        case 29: shift = 95; break;
        case 30: shift = 45; break;
        case 31: shift = 52; break;
        case 32: shift = 128; break;
        case 33: shift = 0; break;
        case 34: shift = 178; break;
        case 35: shift = 28; break;
        case 36: shift = 142; break;
        case 37: shift = 165; break;
        case 38: shift = 114; break;
        case 39: shift = 71; break;
        case 40: shift = 116; break;
        case 41: shift = 217; break;
        case 42: shift = 232; break;
        case 43: shift = 23; break;
        case 44: shift = 251; break;
        case 45: shift = 1; break;
        case 46: shift = 113; break;
        case 47: shift = 197; break;
        case 48: shift = 189; break;
        case 49: shift = 16; break;
        case 50: shift = 40; break;
        case 51: shift = 140; break;
        case 52: shift = 200; break;
        case 53: shift = 46; break;
        case 54: shift = 253; break;
        case 55: shift = 149; break;
        case 56: shift = 255; break;
        case 57: shift = 122; break;
        case 58: shift = 41; break;
        case 59: shift = 7; break;
        case 60: shift = 181; break;
        case 61: shift = 66; break;
        case 62: shift = 97; break;
        case 63: shift = 206; break;
        case 64: shift = 69; break;
        case 65: shift = 27; break;
        case 66: shift = 103; break;
        case 67: shift = 96; break;
        case 68: shift = 143; break;
        case 69: shift = 144; break;
        case 70: shift = 220; break;
        case 71: shift = 156; break;
        case 72: shift = 3; break;
        case 73: shift = 111; break;
        case 74: shift = 167; break;
        case 75: shift = 222; break;
        case 76: shift = 30; break;
        case 77: shift = 135; break;
        case 78: shift = 12; break;
        case 79: shift = 234; break;
        case 80: shift = 5; break;
        case 81: shift = 225; break;
        case 82: shift = 25; break;
        case 83: shift = 19; break;
        case 84: shift = 81; break;
        case 85: shift = 85; break;
        case 86: shift = 201; break;
        case 87: shift = 227; break;
        case 88: shift = 160; break;
        case 89: shift = 195; break;
        case 90: shift = 207; break;
        case 91: shift = 212; break;
        case 92: shift = 237; break;
        case 93: shift = 2; break;
        case 94: shift = 230; break;
        case 95: shift = 245; break;
        case 96: shift = 198; break;
        case 97: shift = 53; break;
        case 98: shift = 79; break;
        case 99: shift = 93; break;
        case 100: shift = 36; break;
        case 101: shift = 38; break;
        case 102: shift = 183; break;
        case 103: shift = 219; break;
        case 104: shift = 126; break;
        case 105: shift = 249; break;
        case 106: shift = 39; break;
        case 107: shift = 175; break;
        case 108: shift = 204; break;
        case 109: shift = 239; break;
        case 110: shift = 168; break;
        case 111: shift = 231; break;
        case 112: shift = 176; break;
        case 113: shift = 196; break;
        case 114: shift = 228; break;
        case 115: shift = 163; break;
        case 116: shift = 157; break;
        case 117: shift = 62; break;
        case 118: shift = 151; break;
        case 119: shift = 51; break;
        case 120: shift = 136; break;
        case 121: shift = 164; break;
        case 122: shift = 194; break;
        case 123: shift = 171; break;
        case 124: shift = 182; break;
        case 125: shift = 83; break;
        case 126: shift = 60; break;
        case 127: shift = 100; break;
        case 128: shift = 248; break;
        case 129: shift = 18; break;
        case 130: shift = 44; break;
        case 131: shift = 59; break;
        case 132: shift = 34; break;
        case 133: shift = 180; break;
        case 134: shift = 158; break;
        case 135: shift = 159; break;
        case 136: shift = 11; break;
        case 137: shift = 246; break;
        case 138: shift = 84; break;
        case 139: shift = 129; break;
        case 140: shift = 20; break;
        case 141: shift = 31; break;
        case 142: shift = 123; break;
        case 143: shift = 152; break;
        case 144: shift = 107; break;
        case 145: shift = 61; break;
        case 146: shift = 48; break;
        case 147: shift = 224; break;
        case 148: shift = 77; break;
        case 149: shift = 78; break;
        case 150: shift = 119; break;
        case 151: shift = 124; break;
        case 152: shift = 210; break;
        case 153: shift = 244; break;
        case 154: shift = 88; break;
        case 155: shift = 155; break;
        case 156: shift = 138; break;
        case 157: shift = 208; break;
        case 158: shift = 139; break;
        case 159: shift = 32; break;
        case 160: shift = 64; break;
        case 161: shift = 242; break;
        case 162: shift = 125; break;
        case 163: shift = 223; break;
        case 164: shift = 73; break;
        case 165: shift = 162; break;
        case 166: shift = 233; break;
        case 167: shift = 187; break;
        case 168: shift = 202; break;
        case 169: shift = 15; break;
        case 170: shift = 67; break;
        case 171: shift = 161; break;
        case 172: shift = 92; break;
        case 173: shift = 87; break;
        case 174: shift = 190; break;
        case 175: shift = 254; break;
        case 176: shift = 150; break;
        case 177: shift = 24; break;
        case 178: shift = 55; break;
        case 179: shift = 213; break;
        case 180: shift = 241; break;
        case 181: shift = 130; break;
        case 182: shift = 211; break;
        case 183: shift = 147; break;
        case 184: shift = 35; break;
        case 185: shift = 215; break;
        case 186: shift = 141; break;
        case 187: shift = 205; break;
        case 188: shift = 99; break;
        case 189: shift = 117; break;
        case 190: shift = 154; break;
        case 191: shift = 90; break;
        case 192: shift = 94; break;
        case 193: shift = 56; break;
        case 194: shift = 89; break;
        case 195: shift = 243; break;
        case 196: shift = 148; break;
        case 197: shift = 75; break;
        case 198: shift = 127; break;
        case 199: shift = 133; break;
        case 200: shift = 203; break;
        case 201: shift = 177; break;
        case 202: shift = 131; break;
        case 203: shift = 72; break;
        case 204: shift = 106; break;
        case 205: shift = 186; break;
        case 206: shift = 226; break;
        case 207: shift = 214; break;
        case 208: shift = 166; break;
        case 209: shift = 68; break;
        case 210: shift = 173; break;
        case 211: shift = 247; break;
        case 212: shift = 250; break;
        case 213: shift = 9; break;
        case 214: shift = 74; break;
        case 215: shift = 172; break;
        case 216: shift = 235; break;
        case 217: shift = 121; break;
        case 218: shift = 54; break;
        case 219: shift = 4; break;
        case 220: shift = 218; break;
        case 221: shift = 252; break;
        case 222: shift = 229; break;
        case 223: shift = 240; break;
        case 224: shift = 134; break;
        case 225: shift = 21; break;
        case 226: shift = 76; break;
        case 227: shift = 145; break;
        case 228: shift = 29; break;
        case 229: shift = 43; break;
        case 230: shift = 118; break;
        case 231: shift = 70; break;
        case 232: shift = 47; break;
        case 233: shift = 57; break;
        case 234: shift = 49; break;
        case 235: shift = 98; break;
        case 236: shift = 10; break;
        case 237: shift = 209; break;
        case 238: shift = 22; break;
        case 239: shift = 132; break;
        case 240: shift = 101; break;
        case 241: shift = 216; break;
        case 242: shift = 179; break;
        case 243: shift = 153; break;
        case 244: shift = 58; break;
        case 245: shift = 105; break;
        case 246: shift = 26; break;
        case 247: shift = 188; break;
        case 248: shift = 238; break;
        case 249: shift = 146; break;
        case 250: shift = 65; break;
        case 251: shift = 191; break;
        case 252: shift = 63; break;
        case 253: shift = 14; break;
        case 254: shift = 192; break;
        default: shift = 108; break;
      }
      // Both starting masks come from salt XOR key minus the shift, modulo 256. For example, a low
      // byte of 16 with a shift of 37 gives -21, which becomes 235.
      int mixed = salt ^ key;
      int evenMask = (mixed & 0xff) - shift;
      if (evenMask < 0) {
        evenMask += 256;
      }
      // The odd mask uses bits 8 to 15 of the mixed value and wraps to 0 to 255 the same way.
      int oddMask = ((mixed & 0xffff) >>> 8) - shift;
      if (oddMask < 0) {
        oddMask += 256;
      }
      // Even and odd positions keep separate masks. After each character, its mask is rotated
      // right by 3 within 8 bits and XORed with the unmasked character, so the value 1 rotates to
      // 32 before the XOR.
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (chars[position] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      // Cached so that later calls with the same index skip the work and return the same interned
      // string.
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }

  /**
   * T is inferred as an unchecked type at call sites and the cast is erased, so the original
   * Throwable is thrown unchanged. The RuntimeException return type lets callers write throw
   * sneakyThrow(t) as a terminating statement.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
