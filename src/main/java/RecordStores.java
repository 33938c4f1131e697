/*
 * Wraps MIDP RecordStore calls so that none of them throw: open gives null on failure, add gives
 * -1, read gives "", count gives 0, and close and delete fail silently. Metronome uses these as
 * delete, open, add and close to save, and as open, read and close to load, with the tempo kept as
 * text in record 1.
 */
import javax.microedition.rms.RecordStore;

public class RecordStores
{
    public static RecordStore open(String s)
    {
        try
        {
            // Passing true creates the store when it does not exist yet.
            return RecordStore.openRecordStore(s, true);
        }
        catch(Exception exception) { 
            return null;
        }
    }

    public static void close(RecordStore recordstore)
    {
        try
        {
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { 
        }
    }

    public static void deleteStore(String s)
    {
        try
        {
            RecordStore.deleteRecordStore(s);
        }
        catch(Exception exception) { 
        }
    }

    public static void deleteRecord(RecordStore recordstore, int id)
    {
        try
        {
            recordstore.deleteRecord(id);
        }
        catch(Exception exception) { 
        }
    }

    public static int add(RecordStore recordstore, String s)
    {
        try
        {
            // Returns the new record's ID; any failure, including a null store from a failed open,
            // gives -1.
            return recordstore.addRecord(s.getBytes(), 0, s.length());
        }
        catch(Exception exception) { 
            return -1;
        }
    }

    /**
     * Record IDs start at 1; a missing ID, a null or closed store, or an empty record all give "".
     */
    public static String read(RecordStore recordstore, int id)
    {
        try
        {
            byte record[] = recordstore.getRecord(id);
            if(record == null)
            {
                return "";
            } else
            {
                return new String(record);
            }
        }
        catch(Exception exception) {
            return "";
        }
    }

    public static int count(RecordStore recordstore)
    {
        try
        {
            return recordstore.getNumRecords();
        }
        catch(Exception exception) { 
            return 0;
        }
    }
}
