package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The per-level score tables: locked until cleared, a value per level, reset to 100 entries. */
public class ScoreTablesTest {

	static void copy(Persistable from, Persistable to) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		from.write(new DataOutputStream(bytes));
		to.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void challengeTableLocksUntilClearedAndKeepsScores() throws Exception {
		ProgressTable table = new ProgressTable();
		assertTrue(table.getFlag(0)); // an empty table locks all
		table.reset();
		table.clearFlag(1);
		table.setValue(1, 700);
		ProgressTable back = new ProgressTable();
		copy(table, back);
		assertFalse(back.getFlag(1));
		assertTrue(back.getFlag(2));
		assertTrue(back.getFlag(99));
		assertEquals(700, back.getValue(1));
		assertEquals(0, back.getValue(2));
		assertTrue(back.getFlag(100)); // past the 100 levels
	}

	@Test
	public void hardcoreTableLocksUntilCleared() throws Exception {
		FlagStore table = new FlagStore();
		table.reset();
		table.clearFlag(3);
		table.setValue(3, 250);
		FlagStore back = new FlagStore();
		copy(table, back);
		assertFalse(back.isFlagged(3));
		assertTrue(back.isFlagged(4));
		assertEquals(250, back.getValue(3));
	}

	@Test
	public void timeAttackTableHoldsBestMedalOrNone() throws Exception {
		LevelStore2 table = new LevelStore2();
		table.reset();
		assertEquals(-1, table.getLevel(5));
		table.setLevel(5, 3);
		table.unlock(6);
		LevelStore2 back = new LevelStore2();
		copy(table, back);
		assertEquals(3, back.getLevel(5));
		assertEquals(-1, back.getLevel(6));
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
		assertEquals(0, back.getValue(41));
	}
}
