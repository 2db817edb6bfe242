/*
 * Tracks a medal number and a locked flag per numbered slot in a Vector of InputState records,
 * each also carrying an int value that is saved and loaded with it. Lookups scan from the start
 * and stop at the first matching index. An absent index reports medal 0 and locked, and setMedal
 * and unlock do nothing for it. reset and read both replace the whole contents.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MedalTable implements Persistable
{
    /**
     * Entries of { index, value, medal, locked }.
     */
    private Vector entries = null;
    
    public MedalTable()
    {
        this.entries = new Vector();
    }
    
    public final int getMedal(int index)
    {
        int result = 0;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((InputState)this.entries.elementAt(i)).index == index)
            {
                result = ((InputState)this.entries.elementAt(i)).medal;
                break;
            }
        }
        return result;
    }
    
    public final boolean isLocked(int index)
    {
        boolean result = true;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((InputState)this.entries.elementAt(i)).index == index)
            {
                result = ((InputState)this.entries.elementAt(i)).locked;
                break;
            }
        }
        return result;
    }
    
    public final void unlock(int index)
    {
        InputState entry = null;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((InputState)this.entries.elementAt(i)).index == index)
            {
                entry = ((InputState)this.entries.elementAt(i));
                entry.locked = false;
                this.entries.setElementAt(entry, i);
                break;
            }
        }
    }
    
    public final void setMedal(int index, int value)
    {
        InputState entry = null;
        for (int i = 0, size = this.entries.size(); i < size; i++)
        {
            if (((InputState)this.entries.elementAt(i)).index == index)
            {
                entry = ((InputState)this.entries.elementAt(i));
                entry.medal = value;
                this.entries.setElementAt(entry, i);
                break;
            }
        }
    }
    
    /**
     * Fresh state: indices 0 to 99, each with value 0, medal -1 and locked, so getMedal reports -1
     * here until setMedal is called.
     */
    public final void reset()
    {
        InputState entry;
        this.entries.removeAllElements();
        for (int i = 0; i < 100; i++)
        {
            (entry = new InputState()).index = i;
            entry.value = 0;
            entry.medal = -1;
            entry.locked = true;
            this.entries.addElement(entry);
        }
    }
    
    /**
     * Stream layout, shared with write: an int count, then for each entry an int index, int value,
     * int medal and boolean locked. The table is cleared first, so a count of 0 leaves it empty.
     */
    public final void read(DataInputStream input) throws IOException
    {
        InputState entry;
        this.entries.removeAllElements();
        int size = input.readInt();
        if (size != 0)
        {
            for (int i = 0; i < size; i++)
            {
                (entry = new InputState()).index = input.readInt();
                entry.value = input.readInt();
                entry.medal = input.readInt();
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
            InputState entry;
            for (int i = 0; i < size; i++)
            {
                entry = (InputState)this.entries.elementAt(i);
                output.writeInt(entry.index);
                output.writeInt(entry.value);
                output.writeInt(entry.medal);
                output.writeBoolean(entry.locked);
            }
        }
    }
    
    /**
     * Writes only a count of 0; reading that back gives an empty table, where getMedal returns 0
     * for every index.
     */
    public final void writeEmpty(DataOutputStream output) throws IOException
    {
        output.writeInt(0);
    }
}
