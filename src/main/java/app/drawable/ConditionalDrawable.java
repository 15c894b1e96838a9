/*
 * Switches between two drawables on the checked state. setChecked stores a flag, and getDelegate,
 * which DelegatingDrawable.draw uses, returns the secondary only while checked and set, otherwise
 * the primary.
 */
package app.drawable;

/**
 * ConditionalDrawable - draws the secondary drawable while checked, otherwise the primary one.
 */
public class ConditionalDrawable extends DelegatingDrawable implements ActorDrawable {
    private boolean active;
    private Drawable primary;
    private Drawable secondary;

    @Override
    public float getMinWidth() {
        // Size always follows the primary, even while the secondary is drawn; negative values
        // clamp to 0, and no primary gives 0.
        return primary != null ? Math.max(0, primary.getMinWidth()) : 0;
    }

    @Override
    public float getMinHeight() {
        return primary != null ? Math.max(0, primary.getMinHeight()) : 0;
    }

    @Override
    public Drawable getDelegate() {
        if (isActive() && getSecondary() != null) {
            return getSecondary();
        }
        return getPrimary();
    }

    @Override
    public void setChecked(boolean checked) {
        active = checked;
    }

    public Drawable getPrimary() {
        return primary;
    }

    public Drawable getSecondary()
    {
        return secondary;
    }

    public boolean isActive() {
        return active;
    }

    public void setPrimary(Drawable primary) {
        this.primary = primary;
    }

    public void setSecondary(Drawable secondary) {
        this.secondary = secondary;
    }
}
