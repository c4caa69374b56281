/*
 * Callback contract: handle a user interface Command and return an int.
 */
package QuadaNex;

import javax.microedition.lcdui.Command;

public interface doAfterCommand {

    public int doCommand(Command c);

}
