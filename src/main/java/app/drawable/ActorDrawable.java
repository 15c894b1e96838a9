package app.drawable;

import app.widget.Checkable;

/**
 * ActorDrawable - drawable that can be checked
 */
public interface ActorDrawable extends Drawable, Checkable {
}
