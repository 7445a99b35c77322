package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Wraps one open record store at a time. Failures are printed, never thrown, since the callers
 * catch nothing.
 */
public final class ScoreStore
{
    private RecordStore store;

    /**
     * Opens the named store, creating it when missing.
     */
    public final void open(String name)
    {
        try
        {
            // After a failed open, store is null; later calls then fail inside their try and only
            // print.
            store = RecordStore.openRecordStore(name, true);
        }
        catch (Exception e)
        {
            store = null;
            System.out.println(" Exception: " + e);
        }
    }

    /**
     * The records in record id order (ids start at 1); an empty array for an empty store.
     */
    public final String[] readAll()
    {
        Vector records = new Vector();
        try
        {
            // The next id is one past the highest id ever issued.
            int next = store.getNextRecordID();
            for (int id = 1; id < next; id++)
            {
                // Ids of deleted records are skipped.
                try
                {
                    // The platform default encoding is used, as in add and set.
                    records.addElement(new String(store.getRecord(id)));
                }
                catch (javax.microedition.rms.InvalidRecordIDException e)
                {
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(" Exception: " + e);
        }

        String[] result = new String[records.size()];
        records.copyInto(result);
        return result;
    }

    public final void add(String value)
    {
        try
        {
            byte[] data = value.getBytes();
            store.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
            System.out.println(" Exception: " + e);
        }
    }

    public final void set(int recordId, String value)
    {
        try
        {
            byte[] data = value.getBytes();
            // recordId must name an existing record; anything else only prints.
            store.setRecord(recordId, data, 0, data.length);
        }
        catch (Exception e)
        {
            System.out.println(" Exception: " + e);
        }
    }

    public final void close()
    {
        try
        {
            // Closing twice does nothing the second time.
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            System.out.println(" Exception: " + e);
        }
        // This is cleared even when closing failed.
        store = null;
    }
}
