package com.intellij.ide.dialogs;

import com.intellij.ide.consent.CardKind;
import com.intellij.ide.codeWithMe.sharing.ComponentEvent2;
import com.intellij.ide.codeWithMe.sharing.ComponentItem;
import com.intellij.ide.codeWithMe.sharing.DialogWindow;
import com.intellij.ide.onboarding.dialogs.model.UntitledItem;
import com.intellij.ide.codewithme.ui.ButtonPanelFactory;
import com.intellij.ide.eventlog.ActionState;
import com.intellij.ide.eventlog.EventLogBridge;
import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.laf.UIThemeLookAndFeelInfo;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.OnboardingBackgroundImageProvider;
import com.intellij.ui.components.JBPanel;

import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.PanelUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OnboardingDialog extends DialogWrapper {
  private final DialogWindow model;
  private final SessionContext view;
  private final Controller controller;

  protected OnboardingDialog(DialogWindow model, int keyHigh, SessionContext view, short keyMiddle, char keyLow) {
    this(model,
         (int) ((joinKey(keyHigh, keyMiddle, keyLow) ^ 0x67263f88e18aL) >>> 32),
         view,
         (short) (int) ((joinKey(keyHigh, keyMiddle, keyLow) ^ 0x67263f88e18aL) << 32 >>> 48),
         (char) (int) ((joinKey(keyHigh, keyMiddle, keyLow) ^ 0x67263f88e18aL) << 48 >>> 48),
         new ReflectiveValueProxy(joinKey(keyHigh, keyMiddle, keyLow) ^ 0x74b19860a962L, view));
  }

  protected OnboardingDialog(DialogWindow model, int keyHigh, SessionContext view, short keyMiddle, char keyLow, Controller call) {
    super(true);
    final long key = joinKey(keyHigh, keyMiddle, keyLow);
    this.model = model;
    this.view = view;
    this.controller = call;
    try {
      final Object[] args = CodeWithMeReflection.noArgs();
      final Method method = CodeWithMeReflection.method(3759793596075088491L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  protected void init() {
    try {
      final long key = 115699847836983L;
      final long handlerKey = key ^ 0x4084e441be18L;
      super.init();
      final Object titleTarget = CodeWithMeReflection.field(-5657127220459733932L, key).get(this);
      final Object[] titleArgs = CodeWithMeReflection.args(handlerKey,
                                                           CodeWithMeReflection.field(-5240336881599622473L, key).get(null),
                                                           (Consumer<ComponentItem>) this::updateTitle);
      final Method titleMethod = CodeWithMeReflection.method(-5231744721563039457L, key);
      try {
        titleMethod.invoke(titleTarget, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final Object bindTarget = CodeWithMeReflection.field(-5657127220459733932L, key).get(this);
      final Object[] bindArgs = CodeWithMeReflection.args(handlerKey,
                                                          CodeWithMeReflection.field(-5229709299603904413L, key).get(null),
                                                          (Consumer<ComponentEvent2>) this::bindModel);
      final Method bindMethod = CodeWithMeReflection.method(-5231744721563039457L, key);
      try {
        bindMethod.invoke(bindTarget, bindArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    try {
      final long key = 23277014548174L;
      final long panelKey = key ^ 0x350422bdef82L;
      final Object[] args = CodeWithMeReflection.args((int) (panelKey >>> 32),
                                                      (short) (int) (panelKey << 32 >>> 48),
                                                      (char) (int) (panelKey << 48 >>> 48),
                                                      CodeWithMeReflection.field(-395009628721137747L, key).get(this),
                                                      CodeWithMeReflection.field(-394737185171106253L, key).get(this));
      final Method method = CodeWithMeReflection.method(-394640040367214754L, key);
      try {
        return (JPanel) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public void show() {
    try {
      final long key = 24589349208956L;
      final long stateKey = key ^ 0x1c9e9b715009L;
      final long visibilityKey = key ^ 0x5fd268d77de5L;
      final Object[] styleArgs = CodeWithMeReflection.args(this.getContentPane(), key ^ 0x2cb7665df976L);
      final Method styleMethod = CodeWithMeReflection.method(-4092067631248751890L, key);
      try {
        styleMethod.invoke(null, styleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final boolean flag = NotificationHelper.getActive();
      final OnboardingBackgroundImageProvider provider = OnboardingBackgroundImageProvider.getInstance();
      final UIThemeLookAndFeelInfo theme = LafManager.getInstance().getCurrentUIThemeLookAndFeel();
      final boolean dark;
      try {
        if (flag) {
          dark = theme.isDark();
        } else {
          dark = theme == null || theme.isDark();
        }
      } catch (RuntimeException e) {
        throw passThrough(e);
      }
      provider.setBackgroundImageToDialog(this, provider.getImage(dark));

      final Object[] stateArgs = CodeWithMeReflection.args((int) (stateKey >>> 32),
                                                           (short) (int) (stateKey << 32 >>> 48),
                                                           (char) (int) (stateKey << 48 >>> 48));
      final Method stateMethod = CodeWithMeReflection.method(-4398453936089515674L, key);
      final ActionState state;
      try {
        state = (ActionState) stateMethod.invoke(null, stateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      final Object eventSource = CodeWithMeReflection.field(-4091898891413911009L, key).get(this);
      final Object[] eventArgs = CodeWithMeReflection.args(key ^ 0x40800e416e18L,
                                                           CodeWithMeReflection.field(-4533897450213869756L, key).get(null));
      final Method eventMethod = CodeWithMeReflection.method(-4527187781989270308L, key);
      final Object eventValue;
      try {
        eventValue = eventMethod.invoke(eventSource, eventArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final ComponentEvent2 event = (ComponentEvent2) eventValue;

      final Object[] kindArgs = CodeWithMeReflection.args(key ^ 0x11119944ab90L);
      final Method kindMethod = CodeWithMeReflection.method(-4528556770809581248L, key);
      final Object kind;
      try {
        kind = kindMethod.invoke(event, kindArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final boolean empty = kind == (CardKind) CodeWithMeReflection.field(-4453609309465562630L, key).get(null);

      final Object[] visibilityArgs = CodeWithMeReflection.args((int) (visibilityKey >>> 32),
                                                                (short) (int) (visibilityKey << 32 >>> 48),
                                                                empty,
                                                                (char) (int) (visibilityKey << 48 >>> 48));
      final Method visibilityMethod = CodeWithMeReflection.method(-4550056658906037006L, key);
      try {
        visibilityMethod.invoke(state, visibilityArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      super.show();
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private static void applyToComponents(@NotNull Component component, long key) {
    try {
      final boolean flag = NotificationHelper.getActive();
      if (!flag && component == null) {
        final Object[] args = CodeWithMeReflection.args(0);
        final Method report = CodeWithMeReflection.method(4485721972154876140L, key);
        try {
          report.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      try {
        final Method uiSetter = component.getClass()
          .getMethod(decryptString(-1093779150 - -30364, -1093779150 - -(char) -30923, (int) key), PanelUI.class);
        final Object[] accessArgs = CodeWithMeReflection.args(true);
        final Method accessMethod = CodeWithMeReflection.method(4468755408999589401L, key);
        try {
          accessMethod.invoke(uiSetter, accessArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        final Object[] callArgs = CodeWithMeReflection.args(component, new Object[]{});
        final Method callMethod = CodeWithMeReflection.method(4052792269823101033L, key);
        try {
          callMethod.invoke(uiSetter, callArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        throw new RuntimeException(e);
      }

      if (!flag && !(component instanceof Container)) {
        return;
      }
      final Component[] children = ((Container) component).getComponents();
      for (int index = 0; index < children.length; ) {
        final Component child = children[index];
        if (key >= 0L && !flag) {
          // plain Swing panels are restyled, JB panels are left alone
          if (child instanceof JPanel && !(child instanceof JBPanel)) {
            final Object[] args = CodeWithMeReflection.args(child, key);
            final Method method = CodeWithMeReflection.method(4485623286244752280L, key);
            try {
              method.invoke(null, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          index++;
        }
        if (flag) {
          break;
        }
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  protected JComponent createSouthPanel() {
    try {
      final long key = 104365307577432L;
      final JPanel panel = new JPanel(new BorderLayout());

      final Object handlerSource = CodeWithMeReflection.field(-4606356595137540805L, key).get(this);
      final Object[] handlerArgs = CodeWithMeReflection.args(key ^ 0x8365838693cL,
                                                             CodeWithMeReflection.field(-4176694132843585203L, key).get(null));
      final Method handlerMethod = CodeWithMeReflection.method(-4176954494347412488L, key);
      final Object handlerValue;
      try {
        handlerValue = handlerMethod.invoke(handlerSource, handlerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final ActionHandler handler = (ActionHandler) handlerValue;

      final Object[] cancelArgs = CodeWithMeReflection.args(key ^ 0x2ed5d61dea9bL,
                                                            CodeWithMeReflection.field(-4176774984997320953L, key).get(null),
                                                            (Supplier<Runnable>) this::createCancelRunnable);
      final Method cancelMethod = CodeWithMeReflection.method(-4176553017093970800L, key);
      try {
        cancelMethod.invoke(handler, cancelArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      final Object[] factoryArgs = CodeWithMeReflection.args(key ^ 0x49e7cf9bb73fL, handler);
      final Method factoryMethod = CodeWithMeReflection.method(-4176609307255953036L, key);
      final ButtonPanelFactory factory;
      try {
        factory = (ButtonPanelFactory) factoryMethod.invoke(null, factoryArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      final Object[] buttonArgs = CodeWithMeReflection.args(key ^ 0x4e3b22019f4fL,
                                                            CodeWithMeReflection.field(-4606356595137540805L, key).get(this),
                                                            factory);
      final Method buttonMethod = CodeWithMeReflection.method(-4606254992764917663L, key);
      final JBPanel buttonPanel;
      try {
        buttonPanel = (JBPanel) buttonMethod.invoke(null, buttonArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      panel.add(buttonPanel, decryptString(-1897238250 - 10105, 1897238250 + 10786, (int) key));

      final Object[] layoutArgs = CodeWithMeReflection.args((Runnable) this::setupLayout, key ^ 0x752cdeae9d3aL);
      final Method layoutMethod = CodeWithMeReflection.method(-4176440996577861411L, key);
      try {
        layoutMethod.invoke(factory, layoutArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      final OnboardingPanel onboardingPanel =
        new OnboardingPanel((DialogWindow) CodeWithMeReflection.field(-4606356595137540805L, key).get(this), key ^ 0x1583646ca7e4L);
      panel.add(onboardingPanel, decryptString(-1897238250 - 10104, -1897238250 - 23039, (int) key));

      final Object visibilitySource = CodeWithMeReflection.field(-4606356595137540805L, key).get(this);
      final Object[] visibilityArgs = CodeWithMeReflection.args(key ^ 0x7755ed00cf77L,
                                                                CodeWithMeReflection.field(-4165806581922205600L, key).get(null),
                                                                (Consumer<ComponentEvent2>) given -> updateVisibility(onboardingPanel, given));
      final Method visibilityMethod = CodeWithMeReflection.method(-4176477102533199760L, key);
      try {
        visibilityMethod.invoke(visibilitySource, visibilityArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      panel.setBorder(createDefaultBorder());

      return panel;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public void doCancelAction() {
    try {
      final long key = 17468765606109L;
      final Object[] args = CodeWithMeReflection.args(key ^ 0x669bfcc8bffaL, 1);
      final Method method = CodeWithMeReflection.method(-7741377443978063937L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private void checkAndClose(long key, int outcome) {
    try {
      final long stateKey = key ^ 0x41568f2fe576L;
      final long trackerKey = key ^ 0x63bb0344bc52L;
      final long targetKey = key ^ 0x92265c283a8L;
      final boolean flag = NotificationHelper.getEnabled();

      final Object[] confirmArgs = CodeWithMeReflection.args(key ^ 0x323230d192b5L,
                                                             CodeWithMeReflection.field(3129339588874931471L, key).get(this),
                                                             getRootPane());
      final Method confirmMethod = CodeWithMeReflection.method(3276149659280087786L, key);
      boolean confirmed;
      try {
        confirmed = (Boolean) confirmMethod.invoke(null, confirmArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (flag) {
        if (!confirmed) {
          return;
        }
        final Object session = CodeWithMeReflection.field(3129339588874931471L, key).get(this);
        final Object[] stateArgs = CodeWithMeReflection.args(key ^ 0x36c54e1f1615L);
        final Method stateMethod = CodeWithMeReflection.method(3271449225352210418L, key);
        final Object state;
        try {
          state = stateMethod.invoke(session, stateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        final Object[] checkArgs = CodeWithMeReflection.args((int) (stateKey >>> 32),
                                                             (short) (int) (stateKey << 32 >>> 48),
                                                             (char) (int) (stateKey << 48 >>> 48));
        final Method checkMethod = CodeWithMeReflection.method(3382073104754304790L, key);
        try {
          confirmed = (Boolean) checkMethod.invoke(state, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      final Object[] trackerArgs = CodeWithMeReflection.args((int) (trackerKey >>> 32),
                                                             (short) (int) (trackerKey << 32 >>> 48),
                                                             (char) (int) (trackerKey << 48 >>> 48));
      final Method trackerMethod = CodeWithMeReflection.method(3363892428816962877L, key);
      final Object tracker;
      try {
        tracker = trackerMethod.invoke(null, trackerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final Object[] targetArgs = CodeWithMeReflection.args((int) (targetKey >>> 32),
                                                            (short) (int) (targetKey << 32 >>> 48),
                                                            (char) (int) (targetKey << 48 >>> 48),
                                                            CodeWithMeReflection.field(3129339588874931471L, key).get(this));
      final Method targetMethod = CodeWithMeReflection.method(3297479975374227085L, key);
      final Object target;
      try {
        target = targetMethod.invoke(null, targetArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final Object[] contextArgs = CodeWithMeReflection.args(key ^ 0x3e0cbc7f4b29L,
                                                             CodeWithMeReflection.field(3129395389355025988L, key).get(this));
      final Method contextMethod = CodeWithMeReflection.method(3272172286854971743L, key);
      final Object context;
      try {
        context = contextMethod.invoke(null, contextArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final Object[] reportArgs = CodeWithMeReflection.args(confirmed, key ^ 0x6eccef74a42L, target, context);
      final Method reportMethod = CodeWithMeReflection.method(3206686409781637734L, key);
      try {
        reportMethod.invoke(tracker, reportArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      SessionContext sessionContext = (SessionContext) CodeWithMeReflection.field(3129339588874931471L, key).get(this);
      if (key >= 0L) {
        boolean handled = false;
        if (flag) {
          final Object[] activeArgs = CodeWithMeReflection.noArgs();
          final Method activeMethod = CodeWithMeReflection.method(3272114216739249347L, key);
          final boolean active;
          try {
            active = (Boolean) activeMethod.invoke(sessionContext, activeArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (active) {
            final Object[] activeCloseArgs = CodeWithMeReflection.args(key ^ 0x6b59c69277bfL,
                                                                       CodeWithMeReflection.field(3129339588874931471L, key).get(this),
                                                                       CodeWithMeReflection.field(3279036843806712075L, key).get(null),
                                                                       null);
            final Method activeCloseMethod = CodeWithMeReflection.method(3271948887458557438L, key);
            try {
              activeCloseMethod.invoke(null, activeCloseArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            handled = true;
          } else {
            sessionContext = (SessionContext) CodeWithMeReflection.field(3129339588874931471L, key).get(this);
          }
        }
        if (!handled) {
          final Object[] closeArgs = CodeWithMeReflection.args(key ^ 0xe29effbb65bL,
                                                               sessionContext,
                                                               CodeWithMeReflection.field(3279036843806712075L, key).get(null));
          final Method closeMethod = CodeWithMeReflection.method(3271869529480490904L, key);
          try {
            closeMethod.invoke(null, closeArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }

      close(outcome);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private static void updateVisibility(OnboardingPanel panel, ComponentEvent2 given) {
    try {
      final long key = 96388012912029L;
      final boolean flag = NotificationHelper.getEnabled();
      final boolean state;
      if (flag && given == null) {
        state = false;
      } else {
        Object kind = given;
        if (flag) {
          final Object[] args = CodeWithMeReflection.args(key ^ 0x50e6ab6d4571L);
          final Method method = CodeWithMeReflection.method(3442461415109926817L, key);
          try {
            kind = method.invoke(given, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        state = kind == (CardKind) CodeWithMeReflection.field(3229318542608785179L, key).get(null);
      }
      panel.setVisible(state);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private static void throwInvalidArgument(final int cause) {
    long ref = 75307079673858L;

    String message = String.format(decryptString(876858300 + 23049, -876858300 + -(char) -32571, (int) ref),
                                   decryptString(876858300 + 23046, -876858300 - 25894, (int) ref),
                                   decryptString(876858300 + 23047, -876858300 + -(char) -22434, (int) ref),
                                   decryptString(876858300 + 23044, 876858300 + 23167, (int) ref));
    throw new IllegalArgumentException(message);
  }

  private void setupLayout() {
    try {
      final long key = 132249859634296L;
      final long sourceKey = key ^ 0x72846dfa270dL;
      final long applyKey = key ^ 0x49767d42fa24L;
      final Object[] sourceArgs = CodeWithMeReflection.args((int) (sourceKey >>> 32),
                                                            (short) (int) (sourceKey << 32 >>> 48),
                                                            (char) (int) (sourceKey << 48 >>> 48));
      final Method sourceMethod = CodeWithMeReflection.method(-5336234047423361438L, key);
      final Object source;
      try {
        source = sourceMethod.invoke(null, sourceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final Object scheme = CodeWithMeReflection.field(-5269656189670852012L, key).get(null);
      final Object[] valueArgs = CodeWithMeReflection.args(key ^ 0x2f33d2c1d076L,
                                                           CodeWithMeReflection.field(-5750311974856622821L, key).get(this));
      final Method valueMethod = CodeWithMeReflection.method(-5317055279750129152L, key);
      final Object value;
      try {
        value = valueMethod.invoke(null, valueArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      final Object[] applyArgs = CodeWithMeReflection.args(scheme, value,
                                                           (int) (applyKey >>> 32),
                                                           (short) (int) (applyKey << 32 >>> 48),
                                                           (char) (int) (applyKey << 48 >>> 48));
      final Method applyMethod = CodeWithMeReflection.method(-5316783857728585429L, key);
      try {
        applyMethod.invoke(source, applyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private Runnable createCancelRunnable() {
    return this::cancelCallback;
  }

  private void cancelCallback() {
    try {
      final long key = 111842242055580L;
      final Object[] args = CodeWithMeReflection.args(key ^ 0xcc0f242e2bbL, 0);
      final Method method = CodeWithMeReflection.method(-3904497310754860290L, key);
      try {
        method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private void bindModel(ComponentEvent2 given) {
    try {
      final long key = 89844419057118L;
      final boolean flag = NotificationHelper.getActive();
      if (!flag) {
        final Object[] itemArgs = CodeWithMeReflection.args(key ^ 0x56fa3686bd32L);
        final Method itemMethod = CodeWithMeReflection.method(-2916904878834554910L, key);
        final Object item;
        try {
          item = itemMethod.invoke(given, itemArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (item == null) {
          return;
        }
        final Object owner = CodeWithMeReflection.field(-3344875963270629386L, key).get(this);
        final Object scope = CodeWithMeReflection.field(-2920511322976969742L, key).get(null);
        final Object source = CodeWithMeReflection.field(-3344802019231163203L, key).get(this);
        final Object[] bridgeArgs = CodeWithMeReflection.args(key ^ 0x76ba18378baL,
                                                              CodeWithMeReflection.field(-2914119678769207432L, key).get(null));
        final Method bridgeMethod = CodeWithMeReflection.method(-2914262881991628162L, key);
        final Object bridge;
        try {
          bridge = bridgeMethod.invoke(source, bridgeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        final Object[] bindArgs = CodeWithMeReflection.args(key ^ 0x5397f1658d46L, owner, scope, (EventLogBridge) bridge);
        final Method bindMethod = CodeWithMeReflection.method(-2913418964287334649L, key);
        try {
          bindMethod.invoke(null, bindArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      this.close(0);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private void updateTitle(ComponentItem model) {
    try {
      final long key = 35410964599744L;
      final boolean flag = NotificationHelper.getEnabled();
      final String title;
      if (!flag) {
        title = (String) (Object) model;
      } else if (model instanceof UntitledItem) {
        title = null;
      } else {
        final Object source = CodeWithMeReflection.field(6308014528058497699L, key).get(this);
        final Object[] args = CodeWithMeReflection.args(key ^ 0x76e9e8dafea4L,
                                                        CodeWithMeReflection.field(5889201843955109864L, key).get(null));
        final Method method = CodeWithMeReflection.method(5877202852926057568L, key);
        final Object value;
        try {
          value = method.invoke(source, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        title = (String) value;
      }
      this.setTitle(title);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private static Exception passThrough(Exception e) {
    return e;
  }

  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  private static String decryptString(int code2, int code0, int code1) {
    int i0 = (code2 ^ code1 ^ 0xffff8dc4) & 0xffff;
    if (decryptedStrings[i0] == null) {
      char[] strings = encryptedStrings[i0].toCharArray();
      int k;
      switch (strings[0] & 0xff) {
        case 0:
          k = 96;
          break;
        case 1:
          k = 166;
          break;
        case 2:
          k = 42;
          break;
        case 3:
          k = 137;
          break;
        case 4:
          k = 23;
          break;
        case 5:
          k = 148;
          break;
        case 6:
          k = 140;
          break;
        case 7:
          k = 1;
          break;
        case 8:
          k = 146;
          break;
        case 9:
          k = 85;
          break;
        case 10:
          k = 74;
          break;
        case 11:
          k = 114;
          break;
        case 12:
          k = 62;
          break;
        case 13:
          k = 227;
          break;
        case 14:
          k = 201;
          break;
        case 15:
          k = 69;
          break;
        case 16:
          k = 196;
          break;
        case 17:
          k = 198;
          break;
        case 18:
          k = 174;
          break;
        case 19:
          k = 90;
          break;
        case 20:
          k = 208;
          break;
        case 21:
          k = 105;
          break;
        case 22:
          k = 234;
          break;
        case 23:
          k = 53;
          break;
        case 24:
          k = 55;
          break;
        case 25:
          k = 17;
          break;
        case 26:
          k = 48;
          break;
        case 27:
          k = 121;
          break;
        case 28:
          k = 52;
          break;
        case 29:
          k = 66;
          break;
        case 30:
          k = 64;
          break;
        case 31:
          k = 29;
          break;
        case 32:
          k = 159;
          break;
        case 33:
          k = 19;
          break;
        case 34:
          k = 128;
          break;
        case 35:
          k = 22;
          break;
        case 36:
          k = 233;
          break;
        case 37:
          k = 253;
          break;
        case 38:
          k = 106;
          break;
        case 39:
          k = 38;
          break;
        case 40:
          k = 190;
          break;
        case 41:
          k = 187;
          break;
        case 42:
          k = 123;
          break;
        case 43:
          k = 87;
          break;
        case 44:
          k = 33;
          break;
        case 45:
          k = 192;
          break;
        case 46:
          k = 118;
          break;
        case 47:
          k = 168;
          break;
        case 48:
          k = 212;
          break;
        case 49:
          k = 139;
          break;
        case 50:
          k = 163;
          break;
        case 51:
          k = 73;
          break;
        case 52:
          k = 165;
          break;
        case 53:
          k = 149;
          break;
        case 54:
          k = 244;
          break;
        case 55:
          k = 230;
          break;
        case 56:
          k = 5;
          break;
        case 57:
          k = 109;
          break;
        case 58:
          k = 213;
          break;
        case 59:
          k = 156;
          break;
        case 60:
          k = 223;
          break;
        case 61:
          k = 34;
          break;
        case 62:
          k = 36;
          break;
        case 63:
          k = 217;
          break;
        case 64:
          k = 199;
          break;
        case 65:
          k = 245;
          break;
        case 66:
          k = 89;
          break;
        case 67:
          k = 251;
          break;
        case 68:
          k = 76;
          break;
        case 69:
          k = 79;
          break;
        case 70:
          k = 110;
          break;
        case 71:
          k = 99;
          break;
        case 72:
          k = 164;
          break;
        case 73:
          k = 77;
          break;
        case 74:
          k = 142;
          break;
        case 75:
          k = 2;
          break;
        case 76:
          k = 167;
          break;
        case 77:
          k = 248;
          break;
        case 78:
          k = 154;
          break;
        case 79:
          k = 214;
          break;
        case 80:
          k = 189;
          break;
        case 81:
          k = 186;
          break;
        case 82:
          k = 31;
          break;
        case 83:
          k = 247;
          break;
        case 84:
          k = 94;
          break;
        case 85:
          k = 193;
          break;
        case 86:
          k = 127;
          break;
        case 87:
          k = 191;
          break;
        case 88:
          k = 43;
          break;
        case 89:
          k = 202;
          break;
        case 90:
          k = 44;
          break;
        case 91:
          k = 226;
          break;
        case 92:
          k = 222;
          break;
        case 93:
          k = 219;
          break;
        case 94:
          k = 68;
          break;
        case 95:
          k = 119;
          break;
        case 96:
          k = 84;
          break;
        case 97:
          k = 56;
          break;
        case 98:
          k = 152;
          break;
        case 99:
          k = 246;
          break;
        case 100:
          k = 133;
          break;
        case 101:
          k = 88;
          break;
        case 102:
          k = 70;
          break;
        case 103:
          k = 11;
          break;
        case 104:
          k = 206;
          break;
        case 105:
          k = 249;
          break;
        case 106:
          k = 184;
          break;
        case 107:
          k = 91;
          break;
        case 108:
          k = 13;
          break;
        case 109:
          k = 4;
          break;
        case 110:
          k = 130;
          break;
        case 111:
          k = 194;
          break;
        case 112:
          k = 225;
          break;
        case 113:
          k = 145;
          break;
        case 114:
          k = 243;
          break;
        case 115:
          k = 239;
          break;
        case 116:
          k = 170;
          break;
        case 117:
          k = 240;
          break;
        case 118:
          k = 104;
          break;
        case 119:
          k = 228;
          break;
        case 120:
          k = 47;
          break;
        case 121:
          k = 129;
          break;
        case 122:
          k = 16;
          break;
        case 123:
          k = 30;
          break;
        case 124:
          k = 136;
          break;
        case 125:
          k = 60;
          break;
        case 126:
          k = 232;
          break;
        case 127:
          k = 185;
          break;
        case 128:
          k = 241;
          break;
        case 129:
          k = 144;
          break;
        case 130:
          k = 250;
          break;
        case 131:
          k = 45;
          break;
        case 132:
          k = 209;
          break;
        case 133:
          k = 215;
          break;
        case 134:
          k = 175;
          break;
        case 135:
          k = 151;
          break;
        case 136:
          k = 49;
          break;
        case 137:
          k = 39;
          break;
        case 138:
          k = 51;
          break;
        case 139:
          k = 71;
          break;
        case 140:
          k = 8;
          break;
        case 141:
          k = 7;
          break;
        case 142:
          k = 188;
          break;
        case 143:
          k = 32;
          break;
        case 144:
          k = 221;
          break;
        case 145:
          k = 92;
          break;
        case 146:
          k = 252;
          break;
        case 147:
          k = 75;
          break;
        case 148:
          k = 236;
          break;
        case 149:
          k = 10;
          break;
        case 150:
          k = 58;
          break;
        case 151:
          k = 179;
          break;
        case 152:
          k = 3;
          break;
        case 153:
          k = 178;
          break;
        case 154:
          k = 24;
          break;
        case 155:
          k = 111;
          break;
        case 156:
          k = 46;
          break;
        case 157:
          k = 27;
          break;
        case 158:
          k = 26;
          break;
        case 159:
          k = 210;
          break;
        case 160:
          k = 235;
          break;
        case 161:
          k = 117;
          break;
        case 162:
          k = 25;
          break;
        case 163:
          k = 229;
          break;
        case 164:
          k = 40;
          break;
        case 165:
          k = 254;
          break;
        case 166:
          k = 93;
          break;
        case 167:
          k = 138;
          break;
        case 168:
          k = 134;
          break;
        case 169:
          k = 97;
          break;
        case 170:
          k = 171;
          break;
        case 171:
          k = 103;
          break;
        case 172:
          k = 65;
          break;
        case 173:
          k = 126;
          break;
        case 174:
          k = 80;
          break;
        case 175:
          k = 255;
          break;
        case 176:
          k = 183;
          break;
        case 177:
          k = 141;
          break;
        case 178:
          k = 205;
          break;
        case 179:
          k = 72;
          break;
        case 180:
          k = 216;
          break;
        case 181:
          k = 197;
          break;
        case 182:
          k = 160;
          break;
        case 183:
          k = 158;
          break;
        case 184:
          k = 61;
          break;
        case 185:
          k = 150;
          break;
        case 186:
          k = 237;
          break;
        case 187:
          k = 153;
          break;
        case 188:
          k = 95;
          break;
        case 189:
          k = 173;
          break;
        case 190:
          k = 112;
          break;
        case 191:
          k = 181;
          break;
        case 192:
          k = 231;
          break;
        case 193:
          k = 59;
          break;
        case 194:
          k = 113;
          break;
        case 195:
          k = 177;
          break;
        case 196:
          k = 14;
          break;
        case 197:
          k = 108;
          break;
        case 198:
          k = 63;
          break;
        case 199:
          k = 182;
          break;
        case 200:
          k = 176;
          break;
        case 201:
          k = 83;
          break;
        case 202:
          k = 200;
          break;
        case 203:
          k = 238;
          break;
        case 204:
          k = 28;
          break;
        case 205:
          k = 37;
          break;
        case 206:
          k = 12;
          break;
        case 207:
          k = 41;
          break;
        case 208:
          k = 98;
          break;
        case 209:
          k = 169;
          break;
        case 210:
          k = 203;
          break;
        case 211:
          k = 147;
          break;
        case 212:
          k = 218;
          break;
        case 213:
          k = 131;
          break;
        case 214:
          k = 204;
          break;
        case 215:
          k = 20;
          break;
        case 216:
          k = 124;
          break;
        case 217:
          k = 120;
          break;
        case 218:
          k = 100;
          break;
        case 219:
          k = 125;
          break;
        case 220:
          k = 101;
          break;
        case 221:
          k = 195;
          break;
        case 222:
          k = 242;
          break;
        case 223:
          k = 107;
          break;
        case 224:
          k = 157;
          break;
        case 225:
          k = 155;
          break;
        case 226:
          k = 224;
          break;
        case 227:
          k = 35;
          break;
        case 228:
          k = 54;
          break;
        case 229:
          k = 81;
          break;
        case 230:
          k = 0;
          break;
        case 231:
          k = 161;
          break;
        case 232:
          k = 143;
          break;
        case 233:
          k = 211;
          break;
        case 234:
          k = 67;
          break;
        case 235:
          k = 82;
          break;
        case 236:
          k = 207;
          break;
        case 237:
          k = 172;
          break;
        case 238:
          k = 18;
          break;
        case 239:
          k = 132;
          break;
        case 240:
          k = 50;
          break;
        case 241:
          k = 135;
          break;
        case 242:
          k = 180;
          break;
        case 243:
          k = 57;
          break;
        case 244:
          k = 21;
          break;
        case 245:
          k = 78;
          break;
        case 246:
          k = 86;
          break;
        case 247:
          k = 102;
          break;
        case 248:
          k = 9;
          break;
        case 249:
          k = 220;
          break;
        case 250:
          k = 115;
          break;
        case 251:
          k = 122;
          break;
        case 252:
          k = 116;
          break;
        case 253:
          k = 162;
          break;
        case 254:
          k = 15;
          break;
        default:
          k = 6;
      }
      int j;
      int t = (j = code0 ^ code1) & 0xff;
      t -= k;
      if (t < 0) t = 256 + t;
      int z = ((j & 0xffff) >>> 8);
      z -= k;
      if (z < 0) z = 256 + z;
      for (int i = 0; i < strings.length; i++) {
        switch (i % 2) {
          case 0:
            strings[i] = (char) (strings[i] ^ t);
            t = (t >>> 3 | t << 5) & 0xff;
            t ^= strings[i];
            t &= 0xff;
            break;
          default:
            strings[i] = (char) (strings[i] ^ z);
            z = (z >>> 3 | z << 5) & 0xff;
            z ^= strings[i];
            z &= 0xff;
            break;
        }
      }
      decryptedStrings[i0] = new String(strings).intern();
    }
    return decryptedStrings[i0];
  }

  // Decodes the string table read by decryptString; each chunk is prefixed by its length.
  static {
    final String[] decoded = new String[7];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u0005';
    int offset = -1;
    int seed = 123;
    boolean lastSource = false;
    while (true) {
      offset++;
      final char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
      int position = 0;
      do {
        final int mix;
        switch (position % 7) {
          case 0:
            mix = 35;
            break;
          case 1:
            mix = 50;
            break;
          case 2:
            mix = 20;
            break;
          case 3:
            mix = 102;
            break;
          case 4:
            mix = 110;
            break;
          case 5:
            mix = 83;
            break;
          default:
            mix = 7;
            break;
        }
        chars[position] = (char) (chars[position] ^ (seed ^ mix));
        position++;
      } while (position < chars.length);
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < sourceLength) {
        chunkLength = source.charAt(offset);
        continue;
      }
      if (lastSource) {
        break;
      }
      source = "";
      sourceLength = "".length();
      chunkLength = '\u0016';
      offset = -1;
      seed = 61;
      lastSource = true;
    }
    encryptedStrings = decoded;
    decryptedStrings = new String[7];
  }

  // Combines the split key parts back into one long.
  private static long joinKey(int high, short middle, char low) {
    return (long) high << 32 | (long) middle << 48 >>> 32 | (long) low << 48 >>> 48;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
