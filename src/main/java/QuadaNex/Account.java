/*
 * Holds one account's seed, sequence count, hash choice and record-store id, and stores itself as
 * a single RMS record. save writes the seed with writeUTF followed by the two ints, which is the
 * layout ListAccounts reads back and AccountComparator sorts by. An id of 0 marks an account not
 * yet in the store, and the first save replaces it with the id the store assigns.
 */
package QuadaNex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class Account
{
    String seed;		
    int seq;
    int hash;
    /**
     * Record id in the store, 0 until the first save, because RMS record ids start at 1.
     */
    int id;


    /**
     * Indexed by the HASH_ constants, so hash must stay within 0 to 2 for getLabel to work.
     */
    public final static String[] hashNames = {"MD4","MD5","SHA1"};
    public final static int HASH_MD4 = 0;
    public final static int HASH_MD5 = 1;
    public final static int HASH_SHA1 = 2;


    public Account( String newseed, int newseq, int newhash, int newid )
    {
        seed = new String( newseed );
        seq = newseq;
        hash = newhash;
        id = newid;
    }


    public Account()
    {
        this( "", 0, 0, 0 );
    }


    /**
     * The copy keeps the same id, so saving it overwrites the original's record.
     */
    public Account( Account a )
    {
        this( a.getSeed(), a.getSeq(), a.getHash(), a.getId() );
    }


    public Account( int newid )
    {
        this( "", 0, 0, newid );
    }


    /** Returns a string suitable for displaying an account in a list. */
    public String getLabel()
    {
        // For example, hash 1, seq 99 and seed "Abc" give "md5 99 abc".
        return ( hashNames[hash] + " " + seq + " " + seed ).toLowerCase();
    }


    /**
     * Saves account record in the record store named <code>rsName</code>.
     * If the account does not exist in the record store a new one is created.
     */
    public void save( String rsName ) throws QuadaNexException
    {            
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream( stream );
        try
        {
            writer.writeUTF( seed );
            writer.writeInt( seq );
            writer.writeInt( hash );
            writer.flush();

            RecordStore rs = RecordStore.openRecordStore( rsName, true );
            byte[] record = stream.toByteArray();

            try
            {
                // addRecord returns the new record's id, which is kept so later saves update that
                // record instead of adding another.
                if ( 0 == id ) id = rs.addRecord( record, 0, record.length );
                else rs.setRecord( id, record, 0, record.length );
            }
            finally { rs.closeRecordStore(); }
        } catch ( RecordStoreFullException e ) {
            // RecordStoreFullException is a subclass of RecordStoreException, so its handler has
            // to come before the general one.
            throw new QuadaNexException("Full", "The storage is full, unable to save changes." );
        } catch ( RecordStoreException e ) {
            throw new QuadaNexException("Error", "Error, unable to save changes.\nDetails: " + e.getMessage() );
        } catch ( Exception e ) {
            throw new QuadaNexException("Write error", "Unexpected error occurred, account data not saved.\n" + e.getMessage() );
        }
    }


    public void delete( String rsName )
    {
        // An account that was never saved has no record, so the store is not opened.
        if( id != 0 )
        {
            try
            {
                RecordStore rs = RecordStore.openRecordStore( rsName, true );
                try { rs.deleteRecord( id ); }
                finally { rs.closeRecordStore(); }
            }
            catch( Exception e )
            {
                // nothing to do here ....
                // TODO: Could it be possible to inform user
                //       that account couldn't be deleted
                //       if <is necessary>
            }
        }
    }


    public void setSeed( String newseed ) { seed = newseed; }
    public String getSeed() { return seed; }
    
    
    public void setSeq( int newseq ) { seq = newseq; }
    /**
     * Decrements first and returns the new value, so seq 5 gives 4.
     */
    public int decSeq() { return --seq; }
    public int getSeq() { return seq; }
    
    
    public void setHash( int h ) { hash = h; }
    public int getHash() { return hash; }


    public void setId( int newid ) { id = newid; }
    public int getId() { return id; }
}
