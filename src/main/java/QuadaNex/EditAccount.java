package QuadaNex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class EditAccount extends Form implements ItemStateListener, doAfterCommand
{
    public final static int OK = 0;
    public final static int CANCEL = -1;

    CommandListener owner;
    Command cmOk, cmCancel;
    TextField tfSeed,tfSeq;
    ChoiceGroup cgFunc;
    Account account;


    public EditAccount( String title, CommandListener l )
    {
        super( title );

        // initialize variables
        owner = l;
        cmOk = new Command( "Ok", Command.OK, 1 );
        cmCancel = new Command( "Cancel", Command.CANCEL, 2 );
        tfSeed = new TextField( "Seed:", "", 16, TextField.ANY );
        tfSeq = new TextField( "Sequence No.:", "1", 9, TextField.NUMERIC );
        // The list entries come in hashNames order, so the selected index can be stored directly
        // as the hash value.
        cgFunc = new ChoiceGroup( "Hash Function:", ChoiceGroup.EXCLUSIVE, Account.hashNames, null );
        addCommand( cmOk );
        addCommand( cmCancel );
        append( tfSeed );
        append( tfSeq );
        append( cgFunc );
        setCommandListener( owner );
        setItemStateListener( this );
    }


    public void itemStateChanged(Item item)
    {
        // TODO: All the textual data should be preferably set through commandAction;
        // it would also be cleaner to access the text field values through get accessors
        if( item == tfSeed ) account.setSeed( tfSeed.getString().toLowerCase() );
        else if( item == tfSeq )
        {
            // A cleared field or a lone minus sign holds no number yet; the sequence keeps its last value.
            try { account.setSeq( Integer.parseInt(tfSeq.getString()) ); } catch( NumberFormatException e ) { }
        }
        else if( item == cgFunc ) account.setHash( cgFunc.getSelectedIndex() );
    }


    public void setAccount( Account acc )
    {
        account = acc;
        // TODO: accessors here
        tfSeed.setString( account.getSeed() );
        tfSeq.setString( Integer.toString( account.getSeq() ) );
        cgFunc.setSelectedIndex( account.getHash(), true );
            
    }


    public int doCommand( Command c )
    {
        if ( c == cmCancel ) return CANCEL;
        // Edits are already in the account at this point; Ok writes them to the store.
        if ( c == cmOk ) { account.save( ListAccounts.RSNAME ); return OK; }
        
        return OK;
    }

    
    public void afterCommand( Command c)
    {
        /* currently unused */
    }
}
