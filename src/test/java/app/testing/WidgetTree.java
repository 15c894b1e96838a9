/*
 * Walks a widget tree through Group's private children field, which field() reads by reflection.
 * centre recurses down to the target and adds each enclosing widget's layout position on the way
 * back up; click passes the resulting point to HeadlessGame. clickable collects enabled widgets
 * that have listeners, in tree order, and button returns the first of those that shows the given
 * text anywhere beneath it.
 */
package app.testing;

import java.lang.reflect.Field;

import com.badlogic.gdx.utils.Array;

import app.widget.AlignedWidget;
import app.widget.Group;
import app.widget.TextLabel;

/**
 * Finds widgets in a screen's widget tree for tests: their world centres, the clickable ones and
 * their texts, and a screen's private fields.
 */
public final class WidgetTree {

	private WidgetTree() {
	}

	/** World centre of target under root (root placed at the world origin), or null when absent. */
	public static float[] centre(AlignedWidget root, AlignedWidget target) {
		if (root == target) {
			return new float[] {root.getLayoutX() + root.getScaleX() / 2, root.getLayoutY() + root.getOriginX() / 2};
		}
		for (AlignedWidget child : children(root)) {
			float[] c = centre(child, target);
			if (c != null) {
				// Each level of recursion adds its own layout offset. A target at layout x 10
				// inside a group at layout x 100 ends up at 110 plus its centre term.
				c[0] += root.getLayoutX();
				c[1] += root.getLayoutY();
				return c;
			}
		}
		return null;
	}

	/** Presses and releases at the centre of target under root. */
	public static void click(HeadlessGame game, AlignedWidget root, AlignedWidget target) {
		float[] c = centre(root, target);
		// When target is not under root, centre returns null and this line throws
		// NullPointerException.
		game.click(c[0], c[1]);
	}

	/** The children of a group in drawing order; none for any other widget. */
	public static Array<AlignedWidget> children(AlignedWidget widget) {
		return widget instanceof Group ? field(widget, Group.class, "children") : new Array<>();
	}

	/** Every enabled widget under root, root first, that has a click listener. */
	public static Array<AlignedWidget> clickable(AlignedWidget root) {
		Array<AlignedWidget> found = new Array<>();
		// A disabled widget is left out, but its children are still searched.
		if (root.getClickListener() != null && !root.disabled) found.add(root);
		for (AlignedWidget child : children(root)) found.addAll(clickable(child));
		return found;
	}

	/** The clickable widget under root that shows text, itself or in a label it holds. */
	public static AlignedWidget button(AlignedWidget root, String text) {
		for (AlignedWidget w : clickable(root)) {
			// The first match in tree order wins. If an enclosing clickable group shows the text,
			// that group is returned rather than the inner button.
			if (shows(w, text)) return w;
		}
		return null;
	}

	private static boolean shows(AlignedWidget w, String text) {
		if (w instanceof TextLabel && text.equals(field(w, TextLabel.class, "text"))) return true;
		for (AlignedWidget child : children(w)) {
			if (shows(child, text)) return true;
		}
		return false;
	}

	/** A private field of target, declared in type. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object target, Class<?> type, String name) {
		try {
			// getDeclaredField looks only at type itself and not at its superclasses, which is why
			// the declaring class is passed in.
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
