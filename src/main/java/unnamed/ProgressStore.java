/*
 * Saves and restores one game in progress as the SaveRecord at the head of records. The stream
 * opens with an int flag: writeEmpty puts 0 and read then leaves records empty, while write puts 1
 * and the record's fields, and read takes any nonzero flag as one record. read and write must keep
 * the same field order, since nothing in the stream names the fields.
 */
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

	/**
	 * Null when nothing was read or added, which is how an absent saved game shows.
	 */
	public final SaveRecord getFirst() {
		if (records.size() > 0) {
			return (SaveRecord) records.firstElement();
		}

		return null;
	}

	/**
	 * Cleared first, so a stream holding only the 0 flag leaves the store empty.
	 */
	public final void read(DataInputStream stream) throws IOException {
		records.removeAllElements();

		int count = stream.readInt();
		if (count != 0) {
			SaveRecord record = new SaveRecord();
			record.level = stream.readInt();
			record.matchCount = stream.readInt();
			record.score = stream.readInt();
			record.timeRemaining = stream.readInt();
			record.moveCount = stream.readInt();
			record.tileCount = stream.readInt();
			record.state = stream.readInt();
			record.comboStep = stream.readInt();
			record.bonusElapsed = stream.readInt();
			record.combo = stream.readInt();
			record.rewardStage = stream.readInt();
			record.roundScore = stream.readInt();
			record.bonusPoints = stream.readInt();
			record.mistakes = stream.readInt();
			record.maxCombo = stream.readInt();
			record.totalTime = stream.readInt();
			// Array sizes come from the stored tileCount, so it must precede the tile data; a
			// negative count throws NegativeArraySizeException.
			record.tileTypes = new byte[record.tileCount];
			record.tileMoves = new int[record.tileCount];
			record.tileActive = new byte[record.tileCount];
			record.selectedTiles = new int[2];
			record.selectedTypes = new byte[2];
			record.hintTiles = new int[2];

			int index = 0;
			while (index < record.tileCount) {
				record.tileTypes[index] = stream.readByte();
				index++;
			}

			index = 0;
			while (index < record.tileCount) {
				record.tileMoves[index] = stream.readInt();
				index++;
			}

			index = 0;
			while (index < record.tileCount) {
				record.tileActive[index] = stream.readByte();
				index++;
			}

			index = 0;
			while (index < 2) {
				record.selectedTiles[index] = stream.readInt();
				index++;
			}

			index = 0;
			while (index < 2) {
				record.selectedTypes[index] = stream.readByte();
				index++;
			}

			index = 0;
			while (index < 2) {
				record.hintTiles[index] = stream.readInt();
				index++;
			}

			// Only five flags are read; the three bonus fields are reset to false instead of being
			// taken from the stream.
			record.stuck = stream.readBoolean();
			record.shuffleNeeded = stream.readBoolean();
			record.hintActive = stream.readBoolean();
			record.paused = stream.readBoolean();
			record.levelComplete = stream.readBoolean();
			record.noUndoBonus = false;
			record.noHintBonus = false;
			record.noShuffleBonus = false;
			records.addElement(record);
		}
	}

	/**
	 * Needs a record at the head; on an empty store firstElement throws NoSuchElementException, so
	 * writeEmpty covers that case. With tileCount 10 this writes 4 + 64 + 60 + 18 + 8 = 154 bytes,
	 * of which read consumes 151.
	 */
	public final void write(DataOutputStream stream) throws IOException {
		SaveRecord record = (SaveRecord) records.firstElement();

		stream.writeInt(1);
		stream.writeInt(record.level);
		stream.writeInt(record.matchCount);
		stream.writeInt(record.score);
		stream.writeInt(record.timeRemaining);
		stream.writeInt(record.moveCount);
		stream.writeInt(record.tileCount);
		stream.writeInt(record.state);
		stream.writeInt(record.comboStep);
		stream.writeInt(record.bonusElapsed);
		stream.writeInt(record.combo);
		stream.writeInt(record.rewardStage);
		stream.writeInt(record.roundScore);
		stream.writeInt(record.bonusPoints);
		stream.writeInt(record.mistakes);
		stream.writeInt(record.maxCombo);
		stream.writeInt(record.totalTime);

		int index = 0;
		while (index < record.tileCount) {
			stream.writeByte(record.tileTypes[index]);
			index++;
		}

		index = 0;
		while (index < record.tileCount) {
			stream.writeInt(record.tileMoves[index]);
			index++;
		}

		index = 0;
		while (index < record.tileCount) {
			stream.writeByte(record.tileActive[index]);
			index++;
		}

		index = 0;
		while (index < 2) {
			stream.writeInt(record.selectedTiles[index]);
			index++;
		}

		index = 0;
		while (index < 2) {
			stream.writeByte(record.selectedTypes[index]);
			index++;
		}

		index = 0;
		while (index < 2) {
			stream.writeInt(record.hintTiles[index]);
			index++;
		}

		stream.writeBoolean(record.stuck);
		stream.writeBoolean(record.shuffleNeeded);
		stream.writeBoolean(record.hintActive);
		stream.writeBoolean(record.paused);
		stream.writeBoolean(record.levelComplete);
		// Three constant false flags follow regardless of the record's bonus fields, and read
		// leaves them in the stream.
		stream.writeBoolean(false);
		stream.writeBoolean(false);
		stream.writeBoolean(false);
	}

	public final void writeEmpty(DataOutputStream stream) throws IOException {
		stream.writeInt(0);
	}
}
