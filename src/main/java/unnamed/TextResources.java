/*
 * Looks up strings by numeric id in a resource read through the MIDlet's class, caching each
 * string once found. Every miss reopens the resource and scans its entries in order until the id
 * matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class TextResources {

	private String resourcePath;
	private Hashtable cache = null;
	private MIDlet midlet;

	public TextResources(MIDlet midlet, String resourcePath) {
		this.resourcePath = resourcePath;
		this.midlet = midlet;
		cache = new Hashtable();
	}

	/**
	 * Ids match as decimal text, so 7 looks for the entry "7"; ids not found are not cached, so
	 * asking again rescans.
	 */
	public final String getString(int id) {
		String key = String.valueOf(id);

		if (cache.containsKey(key)) {
			return (String) cache.get(key);
		}

		String value = loadString(key);
		if (value != null) {
			cache.put(key, value);
		}

		return value;
	}

	private String loadString(String key) {
		InputStream input = null;

		try {
			input = midlet.getClass().getResourceAsStream(resourcePath);

			// Resource layout: entry count, then pairs of UTF id and text
			DataInputStream dataInput = new DataInputStream(input);
			// A missing resource gives a null stream, so this read throws; the catch below turns
			// that and any read error into null.
			int count = dataInput.readInt();

			while (count > 0) {
				String id = dataInput.readUTF();
				String value = dataInput.readUTF();

				if (id.equals(key)) {
					// Leading and trailing whitespace is removed before the value is returned and
					// cached.
					value = value.trim();

					if (input != null) {
						try {
							input.close();
						} catch (Exception ex) {
						}
					}

					return value;
				}
				count--;
			}

			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}

			// Reached when all count entries were read without a match.
			return null;
		} catch (Throwable ex) {
			if (input != null) {
				try {
					input.close();
				} catch (Exception exception) {
				}
			}

			return null;
		}
	}
}
