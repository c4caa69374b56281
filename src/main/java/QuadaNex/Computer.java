/*
 * Shows a progress form while it derives a one-time password from an account and a passphrase,
 * then hands the result to a DisplayPassword form. initialise sets the account, the passphrase and
 * the gauge range, and it has to be called before run. run hashes the seed plus the passphrase,
 * then rehashes the 64-bit folded result once per sequence count. commandAction clears isRunning
 * on Abort, the hashing loop checks that flag each round, and every command is forwarded to the
 * owner.
 */
package QuadaNex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class Computer extends Form implements Runnable, CommandListener
{
    Display display;
    Gauge gauge;
    DisplayPassword fmPassword;
    CommandListener owner;
    /**
     * volatile, so a write from commandAction is seen by the loop in compute without locking.
     */
    volatile boolean isRunning;
    Account account;
    String pass;
    Command cmStop;
    byte[] resultPassword = null;

    public Computer( Display d, CommandListener l, DisplayPassword displayPassword )
    {
        super("");
        display = d;
        owner = l;
        fmPassword = displayPassword;
        gauge = new Gauge("Please wait...", false, 1, 0);
        cmStop = new Command("Abort",Command.STOP,0);
        append( gauge );
        addCommand( cmStop );
        setCommandListener( this );
    }


    public void initialise( Account account, String passphrase )
    {
        this.account = account;
        pass = passphrase;
        setTitle(account.getLabel());
        // The gauge range runs from 0 to the sequence count, which matches the number of rehash
        // rounds. A non-interactive gauge needs a maximum above 0, so a count of 0 gets 1.
        gauge.setMaxValue( Math.max( 1, this.account.getSeq() ) );
    }


    public void run()
    {
        // Set here rather than in initialise, so every run starts unaborted.
        isRunning = true;
        try
        {
            fmPassword.setResult(account.getLabel(), compute( account, pass ));
            // This is only reached when compute finishes; after an abort the display is left to
            // the owner.
            display.setCurrent(fmPassword);
        }
        catch( AbortException e )
        {
            // user abort
        }
        // reset max value upon exiting
        gauge.setMaxValue(1);
    }


    public void commandAction(Command cm,Displayable d)
    {
        if( d == this && cm.getCommandType() == Command.STOP )
        {
            isRunning = false;
        }
        else if ( d == fmPassword )
        {
            fmPassword.doCommand(cm);
        }
            
        // The owner always receives this form as the displayable, even for commands that came from
        // fmPassword.
        owner.commandAction(cm,this);
    }
    

    public Account getAccount()
    {
        return this.account;
    }


    private byte[] compute( Account a, String pass ) throws AbortException
    {
        byte[] init = ( a.getSeed() + pass ).getBytes();
        byte[] result;
        HASH hash;

        // Any other hash value returns an empty array without hashing.
        if ( a.getHash() == Account.HASH_MD4 )  hash = new MD4(); else
        if ( a.getHash() == Account.HASH_MD5 )  hash = new MD5(); else
        if ( a.getHash() == Account.HASH_SHA1 ) hash = new SHA1();
        else return new byte[0];

        // Steps through offsets 0, 64, 128 and so on, up to and including init.length; a 10-byte
        // input gives a single call at offset 0.
        for ( int i = 0;i <= init.length;i+=64 )
            hash.transformBlock( init, i );
        
        result = hash.foldTo64();
        
        // One rehash per sequence count; with seq 0 the folded hash of the input is returned as
        // is.
        for ( int i = 0;i < a.getSeq();i++ )
        {
            hash.reset();
            hash.transformBlock( result, 0 );
            result = hash.foldTo64();
            // Progress moves every tenth round, at i = 0, 10, 20 and so on.
            if ( i % 10 == 0 ) gauge.setValue( i );
            if (  false == isRunning ) throw new AbortException(this);
        }
        return result;
    }
    
    /** Thrown in case of the processing aborted by the user. */
    private static class AbortException extends Exception
    {
        private final Computer computer;

        public AbortException(Computer computer)
        {
            super("Processing aborted");
            this.computer = computer;
        }
    }
}
