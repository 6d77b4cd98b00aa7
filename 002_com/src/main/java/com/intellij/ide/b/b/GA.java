package com.intellij.ide.b.b;

import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.util.Key;
import com.intellij.util.SmartList;
import com.jetbrains.codeWithMe.model.g;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GA extends com.intellij.ide.b.V {
  private com.intellij.ide.b.W F;
  private com.intellij.ide.b.j B;
  private com.intellij.ide.b.D.GL D;
  private final ConcurrentMap<String, GW> a;

  public GA() {
    long seed = 125760997823129L;
    long productArgs = seed ^ 0x7626932f4566L;
    int argHigh = (int) (productArgs >>> 32);
    int argMid = (int) (productArgs << 32 >>> 48);
    int argLow = (int) (productArgs << 48 >>> 48);
    long bKey = seed ^ 0x533ff2d12f98L;
    long fKey = seed ^ 0x420e393e6d9cL;
    long nameKey = seed ^ 0x4ba132b17b7dL;
    long sourceKey = seed ^ 0x2621cc3f8263L;
    long dKey = seed ^ 0x348f409d34ceL;
    try {
      // Flow marker: null on the normal path
      String[] marker = GW.G_19();
      a = new ConcurrentHashMap<>();
      rR service = new rR();
      g.c(1389290359012285675L, seed).set(null, service);
      Object[] args = g.a(argHigh, (short) argMid, ApplicationNamesInfo.getInstance().getLowercaseProductName(), (char) argLow);
      Method m = g.d(1194848836850429701L, seed);
      com.intellij.ide.b.k dbCtx;
      try {
        dbCtx = (com.intellij.ide.b.k) m.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      if (marker != null) {
        return;
      }
      if (dbCtx == null) {
        dbCtx = (com.intellij.ide.b.k) g.c(1194720744982676903L, seed).get(null);
      }

      B = new C(bKey, dbCtx);
      F = new com.intellij.ide.b.W(dbCtx, fKey);
      Object[] nameArgs = g.a(nameKey);
      Method nameMethod = g.d(1433613882744313373L, seed);

      String name;
      try {
        name = (String) nameMethod.invoke(dbCtx, nameArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      D = new com.intellij.ide.b.D.GL(new com.intellij.ide.runtime.I(name, sourceKey), dKey);
      g.c(1390436831275906854L, seed).setBoolean(this, true);
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  public GW G(String pluginId, Function factory, long key) {
    try {
      Object map = g.c(5751199036980192647L, key).get(this);
      Object[] args = g.a(pluginId, factory);
      Method method = g.d(5751975088808235529L, key);

      Object result;
      try {
        result = method.invoke(map, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return (GW) result;
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  public GW G(long key, String pluginId) {
    try {
      Object map = g.c(-5244372861254099601L, key).get(this);
      Object[] args = g.a(pluginId);
      Method method = g.d(-5243596462637071225L, key);

      Object result;
      try {
        result = method.invoke(map, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return (GW) result;
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  public GW b(String pluginId, long key) {
    try {
      long initKey = key ^ 0x5d532344cd5cL;
      int argHigh = (int) (initKey >>> 32);
      int argMid = (int) (initKey << 32 >>> 48);
      int argLow = (int) (initKey << 48 >>> 48);
      String[] marker = GW.G_19();
      Object map = g.c(1531049457543462760L, key).get(this);
      Object[] args = g.a(pluginId);
      Method method = g.d(1530299245931958220L, key);

      Object result;
      try {
        result = method.invoke(map, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      GW ctx = (GW) result;
      try {
        if (marker != null) {
          return ctx;
        }
        if (ctx == null) {
          return ctx;
        }
        Object[] initArgs = g.a(argHigh, (short) argMid, (char) argLow);
        Method initMethod = g.d(1530377022912221612L, key);

        try {
          initMethod.invoke(ctx, initArgs);
          return ctx;
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } catch (IllegalStateException e) {
        throw a(e);
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  @NotNull
  @Override
  public Iterable G(int keyHigh, short keyMid, char keyLow) {
    try {
      long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      try {
        Object[] args = g.d();
        Method method = g.d(6712568667925793455L, key);

        List items;
        try {
          items = (List) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (keyMid <= 0 && items == null) {
          Object[] errorArgs = g.a(0);
          Method reportMethod = g.d(6821472001734760801L, key);

          try {
            reportMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return items;
      } catch (IllegalStateException e) {
        throw a(e);
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  @Override
  public boolean r(long key) {
    try {
      String[] marker = GW.G_19();
      try {
        Object target = g.c(-2178780050937525356L, key).get(this);
        Object[] args = g.d();
        Method method = g.d(-2170995464800048201L, key);

        boolean result;
        try {
          result = (Boolean) method.invoke(target, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (marker == null) {
          result = !result;
        }
        return result;
      } catch (IllegalStateException e) {
        throw a(e);
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  @Override
  public void G(@Nullable String eventId, @Nullable long value, @Nullable String text, com.intellij.ide.b.i handler) {
  }

  @Override
  public void G(@NotNull com.intellij.ide.b.J target, long key) {
    try {
      try {
        if (key >= 0L && target == null) {
          Object[] errorArgs = g.a(1);
          Method reportMethod = g.d(5572530485525170846L, key);

          try {
            reportMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalStateException e) {
        throw a(e);
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  @Override
  public com.intellij.ide.b.f G_5(long key) {
    try {
      Object[] args = g.a(g.c(-4890841407308391720L, key).get(this));
      Method method = g.d(-4890628045044368957L, key);

      try {
        return (com.intellij.ide.b.f) method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  private com.intellij.ide.b.f G(com.intellij.ide.b.D.GL loadingWorkspace) {
    return new GV(this, loadingWorkspace);
  }

  @NotNull
  @Override
  public com.intellij.ide.b.W G_4(long key) {
    try {
      long elementKey = key ^ 0L;
      String[] marker = GW.G_19();
      Object map = g.c(-5849202263424760700L, key).get(this);
      Object[] valuesArgs = g.d();
      Method valuesMethod = g.d(-5849079127416984318L, key);

      Object values;
      try {
        values = valuesMethod.invoke(map, valuesArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] iteratorArgs = g.d();
      Method iteratorMethod = g.d(-5941332070546862942L, key);

      Iterator iterator;
      try {
        iterator = (Iterator) iteratorMethod.invoke(values, iteratorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      try {
        // Takes the first registered entry, falling back to the own field when there is none
        Object first = iterator;
        boolean found = true;
        Object[] hasNextArgs = marker;
        if (key <= 0L || hasNextArgs == null) {
          if (key > 0L) {
            hasNextArgs = g.d();
          }
          Method hasNextMethod = g.d(-5941021612317723559L, key);

          boolean hasNext;
          try {
            hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          found = hasNext;
          if (hasNext) {
            Object[] nextArgs = g.d();
            Method nextMethod = g.d(-5940929292422885442L, key);

            try {
              first = nextMethod.invoke(iterator, nextArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }

        if (!found) {
          com.intellij.ide.b.W result = (com.intellij.ide.b.W) g.c(-5849590615902012605L, key).get(this);
          if (key > 0L && result == null) {
            Object[] errorArgs = g.a(3);
            Method reportMethod = g.d(-5849146791092639464L, key);

            try {
              reportMethod.invoke(null, errorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          return result;
        }

        GW entry = (GW) first;
        Object[] elementArgs = g.a(elementKey);
        Method elementMethod = g.d(-5953185507864420121L, key);

        com.intellij.ide.b.W result;
        try {
          result = (com.intellij.ide.b.W) elementMethod.invoke(entry, elementArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (key > 0L && result == null) {
          Object[] errorArgs = g.a(2);
          Method reportMethod = g.d(-5849146791092639464L, key);

          try {
            reportMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return result;
      } catch (IllegalStateException e) {
        throw a(e);
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  @Override
  public String G_7(long key) {
    try {
      long ownerKey = key ^ 0x354b1efdb4acL;
      long childKey = key ^ 0x4373b572c11bL;
      long textKey = key ^ 0x5e1262286783L;
      Object[] ownerArgs = g.a(ownerKey);
      Method ownerMethod = g.d(894440780902622767L, key);

      Object owner;
      try {
        owner = ownerMethod.invoke(this, ownerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] childArgs = g.a(childKey);
      Method childMethod = g.d(1143744603994603233L, key);

      Object child;
      try {
        child = childMethod.invoke(owner, childArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] textArgs = g.a(textKey);
      Method textMethod = g.d(1088513798195776227L, key);

      String text;
      try {
        text = (String) textMethod.invoke(child, textArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return text + b(1392749820 - (char) -30253, -1392749820 - -19984, (int) key);
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  @NotNull
  @Override
  public com.intellij.ide.b.j G_9(long key) {
    try {
      long elementKey = key ^ 0L;
      String[] marker = GW.G_19();
      Object map = g.c(-5132070953303928176L, key).get(this);
      Object[] valuesArgs = g.d();
      Method valuesMethod = g.d(-5131947821792445674L, key);

      Object values;
      try {
        values = valuesMethod.invoke(map, valuesArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] iteratorArgs = g.d();
      Method iteratorMethod = g.d(-4929074526685553994L, key);

      Iterator iterator;
      try {
        iterator = (Iterator) iteratorMethod.invoke(values, iteratorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      try {
        // Takes the first registered entry, falling back to the own field when there is none
        Object first = iterator;
        boolean found = true;
        Object[] hasNextArgs = marker;
        if (key <= 0L || hasNextArgs == null) {
          if (key > 0L) {
            hasNextArgs = g.d();
          }
          Method hasNextMethod = g.d(-4928893531655626163L, key);

          boolean hasNext;
          try {
            hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          found = hasNext;
          if (hasNext) {
            Object[] nextArgs = g.d();
            Method nextMethod = g.d(-4928669274358425174L, key);

            try {
              first = nextMethod.invoke(iterator, nextArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }

        if (!found) {
          com.intellij.ide.b.j result = (com.intellij.ide.b.j) g.c(-5132381980508382047L, key).get(this);
          if (key > 0L && result == null) {
            Object[] errorArgs = g.a(5);
            Method reportMethod = g.d(-5131875022924759284L, key);

            try {
              reportMethod.invoke(null, errorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          return result;
        }

        GW entry = (GW) first;
        Object[] elementArgs = g.a(elementKey);
        Method elementMethod = g.d(-4936915296401313896L, key);

        com.intellij.ide.b.j result;
        try {
          result = (com.intellij.ide.b.j) elementMethod.invoke(entry, elementArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (key >= 0L && result == null) {
          Object[] errorArgs = g.a(4);
          Method reportMethod = g.d(-5131875022924759284L, key);

          try {
            reportMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return result;
      } catch (IllegalStateException e) {
        throw a(e);
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  @NotNull
  @Override
  public Deferred G_10(long key) {
    try {
      long asyncKey = key ^ 0x2464c043eb2L;
      try {
        Object[] args = g.a(asyncKey, GlobalScope.INSTANCE, (Supplier<List>) () -> {
          try {
            long seed = 11586310558627L;
            long collectKey = seed ^ 0x6f2d064c1194L;
            long awaitKey = seed ^ 0x61b6f74914f1L;
            String[] marker = GW.G_19();
            SmartList list = new SmartList();
            Object map = g.c(-3337342454357918728L, seed).get(this);
            Object[] valuesArgs = g.d();
            Method valuesMethod = g.d(-3337184136058449282L, seed);

            Object values;
            try {
              values = valuesMethod.invoke(map, valuesArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            Object[] iteratorArgs = g.d();
            Method iteratorMethod = g.d(-3247041705489632290L, seed);

            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(values, iteratorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }

            while (true) {
              Object[] hasNextArgs = g.d();
              Method hasNextMethod = g.d(-3246719975118845147L, seed);

              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }

              Object[] nextArgs = g.d();
              Method nextMethod = g.d(-3246671501437849406L, seed);

              Object element;
              try {
                element = nextMethod.invoke(iterator, nextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              GW entry = (GW) element;
              Object[] collectArgs = g.a(collectKey);
              Method collectMethod = g.d(-3296058256363811137L, seed);

              Deferred pending;
              try {
                pending = (Deferred) collectMethod.invoke(entry, collectArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }

              try {
                // Waits for each entry's result before adding it
                Object[] awaitArgs = g.a(awaitKey, pending);
                Method awaitMethod = g.d(-3290854693824730336L, seed);

                try {
                  awaitMethod.invoke(null, awaitArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }

                if (marker != null) {
                  return list;
                }

                Object[] addArgs = g.a(pending.getCompleted());
                Method addMethod = g.d(-3244308809052505926L, seed);

                try {
                  addMethod.invoke(list, addArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (IllegalStateException e) {
                throw a(e);
              }
            }

            return list;
          } catch (Throwable t) {
            throw rethrow$(t);
          }
        });
        Method method = g.d(-4595384943653074625L, key);

        Deferred deferred;
        try {
          deferred = (Deferred) method.invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (key > 0L && deferred == null) {
          Object[] errorArgs = g.a(6);
          Method reportMethod = g.d(-4594835011995121680L, key);

          try {
            reportMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        return deferred;
      } catch (IllegalStateException e) {
        throw a(e);
      }
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  // Builds and throws the error for a failed null check; code is the check's number
  private static void b(int code) {
    long seed = 138931424985682L;
    String[] marker = GW.G_19();
    String message;
    if (code == 1 || code == 7) message = b(2117829060 + (char) -21157, -2117829060 + -(char) -12595, (int) seed);
    else message = b(2117829060 + (char) -21158, 2117829060 + (char) -28475, (int) seed);
    int nb_args;
    if (marker != null) nb_args = code;
    else if (code == 1 || code == 7) nb_args = 3;
    else nb_args = 2;
    Object[] args = new Object[nb_args];
    if (marker == null) {
      if (code == 1 || code == 7) args[0] = b(2117829060 + (char) -21163, 2117829060 + (char) -18930, (int) seed);
      else args[0] = b(2117829060 + (char) -21164, -2117829060 + -(char) -29605, (int) seed);
    }

    if (marker != null) args[1] = b(2117829060 + (char) -21166, 2117829060 + (char) -8831, (int) seed);
    else if (code == 1 || code == 7) args[1] = b(2117829060 + (char) -21161, -2117829060 + -(char) -28069, (int) seed);
    else if (code == 2 || code == 3) args[1] = b(2117829060 + (char) -21168, -2117829060 + -(char) -28918, (int) seed);
    else if (code == 4 || code == 5) args[1] = b(2117829060 + (char) -21167, 2117829060 + (char) -31075, (int) seed);
    else if (code == 6) args[1] = b(2117829060 + (char) -21166, 2117829060 + (char) -8831, (int) seed);
    else args[1] = b(2117829060 + (char) -21162, 2117829060 + (char) -17322, (int) seed);

    if (marker != null) args[2] = b(2117829060 + (char) -21172, 2117829060 + (char) -1864, (int) seed);
    else if (code == 1) args[2] = b(2117829060 + (char) -21165, 2117829060 + (char) -2035, (int) seed);
    else if (code == 7) args[2] = b(2117829060 + (char) -21172, 2117829060 + (char) -1864, (int) seed);

    message = String.format(message, args);
    if (code == 1 || code == 7) throw new IllegalArgumentException(message);
    else throw new IllegalStateException(message);
  }

  public static synchronized GA G_12(long key) {
    try {
      long checkKey = key ^ 0x2d9121b8aebL;
      long lookupKey = key ^ 0x46e7c515bd1dL;
      long registerKey = key ^ 0x38cc2e25d096L;
      String[] marker = GW.G_19();
      com.intellij.ide.b.V instance;
      try {
        Object[] checkArgs = g.a(checkKey);
        Method checkMethod = g.d(-3353489979803980329L, key);

        boolean registered;
        try {
          registered = (Boolean) checkMethod.invoke(null, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }

        if (registered) {
          Object[] lookupArgs = g.a(lookupKey);
          Method lookupMethod = g.d(-3309341426494382299L, key);

          try {
            instance = (com.intellij.ide.b.V) lookupMethod.invoke(null, lookupArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } else {
          Object[] registerArgs = g.a(registerKey, new GA());
          Method registerMethod = g.d(-3353402165650497078L, key);

          try {
            instance = (com.intellij.ide.b.V) registerMethod.invoke(null, registerArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalStateException e) {
        throw a(e);
      }

      if (marker == null && !(instance instanceof GA)) {
        return null;
      }
      return (GA) instance;
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  public static void G(long key, @NotNull Future future, @NotNull com.intellij.ide.b.D.Gu action) {
    try {
      try {
        if (key < 0L) {
          return;
        }
        if (action == null) {
          Object[] errorArgs = g.a(7);
          Method reportMethod = g.d(-2804624991814492456L, key);

          try {
            reportMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalStateException e) {
        throw a(e);
      }

      SwingUtilities.invokeLater(new Gl(future, action));
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  public static final Key<String> I;
  private static final String[] d;
  private static final String[] f;

  // Unpacks the encoded string table: length-prefixed chunks, two blocks with different masks
  static {
    long seed = 13261694517759L;
    String[] table = new String[13];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int pos = -1;
    int mask = 72;
    boolean lastBlock = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int salt;
        switch (j % 7) {
          case 0 -> salt = 117;
          case 1 -> salt = 40;
          case 2 -> salt = 24;
          case 3 -> salt = 21;
          case 4 -> salt = 75;
          case 5 -> salt = 11;
          default -> salt = 54;
        }
        chars[j] = (char) (chars[j] ^ (mask ^ salt));
        j++;
      } while (j < chars.length);
      table[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0007';
      pos = -1;
      mask = 108;
      lastBlock = true;
    }
    d = table;
    f = new String[13];
    I = Key.create(b(-1164425880 + -(char) -10056, -1164425880 + -(char) -4982, (int) seed));
  }

  // Decodes and caches one entry of the string table
  private static String b(int indexKey, int cipherKey, int seed) {
    int nr = ((indexKey) ^ (seed) ^ 0x2d4e) & 0xffff;
    if (f[nr] == null) {
      char key, keys[] = d[nr].toCharArray();

      switch (keys[0] & 0xff) {
        case 0 -> key = 244;
        case 1 -> key = 211;
        case 2 -> key = 255;
        case 3 -> key = 64;
        case 4 -> key = 56;
        case 5 -> key = 20;
        case 6 -> key = 39;
        case 7 -> key = 148;
        case 8 -> key = 23;
        case 9 -> key = 152;
        case 10 -> key = 253;
        case 11 -> key = 19;
        case 12 -> key = 168;
        case 13 -> key = 246;
        case 14 -> key = 88;
        case 15 -> key = 167;
        case 16 -> key = 242;
        case 17 -> key = 172;
        case 18 -> key = 207;
        case 19 -> key = 72;
        case 20 -> key = 58;
        case 21 -> key = 226;
        case 22 -> key = 188;
        case 23 -> key = 195;
        case 24 -> key = 114;
        case 25 -> key = 99;
        case 26 -> key = 97;
        case 27 -> key = 217;
        case 28 -> key = 120;
        case 29 -> key = 126;
        case 30 -> key = 18;
        case 31 -> key = 110;
        case 32 -> key = 30;
        case 33 -> key = 227;
        case 34 -> key = 49;
        case 35 -> key = 89;
        case 36 -> key = 24;
        case 37 -> key = 145;
        case 38 -> key = 131;
        case 39 -> key = 181;
        case 40 -> key = 163;
        case 41 -> key = 123;
        case 42 -> key = 92;
        case 43 -> key = 74;
        case 44 -> key = 52;
        case 45 -> key = 112;
        case 46 -> key = 119;
        case 47 -> key = 189;
        case 48 -> key = 209;
        case 49 -> key = 235;
        case 50 -> key = 135;
        case 51 -> key = 2;
        case 52 -> key = 125;
        case 53 -> key = 28;
        case 54 -> key = 22;
        case 55 -> key = 240;
        case 56 -> key = 215;
        case 57 -> key = 238;
        case 58 -> key = 86;
        case 59 -> key = 183;
        case 60 -> key = 14;
        case 61 -> key = 194;
        case 62 -> key = 247;
        case 63 -> key = 84;
        case 64 -> key = 80;
        case 65 -> key = 34;
        case 66 -> key = 48;
        case 67 -> key = 127;
        case 68 -> key = 236;
        case 69 -> key = 106;
        case 70 -> key = 124;
        case 71 -> key = 199;
        case 72 -> key = 233;
        case 73 -> key = 206;
        case 74 -> key = 21;
        case 75 -> key = 210;
        case 76 -> key = 42;
        case 77 -> key = 3;
        case 78 -> key = 216;
        case 79 -> key = 241;
        case 80 -> key = 201;
        case 81 -> key = 252;
        case 82 -> key = 55;
        case 83 -> key = 185;
        case 84 -> key = 166;
        case 85 -> key = 146;
        case 86 -> key = 239;
        case 87 -> key = 51;
        case 88 -> key = 108;
        case 89 -> key = 29;
        case 90 -> key = 141;
        case 91 -> key = 43;
        case 92 -> key = 134;
        case 93 -> key = 151;
        case 94 -> key = 187;
        case 95 -> key = 249;
        case 96 -> key = 182;
        case 97 -> key = 107;
        case 98 -> key = 25;
        case 99 -> key = 27;
        case 100 -> key = 184;
        case 101 -> key = 250;
        case 102 -> key = 254;
        case 103 -> key = 41;
        case 104 -> key = 193;
        case 105 -> key = 153;
        case 106 -> key = 61;
        case 107 -> key = 0;
        case 108 -> key = 219;
        case 109 -> key = 173;
        case 110 -> key = 223;
        case 111 -> key = 94;
        case 112 -> key = 35;
        case 113 -> key = 11;
        case 114 -> key = 68;
        case 115 -> key = 65;
        case 116 -> key = 83;
        case 117 -> key = 26;
        case 118 -> key = 113;
        case 119 -> key = 63;
        case 120 -> key = 231;
        case 121 -> key = 197;
        case 122 -> key = 192;
        case 123 -> key = 66;
        case 124 -> key = 57;
        case 125 -> key = 111;
        case 126 -> key = 212;
        case 127 -> key = 161;
        case 128 -> key = 208;
        case 129 -> key = 47;
        case 130 -> key = 129;
        case 131 -> key = 203;
        case 132 -> key = 75;
        case 133 -> key = 90;
        case 134 -> key = 180;
        case 135 -> key = 245;
        case 136 -> key = 171;
        case 137 -> key = 220;
        case 138 -> key = 105;
        case 139 -> key = 150;
        case 140 -> key = 91;
        case 141 -> key = 95;
        case 142 -> key = 136;
        case 143 -> key = 179;
        case 144 -> key = 5;
        case 145 -> key = 54;
        case 146 -> key = 202;
        case 147 -> key = 234;
        case 148 -> key = 79;
        case 149 -> key = 164;
        case 150 -> key = 59;
        case 151 -> key = 155;
        case 152 -> key = 139;
        case 153 -> key = 232;
        case 154 -> key = 77;
        case 155 -> key = 218;
        case 156 -> key = 156;
        case 157 -> key = 115;
        case 158 -> key = 160;
        case 159 -> key = 10;
        case 160 -> key = 170;
        case 161 -> key = 178;
        case 162 -> key = 12;
        case 163 -> key = 36;
        case 164 -> key = 118;
        case 165 -> key = 101;
        case 166 -> key = 17;
        case 167 -> key = 191;
        case 168 -> key = 159;
        case 169 -> key = 196;
        case 170 -> key = 147;
        case 171 -> key = 15;
        case 172 -> key = 100;
        case 173 -> key = 38;
        case 174 -> key = 104;
        case 175 -> key = 214;
        case 176 -> key = 230;
        case 177 -> key = 117;
        case 178 -> key = 137;
        case 179 -> key = 7;
        case 180 -> key = 190;
        case 181 -> key = 1;
        case 182 -> key = 138;
        case 183 -> key = 102;
        case 184 -> key = 175;
        case 185 -> key = 237;
        case 186 -> key = 45;
        case 187 -> key = 69;
        case 188 -> key = 158;
        case 189 -> key = 198;
        case 190 -> key = 76;
        case 191 -> key = 87;
        case 192 -> key = 40;
        case 193 -> key = 50;
        case 194 -> key = 157;
        case 195 -> key = 143;
        case 196 -> key = 62;
        case 197 -> key = 13;
        case 198 -> key = 78;
        case 199 -> key = 169;
        case 200 -> key = 225;
        case 201 -> key = 149;
        case 202 -> key = 44;
        case 203 -> key = 176;
        case 204 -> key = 32;
        case 205 -> key = 122;
        case 206 -> key = 103;
        case 207 -> key = 204;
        case 208 -> key = 82;
        case 209 -> key = 248;
        case 210 -> key = 224;
        case 211 -> key = 8;
        case 212 -> key = 60;
        case 213 -> key = 4;
        case 214 -> key = 98;
        case 215 -> key = 186;
        case 216 -> key = 128;
        case 217 -> key = 243;
        case 218 -> key = 116;
        case 219 -> key = 93;
        case 220 -> key = 133;
        case 221 -> key = 96;
        case 222 -> key = 221;
        case 223 -> key = 200;
        case 224 -> key = 109;
        case 225 -> key = 81;
        case 226 -> key = 53;
        case 227 -> key = 165;
        case 228 -> key = 67;
        case 229 -> key = 222;
        case 230 -> key = 205;
        case 231 -> key = 154;
        case 232 -> key = 228;
        case 233 -> key = 229;
        case 234 -> key = 46;
        case 235 -> key = 142;
        case 236 -> key = 130;
        case 237 -> key = 251;
        case 238 -> key = 31;
        case 239 -> key = 144;
        case 240 -> key = 213;
        case 241 -> key = 85;
        case 242 -> key = 9;
        case 243 -> key = 37;
        case 244 -> key = 162;
        case 245 -> key = 174;
        case 246 -> key = 33;
        case 247 -> key = 140;
        case 248 -> key = 16;
        case 249 -> key = 121;
        case 250 -> key = 73;
        case 251 -> key = 132;
        case 252 -> key = 70;
        case 253 -> key = 6;
        case 254 -> key = 71;
        default -> key = 177;
      }

      int idx1, idx2;
      idx2 = ((idx1 = cipherKey ^ seed) & 0xff) - key;
      if (idx2 < 0)
        idx2 += 256;
      int n = ((idx1 & 0xffff) >>> 8) - key;
      if (n < 0)
        n += 256;
      for (int j = 0; j < keys.length; j++) {
        if (j % 2 == 0) {
          keys[j] = (char) (keys[j] ^ idx2);
          idx2 = ((keys[j] ^ (idx2 >>> 3 | idx2 << 5)) & 0xff);
        } else {
          keys[j] = (char) (keys[j] ^ n);
          n = ((keys[j] ^ (n >>> 3 | n << 5)) & 0xff);
        }
      }
      f[nr] = new String(keys).intern();
    }
    return f[nr];
  }

  private static IllegalStateException a(IllegalStateException e) { return e; }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
