/*
 * Shared static colours in 0xRRGGBB form, plus two small frame-index tables.
 */
package unnamed;

// Таблицы цветов
public final class ColorPalette
{
	public static int backgroundColor 	= 0x00ffffff;

	public static int textColor 		= 0x009346d5;

	public static int highlightColor 	= 0x00a96bdd;

//-----------------------------------------------------------------------------

	public static final byte[] modeFrames = {
		0, 1, 2, 3, 4, 0, 1,
	};

	public static final byte[] medalFrames = {
		0, 3, 1, 2,
	};
}
