/*
 * Runs the per-account password screens as a MIDlet: startApp builds every screen, loads the
 * accounts and shows the list, and commandAction routes each command by the screen it came from.
 * The usual path runs from the list to the password entry form, to computer on its own thread, and
 * from the password display back to the list after the account's sequence number is lowered and
 * saved. A QuadaNexException becomes a modal alert that returns to the list. pauseApp drops every
 * screen reference and startApp rebuilds them.
 */
package QuadaNex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class QuadaNex_2 extends MIDlet implements CommandListener
{
	/**
	 * All screens must exist before reloadAccounts runs, since a failure there shows an alert that
	 * falls back to lsAccounts.
	 */
	public void startApp()
	{
		display = Display.getDisplay(this);

		mkLsAccounts();
		mkFmEdit();
		mkFmEnterPassword();
		mkComputerAndFmDisplayPassword();
		mkFmGeneralSettings();
		
		try
		{
			lsAccounts.reloadAccounts();
			display.setCurrent(lsAccounts);
		} catch(QuadaNexException e) { displayExceptionAlert(e, lsAccounts); }
	}

	public void pauseApp()
	{
		lsAccounts = null;
		fmAbout = null;
		fmEdit = null;
		fmEnterPassword = null;
		fmDisplayPassword = null;
		computer = null;
		generalSettings = null;
	}

	public void destroyApp(boolean unconditional){}

	public void commandAction(Command cm, Displayable displayable)
	{
		if(displayable == lsAccounts)
		{
			// doCommand turns the command into one of the ListAccounts result codes compared
			// below.
			int rslt = lsAccounts.doCommand(cm);
			// Any other result code is ignored.
			if(rslt == ListAccounts.EXIT) // exit
			{
				lsAccounts = null;
				destroyApp(false);
				notifyDestroyed();
			}
			else if(rslt == ListAccounts.EDIT) // edit the selected account
			{
				Account acc = lsAccounts.getCurrentAccount();
				if(acc != null) // just in case
				{
					fmEdit.setAccount(acc);
					display.setCurrent(fmEdit);
				}
			}
			else if(rslt == ListAccounts.ADD)
			{
				Account acc = new Account(); // create a new account
				if(acc != null) // just in case
				{
					fmEdit.setAccount(acc);
					display.setCurrent(fmEdit);
				}
			}
			else if(rslt == ListAccounts.COMPUTE) // ask for the password of the selected account
			{
				Account acc = lsAccounts.getCurrentAccount();
				if(acc != null) // just in case
				{
					fmEnterPassword.setAccount(acc);
					display.setCurrent(fmEnterPassword);
				}
			}
			else if(rslt == ListAccounts.ABOUT) {
				display.setCurrent(getFmAbout());
			}
			else if(rslt == ListAccounts.SETTINGS) {
				fmGeneralSettings.initialise();
				display.setCurrent(fmGeneralSettings);
			}
		}
		else if(displayable == fmEdit)
		{
			try // exceptions possible while saving and reloading
			{
				// Every command from the edit form, whatever its type, is followed by a reload, so
				// the list shows what doCommand stored.
				fmEdit.doCommand(cm);
				lsAccounts.reloadAccounts();
				display.setCurrent(lsAccounts);
			} catch(QuadaNexException e) { displayExceptionAlert(e, lsAccounts); }
		}
		else if(displayable == fmEnterPassword)
		{
			int rslt = fmEnterPassword.doCommand(cm);
			if(rslt == Command.OK)
			{
				// Account and password are taken before the form is cleared, and computer gets
				// them through initialise before its thread starts.
				Account acc = fmEnterPassword.getAccount();
				String pass = fmEnterPassword.getPassword();
				fmEnterPassword.clear();
				computer.initialise(acc, pass);
				display.setCurrent(computer);
				// The computation runs on a separate thread so commandAction can return while
				// computer is on screen.
				Thread tCompute = new Thread(computer);
				tCompute.start();
				pass = null; // for GC
			}
			else if(rslt == Command.CANCEL)
			{
				fmEnterPassword.clear();
				display.setCurrent(lsAccounts);
			}
		}
		else if(displayable == computer)
		{
			display.setCurrent(lsAccounts);
		}
		else if(displayable == fmDisplayPassword)
		{
			int rslt = fmDisplayPassword.doCommand(cm);
            if(rslt == Command.OK)
            {
                // The account comes from computer, the one it last computed for.
                Account account = computer.getAccount();
                // Ok consumes one sequence number. The list is refreshed before saving, so
                // it shows the new value even if saving fails.
                account.decSeq();
                lsAccounts.refreshAfterEdit();
                try
				{
					account.save(ListAccounts.RSNAME);
					display.setCurrent(lsAccounts);
				} catch(QuadaNexException e) { displayExceptionAlert(e, lsAccounts); }
			}
			else
			{
				display.setCurrent(lsAccounts);
			}
		}
		else if(displayable == fmAbout)
		{
			display.setCurrent(lsAccounts);
		}
		else if(displayable == fmGeneralSettings) {
			try // exceptions possible while saving
			{
				// Only OK stores settings: the form is committed, the entry form is told, then
				// settings are saved; any other command returns without saving.
				if(cm.getCommandType() == Command.OK) { // save settings
					fmGeneralSettings.commit();
					fmEnterPassword.notifySettingsChanged();
					GeneralSettings.Save();
				}
				display.setCurrent(lsAccounts);
			} catch(QuadaNexException e) { displayExceptionAlert(e, lsAccounts); }
		}
	}

	private void mkLsAccounts()
	{
		lsAccounts = new ListAccounts ("QuadaNex - Accounts", Choice.IMPLICIT, this);
	}

	private void mkFmEdit() { fmEdit = new EditAccount ("Account Settings", this); }
	private void mkFmEnterPassword() { fmEnterPassword = new EnterPassword(this); }

	private void mkComputerAndFmDisplayPassword()
	{
		// The display form is made first because the Computer constructor takes it.
		fmDisplayPassword = new DisplayPassword(this);
		computer = new Computer(display, this, fmDisplayPassword);
	}

	private void mkFmGeneralSettings() { fmGeneralSettings = new GeneralSettingsForm(this); }

	/**
	 * Builds the About form on first use; pauseApp clears it, so it is rebuilt after a resume.
	 */
	private Form getFmAbout()
	{
		if(fmAbout == null) mkFmAbout();
		return fmAbout;
	}

	private void mkFmAbout()
	{
		fmAbout = new Form("About");
		if(fmAbout != null) {
			fmAbout.append(new StringItem(null, "One-Time Password Generator v1.1 lite\n"
					+ "\n"
					+ "(c) 2004, 2008 by Jan Kowal\n"
					+ "http://author.example/en/quadanex/"));
			// Back on this form returns to the account list through commandAction.
			Command cmBack = new Command("Back", Command.BACK, 1);
			fmAbout.addCommand(cmBack);
			fmAbout.setCommandListener(this);
		}
	}

	/**
	 * The alert stays up until dismissed, then the display moves to nextDisplay.
	 */
	private void displayExceptionAlert(QuadaNexException exception, Displayable nextDisplay)
	{
		Alert alert = new Alert(exception.getAlertTitle(), exception.getMessage(), null, null);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, nextDisplay);
	}

	Display display;
	ListAccounts lsAccounts;
	EditAccount fmEdit;
	EnterPassword fmEnterPassword;
	Form fmAbout;
	DisplayPassword fmDisplayPassword;
	GeneralSettingsForm fmGeneralSettings;
	Computer computer;
	
	private GeneralSettings generalSettings = null;
}
