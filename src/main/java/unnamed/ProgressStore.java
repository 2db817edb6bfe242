package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ProgressStore implements Persistable {

	public Vector records;

	public ProgressStore() {
		records = new Vector();
	}

	public final SaveRecord getFirst() {
		if (records.size() > 0) {
			return (SaveRecord) records.firstElement();
		}

		return null;
	}

	public final void read(DataInputStream stream) throws IOException {
		records.removeAllElements();

		int count = stream.readInt();
		if (count != 0) {
			SaveRecord record = new SaveRecord();
			record.levelNumber = stream.readInt();
			record.columns = stream.readInt();
			record.rows = stream.readInt();
			record.pieceCount = stream.readInt();
			record.movesLimit = stream.readInt();
			record.cellCount = stream.readInt();
			record.bestTime = stream.readInt();
			record.bestMoves = stream.readInt();
			record.startX = stream.readInt();
			record.startY = stream.readInt();
			record.endX = stream.readInt();
			record.endY = stream.readInt();
			record.timeLimit = stream.readInt();
			record.scoreLimit = stream.readInt();
			record.stars = stream.readInt();
			record.progress = stream.readInt();
			record.cellTypes = new byte[record.cellCount];
			record.cellValues = new int[record.cellCount];
			record.cellFlags = new byte[record.cellCount];
			record.extraValues = new int[2];
			record.extraFlags = new byte[2];
			record.extraCounts = new int[2];

			int index = 0;
			while (index < record.cellCount) {
				record.cellTypes[index] = stream.readByte();
				index++;
			}

			index = 0;
			while (index < record.cellCount) {
				record.cellValues[index] = stream.readInt();
				index++;
			}

			index = 0;
			while (index < record.cellCount) {
				record.cellFlags[index] = stream.readByte();
				index++;
			}

			index = 0;
			while (index < 2) {
				record.extraValues[index] = stream.readInt();
				index++;
			}

			index = 0;
			while (index < 2) {
				record.extraFlags[index] = stream.readByte();
				index++;
			}

			index = 0;
			while (index < 2) {
				record.extraCounts[index] = stream.readInt();
				index++;
			}

			record.unlocked = stream.readBoolean();
			record.played = stream.readBoolean();
			record.solved = stream.readBoolean();
			record.starred = stream.readBoolean();
			record.hidden = stream.readBoolean();
			record.hintUsed = false;
			record.cleared = false;
			record.rated = false;
			records.addElement(record);
		}
	}

	public final void write(DataOutputStream stream) throws IOException {
		SaveRecord record = (SaveRecord) records.firstElement();

		stream.writeInt(1);
		stream.writeInt(record.levelNumber);
		stream.writeInt(record.columns);
		stream.writeInt(record.rows);
		stream.writeInt(record.pieceCount);
		stream.writeInt(record.movesLimit);
		stream.writeInt(record.cellCount);
		stream.writeInt(record.bestTime);
		stream.writeInt(record.bestMoves);
		stream.writeInt(record.startX);
		stream.writeInt(record.startY);
		stream.writeInt(record.endX);
		stream.writeInt(record.endY);
		stream.writeInt(record.timeLimit);
		stream.writeInt(record.scoreLimit);
		stream.writeInt(record.stars);
		stream.writeInt(record.progress);

		int index = 0;
		while (index < record.cellCount) {
			stream.writeByte(record.cellTypes[index]);
			index++;
		}

		index = 0;
		while (index < record.cellCount) {
			stream.writeInt(record.cellValues[index]);
			index++;
		}

		index = 0;
		while (index < record.cellCount) {
			stream.writeByte(record.cellFlags[index]);
			index++;
		}

		index = 0;
		while (index < 2) {
			stream.writeInt(record.extraValues[index]);
			index++;
		}

		index = 0;
		while (index < 2) {
			stream.writeByte(record.extraFlags[index]);
			index++;
		}

		index = 0;
		while (index < 2) {
			stream.writeInt(record.extraCounts[index]);
			index++;
		}

		stream.writeBoolean(record.unlocked);
		stream.writeBoolean(record.played);
		stream.writeBoolean(record.solved);
		stream.writeBoolean(record.starred);
		stream.writeBoolean(record.hidden);
		stream.writeBoolean(false);
		stream.writeBoolean(false);
		stream.writeBoolean(false);
	}

	public final void writeEmpty(DataOutputStream stream) throws IOException {
		stream.writeInt(0);
	}
}
