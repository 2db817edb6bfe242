/*
 * Saves and restores one game in progress as a single StageRecord held in items, in the
 * Persistable stream form used by the record store. The stream starts with an int flag. A 0 means
 * no saved game and leaves items empty. Any other value is followed by sixteen ints, three
 * per-tile arrays of tileCount entries, three two-element arrays and five booleans. read and write
 * must list the fields in exactly the same order, since the bytes carry no field tags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelRecords implements Persistable {
    
    /**
     * Holds zero or one StageRecord, and write uses only the first element.
     */
    public Vector items = new Vector();
    
    
    public LevelRecords() {
    }
    
    public final void read(DataInputStream inputStream) throws IOException {
        // Cleared first so that reading an empty save leaves no stale record behind.
        items.removeAllElements();
        if(inputStream.readInt() != 0) {
            StageRecord record = new StageRecord();
            record.stage = inputStream.readInt();
            record.subStage = inputStream.readInt();
            record.stageTimer = inputStream.readInt();
            record.level = inputStream.readInt();
            record.matchCount = inputStream.readInt();
            record.score = inputStream.readInt();
            record.timeRemaining = inputStream.readInt();
            record.moveCount = inputStream.readInt();
            record.tileCount = inputStream.readInt();
            record.state = inputStream.readInt();
            record.comboStep = inputStream.readInt();
            record.bonusElapsed = inputStream.readInt();
            record.combo = inputStream.readInt();
            record.rewardStage = inputStream.readInt();
            record.roundScore = inputStream.readInt();
            record.bonusPoints = inputStream.readInt();
            // The arrays are sized from the tileCount just read, so tileCount must come before the
            // per-tile data in the stream.
            record.tileTypes = new byte[record.tileCount];
            record.tileMoves = new int[record.tileCount];
            record.tileActive = new byte[record.tileCount];
            record.selectedTiles = new int[2];
            record.selectedTypes = new byte[2];
            record.hintTiles = new int[2];
            for(int i = 0; i < record.tileCount; i++)
                record.tileTypes[i] = inputStream.readByte();
            for(int i = 0; i < record.tileCount; i++)
                record.tileMoves[i] = inputStream.readInt();
            for(int i = 0; i < record.tileCount; i++)
                record.tileActive[i] = inputStream.readByte();
            for(int i = 0; i < 2; i++)
                record.selectedTiles[i] = inputStream.readInt();
            for(int i = 0; i < 2; i++)
                record.selectedTypes[i] = inputStream.readByte();
            for(int i = 0; i < 2; i++)
                record.hintTiles[i] = inputStream.readInt();
            record.stuck = inputStream.readBoolean();
            record.shuffleNeeded = inputStream.readBoolean();
            record.hintActive = inputStream.readBoolean();
            record.paused = inputStream.readBoolean();
            record.levelComplete = inputStream.readBoolean();
            items.addElement(record);
        }
    }
    
    public final void write(DataOutputStream outputStream) throws IOException {
        // firstElement throws NoSuchElementException when items is empty, so a record must be
        // added before saving.
        StageRecord record = (StageRecord)items.firstElement();
        // Flag 1 tells read that a full record follows.
        outputStream.writeInt(1);
        outputStream.writeInt(record.stage);
        outputStream.writeInt(record.subStage);
        outputStream.writeInt(record.stageTimer);
        outputStream.writeInt(record.level);
        outputStream.writeInt(record.matchCount);
        outputStream.writeInt(record.score);
        outputStream.writeInt(record.timeRemaining);
        outputStream.writeInt(record.moveCount);
        outputStream.writeInt(record.tileCount);
        outputStream.writeInt(record.state);
        outputStream.writeInt(record.comboStep);
        outputStream.writeInt(record.bonusElapsed);
        outputStream.writeInt(record.combo);
        outputStream.writeInt(record.rewardStage);
        outputStream.writeInt(record.roundScore);
        outputStream.writeInt(record.bonusPoints);
        // Writes tileCount entries of each per-tile array; an array shorter than tileCount raises
        // ArrayIndexOutOfBoundsException partway through the output.
        for(int i = 0; i < record.tileCount; i++)
            outputStream.writeByte(record.tileTypes[i]);
        for(int i = 0; i < record.tileCount; i++)
            outputStream.writeInt(record.tileMoves[i]);
        for(int i = 0; i < record.tileCount; i++)
            outputStream.writeByte(record.tileActive[i]);
        for(int i = 0; i < 2; i++)
            outputStream.writeInt(record.selectedTiles[i]);
        for(int i = 0; i < 2; i++)
            outputStream.writeByte(record.selectedTypes[i]);
        for(int i = 0; i < 2; i++)
            outputStream.writeInt(record.hintTiles[i]);
        outputStream.writeBoolean(record.stuck);
        outputStream.writeBoolean(record.shuffleNeeded);
        outputStream.writeBoolean(record.hintActive);
        outputStream.writeBoolean(record.paused);
        outputStream.writeBoolean(record.levelComplete);
    }
    
    /**
     * Writes only the 0 flag, which read turns into an empty items list. RecordStorage.recreate
     * stores this form as the initial record.
     */
    public final void writeEmpty(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(0);
    }
    
}
