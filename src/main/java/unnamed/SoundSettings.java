package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SoundSettings implements Persistable {
    
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    private static boolean vibrationEnabled;
    public static boolean hintsEnabled;
    public static boolean tutorialEnabled;
    public static boolean debugEnabled;
    
    public SoundSettings() {
        soundEnabled = true;
        musicEnabled = true;
        vibrationEnabled = true;
        hintsEnabled = true;
        tutorialEnabled = true;
    }
    
    public final void read(DataInputStream inputStream) throws IOException {
        soundEnabled = inputStream.readBoolean();
        musicEnabled = inputStream.readBoolean();
        vibrationEnabled = inputStream.readBoolean();
        hintsEnabled = inputStream.readBoolean();
        tutorialEnabled = inputStream.readBoolean();
    }
    
    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeBoolean(soundEnabled);
        outputStream.writeBoolean(musicEnabled);
        outputStream.writeBoolean(vibrationEnabled);
        outputStream.writeBoolean(hintsEnabled);
        outputStream.writeBoolean(tutorialEnabled);
    }
    
    public final void writeEmpty(DataOutputStream outputStream) throws IOException {
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(true);
    }
    
}
