package com.intellij.ide.consent;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.client.AppContext;
import com.intellij.ide.dialogs.OnboardingPanel;
import com.intellij.ide.gdpr.Consent;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;
import com.jetbrains.codewithme.crypto.Descriptor;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsentPanel extends JPanel implements Disposable {
  private static final Logger LOG;

  private final PresenterState owner;

  private RemoteStateHolder model;
  private ConsentView view;

  private final String text;
  private final Runnable onDone;

  @Nullable
  private final ConsentHelper helper;

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the string table read by decodeString.
  static {
    String[] strings = new String[39];
    int count = 0;
    String data = "";
    int dataLength = ""
      .length();
    char chunkLength = '\r';
    int offset = -1;
    readChunks:
    while (true) {
      int key = 42;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int position = 0;
        do {
          int mask;
          switch (position % 7) {
            case 0:
              mask = 49;
              break;
            case 1:
              mask = 98;
              break;
            case 2:
              mask = 113;
              break;
            case 3:
              mask = 36;
              break;
            case 4:
              mask = 65;
              break;
            case 5:
              mask = 48;
              break;
            default:
              mask = 31;
              break;
          }
          chars[position] = (char) (chars[position] ^ (key ^ mask));
          position++;
        }
        while (position < chars.length);
        String decoded = new String(chars).intern();
        switch (stage) {
          case 0:
            strings[count++] = decoded;
            if ((offset += chunkLength) < dataLength) {
              chunkLength = data.charAt(offset);
              break;
            }
            encodedStrings = strings;
            decodedStrings = new String[39];
            LOG = Logger.getInstance(ConsentPanel.class);
            break readChunks;
          default:
            strings[count++] = decoded;
            if ((offset += chunkLength) < dataLength) {
              chunkLength = data.charAt(offset);
              continue readChunks;
            }
            data = "";
            dataLength = ""
              .length();
            chunkLength = '\u0006';
            offset = -1;
            break;
        }
        key = 80;
        offset++;
        chunk = data.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
  }

  /** The panel of the consent dialog: the key comes split in three. */
  public ConsentPanel(int keyHigh, @NotNull com.intellij.ide.dialogs.SessionContext owner, short keyMid,
                      @NotNull com.intellij.openapi.ui.DialogWrapper dialog, char keyLow) {
    this(owner, () -> { },
         (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48, new Page(), "");
  }

  public ConsentPanel(@NotNull PresenterState owner, @NotNull Runnable onDone, long seed, @NotNull @NlsSafe Page page,
                      @NotNull @NlsSafe String text) {
    long consentKey = seed ^ 0x275b11d1a923L;
    long helperKey = seed ^ 0x2ea5289b7339L;
    long listenerKey = seed ^ 0x7415fa3c616fL;
    long contentKey = seed ^ 0x4d908d8597b0L;

    CardKind.current();

    try {
      this.text = text;
      this.owner = owner;
      this.onDone = onDone;

      Object consentSource = page;
      Consent consent;

      resolveConsent:
      {
        if (seed >= 0L) {
          if (consentSource == (Page) CodeWithMeReflection.field(1900717300622331310L, seed).get(null)) {
            consent = null;
            break resolveConsent;
          }
          Object[] consentArgs = CodeWithMeReflection.args(consentKey);
          Method consentMethod = CodeWithMeReflection.method(1916685188486304763L, seed);
          try {
            consentSource = consentMethod.invoke(null, consentArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        consent = (Consent) consentSource;
      }

      this.helper = consent != null ? new ConsentHelper(helperKey, consent) : null;

      Object stateHolder = CodeWithMeReflection.field(1881223218564027217L, seed).get(this);
      Object[] stateArgs = CodeWithMeReflection.args(listenerKey, new StateListener(this));
      Method stateMethod = CodeWithMeReflection.method(1860547251001280268L, seed);
      try {
        stateMethod.invoke(stateHolder, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] contentArgs = CodeWithMeReflection.args(page, contentKey);
      Method contentMethod = CodeWithMeReflection.method(1900787977551743038L, seed);
      try {
        contentMethod.invoke(this, contentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      setBackground(JBColor.background());

      Object[] ownerArgs = CodeWithMeReflection.args(listenerKey, new PresenterListener(this));
      Method ownerMethod = CodeWithMeReflection.method(1860547251001280268L, seed);
      try {
        ownerMethod.invoke(owner, ownerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (seed >= 0L && AppContext.get() == null) {
        CardKind.setCurrent("");
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void dispose() {
    try {
      long seed = 111300646591759L;
      long checkKey = seed ^ 0x3edb656394b6L;
      long detachKey = seed ^ 0x7f3c3773737dL;
      long releaseKey = seed ^ 0x7f3c3773737dL;

      String guard = CardKind.current();

      Object[] firstCheckArgs =
        CodeWithMeReflection.args(CodeWithMeReflection.field(-2319499594354531399L, seed).get(this), checkKey);
      Method firstCheckMethod = CodeWithMeReflection.method(-2327979335044555693L, seed);
      boolean active;
      try {
        active = (Boolean) firstCheckMethod.invoke(null, firstCheckArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (guard == null) {
        if (active) {
          Object detached = CodeWithMeReflection.field(-2319499594354531399L, seed).get(this);
          Object[] detachArgs = CodeWithMeReflection.args(detachKey);
          Method detachMethod = CodeWithMeReflection.method(-2319570229500447600L, seed);
          try {
            detachMethod.invoke(detached, detachArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        RemoteStateHolder current = (RemoteStateHolder) CodeWithMeReflection.field(-2328019134199129520L, seed).get(this);
        Object[] holderCheckArgs = CodeWithMeReflection.args(current, checkKey);
        Method holderCheckMethod = CodeWithMeReflection.method(-2327979335044555693L, seed);
        try {
          active = (Boolean) holderCheckMethod.invoke(null, holderCheckArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      if (!active) {
        return;
      }

      RemoteStateHolder holder = (RemoteStateHolder) CodeWithMeReflection.field(-2328019134199129520L, seed).get(this);
      Object[] releaseArgs = CodeWithMeReflection.args(releaseKey);
      Method releaseMethod = CodeWithMeReflection.method(-2321211836025482758L, seed);
      try {
        releaseMethod.invoke(holder, releaseArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void buildContent(Page page, long seed) {
    try {
      long headerKey = seed ^ 0x52d793bcf286L;
      long titleKey = seed ^ 0x693eb52e6968L;
      long callbackKey = seed ^ 0x54163f4c9bc4L;
      int callbackHigh = (int) (callbackKey >>> 32);
      int callbackMid = (int) (callbackKey << 32 >>> 48);
      int callbackLow = (int) (callbackKey << 48 >>> 48);
      long firstCardKey = seed ^ 0x6551254fc4cfL;
      long secondCardKey = seed ^ 0x622f411c2f8bL;
      long thirdCardKey = seed ^ 0x63fd590faad0L;
      int thirdCardHigh = (int) (thirdCardKey >>> 32);
      int thirdCardMid = (int) (thirdCardKey << 32 >>> 48);
      int thirdCardLow = (int) (thirdCardKey << 48 >>> 48);
      long cardNameKey = seed ^ 0x68d0ed3cd5faL;
      long switchKey = seed ^ 0x398577b9f6dfL;
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      String guard = CardKind.current();
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.weightx = 1.0;
      gbc.insets = JBInsets.emptyInsets();

      gbc.fill = GridBagConstraints.HORIZONTAL;
      Object[] headerArgs = CodeWithMeReflection.args(headerKey);
      Method headerMethod = CodeWithMeReflection.method(-8226627548421335696L, seed);
      JComponent header;
      try {
        header = (JComponent) headerMethod.invoke(this, headerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      add(header, gbc);
      gbc.fill = GridBagConstraints.NONE;

      Icon icon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
      Icon resultIcon = AllIcons.General.SuccessLogin;
      JLabel iconLabel = new JLabel();
      String title;

      if (seed <= 0L) {
        title = guard;
      } else {
        if (guard == null) {
          if (icon != null) {
            gbc.gridy++;
            gbc.insets = JBUI.insetsBottom(24);
            iconLabel.setIcon(icon);
            add(iconLabel, gbc);
          }
          gbc.gridy++;
          gbc.insets = JBInsets.emptyInsets();
        }
        Object[] titleArgs =
          CodeWithMeReflection.args(CodeWithMeReflection.field(-8226396902512390678L, seed).get(this), titleKey);
        Method titleMethod = CodeWithMeReflection.method(-8226534008220105698L, seed);
        try {
          title = (String) titleMethod.invoke(page, titleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      String titleText = title;
      JLabel titleLabel = new JLabel(titleText);

      titleLabel.setFont(JBFont.h1());
      add(titleLabel, gbc);

      Object bindHandler = CodeWithMeReflection.field(-8238421702372211487L, seed).get(this);
      Object[] bindArgs = CodeWithMeReflection.args(callbackHigh, (short) callbackMid, (char) callbackLow, (CardCallback) kind -> {
        try {
          long lambdaSeed = 82496029687759L;
          Icon kindIcon = kind == (CardKind) CodeWithMeReflection.field(9116064887503129929L, lambdaSeed).get(null)
                          ? resultIcon : icon;
          iconLabel.setIcon(kindIcon);
          String kindTitle = kind == (CardKind) CodeWithMeReflection.field(9116064887503129929L, lambdaSeed).get(null)
                             ? IdeBundle.message(decodeString(-1702206090 - -(char) -24752, -1702206090 - -(char) -10220,
                                                              (int) lambdaSeed),
                                                 (String) CodeWithMeReflection.field(9011391886649392433L, lambdaSeed).get(this))
                             : titleText;
          titleLabel.setText(kindTitle);
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });
      Method bindMethod = CodeWithMeReflection.method(-8178579922437123194L, seed);
      try {
        bindMethod.invoke(bindHandler, bindArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] firstCardArgs = CodeWithMeReflection.args(firstCardKey);
      Method firstCardMethod = CodeWithMeReflection.method(-8226507067778452381L, seed);
      JComponent firstCard;
      try {
        firstCard = (JComponent) firstCardMethod.invoke(this, firstCardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] secondCardArgs = CodeWithMeReflection.args(secondCardKey);
      Method secondCardMethod = CodeWithMeReflection.method(-8226314166492663653L, seed);
      JComponent secondCard;
      try {
        secondCard = (JComponent) secondCardMethod.invoke(this, secondCardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] thirdCardArgs = CodeWithMeReflection.args(thirdCardHigh, (short) thirdCardMid, (char) thirdCardLow);
      Method thirdCardMethod = CodeWithMeReflection.method(-8226359649264140338L, seed);
      JComponent thirdCard;
      try {
        thirdCard = (JComponent) thirdCardMethod.invoke(this, thirdCardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      CardLayout cardLayout = new CardLayout();
      JPanel panel = new JPanel(cardLayout);
      panel.setOpaque(false);

      panel.add(((CardKind) CodeWithMeReflection.field(-8189454336352827191L, seed).get(null)).name(), firstCard);
      panel.add(((CardKind) CodeWithMeReflection.field(-8189279150650163822L, seed).get(null)).name(), secondCard);
      panel.add(decodeString(-1988462970 + -(char) -32127, 1988462970 + (char) -9301, (int) seed), thirdCard);

      Object[] cardNameArgs =
        CodeWithMeReflection.args(cardNameKey, CodeWithMeReflection.field(-8238421702372211487L, seed).get(this));
      Method cardNameMethod = CodeWithMeReflection.method(-8226155260950163615L, seed);
      String cardName;
      try {
        cardName = (String) cardNameMethod.invoke(page, cardNameArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      cardLayout.show(panel, cardName);

      if (seed > 0L && guard == null && page == (Page) CodeWithMeReflection.field(-8275204456058650458L, seed).get(null)) {
        Object panelHolder = CodeWithMeReflection.field(-8238421702372211487L, seed).get(this);
        Object[] panelArgs = CodeWithMeReflection.args(switchKey, new PanelListener(this));
        Method panelMethod = CodeWithMeReflection.method(-8187068800906604356L, seed);
        try {
          panelMethod.invoke(panelHolder, panelArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else if (guard != null || seed > 0L) {
        CardSwitcher switcher = new CardSwitcher(this, cardLayout, panel);
        Object switchHolder = CodeWithMeReflection.field(-8238421702372211487L, seed).get(this);
        Object[] switchArgs = CodeWithMeReflection.args(switchKey, switcher);
        Method switchMethod = CodeWithMeReflection.method(-8187068800906604356L, seed);
        try {
          switchMethod.invoke(switchHolder, switchArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object switchBindHolder = CodeWithMeReflection.field(-8238421702372211487L, seed).get(this);
        Object[] switchBindArgs = CodeWithMeReflection.args(callbackHigh, (short) callbackMid, (char) callbackLow, switcher);
        Method switchBindMethod = CodeWithMeReflection.method(-8178579922437123194L, seed);
        try {
          switchBindMethod.invoke(switchBindHolder, switchBindArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      gbc.gridy++;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weighty = 1.0;
      add(panel, gbc);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private JComponent createLinkRow(long seed) {
    try {
      long exitKey = seed ^ 0x6b52e4050459L;

      JBBox row = JBBox.createHorizontalBox();

      row.setMinimumSize(new Dimension(0, 75));
      row.setPreferredSize(new Dimension(0, 75));
      row.setOpaque(false);

      ActionLink link = new ActionLink(IdeBundle.message(decodeString(449176890 - (char) -8520, -449176890 - -26114, (int) seed)),
                                       event -> {
        try {
          long lambdaSeed = 110647383686333L;
          long checkKey = lambdaSeed ^ 0x3f434f1cb504L;
          long actionKey = lambdaSeed ^ 0x7ea41d0c52cfL;
          String guard = CardKind.current();
          RemoteStateHolder holder =
            (RemoteStateHolder) CodeWithMeReflection.field(-143209780486292510L, lambdaSeed).get(this);

          if (guard == null) {
            Object[] checkArgs = CodeWithMeReflection.args(holder, checkKey);
            Method checkMethod = CodeWithMeReflection.method(-143171011854516767L, lambdaSeed);
            boolean active;
            try {
              active = (Boolean) checkMethod.invoke(null, checkArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!active) {
              return;
            }
            holder = (RemoteStateHolder) CodeWithMeReflection.field(-143209780486292510L, lambdaSeed).get(this);
          }

          Object[] actionArgs = CodeWithMeReflection.args(actionKey);
          Method actionMethod = CodeWithMeReflection.method(-109379717324607416L, lambdaSeed);
          try {
            actionMethod.invoke(holder, actionArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });

      link.setVisible(false);
      link.setBorder(JBUI.Borders.empty(12));
      link.setAlignmentX(LEFT_ALIGNMENT);
      link.setAlignmentY(TOP_ALIGNMENT);

      Object exitHolder = CodeWithMeReflection.field(9164101538828826215L, seed).get(this);
      Object[] exitArgs = CodeWithMeReflection.args(exitKey, new ExitHandler(this, link));
      Method exitMethod = CodeWithMeReflection.method(9000411535167431226L, seed);
      try {
        exitMethod.invoke(exitHolder, exitArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      row.add(link);

      return row;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private JComponent createButtonRow(long seed) {
    try {
      long buttonKey = seed ^ 0x6adb3e1fedccL;
      long onboardingKey = seed ^ 0x2366f87de718L;
      int onboardingHigh = (int) (onboardingKey >>> 32);
      int onboardingMid = (int) (onboardingKey << 32 >>> 48);
      int onboardingLow = (int) (onboardingKey << 48 >>> 48);

      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);

      GridBagConstraints gbc = new GridBagConstraints();

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;

      String guard = CardKind.current();

      gbc.anchor = GridBagConstraints.CENTER;
      gbc.weightx = 1.0;

      JButton acceptButton;

      createAccept:
      {
        gbc.insets = JBUI.insetsTop(22);

        if (guard != null) {
          add(Box.createVerticalStrut(40), gbc);
        } else if ((ConsentHelper) CodeWithMeReflection.field(-6747497275333272820L, seed).get(this) == null) {
          panel.add(Box.createVerticalStrut(40), gbc);
        } else {
          panel.add((ConsentHelper) CodeWithMeReflection.field(-6747497275333272820L, seed).get(this), gbc);
          if (seed <= 0L) {
            acceptButton = null;
            break createAccept;
          }
        }

        gbc.gridy++;
        gbc.insets = JBUI.insetsTop(26);

        Object[] buttonArgs = CodeWithMeReflection.args(
          IdeBundle.message(decodeString(-932825190 - 23566, -932825190 - 29244, (int) seed)),
          buttonKey, (ActionListener) event -> {
            try {
              long lambdaSeed = 89324558649993L;
              long finishKey = lambdaSeed ^ 0x48d39791a18cL;
              Object[] finishArgs = CodeWithMeReflection.args((int) (finishKey >>> 32), (short) (int) (finishKey << 32 >>> 48),
                                                              (char) (int) (finishKey << 48 >>> 48));
              Method finishMethod = CodeWithMeReflection.method(-8628388902042158370L, lambdaSeed);
              try {
                finishMethod.invoke(this, finishArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable thrown) {
              throw rethrow(thrown);
            }
          });
        Method buttonMethod = CodeWithMeReflection.method(-6746978923556614454L, seed);
        try {
          acceptButton = (JButton) buttonMethod.invoke(null, buttonArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      acceptButton.setPreferredSize(new JBDimension(121, 38));
      acceptButton.setMinimumSize(new JBDimension(121, 38));

      panel.add(acceptButton, gbc);

      gbc.gridy++;
      gbc.weighty = 1.0;
      gbc.insets = JBInsets.emptyInsets();

      panel.add(Box.createGlue(), gbc);
      gbc.gridy++;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = JBUI.insets(0, 20, 20, 0);

      OnboardingPanel onboarding = new OnboardingPanel(onboardingHigh, (short) onboardingMid,
                                                       (PresenterState) CodeWithMeReflection.field(-6764304166264214678L, seed).get(this),
                                                       (char) onboardingLow);
      onboarding.setOpaque(false);
      panel.add(onboarding, gbc);

      return panel;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  void runCallback(int high, short mid, char low) {
    try {
      long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
      long helperKey = seed ^ 0xc649ac7a227L;

      String guard = CardKind.current();

      if (guard == null && (ConsentHelper) CodeWithMeReflection.field(3010146776477503638L, seed).get(this) != null) {
        Object helperTarget = CodeWithMeReflection.field(3010146776477503638L, seed).get(this);
        Object[] helperArgs = CodeWithMeReflection.args(helperKey);
        Method helperMethod = CodeWithMeReflection.method(3008694151798042004L, seed);
        try {
          helperMethod.invoke(helperTarget, helperArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      ((Runnable) CodeWithMeReflection.field(3008806818317646955L, seed).get(this)).run();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private JComponent createFormPanel(int high, short mid, char low) {
    try {
      long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
      long buttonKey = seed ^ 0x6b09260c6897L;
      long callbackKey = seed ^ 0x5a782eb65c0fL;

      JPanel p = new JPanel(new GridBagLayout());

      p.setOpaque(false);

      GridBag bag = new GridBag().setDefaultAnchor(GridBagConstraints.CENTER)
        .setDefaultFill(GridBagConstraints.BOTH)
        .setDefaultWeightX(1.0)
        .setDefaultInsets(JBInsets.emptyInsets());

      JEditorPane message = new JEditorPane();

      message.setEditable(false);
      message.setContentType(decodeString(-797560950 - -12108, -797560950 - -15870, (int) seed));
      message.setOpaque(false);
      message.addHyperlinkListener(new LinkHandler(this, message));
      message.setAlignmentX(CENTER_ALIGNMENT);

      JBTextField inputField = new JBTextField();

      Object[] inputArgs = CodeWithMeReflection.args(inputField);
      Method inputMethod = CodeWithMeReflection.method(2812321132526086950L, seed);
      try {
        inputMethod.invoke(null, inputArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      inputField.setAlignmentX(CENTER_ALIGNMENT);

      inputField.getEmptyText().setText(IdeBundle.message(decodeString(-797560950 - -12103, -797560950 - 459, (int) seed)));
      inputField.setOpaque(false);
      inputField.addKeyListener(new KeyHandler(this, inputField));
      inputField.getDocument().addDocumentListener(new FieldWatcher(this, inputField));

      Object[] buttonArgs = CodeWithMeReflection.args(
        IdeBundle.message(decodeString(-797560950 - -12102, 797560950 - 12961, (int) seed)),
        buttonKey, (ActionListener) event -> {
          try {
            long lambdaSeed = 5022176802128L;
            Object[] submitArgs = CodeWithMeReflection.args(inputField, lambdaSeed ^ 0x64682020b533L);
            Method submitMethod = CodeWithMeReflection.method(8617724588114561650L, lambdaSeed);
            try {
              submitMethod.invoke(this, submitArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        });
      Method buttonMethod = CodeWithMeReflection.method(2812194195434883985L, seed);
      JButton doneButton;
      try {
        doneButton = (JButton) buttonMethod.invoke(null, buttonArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      doneButton.setPreferredSize(new JBDimension(121, 38));
      doneButton.setMinimumSize(new JBDimension(121, 38));

      Object validationHolder = CodeWithMeReflection.field(2844969711072177713L, seed).get(this);
      Object[] validationArgs = CodeWithMeReflection.args(callbackKey, new ValidationCallback(this, message, inputField, doneButton));
      Method validationMethod = CodeWithMeReflection.method(2644127209837099628L, seed);
      try {
        validationMethod.invoke(validationHolder, validationArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object fieldHolder = CodeWithMeReflection.field(2844969711072177713L, seed).get(this);
      Object[] fieldArgs = CodeWithMeReflection.args(callbackKey, new FieldCallback(this, inputField));
      Method fieldMethod = CodeWithMeReflection.method(2644127209837099628L, seed);
      try {
        fieldMethod.invoke(fieldHolder, fieldArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      p.add(message, bag.nextLine().next().insets(20, 120, 0, 120));
      p.add(inputField, bag.nextLine().next().insets(22, 150, 0, 150));
      p.add(doneButton, bag.nextLine().next().insetTop(25).fillCellNone().weightx(0.0));
      p.add(Box.createVerticalGlue(), bag.nextLine().next().weighty(1.0));

      return p;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void copyText(JTextComponent component, long seed) {
    try {
      long checkKey = seed ^ 0x3b1827d389daL;
      long errorKey = seed ^ 0x18255f484f47L;
      long submitKey = seed ^ 0x6728c63d3726L;
      long reporterKey = seed ^ 0x6a3acd2d5316L;
      int reporterHigh = (int) (reporterKey >>> 32);
      int reporterMid = (int) (reporterKey << 32 >>> 48);
      int reporterLow = (int) (reporterKey << 48 >>> 48);
      long reportKey = seed ^ 0x7d90b1622417L;

      String guard = CardKind.current();
      RemoteStateHolder holder = (RemoteStateHolder) CodeWithMeReflection.field(-4405308588758694084L, seed).get(this);

      if (guard == null) {
        Object[] checkArgs = CodeWithMeReflection.args(holder, checkKey);
        Method checkMethod = CodeWithMeReflection.method(-4405260534660202177L, seed);
        boolean active;
        try {
          active = (Boolean) checkMethod.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (!active) {
          Object[] errorArgs = CodeWithMeReflection.args(errorKey, component,
                                                         IdeBundle.message(decodeString(1899073230 - (char) -11430,
                                                                                        1899073230 - (char) -6289, (int) seed)));
          Method errorMethod = CodeWithMeReflection.method(-4405138068102912997L, seed);
          try {
            errorMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }

        holder = (RemoteStateHolder) CodeWithMeReflection.field(-4405308588758694084L, seed).get(this);
      }

      Object[] submitArgs = CodeWithMeReflection.args(component.getText().trim(), submitKey);
      Method submitMethod = CodeWithMeReflection.method(-4405194973830329836L, seed);
      try {
        submitMethod.invoke(holder, submitArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] reporterArgs = CodeWithMeReflection.args(reporterHigh, (short) reporterMid, (char) reporterLow);
      Method reporterMethod = CodeWithMeReflection.method(-4473486380409079175L, seed);
      Object reporter;
      try {
        reporter = reporterMethod.invoke(null, reporterArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] reportArgs = CodeWithMeReflection.args(reportKey);
      Method reportMethod = CodeWithMeReflection.method(-4405519835500693516L, seed);
      try {
        reportMethod.invoke(reporter, reportArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static void setComponentProperties(long seed, @Nls @Nullable JComponent component, @Nls @Nullable String message) {
    String guard = CardKind.current();
    String propertyKey = decodeString(779735430 - (char) -8876, -779735430 - -(char) -4372, (int) seed);
    String propertyValue = message;

    if (guard == null) {
      propertyValue = propertyValue != null
                      ? decodeString(779735430 - (char) -8887, 779735430 - (char) -10002, (int) seed)
                      : null;
    }

    component.putClientProperty(propertyKey, propertyValue);

    component.putClientProperty(
      decodeString(779735430 - (char) -8886, -779735430 - -(char) -98, (int) seed),
      message
    );
  }

  private JComponent createInfoPanel(long seed) {
    try {
      long headerKey = seed ^ 0x4df33e4710f4L;
      int headerHigh = (int) (headerKey >>> 32);
      int headerMid = (int) (headerKey << 32 >>> 48);
      int headerLow = (int) (headerKey << 48 >>> 48);
      long visibilityKey = seed ^ 0x5cd452f63210L;

      JPanel p = new JPanel(new GridBagLayout());

      p.setOpaque(false);

      GridBag bag = new GridBag().setDefaultAnchor(GridBagConstraints.CENTER)
        .setDefaultFill(GridBagConstraints.NONE)
        .setDefaultWeightX(0, 1.0)
        .setDefaultWeightX(1, 0.0)
        .setDefaultWeightX(2, 1.0)
        .setDefaultWeightY(0.0);

      Object[] headerArgs = CodeWithMeReflection.args(headerHigh, (short) headerMid, (char) headerLow);
      Method headerMethod = CodeWithMeReflection.method(5268019240418923908L, seed);
      JComponent headerComponent;
      try {
        headerComponent = (JComponent) headerMethod.invoke(this, headerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      JLabel statusLabel = new JLabel(
        IdeBundle.message(decodeString(-1405725750 - 8970, 1405725750 - 11290, (int) seed)));
      statusLabel.setForeground((Color) CodeWithMeReflection.field(5267986092714293766L, seed).get(null));

      ActionLink openPolicy = new ActionLink(
        IdeBundle.message(decodeString(-1405725750 - 8969, -1405725750 - 11592, (int) seed)), event -> {
        try {
          long lambdaSeed = 134505609009085L;
          ExecutorService executor = AppExecutorUtil.getAppExecutorService();
          Object[] taskArgs = CodeWithMeReflection.args((Runnable) () -> {
            try {
              long taskSeed = 125600952942736L;
              long urlKey = taskSeed ^ 0x380968531ffL;

              try {
                Object[] urlArgs = CodeWithMeReflection.args(urlKey);
                Method urlMethod = CodeWithMeReflection.method(80961177832734589L, taskSeed);
                String url;
                try {
                  url = (String) urlMethod.invoke(null, urlArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                BrowserUtil.browse(url);
              } catch (IOException e) {
                ((Logger) CodeWithMeReflection.field(168608454455424214L, taskSeed).get(null))
                  .error(decodeString(-1070579760 + -(char) -15302, -1070710830 - -(char) -831, (int) taskSeed), e);
              }
            } catch (Throwable thrown) {
              throw rethrow(thrown);
            }
          });
          Method submitMethod = CodeWithMeReflection.method(-7568315637527163552L, lambdaSeed);
          try {
            submitMethod.invoke(executor, taskArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });

      ActionLink showPolicy = new ActionLink(
        IdeBundle.message(decodeString(-1405725750 - 8964, -1405725750 - -1466, (int) seed)),
        event -> BrowserUtil.browse(
          decodeString(-1428400860 - 5993, -1428400860 - 9341, (int) 31798509455036L))
      );

      JLabel warnLabel = new JLabel(
        IdeBundle.message(decodeString(-1405725750 - 8963, -1405725750 - 3246, (int) seed)),
        AnimatedIcon.Default.INSTANCE,
        SwingConstants.LEADING
      );

      ActionLink resetDecision = new ActionLink(
        IdeBundle.message(decodeString(-1405725750 - 8966, 1405725750 + 990, (int) seed)),
        event -> {
          try {
            long lambdaSeed = 101429315004632L;
            long checkKey = lambdaSeed ^ 0x7de8ca92161L;
            long detachKey = lambdaSeed ^ 0x4639deb9c6aaL;
            long reporterKey = lambdaSeed ^ 0x56fc6657fbadL;
            int reporterHigh = (int) (reporterKey >>> 32);
            int reporterMid = (int) (reporterKey << 32 >>> 48);
            int reporterLow = (int) (reporterKey << 48 >>> 48);
            long reportKey = lambdaSeed ^ 0xb39a3801a41L;
            long resetKey = lambdaSeed ^ 0x2a703fede3caL;
            int resetHigh = (int) (resetKey >>> 32);
            int resetMid = (int) (resetKey << 32 >>> 48);
            int resetLow = (int) (resetKey << 48 >>> 48);
            String guard = CardKind.current();

            if (guard == null) {
              Object[] checkArgs =
                CodeWithMeReflection.args(CodeWithMeReflection.field(7644933405865367150L, lambdaSeed).get(this), checkKey);
              Method checkMethod = CodeWithMeReflection.method(7666923326361741700L, lambdaSeed);
              boolean active;
              try {
                active = (Boolean) checkMethod.invoke(null, checkArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              if (active) {
                Object detached = CodeWithMeReflection.field(7644933405865367150L, lambdaSeed).get(this);
                Object[] detachArgs = CodeWithMeReflection.args(detachKey);
                Method detachMethod = CodeWithMeReflection.method(7644862771011993927L, lambdaSeed);
                try {
                  detachMethod.invoke(detached, detachArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }

              Object[] reporterArgs = CodeWithMeReflection.args(reporterHigh, (short) reporterMid, (char) reporterLow);
              Method reporterMethod = CodeWithMeReflection.method(7589065718752187074L, lambdaSeed);
              Object reporter;
              try {
                reporter = reporterMethod.invoke(null, reporterArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              Object[] reportArgs = CodeWithMeReflection.args(reportKey);
              Method reportMethod = CodeWithMeReflection.method(7589771106011400126L, lambdaSeed);
              try {
                reportMethod.invoke(reporter, reportArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }

            Object resetTarget = CodeWithMeReflection.field(7667161293841736493L, lambdaSeed).get(this);
            Object[] resetArgs = CodeWithMeReflection.args(true, null, resetHigh, (short) resetMid, (char) resetLow);
            Method resetMethod = CodeWithMeReflection.method(7702681412474983699L, lambdaSeed);
            try {
              resetMethod.invoke(resetTarget, resetArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        }
      );

      JBBox updateDecisionBox = JBBox.createHorizontalBox();

      updateDecisionBox.add(warnLabel);
      updateDecisionBox.add(Box.createHorizontalStrut(5));
      updateDecisionBox.add(resetDecision);
      updateDecisionBox.setVisible(false);

      Object visibilityHolder = CodeWithMeReflection.field(5288451151303508014L, seed).get(this);
      Object[] visibilityArgs = CodeWithMeReflection.args(visibilityKey, new BoxVisibility(this, updateDecisionBox));
      Method visibilityMethod = CodeWithMeReflection.method(5381472922450302067L, seed);
      try {
        visibilityMethod.invoke(visibilityHolder, visibilityArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      JBBox statusBox = JBBox.createHorizontalBox();

      statusBox.add(statusLabel);
      statusBox.add(Box.createHorizontalStrut(5));
      statusBox.add(openPolicy);
      statusBox.setBorder(JBUI.Borders.empty());

      p.add(Box.createHorizontalGlue(), bag.nextLine().next());
      p.add(headerComponent, bag.next().insets(JBUI.insetsTop(32)));
      p.add(Box.createHorizontalGlue(), bag.next());

      p.add(statusBox, bag.nextLine().next().coverLine(3).insetTop(22));
      p.add(updateDecisionBox, bag.nextLine().next().coverLine(3).insetTop(25));

      p.add(Box.createVerticalGlue(), bag.nextLine().next().coverLine(3).weighty(1.0));
      p.add(showPolicy, bag.nextLine().next().coverLine(3).insetBottom(16));

      return p;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static boolean isReady(Browser service, long seed) {
    try {
      long readyKey = seed ^ 0x78478b7a7b13L;

      String guard = CardKind.current();

      if (guard == null && service == null) {
        return false;
      }

      Object[] readyArgs = CodeWithMeReflection.args(readyKey);
      Method readyMethod = CodeWithMeReflection.method(5253831987294851561L, seed);
      boolean result;
      try {
        result = (Boolean) readyMethod.invoke(service, readyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (guard != null) {
        return result;
      }

      return !result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private JComponent createActionsPanel(int high, short mid, char low) {
    try {
      long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
      long buttonKey = seed ^ 0x2056640b167cL;
      long loadKey = seed ^ 0x73e597a62b6cL;

      JPanel panel = new JPanel(new GridBagLayout());

      panel.setOpaque(false);
      panel.setBorder(JBUI.Borders.empty());

      GridBag bag = new GridBag().setDefaultWeightX(1.0)
        .setDefaultFill(GridBagConstraints.HORIZONTAL)
        .setDefaultPaddingX(0)
        .setDefaultInsets(JBUI.emptyInsets());

      Object[] buttonArgs = CodeWithMeReflection.args(
        IdeBundle.message(decodeString(-1838125680 - -(char) -19807, 1838125680 - (char) -4582, (int) seed)),
        buttonKey, (ActionListener) event -> {
          try {
            long lambdaSeed = 124887189582100L;
            Object[] actionArgs = CodeWithMeReflection.args(null, lambdaSeed ^ 0x408640a9ac54L, event);
            Method actionMethod = CodeWithMeReflection.method(8346211453978149707L, lambdaSeed);
            try {
              actionMethod.invoke(this, actionArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        });
      Method buttonMethod = CodeWithMeReflection.method(6480012356482545018L, seed);
      JButton changeButton;
      try {
        changeButton = (JButton) buttonMethod.invoke(null, buttonArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      changeButton.setPreferredSize(new JBDimension(230, 38));
      changeButton.setMinimumSize(new JBDimension(230, 38));

      panel.add(changeButton, bag.nextLine().next());

      Object[] loadArgs = CodeWithMeReflection.args((Consumer<List<Pair<Descriptor, Image>>>) list -> {
        try {
          long lambdaSeed = 126778011091514L;
          long separatorKey = lambdaSeed ^ 0x5c5b11f97097L;
          int separatorHigh = (int) (separatorKey >>> 32);
          int separatorMid = (int) (separatorKey << 32 >>> 48);
          int separatorLow = (int) (separatorKey << 48 >>> 48);
          long boxKey = lambdaSeed ^ 0x53dac4bb41e3L;
          int boxHigh = (int) (boxKey >>> 32);
          int boxMid = (int) (boxKey << 32 >>> 48);
          int boxLow = (int) (boxKey << 48 >>> 48);

          Object[] emptyArgs = CodeWithMeReflection.noArgs();
          Method emptyMethod = CodeWithMeReflection.method(245609426546794281L, lambdaSeed);
          boolean empty;
          try {
            empty = (Boolean) emptyMethod.invoke(list, emptyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          if (!empty) {
            Object[] separatorArgs = CodeWithMeReflection.args(separatorHigh, (short) separatorMid, (char) separatorLow);
            Method separatorMethod = CodeWithMeReflection.method(38262154915809293L, lambdaSeed);
            JComponent separator;
            try {
              separator = (JComponent) separatorMethod.invoke(null, separatorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            panel.add(separator, bag.nextLine().next().insets(5, 0, 5, 0));

            Object[] boxArgs = CodeWithMeReflection.args(boxHigh, (short) boxMid, (char) boxLow);
            Method boxMethod = CodeWithMeReflection.method(38170966778247548L, lambdaSeed);
            JBBox createdBox;
            try {
              createdBox = (JBBox) boxMethod.invoke(null, boxArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            JBBox iconBox = createdBox;

            list.forEach((Consumer<Pair<Descriptor, Image>>) pair -> {
              try {
                long pairSeed = 91379541492202L;
                long iconKey = pairSeed ^ 0x206977c05cbaL;
                String guard = CardKind.current();

                if (guard != null) {
                  return;
                }

                if (iconBox.getComponentCount() > 0) {
                  iconBox.add(Box.createHorizontalGlue());
                }

                Object[] iconArgs = CodeWithMeReflection.args(pair.first, pair.second, iconKey);
                Method iconMethod = CodeWithMeReflection.method(4837518411139394504L, pairSeed);
                JComponent iconButton;
                try {
                  iconButton = (JComponent) iconMethod.invoke(this, iconArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }

                iconBox.add(iconButton);
              } catch (Throwable thrown) {
                throw rethrow(thrown);
              }
            });

            panel.add(iconBox, bag.nextLine().next());
            revalidate();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }, loadKey);
      Method loadMethod = CodeWithMeReflection.method(6479822839933535021L, seed);
      try {
        loadMethod.invoke(this, loadArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return panel;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private static JBBox createBox(int high, short mid, char low) {
    ConsentBox box = new ConsentBox(0);

    return box;
  }

  private JComponent createIconButton(Descriptor descriptor, Image image, long seed) {
    try {
      long nameKey = seed ^ 0x4a754aa16cd8L;

      JButton button = new IconButton(this);

      AccessibleContext context = button.getAccessibleContext();
      Object[] nameArgs = CodeWithMeReflection.args(nameKey);
      Method nameMethod = CodeWithMeReflection.method(2276244853889839886L, seed);
      String accessibleName;
      try {
        accessibleName = (String) nameMethod.invoke(descriptor, nameArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      context.setAccessibleName(accessibleName);

      Icon buttonIcon;

      if (image != null) {
        buttonIcon = new ImageIcon(image);
      } else {
        buttonIcon = AllIcons.General.NotificationWarning;
      }

      button.setIcon(buttonIcon);
      button.setOpaque(false);
      button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      button.setContentAreaFilled(false);
      button.addActionListener(event -> {
        try {
          long lambdaSeed = 34855206632144L;
          Object[] actionArgs = CodeWithMeReflection.args(descriptor, lambdaSeed ^ 0x2ea08c0e6790L, event);
          Method actionMethod = CodeWithMeReflection.method(-5181429587203209073L, lambdaSeed);
          try {
            actionMethod.invoke(this, actionArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });

      Dimension preferredSize = button.getPreferredSize();

      preferredSize.width = 30;
      button.setPreferredSize(preferredSize);

      return button;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void loadAsync(Consumer<? super List<Pair<Descriptor, Image>>> callback, long seed) {
    try {
      long requestKey = seed ^ 0x71400c01bb1fL;

      Object source = CodeWithMeReflection.field(8285607760026057654L, seed).get(this);
      Object[] requestArgs = CodeWithMeReflection.args(requestKey);
      Method requestMethod = CodeWithMeReflection.method(8252309110853548337L, seed);
      Object request;
      try {
        request = requestMethod.invoke(source, requestArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] timeoutArgs = CodeWithMeReflection.args(5000L, TimeUnit.MILLISECONDS);
      Method timeoutMethod = CodeWithMeReflection.method(8252386634635730297L, seed);
      Object limited;
      try {
        limited = timeoutMethod.invoke(request, timeoutArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] fallbackArgs = CodeWithMeReflection.args((Function<Throwable, List<Descriptor>>) error -> {
        try {
          long lambdaSeed = 7554151323841L;
          Object[] emptyArgs = CodeWithMeReflection.noArgs();
          Method emptyMethod = CodeWithMeReflection.method(-7403680724342042936L, lambdaSeed);
          try {
            return (List<Descriptor>) emptyMethod.invoke(null, emptyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      });
      Method fallbackMethod = CodeWithMeReflection.method(8252461001425469035L, seed);
      Object recovered;
      try {
        recovered = fallbackMethod.invoke(limited, fallbackArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] mapArgs = CodeWithMeReflection.args(
        (Function<List<Descriptor>, List<Pair<Descriptor, Image>>>) list -> ContainerUtil.map(list, descriptor -> {
          try {
            long lambdaSeed = 77763225903492L;
            long iconKey = lambdaSeed ^ 0x28d0b8ba3825L;
            Object[] iconArgs = CodeWithMeReflection.args(descriptor, (int) (iconKey >>> 32), (short) (int) (iconKey << 32 >>> 48),
                                                          (char) (int) (iconKey << 48 >>> 48));
            Method iconMethod = CodeWithMeReflection.method(-2070590476846691578L, lambdaSeed);
            Image image;
            try {
              image = (Image) iconMethod.invoke(null, iconArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            return new Pair<Descriptor, Image>(descriptor, image);
          } catch (Throwable thrown) {
            throw rethrow(thrown);
          }
        }), AppExecutorUtil.getAppExecutorService());
      Method mapMethod = CodeWithMeReflection.method(8252499397956732434L, seed);
      Object mapped;
      try {
        mapped = mapMethod.invoke(recovered, mapArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] deliverArgs = CodeWithMeReflection.args(callback, EdtExecutorService.getInstance());
      Method deliverMethod = CodeWithMeReflection.method(8220395621036651470L, seed);
      try {
        deliverMethod.invoke(mapped, deliverArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static Image loadIcon(Descriptor descriptor, int high, short mid, char low) {
    try {
      long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
      long darkKey = seed ^ 0x53266a972a24L;
      long lightKey = seed ^ 0x3b639ab842c2L;
      String guard = CardKind.current();
      boolean isDarkTheme = UIUtil.isUnderDarcula();
      String imageSource;

      if (isDarkTheme) {
        Object[] darkArgs = CodeWithMeReflection.args(darkKey);
        Method darkMethod = CodeWithMeReflection.method(-2636942252677485611L, seed);
        try {
          imageSource = (String) darkMethod.invoke(descriptor, darkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } else {
        Object[] lightArgs = CodeWithMeReflection.args(lightKey);
        Method lightMethod = CodeWithMeReflection.method(-2637315730693312562L, seed);
        try {
          imageSource = (String) lightMethod.invoke(descriptor, lightArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      try {
        String svgText = imageSource;

        inlineSvg:
        {
          String placeholder = guard;
          if (low >= '\0') {
            if (placeholder != null) {
              break inlineSvg;
            }
            placeholder = decodeString(298708530 + (char) -19346, -298708530 + -(char) -975, (int) seed);
          }
          if (svgText.equals(placeholder)) {
            svgText = decodeString(298708530 + (char) -19345, 298839600 - (char) -3023, (int) seed);
            break inlineSvg;
          }
          return SVGLoader.load(new URL(imageSource), 1.0F);
        }

        return SVGLoader.load(new ByteArrayInputStream(svgText.getBytes(StandardCharsets.UTF_8)), 1.0F);
      } catch (IOException fallbackError) {
        ((Logger) CodeWithMeReflection.field(-2637393953849037337L, seed).get(null))
          .warn(decodeString(298708530 + (char) -19344, -298708530 + -(char) -9715, (int) seed) + imageSource, fallbackError);
      } catch (Exception generalError) {
        ((Logger) CodeWithMeReflection.field(-2637393953849037337L, seed).get(null))
          .error(decodeString(298708530 + (char) -19343, -298708530 + -(char) -12869, (int) seed), generalError);
      }

      return null;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void onAction(Descriptor descriptor, long seed, ActionEvent event) {
    try {
      long selectKey = seed ^ 0x48893c652d58L;
      long nameKey = seed ^ 0x521e9d3d29e2L;
      int nameHigh = (int) (nameKey >>> 32);
      int nameMid = (int) (nameKey << 32 >>> 48);
      int nameLow = (int) (nameKey << 48 >>> 48);
      long reporterKey = seed ^ 0x3bd06c264e35L;
      int reporterHigh = (int) (reporterKey >>> 32);
      int reporterMid = (int) (reporterKey << 32 >>> 48);
      int reporterLow = (int) (reporterKey << 48 >>> 48);
      long reportKey = seed ^ 0x54062f2a10e9L;
      String guard = CardKind.current();

      Object selector = CodeWithMeReflection.field(-2306028006314993995L, seed).get(this);
      Object[] selectArgs = CodeWithMeReflection.args(selectKey, descriptor);
      Method selectMethod = CodeWithMeReflection.method(-2537055098825806839L, seed);
      try {
        selectMethod.invoke(selector, selectArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String reportValue;

      resolveValue:
      {
        Object source = descriptor;
        if (seed > 0L) {
          if (guard == null && source == null) {
            reportValue = decodeString(-801361980 + -(char) -30337, -801361980 - 19214, (int) seed);
            break resolveValue;
          }
          Object[] nameArgs = CodeWithMeReflection.args(nameHigh, (short) nameMid, (char) nameLow);
          Method nameMethod = CodeWithMeReflection.method(-2589956857930927110L, seed);
          try {
            source = nameMethod.invoke(source, nameArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        reportValue = (String) source;
      }

      Object[] reporterArgs = CodeWithMeReflection.args(reporterHigh, (short) reporterMid, (char) reporterLow);
      Method reporterMethod = CodeWithMeReflection.method(-2537309740151593126L, seed);
      Object eventFusReporter;
      try {
        eventFusReporter = reporterMethod.invoke(null, reporterArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] reportArgs = CodeWithMeReflection.args(reportKey, CodeWithMeReflection.field(-2305953632494308968L, seed).get(null),
                                                      CodeWithMeReflection.field(-2305853173075870111L, seed).get(null),
                                                      reportValue, FusInputEvent.from(event));
      Method reportMethod = CodeWithMeReflection.method(-2536947145675280581L, seed);
      try {
        reportMethod.invoke(eventFusReporter, reportArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  private static JComponent createSeparator(int high, short mid, char low) {
    long seed = (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;

    SeparatorWithText separator = new SeparatorWithText();

    separator.setCaption(IdeBundle.message(decodeString(-542629800 - 5807, 542629800 + 4361, (int) seed)));

    separator.setCaptionCentered(true);
    separator.setFont(JBFont.regular());

    return separator;
  }

  private void showNotice(@NotNull @Nls String msg, @NotNull long seed, @NotNull JComponent component) {
    try {
      JPanel contentPanel = new JPanel();

      contentPanel.add(new JLabel(msg));
      contentPanel.setBackground(JBColor.background());
      contentPanel.setBorder(JBUI.Borders.customLine(JBColor.gray));

      Object[] popupArgs = CodeWithMeReflection.args(component, contentPanel);
      Method popupMethod = CodeWithMeReflection.method(7163302691494279781L, seed);
      Popup created;
      try {
        created = (Popup) popupMethod.invoke(null, popupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Popup popup = created;

      popup.show();

      new Alarm(this).addRequest(() -> popup.hide(), 3000);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static Popup createPopup(JComponent target, JComponent popupContent) {
    Dimension preferredSize = popupContent.getPreferredSize();

    int toolTipX = target.getSize().width / 2 - preferredSize.width / 2;
    int toolTipY = -preferredSize.height - 5;

    Point point = new Point(toolTipX, toolTipY);

    SwingUtilities.convertPointToScreen(point, target);

    return PopupFactory.getSharedInstance().getPopup(target, popupContent, point.x, point.y);
  }

  // Decodes a string table entry on first use and caches it.
  private static String decodeString(int id, int salt, int seed) {
    int slot = ((id ^ seed) ^ 31505) & 65535;

    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 255) {
        case 0:
          shift = 45;
          break;
        case 1:
          shift = 105;
          break;
        case 2:
          shift = 169;
          break;
        case 3:
          shift = 154;
          break;
        case 4:
          shift = 127;
          break;
        case 5:
          shift = 242;
          break;
        case 6:
          shift = 53;
          break;
        case 7:
          shift = 122;
          break;
        case 8:
          shift = 137;
          break;
        case 9:
          shift = 255;
          break;
        case 10:
          shift = 96;
          break;
        case 11:
          shift = 32;
          break;
        case 12:
          shift = 27;
          break;
        case 13:
          shift = 55;
          break;
        case 14:
          shift = 217;
          break;
        case 15:
          shift = 64;
          break;
        case 16:
          shift = 24;
          break;
        case 17:
          shift = 128;
          break;
        case 18:
          shift = 198;
          break;
        case 19:
          shift = 232;
          break;
        case 20:
          shift = 50;
          break;
        case 21:
          shift = 172;
          break;
        case 22:
          shift = 218;
          break;
        case 23:
          shift = 119;
          break;
        case 24:
          shift = 248;
          break;
        case 25:
          shift = 93;
          break;
        case 26:
          shift = 75;
          break;
        case 27:
          shift = 51;
          break;
        case 28:
          shift = 4;
          break;
        case 29:
          shift = 247;
          break;
        case 30:
          shift = 26;
          break;
        case 31:
          shift = 199;
          break;
        case 32:
          shift = 82;
          break;
        case 33:
          shift = 176;
          break;
        case 34:
          shift = 181;
          break;
        case 35:
          shift = 8;
          break;
        case 36:
          shift = 187;
          break;
        case 37:
          shift = 48;
          break;
        case 38:
          shift = 101;
          break;
        case 39:
          shift = 241;
          break;
        case 40:
          shift = 215;
          break;
        case 41:
          shift = 180;
          break;
        case 42:
          shift = 14;
          break;
        case 43:
          shift = 41;
          break;
        case 44:
          shift = 21;
          break;
        case 45:
          shift = 131;
          break;
        case 46:
          shift = 224;
          break;
        case 47:
          shift = 29;
          break;
        case 48:
          shift = 212;
          break;
        case 49:
          shift = 124;
          break;
        case 50:
          shift = 107;
          break;
        case 51:
          shift = 209;
          break;
        case 52:
          shift = 78;
          break;
        case 53:
          shift = 3;
          break;
        case 54:
          shift = 183;
          break;
        case 55:
          shift = 120;
          break;
        case 56:
          shift = 6;
          break;
        case 57:
          shift = 35;
          break;
        case 58:
          shift = 151;
          break;
        case 59:
          shift = 171;
          break;
        case 60:
          shift = 37;
          break;
        case 61:
          shift = 62;
          break;
        case 62:
          shift = 243;
          break;
        case 63:
          shift = 7;
          break;
        case 64:
          shift = 226;
          break;
        case 65:
          shift = 52;
          break;
        case 66:
          shift = 86;
          break;
        case 67:
          shift = 110;
          break;
        case 68:
          shift = 162;
          break;
        case 69:
          shift = 38;
          break;
        case 70:
          shift = 92;
          break;
        case 71:
          shift = 196;
          break;
        case 72:
          shift = 197;
          break;
        case 73:
          shift = 25;
          break;
        case 74:
          shift = 207;
          break;
        case 75:
          shift = 49;
          break;
        case 76:
          shift = 186;
          break;
        case 77:
          shift = 130;
          break;
        case 78:
          shift = 155;
          break;
        case 79:
          shift = 152;
          break;
        case 80:
          shift = 225;
          break;
        case 81:
          shift = 216;
          break;
        case 82:
          shift = 221;
          break;
        case 83:
          shift = 12;
          break;
        case 84:
          shift = 210;
          break;
        case 85:
          shift = 227;
          break;
        case 86:
          shift = 100;
          break;
        case 87:
          shift = 88;
          break;
        case 88:
          shift = 179;
          break;
        case 89:
          shift = 31;
          break;
        case 90:
          shift = 85;
          break;
        case 91:
          shift = 2;
          break;
        case 92:
          shift = 56;
          break;
        case 93:
          shift = 98;
          break;
        case 94:
          shift = 28;
          break;
        case 95:
          shift = 97;
          break;
        case 96:
          shift = 228;
          break;
        case 97:
          shift = 18;
          break;
        case 98:
          shift = 23;
          break;
        case 99:
          shift = 189;
          break;
        case 100:
          shift = 20;
          break;
        case 101:
          shift = 109;
          break;
        case 102:
          shift = 58;
          break;
        case 103:
          shift = 9;
          break;
        case 104:
          shift = 57;
          break;
        case 105:
          shift = 76;
          break;
        case 106:
          shift = 236;
          break;
        case 107:
          shift = 1;
          break;
        case 108:
          shift = 188;
          break;
        case 109:
          shift = 173;
          break;
        case 110:
          shift = 77;
          break;
        case 111:
          shift = 5;
          break;
        case 112:
          shift = 80;
          break;
        case 113:
          shift = 34;
          break;
        case 114:
          shift = 153;
          break;
        case 115:
          shift = 160;
          break;
        case 116:
          shift = 178;
          break;
        case 117:
          shift = 234;
          break;
        case 118:
          shift = 230;
          break;
        case 119:
          shift = 229;
          break;
        case 120:
          shift = 164;
          break;
        case 121:
          shift = 118;
          break;
        case 122:
          shift = 253;
          break;
        case 123:
          shift = 203;
          break;
        case 124:
          shift = 184;
          break;
        case 125:
          shift = 13;
          break;
        case 126:
          shift = 113;
          break;
        case 127:
          shift = 156;
          break;
        case 128:
          shift = 245;
          break;
        case 129:
          shift = 235;
          break;
        case 130:
          shift = 194;
          break;
        case 131:
          shift = 208;
          break;
        case 132:
          shift = 219;
          break;
        case 133:
          shift = 46;
          break;
        case 134:
          shift = 211;
          break;
        case 135:
          shift = 111;
          break;
        case 136:
          shift = 68;
          break;
        case 137:
          shift = 125;
          break;
        case 138:
          shift = 39;
          break;
        case 139:
          shift = 133;
          break;
        case 140:
          shift = 89;
          break;
        case 141:
          shift = 81;
          break;
        case 142:
          shift = 138;
          break;
        case 143:
          shift = 237;
          break;
        case 144:
          shift = 112;
          break;
        case 145:
          shift = 117;
          break;
        case 146:
          shift = 19;
          break;
        case 147:
          shift = 90;
          break;
        case 148:
          shift = 123;
          break;
        case 149:
          shift = 161;
          break;
        case 150:
          shift = 170;
          break;
        case 151:
          shift = 94;
          break;
        case 152:
          shift = 192;
          break;
        case 153:
          shift = 233;
          break;
        case 154:
          shift = 185;
          break;
        case 155:
          shift = 132;
          break;
        case 156:
          shift = 134;
          break;
        case 157:
          shift = 222;
          break;
        case 158:
          shift = 108;
          break;
        case 159:
          shift = 30;
          break;
        case 160:
          shift = 249;
          break;
        case 161:
          shift = 63;
          break;
        case 162:
          shift = 165;
          break;
        case 163:
          shift = 190;
          break;
        case 164:
          shift = 251;
          break;
        case 165:
          shift = 143;
          break;
        case 166:
          shift = 159;
          break;
        case 167:
          shift = 70;
          break;
        case 168:
          shift = 195;
          break;
        case 169:
          shift = 73;
          break;
        case 170:
          shift = 252;
          break;
        case 171:
          shift = 0;
          break;
        case 172:
          shift = 103;
          break;
        case 173:
          shift = 15;
          break;
        case 174:
          shift = 157;
          break;
        case 175:
          shift = 201;
          break;
        case 176:
          shift = 43;
          break;
        case 177:
          shift = 246;
          break;
        case 178:
          shift = 65;
          break;
        case 179:
          shift = 10;
          break;
        case 180:
          shift = 74;
          break;
        case 181:
          shift = 67;
          break;
        case 182:
          shift = 191;
          break;
        case 183:
          shift = 244;
          break;
        case 184:
          shift = 135;
          break;
        case 185:
          shift = 240;
          break;
        case 186:
          shift = 214;
          break;
        case 187:
          shift = 136;
          break;
        case 188:
          shift = 121;
          break;
        case 189:
          shift = 129;
          break;
        case 190:
          shift = 22;
          break;
        case 191:
          shift = 142;
          break;
        case 192:
          shift = 126;
          break;
        case 193:
          shift = 204;
          break;
        case 194:
          shift = 60;
          break;
        case 195:
          shift = 238;
          break;
        case 196:
          shift = 144;
          break;
        case 197:
          shift = 149;
          break;
        case 198:
          shift = 145;
          break;
        case 199:
          shift = 33;
          break;
        case 200:
          shift = 200;
          break;
        case 201:
          shift = 42;
          break;
        case 202:
          shift = 11;
          break;
        case 203:
          shift = 175;
          break;
        case 204:
          shift = 91;
          break;
        case 205:
          shift = 36;
          break;
        case 206:
          shift = 17;
          break;
        case 207:
          shift = 99;
          break;
        case 208:
          shift = 47;
          break;
        case 209:
          shift = 114;
          break;
        case 210:
          shift = 213;
          break;
        case 211:
          shift = 231;
          break;
        case 212:
          shift = 79;
          break;
        case 213:
          shift = 83;
          break;
        case 214:
          shift = 140;
          break;
        case 215:
          shift = 146;
          break;
        case 216:
          shift = 87;
          break;
        case 217:
          shift = 44;
          break;
        case 218:
          shift = 69;
          break;
        case 219:
          shift = 141;
          break;
        case 220:
          shift = 163;
          break;
        case 221:
          shift = 223;
          break;
        case 222:
          shift = 66;
          break;
        case 223:
          shift = 95;
          break;
        case 224:
          shift = 104;
          break;
        case 225:
          shift = 71;
          break;
        case 226:
          shift = 250;
          break;
        case 227:
          shift = 174;
          break;
        case 228:
          shift = 202;
          break;
        case 229:
          shift = 115;
          break;
        case 230:
          shift = 150;
          break;
        case 231:
          shift = 148;
          break;
        case 232:
          shift = 59;
          break;
        case 233:
          shift = 40;
          break;
        case 234:
          shift = 182;
          break;
        case 235:
          shift = 54;
          break;
        case 236:
          shift = 166;
          break;
        case 237:
          shift = 84;
          break;
        case 238:
          shift = 102;
          break;
        case 239:
          shift = 139;
          break;
        case 240:
          shift = 61;
          break;
        case 241:
          shift = 177;
          break;
        case 242:
          shift = 147;
          break;
        case 243:
          shift = 206;
          break;
        case 244:
          shift = 167;
          break;
        case 245:
          shift = 220;
          break;
        case 246:
          shift = 106;
          break;
        case 247:
          shift = 116;
          break;
        case 248:
          shift = 193;
          break;
        case 249:
          shift = 239;
          break;
        case 250:
          shift = 72;
          break;
        case 251:
          shift = 16;
          break;
        case 252:
          shift = 168;
          break;
        case 253:
          shift = 205;
          break;
        case 254:
          shift = 254;
          break;
        default:
          shift = 158;
          break;
      }
      int mix = salt ^ seed;
      int evenKey = (mix & 255) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mix & 65535) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ chars[position]) & 255;
        } else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ chars[position]) & 255;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
    throw (T) error;
  }
}
