/*
 * Holds shared libGDX colors, built once from hex strings in RRGGBBAA form, where the last two
 * digits set alpha. White is also kept pre-packed as an int.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;

public abstract class Colors {

	/**
	 * Packed once by toIntBits, so it can be passed to code that takes a packed color int without
	 * converting each time.
	 */
	public static final int whiteBits = Color.WHITE.toIntBits();

	public static final Color skyBlue = Color.valueOf("4EBFFAFF");
	public static final Color darkBlue = Color.valueOf("223ca5FF");
	public static final Color green = Color.valueOf("22FF22FF");
	public static final Color lime = Color.valueOf("a2e14aFF");
	/**
	 * The translucent, faded and faint greens reuse green's RGB and change only the trailing alpha
	 * pair; the white variants below do the same with white.
	 */
	public static final Color greenTranslucent = Color.valueOf("22FF22aa");
	public static final Color greenFaded = Color.valueOf("22FF2288");
	public static final Color greenFaint = Color.valueOf("22FF2244");
	public static final Color red = Color.valueOf("FF2222FF");
	public static final Color orangeRed = Color.valueOf("E44422FF");
	public static final Color tan = Color.valueOf("BFAB73FF");
	public static final Color brown = Color.valueOf("b35d28FF");
	public static final Color gray = Color.valueOf("888888FF");
	public static final Color white = Color.WHITE;
	public static final Color whiteTranslucent = Color.valueOf("FFFFFFaa");
	public static final Color whiteSoft = Color.valueOf("FFFFFFee");
	public static final Color whiteFaded = Color.valueOf("FFFFFF88");
	public static final Color yellow = Color.valueOf("F4D227FF");
	public static final Color sand = Color.valueOf("BFAB73FF");
}
