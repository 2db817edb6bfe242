/*
 * Integer rectangle with derived right and bottom edges, a centre point and a point hit test.
 */
package unnamed;

// Прямоугольник
public final class Rect
{
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public Rect() {}

	public Rect(int x, int y, int w, int h)
	{
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}

	public final int right() { return x + width; }

	public final int bottom() { return y + height; }

	/**
	 * Integer division rounds down: x=0 and width=5 give 2.
	 */
	public final int centerX() { return x + width / 2; }

	public final int centerY() { return y + height / 2; }

	/**
	 * Edges are inclusive: with x=10 and width=20, both px=10 and px=30 count as inside.
	 */
	public final boolean contains(int px, int py)
	{
		boolean inside = px >= x && px <= right() && py >= y && py <= bottom();
		return inside;
	}
}
