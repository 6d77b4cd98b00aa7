package com.G.Q.Q.login;

import com.G.Q.Q.activation.Deferred2;
import com.G.Q.Q.activation.ReflectionHelper;
import com.G.Q.Q.listing.SearchBar;
import com.vendor.ide.plugin.statistics.EventSource;
import com.vendor.ide.plugin.statistics.LoginStatistics;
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
import com.jetbrains.G.g.GW;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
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

public class LoginPanel extends JPanel implements Disposable {

    static final Logger LOG;

    final Listeners model;
    private final ExecutorService executor = AppExecutorUtil.getAppExecutorService();
    BackgroundTask loginHandler;
    DialogState dialogState;
    private final String title;
    final Runnable onClose;
    @Nullable
    private final ConsentChecker consentChecker;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Encoded string table; entries are decoded lazily by decodeString.
    static {
        final String[] strings = new String[36];
        final int count = unpack(strings, 0, "", '\r', 56);
        unpack(strings, count, "", '\u0006', 93);
        encodedStrings = strings;
        decodedStrings = new String[36];
        LOG = Logger.getInstance(LoginPanel.class);
    }

    public LoginPanel(@NotNull Listeners model, @NotNull Runnable onClose, LoginContext context, @NotNull @NlsSafe String title, long key) {
        final long consentKey = key ^ 0x47e2cb6ede01L;
        final long checkerKey = key ^ 0x5cf81e430f42L;
        final long listenerKey = key ^ 0x697906396d09L;
        final long contentKey = key ^ 0x29df2549722bL;
        this.title = title;
        this.model = model;
        this.onClose = onClose;
        final Consent consent = context == LoginContext.SimpleLoginContext ? null : ConsentProvider.getConsent(consentKey);
        consentChecker = consent != null
                ? new ConsentChecker(consent, checkerKey >>> 16, (char) (checkerKey << 48 >>> 48))
                : null;
        this.model.add(new LoginListener(this), listenerKey);
        buildContent(context, contentKey);
        setBackground(JBColor.background());
        model.add(new ShowListener(this), listenerKey);
    }

    @Override
    public void dispose() {
        final long key = 127057829681663L;
        final long taskKey = key ^ 0x1199cc371438L;
        final long stopKey = key ^ 0x59eda8f17e57L;
        try {
            final Object[] noArgs = ReflectionHelper.noArgs();
            final Method method = ReflectionHelper.resolveMethod(-2763506175994553513L, key);
            invoke(method, executor, noArgs);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        if (isAccepted(taskKey >>> 16, dialogState, (char) (taskKey << 48 >>> 48))) dialogState.hide(stopKey);
        if (isAccepted(taskKey >>> 16, loginHandler, (char) (taskKey << 48 >>> 48))) loginHandler.cancel(stopKey);
    }

    private void buildContent(LoginContext context, long key) {
        final long cancelKey = key ^ 0xf5966f53a59L;
        final long textKey = key ^ 0x3add3d8a486fL;
        final long stateKey = key ^ 0x5dfa3484fb09L;
        final long linksKey = key ^ 0x2eeff7932e3dL;
        final long manualKey = key ^ 0x714cf117acebL;
        final long inputKey = key ^ 0x10edf3f1efa4L;
        final long cardKey = key ^ 0x140b00bc6325L;
        final long listenerKey = key ^ 0x40a623701f22L;
        setLayout(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1;
        c.insets = JBInsets.emptyInsets();

        c.fill = GridBagConstraints.HORIZONTAL;
        add(createCancelLink(cancelKey), c);
        c.fill = GridBagConstraints.NONE;

        final Icon icon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);

        final Icon successIcon = AllIcons.General.SuccessLogin;

        final JLabel iconLabel = new JLabel();

        if (icon != null) {
            c.gridy++;
            c.insets = JBUI.insetsBottom(24);

            iconLabel.setIcon(icon);
            add(iconLabel, c);
        }
        c.gridy++;
        c.insets = JBInsets.emptyInsets();

        final String loginText = context.getText(textKey, title);

        final JLabel titleLabel = new JLabel(loginText);
        titleLabel.setFont(JBFont.h1());
        add(titleLabel, c);

        model.addStateListener(stateKey >>> 16, (char) (stateKey << 48 >>> 48), s -> {
            final Icon i = s == LoginState.LOGGED_IN ? successIcon : icon;
            iconLabel.setIcon(i);
            final String text = s == LoginState.LOGGED_IN
                    ? IdeBundle.message(decodeString(-644864400 + -(char) -11316, -644864400 + -(char) -10720, (int) 51793655552073L), title)
                    : loginText;
            titleLabel.setText(text);
        });

        final JComponent linksPanel = createLinksPanel(linksKey);
        final JComponent manualPanel = createManualPanel(manualKey);
        final JComponent inputPanel = createInputPanel(inputKey);

        final CardLayout layout = new CardLayout();
        final JPanel layoutPanel = new JPanel(layout);
        layoutPanel.setOpaque(false);
        layoutPanel.add(LoginState.LOGGED_OUT.name(), linksPanel);
        layoutPanel.add(LoginState.LOGGED_IN.name(), manualPanel);
        layoutPanel.add(decodeString(113899830 + 2039, -113899830 - 29115, (int) key), inputPanel);

        layout.show(layoutPanel, context.getCardName(model, cardKey));
        if (context == LoginContext.ManualLoginContext) {
            model.add(new ManualLoginListener(this), listenerKey);
        } else {
            final LoginStateListener m = new LoginStateListener(this, layout, layoutPanel);
            model.add(m, listenerKey);
            model.addStateListener(stateKey >>> 16, (char) (stateKey << 48 >>> 48), m);
        }

        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        add(layoutPanel, c);
    }

    private JComponent createCancelLink(long key) {
        final long listenerKey = key ^ 0x4fff4585257bL;
        final Box p = Box.createHorizontalBox();
        p.setMinimumSize(new Dimension(0, 75));
        p.setPreferredSize(new Dimension(0, 75));
        p.setOpaque(false);
        final ActionLink l = new ActionLink(IdeBundle.message(decodeString(1614782400 - 25675, -1614782400 - -17056, (int) key)), a -> {
            final long actionKey = 119971561694956L;
            final long taskKey = actionKey ^ 0xf0a36abab2bL;
            final long cancelKey = actionKey ^ 0x477e526dc144L;
            final BackgroundTask t = loginHandler;
            final boolean f = isAccepted(taskKey >>> 16, t, (char) (taskKey << 48 >>> 48));
            if (f) loginHandler.cancel(cancelKey);
        });
        l.setVisible(false);
        l.setBorder(JBUI.Borders.empty(12));
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        l.setAlignmentY(Component.TOP_ALIGNMENT);
        model.add(new CancelLinkListener(this, l), listenerKey);
        p.add(l);
        return p;
    }

    private JComponent createManualPanel(long key) {
        final long buttonKey = key ^ 0x2ec5de22aa9aL;
        final long searchKey = key ^ 0xd4d13921c38L;
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1;
        c.insets = JBUI.insetsTop(22);

        if (consentChecker != null) {
            panel.add(consentChecker, c);
        } else {
            panel.add(Box.createVerticalStrut(40), c);
        }

        c.gridy++;
        c.insets = JBUI.insetsTop(26);
        final JButton button = LoginStyle.createButton(
                IdeBundle.message(decodeString(-136443870 - 23134, -136443870 - 4309, (int) key)), buttonKey, a -> {
                    final long closeKey = 0x5eb37aab2c84L ^ 0x2ca1f8be0cadL;
                    notifyClosed(closeKey >>> 16, (char) (closeKey << 48 >>> 48));
                });
        button.setPreferredSize(new JBDimension(121, 38));
        button.setMinimumSize(new JBDimension(121, 38));
        panel.add(button, c);

        c.gridy++;
        c.weighty = 1;
        c.insets = JBInsets.emptyInsets();
        panel.add(Box.createGlue(), c);

        c.gridy++;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = JBUI.insets(0, 20, 20, 0);
        final SearchBar searchBar = new SearchBar(model, searchKey);
        searchBar.setOpaque(false);
        panel.add(searchBar, c);
        return panel;
    }

    void notifyClosed(long keyHigh, char keyLow) {
        final long key = (keyHigh << 16 | (long) keyLow << 48 >>> 48) ^ 0x134026812de1L;
        if (consentChecker != null) consentChecker.check(key);
        onClose.run();
    }

    private JComponent createInputPanel(long key) {
        final long buttonKey = key ^ 0x4f64dcc4e9d5L;
        final long listenerKey = key ^ 0x504bd081f086L;
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        final GridBag c = new GridBag()
                .setDefaultAnchor(GridBagConstraints.CENTER)
                .setDefaultFill(GridBagConstraints.BOTH)
                .setDefaultWeightX(1)
                .setDefaultInsets(JBInsets.emptyInsets());

        final JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setContentType(decodeString(-180614460 - 7226, -180614460 - 32044, (int) key));
        editorPane.setOpaque(false);
        editorPane.addHyperlinkListener(new HyperlinkHandler(this, editorPane));
        editorPane.setAlignmentX(0.5f);

        final JBTextField field = new JBTextField();
        TextFieldSupport.configure(field);
        field.setAlignmentX(0.5f);
        field.getEmptyText().setText(IdeBundle.message(decodeString(-180614460 - 7223, -180614460 + -(char) -30154, (int) key)));
        field.setOpaque(false);
        field.addKeyListener(new CharDecoder(this, field));
        field.getDocument().addDocumentListener(new FieldDocumentListener(this, field));

        final JButton button = LoginStyle.createButton(
                IdeBundle.message(decodeString(-180614460 - 7224, -180614460 - 19055, (int) key)), buttonKey,
                a -> submitLogin(field, 0x6f458925651fL ^ 0x5efab3901993L));
        button.setPreferredSize(new JBDimension(121, 38));
        button.setMinimumSize(new JBDimension(121, 38));

        model.add(new InputListener(this, editorPane, field, button), listenerKey);
        model.add(new DocumentHandler(this, field), listenerKey);

        panel.add(editorPane, c.nextLine().next().insets(20, 120, 0, 120));
        panel.add(field, c.nextLine().next().insets(22, 150, 0, 150));
        panel.add(button, c.nextLine().next().insetTop(25).fillCellNone().weightx(0));
        panel.add(Box.createVerticalGlue(), c.nextLine().next().weighty(1));

        return panel;
    }

    private void submitLogin(JTextComponent input, long key) {
        final long taskKey = key ^ 0x53a8024fb14bL;
        final long hintKey = key ^ 0x1fa74f586557L;
        final long submitKey = key ^ 0x617858d4fb52L;
        final BackgroundTask t = loginHandler;
        final boolean a = isAccepted(taskKey >>> 16, t, (char) (taskKey << 48 >>> 48));
        if (!a) {
            putHint(input, hintKey >>> 16, (char) (hintKey << 48 >>> 48),
                    IdeBundle.message(decodeString(-984991050 - -(char) -17477, -984991050 - -(char) -20872, (int) key)));
            return;
        }
        loginHandler.submit(submitKey, input.getText().trim());
        LoginStatistics.getInstance().logSubmit();
    }

    static void putHint(JComponent input, long keyHigh, char keyLow, @Nls @Nullable String message) {
        final long key = keyHigh << 16 | (long) keyLow << 48 >>> 48;
        final String property = decodeString(-1978501650 - -7481, -1978501650 - -27569, (int) key);
        final String value = message != null ? decodeString(-1978501650 - -7482, 1978501650 - 25370, (int) key) : null;
        input.putClientProperty(property, value);
        input.putClientProperty(decodeString(-1978501650 - -7483, 1978501650 - 22904, (int) key), message);
    }

    private JComponent createLinksPanel(long key) {
        final long loginKey = key ^ 0x6ae2204dc018L;
        final long listenerKey = key ^ 0x6e49d4e3311fL;
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        final GridBag c = new GridBag()
                .setDefaultAnchor(GridBagConstraints.CENTER)
                .setDefaultFill(GridBagConstraints.NONE)
                .setDefaultWeightX(0, 1)
                .setDefaultWeightX(1, 0)
                .setDefaultWeightX(2, 1)
                .setDefaultWeightY(0);

        final JComponent loginPanel = createLoginPanel(loginKey >>> 16, (char) (loginKey << 48 >>> 48));

        final JLabel withAccountLabel = new JLabel(IdeBundle.message(decodeString(-245756250 + -(char) -8308, 245756250 + (char) -12065, (int) key)));
        withAccountLabel.setForeground(LoginStyle.foreground);

        final ActionLink loginLink = new ActionLink(IdeBundle.message(decodeString(-245756250 + -(char) -8309, 245756250 + (char) -3350, (int) key)), a -> {
            final long actionKey = 138569964651505L;
            try {
                final Object[] arguments = ReflectionHelper.args((Runnable) () -> {
                    final long taskKey = 74189426596467L;
                    final long urlKey = taskKey ^ 0x20079ef4109L;
                    try {
                        final Object[] urlArguments = ReflectionHelper.args(urlKey);
                        final Method method = ReflectionHelper.resolveMethod(1888138546799822774L, taskKey);
                        final String url = (String) invoke(method, null, urlArguments);
                        BrowserUtil.browse(url);
                    } catch (IOException e) {
                        LOG.error(decodeString(1838387820 + (char) -463, 1838518890 - (char) -26785, (int) taskKey), e);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                });
                final Method method = ReflectionHelper.resolveMethod(272126812099789338L, actionKey);
                invoke(method, executor, arguments);
            } catch (Throwable e) {
                throw rethrow(e);
            }
        });
        final ActionLink exitLink =
                new ActionLink(IdeBundle.message(decodeString(-245756250 + -(char) -8310, -245756250 + -(char) -25754, (int) key)),
                        a -> BrowserUtil.browse(decodeString(-1950190530 - 22001, -1950190530 - 13126, (int) 126158024578210L)));

        final JLabel loadingLabel = new JLabel(IdeBundle.message(decodeString(-245756250 + -(char) -8311, 245756250 + (char) -8597, (int) key)),
                AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
        final ActionLink cancelLoginLink = new ActionLink(IdeBundle.message(decodeString(-245756250 + -(char) -8312, 245756250 + (char) -3098, (int) key)), a -> {
            final long actionKey = 97516202841306L;
            final long dialogKey = actionKey ^ 0x3aa7fa5b991dL;
            final long hideKey = actionKey ^ 0x72d39e9df372L;
            final long fireKey = actionKey ^ 0xf42b43cbf99L;
            final boolean a2 = isAccepted(dialogKey >>> 16, dialogState, (char) (dialogKey << 48 >>> 48));
            if (a2) dialogState.hide(hideKey);
            LoginStatistics.getInstance().logCancel();
            model.fire(true, fireKey >>> 16, (char) (fireKey << 48 >>> 48), null);
        });

        final Box loadingBox = Box.createHorizontalBox();
        loadingBox.add(loadingLabel);
        loadingBox.add(Box.createHorizontalStrut(5));
        loadingBox.add(cancelLoginLink);
        loadingBox.setVisible(false);
        model.add(new BoxListener(this, loadingBox), listenerKey);

        final Box skipBox = Box.createHorizontalBox();
        skipBox.add(withAccountLabel);
        skipBox.add(Box.createHorizontalStrut(5));
        skipBox.add(loginLink);
        skipBox.setBorder(JBUI.Borders.empty());

        panel.add(Box.createHorizontalGlue(), c.nextLine().next());
        panel.add(loginPanel, c.next().insets(JBUI.insetsTop(32)));
        panel.add(Box.createHorizontalGlue(), c.next());
        panel.add(skipBox, c.nextLine().next().coverLine(3).insetTop(22));
        panel.add(loadingBox, c.nextLine().next().coverLine(3).insetTop(25));
        panel.add(Box.createVerticalGlue(), c.nextLine().next().coverLine(3).weighty(1));
        panel.add(exitLink, c.nextLine().next().coverLine(3).insetBottom(16));

        return panel;
    }

    private static boolean isAccepted(long keyHigh, Finishable task, char keyLow) {
        final long key = (keyHigh << 16 | (long) keyLow << 48 >>> 48) ^ 0x6c227c45b1cfL;
        return task != null && !task.isFinished(key >>> 16, (char) (key << 48 >>> 48));
    }

    @NotNull
    private JComponent createLoginPanel(long keyHigh, char keyLow) {
        final long key = keyHigh << 16 | (long) keyLow << 48 >>> 48;
        final long buttonKey = key ^ 0x1b84f8ebe854L;
        final long accountsKey = key ^ 0x7410e63da5f8L;
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.setBorder(JBUI.Borders.empty());
        final GridBag c = new GridBag()
                .setDefaultWeightX(1)
                .setDefaultFill(GridBagConstraints.HORIZONTAL)
                .setDefaultPaddingX(0)
                .setDefaultInsets(JBUI.insets(0));

        final JButton loginButton = LoginStyle.createButton(
                IdeBundle.message(decodeString(-787206420 - -(char) -16357, -787206420 - -(char) -26495, (int) key)), buttonKey,
                a -> logLoginEvent(0x1c3c00f10c41L ^ 0x307e82397baeL, null, a));
        loginButton.setPreferredSize(new JBDimension(230, 38));
        loginButton.setMinimumSize(new JBDimension(230, 38));
        panel.add(loginButton, c.nextLine().next());

        loadAccounts(accounts -> {
            final long listKey = 114733630259711L;
            final long separatorKey = listKey ^ 0x31a951c96f5L;
            final boolean empty;
            try {
                final Object[] noArgs = ReflectionHelper.noArgs();
                final Method method = ReflectionHelper.resolveMethod(-9093948088264072370L, listKey);
                empty = (Boolean) invoke(method, accounts, noArgs);
            } catch (Throwable e) {
                throw rethrow(e);
            }
            if (empty) {
                return;
            }
            panel.add(createSeparator(separatorKey >>> 16, (char) (separatorKey << 48 >>> 48)), c.nextLine().next().insets(5, 0, 5, 0));
            final Box accountsBox = Box.createHorizontalBox();
            accounts.forEach(a -> {
                if (accountsBox.getComponentCount() > 0) accountsBox.add(Box.createHorizontalGlue());
                accountsBox.add(createAccountButton(a.first, a.second));
            });
            panel.add(accountsBox, c.nextLine().next());
            revalidate();
        }, accountsKey >>> 16, (char) (accountsKey << 48 >>> 48));

        return panel;
    }

    private JComponent createAccountButton(GW profile, Image avatar) {
        final JButton b = new JButton();
        Icon icon;
        if (avatar != null) {
            icon = new ImageIcon(avatar);
        } else {
            icon = AllIcons.General.NotificationWarning;
        }
        b.setIcon(icon);
        b.setOpaque(false);
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        b.setContentAreaFilled(false);
        b.setBorderPainted(false);
        b.addActionListener(a -> logLoginEvent(0x43a4ec686242L ^ 0x6fe66ea015adL, profile, a));
        final Dimension preferredSize = b.getPreferredSize();
        preferredSize.width = 30;
        b.setPreferredSize(preferredSize);
        return b;
    }

    private void loadAccounts(Consumer<List<Pair<GW, Image>>> onSuccess, long keyHigh, char keyLow) {
        final long key = keyHigh << 16 | (long) keyLow << 48 >>> 48;
        final Deferred2 async = model.loadAccountsAsync();
        final long iconKey = 0x373691aba3bdL ^ 0x2b42371279fdL;
        try {
            final Object[] arguments = ReflectionHelper.args((Runnable) () -> {
                final List<Pair<GW, Image>> accounts = ContainerUtil.map((List<GW>) async.get(5000L, TimeUnit.MILLISECONDS),
                        p -> Pair.create(p, loadIcon(p, iconKey >>> 16, (char) (iconKey << 48 >>> 48))));
                SwingUtilities.invokeLater(() -> {
                    final long consumeKey = 61405896437573L;
                    try {
                        final Object[] consumeArguments = ReflectionHelper.args(accounts);
                        final Method method = ReflectionHelper.resolveMethod(-1224776740880910426L, consumeKey);
                        invoke(method, onSuccess, consumeArguments);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                });
            });
            final Method method = ReflectionHelper.resolveMethod(-4594603368843673120L, key);
            invoke(method, executor, arguments);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static Image loadIcon(GW profile, long keyHigh, char keyLow) {
        final long key = keyHigh << 16 | (long) keyLow << 48 >>> 48;
        final boolean dark = UIUtil.isUnderDarcula();
        try {
            final Object[] noArgs = ReflectionHelper.noArgs();
            final String url = dark
                    ? (String) invoke(ReflectionHelper.resolveMethod(-2730973189833334744L, key), profile, noArgs)
                    : (String) invoke(ReflectionHelper.resolveMethod(-2730934149818501552L, key), profile, noArgs);
            return SVGLoader.load(new URL(url), 1.f);
        } catch (MalformedURLException e) {
            LOG.error(decodeString(1497736890 + (char) -22031, -1497736890 + -(char) -22589, (int) key), e);
        } catch (IOException e) {
            LOG.error(decodeString(1497736890 + (char) -22032, -1497736890 - 24756, (int) key), e);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return null;
    }

    private void logLoginEvent(long key, GW profile, ActionEvent a) {
        final long selectKey = key ^ 0x13b86fa58e30L;
        model.selectProfile(profile, selectKey);
        final String profileName;
        try {
            profileName = profile != null
                    ? (String) invoke(ReflectionHelper.resolveMethod(8626095415963102893L, key), profile, ReflectionHelper.noArgs())
                    : decodeString(2100789960 + 31294, 2100789960 + 12137, (int) key);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        LoginStatistics.getInstance().logEvent(EventSource.LoginDialog, profileName, FusInputEvent.from(a));
    }

    @NotNull
    private static JComponent createSeparator(long keyHigh, char keyLow) {
        final long key = keyHigh << 16 | (long) keyLow << 48 >>> 48;
        final SeparatorWithText separator = new SeparatorWithText();
        separator.setCaption(IdeBundle.message(decodeString(-341437350 - 30328, -341437350 - 23263, (int) key)));
        separator.setCaptionCentered(true);
        separator.setFont(JBFont.regular());
        return separator;
    }

    private void showTooltip(@NotNull @Nls String text, @NotNull JComponent component) {
        final JPanel content = new JPanel();
        content.add(new JLabel(text));
        content.setBackground(JBColor.background());
        content.setBorder(JBUI.Borders.customLine(JBColor.gray));

        final Popup popup = createPopup(component, content);
        popup.show();
        new Alarm(this).addRequest(() -> popup.hide(), 3000);
    }

    private static Popup createPopup(JComponent component, JComponent content) {
        final Dimension size = content.getPreferredSize();
        final int x = component.getSize().width / 2 - size.width / 2;
        final int y = -size.height - 5;
        final Point point = new Point(x, y);
        SwingUtilities.convertPointToScreen(point, component);
        return PopupFactory.getSharedInstance().getPopup(component, content, point.x, point.y);
    }

    // Calls a resolved method and passes on the exception thrown by the callee itself.
    private static Object invoke(Method method, Object target, Object[] arguments) throws Throwable {
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    // Splits the data into chunks, each preceded by its length, and unmasks every chunk.
    private static int unpack(String[] target, int index, String data, char firstLength, int key) {
        int position = -1;
        char length = firstLength;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
        }
    }

    private static String decodeString(int index, int seed, int key) {
        final int slot = (index ^ key ^ 0xffff8afb) & 0xffff;
        if (decodedStrings[slot] == null) {
            final char[] chars = encodedStrings[slot].toCharArray();
            final int shift = substitution(chars[0] & 0xff);
            final int mixed = seed ^ key;
            int even = (mixed & 0xff) - shift;
            if (even < 0) {
                even += 256;
            }
            int odd = ((mixed & 0xffff) >>> 8) - shift;
            if (odd < 0) {
                odd += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    private static int substitution(int value) {
        switch (value) {
            case 0: return 183;
            case 1: return 172;
            case 2: return 185;
            case 3: return 8;
            case 4: return 159;
            case 5: return 194;
            case 6: return 236;
            case 7: return 160;
            case 8: return 69;
            case 9: return 136;
            case 10: return 182;
            case 11: return 68;
            case 12: return 10;
            case 13: return 38;
            case 14: return 135;
            case 15: return 224;
            case 16: return 126;
            case 17: return 203;
            case 18: return 137;
            case 19: return 18;
            case 20: return 161;
            case 21: return 66;
            case 22: return 124;
            case 23: return 36;
            case 24: return 255;
            case 25: return 238;
            case 26: return 168;
            case 27: return 252;
            case 28: return 156;
            case 29: return 240;
            case 30: return 150;
            case 31: return 95;
            case 32: return 40;
            case 33: return 207;
            case 34: return 127;
            case 35: return 113;
            case 36: return 196;
            case 37: return 31;
            case 38: return 37;
            case 39: return 63;
            case 40: return 22;
            case 41: return 138;
            case 42: return 118;
            case 43: return 114;
            case 44: return 210;
            case 45: return 174;
            case 46: return 33;
            case 47: return 158;
            case 48: return 1;
            case 49: return 0;
            case 50: return 81;
            case 51: return 119;
            case 52: return 230;
            case 53: return 226;
            case 54: return 111;
            case 55: return 35;
            case 56: return 117;
            case 57: return 89;
            case 58: return 176;
            case 59: return 3;
            case 60: return 105;
            case 61: return 27;
            case 62: return 21;
            case 63: return 42;
            case 64: return 32;
            case 65: return 130;
            case 66: return 99;
            case 67: return 112;
            case 68: return 221;
            case 69: return 177;
            case 70: return 108;
            case 71: return 82;
            case 72: return 206;
            case 73: return 25;
            case 74: return 148;
            case 75: return 14;
            case 76: return 80;
            case 77: return 243;
            case 78: return 246;
            case 79: return 64;
            case 80: return 235;
            case 81: return 219;
            case 82: return 30;
            case 83: return 225;
            case 84: return 193;
            case 85: return 98;
            case 86: return 139;
            case 87: return 191;
            case 88: return 57;
            case 89: return 205;
            case 90: return 228;
            case 91: return 248;
            case 92: return 132;
            case 93: return 179;
            case 94: return 186;
            case 95: return 9;
            case 96: return 144;
            case 97: return 153;
            case 98: return 197;
            case 99: return 198;
            case 100: return 254;
            case 101: return 242;
            case 102: return 201;
            case 103: return 79;
            case 104: return 215;
            case 105: return 166;
            case 106: return 204;
            case 107: return 234;
            case 108: return 67;
            case 109: return 97;
            case 110: return 34;
            case 111: return 202;
            case 112: return 165;
            case 113: return 216;
            case 114: return 76;
            case 115: return 75;
            case 116: return 77;
            case 117: return 61;
            case 118: return 128;
            case 119: return 131;
            case 120: return 218;
            case 121: return 188;
            case 122: return 2;
            case 123: return 162;
            case 124: return 155;
            case 125: return 29;
            case 126: return 140;
            case 127: return 102;
            case 128: return 213;
            case 129: return 171;
            case 130: return 54;
            case 131: return 47;
            case 132: return 15;
            case 133: return 51;
            case 134: return 41;
            case 135: return 88;
            case 136: return 45;
            case 137: return 170;
            case 138: return 146;
            case 139: return 44;
            case 140: return 28;
            case 141: return 103;
            case 142: return 247;
            case 143: return 26;
            case 144: return 78;
            case 145: return 199;
            case 146: return 245;
            case 147: return 86;
            case 148: return 222;
            case 149: return 101;
            case 150: return 110;
            case 151: return 145;
            case 152: return 5;
            case 153: return 250;
            case 154: return 167;
            case 155: return 122;
            case 156: return 73;
            case 157: return 115;
            case 158: return 123;
            case 159: return 211;
            case 160: return 237;
            case 161: return 241;
            case 162: return 181;
            case 163: return 19;
            case 164: return 11;
            case 165: return 217;
            case 166: return 157;
            case 167: return 184;
            case 168: return 94;
            case 169: return 4;
            case 170: return 173;
            case 171: return 125;
            case 172: return 43;
            case 173: return 163;
            case 174: return 96;
            case 175: return 232;
            case 176: return 129;
            case 177: return 104;
            case 178: return 70;
            case 179: return 6;
            case 180: return 180;
            case 181: return 133;
            case 182: return 220;
            case 183: return 109;
            case 184: return 187;
            case 185: return 154;
            case 186: return 149;
            case 187: return 141;
            case 188: return 147;
            case 189: return 209;
            case 190: return 20;
            case 191: return 52;
            case 192: return 48;
            case 193: return 12;
            case 194: return 189;
            case 195: return 251;
            case 196: return 200;
            case 197: return 143;
            case 198: return 49;
            case 199: return 58;
            case 200: return 244;
            case 201: return 16;
            case 202: return 192;
            case 203: return 121;
            case 204: return 212;
            case 205: return 142;
            case 206: return 120;
            case 207: return 229;
            case 208: return 72;
            case 209: return 83;
            case 210: return 59;
            case 211: return 50;
            case 212: return 100;
            case 213: return 46;
            case 214: return 169;
            case 215: return 62;
            case 216: return 53;
            case 217: return 7;
            case 218: return 55;
            case 219: return 233;
            case 220: return 87;
            case 221: return 56;
            case 222: return 116;
            case 223: return 253;
            case 224: return 84;
            case 225: return 152;
            case 226: return 164;
            case 227: return 190;
            case 228: return 178;
            case 229: return 17;
            case 230: return 60;
            case 231: return 107;
            case 232: return 92;
            case 233: return 91;
            case 234: return 24;
            case 235: return 93;
            case 236: return 85;
            case 237: return 214;
            case 238: return 39;
            case 239: return 134;
            case 240: return 65;
            case 241: return 195;
            case 242: return 151;
            case 243: return 223;
            case 244: return 71;
            case 245: return 239;
            case 246: return 74;
            case 247: return 249;
            case 248: return 106;
            case 249: return 90;
            case 250: return 231;
            case 251: return 13;
            case 252: return 208;
            case 253: return 175;
            case 254: return 23;
            default: return 227;
        }
    }
}
