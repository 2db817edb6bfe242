/*
 * Plays looped sounds from bundled resources through one MMAPI Player slot. setSounds installs
 * parallel tables of resource names, MIME indices and flags. play picks the channel from bit 0 of
 * a sound's flag and creates a new Player only when a different sound is requested; otherwise it
 * rewinds the current one. The per-channel arrays have one element, so only sounds whose flag bit
 * 0 is clear are played. stopPlayer stops, closes and clears the slot, and stopAll,
 * setEnabled(false) and setPlaying(false) all go through it.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Менеджер воспроизведения звуков
public final class SoundPlayer
{
	/**
	 * Indexed by each sound's types entry: 0 selects MIDI and 1 selects WAV.
	 */
	private static final String		mimeTypes[]		= { "audio/midi", "audio/x-wav" };

	private byte					flags[];
	private String					resourceNames[];
	private byte					types[];
	private boolean					soundEnabled	= true;
	private boolean					loaded;
	private int						volumeLevel[]	= new int[1];
	private Player					players[]		= new Player[1];
	private int						playingIndex[]	= new int[1];

	public SoundPlayer(int channels)
	{
		// The argument is overwritten, so exactly one channel is set to volume 70 with nothing
		// playing.
		channels = 1;
		while (channels-- != 0) {
			volumeLevel[channels] = 70;
			playingIndex[channels] = -1;
		}
	}

	// Создаёт и реализует Player для заданного ресурса и MIME-типа
	private Player			createPlayer(Player existing, String resourceName, int mimeIndex)
	{
		Player player = existing;
		try {
			// If creation or realize throws, any player already created is closed and null is
			// returned; in play the slot has just been cleared by stopPlayer.
			player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), mimeTypes[mimeIndex]);
			player.realize();
			return player;
		} catch (Throwable t) {
			if (player != null) player.close();
			return null;
		}
	}

	// Загружает массив звуков: names — имена ресурсов, soundTypes — MIME-индексы, soundFlags — флаги звуков (бит 0 — канал)
	public final boolean	setSounds(String names[], byte soundTypes[], byte soundFlags[])
	{
		// When a set is already loaded, a sound still playing from it is stopped before the tables
		// are replaced, so no old index stays marked as playing.
		if (loaded) {
			for (int i = 0; i < flags.length; i++) {
				if (playingIndex[0] == i) {
					playingIndex[0] = -1;
					stopPlayer(0);
				}
			}
			flags = null;
			loaded = false;
		}
		flags = soundFlags;
		resourceNames = names;
		types = soundTypes;
		loaded = true;
		return true;
	}

	// Воспроизводит звук по индексу в канале (канал берётся из таблицы flags[index]); звук зацикливается
	public final boolean	play(int index, int level)
	{
		// Muted sound, or no tables loaded, reports success so callers do not treat silent
		// playback as a failure.
		if (!soundEnabled || !loaded) return true;

		// Bit 0 of the sound's flag selects channel 0 when clear and channel 1 when set.
		int channel = (flags[index] & 1) == 0 ? 0 : 1;

		// Only channel 0 is played; sounds mapped to channel 1 return true without any output.
		if (channel != 0) return true;
		if (volumeLevel[channel] == 0) return true;

		// A request for the sound already in the slot rewinds it instead of reloading the
		// resource.
		if (playingIndex[channel] != index) {
			stopPlayer(channel);
			players[channel] = createPlayer(players[channel], resourceNames[index], types[index]);
		} else {
			try {
				players[channel].stop();
				players[channel].setMediaTime(-1);
			} catch (Throwable t) {}
		}

		// createPlayer returns null on failure, so false tells the caller the resource could not
		// be played.
		if (players[channel] == null) return false;

		// A loop count of -1 repeats the sound until it is stopped.
		players[channel].setLoopCount(-1);

		try {
			players[channel].prefetch();
			VolumeControl vc = (VolumeControl)((Controllable)players[channel]).getControl("VolumeControl");
			if (vc != null) vc.setLevel(volumeLevel[channel]);
			players[channel].start();
		} catch (Throwable t) {
			// Marking the slot idle makes the next play call for any index rebuild the player.
			playingIndex[channel] = -1;
			return false;
		}

		playingIndex[channel] = index;
		return true;
	}

	public final void		stopAll()
	{
		for (int i = 0; i < 1; i++) {
			stopPlayer(i);
		}
	}

	// Останавливает и закрывает Player канала
	private void			stopPlayer(int index)
	{
		if (players[index] == null) return;
		try {
			int state = players[index].getState();
			if (state == Player.PREFETCHED || state == Player.STARTED) players[index].stop();
		} catch (Throwable t) {}
		// close runs even if stop threw, so the slot is released and reset to idle every time a
		// player exists.
		players[index].close();
		players[index] = null;
		playingIndex[index] = -1;
	}

	public final void		setEnabled(boolean soundEnabled)
	{
		this.soundEnabled = soundEnabled;
		if (!soundEnabled) stopAll();
	}

	public final void		setPlaying(boolean playing)
	{
		if (!playing) stopAll();
	}

	public final boolean	isEnabled() { return soundEnabled; }

	public final boolean	isPlaying(int channel)
	{
		// The argument is used as a sound index into flags, and the channel checked is the one
		// that sound maps to.
		channel = (flags[channel] & 1) == 0 ? 0 : 1;
		return playingIndex[channel] != -1;
	}
}
