/*
 * Turns up to two held keys into action ids 1 to 5 for up, down, left, right and fire, each
 * matched by number key 2, 8, 4, 6 or 5 or by the canvas game action. press records a key and adds
 * its actions; release drops the key and rebuilds actions from those still held, so releasing one
 * of two keys keeps the other's actions.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInput {

	public static Canvas canvas;

	private static int[] actionFlags = new int[4];
	/**
	 * Held key codes; -9999999 marks an empty slot.
	 */
	private static int[] pressedKeys = new int[2];

	public static void clearAll() {
		WrappedText.fillEmpty(pressedKeys);
		WrappedText.fillEmpty(actionFlags);
	}

	public static void press(int key) {
		WrappedText.putInFreeSlot(pressedKeys, key);
		updateActions(key);
	}

	public static void release(int key) {
		for (int slot = 0; slot < pressedKeys.length; slot++) {
			if (pressedKeys[slot] == key) {
				// Every slot holding this code is emptied, so a key recorded twice is fully
				// released.
				pressedKeys[slot] = -9999999;
			}
		}
		WrappedText.fillEmpty(actionFlags);

		// Rebuild the actions from the keys that are still held
		int slot = 0;
		while (slot < pressedKeys.length) {
			if (pressedKeys[slot] != -9999999) {
				updateActions(pressedKeys[slot]);
			}
			slot++;
		}
	}

	private static boolean matchesAction(int actionId, int key) {
		int action = -9999;

		// Soft keys -6 and -7 are not mapped to game actions
		boolean blockedKey = (Math.abs(key) == Math.abs(-6)) || (Math.abs(key) == Math.abs(-7));

		if (!blockedKey) {
			try {
				// getGameAction throws for unknown key codes; this catch, which also covers a null
				// canvas, leaves the key matching only by number key.
				action = canvas.getGameAction(key);
			} catch (Exception ex) {
				action = -9999;
			}
		}

		switch (actionId) {
		case 1:
			return (key == Canvas.KEY_NUM2) || (action == Canvas.UP);
		case 2:
			return (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);
		case 3:
			return (key == Canvas.KEY_NUM4) || (action == Canvas.LEFT);
		case 4:
			return (key == Canvas.KEY_NUM6) || (action == Canvas.RIGHT);
		case 5:
			return (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE);
		default:
			return false;
		}
	}

	private static void updateActions(int key) {
		if (matchesAction(1, key)) {
			WrappedText.addUnique(actionFlags, 1);
		}

		if (matchesAction(2, key)) {
			WrappedText.addUnique(actionFlags, 2);
		}

		if (matchesAction(3, key)) {
			WrappedText.addUnique(actionFlags, 3);
		}

		if (matchesAction(4, key)) {
			WrappedText.addUnique(actionFlags, 4);
		}

		if (matchesAction(5, key)) {
			WrappedText.addUnique(actionFlags, 5);
		}
	}
}
