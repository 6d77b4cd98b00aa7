package com.intellij.ide.codewithme.ui;

import com.intellij.ide.consent.CardKind;
import com.intellij.ide.codeWithMe.sharing.ComponentEvent2;
import com.intellij.ide.codeWithMe.sharing.SettingsModel;
import com.intellij.ide.codewithme.sharing.model.SharingModel;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.SwingHelper;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class CodeWithMeSettingsPanel extends BaseStep<SettingsModel> {
  @NotNull
  private static JComponent createLayoutPanel(@NotNull long key, @NotNull SettingsModel sp) {
    try {
      long panelKey = key ^ 0x29796c6db071L;
      long encryptionKey = key ^ 0x7998b8bd7e7bL;
      int encryptionInt = (int)(encryptionKey >>> 32);
      int encryptionShort = (int)(encryptionKey << 32 >>> 48);
      int encryptionChar = (int)(encryptionKey << 48 >>> 48);
      try {
        if (sp == null) {
          Object[] errorArgs = CodeWithMeReflection.packArgs(3);
          invoke(CodeWithMeReflection.findMethod(-5924800809499298203L, key), null, errorArgs);
        }
      }
      catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
      Object[] rootArgs = CodeWithMeReflection.packArgs(panelKey);
      JBPanel root = (JBPanel)invoke(CodeWithMeReflection.findMethod(-6018953399627919217L, key), null, rootArgs);
      final GroupLayout layout = new GroupLayout(root);
      root.setLayout(layout);

      GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
      GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

      layout.setHorizontalGroup(hGroup);
      layout.setVerticalGroup(vGroup);

      Object[] encryptionArgs = CodeWithMeReflection.packArgs(encryptionInt, (short)encryptionShort, (char)encryptionChar, sp);
      JComponent encryptionPanel = (JComponent)invoke(CodeWithMeReflection.findMethod(-5924577862260867316L, key), null, encryptionArgs);
      try {
        hGroup.addComponent(encryptionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addGap(0, 0, Short.MAX_VALUE);
        vGroup.addComponent(encryptionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addGap(0, 0, Short.MAX_VALUE);
        if (key >= 0L && root == null) {
          Object[] errorArgs = CodeWithMeReflection.packArgs(4);
          invoke(CodeWithMeReflection.findMethod(-5924800809499298203L, key), null, errorArgs);
        }
        return root;
      }
      catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private JPanel createHtmlPanel(final long key) {
    try {
      long panelKey = key ^ 0x28509b9f82edL;
      long listenerKey = key ^ 0x7724b9f1890L;
      Object[] panelArgs = CodeWithMeReflection.packArgs(panelKey, new BorderLayout());
      final JBPanel jbPanel = (JBPanel)invoke(CodeWithMeReflection.findMethod(1280815450487760823L, key), null, panelArgs);

      final JEditorPane viewer = new SwingHelper.HtmlViewerBuilder().create();
      try {
        SettingsModel model = (SettingsModel)CodeWithMeReflection.findField(1280886291972789955L, key).get(this);
        Object[] listenerArgs = CodeWithMeReflection.packArgs(listenerKey,
          CodeWithMeReflection.findField(1280617857242648471L, key).get(null),
          (Consumer<String>)content -> {
            try {
              long htmlKey = 21159261101245L;
              long builderKey = htmlKey ^ 0x25d97411b2d8L;
              long styleKey = htmlKey ^ 0x42102fb1628dL;
              long wrapKey = htmlKey ^ 0x43c4d4ccdb97L;
              Object[] builderArgs = CodeWithMeReflection.packArgs(builderKey);
              Object builder = invoke(CodeWithMeReflection.findMethod(-2461295540179742496L, htmlKey), null, builderArgs);
              Object[] styleArgs = CodeWithMeReflection.packArgs(styleKey);
              Object styled = invoke(CodeWithMeReflection.findMethod(-2461265726342794607L, htmlKey), builder, styleArgs);
              Object[] wrapArgs = CodeWithMeReflection.packArgs(content, wrapKey);
              String html = (String)invoke(CodeWithMeReflection.findMethod(-2343836751844215847L, htmlKey), styled, wrapArgs);
              viewer.setText(html);
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          });
        invoke(CodeWithMeReflection.findMethod(1291789907557838743L, key), model, listenerArgs);
        jbPanel.add(viewer, decodeString(-678811530 - -10674, -678811530 - -9616, (int)key));
        if (key > 0L && jbPanel == null) {
          Object[] errorArgs = CodeWithMeReflection.packArgs(5);
          invoke(CodeWithMeReflection.findMethod(1187981902358334431L, key), null, errorArgs);
        }
        return jbPanel;
      }
      catch (IllegalArgumentException e) {
        throw unwrapIllegalArgument(e);
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static void throwFormattedError(int index) {
    String format;
    long key = 49404912947403L;
    int flag = ControlFlags.secondary();
    try {
      switch (index) {
        case 1:
        case 2:
        case 4:
        case 5: {
          format = decodeString(-95812170 + -(char)-2979, 95812170 + (char)-11390, (int)key);
          break;
        }
        default: {
          format = decodeString(-95812170 + -(char)-2980, -95812170 + -(char)-2222, (int)key);
        }
      }
      int argCount = index;
      if (flag != 0) {
        switch (index) {
          case 1:
          case 2:
          case 4:
          case 5: {
            argCount = 2;
            break;
          }
          default: {
            argCount = 3;
          }
        }
      }
      Object[] args = new Object[argCount];
      if (flag != 0) {
        switch (index) {
          case 1:
          case 2:
          case 4:
          case 5: {
            args[0] = decodeString(-95812170 + -(char)-2977, -95812170 + -(char)-27532, (int)key);
            break;
          }
          default: {
            args[0] = decodeString(-95812170 + -(char)-2978, 95812170 + (char)-4830, (int)key);
          }
        }
      }
      // Without the flag the cases fall through and the last assignment wins.
      switch (index) {
        default:
          args[1] = decodeString(-95812170 + -(char)-2976, -95812170 + -(char)-27537, (int)key);
          if (flag != 0) break;
        case 1:
        case 2:
          args[1] = decodeString(-95812170 + -(char)-2975, -95812170 + -(char)-1521, (int)key);
          if (flag != 0) break;
        case 4:
          args[1] = decodeString(-95812170 + -(char)-2974, -95812170 + -(char)-12996, (int)key);
          if (flag != 0) break;
        case 5:
          args[1] = decodeString(-95812170 + -(char)-2973, -95812170 + -(char)-15213, (int)key);
      }
      switch (index) {
        default:
          args[2] = decodeString(-95812170 + -(char)-2972, 95812170 + (char)-6989, (int)key);
          if (flag != 0) break;
        case 1:
        case 2:
        case 4:
        case 5:
          if (flag != 0) break;
        case 3:
          args[2] = decodeString(-95812170 + -(char)-2971, -95812170 + -(char)-5937, (int)key);
      }
      String message = String.format(format, args);
      switch (index) {
        case 1:
        case 2:
        case 4:
        case 5: {
          throw new IllegalStateException(message);
        }
        default: {
          throw new IllegalArgumentException(message);
        }
      }
    }
    catch (IllegalArgumentException e) {
      throw unwrapIllegalArgument(e);
    }
  }

  private static IllegalArgumentException unwrapIllegalArgument(IllegalArgumentException argument) {
    return argument;
  }

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    final String[] strings = new String[0x0F];
    int count = 0;
    String data = "";
    int length = data.length();
    char chunkLength = '\u000f';
    int position = -1;
    int seed = 61;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      // every chunk holds at least one character
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 19;
            break;
          case 1:
            mask = 115;
            break;
          case 2:
            mask = 100;
            break;
          case 3:
            mask = 118;
            break;
          case 4:
            mask = 53;
            break;
          case 5:
            mask = 37;
            break;
          default:
            mask = 70;
            break;
        }
        chars[index] = (char)(chars[index] ^ (seed ^ mask));
        index++;
      }
      while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < length) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = '\u0006';
      position = -1;
      seed = 77;
      lastPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[0x0F];
  }

  private static String decodeString(int indexKey, int seed, int key) {
    final int mixed = (indexKey ^ key ^ 0x4194);
    final int idx = mixed & 0xffff;
    if (decodedStrings[idx] == null) {
      final char[] chars = encodedStrings[idx].toCharArray();
      final int shift;
      switch (chars[0] & 0xff) {
        default:
          shift = 0xd0;
          break;
        case 0:
          shift = 0x30;
          break;
        case 0x1:
          shift = 0x6b;
          break;
        case 0x2:
          shift = 0x47;
          break;
        case 0x3:
          shift = 0xbf;
          break;
        case 0x4:
          shift = 0xfe;
          break;
        case 0x5:
          shift = 0x15;
          break;
        case 0x6:
          shift = 0x50;
          break;
        case 0x7:
          shift = 0x44;
          break;
        case 0x8:
          shift = 0xfb;
          break;
        case 0x9:
          shift = 0xa6;
          break;
        case 0xa:
          shift = 0x23;
          break;
        case 0xb:
          shift = 0x9d;
          break;
        case 0xc:
          shift = 0x62;
          break;
        case 0xd:
          shift = 0x16;
          break;
        case 0xe:
          shift = 0x72;
          break;
        case 0xf:
          shift = 0xa0;
          break;
        case 0x10:
          shift = 0xc6;
          break;
        case 0x11:
          shift = 0x1a;
          break;
        case 0x12:
          shift = 0x68;
          break;
        case 0x13:
          shift = 0xf0;
          break;
        case 0x14:
          shift = 0x41;
          break;
        case 0x15:
          shift = 0x4;
          break;
        case 0x16:
          shift = 0x33;
          break;
        case 0x17:
          shift = 0x1d;
          break;
        case 0x18:
          shift = 0x9a;
          break;
        case 0x19:
          shift = 0x26;
          break;
        case 0x1a:
          shift = 0xa2;
          break;
        case 0x1b:
          shift = 0x46;
          break;
        case 0x1c:
          shift = 0xf4;
          break;
        case 0x1d:
          shift = 0x5d;
          break;
        case 0x1e:
          shift = 0xd3;
          break;
        case 0x1f:
          shift = 0x27;
          break;
        case 0x20:
          shift = 0x1f;
          break;
        case 0x21:
          shift = 0x22;
          break;
        case 0x22:
          shift = 0x40;
          break;
        case 0x23:
          shift = 0x76;
          break;
        case 0x24:
          shift = 0x53;
          break;
        case 0x25:
          shift = 0x3e;
          break;
        case 0x26:
          shift = 0x10;
          break;
        case 0x27:
          shift = 0x45;
          break;
        case 0x28:
          shift = 0x8e;
          break;
        case 0x29:
          shift = 0x54;
          break;
        case 0x2a:
          shift = 0x83;
          break;
        case 0x2b:
          shift = 0x5c;
          break;
        case 0x2c:
          shift = 0x74;
          break;
        case 0x2d:
          shift = 0x93;
          break;
        case 0x2e:
          shift = 0xdd;
          break;
        case 0x2f:
          shift = 0x9e;
          break;
        case 0x30:
          shift = 0xf1;
          break;
        case 0x31:
          shift = 0xc;
          break;
        case 0x32:
          shift = 0x60;
          break;
        case 0x33:
          shift = 0xad;
          break;
        case 0x34:
          shift = 0x0;
          break;
        case 0x35:
          shift = 0x17;
          break;
        case 0x36:
          shift = 0xbd;
          break;
        case 0x37:
          shift = 0x59;
          break;
        case 0x38:
          shift = 0x86;
          break;
        case 0x39:
          shift = 0x7;
          break;
        case 0x3a:
          shift = 0xf;
          break;
        case 0x3b:
          shift = 0x55;
          break;
        case 0x3c:
          shift = 0xe4;
          break;
        case 0x3d:
          shift = 0x91;
          break;
        case 0x3e:
          shift = 0x4a;
          break;
        case 0x3f:
          shift = 0xf9;
          break;
        case 0x40:
          shift = 0x39;
          break;
        case 0x41:
          shift = 0x2c;
          break;
        case 0x42:
          shift = 0x3d;
          break;
        case 0x43:
          shift = 0xf3;
          break;
        case 0x44:
          shift = 0x7e;
          break;
        case 0x45:
          shift = 0x7f;
          break;
        case 0x46:
          shift = 0x6f;
          break;
        case 0x47:
          shift = 0x7a;
          break;
        case 0x48:
          shift = 0x38;
          break;
        case 0x49:
          shift = 0xd;
          break;
        case 0x4a:
          shift = 0x9f;
          break;
        case 0x4b:
          shift = 0xa8;
          break;
        case 0x4c:
          shift = 0xf5;
          break;
        case 0x4d:
          shift = 0xb;
          break;
        case 0x4e:
          shift = 0xd2;
          break;
        case 0x4f:
          shift = 0x61;
          break;
        case 0x50:
          shift = 0xf2;
          break;
        case 0x51:
          shift = 0xd6;
          break;
        case 0x52:
          shift = 0x11;
          break;
        case 0x53:
          shift = 0xe0;
          break;
        case 0x54:
          shift = 0xea;
          break;
        case 0x55:
          shift = 0x8;
          break;
        case 0x56:
          shift = 0x36;
          break;
        case 0x57:
          shift = 0x4e;
          break;
        case 0x58:
          shift = 0xa3;
          break;
        case 0x59:
          shift = 0x57;
          break;
        case 0x5a:
          shift = 0xce;
          break;
        case 0x5b:
          shift = 0x6d;
          break;
        case 0x5c:
          shift = 0xf7;
          break;
        case 0x5d:
          shift = 0xd4;
          break;
        case 0x5e:
          shift = 0xe;
          break;
        case 0x5f:
          shift = 0x42;
          break;
        case 0x60:
          shift = 0x29;
          break;
        case 0x61:
          shift = 0x49;
          break;
        case 0x62:
          shift = 0xe7;
          break;
        case 0x63:
          shift = 0xdf;
          break;
        case 0x64:
          shift = 0xe3;
          break;
        case 0x65:
          shift = 0xb3;
          break;
        case 0x66:
          shift = 0x5b;
          break;
        case 0x67:
          shift = 0x25;
          break;
        case 0x68:
          shift = 0x90;
          break;
        case 0x69:
          shift = 0xc2;
          break;
        case 0x6a:
          shift = 0xeb;
          break;
        case 0x6b:
          shift = 0xae;
          break;
        case 0x6c:
          shift = 0x78;
          break;
        case 0x6d:
          shift = 0x14;
          break;
        case 0x6e:
          shift = 0xdc;
          break;
        case 0x6f:
          shift = 0x31;
          break;
        case 0x70:
          shift = 0xcc;
          break;
        case 0x71:
          shift = 0x94;
          break;
        case 0x72:
          shift = 0x48;
          break;
        case 0x73:
          shift = 0xb2;
          break;
        case 0x74:
          shift = 0xde;
          break;
        case 0x75:
          shift = 0x20;
          break;
        case 0x76:
          shift = 0x9c;
          break;
        case 0x77:
          shift = 0xbe;
          break;
        case 0x78:
          shift = 0xd1;
          break;
        case 0x79:
          shift = 0x97;
          break;
        case 0x7a:
          shift = 0xc9;
          break;
        case 0x7b:
          shift = 0xd9;
          break;
        case 0x7c:
          shift = 0x4d;
          break;
        case 0x7d:
          shift = 0xee;
          break;
        case 0x7e:
          shift = 0x19;
          break;
        case 0x7f:
          shift = 0xb9;
          break;
        case 0x80:
          shift = 0x51;
          break;
        case 0x81:
          shift = 0x8a;
          break;
        case 0x82:
          shift = 0x66;
          break;
        case 0x83:
          shift = 0x75;
          break;
        case 0x84:
          shift = 0x9;
          break;
        case 0x85:
          shift = 0x84;
          break;
        case 0x86:
          shift = 0x8b;
          break;
        case 0x87:
          shift = 0x3c;
          break;
        case 0x88:
          shift = 0x2;
          break;
        case 0x89:
          shift = 0x2f;
          break;
        case 0x8a:
          shift = 0xb0;
          break;
        case 0x8b:
          shift = 0xa1;
          break;
        case 0x8c:
          shift = 0x81;
          break;
        case 0x8d:
          shift = 0xc5;
          break;
        case 0x8e:
          shift = 0x6;
          break;
        case 0x8f:
          shift = 0xe2;
          break;
        case 0x90:
          shift = 0xa4;
          break;
        case 0x91:
          shift = 0x28;
          break;
        case 0x92:
          shift = 0xc7;
          break;
        case 0x93:
          shift = 0xab;
          break;
        case 0x94:
          shift = 0xb7;
          break;
        case 0x95:
          shift = 0x64;
          break;
        case 0x96:
          shift = 0x87;
          break;
        case 0x97:
          shift = 0x58;
          break;
        case 0x98:
          shift = 0xc3;
          break;
        case 0x99:
          shift = 0xa7;
          break;
        case 0x9a:
          shift = 0x56;
          break;
        case 0x9b:
          shift = 0xe6;
          break;
        case 0x9c:
          shift = 0xdb;
          break;
        case 0x9d:
          shift = 0x21;
          break;
        case 0x9e:
          shift = 0x99;
          break;
        case 0x9f:
          shift = 0x6c;
          break;
        case 0xa0:
          shift = 0x89;
          break;
        case 0xa1:
          shift = 0xfa;
          break;
        case 0xa2:
          shift = 0x80;
          break;
        case 0xa3:
          shift = 0xfd;
          break;
        case 0xa4:
          shift = 0x5a;
          break;
        case 0xa5:
          shift = 0x96;
          break;
        case 0xa6:
          shift = 0x8c;
          break;
        case 0xa7:
          shift = 0x18;
          break;
        case 0xa8:
          shift = 0xb8;
          break;
        case 0xa9:
          shift = 0x1e;
          break;
        case 0xaa:
          shift = 0xaf;
          break;
        case 0xab:
          shift = 0x1c;
          break;
        case 0xac:
          shift = 0x32;
          break;
        case 0xad:
          shift = 0x34;
          break;
        case 0xae:
          shift = 0x2b;
          break;
        case 0xaf:
          shift = 0xb6;
          break;
        case 0xb0:
          shift = 0x13;
          break;
        case 0xb1:
          shift = 0x1b;
          break;
        case 0xb2:
          shift = 0x73;
          break;
        case 0xb3:
          shift = 0xe1;
          break;
        case 0xb4:
          shift = 0xe8;
          break;
        case 0xb5:
          shift = 0x98;
          break;
        case 0xb6:
          shift = 0xb5;
          break;
        case 0xb7:
          shift = 0x2e;
          break;
        case 0xb8:
          shift = 0xba;
          break;
        case 0xb9:
          shift = 0xed;
          break;
        case 0xba:
          shift = 0x63;
          break;
        case 0xbb:
          shift = 0x24;
          break;
        case 0xbc:
          shift = 0x35;
          break;
        case 0xbd:
          shift = 0x8d;
          break;
        case 0xbe:
          shift = 0x4c;
          break;
        case 0xbf:
          shift = 0xf6;
          break;
        case 0xc0:
          shift = 0xd7;
          break;
        case 0xc1:
          shift = 0x85;
          break;
        case 0xc2:
          shift = 0xcb;
          break;
        case 0xc3:
          shift = 0x4b;
          break;
        case 0xc4:
          shift = 0x95;
          break;
        case 0xc5:
          shift = 0x12;
          break;
        case 0xc6:
          shift = 0xb4;
          break;
        case 0xc7:
          shift = 0xac;
          break;
        case 0xc8:
          shift = 0xef;
          break;
        case 0xc9:
          shift = 0x2d;
          break;
        case 0xca:
          shift = 0xe5;
          break;
        case 0xcb:
          shift = 0xec;
          break;
        case 0xcc:
          shift = 0xfc;
          break;
        case 0xcd:
          shift = 0x69;
          break;
        case 0xce:
          shift = 0x4f;
          break;
        case 0xcf:
          shift = 0x7d;
          break;
        case 0xd0:
          shift = 0xc1;
          break;
        case 0xd1:
          shift = 0x43;
          break;
        case 0xd2:
          shift = 0x92;
          break;
        case 0xd3:
          shift = 0xc0;
          break;
        case 0xd4:
          shift = 0xf8;
          break;
        case 0xd5:
          shift = 0x65;
          break;
        case 0xd6:
          shift = 0x5e;
          break;
        case 0xd7:
          shift = 0xbb;
          break;
        case 0xd8:
          shift = 0x82;
          break;
        case 0xd9:
          shift = 0x7b;
          break;
        case 0xda:
          shift = 0x6e;
          break;
        case 0xdb:
          shift = 0x2a;
          break;
        case 0xdc:
          shift = 0x3b;
          break;
        case 0xdd:
          shift = 0xcd;
          break;
        case 0xde:
          shift = 0x3a;
          break;
        case 0xdf:
          shift = 0xa;
          break;
        case 0xe0:
          shift = 0x3f;
          break;
        case 0xe1:
          shift = 0xbc;
          break;
        case 0xe2:
          shift = 0xcf;
          break;
        case 0xe3:
          shift = 0xca;
          break;
        case 0xe4:
          shift = 0xff;
          break;
        case 0xe5:
          shift = 0xa5;
          break;
        case 0xe6:
          shift = 0xe9;
          break;
        case 0xe7:
          shift = 0x7c;
          break;
        case 0xe8:
          shift = 0x67;
          break;
        case 0xe9:
          shift = 0x71;
          break;
        case 0xea:
          shift = 0x8f;
          break;
        case 0xeb:
          shift = 0x5f;
          break;
        case 0xec:
          shift = 0x77;
          break;
        case 0xed:
          shift = 0x70;
          break;
        case 0xee:
          shift = 0x79;
          break;
        case 0xef:
          shift = 0xda;
          break;
        case 0xf0:
          shift = 0x52;
          break;
        case 0xf1:
          shift = 0xc4;
          break;
        case 0xf2:
          shift = 0x5;
          break;
        case 0xf3:
          shift = 0xaa;
          break;
        case 0xf4:
          shift = 0x37;
          break;
        case 0xf5:
          shift = 0xd8;
          break;
        case 0xf6:
          shift = 0x6a;
          break;
        case 0xf7:
          shift = 0x1;
          break;
        case 0xf8:
          shift = 0x9b;
          break;
        case 0xf9:
          shift = 0xd5;
          break;
        case 0xfa:
          shift = 0x3;
          break;
        case 0xfb:
          shift = 0xc8;
          break;
        case 0xfc:
          shift = 0x88;
          break;
        case 0xfd:
          shift = 0xa9;
          break;
        case 0xfe:
          shift = 0xb1;
          break;
      }
      int offset = shift;
      int evenKey = ((seed ^ key) & 0xff);
      evenKey -= offset;
      if (evenKey < 0) evenKey += 0x100;
      int seedBits = ((seed ^ key) & 0xffff);
      int oddKey = ((seedBits >>> 0x8 & 0xff));
      oddKey -= offset;
      if (oddKey < 0) oddKey += 0x100;
      for (int i3 = 0; i3 < chars.length; i3++) {
        if (i3 % 2 == 0) {
          chars[i3] ^= evenKey;
          evenKey = ((evenKey >>> 0x3 | evenKey << 0x5) ^ chars[i3]) & 0xff;
        }
        else {
          chars[i3] ^= oddKey;
          oddKey = ((oddKey >>> 0x3 | oddKey << 0x5) ^ chars[i3]) & 0xff;
        }
      }
      decodedStrings[idx] = new String(chars).intern();
    }
    return decodedStrings[idx];
  }

  private JButton myButton;

  CodeWithMeSettingsPanel(@NotNull SettingsModel wizard, int keyPart, short keyShort, char keyChar) {
    super(requireModel(wizard), ((long)keyPart << 0x20 | (long)keyShort << 0x30 >>> 0x20 | (long)keyChar << 0x30 >>> 0x30) ^ 0x5ec6dab239e3L);
  }

  @Override
  @NotNull
  JPanel createContentPanel(int keyPart, short keyShort, char keyChar) {
    try {
      // the key is spread over the int, short and char parameters
      long key = (long)keyPart << 0x20 | (long)keyShort << 0x30 >>> 0x20 | (long)keyChar << 0x30 >>> 0x30;
      long panelKey = key ^ 0x72efaeea5d50L;
      long optionsKey = key ^ 0x5abf3575dfbdL;
      long messageKey = key ^ 0x243d3eacdc83L;
      long buttonKey = key ^ 0x4be4c81e2ea5L;
      long expandableKey = key ^ 0x51bb5f277624L;
      long bindKey = key ^ 0x6cfb231325d7L;
      long listenerKey = key ^ 0x602b66acf8deL;
      int listenerInt = (int)(listenerKey >>> 0x20);
      int listenerShort = (int)(listenerKey << 0x20 >>> 0x30);
      int listenerChar = (int)(listenerKey << 0x30 >>> 0x30);
      long secondButtonKey = key ^ 0x3482b24b8647L;
      long buttonRowKey = key ^ 0x3603210e99e2L;
      long checkKey = key ^ 0x2253e1735533L;
      long dialogKey = key ^ 0x69371f57b31eL;
      long infoKey = key ^ 0x348fcc046207L;
      long resultKey = key ^ 0x717f7645acfL;

      Object[] rootArgs = CodeWithMeReflection.packArgs(panelKey, new GridBagLayout());
      final JBPanel root = (JBPanel)invoke(CodeWithMeReflection.findMethod(-3568253458520573942L, key), null, rootArgs);
      GridBag c = new GridBag()
        .setDefaultFill(GridBagConstraints.BOTH)
        .setDefaultAnchor(GridBagConstraints.NORTHWEST)
        .setDefaultWeightX(1);
      Object[] optionsArgs = CodeWithMeReflection.packArgs(optionsKey);
      final JPanel myOptionsPanel = (JPanel)invoke(CodeWithMeReflection.findMethod(-3541230917721073759L, key), this, optionsArgs);
      Object[] textArgs = CodeWithMeReflection.packArgs(decodeString(-486531840 + -(char)-28822,
        -486531840 + -(char)-30701, (int)key), messageKey, new Object[0]);
      Object buttonText = invoke(CodeWithMeReflection.findMethod(-3649298640194267945L, key), null, textArgs);
      Object[] descriptionArgs = CodeWithMeReflection.packArgs(decodeString(-486531840 + -(char)-28823, 486531840 + 12534, (int)key),
        messageKey, new Object[0]);
      Object buttonDescription = invoke(CodeWithMeReflection.findMethod(-3649298640194267945L, key), null, descriptionArgs);
      final SettingsModel myWizardModel = (SettingsModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(this);
      Object[] modelArgs = CodeWithMeReflection.packArgs(myWizardModel);
      invoke(CodeWithMeReflection.findMethod(-3570607818575677061L, key), null, modelArgs);
      Object[] buttonArgs = CodeWithMeReflection.packArgs(buttonKey, buttonText, buttonDescription,
        (Supplier<CompletionStage>)() -> myWizardModel.performAction());
      Object button = invoke(CodeWithMeReflection.findMethod(-3482227483431878639L, key), this, buttonArgs);
      CodeWithMeReflection.findField(-3540968755947323728L, key).set(this, button);
      int panelFlag = ControlFlags.primary();
      final ExpandableOptionsPanel expandablePanel = new ExpandableOptionsPanel(this, expandableKey,
        (SettingsModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(this));
      Object[] bindArgs = CodeWithMeReflection.packArgs((SettingsModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(this),
        CodeWithMeReflection.findField(-3540968755947323728L, key).get(this), bindKey);
      invoke(CodeWithMeReflection.findMethod(-3476445980994105438L, key), null, bindArgs);
      Object[] cardArgs = CodeWithMeReflection.packArgs(panelKey, new BorderLayout());
      final JBPanel cardPanel = (JBPanel)invoke(CodeWithMeReflection.findMethod(-3568253458520573942L, key), null, cardArgs);

      root.add(cardPanel, c.nextLine());
      SettingsModel listenerModel = (SettingsModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(this);
      Object[] listenerArgs = CodeWithMeReflection.packArgs(listenerInt,
        CodeWithMeReflection.findField(-3572974752423151558L, key).get(null),
        CodeWithMeReflection.findField(-3553794469765027186L, key).get(null),
        (Consumer<Pair>)pair -> {
          try {
            long listenerCallKey = 54473549108780L;
            long cardKindKey = listenerCallKey ^ 0x36c7a2a33ec0L;
            cardPanel.removeAll();
            ComponentEvent2 cardEvent = (ComponentEvent2)pair.first;
            Boolean insertOptions = (Boolean)pair.second;
            int flag = ControlFlags.secondary();
            Object[] cardKindArgs = CodeWithMeReflection.packArgs(cardKindKey);
            CardKind card = (CardKind)invoke(CodeWithMeReflection.findMethod(6086459083589936144L, listenerCallKey), cardEvent, cardKindArgs);
            if (flag == 0) {
              return;
            }
            if (card != null) {
              JPanel content;
              if (card == (CardKind)CodeWithMeReflection.findField(6296522918394930346L, listenerCallKey).get(null)) {
                content = expandablePanel;
              }
              else {
                content = insertOptions.booleanValue() ? myOptionsPanel : null;
              }
              if (content != null) {
                cardPanel.add(content, decodeString(478929780 - (char)-13384, 478929780 - (char)-16993, (int)listenerCallKey));
              }
            }
            revalidate();
            repaint();
          }
          catch (Throwable t) {
            throw sneakyThrow(t);
          }
        }, (short)listenerShort, (char)listenerChar);
      invoke(CodeWithMeReflection.findMethod(-3568894584248311771L, key), listenerModel, listenerArgs);

      JComponent[] buttons = new JComponent[2];
      buttons[0] = (JButton)CodeWithMeReflection.findField(-3540968755947323728L, key).get(this);
      Object[] secondButtonArgs = CodeWithMeReflection.packArgs(secondButtonKey);
      buttons[1] = (JButton)invoke(CodeWithMeReflection.findMethod(-3543443744862399363L, key), this, secondButtonArgs);
      Object[] buttonRowArgs = CodeWithMeReflection.packArgs(buttonRowKey, buttons);
      JComponent buttonRow = (JComponent)invoke(CodeWithMeReflection.findMethod(-3543298216956650264L, key), null, buttonRowArgs);
      root.add(buttonRow, c.nextLine().insetTop(0x16));
      root.add(Box.createVerticalGlue(), c.nextLine().weighty(1).fillCell());

      Object owner = this;
      if (keyChar > '\0') {
        if (panelFlag == 0) {
          SettingsModel checkedModel = (SettingsModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(owner);
          Object[] checkArgs = CodeWithMeReflection.packArgs(checkKey);
          boolean showDialog = (Boolean)invoke(CodeWithMeReflection.findMethod(-3476372812177106723L, key), checkedModel, checkArgs);
          if (showDialog) {
            SharingModel dialogModel = (SharingModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(this);
            Object[] titleArgs = CodeWithMeReflection.packArgs(decodeString(-486531840 + -(char)-28820,
              -486531840 - 29993, (int)key), messageKey, new Object[0]);
            Object title = invoke(CodeWithMeReflection.findMethod(-3649298640194267945L, key), null, titleArgs);
            Object[] dialogArgs = CodeWithMeReflection.packArgs(dialogModel, root, title, null, true, dialogKey);
            WizardStepPanel dialogPanel = (WizardStepPanel)invoke(CodeWithMeReflection.findMethod(-3567278013263098226L, key), this, dialogArgs);
            if (dialogPanel != null) {
              return dialogPanel;
            }
            Object[] errorArgs = CodeWithMeReflection.packArgs(1);
            invoke(CodeWithMeReflection.findMethod(-3476262683888806814L, key), null, errorArgs);
            return dialogPanel;
          }
        }
        owner = CodeWithMeReflection.findField(-3568767263339835194L, key).get(owner);
      }

      SharingModel sharingModel = (SharingModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(this);
      Object[] infoArgs = CodeWithMeReflection.packArgs(infoKey,
        (SettingsModel)CodeWithMeReflection.findField(-3568040623774545538L, key).get(this));
      Object modelInfo = invoke(CodeWithMeReflection.findMethod(-3476293642882631947L, key), null, infoArgs);
      Object[] resultArgs = CodeWithMeReflection.packArgs(owner, resultKey, sharingModel, root, root, modelInfo, null, false);
      WizardStepPanel result = (WizardStepPanel)invoke(CodeWithMeReflection.findMethod(-3480248075701355831L, key), null, resultArgs);
      if (keyChar > '\0' && result == null) {
        Object[] errorArgs = CodeWithMeReflection.packArgs(2);
        invoke(CodeWithMeReflection.findMethod(-3476262683888806814L, key), null, errorArgs);
      }
      return result;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static SettingsModel requireModel(SettingsModel model) {
    if (model == null) {
      throwFormattedError(0);
    }
    return model;
  }

  private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
