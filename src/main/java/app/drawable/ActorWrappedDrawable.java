/*
 * Shows a drawable plainly, or, while checked, through a TransformedDrawable that wraps the same
 * drawable and an actor from createActor; the constructor installs the plain one as primary and
 * the transformed one as secondary.
 */
package app.drawable;

import app.match3.Sprite;

import app.assets.Assets;

/**
 * ActorWrappedDrawable - draws the plain drawable, or a copy transformed by an actor while checked.
 */
public class ActorWrappedDrawable extends ConditionalDrawable {
    public ActorWrappedDrawable(Assets assets, int assetId) {
        this(new RegionDrawable(assets.getRegion(assetId)));
    }

    /**
     * Width and height of 1 become the scale factors in TransformedDrawable.applyTransform, so the
     * checked copy keeps its size.
     */
    protected Sprite createActor() {
        Sprite actor = new Sprite();
        actor.setWidth(1.0f);
        actor.setHeight(1.0f);
        return actor;
    }

    public ActorWrappedDrawable(Drawable localDrawable) {
        setPrimary(localDrawable);
        TransformedDrawable transformedDrawable = new TransformedDrawable();
        transformedDrawable.setDrawable(localDrawable);
        transformedDrawable.setActor(createActor());
        setSecondary(transformedDrawable);
    }
}
