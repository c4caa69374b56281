/*
 * Collects the passphrase for one account, taking masking from GeneralSettings. itemStateChanged
 * copies the field text into password, which getPassword returns and clear empties.
 * notifySettingsChanged rebuilds the field so that a changed mask setting applies.
 */
package QuadaNex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class EnterPassword extends Form implements ItemStateListener, doAfterCommand
{
    Account account;
    CommandListener owner;
    Command cmOk,cmCancel;
    TextField tfPassword;
    String password;
    /**
     * Index of tfPassword in the form, because it is the only item appended.
     */
    private static final int PASSWORD_POSITION = 0;


    public EnterPassword( CommandListener l )
    {
        super("");
        owner = l;
        cmOk = new Command("Ok",Command.OK,1);
        cmCancel = new Command("Cancel",Command.CANCEL,2);
        // Constraint 0 is TextField.ANY, so the text shows unmasked when masking is off; input is
        // capped at 63 characters.
        tfPassword = new TextField( "Pass Phrase", "", 63, GeneralSettings.GetInstance().maskPassphrase ? TextField.PASSWORD : 0);
        password = "";
        addCommand(cmOk);
        addCommand(cmCancel);
        append(tfPassword);
        setCommandListener( owner );
        setItemStateListener( this );
    }


    public void itemStateChanged(Item item)
    {
        // FIXME: use commandHandler, and get, set accesors to set and get items values
        if( item == tfPassword ) password = tfPassword.getString();
    }


    public int doCommand( Command c )
    {
        // Returns the command type, such as Command.OK or Command.CANCEL, for the owner to act on.
        return c.getCommandType();
    }


    public String getPassword()
    {
        return password;
    }


    void clear()
    {
        password = "";
        tfPassword.setString(password);
    }

    Account getAccount()
    {
        return this.account;
    }

    void setAccount( Account acc )
    {
        account = acc;
        setTitle( acc.getLabel() );
    }

    public void notifySettingsChanged()
    {
        // Text field is created anew so the masking setting takes effect
        tfPassword = new TextField( "Pass Phrase", "", 63, GeneralSettings.GetInstance().maskPassphrase ? TextField.PASSWORD : 0);
        set(PASSWORD_POSITION, tfPassword);
    }
}
