/*
 * Keeps a list of key/value/locked entries, looked up by linear key search, and serializes it as a
 * count followed by the entries. reset seeds keys 0 to 99 with value 0 and locked set; read
 * replaces the list with stored entries. Lookups and setters act on the first entry whose key
 * matches. Absent keys read as value 0 and locked, and setters ignore them, so reset or read must
 * run before any value can be stored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Общая таблица целочисленных параметров с флагом блокировки уровня
// Используется для таблицы рекордов Challenge
//
// Запись сохранений:
//   writeInt(N)
//   for each entry i in [0..N):
//     writeInt(key_i) writeInt(value_i) writeBoolean(locked_i)
//
public final class ProgressTable implements Persistable
{
	private Vector			entries = null;

	public ProgressTable() { entries = new Vector(); }

	/**
	 * Linear scan where the first match wins, so duplicate keys loaded from a stream shadow later
	 * ones.
	 */
	public final int		getValue(int key)
	{
		int	res = 0;
		for (int i = 0, n = entries.size(); i < n; i++) {
			if (((ProgressEntry)entries.elementAt(i)).key == key) {
				res = ((ProgressEntry)entries.elementAt(i)).value;
				break;
			}
		}
		return res;
	}

	public final boolean	isLocked(int key)
	{
		// Defaulting to true makes unknown keys report as locked.
		boolean res = true;
		for (int i = 0, n = entries.size(); i < n; i++) {
			if (((ProgressEntry)entries.elementAt(i)).key == key) {
				res = ((ProgressEntry)entries.elementAt(i)).locked;
				break;
			}
		}
		return res;
	}

	public final void		unlock(int key)
	{
		for (int i = 0, n = entries.size(); i < n; i++) {
			if (((ProgressEntry)entries.elementAt(i)).key == key) {
				ProgressEntry e = (ProgressEntry)entries.elementAt(i);
				e.locked = false;
				// Stores back the same object already changed in place, so the list reflects the
				// change either way.
				entries.setElementAt(e, i);
				break;
			}
		}
	}

	public final void		setValue(int key, int value)
	{
		for (int i = 0, n = entries.size(); i < n; i++) {
			if (((ProgressEntry)entries.elementAt(i)).key == key) {
				ProgressEntry e = (ProgressEntry)entries.elementAt(i);
				e.value = value;
				entries.setElementAt(e, i);
				break;
			}
		}
	}

	// Заполняет таблицу записями key=[0..99], value=0, locked=true
	public final void		reset()
	{
		entries.removeAllElements();

		for (int i = 0; i < 100; i++) {
			ProgressEntry e = new ProgressEntry();
			e.key = i;
			e.value = 0;
			e.locked = true;
			entries.addElement(e);
		}
	}

	public final void		read(DataInputStream in) throws IOException
	{
		entries.removeAllElements();
		int n = in.readInt();
		// A count of 0 leaves the table empty, and every lookup then falls back to its default
		// until reset runs.
		if (n == 0) return;
		for (int i = 0; i < n; i++) {
			ProgressEntry e = new ProgressEntry();
			e.key = in.readInt();
			e.value = in.readInt();
			e.locked = in.readBoolean();
			entries.addElement(e);
		}
	}

	public final void		write(DataOutputStream out) throws IOException
	{
		int n = entries.size();
		out.writeInt(n);
		if (n == 0) return;
		for (int i = 0; i < n; i++) {
			ProgressEntry e = (ProgressEntry)entries.elementAt(i);
			out.writeInt(e.key);
			out.writeInt(e.value);
			out.writeBoolean(e.locked);
		}
	}

	// Записывает пустую таблицу (int = 0, без записей)
	public final void		writeEmpty(DataOutputStream out) throws IOException { out.writeInt(0); }
}
