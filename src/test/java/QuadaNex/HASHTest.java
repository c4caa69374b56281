/*
 * Checks the MD4, MD5 and SHA1 classes against known digests by feeding each message through
 * transformBlock in 64-byte steps and then reading getResult. MD4 and MD5 are checked against
 * fixed hex strings for two messages. SHA1 is checked for every prefix of DIGITS, from length 0 to
 * 80, against the digest the JDK's MessageDigest gives for the same bytes.
 */
package QuadaNex;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

/** Digests of messages that end in every kind of last block: under 56 bytes, 56 to 63, and past 64. */
public class HASHTest
{
    static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static final String DIGITS = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";

    /** Feeds the message one 64-byte block a call, as Computer does. */
    static String digest( HASH hash, String message )
    {
        byte[] m = message.getBytes();
        // The test is i <= m.length, so there is always one more call than there are whole blocks:
        // an empty message gets one call at offset 0, the 62-byte LETTERS gets one at 0, and the
        // 80-byte DIGITS gets calls at 0 and 64. A 64-byte prefix gets a second call at offset 64,
        // equal to its length.
        for ( int i = 0; i <= m.length; i += 64 ) hash.transformBlock( m, i );
        return hex( hash.getResult() );
    }

    static String hex( byte[] bytes )
    {
        StringBuilder s = new StringBuilder();
        // Masking with 0xff turns the signed byte into 0..255, so a negative byte prints as two
        // hex digits instead of a sign-extended value.
        for ( byte b : bytes ) s.append( String.format( "%02x", b & 0xff ) );
        return s.toString();
    }

    @Test
    public void digestsMatchTheStandardAcrossBlockLengths() throws Exception
    {
        assertEquals( "043f8582f241db351ce627e153e7f0e4", digest( new MD4(), LETTERS ) );
        assertEquals( "e33b4ddc9c38f2199c3e7b164fcc0536", digest( new MD4(), DIGITS ) );
        assertEquals( "d174ab98d277d9f5a5611c2c9f419d9f", digest( new MD5(), LETTERS ) );
        assertEquals( "57edf4a22be3c955ac49da2e2107b67a", digest( new MD5(), DIGITS ) );
        // This covers 81 prefix lengths, 0 through 80 inclusive.
        for ( int length = 0; length <= DIGITS.length(); length++ )
        {
            String message = DIGITS.substring( 0, length );
            // The failure message carries the length, so a mismatch names the prefix that failed.
            assertEquals( "length " + length, hex( MessageDigest.getInstance( "SHA-1" ).digest( message.getBytes() ) ),
                          digest( new SHA1(), message ) );
        }
    }
}
