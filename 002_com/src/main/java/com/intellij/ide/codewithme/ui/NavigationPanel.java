package com.intellij.ide.codewithme.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.dialogs.ApplicationInfoHolder;
import com.intellij.ide.dialogs.Controller;
import com.intellij.ide.codeWithMe.sharing.ComponentItem;
import com.intellij.ide.codeWithMe.sharing.DialogWindow;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

class NavigationPanel extends LicenseBasePanel<DialogWindow> implements LicenseListener {
  @NotNull private final Controller controller;
  @NotNull private final JComponent headerPanel;
  @NotNull private final JComponent contentPanel;
  @NotNull private final Disposable disposable;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  NavigationPanel(@NotNull DialogWindow owner,
                  @NotNull Controller controller,
                  long noiseKey) throws IllegalAccessException {
    super(0x49B305728F7BL ^ noiseKey,
          (ApplicationInfoHolder)CodeWithMeReflection.findField(-3214755162834567461L, noiseKey).get(null),
          owner);
    long headerArgsKey = 0x443348C1F3C0L ^ noiseKey;
    long contentArgsKey = 0x635C33E74C02L ^ noiseKey;
    long firstSetupKey = 0x78D997C6D955L ^ noiseKey;
    long secondSetupKey = 0x28B70B157DB3L ^ noiseKey;
    if (owner == null) {
      fail(0);
    }
    if (controller == null) {
      fail(1);
    }
    try {
      Method headerFactory = CodeWithMeReflection.findMethod(-3264706079344985174L, noiseKey);
      try {
        JComponent header = (JComponent)headerFactory.invoke(null, CodeWithMeReflection.packArgs(headerArgsKey));
        this.headerPanel = header;
        Method contentFactory = CodeWithMeReflection.findMethod(-3264644683092466741L, noiseKey);
        try {
          JComponent content = (JComponent)contentFactory.invoke(null, CodeWithMeReflection.packArgs(contentArgsKey));
          this.contentPanel = content;
          this.disposable = Disposer.newDisposable();
          this.controller = controller;
          ((JComponent)CodeWithMeReflection.findField(
            -3264776408117528171L, noiseKey).get(this)).setBorder(JBUI.Borders.empty(8, 40, 0, 40));

          ((JComponent)CodeWithMeReflection.findField(
            -3264608657228352303L, noiseKey).get(this)).setBorder(JBUI.Borders.empty(0, 4));
          GroupLayout layout = new GroupLayout(this);
          this.setLayout(layout);
          GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
          GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
          layout.setHorizontalGroup(horizontalGroup);
          layout.setVerticalGroup(verticalGroup);
          Method firstSetup = CodeWithMeReflection.findMethod(-3264501274980368559L, noiseKey);
          try {
            firstSetup.invoke(this, CodeWithMeReflection.packArgs(firstSetupKey));
            Method secondSetup = CodeWithMeReflection.findMethod(-3264435264373368452L, noiseKey);
            try {
              secondSetup.invoke(
                this, CodeWithMeReflection.packArgs(secondSetupKey));
              horizontalGroup.addGap(JBUI.scale(4))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent((JComponent)CodeWithMeReflection.findField(
                              -3264776408117528171L, noiseKey).get(this))
                            .addComponent((JComponent)CodeWithMeReflection.findField(
                              -3264608657228352303L, noiseKey).get(this)))
                .addGap(JBUI.scale(4));
              verticalGroup.addComponent((JComponent)CodeWithMeReflection.findField(-3264776408117528171L, noiseKey).get(this),
                                         -1,
                                         -1,
                                         -2).addComponent((JComponent)CodeWithMeReflection.findField(-3264608657228352303L, noiseKey).get(this));
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  void initState(long noiseKey) {
  }

  @Override
  public void removeNotify() {
    try {
      Disposer.dispose((Disposable)CodeWithMeReflection.findField(
        -2104508896404797580L, 134561694802292L).get(this));
      super.removeNotify();
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public void applyChange(long noiseKey) {
    try {
      long mixedKey = noiseKey ^ 0x25b6ef10c80dL;
      int high = (int)(mixedKey >>> 32);
      int middle = (int)(mixedKey << 32 >>> 48);
      int low = (int)(mixedKey << 48 >>> 48);
      Method applyMethod = CodeWithMeReflection.findMethod(-871789103526326855L, noiseKey);
      try {
        applyMethod.invoke((DialogWindow)CodeWithMeReflection.findField(
        -999291831472458460L, noiseKey).get(this),
                           CodeWithMeReflection.packArgs(high, (short)middle, (char)low));
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @NotNull
  private static JComponent createHeaderPanel(long noiseKey) {
    try {
      long argsKey = noiseKey ^ 0x22301e3c3cb8L;
      int flag = IStep.flowFlag();
      Method createMethod = CodeWithMeReflection.findMethod(2355781232402226246L, noiseKey);
      JBPanel panel;
      try {
        panel = (JBPanel)createMethod.invoke(null, CodeWithMeReflection.packArgs(argsKey));
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (noiseKey < 0L) {
        return panel;
      }
      int failIndex = 0;
      if (flag != 0) {
        panel.setVisible(false);
        if (panel != null) {
          return panel;
        }
        failIndex = 2;
      }
      Method failMethod = CodeWithMeReflection.findMethod(2410159615008993245L, noiseKey);
      try {
        failMethod.invoke(null, CodeWithMeReflection.packArgs(failIndex));
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return panel;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private void rebuildBackButton(long noiseKey) {
    try {
      long argsKey = noiseKey ^ 0x5ee11fb80376L;
      Method rebuildMethod = CodeWithMeReflection.findMethod(723678216468591729L, noiseKey);
      try {
        rebuildMethod.invoke((DialogWindow)CodeWithMeReflection.findField(
          729801773242617125L, noiseKey).get(this),
                    CodeWithMeReflection.packArgs(
                      argsKey,
                      CodeWithMeReflection.findField(733250339895933808L, noiseKey).get(null),
                                           (Consumer<Runnable>)(runnable) -> {
                                             try {
                                               long lambdaKey = 75359333959314L;
                                               long textKey = lambdaKey ^ 0x14c72a07d613L;
                                               long buttonKey = lambdaKey ^ 0x4e5aa19954b8L;
                                               int flag = IStep.flowFlag();
                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -4238058599740658165L, lambdaKey).get(this)).removeAll();

                                               GroupLayout layout = new GroupLayout((JComponent)CodeWithMeReflection.findField(
                                                 -4238058599740658165L, lambdaKey).get(this));
                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -4238058599740658165L, lambdaKey).get(this)).setLayout(layout);
                                               GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
                                               GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
                                               layout.setHorizontalGroup(horizontalGroup);
                                               layout.setVerticalGroup(verticalGroup);

                                               if (flag != 0 && runnable == null) {
                                                 ((JComponent)CodeWithMeReflection.findField(
                                                   -4238058599740658165L, lambdaKey).get(this)).setVisible(false);
                                               } else {
                                                 if (flag != 0) {
                                                   ((JComponent)CodeWithMeReflection.findField(
                                                     -4238058599740658165L, lambdaKey).get(this)).setVisible(true);
                                                 }
                                                 Method textMethod = CodeWithMeReflection.findMethod(-4050100822484410809L, lambdaKey);
                                                 Object text;
                                                 try {
                                                   text = textMethod.invoke(null, CodeWithMeReflection.packArgs(
                                                     decodeString(162264660 - (char)-29783, -162264660 - -(char)-23340, (int)lambdaKey), textKey, new Object[0]));
                                                 } catch (InvocationTargetException e) {
                                                   throw e.getTargetException();
                                                 }
                                                 Method buttonMethod = CodeWithMeReflection.findMethod(-4303594851050169361L, lambdaKey);
                                                 JButton backButton;
                                                 try {
                                                   backButton = (JButton)buttonMethod.invoke(this, CodeWithMeReflection.packArgs(text, buttonKey));
                                                 } catch (InvocationTargetException e) {
                                                   throw e.getTargetException();
                                                 }
                                                 backButton.putClientProperty(decodeString(162264660 - (char)-29782, 162264660 - (char)-21106, (int)lambdaKey),
                                                                              new JBColor(671088640, 872415231));
                                                 backButton.setIcon(AllIcons.Actions.Back);
                                                 backButton.addActionListener((event) -> {
                                                   runnable.run();
                                                 });
                                                 horizontalGroup.addComponent(backButton);
                                                 verticalGroup.addComponent(backButton);
                                                 if (flag == 0) {
                                                   ((JComponent)CodeWithMeReflection.findField(
                                                     -4238058599740658165L, lambdaKey).get(this)).setVisible(false);
                                                 }
                                               }

                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -4238058599740658165L, lambdaKey).get(this)).revalidate();
                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -4238058599740658165L, lambdaKey).get(this)).repaint();
                                             } catch (Throwable e) {
                                               throw rethrow(e);
                                             }
                                           }));
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @NotNull
  private static JComponent createFooterPanel(long noiseKey) {
    try {
      long argsKey = noiseKey ^ 0x55f651a837aL;
      try {
        Method createMethod = CodeWithMeReflection.findMethod(-6957131358263352444L, noiseKey);
        JBPanel panel;
        try {
          panel = (JBPanel)createMethod.invoke(null, CodeWithMeReflection.packArgs(argsKey));
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (noiseKey > 0L && panel == null) {
          Method failMethod = CodeWithMeReflection.findMethod(-7011897872912429025L, noiseKey);
          try {
            failMethod.invoke(null, CodeWithMeReflection.packArgs(3));
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return panel;
      } catch (IllegalArgumentException e) {
        throw asError(e);
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private void rebuildContent(long noiseKey) {
    try {
      long argsKey = noiseKey ^ 0xe8f836ba790L;
      Method rebuildMethod = CodeWithMeReflection.findMethod(-5841918659116674921L, noiseKey);
      try {
        rebuildMethod.invoke((DialogWindow)CodeWithMeReflection.findField(
          -5852824957188298301L, noiseKey).get(this),
                    CodeWithMeReflection.packArgs(
                      argsKey,
                      CodeWithMeReflection.findField(-5850497705577919681L, noiseKey).get(null),
                                           (Consumer<ComponentItem>)(item) -> {
                                             try {
                                               long lambdaKey = 99341782940879L;
                                               long stepKey = lambdaKey ^ 0x271b786abfa8L;
                                               long setupKey = lambdaKey ^ 0x318aff27ec71L;
                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -39808476335564526L, lambdaKey).get(this)).removeAll();

                                               int flag = IStep.flowFlag();
                                               GroupLayout layout = new GroupLayout((JComponent)CodeWithMeReflection.findField(
                                                 -39808476335564526L, lambdaKey).get(this));
                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -39808476335564526L, lambdaKey).get(this)).setLayout(layout);
                                               GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
                                               GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
                                               layout.setHorizontalGroup(horizontalGroup);
                                               layout.setVerticalGroup(verticalGroup);
                                               if (flag == 0) {
                                                 return;
                                               }

                                               if (item != null) {
                                                 Method stepFactory = CodeWithMeReflection.findMethod(-108400640700132358L, lambdaKey);
                                                 IStep step;
                                                 try {
                                                   step = (IStep)stepFactory.invoke(null, CodeWithMeReflection.packArgs(
                                                     stepKey,
                                                     item,
                                                     CodeWithMeReflection.findField(-40518737813064519L, lambdaKey).get(this),
                                                     CodeWithMeReflection.findField(-40417545822496049L, lambdaKey).get(this)));
                                                 } catch (InvocationTargetException e) {
                                                   throw e.getTargetException();
                                                 }

                                                 if (flag != 0) {
                                                   if (step instanceof BaseStep) {
                                                     BaseStep baseStep = (BaseStep)step;
                                                     Method setupMethod = CodeWithMeReflection.findMethod(-40314436085525367L, lambdaKey);
                                                     try {
                                                       setupMethod.invoke(baseStep, CodeWithMeReflection.packArgs(true, setupKey));
                                                     } catch (InvocationTargetException e) {
                                                       throw e.getTargetException();
                                                     }
                                                   }
                                                   horizontalGroup.addComponent(step, -1, -1, 32767);
                                                 }
                                                 verticalGroup.addComponent(step, -1, -1, 32767);
                                               }

                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -39808476335564526L, lambdaKey).get(this)).revalidate();
                                               ((JComponent)CodeWithMeReflection.findField(
                                                 -39808476335564526L, lambdaKey).get(this)).repaint();
                                             } catch (Throwable e) {
                                               throw rethrow(e);
                                             }
                                           }));
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private static void fail(int index) {
    long key = 132842746577843L;
    int flag = IStep.flowFlag();
    String format;
    switch (index) {
      case 2:
      case 3:
        format = decodeString(591912120 - (char)-21201, -591912120 - -(char)-31799, (int)key);
        break;
      default:
        format = decodeString(591912120 - (char)-21200, -591912120 - -31942, (int)key);
        break;
    }

    int size;
    if (flag == 0) {
      size = index;
    } else {
      switch (index) {
        case 2:
        case 3:
          size = 2;
          break;
        default:
          size = 3;
          break;
      }
    }

    Object[] args = new Object[size];
    if (flag != 0) {
      switch (index) {
        case 1:
          args[0] = decodeString(591912120 - (char)-21207, -591912120 - -(char)-22932, (int)key);
          break;
        case 2:
        case 3:
          args[0] = decodeString(591912120 - (char)-21204, -591912120 - -(char)-12992, (int)key);
          break;
        default:
          args[0] = decodeString(591912120 - (char)-21206, 591912120 - (char)-27899, (int)key);
          break;
      }
    }

    switch (index) {
      case 2:
        args[1] = decodeString(591912120 - (char)-21194, -591912120 - -(char)-19853, (int)key);
        if (flag == 0) {
          args[1] = decodeString(591912120 - (char)-21195, 591912120 - (char)-12931, (int)key);
        }
        break;
      case 3:
        args[1] = decodeString(591912120 - (char)-21195, 591912120 - (char)-12931, (int)key);
        break;
      default:
        args[1] = decodeString(591912120 - (char)-21205, 591912120 - (char)-10526, (int)key);
        if (flag == 0) {
          args[1] = decodeString(591912120 - (char)-21194, -591912120 - -(char)-19853, (int)key);
          args[1] = decodeString(591912120 - (char)-21195, 591912120 - (char)-12931, (int)key);
        }
        break;
    }

    switch (index) {
      case 2:
      case 3:
        break;
      default:
        args[2] = decodeString(591912120 - (char)-21192, 591912120 - 24279, (int)key);
        break;
    }

    String message = String.format(format, args);
    RuntimeException error;
    switch (index) {
      case 2:
      case 3:
        error = new IllegalStateException(message);
        break;
      default:
        error = new IllegalArgumentException(message);
        break;
    }

    throw error;
  }

  private static IllegalArgumentException asError(IllegalArgumentException error) {
    return error;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }

  // Decodes the encrypted string table.
  static {
    String[] strings = new String[11];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u000b';
    int offset = -1;
    outer:
    while (true) {
      int seed = 95;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      int pass = -1;
      while (true) {
        int currentPass = pass;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int key = seed;
        int checkEnd;
        if (charCount <= 1) {
          checkEnd = 0;
        } else {
          checkEnd = 1;
        }
        while (true) {
          if (checkEnd != 0) {
            if (charCount <= position) {
              String decoded = new String(chars).intern();
              switch (currentPass) {
                case 0:
                  strings[count++] = decoded;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    break;
                  }
                  encodedStrings = strings;
                  decodedStrings = new String[11];
                  break outer;
                default:
                  strings[count++] = decoded;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue outer;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u0012';
                  offset = -1;
                  break;
              }
              seed = 73;
              offset++;
              chunk = data.substring(offset, offset + chunkLength);
              pass = 0;
              break;
            }
            checkEnd = 0;
            continue;
          }
          int decodeKey = key;
          char[] target = chars;
          int index = position;
          while (true) {
            char current = target[index];
            int mask;
            switch (position % 7) {
              case 0:
                mask = 26;
                break;
              case 1:
                mask = 24;
                break;
              case 2:
                mask = 102;
                break;
              case 3:
                mask = 4;
                break;
              case 4:
                mask = 95;
                break;
              case 5:
                mask = 118;
                break;
              default:
                mask = 94;
                break;
            }
            target[index] = (char)(current ^ (decodeKey ^ mask));
            position++;
            if (key != 0) {
              checkEnd = 1;
              break;
            }
            decodeKey = key;
            target = chars;
            index = key;
          }
        }
      }
    }
  }

  // Decrypts one entry of the string table and caches it.
  private static String decodeString(int entry, int seed, int key) {
    int slot = (entry ^ key ^ 0xffffac39) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 252; break;
        case 1: shift = 18; break;
        case 2: shift = 228; break;
        case 3: shift = 68; break;
        case 4: shift = 56; break;
        case 5: shift = 222; break;
        case 6: shift = 134; break;
        case 7: shift = 238; break;
        case 8: shift = 108; break;
        case 9: shift = 1; break;
        case 10: shift = 2; break;
        case 11: shift = 72; break;
        case 12: shift = 112; break;
        case 13: shift = 99; break;
        case 14: shift = 82; break;
        case 15: shift = 194; break;
        case 16: shift = 119; break;
        case 17: shift = 220; break;
        case 18: shift = 91; break;
        case 19: shift = 84; break;
        case 20: shift = 190; break;
        case 21: shift = 7; break;
        case 22: shift = 6; break;
        case 23: shift = 139; break;
        case 24: shift = 192; break;
        case 25: shift = 179; break;
        case 26: shift = 177; break;
        case 27: shift = 123; break;
        case 28: shift = 152; break;
        case 29: shift = 69; break;
        case 30: shift = 94; break;
        case 31: shift = 186; break;
        case 32: shift = 237; break;
        case 33: shift = 81; break;
        case 34: shift = 153; break;
        case 35: shift = 37; break;
        case 36: shift = 65; break;
        case 37: shift = 24; break;
        case 38: shift = 215; break;
        case 39: shift = 4; break;
        case 40: shift = 17; break;
        case 41: shift = 75; break;
        case 42: shift = 9; break;
        case 43: shift = 254; break;
        case 44: shift = 243; break;
        case 45: shift = 224; break;
        case 46: shift = 22; break;
        case 47: shift = 176; break;
        case 48: shift = 199; break;
        case 49: shift = 221; break;
        case 50: shift = 19; break;
        case 51: shift = 251; break;
        case 52: shift = 73; break;
        case 53: shift = 168; break;
        case 54: shift = 121; break;
        case 55: shift = 100; break;
        case 56: shift = 173; break;
        case 57: shift = 117; break;
        case 58: shift = 161; break;
        case 59: shift = 180; break;
        case 60: shift = 46; break;
        case 61: shift = 201; break;
        case 62: shift = 12; break;
        case 63: shift = 118; break;
        case 64: shift = 55; break;
        case 65: shift = 116; break;
        case 66: shift = 83; break;
        case 67: shift = 11; break;
        case 68: shift = 35; break;
        case 69: shift = 28; break;
        case 70: shift = 14; break;
        case 71: shift = 74; break;
        case 72: shift = 189; break;
        case 73: shift = 148; break;
        case 74: shift = 41; break;
        case 75: shift = 0; break;
        case 76: shift = 150; break;
        case 77: shift = 122; break;
        case 78: shift = 10; break;
        case 79: shift = 204; break;
        case 80: shift = 25; break;
        case 81: shift = 205; break;
        case 82: shift = 242; break;
        case 83: shift = 166; break;
        case 84: shift = 175; break;
        case 85: shift = 174; break;
        case 86: shift = 253; break;
        case 87: shift = 197; break;
        case 88: shift = 209; break;
        case 89: shift = 62; break;
        case 90: shift = 210; break;
        case 91: shift = 233; break;
        case 92: shift = 125; break;
        case 93: shift = 241; break;
        case 94: shift = 187; break;
        case 95: shift = 155; break;
        case 96: shift = 184; break;
        case 97: shift = 188; break;
        case 98: shift = 250; break;
        case 99: shift = 23; break;
        case 100: shift = 45; break;
        case 101: shift = 132; break;
        case 102: shift = 212; break;
        case 103: shift = 105; break;
        case 104: shift = 54; break;
        case 105: shift = 138; break;
        case 106: shift = 71; break;
        case 107: shift = 149; break;
        case 108: shift = 61; break;
        case 109: shift = 57; break;
        case 110: shift = 78; break;
        case 111: shift = 181; break;
        case 112: shift = 39; break;
        case 113: shift = 144; break;
        case 114: shift = 211; break;
        case 115: shift = 249; break;
        case 116: shift = 42; break;
        case 117: shift = 95; break;
        case 118: shift = 96; break;
        case 119: shift = 135; break;
        case 120: shift = 34; break;
        case 121: shift = 66; break;
        case 122: shift = 195; break;
        case 123: shift = 213; break;
        case 124: shift = 244; break;
        case 125: shift = 44; break;
        case 126: shift = 106; break;
        case 127: shift = 193; break;
        case 128: shift = 16; break;
        case 129: shift = 157; break;
        case 130: shift = 169; break;
        case 131: shift = 49; break;
        case 132: shift = 111; break;
        case 133: shift = 67; break;
        case 134: shift = 147; break;
        case 135: shift = 80; break;
        case 136: shift = 21; break;
        case 137: shift = 203; break;
        case 138: shift = 182; break;
        case 139: shift = 76; break;
        case 140: shift = 178; break;
        case 141: shift = 214; break;
        case 142: shift = 229; break;
        case 143: shift = 146; break;
        case 144: shift = 219; break;
        case 145: shift = 248; break;
        case 146: shift = 48; break;
        case 147: shift = 208; break;
        case 148: shift = 3; break;
        case 149: shift = 183; break;
        case 150: shift = 162; break;
        case 151: shift = 103; break;
        case 152: shift = 171; break;
        case 153: shift = 218; break;
        case 154: shift = 13; break;
        case 155: shift = 29; break;
        case 156: shift = 79; break;
        case 157: shift = 126; break;
        case 158: shift = 51; break;
        case 159: shift = 104; break;
        case 160: shift = 85; break;
        case 161: shift = 60; break;
        case 162: shift = 207; break;
        case 163: shift = 124; break;
        case 164: shift = 156; break;
        case 165: shift = 158; break;
        case 166: shift = 136; break;
        case 167: shift = 239; break;
        case 168: shift = 30; break;
        case 169: shift = 93; break;
        case 170: shift = 140; break;
        case 171: shift = 235; break;
        case 172: shift = 114; break;
        case 173: shift = 245; break;
        case 174: shift = 255; break;
        case 175: shift = 142; break;
        case 176: shift = 77; break;
        case 177: shift = 159; break;
        case 178: shift = 53; break;
        case 179: shift = 230; break;
        case 180: shift = 20; break;
        case 181: shift = 216; break;
        case 182: shift = 202; break;
        case 183: shift = 110; break;
        case 184: shift = 236; break;
        case 185: shift = 163; break;
        case 186: shift = 64; break;
        case 187: shift = 26; break;
        case 188: shift = 164; break;
        case 189: shift = 240; break;
        case 190: shift = 165; break;
        case 191: shift = 32; break;
        case 192: shift = 63; break;
        case 193: shift = 232; break;
        case 194: shift = 200; break;
        case 195: shift = 133; break;
        case 196: shift = 59; break;
        case 197: shift = 226; break;
        case 198: shift = 27; break;
        case 199: shift = 154; break;
        case 200: shift = 160; break;
        case 201: shift = 170; break;
        case 202: shift = 234; break;
        case 203: shift = 101; break;
        case 204: shift = 198; break;
        case 205: shift = 47; break;
        case 206: shift = 92; break;
        case 207: shift = 109; break;
        case 208: shift = 191; break;
        case 209: shift = 113; break;
        case 210: shift = 52; break;
        case 211: shift = 8; break;
        case 212: shift = 31; break;
        case 213: shift = 231; break;
        case 214: shift = 120; break;
        case 215: shift = 107; break;
        case 216: shift = 89; break;
        case 217: shift = 167; break;
        case 218: shift = 225; break;
        case 219: shift = 5; break;
        case 220: shift = 223; break;
        case 221: shift = 196; break;
        case 222: shift = 217; break;
        case 223: shift = 33; break;
        case 224: shift = 151; break;
        case 225: shift = 98; break;
        case 226: shift = 70; break;
        case 227: shift = 131; break;
        case 228: shift = 127; break;
        case 229: shift = 36; break;
        case 230: shift = 40; break;
        case 231: shift = 86; break;
        case 232: shift = 128; break;
        case 233: shift = 145; break;
        case 234: shift = 97; break;
        case 235: shift = 172; break;
        case 236: shift = 185; break;
        case 237: shift = 50; break;
        case 238: shift = 227; break;
        case 239: shift = 58; break;
        case 240: shift = 90; break;
        case 241: shift = 15; break;
        case 242: shift = 247; break;
        case 243: shift = 246; break;
        case 244: shift = 137; break;
        case 245: shift = 141; break;
        case 246: shift = 87; break;
        case 247: shift = 129; break;
        case 248: shift = 38; break;
        case 249: shift = 43; break;
        case 250: shift = 130; break;
        case 251: shift = 115; break;
        case 252: shift = 206; break;
        case 253: shift = 143; break;
        case 254: shift = 102; break;
        default: shift = 88; break;
      }
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char)(chars[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char)(chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }
}
