/*
 * Same switch as ActorWrappedDrawable, except that the checked copy is tinted light gray at 0.9
 * alpha.
 */
package app.drawable;

import com.badlogic.gdx.graphics.Color;

import app.match3.Sprite;

import app.assets.Assets;

public class GrayPanelActor extends ActorWrappedDrawable {
    public GrayPanelActor(Assets assets, int assetId) {
        super(assets, assetId);
    }

    @Override
    protected Sprite createActor() {
        // Width and height are not set here, yet TransformedDrawable uses them as scale factors.
        Sprite actor = new Sprite();
        actor.setColor(new Color(0.8f, 0.8f, 0.8f, 0.9f));
        return actor;
    }

    public GrayPanelActor(Drawable drawable) {
        super(drawable);
    }
}
