package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A Challenge board played by taps: the free-tile rule, matching, undo, the automatic hint. */
public class PlayTest {

	@Test
	public void freeTilesMatchInPairsUndoPutsThemBackAndAHintShowsAfterAWhile() throws Exception {
		Phone.toMainMenu(0, false);
		GameScreen game = Phone.play(0);
		// The asserts below depend on the game changing these arrays in place.
		byte[] column = (byte[]) Phone.get(game, "tileColumn"), row = (byte[]) Phone.get(game, "tileRow");
		byte[] active = (byte[]) Phone.get(game, "tileActive");
		int[] selected = (int[]) Phone.get(game, "selectedTiles");
		// level 1 lays rows of four: a tile with neighbours on both sides is blocked
		int blocked = -1;
		for (int i = 0; i < column.length; i++)
			if (column[i] == 2 && row[i] == 0)
				blocked = i;
		Phone.tapTile(game, blocked);
		// -128 means no tile is selected.
		assertEquals(-128, selected[0]);
		Phone.tapTile(game, 0);
		assertEquals(0, selected[0]);
		Phone.tapTile(game, 1);
		assertEquals(-128, active[0]);
		assertEquals(-128, active[1]);
		assertEquals(1, Phone.getInt(game, "matchCount"));
		// One pair scores 100.
		assertEquals(100, Phone.getInt(game, "score"));
		// undo
		Phone.tap(69 + 16, 304);
		assertEquals(1, active[0]);
		assertEquals(1, active[1]);
		assertEquals(0, Phone.getInt(game, "score"));
		// Undo counts as a mistake and loses the no-undo bonus.
		assertEquals(1, Phone.getInt(game, "mistakes"));
		assertFalse(((Boolean) Phone.get(game, "noUndoBonus")).booleanValue());
		// no tap for 15 seconds: the game points at a free pair
		Phone.run(16000);
		assertTrue(((Boolean) Phone.get(game, "hintActive")).booleanValue());
		int[] hint = (int[]) Phone.get(game, "hintTiles");
		byte[] types = (byte[]) Phone.get(game, "tileTypes");
		assertEquals(types[hint[0]], types[hint[1]]);
		assertFalse(((Boolean) Phone.get(game, "noHintBonus")).booleanValue());
	}
}
