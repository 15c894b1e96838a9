package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core.Effect;
import app.assets.Assets;
import app.match3.Sprite;

/**
 * Actor that adds its own X/Y offset to its position and draws only in its render pass.
 */
public abstract class BaseActor extends Sprite implements Effect, Positionable {
    /**
     * The three render pass numbers that actors select with getPass.
     */
    public static final int[] PASSES = new int[]{0, 1, 2};
    private float x2;
    private float y2;

    protected abstract int getPass();

    protected abstract void drawContent(Assets atlas, SpriteBatch spritebatch, float x, float y, float zIndex,
                                        float width, float height, Color color, float rotation, float originY,
                                        float scaleY, float delta);

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    @Override
    public void draw(Assets atlas, SpriteBatch spritebatch, float delta, int renderPass) {
        if (renderPass == getPass()) {
            float w = getWidth();
            float h = getHeight();
            // The actor's own X2/Y2 offset is added to its position; e.g. x 10 with x2 5 draws at
            // 15.
            float x = getX() + getX2();
            float y = getY() + getY2();
            drawContent(atlas, spritebatch, x, y, getZIndex(), w, h, getColor(), getRotation(), getOriginY(), getScaleY(),
                    delta);
        }
    }

    @Override
    public void setOffsetY(float y2) {
        this.y2 = y2;
    }

    @Override
    public void setOffsetX(float x2) {
        this.x2 = x2;
    }
}
