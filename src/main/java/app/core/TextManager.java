/*
 * Loads one language's table of interface strings from an internal data file and serves them by
 * index, as a lazily created singleton. The constructor takes the session's language, picks a file
 * by prefix match, and reads exactly 121 UTF strings. Lookups at or past that count, or after a
 * failed load, give null.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;

public class TextManager implements TextProvider {

	/**
	 * Stays null, so chooseLanguageFile always derives the language from the session.
	 */
	private static final String forcedLanguage = null;
	private static TextManager instance;

	/**
	 * Set true only when the language starts with "ru"; nothing here sets it back to false.
	 */
	public static boolean isRussian;
	private String language;
	private String[] texts = null;
	private String savedLanguage;

	private TextManager(GameContext context) {
		GameSession session = context.getSession();
		savedLanguage = session != null ? session.getLanguage() : null;
		loadTexts(chooseLanguageFile(savedLanguage, forcedLanguage));
	}

	/**
	 * Tests the supported prefixes in a fixed, case-sensitive order and falls back to "en", which
	 * a null language also gets. Example: "pt_BR" fails ru and de, matches pt, and gives
	 * data/texts/lang_pt.dat.
	 */
	private String chooseLanguageFile(String lang, String defaultCode) {
		if (defaultCode == null) {
			if (lang != null) {
				defaultCode = "ru";
				if (lang.startsWith(defaultCode)) {
					isRussian = true;
				} else {
					defaultCode = "de";
					if (!lang.startsWith(defaultCode)) {
						defaultCode = "pt";
						if (!lang.startsWith(defaultCode)) {
							defaultCode = "it";
							if (!lang.startsWith(defaultCode)) {
								defaultCode = "fr";
								if (!lang.startsWith(defaultCode)) {
									defaultCode = "es";
									if (!lang.startsWith(defaultCode)) {
										defaultCode = "cs";
										if (!lang.startsWith(defaultCode)) {
											defaultCode = "uk";
											if (!lang.startsWith(defaultCode)) {
												defaultCode = "pl";
												if (!lang.startsWith(defaultCode)) {
													defaultCode = "en";
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				defaultCode = "en";
			}
		}
		setLanguage(defaultCode);
		return "data/texts/lang_" + defaultCode + ".dat";
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static synchronized TextManager getInstance(GameContext context) {
		if (instance == null) {
			instance = new TextManager(context);
		}
		return instance;
	}

	public boolean loadTexts(String path) {
		try {
			FileHandle handle = Gdx.files.internal(path);
			DataInputStream stream = new DataInputStream(handle.read());
			// The array is replaced before reading, so a file that fails partway leaves the
			// earlier entries set and the rest null. The catch then clears the language.
			texts = new String[121];
			for (int i = 0; i < 121; ++i) {
				texts[i] = stream.readUTF();
			}
			stream.close();
			return true;
		} catch (Exception exception) {
			setLanguage(null);
		}
		return false;
	}

	@Override
	public String getString(int id) {
		// Callers must pass a non-negative id, since only ids of 121 or more are turned into null.
		if (texts != null && id < 121) {
			return texts[id];
		}
		return null;
	}

	@Override
	public String formatString(int index, String value) {
		String str = getString(index);
		// String.replace swaps every "%1" in the text, so "Level %1" with the value "7" gives
		// "Level 7".
		return str != null ? str.replace("%1", value) : null;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String getSavedLanguage() {
		return savedLanguage;
	}
}
