/*
 * Mutable holder for an index, a value, a medal defaulting to -1, and a locked flag that starts
 * true.
 */
package unnamed;

public final class InputState
{
	public int		index = 0;
	public int		value = 0;
	public int		medal = -1;
	public boolean	locked = true;
}
