package com.jetbrains.crypto.pkcs;

import com.jetbrains.vendor.security.lib.core.crypto.AsymmetricCipher;
import com.jetbrains.vendor.security.lib.core.crypto.BadCipherTextException;
import com.jetbrains.vendor.security.lib.core.crypto.CipherParams;
import com.jetbrains.vendor.security.lib.core.crypto.RandomSource;
import com.jetbrains.vendor.security.lib.core.crypto.params.KeyParams;
import com.jetbrains.vendor.security.lib.core.crypto.params.ParamsWithRandom;
import com.jetbrains.vendor.security.lib.core.util.ByteArrays;
import com.jetbrains.vendor.security.lib.core.util.SystemSettings;

import java.security.SecureRandom;

/**
 * Pkcs padding engine.
 */
public class PkcsPaddingEngine implements AsymmetricCipher
{
    private AsymmetricCipher engine;
    private SecureRandom random;
    private boolean forEncryption;
    private boolean keyValid;
    private boolean lengthChecked;
    private int blockLength = -1;
    private byte[] dummyBlock = null;
    private byte[] paddedBlock;

    public PkcsPaddingEngine(AsymmetricCipher engine, long key1, char key2)
    {
        long k = ((key1 << 16 | (long) key2 << 48 >>> 48) ^ 0x6164f7bfc765L);
        this.engine = engine;
        this.keyValid = isLengthCheckEnabled(k);
    }

    private boolean isLengthCheckEnabled(long key)
    {
        long k = key ^ 0x2040abd70959L;
        if (SystemSettings.getBoolean(decryptString(1588961610 - 34146, -1588961610 + 20938, (int) key), true, k))
        {
            return false;
        }

        return !SystemSettings.getBoolean(decryptString(1588961610 - 34145, 1588961610 - 34076, (int) key), false, k);
    }

    @Override
    public void init(boolean forEncryption, CipherParams params, long key3)
    {
        long k = key3 ^ 0x0L;
        long key4 = key3 ^ 0x1d92f38840d0L;
        KeyParams kParam;
        if (params instanceof ParamsWithRandom)
        {
            ParamsWithRandom rParam = (ParamsWithRandom)params;
            this.random = rParam.getRandom();
            kParam = (KeyParams)rParam.getParameters();
        }
        else
        {
            kParam = (KeyParams)params;
            // only set a Random if we are in the encrypting state.
            if (!kParam.isPrivate())
            {
                if (forEncryption)
                {
                    this.random = RandomSource.getSecureRandom();
                }
            }
        }

        engine.init(forEncryption, params, k);
        this.lengthChecked = kParam.isPrivate();
        this.forEncryption = forEncryption;
        this.paddedBlock = new byte[this.engine.getInputSize(key4)];
        if (blockLength > 0 && dummyBlock == null)
        {
            if (random == null)
            {
                throw new IllegalArgumentException(decryptString(312208740 - 15679, 312208740 - 18598, (int) key3));
            }
        }
    }

    @Override
    public int getOutputSize(long key5, char key6)
    {
        long k = (key5 << 16 | (long) key6 << 48 >>> 48) ^ 0x0L;
        int baseSize = engine.getOutputSize(k >>> 16, (char) (k << 48 >>> 48));
        if (forEncryption)
        {
            return baseSize - 10;
        }

        return baseSize;
    }

    @Override
    public int getInputSize(long key7)
    {
        long k = key7 ^ 0x0L;
        int baseSize = engine.getInputSize(k);
        if (forEncryption)
        {
            return baseSize;
        }

        return baseSize - 10;
    }

    @Override
    public byte[] doFinal(byte[] in, long key8, int inOff, char key9, int inLen)
            throws BadCipherTextException
    {
        long k = (key8 << 16 | (long) key9 << 48 >>> 48);
        if (forEncryption)
        {
            return encodeBlock(in, inOff, inLen, k ^ 0x4fd4349cf255L);
        }

        return unpadBlock(in, inOff, k ^ 0x31a5aaf4ca90L, inLen);
    }

    private byte[] encodeBlock(byte[] in, int inOff, int inLen, long k)
            throws BadCipherTextException
    {
        long sizeKey = k ^ 0x8fee8b34f69L;
        long engineKey = k ^ 0x4fd4349cf255L;
        if (inLen > getOutputSize(sizeKey >>> 16, (char) (sizeKey << 48 >>> 48)))
        {
            throw new IllegalArgumentException(decryptString(1534698630 - 52174, 1534698630 - 45606, (int) k));
        }

        int blockSize = this.engine.getOutputSize(sizeKey >>> 16, (char) (sizeKey << 48 >>> 48));
        byte[] block = new byte[blockSize];
        if (!this.lengthChecked)
        {
            this.random.nextBytes(block);
            block[0] = 0x02;

            // padding bytes must not be zero
            for (int i = 1; i != block.length - inLen - 1; i++)
            {
                while (block[i] == 0)
                {
                    block[i] = (byte)this.random.nextInt();
                }
            }
            block[block.length - inLen - 1] = 0x00;
        }
        else
        {
            block[0] = (byte)0x01;

            for (int i = 1; i != block.length - inLen - 1; i++)
            {
                block[i] = (byte)0xFF;
            }
            block[block.length - inLen - 1] = 0x00;
        }

        System.arraycopy(in, inOff, block, block.length - inLen, inLen);

        return this.engine.doFinal(block, engineKey >>> 16, 0, (char) (engineKey << 48 >>> 48), block.length);
    }

    /*
     * Checks a type 2 block in constant time by looking at every byte;
     * returns all ones if the padding is bad, else zero.
     */
    private static int computeMask(byte[] someBlock, int pValue)
    {
        int p = 0;
        p |= (someBlock[0] ^ 2);

        for (int i = 1; i < someBlock.length - (pValue + 1); i++)
        {
            // Check if the byte is zero and if so set mask to 0xFFFFFFFF
            int tmp = someBlock[i] | (someBlock[i] >> 1);
            tmp = tmp | (tmp >> 2);
            p |= ((tmp | (tmp >> 4)) & 1) - 1;
        }
        // the byte in front of the data has to be zero
        int tmp = p | someBlock[someBlock.length - (pValue + 1)];
        tmp = tmp | (tmp >> 1);
        tmp = tmp | (tmp >> 2);
        p = tmp | (tmp >> 4);

        return ~((p & 1) - 1);
    }

    private byte[] decodeBlock(byte[] in, int inOff, int inLen, long k)
            throws BadCipherTextException
    {
        long key = k ^ 0x6c0ae239955fL;
        if (!this.lengthChecked)
        {
            throw new BadCipherTextException(decryptString(-1914801630 - 45677, -1914801630 - 58823, (int) k));
        }

        byte[] useblock = this.engine.doFinal(in, key >>> 16, inOff, (char) (key << 48 >>> 48), inLen);
        byte[] randomArray = this.dummyBlock != null ? this.dummyBlock : new byte[this.blockLength];
        if (this.dummyBlock == null)
        {
            this.random.nextBytes(randomArray);
        }
        int mask = ((this.keyValid & (useblock.length != this.engine.getInputSize(k ^ 0x71c46cce4f46L))) ? 0xffffffff : 0x00);
        useblock = mask != 0 ? this.paddedBlock : useblock;
        mask = computeMask(useblock, blockLength);
        byte[] res = new byte[this.blockLength];
        for (int i = 0; i < this.blockLength; i++)
        {
            res[i] = (byte)((useblock[i + (useblock.length - this.blockLength)] & (~mask)) | (randomArray[i] & mask));
        }
        ByteArrays.fill(useblock, (byte)0);

        return res;
    }

    /**
     * @exception BadCipherTextException if the padding is badly formed or invalid.
     */
    private byte[] unpadBlock(byte[] in, int inOff, long k, int inLen)
            throws BadCipherTextException
    {
        long key = k ^ 0x5daf48cd5fcfL;
        long limit = (k ^ 0x31a5aaf4ca90L) >>> 16;
        int field = (int) ((k ^ 0x31a5aaf4ca90L) << 48 >>> 48);
        if (this.blockLength != -1)
        {
            return decodeBlock(in, inOff, inLen, key);
        }
        byte[] output = this.engine.doFinal(in, limit, inOff, (char) field, inLen);
        int mask = ((this.keyValid & (output.length != this.engine.getInputSize(k ^ 0x2c6b24031089L))) ? 1 : 0);
        byte[] useblock = output.length < this.getInputSize(k ^ 0x2c6b24031089L) ? this.paddedBlock : output;
        byte type = useblock[0];
        int correct;
        if (this.lengthChecked)
        {
            correct = type != 2 ? 1 : 0;
        }
        else
        {
            correct = type != 1 ? 1 : 0;
        }
        int index = findDelimiter(type, useblock);
        if ((correct | ((index + 1) < 10 ? 1 : 0)) != 0)
        {
            ByteArrays.fill(useblock, (byte)0);
            throw new BadCipherTextException(decryptString(-988792080 + 42379, -988792080 + 27404, (int) k));
        }
        if (mask != 0)
        {
            ByteArrays.fill(useblock, (byte)0);
            throw new BadCipherTextException(decryptString(-988792080 + 42376, 988792080 - 20363, (int) k));
        }

        byte[] res = new byte[useblock.length - index - 1];
        System.arraycopy(useblock, index + 1, res, 0, res.length);

        return res;
    }

    private int findDelimiter(byte delimiterRemoved, byte[] useblock)
            throws BadCipherTextException
    {
        int delimCount = 0;
        int delimiterPos = -1;
        for (int i = 1; i != useblock.length; i++)
        {
            int cmp = (useblock[i] == 0 ? 1 : 0);
            if ((cmp & (delimiterPos < 0 ? 1 : 0)) != 0)
            {
                delimiterPos = i;
            }
            // for type 1 every byte before the delimiter has to be 0xFF
            delimCount |= (delimiterRemoved == 1 ? 1 : 0) & (delimiterPos < 0 ? 1 : 0) &
                    (useblock[i] != (byte)0xFF ? 1 : 0);
        }
        return (delimCount != 0) ? -1 : delimiterPos;
    }

    public static void setStringTable(String[] table)
    {
        stringTable = table;
    }

    public static String[] getStringTable()
    {
        return stringTable;
    }

    private static String[] stringTable;

    private static String decryptString(int s1, int s2, int s3)
    {
        int seed = (s1 ^ s3 ^ 0xffff8b0f) & 0xffff;
        if (internCache[seed] == null)
        {
            char[] chars = stringPool[seed].toCharArray();
            int key = chars[0] & 0xff;
            int keyByte;
            switch (key)
            {
                case 0:
                    keyByte = 0x41;
                    break;
                case 1:
                    keyByte = 0x1d;
                    break;
                case 2:
                    keyByte = 0x9a;
                    break;
                case 3:
                    keyByte = 0xbe;
                    break;
                case 4:
                    keyByte = 0x8f;
                    break;
                case 5:
                    keyByte = 0x0a;
                    break;
                case 6:
                    keyByte = 0xcc;
                    break;
                case 7:
                    keyByte = 0x2b;
                    break;
                case 8:
                    keyByte = 0x73;
                    break;
                case 9:
                    keyByte = 0xbf;
                    break;
                case 10:
                    keyByte = 0x46;
                    break;
                case 11:
                    keyByte = 0xab;
                    break;
                case 12:
                    keyByte = 0x02;
                    break;
                case 13:
                    keyByte = 0x3a;
                    break;
                case 14:
                    keyByte = 0xc5;
                    break;
                case 15:
                    keyByte = 0x6a;
                    break;
                case 16:
                    keyByte = 0xde;
                    break;
                case 17:
                    keyByte = 0xf8;
                    break;
                case 18:
                    keyByte = 0xb5;
                    break;
                case 19:
                    keyByte = 0x4d;
                    break;
                case 20:
                    keyByte = 0x6f;
                    break;
                case 21:
                    keyByte = 0x65;
                    break;
                case 22:
                    keyByte = 0x34;
                    break;
                case 23:
                    keyByte = 0x30;
                    break;
                case 24:
                    keyByte = 0x59;
                    break;
                case 25:
                    keyByte = 0x19;
                    break;
                case 26:
                    keyByte = 0x1c;
                    break;
                case 27:
                    keyByte = 0xb0;
                    break;
                case 28:
                    keyByte = 0x91;
                    break;
                case 29:
                    keyByte = 0x45;
                    break;
                case 30:
                    keyByte = 0xb8;
                    break;
                case 31:
                    keyByte = 0x56;
                    break;
                case 32:
                    keyByte = 0x5d;
                    break;
                case 33:
                    keyByte = 0x4f;
                    break;
                case 34:
                    keyByte = 0x92;
                    break;
                case 35:
                    keyByte = 0x1b;
                    break;
                case 36:
                    keyByte = 0xa4;
                    break;
                case 37:
                    keyByte = 0x87;
                    break;
                case 38:
                    keyByte = 0x95;
                    break;
                case 39:
                    keyByte = 0x23;
                    break;
                case 40:
                    keyByte = 0xd9;
                    break;
                case 41:
                    keyByte = 0xee;
                    break;
                case 42:
                    keyByte = 0x86;
                    break;
                case 43:
                    keyByte = 0x05;
                    break;
                case 44:
                    keyByte = 0x71;
                    break;
                case 45:
                    keyByte = 0xdc;
                    break;
                case 46:
                    keyByte = 0xa3;
                    break;
                case 47:
                    keyByte = 0xfe;
                    break;
                case 48:
                    keyByte = 0x70;
                    break;
                case 49:
                    keyByte = 0xfc;
                    break;
                case 50:
                    keyByte = 0x52;
                    break;
                case 51:
                    keyByte = 0x25;
                    break;
                case 52:
                    keyByte = 0x2d;
                    break;
                case 53:
                    keyByte = 0xad;
                    break;
                case 54:
                    keyByte = 0x97;
                    break;
                case 55:
                    keyByte = 0xfb;
                    break;
                case 56:
                    keyByte = 0x61;
                    break;
                case 57:
                    keyByte = 0xce;
                    break;
                case 58:
                    keyByte = 0x39;
                    break;
                case 59:
                    keyByte = 0xb6;
                    break;
                case 60:
                    keyByte = 0x27;
                    break;
                case 61:
                    keyByte = 0xd6;
                    break;
                case 62:
                    keyByte = 0x21;
                    break;
                case 63:
                    keyByte = 0x0f;
                    break;
                case 64:
                    keyByte = 0x36;
                    break;
                case 65:
                    keyByte = 0xd0;
                    break;
                case 66:
                    keyByte = 0x1e;
                    break;
                case 67:
                    keyByte = 0x55;
                    break;
                case 68:
                    keyByte = 0x64;
                    break;
                case 69:
                    keyByte = 0x77;
                    break;
                case 70:
                    keyByte = 0xe8;
                    break;
                case 71:
                    keyByte = 0xac;
                    break;
                case 72:
                    keyByte = 0x7b;
                    break;
                case 73:
                    keyByte = 0x72;
                    break;
                case 74:
                    keyByte = 0x13;
                    break;
                case 75:
                    keyByte = 0xf4;
                    break;
                case 76:
                    keyByte = 0xaf;
                    break;
                case 77:
                    keyByte = 0xa7;
                    break;
                case 78:
                    keyByte = 0x2a;
                    break;
                case 79:
                    keyByte = 0xc4;
                    break;
                case 80:
                    keyByte = 0x80;
                    break;
                case 81:
                    keyByte = 0xc7;
                    break;
                case 82:
                    keyByte = 0x53;
                    break;
                case 83:
                    keyByte = 0xf3;
                    break;
                case 84:
                    keyByte = 0x04;
                    break;
                case 85:
                    keyByte = 0x4a;
                    break;
                case 86:
                    keyByte = 0x69;
                    break;
                case 87:
                    keyByte = 0x50;
                    break;
                case 88:
                    keyByte = 0xa6;
                    break;
                case 89:
                    keyByte = 0x5a;
                    break;
                case 90:
                    keyByte = 0x89;
                    break;
                case 91:
                    keyByte = 0xe9;
                    break;
                case 92:
                    keyByte = 0x2e;
                    break;
                case 93:
                    keyByte = 0x51;
                    break;
                case 94:
                    keyByte = 0x68;
                    break;
                case 95:
                    keyByte = 0x8a;
                    break;
                case 96:
                    keyByte = 0xd3;
                    break;
                case 97:
                    keyByte = 0x94;
                    break;
                case 98:
                    keyByte = 0x6c;
                    break;
                case 99:
                    keyByte = 0xd4;
                    break;
                case 100:
                    keyByte = 0x24;
                    break;
                case 101:
                    keyByte = 0xf6;
                    break;
                case 102:
                    keyByte = 0xaa;
                    break;
                case 103:
                    keyByte = 0x88;
                    break;
                case 104:
                    keyByte = 0x22;
                    break;
                case 105:
                    keyByte = 0x8b;
                    break;
                case 106:
                    keyByte = 0x3d;
                    break;
                case 107:
                    keyByte = 0x26;
                    break;
                case 108:
                    keyByte = 0xdf;
                    break;
                case 109:
                    keyByte = 0x4b;
                    break;
                case 110:
                    keyByte = 0xcb;
                    break;
                case 111:
                    keyByte = 0x3f;
                    break;
                case 112:
                    keyByte = 0xd7;
                    break;
                case 113:
                    keyByte = 0xec;
                    break;
                case 114:
                    keyByte = 0x85;
                    break;
                case 115:
                    keyByte = 0xd5;
                    break;
                case 116:
                    keyByte = 0xb7;
                    break;
                case 117:
                    keyByte = 0x60;
                    break;
                case 118:
                    keyByte = 0x83;
                    break;
                case 119:
                    keyByte = 0x38;
                    break;
                case 120:
                    keyByte = 0x6d;
                    break;
                case 121:
                    keyByte = 0xc0;
                    break;
                case 122:
                    keyByte = 0x7c;
                    break;
                case 123:
                    keyByte = 0xb3;
                    break;
                case 124:
                    keyByte = 0x63;
                    break;
                case 125:
                    keyByte = 0x6b;
                    break;
                case 126:
                    keyByte = 0x79;
                    break;
                case 127:
                    keyByte = 0xe2;
                    break;
                case 128:
                    keyByte = 0x66;
                    break;
                case 129:
                    keyByte = 0xb1;
                    break;
                case 130:
                    keyByte = 0xe6;
                    break;
                case 131:
                    keyByte = 0x32;
                    break;
                case 132:
                    keyByte = 0x2c;
                    break;
                case 133:
                    keyByte = 0x11;
                    break;
                case 134:
                    keyByte = 0x35;
                    break;
                case 135:
                    keyByte = 0x90;
                    break;
                case 136:
                    keyByte = 0xe3;
                    break;
                case 137:
                    keyByte = 0xf2;
                    break;
                case 138:
                    keyByte = 0x0c;
                    break;
                case 139:
                    keyByte = 0xdb;
                    break;
                case 140:
                    keyByte = 0xd8;
                    break;
                case 141:
                    keyByte = 0x9e;
                    break;
                case 142:
                    keyByte = 0x7a;
                    break;
                case 143:
                    keyByte = 0x76;
                    break;
                case 144:
                    keyByte = 0x58;
                    break;
                case 145:
                    keyByte = 0x00;
                    break;
                case 146:
                    keyByte = 0x74;
                    break;
                case 147:
                    keyByte = 0x7e;
                    break;
                case 148:
                    keyByte = 0x5b;
                    break;
                case 149:
                    keyByte = 0x2f;
                    break;
                case 150:
                    keyByte = 0xf7;
                    break;
                case 151:
                    keyByte = 0x10;
                    break;
                case 152:
                    keyByte = 0xd2;
                    break;
                case 153:
                    keyByte = 0xcf;
                    break;
                case 154:
                    keyByte = 0xf1;
                    break;
                case 155:
                    keyByte = 0x7d;
                    break;
                case 156:
                    keyByte = 0xfd;
                    break;
                case 157:
                    keyByte = 0xef;
                    break;
                case 158:
                    keyByte = 0xc2;
                    break;
                case 159:
                    keyByte = 0x84;
                    break;
                case 160:
                    keyByte = 0xc9;
                    break;
                case 161:
                    keyByte = 0x44;
                    break;
                case 162:
                    keyByte = 0x14;
                    break;
                case 163:
                    keyByte = 0x78;
                    break;
                case 164:
                    keyByte = 0x99;
                    break;
                case 165:
                    keyByte = 0x1f;
                    break;
                case 166:
                    keyByte = 0x9c;
                    break;
                case 167:
                    keyByte = 0xdd;
                    break;
                case 168:
                    keyByte = 0xa5;
                    break;
                case 169:
                    keyByte = 0xe0;
                    break;
                case 170:
                    keyByte = 0x1a;
                    break;
                case 171:
                    keyByte = 0xe1;
                    break;
                case 172:
                    keyByte = 0xf0;
                    break;
                case 173:
                    keyByte = 0x48;
                    break;
                case 174:
                    keyByte = 0x0d;
                    break;
                case 175:
                    keyByte = 0xc8;
                    break;
                case 176:
                    keyByte = 0xd1;
                    break;
                case 177:
                    keyByte = 0xca;
                    break;
                case 178:
                    keyByte = 0x37;
                    break;
                case 179:
                    keyByte = 0xbc;
                    break;
                case 180:
                    keyByte = 0x54;
                    break;
                case 181:
                    keyByte = 0xeb;
                    break;
                case 182:
                    keyByte = 0x20;
                    break;
                case 183:
                    keyByte = 0x47;
                    break;
                case 184:
                    keyByte = 0xed;
                    break;
                case 185:
                    keyByte = 0x57;
                    break;
                case 186:
                    keyByte = 0x08;
                    break;
                case 187:
                    keyByte = 0xda;
                    break;
                case 188:
                    keyByte = 0x4c;
                    break;
                case 189:
                    keyByte = 0x82;
                    break;
                case 190:
                    keyByte = 0xe7;
                    break;
                case 191:
                    keyByte = 0x42;
                    break;
                case 192:
                    keyByte = 0xb2;
                    break;
                case 193:
                    keyByte = 0xb4;
                    break;
                case 194:
                    keyByte = 0xff;
                    break;
                case 195:
                    keyByte = 0xea;
                    break;
                case 196:
                    keyByte = 0x07;
                    break;
                case 197:
                    keyByte = 0x31;
                    break;
                case 198:
                    keyByte = 0x3b;
                    break;
                case 199:
                    keyByte = 0x9f;
                    break;
                case 200:
                    keyByte = 0x96;
                    break;
                case 201:
                    keyByte = 0x15;
                    break;
                case 202:
                    keyByte = 0xbd;
                    break;
                case 203:
                    keyByte = 0x75;
                    break;
                case 204:
                    keyByte = 0xae;
                    break;
                case 205:
                    keyByte = 0xa9;
                    break;
                case 206:
                    keyByte = 0x93;
                    break;
                case 207:
                    keyByte = 0x3e;
                    break;
                case 208:
                    keyByte = 0xb9;
                    break;
                case 209:
                    keyByte = 0xbb;
                    break;
                case 210:
                    keyByte = 0x0e;
                    break;
                case 211:
                    keyByte = 0x29;
                    break;
                case 212:
                    keyByte = 0x01;
                    break;
                case 213:
                    keyByte = 0x09;
                    break;
                case 214:
                    keyByte = 0x5e;
                    break;
                case 215:
                    keyByte = 0x16;
                    break;
                case 216:
                    keyByte = 0x17;
                    break;
                case 217:
                    keyByte = 0xa0;
                    break;
                case 218:
                    keyByte = 0xc1;
                    break;
                case 219:
                    keyByte = 0xe4;
                    break;
                case 220:
                    keyByte = 0x81;
                    break;
                case 221:
                    keyByte = 0x4e;
                    break;
                case 222:
                    keyByte = 0xc6;
                    break;
                case 223:
                    keyByte = 0x9d;
                    break;
                case 224:
                    keyByte = 0x9b;
                    break;
                case 225:
                    keyByte = 0xe5;
                    break;
                case 226:
                    keyByte = 0xa1;
                    break;
                case 227:
                    keyByte = 0x12;
                    break;
                case 228:
                    keyByte = 0x5f;
                    break;
                case 229:
                    keyByte = 0x6e;
                    break;
                case 230:
                    keyByte = 0xf9;
                    break;
                case 231:
                    keyByte = 0x18;
                    break;
                case 232:
                    keyByte = 0x3c;
                    break;
                case 233:
                    keyByte = 0x33;
                    break;
                case 234:
                    keyByte = 0x8c;
                    break;
                case 235:
                    keyByte = 0xf5;
                    break;
                case 236:
                    keyByte = 0xfa;
                    break;
                case 237:
                    keyByte = 0x0b;
                    break;
                case 238:
                    keyByte = 0x06;
                    break;
                case 239:
                    keyByte = 0x67;
                    break;
                case 240:
                    keyByte = 0xcd;
                    break;
                case 241:
                    keyByte = 0x49;
                    break;
                case 242:
                    keyByte = 0x98;
                    break;
                case 243:
                    keyByte = 0x03;
                    break;
                case 244:
                    keyByte = 0x8d;
                    break;
                case 245:
                    keyByte = 0xba;
                    break;
                case 246:
                    keyByte = 0x43;
                    break;
                case 247:
                    keyByte = 0xc3;
                    break;
                case 248:
                    keyByte = 0x5c;
                    break;
                case 249:
                    keyByte = 0x7f;
                    break;
                case 250:
                    keyByte = 0xa2;
                    break;
                case 251:
                    keyByte = 0x40;
                    break;
                case 252:
                    keyByte = 0xa8;
                    break;
                case 253:
                    keyByte = 0x28;
                    break;
                case 254:
                    keyByte = 0x62;
                    break;
                default:
                    keyByte = 0x8e;
                    break;
            }
            int keyVal = s2 ^ s3;
            int k1 = (keyVal & 0xff) - keyByte;
            if (k1 < 0) k1 += 256;
            int k2 = ((keyVal & 0xffff) >>> 8) - keyByte;
            if (k2 < 0) k2 += 256;
            for (int i = 0; i < chars.length; i++)
            {
                if (i % 2 == 0)
                {
                    chars[i] = (char) (chars[i] ^ k1);
                    k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xff;
                }
                else
                {
                    chars[i] = (char) (chars[i] ^ k2);
                    k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xff;
                }
            }
            internCache[seed] = new String(chars).intern();
        }
        return internCache[seed];
    }

    private static final String[] stringPool;

    private static final String[] internCache = new String[7];

    static
    {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '<';
        int pos = -1;
        int xorBase = 122;
        boolean lastPart = false;
        // each packed string holds length-prefixed chunks, every chunk xor-masked
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do
            {
                int mix;
                switch (n % 7)
                {
                    case 0:
                        mix = 78;
                        break;
                    case 1:
                        mix = 65;
                        break;
                    case 2:
                        mix = 26;
                        break;
                    case 3:
                        mix = 77;
                        break;
                    case 4:
                        mix = 93;
                        break;
                    case 5:
                        mix = 42;
                        break;
                    default:
                        mix = 39;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (xorBase ^ mix));
            }
            while (++n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000f';
            pos = -1;
            xorBase = 93;
            lastPart = true;
        }
        stringPool = decoded;
    }
}
