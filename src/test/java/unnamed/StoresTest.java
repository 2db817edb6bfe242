package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saved games go through RecordStorage into RMS and read back field for field, in each store's layout. */
public class StoresTest {

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	/** Gives every field its own value, as GameScreen.saveGame fills a record of a 5-tile board. */
	static Object fill(Object rec) throws Exception {
		Field[] fields = rec.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			Class t = f.getType();
			if (t == int.class)
				f.setInt(rec, f.getName().equals("tileCount") ? 5 : 100 + i);
			else if (t == boolean.class)
				f.setBoolean(rec, i % 2 == 0);
			else if (t == int[].class)
				f.set(rec, f.getName().startsWith("tile") ? new int[] { i, 2, 3, 4, 5 } : new int[] { i, -128 });
			else
				f.set(rec, f.getName().startsWith("tile") ? new byte[] { (byte) i, 1, 0, -128, 9 } : new byte[] { (byte) i, 7 });
		}
		return rec;
	}

	/**
	 * Compares the public fields one by one, so arrays are compared by content and a failure names
	 * the field that differs.
	 */
	static void assertSame(Object expected, Object actual) throws Exception {
		Field[] fields = expected.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Object e = fields[i].get(expected), a = fields[i].get(actual);
			if (e instanceof int[])
				assertArrayEquals(fields[i].getName(), (int[]) e, (int[]) a);
			else if (e instanceof byte[])
				assertArrayEquals(fields[i].getName(), (byte[]) e, (byte[]) a);
			else
				assertEquals(fields[i].getName(), e, a);
		}
	}

	/**
	 * Recreate empties the slot. The vector is cleared before the save and again before the load,
	 * so the element returned comes from RMS and not from the object passed in.
	 */
	static Object roundTrip(int slot, Vector items, Object rec) {
		SaveRegistry.openSlot(slot);
		SaveRegistry.slots[slot].recreate();
		items.removeAllElements();
		items.addElement(rec);
		SaveRegistry.slots[slot].save();
		items.removeAllElements();
		assertTrue(SaveRegistry.slots[slot].load());
		SaveRegistry.closeSlot(slot);
		return items.firstElement();
	}

	@Test
	public void challengeSingleTimeAttackAndTutorialSavesReadBack() throws Exception {
		Object rec = fill(new SaveRecord());
		// Slots 1, 2, 3 and 5 hold the Challenge, Single Game, Time Attack and Tutorial stores,
		// and each reads back every field.
		assertSame(rec, roundTrip(1, SaveRegistry.challengeStore.saves, rec));
		assertSame(rec, roundTrip(2, SaveRegistry.singleGameStore.saves, rec));
		rec = fill(new LevelRecord());
		assertSame(rec, roundTrip(3, SaveRegistry.timeAttackStore.levels, rec));
		rec = fill(new StageRecord());
		assertSame(rec, roundTrip(5, SaveRegistry.tutorialStore.items, rec));
	}

	@Test
	public void hardcoreSaveKeepsItsFiveFlagsAndDropsTheBonuses() throws Exception {
		SaveRecord rec = (SaveRecord) fill(new SaveRecord());
		// The three bonus flags are set to true before the save, so it shows when the layout drops
		// them.
		rec.noUndoBonus = rec.noHintBonus = rec.noShuffleBonus = true;
		SaveRecord back = (SaveRecord) roundTrip(4, SaveRegistry.hardcoreStore.records, rec);
		// Clearing the bonus flags on the original lets the full comparison stand for everything
		// else.
		rec.noUndoBonus = rec.noHintBonus = rec.noShuffleBonus = false;
		assertSame(rec, back);
	}

	@Test
	public void deletedOrEmptyStoreHoldsNoGame() {
		SaveRegistry.openSlot(1);
		SaveRegistry.slots[1].recreate();
		// An empty but existing store loads successfully and yields no saved game, while a deleted
		// store fails to load.
		assertTrue(SaveRegistry.slots[1].load());
		assertNull(SaveRegistry.challengeStore.getSave());
		assertTrue(SaveRegistry.slots[1].delete());
		assertFalse(SaveRegistry.slots[1].storeExists());
		assertFalse(SaveRegistry.slots[1].load());
		SaveRegistry.closeSlot(1);
	}
}
