/*
 * Returns messages chosen by a case number, each decrypted on first request and then cached. The
 * static initializer gets a key from MixedKey, and decryptAndSplit decrypts two packed strings
 * into the encrypted per-message sources. lookupMessage XORs its long argument, that key and a
 * per-case constant into a seed; decryptString takes the seed's low 15 bits to pick a sources slot
 * and the whole seed as the DES key for it.
 */
package com.intellij.crypto;

import com.intellij.ide.bits.MixedKey;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ErrorMessages {
    private static final long key;
    private static final String[] sources;
    private static final String[] cache;
    /**
     * Maps a thread id to an Object[3] of that thread's Cipher, SecretKeyFactory and zero IV,
     * built on its first uncached lookup.
     */
    private static final Map threadCipherState = new HashMap(13);
    static {
        key = MixedKey.create( -3822106719328678276L, 5017765929750484138L, null ).next( 79252082126787L );
        sources = decryptAndSplit( "", "", key );
        // cache[n] holds the decrypted text of sources[n], null until first requested; both have
        // 10 slots because decryptAndSplit returns a fixed-size array.
        cache = new String[sources.length];
    }


    static private String[] decryptAndSplit( String first, String second, long seed ){
        try {
            long keySeed = seed ^ 0x3cc2d1bfcba3L;

            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keySeed >>> 56);
            for ( int n = 1; n < 8; ++n ){
                keyBytes[n] = (byte) (keySeed << n * 8 >>> 56);
            }
            SecretKey desKey = factory.generateSecret( new DESKeySpec( keyBytes ));

            IvParameterSpec zeroIv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, desKey, zeroIv);

            // Both strings together may hold at most 10 chunks; slots not filled stay null.
            String[] sa = new String[10];
            int cnt = 0;

            // every chunk after the first is preceded by a char holding its length
            int sLen = first.length();
            char step = 16;
            int i = -1;
            while ( true ){
                i++;
                // Trace: i goes from -1 to 0 and the first chunk is chars 0..15; i becomes 16, the
                // char there gives the next length L, and the next pass skips it and reads chars
                // 17..16+L. doFinal resets the cipher, so every chunk decrypts alone with the zero
                // IV.
                sa[cnt++] = decode( cipher.doFinal( first.substring( i, i + step ).getBytes( "ISO-8859-1" ))).intern();
                if ( (i += step) >= sLen ){
                    break;
                }
                step = first.charAt( i );
            }

            sLen = second.length();
            step = 16;
            i = -1;
            while ( true ){
                i++;
                sa[cnt++] = decode( cipher.doFinal( second.substring( i, i + step ).getBytes( "ISO-8859-1" ))).intern();
                if ( (i += step) >= sLen ){
                    break;
                }
                step = second.charAt( i );
            }

            return ( sa );
        } catch( Throwable e ){
            throw rethrow( e );
        }
    }

    public static String lookupMessage( int s1, long s2 ){
        // Each seed below is constant ^ s2 ^ key, so s2 shifts both the slot and the DES key that
        // decryptString derives.
        long validatedKey = s2 ^ key;

        // Only cases 1 and 4 through 11 are handled; 0, 2, 3 and other values reach the exception,
        // whose text is itself a decrypted message followed by s1.
        switch( s1 ){
            case 1: return decryptString( 30306, 0x2ffd9cc5e78b26eL ^ validatedKey );
            case 4: return decryptString( 6525, 0x3f6b10ff0935d70L ^ validatedKey );
            case 5: return decryptString( 17148, 0x566a38dd34c06f2L ^ validatedKey );
            case 6: return decryptString( 3342, 0x2aa43b3820ca4901L ^ validatedKey );
            case 7: return decryptString( 21261, 0x405383001a29705L ^ validatedKey );
            case 8: return decryptString( 31162, 0x1374e3865eeebdb3L ^ validatedKey );
            case 9: return decryptString( 23720, 0xed752a5833e18a2L ^ validatedKey );
            case 10: return decryptString( 10163, 0x465289487fb9e3b8L ^ validatedKey );
            case 11: return decryptString( 1176, 0x50f17caee53e409cL ^ validatedKey );
        }

        throw new IllegalArgumentException( decryptString( 29128, 0x7df084e62506b5cdL ^ validatedKey ) + s1 );
    }

    private static String decryptString( int index, long seed ){
        try {
            // Example: index 0x54bf with seed low bits 0 gives 0x54bf ^ 0x54be = 1; a result
            // outside 0..9 throws ArrayIndexOutOfBoundsException.
            int validIndex = index ^ (int)( seed & 0x7fffL ) ^ 0x54be;
            // A filled slot returns at once, so the key half of the seed matters only on the first
            // request for that slot.
            if ( cache[validIndex] == null ){

                Object[] state;
                try {
                    // Cipher objects keep state between init and doFinal; keying the triple by
                    // thread id gives each thread its own.
                    Long tid = Thread.currentThread().getId();
                    state = (Object[]) threadCipherState.get( tid );

                    if ( state == null ){
                        state = new Object[3];
                        state[0] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                        state[1] = SecretKeyFactory.getInstance( "DES" );
                        state[2] = new IvParameterSpec( new byte[8] );
                        threadCipherState.put( tid, state );
                    }
                } catch( Exception e ){
                    throw new RuntimeException( "", e );
                }

                byte[] bytes = new byte[8];
                bytes[0] = (byte) (seed >>> 56);

                // Same big-endian split as in decryptAndSplit, applied to the whole seed, so each
                // message has its own DES key.
                for ( int n = 1; n < 8; ++n ){
                    final int shift = n * 8;
                    final byte b = (byte) (seed << shift >>> 56);
                    bytes[n] = b;
                }

                DESKeySpec spec = new DESKeySpec( bytes );

                final SecretKey key_b = ((SecretKeyFactory)state[1]).generateSecret( spec );
                ((Cipher)state[0]).init(Cipher.DECRYPT_MODE, key_b, (IvParameterSpec)state[2]);

                // ISO-8859-1 maps chars 0 to 255 back to one byte each.
                bytes = sources[validIndex].getBytes( "ISO-8859-1" );
                cache[validIndex] = decode( ((Cipher)state[0]).doFinal( bytes ) );
            }
            return ( cache[validIndex] );
        } catch( Throwable e ){
            throw rethrow( e );
        }
    }

    // Decodes one-, two- and three-byte sequences; bytes below 0xC0 map directly to chars
    private static String decode( byte[] bytes ){
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        for ( int i = 0; i < length; i++ ){
            int lead = 0xff & bytes[i];
            // Bytes below 0xC0, stray continuation bytes 0x80 to 0xBF included, pass through as
            // single chars.
            if ( lead < 192 ){
                chars[count++] = (char) lead;
            } else if ( lead < 224 ){
                char high = (char) ((char) (lead & 0x1f) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3f));
            } else if ( i < length - 2 ){
                char high = (char) ((char) (lead & 0xf) << 12);
                i++;
                char mid = (char) (high | (char) (bytes[i] & 0x3f) << 6);
                i++;
                chars[count++] = (char) (mid | (char) (bytes[i] & 0x3f));
            }
        }
        return new String( chars, 0, count );
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }

}
