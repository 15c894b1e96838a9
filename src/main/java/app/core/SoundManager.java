/*
 * Maps sound and music indices to asset file names, loads them through the context's Assets, and
 * plays them according to GameSettings. Sound playback is batched: requestSound and queueSound
 * record requests, and playQueuedSounds plays them. The win and lose sounds override all other
 * sounds and stop the music. Music slot 0 is the menu track; slots 1 to 3 are game tracks chosen
 * from the difficulty.
 */
package app.core;

import app.store.GameSettings;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {

	private GameContext context;
	private String[] soundFiles;
	/**
	 * One counter per sound index, parallel to soundFiles; a value above zero means the sound is
	 * requested.
	 */
	private int[] requestCounts;
	private String[] musicFiles;

	/**
	 * Only one sound can be pending: each queueSound call replaces the previous one, and -1 means
	 * none.
	 */
	private int pendingSound = -1;
	private int currentMusic;

	public SoundManager(GameContext context) {
		this.context = context;
		// The array index is the sound id that callers pass. Ids 8 and 9 get special handling in
		// playQueuedSounds.
		soundFiles = new String[27];
		requestCounts = new int[27];
		soundFiles[0] = "button.ogg";
		soundFiles[1] = "swap_gems.ogg";
		soundFiles[2] = "wrong_swap.ogg";
		soundFiles[3] = "new_gems.ogg";
		soundFiles[4] = "spider_move.ogg";
		soundFiles[5] = "spider_destroyed.ogg";
		soundFiles[6] = "ladybug.ogg";
		soundFiles[7] = "disappearance.ogg";
		soundFiles[8] = "win.ogg";
		soundFiles[9] = "lose.ogg";
		soundFiles[10] = "spider_web_destroyed.ogg";
		soundFiles[11] = "stone_brake.ogg";
		soundFiles[12] = "wood_brake.ogg";
		soundFiles[13] = "hammer_hit.ogg";
		soundFiles[14] = "booster_extra_turn.ogg";
		soundFiles[15] = "line_all_colors.ogg";
		soundFiles[16] = "bonus_ready.ogg";
		soundFiles[17] = "line_1.ogg";
		soundFiles[18] = "line_3.ogg";
		soundFiles[19] = "spider_web.ogg";
		soundFiles[20] = "coins.ogg";
		soundFiles[21] = "pay.ogg";
		soundFiles[22] = "water_hit.ogg";
		soundFiles[23] = "rope.ogg";
		soundFiles[24] = "frog.ogg";
		soundFiles[25] = "frog2.ogg";
		soundFiles[26] = "sheep.ogg";
		musicFiles = new String[4];
		musicFiles[1] = "background0.ogg";
		musicFiles[2] = "background1.ogg";
		musicFiles[3] = "background2.ogg";
		musicFiles[0] = "menu.ogg";
	}

	/**
	 * Silently skips sounds that Assets has not loaded; playback errors are printed, not thrown.
	 */
	private void playSound(int index) {
		GameUtil.log("playSound " + index);
		Sound sound = context.getResources().getSound(index);
		if (sound != null) {
			GameUtil.log("playSoundReal " + index);
			try {
				sound.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ids outside 0 to 26 are ignored. The pending id is added to the counts only when
	 * playQueuedSounds runs.
	 */
	public void queueSound(int sound) {
		if (sound >= 0 && sound < requestCounts.length) {
			pendingSound = sound;
		}
	}

	public void requestSound(int sound) {
		if (sound >= 0 && sound < requestCounts.length) {
			requestCounts[sound]++;
			GameUtil.log("addWantToPlay " + sound);
		}
	}

	/**
	 * Loads all 27 sounds, then the menu track and the track for the current difficulty. Music
	 * starts only if the chosen track was not loaded before this call, so on a repeat call
	 * whatever is playing carries on.
	 */
	public void initMusic(boolean menu) {
		for (int i = 0; i < 27; ++i) {
			loadSound(i);
		}
		currentMusic = selectMusicTrack();
		boolean notLoaded = context.getResources().getMusic(currentMusic) == null;
		loadMusic(0);
		loadMusic(currentMusic);
		if (notLoaded) {
			playMusic(menu);
		}
	}

	public void loadMusic(int index) {
		if (musicFiles[index] != null) {
			context.getResources().loadMusic(index, musicFiles[index], true);
		}
	}

	public void loadSound(int index) {
		if (soundFiles[index] != null) {
			context.getResources().loadSound(index, soundFiles[index]);
		}
	}

	/**
	 * Does nothing while music is off in settings. The game branch keeps the current track if the
	 * difficulty still maps to it, loading the track if needed. Otherwise, for example when the
	 * difficulty moves from 2 to 3, it stops and disposes slot 2, then loads and plays slot 3.
	 */
	public void playMusic(boolean menu) {
		if (GameSettings.getInstance().isMusic()) {
			try {
				Music current = context.getResources().getMusic(currentMusic);
				Music menuMusic = context.getResources().getMusic(0);
				if (menu) {
					if (current != null && current.isPlaying()) {
						current.stop();
					}
					if (menuMusic != null) {
						menuMusic.play();
					}
				} else {
					if (menuMusic != null && menuMusic.isPlaying()) {
						menuMusic.stop();
					}
					int track = selectMusicTrack();
					if (track == currentMusic) {
						if (current != null) {
							current.play();
						} else {
							loadMusic(currentMusic);
							Music loaded = context.getResources().getMusic(currentMusic);
							if (loaded != null) {
								loaded.play();
							}
						}
					} else {
						if (current != null) {
							current.stop();
						}
						unloadMusic(currentMusic);
						currentMusic = track;
						loadMusic(currentMusic);
						Music next = context.getResources().getMusic(currentMusic);
						if (next != null) {
							next.play();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Win (8) takes priority over lose (9). Either one drops the pending sound, clears all
	 * requests and stops the music before playing.
	 */
	public void playQueuedSounds() {
		if (GameSettings.getInstance().isSound()) {
			if (requestCounts[8] > 0) {
				pendingSound = -1;
				clearRequests();
				stopMusic();
				playSound(8);
			} else if (requestCounts[9] > 0) {
				pendingSound = -1;
				clearRequests();
				stopMusic();
				playSound(9);
			} else {
				// Each requested sound plays once per call however high its count goes. This
				// branch leaves the counts as they are; only clearRequests and the win and lose
				// branches zero them.
				if (pendingSound >= 0 && pendingSound < requestCounts.length) {
					++requestCounts[pendingSound];
					pendingSound = -1;
				}
				for (int i = 0; i < requestCounts.length; ++i) {
					if (requestCounts[i] > 0) {
						playSound(i);
					}
				}
			}
		}
	}

	public void clearRequests() {
		for (int i = 0; i < requestCounts.length; ++i) {
			requestCounts[i] = 0;
		}
	}

	public void stopMusic() {
		// Covers all four music slots. Stop errors are ignored so that the remaining slots still
		// stop.
		for (int i = 0; i < 4; i++) {
			Music music = context.getResources().getMusic(i);
			if (music != null) {
				try {
					music.stop();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Any positive volume resumes game music, never the menu track; zero or less stops every slot.
	 */
	public void updateMusic(int volume) {
		if (volume > 0) {
			playMusic(false);
		} else {
			stopMusic();
		}
	}

	public void refreshMusic(boolean menu) {
		if (GameSettings.getInstance().isMusic()) {
			playMusic(menu);
		} else {
			stopMusic();
		}
	}

	public void unloadMusic(int index) {
		if (musicFiles[index] != null) {
			context.getResources().disposeMusic(index);
		}
	}

	/**
	 * Difficulty 2 gives track 2 and difficulty 3 gives track 3; any other value, such as 0 or 1,
	 * gives track 1. The result is never the menu slot 0.
	 */
	public int selectMusicTrack() {
		int difficulty = GameSettings.getInstance().getDifficulty();
		return difficulty == 2 ? 2 : (difficulty == 3 ? 3 : 1);
	}
	
}
