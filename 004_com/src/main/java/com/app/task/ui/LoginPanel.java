/*
 * Builds a Swing login panel that shows one of three cards: a logged-out card (pick an account or
 * start a login), a manual card (type a token) and a logged-in card (confirm consent and finish).
 * The constructor derives one key per helper from the key it receives by XOR with fixed constants.
 * Each helper gets its key as a long or split into char, short and int parts. buildLayout
 * assembles the components once; after that, listeners registered on eventBus react to events and
 * login-state changes. The loginSession and accountSession fields are reached by the cancel, stop,
 * submit and dispose paths only after isActive confirms them. Account loading and the page-address
 * lookup run on the application executor, and account results come back to the event thread
 * through SwingUtilities.invokeLater.
 */
package com.app.task.ui;

import com.app.task.core.stats.LoginStatistics;
import com.app.task.core.stats.UsageSource;
import com.auth.session.DelayedResult;
import com.auth.session.ReflectCache;
import com.app.task.core.widget.TaskOverlay;
import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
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
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.g.B.z;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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

public final class LoginPanel extends JPanel implements Disposable {

  /**
   * Logger used by the background link and icon-loading paths; it is assigned at the end of the
   * static initializer, after the string table is ready.
   */
  static final Logger LOG;
  /**
   * Event source shared by every listener this panel registers, and the target of cancel and
   * account-selection calls.
   */
  final FeedbackPresenter eventBus;
  /**
   * Shared application pool that runs the account-loading task and the external-link task; dispose
   * also invokes a reflected no-argument method on it.
   */
  private final ExecutorService executor = AppExecutorUtil.getAppExecutorService();
  // current sessions
  TaskRunner loginSession;
  /**
   * Session that the cancel link aborts and that dispose aborts; every use first passes through
   * isActive, so a null value is tolerated.
   */
  AccountSession accountSession;
  /**
   * Product name inserted into the title and into the logged-in header; it is assigned before
   * buildLayout, which reads it.
   */
  private final String displayName;
  /**
   * Callback run by finish after any consent choice has been saved.
   */
  final Runnable onDone;
  /**
   * null for the simple login context or when there is no consent to show
   */
  private final @Nullable ConsentController consentController;

  /**
   * The key parameter is never used directly; only values derived from it by XOR reach the
   * helpers, so changing a constant here changes what the receiving helper is given.
   */
  public LoginPanel(
    @NotNull FeedbackPresenter eventBus,
    @NotNull long key,
    @NotNull Runnable onDone,
    @NlsSafe @NotNull FeedbackContext targetContext,
    @NlsSafe @NotNull String targetDisplayName
  ) {
    // every key handed to the helpers below is derived from the given key
    long consentKey = key ^ 0x32dea71898a4L;
    long controllerKey = key ^ 0x86191b85e5bL;
    long listenerKey = key ^ 0x172babf90941L;
    long layoutKey = key ^ 0x8a4be7d0efcL;
    this.displayName = targetDisplayName;
    this.eventBus = eventBus;
    this.onDone = onDone;
    Consent consent;
    // In the simple login context no consent lookup is made at all, so consentController stays
    // null and the logged-in card shows a spacer instead.
    if (targetContext == FeedbackContext.SimpleLoginContext) {
      consent = null;
    } else {
      // The derived key is split into its top 16 bits, middle 16 bits and low 32 bits. For
      // example, 0x0001_0002_00000003 becomes char 1, short 2 and int 3.
      consent = ConsentStore.find(
        (char) (consentKey >>> 48),
        (short) (consentKey << 16 >>> 48),
        (int) (consentKey << 32 >>> 32)
      );
    }
    // This must be assigned before buildLayout runs, because createLoggedInPanel, reached through
    // buildLayout, reads consentController to choose between the consent component and a spacer.
    this.consentController = consent == null ? null : new ConsentController(consent, controllerKey);

    // The error-popup listener is registered before the layout is built, and the finish listener
    // after it. Both use the same listenerKey.
    this.eventBus.addListener(listenerKey, new ErrorPopupListener(this));
    buildLayout(
      (char) (layoutKey >>> 48),
      targetContext,
      (short) (layoutKey << 16 >>> 48),
      (int) (layoutKey << 32 >>> 32)
    );
    setBackground(JBColor.background());
    eventBus.addListener(listenerKey, new FinishListener(this));
  }

  @Override
  public void dispose() {
    // Every failure, including checked ones, is rethrown unchanged through sneakyThrow, so dispose
    // declares no exceptions.
    try {
      long l = 55402706803525L;
      long sessionKey = l ^ 0x60e281c9bcbfL;
      long stopKey = l ^ 0x20f9c3873defL;
      // executor method resolved at runtime by its id
      Object[] noArgs = ReflectCache.noArgs();
      Method method = ReflectCache.method(-7271848894843460702L, l);
      try {
        // A failure inside the reflected call is unwrapped from InvocationTargetException, so the
        // caller sees the original exception rather than the reflection wrapper.
        method.invoke(executor, noArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Both sessions use the same derived keys: sessionKey goes to isActive and stopKey to the
      // stop call. Only sessions that exist and are not done are stopped.
      if (isActive(accountSession, sessionKey)) {
        accountSession.abort(stopKey);
      }
      if (isActive(loginSession, sessionKey)) {
        loginSession.stop(stopKey);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void buildLayout(char keyHigh, FeedbackContext targetContext, short keyMid, int keyLow) {
    // Rebuilds the 64-bit key from its split parts. The short is sign-extended, so it is shifted
    // up 48 and back down 16 to land only in bits 32 to 47, and the int is zero-extended by the
    // shift pair. For example, char 1, short 2 and int 3 give 0x0001_0002_00000003.
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long headerKey = key ^ 0x7d703937ed46L;
    long titleKey = key ^ 0x23f558111ce4L;
    long stateKey = key ^ 0x51e088905710L;
    // The state key is split once because the same three parts are passed to both addStateListener
    // calls below.
    char stateHigh = (char) (stateKey >>> 48);
    short stateMid = (short) (stateKey << 16 >>> 48);
    int stateLow = (int) (stateKey << 32 >>> 32);
    long loggedOutKey = key ^ 0x684fa59286c7L;
    long loggedInKey = key ^ 0xc6e925b320fL;
    long manualKey = key ^ 0x5df319a6d1abL;
    long cardKey = key ^ 0xa83bf121bc3L;
    long listenerKey = key ^ 0x1f8f158407bdL;
    setLayout(new GridBagLayout());

    // A single GridBagConstraints is reused for every row. gridy is incremented before each add,
    // so a row is skipped cleanly when the application icon is missing.
    GridBagConstraints result = new GridBagConstraints();
    result.gridx = 0;
    result.gridy = 0;
    result.fill = GridBagConstraints.NONE;
    result.anchor = GridBagConstraints.CENTER;
    result.weightx = 1.0;

    result.insets = JBInsets.emptyInsets();
    // The header row alone fills horizontally, so its 0-wide preferred width is stretched to the
    // panel width.
    result.fill = GridBagConstraints.HORIZONTAL;

    add(createHeader(headerKey), result);

    result.fill = GridBagConstraints.NONE;
    Icon defaultIcon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
    Icon successIcon = AllIcons.General.SuccessLogin;
    JLabel iconLabel = new JLabel();
    // The icon row exists only when an application icon could be loaded. Otherwise iconLabel is
    // never added, and the icon swap in the state listener has no visible effect.
    if (defaultIcon != null) {
      result.gridy++;
      result.insets = JBUI.insetsBottom(24);
      iconLabel.setIcon(defaultIcon);
      add(iconLabel, result);
    }
    result.gridy++;
    result.insets = JBInsets.emptyInsets();
    String titleHeaderText = targetContext.title(displayName, titleKey);
    JLabel headerLabel = new JLabel(titleHeaderText);
    headerLabel.setFont(JBFont.h1());
    add(headerLabel, result);

    // On LOGGED_IN the success icon and the logged-in header message are shown. Any other state
    // restores the default icon and the original title computed above.
    eventBus.addStateListener(stateHigh, stateMid, stateLow, it -> {
      iconLabel.setIcon(it == LoginState.LOGGED_IN ? successIcon : defaultIcon);
      headerLabel.setText(it == LoginState.LOGGED_IN
        ? IdeBundle.message(decryptString(-2042988090 - 2679, 2042988090 + 14848, (int) 108995428062588L), displayName)
        : titleHeaderText);
    });
    JComponent loggedOutPanel = createLoggedOutPanel(loggedOutKey);
    JComponent loggedInPanel = createLoggedInPanel(loggedInKey);
    JComponent manualLoginPanel = createManualLoginPanel(manualKey);
    // one card per panel
    CardLayout layout = new CardLayout();
    JPanel panel = new JPanel(layout);
    panel.setOpaque(false);
    // The first two card names are the LoginState enum names, so a card can be selected directly
    // from a state name. The manual card uses a separate name from the string table.
    panel.add(LoginState.LOGGED_OUT.name(), loggedOutPanel);
    panel.add(LoginState.LOGGED_IN.name(), loggedInPanel);
    panel.add(decryptString(491250360 + 19090, -491250360 + -(char) -26107, (int) key), manualLoginPanel);

    // The initial card is chosen by the context from cardKey and eventBus, before any listener can
    // switch it.
    layout.show(panel, targetContext.cardName(cardKey, this.eventBus));
    // In the manual context the card is never switched by state. In every other context a single
    // CardSwitcher, sharing this layout and panel, receives both events and state changes.
    if (targetContext == FeedbackContext.ManualLoginContext) {
      this.eventBus.addListener(listenerKey, new ManualModeListener(this));
    } else {
      CardSwitcher switcher = new CardSwitcher(this, layout, panel);
      this.eventBus.addListener(listenerKey, switcher);
      this.eventBus.addStateListener(stateHigh, stateMid, stateLow, switcher);
    }
    result.gridy++;
    // The card row takes all remaining vertical space (weighty 1) and fills both ways, so the
    // cards stretch below the header, icon and title.
    result.fill = GridBagConstraints.BOTH;
    result.weighty = 1;
    add(panel, result);
  }

  private JComponent createHeader(long key) {
    long listenerKey = key ^ 0x62ff2cb3eafbL;
    Box myHeader = Box.createHorizontalBox();
    // Minimum and preferred heights are both 75 so the header keeps its height even while its only
    // child, the link, is hidden. A width of 0 leaves the width to the parent's horizontal fill.
    myHeader.setMinimumSize(new Dimension(0, 75));
    myHeader.setPreferredSize(new Dimension(0, 75));
    myHeader.setOpaque(false);

    ActionLink headerLink = new ActionLink(
      IdeBundle.message(decryptString(612359040 - 7027, -612359040 - -3338, (int) key)),
      (link) -> {
        long l = 42527666223312L;
        long sessionKey = l ^ 0x742c4d111f2aL;
        long stopKey = l ^ 0x34370f5f9e7aL;
        if (isActive(loginSession, sessionKey)) {
          loginSession.stop(stopKey);
        }
      });
    // The link starts hidden; HeaderLinkListener is given the link so that listener can change it
    // later.
    headerLink.setVisible(false);
    headerLink.setBorder(JBUI.Borders.empty(12));
    headerLink.setAlignmentX(Component.LEFT_ALIGNMENT);
    headerLink.setAlignmentY(Component.TOP_ALIGNMENT);
    eventBus.addListener(listenerKey, new HeaderLinkListener(this, headerLink));
    myHeader.add(headerLink);
    return myHeader;
  }

  private JComponent createLoggedInPanel(long key) {
    long buttonKey = key ^ 0x72947998af45L;
    long overlayKey = key ^ 0x5aeb860d0c9cL;
    JPanel inner = new JPanel(new GridBagLayout());
    inner.setOpaque(false);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;

    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.insets = JBUI.insetsTop(22);
    // When there is no consent, a 40-pixel strut takes the consent component's row so the finish
    // button still sits below a gap.
    if (consentController != null) {
      inner.add(consentController, gbc);
    } else {
      inner.add(Box.createVerticalStrut(40), gbc);
    }

    {
      gbc.gridy++;
      gbc.insets = JBUI.insetsTop(26);
      JButton finishButton = LoginStyles.createButton(
        IdeBundle.message(decryptString(-1894616850 - -(char) -20903, -1894616850 - -(char) -19034, (int) key)),
        buttonKey,
        e -> finish(0x35baad9cae5cL ^ 0x63b720121f5dL)
      );
      // JBDimension scales 121 by 38 with the UI scale. Setting both preferred and minimum size
      // stops the layout from shrinking the button.
      finishButton.setPreferredSize(new JBDimension(121, 38));
      finishButton.setMinimumSize(new JBDimension(121, 38));
      inner.add(finishButton, gbc);
    }


    gbc.gridy++;
    // The glue row soaks up spare height (weighty 1), which pushes the overlay row below it to the
    // bottom of the card.
    gbc.weighty = 1.0;
    gbc.insets = JBInsets.emptyInsets();
    inner.add(Box.createGlue(), gbc);

    gbc.gridy++;
    gbc.weighty = 0.0;
    // The overlay is anchored west with 20 pixels left and bottom insets, so it sits in the
    // lower-left corner instead of the center.
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = JBUI.insets(0, 20, 20, 0);
    TaskOverlay overlay = new TaskOverlay(this.eventBus, overlayKey);
    overlay.setOpaque(false);
    inner.add(overlay, gbc);
    return inner;
  }

  /**
   * Consent is saved before onDone runs, so the callback sees the user's choice already stored.
   * Without a consent controller only onDone runs.
   */
  void finish(long key) {
    long consentKey = key ^ 0x71dd06c3cb4bL;
    if (consentController != null) {
      consentController.save(consentKey);
    }
    onDone.run();
  }

  private JComponent createManualLoginPanel(long key) {
    long buttonKey = key ^ 0x2309f2654ce1L;
    long listenerKey = key ^ 0x427c0c22d616L;
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    // Every row added below starts with these defaults: centered, filling both ways, horizontal
    // weight 1, no insets. Each add then overrides only what differs.
    GridBag gb =
      new GridBag()
        .setDefaultAnchor(GridBagConstraints.CENTER)
        .setDefaultFill(GridBagConstraints.BOTH)
        .setDefaultWeightX(1)
        .setDefaultInsets(JBInsets.emptyInsets());
    JEditorPane notice = new JEditorPane();
    notice.setEditable(false);
    // The content type comes from the string table. It decides how the notice's text is rendered
    // and whether hyperlink events reach NoticeLinkListener.
    notice.setContentType(decryptString(82836240 - (char) -466, -82705170 + -(char) -5433, (int) key));
    notice.setOpaque(false);
    notice.addHyperlinkListener(new NoticeLinkListener(this, notice));
    notice.setAlignmentX(Component.CENTER_ALIGNMENT);

    JBTextField myTokenInput = new JBTextField();
    TextFieldStyler.apply(myTokenInput);
    myTokenInput.setAlignmentX(Component.CENTER_ALIGNMENT);
    myTokenInput
      .getEmptyText()
      .setText(IdeBundle.message(decryptString(82836240 - (char) -469, -82705170 + -(char) -26282, (int) key)));
    myTokenInput.setOpaque(false);
    // The key listener and the document listener both get the field itself, so they can act on its
    // text directly.
    myTokenInput.addKeyListener(new InputKeyListener(this, myTokenInput));
    myTokenInput.getDocument().addDocumentListener(new InputDocumentListener(this, myTokenInput));
    JButton myButton = LoginStyles.createButton(
      IdeBundle.message(decryptString(82836240 - (char) -468, -82705170 + -(char) -8801, (int) key)),
      buttonKey,
      e -> {
        long l = 0x1af16529a0adL ^ 0x47801485a33bL;
        // The fixed key is split into char, short and int parts to match doLogin's parameter
        // order, which puts the text component between the char and the short.
        doLogin((char) (l >>> 48), myTokenInput, (short) (l << 16 >>> 48), (int) (l << 32 >>> 32));
      }
    );
    myButton.setPreferredSize(new JBDimension(121, 38));
    myButton.setMinimumSize(new JBDimension(121, 38));

    // Both listeners are registered with the same listenerKey. The state listener gets the notice,
    // field and button together so it can update all three.
    eventBus.addListener(listenerKey, new ManualLoginStateListener(this, notice, myTokenInput, myButton));
    eventBus.addListener(listenerKey, new InputFieldListener(this, myTokenInput));

    // Side insets of 120 for the notice and 150 for the input make the field narrower than the
    // notice. The button row sets fillCellNone and weightx 0 so the button keeps its 121 by 38
    // size, and the last row's glue takes the leftover height.
    panel.add(notice, gb.nextLine().next().insets(20, 120, 0, 120));
    panel.add(myTokenInput, gb.nextLine().next().insets(22, 150, 0, 150));
    panel.add(myButton, gb.nextLine().next().insetTop(25).fillCellNone().weightx(0));
    panel.add(Box.createVerticalGlue(), gb.nextLine().next().weighty(1));
    return panel;
  }

  private void doLogin(char keyHigh, JTextComponent comp, short keyMid, int keyLow) {
    long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
    long sessionKey = key ^ 0xff082cd246cL;
    long propertyKey = key ^ 0x4bb794e4d6f6L;
    long submitKey = key ^ 0x609d0fb73635L;
    // With an active login session the trimmed field text is submitted, and a token submission is
    // logged only on this path. With no session, the field is marked with a message instead and
    // nothing is sent.
    if (isActive(loginSession, sessionKey)) {
      loginSession.submit(
        comp.getText().trim(),
        (char) (submitKey >>> 48),
        (short) (submitKey << 16 >>> 48),
        (int) (submitKey << 32 >>> 32)
      );
      LoginStatistics.getInstance().logTokenSubmitted();
    } else {
      setComponentProperties(
        comp,
        propertyKey,
        IdeBundle.message(decryptString(-1907068500 - 30705, 1907068500 + (char) -13324, (int) key))
      );
    }
  }

  /**
   * Sets two client properties on the component. The first gets a fixed table value when message
   * is non-null and null otherwise, so passing null clears both properties. The second holds the
   * message itself.
   */
  private static void setComponentProperties(javax.swing.JComponent component, long key, @Nls @Nullable String message) {
    component.putClientProperty(
      decryptString(448259400 - (char) -18948, 448259400 - (char) -19551, (int) key),
      message != null ? decryptString(448259400 - (char) -18939, -448259400 - -(char) -27754, (int) key) : null
    );
    component.putClientProperty(decryptString(448259400 - (char) -18938, -448259400 - -(char) -25151, (int) key), message);
  }

  private JComponent createLoggedOutPanel(long key) {
    long accountsKey = key ^ 0x3c497d9659a8L;
    long listenerKey = key ^ 0x77c0b016817aL;
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    // Three columns weighted 1, 0 and 1 keep the middle column at its preferred width, centered
    // between two glue columns that share the extra width.
    GridBag bagConstraints = new GridBag()
      .setDefaultAnchor(GridBagConstraints.CENTER)
      .setDefaultFill(GridBagConstraints.NONE)
      .setDefaultWeightX(0, 1.0)
      .setDefaultWeightX(1, 0.0)
      .setDefaultWeightX(2, 1.0)
      .setDefaultWeightY(0);

    JComponent accountsPanel = createAccountsPanel(accountsKey);

    JLabel introLabel = new JLabel(
      IdeBundle.message(decryptString(-1193654490 - -25697, -1193654490 - -(char) -27645, (int) key))
    );
    introLabel.setForeground(LoginStyles.HINT_COLOR);
    ActionLink externalLink = new ActionLink(
      IdeBundle.message(decryptString(-1193654490 - -25696, 1193654490 - 24558, (int) key)),
      e -> {
        try {
          long l = 99284938016997L;
          // the page address and the executor method are resolved at runtime
          Object[] args = ReflectCache.args((Runnable) () -> {
            try {
              long urlKey = 55807961618539L;
              long argKey = urlKey ^ 0x2c632244da5fL;
              try {
                Object[] urlArgs = ReflectCache.args(argKey);
                Method urlMethod = ReflectCache.method(6357932072150528353L, urlKey);
                String url;
                try {
                  // The reflected lookup is static (invoked on null) and returns the address as a
                  // String. An IOException it throws is unwrapped, caught by the handler below and
                  // logged instead of propagating.
                  url = (String) urlMethod.invoke(null, urlArgs);
                } catch (InvocationTargetException e2) {
                  throw e2.getTargetException();
                }
                BrowserUtil.browse(url);
              } catch (IOException e1) {
                LOG.error(decryptString(843435450 - 11107, 843435450 - 11746, (int) urlKey), e1);
              }
            } catch (Throwable t) {
              throw sneakyThrow(t);
            }
          });
          Method runMethod = ReflectCache.method(5247797483793756899L, l);
          try {
            runMethod.invoke(executor, args);
          } catch (InvocationTargetException e1) {
            throw e1.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }
    );
    ActionLink footerLink = new ActionLink(
      IdeBundle.message(decryptString(-1193654490 - -25691, -1193654490 - -(char) -27104, (int) key)),
      e -> {
        // The footer link opens a fixed address directly on the event thread, with no executor
        // hop.
        BrowserUtil.browse(decryptString(544857990 - 5684, 544857990 - 448, (int) 77819967583087L));
      }
    );

    JLabel progressLabel = new JLabel(
      IdeBundle.message(decryptString(-1193654490 - -25690, 1193654490 - 18760, (int) key)),
      AnimatedIcon.Default.INSTANCE,
      SwingConstants.LEADING
    );
    ActionLink cancelLink = new ActionLink(
      IdeBundle.message(decryptString(-1193654490 - -25693, -1193654490 - -21391, (int) key)),
      e -> {
        long l = 25492762007124L;
        long sessionKey = l ^ 0x45ae8c6731aeL;
        long abortKey = l ^ 0x5b5ce29b0feL;
        long cancelKey = l ^ 0x7824489f464eL;
        // Cancel aborts a live account session, then always logs the cancel and tells eventBus to
        // cancel, even when no session was running.
        if (isActive(accountSession, sessionKey)) {
          accountSession.abort(abortKey);
        }
        LoginStatistics.getInstance().logCancel();
        eventBus.cancel(true, cancelKey, null);
      }
    );
    Box rightBox = Box.createHorizontalBox();
    rightBox.add(progressLabel);
    rightBox.add(Box.createHorizontalStrut(5));
    rightBox.add(cancelLink);
    // The progress row starts hidden. ProgressBoxListener holds the box so that listener can show
    // or hide it.
    rightBox.setVisible(false);
    eventBus.addListener(listenerKey, new ProgressBoxListener(this, rightBox));

    Box myLoginBox = Box.createHorizontalBox();
    myLoginBox.add(introLabel);
    myLoginBox.add(Box.createHorizontalStrut(5));
    myLoginBox.add(externalLink);
    myLoginBox.setBorder(JBUI.Borders.empty());
    // The first line holds glue, the accounts panel and glue in the three weighted columns. Every
    // later row uses coverLine(3) to span all columns and stay centered.
    panel.add(Box.createHorizontalGlue(), bagConstraints.nextLine().next());
    panel.add(accountsPanel, bagConstraints.next().insets(JBUI.insetsTop(32)));
    panel.add(Box.createHorizontalGlue(), bagConstraints.next());


    panel.add(
      myLoginBox,
      bagConstraints.nextLine().next().coverLine(3).insetTop(22)
    );

    panel.add(
      rightBox,
      bagConstraints.nextLine().next().coverLine(3).insetTop(25)
    );
    // This glue row takes all spare height (weighty 1), which pushes the footer link to the bottom
    // edge, 16 pixels above it.
    panel.add(
      Box.createVerticalGlue(),
      bagConstraints.nextLine().next().coverLine(3).weighty(1)
    );

    panel.add(
      footerLink,
      bagConstraints.nextLine().next().coverLine(3).insetBottom(16)
    );

    return panel;
  }

  /**
   * Checks that {@code proxy} is non-null and not done yet.
   *
   * @param proxy
   *     session to check, may be null
   * @return {@code true} when {@code proxy} is non-null and not done, {@code false} otherwise.
   */
  private static boolean isActive(Session proxy, long key) {
    // The caller's key is XORed with this method's own constant before it is split, so callers
    // pass a pre-derived sessionKey rather than the isDone key itself.
    long l = key ^ 0x3424cfec32c2L;
    return proxy != null && !proxy.isDone((char) (l >>> 48), (short) (l << 16 >>> 48), (int) (l << 32 >>> 32));
  }

  @NotNull
  private JComponent createAccountsPanel(long key) {
    long buttonKey = key ^ 0x2afc33c74225L;
    long loadKey = key ^ 0x75f7c125f6cfL;
    final JPanel myBox = new JPanel(new GridBagLayout());
    myBox.setOpaque(false);
    myBox.setBorder(JBUI.Borders.empty());
    GridBag accountConstraints = new GridBag()
      .setDefaultWeightX(1)
      .setDefaultFill(GridBagConstraints.HORIZONTAL)
      .setDefaultPaddingX(0)
      .setDefaultInsets(JBUI.emptyInsets());
    final JButton loginButton = LoginStyles.createButton(
      IdeBundle.message(decryptString(-984859980 - -(char) -18570, -984859980 - -27420, (int) key)),
      buttonKey,
      e -> selectAccount(null, 0x4d0765441ea2L ^ 0xf1088007ae9L, e)
    );
    // The login button is fixed at 230 by 38 (scaled). The accounts row added later is laid out in
    // the same column beneath it.
    loginButton.setPreferredSize(new JBDimension(230, 38));
    loginButton.setMinimumSize(new JBDimension(230, 38));
    myBox.add(loginButton, accountConstraints.nextLine().next());
    loadAccountsAsync(
      icons -> {
        long separatorKey = 108885697913960L ^ 0x6f4a0aa592acL;
        // The callback runs on the event thread. An empty list adds nothing, so the panel keeps
        // just the login button, with no separator and no revalidate.
        boolean empty = icons.isEmpty();
        if (!empty) {

          // separator
          myBox.add(
            createSeparator(separatorKey),
            accountConstraints.nextLine().next().insets(5, 0, 5, 0)
          );

          final Box accounts = Box.createHorizontalBox();

          icons.forEach(pair -> {
            // Glue goes only between buttons, never before the first. For example, three accounts
            // give button, glue, button, glue, button, spread evenly across the row.
            if (accounts.getComponentCount() > 0) {
              accounts.add(Box.createHorizontalGlue());
            }
            JComponent button = createAccountButton(
              pair.first,
              pair.second
            );
            accounts.add(button);
          });

          myBox.add(accounts, accountConstraints.nextLine().next());

          // Revalidates the whole login panel, not just myBox, so the rows added after the initial
          // layout are laid out again.
          revalidate();
        }
      },
      loadKey
    );

    return myBox;
  }

  private JComponent createAccountButton(
    z account,
    Image avatar
  ) {
    JButton saButton = new JButton();
    // loadAccountIcon returns null whenever loading fails, and in that case the warning icon is
    // shown instead of an avatar.
    Icon icon =
      (avatar != null)
        ? new ImageIcon(avatar)
        : AllIcons.General.NotificationWarning;
    saButton.setIcon(icon);
    saButton.setOpaque(false);
    saButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    saButton.setContentAreaFilled(false);
    saButton.setBorderPainted(false);
    saButton.addActionListener(e -> {
      selectAccount(account, 0x6387c6ed4700L ^ 0x21902ba9234bL, e);
    });
    // Only the width is forced, to 30; the height stays at the button's preferred height for its
    // icon.
    Dimension size = saButton.getPreferredSize();
    size.width = 30;
    saButton.setPreferredSize(size);
    return saButton;
  }

  @SuppressWarnings("unchecked")
  private void loadAccountsAsync(Consumer<List<Pair<z, Image>>> whenDone, long key) {
    try {
      // fetchAccounts is called on the calling thread. Only the wait on its result and the icon
      // loading run on the executor.
      DelayedResult r = eventBus.fetchAccounts();
      Object[] args = ReflectCache.args((Runnable) () -> {
        List<Pair<z, Image>> pairs = ContainerUtil.map(
          (List<z>) r.get(5000L, TimeUnit.MILLISECONDS),
          account -> {
            long l = 0x6563ad1d1a06L ^ 0x7e3e65a0f09eL;
            return new Pair<>(
              account,
              loadAccountIcon((char) (l >>> 48), (short) (l << 16 >>> 48), account, (int) (l << 32 >>> 32))
            );
          }
        );

        // The finished list is handed to whenDone through invokeLater, so the callback that adds
        // components always runs on the event thread.
        SwingUtilities.invokeLater(() -> whenDone.accept(pairs));
      });
      // executor method resolved at runtime by its id
      Method runMethod = ReflectCache.method(-74411912534195001L, key);
      try {
        runMethod.invoke(executor, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static Image loadAccountIcon(char keyHigh, short keyMid, z account, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
      boolean underDarcula = UIUtil.isUnderDarcula();
      try {
        // the account getter is resolved at runtime by its id
        String svg;
        // Two different reflected getters are used, one under the Darcula theme and one otherwise.
        // The account's icon source therefore follows the current theme at load time.
        if (underDarcula) {
          Object[] noArgs = ReflectCache.noArgs();
          Method darkMethod = ReflectCache.method(-1528900517137339439L, key);
          try {
            svg = (String) darkMethod.invoke(account, noArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } else {
          Object[] noArgs = ReflectCache.noArgs();
          Method lightMethod = ReflectCache.method(-1528763134156110076L, key);
          try {
            svg = (String) lightMethod.invoke(account, noArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        // A source equal to one fixed table value is replaced by another table value and parsed as
        // inline SVG bytes in UTF-8. Any other source is treated as a URL and loaded from there.
        if (svg.equals(decryptString(927058110 + 18405, 927058110 + (char) -24501, (int) key))) {
          svg = decryptString(927058110 + 18404, 927058110 + 25425, (int) key);
          return SVGLoader.load(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), 1.0f);
        }
        return SVGLoader.load(new URL(svg), 1.0f);
      } catch (MalformedURLException e) {
        LOG.error(decryptString(927058110 + 18403, 927058110 + 24573, (int) key), e);
      } catch (Exception e) {
        LOG.error(decryptString(927058110 + 18402, -927058110 - 23856, (int) key), e);
      }
      return null;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void selectAccount(z account, long key, ActionEvent actionEvent) {
    try {
      long selectKey = key ^ 0x27a51ff9bbfL;
      // eventBus is told about the selection first. The statistics value is computed afterwards,
      // so a failing reflected getter still leaves the selection made.
      eventBus.selectAccount(selectKey, account);
      String reportedValue;
      // The reported value is a fixed table string for the main login button (null account). For a
      // listed account it comes from a getter reflected on that account.
      if (account == null) {
        reportedValue = decryptString(314305860 - 20176, -314305860 - -25340, (int) key);
      } else {
        // the account getter is resolved at runtime by its id
        Object[] noArgs = ReflectCache.noArgs();
        Method method = ReflectCache.method(7206315609177380569L, key);
        try {
          reportedValue = (String) method.invoke(account, noArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      LoginStatistics.getInstance().logLoginClick(
        UsageSource.LoginDialog,
        reportedValue,
        FusInputEvent.from(actionEvent)
      );
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private static JComponent createSeparator(long key) {
    SeparatorWithText separator = new SeparatorWithText();
    // The caption is centered and uses the regular font, so it reads as plain text between the two
    // separator lines.
    separator.setCaption(IdeBundle.message(decryptString(402778110 + 9468, -402778110 - 27677, (int) key)));
    separator.setCaptionCentered(true);
    separator.setFont(JBFont.regular());
    return separator;
  }

  private void showMessagePopup(@Nls @NotNull String message, @NotNull JComponent parent) {
    JPanel contentPanel = new JPanel();
    contentPanel.add(new JLabel(message));
    contentPanel.setBackground(JBColor.background());
    contentPanel.setBorder(JBUI.Borders.customLine(JBColor.gray));

    Popup popup = createPopup(parent, contentPanel);
    popup.show();
    // The Alarm is tied to this panel as its Disposable and hides the popup after 3000 ms.
    // Disposing the panel also drops a pending hide request.
    new Alarm(this).addRequest(popup::hide, 3000);
  }

  private static Popup createPopup(JComponent parent, JComponent contentPanel) {
    Dimension size = contentPanel.getPreferredSize();
    // Centers the content horizontally over the parent and places it 5 pixels above the parent's
    // top edge. For example, a 300-wide parent and 120-by-30 content give x = 150 - 60 = 90 and y
    // = -35, which are then converted to screen coordinates.
    int x = parent.getSize().width / 2 - size.width / 2;
    int y = -size.height - 5;
    Point location = new Point(x, y);
    SwingUtilities.convertPointToScreen(location, parent);
    return PopupFactory.getSharedInstance().getPopup(parent, contentPanel, location.x, location.y);
  }

  /**
   * Decodes one entry of the string table and caches it.
   */
  private static String decryptString(int k1, int k2, int seed) {
    // The slot index is the low 16 bits of k1 ^ seed ^ 0xfffffa2b. Each slot is decoded at most
    // once and later calls return the cached, interned string.
    int i = (k1 ^ seed ^ 0xfffffa2b) & 0xFFFF;
    if (stringCache[i] == null) {
      char[] b = encryptedStrings[i].toCharArray();
      // The low byte of the first character selects a one-byte key from a fixed 256-entry table;
      // any value not listed falls to the default.
      int key = switch (b[0] & 0xFF) {
        case 0 -> 227;
        case 1 -> 70;
        case 2 -> 121;
        case 3 -> 105;
        case 4 -> 96;
        case 5 -> 58;
        case 6 -> 54;
        case 7 -> 137;
        case 8 -> 145;
        case 9 -> 149;
        case 10 -> 32;
        case 11 -> 64;
        case 12 -> 230;
        case 13 -> 238;
        case 14 -> 156;
        case 15 -> 189;
        case 16 -> 210;
        case 17 -> 33;
        case 18 -> 119;
        case 19 -> 49;
        case 20 -> 65;
        case 21 -> 204;
        case 22 -> 170;
        case 23 -> 182;
        case 24 -> 159;
        case 25 -> 31;
        case 26 -> 205;
        case 27 -> 24;
        case 28 -> 30;
        case 29 -> 82;
        case 30 -> 220;
        case 31 -> 66;
        case 32 -> 110;
        case 33 -> 118;
        case 34 -> 18;
        case 35 -> 94;
        case 36 -> 8;
        case 37 -> 104;
        case 38 -> 78;
        case 39 -> 38;
        case 40 -> 7;
        case 41 -> 1;
        case 42 -> 225;
        case 43 -> 242;
        case 44 -> 77;
        case 45 -> 175;
        case 46 -> 4;
        case 47 -> 249;
        case 48 -> 223;
        case 49 -> 132;
        case 50 -> 85;
        case 51 -> 180;
        case 52 -> 52;
        case 53 -> 154;
        case 54 -> 123;
        case 55 -> 185;
        case 56 -> 63;
        case 57 -> 139;
        case 58 -> 136;
        case 59 -> 48;
        case 60 -> 112;
        case 61 -> 215;
        case 62 -> 244;
        case 63 -> 59;
        case 64 -> 165;
        case 65 -> 75;
        case 66 -> 93;
        case 67 -> 153;
        case 68 -> 146;
        case 69 -> 107;
        case 70 -> 171;
        case 71 -> 100;
        case 72 -> 138;
        case 73 -> 69;
        case 74 -> 111;
        case 75 -> 198;
        case 76 -> 208;
        case 77 -> 60;
        case 78 -> 116;
        case 79 -> 251;
        case 80 -> 6;
        case 81 -> 13;
        case 82 -> 196;
        case 83 -> 92;
        case 84 -> 237;
        case 85 -> 45;
        case 86 -> 37;
        case 87 -> 127;
        case 88 -> 25;
        case 89 -> 56;
        case 90 -> 229;
        case 91 -> 195;
        case 92 -> 246;
        case 93 -> 140;
        case 94 -> 190;
        case 95 -> 155;
        case 96 -> 163;
        case 97 -> 160;
        case 98 -> 203;
        case 99 -> 239;
        case 100 -> 255;
        case 101 -> 150;
        case 102 -> 79;
        case 103 -> 26;
        case 104 -> 91;
        case 105 -> 125;
        case 106 -> 240;
        case 107 -> 164;
        case 108 -> 207;
        case 109 -> 218;
        case 110 -> 216;
        case 111 -> 135;
        case 112 -> 224;
        case 113 -> 214;
        case 114 -> 97;
        case 115 -> 236;
        case 116 -> 254;
        case 117 -> 234;
        case 118 -> 117;
        case 119 -> 19;
        case 120 -> 46;
        case 121 -> 29;
        case 122 -> 62;
        case 123 -> 90;
        case 124 -> 40;
        case 125 -> 201;
        case 126 -> 120;
        case 127 -> 67;
        case 128 -> 187;
        case 129 -> 248;
        case 130 -> 232;
        case 131 -> 122;
        case 132 -> 71;
        case 133 -> 250;
        case 134 -> 147;
        case 135 -> 128;
        case 136 -> 168;
        case 137 -> 226;
        case 138 -> 129;
        case 139 -> 2;
        case 140 -> 55;
        case 141 -> 50;
        case 142 -> 34;
        case 143 -> 202;
        case 144 -> 133;
        case 145 -> 0;
        case 146 -> 212;
        case 147 -> 193;
        case 148 -> 88;
        case 149 -> 36;
        case 150 -> 20;
        case 151 -> 99;
        case 152 -> 113;
        case 153 -> 51;
        case 154 -> 177;
        case 155 -> 35;
        case 156 -> 106;
        case 157 -> 197;
        case 158 -> 57;
        case 159 -> 186;
        case 160 -> 84;
        case 161 -> 221;
        case 162 -> 16;
        case 163 -> 81;
        case 164 -> 109;
        case 165 -> 152;
        case 166 -> 28;
        case 167 -> 12;
        case 168 -> 134;
        case 169 -> 141;
        case 170 -> 131;
        case 171 -> 213;
        case 172 -> 231;
        case 173 -> 228;
        case 174 -> 21;
        case 175 -> 253;
        case 176 -> 68;
        case 177 -> 167;
        case 178 -> 76;
        case 179 -> 166;
        case 180 -> 173;
        case 181 -> 80;
        case 182 -> 41;
        case 183 -> 247;
        case 184 -> 143;
        case 185 -> 192;
        case 186 -> 86;
        case 187 -> 74;
        case 188 -> 95;
        case 189 -> 206;
        case 190 -> 161;
        case 191 -> 39;
        case 192 -> 23;
        case 193 -> 151;
        case 194 -> 115;
        case 195 -> 148;
        case 196 -> 83;
        case 197 -> 17;
        case 198 -> 9;
        case 199 -> 184;
        case 200 -> 142;
        case 201 -> 102;
        case 202 -> 42;
        case 203 -> 243;
        case 204 -> 10;
        case 205 -> 222;
        case 206 -> 176;
        case 207 -> 191;
        case 208 -> 61;
        case 209 -> 72;
        case 210 -> 126;
        case 211 -> 183;
        case 212 -> 87;
        case 213 -> 103;
        case 214 -> 169;
        case 215 -> 158;
        case 216 -> 241;
        case 217 -> 43;
        case 218 -> 172;
        case 219 -> 53;
        case 220 -> 47;
        case 221 -> 130;
        case 222 -> 144;
        case 223 -> 3;
        case 224 -> 199;
        case 225 -> 179;
        case 226 -> 108;
        case 227 -> 252;
        case 228 -> 245;
        case 229 -> 89;
        case 230 -> 15;
        case 231 -> 178;
        case 232 -> 124;
        case 233 -> 217;
        case 234 -> 22;
        case 235 -> 200;
        case 236 -> 5;
        case 237 -> 157;
        case 238 -> 44;
        case 239 -> 188;
        case 240 -> 11;
        case 241 -> 101;
        case 242 -> 209;
        case 243 -> 98;
        case 244 -> 73;
        case 245 -> 233;
        case 246 -> 194;
        case 247 -> 219;
        case 248 -> 211;
        case 249 -> 235;
        case 250 -> 27;
        case 251 -> 181;
        case 252 -> 14;
        case 253 -> 114;
        case 254 -> 162;
        default -> 174;
      };
      int mixed = k2 ^ seed;
      // Two running bytes start from the low and second bytes of k2 ^ seed minus the table key,
      // wrapped into the range 0 to 255. For example, 16 - 40 = -24 becomes 232.
      int b1 = (mixed & 0xFF) - key;
      if (b1 < 0) {
        b1 += 256;
      }
      int b2 = ((mixed & 0xFFFF) >>> 8) - key;
      if (b2 < 0) {
        b2 += 256;
      }
      for (int j = 0; j < b.length; j++) {
        // Even positions are XORed with b1 and odd positions with b2. After each character, its
        // running byte is rotated right by 3 within 8 bits and mixed with the character just
        // decoded, so every output depends on the ones before it at the same parity.
        if (j % 2 == 0) {
          b[j] ^= b1;
          b1 = (((b1 >>> 3) | (b1 << 5)) ^ b[j]) & 0xFF;
        } else {
          b[j] ^= b2;
          b2 = (((b2 >>> 3) | (b2 << 5)) ^ b[j]) & 0xFF;
        }
      }
      stringCache[i] = new String(b).intern();
    }
    return stringCache[i];
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static final String[] encryptedStrings;
  private static final String[] stringCache;

  // decodes the string table read by decryptString
  static {
    // The table has 38 entries, and stringCache below is allocated with the same length.
    String[] decoded = new String[38];
    int idx = 0;
    String blob = "";
    int size = blob.length();
    int len = 13;
    int pos = -1;
    outer:
    while (true) {
      // Each block's characters are XORed with a mask combined with one of seven constants chosen
      // by position modulo 7. The mask is 99 for the first source string and 84 for the second.
      int mask = 99;
      pos++;
      String block = blob.substring(pos, pos + len);
      int state = -1;
      while (true) {
        char[] cArr = block.toCharArray();
        int j = 0;
        do {
          cArr[j] = (char) (cArr[j] ^ (mask ^ (j % 7 != 0 ? j % 7 != 1 ? j % 7 != 2 ? j % 7 != 3 ? j % 7 != 4 ? j % 7 != 5 ? 49 : 88 : 48 : 11 : 50 : 33 : 98)));
          j++;
        } while (j < cArr.length);
        String dec = new String(cArr).intern();
        // The first source string is read in the default branch. When it runs out, reading
        // switches to the second source, with pos reset to -1 and len set to 6, and state 0 then
        // reads the second source until it ends. In both branches the character after each block
        // gives the next block's length.
        switch (state) {
          case 0:
            decoded[idx++] = dec;
            if ((pos += len) < size) {
              len = blob.charAt(pos);
              break;
            }
            break outer;
          default:
            decoded[idx++] = dec;
            if ((pos += len) < size) {
              len = blob.charAt(pos);
              continue outer;
            }
            blob = "";
            size = blob.length();
            len = 6;
            pos = -1;
            break;
        }
        mask = 84;
        pos++;
        block = blob.substring(pos, pos + len);
        state = 0;
      }
    }
    encryptedStrings = decoded;
    stringCache = new String[38];
    // LOG is assigned last, after both tables exist.
    LOG = Logger.getInstance(LoginPanel.class);
  }
}
