/*
 * Holds the user's five on/off options in static fields shared by every instance, and saves them
 * as five booleans in one fixed order used by read, write and writeEmpty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SoundSettings implements Persistable {
    
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    private static boolean vibrationEnabled;
    public static boolean seasonalBackground;
    public static boolean markBlockedTiles;
    public static boolean defaultsApplied;
    
    /**
     * Constructing any instance resets all five options to true, even after another instance has
     * read saved values, because the fields are static.
     */
    public SoundSettings() {
        soundEnabled = true;
        musicEnabled = true;
        vibrationEnabled = true;
        seasonalBackground = true;
        markBlockedTiles = true;
    }
    
    public final void read(DataInputStream inputStream) throws IOException {
        soundEnabled = inputStream.readBoolean();
        musicEnabled = inputStream.readBoolean();
        vibrationEnabled = inputStream.readBoolean();
        seasonalBackground = inputStream.readBoolean();
        markBlockedTiles = inputStream.readBoolean();
    }
    
    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeBoolean(soundEnabled);
        outputStream.writeBoolean(musicEnabled);
        outputStream.writeBoolean(vibrationEnabled);
        outputStream.writeBoolean(seasonalBackground);
        outputStream.writeBoolean(markBlockedTiles);
    }
    
    /**
     * The empty record is five true values, matching the constructor defaults, so a freshly
     * recreated store loads with all options on.
     */
    public final void writeEmpty(DataOutputStream outputStream) throws IOException {
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
    }
    
}
