/*
 * Keeps one StatsData of lifetime statistics and saves and restores it as a Persistable. Most
 * updaters take a mode code from 0 to 3 that chooses the challenge, single, timeAttack or hardcore
 * prefixed field, and they ignore any other code. The stream is an int flag followed, when
 * non-zero, by 27 ints and 15 achievement booleans in a fixed order shared by read and write. A
 * zero flag, whether written by writeEmpty or not, reads back as fresh defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerStats implements Persistable {
    
    /**
     * Replaced outright by reset and read, so a caller holding an earlier getStats result keeps
     * the old object.
     */
    private StatsData stats = null;
    
    public PlayerStats() {
        stats = new StatsData();
    }
    
    /**
     * Returns the live object, so changes the caller makes go straight into what write saves.
     */
    public final StatsData getStats() {
        return stats;
    }
    
    /**
     * Indices 15 and above are ignored; a negative index still throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void unlockAchievement(int index) {
        if(index >= 15)
            return;
        stats.achievements[index] = true;
    }
    
    /**
     * Zeroes only gamesPlayed; streaks and all per-mode counters stay.
     */
    public final void clearSession() {
        stats.gamesPlayed = 0;
    }
    
    /**
     * Overwrites the two streaks and the game count as given, with no checks.
     */
    public final void setState(int totalStreak, int matchStreak, int gamesPlayed) {
        stats.totalStreak = totalStreak;
        stats.matchStreak = matchStreak;
        stats.gamesPlayed = gamesPlayed;
    }
    
    /**
     * Adds value to the mode's Time field; an unknown code changes nothing.
     */
    public final void addPlayTime(int type, int value) {
        switch(type) {
            case 0:
                stats.challengeTime += value;
                break;
            case 1:
                stats.singleTime += value;
                break;
            case 2:
                stats.timeAttackTime += value;
                break;
            case 3:
                stats.hardcoreTime += value;
                break;
        }
    }
    
    /**
     * Raises the mode's Finished counter by one.
     */
    public final void incrementCount(int type) {
        switch(type) {
            case 0:
                stats.challengeFinished++;
                break;
            case 1:
                stats.singleFinished++;
                break;
            case 2:
                stats.timeAttackFinished++;
                break;
            case 3:
                stats.hardcoreFinished++;
                break;
        }
    }
    
    /**
     * Raises the mode's Abandoned counter by one.
     */
    public final void addAbandoned(int type) {
        switch(type) {
            case 0:
                stats.challengeAbandoned++;
                break;
            case 1:
                stats.singleAbandoned++;
                break;
            case 2:
                stats.timeAttackAbandoned++;
                break;
            case 3:
                stats.hardcoreAbandoned++;
                break;
        }
    }
    
    /**
     * Adds value to the mode's rating sum, then raises the mode's Time field to that sum when it
     * is lower. For example, with challengeTime 50, a sum of 40 and a value of 20, the sum becomes
     * 60 and challengeTime becomes 60.
     */
    public final void addAndRecordBest(int type, int value) {
        switch(type) {
            case 0:
                stats.challengeRatingSum += value;
                if(stats.challengeTime < stats.challengeRatingSum)
                    stats.challengeTime = stats.challengeRatingSum;
                break;
            case 1:
                stats.singleRatingSum += value;
                if(stats.singleTime < stats.singleRatingSum)
                    stats.singleTime = stats.singleRatingSum;
                break;
            case 2:
                stats.timeAttackRatingSum += value;
                if(stats.timeAttackTime < stats.timeAttackRatingSum)
                    stats.timeAttackTime = stats.timeAttackRatingSum;
                break;
            case 3:
                stats.hardcoreRatingSum += value;
                if(stats.hardcoreTime < stats.hardcoreRatingSum)
                    stats.hardcoreTime = stats.hardcoreRatingSum;
                break;
        }
    }
    
    /**
     * Raises the mode's RatingCount field by one.
     */
    public final void incrementWins(int type) {
        switch(type) {
            case 0:
                stats.challengeRatingCount++;
                break;
            case 1:
                stats.singleRatingCount++;
                break;
            case 2:
                stats.timeAttackRatingCount++;
                break;
            case 3:
                stats.hardcoreRatingCount++;
                break;
        }
    }
    
    /**
     * Adds value to the mode's Record field.
     */
    public final void addTotal(int type, int value) {
        switch(type) {
            case 0:
                stats.challengeRecord += value;
                break;
            case 1:
                stats.singleRecord += value;
                break;
            case 2:
                stats.timeAttackRecord += value;
                break;
            case 3:
                stats.hardcoreRecord += value;
                break;
        }
    }
    
    /**
     * Drops every statistic and achievement by replacing the whole object.
     */
    public final void reset() {
        stats = new StatsData();
    }
    
    public final void read(DataInputStream inputStream) throws IOException {
        // A fresh StatsData is made before the flag is checked, so a zero flag yields default
        // stats instead of keeping the old ones.
        stats = new StatsData();
        if(inputStream.readInt() != 0) {
            stats.challengeTime = inputStream.readInt();
            stats.singleTime = inputStream.readInt();
            stats.timeAttackTime = inputStream.readInt();
            stats.hardcoreTime = inputStream.readInt();
            stats.challengeFinished = inputStream.readInt();
            stats.singleFinished = inputStream.readInt();
            stats.timeAttackFinished = inputStream.readInt();
            stats.hardcoreFinished = inputStream.readInt();
            stats.challengeAbandoned = inputStream.readInt();
            stats.singleAbandoned = inputStream.readInt();
            stats.timeAttackAbandoned = inputStream.readInt();
            stats.hardcoreAbandoned = inputStream.readInt();
            stats.challengeRatingSum = inputStream.readInt();
            stats.singleRatingSum = inputStream.readInt();
            stats.timeAttackRatingSum = inputStream.readInt();
            stats.hardcoreRatingSum = inputStream.readInt();
            stats.challengeRatingCount = inputStream.readInt();
            stats.singleRatingCount = inputStream.readInt();
            stats.timeAttackRatingCount = inputStream.readInt();
            stats.hardcoreRatingCount = inputStream.readInt();
            stats.challengeRecord = inputStream.readInt();
            stats.singleRecord = inputStream.readInt();
            stats.timeAttackRecord = inputStream.readInt();
            stats.hardcoreRecord = inputStream.readInt();
            stats.totalStreak = inputStream.readInt();
            stats.matchStreak = inputStream.readInt();
            stats.gamesPlayed = inputStream.readInt();
            // Exactly 15 achievements follow, the same bound unlockAchievement enforces.
            for(int i = 0; i < 15; i++)
                stats.achievements[i] = inputStream.readBoolean();
        }
    }
    
    public final void write(DataOutputStream outputStream) throws IOException {
        // Flag 1 marks the stats as present; the field order below must mirror read.
        outputStream.writeInt(1);
        outputStream.writeInt(stats.challengeTime);
        outputStream.writeInt(stats.singleTime);
        outputStream.writeInt(stats.timeAttackTime);
        outputStream.writeInt(stats.hardcoreTime);
        outputStream.writeInt(stats.challengeFinished);
        outputStream.writeInt(stats.singleFinished);
        outputStream.writeInt(stats.timeAttackFinished);
        outputStream.writeInt(stats.hardcoreFinished);
        outputStream.writeInt(stats.challengeAbandoned);
        outputStream.writeInt(stats.singleAbandoned);
        outputStream.writeInt(stats.timeAttackAbandoned);
        outputStream.writeInt(stats.hardcoreAbandoned);
        outputStream.writeInt(stats.challengeRatingSum);
        outputStream.writeInt(stats.singleRatingSum);
        outputStream.writeInt(stats.timeAttackRatingSum);
        outputStream.writeInt(stats.hardcoreRatingSum);
        outputStream.writeInt(stats.challengeRatingCount);
        outputStream.writeInt(stats.singleRatingCount);
        outputStream.writeInt(stats.timeAttackRatingCount);
        outputStream.writeInt(stats.hardcoreRatingCount);
        outputStream.writeInt(stats.challengeRecord);
        outputStream.writeInt(stats.singleRecord);
        outputStream.writeInt(stats.timeAttackRecord);
        outputStream.writeInt(stats.hardcoreRecord);
        outputStream.writeInt(stats.totalStreak);
        outputStream.writeInt(stats.matchStreak);
        outputStream.writeInt(stats.gamesPlayed);
        for(int i = 0; i < 15; i++)
            outputStream.writeBoolean(stats.achievements[i]);
    }
    
    /**
     * Writes only the 0 flag, so a later read yields default stats.
     */
    public final void writeEmpty(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(0);
    }
    
}
