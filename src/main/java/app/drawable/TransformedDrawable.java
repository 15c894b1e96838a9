/*
 * Draws a wrapped drawable under a transform and tint taken from an actor. setDrawable and
 * setActor both copy the drawable's minimum width and height into the actor's scaleX and originX,
 * and applyTransform reads them back as the pivot box. draw saves the batch colour and matrix,
 * applies the actor transform, draws, then restores both.
 */
package app.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import app.match3.Sprite;

/**
 * TransformedDrawable - draws a drawable with the position, rotation, scale and color of an actor
 */
public class TransformedDrawable implements Drawable {
    private Drawable drawable;
    private Sprite actor;
    /**
     * Reused on every draw instead of allocating new matrices and colours.
     */
    private Matrix4 localTransform = new Matrix4();
    private Matrix4 savedTransform = new Matrix4();
    private Color savedColor = new Color(Color.WHITE);

    private void syncActorSize() {
        if (drawable != null && actor != null) {
            actor.setScaleX(drawable.getMinWidth());
            actor.setOriginX(drawable.getMinHeight());
        }
    }

    @Override
    public float getMinWidth() {
        return drawable != null ? drawable.getMinWidth() : 0;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (drawable == null) {
            return;
        }
        // Saved before applyTransform, which builds on savedTransform and may change the batch
        // colour.
        savedColor.set(batch.getColor());
        savedTransform.set(batch.getTransformMatrix());
        applyTransform(batch);
        batch.setTransformMatrix(localTransform);
        drawable.draw(batch, x, y, width, height);
        batch.setTransformMatrix(savedTransform);
        batch.setColor(savedColor);
    }

    protected void applyTransform(SpriteBatch batch) {
        if (drawable == null || actor == null) {
            return;
        }
        float w = actor.getScaleX();
        float h = actor.getOriginX();

        // Actor width and height act as scale factors, not sizes.
        float scaleWidth = actor.getWidth();
        float scaleHeight = actor.getHeight();
        float rotate = actor.getRotation();
        if (actor.getColor() != null) {
            batch.setColor(actor.getColor());
        }
        localTransform.idt();
        localTransform.mul(savedTransform);
        // Result is saved × T(actor x + w/2, actor y + h/2) × R × S × T(-w/2, -h/2); the pivot
        // ignores the x and y passed to draw. With w 40, h 20 and scale 2, local (40,20) maps to
        // (60,30) plus the actor position.
        localTransform.translate(actor.getX() + w / 2.0f, actor.getY() + h / 2.0f, 0);
        localTransform.rotate(0f, 0f, 1f, rotate);
        localTransform.scale(scaleWidth, scaleHeight, 1f);
        localTransform.translate(-w / 2.0f, -h / 2.0f, 0);
    }

    @Override
    public float getMinHeight() {
        return drawable != null ? drawable.getMinHeight() : 0;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        syncActorSize();
    }

    public void setActor(Sprite actor) {
        this.actor = actor;
        syncActorSize();
    }
}
