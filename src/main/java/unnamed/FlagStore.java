/*
 * Keeps an int value and a locked flag for numbered keys in a Vector of ProgressEntry records, and
 * saves or loads them as a stream. Each lookup scans from the start and stops at the first
 * matching key. A key that is absent reads as value 0 and locked, and setValue and unlock leave
 * the store unchanged for it. reset fills keys 0 to 99, while read replaces the contents with
 * whatever the stream holds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class FlagStore implements Persistable
{
    /**
     * Entries of { key, value, locked }.
     */
    private Vector entries = null;
    
    public FlagStore()
    {
        this.entries = new Vector();
    }
    
    public final int getValue(int key)
    {
        int result = 0;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((ProgressEntry)this.entries.elementAt(i)).key == key)
            {
                result = ((ProgressEntry)this.entries.elementAt(i)).value;
                break;
            }
        }
        return result;
    }
    
    public final boolean isLocked(int key)
    {
        boolean result = true;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((ProgressEntry)this.entries.elementAt(i)).key == key)
            {
                result = ((ProgressEntry)this.entries.elementAt(i)).locked;
                break;
            }
        }
        return result;
    }
    
    public final void unlock(int key)
    {
        ProgressEntry entry = null;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((ProgressEntry)this.entries.elementAt(i)).key == key)
            {
                entry = ((ProgressEntry)this.entries.elementAt(i));
                entry.locked = false;
                this.entries.setElementAt(entry, i);
                break;
            }
        }
    }
    
    public final void setValue(int key, int value)
    {
        ProgressEntry entry = null;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((ProgressEntry)this.entries.elementAt(i)).key == key)
            {
                entry = ((ProgressEntry)this.entries.elementAt(i));
                entry.value = value;
                this.entries.setElementAt(entry, i);
                break;
            }
        }
    }
    
    /**
     * Fresh state: 100 entries, keys 0 to 99, each with value 0 and locked.
     */
    public final void reset()
    {
        ProgressEntry entry;
        this.entries.removeAllElements();
        for (int i = 0; i < 100; i++)
        {
            (entry = new ProgressEntry()).key = i;
            entry.value = 0;
            entry.locked = true;
            this.entries.addElement(entry);
        }
    }
    
    /**
     * Stream layout, shared with write: an int count, then for each entry an int key, an int value
     * and a boolean locked. Existing entries are dropped first, so a count of 0 leaves the store
     * empty.
     */
    public final void read(DataInputStream input) throws IOException
    {
        ProgressEntry entry;
        this.entries.removeAllElements();
        int size = input.readInt();
        if (size != 0)
        {
            for (int i = 0; i < size; i++)
            {
                (entry = new ProgressEntry()).key = input.readInt();
                entry.value = input.readInt();
                entry.locked = input.readBoolean();
                this.entries.addElement(entry);
            }
        }
    }
    
    public final void write(DataOutputStream output) throws IOException
    {
        int size = this.entries.size();
        output.writeInt(size);
        if (size != 0)
        {
            ProgressEntry entry;
            for (int i = 0; i < size; i++)
            {
                entry = (ProgressEntry)this.entries.elementAt(i);
                output.writeInt(entry.key);
                output.writeInt(entry.value);
                output.writeBoolean(entry.locked);
            }
        }
    }
    
    /**
     * Writes only a count of 0, which read turns into an empty store rather than the reset
     * contents.
     */
    public final void writeEmpty(DataOutputStream output) throws IOException
    {
        output.writeInt(0);
    }
}
