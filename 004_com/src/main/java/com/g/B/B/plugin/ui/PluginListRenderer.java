package com.g.B.B.plugin.ui;

import com.app.common.license.LicenseValue;
import com.app.licensing.core.AuthService;
import com.app.licensing.core.Fields;
import com.app.licensing.core.MessageBundle;
import com.app.licensing.core.PluginInfo;
import com.auth.session.BundledPlugin;
import com.app.licensing.core.session.ReflectionHelper;
import com.intellij.icons.AllIcons;
import com.intellij.ide.nls.NlsMessages;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.newui.PluginLogoApi;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.GroupHeaderSeparator;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.popup.list.SelectablePanel;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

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

final class PluginListRenderer implements ListCellRenderer {

   private final Map<String, Icon> iconsByProductCode = new HashMap<>();
   private final LicenseContext       context;

   PluginListRenderer(char keyHigh, short keyMiddle, LicenseContext context, int keyLow) {
      long key = ((long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32) ^ 0xbd4ccee61d5L;
      fetchPlugins((char) (key >>> 48), (Consumer<List>) this::loadPluginIcons, (short) (key << 16 >>> 48), (int) (key << 32 >>> 32));

      this.context = context;
   }

   /**
    * Hands the plugin descriptors to the consumer; the methods used are resolved reflectively from the key.
    */
   private static void fetchPlugins(char keyHigh, Consumer consumer, short keyMiddle, int keyLow) {
      try {
         long key = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
         AuthService[] authServices = ExecutionGuard.getAuthServices();
         if (authServices == null && PluginManagerCore.arePluginsInitialized()) {
            Object[] pluginArgs = ReflectionHelper.packArgs(PluginManagerCore.getPlugins());
            Method convertMethod = ReflectionHelper.resolveMethod(1612369578942904062L, key);
            Object plugins;
            try {
               plugins = convertMethod.invoke(null, pluginArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            Object[] consumerArgs = ReflectionHelper.packArgs(plugins);
            Method acceptMethod = ReflectionHelper.resolveMethod(1619486998815995924L, key);
            try {
               acceptMethod.invoke(consumer, consumerArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            return;
         }

         CompletableFuture enabledPluginRawList = PluginManagerCore.INSTANCE.getEnabledPluginRawList();
         Object[] args = ReflectionHelper.packArgs(consumer, (Executor) PluginListRenderer::runOnEdt);
         Method method = ReflectionHelper.resolveMethod(1612344742535575323L, key);
         try {
            method.invoke(enabledPluginRawList, args);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public Component getListCellRendererComponent(JList          list,
                                                 Object       value,
                                                 int            index,
                                                 boolean selected,
                                                 boolean hasFocus) {
      Fields item = (Fields) value;
      return buildRow(list, item, index, selected, 0x716d89654b86L ^ 0x52298da35d62L, hasFocus);
   }

   /**
    * @param dish       key from which the string and lookup keys are derived
    * @param hasFocus   has focus flag
    */
   public Component buildRow(JList        list,
                             Fields      pluginId,
                             int                       index,
                             boolean                                   isUpdatable,
                             long                          dish,
                             boolean                                          hasFocus) {
      long iconKey = dish ^ 0x325b38bb856L;
      long descriptionKey = dish ^ 0x41fbe004d62eL;
      long headerKey = dish ^ 0x266606bbb2fL;
      JPanel panel = new JPanel(new BorderLayout());
      panel.setOpaque(false);

      Color rendererForeground = UIUtil.getListForeground(isUpdatable, true);

      AuthService[] authServices = ExecutionGuard.getAuthServices();
      PluginInfo                    pluginInfo = context.findPluginInfo(pluginId);
      LicenseValue                  license  = authServices == null && pluginInfo == null ? null : pluginInfo.getLicense();
      boolean                                       valid    = authServices == null && license == null || license.isValid();
      Icon                                            pluginIcon = loadIcon(pluginId, iconKey, valid);

      JLabel iconLabel = new JLabel(pluginIcon);
      iconLabel.setBorder(JBUI.Borders.empty(6,10));
      panel.add(iconLabel, decodeString(80083770 + 10802, 80083770 + 4104, (int) dish));

      Box infoBox = new Box(BoxLayout.Y_AXIS);
      infoBox.add(Box.createVerticalGlue());
      infoBox.setBorder(JBUI.Borders.emptyRight(10));
      JLabel primaryText = new JLabel(context.getPluginName(pluginId));
      primaryText.setFont(primaryText.getFont().deriveFont(13f).deriveFont(Font.BOLD));
      primaryText.setForeground(rendererForeground);
      infoBox.add(primaryText);
      infoBox.add(Box.createVerticalStrut(JBUI.scale(3)));

      String dateDescription = describeUpdateDate((char) (descriptionKey >>> 48), (short) (descriptionKey << 16 >>> 48), pluginId, (int) (descriptionKey << 32 >>> 32));
      JLabel secondaryText = new JLabel(dateDescription);
      Color textColor = rendererForeground;
      if (authServices != null || license != null) {
         boolean flagged = license.isValid();
         if (authServices != null) {
            textColor = flagged ? StringTable.highlightColor : StringTable.errorColor;
         }
         else if (flagged) {
            textColor = isUpdatable ? StringTable.highlightColor : StringTable.errorColor;
         }
      }
      secondaryText.setForeground(textColor);
      if (authServices == null) {
         if (!SystemInfo.isWindows) {
            Font currentFont = secondaryText.getFont();
            secondaryText.setFont(currentFont.deriveFont(currentFont.getSize() - 1f));
         }
         infoBox.add(secondaryText);
         infoBox.add(Box.createVerticalGlue());
         panel.add(infoBox, decodeString(80083770 + 10803, 80083770 + 16085, (int) dish));
      }

      SelectablePanel selectablePanel = SelectablePanel.wrap(panel);
      int topBottomPadding = isUpdatable ? 1 : 0;
      if (authServices == null) {
         if (isUpdatable) {
            selectablePanel.setSelectionColor(UIUtil.getListBackground(isUpdatable, true));
         }
         selectablePanel.setBackground(UIUtil.getListBackground());
         selectablePanel.setSelectionArc(JBUI.CurrentTheme.Popup.Selection.ARC.get());
         topBottomPadding = 0;
      }
      JBInsets    selectionInsets = JBUI.insets(topBottomPadding, JBUI.CurrentTheme.Popup.Selection.LEFT_RIGHT_INSET.get());
      selectablePanel.setSelectionInsets(selectionInsets);
      selectablePanel.setBorder(JBUI.Borders.empty(selectionInsets));

      if (authServices == null) {
         // the first item after the all-plugins entry opens a new group
         if (isExcluded(pluginId) && (index == 0 || !isExcluded((Fields) list.getModel().getElementAt(index - 1)))) {
            return wrapWithHeader(list, selectablePanel, MessageBundle.getMessage(decodeString(80083770 + 10804, -80083770 - 4573, (int) dish)), headerKey, false);
         }
         if (!isExcluded(pluginId) && index == 0) {
            return wrapWithHeader(list, selectablePanel, MessageBundle.getMessage(decodeString(80083770 + 10805, -80083770 - 28848, (int) dish)), headerKey, true);
         }
      }
      else if (!isExcluded(pluginId)) {
         return wrapWithHeader(list, selectablePanel, MessageBundle.getMessage(decodeString(80083770 + 10805, -80083770 - 28848, (int) dish)), headerKey, true);
      }

      if (AuthService.getCurrent() == null) {
         ExecutionGuard.setAuthServices(new AuthService[4]);
      }
      return selectablePanel;
   }

   @NotNull
   private static JPanel wrapWithHeader(JList        list,
                                        SelectablePanel pluginNamePanel,
                                        @Nls String headerCaption,
                                             long dish,
                                        boolean    hideLine) {
      Box  headerBox = new Box(BoxLayout.X_AXIS);
      headerBox.setOpaque(true);
      headerBox.setBackground(list.getBackground());
      GroupHeaderSeparator separator = new GroupHeaderSeparator(new JBInsets(0, 20, 8, 0));
      separator.setCaption(headerCaption);
      separator.setHideLine(hideLine);
      separator.setCaptionCentered(false);
      headerBox.add(separator);
      JPanel container = new JPanel(new BorderLayout());
      container.add(pluginNamePanel, decodeString(1689099090 + 757, -1689099090 - 23351, (int) dish));

      container.add(headerBox, decodeString(1689099090 + 756, -1689099090 - -6376, (int) dish));
      return container;
   }

   /**
    * @param pluginId the plugin in question
    * @return true unless the item is the all-plugins key (reversed while auth services are present)
    */
   private boolean isExcluded(Fields pluginId) {
      AuthService[] authServices = ExecutionGuard.getAuthServices();
      return authServices == null ? !pluginId.equals(context.getAllPluginsKey()) : pluginId.equals(context.getAllPluginsKey());
   }

   /**
    * @param pluginId        the plugin in question
    */
   @NlsContexts.Label
   private String describeUpdateDate(char keyHigh, short keyMiddle, Fields pluginId, int keyLow) {
      long dish = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      AuthService[] authServices = ExecutionGuard.getAuthServices();
      if (pluginId == StringTable.allPluginsId) {
         return " ";
      }

      PluginInfo pluginInfo = context.findPluginInfo(pluginId);
      LicenseValue license = authServices == null && pluginInfo == null ? null : pluginInfo.getLicense();
      if (authServices == null) {
         if (license == null) {
            if (isExcluded(pluginId)) {
               return MessageBundle.getMessage(decodeString(-457041090 - -(char)-10234, 457041090 - (char)-13104, (int) dish));
            } else {
               return MessageBundle.getMessage(decodeString(-457041090 - -(char)-10233, 457041090 - 27343, (int) dish));
            }
         }

         if (license.isValid()) {
            return MessageBundle.getMessage(decodeString(-457041090 - -(char)-10228, 457041090 - (char)-25827, (int) dish));
         }
      }

      Date expiry = license.getExpiryDate();
      if (expiry == null || license instanceof BundledPlugin) {
         return MessageBundle.getMessage(decodeString(-457041090 - -(char)-10227, 457041090 - 32630, (int) dish));
      }

      return MessageBundle.getMessage(decodeString(-457041090 - -(char)-10230, -457041090 - -(char)-20742, (int) dish),
                                      NlsMessages.formatDateLong(expiry));
   }

   /**
    * @param pluginId the plugin in question
    * @param dish     key for the reflective icon lookup
    * @return the item's icon if available, otherwise *might* be null
    */
   private Icon loadIcon(Fields pluginId, long dish, boolean isUpdatable) {
      try {
         AuthService[] authServices = ExecutionGuard.getAuthServices();
         Icon icon;
         if (authServices != null) {
            icon = (Icon) (Object) this;
         }
         else if (this.isExcluded(pluginId)) {
            Map<String, Icon> icons = this.iconsByProductCode;
            Object[] args = ReflectionHelper.packArgs(pluginId.getKey());
            Method method = ReflectionHelper.resolveMethod(-5871818893518160620L, dish);
            try {
               icon = (Icon) method.invoke(icons, args);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         }
         else {
            icon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 40);
         }
         if (pluginId == StringTable.allPluginsId) {
            icon = AllIcons.Plugins.PluginLogo;
         }

         if (icon == null) {
            return null;
         }

         if (isUpdatable) {
            LayeredIcon layeredIcon = new LayeredIcon(2);
            layeredIcon.setIcon(icon, 0, 0);
            layeredIcon.setIcon(AllIcons.Plugins.Disabled, 1, 6);
            icon = layeredIcon;
         }

         return icon;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static void runOnEdt(Runnable runnable) {
      SwingUtilities.invokeLater(runnable);
   }

   /**
    * @param plugins the plugin descriptors
    */
   private void loadPluginIcons(List plugins) {
      try {
         long dish = 45557217967448L;
         AuthService[] authServices = ExecutionGuard.getAuthServices();
         Object[] iteratorArgs = ReflectionHelper.noArgs();
         Method iteratorMethod = ReflectionHelper.resolveMethod(4426469050039526853L, dish);
         Iterator iterator;
         try {
            iterator = (Iterator) iteratorMethod.invoke(plugins, iteratorArgs);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         do {
            Object[] hasNextArgs = ReflectionHelper.noArgs();
            Method hasNextMethod = ReflectionHelper.resolveMethod(4424840600739647759L, dish);
            boolean hasNext;
            try {
               hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            if (!hasNext) {
               return;
            }
            Object[] nextArgs = ReflectionHelper.noArgs();
            Method nextMethod = ReflectionHelper.resolveMethod(4424898909360155796L, dish);
            Object next;
            try {
               next = nextMethod.invoke(iterator, nextArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            IdeaPluginDescriptor plugin = (IdeaPluginDescriptor) next;

            if (authServices == null && plugin.getProductCode() == null) {
               continue;
            }
            Icon icon = PluginLogoApi.getIcon(plugin, 40, 40, null);
            Map<String, Icon> icons = this.iconsByProductCode;
            Object[] putArgs = ReflectionHelper.packArgs(plugin.getProductCode(), icon);
            Method putMethod = ReflectionHelper.resolveMethod(4424993972095385536L, dish);
            try {
               putMethod.invoke(icons, putArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
         } while (authServices == null);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Encoded string table, unpacked in the static initializer and decoded lazily with a rolling XOR key
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   static {
      String[] decoded = new String[14];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0004';
      int offset = -1;
      int key = 127;
      boolean lastBlock = false;
      while (true) {
         offset++;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int position = 0;
         do {
            int mask;
            switch (position % 7) {
               case 0: mask = 120; break;
               case 1: mask = 125; break;
               case 2: mask = 80; break;
               case 3: mask = 39; break;
               case 4: mask = 81; break;
               case 5: mask = 124; break;
               default: mask = 1; break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
         } while (position < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
         } else if (!lastBlock) {
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            offset = -1;
            key = 16;
            lastBlock = true;
         } else {
            break;
         }
      }
      encodedStrings = decoded;
      decodedStrings = new String[14];
   }

   private static String decodeString(int index, int lock, int dish) {
      int arrayIndex = (index ^ dish ^ 0x3388) & 0xffff;
      if (decodedStrings[arrayIndex] == null) {
         final char[] encodedArray = encodedStrings[arrayIndex].toCharArray();
         int tableKey;
         switch (encodedArray[0] & 0xff) {
            case 0: tableKey = 107; break; case 1: tableKey = 19; break; case 2: tableKey = 203; break; case 3: tableKey = 176; break;
            case 4: tableKey = 38; break; case 5: tableKey = 124; break; case 6: tableKey = 196; break; case 7: tableKey = 122; break;
            case 8: tableKey = 16; break; case 9: tableKey = 147; break; case 10: tableKey = 61; break; case 11: tableKey = 0; break;
            case 12: tableKey = 23; break; case 13: tableKey = 110; break; case 14: tableKey = 242; break; case 15: tableKey = 59; break;
            case 16: tableKey = 33; break; case 17: tableKey = 191; break; case 18: tableKey = 102; break; case 19: tableKey = 190; break;
            case 20: tableKey = 112; break; case 21: tableKey = 13; break; case 22: tableKey = 24; break; case 23: tableKey = 77; break;
            case 24: tableKey = 52; break; case 25: tableKey = 66; break; case 26: tableKey = 152; break; case 27: tableKey = 97; break;
            case 28: tableKey = 1; break; case 29: tableKey = 193; break; case 30: tableKey = 245; break; case 31: tableKey = 31; break;
            case 32: tableKey = 224; break; case 33: tableKey = 71; break; case 34: tableKey = 18; break; case 35: tableKey = 50; break;
            case 36: tableKey = 138; break; case 37: tableKey = 166; break; case 38: tableKey = 183; break; case 39: tableKey = 156; break;
            case 40: tableKey = 148; break; case 41: tableKey = 211; break; case 42: tableKey = 121; break; case 43: tableKey = 241; break;
            case 44: tableKey = 41; break; case 45: tableKey = 29; break; case 46: tableKey = 99; break; case 47: tableKey = 30; break;
            case 48: tableKey = 194; break; case 49: tableKey = 141; break; case 50: tableKey = 154; break; case 51: tableKey = 255; break;
            case 52: tableKey = 10; break; case 53: tableKey = 132; break; case 54: tableKey = 229; break; case 55: tableKey = 247; break;
            case 56: tableKey = 58; break; case 57: tableKey = 62; break; case 58: tableKey = 2; break; case 59: tableKey = 223; break;
            case 60: tableKey = 171; break; case 61: tableKey = 153; break; case 62: tableKey = 235; break; case 63: tableKey = 231; break;
            case 64: tableKey = 198; break; case 65: tableKey = 208; break; case 66: tableKey = 83; break; case 67: tableKey = 178; break;
            case 68: tableKey = 75; break; case 69: tableKey = 27; break; case 70: tableKey = 15; break; case 71: tableKey = 101; break;
            case 72: tableKey = 55; break; case 73: tableKey = 239; break; case 74: tableKey = 222; break; case 75: tableKey = 45; break;
            case 76: tableKey = 98; break; case 77: tableKey = 221; break; case 78: tableKey = 160; break; case 79: tableKey = 116; break;
            case 80: tableKey = 25; break; case 81: tableKey = 72; break; case 82: tableKey = 238; break; case 83: tableKey = 119; break;
            case 84: tableKey = 84; break; case 85: tableKey = 237; break; case 86: tableKey = 79; break; case 87: tableKey = 180; break;
            case 88: tableKey = 135; break; case 89: tableKey = 139; break; case 90: tableKey = 167; break; case 91: tableKey = 36; break;
            case 92: tableKey = 175; break; case 93: tableKey = 81; break; case 94: tableKey = 9; break; case 95: tableKey = 149; break;
            case 96: tableKey = 210; break; case 97: tableKey = 34; break; case 98: tableKey = 188; break; case 99: tableKey = 172; break;
            case 100: tableKey = 206; break; case 101: tableKey = 114; break; case 102: tableKey = 207; break; case 103: tableKey = 192; break;
            case 104: tableKey = 142; break; case 105: tableKey = 174; break; case 106: tableKey = 85; break; case 107: tableKey = 219; break;
            case 108: tableKey = 93; break; case 109: tableKey = 4; break; case 110: tableKey = 53; break; case 111: tableKey = 39; break;
            case 112: tableKey = 234; break; case 113: tableKey = 103; break; case 114: tableKey = 3; break; case 115: tableKey = 78; break;
            case 116: tableKey = 87; break; case 117: tableKey = 157; break; case 118: tableKey = 144; break; case 119: tableKey = 182; break;
            case 120: tableKey = 169; break; case 121: tableKey = 64; break; case 122: tableKey = 137; break; case 123: tableKey = 106; break;
            case 124: tableKey = 254; break; case 125: tableKey = 251; break; case 126: tableKey = 189; break; case 127: tableKey = 92; break;
            case 128: tableKey = 143; break; case 129: tableKey = 104; break; case 130: tableKey = 233; break; case 131: tableKey = 248; break;
            case 132: tableKey = 146; break; case 133: tableKey = 252; break; case 134: tableKey = 253; break; case 135: tableKey = 200; break;
            case 136: tableKey = 164; break; case 137: tableKey = 130; break; case 138: tableKey = 126; break; case 139: tableKey = 91; break;
            case 140: tableKey = 240; break; case 141: tableKey = 22; break; case 142: tableKey = 94; break; case 143: tableKey = 111; break;
            case 144: tableKey = 184; break; case 145: tableKey = 11; break; case 146: tableKey = 56; break; case 147: tableKey = 163; break;
            case 148: tableKey = 20; break; case 149: tableKey = 173; break; case 150: tableKey = 213; break; case 151: tableKey = 181; break;
            case 152: tableKey = 21; break; case 153: tableKey = 113; break; case 154: tableKey = 140; break; case 155: tableKey = 162; break;
            case 156: tableKey = 120; break; case 157: tableKey = 185; break; case 158: tableKey = 17; break; case 159: tableKey = 249; break;
            case 160: tableKey = 6; break; case 161: tableKey = 150; break; case 162: tableKey = 80; break; case 163: tableKey = 236; break;
            case 164: tableKey = 90; break; case 165: tableKey = 179; break; case 166: tableKey = 8; break; case 167: tableKey = 68; break;
            case 168: tableKey = 46; break; case 169: tableKey = 202; break; case 170: tableKey = 243; break; case 171: tableKey = 250; break;
            case 172: tableKey = 227; break; case 173: tableKey = 127; break; case 174: tableKey = 230; break; case 175: tableKey = 95; break;
            case 176: tableKey = 165; break; case 177: tableKey = 96; break; case 178: tableKey = 12; break; case 179: tableKey = 131; break;
            case 180: tableKey = 74; break; case 181: tableKey = 60; break; case 182: tableKey = 28; break; case 183: tableKey = 134; break;
            case 184: tableKey = 49; break; case 185: tableKey = 205; break; case 186: tableKey = 88; break; case 187: tableKey = 82; break;
            case 188: tableKey = 125; break; case 189: tableKey = 204; break; case 190: tableKey = 218; break; case 191: tableKey = 100; break;
            case 192: tableKey = 57; break; case 193: tableKey = 161; break; case 194: tableKey = 86; break; case 195: tableKey = 117; break;
            case 196: tableKey = 186; break; case 197: tableKey = 47; break; case 198: tableKey = 63; break; case 199: tableKey = 129; break;
            case 200: tableKey = 201; break; case 201: tableKey = 48; break; case 202: tableKey = 158; break; case 203: tableKey = 123; break;
            case 204: tableKey = 70; break; case 205: tableKey = 89; break; case 206: tableKey = 136; break; case 207: tableKey = 67; break;
            case 208: tableKey = 73; break; case 209: tableKey = 168; break; case 210: tableKey = 151; break; case 211: tableKey = 105; break;
            case 212: tableKey = 128; break; case 213: tableKey = 212; break; case 214: tableKey = 54; break; case 215: tableKey = 40; break;
            case 216: tableKey = 118; break; case 217: tableKey = 187; break; case 218: tableKey = 145; break; case 219: tableKey = 133; break;
            case 220: tableKey = 7; break; case 221: tableKey = 217; break; case 222: tableKey = 115; break; case 223: tableKey = 170; break;
            case 224: tableKey = 37; break; case 225: tableKey = 14; break; case 226: tableKey = 244; break; case 227: tableKey = 226; break;
            case 228: tableKey = 35; break; case 229: tableKey = 44; break; case 230: tableKey = 246; break; case 231: tableKey = 155; break;
            case 232: tableKey = 220; break; case 233: tableKey = 76; break; case 234: tableKey = 65; break; case 235: tableKey = 214; break;
            case 236: tableKey = 225; break; case 237: tableKey = 108; break; case 238: tableKey = 5; break; case 239: tableKey = 215; break;
            case 240: tableKey = 195; break; case 241: tableKey = 199; break; case 242: tableKey = 209; break; case 243: tableKey = 197; break;
            case 244: tableKey = 32; break; case 245: tableKey = 177; break; case 246: tableKey = 69; break; case 247: tableKey = 109; break;
            case 248: tableKey = 51; break; case 249: tableKey = 232; break; case 250: tableKey = 42; break; case 251: tableKey = 216; break;
            case 252: tableKey = 43; break; case 253: tableKey = 228; break; case 254: tableKey = 26; break; default: tableKey = 159; break;
         }
         int evenKey = ((lock ^ dish) & 0xff) - tableKey;
         if (evenKey < 0) evenKey += 256;
         int oddKey = (((lock ^ dish) & 0xffff) >>> 8) - tableKey;
         if (oddKey < 0) oddKey += 256;
         for (int i = 0; i < encodedArray.length; i++) {
            if (i % 2 == 0) {
               encodedArray[i] ^= evenKey;
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ encodedArray[i]) & 0xff;
            } else {
               encodedArray[i] ^= oddKey;
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ encodedArray[i]) & 0xff;
            }
         }
         decodedStrings[arrayIndex] = new String(encodedArray).intern();
      }
      return decodedStrings[arrayIndex];
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
