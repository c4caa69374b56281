package QuadaNex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class DisplayPassword extends Form implements doAfterCommand
{
    Command cmOk = new Command("Ok", Command.OK, 0);
    Command cmCancel = new Command("Cancel", Command.CANCEL, 1);
    CommandListener owner;
    StringItem siHex = new StringItem("HEX:",null);

    public DisplayPassword( CommandListener l )
    {
        super("");
        // TODO: Passwords should also be displayed by means of Image with drawn
        // digits to avoid easy password capturing by "framebuffer" scrapping 
        append(siHex);
        addCommand(cmOk);
        addCommand(cmCancel);
        setCommandListener(l);
    }


    /**
     * Reads only the first 8 bytes, so result must hold at least 8.
     */
    public void setResult( String title, byte[] result )
    {
        String hex = "";
        for( int i = 0;i < 8;i++ )
            hex += ((result[i]&0xFF) < 16?"0":"") + Integer.toHexString(result[i]&0xFF) + " ";

        setTitle( title );
        siHex.setText( hex );
    }


    public int doCommand( Command cm )
    {
        // Clears the shown password whatever command was chosen.
        siHex.setText(null); /* releasing password memory */
        return cm.getCommandType();
    }
}
