/*
 * Stores entries of key, value and a locked flag, found by linear scan on key. reset fills keys 0
 * to 99 with value 0 and locked set; write stores a count and then each entry, and read rebuilds
 * the list from exactly that layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ValueTable implements Persistable {

	private Vector entries = null;

	public ValueTable() {
		entries = new Vector();
	}

	/**
	 * Returns the first match's value, or 0 when the key is absent, so a missing key looks like a
	 * stored 0.
	 */
	public final int getValue(int id) {
		int foundValue = 0;

		int entryCount = entries.size();
		for (int i = 0; i < entryCount; i++) {
			if (((ProgressEntry) entries.elementAt(i)).key == id) {
				foundValue = ((ProgressEntry) entries.elementAt(i)).value;
				break;
			}
		}

		return foundValue;
	}

	/**
	 * Only existing keys are updated; an unknown key is ignored, so reset or read must have
	 * created it.
	 */
	public final void setValue(int id, int value) {
		int entryCount = entries.size();
		for (int i = 0; i < entryCount; i++) {
			if (((ProgressEntry) entries.elementAt(i)).key == id) {
				ProgressEntry savedEntry = (ProgressEntry) entries.elementAt(i);
				savedEntry.value = value;
				// The entry was already changed in place; storing it back at the same index leaves
				// the list as it was.
				entries.setElementAt(savedEntry, i);
				return;
			}
		}
	}

	public final void reset() {
		entries.removeAllElements();

		int slot = 0;
		while (slot < 100) {
			ProgressEntry entry = new ProgressEntry();
			entry.key = slot;
			entry.value = 0;
			entry.locked = true;
			entries.addElement(entry);
			slot++;
		}
	}

	public final void read(DataInputStream stream) throws IOException {
		entries.removeAllElements();

		int count = stream.readInt();
		if (count != 0) {
			int nextIndex = 0;
			while (nextIndex < count) {
				ProgressEntry entry = new ProgressEntry();
				entry.key = stream.readInt();
				entry.value = stream.readInt();
				entry.locked = stream.readBoolean();
				entries.addElement(entry);
				nextIndex++;
			}
		}
	}

	/**
	 * Each entry takes 9 bytes, so the 100 entries from reset write 4 + 900 = 904 bytes.
	 */
	public final void write(DataOutputStream stream) throws IOException {
		int count = entries.size();
		stream.writeInt(count);

		if (count != 0) {
			int nextIndex = 0;
			while (nextIndex < count) {
				ProgressEntry entry = (ProgressEntry) entries.elementAt(nextIndex);
				stream.writeInt(entry.key);
				stream.writeInt(entry.value);
				stream.writeBoolean(entry.locked);
				nextIndex++;
			}
		}
	}

	/**
	 * read takes this 0 as an empty list, unlike reset, which yields 100 entries.
	 */
	public final void writeEmpty(DataOutputStream stream) throws IOException {
		stream.writeInt(0);
	}
}
