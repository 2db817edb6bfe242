/*
 * Holds one saved game of a tiled board: counters, per-tile arrays and flags, all public and
 * starting at zero, null or false. StoresTest fills it and expects every field back after a save
 * and load. The Hardcore layout is the exception: it keeps only the first five flags, so the three
 * bonus flags read back false there.
 */
package unnamed;

// Сохранённая партия (Challenge, Single Game, Hardcore)
public final class SaveRecord
{
	public int		level = 0;
	public int		matchCount = 0;
	public int		score = 0;
	public int		timeRemaining = 0;
	public int		moveCount = 0;
	public int		tileCount = 0;
	public int		state = 0;
	public int		comboStep = 0;
	public int		bonusElapsed = 0;
	public int		combo = 0;
	public int		rewardStage = 0;
	public int		roundScore = 0;
	public int		bonusPoints = 0;
	public int		mistakes = 0;
	public int		maxCombo = 0;
	public int		totalTime = 0;
	/**
	 * The tile arrays hold one entry per tile, and StoresTest gives them as many entries as
	 * tileCount says.
	 */
	public byte[]	tileTypes = null;
	public int[]	tileMoves = null;
	public byte[]	tileActive = null;
	public int[]	selectedTiles = null;
	public byte[]	selectedTypes = null;
	public int[]	hintTiles = null;
	public boolean	stuck = false;
	public boolean	shuffleNeeded = false;
	public boolean	hintActive = false;
	public boolean	paused = false;
	public boolean	levelComplete = false;
	public boolean	noUndoBonus = false;
	public boolean	noHintBonus = false;
	public boolean	noShuffleBonus = false;
}
