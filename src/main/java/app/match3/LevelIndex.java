/*
 * Holds a public, mutable level number; a negative value counts as invalid, and every holder of a
 * shared instance sees any change.
 */
package app.match3;

public class LevelIndex {
	public int index;

	public LevelIndex(int index) {
		this.index = index;
	}

	public static LevelIndex of(int index) {
		return new LevelIndex(index);
	}

	public int getIndex() {
		return index;
	}

	public boolean isValid() {
		return index >= 0;
	}
}
