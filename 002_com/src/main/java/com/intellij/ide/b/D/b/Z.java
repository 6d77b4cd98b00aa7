package com.intellij.ide.b.D.b;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.b.D.GJ;
import com.intellij.ide.b.D.GY;
import com.intellij.ide.b.D.Ga;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.platform.experiment.ab.temporary.ShowTrialSurveyOption;
import com.intellij.util.containers.ContainerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class Z extends X implements GR {

  private static final Logger v;

  private final List<n> Y;

  private final com.intellij.ide.b.D.s y;

  private final Executor P;

  private static final String[] i;
  private static final String[] k;

  // Builds the encoded string table read by e(int, int, int)
  static {
    String[] decoded = new String[21];
    int index = 0;
    String data = "";
    int dataLength = ""
      .length();
    char chunkLength = '\u001b';
    int pos = -1;
    outer:
    while (true) {
      int seed = 41;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        int modeCopy = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int charIndex = 0;
        int limit = charCount;
        char[] buffer = chars;
        int mask = seed;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        }
        else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int maskCopy = mask;
            limit = limitCopy;
            if (limitCopy <= charIndex) {
              String value = new String(buffer).intern();
              int remaining = limit;
              switch (currentMode) {
                case 0:
                  decoded[index++] = value;
                  if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    break;
                  }
                  i = decoded;
                  k = new String[21];
                  v = Logger.getInstance(Z.class);
                  break outer;
                default:
                  decoded[index++] = value;
                  if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    continue outer;
                  }
                  data = "";
                  dataLength = ""
                    .length();
                  chunkLength = '\u0006';
                  pos = -1;
                  break;
              }
              seed = 64;
              pos++;
              chunk = data.substring(pos, pos + chunkLength);
              mode = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int maskValue = mask;
          char[] target = buffer;
          int position = charIndex;
          while (true) {
            char[] out = target;
            int slot = position;
            int maskPart = maskValue;
            char original = target[position];
            int salt;
            switch (charIndex % 7) {
              case 0:
                salt = 85;
                break;
              case 1:
                salt = 112;
                break;
              case 2:
                salt = 74;
                break;
              case 3:
                salt = 51;
                break;
              case 4:
                salt = 84;
                break;
              case 5:
                salt = 52;
                break;
              default:
                salt = 18;
                break;
            }
            out[slot] = (char) (original ^ (maskPart ^ salt));
            charIndex++;
            if (mask != 0) {
              pending = 1;
              break;
            }
            maskValue = mask;
            target = buffer;
            position = mask;
          }
        }
      }
    }
  }

  public Z(
    @NotNull com.intellij.ide.b.k view,
    @NotNull GY ctx,
    @NotNull com.intellij.ide.b.I.k presenterState,
    @NotNull G4 clientModel,
    @NotNull List handlers,
    @NotNull Executor executor,
    int keyHigh,
    short keyMid,
    char keyLow) throws IllegalAccessException {
    // Java 17 takes no statements before super(...): the keys are worked out in its arguments
    super((int) ((((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x57c10af07e2aL) >>> 32), view, ctx,
          (short) ((((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x57c10af07e2aL) << 32 >>> 48),
          (char) ((((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x57c10af07e2aL) << 48 >>> 48), presenterState,
          (GJ) com.jetbrains.codeWithMe.model.g.c(63874210779934043L, (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48).get(null));
    long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    long superKey = key ^ 0x57c10af07e2aL;
    int high = (int) (superKey >>> 32);
    int mid = (int) (superKey << 32 >>> 48);
    int low = (int) (superKey << 48 >>> 48);
    long checkKey = key ^ 0x4be74dc0bf72L;
    long listenerKey = key ^ 0x2e4f2cc209a3L;
    long itemListenerKey = key ^ 0x2e4f2cc209a3L;
    long browserKey = key ^ 0x53ba4a1d21aeL;
    long bindKey = key ^ 0x66923bdf098L;
    boolean primary = a.b();
    if (view == null) {
      D(0);
    }
    if (ctx == null) {
      D(1);
    }
    if (presenterState == null) {
      D(2);
    }
    if (clientModel == null) {
      D(3);
    }
    if (handlers == null) {
      D(4);
    }
    if (executor == null) {
      D(5);
    }
    try {
      P = executor;
      Object[] args = com.jetbrains.codeWithMe.model.g.a(handlers, checkKey);
      Method method = com.jetbrains.codeWithMe.model.g.d(70963895462091498L, key);
      try {
        method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Y = new ArrayList<>();
      Object[] args1 = com.jetbrains.codeWithMe.model.g.a(listenerKey,
        com.jetbrains.codeWithMe.model.g.c(64122446643641462L, key).get(null), (Consumer<r>) bridgeEvent -> {
          try {
            long innerKey = 8310933265867L;
            Object[] innerArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-6943196610176474319L,
              innerKey).get(null), innerKey ^ 0x29d0c03849c9L, bridgeEvent);
            Method innerMethod = com.jetbrains.codeWithMe.model.g.d(-6946571198428173168L, innerKey);
            try {
              innerMethod.invoke(clientModel, innerArgs);
              return;
            }
            catch (InvocationTargetException e2) {
              throw e2.getTargetException();
            }
          }
          catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });
      Method method1 = com.jetbrains.codeWithMe.model.g.d(285408695472510015L, key);
      try {
        method1.invoke(this, args1);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] args2 = com.jetbrains.codeWithMe.model.g.a(itemListenerKey,
        com.jetbrains.codeWithMe.model.g.c(64122446643641462L, key).get(null), (Consumer<r>) bridgeEvent -> {
          try {
            long innerKey = 73531463861114L;
            Object[] innerArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-9145251635469140608L,
              innerKey).get(null), innerKey ^ 0x6cbfaac95778L, bridgeEvent);
            Method innerMethod = com.jetbrains.codeWithMe.model.g.d(-9068761607035831580L, innerKey);
            try {
              innerMethod.invoke(this, innerArgs);
              return;
            }
            catch (InvocationTargetException e2) {
              throw e2.getTargetException();
            }
          }
          catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });
      Method method2 = com.jetbrains.codeWithMe.model.g.d(62616288533839524L, key);
      try {
        method2.invoke(clientModel, args2);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object target = com.jetbrains.codeWithMe.model.g.c(71057416940200645L, key).get(this);
      Object[] args3 = com.jetbrains.codeWithMe.model.g.a(clientModel);
      Method method3 = com.jetbrains.codeWithMe.model.g.d(276667000602421653L, key);
      try {
        method3.invoke(target, args3);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object target1 = com.jetbrains.codeWithMe.model.g.c(71057416940200645L, key).get(this);
      Object[] args4 = com.jetbrains.codeWithMe.model.g.a(handlers);
      Method method4 = com.jetbrains.codeWithMe.model.g.d(44969164706955817L, key);
      try {
        method4.invoke(target1, args4);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      y = new com.intellij.ide.b.D.s(presenterState, browserKey, ctx, view);
      Object[] args5 = com.jetbrains.codeWithMe.model.g.a(view, bindKey);
      Method method5 = com.jetbrains.codeWithMe.model.g.d(71112605789584170L, key);
      try {
        method5.invoke(this, args5);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] args6 = com.jetbrains.codeWithMe.model.g.d();
      Method method6 = com.jetbrains.codeWithMe.model.g.d(278090813516487450L, key);
      Iterator iterator;
      try {
        iterator = (Iterator) method6.invoke(handlers, args6);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      while (true) {
        Object[] args7 = com.jetbrains.codeWithMe.model.g.d();
        Method method7 = com.jetbrains.codeWithMe.model.g.d(278757097663601162L, key);
        boolean hasNext;
        try {
          hasNext = (Boolean) method7.invoke(iterator, args7);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (hasNext) {
          Object[] args8 = com.jetbrains.codeWithMe.model.g.d();
          Method method8 = com.jetbrains.codeWithMe.model.g.d(278814160774652397L, key);
          Object next;
          try {
            next = method8.invoke(iterator, args8);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          n handler = (n) next;
          try {
            Object[] args9 = com.jetbrains.codeWithMe.model.g.a(itemListenerKey,
              com.jetbrains.codeWithMe.model.g.c(60580695945175000L, key).get(null),
              (Consumer<g>) componentEvent -> {
                try {
                  long innerKey = 116603807619699L;
                  Object[] innerArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(6352419836023375655L,
                    innerKey).get(null), innerKey ^ 0x44533a898e71L, componentEvent);
                  Method innerMethod = com.jetbrains.codeWithMe.model.g.d(6569733371204559853L, innerKey);
                  try {
                    innerMethod.invoke(this, innerArgs);
                    return;
                  }
                  catch (InvocationTargetException e2) {
                    throw e2.getTargetException();
                  }
                }
                catch (Throwable thrown) {
                  throw sneakyThrow(thrown);
                }
              });
            Method method9 = com.jetbrains.codeWithMe.model.g.d(62616288533839524L, key);
            try {
              method9.invoke(handler, args9);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] args10 = com.jetbrains.codeWithMe.model.g.a(itemListenerKey,
              com.jetbrains.codeWithMe.model.g.c(64122446643641462L, key).get(null),
              (Consumer<r>) bridgeEvent -> {
                try {
                  long innerKey = 124882323765089L;
                  Object[] innerArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-788489048413025893L,
                    innerKey).get(null), innerKey ^ 0x5fcba48a2363L, bridgeEvent);
                  Method innerMethod = com.jetbrains.codeWithMe.model.g.d(-702990171323314433L, innerKey);
                  try {
                    innerMethod.invoke(this, innerArgs);
                    return;
                  }
                  catch (InvocationTargetException e2) {
                    throw e2.getTargetException();
                  }
                }
                catch (Throwable thrown) {
                  throw sneakyThrow(thrown);
                }
              });
            Method method10 = com.jetbrains.codeWithMe.model.g.d(62616288533839524L, key);
            try {
              method10.invoke(handler, args10);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] args11 = com.jetbrains.codeWithMe.model.g.a(itemListenerKey,
              com.jetbrains.codeWithMe.model.g.c(62102412714160170L, key).get(null),
              (Consumer<com.intellij.ide.eventlog.B>) actionState -> {
                try {
                  long innerKey = 49428545727142L;
                  Object[] innerArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-1659986763265189888L,
                    innerKey).get(null), innerKey ^ 0x2abb0e93ea4L, actionState);
                  Method innerMethod = com.jetbrains.codeWithMe.model.g.d(-1443079006918421704L, innerKey);
                  try {
                    innerMethod.invoke(this, innerArgs);
                    return;
                  }
                  catch (InvocationTargetException e2) {
                    throw e2.getTargetException();
                  }
                }
                catch (Throwable thrown) {
                  throw sneakyThrow(thrown);
                }
              });
            Method method11 = com.jetbrains.codeWithMe.model.g.d(62616288533839524L, key);
            try {
              method11.invoke(handler, args11);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (keyMid > 0 || primary) {
              break;
            }
            if (!primary) {
              continue;
            }
          }
          catch (IllegalArgumentException e) {
            throw c(e);
          }
        }
        Object[] args8 = com.jetbrains.codeWithMe.model.g.a(listenerKey,
          com.jetbrains.codeWithMe.model.g.c(62276108642723737L, key).get(null), (Consumer<Ga>) actionHandler -> {
            try {
              long innerKey = 72902474057979L;
              long supplierKey = innerKey ^ 0x32734919e638L;
              long handlerKey = innerKey ^ 0x6c1224101cf9L;
              Object[] innerArgs = com.jetbrains.codeWithMe.model.g.a(supplierKey,
                com.jetbrains.codeWithMe.model.g.c(-3850636174438337831L, innerKey).get(null),
                (Supplier<GJ>) () -> {
                  try {
                    return (GJ) com.jetbrains.codeWithMe.model.g.c(255167689230495283L, 108961067041252L)
                      .get(null);
                  }
                  catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                  }
                });
              Method innerMethod = com.jetbrains.codeWithMe.model.g.d(-3842982743201601485L, innerKey);
              try {
                innerMethod.invoke(actionHandler, innerArgs);
              }
              catch (InvocationTargetException e2) {
                throw e2.getTargetException();
              }
              Object[] handlerArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-3843124684054696466L,
                innerKey).get(null), handlerKey, actionHandler);
              Method handlerMethod = com.jetbrains.codeWithMe.model.g.d(-3843655644568421984L, innerKey);
              try {
                handlerMethod.invoke(clientModel, handlerArgs);
              }
              catch (InvocationTargetException e2) {
                throw e2.getTargetException();
              }
              handlers.forEach((Consumer<n>) item -> {
                try {
                  long nestedKey = 90762134284243L;
                  Object[] nestedArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-1908845953784855866L,
                    nestedKey).get(null), nestedKey ^ 0x7cd3fec433d1L, actionHandler);
                  Method nestedMethod = com.jetbrains.codeWithMe.model.g.d(-1909377466212362616L, nestedKey);
                  try {
                    nestedMethod.invoke(item, nestedArgs);
                    return;
                  }
                  catch (InvocationTargetException e3) {
                    throw e3.getTargetException();
                  }
                }
                catch (Throwable thrown) {
                  throw sneakyThrow(thrown);
                }
              });
            }
            catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
        Method method8 = com.jetbrains.codeWithMe.model.g.d(285408695472510015L, key);
        try {
          method8.invoke(this, args8);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        break;
      }
      try {
        if (com.intellij.ide.b.V.G() != null) {
          return;
        }
      }
      catch (IllegalArgumentException e) {
        try {
          throw c(e);
        }
        catch (IllegalArgumentException e1) {
          throw c(e1);
        }
      }
      a.G(!primary);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void G(List items, long key) {
    try {
      boolean secondary = a.G();
      boolean result;
      checked: {
        lookup: {
          IllegalArgumentException e;
          try {
            Object[] args = com.jetbrains.codeWithMe.model.g.d();
            Method method = com.jetbrains.codeWithMe.model.g.d(-4851314527787441939L, key);
            try {
              result = (Boolean) method.invoke(items, args);
            }
            catch (InvocationTargetException e1) {
              throw e1.getTargetException();
            }
            if (!secondary) {
              break checked;
            }
            if (!result) {
              break lookup;
            }
          }
          catch (IllegalArgumentException e1) {
            try {
              throw c(e1);
            }
            catch (IllegalArgumentException e2) {
              e = e2;
              throw c(e);
            }
          }
          try {
            throw new IllegalArgumentException(e(-48758040 - 23130, 48758040 + 21266, (int) key));
          }
          catch (IllegalArgumentException e1) {
            e = e1;
          }
          throw c(e);
        }
        result = ContainerUtil.exists(items, candidate -> (n) candidate instanceof L);
      }
      try {
        if (!result) {
          throw new IllegalStateException(e(-48758040 - 23129, 48758040 + 27917, (int) key));
        }
        return;
      }
      catch (IllegalArgumentException e) {
        throw c(e);
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void G(com.intellij.ide.b.k view, long key) {
    try {
      long actionKey = key ^ 0x2f4d1258f13eL;
      long selectKey = key ^ 0x2fc7596b2616L;
      Object[] args = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-1125775062743809731L,
        key).get(null), com.jetbrains.codeWithMe.model.g.c(-1124213272919272044L, key).get(null), actionKey,
        (Function<n, Runnable>) item -> {
          long lambdaKey = 36553360724403L;
          try {
            if (item instanceof G4) {
              return null;
            }
          }
          catch (IllegalArgumentException e1) {
            throw c(e1);
          }
          return () -> {
            try {
              long runKey = 107085061960176L;
              Object[] runArgs = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(3711420192121738864L,
                runKey).get(null), runKey ^ 0x4f3b6515e5f2L,
                (n) ContainerUtil.find((List) com.jetbrains.codeWithMe.model.g.c(3710988963664859577L,
                  runKey).get(this), candidate -> (n) candidate instanceof G4));
              Method runMethod = com.jetbrains.codeWithMe.model.g.d(3508140115726764142L, runKey);
              try {
                runMethod.invoke(this, runArgs);
                return;
              }
              catch (InvocationTargetException e2) {
                throw e2.getTargetException();
              }
            }
            catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          };
        });
      Method method = com.jetbrains.codeWithMe.model.g.d(-1125876141463210821L, key);
      try {
        method.invoke(this, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] args1 = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-1121360693167649896L,
        key).get(null), selectKey, view);
      Method method1 = com.jetbrains.codeWithMe.model.g.d(-915626944936031350L, key);
      try {
        method1.invoke(this, args1);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] args2 = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-1124213272919272044L,
        key).get(null), selectKey,
        (n) ContainerUtil.find((List) com.jetbrains.codeWithMe.model.g.c(-1124646252112424355L, key).get(this),
          candidate -> (n) candidate instanceof G4));
      Method method2 = com.jetbrains.codeWithMe.model.g.d(-915626944936031350L, key);
      try {
        method2.invoke(this, args2);
        return;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  static List G(@NotNull GR window, List items, long key) {
    try {
      long messageKey = key ^ 0x38d159a84f92L;
      long chainKey = key ^ 0x18c9f2c9e26eL;
      boolean secondary = a.G();
      try {
        if (window == null) {
          Object[] args = com.jetbrains.codeWithMe.model.g.a(6);
          Method method = com.jetbrains.codeWithMe.model.g.d(6729027771690917216L, key);
          try {
            method.invoke(null, args);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }
      catch (IllegalArgumentException e) {
        throw c(e);
      }
      ArrayList result = new ArrayList<>();
      Object[] args = com.jetbrains.codeWithMe.model.g.d();
      Method method = com.jetbrains.codeWithMe.model.g.d(6792718451348555397L, key);
      Iterator iterator;
      try {
        iterator = (Iterator) method.invoke(items, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      while (true) {
        Object[] args1 = com.jetbrains.codeWithMe.model.g.d();
        Method method1 = com.jetbrains.codeWithMe.model.g.d(6791770685715236757L, key);
        boolean hasNext;
        try {
          hasNext = (Boolean) method1.invoke(iterator, args1);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object current = null;
        int state;
        if (hasNext) {
          Object[] args2 = com.jetbrains.codeWithMe.model.g.d();
          Method method2 = com.jetbrains.codeWithMe.model.g.d(6791959777699052658L, key);
          try {
            current = method2.invoke(iterator, args2);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          state = 0;
        }
        else {
          state = 1;
        }
        while (true) {
          if (state != 0) {
            current = result;
            if (key >= 0L) {
              return (List) current;
            }
            state = 0;
            continue;
          }
          n item = (n) current;
          IllegalArgumentException e;
          IllegalArgumentException e1;
          failedCheck: {
            boolean matches;
            boolean flag;
            secondTest: {
              skipFirst: {
                afterFirst: {
                  IllegalArgumentException e2;
                  try {
                    matches = item instanceof z;
                    flag = secondary;
                    if (key < 0L) {
                      break secondTest;
                    }
                    if (!flag) {
                      break skipFirst;
                    }
                    if (!matches) {
                      break afterFirst;
                    }
                  }
                  catch (IllegalArgumentException e3) {
                    try {
                      throw c(e3);
                    }
                    catch (IllegalArgumentException e4) {
                      e2 = e4;
                      throw c(e2);
                    }
                  }
                  try {
                    Object[] args2 = com.jetbrains.codeWithMe.model.g.a(e(-2047182330 - -(char) -12197,
                      2047182330 - (char) -29246, (int) key), messageKey, new Object[0]);
                    Method method2 = com.jetbrains.codeWithMe.model.g.d(6794254896995698630L, key);
                    Object text;
                    try {
                      text = method2.invoke(null, args2);
                    }
                    catch (InvocationTargetException e3) {
                      throw e3.getTargetException();
                    }
                    Object[] args3 = com.jetbrains.codeWithMe.model.g.a(window);
                    Method method3 = com.jetbrains.codeWithMe.model.g.d(6729428938735807082L, key);
                    try {
                      method3.invoke(null, args3);
                    }
                    catch (InvocationTargetException e3) {
                      throw e3.getTargetException();
                    }
                    Object[] args4 = com.jetbrains.codeWithMe.model.g.a(chainKey, text,
                      (Supplier<CompletionStage>) () -> window.a());
                    Method method4 = com.jetbrains.codeWithMe.model.g.d(6728948369736212090L, key);
                    Object stage;
                    try {
                      stage = method4.invoke(null, args4);
                    }
                    catch (InvocationTargetException e3) {
                      throw e3.getTargetException();
                    }
                    Object[] args5 = com.jetbrains.codeWithMe.model.g.a(stage);
                    Method method5 = com.jetbrains.codeWithMe.model.g.d(6794106948625544202L, key);
                    try {
                      method5.invoke(result, args5);
                      break afterFirst;
                    }
                    catch (InvocationTargetException e3) {
                      throw e3.getTargetException();
                    }
                  }
                  catch (IllegalArgumentException e3) {
                    e2 = e3;
                  }
                  throw c(e2);
                }
                matches = item instanceof x;
              }
              try {
                flag = secondary;
              }
              catch (IllegalArgumentException e2) {
                e = e2;
                break failedCheck;
              }
            }
            IllegalArgumentException e2;
            IllegalArgumentException e3;
            failedThird: {
              thirdTest: {
                skipSecond: {
                  afterSecond: {
                    try {
                      if (key < 0L) {
                        break thirdTest;
                      }
                      if (!flag) {
                        break skipSecond;
                      }
                      if (!matches) {
                        break afterSecond;
                      }
                    }
                    catch (IllegalArgumentException e4) {
                      e = e4;
                      break failedCheck;
                    }
                    try {
                      Object[] args2 = com.jetbrains.codeWithMe.model.g.a(e(-2047182330
                        - -(char) -12198, -2047182330 - -(char) -3383, (int) key), messageKey,
                        new Object[0]);
                      Method method2 = com.jetbrains.codeWithMe.model.g.d(6794254896995698630L, key);
                      Object text;
                      try {
                        text = method2.invoke(null, args2);
                      }
                      catch (InvocationTargetException e4) {
                        throw e4.getTargetException();
                      }
                      Object[] args3 = com.jetbrains.codeWithMe.model.g.a(e(-2047182330
                        - -(char) -12191, -2047182330 - -(char) -4950, (int) key), messageKey,
                        new Object[0]);
                      Method method3 = com.jetbrains.codeWithMe.model.g.d(6794254896995698630L, key);
                      Object text2;
                      try {
                        text2 = method3.invoke(null, args3);
                      }
                      catch (InvocationTargetException e4) {
                        throw e4.getTargetException();
                      }
                      Object[] args4 = com.jetbrains.codeWithMe.model.g.a(window);
                      Method method4 = com.jetbrains.codeWithMe.model.g.d(6729428938735807082L, key);
                      try {
                        method4.invoke(null, args4);
                      }
                      catch (InvocationTargetException e4) {
                        throw e4.getTargetException();
                      }
                      Object[] args5 = com.jetbrains.codeWithMe.model.g.a(text, text2,
                        (Supplier<CompletionStage>) () -> window.b_3());
                      Method method5 = com.jetbrains.codeWithMe.model.g.d(6729197929749710688L, key);
                      Object stage;
                      try {
                        stage = method5.invoke(null, args5);
                      }
                      catch (InvocationTargetException e4) {
                        throw e4.getTargetException();
                      }
                      Object[] args6 = com.jetbrains.codeWithMe.model.g.a(stage);
                      Method method6 = com.jetbrains.codeWithMe.model.g.d(6794106948625544202L, key);
                      try {
                        method6.invoke(result, args6);
                      }
                      catch (InvocationTargetException e4) {
                        throw e4.getTargetException();
                      }
                    }
                    catch (IllegalArgumentException e4) {
                      e1 = e4;
                      throw c(e1);
                    }
                  }
                  matches = item instanceof L;
                }
                try {
                  flag = secondary;
                }
                catch (IllegalArgumentException e4) {
                  e2 = e4;
                  break failedThird;
                }
              }
              afterThird: {
                try {
                  try {
                    if (!flag || !matches) {
                      break afterThird;
                    }
                  }
                  catch (IllegalArgumentException e4) {
                    e2 = e4;
                    break failedThird;
                  }
                  Object[] args2 = com.jetbrains.codeWithMe.model.g.a(e(-2047182330 - -(char) -12192,
                    2047182330 - (char) -21459, (int) key), messageKey, new Object[0]);
                  Method method2 = com.jetbrains.codeWithMe.model.g.d(6794254896995698630L, key);
                  Object text;
                  try {
                    text = method2.invoke(null, args2);
                  }
                  catch (InvocationTargetException e4) {
                    throw e4.getTargetException();
                  }
                  Object[] args3 = com.jetbrains.codeWithMe.model.g.a(window);
                  Method method3 = com.jetbrains.codeWithMe.model.g.d(6729428938735807082L, key);
                  try {
                    method3.invoke(null, args3);
                  }
                  catch (InvocationTargetException e4) {
                    throw e4.getTargetException();
                  }
                  Object[] args4 = com.jetbrains.codeWithMe.model.g.a(chainKey, text,
                    (Supplier<CompletionStage>) () -> window.r());
                  Method method4 = com.jetbrains.codeWithMe.model.g.d(6728948369736212090L, key);
                  Object stage;
                  try {
                    stage = method4.invoke(null, args4);
                  }
                  catch (InvocationTargetException e4) {
                    throw e4.getTargetException();
                  }
                  Object[] args5 = com.jetbrains.codeWithMe.model.g.a(stage);
                  Method method5 = com.jetbrains.codeWithMe.model.g.d(6794106948625544202L, key);
                  try {
                    ((Boolean) method5.invoke(result, args5)).booleanValue();
                  }
                  catch (InvocationTargetException e4) {
                    throw e4.getTargetException();
                  }
                }
                catch (IllegalArgumentException e4) {
                  e3 = e4;
                  throw c(e3);
                }
              }
              if (!secondary) {
                state = 1;
                continue;
              }
              break;
            }
            try {
              throw c(e2);
            }
            catch (IllegalArgumentException e4) {
              e3 = e4;
            }
            throw c(e3);
          }
          try {
            throw c(e);
          }
          catch (IllegalArgumentException e2) {
            e1 = e2;
          }
          throw c(e1);
        }
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public CompletionStage<Void> r() {
    try {
      long key = 58012455377211L;
      long entryKey = key ^ 0x1a9cd9ca4d39L;
      long eventKey = key ^ 0x621e3ae6345fL;
      long kindKey = key ^ 0x338fade3f1d7L;
      long resetKey = key ^ 0x5ea2188ab0b1L;
      boolean primary = a.b();
      L entry = (L) ContainerUtil.find((List) com.jetbrains.codeWithMe.model.g.c(-7256634447892825742L, key).get(this),
        candidate -> (n) candidate instanceof L);
      Object[] args = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-7256767227561541957L,
        key).get(null), entryKey, entry);
      Method method = com.jetbrains.codeWithMe.model.g.d(-7465772469443452763L, key);
      boolean skip;
      try {
        method.invoke(this, args);
        skip = primary;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      done: {
        L current;
        reset: {
          IllegalArgumentException e;
          try {
            current = entry;
            if (skip) {
              break reset;
            }
            Object[] args1 = com.jetbrains.codeWithMe.model.g.a(eventKey,
              com.jetbrains.codeWithMe.model.g.c(-7254315124367512317L, key).get(null));
            Method method1 = com.jetbrains.codeWithMe.model.g.d(-7247681390069864805L, key);
            L target = current;
            Object result;
            try {
              result = method1.invoke(target, args1);
            }
            catch (InvocationTargetException e1) {
              throw e1.getTargetException();
            }
            g event = (g) result;
            Object[] args2 = com.jetbrains.codeWithMe.model.g.a(kindKey);
            Method method2 = com.jetbrains.codeWithMe.model.g.d(-7250664549356721401L, key);
            Object kind;
            try {
              kind = (Object) method2.invoke(event, args2);
            }
            catch (InvocationTargetException e1) {
              throw e1.getTargetException();
            }
            if (kind != (com.intellij.ide.b.I.n) com.jetbrains.codeWithMe.model.g.c(-7460569626602509379L, key)
              .get(null)) {
              break done;
            }
          }
          catch (IllegalArgumentException e1) {
            try {
              throw c(e1);
            }
            catch (IllegalArgumentException e2) {
              e = e2;
              throw c(e);
            }
          }
          try {
            current = entry;
            break reset;
          }
          catch (IllegalArgumentException e1) {
            e = e1;
          }
          throw c(e);
        }
        Object[] args1 = com.jetbrains.codeWithMe.model.g.a(resetKey);
        Method method1 = com.jetbrains.codeWithMe.model.g.d(-7257241089048473140L, key);
        L target = current;
        try {
          method1.invoke(target, args1);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] args1 = com.jetbrains.codeWithMe.model.g.a(null);
      Method method1 = com.jetbrains.codeWithMe.model.g.d(-7277415457876810275L, key);
      try {
        return (CompletableFuture) method1.invoke(null, args1);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public CompletionStage<Void> a() {
    try {
      long key = 115195613372945L;
      long messageKey = key ^ 0x388bcdce7290L;
      long logKey = key ^ 0x157602c60f3aL;
      long stepKey = key ^ 0x469adb9cb613L;
      boolean primary = a.b();
      n item = (n) ContainerUtil.find((List) com.jetbrains.codeWithMe.model.g.c(6944864453266162264L, key).get(this),
        candidate -> (n) candidate instanceof z);
      boolean skip = primary;
      done: {
        found: {
          try {
            if (skip) {
              break done;
            }
            if (item != null) {
              break found;
            }
          }
          catch (IllegalArgumentException e) {
            throw c(e);
          }
          Object[] args = com.jetbrains.codeWithMe.model.g.a(e(295562850 - 30459, 295562850 - (char) -6521,
            (int) key), messageKey, new Object[0]);
          Method method = com.jetbrains.codeWithMe.model.g.d(7153979614229248708L, key);
          String text;
          try {
            text = (String) method.invoke(null, args);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          String message = text;
          Object[] args1 = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(6949129972249531688L,
            key).get(null), message, logKey, new q[0]);
          Method method1 = com.jetbrains.codeWithMe.model.g.d(6949232374252533892L, key);
          try {
            method1.invoke(this, args1);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] args2 = com.jetbrains.codeWithMe.model.g.a(new IllegalArgumentException(message));
          Method method2 = com.jetbrains.codeWithMe.model.g.d(6945422745519514399L, key);
          try {
            return (CompletableFuture) method2.invoke(null, args2);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] args = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(6944714046984258961L,
          key).get(null), stepKey, item);
        Method method = com.jetbrains.codeWithMe.model.g.d(7155766227447077775L, key);
        try {
          method.invoke(this, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] args = com.jetbrains.codeWithMe.model.g.a(null);
      Method method = com.jetbrains.codeWithMe.model.g.d(6929686554470653687L, key);
      try {
        return (CompletableFuture) method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public CompletionStage<Void> b_3() {
    try {
      long key = 99471899935495L;
      long infoKey = key ^ 0x2d9b18d8eabbL;
      long stepKey = key ^ 0x7427d1431705L;
      long itemKey = key ^ 0xca5326f6e63L;
      long kindKey = key ^ 0x5d34a56aabebL;
      long asyncKey = key ^ 0x9b5c5a9dd5aL;
      long syncKey = key ^ 0x4a4cd556b1d6L;
      boolean secondary = a.G();
      Object status;
      resolved: {
        fallback: {
          IllegalArgumentException e;
          try {
            if (!ShowTrialSurveyOption.isTrialSurveyEnabled()) {
              break fallback;
            }
            Object[] args = com.jetbrains.codeWithMe.model.g.a(infoKey);
            Method method = com.jetbrains.codeWithMe.model.g.d(-4506477863426412157L, key);
            try {
              status = (GJ) method.invoke(this, args);
            }
            catch (InvocationTargetException e1) {
              throw e1.getTargetException();
            }
            if (!secondary) {
              break resolved;
            }
          }
          catch (IllegalArgumentException e1) {
            try {
              throw c(e1);
            }
            catch (IllegalArgumentException e2) {
              e = e2;
              throw c(e);
            }
          }
          try {
            if (status != (GJ) com.jetbrains.codeWithMe.model.g.c(-4509879177984512816L, key).get(null)) {
              break fallback;
            }
          }
          catch (IllegalArgumentException e1) {
            e = e1;
            throw c(e);
          }
          x entry = (x) ContainerUtil.find((List) com.jetbrains.codeWithMe.model.g.c(-4506080324430240946L, key)
            .get(this), candidate -> (n) candidate instanceof x);
          Object[] args = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(-4506231735667252089L,
            key).get(null), stepKey, entry);
          Method method = com.jetbrains.codeWithMe.model.g.d(-4442711123293635943L, key);
          try {
            method.invoke(this, args);
          }
          catch (InvocationTargetException e1) {
            throw e1.getTargetException();
          }
          Object[] args1 = com.jetbrains.codeWithMe.model.g.a(null);
          Method method1 = com.jetbrains.codeWithMe.model.g.d(-4522454560528547871L, key);
          try {
            return (CompletableFuture) method1.invoke(null, args1);
          }
          catch (InvocationTargetException e1) {
            throw e1.getTargetException();
          }
        }
        Object[] args = com.jetbrains.codeWithMe.model.g.a(itemKey,
          com.jetbrains.codeWithMe.model.g.c(-4508366631505889473L, key).get(null));
        Method method = com.jetbrains.codeWithMe.model.g.d(-4430291719036365337L, key);
        Object result;
        try {
          result = method.invoke(this, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        g event = (g) result;
        Object[] args1 = com.jetbrains.codeWithMe.model.g.a(kindKey);
        Method method1 = com.jetbrains.codeWithMe.model.g.d(-4513704444061650629L, key);
        try {
          status = (Object) method1.invoke(event, args1);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      boolean matchesKind;
      try {
        matchesKind = status == (com.intellij.ide.b.I.n) com.jetbrains.codeWithMe.model.g.c(-4446506623468260991L, key)
          .get(null);
      }
      catch (IllegalArgumentException e) {
        throw c(e);
      }
      CompletableFuture future;
      chosen: {
        Z owner;
        direct: {
          sync: {
            IllegalArgumentException e;
            try {
              owner = this;
              if (!secondary) {
                break direct;
              }
              Object source = com.jetbrains.codeWithMe.model.g.c(-4513622381212000685L, key).get(null);
              Object[] args = com.jetbrains.codeWithMe.model.g.d();
              Method method = com.jetbrains.codeWithMe.model.g.d(-4510970639203752587L, key);
              Object value;
              try {
                value = method.invoke(null, args);
              }
              catch (InvocationTargetException e1) {
                throw e1.getTargetException();
              }
              Object[] args1 = com.jetbrains.codeWithMe.model.g.a(source, stepKey, value);
              Method method1 = com.jetbrains.codeWithMe.model.g.d(-4442711123293635943L, key);
              Z ownerCopy = owner;
              try {
                method1.invoke(ownerCopy, args1);
              }
              catch (InvocationTargetException e1) {
                throw e1.getTargetException();
              }
              if (!matchesKind) {
                break sync;
              }
            }
            catch (IllegalArgumentException e1) {
              try {
                throw c(e1);
              }
              catch (IllegalArgumentException e2) {
                e = e2;
                throw c(e);
              }
            }
            try {
              Object source = com.jetbrains.codeWithMe.model.g.c(-4506526701503117000L, key).get(this);
              Object[] args = com.jetbrains.codeWithMe.model.g.d();
              Method method = com.jetbrains.codeWithMe.model.g.d(-4429700088173112050L, key);
              Object value;
              try {
                value = method.invoke(null, args);
              }
              catch (InvocationTargetException e1) {
                throw e1.getTargetException();
              }
              Object[] args1 = com.jetbrains.codeWithMe.model.g.a(asyncKey, value);
              Method method1 = com.jetbrains.codeWithMe.model.g.d(-4506853660261934717L, key);
              try {
                future = (CompletableFuture) method1.invoke(source, args1);
                break chosen;
              }
              catch (InvocationTargetException e1) {
                throw e1.getTargetException();
              }
            }
            catch (IllegalArgumentException e1) {
              e = e1;
            }
            throw c(e);
          }
          owner = this;
        }
        Object source = com.jetbrains.codeWithMe.model.g.c(-4506526701503117000L, key).get(owner);
        Object[] args = com.jetbrains.codeWithMe.model.g.a(syncKey);
        Method method = com.jetbrains.codeWithMe.model.g.d(-4506966937417872627L, key);
        try {
          future = (CompletableFuture) method.invoke(source, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      CompletableFuture pending = future;
      Object[] args = com.jetbrains.codeWithMe.model.g.a((BiFunction<com.intellij.G.I.D, Throwable, Void>) (stat, ex) -> {
        try {
          long lambdaKey = 69040786929331L;
          long packedKey = lambdaKey ^ 0x6af31714a1e6L;
          int high = (int) (packedKey >>> 32);
          int mid = (int) (packedKey << 32 >>> 48);
          int low = (int) (packedKey << 48 >>> 48);
          long resultKey = lambdaKey ^ 0x10950595a2b1L;
          long clearKey = lambdaKey ^ 0x56b0e23e5a63L;
          long errorKey = lambdaKey ^ 0x991fe068582L;
          boolean lambdaFlag = a.G();
          beforeError: {
            IllegalArgumentException e4;
            beforeNullResult: {
              IllegalArgumentException e5;
              IllegalArgumentException e6;
              failed: {
                try {
                  if (!lambdaFlag) {
                    break beforeError;
                  }
                  if (ex != null) {
                    break beforeNullResult;
                  }
                }
                catch (IllegalArgumentException e7) {
                  try {
                    throw c(e7);
                  }
                  catch (IllegalArgumentException e8) {
                    e5 = e8;
                    break failed;
                  }
                }
                com.intellij.ide.eventlog.B actionState;
                stateChosen: {
                  otherState: {
                    try {
                      try {
                        if (!matchesKind) {
                          break otherState;
                        }
                      }
                      catch (IllegalArgumentException e7) {
                        e5 = e7;
                        break failed;
                      }
                      actionState = (com.intellij.ide.eventlog.B) com.jetbrains.codeWithMe.model.g.c(8418808317109050067L,
                        lambdaKey).get(null);
                      break stateChosen;
                    }
                    catch (IllegalArgumentException e7) {
                      e6 = e7;
                      throw c(e6);
                    }
                  }
                  actionState = (com.intellij.ide.eventlog.B) com.jetbrains.codeWithMe.model.g.c(8412996163239404149L,
                    lambdaKey).get(null);
                }
                try {
                  Object[] args2 = com.jetbrains.codeWithMe.model.g.a(actionState, high, (short) mid, (char) low);
                  Method method2 = com.jetbrains.codeWithMe.model.g.d(8419407864346462996L, lambdaKey);
                  try {
                    method2.invoke(this, args2);
                  }
                  catch (InvocationTargetException e7) {
                    throw e7.getTargetException();
                  }
                  Object field = com.jetbrains.codeWithMe.model.g.c(8423984104014195687L, lambdaKey).get(null);
                  Object[] args3 = com.jetbrains.codeWithMe.model.g.a(stat);
                  Method method3 = com.jetbrains.codeWithMe.model.g.d(8426069691065214760L, lambdaKey);
                  Object value;
                  try {
                    value = method3.invoke(null, args3);
                  }
                  catch (InvocationTargetException e7) {
                    throw e7.getTargetException();
                  }
                  Object[] args4 = com.jetbrains.codeWithMe.model.g.a(field, resultKey, value);
                  Method method4 = com.jetbrains.codeWithMe.model.g.d(8641340571521208109L, lambdaKey);
                  try {
                    method4.invoke(this, args4);
                  }
                  catch (InvocationTargetException e7) {
                    throw e7.getTargetException();
                  }
                  Object[] args5 = com.jetbrains.codeWithMe.model.g.a(com.jetbrains.codeWithMe.model.g.c(8417811456652542346L,
                    lambdaKey).get(null), clearKey, null);
                  Method method5 = com.jetbrains.codeWithMe.model.g.d(8418935819912433740L, lambdaKey);
                  try {
                    method5.invoke(this, args5);
                  }
                  catch (InvocationTargetException e7) {
                    throw e7.getTargetException();
                  }
                  if (!lambdaFlag) {
                    break beforeNullResult;
                  }
                  return null;
                }
                catch (IllegalArgumentException e7) {
                  e4 = e7;
                  throw c(e4);
                }
              }
              try {
                throw c(e5);
              }
              catch (IllegalArgumentException e7) {
                e6 = e7;
              }
              throw c(e6);
            }
            try {
              Object field = com.jetbrains.codeWithMe.model.g.c(8423984104014195687L, lambdaKey).get(null);
              Object[] args2 = com.jetbrains.codeWithMe.model.g.a(null);
              Method method2 = com.jetbrains.codeWithMe.model.g.d(8426069691065214760L, lambdaKey);
              Object value;
              try {
                value = method2.invoke(null, args2);
              }
              catch (InvocationTargetException e5) {
                throw e5.getTargetException();
              }
              Object[] args3 = com.jetbrains.codeWithMe.model.g.a(field, resultKey, value);
              Method method3 = com.jetbrains.codeWithMe.model.g.d(8641340571521208109L, lambdaKey);
              try {
                method3.invoke(this, args3);
                break beforeError;
              }
              catch (InvocationTargetException e5) {
                throw e5.getTargetException();
              }
            }
            catch (IllegalArgumentException e5) {
              e4 = e5;
            }
            throw c(e4);
          }
          Object field = com.jetbrains.codeWithMe.model.g.c(8417811456652542346L, lambdaKey).get(null);
          Object[] args2 = com.jetbrains.codeWithMe.model.g.a(errorKey, ex);
          Method method2 = com.jetbrains.codeWithMe.model.g.d(8419450062793336095L, lambdaKey);
          Object value;
          try {
            value = method2.invoke(null, args2);
          }
          catch (InvocationTargetException e4) {
            throw e4.getTargetException();
          }
          Object[] args3 = com.jetbrains.codeWithMe.model.g.a(field, resultKey, value);
          Method method3 = com.jetbrains.codeWithMe.model.g.d(8641340571521208109L, lambdaKey);
          try {
            method3.invoke(this, args3);
            return null;
          }
          catch (InvocationTargetException e4) {
            throw e4.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, com.jetbrains.codeWithMe.model.g.c(-4506746176442952228L, key).get(this));
      Method method = com.jetbrains.codeWithMe.model.g.d(-4511190230746954689L, key);
      try {
        return (CompletableFuture) method.invoke(pending, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private static T G(long key, String text, Supplier supplier) {
    try {
      try {
        Object[] args = com.jetbrains.codeWithMe.model.g.a(text, text, supplier);
        Method method = com.jetbrains.codeWithMe.model.g.d(-4680100841576766194L, key);
        T step;
        try {
          step = (T) method.invoke(null, args);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (key > 0L && step == null) {
          Object[] args1 = com.jetbrains.codeWithMe.model.g.a(7);
          Method method1 = com.jetbrains.codeWithMe.model.g.d(-4680269349839569138L, key);
          try {
            method1.invoke(null, args1);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return step;
      }
      catch (IllegalArgumentException e) {
        throw c(e);
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static T G(String branch, String deployMessage, Supplier<CompletionStage<Void>> supplier) {
    return new D(supplier, branch, deployMessage);
  }

  @Override
  public void F(int direction, short gen, char txH) {
    try {
      long key = (long) direction << 32 | (long) gen << 48 >>> 32 | (long) txH << 48 >>> 48;
      long providerKey = key ^ 0x6f89aa205630L;
      long serviceKey = key ^ 0x840f1808665L;
      long ownerKey = key ^ 0xfb371219531L;
      long urlKey = key ^ 0xfac5b1c50bL;
      Object[] args = com.jetbrains.codeWithMe.model.g.a(providerKey);
      Method method = com.jetbrains.codeWithMe.model.g.d(4125282896139564040L, key);
      Object provider;
      try {
        provider = method.invoke(null, args);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] args1 = com.jetbrains.codeWithMe.model.g.a(serviceKey);
      Method method1 = com.jetbrains.codeWithMe.model.g.d(4125184611968849529L, key);
      com.intellij.ide.b.f service;
      try {
        service = (com.intellij.ide.b.f) method1.invoke(provider, args1);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      com.intellij.ide.b.f collabService = service;
      Object[] args2 = com.jetbrains.codeWithMe.model.g.a(ownerKey,
        com.jetbrains.codeWithMe.model.g.c(4193265299770753497L, key).get(null));
      Method method2 = com.jetbrains.codeWithMe.model.g.d(4167644060899962549L, key);
      Object owner;
      try {
        owner = method2.invoke(this, args2);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] args3 = com.jetbrains.codeWithMe.model.g.a((com.intellij.ide.b.k) owner, urlKey, false);
      Method method3 = com.jetbrains.codeWithMe.model.g.d(4124825561101666261L, key);
      String url;
      try {
        url = (String) method3.invoke(collabService, args3);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      BrowserUtil.browse(url);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Throws the exception reporting a null argument (indices 0-6) or a null result (index 7)
  private static void D(int index) {
    long key = 104269145747626L;
    boolean secondary = a.G();
    String format;
    formatChosen: {
      try {
        switch (index) {
          case 7:
            break;
          default:
            format = e(224653980 + (char) -19647, -224653980 + -(char) -18365, (int) key);
            break formatChosen;
        }
      }
      catch (IllegalArgumentException e) {
        throw c(e);
      }
      format = e(224653980 + (char) -19658, 224653980 + (char) -19495, (int) key);
    }
    int size;
    sizeChosen: {
      IllegalArgumentException e;
      try {
        size = index;
        if (!secondary) {
          break sizeChosen;
        }
        switch (size) {
          case 7:
            size = 2;
            break sizeChosen;
          default:
            break;
        }
      }
      catch (IllegalArgumentException e1) {
        try {
          throw c(e1);
        }
        catch (IllegalArgumentException e2) {
          e = e2;
          throw c(e);
        }
      }
      try {
        size = 3;
        break sizeChosen;
      }
      catch (IllegalArgumentException e1) {
        e = e1;
      }
      throw c(e);
    }
    Object[] args;
    firstArgSet: {
      IllegalArgumentException e;
      case7: {
        IllegalArgumentException e1;
        rethrowCase6: {
          case6: {
            IllegalArgumentException e2;
            rethrowCase5: {
              case5: {
                IllegalArgumentException e3;
                rethrowCase4: {
                  case4: {
                    IllegalArgumentException e4;
                    rethrowCase3: {
                      case3: {
                        IllegalArgumentException e5;
                        rethrowCase2: {
                          case2: {
                            IllegalArgumentException e6;
                            rethrowCase1: {
                              case1: {
                                IllegalArgumentException e7;
                                rethrowDefault: {
                                  try {
                                    args = new Object[size];
                                    if (!secondary) {
                                      break firstArgSet;
                                    }
                                    switch (index) {
                                      case 1:
                                        break case1;
                                      case 2:
                                        break case2;
                                      case 3:
                                        break case3;
                                      case 4:
                                        break case4;
                                      case 5:
                                        break case5;
                                      case 6:
                                        break case6;
                                      case 7:
                                        break case7;
                                      default:
                                        break;
                                    }
                                  }
                                  catch (IllegalArgumentException e8) {
                                    try {
                                      throw c(e8);
                                    }
                                    catch (IllegalArgumentException e9) {
                                      e7 = e9;
                                      break rethrowDefault;
                                    }
                                  }
                                  try {
                                    try {
                                      args[0] = e(224653980 + (char) -19657,
                                                  224653980 + (char) -14374, (int) key);
                                      if (!secondary) {
                                        break case1;
                                      }
                                      break firstArgSet;
                                    }
                                    catch (IllegalArgumentException e8) {
                                      e7 = e8;
                                    }
                                  }
                                  catch (IllegalArgumentException e8) {
                                    e6 = e8;
                                    break rethrowCase1;
                                  }
                                }
                                try {
                                  throw c(e7);
                                }
                                catch (IllegalArgumentException e8) {
                                  e6 = e8;
                                  break rethrowCase1;
                                }
                              }
                              try {
                                try {
                                  args[0] = e(224653980 + (char) -19660,
                                              -224653980 + -(char) -11777, (int) key);
                                  if (!secondary) {
                                    break case2;
                                  }
                                  break firstArgSet;
                                }
                                catch (IllegalArgumentException e7) {
                                  e6 = e7;
                                }
                              }
                              catch (IllegalArgumentException e7) {
                                e5 = e7;
                                break rethrowCase2;
                              }
                            }
                            try {
                              throw c(e6);
                            }
                            catch (IllegalArgumentException e7) {
                              e5 = e7;
                              break rethrowCase2;
                            }
                          }
                          try {
                            try {
                              args[0] = e(224653980 + (char) -19659,
                                          -224653980 + -(char) -11694, (int) key);
                              if (!secondary) {
                                break case3;
                              }
                              break firstArgSet;
                            }
                            catch (IllegalArgumentException e6) {
                              e5 = e6;
                            }
                          }
                          catch (IllegalArgumentException e6) {
                            e4 = e6;
                            break rethrowCase3;
                          }
                        }
                        try {
                          throw c(e5);
                        }
                        catch (IllegalArgumentException e6) {
                          e4 = e6;
                          break rethrowCase3;
                        }
                      }
                      try {
                        try {
                          args[0] = e(224653980 + (char) -19654, -224653980 + -(char) -23835,
                                      (int) key);
                          if (!secondary) {
                            break case4;
                          }
                          break firstArgSet;
                        }
                        catch (IllegalArgumentException e5) {
                          e4 = e5;
                        }
                      }
                      catch (IllegalArgumentException e5) {
                        e3 = e5;
                        break rethrowCase4;
                      }
                    }
                    try {
                      throw c(e4);
                    }
                    catch (IllegalArgumentException e5) {
                      e3 = e5;
                      break rethrowCase4;
                    }
                  }
                  try {
                    try {
                      args[0] = e(224653980 + (char) -19653, 224653980 + (char) -19274, (int) key);
                      if (!secondary) {
                        break case5;
                      }
                      break firstArgSet;
                    }
                    catch (IllegalArgumentException e4) {
                      e3 = e4;
                    }
                  }
                  catch (IllegalArgumentException e4) {
                    e2 = e4;
                    break rethrowCase5;
                  }
                }
                try {
                  throw c(e3);
                }
                catch (IllegalArgumentException e4) {
                  e2 = e4;
                  break rethrowCase5;
                }
              }
              try {
                try {
                  args[0] = e(224653980 + (char) -19656, 224653980 + (char) -27573, (int) key);
                  if (!secondary) {
                    break case6;
                  }
                  break firstArgSet;
                }
                catch (IllegalArgumentException e3) {
                  e2 = e3;
                }
              }
              catch (IllegalArgumentException e3) {
                e1 = e3;
                break rethrowCase6;
              }
            }
            try {
              throw c(e2);
            }
            catch (IllegalArgumentException e3) {
              e1 = e3;
              break rethrowCase6;
            }
          }
          try {
            try {
              args[0] = e(224653980 + (char) -19655, 224653980 + (char) -24085, (int) key);
              if (!secondary) {
                break case7;
              }
              break firstArgSet;
            }
            catch (IllegalArgumentException e2) {
              e1 = e2;
            }
          }
          catch (IllegalArgumentException e2) {
            e = e2;
            throw c(e);
          }
        }
        try {
          throw c(e1);
        }
        catch (IllegalArgumentException e2) {
          e = e2;
          throw c(e);
        }
      }
      try {
        args[0] = e(224653980 + (char) -19666, -224653980 + -(char) -23907, (int) key);
        break firstArgSet;
      }
      catch (IllegalArgumentException e1) {
        e = e1;
      }
      throw c(e);
    }
    secondArgSet: {
      IllegalArgumentException e;
      try {
        switch (index) {
          case 7:
            break;
          default:
            args[1] = e(224653980 + (char) -19665, 224785050 - (char) -2749, (int) key);
            if (!secondary) {
              break;
            }
            break secondArgSet;
        }
      }
      catch (IllegalArgumentException e1) {
        try {
          throw c(e1);
        }
        catch (IllegalArgumentException e2) {
          e = e2;
          throw c(e);
        }
      }
      try {
        args[1] = e(224653980 + (char) -19668, 224653980 + (char) -4042, (int) key);
        break secondArgSet;
      }
      catch (IllegalArgumentException e1) {
        e = e1;
      }
      throw c(e);
    }
    thirdArgSet: {
      IllegalArgumentException e;
      IllegalArgumentException e1;
      rethrowThird: {
        try {
          switch (index) {
            case 6:
              break;
            case 7:
              break thirdArgSet;
            default:
              args[2] = e(224653980 + (char) -19667, 224653980 + (char) -8061, (int) key);
              if (!secondary) {
                break;
              }
              break thirdArgSet;
          }
        }
        catch (IllegalArgumentException e2) {
          try {
            throw c(e2);
          }
          catch (IllegalArgumentException e3) {
            e = e3;
            break rethrowThird;
          }
        }
        try {
          try {
            args[2] = e(224653980 + (char) -19662, -224653980 + -(char) -11210, (int) key);
            break thirdArgSet;
          }
          catch (IllegalArgumentException e2) {
            e = e2;
          }
        }
        catch (IllegalArgumentException e2) {
          e1 = e2;
          throw c(e1);
        }
      }
      try {
        throw c(e);
      }
      catch (IllegalArgumentException e2) {
        e1 = e2;
      }
      throw c(e1);
    }
    RuntimeException e;
    exceptionChosen: {
      String message;
      try {
        message = String.format(format, args);
        switch (index) {
          case 7:
            break;
          default:
            e = new IllegalArgumentException(message);
            break exceptionChosen;
        }
      }
      catch (IllegalArgumentException e1) {
        throw c(e1);
      }
      e = new IllegalStateException(message);
    }
    throw e;
  }

  // Returns the exception unchanged
  private static IllegalArgumentException c(IllegalArgumentException e) {
    return e;
  }

  // Decodes and caches one entry of the string table
  private static String e(int hash, int factor, int key2) {
    int index = (hash ^ key2 ^ 0x1570) & 0xffff;
    if (k[index] == null) {
      char[] chars = Z.i[index].toCharArray();
      int salt;
      switch (chars[0] & 0xff) {
        case 0:
          salt = 139;
          break;
        case 1:
          salt = 58;
          break;
        case 2:
          salt = 54;
          break;
        case 3:
          salt = 248;
          break;
        case 4:
          salt = 211;
          break;
        case 5:
          salt = 18;
          break;
        case 6:
          salt = 247;
          break;
        case 7:
          salt = 69;
          break;
        case 8:
          salt = 97;
          break;
        case 9:
          salt = 32;
          break;
        case 10:
          salt = 101;
          break;
        case 11:
          salt = 106;
          break;
        case 12:
          salt = 239;
          break;
        case 13:
          salt = 75;
          break;
        case 14:
          salt = 83;
          break;
        case 15:
          salt = 61;
          break;
        case 16:
          salt = 161;
          break;
        case 17:
          salt = 203;
          break;
        case 18:
          salt = 111;
          break;
        case 19:
          salt = 2;
          break;
        case 20:
          salt = 208;
          break;
        case 21:
          salt = 63;
          break;
        case 22:
          salt = 138;
          break;
        case 23:
          salt = 27;
          break;
        case 24:
          salt = 200;
          break;
        case 25:
          salt = 251;
          break;
        case 26:
          salt = 42;
          break;
        case 27:
          salt = 93;
          break;
        case 28:
          salt = 169;
          break;
        case 29:
          salt = 230;
          break;
        case 30:
          salt = 110;
          break;
        case 31:
          salt = 175;
          break;
        case 32:
          salt = 105;
          break;
        case 33:
          salt = 99;
          break;
        case 34:
          salt = 243;
          break;
        case 35:
          salt = 51;
          break;
        case 36:
          salt = 68;
          break;
        case 37:
          salt = 156;
          break;
        case 38:
          salt = 6;
          break;
        case 39:
          salt = 192;
          break;
        case 40:
          salt = 89;
          break;
        case 41:
          salt = 24;
          break;
        case 42:
          salt = 87;
          break;
        case 43:
          salt = 189;
          break;
        case 44:
          salt = 0;
          break;
        case 45:
          salt = 235;
          break;
        case 46:
          salt = 79;
          break;
        case 47:
          salt = 227;
          break;
        case 48:
          salt = 117;
          break;
        case 49:
          salt = 184;
          break;
        case 50:
          salt = 91;
          break;
        case 51:
          salt = 133;
          break;
        case 52:
          salt = 151;
          break;
        case 53:
          salt = 74;
          break;
        case 54:
          salt = 142;
          break;
        case 55:
          salt = 170;
          break;
        case 56:
          salt = 3;
          break;
        case 57:
          salt = 12;
          break;
        case 58:
          salt = 31;
          break;
        case 59:
          salt = 153;
          break;
        case 60:
          salt = 34;
          break;
        case 61:
          salt = 218;
          break;
        case 62:
          salt = 201;
          break;
        case 63:
          salt = 64;
          break;
        case 64:
          salt = 143;
          break;
        case 65:
          salt = 67;
          break;
        case 66:
          salt = 46;
          break;
        case 67:
          salt = 39;
          break;
        case 68:
          salt = 174;
          break;
        case 69:
          salt = 158;
          break;
        case 70:
          salt = 206;
          break;
        case 71:
          salt = 255;
          break;
        case 72:
          salt = 144;
          break;
        case 73:
          salt = 23;
          break;
        case 74:
          salt = 120;
          break;
        case 75:
          salt = 224;
          break;
        case 76:
          salt = 217;
          break;
        case 77:
          salt = 204;
          break;
        case 78:
          salt = 130;
          break;
        case 79:
          salt = 123;
          break;
        case 80:
          salt = 195;
          break;
        case 81:
          salt = 173;
          break;
        case 82:
          salt = 21;
          break;
        case 83:
          salt = 238;
          break;
        case 84:
          salt = 8;
          break;
        case 85:
          salt = 132;
          break;
        case 86:
          salt = 137;
          break;
        case 87:
          salt = 102;
          break;
        case 88:
          salt = 50;
          break;
        case 89:
          salt = 145;
          break;
        case 90:
          salt = 185;
          break;
        case 91:
          salt = 146;
          break;
        case 92:
          salt = 30;
          break;
        case 93:
          salt = 70;
          break;
        case 94:
          salt = 223;
          break;
        case 95:
          salt = 232;
          break;
        case 96:
          salt = 141;
          break;
        case 97:
          salt = 202;
          break;
        case 98:
          salt = 9;
          break;
        case 99:
          salt = 226;
          break;
        case 100:
          salt = 157;
          break;
        case 101:
          salt = 177;
          break;
        case 102:
          salt = 124;
          break;
        case 103:
          salt = 188;
          break;
        case 104:
          salt = 252;
          break;
        case 105:
          salt = 11;
          break;
        case 106:
          salt = 60;
          break;
        case 107:
          salt = 244;
          break;
        case 108:
          salt = 17;
          break;
        case 109:
          salt = 85;
          break;
        case 110:
          salt = 127;
          break;
        case 111:
          salt = 214;
          break;
        case 112:
          salt = 182;
          break;
        case 113:
          salt = 44;
          break;
        case 114:
          salt = 47;
          break;
        case 115:
          salt = 48;
          break;
        case 116:
          salt = 215;
          break;
        case 117:
          salt = 26;
          break;
        case 118:
          salt = 116;
          break;
        case 119:
          salt = 152;
          break;
        case 120:
          salt = 222;
          break;
        case 121:
          salt = 10;
          break;
        case 122:
          salt = 76;
          break;
        case 123:
          salt = 65;
          break;
        case 124:
          salt = 199;
          break;
        case 125:
          salt = 209;
          break;
        case 126:
          salt = 33;
          break;
        case 127:
          salt = 178;
          break;
        case 128:
          salt = 113;
          break;
        case 129:
          salt = 15;
          break;
        case 130:
          salt = 119;
          break;
        case 131:
          salt = 225;
          break;
        case 132:
          salt = 78;
          break;
        case 133:
          salt = 231;
          break;
        case 134:
          salt = 16;
          break;
        case 135:
          salt = 163;
          break;
        case 136:
          salt = 135;
          break;
        case 137:
          salt = 28;
          break;
        case 138:
          salt = 20;
          break;
        case 139:
          salt = 7;
          break;
        case 140:
          salt = 220;
          break;
        case 141:
          salt = 236;
          break;
        case 142:
          salt = 249;
          break;
        case 143:
          salt = 197;
          break;
        case 144:
          salt = 164;
          break;
        case 145:
          salt = 55;
          break;
        case 146:
          salt = 136;
          break;
        case 147:
          salt = 1;
          break;
        case 148:
          salt = 168;
          break;
        case 149:
          salt = 100;
          break;
        case 150:
          salt = 125;
          break;
        case 151:
          salt = 73;
          break;
        case 152:
          salt = 229;
          break;
        case 153:
          salt = 56;
          break;
        case 154:
          salt = 94;
          break;
        case 155:
          salt = 90;
          break;
        case 156:
          salt = 180;
          break;
        case 157:
          salt = 98;
          break;
        case 158:
          salt = 179;
          break;
        case 159:
          salt = 112;
          break;
        case 160:
          salt = 40;
          break;
        case 161:
          salt = 29;
          break;
        case 162:
          salt = 131;
          break;
        case 163:
          salt = 38;
          break;
        case 164:
          salt = 171;
          break;
        case 165:
          salt = 198;
          break;
        case 166:
          salt = 92;
          break;
        case 167:
          salt = 14;
          break;
        case 168:
          salt = 88;
          break;
        case 169:
          salt = 241;
          break;
        case 170:
          salt = 181;
          break;
        case 171:
          salt = 186;
          break;
        case 172:
          salt = 122;
          break;
        case 173:
          salt = 159;
          break;
        case 174:
          salt = 71;
          break;
        case 175:
          salt = 165;
          break;
        case 176:
          salt = 121;
          break;
        case 177:
          salt = 115;
          break;
        case 178:
          salt = 148;
          break;
        case 179:
          salt = 57;
          break;
        case 180:
          salt = 176;
          break;
        case 181:
          salt = 77;
          break;
        case 182:
          salt = 82;
          break;
        case 183:
          salt = 162;
          break;
        case 184:
          salt = 45;
          break;
        case 185:
          salt = 210;
          break;
        case 186:
          salt = 59;
          break;
        case 187:
          salt = 216;
          break;
        case 188:
          salt = 41;
          break;
        case 189:
          salt = 219;
          break;
        case 190:
          salt = 22;
          break;
        case 191:
          salt = 140;
          break;
        case 192:
          salt = 35;
          break;
        case 193:
          salt = 234;
          break;
        case 194:
          salt = 190;
          break;
        case 195:
          salt = 246;
          break;
        case 196:
          salt = 228;
          break;
        case 197:
          salt = 128;
          break;
        case 198:
          salt = 72;
          break;
        case 199:
          salt = 155;
          break;
        case 200:
          salt = 193;
          break;
        case 201:
          salt = 108;
          break;
        case 202:
          salt = 194;
          break;
        case 203:
          salt = 213;
          break;
        case 204:
          salt = 5;
          break;
        case 205:
          salt = 86;
          break;
        case 206:
          salt = 4;
          break;
        case 207:
          salt = 19;
          break;
        case 208:
          salt = 254;
          break;
        case 209:
          salt = 183;
          break;
        case 210:
          salt = 150;
          break;
        case 211:
          salt = 207;
          break;
        case 212:
          salt = 84;
          break;
        case 213:
          salt = 95;
          break;
        case 214:
          salt = 160;
          break;
        case 215:
          salt = 191;
          break;
        case 216:
          salt = 172;
          break;
        case 217:
          salt = 242;
          break;
        case 218:
          salt = 104;
          break;
        case 219:
          salt = 245;
          break;
        case 220:
          salt = 36;
          break;
        case 221:
          salt = 212;
          break;
        case 222:
          salt = 154;
          break;
        case 223:
          salt = 167;
          break;
        case 224:
          salt = 253;
          break;
        case 225:
          salt = 43;
          break;
        case 226:
          salt = 13;
          break;
        case 227:
          salt = 114;
          break;
        case 228:
          salt = 205;
          break;
        case 229:
          salt = 80;
          break;
        case 230:
          salt = 53;
          break;
        case 231:
          salt = 187;
          break;
        case 232:
          salt = 37;
          break;
        case 233:
          salt = 96;
          break;
        case 234:
          salt = 237;
          break;
        case 235:
          salt = 233;
          break;
        case 236:
          salt = 129;
          break;
        case 237:
          salt = 62;
          break;
        case 238:
          salt = 49;
          break;
        case 239:
          salt = 134;
          break;
        case 240:
          salt = 66;
          break;
        case 241:
          salt = 221;
          break;
        case 242:
          salt = 118;
          break;
        case 243:
          salt = 107;
          break;
        case 244:
          salt = 103;
          break;
        case 245:
          salt = 196;
          break;
        case 246:
          salt = 166;
          break;
        case 247:
          salt = 52;
          break;
        case 248:
          salt = 240;
          break;
        case 249:
          salt = 147;
          break;
        case 250:
          salt = 126;
          break;
        case 251:
          salt = 25;
          break;
        case 252:
          salt = 250;
          break;
        case 253:
          salt = 109;
          break;
        case 254:
          salt = 81;
          break;
        default:
          salt = 149;
          break;
      }
      int shift = salt;
      int mixed;
      int evenMask = ((mixed = factor ^ key2) & 0xff) - shift;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mixed & 0xffff) >>> 8) - shift;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int pos = 0; pos < chars.length; pos++) {
        int parity = pos % 2;
        int at = pos;
        char c = chars[at];
        if (parity == 0) {
          chars[at] = (char) (c ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[pos]) & 0xff;
        }
        else {
          chars[at] = (char) (c ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[pos]) & 0xff;
        }
      }
      k[index] = new String(chars).intern();
    }
    return k[index];
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
