package QuadaNex;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * An helper class for boolean settings, all it does is use a yes/no select box to represent boolean values.
 */
public class BooleanChoiceGroup extends ChoiceGroup
{
    /**
     * These indexes follow the insert order in the constructor, so "No" is at 0 and "Yes" is at 1.
     */
    private static final int TRUE_INDEX = 1;
    private static final int FALSE_INDEX = 0;

    /**
     * @param label The label for the Yes/No selection box.
     */
    public BooleanChoiceGroup(String label)
    {
        super(label, Choice.EXCLUSIVE);
        insert(FALSE_INDEX, "No", null);
        insert(TRUE_INDEX, "Yes", null);
    }

    /**
     * Sets the group to represent value
     */
    public void set(boolean value)
    {
        setSelectedIndex(value ? TRUE_INDEX : FALSE_INDEX, true);
    }

    /**
     * @return the value represented by the group
     */
    public boolean get()
    {
        return getSelectedIndex() == TRUE_INDEX;
    }
}
