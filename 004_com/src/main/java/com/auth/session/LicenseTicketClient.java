package com.auth.session;

import com.ralmevio.update.ByteCodec;
import com.auth.client.core.AuthService;
import com.auth.client.core.ErrorReporter;
import com.auth.client.core.LicenseClient;
import com.auth.client.core.LicenseException;
import com.auth.client.core.TokenHolder;
import com.auth.client.core.Worker;
import com.auth.client.core.crypto.Crypto;
import com.auth.shared.codec.IdCodec;
import com.auth.shared.model.LicenseValue;
import com.jetbrains.ls.responses.AbstractFloatingResponse;
import com.jetbrains.ls.responses.ObtainTicketResponse;
import com.jetbrains.ls.responses.PingResponse;
import com.jetbrains.ls.responses.ProlongTicketResponse;
import com.jetbrains.ls.responses.ReleaseTicketResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

// Floating license client: obtains, prolongs, pings and releases tickets
public final class LicenseTicketClient extends AbstractLicenseClient implements LicenseClient {
  private final int clientId;
  private final LicenseSource ticketStore;

  @Override
  protected String getProductCode() {
    try {
      long _h = 22767947568903L;
      Object[] args = ReflectionHelper.emptyArgs();
      Method m = ReflectionHelper.resolveMethod(6298472774222820144L, _h);
      try {
        return (String) m.invoke(null, args);
      } catch (InvocationTargetException exc_) {
        throw exc_.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  public String getSessionId() {
    final BundledPlugin _plugin = getBundledPlugin();
    final String ticketId = getTicketId(_plugin);
    return ticketId != null ? ticketId : getTicketId(ticketStore.get());
  }

  private static String getTicketId(final BundledPlugin _plugin) {
    final String ticketId = _plugin == null ? null : _plugin.getCode();
    return ticketId != null && !ticketId.isEmpty() ? ticketId : null;
  }

  @Override
  public void refreshSession() {
    long _h = 109670436735466L;
    long k1 = _h ^ 0x63718366ed49L;
    long k2 = _h ^ 0x3321199a48ccL;
    final BundledPlugin _plugin = ticketStore.get();
    if (_plugin == null) {
      return;
    }
    final String ticketId = _plugin.getCode();
    if (ticketId == null || ticketId.isEmpty()) {
      return;
    }
    if (AuthService.isAuthorized(k1)) {
      try {
        final BundledPlugin _pl = loader.shouldKeepTicket(k2) ? _plugin : getTicket(ticketId, null);
        setSession((LicenseValue) _pl);
      } catch (LicenseException exc) {
        setSession((LicenseValue) _plugin);
      }
    } else {
      setSession((LicenseValue) _plugin);
    }
  }

  @Override
  public void closeSession() {
    String ticketId = null;
    String version = null;
    final BundledPlugin _plugin = getBundledPlugin();
    if (_plugin != null) {
      ticketId = _plugin.getCode();
      version = _plugin.getVersion();
    }
    releaseTicket(ticketId, version);
    clearState();
    setSession((LicenseValue) null);
    if (ticketId == null) {
      return;
    }
    loader.getContext().clearTicket(ticketId);
  }

  @Override
  public void storeSession(LicenseValue value) throws LicenseWriteException {
    ticketStore.store(value);
  }

  public LicenseTicketClient(@NotNull Worker worker, PluginLoader loader) {
    super(worker, worker.getConfig(), loader);

    long own_hash = 123774181229755L;
    long k_id = own_hash ^ 0x5bda8a93b664L;
    long k_codec = own_hash ^ 0x206c5f4af35eL;
    long k_split = own_hash ^ 0x61f1788cff43L;

    char ac_ = (char) (k_split >>> 48);
    short leb128 = (short) (k_split << 16 >>> 48);
    int ref = (int) (k_split << 32 >>> 32);

    try {
      this.clientId = IdCodec.decodeId(worker.getKey(), k_id);
      this.ticketStore = worker.getProductCode();
      Object[] args_ = ReflectionHelper.packArgs((String) ByteCodec.decode(k_codec).decode(ac_, leb128, ref));
      Method m_ = ReflectionHelper.resolveMethod(-4263750773821040595L, own_hash);
      try {
        m_.invoke(null, args_);
      } catch (InvocationTargetException exc_) {
        throw exc_.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  @Override
  @NotNull
  protected TicketStatus prolongTicket(BundledPlugin _plugin) {
    long _h = 23844859710607L;
    long k1 = _h ^ 0x2a1d65d7d709L;
    long k2 = _h ^ 0x4326b0c54801L;
    final String ticketId = _plugin.getCode();
    try {
      checkTicketId(ticketId);
      if (!_plugin.canProlong()) {
        return TicketStatus.REFUSED;
      }
      ProlongTicketResponse response = (ProlongTicketResponse) loader.getContext().execute(ticketId, (tickId, dbg) -> {
        long _k4 = 51234662257970L;
        try {
          Object[] args = ReflectionHelper.packArgs(tickId, _k4 ^ 0x11b3417a7c23L, _plugin.getVersion(),
                    getFingerprint(), dbg);
          Method m = ReflectionHelper.resolveMethod(1531932655397269103L, _k4);
          return (ProlongTicketResponse) m.invoke(null, args);
        } catch (InvocationTargetException exc_) {
          throw sneakyThrow(exc_.getTargetException());
        } catch (Throwable exc_) {
          throw sneakyThrow(exc_);
        }
      }, responseMatcher());
      if (response.getResponseCode() != (ResponseCode) ReflectionHelper.resolveField(-8300354727027835974L, _h).get(null)) {
        return TicketStatus.REFUSED;
      }
      String token;
      String clientSecret;
      {
        Object[] args = ReflectionHelper.emptyArgs();
        Method m = ReflectionHelper.resolveMethod(-8301432845537957517L, _h);
        String _e1;
        try {
          _e1 = (String) m.invoke(response, args);
        } catch (InvocationTargetException exc_) {
          throw exc_.getTargetException();
        }
        Object[] args_ = ReflectionHelper.packArgs(response, k1);
        Method m_ = ReflectionHelper.resolveMethod(-8301374813698192382L, _h);
        try {
          clientSecret = (String) m_.invoke(null, args_);
        } catch (InvocationTargetException exc_) {
          throw exc_.getTargetException();
        }
        _e1 = (_e1 == null) ? "" : _e1;
        token = _e1;
      }
      {
        Object[] args = ReflectionHelper.packArgs(clientSecret, k2, token,
                  new com.jetbrains.g.B.s[] {com.jetbrains.g.B.s.c_2});
        Method m = ReflectionHelper.resolveMethod(-8301527651397916616L, _h);
        try {
          m.invoke(null, args);
        } catch (InvocationTargetException exc_) {
          throw exc_.getTargetException();
        }
      }
      String newTicket;
      {
        Object[] args = ReflectionHelper.emptyArgs();
        Method m = ReflectionHelper.resolveMethod(-8294882319145286633L, _h);
        try {
          newTicket = (String) m.invoke(response, args);
        } catch (InvocationTargetException exc_) {
          throw exc_.getTargetException();
        }
      }
      _plugin.updateTicket(newTicket);
      authService.getStore().save(_plugin);
      return TicketStatus.OK;
    } catch (com.jetbrains.g.B.Z | VerificationException exc) {
      return TicketStatus.VERIFICATION_FAILED;
    } catch (Throwable exc) {
      StringBuilder builder = new StringBuilder();
      builder.append(decryptString(-798740580 - -(char) -17200, 798740580 - (char) -30305, (int) _h))
             .append(_plugin.getVersion())
             .append(decryptString(-798740580 - -(char) -17199, -798740580 - -(char) -22181, (int) _h))
             .append(ticketId).append(decryptString(-798740580 - -(char) -17198, 798740580 - (char) -13958, (int) _h));
      builder.append(exc.getClass().getName());
      String message = exc.getMessage();
      if (message != null) {
        builder.append(decryptString(-798740580 - -(char) -17197, -798740580 - -(char) -17610, (int) _h))
               .append(message);
      }
      LOG.info(builder.toString());
      return TicketStatus.DISCONNECTED;
    }
  }

  public boolean pingTicket(String ticketId) {
    long _h = 5206714917182L;
    try {
      checkTicketId(ticketId);
      return ((PingResponse) loader.getContext().execute(ticketId, (tickId, dbg) -> {
        long _k2 = 122800356761205L;
        try {
          Object[] args = ReflectionHelper.packArgs(ticketId, _k2 ^ 0x2d5fa4eb33b2L, getFingerprint(), dbg);
          Method m = ReflectionHelper.resolveMethod(-7060115636402141419L, _k2);
          return (PingResponse) m.invoke(null, args);
        } catch (InvocationTargetException exc_) {
          throw sneakyThrow(exc_.getTargetException());
        } catch (Throwable exc_) {
          throw sneakyThrow(exc_);
        }
      }, (response_, exc_) -> Boolean.FALSE, 1000L)).getResponseCode()
          == (ResponseCode) ReflectionHelper.resolveField(-6809963488312207861L, _h).get(null);
    } catch (Throwable exc_) {
      return false;
    }
  }

  @Override
  protected boolean releaseTicket(String ticketId, String version) {
    long _jt_d = 133946274698393L;

    if (ticketId != null && version != null && !version.isEmpty()) {
      try {
        ReleaseTicketResponse response = (ReleaseTicketResponse) loader.getContext().execute(ticketId, (tickId, dbg) -> {
          long _k2 = 82024483703512L;
          try {
            Object[] args = ReflectionHelper.packArgs(_k2 ^ 0x3bc2ab17bc58L, ticketId, version, getFingerprint(), dbg);
            Method m = ReflectionHelper.resolveMethod(-3843777426736552826L, _k2);
            return (ReleaseTicketResponse) m.invoke(null, args);
          } catch (InvocationTargetException exc_) {
            throw sneakyThrow(exc_.getTargetException());
          } catch (Throwable exc_) {
            throw sneakyThrow(exc_);
          }
        }, (response_, exc_) -> Boolean.FALSE, 1000L);
        return response.getResponseCode() == (ResponseCode) ReflectionHelper.resolveField(6114018193364132780L, _jt_d).get(null);
      } catch (Throwable th) {
        LOG.info(decryptString(-870304800 + -(char) -158, 870435870 - (char) -11155, (int) _jt_d) + version
                 + decryptString(-870304800 + -(char) -159, 870435870 - (char) -7371, (int) _jt_d) + ticketId
                 + decryptString(-870304800 + -(char) -153, -870435870 - -(char) -286, (int) _jt_d) + th.getMessage());
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  @NotNull
  protected BundledPlugin obtainTicket(String suggestedId, Consumer<TicketEvent> eventConsumer)
    throws TicketException, TicketConflictException, TicketUnavailableException,
    LicenseRequestException {
    long _wp = 131718767752285L;
    long k1 = _wp ^ 0x487e9fefefdbL;
    long k2 = _wp ^ 0x21454afd70d3L;
    long k3 = _wp ^ 0x4c901c1aa11bL;

    try {
      try {
        checkTicketId(suggestedId);

        com.jetbrains.g.B.a _hr = loader.getContext().execute(suggestedId,
                  (tickId, dbg) -> {
                      long _k7 = 33480774231508L;
                      long _k8 = _k7 ^ 0x5e9fefb2f374L;

                      ObtainTicketResponse response;
                      boolean fingerprinted;
                      try {
                        Object[] args = ReflectionHelper.packArgs(tickId, getFingerprint(), getProductInfo(),
                                  clientId, false, _k8, dbg);
                        Method m = ReflectionHelper.resolveMethod(-6504325709305823405L, _k7);
                        try {
                          response = (ObtainTicketResponse) m.invoke(null, args);
                          fingerprinted = dbg != null;
                        } catch (InvocationTargetException exc_) {
                          throw exc_.getTargetException();
                        }
                      } catch (Throwable exc_) {
                        throw sneakyThrow(unwrap(exc_));
                      }
                      return new com.jetbrains.g.B.a<>(response, fingerprinted);
                  },
                  (response, exc) -> {
                      try {
                        long _kq = 120031617671055L;
                        Object[] args = ReflectionHelper.packArgs((AbstractFloatingResponse) response.g, exc);
                        Method m = ReflectionHelper.resolveMethod(-2321919328594592282L, _kq);
                        Object fail;
                        try {
                          fail = m.invoke(responseMatcher(), args);
                        } catch (InvocationTargetException exc_) {
                          throw exc_.getTargetException();
                        }
                        return (Boolean) fail;
                      } catch (Throwable undeclared) {
                        throw sneakyThrow(undeclared);
                      }
                  });
        ObtainTicketResponse response = (ObtainTicketResponse) _hr.g;

        boolean fingerprinted = Boolean.TRUE.equals(_hr.B);

        if (response.getResponseCode() == (ResponseCode) ReflectionHelper.resolveField(-5468120666505133208L, _wp).get(null)) {
          String token;
          String clientSecret;
          {
            Object[] args = ReflectionHelper.emptyArgs();
            Method m = ReflectionHelper.resolveMethod(-5469339530898501215L, _wp);
            String _e1;
            try {
              _e1 = (String) m.invoke(response, args);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
            Object[] args_ = ReflectionHelper.packArgs(response, k1);
            Method m_ = ReflectionHelper.resolveMethod(-5469069839578614576L, _wp);
            try {
              clientSecret = (String) m_.invoke(null, args_);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
            _e1 = (_e1 == null) ? "" : _e1;
            token = _e1;
          }

          {
            Object[] args = ReflectionHelper.packArgs(
                      clientSecret, k2, token,
                      new com.jetbrains.g.B.s[] {com.jetbrains.g.B.s.c_2});
            Method m = ReflectionHelper.resolveMethod(-5469218267889397526L, _wp);
            try {
              m.invoke(null, args);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }
          String ticketId;
          {
            Object[] args_ = ReflectionHelper.emptyArgs();
            Method m_ = ReflectionHelper.resolveMethod(-5462704750725693733L, _wp);
            try {
              ticketId = (String) m_.invoke(response, args_);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }

          long expires;
          {
            Object[] args = ReflectionHelper.emptyArgs();
            Method m = ReflectionHelper.resolveMethod(-5461925262410472175L, _wp);
            try {
              expires = (Long) m.invoke(response, args);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }
          String productId;
          {
            Object[] args_ = ReflectionHelper.emptyArgs();
            Method m_ = ReflectionHelper.resolveMethod(-5462644137606677307L, _wp);
            try {
              productId = (String) m_.invoke(response, args_);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }
          Map<String,String> features;
          {
            Object[] args__ = ReflectionHelper.emptyArgs();
            Method m__ = ReflectionHelper.resolveMethod(-5461980971092723030L, _wp);
            try {
              features = (Map<String,String>) m__.invoke(response, args__);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }

          BundledPlugin _plugin = createPlugin(suggestedId, ticketId,
                    expires, productId, features);
          authService.getStore().save(_plugin);
          return _plugin;
        } else if (response.getResponseCode() == (ResponseCode) ReflectionHelper.resolveField(-5468236223359276256L, _wp).get(null)) {
          String currentId;
          String suggestedId_;
          String clientId;
          {
            Object[] args = ReflectionHelper.emptyArgs();
            Method m = ReflectionHelper.resolveMethod(-5461763121847505229L, _wp);
            try {
              currentId = (String) m.invoke(response, args);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }
          {
            Object[] args_ = ReflectionHelper.emptyArgs();
            Method m_ = ReflectionHelper.resolveMethod(-5461833524739638766L, _wp);
            try {
              suggestedId_ = (String) m_.invoke(response, args_);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }
          {
            Object[] args__ = ReflectionHelper.emptyArgs();
            Method m__ = ReflectionHelper.resolveMethod(-5462220618648513573L, _wp);
            try {
              clientId = (String) m__.invoke(response, args__);
            } catch (InvocationTargetException exc_) {
              throw exc_.getTargetException();
            }
          }
          if ((currentId != null) && (suggestedId_ != null) && (clientId != null)) {
            throw new TicketConflictException(response.getMessage(), currentId, clientId,
                                              suggestedId_, fingerprinted);
          }
        }
        throw new TicketException(response.getMessage());
      } catch (TicketException exc) {
        throw new TicketException(exc.getMessage());
      } catch (TicketConflictException exc) {
        // Retry through the context with the conflicting ticket's data
        TicketFuture future = loader.getContext().startTicket(suggestedId,
                  exc.getTicketId(),
                  exc.getProductCode(),
                  exc.getClientId(),
                  true,
                  null,
                  null,
                  eventConsumer,
                  ServerType.FLS);
        if (future.isDone()) {
          String sessionId = future.get().getSessionId();
          if (sessionId != null) {
            throw new TicketUnavailableException(sessionId);
          }
        }
        String payload = future.getResult();
        if (payload != null) {
          throw new TicketConflictException(exc.getMessage(), payload,
                    exc.getClientId(),
                    exc.getProductCode(),
                    exc.getSessionId());
        }
        throw new TicketUnavailableException(exc.getMessage());
      } catch (ServiceException exc) {
        throw new TicketUnavailableException(exc.getMessage());
      } catch (com.jetbrains.g.B.L excr) {
        ErrorReporter reporter = loader.getErrorReporter();
        decryptString(710661540 + (char) -236, 710792610 - (char) -7179, (int) _wp);
        String reportURL = (reporter == null) ? null : reporter.report(authService.getToken(),
                  (authService instanceof TokenHolder));
        String suggestedId_;
        if (reportURL == null) {
          suggestedId_ = decryptString(710661540 + (char) -235, -710661540 + -(char) -10500, (int) _wp);
        } else {
          String decrypted = Crypto.decrypt(reportURL
                    + decryptString(710661540 + (char) -238, -710661540 + -(char) -12967, (int) _wp), k3,
                    decryptString(710661540 + (char) -237, -710792610 - -(char) -1937, (int) _wp));
          suggestedId_ = decryptString(710661540 + (char) -240, 710661540 + (char) -3802, (int) _wp) + decrypted
                    + decryptString(710661540 + (char) -239, 710792610 - (char) -2145, (int) _wp);
        }
        throw new TicketUnavailableException(suggestedId_);
      } catch (com.jetbrains.g.B.Z exc_) {
        String extra = exc_.getMessage();
        throw (extra != null) ?
                  new LicenseRequestException(extra) :
                  new LicenseRequestException();
      } catch (IOException exc_) {
        String extra = (exc_ instanceof UnknownHostException) ?
                  decryptString(710661540 + (char) -242, -710661540 + -(char) -4212, (int) _wp) + exc_.getMessage() :
                  exc_.getMessage();
        throw (TicketUnavailableException) new TicketUnavailableException(
                  decryptString(710661540 + (char) -241, -710661540 + -(char) -9720, (int) _wp) + suggestedId
                  + decryptString(710661540 + (char) -244, 710792610 - (char) -3935, (int) _wp) + extra,
                  exc_.getClass().getName()).initCause(exc_);
      } catch (Throwable thr) {
        String message = thr.getMessage();
        throw new TicketUnavailableException(
                  decryptString(710661540 + (char) -243, -710792610 - -(char) -8009, (int) _wp) + suggestedId
                  + decryptString(710661540 + (char) -231, 710661540 + (char) -932, (int) _wp) + message,
                  thr.getClass().getName());
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  // Accepts a response only if its code differs from the resolved one and all three resolved getters return a value
  private static <R extends AbstractFloatingResponse> BiFunction<R,Throwable,Boolean> responseMatcher() {
    return (response, exc) -> {
      try {
        long _k1 = 67964576010003L;

        if (response == null) {
          return false;
        }
        if (response.getResponseCode() == (ResponseCode) ReflectionHelper.resolveField(1104260580460001318L, _k1).get(null)) {
          return false;
        }
        String value;
        {
          Object[] args = ReflectionHelper.emptyArgs();
          Method m = ReflectionHelper.resolveMethod(1116225840041350653L, _k1);
          try {
            value = (String) m.invoke(response, args);
          } catch (InvocationTargetException exc_) {
            throw exc_.getTargetException();
          }
        }
        if (value == null) {
          return false;
        }
        {
          Object[] args = ReflectionHelper.emptyArgs();
          Method m = ReflectionHelper.resolveMethod(1116295968886047068L, _k1);
          try {
            value = (String) m.invoke(response, args);
          } catch (InvocationTargetException exc_) {
            throw exc_.getTargetException();
          }
        }
        if (value == null) {
          return false;
        }
        {
          Object[] args = ReflectionHelper.emptyArgs();
          Method m = ReflectionHelper.resolveMethod(1115768274455472277L, _k1);
          try {
            value = (String) m.invoke(response, args);
          } catch (InvocationTargetException exc_) {
            throw exc_.getTargetException();
          }
        }
        return value != null;
      } catch (Throwable undeclared) {
        throw sneakyThrow(undeclared);
      }
    };
  }

  // Decodes the encrypted string table read by decryptString
  static {
      String k = "";
      int _len = k.length();
      char es = (char) 24;
      int off = -1;
      int idx = 0;
      String[] encStrs = new String [24];
      int salt = 41;
      boolean secondPart = false;
      while (true) {
        String encStr = k.substring(++off, off + es);
        char[] encChars = encStr.toCharArray();
        int j = 0;
        do {
          int i;
          switch (j % 7) {
          case 0: i = 49; break;
          case 1: i = 109; break;
          case 2: i = 48; break;
          case 3: i = 90; break;
          case 4: i = 84; break;
          case 5: i = 106; break;
          default: i = 24; break;
          }
          encChars[j] ^= (salt ^ i);
          j++;
        } while (j < encChars.length);
        encStrs[idx++] = (new String(encChars)).intern();
        if ((off += es) < _len) {
          es = k.charAt(off);
          continue;
        }
        if (secondPart) {
          break;
        }
        k = "";
        _len = k.length();
        es = (char) 22;
        off = -1;
        salt = 101;
        secondPart = true;
      }
      encrypted = encStrs;
      decrypted = new String [24];
  }
  private static final String[] encrypted;
  private static final String[] decrypted;
  private static Throwable unwrap(Throwable exc_) {
    return exc_;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Decrypts and caches one entry of the string table
  private static String decryptString(int k, int c, int _offset) {
            int index = ((k ^ _offset) ^ 0x60e3) & 0xffff;
            if (decrypted[index] == null) {
              char[] encChars = encrypted[index].toCharArray();
              int le = (encChars[0] & 255);
              switch (le) {
                case 0: le = 253; break;
                case 1: le = 116; break;
                case 2: le = 211; break;
                case 3: le = 56; break;
                case 4: le = 41; break;
                case 5: le = 44; break;
                case 6: le = 245; break;
                case 7: le = 147; break;
                case 8: le = 128; break;
                case 9: le = 92; break;
                case 10: le = 7; break;
                case 11: le = 118; break;
                case 12: le = 193; break;
                case 13: le = 2; break;
                case 14: le = 150; break;
                case 15: le = 175; break;
                case 16: le = 80; break;
                case 17: le = 148; break;
                case 18: le = 34; break;
                case 19: le = 99; break;
                case 20: le = 180; break;
                case 21: le = 216; break;
                case 22: le = 79; break;
                case 23: le = 162; break;
                case 24: le = 197; break;
                case 25: le = 248; break;
                case 26: le = 160; break;
                case 27: le = 167; break;
                case 28: le = 83; break;
                case 29: le = 62; break;
                case 30: le = 30; break;
                case 31: le = 163; break;
                case 32: le = 210; break;
                case 33: le = 100; break;
                case 34: le = 166; break;
                case 35: le = 27; break;
                case 36: le = 55; break;
                case 37: le = 196; break;
                case 38: le = 205; break;
                case 39: le = 51; break;
                case 40: le = 161; break;
                case 41: le = 74; break;
                case 42: le = 36; break;
                case 43: le = 146; break;
                case 44: le = 207; break;
                case 45: le = 209; break;
                case 46: le = 235; break;
                case 47: le = 106; break;
                case 48: le = 188; break;
                case 49: le = 251; break;
                case 50: le = 102; break;
                case 51: le = 153; break;
                case 52: le = 49; break;
                case 53: le = 16; break;
                case 54: le = 89; break;
                case 55: le = 186; break;
                case 56: le = 208; break;
                case 57: le = 64; break;
                case 58: le = 255; break;
                case 59: le = 0; break;
                case 60: le = 157; break;
                case 61: le = 75; break;
                case 62: le = 171; break;
                case 63: le = 130; break;
                case 64: le = 132; break;
                case 65: le = 187; break;
                case 66: le = 42; break;
                case 67: le = 152; break;
                case 68: le = 47; break;
                case 69: le = 105; break;
                case 70: le = 96; break;
                case 71: le = 117; break;
                case 72: le = 155; break;
                case 73: le = 104; break;
                case 74: le = 115; break;
                case 75: le = 141; break;
                case 76: le = 63; break;
                case 77: le = 35; break;
                case 78: le = 58; break;
                case 79: le = 108; break;
                case 80: le = 185; break;
                case 81: le = 113; break;
                case 82: le = 240; break;
                case 83: le = 228; break;
                case 84: le = 123; break;
                case 85: le = 225; break;
                case 86: le = 68; break;
                case 87: le = 33; break;
                case 88: le = 173; break;
                case 89: le = 232; break;
                case 90: le = 138; break;
                case 91: le = 38; break;
                case 92: le = 219; break;
                case 93: le = 135; break;
                case 94: le = 88; break;
                case 95: le = 52; break;
                case 96: le = 192; break;
                case 97: le = 32; break;
                case 98: le = 198; break;
                case 99: le = 59; break;
                case 100: le = 57; break;
                case 101: le = 22; break;
                case 102: le = 159; break;
                case 103: le = 37; break;
                case 104: le = 139; break;
                case 105: le = 241; break;
                case 106: le = 3; break;
                case 107: le = 10; break;
                case 108: le = 203; break;
                case 109: le = 26; break;
                case 110: le = 122; break;
                case 111: le = 149; break;
                case 112: le = 23; break;
                case 113: le = 11; break;
                case 114: le = 250; break;
                case 115: le = 67; break;
                case 116: le = 195; break;
                case 117: le = 90; break;
                case 118: le = 85; break;
                case 119: le = 151; break;
                case 120: le = 227; break;
                case 121: le = 202; break;
                case 122: le = 246; break;
                case 123: le = 21; break;
                case 124: le = 184; break;
                case 125: le = 15; break;
                case 126: le = 40; break;
                case 127: le = 230; break;
                case 128: le = 73; break;
                case 129: le = 109; break;
                case 130: le = 82; break;
                case 131: le = 229; break;
                case 132: le = 164; break;
                case 133: le = 213; break;
                case 134: le = 124; break;
                case 135: le = 76; break;
                case 136: le = 156; break;
                case 137: le = 84; break;
                case 138: le = 69; break;
                case 139: le = 179; break;
                case 140: le = 158; break;
                case 141: le = 237; break;
                case 142: le = 94; break;
                case 143: le = 127; break;
                case 144: le = 200; break;
                case 145: le = 182; break;
                case 146: le = 6; break;
                case 147: le = 81; break;
                case 148: le = 191; break;
                case 149: le = 78; break;
                case 150: le = 226; break;
                case 151: le = 13; break;
                case 152: le = 19; break;
                case 153: le = 1; break;
                case 154: le = 144; break;
                case 155: le = 24; break;
                case 156: le = 77; break;
                case 157: le = 126; break;
                case 158: le = 39; break;
                case 159: le = 45; break;
                case 160: le = 72; break;
                case 161: le = 28; break;
                case 162: le = 199; break;
                case 163: le = 217; break;
                case 164: le = 236; break;
                case 165: le = 214; break;
                case 166: le = 17; break;
                case 167: le = 101; break;
                case 168: le = 53; break;
                case 169: le = 60; break;
                case 170: le = 120; break;
                case 171: le = 201; break;
                case 172: le = 46; break;
                case 173: le = 9; break;
                case 174: le = 129; break;
                case 175: le = 231; break;
                case 176: le = 119; break;
                case 177: le = 224; break;
                case 178: le = 18; break;
                case 179: le = 176; break;
                case 180: le = 4; break;
                case 181: le = 143; break;
                case 182: le = 234; break;
                case 183: le = 95; break;
                case 184: le = 65; break;
                case 185: le = 66; break;
                case 186: le = 110; break;
                case 187: le = 20; break;
                case 188: le = 43; break;
                case 189: le = 252; break;
                case 190: le = 218; break;
                case 191: le = 91; break;
                case 192: le = 174; break;
                case 193: le = 244; break;
                case 194: le = 183; break;
                case 195: le = 103; break;
                case 196: le = 247; break;
                case 197: le = 5; break;
                case 198: le = 172; break;
                case 199: le = 239; break;
                case 200: le = 61; break;
                case 201: le = 87; break;
                case 202: le = 170; break;
                case 203: le = 215; break;
                case 204: le = 121; break;
                case 205: le = 190; break;
                case 206: le = 238; break;
                case 207: le = 243; break;
                case 208: le = 111; break;
                case 209: le = 93; break;
                case 210: le = 71; break;
                case 211: le = 133; break;
                case 212: le = 48; break;
                case 213: le = 242; break;
                case 214: le = 194; break;
                case 215: le = 86; break;
                case 216: le = 212; break;
                case 217: le = 29; break;
                case 218: le = 8; break;
                case 219: le = 137; break;
                case 220: le = 223; break;
                case 221: le = 136; break;
                case 222: le = 54; break;
                case 223: le = 165; break;
                case 224: le = 181; break;
                case 225: le = 12; break;
                case 226: le = 154; break;
                case 227: le = 125; break;
                case 228: le = 112; break;
                case 229: le = 70; break;
                case 230: le = 169; break;
                case 231: le = 98; break;
                case 232: le = 140; break;
                case 233: le = 204; break;
                case 234: le = 134; break;
                case 235: le = 31; break;
                case 236: le = 25; break;
                case 237: le = 233; break;
                case 238: le = 189; break;
                case 239: le = 222; break;
                case 240: le = 142; break;
                case 241: le = 168; break;
                case 242: le = 50; break;
                case 243: le = 254; break;
                case 244: le = 145; break;
                case 245: le = 97; break;
                case 246: le = 14; break;
                case 247: le = 206; break;
                case 248: le = 177; break;
                case 249: le = 107; break;
                case 250: le = 114; break;
                case 251: le = 249; break;
                case 252: le = 221; break;
                case 253: le = 220; break;
                case 254: le = 131; break;
                default: le = 178; break;
              }
              int la = le & 255;
              int head = (c ^ _offset) & 255;
              head -= la;
              if (head < 0) {
                head += 256;
              }
              int tail = ((c ^ _offset) & 65535) >>> 8;
              tail -= la;
              if (tail < 0) {
                tail += 256;
              }
              int i = 0;
              while (i < encChars.length) {
                if ((i % 2) == 0) {
                  encChars[i] ^= head;
                  int we = 5;
                  char hb = encChars[i];
                  head = ((head >>> (8 - we)) | (head << we));
                  head ^= hb;
                  head &= 255;
                } else {
                  encChars[i] ^= tail;
                  int we = 5;
                  char tb = encChars[i];
                  tail = ((tail >>> (8 - we)) | (tail << we));
                  tail ^= tb;
                  tail &= 255;
                }
                ++i;
              }
              decrypted[index] = (new String(encChars)).intern();
            }
            return decrypted[index];
  }
}
