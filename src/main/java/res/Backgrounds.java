/*
 * Background file names; a saved setting outside 0 to 7 has no entry.
 */
package res;

public class Backgrounds {

	/**
	 * File names under data/backgrounds/, indexed by the saved background setting.
	 */
	public static String[] paths = {"bg0.png", "bg1.png", "bg2.png", "bg3.png", "bg4.png", "bg5.png", "bg6.png",
			"bg7.png"};
}
