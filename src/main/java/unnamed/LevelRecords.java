package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelRecords implements Persistable {
    
    public Vector items = new Vector();
    
    
    public LevelRecords() {
    }
    
    public final void read(DataInputStream inputStream) throws IOException {
        items.removeAllElements();
        if(inputStream.readInt() != 0) {
            LevelRecord record = new LevelRecord();
            record.firstValue = inputStream.readInt();
            record.secondValue = inputStream.readInt();
            record.thirdValue = inputStream.readInt();
            record.fourthValue = inputStream.readInt();
            record.fifthValue = inputStream.readInt();
            record.sixthValue = inputStream.readInt();
            record.seventhValue = inputStream.readInt();
            record.eighthValue = inputStream.readInt();
            record.entryCount = inputStream.readInt();
            record.ninthValue = inputStream.readInt();
            record.tenthValue = inputStream.readInt();
            record.eleventhValue = inputStream.readInt();
            record.twelfthValue = inputStream.readInt();
            record.thirteenthValue = inputStream.readInt();
            record.fourteenthValue = inputStream.readInt();
            record.fifteenthValue = inputStream.readInt();
            record.entryBytes = new byte[record.entryCount];
            record.entryValues = new int[record.entryCount];
            record.entryStates = new byte[record.entryCount];
            record.firstPair = new int[2];
            record.pairBytes = new byte[2];
            record.secondPair = new int[2];
            for(int i = 0; i < record.entryCount; i++)
                record.entryBytes[i] = inputStream.readByte();
            for(int i = 0; i < record.entryCount; i++)
                record.entryValues[i] = inputStream.readInt();
            for(int i = 0; i < record.entryCount; i++)
                record.entryStates[i] = inputStream.readByte();
            for(int i = 0; i < 2; i++)
                record.firstPair[i] = inputStream.readInt();
            for(int i = 0; i < 2; i++)
                record.pairBytes[i] = inputStream.readByte();
            for(int i = 0; i < 2; i++)
                record.secondPair[i] = inputStream.readInt();
            record.firstFlag = inputStream.readBoolean();
            record.secondFlag = inputStream.readBoolean();
            record.thirdFlag = inputStream.readBoolean();
            record.fourthFlag = inputStream.readBoolean();
            record.fifthFlag = inputStream.readBoolean();
            items.addElement(record);
        }
    }
    
    public final void write(DataOutputStream outputStream) throws IOException {
        LevelRecord record = (LevelRecord)items.firstElement();
        outputStream.writeInt(1);
        outputStream.writeInt(record.firstValue);
        outputStream.writeInt(record.secondValue);
        outputStream.writeInt(record.thirdValue);
        outputStream.writeInt(record.fourthValue);
        outputStream.writeInt(record.fifthValue);
        outputStream.writeInt(record.sixthValue);
        outputStream.writeInt(record.seventhValue);
        outputStream.writeInt(record.eighthValue);
        outputStream.writeInt(record.entryCount);
        outputStream.writeInt(record.ninthValue);
        outputStream.writeInt(record.tenthValue);
        outputStream.writeInt(record.eleventhValue);
        outputStream.writeInt(record.twelfthValue);
        outputStream.writeInt(record.thirteenthValue);
        outputStream.writeInt(record.fourteenthValue);
        outputStream.writeInt(record.fifteenthValue);
        for(int i = 0; i < record.entryCount; i++)
            outputStream.writeByte(record.entryBytes[i]);
        for(int i = 0; i < record.entryCount; i++)
            outputStream.writeInt(record.entryValues[i]);
        for(int i = 0; i < record.entryCount; i++)
            outputStream.writeByte(record.entryStates[i]);
        for(int i = 0; i < 2; i++)
            outputStream.writeInt(record.firstPair[i]);
        for(int i = 0; i < 2; i++)
            outputStream.writeByte(record.pairBytes[i]);
        for(int i = 0; i < 2; i++)
            outputStream.writeInt(record.secondPair[i]);
        outputStream.writeBoolean(record.firstFlag);
        outputStream.writeBoolean(record.secondFlag);
        outputStream.writeBoolean(record.thirdFlag);
        outputStream.writeBoolean(record.fourthFlag);
        outputStream.writeBoolean(record.fifthFlag);
    }
    
    public final void writeEmpty(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(0);
    }
    
}
