package com.intellij.ide.codewithme.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.dialogs.ExpandLabel;
import com.intellij.ide.codeWithMe.sharing.SettingItem;
import com.intellij.ide.codeWithMe.sharing.SettingsModel;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExpandableOptionsPanel extends JBPanel<ExpandableOptionsPanel> {
  final CodeWithMeSettingsPanel settingsPanel;
  private @Nullable ExpandLabel arrowLabel;
  private @Nullable JEditorPane descriptionPane;
  private final @NotNull AtomicBoolean updating = new AtomicBoolean(false);
  private static final String[] encoded;
  private static final String[] decoded;

  static {
    String[] table = new String[7];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '=';
    int position = -1;
    int seed = 94;
    boolean lastBlock = false;
    // every entry is preceded by its length; the second block uses another seed
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 43;
            break;
          case 1:
            mask = 96;
            break;
          case 2:
            mask = 43;
            break;
          case 3:
            mask = 89;
            break;
          case 4:
            mask = 40;
            break;
          case 5:
            mask = 35;
            break;
          default:
            mask = 56;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      table[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0006';
      position = -1;
      seed = 65;
      lastBlock = true;
    }
    encoded = table;
    decoded = new String[7];
  }

  ExpandableOptionsPanel(@NotNull CodeWithMeSettingsPanel settingsPanel,
                         long key,
                         @NotNull SettingsModel model) {
    super(new GridBagLayout());

    this.settingsPanel = settingsPanel;

    long initKey = key ^ 0xc12e7ba8922L;
    long listenerKey = key ^ 0x3190398b8efaL;
    int keyHigh = (int) (listenerKey >>> 32);
    int keyMiddle = (int) (listenerKey << 32 >>> 48);
    int keyLow = (int) (listenerKey << 48 >>> 48);
    try {
      invoke(null, CodeWithMeReflection.args(initKey, this), CodeWithMeReflection.method(-5162650543945038815L, key));

      // rebuild the content whenever the model publishes a new pair
      invoke(model, CodeWithMeReflection.args(keyHigh,
          CodeWithMeReflection.field(-5148223252485663750L, key).get(null),
          CodeWithMeReflection.field(-5149246627284837206L, key).get(null),
          (Consumer<Pair>) pair -> setContent(model, pair), (short) keyMiddle, (char) keyLow),
        CodeWithMeReflection.method(-5161990542066248191L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void setContent(SettingsModel model, Pair pair) {
    try {
      long key = 93353989244487L;
      long buildKey = key ^ 0x33e9305e8e01L;
      int keyHigh = (int) (buildKey >>> 32);
      int keyMiddle = (int) (buildKey << 32 >>> 48);
      int keyLow = (int) (buildKey << 48 >>> 48);
      List toggleOptions = (List) pair.first;
      Boolean expanded = (Boolean) pair.second;
      removeAll();
      invoke(this, CodeWithMeReflection.args(model, toggleOptions, keyHigh, Boolean.TRUE.equals(expanded),
          (short) keyMiddle, (char) keyLow),
        CodeWithMeReflection.method(332419426577230143L, key));
      ((CodeWithMeSettingsPanel) CodeWithMeReflection.field(332539678633372183L, key).get(this)).revalidate();
      ((CodeWithMeSettingsPanel) CodeWithMeReflection.field(332539678633372183L, key).get(this)).repaint();
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void buildOptions(
    @NotNull SettingsModel model,
    List toggleOptions,
    int startFrom,
    boolean expandedByDefault,
    short keyMiddle,
    char keyLow
  ) {
    try {
      long key = (long) startFrom << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long headerKey = key ^ 0x49c24c8a9bf9L;
      long attachKey = key ^ 0x12b511940cbfL;
      long checkBoxKey = key ^ 0x3455f472ab6dL;
      long stateKey = key ^ 0x2dc2c28efee7L;
      long messageKey = key ^ 0x3740475398c7L;
      long paneKey = key ^ 0x5c96d2947942L;
      long arrowKey = key ^ 0x2dbe74219830L;
      int flag = ControlFlags.flag();
      GridBag bag = new GridBag()
        .setDefaultAnchor(GridBagConstraints.NORTHWEST)
        .setDefaultWeightX(1.0)
        .setDefaultFill(GridBagConstraints.HORIZONTAL);

      boolean noOptions = expandedByDefault;
      if (startFrom > 0 && flag == 0) {
        if (expandedByDefault) {
          Object owner = CodeWithMeReflection.field(-8458788167817583594L, key).get(this);
          JPanel header = (JPanel) invoke(owner, CodeWithMeReflection.args(headerKey),
            CodeWithMeReflection.method(-8458017096542612507L, key));
          add(header, bag.nextLine().insetBottom(20));
        }
        noOptions = (Boolean) invoke(toggleOptions, CodeWithMeReflection.noArgs(),
          CodeWithMeReflection.method(-8569083197745359531L, key));
      }

      int index;
      if (flag != 0) {
        index = expandedByDefault ? 1 : 0;
      }
      else if (noOptions) {
        Object owner = CodeWithMeReflection.field(-8458788167817583594L, key).get(this);
        Object ownerForField = CodeWithMeReflection.field(-8458788167817583594L, key).get(this);
        invoke(owner, CodeWithMeReflection.args(CodeWithMeReflection.field(-8457794390734144780L, key).get(ownerForField), attachKey),
          CodeWithMeReflection.method(-8461635494490467079L, key));
        return;
      }
      else {
        index = 0;
      }

      boolean descriptionSkipped = false;
      while (true) {
        int size = (Integer) invoke(toggleOptions, CodeWithMeReflection.noArgs(),
          CodeWithMeReflection.method(-8566052472188659134L, key));
        Object element;
        if (index < size) {
          element = invoke(toggleOptions, CodeWithMeReflection.args(index),
            CodeWithMeReflection.method(-8567524806073760991L, key));
        }
        else if (startFrom < 0) {
          // not a setting item, the cast below fails
          element = this;
        }
        else {
          break;
        }
        SettingItem toggleOption = (SettingItem) element;

        Object text = invoke(toggleOption, CodeWithMeReflection.noArgs(),
          CodeWithMeReflection.method(-8458846377817838150L, key));
        JCheckBox checkbox = (JCheckBox) invoke(null, CodeWithMeReflection.args(text, checkBoxKey),
          CodeWithMeReflection.method(-8458167709012819550L, key));
        Object optionId = invoke(toggleOption, CodeWithMeReflection.noArgs(),
          CodeWithMeReflection.method(-8436041772873984148L, key));
        boolean selected = (Boolean) invoke(model, CodeWithMeReflection.args(stateKey, optionId),
          CodeWithMeReflection.method(-8458110207758719943L, key));
        checkbox.setSelected(selected);
        checkbox.addActionListener(e -> onOptionToggled(model, toggleOption, checkbox, e));

        GridBag constraints = bag.nextLine();
        if (flag != 0) {
          descriptionSkipped = true;
          break;
        }
        if (keyLow > '\0') {
          int count = (Integer) invoke(toggleOptions, CodeWithMeReflection.noArgs(),
            CodeWithMeReflection.method(-8566052472188659134L, key));
          if (index != count - 1) {
            constraints = constraints.insetBottom(4);
          }
          add(checkbox, constraints);
        }

        // the first checkbox is also handed to the owner
        if (index == 0) {
          Object owner = CodeWithMeReflection.field(-8458788167817583594L, key).get(this);
          invoke(owner, CodeWithMeReflection.args(checkbox, attachKey),
            CodeWithMeReflection.method(-8461635494490467079L, key));
        }
        index++;
      }

      if (!descriptionSkipped) {
        Object description = invoke(null, CodeWithMeReflection.args(decryptString(-1694472960 - -(char) -26642,
            -1694472960 - -15327, (int) key), messageKey, new Object[0]),
          CodeWithMeReflection.method(-8566122168866778989L, key));
        Object pane = invoke(null, CodeWithMeReflection.args(paneKey, description, JBUI.Fonts.label()),
          CodeWithMeReflection.method(-8457953226430722128L, key));
        CodeWithMeReflection.field(-8458670529608945687L, key).set(this, pane);
        ((JEditorPane) CodeWithMeReflection.field(-8458670529608945687L, key).get(this))
          .addHyperlinkListener(new BrowserHyperlinkListener());
        ((JEditorPane) CodeWithMeReflection.field(-8458670529608945687L, key).get(this))
          .setVisible(false);
        Object state = CodeWithMeReflection.field(-8458736804471946515L, key).get(this);
        invoke(state, CodeWithMeReflection.args(false), CodeWithMeReflection.method(-8558767470001473547L, key));
      }

      Object html = invoke(null, CodeWithMeReflection.args(decryptString(-1694472960 - -(char) -26641,
          -1694472960 - -(char) -29380, (int) key), messageKey, new Object[0]),
        CodeWithMeReflection.method(-8566122168866778989L, key));
      JEditorPane editorPane = (JEditorPane) invoke(null, CodeWithMeReflection.args(paneKey, html, JBUI.Fonts.label()),
        CodeWithMeReflection.method(-8457953226430722128L, key));
      editorPane.addHyperlinkListener(new OptionsLinkListener(this));
      editorPane.setFont(JBUI.Fonts.smallFont());
      Object arrow = invoke(null, CodeWithMeReflection.args(null, AllIcons.General.ArrowRight, arrowKey,
          (Runnable) this::onArrowClicked),
        CodeWithMeReflection.method(-8441732532450957704L, key));
      CodeWithMeReflection.field(-8458531806847301852L, key).set(this, arrow);
      // display arrow and link on a single line
      Box arrowAndLink = JBBox.createHorizontalBox();
      arrowAndLink.add((ExpandLabel) CodeWithMeReflection.field(-8458531806847301852L, key).get(this));
      arrowAndLink.add(editorPane);
      add(arrowAndLink, bag.nextLine().insetTop(15));

      add((JEditorPane) CodeWithMeReflection.field(-8458670529608945687L, key).get(this),
        bag.nextLine().insetTop(10));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void updateLayout(int keyHigh, short keyMiddle, char keyLow) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      int flag = ControlFlags.flag();
      AtomicBoolean state = (AtomicBoolean) CodeWithMeReflection.field(-5108289696215699094L, key).get(this);
      boolean value = (Boolean) invoke(CodeWithMeReflection.field(-5108289696215699094L, key).get(this),
        CodeWithMeReflection.noArgs(), CodeWithMeReflection.method(-5009412047990851494L, key));
      if (flag == 0) {
        value = !value;
      }
      invoke(state, CodeWithMeReflection.args(value), CodeWithMeReflection.method(-4990528855932435342L, key));

      Object target = this;
      if (keyMiddle <= 0) {
        if (flag == 0 && (JEditorPane) CodeWithMeReflection.field(-5108223410140554130L, key).get(target) != null) {
          JEditorPane pane = (JEditorPane) CodeWithMeReflection.field(-5108223410140554130L, key).get(this);
          boolean visible = (Boolean) invoke(CodeWithMeReflection.field(-5108289696215699094L, key).get(this),
            CodeWithMeReflection.noArgs(), CodeWithMeReflection.method(-5009412047990851494L, key));
          pane.setVisible(visible);
        }
        if (keyLow <= '\0') {
          ((CodeWithMeSettingsPanel) target).repaint();
          return;
        }
      }
      if (flag != 0) {
        ((CodeWithMeSettingsPanel) CodeWithMeReflection.field(-5108371854811228271L, key).get(this)).repaint();
        return;
      }

      Object layoutTarget = (ExpandLabel) CodeWithMeReflection.field(-5108647663403977565L, key).get(this);
      if (keyMiddle < 0) {
        if (layoutTarget != null) {
          ExpandLabel arrowLabel = (ExpandLabel) CodeWithMeReflection.field(-5108647663403977565L, key).get(this);
          boolean expanded = (Boolean) invoke(CodeWithMeReflection.field(-5108289696215699094L, key).get(this),
            CodeWithMeReflection.noArgs(), CodeWithMeReflection.method(-5009412047990851494L, key));
          Icon icon = expanded
            ? AllIcons.General.ArrowDown
            : AllIcons.General.ArrowRight;
          arrowLabel.setIcon(icon);
        }
        layoutTarget = CodeWithMeReflection.field(-5108371854811228271L, key).get(this);
      }
      ((CodeWithMeSettingsPanel) layoutTarget).revalidate();
      ((CodeWithMeSettingsPanel) CodeWithMeReflection.field(-5108371854811228271L, key).get(this)).repaint();
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void onArrowClicked() {
    try {
      long key = 85431951207524L;
      long layoutKey = key ^ 0x189ae9b117a5L;
      invoke(this, CodeWithMeReflection.args((int) (layoutKey >>> 32), (short) (int) (layoutKey << 32 >>> 48),
          (char) (int) (layoutKey << 48 >>> 48)),
        CodeWithMeReflection.method(-5854758719898609805L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static void onOptionToggled(SettingsModel model, SettingItem toggleOption, JCheckBox checkbox, ActionEvent event) {
    try {
      long key = 12440121673093L;
      long toggleKey = key ^ 0x643ab1b9988aL;
      int keyHigh = (int) (toggleKey >>> 32);
      int keyMiddle = (int) (toggleKey << 32 >>> 48);
      int keyLow = (int) (toggleKey << 48 >>> 48);
      Object optionId = invoke(toggleOption, CodeWithMeReflection.noArgs(),
        CodeWithMeReflection.method(-8705945254434088273L, key));
      invoke(model, CodeWithMeReflection.args(keyHigh, (short) keyMiddle, optionId, (char) keyLow, checkbox.isSelected()),
        CodeWithMeReflection.method(-8692386760478339736L, key));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // unwraps the cause of a failed reflective call
  private static Object invoke(Object target, Object[] arguments, Method method) throws Throwable {
    try {
      return method.invoke(target, arguments);
    }
    catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  private static String decryptString(int index, int keyPart, int salt) {
    int slot = (index ^ salt ^ 0x74a8) & 0xffff;
    if (ExpandableOptionsPanel.decoded[slot] == null) {
      char[] chars = encoded[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 181; break;
        case 1: shift = 186; break;
        case 2: shift = 197; break;
        case 3: shift = 169; break;
        case 4: shift = 112; break;
        case 5: shift = 219; break;
        case 6: shift = 72; break;
        case 7: shift = 6; break;
        case 8: shift = 0; break;
        case 9: shift = 36; break;
        case 10: shift = 115; break;
        case 11: shift = 28; break;
        case 12: shift = 77; break;
        case 13: shift = 62; break;
        case 14: shift = 135; break;
        case 15: shift = 161; break;
        case 16: shift = 178; break;
        case 17: shift = 14; break;
        case 18: shift = 229; break;
        case 19: shift = 74; break;
        case 20: shift = 163; break;
        case 21: shift = 166; break;
        case 22: shift = 2; break;
        case 23: shift = 230; break;
        case 24: shift = 160; break;
        case 25: shift = 138; break;
        case 26: shift = 150; break;
        case 27: shift = 7; break;
        case 28: shift = 19; break;
        case 29: shift = 33; break;
        case 30: shift = 42; break;
        case 31: shift = 58; break;
        case 32: shift = 200; break;
        case 33: shift = 170; break;
        case 34: shift = 20; break;
        case 35: shift = 83; break;
        case 36: shift = 13; break;
        case 37: shift = 165; break;
        case 38: shift = 39; break;
        case 39: shift = 25; break;
        case 40: shift = 208; break;
        case 41: shift = 50; break;
        case 42: shift = 113; break;
        case 43: shift = 98; break;
        case 44: shift = 90; break;
        case 45: shift = 223; break;
        case 46: shift = 148; break;
        case 47: shift = 146; break;
        case 48: shift = 123; break;
        case 49: shift = 114; break;
        case 50: shift = 68; break;
        case 51: shift = 152; break;
        case 52: shift = 61; break;
        case 53: shift = 102; break;
        case 54: shift = 195; break;
        case 55: shift = 188; break;
        case 56: shift = 133; break;
        case 57: shift = 87; break;
        case 58: shift = 126; break;
        case 59: shift = 194; break;
        case 60: shift = 44; break;
        case 61: shift = 244; break;
        case 62: shift = 91; break;
        case 63: shift = 110; break;
        case 64: shift = 233; break;
        case 65: shift = 158; break;
        case 66: shift = 168; break;
        case 67: shift = 79; break;
        case 68: shift = 67; break;
        case 69: shift = 106; break;
        case 70: shift = 130; break;
        case 71: shift = 134; break;
        case 72: shift = 117; break;
        case 73: shift = 51; break;
        case 74: shift = 136; break;
        case 75: shift = 176; break;
        case 76: shift = 237; break;
        case 77: shift = 41; break;
        case 78: shift = 11; break;
        case 79: shift = 192; break;
        case 80: shift = 21; break;
        case 81: shift = 63; break;
        case 82: shift = 227; break;
        case 83: shift = 174; break;
        case 84: shift = 16; break;
        case 85: shift = 203; break;
        case 86: shift = 35; break;
        case 87: shift = 45; break;
        case 88: shift = 76; break;
        case 89: shift = 80; break;
        case 90: shift = 141; break;
        case 91: shift = 145; break;
        case 92: shift = 250; break;
        case 93: shift = 212; break;
        case 94: shift = 207; break;
        case 95: shift = 213; break;
        case 96: shift = 202; break;
        case 97: shift = 238; break;
        case 98: shift = 142; break;
        case 99: shift = 175; break;
        case 100: shift = 167; break;
        case 101: shift = 65; break;
        case 102: shift = 4; break;
        case 103: shift = 9; break;
        case 104: shift = 140; break;
        case 105: shift = 127; break;
        case 106: shift = 71; break;
        case 107: shift = 15; break;
        case 108: shift = 34; break;
        case 109: shift = 22; break;
        case 110: shift = 1; break;
        case 111: shift = 225; break;
        case 112: shift = 187; break;
        case 113: shift = 24; break;
        case 114: shift = 162; break;
        case 115: shift = 66; break;
        case 116: shift = 131; break;
        case 117: shift = 242; break;
        case 118: shift = 210; break;
        case 119: shift = 129; break;
        case 120: shift = 247; break;
        case 121: shift = 93; break;
        case 122: shift = 139; break;
        case 123: shift = 177; break;
        case 124: shift = 92; break;
        case 125: shift = 116; break;
        case 126: shift = 31; break;
        case 127: shift = 53; break;
        case 128: shift = 101; break;
        case 129: shift = 26; break;
        case 130: shift = 96; break;
        case 131: shift = 183; break;
        case 132: shift = 254; break;
        case 133: shift = 40; break;
        case 134: shift = 132; break;
        case 135: shift = 173; break;
        case 136: shift = 124; break;
        case 137: shift = 54; break;
        case 138: shift = 245; break;
        case 139: shift = 172; break;
        case 140: shift = 239; break;
        case 141: shift = 30; break;
        case 142: shift = 216; break;
        case 143: shift = 97; break;
        case 144: shift = 246; break;
        case 145: shift = 255; break;
        case 146: shift = 149; break;
        case 147: shift = 69; break;
        case 148: shift = 88; break;
        case 149: shift = 70; break;
        case 150: shift = 191; break;
        case 151: shift = 253; break;
        case 152: shift = 99; break;
        case 153: shift = 60; break;
        case 154: shift = 143; break;
        case 155: shift = 59; break;
        case 156: shift = 119; break;
        case 157: shift = 205; break;
        case 158: shift = 81; break;
        case 159: shift = 32; break;
        case 160: shift = 17; break;
        case 161: shift = 164; break;
        case 162: shift = 52; break;
        case 163: shift = 211; break;
        case 164: shift = 109; break;
        case 165: shift = 157; break;
        case 166: shift = 105; break;
        case 167: shift = 252; break;
        case 168: shift = 147; break;
        case 169: shift = 56; break;
        case 170: shift = 122; break;
        case 171: shift = 228; break;
        case 172: shift = 159; break;
        case 173: shift = 199; break;
        case 174: shift = 217; break;
        case 175: shift = 12; break;
        case 176: shift = 27; break;
        case 177: shift = 184; break;
        case 178: shift = 204; break;
        case 179: shift = 100; break;
        case 180: shift = 128; break;
        case 181: shift = 179; break;
        case 182: shift = 107; break;
        case 183: shift = 206; break;
        case 184: shift = 120; break;
        case 185: shift = 235; break;
        case 186: shift = 234; break;
        case 187: shift = 153; break;
        case 188: shift = 248; break;
        case 189: shift = 218; break;
        case 190: shift = 241; break;
        case 191: shift = 75; break;
        case 192: shift = 29; break;
        case 193: shift = 82; break;
        case 194: shift = 104; break;
        case 195: shift = 5; break;
        case 196: shift = 209; break;
        case 197: shift = 243; break;
        case 198: shift = 47; break;
        case 199: shift = 232; break;
        case 200: shift = 10; break;
        case 201: shift = 49; break;
        case 202: shift = 249; break;
        case 203: shift = 196; break;
        case 204: shift = 189; break;
        case 205: shift = 193; break;
        case 206: shift = 185; break;
        case 207: shift = 18; break;
        case 208: shift = 108; break;
        case 209: shift = 89; break;
        case 210: shift = 144; break;
        case 211: shift = 137; break;
        case 212: shift = 215; break;
        case 213: shift = 121; break;
        case 214: shift = 55; break;
        case 215: shift = 23; break;
        case 216: shift = 155; break;
        case 217: shift = 84; break;
        case 218: shift = 224; break;
        case 219: shift = 48; break;
        case 220: shift = 236; break;
        case 221: shift = 8; break;
        case 222: shift = 38; break;
        case 223: shift = 151; break;
        case 224: shift = 240; break;
        case 225: shift = 37; break;
        case 226: shift = 73; break;
        case 227: shift = 221; break;
        case 228: shift = 43; break;
        case 229: shift = 94; break;
        case 230: shift = 118; break;
        case 231: shift = 190; break;
        case 232: shift = 231; break;
        case 233: shift = 222; break;
        case 234: shift = 220; break;
        case 235: shift = 3; break;
        case 236: shift = 85; break;
        case 237: shift = 180; break;
        case 238: shift = 171; break;
        case 239: shift = 64; break;
        case 240: shift = 57; break;
        case 241: shift = 111; break;
        case 242: shift = 156; break;
        case 243: shift = 214; break;
        case 244: shift = 198; break;
        case 245: shift = 251; break;
        case 246: shift = 95; break;
        case 247: shift = 86; break;
        case 248: shift = 125; break;
        case 249: shift = 226; break;
        case 250: shift = 201; break;
        case 251: shift = 182; break;
        case 252: shift = 154; break;
        case 253: shift = 46; break;
        case 254: shift = 78; break;
        default: shift = 103; break;
      }
      int mixed;
      int evenKey = ((mixed = keyPart ^ salt) & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        int parity = position % 2;
        char current = chars[position];
        if (parity == 0) {
          chars[position] = (char) (current ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      ExpandableOptionsPanel.decoded[slot] = new String(chars).intern();
    }
    return ExpandableOptionsPanel.decoded[slot];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
