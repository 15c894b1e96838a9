/*
 * Two static build switches, both fixed to false, that callers branch on at run time.
 */
package app.core;

/**
 * Build flags. This is a release build: not debug, not a support build.
 */
public abstract class BoardCell {

	public static boolean isDebug() {
		return false;
	}

	/**
	 * A support build asks for a support message instead of a score report when GameApp's
	 * countdown runs out.
	 */
	public static boolean isSupportBuild() {
		return false;
	}

}
