/*
 * Saves and restores one Challenge game state as a single SaveRecord kept in the saves vector.
 * read clears the vector. If the leading int is 0 it leaves the vector empty; otherwise it
 * rebuilds one record field by field. write emits a leading 1 and then the same fields in the same
 * order, so read and write must change together. getSave exposes that record or null, and
 * writeEmpty emits only the 0 marker that read treats as no save.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Хранилище записи состояния Challenge
//
// Формат записи:
//   writeInt(1), либо writeInt(0) для пустой записи
//   если записано 1:
//     writeInt×16 (level, matchCount, score, timeRemaining, moveCount, tileCount, state, comboStep,
//                  bonusElapsed, combo, rewardStage, roundScore, bonusPoints, mistakes, maxCombo, totalTime)
//     tileCount*writeByte(tileTypes[i])
//     tileCount*writeInt(tileMoves[i])
//     tileCount*writeByte(tileActive[i])
//     2*writeInt(selectedTiles[i])
//     2*writeByte(selectedTypes[i])
//     2*writeInt(hintTiles[i])
//     writeBoolean×8
//
public final class ChallengeStore implements Persistable
{
	/**
	 * Holds zero or one SaveRecord: read adds at most one, and write uses only the first.
	 */
	public Vector			saves = new Vector();

	/**
	 * Returns null after read met the 0 marker, so callers must check before using the record.
	 */
	public final SaveRecord	getSave() { return saves.size() > 0 ? (SaveRecord)saves.firstElement() : null; }

	public final void		read(DataInputStream in) throws IOException
	{
		// Clearing first means an empty read, or one that throws partway, leaves no record from an
		// earlier load.
		saves.removeAllElements();
		int n = in.readInt();
		// Any nonzero marker counts as a present record, not only 1.
		if (n == 0) return;
		SaveRecord r = new SaveRecord();
		r.level = in.readInt();
		r.matchCount = in.readInt();
		r.score = in.readInt();
		r.timeRemaining = in.readInt();
		r.moveCount = in.readInt();
		r.tileCount = in.readInt();
		r.state = in.readInt();
		r.comboStep = in.readInt();
		r.bonusElapsed = in.readInt();
		r.combo = in.readInt();
		r.rewardStage = in.readInt();
		r.roundScore = in.readInt();
		r.bonusPoints = in.readInt();
		r.mistakes = in.readInt();
		r.maxCombo = in.readInt();
		r.totalTime = in.readInt();
		// The tileCount just read sizes the three per-tile arrays, so it must come before them in
		// the stream.
		int tileCount = r.tileCount;
		r.tileTypes = new byte[tileCount];
		r.tileMoves = new int[tileCount];
		r.tileActive = new byte[tileCount];
		// Selection and hint arrays always hold exactly two entries, matching the fixed count of
		// two in write.
		int pairCount = 2;
		r.selectedTiles = new int[pairCount];
		r.selectedTypes = new byte[pairCount];
		r.hintTiles = new int[pairCount];
		// Each array is read whole before the next one (all types, then all moves, then all active
		// flags), not interleaved per tile.
		for (int i = 0; i < tileCount; i++) r.tileTypes[i] = in.readByte();
		for (int i = 0; i < tileCount; i++) r.tileMoves[i] = in.readInt();
		for (int i = 0; i < tileCount; i++) r.tileActive[i] = in.readByte();
		for (int i = 0; i < pairCount; i++) r.selectedTiles[i] = in.readInt();
		for (int i = 0; i < pairCount; i++) r.selectedTypes[i] = in.readByte();
		for (int i = 0; i < pairCount; i++) r.hintTiles[i] = in.readInt();
		r.stuck = in.readBoolean();
		r.shuffleNeeded = in.readBoolean();
		r.hintActive = in.readBoolean();
		r.paused = in.readBoolean();
		r.levelComplete = in.readBoolean();
		r.noUndoBonus = in.readBoolean();
		r.noHintBonus = in.readBoolean();
		r.noShuffleBonus = in.readBoolean();
		saves.addElement(r);
	}

	public final void		write(DataOutputStream out) throws IOException
	{
		// Precondition: saves must hold a record, because firstElement throws on an empty Vector;
		// writeEmpty is the call for no save.
		SaveRecord r = (SaveRecord)saves.firstElement();
		out.writeInt(1);
		out.writeInt(r.level);
		out.writeInt(r.matchCount);
		out.writeInt(r.score);
		out.writeInt(r.timeRemaining);
		out.writeInt(r.moveCount);
		out.writeInt(r.tileCount);
		out.writeInt(r.state);
		out.writeInt(r.comboStep);
		out.writeInt(r.bonusElapsed);
		out.writeInt(r.combo);
		out.writeInt(r.rewardStage);
		out.writeInt(r.roundScore);
		out.writeInt(r.bonusPoints);
		out.writeInt(r.mistakes);
		out.writeInt(r.maxCombo);
		out.writeInt(r.totalTime);
		// These loops run to tileCount rather than array length, so every per-tile array needs at
		// least tileCount elements. For example, tileCount 3 writes 3 bytes, 12 int bytes and 3
		// bytes.
		for (int i = 0, n = r.tileCount; i < n; i++) out.writeByte(r.tileTypes[i]);
		for (int i = 0, n = r.tileCount; i < n; i++) out.writeInt(r.tileMoves[i]);
		for (int i = 0, n = r.tileCount; i < n; i++) out.writeByte(r.tileActive[i]);
		for (int i = 0, n = 2; i < n; i++) out.writeInt(r.selectedTiles[i]);
		for (int i = 0, n = 2; i < n; i++) out.writeByte(r.selectedTypes[i]);
		for (int i = 0, n = 2; i < n; i++) out.writeInt(r.hintTiles[i]);
		out.writeBoolean(r.stuck);
		out.writeBoolean(r.shuffleNeeded);
		out.writeBoolean(r.hintActive);
		out.writeBoolean(r.paused);
		out.writeBoolean(r.levelComplete);
		out.writeBoolean(r.noUndoBonus);
		out.writeBoolean(r.noHintBonus);
		out.writeBoolean(r.noShuffleBonus);
	}

	/**
	 * Writes the same 0 marker on which read returns early, producing a stream with no record.
	 */
	public final void		writeEmpty(DataOutputStream out) throws IOException { out.writeInt(0); }
}
