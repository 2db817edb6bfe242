package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerStats implements Persistable {
    
    private StatsData stats = null;
    
    public PlayerStats() {
        stats = new StatsData();
    }
    
    public final StatsData getStats() {
        return stats;
    }
    
    public final void unlockAchievement(int index) {
        if(index >= 15)
            return;
        stats.achievements[index] = true;
    }
    
    public final void clearSession() {
        stats.stateThird = 0;
    }
    
    public final void setState(int first, int second, int third) {
        stats.stateFirst = first;
        stats.stateSecond = second;
        stats.stateThird = third;
    }
    
    public final void addScore(int type, int value) {
        switch(type) {
            case 0:
                stats.firstScore += value;
                break;
            case 1:
                stats.secondScore += value;
                break;
            case 2:
                stats.thirdScore += value;
                break;
            case 3:
                stats.fourthScore += value;
                break;
        }
    }
    
    public final void incrementCount(int type) {
        switch(type) {
            case 0:
                stats.firstCount++;
                break;
            case 1:
                stats.secondCount++;
                break;
            case 2:
                stats.thirdCount++;
                break;
            case 3:
                stats.fourthCount++;
                break;
        }
    }
    
    public final void incrementHits(int type) {
        switch(type) {
            case 0:
                stats.firstHits++;
                break;
            case 1:
                stats.secondHits++;
                break;
            case 2:
                stats.thirdHits++;
                break;
            case 3:
                stats.fourthHits++;
                break;
        }
    }
    
    public final void addAndRecordBest(int type, int value) {
        switch(type) {
            case 0:
                stats.firstCurrent += value;
                if(stats.firstScore < stats.firstCurrent)
                    stats.firstScore = stats.firstCurrent;
                break;
            case 1:
                stats.secondCurrent += value;
                if(stats.secondScore < stats.secondCurrent)
                    stats.secondScore = stats.secondCurrent;
                break;
            case 2:
                stats.thirdCurrent += value;
                if(stats.thirdScore < stats.thirdCurrent)
                    stats.thirdScore = stats.thirdCurrent;
                break;
            case 3:
                stats.fourthCurrent += value;
                if(stats.fourthScore < stats.fourthCurrent)
                    stats.fourthScore = stats.fourthCurrent;
                break;
        }
    }
    
    public final void incrementWins(int type) {
        switch(type) {
            case 0:
                stats.firstWins++;
                break;
            case 1:
                stats.secondWins++;
                break;
            case 2:
                stats.thirdWins++;
                break;
            case 3:
                stats.fourthWins++;
                break;
        }
    }
    
    public final void addTotal(int type, int value) {
        switch(type) {
            case 0:
                stats.firstTotal += value;
                break;
            case 1:
                stats.secondTotal += value;
                break;
            case 2:
                stats.thirdTotal += value;
                break;
            case 3:
                stats.fourthTotal += value;
                break;
        }
    }
    
    public final void reset() {
        stats = new StatsData();
    }
    
    public final void read(DataInputStream inputStream) throws IOException {
        stats = new StatsData();
        if(inputStream.readInt() != 0) {
            stats.firstScore = inputStream.readInt();
            stats.secondScore = inputStream.readInt();
            stats.thirdScore = inputStream.readInt();
            stats.fourthScore = inputStream.readInt();
            stats.firstCount = inputStream.readInt();
            stats.secondCount = inputStream.readInt();
            stats.thirdCount = inputStream.readInt();
            stats.fourthCount = inputStream.readInt();
            stats.firstHits = inputStream.readInt();
            stats.secondHits = inputStream.readInt();
            stats.thirdHits = inputStream.readInt();
            stats.fourthHits = inputStream.readInt();
            stats.firstCurrent = inputStream.readInt();
            stats.secondCurrent = inputStream.readInt();
            stats.thirdCurrent = inputStream.readInt();
            stats.fourthCurrent = inputStream.readInt();
            stats.firstWins = inputStream.readInt();
            stats.secondWins = inputStream.readInt();
            stats.thirdWins = inputStream.readInt();
            stats.fourthWins = inputStream.readInt();
            stats.firstTotal = inputStream.readInt();
            stats.secondTotal = inputStream.readInt();
            stats.thirdTotal = inputStream.readInt();
            stats.fourthTotal = inputStream.readInt();
            stats.stateFirst = inputStream.readInt();
            stats.stateSecond = inputStream.readInt();
            stats.stateThird = inputStream.readInt();
            for(int i = 0; i < 15; i++)
                stats.achievements[i] = inputStream.readBoolean();
        }
    }
    
    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(1);
        outputStream.writeInt(stats.firstScore);
        outputStream.writeInt(stats.secondScore);
        outputStream.writeInt(stats.thirdScore);
        outputStream.writeInt(stats.fourthScore);
        outputStream.writeInt(stats.firstCount);
        outputStream.writeInt(stats.secondCount);
        outputStream.writeInt(stats.thirdCount);
        outputStream.writeInt(stats.fourthCount);
        outputStream.writeInt(stats.firstHits);
        outputStream.writeInt(stats.secondHits);
        outputStream.writeInt(stats.thirdHits);
        outputStream.writeInt(stats.fourthHits);
        outputStream.writeInt(stats.firstCurrent);
        outputStream.writeInt(stats.secondCurrent);
        outputStream.writeInt(stats.thirdCurrent);
        outputStream.writeInt(stats.fourthCurrent);
        outputStream.writeInt(stats.firstWins);
        outputStream.writeInt(stats.secondWins);
        outputStream.writeInt(stats.thirdWins);
        outputStream.writeInt(stats.fourthWins);
        outputStream.writeInt(stats.firstTotal);
        outputStream.writeInt(stats.secondTotal);
        outputStream.writeInt(stats.thirdTotal);
        outputStream.writeInt(stats.fourthTotal);
        outputStream.writeInt(stats.stateFirst);
        outputStream.writeInt(stats.stateSecond);
        outputStream.writeInt(stats.stateThird);
        for(int i = 0; i < 15; i++)
            outputStream.writeBoolean(stats.achievements[i]);
    }
    
    public final void writeEmpty(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(0);
    }
    
}
