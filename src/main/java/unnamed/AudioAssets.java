package unnamed;

public final class AudioAssets {
    
    public static int stateMenu = 1;
    public static int stateGame = 2;
    public static int stateResult = 3;
    public static final String[] musicFiles = { "/menu.mid", "/game1.mid", "/game2.mid", "/result.mid" };
    public static final byte[] zeroBytes = { 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] defaultCounts = { 4, 4, 4, 4, 4, 4, 4 };
    
}
