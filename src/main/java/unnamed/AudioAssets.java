/*
 * Holds static music data: three mutable indices into musicFiles for game, time-attack and result
 * music, plus per-entry type and flag bytes.
 */
package unnamed;

public final class AudioAssets {
    
    public static int gameMusic = 1;
    public static int timeAttackMusic = 2;
    public static int resultMusic = 3;
    public static final String[] musicFiles = { "/menu.mid", "/game1.mid", "/game2.mid", "/result.mid" };
    public static final byte[] musicTypes = { 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] musicFlags = { 4, 4, 4, 4, 4, 4, 4 };
    
}
