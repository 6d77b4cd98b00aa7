package com.app.task.ui;

import com.g.B.B.plugin.ui.UserInfo;
import com.auth.session.CancelException;
import com.auth.session.FeedbackResponse;
import com.auth.session.Provider;
import com.app.task.core.util.ReflectionHelper;
import com.intellij.ide.IdeBundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Future;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskRunner extends BackgroundTask {
  @NotNull
  private final Provider<UserInfo> provider;
  private final boolean cancellable;
  @Nullable
  private final String title;
  private boolean done;
  private Future<?> future;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the encoded string table read by decodeString
  static {
    String[] strings = new String[15];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '$';
    int position = -1;
    int key = 14;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 73;
            break;
          case 1:
            mask = 22;
            break;
          case 2:
            mask = 53;
            break;
          case 3:
            mask = 93;
            break;
          case 4:
            mask = 40;
            break;
          case 5:
            mask = 88;
            break;
          default:
            mask = 44;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += partLength) < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      partLength = '\u0006';
      position = -1;
      key = 109;
      lastBlock = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[15];
  }

  public TaskRunner(ProjectHandle project, @NotNull Provider<UserInfo> provider2, boolean cancellable2, @Nullable String title2) {
    super(project);
    this.provider = provider2;
    this.cancellable = cancellable2;
    this.title = title2;
  }

  @Nullable
  public String getDescription() {
    return this.provider.getDescription();
  }

  @Override
  protected void execute(FeedbackResponse<UserInfo> feedbackResponse) {
    doExecute(feedbackResponse, false);
  }

  private void doExecute(FeedbackResponse<UserInfo> feedbackResponse, boolean stopped) {
    try {
      String guard = Guard.value();
      try {
        boolean cancelled = feedbackResponse.isCancelled();
        if (guard != null) {
          if (!cancelled) {
            this.stateListeners.forEach(stateListener -> {
              stateListener.stateChanged(this.state.snapshot());
            });
          }
          this.listeners.forEach(listener -> {
            listener.onResult(feedbackResponse, 0x4e3a542e8cc4L ^ 0x2eba5f670207L);
          });
          cancelled = feedbackResponse.isCancelled();
        }
        if (cancelled) {
          return;
        }
        this.done = true;
      } catch (IllegalArgumentException e) {
        throw unwrap(e);
      }
      this.listeners.forEach(listener -> {
        listener.onFinished(0x24a0099a4896L ^ 0x74493548b8bdL, stopped);
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  @Nls
  public String getStatusMessage(char c, short s, int i) {
    try {
      long key = (long) c << 48 | (long) s << 48 >>> 16 | (long) i << 32 >>> 32;
      String guard = Guard.value();
      String description = getDescription();
      String message;
      if (guard == null || description == null) {
        String name;
        if (guard == null) {
          name = IdeBundle.message(description, new Object[0]);
        } else if (this.title != null) {
          name = this.title;
        } else {
          name = IdeBundle.message(decodeString(73399200 + (char) -11434, 73399200 + (char) -17435, (int) key), new Object[0]);
        }
        message = IdeBundle.message(decodeString(73399200 + (char) -11433, 73399200 + (char) -7977, (int) key),
            new Object[]{name, decodeString(73399200 + (char) -11436, -73399200 + -(char) -19506, (int) key),
                decodeString(73399200 + (char) -11435, -73399200 + -(char) -16604, (int) key)});
        if (guard != null) {
          return message;
        }
      }
      if (isCancellable()) {
        message = IdeBundle.message(decodeString(73399200 + (char) -11438, -73530270 - -(char) -86, (int) key), new Object[]{description});
        if (guard != null) {
          return message;
        }
      }
      return IdeBundle.message(decodeString(73399200 + (char) -11437, -73399200 + -(char) -14868, (int) key), new Object[]{description});
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public boolean isAvailable() {
    return this.provider.isAvailable();
  }

  public void start(@NotNull String query, char c, short s, int i) {
    try {
      long key = (long) c << 48 | (long) s << 48 >>> 16 | (long) i << 32 >>> 32;
      long scheduleKey = key ^ 0x3cb523d0c732L;
      int keyHigh = (int) (scheduleKey >>> 48);
      int keyMiddle = (int) (scheduleKey << 16 >>> 48);
      int keyLow = (int) (scheduleKey << 32 >>> 32);
      String guard = Guard.value();
      // A request that is still running is cancelled before the next one is scheduled
      if (guard != null && this.future != null) {
        Future future2 = this.future;
        Object[] args = ReflectionHelper.emptyArgs();
        Method checkMethod = ReflectionHelper.resolveMethod(3861769582699578857L, key);
        boolean finished;
        try {
          finished = (Boolean) checkMethod.invoke(future2, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!finished) {
          Future future3 = this.future;
          Object[] args2 = ReflectionHelper.packArgs(true);
          Method stopMethod = ReflectionHelper.resolveMethod(3861298549654660774L, key);
          try {
            stopMethod.invoke(future3, args2);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }
      this.done = false;
      try {
        this.future = schedule((char) keyHigh, (short) keyMiddle, keyLow, this.provider.request(query));
      } catch (CancelException e) {
        execute(FeedbackResponse.failure(e));
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public boolean isCancellable() {
    return this.cancellable;
  }

  @Override
  public boolean isFinished(char c, short s, int i) {
    return done;
  }

  @Override
  public void stop(long key) {
    try {
      String guard = Guard.value();
      try {
        if (guard != null && this.future != null) {
          Future future2 = this.future;
          Object[] args = ReflectionHelper.emptyArgs();
          Method checkMethod = ReflectionHelper.resolveMethod(-6440449217146972448L, key);
          boolean finished;
          try {
            finished = (Boolean) checkMethod.invoke(future2, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!finished) {
            Future future3 = this.future;
            Object[] args2 = ReflectionHelper.packArgs(true);
            Method stopMethod = ReflectionHelper.resolveMethod(-6440365288942651985L, key);
            try {
              stopMethod.invoke(future3, args2);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        }
      } catch (IllegalArgumentException e) {
        throw unwrap(e);
      }
      doExecute(FeedbackResponse.<UserInfo>success(), true);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  void notifyListeners(long key) {
    this.listeners.forEach(listener -> {
      long updateKey = 0x4e79a41b4775L ^ 0x2aa318087549L;
      listener.onUpdate((char) (updateKey >>> 48), (short) (updateKey << 16 >>> 48), this, (int) (updateKey << 32 >>> 32));
    });
  }

    private static String decodeString(int enc1, int enc2, int key) {
        String s;
        int index = (enc1 ^ key ^ 0xcb6) & 0xFFFF;
        if (decodedStrings[index] != null) {
            s = decodedStrings[index];
        } else {
            char[] enc = encodedStrings[index].toCharArray();
            int tempByte;
            switch (enc[0] & 255) {
                case 0:
                    tempByte = 84;
                    break;
                case 1:
                    tempByte = 177;
                    break;
                case 2:
                    tempByte = 111;
                    break;
                case 3:
                    tempByte = 67;
                    break;
                case 4:
                    tempByte = 40;
                    break;
                case 5:
                    tempByte = 50;
                    break;
                case 6:
                    tempByte = 21;
                    break;
                case 7:
                    tempByte = 136;
                    break;
                case 8:
                    tempByte = 245;
                    break;
                case 9:
                    tempByte = 254;
                    break;
                case 10:
                    tempByte = 18;
                    break;
                case 11:
                    tempByte = 78;
                    break;
                case 12:
                    tempByte = 241;
                    break;
                case 13:
                    tempByte = 65;
                    break;
                case 14:
                    tempByte = 183;
                    break;
                case 15:
                    tempByte = 96;
                    break;
                case 16:
                    tempByte = 72;
                    break;
                case 17:
                    tempByte = 224;
                    break;
                case 18:
                    tempByte = 0;
                    break;
                case 19:
                    tempByte = 44;
                    break;
                case 20:
                    tempByte = 58;
                    break;
                case 21:
                    tempByte = 41;
                    break;
                case 22:
                    tempByte = 9;
                    break;
                case 23:
                    tempByte = 150;
                    break;
                case 24:
                    tempByte = 73;
                    break;
                case 25:
                    tempByte = 214;
                    break;
                case 26:
                    tempByte = 100;
                    break;
                case 27:
                    tempByte = 165;
                    break;
                case 28:
                    tempByte = 109;
                    break;
                case 29:
                    tempByte = 169;
                    break;
                case 30:
                    tempByte = 228;
                    break;
                case 31:
                    tempByte = 140;
                    break;
                case 32:
                    tempByte = 55;
                    break;
                case 33:
                    tempByte = 207;
                    break;
                case 34:
                    tempByte = 76;
                    break;
                case 35:
                    tempByte = 103;
                    break;
                case 36:
                    tempByte = 27;
                    break;
                case 37:
                    tempByte = 149;
                    break;
                case 38:
                    tempByte = 11;
                    break;
                case 39:
                    tempByte = 242;
                    break;
                case 40:
                    tempByte = 124;
                    break;
                case 41:
                    tempByte = 126;
                    break;
                case 42:
                    tempByte = 30;
                    break;
                case 43:
                    tempByte = 161;
                    break;
                case 44:
                    tempByte = 237;
                    break;
                case 45:
                    tempByte = 193;
                    break;
                case 46:
                    tempByte = 51;
                    break;
                case 47:
                    tempByte = 203;
                    break;
                case 48:
                    tempByte = 108;
                    break;
                case 49:
                    tempByte = 232;
                    break;
                case 50:
                    tempByte = 106;
                    break;
                case 51:
                    tempByte = 81;
                    break;
                case 52:
                    tempByte = 205;
                    break;
                case 53:
                    tempByte = 10;
                    break;
                case 54:
                    tempByte = 190;
                    break;
                case 55:
                    tempByte = 192;
                    break;
                case 56:
                    tempByte = 80;
                    break;
                case 57:
                    tempByte = 249;
                    break;
                case 58:
                    tempByte = 233;
                    break;
                case 59:
                    tempByte = 210;
                    break;
                case 60:
                    tempByte = 26;
                    break;
                case 61:
                    tempByte = 230;
                    break;
                case 62:
                    tempByte = 189;
                    break;
                case 63:
                    tempByte = 63;
                    break;
                case 64:
                    tempByte = 135;
                    break;
                case 65:
                    tempByte = 244;
                    break;
                case 66:
                    tempByte = 213;
                    break;
                case 67:
                    tempByte = 123;
                    break;
                case 68:
                    tempByte = 4;
                    break;
                case 69:
                    tempByte = 166;
                    break;
                case 70:
                    tempByte = 117;
                    break;
                case 71:
                    tempByte = 134;
                    break;
                case 72:
                    tempByte = 138;
                    break;
                case 73:
                    tempByte = 115;
                    break;
                case 74:
                    tempByte = 204;
                    break;
                case 75:
                    tempByte = 34;
                    break;
                case 76:
                    tempByte = 116;
                    break;
                case 77:
                    tempByte = 163;
                    break;
                case 78:
                    tempByte = 151;
                    break;
                case 79:
                    tempByte = 164;
                    break;
                case 80:
                    tempByte = 24;
                    break;
                case 81:
                    tempByte = 199;
                    break;
                case 82:
                    tempByte = 145;
                    break;
                case 83:
                    tempByte = 92;
                    break;
                case 84:
                    tempByte = 19;
                    break;
                case 85:
                    tempByte = 234;
                    break;
                case 86:
                    tempByte = 79;
                    break;
                case 87:
                    tempByte = 88;
                    break;
                case 88:
                    tempByte = 120;
                    break;
                case 89:
                    tempByte = 252;
                    break;
                case 90:
                    tempByte = 69;
                    break;
                case 91:
                    tempByte = 144;
                    break;
                case 92:
                    tempByte = 246;
                    break;
                case 93:
                    tempByte = 251;
                    break;
                case 94:
                    tempByte = 99;
                    break;
                case 95:
                    tempByte = 97;
                    break;
                case 96:
                    tempByte = 225;
                    break;
                case 97:
                    tempByte = 216;
                    break;
                case 98:
                    tempByte = 36;
                    break;
                case 99:
                    tempByte = 171;
                    break;
                case 100:
                    tempByte = 59;
                    break;
                case 101:
                    tempByte = 172;
                    break;
                case 102:
                    tempByte = 7;
                    break;
                case 103:
                    tempByte = 17;
                    break;
                case 104:
                    tempByte = 182;
                    break;
                case 105:
                    tempByte = 125;
                    break;
                case 106:
                    tempByte = 219;
                    break;
                case 107:
                    tempByte = 179;
                    break;
                case 108:
                    tempByte = 223;
                    break;
                case 109:
                    tempByte = 16;
                    break;
                case 110:
                    tempByte = 105;
                    break;
                case 111:
                    tempByte = 15;
                    break;
                case 112:
                    tempByte = 255;
                    break;
                case 113:
                    tempByte = 114;
                    break;
                case 114:
                    tempByte = 184;
                    break;
                case 115:
                    tempByte = 5;
                    break;
                case 116:
                    tempByte = 206;
                    break;
                case 117:
                    tempByte = 168;
                    break;
                case 118:
                    tempByte = 110;
                    break;
                case 119:
                    tempByte = 52;
                    break;
                case 120:
                    tempByte = 133;
                    break;
                case 121:
                    tempByte = 2;
                    break;
                case 122:
                    tempByte = 217;
                    break;
                case 123:
                    tempByte = 235;
                    break;
                case 124:
                    tempByte = 62;
                    break;
                case 125:
                    tempByte = 64;
                    break;
                case 126:
                    tempByte = 74;
                    break;
                case 127:
                    tempByte = 152;
                    break;
                case 128:
                    tempByte = 178;
                    break;
                case 129:
                    tempByte = 202;
                    break;
                case 130:
                    tempByte = 94;
                    break;
                case 131:
                    tempByte = 231;
                    break;
                case 132:
                    tempByte = 23;
                    break;
                case 133:
                    tempByte = 61;
                    break;
                case 134:
                    tempByte = 32;
                    break;
                case 135:
                    tempByte = 29;
                    break;
                case 136:
                    tempByte = 128;
                    break;
                case 137:
                    tempByte = 146;
                    break;
                case 138:
                    tempByte = 200;
                    break;
                case 139:
                    tempByte = 54;
                    break;
                case 140:
                    tempByte = 31;
                    break;
                case 141:
                    tempByte = 220;
                    break;
                case 142:
                    tempByte = 39;
                    break;
                case 143:
                    tempByte = 112;
                    break;
                case 144:
                    tempByte = 130;
                    break;
                case 145:
                    tempByte = 104;
                    break;
                case 146:
                    tempByte = 118;
                    break;
                case 147:
                    tempByte = 209;
                    break;
                case 148:
                    tempByte = 229;
                    break;
                case 149:
                    tempByte = 82;
                    break;
                case 150:
                    tempByte = 131;
                    break;
                case 151:
                    tempByte = 253;
                    break;
                case 152:
                    tempByte = 215;
                    break;
                case 153:
                    tempByte = 250;
                    break;
                case 154:
                    tempByte = 57;
                    break;
                case 155:
                    tempByte = 127;
                    break;
                case 156:
                    tempByte = 243;
                    break;
                case 157:
                    tempByte = 211;
                    break;
                case 158:
                    tempByte = 194;
                    break;
                case 159:
                    tempByte = 186;
                    break;
                case 160:
                    tempByte = 195;
                    break;
                case 161:
                    tempByte = 197;
                    break;
                case 162:
                    tempByte = 68;
                    break;
                case 163:
                    tempByte = 248;
                    break;
                case 164:
                    tempByte = 175;
                    break;
                case 165:
                    tempByte = 48;
                    break;
                case 166:
                    tempByte = 173;
                    break;
                case 167:
                    tempByte = 14;
                    break;
                case 168:
                    tempByte = 20;
                    break;
                case 169:
                    tempByte = 102;
                    break;
                case 170:
                    tempByte = 170;
                    break;
                case 171:
                    tempByte = 121;
                    break;
                case 172:
                    tempByte = 101;
                    break;
                case 173:
                    tempByte = 153;
                    break;
                case 174:
                    tempByte = 85;
                    break;
                case 175:
                    tempByte = 70;
                    break;
                case 176:
                    tempByte = 83;
                    break;
                case 177:
                    tempByte = 46;
                    break;
                case 178:
                    tempByte = 167;
                    break;
                case 179:
                    tempByte = 93;
                    break;
                case 180:
                    tempByte = 247;
                    break;
                case 181:
                    tempByte = 240;
                    break;
                case 182:
                    tempByte = 129;
                    break;
                case 183:
                    tempByte = 86;
                    break;
                case 184:
                    tempByte = 6;
                    break;
                case 185:
                    tempByte = 71;
                    break;
                case 186:
                    tempByte = 3;
                    break;
                case 187:
                    tempByte = 180;
                    break;
                case 188:
                    tempByte = 91;
                    break;
                case 189:
                    tempByte = 12;
                    break;
                case 190:
                    tempByte = 239;
                    break;
                case 191:
                    tempByte = 154;
                    break;
                case 192:
                    tempByte = 147;
                    break;
                case 193:
                    tempByte = 148;
                    break;
                case 194:
                    tempByte = 137;
                    break;
                case 195:
                    tempByte = 53;
                    break;
                case 196:
                    tempByte = 90;
                    break;
                case 197:
                    tempByte = 143;
                    break;
                case 198:
                    tempByte = 75;
                    break;
                case 199:
                    tempByte = 218;
                    break;
                case 200:
                    tempByte = 142;
                    break;
                case 201:
                    tempByte = 155;
                    break;
                case 202:
                    tempByte = 35;
                    break;
                case 203:
                    tempByte = 60;
                    break;
                case 204:
                    tempByte = 191;
                    break;
                case 205:
                    tempByte = 196;
                    break;
                case 206:
                    tempByte = 187;
                    break;
                case 207:
                    tempByte = 45;
                    break;
                case 208:
                    tempByte = 22;
                    break;
                case 209:
                    tempByte = 188;
                    break;
                case 210:
                    tempByte = 38;
                    break;
                case 211:
                    tempByte = 159;
                    break;
                case 212:
                    tempByte = 56;
                    break;
                case 213:
                    tempByte = 98;
                    break;
                case 214:
                    tempByte = 25;
                    break;
                case 215:
                    tempByte = 160;
                    break;
                case 216:
                    tempByte = 33;
                    break;
                case 217:
                    tempByte = 42;
                    break;
                case 218:
                    tempByte = 89;
                    break;
                case 219:
                    tempByte = 201;
                    break;
                case 220:
                    tempByte = 139;
                    break;
                case 221:
                    tempByte = 13;
                    break;
                case 222:
                    tempByte = 236;
                    break;
                case 223:
                    tempByte = 208;
                    break;
                case 224:
                    tempByte = 212;
                    break;
                case 225:
                    tempByte = 221;
                    break;
                case 226:
                    tempByte = 119;
                    break;
                case 227:
                    tempByte = 28;
                    break;
                case 228:
                    tempByte = 37;
                    break;
                case 229:
                    tempByte = 132;
                    break;
                case 230:
                    tempByte = 226;
                    break;
                case 231:
                    tempByte = 66;
                    break;
                case 232:
                    tempByte = 238;
                    break;
                case 233:
                    tempByte = 8;
                    break;
                case 234:
                    tempByte = 162;
                    break;
                case 235:
                    tempByte = 49;
                    break;
                case 236:
                    tempByte = 222;
                    break;
                case 237:
                    tempByte = 122;
                    break;
                case 238:
                    tempByte = 158;
                    break;
                case 239:
                    tempByte = 113;
                    break;
                case 240:
                    tempByte = 185;
                    break;
                case 241:
                    tempByte = 227;
                    break;
                case 242:
                    tempByte = 174;
                    break;
                case 243:
                    tempByte = 141;
                    break;
                case 244:
                    tempByte = 156;
                    break;
                case 245:
                    tempByte = 87;
                    break;
                case 246:
                    tempByte = 181;
                    break;
                case 247:
                    tempByte = 95;
                    break;
                case 248:
                    tempByte = 157;
                    break;
                case 249:
                    tempByte = 107;
                    break;
                case 250:
                    tempByte = 47;
                    break;
                case 251:
                    tempByte = 1;
                    break;
                case 252:
                    tempByte = 198;
                    break;
                case 253:
                    tempByte = 176;
                    break;
                case 254:
                    tempByte = 77;
                    break;
                default:
                    tempByte = 43;
                    break;
            }
            int index_1 = ((enc2 ^ key) & 255) - tempByte;
            if (index_1 < 0) {
                index_1 += 256;
            }
            int index_2 = ((((enc2 ^ key) & 65535) >>> 8) & 255) - tempByte;
            if (index_2 < 0) {
                index_2 += 256;
            }
            for (int i = 0; i < enc.length; i++) {
                if (i % 2 == 0) {
                    enc[i] = (char) (enc[i] ^ index_1);
                    index_1 = (((index_1 >>> 3) | (index_1 << 5)) ^ enc[i]) & 255;
                } else {
                    enc[i] = (char) (enc[i] ^ index_2);
                    index_2 = (((index_2 >>> 3) | (index_2 << 5)) ^ enc[i]) & 255;
                }
            }
            decodedStrings[index] = new String(enc).intern();
            s = decodedStrings[index];
        }
        return s;
    }


    private static Exception unwrap(Exception e) {
        return e;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
