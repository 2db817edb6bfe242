package unnamed;

// Одна запись таблицы прогресса
public final class ProgressEntry
{
	public int		key = 0;
	public int		value = 0;
	/**
	 * New entries start locked and stay locked until something clears the flag.
	 */
	public boolean	locked = true;
}
