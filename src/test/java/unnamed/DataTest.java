/*
 * Checks the game's data files without playing. Each of the 100 level layouts must agree with its
 * piece table and keep its tiles on distinct, in-range places. Every text id that the sources ask
 * for by number must exist, in capitals, in each of five languages.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import sk.minotra.GameMidlet;

/** The level layouts and texts that the game loads. */
public class DataTest {

	@Test
	public void everyLevelHasItsPieceTableTileCountOnUniquePlacesThatFitTheScreen() throws Exception {
		LevelLoader loader = new LevelLoader();
		for (int level = 0; level < 100; level++) {
			loader.loadLevel(level);
			int sum = 0;
			byte[] shape = PieceTable.forLevel(level);
			// The first seven entries of the level's piece table add up to its tile count. For
			// example, entries 4,4,4,4,4,4,4 require 28 tiles.
			for (int i = 0; i < 7; i++)
				sum += shape[i];
			assertEquals("level " + level, sum, loader.tileCount);
			Hashtable places = new Hashtable();
			for (int i = 0; i < loader.tileCount; i++) {
				String place = loader.layers[i] + "/" + loader.columns[i] + "/" + loader.rows[i];
				// Hashtable.put returns the earlier value for a key, so any non-null result means
				// two tiles share a layer, column and row.
				assertNull("level " + level + " " + place, places.put(place, place));
				// Columns run from 0 to 20 and rows from 0 to 16, the grid the 240x320 screen can
				// show.
				assertTrue(loader.columns[i] >= 0 && loader.columns[i] <= 20);
				assertTrue(loader.rows[i] >= 0 && loader.rows[i] <= 16);
			}
		}
	}

	@Test
	public void everyTextTheCodeAsksForIsInEachLanguage() throws Exception {
		Phone.start();
		// Finds every literal getString(n) or getText(n) call in the main sources and captures n.
		// Ids passed as variables are not checked.
		Pattern call = Pattern.compile("get(?:String|Text)\\((\\d+)\\)");
		String[] languages = { "en", "de", "fr", "es", "pt" };
		File[] sources = new File("src/main/java/unnamed").listFiles();
		for (int l = 0; l < languages.length; l++) {
			TextResources texts = new TextResources(GameMidlet.instance, "/lang/" + languages[l] + "/m.csr");
			for (int f = 0; f < sources.length; f++) {
				// The whole file is read in a single read call into a buffer sized to the file
				// length.
				byte[] code = new byte[(int) sources[f].length()];
				FileInputStream in = new FileInputStream(sources[f]);
				in.read(code);
				in.close();
				Matcher m = call.matcher(new String(code, "UTF-8"));
				while (m.find()) {
					String text = texts.getString(Integer.parseInt(m.group(1)));
					assertNotNull(languages[l] + " " + m.group(1), text);
					assertEquals(text.toUpperCase(), text); // the fonts have capitals only
				}
			}
			// An id beyond the table must give null rather than an exception, so a null from
			// getString above really means the text is missing.
			assertNull(texts.getString(99999));
		}
	}
}
