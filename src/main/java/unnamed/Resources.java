/*
 * Loads classpath resources into public static arrays indexed by fixed slot numbers and caches
 * them there: images, sprite sheets, bitmap fonts and language text. Each load method maps an
 * index to a path, reads it only while its slot is empty, and leaves the slot null if reading
 * fails, so a later call tries again. Some paths carry a month-based season suffix or a language
 * directory, so updateSeason and setLanguage must run before the loads that use them. clearCache
 * empties the three graphics caches, and the next loads read from the resources again.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;

public final class Resources {
    /**
     * Both path prefixes are "/" and are private, and nothing in this class reassigns them, so
     * every image, sprite and font path resolves from the root of the resource tree.
     */
    private static String basePath = "/";
    private static String gamePath = "/";
    /**
     * The default is "1", so seasonal images loaded before updateSeason runs use the first set.
     */
    private static String seasonSuffix = "1";
    /**
     * There are 21 slots, one for each case 0 to 20 in loadImage. A null slot means the image was
     * never loaded, failed to load, or was released.
     */
    public static Image[] images = new Image[21];
    /**
     * There are 19 slots, one for each case 0 to 18 in loadSprite. Slot 1 has no path and so
     * always stays null.
     */
    public static Sprite[] sprites = new Sprite[19];
    /**
     * There are three slots, one for each case 0 to 2 in loadFont.
     */
    public static BitmapFont[] fonts = new BitmapFont[3];
    private static String langPath = "/";
    /**
     * Holds the code last passed to setLanguage. It stays empty until then.
     */
    public static String langCode = "";
    /**
     * The single slot is replaced on every loadLevelData call and is not cleared by clearCache.
     */
    public static TextResources[] texts = new TextResources[1];

    // Picks the seasonal artwork suffix from the current month.
    public static void updateSeason() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so cases 2 to 4 are March to May and 5 to 7 are June to
        // August. Cases 8 to 10 are September to November, and the default covers December,
        // January and February. Images already cached keep their old suffix until their slots are
        // cleared and loaded again.
        switch (calendar.get(Calendar.MONTH)) {
            case 2:
            case 3:
            case 4:
                seasonSuffix = "1";
                return;
            case 5:
            case 6:
            case 7:
                seasonSuffix = "2";
                return;
            case 8:
            case 9:
            case 10:
                seasonSuffix = "3";
                return;
            default:
                seasonSuffix = "4";
                return;
        }
    }

    /**
     * Wraps Image.createImage so that callers get null for any failure instead of an exception.
     * Callers treat null as "not loaded".
     */
    private static Image readImage(String path) {
        Image image = null;

        try {
            // Logs each path to standard output before the attempt, so a failed load can be
            // matched to its path by the "null" line that follows.
            System.out.println(path);
            // Any Throwable is caught, including a missing resource or an out-of-memory error, and
            // the image stays null.
            image = Image.createImage(path);
        } catch (Throwable ignored) {
        }

        if (image == null) {
            System.out.println("null");
        }

        return image;
    }

    /**
     * Splits the image into columns by rows frames of equal size. For example, a 180x100 image
     * with 9 columns and 5 rows gives 20x20 frames.
     */
    private static Sprite createSprite(Image image, int columns, int rows) {
        Sprite sprite;
        try {
            // The division truncates. A 100-pixel-wide image split into 11 columns gives 9-pixel
            // frames, which do not fill 100 exactly, so the MIDP Sprite constructor throws
            // IllegalArgumentException and the catch returns null.
            int frameWidth = image.getWidth() / columns;
            int frameHeight = image.getHeight() / rows;
            sprite = new Sprite(image, frameWidth, frameHeight);
        } catch (Exception e) {
            sprite = null;
        }

        return sprite;
    }

    /**
     * Maps a slot index to a file name. Indices outside 0 to 20 leave path null, and the && check
     * below then skips the array access, so they are ignored without an exception.
     */
    public static void loadImage(int index) {
        String path = null;
        switch (index) {
            case 0:
                path = basePath + "rot.png";
                break;
            case 1:
                path = basePath + "logo365.png";
                break;
            case 2:
                path = basePath + "logo365Mini.png";
                break;
            case 3:
                path = basePath + "logo.png";
                break;
            case 4:
                path = basePath + "splash.png";
                break;
            case 5:
                path = gamePath + "mnuBg.png";
                break;
            case 6:
                // Cases 6, 7, 13 and 14 add seasonSuffix, so the file picked depends on the last
                // updateSeason call. With suffix "2", this case loads "/mnuBgSash2B.png".
                path = basePath + "mnuBgSash" + seasonSuffix + "B.png";
                break;
            case 7:
                path = basePath + "mnuBgSash" + seasonSuffix + "R.png";
                break;
            case 8:
                path = basePath + "mnuLevelSelector.png";
                break;
            case 9:
                path = basePath + "gameModeSelector.png";
                break;
            case 10:
                path = basePath + "gameModeIconsSelector.png";
                break;
            case 11:
                path = basePath + "achievementSelector.png";
                break;
            case 12:
                path = basePath + "iconSelector.png";
                break;
            case 13:
                path = gamePath + "bg" + seasonSuffix + ".png";
                break;
            case 14:
                path = gamePath + "bt" + seasonSuffix + ".png";
                break;
            case 15:
                path = gamePath + "game_bg1.png";
                break;
            case 16:
                path = gamePath + "game_bg2.png";
                break;
            case 17:
                path = gamePath + "game_bg3.png";
                break;
            case 18:
                path = gamePath + "game_bg4.png";
                break;
            case 19:
                path = gamePath + "game_bg5.png";
                break;
            case 20:
                path = gamePath + "hodiny.png";
        }

        // The slot is read only when it is still empty, so repeated calls cost nothing. A failed
        // read stores null, so the next call tries again.
        if (path != null && images[index] == null) {
            images[index] = readImage(path);
        }

    }

    /**
     * Drops the cached image in slot 1 so the memory can be reclaimed. A later loadImage(1) reads
     * the file again.
     */
    public static void releaseLogo() {
        images[1] = null;
    }

    /**
     * Loads each listed slot in order. Duplicate indices are harmless because of the cache check
     * in loadImage.
     */
    public static void loadImages(int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            loadImage(indices[i]);
        }

    }

    /**
     * Works like loadImage, except that each case also sets how many frames the sheet holds across
     * and down, which createSprite uses.
     */
    public static void loadSprite(int index) {
        String path = null;
        int columns = 1;
        int rows = 1;
        switch (index) {
            case 0:
                path = basePath + "icons.png";
                columns = 11;
                rows = 1;
                break;
            case 1:
            // Slot 1 shares the default branch with unknown indices, so path stays null and
            // nothing is loaded. Indices of 19 or more also end here and skip the array access.
            default:
                break;
            case 2:
                path = basePath + "language.png";
                columns = 6;
                rows = 1;
                break;
            case 3:
                path = basePath + "mnuLevelTiles.png";
                columns = 4;
                rows = 1;
                break;
            case 4:
                path = basePath + "arrowsLR.png";
                columns = 2;
                rows = 1;
                break;
            case 5:
                path = basePath + "achievement.png";
                columns = 2;
                rows = 1;
                break;
            case 6:
                path = basePath + "firework.png";
                columns = 12;
                rows = 1;
                break;
            case 7:
                path = basePath + "gameMode.png";
                columns = 5;
                rows = 1;
                break;
            case 8:
                path = basePath + "gameModeIcons.png";
                columns = 2;
                rows = 1;
                break;
            case 9:
                path = basePath + "mnuSelector.png";
                columns = 2;
                rows = 1;
                break;
            case 10:
                path = basePath + "mnuSelector2.png";
                columns = 2;
                rows = 1;
                break;
            case 11:
                path = basePath + "medals.png";
                columns = 4;
                rows = 1;
                break;
            case 12:
                path = basePath + "medalsBig.png";
                columns = 4;
                rows = 1;
                break;
            case 13:
                path = basePath + "timebar.png";
                columns = 3;
                rows = 1;
                break;
            case 14:
                path = basePath + "timebarMedals.png";
                columns = 3;
                rows = 1;
                break;
            case 15:
                path = basePath + "selector.png";
                columns = 4;
                rows = 1;
                break;
            case 16:
                path = basePath + "stones.png";
                columns = 3;
                rows = 1;
                break;
            case 17:
                path = basePath + "tiles.png";
                columns = 9;
                // This is the only sheet cut into more than one row: 9 columns by 5 rows.
                rows = 5;
                break;
            case 18:
                path = basePath + "is.png";
                columns = 3;
                rows = 1;
        }

        // A failed image read or frame split stores null here, so a later call retries the whole
        // load.
        if (path != null && sprites[index] == null) {
            sprites[index] = createSprite(readImage(path), columns, rows);
        }

    }

    /**
     * Drops only the sprite in slot 2, the sheet read from language.png. loadSprite(2) reloads it.
     */
    public static void releaseSprite() {
        sprites[2] = null;
    }

    public static void loadSprites(int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            loadSprite(indices[i]);
        }

    }

    // Glyph widths are chosen by the height of the font image.
    private static BitmapFont createFont(Image image) {
        // Each character lines up by position with the width at the same index in the table chosen
        // below. A glyph's width is therefore the entry whose index matches its place in this
        // array.
        char[] chars = new char[]{'A', '\u00c6', 'B', 'C', 'D', '\u00d0', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', '\u00d8', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a', '\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u0130', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9', '\u00dc', '\u00db', '\u016e', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u010c', '\u011e', '\u015e', '\u00dd', '\u00df', '$', '\u00a3', '\u00a5', '#', '&', '*', '@', '\\', '\\', '\u20ac', '\u00a9', '\u00ae', '\u2122', '[', '(', '{', '}', ')', ']', '|', '%', '\u00b0', '<', '>', '+', '=', '\u00f7', '~', '^', '\u2019', '.', ',', ':', ';', '/', '/', '\'', '"', '!', '?', '\u00a1', '\u00bf', '_', '-', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', ' '};
        short[] widths = null;
        int spacing = 0;
        // The image height picks the glyph widths and the spacing, which is 1 for every listed
        // height. Supported heights are 11, 13, 16, 21, 24 and 32. Any other height leaves widths
        // null, so widths[0] below throws a NullPointerException.
        switch (image.getHeight()) {
            case 11:
                spacing = 1;
                widths = new short[]{4, 5, 4, 4, 4, 5, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 5, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 5, 4, 5, 5, 5, 5, 5, 3, 5, 4, 4, 5, 5, 5, 5, 2, 2, 3, 3, 2, 2, 1, 5, 3, 3, 3, 5, 3, 5, 5, 3, 2, 1, 1, 1, 1, 4, 4, 2, 3, 1, 4, 1, 4, 2, 3, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                break;
            case 13:
                spacing = 1;
                widths = new short[]{5, 7, 5, 5, 5, 6, 5, 5, 5, 5, 2, 5, 5, 4, 7, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 7, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 3, 3, 2, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 4, 5, 5, 6, 5, 5, 5, 5, 5, 6, 5, 7, 4, 4, 4, 7, 7, 8, 2, 3, 3, 3, 3, 2, 1, 7, 3, 3, 3, 5, 5, 5, 4, 5, 2, 1, 2, 1, 2, 4, 4, 2, 4, 1, 5, 1, 5, 6, 4, 4, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5};
                break;
            case 16:
                spacing = 1;
                widths = new short[]{9, 12, 8, 8, 9, 10, 6, 6, 9, 8, 3, 5, 8, 7, 11, 9, 10, 10, 8, 10, 7, 7, 8, 9, 9, 13, 9, 8, 8, 9, 10, 9, 9, 9, 9, 8, 9, 9, 7, 7, 6, 6, 6, 4, 4, 6, 4, 4, 7, 8, 9, 10, 10, 10, 10, 10, 8, 8, 8, 8, 9, 7, 7, 7, 7, 8, 8, 8, 9, 7, 9, 8, 7, 7, 8, 7, 9, 6, 11, 6, 5, 8, 10, 5, 10, 4, 4, 5, 4, 4, 3, 2, 12, 5, 8, 8, 8, 9, 7, 9, 8, 3, 3, 3, 3, 4, 5, 5, 4, 6, 3, 5, 4, 5, 8, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7, 7, 7};
                break;
            case 21:
                spacing = 1;
                widths = new short[]{11, 15, 9, 10, 11, 13, 8, 8, 11, 10, 3, 7, 10, 8, 13, 10, 12, 13, 9, 11, 8, 9, 9, 10, 10, 16, 10, 10, 10, 11, 11, 11, 10, 11, 11, 10, 10, 11, 8, 8, 8, 8, 8, 4, 4, 6, 5, 3, 8, 11, 10, 12, 12, 12, 12, 12, 10, 10, 10, 10, 10, 9, 9, 8, 8, 10, 9, 10, 11, 8, 10, 9, 8, 9, 8, 8, 11, 6, 12, 5, 5, 9, 11, 7, 11, 4, 4, 5, 4, 4, 4, 2, 15, 5, 9, 9, 10, 9, 9, 10, 9, 3, 3, 3, 3, 3, 5, 5, 3, 6, 3, 6, 3, 7, 9, 5, 5, 8, 8, 9, 8, 9, 8, 9, 8, 9, 9};
                break;
            case 24:
                spacing = 1;
                widths = new short[]{12, 17, 10, 12, 12, 14, 9, 9, 12, 11, 4, 7, 11, 9, 16, 12, 14, 14, 10, 14, 10, 10, 12, 12, 12, 18, 11, 11, 11, 13, 13, 13, 13, 13, 13, 12, 11, 12, 9, 9, 9, 9, 9, 5, 5, 8, 6, 4, 9, 11, 12, 14, 14, 14, 14, 14, 11, 12, 11, 11, 12, 10, 10, 11, 10, 11, 11, 11, 12, 10, 12, 11, 9, 10, 11, 10, 13, 9, 15, 6, 7, 11, 14, 8, 13, 5, 5, 6, 6, 5, 5, 3, 17, 6, 11, 10, 11, 11, 11, 11, 11, 4, 3, 4, 4, 4, 7, 7, 4, 8, 3, 8, 4, 7, 10, 6, 6, 10, 9, 11, 10, 11, 9, 10, 11, 10, 10};
                break;
            case 32:
                spacing = 1;
                widths = new short[]{17, 23, 13, 14, 16, 19, 12, 11, 17, 16, 4, 10, 15, 12, 21, 16, 18, 18, 13, 18, 14, 13, 15, 16, 17, 24, 16, 16, 15, 17, 16, 17, 17, 16, 17, 15, 15, 17, 12, 13, 12, 12, 12, 7, 7, 9, 9, 5, 11, 15, 17, 18, 18, 19, 18, 19, 15, 15, 16, 15, 16, 14, 14, 13, 13, 15, 15, 15, 17, 13, 16, 14, 12, 13, 15, 14, 17, 12, 19, 9, 9, 15, 18, 10, 17, 6, 6, 8, 7, 6, 6, 4, 22, 8, 14, 14, 15, 15, 15, 15, 14, 6, 5, 5, 5, 6, 9, 11, 5, 10, 5, 10, 4, 10, 15, 7, 8, 13, 13, 15, 13, 14, 13, 14, 13, 14, 14};
        }

        // The last argument is the width of the first table entry, the one paired with 'A'.
        return new BitmapFont(image, chars, widths, spacing, widths[0]);
    }

    public static void loadFont(int index) {
        // Unlike loadImage, the index is used to read the array before any switch, so it must be 0
        // to 2 or an ArrayIndexOutOfBoundsException is thrown.
        if (fonts[index] == null) {
            Image image;
            switch (index) {
                case 0:
                    // If the image cannot be read, the case breaks out and the slot stays null for
                    // a later retry.
                    if ((image = readImage(basePath + "fontMain.png")) != null) {
                        int spacing;
                        char[] chars = new char[]{'A', '\u00c6', 'B', 'C', 'D', '\u00d0', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', '\u00d8', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u011a', '\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u0130', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9', '\u00dc', '\u00db', '\u016e', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u010c', '\u011e', '\u015e', '\u00dd', '\u00df', '$', '\u00a3', '\u00a5', '#', '&', '*', '@', '\\', '\\', '\u20ac', '\u00a9', '\u00ae', '\u2122', '[', '(', '{', '}', ')', ']', '|', '%', '\u00b0', '<', '>', '+', '=', '\u00f7', '~', '^', '\u2019', '.', ',', ':', ';', '/', '/', '\'', '"', '!', '?', '\u00a1', '\u00bf', '_', '-', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', ' '};
                        short[] widths = null;
                        spacing = 0;
                        // This font uses its own tables keyed by heights 10, 12, 16, 21, 24 and
                        // 32, not the heights createFont accepts. An image of another height
                        // leaves widths null, and widths[0] below then throws.
                        switch (image.getHeight()) {
                            case 10:
                                spacing = 1;
                                widths = new short[]{4, 5, 4, 4, 4, 5, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4, 4, 5, 4, 4, 4, 4, 3, 4, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 5, 4, 5, 5, 5, 5, 5, 3, 5, 4, 4, 5, 5, 5, 5, 2, 2, 3, 3, 2, 2, 1, 5, 3, 3, 3, 5, 3, 5, 5, 3, 2, 1, 1, 1, 1, 4, 4, 2, 3, 1, 4, 1, 4, 2, 3, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                                break;
                            case 12:
                                spacing = 1;
                                widths = new short[]{5, 7, 5, 5, 5, 6, 5, 5, 5, 5, 2, 5, 5, 4, 7, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 7, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 3, 3, 2, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 4, 5, 5, 6, 5, 5, 5, 5, 5, 6, 5, 7, 4, 4, 4, 7, 7, 8, 2, 3, 3, 3, 3, 2, 1, 7, 3, 3, 3, 5, 5, 5, 4, 5, 2, 1, 2, 1, 2, 4, 4, 2, 4, 1, 5, 1, 5, 6, 4, 4, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5};
                                break;
                            case 16:
                                spacing = 1;
                                widths = new short[]{9, 12, 8, 8, 9, 10, 6, 6, 9, 8, 3, 5, 8, 7, 11, 9, 10, 10, 8, 10, 7, 7, 8, 9, 9, 13, 9, 8, 8, 9, 10, 9, 9, 9, 9, 8, 9, 9, 7, 7, 6, 6, 6, 4, 4, 6, 4, 4, 7, 8, 9, 10, 10, 10, 10, 10, 8, 8, 8, 8, 9, 7, 7, 7, 7, 8, 8, 8, 9, 7, 9, 8, 7, 7, 8, 7, 9, 6, 11, 6, 5, 8, 10, 5, 10, 4, 4, 5, 4, 4, 3, 2, 12, 5, 8, 8, 8, 9, 7, 9, 8, 3, 3, 3, 3, 4, 5, 5, 4, 6, 3, 5, 4, 5, 8, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7, 7, 7};
                                break;
                            case 21:
                                spacing = 1;
                                widths = new short[]{11, 15, 9, 10, 11, 13, 8, 8, 11, 10, 3, 7, 10, 8, 13, 10, 12, 13, 9, 11, 8, 9, 9, 10, 10, 16, 10, 10, 10, 11, 11, 11, 10, 11, 11, 10, 10, 11, 8, 8, 8, 8, 8, 4, 4, 6, 5, 3, 8, 11, 10, 12, 12, 12, 12, 12, 10, 10, 10, 10, 10, 9, 9, 8, 8, 10, 9, 10, 11, 8, 10, 9, 8, 9, 8, 8, 11, 6, 12, 5, 5, 9, 11, 7, 11, 4, 4, 5, 4, 4, 4, 2, 15, 5, 9, 9, 10, 9, 9, 10, 9, 3, 3, 3, 3, 3, 5, 5, 3, 6, 3, 6, 3, 7, 9, 5, 5, 8, 8, 9, 8, 9, 8, 9, 8, 9, 9};
                                break;
                            case 24:
                                spacing = 1;
                                widths = new short[]{12, 17, 10, 12, 12, 14, 9, 9, 12, 11, 4, 7, 11, 9, 16, 12, 14, 14, 10, 14, 10, 10, 12, 12, 12, 18, 11, 11, 11, 13, 13, 13, 13, 13, 13, 12, 11, 12, 9, 9, 9, 9, 9, 5, 5, 8, 6, 4, 9, 11, 12, 14, 14, 14, 14, 14, 11, 12, 11, 11, 12, 10, 10, 11, 10, 11, 11, 11, 12, 10, 12, 11, 9, 10, 11, 10, 13, 9, 15, 6, 7, 11, 14, 8, 13, 5, 5, 6, 6, 5, 5, 3, 17, 6, 11, 10, 11, 11, 11, 11, 11, 4, 3, 4, 4, 4, 7, 7, 4, 8, 3, 8, 4, 7, 10, 6, 6, 10, 9, 11, 10, 11, 9, 10, 11, 10, 10};
                                break;
                            case 32:
                                spacing = 1;
                                widths = new short[]{17, 23, 13, 14, 16, 19, 12, 11, 17, 16, 4, 10, 15, 12, 21, 16, 18, 18, 13, 18, 14, 13, 15, 16, 17, 24, 16, 16, 15, 17, 16, 17, 17, 16, 17, 15, 15, 17, 12, 13, 12, 12, 12, 7, 7, 9, 9, 5, 11, 15, 17, 18, 18, 19, 18, 19, 15, 15, 16, 15, 16, 14, 14, 13, 13, 15, 15, 15, 17, 13, 16, 14, 12, 13, 15, 14, 17, 12, 19, 9, 9, 15, 18, 10, 17, 6, 6, 8, 7, 6, 6, 4, 22, 8, 14, 14, 15, 15, 15, 15, 14, 6, 5, 5, 5, 6, 9, 11, 5, 10, 5, 10, 4, 10, 15, 7, 8, 13, 13, 15, 13, 14, 13, 14, 13, 14, 14};
                            default:
                        }

                        // Stores the font and returns at once. The break after the if block runs
                        // only when the image was missing.
                        fonts[index] = new BitmapFont(image, chars, widths, spacing, widths[0]);
                        return;
                    }
                    break;
                case 1:
                    if ((image = readImage(basePath + "fontMainSelected.png")) != null) {
                        // The selected variant goes through createFont, so it must match one of
                        // the heights that method lists.
                        fonts[index] = createFont(image);
                        return;
                    }
                    break;
                case 2:
                    if ((image = readImage(basePath + "fontGame.png")) != null) {
                        // This font holds only digits, ':', '*' and space, paired by position with
                        // one of the width tables below.
                        char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', '*', ' '};
                        short[] widths = null;
                        // Heights 5, 6, 10, 12, 14 and 18 are supported. Any other height leaves
                        // widths null, and widths[0] below then throws.
                        switch (image.getHeight()) {
                            case 5:
                                widths = new short[]{3, 2, 3, 3, 4, 3, 3, 3, 3, 3, 1, 5, 3};
                                break;
                            case 6:
                                widths = new short[]{6, 4, 6, 5, 6, 6, 6, 6, 6, 6, 3, 6, 6};
                                break;
                            case 10:
                                widths = new short[]{7, 5, 8, 7, 8, 7, 8, 7, 8, 8, 4, 10, 7};
                                break;
                            case 12:
                                widths = new short[]{10, 6, 10, 9, 11, 9, 11, 10, 10, 10, 4, 12, 10};
                                break;
                            case 14:
                                widths = new short[]{11, 7, 11, 11, 12, 11, 11, 10, 11, 12, 4, 13, 11};
                                break;
                            case 18:
                                widths = new short[]{14, 9, 14, 14, 16, 14, 15, 14, 15, 15, 6, 18, 14};
                        }

                        // Spacing is 0 here, unlike the other two fonts. The 5-pixel table places
                        // the 4-pixel-wide '4' right after the 3-pixel-wide '3' with no gap.
                        fonts[index] = new BitmapFont(image, chars, widths, 0, widths[0]);
                    }
            }

        }
    }

    /**
     * Loads each listed font in order. Every index must be 0 to 2, because loadFont reads the
     * array before checking its cases.
     */
    public static void loadFonts(int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            loadFont(indices[i]);
        }

    }

    /**
     * Only records the code and builds the directory. Nothing is reloaded, so texts[0] keeps the
     * old language until loadLevelData runs again.
     */
    public static void setLanguage(String code) {
        langCode = code;
        // For example, the code "en" gives "/lang/en/".
        langPath = "/lang/" + code + "/";
    }

    public static void loadLevelData(int index) {
        // Adding the char 'm' to a String appends the letter, so after setLanguage("en") the path
        // is "/lang/en/m.csr". Before any setLanguage call, it is "/m.csr".
        String path = langPath + 'm' + ".csr";
        // A new TextResources is built on every call and replaces the previous one, with no check
        // for whether it is already loaded.
        texts[0] = new TextResources(GameMidlet.instance, path);
    }

    /**
     * Empties every slot of the image, sprite and font caches, so the next load calls read their
     * files again. texts, langCode and seasonSuffix are left as they are.
     */
    public static void clearCache() {
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }

        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }

        for (int i = 0; i < fonts.length; ++i) {
            fonts[i] = null;
        }

    }
}
