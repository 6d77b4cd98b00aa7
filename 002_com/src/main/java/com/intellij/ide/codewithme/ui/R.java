package com.intellij.ide.codewithme.ui;

import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class R extends t<com.intellij.ide.b.D.b.y> {
  @NotNull
  private final com.intellij.ide.b.D.c P;
  @NotNull
  private final com.intellij.ide.b.f y;
  private static final String[] i;
  private static final String[] j;

  static {
    // Encoded string table: two blocks of length-prefixed chunks, each block with its own key
    String[] decoded = new String[12];
    int count = 0;
    String data = "";
    int chunkLength = '\r';
    int xorKey = 27;
    boolean lastBlock = false;
    int position = -1;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 105;
            break;
          case 1:
            mask = 80;
            break;
          case 2:
            mask = 62;
            break;
          case 3:
            mask = 71;
            break;
          case 4:
            mask = 102;
            break;
          case 5:
            mask = 101;
            break;
          default:
            mask = 100;
            break;
        }
        chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < data.length()) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      lastBlock = true;
      data = "";
      chunkLength = '\u0007';
      xorKey = 3;
      position = -1;
    }
    i = decoded;
    j = new String[12];
  }

  R(@NotNull com.intellij.ide.b.D.b.y session, @NotNull com.intellij.ide.b.D.c controller, long serviceCallSite) {
    super(session, serviceCallSite ^ 0x5293429bcdb5L);
    try {
      this.P = controller;
      Object[] providerArgs = com.jetbrains.codeWithMe.model.g.a(serviceCallSite ^ 0x6f1930825367L);
      Method providerGetter = com.jetbrains.codeWithMe.model.g.d(4352995668953313631L, serviceCallSite);
      Object provider;
      try {
        provider = providerGetter.invoke(null, providerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] serviceArgs = com.jetbrains.codeWithMe.model.g.a(serviceCallSite ^ 0x8d06b228332L);
      Method serviceGetter = com.jetbrains.codeWithMe.model.g.d(4352897389685478190L, serviceCallSite);
      com.intellij.ide.b.f service;
      try {
        service = (com.intellij.ide.b.f) serviceGetter.invoke(provider, serviceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      this.y = service;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  @NotNull
  JPanel G(int keyHigh, short keyMiddle, char keyLow) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long panelKey = key ^ 0x1df6a069d276L;
      long subscriptionKey = key ^ 0x5dcd7eeac72dL;
      Object[] panelArgs = com.jetbrains.codeWithMe.model.g.a(panelKey);
      Method panelFactory = com.jetbrains.codeWithMe.model.g.d(-3567038603076291960L, key);
      JBPanel<?> panel;
      try {
        panel = (JBPanel<?>) panelFactory.invoke(null, panelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // Rebuild the panel whenever one of the watched session values changes
      com.intellij.ide.b.D.b.y stateSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(-3568040623774545538L,
          key).get(this);
      Object[] stateArgs = com.jetbrains.codeWithMe.model.g.a(subscriptionKey,
          com.jetbrains.codeWithMe.model.g.c(-3577746720502181546L, key).get(null),
          (Consumer<com.intellij.ide.b.D.b.g>) state -> {
            try {
              long refreshKey = 54455388843251L;
              Object[] refreshArgs = com.jetbrains.codeWithMe.model.g.a(refreshKey ^ 0x728fc5d69b72L, panel);
              Method refresh = com.jetbrains.codeWithMe.model.g.d(-5817090614418702251L, refreshKey);
              try {
                refresh.invoke(this, refreshArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
      Method stateSubscribe = com.jetbrains.codeWithMe.model.g.d(-3580354365520695254L, key);
      try {
        stateSubscribe.invoke(stateSession, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      com.intellij.ide.b.D.b.y selectionSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(-3568040623774545538L,
          key).get(this);
      Object[] selectionArgs = com.jetbrains.codeWithMe.model.g.a(subscriptionKey,
          com.jetbrains.codeWithMe.model.g.c(-3574075179535616626L, key).get(null),
          (Consumer<com.intellij.ide.b.k>) selection -> {
            try {
              long refreshKey = 127354235971705L;
              Object[] refreshArgs = com.jetbrains.codeWithMe.model.g.a(refreshKey ^ 0x30dad033dff8L, panel);
              Method refresh = com.jetbrains.codeWithMe.model.g.d(-1454723440128441121L, refreshKey);
              try {
                refresh.invoke(this, refreshArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
      Method selectionSubscribe = com.jetbrains.codeWithMe.model.g.d(-3580354365520695254L, key);
      try {
        selectionSubscribe.invoke(selectionSession, selectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      com.intellij.ide.b.D.b.y enabledSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(-3568040623774545538L,
          key).get(this);
      Object[] enabledArgs = com.jetbrains.codeWithMe.model.g.a(subscriptionKey,
          com.jetbrains.codeWithMe.model.g.c(-3483431179132368876L, key).get(null),
          (Consumer<Boolean>) enabled -> {
            try {
              long refreshKey = 86024926391668L;
              Object[] refreshArgs = com.jetbrains.codeWithMe.model.g.a(refreshKey ^ 0xd341ae0daf5L, panel);
              Method refresh = com.jetbrains.codeWithMe.model.g.d(-1242160806839795246L, refreshKey);
              try {
                refresh.invoke(this, refreshArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
      Method enabledSubscribe = com.jetbrains.codeWithMe.model.g.d(-3580354365520695254L, key);
      try {
        enabledSubscribe.invoke(enabledSession, enabledArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void G(@NotNull long key, @NotNull JPanel panel) {
    try {
      long propertyKey = key ^ 0x15d40ee09ae5L;
      long detailsKey = key ^ 0x444599e55f6dL;
      long rowKey = key ^ 0x6d7ff0c93381L;
      int rowKeyHigh = (int) (rowKey >>> 32);
      int rowKeyMiddle = (int) (rowKey << 32 >>> 48);
      int rowKeyLow = (int) (rowKey << 48 >>> 48);
      long selectionKey = key ^ 0x639b431a881bL;
      long fontKey = key ^ 0x780a53756a30L;
      int fontKeyHigh = (int) (fontKey >>> 32);
      int fontKeyMiddle = (int) (fontKey << 32 >>> 48);
      int fontKeyLow = (int) (fontKey << 48 >>> 48);
      long styleKey = key ^ 0xdab6a3b3ba3L;
      long spacingKey = key ^ 0xbc6458a1a5bL;
      int spacingKeyHigh = (int) (spacingKey >>> 32);
      int spacingKeyMiddle = (int) (spacingKey << 32 >>> 48);
      int spacingKeyLow = (int) (spacingKey << 48 >>> 48);
      long componentKey = key ^ 0x2570bc8c2219L;
      long firstLabelKey = key ^ 0x2f22e92cd366L;
      long buttonKey = key ^ 0x49da7000a5abL;
      long secondLabelKey = key ^ 0x25f338110b97L;
      int secondLabelKeyHigh = (int) (secondLabelKey >>> 32);
      int secondLabelKeyMiddle = (int) (secondLabelKey << 32 >>> 48);
      int secondLabelKeyLow = (int) (secondLabelKey << 48 >>> 48);
      int predicate = n.G();

      Object stateValue = panel;
      if (predicate != 0) {
        com.intellij.ide.b.D.b.y stateSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(3889124970989859581L,
            key).get(this);
        Object[] stateArgs = com.jetbrains.codeWithMe.model.g.a(propertyKey,
            com.jetbrains.codeWithMe.model.g.c(3880551652454099669L, key).get(null));
        Method stateGetter = com.jetbrains.codeWithMe.model.g.d(3877994995032754209L, key);
        try {
          stateValue = stateGetter.invoke(stateSession, stateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      com.intellij.ide.b.D.b.g state = (com.intellij.ide.b.D.b.g) stateValue;

      com.intellij.ide.b.D.b.y selectionSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(3889124970989859581L,
          key).get(this);
      Object[] selectionArgs = com.jetbrains.codeWithMe.model.g.a(propertyKey,
          com.jetbrains.codeWithMe.model.g.c(3883619061272137229L, key).get(null));
      Method selectionGetter = com.jetbrains.codeWithMe.model.g.d(3877994995032754209L, key);
      Object selectionValue;
      try {
        selectionValue = selectionGetter.invoke(selectionSession, selectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      com.intellij.ide.b.k selection = (com.intellij.ide.b.k) selectionValue;

      com.intellij.ide.b.D.b.y enabledSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(3889124970989859581L,
          key).get(this);
      Object[] enabledArgs = com.jetbrains.codeWithMe.model.g.a(propertyKey,
          com.jetbrains.codeWithMe.model.g.c(3759215646932038551L, key).get(null));
      Method enabledGetter = com.jetbrains.codeWithMe.model.g.d(3877994995032754209L, key);
      Object enabledValue;
      try {
        enabledValue = enabledGetter.invoke(enabledSession, enabledArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Boolean enabled = (Boolean) enabledValue;

      Object[] detailsArgs = com.jetbrains.codeWithMe.model.g.a(detailsKey);
      Method detailsGetter = com.jetbrains.codeWithMe.model.g.d(3880414888901051837L, key);
      Object detailsValue;
      try {
        detailsValue = detailsGetter.invoke(state, detailsArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      com.intellij.G.I.D details = (com.intellij.G.I.D) detailsValue;

      if (predicate != 0) {
        if (details == null) {
          return;
        }
        panel.removeAll();
      }

      GroupLayout layout = new GroupLayout(panel);
      panel.setLayout(layout);
      GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
      GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
      layout.setHorizontalGroup(horizontal);
      layout.setVerticalGroup(vertical);

      k rowBuilder = new k(rowKeyHigh,
          (com.intellij.ide.b.D.c) com.jetbrains.codeWithMe.model.g.c(3761757893730013427L, key).get(this),
          (short) rowKeyMiddle, (char) rowKeyLow);
      Object[] withSelectionArgs = com.jetbrains.codeWithMe.model.g.a(selection, selectionKey);
      Method withSelection = com.jetbrains.codeWithMe.model.g.d(3843362790328105199L, key);
      Object selectedBuilder;
      try {
        selectedBuilder = withSelection.invoke(rowBuilder, withSelectionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] withFontArgs = com.jetbrains.codeWithMe.model.g.a(JBFont.regular().biggerOn(7.0F), fontKeyHigh,
          (short) fontKeyMiddle, (char) fontKeyLow);
      Method withFont = com.jetbrains.codeWithMe.model.g.d(3761677951943109367L, key);
      Object fontBuilder;
      try {
        fontBuilder = withFont.invoke(selectedBuilder, withFontArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] withStyleArgs = com.jetbrains.codeWithMe.model.g.a(styleKey);
      Method withStyle = com.jetbrains.codeWithMe.model.g.d(3761852077552542948L, key);
      Object styledBuilder;
      try {
        styledBuilder = withStyle.invoke(fontBuilder, withStyleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] withSpacingArgs = com.jetbrains.codeWithMe.model.g.a(spacingKeyHigh, (short) spacingKeyMiddle,
          (char) spacingKeyLow);
      Method withSpacing = com.jetbrains.codeWithMe.model.g.d(3761819170355991108L, key);
      Object spacedBuilder;
      try {
        spacedBuilder = withSpacing.invoke(styledBuilder, withSpacingArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] buildArgs = com.jetbrains.codeWithMe.model.g.a(componentKey, details);
      Method build = com.jetbrains.codeWithMe.model.g.d(3843711626162825248L, key);
      JComponent component;
      try {
        component = (JComponent) build.invoke(spacedBuilder, buildArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      horizontal.addComponent(component);
      vertical.addComponent(component).addGap(JBUI.scale(18));
      int showActions = predicate;
      if (key > 0L) {
        if (showActions == 0) {
          return;
        }
        showActions = enabled.booleanValue() ? 1 : 0;
      }
      if (showActions != 0) {
        Object firstTexts = com.jetbrains.codeWithMe.model.g.c(3762192111064899735L, key).get(this);
        Object[] firstLabelArgs = com.jetbrains.codeWithMe.model.g.a(selection, firstLabelKey);
        Method firstLabelGetter = com.jetbrains.codeWithMe.model.g.d(3859760595157298937L, key);
        Object firstLabel;
        try {
          firstLabel = firstLabelGetter.invoke(firstTexts, firstLabelArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] firstButtonArgs = com.jetbrains.codeWithMe.model.g.a(firstLabel, buttonKey);
        Method firstButtonFactory = com.jetbrains.codeWithMe.model.g.d(3843128250082372348L, key);
        JButton firstButton;
        try {
          firstButton = (JButton) firstButtonFactory.invoke(this, firstButtonArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        firstButton.addActionListener(event -> {
          try {
            long actionKey = 103473651029902L;
            long sessionActionKey = actionKey ^ 0x6920a85a921bL;
            com.intellij.ide.b.D.b.y actionSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(-7640374786043407630L,
                actionKey).get(this);
            Object[] actionArgs = com.jetbrains.codeWithMe.model.g.a(sessionActionKey);
            Method action = com.jetbrains.codeWithMe.model.g.d(-7766332701959620193L, actionKey);
            try {
              action.invoke(actionSession, actionArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });

        Object secondTexts = com.jetbrains.codeWithMe.model.g.c(3762192111064899735L, key).get(this);
        Object[] secondLabelArgs = com.jetbrains.codeWithMe.model.g.a(selection, secondLabelKeyHigh,
            (short) secondLabelKeyMiddle, (char) secondLabelKeyLow);
        Method secondLabelGetter = com.jetbrains.codeWithMe.model.g.d(3860466549483848837L, key);
        Object secondLabel;
        try {
          secondLabel = secondLabelGetter.invoke(secondTexts, secondLabelArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] secondButtonArgs = com.jetbrains.codeWithMe.model.g.a(secondLabel, buttonKey);
        Method secondButtonFactory = com.jetbrains.codeWithMe.model.g.d(3843128250082372348L, key);
        JButton secondButton;
        try {
          secondButton = (JButton) secondButtonFactory.invoke(this, secondButtonArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // Asks for confirmation before running the session action
        secondButton.addActionListener(event -> {
          try {
            long confirmKey = 107309371031818L;
            Object[] confirmArgs = com.jetbrains.codeWithMe.model.g.a(confirmKey ^ 0x3c2b4009ccbL,
                com.jetbrains.codeWithMe.model.g.c(197965206275532408L, confirmKey).get(this), selection);
            Method confirm = com.jetbrains.codeWithMe.model.g.d(197060567133687540L, confirmKey);
            try {
              confirm.invoke(this, confirmArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });

        horizontal.addGroup(layout.createSequentialGroup().addComponent(firstButton).addGap(JBUI.scale(16))
            .addComponent(secondButton));
        vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(firstButton)
            .addComponent(secondButton));
      }

      panel.revalidate();
      panel.repaint();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void G(@NotNull long key, @NotNull com.intellij.ide.b.D.@Nullable c controller, @Nullable com.intellij.ide.b.k selection) {
    try {
      long nameKey = key ^ 0x348775dc30a5L;
      long titleKey = key ^ 0x286685aa8c6eL;
      long messageKey = key ^ 0x24744a9c6ad1L;
      int messageKeyHigh = (int) (messageKey >>> 32);
      int messageKeyMiddle = (int) (messageKey << 32 >>> 48);
      int messageKeyLow = (int) (messageKey << 48 >>> 48);
      long bundleKey = key ^ 0x54bdaeddf3a4L;
      long textsKey = key ^ 0x3374f57d23f1L;
      long yesKey = key ^ 0x4a0432da1d7L;
      int yesKeyHigh = (int) (yesKey >>> 32);
      int yesKeyMiddle = (int) (yesKey << 32 >>> 48);
      int yesKeyLow = (int) (yesKey << 48 >>> 48);
      long noKey = key ^ 0x321480a28d40L;
      long actionKey = key ^ 0xf1f11909144L;
      int predicate = n.r();

      Object nameValue = controller;
      if (predicate == 0) {
        com.intellij.ide.b.D.b.y nameSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(-6937562278651815747L,
            key).get(this);
        Object[] nameArgs = com.jetbrains.codeWithMe.model.g.a(nameKey,
            com.jetbrains.codeWithMe.model.g.c(-6936696051717651991L, key).get(null));
        Method nameGetter = com.jetbrains.codeWithMe.model.g.d(-6948695003688918431L, key);
        try {
          nameValue = nameGetter.invoke(nameSession, nameArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String name = (String) nameValue;

      if (key <= 0L) {
        return;
      }
      if (predicate == 0) {
        Object titleTexts = com.jetbrains.codeWithMe.model.g.c(-7028469090533487913L, key).get(this);
        Object[] titleArgs = com.jetbrains.codeWithMe.model.g.a(selection, titleKey);
        Method titleGetter = com.jetbrains.codeWithMe.model.g.d(-6929917379707140855L, key);
        String title;
        try {
          title = (String) titleGetter.invoke(titleTexts, titleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object messageTexts = com.jetbrains.codeWithMe.model.g.c(-7028469090533487913L, key).get(this);
        Object[] messageArgs = com.jetbrains.codeWithMe.model.g.a(selection, messageKeyHigh, name,
            (short) messageKeyMiddle, (char) messageKeyLow);
        Method messageGetter = com.jetbrains.codeWithMe.model.g.d(-6930019980730474496L, key);
        String message;
        try {
          message = (String) messageGetter.invoke(messageTexts, messageArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        MessageDialogBuilder.YesNo dialog = MessageDialogBuilder.yesNo(title, message);

        Object[] bundleArgs = com.jetbrains.codeWithMe.model.g.a(bundleKey);
        Method bundleGetter = com.jetbrains.codeWithMe.model.g.d(-7157405236270132836L, key);
        Object bundle;
        try {
          bundle = bundleGetter.invoke(null, bundleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] textsArgs = com.jetbrains.codeWithMe.model.g.a(textsKey);
        Method textsGetter = com.jetbrains.codeWithMe.model.g.d(-7157448269978520595L, key);
        Object texts;
        try {
          texts = textsGetter.invoke(bundle, textsArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] yesArgs = com.jetbrains.codeWithMe.model.g.a(selection, yesKeyHigh, (short) yesKeyMiddle,
            (char) yesKeyLow);
        Method yesGetter = com.jetbrains.codeWithMe.model.g.d(-6930194796027842875L, key);
        String yesText;
        try {
          yesText = (String) yesGetter.invoke(texts, yesArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        MessageDialogBuilder.YesNo withYes = dialog.yesText(yesText);

        Object[] noArgs = com.jetbrains.codeWithMe.model.g.a(d(1559339790 - 7085, -1559339790 - 17609, (int) key),
            noKey, new Object[0]);
        Method noGetter = com.jetbrains.codeWithMe.model.g.d(-7162975134152014572L, key);
        String noText;
        try {
          noText = (String) noGetter.invoke(null, noArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!withYes.noText(noText).ask(this)) {
          return;
        }
      }

      com.intellij.ide.b.D.b.y actionSession = (com.intellij.ide.b.D.b.y) com.jetbrains.codeWithMe.model.g.c(-6937562278651815747L,
          key).get(this);
      Object[] actionArgs = com.jetbrains.codeWithMe.model.g.a(actionKey);
      Method action = com.jetbrains.codeWithMe.model.g.d(-7028508112970094006L, key);
      try {
        action.invoke(actionSession, actionArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Decodes and caches one entry of the string table
  private static String d(int first, int second, int salt) {
    int index = (first ^ salt ^ 0x1aa0) & 0xffff;
    if (j[index] == null) {
      char[] chars = i[index].toCharArray();
      int offset;
      switch (chars[0] & 0xff) {
        case 0: offset = 177; break;
        case 1: offset = 223; break;
        case 2: offset = 224; break;
        case 3: offset = 72; break;
        case 4: offset = 230; break;
        case 5: offset = 71; break;
        case 6: offset = 144; break;
        case 7: offset = 128; break;
        case 8: offset = 25; break;
        case 9: offset = 111; break;
        case 10: offset = 110; break;
        case 11: offset = 36; break;
        case 12: offset = 247; break;
        case 13: offset = 236; break;
        case 14: offset = 220; break;
        case 15: offset = 152; break;
        case 16: offset = 208; break;
        case 17: offset = 231; break;
        case 18: offset = 8; break;
        case 19: offset = 186; break;
        case 20: offset = 87; break;
        case 21: offset = 200; break;
        case 22: offset = 221; break;
        case 23: offset = 241; break;
        case 24: offset = 129; break;
        case 25: offset = 252; break;
        case 26: offset = 239; break;
        case 27: offset = 96; break;
        case 28: offset = 94; break;
        case 29: offset = 74; break;
        case 30: offset = 181; break;
        case 31: offset = 189; break;
        case 32: offset = 86; break;
        case 33: offset = 151; break;
        case 34: offset = 52; break;
        case 35: offset = 201; break;
        case 36: offset = 240; break;
        case 37: offset = 156; break;
        case 38: offset = 245; break;
        case 39: offset = 15; break;
        case 40: offset = 207; break;
        case 41: offset = 165; break;
        case 42: offset = 33; break;
        case 43: offset = 218; break;
        case 44: offset = 107; break;
        case 45: offset = 222; break;
        case 46: offset = 106; break;
        case 47: offset = 255; break;
        case 48: offset = 190; break;
        case 49: offset = 66; break;
        case 50: offset = 97; break;
        case 51: offset = 2; break;
        case 52: offset = 148; break;
        case 53: offset = 41; break;
        case 54: offset = 63; break;
        case 55: offset = 84; break;
        case 56: offset = 199; break;
        case 57: offset = 162; break;
        case 58: offset = 81; break;
        case 59: offset = 195; break;
        case 60: offset = 93; break;
        case 61: offset = 35; break;
        case 62: offset = 44; break;
        case 63: offset = 143; break;
        case 64: offset = 169; break;
        case 65: offset = 77; break;
        case 66: offset = 139; break;
        case 67: offset = 50; break;
        case 68: offset = 171; break;
        case 69: offset = 191; break;
        case 70: offset = 123; break;
        case 71: offset = 131; break;
        case 72: offset = 170; break;
        case 73: offset = 237; break;
        case 74: offset = 214; break;
        case 75: offset = 138; break;
        case 76: offset = 133; break;
        case 77: offset = 30; break;
        case 78: offset = 137; break;
        case 79: offset = 205; break;
        case 80: offset = 158; break;
        case 81: offset = 99; break;
        case 82: offset = 251; break;
        case 83: offset = 122; break;
        case 84: offset = 235; break;
        case 85: offset = 219; break;
        case 86: offset = 113; break;
        case 87: offset = 31; break;
        case 88: offset = 68; break;
        case 89: offset = 104; break;
        case 90: offset = 238; break;
        case 91: offset = 95; break;
        case 92: offset = 18; break;
        case 93: offset = 38; break;
        case 94: offset = 59; break;
        case 95: offset = 125; break;
        case 96: offset = 43; break;
        case 97: offset = 254; break;
        case 98: offset = 101; break;
        case 99: offset = 16; break;
        case 100: offset = 160; break;
        case 101: offset = 0; break;
        case 102: offset = 173; break;
        case 103: offset = 154; break;
        case 104: offset = 80; break;
        case 105: offset = 20; break;
        case 106: offset = 49; break;
        case 107: offset = 79; break;
        case 108: offset = 109; break;
        case 109: offset = 23; break;
        case 110: offset = 12; break;
        case 111: offset = 62; break;
        case 112: offset = 203; break;
        case 113: offset = 213; break;
        case 114: offset = 176; break;
        case 115: offset = 54; break;
        case 116: offset = 4; break;
        case 117: offset = 3; break;
        case 118: offset = 40; break;
        case 119: offset = 202; break;
        case 120: offset = 172; break;
        case 121: offset = 197; break;
        case 122: offset = 116; break;
        case 123: offset = 85; break;
        case 124: offset = 174; break;
        case 125: offset = 115; break;
        case 126: offset = 206; break;
        case 127: offset = 248; break;
        case 128: offset = 112; break;
        case 129: offset = 83; break;
        case 130: offset = 183; break;
        case 131: offset = 48; break;
        case 132: offset = 103; break;
        case 133: offset = 9; break;
        case 134: offset = 167; break;
        case 135: offset = 65; break;
        case 136: offset = 216; break;
        case 137: offset = 168; break;
        case 138: offset = 98; break;
        case 139: offset = 217; break;
        case 140: offset = 130; break;
        case 141: offset = 228; break;
        case 142: offset = 124; break;
        case 143: offset = 175; break;
        case 144: offset = 135; break;
        case 145: offset = 249; break;
        case 146: offset = 114; break;
        case 147: offset = 142; break;
        case 148: offset = 120; break;
        case 149: offset = 5; break;
        case 150: offset = 19; break;
        case 151: offset = 118; break;
        case 152: offset = 185; break;
        case 153: offset = 204; break;
        case 154: offset = 232; break;
        case 155: offset = 6; break;
        case 156: offset = 244; break;
        case 157: offset = 242; break;
        case 158: offset = 1; break;
        case 159: offset = 159; break;
        case 160: offset = 39; break;
        case 161: offset = 215; break;
        case 162: offset = 136; break;
        case 163: offset = 64; break;
        case 164: offset = 105; break;
        case 165: offset = 163; break;
        case 166: offset = 53; break;
        case 167: offset = 145; break;
        case 168: offset = 150; break;
        case 169: offset = 146; break;
        case 170: offset = 92; break;
        case 171: offset = 76; break;
        case 172: offset = 69; break;
        case 173: offset = 55; break;
        case 174: offset = 147; break;
        case 175: offset = 78; break;
        case 176: offset = 51; break;
        case 177: offset = 28; break;
        case 178: offset = 56; break;
        case 179: offset = 34; break;
        case 180: offset = 182; break;
        case 181: offset = 209; break;
        case 182: offset = 46; break;
        case 183: offset = 26; break;
        case 184: offset = 155; break;
        case 185: offset = 14; break;
        case 186: offset = 226; break;
        case 187: offset = 45; break;
        case 188: offset = 229; break;
        case 189: offset = 100; break;
        case 190: offset = 29; break;
        case 191: offset = 198; break;
        case 192: offset = 108; break;
        case 193: offset = 58; break;
        case 194: offset = 27; break;
        case 195: offset = 212; break;
        case 196: offset = 250; break;
        case 197: offset = 157; break;
        case 198: offset = 17; break;
        case 199: offset = 60; break;
        case 200: offset = 88; break;
        case 201: offset = 24; break;
        case 202: offset = 227; break;
        case 203: offset = 75; break;
        case 204: offset = 121; break;
        case 205: offset = 246; break;
        case 206: offset = 7; break;
        case 207: offset = 211; break;
        case 208: offset = 243; break;
        case 209: offset = 42; break;
        case 210: offset = 10; break;
        case 211: offset = 188; break;
        case 212: offset = 21; break;
        case 213: offset = 225; break;
        case 214: offset = 91; break;
        case 215: offset = 22; break;
        case 216: offset = 57; break;
        case 217: offset = 179; break;
        case 218: offset = 210; break;
        case 219: offset = 134; break;
        case 220: offset = 89; break;
        case 221: offset = 140; break;
        case 222: offset = 233; break;
        case 223: offset = 70; break;
        case 224: offset = 102; break;
        case 225: offset = 193; break;
        case 226: offset = 192; break;
        case 227: offset = 184; break;
        case 228: offset = 47; break;
        case 229: offset = 61; break;
        case 230: offset = 180; break;
        case 231: offset = 37; break;
        case 232: offset = 141; break;
        case 233: offset = 73; break;
        case 234: offset = 117; break;
        case 235: offset = 13; break;
        case 236: offset = 119; break;
        case 237: offset = 253; break;
        case 238: offset = 166; break;
        case 239: offset = 132; break;
        case 240: offset = 187; break;
        case 241: offset = 67; break;
        case 242: offset = 90; break;
        case 243: offset = 161; break;
        case 244: offset = 194; break;
        case 245: offset = 11; break;
        case 246: offset = 127; break;
        case 247: offset = 126; break;
        case 248: offset = 196; break;
        case 249: offset = 32; break;
        case 250: offset = 82; break;
        case 251: offset = 149; break;
        case 252: offset = 178; break;
        case 253: offset = 234; break;
        case 254: offset = 153; break;
        default: offset = 164; break;
      }
      int seed = second ^ salt;
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      j[index] = new String(chars).intern();
    }
    return j[index];
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
