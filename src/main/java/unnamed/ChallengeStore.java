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
//     writeInt×16 (mode, score, lives, timer, combo, count, hits, misses,
//                  level, moves, elapsed, bestCombo, pieces, rows, lines, seed)
//     count*writeByte(cells[i])
//     count*writeInt(cellValues[i])
//     count*writeByte(cellFlags[i])
//     2*writeInt(pairA[i])
//     2*writeByte(pairFlags[i])
//     2*writeInt(pairValues[i])
//     writeBoolean×8
//
public final class ChallengeStore implements Persistable
{
	public Vector			saves = new Vector();

	public final SaveRecord	getSave() { return saves.size() > 0 ? (SaveRecord)saves.firstElement() : null; }

	public final void		read(DataInputStream in) throws IOException
	{
		saves.removeAllElements();
		int n = in.readInt();
		if (n == 0) return;
		SaveRecord r = new SaveRecord();
		r.mode = in.readInt();
		r.score = in.readInt();
		r.lives = in.readInt();
		r.timer = in.readInt();
		r.combo = in.readInt();
		r.count = in.readInt();
		r.hits = in.readInt();
		r.misses = in.readInt();
		r.level = in.readInt();
		r.moves = in.readInt();
		r.elapsed = in.readInt();
		r.bestCombo = in.readInt();
		r.pieces = in.readInt();
		r.rows = in.readInt();
		r.lines = in.readInt();
		r.seed = in.readInt();
		int n2 = r.count;
		r.cells = new byte[n2];
		r.cellValues = new int[n2];
		r.cellFlags = new byte[n2];
		int n3 = 2;
		r.pairA = new int[n3];
		r.pairFlags = new byte[n3];
		r.pairValues = new int[n3];
		for (int i = 0; i < n2; i++) r.cells[i] = in.readByte();
		for (int i = 0; i < n2; i++) r.cellValues[i] = in.readInt();
		for (int i = 0; i < n2; i++) r.cellFlags[i] = in.readByte();
		for (int i = 0; i < n3; i++) r.pairA[i] = in.readInt();
		for (int i = 0; i < n3; i++) r.pairFlags[i] = in.readByte();
		for (int i = 0; i < n3; i++) r.pairValues[i] = in.readInt();
		r.started = in.readBoolean();
		r.finished = in.readBoolean();
		r.soundOn = in.readBoolean();
		r.hintShown = in.readBoolean();
		r.won = in.readBoolean();
		r.failed = in.readBoolean();
		r.tutorialDone = in.readBoolean();
		r.hardMode = in.readBoolean();
		saves.addElement(r);
	}

	public final void		write(DataOutputStream out) throws IOException
	{
		SaveRecord r = (SaveRecord)saves.firstElement();
		out.writeInt(1);
		out.writeInt(r.mode);
		out.writeInt(r.score);
		out.writeInt(r.lives);
		out.writeInt(r.timer);
		out.writeInt(r.combo);
		out.writeInt(r.count);
		out.writeInt(r.hits);
		out.writeInt(r.misses);
		out.writeInt(r.level);
		out.writeInt(r.moves);
		out.writeInt(r.elapsed);
		out.writeInt(r.bestCombo);
		out.writeInt(r.pieces);
		out.writeInt(r.rows);
		out.writeInt(r.lines);
		out.writeInt(r.seed);
		for (int i = 0, n = r.count; i < n; i++) out.writeByte(r.cells[i]);
		for (int i = 0, n = r.count; i < n; i++) out.writeInt(r.cellValues[i]);
		for (int i = 0, n = r.count; i < n; i++) out.writeByte(r.cellFlags[i]);
		for (int i = 0, n = 2; i < n; i++) out.writeInt(r.pairA[i]);
		for (int i = 0, n = 2; i < n; i++) out.writeByte(r.pairFlags[i]);
		for (int i = 0, n = 2; i < n; i++) out.writeInt(r.pairValues[i]);
		out.writeBoolean(r.started);
		out.writeBoolean(r.finished);
		out.writeBoolean(r.soundOn);
		out.writeBoolean(r.hintShown);
		out.writeBoolean(r.won);
		out.writeBoolean(r.failed);
		out.writeBoolean(r.tutorialDone);
		out.writeBoolean(r.hardMode);
	}

	public final void		writeEmpty(DataOutputStream out) throws IOException { out.writeInt(0); }
}
