/*
 * Orders account records by seed, the UTF string that Account.save writes first, so ListAccounts
 * enumerates accounts sorted by seed.
 */
package QuadaNex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public class AccountComparator implements RecordComparator
{
    /**
     * The streams and both strings are fields, and each call reuses them.
     */
    ByteArrayInputStream stream;
    DataInputStream reader;
    String s1, s2;
    
    public int compare( byte[] a, byte[] b )
    {
        try
        {
            stream = new ByteArrayInputStream(a);
            reader = new DataInputStream(stream);
            s1 = reader.readUTF();
            stream = new ByteArrayInputStream(b);
            reader = new DataInputStream(stream);
            s2 = reader.readUTF();
        }
        catch( Exception e )
        {
            if( s1.equals(s2) ) return RecordComparator.EQUIVALENT;
            else if( s1.compareTo(s2) < 0 ) return PRECEDES;
            else return FOLLOWS;
        }
        finally
        {
            // The finally block picks the result in every case; compareTo orders by UTF-16 code
            // units, so "Zed" precedes "abc".
            if( s1.equals(s2) ) return RecordComparator.EQUIVALENT;
            else if( s1.compareTo(s2) < 0 ) return PRECEDES;
            else return FOLLOWS;
        }
    }
}
