package com.G.Q.Q.login;

import com.product.plugin.core.activation.ActivationException;
import com.G.Q.Q.activation.LoginTask;
import com.G.Q.Q.activation.Outcome;
import com.G.Q.Q.activation.ReflectionHelper;
import com.G.Q.Q.listing.Account;
import com.intellij.ide.IdeBundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Future;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackgroundTask extends AbstractTask {

  @NotNull
  private final LoginTask<Account> state;
  private final boolean cancellable;
  @Nullable
  private final String title;
  private boolean finished;
  private Future<?> future;

  public BackgroundTask(TaskContext context, @NotNull LoginTask<Account> state, boolean cancellable, @Nullable String title) {
    super(context);
    this.state = state;
    this.cancellable = cancellable;
    this.title = title;
  }

  @Nullable
  public String getName() {
    return state.getName();
  }

  public boolean isReady() {
    return state.isReady();
  }

  public boolean isCancellable() {
    return cancellable;
  }

  @NotNull
  @Nls
  public String getDescription(long _key) {
    String flow = FlowGuard.get();
    String login = getName();
    String text = null;
    if (flow == null && login == null) {
      String actionName = this.title;
      if (actionName == null) {
        actionName = IdeBundle.message(decrypt(-952616760 - -(char) -11203, 952485690 + (char) -10460, (int) _key), new Object[0]);
      }
      return IdeBundle.message(decrypt(-952616760 - -(char) -11204, 952485690 + (char) -9176, (int) _key),
          new Object[]{actionName, decrypt(-952616760 - -(char) -11201, 952616760 - (char) -10557, (int) _key),
          decrypt(-952616760 - -(char) -11202, 952616760 - (char) -9612, (int) _key)});
    }
    if (flow != null) {
      String actionName = IdeBundle.message(login, new Object[0]);
      text = IdeBundle.message(decrypt(-952616760 - -(char) -11204, 952485690 + (char) -9176, (int) _key),
          new Object[]{actionName, decrypt(-952616760 - -(char) -11201, 952616760 - (char) -10557, (int) _key),
          decrypt(-952616760 - -(char) -11202, 952616760 - (char) -9612, (int) _key)});
    }
    if (isCancellable()) {
      text = IdeBundle.message(decrypt(-952616760 - -(char) -11207, -952485690 + -(char) -13892, (int) _key),
          new Object[]{login});
      if (flow == null) {
        return text;
      }
    }
    return IdeBundle.message(decrypt(-952616760 - -(char) -11208, -952616760 - -(char) -11055, (int) _key),
        new Object[]{login});
  }

  public void submit(@NotNull long _key, @NotNull String captcha) {
    try {
      long requestKey = _key ^ 0x6dc1b73201faL;
      String flow = FlowGuard.get();
      if (flow == null && this.future != null) {
        Future<?> running = this.future;
        Object[] queryArgs = ReflectionHelper.noArgs();
        Method query = ReflectionHelper.lookup(-8651599078536078002L, _key);
        boolean result;
        try {
          result = (Boolean) query.invoke(running, queryArgs);
        } catch (InvocationTargetException ite) {
          throw ite.getTargetException();
        }
        if (!result) {
          Future<?> previous = this.future;
          Object[] stopArgs = ReflectionHelper.args(true);
          Method stop = ReflectionHelper.lookup(-8678710316825820978L, _key);
          try {
            stop.invoke(previous, stopArgs);
          } catch (InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
      }
      try {
        this.future = schedule(state.createRequest(captcha), requestKey);
      } catch (ActivationException e) {
        onSuccess(Outcome.failure(e));
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  protected void onSuccess(Outcome<Account> _outcome) {
    execute(_outcome, false);
  }

  private void execute(final Outcome<Account> _outcome, final boolean _cancelled) {
    String flow = FlowGuard.get();
    boolean pending = _outcome.isPending();
    if (flow == null) {
      if (!pending) {
        consumers.forEach(consumer -> consumer.handle(session.current()));
      }
      listeners.forEach(listener -> {
        long keys = 0x4f9f03b95a03L ^ 0x33982decb419L;
        listener.onOutcome(_outcome, keys >>> 16, (char) (int) (keys << 48 >>> 48));
      });
      pending = _outcome.isPending();
    }
    if (pending) {
      return;
    }
    finished = true;
    listeners.forEach(listener -> {
      long keys = 0x7f91807a04c0L ^ 0x3b1ba41ecc84L;
      listener.onFinished(keys >>> 16, (char) (int) (keys << 48 >>> 48), _cancelled);
    });
  }

  @Override
  public boolean isFinished(long _key, char _keyPart) {
    return finished;
  }

  @Override
  public void cancel(long _key) {
    try {
      String flow = FlowGuard.get();
      if (flow == null && this.future != null) {
        Future<?> running = this.future;
        Object[] queryArgs = ReflectionHelper.noArgs();
        Method query = ReflectionHelper.lookup(-6370021861754946248L, _key);
        boolean result;
        try {
          result = (Boolean) query.invoke(running, queryArgs);
        } catch (InvocationTargetException ite) {
          throw ite.getTargetException();
        }
        if (!result) {
          Future<?> previous = this.future;
          Object[] stopArgs = ReflectionHelper.args(true);
          Method stop = ReflectionHelper.lookup(-6342901887485255496L, _key);
          try {
            stop.invoke(previous, stopArgs);
          } catch (InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
      }
      execute(Outcome.cancelled(), true);
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  void notifyListeners(long _key, char _keyPart) {
    listeners.forEach(listener -> listener.onTaskChanged(0x2c1c76fe83f7L ^ 0x99da7b2202eL, this));
  }

  // Decodes the string table entry selected by the keys and caches the result.
  private static String decrypt(int id, int seed, int callerKey) {
    int index = (id ^ callerKey ^ 0xffffa53f) & 0xffff;
    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int key;
      switch (chars[0] & 0xff) {
      case 0:
        key = 124;
        break;
      case 1:
        key = 125;
        break;
      case 2:
        key = 17;
        break;
      case 3:
        key = 184;
        break;
      case 4:
        key = 85;
        break;
      case 5:
        key = 144;
        break;
      case 6:
        key = 135;
        break;
      case 7:
        key = 115;
        break;
      case 8:
        key = 127;
        break;
      case 9:
        key = 231;
        break;
      case 10:
        key = 203;
        break;
      case 11:
        key = 38;
        break;
      case 12:
        key = 102;
        break;
      case 13:
        key = 188;
        break;
      case 14:
        key = 123;
        break;
      case 15:
        key = 206;
        break;
      case 16:
        key = 75;
        break;
      case 17:
        key = 196;
        break;
      case 18:
        key = 207;
        break;
      case 19:
        key = 97;
        break;
      case 20:
        key = 241;
        break;
      case 21:
        key = 136;
        break;
      case 22:
        key = 248;
        break;
      case 23:
        key = 146;
        break;
      case 24:
        key = 112;
        break;
      case 25:
        key = 31;
        break;
      case 26:
        key = 10;
        break;
      case 27:
        key = 220;
        break;
      case 28:
        key = 107;
        break;
      case 29:
        key = 240;
        break;
      case 30:
        key = 183;
        break;
      case 31:
        key = 15;
        break;
      case 32:
        key = 13;
        break;
      case 33:
        key = 254;
        break;
      case 34:
        key = 137;
        break;
      case 35:
        key = 45;
        break;
      case 36:
        key = 60;
        break;
      case 37:
        key = 72;
        break;
      case 38:
        key = 199;
        break;
      case 39:
        key = 166;
        break;
      case 40:
        key = 140;
        break;
      case 41:
        key = 104;
        break;
      case 42:
        key = 108;
        break;
      case 43:
        key = 113;
        break;
      case 44:
        key = 11;
        break;
      case 45:
        key = 96;
        break;
      case 46:
        key = 218;
        break;
      case 47:
        key = 228;
        break;
      case 48:
        key = 91;
        break;
      case 49:
        key = 35;
        break;
      case 50:
        key = 0;
        break;
      case 51:
        key = 202;
        break;
      case 52:
        key = 251;
        break;
      case 53:
        key = 217;
        break;
      case 54:
        key = 59;
        break;
      case 55:
        key = 27;
        break;
      case 56:
        key = 216;
        break;
      case 57:
        key = 223;
        break;
      case 58:
        key = 105;
        break;
      case 59:
        key = 55;
        break;
      case 60:
        key = 161;
        break;
      case 61:
        key = 164;
        break;
      case 62:
        key = 36;
        break;
      case 63:
        key = 64;
        break;
      case 64:
        key = 8;
        break;
      case 65:
        key = 81;
        break;
      case 66:
        key = 157;
        break;
      case 67:
        key = 143;
        break;
      case 68:
        key = 168;
        break;
      case 69:
        key = 133;
        break;
      case 70:
        key = 250;
        break;
      case 71:
        key = 141;
        break;
      case 72:
        key = 165;
        break;
      case 73:
        key = 71;
        break;
      case 74:
        key = 61;
        break;
      case 75:
        key = 110;
        break;
      case 76:
        key = 69;
        break;
      case 77:
        key = 84;
        break;
      case 78:
        key = 181;
        break;
      case 79:
        key = 119;
        break;
      case 80:
        key = 39;
        break;
      case 81:
        key = 156;
        break;
      case 82:
        key = 24;
        break;
      case 83:
        key = 103;
        break;
      case 84:
        key = 132;
        break;
      case 85:
        key = 233;
        break;
      case 86:
        key = 42;
        break;
      case 87:
        key = 189;
        break;
      case 88:
        key = 117;
        break;
      case 89:
        key = 18;
        break;
      case 90:
        key = 154;
        break;
      case 91:
        key = 235;
        break;
      case 92:
        key = 243;
        break;
      case 93:
        key = 52;
        break;
      case 94:
        key = 16;
        break;
      case 95:
        key = 187;
        break;
      case 96:
        key = 139;
        break;
      case 97:
        key = 2;
        break;
      case 98:
        key = 155;
        break;
      case 99:
        key = 234;
        break;
      case 100:
        key = 170;
        break;
      case 101:
        key = 30;
        break;
      case 102:
        key = 9;
        break;
      case 103:
        key = 227;
        break;
      case 104:
        key = 88;
        break;
      case 105:
        key = 33;
        break;
      case 106:
        key = 252;
        break;
      case 107:
        key = 221;
        break;
      case 108:
        key = 65;
        break;
      case 109:
        key = 193;
        break;
      case 110:
        key = 212;
        break;
      case 111:
        key = 190;
        break;
      case 112:
        key = 47;
        break;
      case 113:
        key = 94;
        break;
      case 114:
        key = 242;
        break;
      case 115:
        key = 99;
        break;
      case 116:
        key = 194;
        break;
      case 117:
        key = 160;
        break;
      case 118:
        key = 174;
        break;
      case 119:
        key = 116;
        break;
      case 120:
        key = 92;
        break;
      case 121:
        key = 171;
        break;
      case 122:
        key = 66;
        break;
      case 123:
        key = 28;
        break;
      case 124:
        key = 49;
        break;
      case 125:
        key = 145;
        break;
      case 126:
        key = 122;
        break;
      case 127:
        key = 246;
        break;
      case 128:
        key = 162;
        break;
      case 129:
        key = 44;
        break;
      case 130:
        key = 76;
        break;
      case 131:
        key = 121;
        break;
      case 132:
        key = 224;
        break;
      case 133:
        key = 219;
        break;
      case 134:
        key = 93;
        break;
      case 135:
        key = 138;
        break;
      case 136:
        key = 46;
        break;
      case 137:
        key = 68;
        break;
      case 138:
        key = 182;
        break;
      case 139:
        key = 77;
        break;
      case 140:
        key = 209;
        break;
      case 141:
        key = 176;
        break;
      case 142:
        key = 41;
        break;
      case 143:
        key = 70;
        break;
      case 144:
        key = 201;
        break;
      case 145:
        key = 62;
        break;
      case 146:
        key = 37;
        break;
      case 147:
        key = 197;
        break;
      case 148:
        key = 226;
        break;
      case 149:
        key = 198;
        break;
      case 150:
        key = 238;
        break;
      case 151:
        key = 63;
        break;
      case 152:
        key = 79;
        break;
      case 153:
        key = 134;
        break;
      case 154:
        key = 106;
        break;
      case 155:
        key = 109;
        break;
      case 156:
        key = 178;
        break;
      case 157:
        key = 6;
        break;
      case 158:
        key = 40;
        break;
      case 159:
        key = 225;
        break;
      case 160:
        key = 129;
        break;
      case 161:
        key = 177;
        break;
      case 162:
        key = 244;
        break;
      case 163:
        key = 185;
        break;
      case 164:
        key = 167;
        break;
      case 165:
        key = 4;
        break;
      case 166:
        key = 43;
        break;
      case 167:
        key = 87;
        break;
      case 168:
        key = 153;
        break;
      case 169:
        key = 126;
        break;
      case 170:
        key = 51;
        break;
      case 171:
        key = 159;
        break;
      case 172:
        key = 21;
        break;
      case 173:
        key = 83;
        break;
      case 174:
        key = 245;
        break;
      case 175:
        key = 23;
        break;
      case 176:
        key = 7;
        break;
      case 177:
        key = 149;
        break;
      case 178:
        key = 12;
        break;
      case 179:
        key = 14;
        break;
      case 180:
        key = 128;
        break;
      case 181:
        key = 148;
        break;
      case 182:
        key = 19;
        break;
      case 183:
        key = 53;
        break;
      case 184:
        key = 204;
        break;
      case 185:
        key = 50;
        break;
      case 186:
        key = 78;
        break;
      case 187:
        key = 118;
        break;
      case 188:
        key = 151;
        break;
      case 189:
        key = 214;
        break;
      case 190:
        key = 57;
        break;
      case 191:
        key = 208;
        break;
      case 192:
        key = 191;
        break;
      case 193:
        key = 215;
        break;
      case 194:
        key = 172;
        break;
      case 195:
        key = 232;
        break;
      case 196:
        key = 74;
        break;
      case 197:
        key = 229;
        break;
      case 198:
        key = 213;
        break;
      case 199:
        key = 54;
        break;
      case 200:
        key = 120;
        break;
      case 201:
        key = 48;
        break;
      case 202:
        key = 150;
        break;
      case 203:
        key = 90;
        break;
      case 204:
        key = 5;
        break;
      case 205:
        key = 82;
        break;
      case 206:
        key = 211;
        break;
      case 207:
        key = 186;
        break;
      case 208:
        key = 29;
        break;
      case 209:
        key = 255;
        break;
      case 210:
        key = 73;
        break;
      case 211:
        key = 131;
        break;
      case 212:
        key = 95;
        break;
      case 213:
        key = 152;
        break;
      case 214:
        key = 89;
        break;
      case 215:
        key = 26;
        break;
      case 216:
        key = 101;
        break;
      case 217:
        key = 179;
        break;
      case 218:
        key = 236;
        break;
      case 219:
        key = 86;
        break;
      case 220:
        key = 175;
        break;
      case 221:
        key = 111;
        break;
      case 222:
        key = 163;
        break;
      case 223:
        key = 158;
        break;
      case 224:
        key = 237;
        break;
      case 225:
        key = 58;
        break;
      case 226:
        key = 114;
        break;
      case 227:
        key = 100;
        break;
      case 228:
        key = 56;
        break;
      case 229:
        key = 247;
        break;
      case 230:
        key = 169;
        break;
      case 231:
        key = 98;
        break;
      case 232:
        key = 253;
        break;
      case 233:
        key = 192;
        break;
      case 234:
        key = 210;
        break;
      case 235:
        key = 22;
        break;
      case 236:
        key = 200;
        break;
      case 237:
        key = 239;
        break;
      case 238:
        key = 180;
        break;
      case 239:
        key = 25;
        break;
      case 240:
        key = 80;
        break;
      case 241:
        key = 147;
        break;
      case 242:
        key = 230;
        break;
      case 243:
        key = 1;
        break;
      case 244:
        key = 130;
        break;
      case 245:
        key = 34;
        break;
      case 246:
        key = 3;
        break;
      case 247:
        key = 20;
        break;
      case 248:
        key = 67;
        break;
      case 249:
        key = 173;
        break;
      case 250:
        key = 195;
        break;
      case 251:
        key = 249;
        break;
      case 252:
        key = 32;
        break;
      case 253:
        key = 205;
        break;
      case 254:
        key = 222;
        break;
      default:
        key = 142;
        break;
      }

      int mixed = seed ^ callerKey;
      int evenKey = (mixed & 0xff) - key;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((mixed & 0xffff) >>> 8) - key;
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

      decryptedStrings[index] = new String(chars).intern();
    }

    return decryptedStrings[index];
  }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private final static String[] encryptedStrings;
  private final static String[] decryptedStrings;

  // Unpacks the encoded string table: two packed parts of length-prefixed blocks, each XOR-masked.
  static {
    String[] strings = new String[15];
    int index = 0;
    String data = "";
    int length = ""
        .length();
    char blockLength = '$';
    int position = -1;
    int key = 107;
    boolean lastPart = false;
    while (true) {
      ++position;
      char[] chars = data.substring(position, position + blockLength).toCharArray();
      int charIndex = 0;
      do {
        int mask;
        switch (charIndex % 7) {
          case 0:
            mask = 2;
            break;
          case 1:
            mask = 67;
            break;
          case 2:
            mask = 98;
            break;
          case 3:
            mask = 71;
            break;
          case 4:
            mask = 113;
            break;
          case 5:
            mask = 97;
            break;
          default:
            mask = 119;
            break;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
        charIndex++;
      } while (charIndex < chars.length);
      strings[index++] = new String(chars).intern();
      if ((position += blockLength) < length) {
        blockLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      length = ""
          .length();
      blockLength = '\u0006';
      position = -1;
      key = 114;
      lastPart = true;
    }
    encryptedStrings = strings;
    decryptedStrings = new String[15];
  }

}
