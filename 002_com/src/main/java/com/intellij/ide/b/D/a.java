package com.intellij.ide.b.D;

import com.intellij.icons.AllIcons;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.newui.PluginLogoApi;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.GroupHeaderSeparator;
import com.intellij.ui.JBColor;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.popup.list.SelectablePanel;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.accessibility.AccessibleContextUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import com.jetbrains.codeWithMe.model.g;

public final class a implements ListCellRenderer {

  private final Map<String, Icon> iconCache = new HashMap<>();
  private final GY owner;
  private boolean enabled;
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  // Unpacks the encrypted string table that decryptString reads from.
  static {
    String[] table = new String[18];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0004';
    int position = -1;
    outer:
    while (true) {
      int seed = 80;
      position++;
      String chunk = packed.substring(position, position + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] buffer = chunk.toCharArray();
        int charCount = buffer.length;
        int cursor = 0;
        int limit = charCount;
        int currentSeed = seed;
        int ready;
        if (charCount <= 1) {
          ready = 0;
        }
        else {
          ready = 1;
        }
        while (true) {
          if (ready != 0) {
            if (limit <= cursor) {
              String value = new String(buffer).intern();
              switch (currentMode) {
                case 0:
                  table[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(position);
                    break;
                  }
                  encryptedStrings = table;
                  decryptedStrings = new String[18];
                  break outer;
                default:
                  table[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(position);
                    continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u0011';
                  position = -1;
                  break;
              }
              seed = 121;
              position++;
              chunk = packed.substring(position, position + chunkLength);
              mode = 0;
              break;
            }
            ready = 0;
            continue;
          }
          int xorSeed = currentSeed;
          char[] target = buffer;
          int slot = cursor;
          while (true) {
            char original = target[slot];
            int salt;
            switch (cursor % 7) {
              case 0:
                salt = 59;
                break;
              case 1:
                salt = 97;
                break;
              case 2:
                salt = 7;
                break;
              case 3:
                salt = 2;
                break;
              case 4:
                salt = 35;
                break;
              case 5:
                salt = 101;
                break;
              default:
                salt = 62;
                break;
            }
            target[slot] = (char) (original ^ (xorSeed ^ salt));
            cursor++;
            if (currentSeed != 0) {
              ready = 1;
              break;
            }
            xorSeed = currentSeed;
            target = buffer;
            slot = currentSeed;
          }
        }
      }
    }
  }

  private static void forwardPluginList(long key, Consumer forwardTarget) {
    try {
      if (GH.G() && PluginManagerCore.arePluginsInitialized()) {
        Object[] pluginsArgs = g.a(PluginManagerCore.getPlugins());
        Method pluginsMeth = g.d(1740266764988748801L, key);
        Object plugins = pluginsMeth.invoke(null, pluginsArgs);
        Object[] acceptArgs = g.a(plugins);
        Method acceptMeth = g.d(1976302657243177829L, key);
        acceptMeth.invoke(forwardTarget, acceptArgs);
        return;
      }

      CompletableFuture rawEnabledPluginsFuture = PluginManagerCore.INSTANCE.getEnabledPluginRawList();
      Object[] thenArgs = g.a(forwardTarget, (Executor) command -> SwingUtilities.invokeLater(command));
      Method thenMeth = g.d(1748988789472467359L, key);
      thenMeth.invoke(rawEnabledPluginsFuture, thenArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public a(long key, GY owner) {
    long forwardKey = key ^ 0x2fb355e4f684L;
    enabled = true;

    forwardPluginList(
      forwardKey,
      (Consumer<List>) entries -> {
        var iconCache = this.iconCache;

        for (Iterator it = entries.iterator(); it.hasNext(); ) {
          var value = (IdeaPluginDescriptor) it.next();

          if (value.getProductCode() == null) {
            continue;
          }

          Icon icon = PluginLogoApi.getIcon(value, 40, 40, null);
          iconCache.put(value.getProductCode(), icon);
        }
      }
    );

    this.owner = owner;
  }

  public void setEnabled(boolean enabled, long key) {
    this.enabled = enabled;
  }

  public
  Component createRendererComponent(
    final JList list,
    final com.intellij.ide.b.k node,
    final int index,
    final boolean isSelected,
    final long key,
    final boolean cellHasFocus
  ) {
    try {
      long holderKey = key ^ 0x1cf711091436L;
      int holderKeyHigh = (int) (holderKey >>> 32);
      int holderKeyMid = (int) (holderKey << 32 >>> 48);
      int holderKeyLow = (int) (holderKey << 48 >>> 48);
      long dataKey = key ^ 0x2a3e3f98ec43L;
      long checkKey = key ^ 0x544f20854bd9L;
      long stateKey = key ^ 0x6440a064e141L;
      int stateKeyHigh = (int) (stateKey >>> 32);
      int stateKeyMid = (int) (stateKey << 32 >>> 48);
      int stateKeyLow = (int) (stateKey << 48 >>> 48);
      long iconKey = key ^ 0x684a1ac910bbL;
      int iconKeyHigh = (int) (iconKey >>> 32);
      int iconKeyMid = (int) (iconKey << 32 >>> 48);
      int iconKeyLow = (int) (iconKey << 48 >>> 48);
      long titleKey = key ^ 0x3efaeb0172bfL;
      long subtitleKey = key ^ 0x48248aa47b14L;
      long colorKey = key ^ 0x60c70eb56ceaL;
      long groupKey = key ^ 0x7189903d0d12L;
      int groupKeyHigh = (int) (groupKey >>> 32);
      int groupKeyMid = (int) (groupKey << 32 >>> 48);
      int groupKeyLow = (int) (groupKey << 48 >>> 48);
      long messageKey = key ^ 0x60b4611b1204L;
      long groupPanelKey = key ^ 0x2322fa7ad1d7L;
      boolean state = GH.G();

      final JPanel panel = new JPanel(new BorderLayout());
      panel.setOpaque(false);
      Color fg = UIUtil.getListForeground(isSelected, true);

      Object ownerProp = g.c(58751336504795489L, key).get(this);
      Object[] holderArgs = g.a(holderKeyHigh, (short) holderKeyMid, (char) holderKeyLow, node);
      Method holderMeth = g.d(217624132474278695L, key);
      com.intellij.ide.b.W holder = (com.intellij.ide.b.W) holderMeth.invoke(ownerProp, holderArgs);

      com.intellij.G.I.D pluginData = holder != null
                                      ? (com.intellij.G.I.D) g.d(217498750864685208L, key).invoke(holder, g.a(dataKey))
                                      : null;

      boolean showDisabled;
      if ((Boolean) g.d(36798467909530542L, key).invoke(null, g.a(checkKey, node))) {
        showDisabled = false;
      }
      else {
        showDisabled = pluginData == null ||
                       (Boolean) g.d(286403219655330815L, key)
                         .invoke(pluginData, g.a(stateKeyHigh, (short) stateKeyMid, (char) stateKeyLow));
      }

      Icon icon = getPluginIcon(node, iconKeyHigh, (short) iconKeyMid, (char) iconKeyLow, showDisabled);
      JLabel iconLabel = new JLabel(icon);
      iconLabel.setBorder(JBUI.Borders.empty(6, 10));

      panel.add(iconLabel, decryptString(1119337800 + 13627, -1119337800 - 3234, (int) key));

      final Box content = new JBBox(BoxLayout.Y_AXIS);
      content.add(Box.createVerticalGlue());
      content.setBorder(JBUI.Borders.emptyRight(10));

      String title = getGroupName(node, titleKey);
      final JLabel titleLabel = new JLabel(title);

      titleLabel.setFont(titleLabel.getFont().deriveFont(13f).deriveFont(Font.BOLD));
      titleLabel.setForeground(fg);

      content.add(titleLabel);
      content.add(Box.createVerticalStrut(JBUI.scale(3)));
      String subtitle = getItemSubtitle(subtitleKey, node);

      final JLabel subtitleLabel = new JLabel(subtitle);
      final Color labelTextColor;
      if (pluginData != null &&
          (Boolean) g.d(286403219655330815L, key)
            .invoke(pluginData, g.a(stateKeyHigh, (short) stateKeyMid, (char) stateKeyLow))) {
        labelTextColor = isSelected ? getFallbackColor() : getNamedColor(colorKey);
      }
      else {
        labelTextColor = fg;
      }
      subtitleLabel.setForeground(labelTextColor);
      if (!SystemInfo.isWindows) {
        Font font = subtitleLabel.getFont();
        subtitleLabel.setFont(font.deriveFont(font.getSize() - 1.0f));
      }
      content.add(subtitleLabel);
      content.add(Box.createVerticalGlue());

      panel.add(content, decryptString(1119337800 + 13626, 1119337800 - 14655, (int) key));

      SelectablePanel wrappedPanel = SelectablePanel.wrap(panel);
      if (!enabled) {
        wrappedPanel.setOpaque(false);
      }
      if (isSelected) {
        wrappedPanel.setSelectionColor(UIUtil.getListBackground(isSelected, true));
      }
      wrappedPanel.setBackground(UIUtil.getListBackground());
      wrappedPanel.setSelectionArc(JBUI.CurrentTheme.Popup.Selection.ARC.get());
      JBInsets insets = JBUI.insets(0, JBUI.CurrentTheme.Popup.Selection.LEFT_RIGHT_INSET.get());
      wrappedPanel.setSelectionInsets(insets);
      wrappedPanel.setBorder(JBUI.Borders.empty(insets));

      // A header is shown above the first item of each group.
      JPanel groupedPanel = wrappedPanel;
      if (matchesGroup(groupKeyHigh, (short) groupKeyMid, node, (char) groupKeyLow) &&
          (index == 0 ||
           !matchesGroup(groupKeyHigh, (short) groupKeyMid,
                         (com.intellij.ide.b.k) list.getModel().getElementAt(index - 1), (char) groupKeyLow))) {
        Object groupName = g.d(278188201050397264L, key)
          .invoke(null, g.a(decryptString(1119337800 + 13625, 1119337800 - 14852, (int) key), messageKey, new Object[0]));
        groupedPanel = createGroupPanel(list, wrappedPanel, (String) groupName, false, groupPanelKey);
      }
      else if (!matchesGroup(groupKeyHigh, (short) groupKeyMid, node, (char) groupKeyLow) && index == 0) {
        Object groupName = g.d(278188201050397264L, key)
          .invoke(null, g.a(decryptString(1119337800 + 13624, 1119337800 + 16701, (int) key), messageKey, new Object[0]));
        groupedPanel = createGroupPanel(list, wrappedPanel, (String) groupName, true, groupPanelKey);
      }

      groupedPanel.getAccessibleContext().setAccessibleName(
        AccessibleContextUtil.combineAccessibleStrings(
          titleLabel.getText(),
          decryptString(1119337800 + 13631, 1119337800 + 11287, (int) key),
          subtitleLabel.getText()
        )
      );
      if (!enabled) {
        groupedPanel.setOpaque(false);
      }

      if (com.intellij.ide.b.V.G() == null) {
        GH.G(!state);
      }
      return groupedPanel;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private
  @Nls
  String getGroupName(final com.intellij.ide.b.k node, final long key) {
    try {
      long messageKey = key ^ 0x5e4e8a1a60bbL;
      if (node == (com.intellij.ide.b.k) g.c(8249202495969902690L, key).get(null)) {
        Object[] messageArgs = g.a(decryptString(-1447668150 - -10735, 1447668150 - (char) -26449, (int) key),
                                   messageKey, new Object[0]);
        Method messageMeth = g.d(8170493218414209263L, key);
        return (String) messageMeth.invoke(null, messageArgs);
      }
      else {
        Object driverGroupsProp = g.c(8245955667407655902L, key).get(this);
        Object[] driverGroupsPropArgs = g.a(node);
        Method driverGroupsPropMeth = g.d(8245367956067786284L, key);
        String driverGroups = (String) driverGroupsPropMeth.invoke(driverGroupsProp, driverGroupsPropArgs);
        return driverGroups;
      }
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private @NotNull JPanel createGroupPanel(final JList list, final SelectablePanel panel, final @Nls String groupName, final boolean groupEndsWithSubgroup, final long key) {
    final Box box = new JBBox(BoxLayout.X_AXIS);
    box.setOpaque(enabled);
    box.setBackground(list.getBackground());
    final GroupHeaderSeparator separator = new GroupHeaderSeparator(new JBInsets(0, 20, 8, 0));
    separator.setCaption(groupName);
    separator.setHideLine(groupEndsWithSubgroup);
    separator.setCaptionCentered(false);
    box.add(separator);

    JPanel mainPanel = new GQ(this, new BorderLayout());
    mainPanel.add(panel, decryptString(-1194571980 - -(char) -9186, -1194571980 - -(char) -11525, (int) key));
    mainPanel.add(box, decryptString(-1194571980 - -(char) -9185, -1194571980 - -(char) -2285, (int) key));
    return mainPanel;
  }

  private boolean matchesGroup(int keyHigh, short keyMid, com.intellij.ide.b.k modelItem, char keyLow) {
    try {
      long key = ((long) keyHigh << 32) | ((long) keyMid << 48) >>> 32 | ((long) keyLow << 48) >>> 48;
      long key_2 = key ^ 0x42ec04bba594L;
      int key_2_high = (int) (key_2 >>> 32);
      int key_2_mid = (int) (key_2 << 32 >>> 48);
      int key_2_low = (int) (key_2 << 48 >>> 48);

      Object driversGroupProp_2 = g.c(991578682718923891L, key).get(this);
      Object[] driversGroupsPropArgs_2 = g.a(
        key_2_high,
        (short) key_2_mid,
        (char) key_2_low
      );
      Method driverGroupsPropMeth_2 = g.d(1079697433027939585L, key);
      com.intellij.ide.b.k driverGroups_2 = (com.intellij.ide.b.k) driverGroupsPropMeth_2.invoke(
        driversGroupProp_2,
        driversGroupsPropArgs_2
      );
      return !modelItem.equals(driverGroups_2);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private
  @NlsContexts.Label
  String getItemSubtitle(final long key, final com.intellij.ide.b.k pluginValue) {
    try {
      long key_2 = key ^ 0x1c6baa2130cdL;
      long key_3 = key ^ 0x54d39bad6f22L;
      int key_3_high = (int) (key_3 >>> 32);
      int key_3_mid = (int) (key_3 << 32 >>> 48);
      int key_3_low = (int) (key_3 << 48 >>> 48);
      long key_4 = key ^ 0x621ab53c9757L;
      long key_5 = key ^ 0x39ad1a997606L;
      int key_5_high = (int) (key_5 >>> 32);
      int key_5_mid = (int) (key_5 << 32 >>> 48);
      int key_5_low = (int) (key_5 << 48 >>> 48);
      long key_6 = key ^ 0x2890ebbf6910L;
      long key_7 = key ^ 0x2c642ac09a55L;
      int key_7_high = (int) (key_7 >>> 32);
      int key_7_mid = (int) (key_7 << 32 >>> 48);
      int key_7_low = (int) (key_7 << 48 >>> 48);
      long key_8 = key ^ 0x28d11780b638L;
      int key_8_high = (int) (key_8 >>> 32);
      int key_8_mid = (int) (key_8 << 32 >>> 48);
      int key_8_low = (int) (key_8 << 48 >>> 48);

      if (pluginValue == (com.intellij.ide.b.k) g.c(8921766276320741833L, key).get(null)) {
        return " ";
      }

      if ((Boolean) g.d(8905573759140939962L, key).invoke(null, g.a(key_2, pluginValue))) {
        return " ";
      }

      Object userComponentProp = g.c(8918519398345923189L, key).get(this);
      Object[] userComponentPropArgs = g.a(key_3_high, (short) key_3_mid, (char) key_3_low, pluginValue);
      Method userComponentPropMeth = g.d(8651819342793205811L, key);
      com.intellij.ide.b.W computedUserValue = (com.intellij.ide.b.W) userComponentPropMeth.invoke(userComponentProp, userComponentPropArgs);

      com.intellij.G.I.D userValue = (computedUserValue != null
                                      ? (com.intellij.G.I.D) g.d(8651693965294502796L, key).invoke(computedUserValue, g.a(key_4))
                                      : null);

      if (userValue == null) {
        if (matchesGroup(key_5_high, (short) key_5_mid, pluginValue, (char) key_5_low)) {
          Object[] messageArgs = g.a(decryptString(-938199060 + -(char) -20915, 938199060 + 26411, (int) key),
                                     key_6, new Object[0]);
          return (String) g.d(8703235508806099268L, key).invoke(null, messageArgs);
        }
        Object[] messageArgs = g.a(decryptString(-938199060 + -(char) -20914, -938199060 + -(char) -20799, (int) key),
                                   key_6, new Object[0]);
        return (String) g.d(8703235508806099268L, key).invoke(null, messageArgs);
      }

      if ((Boolean) g.d(8713843030285742315L, key).invoke(userValue, g.a(key_7_high, (short) key_7_mid, (char) key_7_low))) {
        Object[] messageArgs = g.a(decryptString(-938199060 + -(char) -20913, -938199060 + -(char) -28040, (int) key),
                                   key_6, new Object[0]);
        return (String) g.d(8703235508806099268L, key).invoke(null, messageArgs);
      }

      Date date = (Date) g.d(8715359841973168611L, key).invoke(userValue, g.a(key_8_high, (short) key_8_mid, (char) key_8_low));
      if (date != null && !(userValue instanceof com.intellij.ide.b.b.d)) {
        Object[] messageArgs = g.a(decryptString(-938199060 + -(char) -20911, 938199060 + 28887, (int) key),
                                   key_6, new Object[]{});
        return (String) g.d(8703235508806099268L, key).invoke(null, messageArgs);
      }

      Object[] messageArgs = g.a(decryptString(-938199060 + -(char) -20912, 938199060 + 23888, (int) key),
                                 key_6, new Object[0]);
      return (String) g.d(8703235508806099268L, key).invoke(null, messageArgs);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private
  Icon getPluginIcon(
    final com.intellij.ide.b.k node,
    final int keyHigh,
    short keyMid,
    char keyLow,
    boolean showDisabled
  ) {
    try {
      long key = ((long) keyHigh << 32) | ((long) keyMid << 48) >>> 32 | ((long) keyLow << 48) >>> 48;
      long key_2 = key ^ 0x19c38af41da9L;

      int key_2_high = (int) (key_2 >>> 32);
      int key_2_mid = (int) (key_2 << 32 >>> 48);
      int key_2_low = (int) (key_2 << 48 >>> 48);

      long key_3 = key ^ 0x784e3b016a18L;

      Icon icon;
      if (!matchesGroup(key_2_high, (short) key_2_mid, node, (char) key_2_low)) {
        icon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 40);
      }
      else {
        Object iconCacheProp = g.c(1182959691716600432L, key).get(this);
        Object[] productCodeMethArgs = g.a(key_3);
        Method productCodeMeth = g.d(1421617204562425557L, key);
        Object productCode = productCodeMeth.invoke(node, productCodeMethArgs);
        Object[] iconCacheMethArgs = g.a(productCode);
        Method iconCacheMeth = g.d(1411408807534220589L, key);
        icon = (Icon) iconCacheMeth.invoke(iconCacheProp, iconCacheMethArgs);
      }

      if (keyHigh > 0 && node == (com.intellij.ide.b.k) g.c(1188769183748661862L, key).get(null)) {
        icon = AllIcons.Plugins.PluginLogo;
      }

      if (icon == null) {
        return null;
      }
      if (showDisabled) {
        LayeredIcon disabledIcon = new LayeredIcon(2);
        disabledIcon.setIcon(icon, 0, 0);
        disabledIcon.setIcon(AllIcons.Plugins.Disabled, 1, 6);
        icon = disabledIcon;
      }
      return icon;
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static @NotNull JBColor getNamedColor(long key) {
    JBColor namedColorWithDarkAndHighContrast = JBColor.namedColor(decryptString(1275180030 + (char) -5530, -1275311100 - -(char) -10681, (int) key),
                                                                   new JBColor(new Color(13050413), DarculaColors.RED));
    return namedColorWithDarkAndHighContrast;
  }

  private static JBColor getFallbackColor() {
    return JBColor.PINK;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, final int index, boolean isSelected, boolean cellHasFocus) {
    long key = 58419488306506L;
    return createRendererComponent(list, (com.intellij.ide.b.k) value, index, isSelected, key ^ 0x5db659137cfL, cellHasFocus);
  }

  // Decrypts and caches an entry of the string table.
  private static String decryptString(int index, int salt, int key) {
    int slot = (index ^ key ^ 0xfffff006) & 0xffff;
    if (decryptedStrings[slot] == null) {
      char[] chars = encryptedStrings[slot].toCharArray();
      int base;
      switch (chars[0] & 0xff) {
        case 0: base = 198; break;
        case 1: base = 135; break;
        case 2: base = 16; break;
        case 3: base = 166; break;
        case 4: base = 77; break;
        case 5: base = 104; break;
        case 6: base = 71; break;
        case 7: base = 191; break;
        case 8: base = 235; break;
        case 9: base = 208; break;
        case 10: base = 35; break;
        case 11: base = 19; break;
        case 12: base = 33; break;
        case 13: base = 149; break;
        case 14: base = 140; break;
        case 15: base = 145; break;
        case 16: base = 116; break;
        case 17: base = 231; break;
        case 18: base = 234; break;
        case 19: base = 215; break;
        case 20: base = 183; break;
        case 21: base = 242; break;
        case 22: base = 170; break;
        case 23: base = 112; break;
        case 24: base = 114; break;
        case 25: base = 151; break;
        case 26: base = 180; break;
        case 27: base = 217; break;
        case 28: base = 15; break;
        case 29: base = 18; break;
        case 30: base = 53; break;
        case 31: base = 205; break;
        case 32: base = 124; break;
        case 33: base = 218; break;
        case 34: base = 90; break;
        case 35: base = 173; break;
        case 36: base = 50; break;
        case 37: base = 152; break;
        case 38: base = 12; break;
        case 39: base = 168; break;
        case 40: base = 136; break;
        case 41: base = 233; break;
        case 42: base = 22; break;
        case 43: base = 108; break;
        case 44: base = 243; break;
        case 45: base = 219; break;
        case 46: base = 120; break;
        case 47: base = 81; break;
        case 48: base = 176; break;
        case 49: base = 110; break;
        case 50: base = 0; break;
        case 51: base = 239; break;
        case 52: base = 141; break;
        case 53: base = 46; break;
        case 54: base = 42; break;
        case 55: base = 207; break;
        case 56: base = 29; break;
        case 57: base = 249; break;
        case 58: base = 69; break;
        case 59: base = 86; break;
        case 60: base = 127; break;
        case 61: base = 10; break;
        case 62: base = 162; break;
        case 63: base = 45; break;
        case 64: base = 139; break;
        case 65: base = 142; break;
        case 66: base = 117; break;
        case 67: base = 209; break;
        case 68: base = 60; break;
        case 69: base = 80; break;
        case 70: base = 252; break;
        case 71: base = 150; break;
        case 72: base = 2; break;
        case 73: base = 78; break;
        case 74: base = 161; break;
        case 75: base = 74; break;
        case 76: base = 52; break;
        case 77: base = 144; break;
        case 78: base = 72; break;
        case 79: base = 25; break;
        case 80: base = 49; break;
        case 81: base = 30; break;
        case 82: base = 248; break;
        case 83: base = 187; break;
        case 84: base = 14; break;
        case 85: base = 59; break;
        case 86: base = 147; break;
        case 87: base = 70; break;
        case 88: base = 220; break;
        case 89: base = 190; break;
        case 90: base = 255; break;
        case 91: base = 41; break;
        case 92: base = 106; break;
        case 93: base = 254; break;
        case 94: base = 212; break;
        case 95: base = 245; break;
        case 96: base = 253; break;
        case 97: base = 126; break;
        case 98: base = 36; break;
        case 99: base = 171; break;
        case 100: base = 75; break;
        case 101: base = 37; break;
        case 102: base = 51; break;
        case 103: base = 67; break;
        case 104: base = 250; break;
        case 105: base = 225; break;
        case 106: base = 134; break;
        case 107: base = 222; break;
        case 108: base = 129; break;
        case 109: base = 194; break;
        case 110: base = 102; break;
        case 111: base = 91; break;
        case 112: base = 95; break;
        case 113: base = 238; break;
        case 114: base = 223; break;
        case 115: base = 232; break;
        case 116: base = 47; break;
        case 117: base = 73; break;
        case 118: base = 111; break;
        case 119: base = 9; break;
        case 120: base = 133; break;
        case 121: base = 63; break;
        case 122: base = 132; break;
        case 123: base = 123; break;
        case 124: base = 158; break;
        case 125: base = 157; break;
        case 126: base = 56; break;
        case 127: base = 216; break;
        case 128: base = 206; break;
        case 129: base = 31; break;
        case 130: base = 24; break;
        case 131: base = 26; break;
        case 132: base = 227; break;
        case 133: base = 23; break;
        case 134: base = 211; break;
        case 135: base = 88; break;
        case 136: base = 101; break;
        case 137: base = 58; break;
        case 138: base = 200; break;
        case 139: base = 32; break;
        case 140: base = 163; break;
        case 141: base = 84; break;
        case 142: base = 182; break;
        case 143: base = 229; break;
        case 144: base = 153; break;
        case 145: base = 125; break;
        case 146: base = 61; break;
        case 147: base = 79; break;
        case 148: base = 34; break;
        case 149: base = 185; break;
        case 150: base = 167; break;
        case 151: base = 54; break;
        case 152: base = 96; break;
        case 153: base = 246; break;
        case 154: base = 82; break;
        case 155: base = 179; break;
        case 156: base = 11; break;
        case 157: base = 228; break;
        case 158: base = 174; break;
        case 159: base = 44; break;
        case 160: base = 181; break;
        case 161: base = 27; break;
        case 162: base = 154; break;
        case 163: base = 20; break;
        case 164: base = 148; break;
        case 165: base = 241; break;
        case 166: base = 122; break;
        case 167: base = 156; break;
        case 168: base = 89; break;
        case 169: base = 113; break;
        case 170: base = 4; break;
        case 171: base = 186; break;
        case 172: base = 13; break;
        case 173: base = 203; break;
        case 174: base = 175; break;
        case 175: base = 83; break;
        case 176: base = 195; break;
        case 177: base = 143; break;
        case 178: base = 240; break;
        case 179: base = 224; break;
        case 180: base = 57; break;
        case 181: base = 160; break;
        case 182: base = 251; break;
        case 183: base = 17; break;
        case 184: base = 87; break;
        case 185: base = 38; break;
        case 186: base = 178; break;
        case 187: base = 196; break;
        case 188: base = 177; break;
        case 189: base = 138; break;
        case 190: base = 210; break;
        case 191: base = 5; break;
        case 192: base = 131; break;
        case 193: base = 3; break;
        case 194: base = 98; break;
        case 195: base = 7; break;
        case 196: base = 119; break;
        case 197: base = 66; break;
        case 198: base = 121; break;
        case 199: base = 76; break;
        case 200: base = 214; break;
        case 201: base = 155; break;
        case 202: base = 93; break;
        case 203: base = 92; break;
        case 204: base = 197; break;
        case 205: base = 137; break;
        case 206: base = 184; break;
        case 207: base = 1; break;
        case 208: base = 230; break;
        case 209: base = 188; break;
        case 210: base = 236; break;
        case 211: base = 146; break;
        case 212: base = 21; break;
        case 213: base = 65; break;
        case 214: base = 48; break;
        case 215: base = 109; break;
        case 216: base = 189; break;
        case 217: base = 64; break;
        case 218: base = 62; break;
        case 219: base = 226; break;
        case 220: base = 169; break;
        case 221: base = 244; break;
        case 222: base = 103; break;
        case 223: base = 199; break;
        case 224: base = 6; break;
        case 225: base = 8; break;
        case 226: base = 165; break;
        case 227: base = 213; break;
        case 228: base = 204; break;
        case 229: base = 221; break;
        case 230: base = 164; break;
        case 231: base = 115; break;
        case 232: base = 43; break;
        case 233: base = 201; break;
        case 234: base = 28; break;
        case 235: base = 159; break;
        case 236: base = 192; break;
        case 237: base = 193; break;
        case 238: base = 247; break;
        case 239: base = 118; break;
        case 240: base = 85; break;
        case 241: base = 68; break;
        case 242: base = 130; break;
        case 243: base = 94; break;
        case 244: base = 128; break;
        case 245: base = 107; break;
        case 246: base = 100; break;
        case 247: base = 55; break;
        case 248: base = 97; break;
        case 249: base = 105; break;
        case 250: base = 39; break;
        case 251: base = 172; break;
        case 252: base = 99; break;
        case 253: base = 202; break;
        case 254: base = 40; break;
        default: base = 237; break;
      }
      int mask = salt ^ key;
      int evenKey = (mask & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mask & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int pos = 0; pos < chars.length; pos++) {
        int parity = pos % 2;
        char original = chars[pos];
        if (parity == 0) {
          chars[pos] = (char) (original ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
        }
        else {
          chars[pos] = (char) (original ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      decryptedStrings[slot] = new String(chars).intern();
    }
    return decryptedStrings[slot];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
