/*
 * Formats a date with a pattern that the static initializer decrypts once, and returns the
 * formatted text parsed as an int. Initialization gets a 64-bit value from MixedKey, XORs it with
 * a constant into a DES key, and decrypts the pattern with a zero IV; decode turns the plaintext
 * bytes into chars.
 */
package com.intellij.crypto;

import com.intellij.ide.bits.MixedKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DateFieldReader {
    private static String label;
    private static final long key;
    private static final String datePattern;

    static {
        key = MixedKey.create( 8489279647715430141L, -8205377255585149424L, null ).next( 139466386981662L );

        try {
            long keySeed = key ^ 0xdfb394bfce6L;
            setLabel( "SBory" );
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );

            SecretKeyFactory    factory    = SecretKeyFactory.getInstance( "DES" );

            // DES key bytes are the seed in big-endian order
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keySeed >>> 56);
            for ( int n = 1; n < 8; ++n ){
                // Example: seed 0x0102030405060708 gives bytes 01 through 08; the left shift drops
                // higher bytes and the unsigned right shift leaves the wanted one.
                keyBytes[n] = (byte) (keySeed << n * 8 >>> 56);
            }
            SecretKey           desKey     = factory.generateSecret( new DESKeySpec( keyBytes ));

            IvParameterSpec zeroIv      = new IvParameterSpec( new byte[8] );
            cipher.init( Cipher.DECRYPT_MODE, desKey, zeroIv );

            datePattern = decode( cipher.doFinal( "".getBytes( "ISO-8859-1" ))).intern();
        } catch( Throwable e ){
            // A failure here leaves the static initializer; the JVM wraps non-Error throwables in
            // ExceptionInInitializerError, and later uses of the class fail.
            throw rethrow( e );
        }
    }

    public static int extractDateField( Date d, int s1, int s2 ){
        long validatedKey = ((((long) s1) << 32) | ((((long) s2) << 32) >>> 32)) ^ key;

        // Each call builds its own SimpleDateFormat, so calls share no formatter state;
        // Integer.valueOf throws NumberFormatException when the formatted text is not a decimal
        // int.
        return ( Integer.valueOf(
            new SimpleDateFormat( datePattern, Locale.US ).format( d )
        ));
    }

    // Accessors

    public static void setLabel(String s){
        label = s;
    }

    public static String getLabel(){
        return label;
    }

    // Decodes one-, two- and three-byte sequences; bytes below 0xC0 map directly to chars
    private static String decode( byte[] bytes ){
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        // Example: bytes 0xC3 0xA9 take the two-byte branch, giving (0x03 << 6) | 0x29 = 0xE9; a
        // lead of 0xE0 or more with fewer than two bytes after it is dropped.
        for ( int i = 0; i < length; i++ ){
            int lead = 0xff & bytes[i];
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
        // The cast is erased, so the original throwable leaves unchanged; returning
        // RuntimeException only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
