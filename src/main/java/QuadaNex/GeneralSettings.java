package QuadaNex;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Wrapper of General settings data
 *
 * Handles loading and storing settings in a singleton-like manner.
 */
public class GeneralSettings
{
    /** Returns a (loaded) instance of the settings */
    public static GeneralSettings GetInstance()
    {
        // The first call reads the store; later calls return the same object.
        if (instance == null) { instance = loadGeneralSettings(); }
        return instance;
    }

    /** Saves general settings object to configuration store */
    public static void Save()
    {
        // Calls before GetInstance pass a null instance in.
        saveGeneralSettings(instance);
    }

    // TODO if needed change to getters/getOption, or leave as is?
    /** True if passphrase entry should be masked */
    public boolean maskPassphrase = true;

    /** Handles for the default settings */
    private static GeneralSettings instance = null;
    private static final String RSNAME = "GeneralSettings";
    /**
     * The store should only ever hold this one record, so the first record added gets this id.
     */
    private static final int SETTINGS_RECORD_ID = 1; // record ids start from 1

    /** Private constructor to avoid accidental instantiation */
    private GeneralSettings() { }

    /** Private constructor for converting existing data (byte array) to object */
    private GeneralSettings(byte[] data)
    {
        // Data of any other length is ignored and the defaults stay in place.
        if( data.length == 1 )
        {
            // Only a 1 means masked; any other byte means not masked.
            maskPassphrase = data[0] == 1;
        }
    }

    /** Constructs (saveable) byte array from object */
    private byte[] toByteArray()
    {
        byte[] data = new byte[1];
        data[0] = maskPassphrase ? (byte)1 : (byte)0;
        return data;
    }

    /** Loads a previously saved general settings object
     * @return general settings handle */
    private static GeneralSettings loadGeneralSettings()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(RSNAME, false);
            // A missing record also throws a RecordStoreException subclass, so it falls back to
            // the defaults too.
            try { return new GeneralSettings(rs.getRecord(SETTINGS_RECORD_ID)); }
            finally { rs.closeRecordStore(); }
        }
        catch( RecordStoreException e )
        {
            // RecordStore couldn't be opened probably does not exist,
            //   return an "empty" general settings
            return new GeneralSettings();
        }
    }

    /**
     * Saves the record in the record store.
     * On the first save creates a new record, on subsequent updates the pre-existing record is
     * updated in place
     * @param settings data to save
     */
    private static void saveGeneralSettings(GeneralSettings settings) throws QuadaNexException
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(RSNAME, true);
            byte[] data = settings.toByteArray();
            // In an empty store the first addRecord gets id 1, which matches SETTINGS_RECORD_ID.
            try
            {
                if(rs.getNumRecords() == 0)
                    rs.addRecord(data, 0, data.length);
                else
                    rs.setRecord(SETTINGS_RECORD_ID, data,0, data.length);
            }
            finally { rs.closeRecordStore(); }
        }
        catch (RecordStoreException e)
        {
            throw new QuadaNexException("Error saving settings", "Unexpected error when saving general settings.\n" + e.toString());
        }
    }
}
