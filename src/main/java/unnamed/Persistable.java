/*
 * Contract for saving state to a stream: write stores it, read restores it, writeEmpty stores an
 * empty form.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
	void write(DataOutputStream stream) throws IOException;

	void read(DataInputStream stream) throws IOException;

	void writeEmpty(DataOutputStream stream) throws IOException;
}
