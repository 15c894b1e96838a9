/*
 * A container widget that holds an ordered list of AlignedWidget children and passes drawing,
 * touch, disposal, layout and pressed-state resets down to them. Children draw in insertion order,
 * so later children appear on top. Most other traversals run from the last child to the first.
 * Touch coordinates are shifted by the group's layout position before they reach children, and the
 * clip rectangle is shifted the same way for drawing. Subclasses hook into onChildrenChanged and
 * onLayoutChanged, which run after children are added or removed.
 */
package app.widget;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import app.core.GameContext;

public class Group extends AlignedWidget {

    /**
     * Reused for every draw to hold the translated clip rectangle, so no new rectangle is
     * allocated per frame.
     */
    private Rectangle bounds = new Rectangle();
    protected final Array children;
    private boolean visibleFlag;

    public Group() {
        children = new Array();
    }

    @Override
    public void drawContent(Camera c, SpriteBatch spriteBatch, float delta, Rectangle parentBounds, float x, float y) {
        // A disabled group draws neither itself nor any child.
        if (disabled) return;
        // Translate the clip bounds into this group's coordinate space for the children.
        if (parentBounds != null) {
            bounds.set(parentBounds);
            bounds.setX(bounds.getX() - getLayoutX() - getTouchPadX());
            bounds.setY(bounds.getY() - getLayoutY() - getTouchPadY());
        }
        super.drawContent(c, spriteBatch, delta, parentBounds, x, y);
        int i = 0;
        int size = children.size;
        // With no clip rectangle from the parent, children get no clip rectangle either, instead
        // of the stale value held in bounds.
        Rectangle subBounds = parentBounds == null ? null : bounds;
        for (; i < size; ++i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child != null) {
                child.drawWidget(c, spriteBatch, delta, subBounds, x, y);
            }
        }
    }

    @Override
    public void dispose() {
        // Disposes in reverse order, then empties the list so the group no longer refers to
        // disposed children.
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child != null) {
                child.dispose();
            }
        }
        children.clear();
    }

    public void addChild(AlignedWidget child) {
        // A null child is ignored and the hooks do not run.
        if (child != null) {
            children.add(child);
            onChildrenChanged();
            onLayoutChanged();
        }
    }

    public void removeDone() {
        boolean removed = false;
        // Walking backwards keeps removeIndex from shifting children not yet visited. Children
        // whose isDone is true are removed and disposed, and only the groups that stay are
        // searched deeper.
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child != null) {
                if (child.isDone()) {
                    children.removeIndex(i);
                    child.dispose();
                    removed = true;
                } else if (child instanceof Group) {
                    ((Group) child).removeDone();
                }
            }
        }
        // The hooks run once after the whole pass, and only when at least one child was removed at
        // this level.
        if (removed) {
            onChildrenChanged();
            onLayoutChanged();
        }
    }

    protected void onChildrenChanged() {
    }

    protected void onLayoutChanged() {
    }

    /**
     * Returns the group that directly holds target, or null when target is not found. A direct
     * child found at this level sets the result and the scan continues, so a match inside a nested
     * group visited later, which means at a lower index, replaces it.
     */
    public Group findParent(AlignedWidget target) {
        Group p = null;
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child == null) continue;
            if (child == target) {
                p = this;
                continue;
            }
            if (child instanceof Group) {
                Group grandParent = ((Group) child).findParent(target);
                if (grandParent != null) {
                    p = grandParent;
                    break;
                }
            }
        }
        return p;
    }

    /**
     * Matches children by getZOrder against id, scanning from the last child. Groups are searched
     * recursively and never match by their own z-order value, so a group can't be returned. The
     * first match stops the search.
     */
    public AlignedWidget findById(int id) {
        AlignedWidget widget = null;
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child instanceof Group) {
                widget = ((Group) child).findById(id);
                if (widget != null) {
                    break;
                }
            } else if (child != null && child.getZOrder() == id) {
                widget = child;
                break;
            }
        }
        return widget;
    }

    public AlignedWidget getFirstChild() {
        return children.size > 0 ? (AlignedWidget) children.get(0) : null;
    }

    public AlignedWidget getLastChild() {
        return children.size > 0 ? (AlignedWidget) children.get(children.size - 1) : null;
    }

    /**
     * The base version only recurses into child groups; overrides such as Panel's do the actual
     * positioning.
     */
    public void layoutChildren(GameContext context) {
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child != null && child instanceof Group) {
                ((Group) child).layoutChildren(context);
            }
        }
    }

    public void onReady() {
    }

    public void updateChildren() {
        // Clears the pressed state of every child in every nested enabled group; a disabled group
        // leaves its subtree untouched.
        if (disabled) return;
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child != null) {
                child.setPressedInside(false);
                if (child instanceof Group) {
                    ((Group) child).updateChildren();
                }
            }
        }
    }

    /** Disables every child farther than one position from the given index. */
    public void selectIndex(int selected) {
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child != null) {
                // For example, selected = 3 leaves children 2, 3 and 4 enabled and disables 0, 1 and 5
                // onward.
                child.disabled = ((i + 1) < selected) || (i - 1) > selected;
            }
        }
    }

    @Override
    public boolean handleTouch(float x, float y, boolean pointerDown, boolean dragged) {
        // Touch coordinates are truncated to ints once they are shifted into the group's space,
        // for example x = 105.7 with layout x 20 gives 85.
        if (disabled) return false;
        float layoutX = getLayoutX();
        float layoutY = getLayoutY();
        int lx = (int) (x - layoutX);
        int ly = (int) (y - layoutY);
        for (int i = children.size - 1; i >= 0; --i) {
            AlignedWidget child = (AlignedWidget) children.get(i);
            if (child != null) {
                // Every child gets the touch, whatever the other children return, and the group's
                // own handling runs afterwards. The method always returns false.
                child.handleTouch(lx, ly, pointerDown, dragged);
            }
        }
        super.handleTouch(x, y, pointerDown, dragged);
        return false;
    }

    public boolean hasChildren() {
        return children.size > 0;
    }

    public boolean isVisibleFlag() {
        return visibleFlag;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

}
