package QuadaNex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * A GUI for setting general settings
 */
public class GeneralSettingsForm extends Form
{
    /** This class works on {@link GeneralSettings} data */
    private BooleanChoiceGroup bcgMaskPassphrase = new BooleanChoiceGroup("Mask Passphrase Entry");
    private Command cmOk = new Command("Ok", Command.OK, 0);
    private Command cmCancel = new Command("Cancel", Command.CANCEL, 1);

    public GeneralSettingsForm(CommandListener listener) {
        super("General Settings");
        append(bcgMaskPassphrase);
        addCommand(cmOk);
        addCommand(cmCancel);
        setCommandListener(listener);
    }

    /** Prepares form for changing the settings */
    public void initialise()
    {
        bcgMaskPassphrase.set(GeneralSettings.GetInstance().maskPassphrase);
    }

    /** Commits data (to internal storage), {@link GeneralSettings#Save()} still needs to be called to make this take effect */
    public void commit()
    {
        // This changes the shared instance at once, even before it is saved.
        GeneralSettings.GetInstance().maskPassphrase = bcgMaskPassphrase.get();
    }
}
