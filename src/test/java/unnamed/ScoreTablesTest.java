/*
 * Checks the four per-level tables that persist progress. Each test writes a table out and reads
 * it into a fresh instance through copy, so write and read must use the same layout.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The per-level score tables: locked until cleared, a value per level, reset to 100 entries. */
public class ScoreTablesTest {

	/**
	 * Serialises into an in-memory byte array and deserialises into another instance, the same
	 * path that saving to a store takes.
	 */
	static void copy(Persistable from, Persistable to) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		from.write(new DataOutputStream(bytes));
		to.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void challengeTableLocksUntilClearedAndKeepsScores() throws Exception {
		ProgressTable table = new ProgressTable();
		// A table that was never reset or read holds no entries and reports every level as locked.
		assertTrue(table.isLocked(0)); // an empty table locks all
		// Reset gives the table its 100 entries, all locked and at zero, before any unlock or
		// setValue.
		table.reset();
		table.unlock(1);
		table.setValue(1, 700);
		ProgressTable back = new ProgressTable();
		copy(table, back);
		assertFalse(back.isLocked(1));
		assertTrue(back.isLocked(2));
		assertTrue(back.isLocked(99));
		assertEquals(700, back.getValue(1));
		// A level that was never set reads 0, not the neighbouring 700.
		assertEquals(0, back.getValue(2));
		// Index 100 is past the last level and reports locked instead of failing.
		assertTrue(back.isLocked(100)); // past the 100 levels
	}

	@Test
	public void hardcoreTableLocksUntilCleared() throws Exception {
		// The Hardcore table must keep both the unlock and the score of level 3 through the copy.
		FlagStore table = new FlagStore();
		table.reset();
		table.unlock(3);
		table.setValue(3, 250);
		FlagStore back = new FlagStore();
		copy(table, back);
		assertFalse(back.isLocked(3));
		assertTrue(back.isLocked(4));
		assertEquals(250, back.getValue(3));
	}

	@Test
	public void timeAttackTableHoldsBestMedalOrNone() throws Exception {
		MedalTable table = new MedalTable();
		table.reset();
		// Minus one stands for no medal yet.
		assertEquals(-1, table.getMedal(5));
		table.setMedal(5, 3);
		table.unlock(6);
		MedalTable back = new MedalTable();
		copy(table, back);
		assertEquals(3, back.getMedal(5));
		// Unlocking a level does not give it a medal, so level 6 is open but still reads -1.
		assertEquals(-1, back.getMedal(6));
		assertFalse(back.isLocked(6));
		assertTrue(back.isLocked(7));
	}

	@Test
	public void singleGameTableKeepsBestScores() throws Exception {
		ValueTable table = new ValueTable();
		table.reset();
		table.setValue(42, 1200);
		ValueTable back = new ValueTable();
		copy(table, back);
		assertEquals(1200, back.getValue(42));
		// The Single Game table has no locks, only values, and an unset level reads 0.
		assertEquals(0, back.getValue(41));
	}
}
