/*
 * Shows the stored accounts as list rows and turns the list's commands into integer codes for the
 * owner. loadAccounts reads every record of the "accounts" store into the accounts array in seed
 * order. rebuildList then makes one row per non-null entry, so row index and array index match.
 * getCurrentAccount, refreshAfterEdit and the delete path all rely on that match.
 */
package QuadaNex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ListAccounts extends List implements doAfterCommand
{
    /**
     * Codes returned by doCommand; OK also covers any command this list does not handle.
     */
    public final static int OK = 0; 
    public final static int EXIT = -1;
    public final static int EDIT = -2;
    public final static int ADD = -3;
    public final static int DEL = -4;
    public final static int COMPUTE = -5;
    public final static int ABOUT = -6;
    public final static int SETTINGS = -7;

    public final static String RSNAME = "accounts";
        
    protected CommandListener owner;
    Account[] accounts;
    Command cmExit;
    Command cmCompute;
    Command cmAdd;
    Command cmEdit;
    Command cmDel;
    Command cmAbout;
    Command cmSettings;
        
    public ListAccounts( String name, int type, CommandListener l )
    {
        super( name, type );
        cmExit = new Command("Exit", Command.EXIT, 6);
        cmCompute = new Command("Compute", Command.ITEM, 0);
        cmAdd = new Command("Add", Command.SCREEN, 1);
        cmEdit = new Command("Edit",Command.ITEM,2);
        cmDel = new Command("Del",Command.ITEM,3);
        cmAbout = new Command("About", Command.SCREEN, 4);
        cmSettings = new Command("Settings", Command.SCREEN, 5);

        owner = l;
        addCommand( cmAdd );
        addCommand( cmEdit );
        addCommand( cmDel );
        addCommand( cmAbout );
        addCommand( cmCompute );
        addCommand( cmSettings );
        addCommand( cmExit );
        setCommandListener( owner );
        // Starts empty, so the list shows no rows until reloadAccounts is called.
        accounts = new Account[0];
        rebuildList();
    }


    public void reloadAccounts()
    {
        try
        {
            accounts = loadAccounts();
            rebuildList();
        }
        catch( Exception e )
        {
            // Every load failure is rethrown as QuadaNexException, so callers see one error type.
            throw new QuadaNexException("Loading Error", "An unexpected error occurred when loading account data:\n"+e.toString());
        }
    }


    public int doCommand( Command cm )
    {
        if ( cm == cmExit ) return EXIT;
        if ( cm == cmDel )
        {
            // This is -1 when nothing is selected; DEL is still returned then, but nothing is
            // removed.
            int i = getSelectedIndex();
            if ( i >= 0 )
            {
                // The record is removed, then accounts and the rows are reloaded together, so the
                // rows that move up keep pointing at their own accounts.
                accounts[i].delete( RSNAME );
                reloadAccounts();
            }
            return DEL;
        }
        else if ( cm == cmEdit ) return EDIT;
        else if ( cm == cmAdd ) return ADD;
        else
        {
            // SELECT_COMMAND is the list's own select action, so choosing a row also computes.
            if ( cm == cmCompute || cm == List.SELECT_COMMAND ) return COMPUTE;
            else if ( cm == cmAbout) return ABOUT;
            else if ( cm == cmSettings ) return SETTINGS;
        }
        return OK;
    }


    public Account getCurrentAccount()
    {
        if ( getSelectedIndex() >= 0 ) return accounts[getSelectedIndex()];
        return null;
    }


    public void refreshAfterEdit()
    {
        int index = getSelectedIndex();
        // Only the selected row's text is refreshed; the row stays in place even if a new seed
        // would sort elsewhere, until the next reload.
        if ( index >= 0 ) this.set( index, accounts[index].getLabel(), null );
    }
    
    
    private Account[] loadAccounts() throws RecordStoreException
    {
        RecordStore rs = RecordStore.openRecordStore( RSNAME, true );
        // keepUpdated is false, so the enumeration is a snapshot taken when it is made, and
        // numRecords below matches its length.
        RecordEnumeration renum = rs.enumerateRecords( null, new AccountComparator(), false );
        // Starts at 24 bytes, enough for short seeds: a record is a 2-byte length, the seed's UTF
        // bytes and two 4-byte ints, so seed "abc" takes 2+3+4+4 = 13 bytes.
        byte[] record = new byte[24];
        ByteArrayInputStream stream = new ByteArrayInputStream(record);
        DataInputStream reader = new DataInputStream( stream );
        Account[] accs = new Account[ renum.numRecords() ];
        int i = 0, id = 0;

        while( renum.hasNextElement() )
        {
            id = renum.nextRecordId();
            // grow the buffer when a record does not fit (e.g. long seeds)
            if ( rs.getRecordSize( id ) > record.length )
            {
                // A 20-character ASCII seed needs 30 bytes, so the buffer grows to 30 and the
                // streams are rebuilt around the new array; a later, shorter record reads only its
                // own prefix.
                record = new byte[ rs.getRecordSize( id ) ];
                stream = new ByteArrayInputStream(record);
                reader = new DataInputStream( stream );
            }
            rs.getRecord( id, record, 0 );
            try
            {
                Account a = new Account( id );
                a.setSeed( reader.readUTF() );
                a.setSeq( reader.readInt() );
                a.setHash( reader.readInt() );
                // Both resets return to offset 0, the stream's initial mark, so the next record is
                // read from the start of the buffer.
                reader.reset();
                stream.reset();
                // i grows only on success, so failed records leave null slots at the end of accs,
                // and rebuildList skips them.
                accs[i++] = a;
            }
            catch ( IOException e )
            {
                // The next record is read from offset 0 too, not from where this one failed.
                stream.reset();
                // TODO: Output some warning here, it is annoying though if there
                // happens to be a lot of errors - e.g. the account record database is cluttered with
                // non-account entries
            }
        }
        renum.destroy();
        rs.closeRecordStore();
        return accs;
    }

    
    private void rebuildList()
    {
        // Rows are deleted from the last one down, so each index stays valid as the list shrinks.
        for( int i = this.size()-1;i >= 0;i-- ) delete( i );
        
        for( int i = 0;i < accounts.length;i++ )
            if ( accounts[i] != null ) append( accounts[i].getLabel(), null );
    }
}
