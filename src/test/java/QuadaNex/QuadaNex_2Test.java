/*
 * Launches the MIDlet once in MicroEmulator's Headless runner and reuses that instance across
 * tests through the static midlet field. Each test calls start, which empties the "accounts"
 * record store, writes the given accounts and calls startApp again so the list is reloaded. Soft
 * keys are pressed by reaching Displayable's own getCommands and getCommandListener through
 * reflection. Typing goes through setString followed by itemStateChanged. Results are checked
 * three ways: on the list rows, on the record store decoded as a UTF seed and two ints, and on the
 * hex shown on the password screen. Waits poll every 20 ms, for at most 500 rounds.
 */
package QuadaNex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet in MicroEmulator's headless phone as a user would: typed fields, then the
 * screens' own soft keys.
 */
public class QuadaNex_2Test
{
    /**
     * Shared by every test and assigned only when start launches the emulator.
     */
    static QuadaNex_2 midlet;

    /** The phone keeps its record stores in memory; each test stores its own accounts and starts the list anew. */
    static void start( Account... accounts ) throws Exception
    {
        // Only the first start, or one after the current MIDlet stops being a QuadaNex_2, launches
        // the emulator; later starts reuse the running instance.
        if ( !( MIDletBridge.getCurrentMIDlet() instanceof QuadaNex_2 ) )
        {
            Headless.main( new String[]{ "--usesystemclassloader", "QuadaNex.QuadaNex_2" } );
            midlet = (QuadaNex_2) MIDletBridge.getCurrentMIDlet();
            // Polls for up to 500 × 20 ms = 10 s until display is set and shows the account list;
            // nothing is asserted here, because waitFor on the last line of start asserts it.
            for ( int i = 0; i < 500 && ( midlet.display == null || midlet.display.getCurrent() != midlet.lsAccounts ); i++ )
                Thread.sleep( 20 );
        }
        // On the first run there is no store yet, so the not-found exception is swallowed and an
        // empty start still works.
        try { RecordStore.deleteRecordStore( "accounts" ); } catch ( RecordStoreNotFoundException e ) { }
        // Records are added in argument order, so the stored ids follow that order.
        for ( Account a : accounts ) a.save( "accounts" );
        // startApp runs again so the list is rebuilt from the store just written.
        midlet.startApp();
        waitFor( midlet.lsAccounts );
    }

    static void waitFor( Displayable screen ) throws InterruptedException
    {
        // Waits at most 10 s; if the screen never shows, assertSame fails with both screens.
        for ( int i = 0; i < 500 && midlet.display.getCurrent() != screen; i++ ) Thread.sleep( 20 );
        assertSame( screen, midlet.display.getCurrent() );
    }

    /** Presses the soft key labelled <code>label</code> on <code>screen</code>, as the phone does. */
    static void press( Displayable screen, String label ) throws Exception
    {
        // getDeclaredMethod looks up these two methods on Displayable itself, and setAccessible
        // lets invoke call them whatever their access modifier.
        Method commands = Displayable.class.getDeclaredMethod( "getCommands" );
        Method listener = Displayable.class.getDeclaredMethod( "getCommandListener" );
        commands.setAccessible( true );
        listener.setAccessible( true );
        // The first command whose label matches exactly is sent to the screen's own listener, with
        // that screen as the displayable; if none matches, fail names the label and the title.
        for ( Object c : (Vector<?>) commands.invoke( screen ) )
            if ( ( (Command) c ).getLabel().equals( label ) )
            {
                ( (CommandListener) listener.invoke( screen ) ).commandAction( (Command) c, screen );
                return;
            }
        fail( "no " + label + " on " + screen.getTitle() );
    }

    static void type( ItemStateListener form, TextField field, String text )
    {
        // setString alone does not notify the form, so itemStateChanged is called afterwards to
        // pass on the edit as the phone would.
        field.setString( text );
        form.itemStateChanged( field );
    }

    static String[] rows()
    {
        String[] rows = new String[ midlet.lsAccounts.size() ];
        for ( int i = 0; i < rows.length; i++ ) rows[i] = midlet.lsAccounts.getString( i );
        return rows;
    }

    /** The "accounts" store as "seed seq hash" lines, in record id order. */
    static String stored() throws Exception
    {
        // Opened with create true, so this also works right after start has deleted the store.
        RecordStore rs = RecordStore.openRecordStore( "accounts", true );
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // enumerateRecords with a false keepUpdated flag gives no ordering guarantee, hence the
        // sort by id below.
        for ( RecordEnumeration e = rs.enumerateRecords( null, null, false ); e.hasNextElement(); )
            ids.add( e.nextRecordId() );
        Collections.sort( ids );
        StringBuilder s = new StringBuilder();
        for ( int id : ids )
        {
            DataInputStream in = new DataInputStream( new ByteArrayInputStream( rs.getRecord( id ) ) );
            // Each record is read as a UTF seed followed by two ints; any bytes after them are not
            // read. For example, an MD5 account with seed "test" and sequence 99 gives "test 99
            // 1".
            s.append( in.readUTF() ).append( ' ' ).append( in.readInt() ).append( ' ' ).append( in.readInt() ).append( '\n' );
        }
        rs.closeRecordStore();
        return s.toString();
    }

    /** Compute on a row with a pass phrase; returns the password screen's hex. */
    static String compute( int row, String passPhrase ) throws Exception
    {
        // Compute acts on the list's current selection, so the row is selected first.
        midlet.lsAccounts.setSelectedIndex( row, true );
        press( midlet.lsAccounts, "Compute" );
        waitFor( midlet.fmEnterPassword );
        type( midlet.fmEnterPassword, midlet.fmEnterPassword.tfPassword, passPhrase );
        press( midlet.fmEnterPassword, "Ok" );
        waitFor( midlet.fmDisplayPassword );
        // trim drops any whitespace around the hex before it is compared.
        return midlet.fmDisplayPassword.siHex.getText().trim();
    }

    static String password( int hash, int seq, String seed, String passPhrase ) throws Exception
    {
        // The Account constructor takes seed, seq, hash, which is the reverse of this method's
        // order; the fourth argument is always 0 in these tests.
        start( new Account( seed, seq, hash, 0 ) );
        return compute( 0, passPhrase );
    }

    @Test
    public void startListsTheStoredAccountsSortedBySeed() throws Exception
    {
        // Seeds are stored out of order; rows are expected sorted by seed and formatted as "hash
        // seq seed".
        start( new Account( "test", 99, Account.HASH_MD5, 0 ), new Account( "zeta", 0, Account.HASH_MD4, 0 ),
               new Account( "alpha", 5, Account.HASH_SHA1, 0 ) );
        assertEquals( "QuadaNex - Accounts", midlet.lsAccounts.getTitle() );
        assertArrayEquals( new String[]{ "sha1 5 alpha", "md5 99 test", "md4 0 zeta" }, rows() );

        // A record that is not a whole account is left out, and the records after it still load.
        ByteArrayOutputStream seedOnly = new ByteArrayOutputStream();
        // The record holds only a seed with no ints, so reading the two ints runs past its end;
        // the list must skip it and still show the three accounts added after... before it.
        new DataOutputStream( seedOnly ).writeUTF( "a seed with no sequence or hash" );
        RecordStore rs = RecordStore.openRecordStore( "accounts", true );
        rs.addRecord( seedOnly.toByteArray(), 0, seedOnly.size() );
        rs.closeRecordStore();
        // startApp reloads from the store, which now has the partial record after the three whole
        // ones.
        midlet.startApp();
        assertArrayEquals( new String[]{ "sha1 5 alpha", "md5 99 test", "md4 0 zeta" }, rows() );
    }

    @Test
    public void addSavesTheLowercasedSeedSequenceAndHash() throws Exception
    {
        start();
        press( midlet.lsAccounts, "Add" );
        waitFor( midlet.fmEdit );
        type( midlet.fmEdit, midlet.fmEdit.tfSeed, "TeSt" );
        type( midlet.fmEdit, midlet.fmEdit.tfSeq, "99" );
        // The hash choice is selected by index, using Account.HASH_SHA1 as that index, and then
        // announced through itemStateChanged as a user change.
        midlet.fmEdit.cgFunc.setSelectedIndex( Account.HASH_SHA1, true );
        midlet.fmEdit.itemStateChanged( midlet.fmEdit.cgFunc );
        press( midlet.fmEdit, "Ok" );
        waitFor( midlet.lsAccounts );
        assertArrayEquals( new String[]{ "sha1 99 test" }, rows() );
        // "TeSt" is stored as "test", and the third int is the chosen index, 2.
        assertEquals( "test 99 2\n", stored() );
    }

    @Test
    public void editSavesOnOkAndCancelLeavesTheAccount() throws Exception
    {
        start( new Account( "test", 99, Account.HASH_MD5, 0 ) );
        press( midlet.lsAccounts, "Edit" );
        waitFor( midlet.fmEdit );
        assertEquals( "test", midlet.fmEdit.tfSeed.getString() );
        // Sequence 50 is typed but then cancelled, so both the list and the store must still hold
        // 99.
        type( midlet.fmEdit, midlet.fmEdit.tfSeq, "50" );
        press( midlet.fmEdit, "Cancel" );
        waitFor( midlet.lsAccounts );
        assertArrayEquals( new String[]{ "md5 99 test" }, rows() );
        assertEquals( "test 99 1\n", stored() );

        press( midlet.lsAccounts, "Edit" );
        // The field is emptied and then refilled as two separate change notifications before Ok is
        // pressed.
        type( midlet.fmEdit, midlet.fmEdit.tfSeq, "" );
        type( midlet.fmEdit, midlet.fmEdit.tfSeq, "50" );
        press( midlet.fmEdit, "Ok" );
        waitFor( midlet.lsAccounts );
        assertArrayEquals( new String[]{ "md5 50 test" }, rows() );
        assertEquals( "test 50 1\n", stored() );
    }

    @Test
    public void delRemovesTheSelectedAccountAndTheRowsBelowMoveUp() throws Exception
    {
        start( new Account( "a", 1, Account.HASH_MD5, 0 ), new Account( "b", 2, Account.HASH_MD5, 0 ) );
        midlet.lsAccounts.setSelectedIndex( 0, true );
        press( midlet.lsAccounts, "Del" );
        assertArrayEquals( new String[]{ "md5 2 b" }, rows() );
        assertEquals( "b 2 1\n", stored() );
        // The row that moved up acts on its own account.
        midlet.lsAccounts.setSelectedIndex( 0, true );
        press( midlet.lsAccounts, "Compute" );
        assertEquals( "md5 2 b", midlet.fmEnterPassword.getTitle() );
    }

    @Test
    public void computeShowsTheRfc2289Passwords() throws Exception
    {
        // These expected values are the RFC 2289 test vectors for seed "test" and pass phrase
        // "This is a test." at sequences 1 and 99.
        assertEquals( "63 47 3e f0 1c d0 b4 44", password( Account.HASH_MD4, 1, "test", "This is a test." ) );
        assertEquals( "63 d9 36 63 97 34 38 5b", password( Account.HASH_SHA1, 1, "test", "This is a test." ) );
        assertEquals( "50 fe 19 62 c4 96 58 80", password( Account.HASH_MD5, 99, "test", "This is a test." ) );
        assertEquals( "md5 99 test", midlet.fmEnterPassword.getTitle() );
        assertEquals( "md5 99 test", midlet.fmDisplayPassword.getTitle() );

        // Cancel on the password screen and Cancel on the entry screen must each lead back to the
        // list.
        press( midlet.fmDisplayPassword, "Cancel" );
        midlet.lsAccounts.setSelectedIndex( 0, true );
        press( midlet.lsAccounts, "Compute" );
        press( midlet.fmEnterPassword, "Cancel" );
        waitFor( midlet.lsAccounts );
    }

    @Test
    public void computeAtSequenceZeroShowsTheFoldOfSeedAndPassPhrase() throws Exception
    {
        // At sequence 0 each hash gives its own value for the same seed and pass phrase.
        assertEquals( "d1 85 42 18 eb bb 0b 51", password( Account.HASH_MD4, 0, "test", "This is a test." ) );
        assertEquals( "9e 87 61 34 d9 04 99 dd", password( Account.HASH_MD5, 0, "test", "This is a test." ) );
        assertEquals( "bb 9e 6a e1 97 9d 8f f4", password( Account.HASH_SHA1, 0, "test", "This is a test." ) );
    }

    @Test
    public void computeTakesTheLongestSeedAndPassPhrase() throws Exception
    {
        // A 16-character seed and a 63-character pass phrase make 79 bytes together, more than one
        // 64-byte block.
        assertEquals( "cc 0b 4f 80 6a ed f3 b0", password( Account.HASH_MD5, 1, "abcdefghijklmnop",
                      "This is a test. This is a test. This is a test. This is a test." ) );
    }

    @Test
    public void abortStopsTheChainAndShowsNoPassword() throws Exception
    {
        // A sequence of 99,999,999 keeps the chain running long enough to press Abort while it is
        // still going.
        start( new Account( "test", 99999999, Account.HASH_MD5, 0 ) );
        press( midlet.lsAccounts, "Compute" );
        type( midlet.fmEnterPassword, midlet.fmEnterPassword.tfPassword, "This is a test." );
        press( midlet.fmEnterPassword, "Ok" );
        waitFor( midlet.computer );
        // Abort once the chain runs, as a user would.
        for ( int i = 0; i < 500 && midlet.computer.gauge.getValue() == 0; i++ ) Thread.sleep( 10 );
        press( midlet.computer, "Abort" );
        waitFor( midlet.lsAccounts );
        // The compute thread sets the gauge back to 1 when it ends.
        for ( int i = 0; i < 500 && midlet.computer.gauge.getMaxValue() != 1; i++ ) Thread.sleep( 20 );
        assertEquals( 1, midlet.computer.gauge.getMaxValue() );
        assertSame( midlet.lsAccounts, midlet.display.getCurrent() );
        // A null hex text shows the aborted run put no password on the display screen.
        assertNull( midlet.fmDisplayPassword.siHex.getText() );
    }

    @Test
    public void okOnThePasswordUsesItUpAndCancelKeepsIt() throws Exception
    {
        start( new Account( "test", 99, Account.HASH_MD5, 0 ) );
        compute( 0, "This is a test." );
        press( midlet.fmDisplayPassword, "Ok" );
        waitFor( midlet.lsAccounts );
        // Ok on the password lowers the sequence from 99 to 98 in both the list and the store.
        assertArrayEquals( new String[]{ "md5 98 test" }, rows() );
        assertEquals( "test 98 1\n", stored() );

        compute( 0, "This is a test." );
        press( midlet.fmDisplayPassword, "Cancel" );
        waitFor( midlet.lsAccounts );
        // Cancel must leave the sequence at 98 in both places.
        assertArrayEquals( new String[]{ "md5 98 test" }, rows() );
        assertEquals( "test 98 1\n", stored() );
    }

    @Test
    public void aboutShowsTheVersionAndBackReturns() throws Exception
    {
        start();
        press( midlet.lsAccounts, "About" );
        waitFor( midlet.fmAbout );
        // The version text is the first item on the About form.
        assertTrue( ( (StringItem) midlet.fmAbout.get( 0 ) ).getText().startsWith( "One-Time Password Generator v1.1" ) );
        press( midlet.fmAbout, "Back" );
        waitFor( midlet.lsAccounts );
    }

    static void setMasking( String yesOrNo, String key ) throws Exception
    {
        press( midlet.lsAccounts, "Settings" );
        waitFor( midlet.fmGeneralSettings );
        // The masking choice is the first item on the settings form; index 1 reads "Yes" and index
        // 0 reads "No", which the check below confirms.
        BooleanChoiceGroup mask = (BooleanChoiceGroup) midlet.fmGeneralSettings.get( 0 );
        assertEquals( "Mask Passphrase Entry", mask.getLabel() );
        mask.setSelectedIndex( yesOrNo.equals( "Yes" ) ? 1 : 0, true );
        assertEquals( yesOrNo, mask.getString( mask.getSelectedIndex() ) );
        press( midlet.fmGeneralSettings, key );
        waitFor( midlet.lsAccounts );
    }

    static void assertMasking( boolean masked ) throws Exception
    {
        // Opened with create false, so the "GeneralSettings" store must already exist; record 1
        // holds a single byte, 1 when masked and 0 when not.
        RecordStore rs = RecordStore.openRecordStore( "GeneralSettings", false );
        assertArrayEquals( new byte[]{ (byte) ( masked ? 1 : 0 ) }, rs.getRecord( 1 ) );
        rs.closeRecordStore();
        // Masking shows up as the PASSWORD bit in the field's constraints, and the field must
        // still be the form's first item.
        assertEquals( masked, ( midlet.fmEnterPassword.tfPassword.getConstraints() & TextField.PASSWORD ) != 0 );
        assertSame( midlet.fmEnterPassword.tfPassword, midlet.fmEnterPassword.get( 0 ) );
    }

    @Test
    public void settingsStoreTheMaskingOnOkOnly() throws Exception
    {
        start();
        setMasking( "No", "Ok" );
        assertMasking( false );
        setMasking( "Yes", "Ok" );
        assertMasking( true );
        // Cancel discards the "No", so the earlier "Yes" stays in both the store and the field.
        setMasking( "No", "Cancel" );
        assertMasking( true );
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        start();
        QuadaNex_2 running = midlet;
        press( midlet.lsAccounts, "Exit" );
        // Only identity is checked, so the MIDlet the bridge reports after Exit must be a
        // different object from the one that was running.
        assertNotSame( running, MIDletBridge.getCurrentMIDlet() );
    }
}
